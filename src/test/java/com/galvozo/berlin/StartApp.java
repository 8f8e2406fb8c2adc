/*
 * Runs the app's start as a JUnit test. It looks up the package's launch intent and builds the
 * Activity it names through Robolectric's full setup. It then prints the Application and Activity
 * class names and every non-empty text on the screen, and draws the decor view into a PNG. Native
 * graphics mode is what lets the drawing produce real pixels.
 */
package com.galvozo.berlin;

import android.app.Activity;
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
 * Starts the app in Robolectric, its host here, as Android does: the manifest's Application
 * (MyACRA), then its launcher Activity. Prints the start screen's texts and saves a screenshot to
 * target/start-screen.png. This is the README's start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher Activity is taken from the manifest by name, so no Activity class is fixed
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + main.getApplication().getClass().getName());
        System.out.println("Activity: " + main.getClass().getName());
        View screen = main.getWindow().getDecorView();
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size, which exists only after setup() has
        // made the window visible.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; if its target folder is missing, the
        // stream cannot be opened and the run fails.
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Depth-first walk: a view's own text is printed before its children's, and empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
