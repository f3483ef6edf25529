/*
 * Checks the main screen's navigation and the remote-control screens end to end. Each test selects
 * a tab or connects the box, opens a remote from Setting's control row, and presses its keys or
 * feeds it touch and sensor events. It then compares the messages the box records. The remote that
 * Setting opens depends on what the box reports it is running, so boxRuns must bring the box to
 * the wanted run type before remote is called. Control messages are compared as text, so any
 * change in their codes or field order breaks the matching assert.
 */
package com.velnomex.bucphone;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnomex.wipico.client.ActionHelper;
import com.velnomex.wipico.type.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the five tabs and the remote screens with what they send to the box. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /** Setting's control row, once the box says what it runs. */
    private <T extends Activity> T remote(Class<T> type) throws Exception {
        // The type parameter only types the result; which remote opens is decided by the app from
        // the box's run type, and opened is given the class the caller expects.
        Activity setting = tab(R.id.nav_setting);
        click(setting, R.id.setting_control);
        return opened(setting, type);
    }

    /**
     * Runs the action, then polls up to 100 times with run(30) in between, about three seconds,
     * until the run type matches; the final assert reports the run type seen if it never did.
     */
    private void boxRuns(Runnable action, int runType) throws Exception {
        action.run();
        for (int i = 0; i < 100 && MainActivity.getDeviceRunType() != runType; i++) {
            run(30);
        }
        assertEquals(runType, MainActivity.getDeviceRunType());
    }

    /**
     * Builds a single event with equal down and event times and no meta state, and dispatches it
     * straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void eachNavItemShowsItsTab() throws Exception {
        // The video tab is selected at start; tab moves the selection, as nav_setting's selected
        // state and nav_video's cleared one show.
        assertTrue(main.findViewById(R.id.nav_video).isSelected());
        assertEquals(VideoActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
        assertEquals(GameActivity.class, tab(R.id.nav_game).getClass());
        assertEquals(BusinessActivity.class, tab(R.id.nav_office).getClass());
        assertEquals(LocalTabActivity.class, tab(R.id.nav_local).getClass());
        Activity setting = tab(R.id.nav_setting);
        assertEquals(SettingActivity.class, setting.getClass());
        assertTrue(main.findViewById(R.id.nav_setting).isSelected());
        assertFalse(main.findViewById(R.id.nav_video).isSelected());
        assertEquals("设置", text(setting, R.id.actionbar_title));
    }

    @Test
    public void touchPadSendsTouchMouseAndKeys() throws Exception {
        connectBox();
        ControlTouchActivity pad = remote(ControlTouchActivity.class);
        click(pad, R.id.key_home);
        // A single key goes out as a three-number control, while the left mouse button uses a
        // different code pair followed by two zeros.
        assertEquals("control [34952, 18568, 3]", box.await("control", 3000));
        click(pad, R.id.mouse_left);
        assertEquals("control [34953, 18570, 0, 0]", box.await("control", 3000));
        View touchPad = pad.findViewById(R.id.touch_pad);
        // A touch at the pad's centre must arrive as a touch-down at 960, 540; only the prefix is
        // compared, so the fields after it are free.
        touch(touchPad, MotionEvent.ACTION_DOWN, touchPad.getWidth() / 2f, touchPad.getHeight() / 2f);
        String down = box.await("control", 3000);
        assertTrue(down, down.startsWith("control [" + Control.CONTROL_TOUCH + ", " + Control.TOUCH_DOWN + ", 1, 1, 0, 960, 540, "));
    }

    @Test
    public void officeRemoteSendsPagesArrowsAndBack() throws Exception {
        connectBox();
        // openOffice brings the run type to 4, which makes the control row open the Office remote.
        boxRuns(() -> ActionHelper.openOffice("/mnt/sdcard/Office/a.doc", MainActivity.mDevice), 4);
        OfficeControlActivity office = remote(OfficeControlActivity.class);
        click(office, R.id.key_page_down);
        assertEquals("control [34952, 18568, 93]", box.await("control", 3000));
        click(office, R.id.key_left);
        assertEquals("control [34952, 18568, 21]", box.await("control", 3000));
        click(office, R.id.key_back);
        assertEquals("control [34952, 18568, 4]", box.await("control", 3000));
    }

    @Test
    public void gamePadSendsKeysAndTilt() throws Exception {
        connectBox();
        // openGame gives run type 5. The accelerometer is added to the shadow sensor manager
        // before the pad opens, so the pad has a sensor to register with, as hasListener then
        // checks.
        boxRuns(() -> ActionHelper.openGame("com.velnomex.game.tetris", MainActivity.mDevice), 5);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        GameControlActivity pad = remote(GameControlActivity.class);
        click(pad, R.id.key_a);
        assertEquals("control [34952, 18568, 96]", box.await("control", 3000));
        assertTrue(shadowOf(sensors).hasListener(pad, accelerometer));
        // Each axis is scaled by 100 and sent as an integer, so 1.5, -2 and 9.8 become 150, -200
        // and 980.
        pad.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {1.5f, -2f, 9.8f}).setTimestamp(5_000_000_000L).build());
        assertEquals("control [34950, 150, -200, 980]", box.await("control", 3000));
    }

    @Test
    public void imageRemoteTurnsZoomsDragsAndStops() throws Exception {
        connectBox();
        // Moving the run type to 0 first means the wait for 1 can only pass once openImage has
        // taken effect, not because the type was already 1.
        boxRuns(() -> ActionHelper.sendKeyboardWrite("x", MainActivity.mDevice), 0);
        boxRuns(() -> com.velnomex.wipico.client.ImageHelper.getInstance(RuntimeEnvironment.getApplication())
                .openImage("/sdcard/a.jpg", MainActivity.mDevice), 1);
        ImageControlActivity image = remote(ImageControlActivity.class);
        click(image, R.id.image_left);
        box.await("turnLeftImage", 3000);
        click(image, R.id.image_zoom_in);
        box.await("zoomInImage", 3000);
        View preview = image.findViewById(R.id.image_preview);
        touch(preview, MotionEvent.ACTION_DOWN, 10, 20);
        touch(preview, MotionEvent.ACTION_MOVE, 40, 60);
        // The drag sends the down point and then the move, with action 2 at 40, 60; the last pair
        // stays at the down point 10, 20 in both messages.
        box.await("transformImage 127.0.0.1 0 10.0 20.0 0.0 0.0 0.0 10.0 20.0", 3000);
        assertEquals("transformImage 127.0.0.1 2 40.0 60.0 0.0 0.0 0.0 10.0 20.0", box.await("transformImage", 3000));
        // Stop both tells the box to stop and finishes the screen.
        click(image, R.id.image_stop);
        box.await("stopImage", 3000);
        assertTrue(image.isFinishing());
    }
}
