/*
 * Stand-in for the Android host's focus look-up (not part of the app). Robolectric's
 * Activity.getCurrentFocus() returns only a view a test set; with this shadow (named in
 * robolectric.properties) it returns the view that has focus in the activity's window, as on a
 * device.
 */
package com.velnomex.stubs.host;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ActivityFocusShadow extends ShadowActivity {

    @Implementation
    @Override
    protected View getCurrentFocus() {
        Window window = realActivity.getWindow();
        return window == null ? null : window.getCurrentFocus();
    }
}
