/*
 * Robolectric tests of the per-app details screen opened from the request tab's data list. Each
 * test first calls openApp, which runs requestData from AppTestBase, clicks the list row whose
 * UserApplication name matches, and waits until the details header is present and the list view is
 * gone. The tests then check the texts shown, the toolbar's navigation icon, and how back, the
 * toolbar's up control and the bottom tabs either return to the list or keep the details.
 */
package com.applovin.apps.privacy.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.model.data.UserApplication;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppDetailsTest extends AppTestBase {
  void openApp(String name) throws Exception {
    requestData();
    final RecyclerView list = activity.findViewById(R.id.data_recycler_view);
    final DataListAdapter adapter = (DataListAdapter) list.getAdapter();
    // Every row is checked, so each row carrying the name gets clicked; if no row matches, nothing
    // is clicked and the wait below ends in fail from waitFor after its 500 tries.
    for (int i = 0; i < adapter.getItemCount(); i++) {
      if (adapter.getItem(i) instanceof UserApplication && name.equals(((UserApplication) adapter.getItem(i)).getAppName())) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this relies on the matching row being laid out on screen.
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
      }
    }
    // The details screen holds its entry until its icon has loaded; the list leaves then.
    waitFor(() -> activity.findViewById(R.id.event_type_header_text_view) != null && activity.findViewById(R.id.data_recycler_view) == null);
  }

  Toolbar toolbar() {
    return activity.findViewById(R.id.toolbar);
  }

  @Test
  public void appWithEventsShowsItsDetailsAndBackReturnsToTheList() throws Exception {
    openApp("Word Puzzle");

    // Event times are expected in the JVM default locale's short date and short time form, so the
    // expected strings follow whatever locale the test runs in.
    final DateFormat shortDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    assertTrue(shownTexts().containsAll(Arrays.asList(string(R.string.screen_title_user_application),
        "Word Puzzle", "com.example.wordpuzzle", "level_complete", shortDateTime.format(new Date(1544000000000L)),
        "purchase", shortDateTime.format(new Date(1544100000000L)))));
    // The details screen shows a navigation (up) icon in the toolbar, and the list screen has
    // none, as checked after back below.
    assertNotNull(toolbar().getNavigationIcon());

    // idle runs the main looper so the fragment change done by back is applied before the checks
    // read the views.
    activity.onBackPressed();
    idle();
    assertNull(activity.findViewById(R.id.event_type_header_text_view));
    assertTrue(shownTexts().contains("Photo Frame"));
    assertNull(toolbar().getNavigationIcon());
  }

  @Test
  public void appWithoutEventsShowsTheNoEventsHeaderAndUpReturnsToTheList() throws Exception {
    openApp("Photo Frame");

    assertTrue(shownTexts().containsAll(Arrays.asList("com.example.photoframe",
        string(R.string.user_application_details_screen_no_post_install_events_header))));

    // The up control is found as the toolbar's ImageButton child rather than by id, so any other
    // ImageButton in the toolbar would be clicked too.
    for (int i = 0; i < toolbar().getChildCount(); i++) {
      if (toolbar().getChildAt(i) instanceof ImageButton) {
        toolbar().getChildAt(i).performClick();
      }
    }
    idle();
    assertTrue(shownTexts().contains("Word Puzzle"));
  }

  @Test
  public void tabsKeepTheirStateAndReselectingRequestLeavesTheDetails() throws Exception {
    openApp("Word Puzzle");
    // Taken before any tab switch, so the assertSame below shows that switching tabs reuses this
    // erase fragment instance instead of creating a new one.
    final Fragment erase = activity.getSupportFragmentManager().findFragmentByTag("EraseDataFragment");

    selectTab(R.id.navigation_erase);
    assertFalse(shownTexts().contains("com.example.wordpuzzle"));
    selectTab(R.id.navigation_request);
    assertTrue(shownTexts().contains("com.example.wordpuzzle"));

    // Selecting the request tab while it is already current leaves the details for the list,
    // whereas returning from the erase tab above kept the details.
    selectTab(R.id.navigation_request);
    assertTrue(shownTexts().containsAll(Arrays.asList("Word Puzzle", "Photo Frame")));
    selectTab(R.id.navigation_erase);
    assertSame(erase, activity.getSupportFragmentManager().findFragmentByTag("EraseDataFragment"));
    selectTab(R.id.navigation_request);
    assertTrue(shownTexts().containsAll(Arrays.asList("Word Puzzle", "Photo Frame")));
  }
}
