/*
 * Application startup: stores itself in a static singleton, swaps the process-wide uncaught
 * exception handler for one that kills the process, sets up the shared image loader, and records
 * the SDK level in Helper.API_VER.
 */
package com.draderio;

import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class DraderioApp extends MultiDexApplication {
	private static DraderioApp singleton;
	private Thread.UncaughtExceptionHandler androidDefaultUEH;
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Ends the app by killing its own process; the throwable is not passed on to any other
			// handler.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	};

	public DraderioApp getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;

		// Setup handler for uncaught exceptions.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);

		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Two loader threads at minimum priority, with a disk cache of unbounded size in the app's
		// cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(2).threadPriority(Thread.MIN_PRIORITY).diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(ImageLoaderHelper.defaultImageOptions).build();
		ImageLoader.getInstance().init(config);
		Helper.API_VER = Build.VERSION.SDK_INT;
	}

}
