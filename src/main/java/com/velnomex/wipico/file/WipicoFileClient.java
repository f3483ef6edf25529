/*
 * Moves files between the phone and a box over FTP. connect() opens the box's address at PORT and
 * logs in; the transfer methods then work on that one FTPClient, and disconnect() ends the
 * session. Every public method is synchronized on the instance, so threads take turns on the
 * single control connection. Transfers return false rather than throw: an IOException reaches the
 * listener's exception(), while a failed connect or login reaches refused(). Uploads add every
 * byte read from local files to the static currentSize, which this class only ever adds to.
 */
package com.velnomex.wipico.file;

import com.velnomex.wipico.bean.Device;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The phone's FTP connection to the box's WipicoFileServer (port 32221), with the user in
 * res/raw/users.properties. Remote paths are the box's absolute paths.
 */
public class WipicoFileClient {
    public static final int PORT = 32221;
    private static final String USER = "wipico";
    private static final String PASSWORD = "wipico";

    // 自上次清零以来上传的字节数
    public static long currentSize = 0;

    public interface FileExceptionListener {
        // 服务器拒绝连接或登录
        void refused();

        // 连接异常中断
        void exception();
    }

    private final Device mDevice;
    /**
     * One FTPClient per instance, reused across connect and disconnect cycles; all access goes
     * through synchronized methods.
     */
    private final FTPClient mFtpClient = new FTPClient();
    private FileExceptionListener mListener;

    public WipicoFileClient(Device device) {
        this.mDevice = device;
    }

    public void setFileExceptionListener(FileExceptionListener listener) {
        this.mListener = listener;
    }

    public synchronized boolean connect() {
        try {
            mFtpClient.setControlEncoding("UTF-8");
            mFtpClient.connect(mDevice.getDeviceIp(), PORT);
            // The greeting must be a positive completion reply and the login must succeed; if
            // either fails, the code falls through to disconnect() and refused().
            if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode()) && mFtpClient.login(USER, PASSWORD)) {
                // Binary type keeps media bytes unchanged; passive mode is set after connecting
                // because connecting resets the client's data-connection mode.
                mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFtpClient.enterLocalPassiveMode();
                return true;
            }
            // Closes the socket left open by a rejected greeting or login before refused() is
            // reported.
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both after an IOException and after a rejected greeting or login, so the
        // listener cannot tell the two apart.
        if (mListener != null) {
            mListener.refused();
        }
        return false;
    }

    public synchronized void disconnect() {
        try {
            if (mFtpClient.isConnected()) {
                // Logs out only on a live connection; if the link has already dropped, the
                // IOException is ignored and the socket is still closed below.
                mFtpClient.logout();
            }
        } catch (IOException e) {
            // 连接已断开
        }
        try {
            mFtpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isExistFile(String remotePath) {
        try {
            // mlistFile returns null when the server reports no entry for the path, which this
            // method treats as not existing.
            return mFtpClient.mlistFile(remotePath) != null;
        } catch (IOException e) {
            return failed(e);
        }
    }

    // 逐级创建远程目录
    public synchronized boolean creatFile(String remoteDir) {
        try {
            return makeDirs(remoteDir);
        } catch (IOException e) {
            return failed(e);
        }
    }

    // 下载远程文件，以其原名保存在本地目录
    public synchronized boolean downFolder(String localDir, File remote) {
        // The local name is the remote path's last segment, and an existing local file of that
        // name is overwritten.
        File local = new File(localDir, remote.getName());
        try (OutputStream out = new FileOutputStream(local)) {
            return mFtpClient.retrieveFile(remote.getPath(), out);
        } catch (IOException e) {
            return failed(e);
        }
    }

    // 上传文件或整个文件夹到远程目录
    public synchronized boolean upFolder(String remoteDir, File local) {
        try {
            // Creates the whole target directory chain first; the upload is skipped if any level
            // cannot be made.
            return makeDirs(remoteDir) && upload(remoteDir, local);
        } catch (IOException e) {
            return failed(e);
        }
    }

    // 远程目录已存在
    private boolean upload(String remoteDir, File local) throws IOException {
        // Example: remoteDir /sdcard/Movies and local folder Trip give /sdcard/Movies/Trip, and
        // its file a.mp4 then goes to /sdcard/Movies/Trip/a.mp4.
        String remote = remoteDir + "/" + local.getName();
        if (local.isDirectory()) {
            File[] children = local.listFiles();
            // An existing remote folder is reused; if it cannot be created, that failure is
            // recorded but its children are still tried.
            boolean ok = mFtpClient.mlistFile(remote) != null || mFtpClient.makeDirectory(remote);
            // listFiles returns null when the folder cannot be read, which is treated as an empty
            // folder.
            for (File child : children == null ? new File[0] : children) {
                // &= keeps going after a failed child so every file gets a try, and the result is
                // false if any of them failed.
                ok &= upload(remote, child);
            }
            return ok;
        }
        // Wraps the file stream so every chunk storeFile reads is added to currentSize as the
        // upload runs.
        try (InputStream in = new FilterInputStream(new FileInputStream(local)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    currentSize += n;
                }
                return n;
            }
        }) {
            return mFtpClient.storeFile(remote, in);
        }
    }

    private boolean makeDirs(String remoteDir) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String part : remoteDir.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            path.append('/').append(part);
            // Checks each prefix and creates only the missing ones. Example: a//b/ splits into a,
            // an empty part and b; the empty part is skipped, giving /a and then /a/b, so the
            // result is always absolute.
            if (mFtpClient.mlistFile(path.toString()) == null && !mFtpClient.makeDirectory(path.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared failure path: it logs, notifies the listener's exception() and returns false, so
     * callers can return its result directly.
     */
    private boolean failed(IOException e) {
        e.printStackTrace();
        if (mListener != null) {
            mListener.exception();
        }
        return false;
    }
}
