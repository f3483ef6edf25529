/*
 * The start: the app as Android starts it, its launcher MainActivity under Robolectric, with the
 * box and portal stand-ins up on loopback. It prints the texts on the screen and writes
 * target/screen.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.velnomex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnomex.bucphone.MainActivity;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.stubs.content.PortalStandIn;
import com.velnomex.stubs.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * NATIVE graphics mode makes view.draw render real pixels into the bitmap that writePng saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        // PortalStandIn and BoxStandIn are both up before the activity is built, so the app finds
        // them while it starts.
        PortalStandIn portal = new PortalStandIn(PortalStandIn.PORT).start();
        BoxStandIn box = new BoxStandIn(RuntimeEnvironment.getApplication(), new File(System.getProperty("build.dir"), "box"));
        box.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds of real time with the main looper's clock following, so replies and timers
        // the screen depends on have run before it is read.
        BoxStandIn.runMainLooper(4000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== screen texts ==");
        printTexts(screen);
        writePng(screen, new File(System.getProperty("build.dir"), "screen.png"));
        System.out.println("== wrote target/screen.png ==");
        box.stop();
        portal.stop();
    }

    /**
     * Prints every non-empty TextView text, depth first in child order.
     */
    static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void writePng(View view, File file) throws Exception {
        // Uses the decor view's laid-out size. Bitmap.createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
