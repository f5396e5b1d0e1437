/*
 * Chooses the activity to run by asking the package manager, so the manifest, not the code,
 * decides which class starts. It then builds that class with the chosen intent, sets it up and
 * makes it visible. Next it walks the decor view for its texts and draws the same view into an
 * ARGB_8888 bitmap saved as a PNG under target/.
 */
package com.facebook.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): runs the manifest's MAIN/LAUNCHER
 * activity through the Application, prints the texts on screen and writes a PNG of the window.
 * With -Dstart=home it runs the activity that the manifest gives the HOME intent instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

  @Test
  public void start() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    boolean home = "home".equals(System.getProperty("start"));
    // The launcher intent from getLaunchIntentForPackage already names a component, but the HOME
    // intent names only the package and so has none yet.
    Intent launch = home
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .setPackage(application.getPackageName())
        : application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    // For HOME, resolveActivity picks the manifest activity matching MAIN plus HOME in this
    // package, and its name becomes the explicit component. Without this, launch.getComponent()
    // below would return null.
    if (home) {
      launch.setClassName(application,
          application.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
    }
    Class<? extends Activity> activityClass =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // visible() attaches the window so that the decor view is laid out with a real size.
    // Bitmap.createBitmap rejects a width or height of zero.
    Activity activity = Robolectric.buildActivity(activityClass, launch).setup().visible().get();
    System.out.println("Started " + activityClass.getName() + " in " + application.getClass().getName());

    View root = activity.getWindow().getDecorView();
    printTexts(root);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The paths are relative to the working directory, so the target directory must already exist
    // or FileOutputStream throws.
    String file = home ? "target/home-screen.png" : "target/launcher-screen.png";
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + file);
  }

  /**
   * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together with
   * its whole subtree, so texts under a GONE or INVISIBLE parent are never printed. Empty texts
   * are skipped as well.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  text: " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
