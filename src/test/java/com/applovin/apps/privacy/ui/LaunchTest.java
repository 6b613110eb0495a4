/*
 * Checks the first screen after launch: the erase tab is selected, the toolbar shows the erase
 * title, and the bottom navigation holds exactly the erase and request tabs in that order, with
 * the erase button and its prompt visible.
 */
package com.applovin.apps.privacy.ui;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.applovin.apps.privacy.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {
  @Test
  public void launchShowsTheEraseScreen() {
    launch();

    assertEquals(string(R.string.screen_title_erase), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    final Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
    // Exact size and order are asserted, so adding or reordering a tab fails this test.
    assertEquals(2, tabs.size());
    assertEquals(R.id.navigation_erase, tabs.getItem(0).getItemId());
    assertEquals(R.id.navigation_request, tabs.getItem(1).getItemId());
    assertTrue(tabs.getItem(0).isChecked());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.erase_button).getVisibility());
    assertTrue(shownTexts().contains(string(R.string.erase_device_data_screen_request_erase)));
  }
}
