package com.draderio;

import android.content.Intent;

import com.draderio.core.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J1–J11: start, sign-in, session and passcode (shared/jobs.md A and B). */
public class StartJobsTest extends JobTestBase {

    @Test
    public void j1_launchShowsSplashThenSignIn() {
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.draderio");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_screen));
        MainActivity main = follow(splash, MainActivity.class);
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertNotNull(signIn.findViewById(R.id.login_btn));
    }

    @Test
    public void j2_signInLandsOnRooms() {
        MainActivity main = signIn();
        assertEquals(EMAIL, UserData.getInstance().getUser().getEmail());
        assertNotNull(main.findViewById(R.id.tabs_content));
    }
}
