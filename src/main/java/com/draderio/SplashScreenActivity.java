/*
 * Shows a splash screen with the current user's logo, then moves on to MainActivity. One
 * background task loads the logo and schedules the move: two seconds when an image loaded, no
 * delay when it failed. A second task loads an image from the same URL into the left menu's
 * sponsor drawable. Pressing Back cancels the pending move and returns to SignInActivity, so only
 * one of the two screens is opened.
 */
package com.draderio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.draderio.core.UserData;
import com.draderio.core.task.AbstractTask;
import com.draderio.fragments.LeftMainMenuFragment;
import com.draderio.helper.Helper;
import com.draderio.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;

public class SplashScreenActivity extends BaseActivity {

    Handler delayedTaskHandler = new Handler();
    ImageView imageView;

    private static String TAG=SplashScreenActivity.class.getSimpleName();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removing delayedTask before finishing stops the scheduled move to MainActivity from
        // firing after Back; SINGLE_TOP with CLEAR_TOP brings an existing SignInActivity to the
        // front and clears the activities above it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent(this, SignInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            delayedTaskHandler.removeCallbacks(delayedTask);
            startActivity(intent);
            finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        Helper.lockOrientation(this);

        imageView = (ImageView)findViewById(R.id.splash_screen);

        // Any failure, including a missing user or URL, is logged and yields null, which leads to
        // moving on without waiting.
        AsyncTask splashLogoTask = new AbstractTask(this, false) {
            @Override
            protected Drawable doInBackground(Object... arg0) {
                try {
                    URL url = new URL(UserData.getInstance().getUser().getLogoUrl());
                    InputStream is = (InputStream) url.getContent();
                    try {
                        return Drawable.createFromStream(is, "src");
                    } finally {
                        is.close();
                    }
                } catch (Throwable t) {
                    LogUtils.error(SplashScreenActivity.TAG, "Error get Splash Screen Image", t);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object image) {
                // After Back the activity is finishing, so no move is scheduled.
                if (SplashScreenActivity.this.isFinishing())
                    return;
                if (image != null) {
                    imageView.setImageDrawable((Drawable) image);
                    delayedTaskHandler.postDelayed(delayedTask, 2000);
                }
                else
                    delayedTaskHandler.postDelayed(delayedTask, 0);
            }
        };
        splashLogoTask.execute();

        AsyncTask sponsorLogoTask = new AbstractTask(this, false) {
            @Override
            protected Drawable doInBackground(Object... arg0) {
                try {
                    URL url = new URL(UserData.getInstance().getUser().getLogoUrl());
                    InputStream is = (InputStream) url.getContent();
                    try {
                        return Drawable.createFromStream(is, "src");
                    } finally {
                        is.close();
                    }
                } catch (Throwable t) {
                    LogUtils.error(SplashScreenActivity.TAG, "Error get Navigation sponsor Image", t);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object image) {
                // A failed load leaves any earlier sponsor drawable in place.
                if (image != null) {
                    LeftMainMenuFragment.sponsorDrawable = (Drawable) image;
                }
            }
        };
        sponsorLogoTask.execute();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this Runnable
     * is set before onKeyDown or onPostExecute can use it.
     */
    private Runnable delayedTask = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setClass(SplashScreenActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };
}
