/*
 * Keeps three in-memory lists (recommendations, channels and lives) and mirrors each one to its
 * own serialized file in the app cache directory. The save methods check a list, keep it as the
 * current copy, stamp cacheTime for recommendations and channels, and write it to disk. The load
 * and last-update methods use the in-memory copy and fall back to reading the cache file when its
 * data fields are null. The loaders return a clone of the held list. Static helpers do the raw
 * object and text file reads and writes that these methods rely on.
 */
package com.velnomex.bucphone.util;

import android.text.TextUtils;
import android.util.Log;

import com.velnomex.bucphone.BucApplication;
import com.velnomex.bucphone.bean.Channel;
import com.velnomex.bucphone.bean.ChannelList;
import com.velnomex.bucphone.bean.LiveList;
import com.velnomex.bucphone.bean.RecommendList;
import com.velnomex.bucphone.bean.Video;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public class DataStore {

    private static String TAG = "DataStore";
    /**
     * Created eagerly when the class loads, so the application context must already be available
     * then, because the constructor builds the cache paths from it.
     */
    private static final DataStore instance = new DataStore();

    /**
     * File names inside the app cache directory; each list type has its own file.
     */
    public static final String LIVE_LIST_CACHE = "lives.dat";
    public static final String CHANNELS_LIST_CACHE = "channels.dat";
    public static final String RECOMMEND_LIST_CACHE = "recommends.dat";

    private File channelListCachedFile;
    private File liveListCachedFile;
    private File recommendListCachedFile;

    /**
     * These start as empty objects so the synchronized blocks have a lock. The loaders treat null
     * data fields as not yet loaded and then read the cache file.
     */
    private RecommendList mRecommendList = new RecommendList();
    private ChannelList mChannelList = new ChannelList();
    private LiveList mLiveList = new LiveList();
    
    private DataStore() {
        initCache();
    }


    private void initCache() {
        // cache file
        recommendListCachedFile = new File(BucApplication.context().getCacheDir(), RECOMMEND_LIST_CACHE);
        channelListCachedFile = new File(BucApplication.context().getCacheDir(), CHANNELS_LIST_CACHE);
        liveListCachedFile = new File(BucApplication.context().getCacheDir(), LIVE_LIST_CACHE);
    }

    public static DataStore getInstance() {
        return instance;
    }
    /**
     * Rejects a list missing either recommends or top pictures and returns false without touching
     * memory or disk. Otherwise it replaces the held list, stamps it with the current time in
     * milliseconds and returns whether the file write succeeded.
     */
    public boolean save(RecommendList recommendList) {
        if (recommendList.recommends == null || recommendList.recommendtopPics == null) {
            return false;
        }
        mRecommendList = recommendList;
        mRecommendList.cacheTime = System.currentTimeMillis();
        return writeObject(recommendListCachedFile.getAbsolutePath(), mRecommendList);
    }

    public boolean save(ChannelList channelList) {
        if (channelList.channels == null)  {
            return false;
        }
        mChannelList = channelList;
        mChannelList.cacheTime = System.currentTimeMillis();
        return writeObject(channelListCachedFile.getAbsolutePath(), mChannelList);
    }


    /**
     * Merges one channel into the held channel list by finding the first entry with a matching
     * CID, copying contents and total into it and rewriting the whole channel file. Returns false,
     * writing nothing, when contents are null or no entry matches.
     */
    public boolean save(Channel<Video> channelCons) {
        if (channelCons.contents == null) {
            return false;
        }

        for (int i = 0; i < mChannelList.channels.size(); i++) {
            if (mChannelList.channels.get(i) != null) {
                if (mChannelList.channels.get(i).getCID() == channelCons.getCID()) {
                    mChannelList.channels.get(i).setContents(channelCons.getContents());
                    mChannelList.channels.get(i).setTotal(channelCons.getTotal());
                    return writeObject(channelListCachedFile.getAbsolutePath(), mChannelList);
                }
            }
        }

        return false;
    }

    /**
     * Unlike the other list saves, this one keeps whatever cacheTime the given list already
     * carries.
     */
    public boolean save(LiveList liveList) {
        if (liveList.lives == null){
            return false;
        }
        mLiveList = liveList;
        return writeObject(liveListCachedFile.getAbsolutePath(), mLiveList);
    }

    public long getRecommendListLastUpdateTime() {
        // Because && binds tighter than ||, the cache file is read only when recommends or
        // recommendtopPics is null in memory. Returns -1 when neither memory nor file has both
        // fields.
        synchronized (mRecommendList) {
            if (mRecommendList.recommends != null && mRecommendList.recommendtopPics != null ||
                    readRecommendListCache()) {
                return mRecommendList.cacheTime;
            }
            return -1;
        }
    }

    public RecommendList loadRecommendList() {
        synchronized (mRecommendList) {
            if (mRecommendList.recommends != null && mRecommendList.recommendtopPics != null ||  readRecommendListCache()) {
                return (RecommendList) mRecommendList.clone();
            }
            return null;
        }
    }

    /**
     * Copies fields from the deserialized object into the existing mRecommendList instead of
     * replacing it, so the object used as a lock stays the same. A failed read, or a file holding
     * another type, returns false and leaves memory unchanged.
     */
    private boolean readRecommendListCache() {
        Object obj = readObject(recommendListCachedFile.getAbsolutePath());
        if (obj == null || !(obj instanceof RecommendList)) {
            return false;
        }
        mRecommendList.recommends = ((RecommendList) obj).recommends;
        mRecommendList.recommendtopPics = ((RecommendList) obj).recommendtopPics;
        mRecommendList.cacheTime = ((RecommendList) obj).cacheTime;
        return true;
    }


    public long getLiveListLastUpdateTime() {
        synchronized (mLiveList) {
            // Only a null lives field triggers a file read; an empty but non-null list counts as
            // loaded.
            if (mLiveList.lives == null) {
                if (!readLiveListCache()) {
                    return -1;
                }
            }
            return mLiveList.cacheTime;
        }
    }

    public LiveList loadLiveList() {
        synchronized (mLiveList) {
            if (mLiveList.lives == null) {
                if (!readLiveListCache()) {
                    return null;
                }
            }
            return (LiveList) mLiveList.clone();
        }
    }

    private boolean readLiveListCache() {
        Object obj = readObject(liveListCachedFile.getAbsolutePath());
        if (obj == null || !(obj instanceof LiveList)) {
            return false;
        }
        mLiveList.lives = ((LiveList) obj).lives;
        mLiveList.cacheTime = ((LiveList) obj).cacheTime;
        return true;
    }

    public long getChannelListLastUpdateTime() {
        synchronized (mChannelList) {
            if (mChannelList.channels == null) {
                if (!readChannelListCache()) {
                    return -1;
                }
            }

            return mChannelList.cacheTime;
        }
    }

    /**
     * Looks up one channel's cacheTime by CID, loading the channel file first if needed. A result
     * of -1 covers both a failed load and an absent CID, for example CID 7 when only channels 3
     * and 5 are held.
     */
    public long getChannelConsLastUpdateTime(int CID) {
        synchronized (mChannelList) {
            if (mChannelList.channels != null || readChannelListCache()) {
                for (int i = 0; i < mChannelList.channels.size(); i++) {
                    if (mChannelList.channels.get(i) != null) {
                        if (mChannelList.channels.get(i).getCID() == CID) {
                            return mChannelList.channels.get(i).cacheTime;
                        }
                    }
                }
            }
            return -1;
        }
    }


    public List<Channel<Video>> loadChannelList() {
        synchronized (mChannelList) {
            if (mChannelList.channels == null) {
                if (!readChannelListCache()) {
                    return null;
                }
            }
            // Clones the whole ChannelList and returns only its channels list.
            return ((ChannelList)mChannelList.clone()).channels;
        }
    }

    private boolean readChannelListCache() {
        Object obj = readObject(channelListCachedFile.getAbsolutePath());
        if (obj == null || !(obj instanceof ChannelList)) {
            return false;
        }
        mChannelList.channels = ((ChannelList) obj).channels;
        mChannelList.cacheTime = ((ChannelList) obj).cacheTime;
        return true;
    }


    /**
     * Deserializes one object from path. Any exception, such as a missing file, a corrupt stream
     * or an unknown class, is logged and gives null. The path must not be blank after trimming.
     */
    public static Object readObject(String path) {
        if (TextUtils.isEmpty(path.trim())){
            throw new IllegalArgumentException("path 不能为空！");
        }
        Object obj = null;
        try (FileInputStream in = new FileInputStream(path); ObjectInputStream oit = new ObjectInputStream(in)) {
            obj = oit.readObject();
        } catch (Exception e) {
            Log.e(TAG, "failed to read object from " + path + "\n" + e.getMessage());
            obj = null;
        }
        return obj;
    }

    /**
     * Overwrites path with the serialized object and reports success as a boolean instead of
     * throwing; obj and everything reachable from it must be serializable for the write to
     * succeed.
     */
    public static boolean writeObject(String path, Serializable obj) {
        if (obj == null)
            throw new IllegalArgumentException("obj can not be null");

        boolean success = false;
        try (FileOutputStream out = new FileOutputStream(path); ObjectOutputStream oot = new ObjectOutputStream(out)) {
            oot.writeObject(obj);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "can not write obj to " + path, e);
            success = false;
        }
        return success;
    }

    /**
     * Decodes the whole file as UTF-8; a missing file or a read error gives null.
     */
    public static String readFromFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return new String(readDataFromFile(file), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "can not read from file " + path + "\n" + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces any existing file with str, creating parent directories first. The path must be
     * non-empty and str non-blank. Returns false when an IOException occurs.
     */
    public static boolean writeToFile(String path, String str) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(str.trim()) ){
            throw new IllegalArgumentException("path 或 str 不能为null、空白或空字符串！");
        }
        File file = new File(path);
        boolean success = true;
        try {
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (Writer writer = new FileWriter(file)) {
                writer.write(str);
            }
        } catch (IOException e) {
            Log.e(TAG, "can not write to file " + path, e);
            success = false;
        }
        return success;
    }

    public static byte[] readDataFromFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        return readData(fis);
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and closes it after the last read. Each pass
     * appends only the len bytes actually filled, so a final partial chunk carries no stale bytes.
     */
    public static byte[] readData(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len = 0;
        while((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return baos.toByteArray();
    }
}
