/*
 * Robolectric tests of the erase tab against PrivacyApiServer. A finished erase removes the
 * server's records and stores an EraseDataToken whose date is shown, also after a relaunch; a
 * token still processing hides the button; and a network error, limited ad tracking or closing the
 * app mid-request leave no token stored and nothing logged under OptOut.
 */
package com.applovin.apps.privacy.ui;

import android.view.View;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.data.EraseDataStore;
import com.applovin.apps.privacy.model.EraseDataToken;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EraseDataTest extends AppTestBase {
  @Test
  public void eraseErasesTheRecordsAndSurvivesARestart() throws Exception {
    launch();
    tap(R.id.erase_button);
    // The server erases only on a request that brings back a token it issued, once its active date
    // has passed, so reaching this text means the app sent a follow-up request with its stored
    // token.
    waitForText(string(R.string.erase_device_data_screen_data_erased));

    assertFalse(server.hasRecords(IDFA));
    final EraseDataToken token = EraseDataStore.getInstance().loadToken(activity);
    assertTrue(token.hasErasedData());
    final String footnote = string(R.string.erase_device_data_screen_footnote, DisplayUtils.formatDate(token.getActiveDateMillis(), activity));
    assertTrue(shownTexts().contains(footnote));

    // A second launch builds a fresh activity, and the same footnote must show again from the
    // state kept after the first erase.
    launch();
    assertTrue(shownTexts().contains(footnote));

    // A repeated erase for the same advertising ID is expected to end in the same-ID alert.
    tap(R.id.erase_button);
    assertAlert(R.string.same_idfa_request_error);
  }

  @Test
  public void processingTokenShowsItsActiveDate() throws Exception {
    // With a delay of 3600, every token the server issues has an active date an hour ahead, so
    // respond returns only the token and never erases, which is why the records are still held
    // below.
    System.setProperty("stub.processing.delay.seconds", "3600");
    launch();
    tap(R.id.erase_button);
    waitFor(() -> EraseDataStore.getInstance().loadToken(activity) != null);
    final EraseDataToken token = EraseDataStore.getInstance().loadToken(activity);
    waitForText(string(R.string.request_processing, DisplayUtils.formatDate(token.getActiveDateMillis(), activity)));

    assertTrue(token.isProcessing());
    assertEquals(View.GONE, activity.findViewById(R.id.erase_button).getVisibility());
    assertTrue(server.hasRecords(IDFA));
  }

  @Test
  public void unreachableServerAlertsAndStoresNothing() throws Exception {
    // With the server stopped, the erase request finds nothing to connect to, and the app is
    // expected to report this as a network error.
    server.stop();
    launch();
    tap(R.id.erase_button);

    assertAlert(R.string.alert_message_network_error);
    assertNull(EraseDataStore.getInstance().loadToken(activity));
    waitForText(string(R.string.erase_device_data_screen_request_erase));
  }

  @Test
  public void limitedAdTrackingAlertsAndReenablesTheButton() throws Exception {
    // The advertising-ID shadow reads this property with Boolean.getBoolean, so the ID info
    // reports ad tracking as limited.
    System.setProperty("device.limit.ad.tracking", "true");
    launch();
    tap(R.id.erase_button);

    assertAlert(R.string.lat_error);
    assertTrue(activity.findViewById(R.id.erase_button).isEnabled());
    assertNull(EraseDataStore.getInstance().loadToken(activity));
  }

  @Test
  public void resultAfterTheAppIsClosedFindsNoScreen() throws Exception {
    launch();
    closeTheAppWhileRequesting(R.id.erase_button, "EraseDataFragment");
  }
}
