/*
 * Queries the media store for external audio, video and image files and turns each row into a
 * FileInfo. Some audio and image formats are skipped by extension, and each kept audio entry is
 * tagged with a letter from PingYinUtil.getPingYinFirst. Static helpers format millisecond
 * durations and byte sizes for display and load an album cover bitmap by album id. The projection
 * arrays fix the column order that the row readers index by position.
 */
package com.velnomex.bucphone.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.velnomex.bucphone.bean.FileInfo;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频、视频、图片
 *
 */

@SuppressLint("DefaultLocale")
public class MultimediaUtil {
    private Context mContext;
    /**
     * Column positions match the cursor.getX(index) calls below: 0 size, 1 display name, 2 data
     * path, 3 duration, 4 album id. Reordering an array without updating those indexes mixes up
     * the fields.
     */
    String[] musicCondition = { "_size", "_display_name", "_data", "duration", "album_id" };
    String[] movieCondition = { "_size", "_display_name", "_data", "duration" };
    String[] imageCondition = { "_size", "_display_name", "_data" };

    public MultimediaUtil(Context mContext) {
        this.mContext = mContext;
    }

    public List<FileInfo> getMusic() {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicCondition, null,
                null, null);
        int cursorCount = cursor.getCount();
        cursor.moveToFirst();
        // Reads exactly getCount rows, one row per pass, starting after moveToFirst and advancing
        // at the end of each pass.
        for (int i = 0; i != cursorCount; i++) {
            FileInfo mInfo = new FileInfo();
            mInfo.setSize(cursor.getLong(0));
            mInfo.setName(cursor.getString(1));
            mInfo.setPath(cursor.getString(2));
            mInfo.setDuration(cursor.getInt(3));
            mInfo.setAlbumId(cursor.getLong(4));

            // The extension is the text after the last dot, lowercased, so "Song.MP3" gives "mp3".
            // A name with no dot yields the whole name, because lastIndexOf returns -1 and the
            // substring then starts at 0.
            String fileType = mInfo.getName()
                    .substring(mInfo.getName().lastIndexOf(".") + 1, mInfo.getName().length()).toLowerCase();
            // Files with these five extensions are dropped and get no letter; every other file is
            // kept.
            if (fileType.equals("aac")||fileType.equals("ac3")||fileType.equals("ape")||fileType.equals("mid")
                    ||fileType.equals("midi")){

            }else{
                // This letter is the key that AlphComparator compares.
                String letter = PingYinUtil.getPingYinFirst(mInfo.getName());
                mInfo.setLetter(letter);
                fileInfos.add(mInfo);

            }
            cursor.moveToNext();
        }
        cursor.close();
        return fileInfos;
    }

    public List<FileInfo> getMovie() {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movieCondition,
                null, null, null);
        int cursorCount = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i != cursorCount; i++) {
            FileInfo mInfo = new FileInfo();
            mInfo.setSize(cursor.getLong(0));
            mInfo.setName(cursor.getString(1));
            mInfo.setPath(cursor.getString(2));
            mInfo.setDuration(cursor.getInt(3));
            // Videos are not filtered by extension and get no letter.
            fileInfos.add(mInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return fileInfos;
    }

    public List<FileInfo> getImage() {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageCondition,
                null, null, null);
        int cursorCount = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i != cursorCount; i++) {
            FileInfo mInfo = new FileInfo();
            mInfo.setSize(cursor.getLong(0));
            mInfo.setName(cursor.getString(1));
            mInfo.setPath(cursor.getString(2));


            String fileType = mInfo.getName()
                    .substring(mInfo.getName().lastIndexOf(".") + 1, mInfo.getName().length()).toLowerCase();
            // tif and bmp images are left out of the result.
            if (fileType.equals("tif")||fileType.equals("bmp")){

            }else{
                fileInfos.add(mInfo);

            }
            cursor.moveToNext();
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    public static String showTime(int time) {
        // Integer division drops fractions of a second. Below one hour the result is mm:ss, so
        // 65000 ms gives 01:05. From one hour up the hour is added: 3725000 ms is 3725 s, giving
        // hour 1, minute 2, second 5 and the text 01:02:05.
        int totalSeconds = time / 1000;
        int minute = totalSeconds / 60;
        int hour = minute / 60;
        int second = totalSeconds % 60;
        minute %= 60;
        if (time < 60 * 1000) {
            return String.format("%02d:%02d", minute, second);
        } else if (time < 60 * 60 * 1000) {
            return String.format("%02d:%02d", minute, second);

        } else if (time >= 60 * 60 * 1000) {
            return String.format("%02d:%02d:%02d", hour, minute, second);

        }
        return "";
    }

    /**
     * 如果时间为毫秒 则此方法转为 时分秒的格式
     *
     * @param timeMs
     * @return 显示时间
     */
    public static String stringForTime(int timeMs) {
        // Always shows hours, even when they are zero, so 65000 ms gives 00:01:05. Hours are not
        // capped, so 90000000 ms gives 25:00:00.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    /**
     * 格式化大小
     *
     * @param fileS
     * @return 显示大小
     */
    public static String showSize(long fileS) {
        // The thresholds are 1024, 1024 squared and 1024 cubed. Below 1024 bytes the raw count is
        // shown, so 512 gives 512B. For 1536 bytes, 1536/1024 = 1.5 is passed to
        // MathUtil.keep2decimal and given a KB suffix.
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < 1048576) {
            fileSizeString = MathUtil.keep2decimal(fileS * 1.0 / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = MathUtil.keep2decimal(fileS * 1.0 / 1024 / 1024) + "M";
        } else if (fileS >= 1073741824) {
            fileSizeString = MathUtil.keep2decimal(fileS * 1.0 / 1024 / 1024 / 1024) + "G";
        }
        return fileSizeString;
    }

    /**
     * Opens the album art for albumid under the media store's album art URI and decodes it. A
     * negative id, a missing entry (FileNotFoundException) or an undecodable image gives null. An
     * IOException while closing is printed, and any bitmap already decoded is still returned.
     */
    public static Bitmap getAudioBitmap(Context mContext, int albumid) {
        Bitmap bm = null;

        Uri sArt = Uri.parse("content://media/external/audio/albumart");
        if (albumid >= 0) {
            Uri uu = ContentUris.withAppendedId(sArt, albumid);
            try {
                ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(uu, "r");
                if (fd != null) {
                    FileDescriptor fileD = fd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fileD);
                    fd.close();
                }
            } catch (FileNotFoundException e) {
                bm = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }
}
