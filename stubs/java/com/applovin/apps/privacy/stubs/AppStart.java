package com.applovin.apps.privacy.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, the way the README says: the privacy API stand-in up, then
 * Robolectric launching the manifest's launcher activity through the app's own Application, and a
 * picture of the first screen written to target/screen.png. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    final PrivacyApiServer server = PrivacyApiServer.start();
    try {
      final Context context = RuntimeEnvironment.getApplication();
      final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      final Class<? extends Activity> launcher =
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
      shadowOf(activity.getMainLooper()).idle();

      final View screen = activity.getWindow().getDecorView();
      final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(picture));
      try (OutputStream out = new FileOutputStream("target/screen.png")) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    } finally {
      server.stop();
    }
  }
}
