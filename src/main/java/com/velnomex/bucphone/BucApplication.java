/*
 * Holds process-wide state for the app, set up once in onCreate: it configures the shared
 * ImageLoader, opens a writable database through DBHelper, creates the global media lists and
 * records the screen size. Other classes reach all of this through static members, so instance(),
 * context(), getDB() and the directory helpers return null or fail until onCreate has run.
 * Playback positions and media lists are plain static fields that any screen can read or change.
 */
package com.velnomex.bucphone;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.db.DBHelper;
import com.velnomex.bucphone.image.WipicoImage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BucApplication extends Application {
	public static boolean isDebug = true;
	public static int controlFlag = 0;
	public final long startTime = System.currentTimeMillis();

	/*
	 * local file name 
	 */
	public final static String IMAGE = "Images";
	public final static String VIDEO = "Videos";
	public final static String LOG = "Logs";

	public static List<FileInfo> listMusics;
	public static List<FileInfo> listMovies;
	public static List<WipicoImage> listImages;
	
	public static int musicPosition = 0;
	public static int imagePosition = -1;
	public static int videoPosition = 0;
	public static int onlinePosition = 0;

	public static int widthPixels;
	public static int heightPixels;

	private static BucApplication instance;
	private static Context mContext;
	private static SQLiteDatabase db;
	private static DBHelper dbHelper;

	public static BucApplication instance() {
		return instance;
	}

	public static Context context() {
		return mContext;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = this;
		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// images are decoded with integer subsampling into RGB_565 and cached both in memory and
		// on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_image_default)
				.showImageForEmptyUri(R.drawable.ic_image_default)
				.showImageOnFail(R.drawable.ic_image_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// LIFO processing loads the most recently requested image first, disc cache file names are
		// MD5 hashes, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		dbHelper = DBHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();

		// init global list
		listMusics = new ArrayList<FileInfo>();
		listMovies = new ArrayList<FileInfo>();
		listImages = new ArrayList<WipicoImage>();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Width is always the shorter side and height the longer, whatever the rotation at
		// startup; a 1920x1080 landscape report gives width 1080 and height 1920.
		widthPixels = Math.min(dm.widthPixels, dm.heightPixels);
		heightPixels = Math.max(dm.widthPixels, dm.heightPixels);
	}


	public static SQLiteDatabase getDB(){
		return db;
	}

	public static void openDB(){
		// Reopens only when the current handle has been closed, e.g. after closeDB(); otherwise
		// the existing handle is kept.
		if(!db.isOpen())
			db = dbHelper.getWritableDatabase();
	}
	
	public static void closeDB(){
		dbHelper.close();
	}

	public static String getExternalFilesDir() {
		return mContext.getExternalFilesDir(null).getAbsolutePath();
	}

	public static File getExternalCacheDir(String typePath) {
		
		// Creates the named subfolder under the app's external cache directory, e.g. IMAGE gives a
		// folder called Images; an existing folder is left as it is.
		File path = new File(mContext.getExternalCacheDir(), typePath);
		path.mkdirs();
		return path;
	}
}
