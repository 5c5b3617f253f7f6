package com.draderio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.draderio.core.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.Servers;
import server.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs run as a user would: from the app's own activities, against the replacement servers
 * (reset to their seed before each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String EMAIL = "agent@example.com";
    protected static final String PASSWORD = "agent123";

    @Before
    public void startServers() throws ReflectiveOperationException {
        Servers.reset();
        // each job starts in a new process: no user in memory, no receivers of an earlier run
        UserData.getInstance().setUser(null);
        BaseActivity.pauseTime = null;
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        UserData.refreshers.clear(); // they listened on the broadcast manager just dropped
        // granted at install time (the manifest targets SDK 22)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Makes a seeded account paid in the backend replacement's store (the seed makes none paid); before signing in. */
    @SuppressWarnings("unchecked")
    protected static void paid(String email) throws ReflectiveOperationException {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field users = store.getType().getDeclaredField("users");
        users.setAccessible(true);
        for (Map<String, String> user : ((Map<String, Map<String, String>>) users.get(store.get(null))).values())
            if (user.get("Email").equals(email))
                user.put("IsFree", "false");
    }

    /** Lets the screens' last server replies land while the user is still signed in. */
    @After
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds (20 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last (waiting for it) and brings it up. */
    /** The controller of the activity that follow started last. */
    protected static ActivityController<?> followed;

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName()))
                next[0] = intent;
            return next[0] != null;
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        followed = controller;
        return controller.get();
    }

    /** The sign-in screen as the launcher path reaches it. */
    protected static SignInActivity openSignIn() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /** J2's path: e-mail and password typed on the sign-in screen, the sign-in button, then the main screen. */
    protected static MainActivity signIn() {
        return signInAs(EMAIL, PASSWORD);
    }

    protected static MainActivity signInAs(String email, String password) {
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.email_edittext, email);
        type(signIn, R.id.password_edittext, password);
        click(signIn, R.id.login_btn);
        return follow(signIn, MainActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no clickable view " + activity.getResources().getResourceEntryName(id), view != null && view.performClick());
    }
}
