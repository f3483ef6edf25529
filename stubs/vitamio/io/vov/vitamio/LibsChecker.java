/*
 * Stand-in for the Vitamio player library (not part of the app): only the members the app calls,
 * handing on to android.media.MediaPlayer and android.widget.VideoView.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /** Vitamio checks its native decoders here; the platform player needs none. */
    public static boolean checkVitamioLibs(Activity context) {
        // Always true, where Vitamio returns false until its libraries are set up.
        return true;
    }
}
