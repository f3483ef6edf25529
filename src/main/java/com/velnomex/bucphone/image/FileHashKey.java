/*
 * Maps string keys to files under a cache directory, naming each file by the hex digest of its key
 * between an optional prefix and suffix. The constructor creates the directory and picks SHA-1, or
 * MD5 when SHA-1 is unavailable, and fails with a RuntimeException if neither exists. getFile and
 * hash share that one MessageDigest, and getFreeSpace reports usable space on the cache volume.
 */
package com.velnomex.bucphone.image;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashKey {

    private final File mCacheBase;
    private final String mCachePrefix;
    private final String mCacheSuffix;
    
    private MessageDigest hash;

	public FileHashKey(File cachePath, String cachePrefix, String cacheSuffix) {
		this.mCacheBase = cachePath;
		this.mCachePrefix = cachePrefix;
		this.mCacheSuffix = cacheSuffix;
		Log.i("","创建文件"+cachePath.getPath()+cachePrefix);
		// Base path and prefix are joined as plain strings, with no separator added between them.
		FileUtils.createIfNoExists(cachePath.getPath()+cachePrefix);
		
		try {
            hash = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
            // Try MD5
            try {
                hash = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e2) {
                RuntimeException re = new RuntimeException("No available hashing algorithm");
                re.initCause(e2);
                throw re;
            }
        }
		
	}
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public long getFreeSpace() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return mCacheBase.getUsableSpace();
		} else {
			StatFs stat = new StatFs(mCacheBase.getAbsolutePath());
			// Casting to long before multiplying keeps block count times block size from
			// overflowing int.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}
	}
	
	public File getFile(String key) {
        return new File(mCacheBase, (mCachePrefix != null ? mCachePrefix : "") + hash(key) + (mCacheSuffix != null ? mCacheSuffix : ""));
    }
	
	
	public String hash(String key) {
        byte[] ba;
        // MessageDigest is not thread-safe, so the lock keeps concurrent keys from mixing;
        // digest() also resets it for the next call.
        synchronized(hash) {
            hash.update(key.getBytes());
            ba = hash.digest();
        }

        BigInteger bi = new BigInteger(1, ba);
        String keyStr = bi.toString(16);

        // BigInteger drops leading zero digits: a SHA-1 digest starting with byte 0x0a prints as
        // 39 hex digits, and one zero is prepended to give 40.
        if ((keyStr.length() % 2) != 0)
            keyStr = "0" + keyStr;

        return keyStr;
    }
	

	
}
