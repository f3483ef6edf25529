/*
 * Stand-in for the Android host's process start (not part of the app). On a device each run of
 * the app starts in a new process; Robolectric runs every test in one JVM and keeps the app's
 * static singletons, which would hold an earlier test's context, database and preferences. This
 * application (named in robolectric.properties) drops them, then starts the app's own
 * BucApplication.
 */
package com.velnomex.stubs.host;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnomex.bucphone.BucApplication;
import com.velnomex.bucphone.bean.ChannelList;
import com.velnomex.bucphone.bean.LiveList;
import com.velnomex.bucphone.bean.RecommendList;
import com.velnomex.bucphone.db.DBHelper;
import com.velnomex.bucphone.util.DataStore;
import com.velnomex.bucphone.util.PreferenceUtil;
import com.velnomex.wipico.client.AudioHelper;
import com.velnomex.wipico.client.ImageHelper;
import com.velnomex.wipico.client.VideoHelper;
import com.velnomex.wipico.server.OperateKeyBroad;
import com.velnomex.wipico.server.OperateVideo;
import com.velnomex.wipico.tools.HttpLocalIpUtil;
import com.velnomex.wipico.util.FileUtil;
import com.velnomex.wipico.util.WifiAdmin;

import org.robolectric.util.ReflectionHelpers;

public class FreshProcessApplication extends BucApplication {

    @Override
    public void onCreate() {
        for (Class<?> singleton : new Class<?>[] {DBHelper.class, PreferenceUtil.class, WifiAdmin.class,
                HttpLocalIpUtil.class, FileUtil.class, ImageHelper.class, VideoHelper.class, AudioHelper.class,
                OperateVideo.class, OperateKeyBroad.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
        // DataStore's instance is final: its memory is emptied and its files taken from this run.
        DataStore store = DataStore.getInstance();
        ReflectionHelpers.setField(store, "mRecommendList", new RecommendList());
        ReflectionHelpers.setField(store, "mChannelList", new ChannelList());
        ReflectionHelpers.setField(store, "mLiveList", new LiveList());
        ReflectionHelpers.callInstanceMethod(store, "initCache");
    }
}
