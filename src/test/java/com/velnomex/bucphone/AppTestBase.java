package com.velnomex.bucphone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.stubs.box.BoxStandIn;
import com.velnomex.stubs.content.PortalStandIn;
import com.velnomex.stubs.host.Loopback;
import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.tools.HttpLocalIpUtil;
import com.velnomex.wipico.util.WifiAdmin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app started as a user starts it, with the portal and the box stand-ins on loopback. */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected PortalStandIn portal;
    protected BoxStandIn box;
    protected MainActivity main;
    private ActivityController<MainActivity> mainController;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // A fresh install: the singletons that hold an earlier test's preferences and Wi-Fi go.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiAdmin.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpLocalIpUtil.class, "instance", null);
        Loopback.wifi();
        portal = new PortalStandIn(PortalStandIn.PORT).start();
        box = new BoxStandIn(RuntimeEnvironment.getApplication(), folder.newFolder("box"));
        box.start();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        run(500);
    }

    @After
    public void stopApp() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        MainActivity.setDevice(null);
        MainActivity.device_state = 0;
        mainController.pause().stop().destroy();
        box.stop();
        portal.stop();
    }

    protected static void run(long ms) throws InterruptedException {
        BoxStandIn.runMainLooper(ms);
    }

    /** Taps a nav item and returns the tab's screen. */
    protected Activity tab(int navId) throws InterruptedException {
        main.findViewById(navId).performClick();
        run(200);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Pairs with the box stand-in as ScanActivity does once the code is right. */
    protected void connectBox() throws InterruptedException {
        MainActivity.setDevice(new Device(BoxStandIn.NAME, "127.0.0.1"));
        box.await("updateDevice [", 5000);
        run(300);
    }

    /** Opens the screen the last action started, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        run(200);
        return controller.get();
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        run(100);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
