/*
 * Stand-in for the Android host's embedded activities (not part of the app). Robolectric, the
 * Android host here, fakes TabHost and does not run the activities a TabActivity embeds; with these
 * shadows (named in robolectric.properties) ActivityGroup, TabActivity and TabHost run their own
 * code, and each tab's activity is created, resumed, paused and destroyed under its parent, which
 * its getParent() returns from its onCreate on, as on a device.
 */
package com.velnomex.stubs.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
    @RealObject
    private LocalActivityManager realObject;
    private Activity parent;
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String currentId;
    private boolean resumed;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
        Shadow.invokeConstructor(LocalActivityManager.class, realObject,
                ClassParameter.from(Activity.class, parent), ClassParameter.from(boolean.class, singleMode));
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> child = children.get(id);
        if (currentId != null && !currentId.equals(id) && resumed) {
            children.get(currentId).pause();
        }
        // An id that already has an activity keeps it, and this intent goes unused; Android's
        // LocalActivityManager instead relaunches the activity or hands it the new intent,
        // depending on the intent and its flags.
        if (child == null) {
            child = Robolectric.buildActivity(activityClass(intent), intent);
            ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
            // Robolectric's Activity shadow answers getParent() from its own field.
            ((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
            child.create().start().postCreate(null);
            children.put(id, child);
        }
        currentId = id;
        if (resumed) {
            child.resume();
        }
        return child.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : children.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return children.containsKey(id) ? children.get(id).get() : null;
    }

    /**
     * The saved state is ignored, whereas Android's manager restores each embedded activity's
     * state from it.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    /**
     * Always null here, where Android returns a Bundle of the embedded activities' saved states
     * when any exist.
     */
    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (currentId != null) {
            children.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        if (currentId != null) {
            children.get(currentId).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.destroy();
        }
        children.clear();
        currentId = null;
    }

    /** ActivityGroup runs its own code, with this manager. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ActivityFocusShadow {
    }

    /** TabActivity runs its own code: the layout's TabHost with this manager. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** TabHost runs its own code, showing each tab's content. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** A tab's spec keeps its own indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
