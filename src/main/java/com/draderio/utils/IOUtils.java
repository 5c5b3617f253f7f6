package com.draderio.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;

import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.exceptions.ServerErrorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Temporary files of the app: downloads of documents, copies of files shared with the app and
 * camera pictures. They live in the "temp" folder of the external cache while external storage is
 * mounted (so other apps can open them), else of the internal cache.
 */
public class IOUtils {
	private static final String TAG = IOUtils.class.getSimpleName();
	private static final String TEMP_DIR = "temp";

	public static boolean isSDCARDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File getTempDir(Context context) {
		File cacheDir = isSDCARDMounted() ? context.getExternalCacheDir() : null;
		File dir = new File(cacheDir != null ? cacheDir : context.getCacheDir(), TEMP_DIR);
		dir.mkdirs();
		return dir;
	}

	/**
	 * A new file name in the temp folder, for a camera picture.
	 */
	public static File getTempFile(Context context) {
		return getTempFile(context, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	public static File getTempFile(Context context, String name) {
		return new File(getTempDir(context), name);
	}

	/**
	 * Deletes every file of the temp folder (used at sign-in, so one user's documents don't stay
	 * for the next).
	 */
	public static void clearTempDir() {
		File[] files = getTempDir(ProfileEntity.getContext()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					LogUtils.warn(TAG, "Can't delete " + file);
				}
			}
		}
	}

	/**
	 * Copies the content behind uri into a new temp file and returns it.
	 */
	public static File save(Context context, Uri uri) throws IOException {
		File file = getTempFile(context, "file_" + System.currentTimeMillis());
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("No content for " + uri);
		}
		try {
			copy(in, file);
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * Downloads url into file and returns file. A status other than 200 or a failed transfer
	 * gives a ServerErrorException.
	 */
	public static File save(String url, File file) throws ServerErrorException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				String message = "HTTP " + status + " " + connection.getResponseMessage();
				throw new ServerErrorException(message, new SpannableString(message));
			}
			InputStream in = connection.getInputStream();
			try {
				copy(in, file);
			} finally {
				in.close();
			}
			return file;
		} catch (IOException e) {
			String message = String.valueOf(e.getMessage());
			throw new ServerErrorException(message, new SpannableString(message));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
