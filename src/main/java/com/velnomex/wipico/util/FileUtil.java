/*
 * Copies an app raw resource to a file path in 4 KB chunks, through a lazily created singleton
 * that keeps the first Context it is given.
 */
package com.velnomex.wipico.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static FileUtil instance;
    private final Context mContext;

    private FileUtil(Context context) {
        mContext = context;
    }

    public static synchronized FileUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtil(context);
        }
        return instance;
    }

    // 将 raw 资源复制为文件
    public void copyResourceFile(int rawResId, String destPath) throws IOException {
        File dest = new File(destPath);
        // Creates any missing parent folders so the FileOutputStream below can open the file.
        dest.getParentFile().mkdirs();
        InputStream in = mContext.getResources().openRawResource(rawResId);
        // Any existing file at destPath is overwritten.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The finally block closes the streams whether the copy ends normally or with an
            // exception.
            in.close();
            out.close();
        }
    }
}
