/*
 * Guards every subclass screen with a pass-code prompt once it has been in the background too
 * long. onPause stores the moment in the static pauseTime shared by all subclasses. onResume asks
 * needPassCodeDialog whether the gap exceeds a limit picked by pauseMode, which callers set
 * through setPauseMode before leaving for a known long action. onCreate links a fresh DBAdapter
 * into ProfileEntity and loads fonts before any subclass uses them.
 */
package com.draderio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.utils.FontUtils;

import java.util.Date;

public abstract class BaseActivity extends FragmentActivity {
    public static final int MIN_INACTIVE_TIME = 1000;
    public static final int OPEN_IN_INACTIVE_TIME = 30000;
    public static final int TAKE_PHOTO_INACTIVE_TIME = 10000;
    public static final int PICK_CONTACT_INACTIVE_TIME = 120000;
    public static final int LOGIN_ACTIVITY_INACTIVE_TIME = 60000;

    public static final int OPEN_IN_PAUSE_ACTIVITY = 1;
    public static final int TAKE_PHOTO_PAUSE_ACTIVITY = 2;
    public static final int LOGIN_ACTIVITY = 3;

    protected DBAdapter dbAdapter;


    public static Date pauseTime = null;
    public static PassCodeDialog dialog;

    /**
     * -1 selects the default one-second limit; the other modes are consumed by the next check that
     * sees them.
     */
    private static int pauseMode = -1;


    /**
     * True only when a pause was recorded, a pass code exists and more milliseconds have passed
     * than the mode's limit; e.g. TAKE_PHOTO mode and a 12000 ms gap give 12000 > 10000, so
     * prompt.
     */
    public static boolean needPassCodeDialog() {
        boolean isCorrectInactiveTime = false;

        if (pauseTime != null && ProfileEntity.getPassCode() != null) {
            Date now = new Date();
            long passedTime = now.getTime() - pauseTime.getTime();

            int maxInactiveTime = 0;
            if (pauseMode == OPEN_IN_PAUSE_ACTIVITY) {
                maxInactiveTime = OPEN_IN_INACTIVE_TIME;
                pauseMode = -1;
            } else if (pauseMode == TAKE_PHOTO_PAUSE_ACTIVITY) {
                maxInactiveTime = TAKE_PHOTO_INACTIVE_TIME;
                pauseMode = -1;
            } else if (pauseMode == LOGIN_ACTIVITY) {
                maxInactiveTime = LOGIN_ACTIVITY_INACTIVE_TIME;
                pauseMode = -1;
            } else {
                maxInactiveTime = MIN_INACTIVE_TIME;
            }
            isCorrectInactiveTime = passedTime > maxInactiveTime;
        }

        return isCorrectInactiveTime;
    }

    public static void setPauseMode(int mode) {
        pauseMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dbAdapter = new DBAdapter(this);
        ProfileEntity.setDbAdapter(dbAdapter);
        FontUtils.init(this.getAssets());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof SignInActivity)) {
            // A dialog still showing from an earlier resume is closed and replaced by a new one,
            // even if the time limit has not passed.
            boolean dialogRestored = dialog!=null && dialog.getDialog()!=null && !dialog.isRemoving();
            if (dialogRestored) {
                dialog.dismiss();
            }
            try {
                if (dialogRestored || needPassCodeDialog()) {
                    // Cleared so later resumes do not prompt again until onPause records a new
                    // time.
                    pauseTime = null;
                    PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_ENTER);
                    passCodeDialog.setCancelable(false);
                    passCodeDialog.show(getSupportFragmentManager(), PassCodeDialog.PASS_CODE_ENTER_FRAGMENT);
                    dialog = passCodeDialog;
                }
            } catch (Throwable th) {
                // ignored
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = new Date();
    }

    public void emptyClickListener(View view) {
        // implement required in layout xml
    }
}
