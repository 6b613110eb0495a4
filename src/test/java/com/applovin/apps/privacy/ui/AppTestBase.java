package com.applovin.apps.privacy.ui;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.stubs.PrivacyApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches MainActivity through the manifest's Application against the privacy API stand-in, with
 * the device's advertising ID set to an ID that has records in stubs/privacy-data.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public abstract class AppTestBase {
  static final String IDFA = "38400000-8cf0-11bd-b23e-10b96e40000d";
  static final String IDFA_WITHOUT_RECORDS = "6f2b0c1e-3d4a-4b5c-8d9e-0a1b2c3d4e5f";

  PrivacyApiServer server;
  ActivityController<MainActivity> controller;
  MainActivity activity;

  @Before
  public void startServer() throws Exception {
    System.setProperty("device.advertising.id", IDFA);
    System.clearProperty("device.limit.ad.tracking");
    System.clearProperty("stub.processing.delay.seconds");
    server = PrivacyApiServer.start();
  }

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  MainActivity launch() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle();
    return activity;
  }

  /** Launches the app and shows the device's data on the request tab. */
  void requestData() throws Exception {
    launch();
    selectTab(R.id.navigation_request);
    tap(R.id.request_button);
    waitForText("Word Puzzle");
  }

  /** Puts a socket on the stand-in's address that takes connections and never answers them. */
  ServerSocket silentServer() throws Exception {
    server.stop();
    final ServerSocket socket = new ServerSocket();
    socket.setReuseAddress(true);
    socket.bind(new InetSocketAddress("127.0.0.1", 443));
    return socket;
  }

  /**
   * Taps the button while the server is silent, closes the app with the request pending, then lets
   * the request fail: its result must find no screen and raise nothing on the network thread.
   */
  void closeTheAppWhileRequesting(int buttonId, String fragmentTag) throws Exception {
    try (ServerSocket silent = silentServer()) {
      tap(buttonId);
      waitForText(string(R.string.requesting));
      controller.pause().stop().destroy();
    }
    waitFor(() -> ShadowLog.getLogsForTag(fragmentTag).stream().anyMatch(log -> log.msg.startsWith("Failed to request")));
    Thread.sleep(200);
    assertTrue(ShadowLog.getLogsForTag("OptOut").isEmpty());
  }

  /** Runs the main looper until the condition holds, while the app's background work goes on. */
  void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500; i++) {
      idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(20);
    }
    fail("timed out waiting");
  }

  void waitForText(String text) throws Exception {
    waitFor(() -> shownTexts().contains(text));
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  void tap(int viewId) {
    activity.findViewById(viewId).performClick();
    idle();
  }

  void selectTab(int itemId) {
    ((android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
    idle();
  }

  String string(int resId, Object... args) {
    return activity.getString(resId, args);
  }

  /** The texts of all TextViews the user can see, in screen order. */
  List<String> shownTexts() {
    final List<String> texts = new ArrayList<>();
    collectTexts(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collectTexts(View view, List<String> texts) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  void assertAlert(int messageRes) throws Exception {
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(string(messageRes), shadowOf(alert).getMessage().toString());
  }
}
