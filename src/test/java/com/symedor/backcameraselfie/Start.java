/*
 * Resolves the launcher activity from the app's own launch intent and builds it through
 * Robolectric's full start-up. It then waits ten settle rounds of about 300 ms each so queued
 * server answers can arrive. Finally it walks the visible view tree, printing texts and ids, and
 * draws the decor view into a PNG.
 */
package com.symedor.backcameraselfie;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints what is on screen and saves a screenshot to
 * target/screen.png. Run it as the README says, with the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names its activity class as a string, so the class is loaded by name
        // and checked to be an Activity before Robolectric can build it.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in turn, so the activity has
        // a window when it is drawn.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        for (int i = 0; i < 10; i++)
            LocalServer.settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's pixel size; the qualifiers give a 360 by 640 dp screen
        // at xhdpi, which is 2 pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing beneath it is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A view with text prints that text, buttons included since Button is a TextView. A leaf
        // with no text but with an id prints its resource name. Groups print nothing of their own.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + ((TextView) view).getText() + "]");
        else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup))
            System.out.println("  <" + view.getResources().getResourceEntryName(view.getId()) + ">");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
