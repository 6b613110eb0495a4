/*
 * Robolectric tests of the request tab against PrivacyApiServer. They cover the row types and
 * texts of the data list, an empty profile, copying the profile, and a refresh inside the cooldown
 * or a relaunch that must send nothing. They also cover closing the app mid-request and three
 * direct PrivacyApiClient calls to a socket that never answers. Request counts come from
 * server.requests(), which counts every list or delete call the server answered.
 */
package com.applovin.apps.privacy.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.data.RequestDataStore;
import com.applovin.apps.privacy.model.data.DataListItem;
import com.applovin.apps.privacy.network.PrivacyApiClient;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestDataTest extends AppTestBase {
  /**
   * Reads the adapter's view type for every row, laid out or not, so row order is checked apart
   * from what fits on screen.
   */
  List<Integer> rowTypes() {
    final RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.data_recycler_view)).getAdapter();
    final List<Integer> types = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      types.add(adapter.getItemViewType(i));
    }
    return types;
  }

  @Test
  public void requestShowsTheDeviceDataAndKnownApps() throws Exception {
    requestData();

    final int header = DataListItem.SECTION_HEADER, device = DataListItem.DEVICE_DATA, app = DataListItem.USER_APPLICATION;
    // Expects a header, five device rows, a header and two app rows, so the IDFA record in the
    // data file must hold five device values and two applications.
    assertEquals(Arrays.asList(header, device, device, device, device, device, header, app, app), rowTypes());
    final List<String> texts = shownTexts();
    assertTrue(texts.containsAll(Arrays.asList(string(R.string.screen_title_request),
        string(R.string.request_device_data_screen_device_data), "idfa", IDFA, "model", "Pixel 3",
        string(R.string.request_device_data_screen_known_apps), "Word Puzzle", "com.example.wordpuzzle",
        "Photo Frame", "com.example.photoframe")));
  }

  @Test
  public void profileWithoutRecordsShowsTheEmptyHeaders() throws Exception {
    // The test expects the server to hold no device or applications for this ID, so profile()
    // gives an empty object and both sections show only their headers.
    System.setProperty("device.advertising.id", IDFA_WITHOUT_RECORDS);
    launch();
    selectTab(R.id.navigation_request);
    tap(R.id.request_button);
    waitForText(string(R.string.request_device_data_screen_no_known_apps));

    assertEquals(Arrays.asList(DataListItem.SECTION_HEADER, DataListItem.SECTION_HEADER), rowTypes());
    assertTrue(shownTexts().contains(string(R.string.request_device_data_screen_data_empty)));
  }

  @Test
  public void copyPutsTheProfileOnTheClipboard() throws Exception {
    requestData();
    tap(R.id.copy_button);

    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    final String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    // The clipboard must hold the stored token's full profile string exactly, and that string is
    // expected to be JSON carrying the server's package_name field.
    assertEquals(RequestDataStore.getInstance().loadToken(activity).getUserProfile().getFullProfile(), copied);
    assertTrue(copied.contains("\"package_name\":\"com.example.photoframe\""));
    waitForText(string(R.string.request_device_data_screen_copied_data));
  }

  @Test
  public void refreshInsideTheCooldownSendsNothing() throws Exception {
    requestData();
    // The count is taken after the first request has completed; the sleeps below give any request
    // started by the tap time to reach the server before the counts are compared.
    final int requests = server.requests();
    Thread.sleep(200);

    tap(R.id.request_button);
    // The button coming back enabled shows the tap was handled, but a request could still be in
    // flight, hence the second sleep and idle before comparing.
    waitFor(() -> activity.findViewById(R.id.request_button).isEnabled());
    Thread.sleep(200);
    idle();
    assertEquals(requests, server.requests());
  }

  @Test
  public void restartShowsTheStoredDataAgain() throws Exception {
    requestData();
    // After the relaunch the list must be rebuilt from what was stored, and the unchanged count
    // shows that no new request was sent.
    final int requests = server.requests();

    launch();
    selectTab(R.id.navigation_request);
    assertTrue(shownTexts().containsAll(Arrays.asList("Pixel 3", "Word Puzzle", "Photo Frame")));
    assertEquals(requests, server.requests());
  }

  @Test
  public void resultAfterTheAppIsClosedFindsNoScreen() throws Exception {
    launch();
    selectTab(R.id.navigation_request);
    closeTheAppWhileRequesting(R.id.request_button, "RequestDataFragment");
  }

  @Test
  public void aThirdRequestWaitsForTheTwoRunning() throws Exception {
    // Each callback counts down once. The silent socket closes as soon as the try block has issued
    // the three calls, and all three callbacks must then arrive within fifteen seconds, including
    // any call queued behind the others.
    final CountDownLatch answered = new CountDownLatch(3);
    try (ServerSocket silent = silentServer()) {
      for (int i = 0; i < 3; i++) {
        PrivacyApiClient.listUserData(IDFA, null, (response, responseCode, errorCode) -> answered.countDown());
      }
    }
    assertTrue(answered.await(15, TimeUnit.SECONDS));
  }
}
