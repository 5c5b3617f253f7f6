/*
 * Receives files that other apps share or open with this app and records them in
 * UserData.attachment. It then starts MainActivity with DRADERIO_ACTION_SEND and finishes straight
 * away. Content URIs and shared streams are copied into a new file by IOUtils.save and marked
 * needDelete; a viewed file path is used in place with needDelete false. A path inside this app's
 * data directory is not recorded, and intents other than SEND or VIEW simply close the activity.
 */
package com.draderio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draderio.core.UserData;
import com.draderio.utils.IOUtils;
import com.draderio.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OpenFileActivity extends Activity {
    public static final String TAG = "OpenFileActivity";
    public static final String EXTRA_STREAM = "android.intent.extra.STREAM";
    public static final String DRADERIO_ACTION_SEND = "draderio.action.SEND";
    public static final String CONTENT = "content";
    public static final String GALLERY_3D_SCHEMA_SUFFIX = ".android.gallery3d";
    public static final String GMAIL_SCHEMA_SUFFIX = "gmail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFileOpenInDraderio(getIntent());
    }
    
    private void checkFileOpenInDraderio(Intent intent) {
        // A new attachment is made for every intent, so nothing from an earlier share carries
        // over. For other actions it stays blank.
        UserData.attachment = new UserData.Attachment();

        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {

            fillAttachmentOpts(intent, UserData.attachment);

            final Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setAction(DRADERIO_ACTION_SEND);
            // These extras may be null when nothing was resolved. MainActivity's onResume reads
            // UserData.attachment, not these extras.
            mainIntent.putExtra("FILE_URI", UserData.attachment.file);
            mainIntent.putExtra("FILE_NAME", UserData.attachment.name);
            startActivity(mainIntent);
        }
        finish();
    }
    
	/**
	 * Handles three cases in turn. Intent data with the exact, case-sensitive scheme "content" is
	 * copied. A SEND intent has its EXTRA_STREAM URI copied, if one is present. Otherwise the data
	 * URI of a VIEW intent gives a file path that is used in place.
	 */
	public void fillAttachmentOpts(Intent intent,
			UserData.Attachment attachment) {
		if (intent.getScheme() != null
				&& intent.getScheme().compareTo(CONTENT) == 0) {
			getFileFromContentResolver(intent.getData(), attachment);
		} else {
			if (Intent.ACTION_SEND.equals(intent.getAction())) {
				Uri uri = null;
				if (intent.getExtras() != null) {
					uri = (Uri) intent.getExtras().get(EXTRA_STREAM);
				}
				if (uri != null) {

					getFileFromContentResolver(uri, attachment);
				}
			} else {
				// The URI's own path is the fallback. If the resolver returns a row, its DATA
				// column replaces it: it is parsed as a URI, so a plain path such as /sdcard/a.jpg
				// comes out unchanged.
				String filePath = intent.getData().getPath();

				Cursor cursor = getApplicationContext().getContentResolver()
						.query(intent.getData(),
								new String[] { MediaStore.Images.ImageColumns.DATA },
								null, null, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						filePath = Uri.parse(cursor.getString(0)).getPath();
					}

					cursor.close();
				}

				// A path inside the app's data directory is not recorded. An accepted file is used
				// in place, so needDelete is false.
				if (filePath != null && !isInsideAppData(new File(filePath))) {
					final File file = new File(filePath);
					attachment.file = file;
					attachment.name = file.getName();
					attachment.needDelete = false;
				}
			}
		}
	}
    
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. With a data dir of /data/data/app, /data/data/app/f matches but /data/data/appx/f does
     * not, because the separator is required. An IOException counts as inside, so the file is
     * rejected.
     */
    private boolean isInsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException ex) {
            LogUtils.error(TAG, "Error:", ex);
            return true;
        }
    }

    /**
     * A file URI with no path, or with a path inside app data, is skipped. Otherwise the name
     * comes from the DISPLAY_NAME column when the query returns a row with that column, and from
     * the URI's last path segment when it does not. Both branches copy the content with
     * IOUtils.save and set needDelete. When the save fails, the error is logged and file stays
     * null.
     */
    private void getFileFromContentResolver(Uri uri, UserData.Attachment attachment) {
        if ("file".equals(uri.getScheme())
                && (uri.getPath() == null || isInsideAppData(new File(uri.getPath())))) {
            return;
        }

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst() ) {
            int fileNameColumnId = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            attachment.name = fileNameColumnId >= 0
                    ? cursor.getString(fileNameColumnId) : uri.getLastPathSegment();

            try {
                attachment.file = IOUtils.save(this, uri);
                attachment.needDelete = true;
            } catch (FileNotFoundException ex) {
                LogUtils.error(TAG, "Error:", ex);
            } catch (IOException ex) {
                LogUtils.error(TAG, "Error:", ex);
            }
        } else {
            attachment.name = uri.getLastPathSegment();

            try {
                attachment.file = IOUtils.save(this, uri);
                attachment.needDelete = true;
            } catch (FileNotFoundException ex) {
                LogUtils.error(TAG, "Error:", ex);
            } catch (IOException ex) {
                LogUtils.error(TAG, "Error:", ex);
            }
        }

        // The cursor is closed here whether or not it had a row.
        if (cursor != null) {
            cursor.close();
        }
    }
}
