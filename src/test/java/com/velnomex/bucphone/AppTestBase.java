package com.velnomex.bucphone;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.stubs.content.PortalStandIn;
import com.velnomex.stubs.host.Phone;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.client.DeviceStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started as a user starts it, with the portal and the box stand-ins on loopback. */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected PortalStandIn portal;
    protected BoxStandIn box;
    protected MainActivity main;
    private ActivityController<MainActivity> mainController;
    /**
     * Controllers of the screens opened during a test, in opening order; stopApp() closes them
     * newest first.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        Phone.setUp();
        portal = new PortalStandIn(PortalStandIn.PORT).start();
        // The box keeps its files in a fresh temporary folder, which the TemporaryFolder rule
        // deletes after each test.
        box = new BoxStandIn(RuntimeEnvironment.getApplication(), folder.newFolder("box"));
        box.start();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Half a second of main-looper time lets startup work finish before the test body begins.
        run(500);
    }

    @After
    public void stopApp() {
        // Every step runs even if a screen fails to close, so the next test finds the ports free.
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Each lifecycle step is wrapped on its own so that one throwing does not skip the
            // rest.
            quietly(opened.get(i)::pause);
            quietly(opened.get(i)::stop);
            quietly(opened.get(i)::destroy);
        }
        // Resets the app's static pairing state so the next test starts unpaired.
        quietly(() -> MainActivity.setDevice(null));
        MainActivity.device_state = DeviceStatus.STATUS_NO_CONNECTED;
        if (mainController != null) {
            quietly(() -> mainController.pause().stop().destroy());
        }
        quietly(box::stop);
        quietly(portal::stop);
    }

    private static void quietly(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the main looper for the given number of milliseconds; every helper below relies on it
     * to let posted work happen.
     */
    protected static void run(long ms) throws InterruptedException {
        BoxStandIn.runMainLooper(ms);
    }

    /** Taps a nav item and returns the tab's screen. */
    protected Activity tab(int navId) throws InterruptedException {
        main.findViewById(navId).performClick();
        run(200);
        // Tabs are child activities of MainActivity's LocalActivityManager, so the current one is
        // the tab just shown.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Pairs with the box stand-in as ScanActivity does. */
    protected void connectBox() throws InterruptedException {
        MainActivity.setDevice(new Device(BoxStandIn.NAME, "127.0.0.1"));
        box.await("updateDevice [", 5000);
        run(300);
    }

    /** Opens the screen the last action started, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
        // Takes started intents from the application shadow in order, and each call consumes one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The box stand-in runs in this process too: its player launches name no component.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume, as a real launch does.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        run(200);
        return controller.get();
    }

    /** Drags a pull-to-refresh view down past its header and lets go. */
    protected static void pull(View ptr) throws InterruptedException {
        // Presses at y 10, moves to 200 and then 400, and lifts at 400, all at x 20, for a total
        // drag of 390 pixels.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 20, step[1], 0));
        }
        run(100);
    }

    protected static void itemClick(AdapterView<?> view, int position) throws InterruptedException {
        // The position doubles as the row id, and the view argument is null, so a listener that
        // reads the view gets null.
        view.performItemClick(null, position, position);
        run(100);
    }

    /** Runs the app until the condition holds, or fails after five seconds. */
    protected static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 250 checks 20 ms apart give the five-second limit.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(20);
        }
        // Evaluates the condition once more so the assertion reports the final state.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Opens a screen anew, as when the user comes back to it later. */
    protected <T extends Activity> T reopen(Class<T> type) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        run(200);
        return controller.get();
    }

    /** The user is done with an opened screen: it is destroyed. */
    protected void close(Activity activity) throws InterruptedException {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get() == activity) {
                // remove() returns the controller so it can be taken down; walking backwards keeps
                // the indexes valid while removing.
                opened.remove(i).pause().stop().destroy();
            }
        }
        run(100);
    }

    /** The worker threads the screens start, alive now. */
    protected static java.util.Set<Thread> handlerThreads() {
        java.util.Set<Thread> threads = new java.util.HashSet<Thread>();
        // Matches only threads with the default HandlerThread name; HandlerThreads given their own
        // names are not counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HandlerThread".equals(thread.getName()) && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** A screen closed leaves no worker thread of its own behind. */
    protected static void noThreadLeftBy(java.util.Set<Thread> before) throws InterruptedException {
        // Passes once every live HandlerThread was already in before, meaning no new one remains.
        until("its worker thread ended", () -> before.containsAll(handlerThreads()));
    }

    /** The user leaves an opened screen for another: it pauses. */
    protected void leave(Activity activity) throws InterruptedException {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                // Only pauses the screen; it stays in opened and is stopped and destroyed in
                // stopApp().
                controller.pause();
            }
        }
        run(100);
    }

    /** The user drags a seek bar to a place and lets go. */
    protected static void drag(android.widget.SeekBar bar, int progress) throws InterruptedException {
        // Calls the bar's own listener through its private field, in the order a real drag
        // reports: start, a change from the user, then stop.
        android.widget.SeekBar.OnSeekBarChangeListener listener =
                org.robolectric.util.ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(100);
    }

    /** What the screen's player plays, and its position; prepared() is the stream ready. */
    protected static String playing(Activity player) {
        // Reads the path given to the VideoView with id mVideoView, so the player screen must
        // contain that view.
        return shadowOf((android.widget.VideoView) player.findViewById(R.id.mVideoView)).getVideoPath();
    }

    protected static void prepared(Activity player) {
        // Fires the player's prepared listener by hand with a null MediaPlayer, so a listener that
        // uses its argument gets null.
        shadowOf((android.widget.VideoView) player.findViewById(R.id.mVideoView)).getOnPreparedListener().onPrepared(null);
    }

    protected static int position(Activity player) {
        return ((android.widget.VideoView) player.findViewById(R.id.mVideoView)).getCurrentPosition();
    }

    /** A finger's tap on the view, through its window: a field it lands on takes focus. */
    protected static void tap(View view) throws InterruptedException {
        int[] at = new int[2];
        // Window coordinates plus half the view's size aim at its centre, so the touch goes
        // through the root view's hit testing as a real finger's would.
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        run(100);
    }

    /** The phone's Back key, pressed and let go while the app shows the given screen. */
    protected static void back(Activity activity) throws InterruptedException {
        // Sends key-down then key-up because an activity's default Back handling acts on the
        // key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(100);
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        run(100);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
