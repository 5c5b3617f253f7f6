/*
 * Robolectric tests drive the app's start, sign-in, sign-out, session-recovery and passcode flows
 * through its real activities, dialogs and fragments. Each test checks what the screen shows and
 * what is stored in UserData, ProfileEntity and the DBAdapter credentials. It also asks the
 * server, through the app's own GetConfigInfoCommand, whether the session is still alive. The
 * private helpers at the end find the fragment in tabs_content, wait for the passcode dialogs,
 * read the latest dialog's message, press passcode buttons by id and fetch the account server page
 * over plain HTTP. j11 sets the static BaseActivity.pauseTime to fake time spent away from the
 * app.
 */
package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draderio.core.UserData;
import com.draderio.core.api.GetConfigInfoCommand;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.LoginType;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.ChangePassCodeDialog;
import com.draderio.dialog.PassCodeDialog;
import com.draderio.dialog.ServerSignInDialog;
import com.draderio.fragments.LeftMainMenuFragment;
import com.draderio.fragments.MyDocsTypesFragment;
import com.draderio.fragments.NetworkFragment;
import com.draderio.fragments.SettingsFragment;
import com.draderio.fragments.TasksDashboardFragment;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.draderio.utils.ErrorDialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

import server.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J11: start, sign-in, session and passcode (shared/jobs.md A and B). */
public class StartJobsTest extends JobTestBase {

    @Test
    public void j1_launchShowsSplashThenSignIn() {
        // The launcher intent for the package must resolve to the splash screen, and the splash
        // screen is built with that same intent so it starts as it would from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.draderio");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_screen));
        // With no one signed in yet, the expected chain is splash, then main, then sign-in.
        MainActivity main = follow(splash, MainActivity.class);
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertNotNull(signIn.findViewById(R.id.login_btn));
    }

    @Test
    public void j2_signInLandsOnRooms() {
        SignInActivity signIn = openSignIn();
        // Validation is checked in order. An empty form gets the all-fields message, then an
        // address with no @ gets the invalid-email message, and only then are valid credentials
        // used.
        click(signIn, R.id.login_btn);
        assertEquals(text(R.string.all_fields_are_required), dialogMessage());
        type(signIn, R.id.email_edittext, "agent.example.com");
        type(signIn, R.id.password_edittext, PASSWORD);
        click(signIn, R.id.login_btn);
        assertEquals(text(R.string.email_is_invalid), dialogMessage());
        type(signIn, R.id.email_edittext, EMAIL);
        type(signIn, R.id.password_edittext, PASSWORD);
        // Remember-email is ticked so that a freshly opened sign-in screen shows the address
        // again, which the last assertion checks.
        signIn.findViewById(R.id.remember_email_checkbox).performClick();
        click(signIn, R.id.login_btn);
        MainActivity main = follow(signIn, MainActivity.class);
        assertEquals(EMAIL, UserData.getInstance().getUser().getEmail());
        // After sign-in the rooms grid fills tabs_content and the left menu fragment is attached
        // under its own TAG.
        assertTrue(content(main) instanceof TransactionsRoomsGridFragment);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(LeftMainMenuFragment.TAG));
        assertEquals(EMAIL, text(openSignIn(), R.id.email_edittext)); // remembered
    }

    @Test
    public void j3_signInThroughAccountServerPage() throws Exception {
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.email_edittext, "lee@example.com");
        type(signIn, R.id.password_edittext, "lee12345");
        click(signIn, R.id.login_btn); // the server answers LinkedToAccountServer: the web sign-in opens
        // The web dialog arrives through a fragment transaction after the click, so the test polls
        // for the tag "dialog" before it reaches into the dialog's WebView.
        waitUntil("web sign-in", () -> signIn.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ServerSignInDialog);
        WebView web = ((ServerSignInDialog) signIn.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.webview);
        // getLastLoadedUrl returns the account server page that the dialog loaded, and a plain GET
        // of that page must contain a sign-in form.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(fetch(page, null).contains("<form"));
        // the page's part: the user signs in on the form, and the page redirects to the app scheme
        String redirect = fetch(page, "Email=lee%40example.com&Password=lee12345");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        follow(signIn, MainActivity.class);
        assertTrue(UserData.getInstance().getUser().isLinkedToAccountServer());
        assertEquals("lee@example.com", UserData.getInstance().getUser().getEmail());
        // For an account-server login the stored credentials carry the login type ACCOUNT_SERVER,
        // and the password field holds the user's refresh token, not the typed password.
        assertEquals(LoginType.ACCOUNT_SERVER, new DBAdapter(signIn).findCredentials().getLoginType());
        assertEquals(UserData.getInstance().getUser().getRefreshToken(), new DBAdapter(signIn).findCredentials().getPassword());
    }

    @Test
    public void j4_resetForgottenPassword() {
        SignInActivity signIn = openSignIn();
        // The forgot-password panel is tried three ways: with a malformed address, with an address
        // linked to the account server, and with an ordinary account that gets a reset e-mail.
        click(signIn, R.id.forgot_password_btn);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.forgot_password_layout).getVisibility());
        type(signIn, R.id.forgot_password_email_edittext, "agent@");
        click(signIn, R.id.forgot_password_send_email);
        assertEquals(text(R.string.email_is_invalid), dialogMessage());
        // The address linked to the account server gets the server page with Forgot=true in its
        // URL instead of an e-mail, so the web dialog is checked and then dismissed.
        type(signIn, R.id.forgot_password_email_edittext, "lee@example.com"); // linked: the account server's page opens
        click(signIn, R.id.forgot_password_send_email);
        waitUntil("account server page", () -> signIn.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ServerSignInDialog);
        ServerSignInDialog web = (ServerSignInDialog) signIn.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl().contains("/AccountServer/Android?Forgot=true"));
        web.dismiss();
        type(signIn, R.id.forgot_password_email_edittext, EMAIL);
        click(signIn, R.id.forgot_password_send_email);
        // The expected text is built from the same format string and address, so the wait compares
        // the exact message.
        String sent = signIn.getString(R.string.reset_password_email_sent_text, EMAIL);
        waitUntil("reset e-mail sent", () -> sent.equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK button's handlers run before the visibility checks,
        // and OK swaps the forgot-password panel back to the sign-in panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_in_layout).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.forgot_password_layout).getVisibility());
    }

    @Test
    public void j5_signOut() throws Exception {
        MainActivity main = signIn();
        // A passcode is set before signing out so the test can check that sign-out clears it along
        // with the user.
        ProfileEntity.setPassCode("1234");
        click(main, R.id.flyout_button);
        click(main, R.id.logout);
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertNull(UserData.getInstance().getUser());
        assertNull(ProfileEntity.getPassCode());
        assertEquals(ErrorCode.InvalidSessionId, new GetConfigInfoCommand().execute().getErrorMessage().getCode()); // the server dropped the session
        // an independent agent signing in next gets no dashboard in the side menu
        type(signIn, R.id.email_edittext, "bob@example.net");
        // bob is a different account from EMAIL, so the side-menu check shows that what the menu
        // offers depends on who is signed in.
        type(signIn, R.id.password_edittext, "buyer123");
        click(signIn, R.id.login_btn);
        MainActivity bob = follow(signIn, MainActivity.class);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.inbox).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.dashboard).getVisibility());
    }

    @Test
    public void j6_expiredSessionRecovers() throws Exception {
        MainActivity main = signIn();
        // With a passcode set, a dropped session is expected to be renewed without any user
        // action. The second half clears the passcode to show the opposite branch.
        ProfileEntity.setPassCode("1234");
        Servers.reset(); // drops every session
        openSection(main, R.id.inbox); // silent re-sign-in, then the inbox loads
        waitUntil("inbox", () -> content(main) instanceof TransactionDocumentsFragment);
        settle();
        // No activity may start during the silent re-sign-in; a started sign-in activity here
        // would mean the recovery failed.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(UserData.getInstance().getUser());
        assertFalse(ErrorDialogUtils.isError(new GetConfigInfoCommand().execute())); // the new session holds
        ProfileEntity.setPassCode(null);
        Servers.reset();
        // Servers.reset runs again here, so this section opens with a dropped session and no
        // passcode.
        openSection(main, R.id.network); // no passcode: back to sign-in, told the session expired
        SignInActivity signIn = follow(main, SignInActivity.class);
        assertNull(UserData.getInstance().getUser());
        // The sign-in screen explains itself through a dialog carrying the session-expired text.
        assertEquals(text(R.string.session_expire_relogin), dialogMessage());
        assertNotNull(signIn.findViewById(R.id.login_btn));
    }

    @Test
    public void j7_moveBetweenSectionsAndViewTypes() {
        MainActivity main = signIn();
        settle();
        // buttons and shown are parallel arrays: entry i of buttons must put an instance of entry
        // i of shown into tabs_content. The loop ends on the rooms grid, so the view-type
        // selectors below act on it.
        int[] buttons = {R.id.inbox, R.id.docs, R.id.network, R.id.settings_new, R.id.dashboard, R.id.transaction};
        Class<?>[] shown = {TransactionDocumentsFragment.class, MyDocsTypesFragment.class, NetworkFragment.class, SettingsFragment.class,
                TasksDashboardFragment.class, TransactionsRoomsGridFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            openSection(main, buttons[i]);
            settle();
            // The class name is the assertion message, so a failure names the section that came up
            // wrong.
            assertTrue(shown[i].getSimpleName(), shown[i].isInstance(content(main)));
        }
        // The rooms view is captured once, and its list, map and grid children are checked after
        // each selector tap.
        View rooms = content(main).getView();
        click(main, R.id.ico_view_list_selector);
        // The list selector stores view type 10 and the grid selector stores 20 in ProfileEntity.
        // The map selector is checked through isTransactionViewTypeMap instead of a number.
        assertEquals(10, ProfileEntity.getViewType());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.list_view).getVisibility());
        click(main, R.id.ico_view_map_selector);
        assertTrue(ProfileEntity.isTransactionViewTypeMap());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.map_view).getVisibility());
        click(main, R.id.ico_view_grid_selector);
        assertEquals(20, ProfileEntity.getViewType());
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.grid_view).getVisibility());
        main.onBackPressed(); // nothing to go back to: Back is ignored
        assertFalse(main.isFinishing());
    }

    @Test
    public void j8_setPasscode() {
        MainActivity main = signIn();
        openSection(main, R.id.settings_new);
        settle();
        TextView row = content(main).getView().findViewById(R.id.pass_code);
        // The row reads off while no passcode is stored.
        assertEquals(text(R.string.off), row.getText().toString());
        ((View) row.getParent()).performClick();
        PassCodeDialog dialog = passCodeDialog(main, "dialog");
        // Setting a code takes a first entry and a matching second one. Here 1234 then 4321 gives
        // the verify error, and one more entry of 1234 completes the set.
        keys(dialog, "1234");
        keys(dialog, "4321");
        assertEquals(text(R.string.pass_code_set_verify_error), error(dialog));
        keys(dialog, "1234");
        assertEquals(text(R.string.on), row.getText().toString());
        assertEquals("1234", ProfileEntity.getPassCode());
    }

    @Test
    public void j9_changeAndRemovePasscode() {
        MainActivity main = signIn();
        ProfileEntity.setPassCode("1234");
        openSection(main, R.id.settings_new);
        settle();
        TextView row = content(main).getView().findViewById(R.id.pass_code);
        ((View) row.getParent()).performClick();
        // With a code already stored, tapping the row opens ChangePassCodeDialog instead of the
        // entry dialog. Its passcode_layout starts the change flow: old code, new code, then new
        // code again.
        changeDialog(main).getView().findViewById(R.id.passcode_layout).performClick();
        PassCodeDialog dialog = passCodeDialog(main, "dialog");
        keys(dialog, "9999");
        // 9999 is not the stored 1234, so the old-code error shows and the dialog waits for the
        // old code again.
        assertEquals(text(R.string.pass_code_old_error), error(dialog));
        keys(dialog, "1234");
        keys(dialog, "5678");
        keys(dialog, "5678");
        assertEquals("5678", ProfileEntity.getPassCode());
        assertEquals(Integer.valueOf(0), ProfileEntity.getPassCodeTries()); // a wrong old code is no failed try
        ((View) row.getParent()).performClick();
        // Removal asks once for the current code, 5678, then clears it and turns the row back to
        // off.
        changeDialog(main).getView().findViewById(R.id.remove_passcode_btn).performClick();
        keys(passCodeDialog(main, "dialog"), "5678");
        assertNull(ProfileEntity.getPassCode());
        assertEquals(text(R.string.off), row.getText().toString());
    }

    @Test
    public void j10_unlockAtStartUp() {
        signIn();
        ProfileEntity.setPassCode("1234");
        settle();
        UserData.getInstance().setUser(null); // the app starts again
        SignInActivity signIn = openSignIn();
        // Because a passcode is stored, opening sign-in shows a passcode dialog that the user
        // cannot cancel.
        PassCodeDialog dialog = passCodeDialog(signIn, "dialog");
        assertFalse(dialog.isCancelable());
        keys(dialog, "1111");
        // The error text is prefixed with the failure count, here 1 after one wrong entry. The
        // correct code then resets the stored count to 0.
        assertEquals("1 " + text(R.string.pass_code_first_enter_error), error(dialog));
        keys(dialog, "1234");
        follow(signIn, MainActivity.class);
        assertEquals(EMAIL, UserData.getInstance().getUser().getEmail());
        assertEquals(Integer.valueOf(0), ProfileEntity.getPassCodeTries());
    }

    @Test
    public void j11_unlockAfterReturning() throws Exception {
        signIn();
        ProfileEntity.setPassCode("1234");
        // A controller is kept so that pause and resume can be driven directly on this
        // MainActivity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        settle();
        app.pause().resume(); // back within a second: no lock
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PassCodeDialog.PASS_CODE_ENTER_FRAGMENT));
        // Coming back after five seconds shows the lock fragment under PASS_CODE_ENTER_FRAGMENT,
        // unlike the quick return just above.
        away(app);
        PassCodeDialog lock = passCodeDialog(main, PassCodeDialog.PASS_CODE_ENTER_FRAGMENT);
        keys(lock, "1234");
        waitUntil("unlocked", () -> main.getSupportFragmentManager().findFragmentByTag(PassCodeDialog.PASS_CODE_ENTER_FRAGMENT) == null);
        away(app);
        lock = passCodeDialog(main, PassCodeDialog.PASS_CODE_ENTER_FRAGMENT);
        // Ten wrong entries in a row sign the user out. The app reaches sign-in showing the
        // last-error text, with the passcode removed and the server session gone.
        for (int i = 0; i < 10; i++)
            keys(lock, "0000");
        follow(main, SignInActivity.class);
        assertEquals(text(R.string.pass_code_enter_last_error_text), dialogMessage());
        assertNull(ProfileEntity.getPassCode());
        assertEquals(ErrorCode.InvalidSessionId, new GetConfigInfoCommand().execute().getErrorMessage().getCode());
    }

    /** The user leaves the app for a few seconds and comes back. */
    private static void away(ActivityController<MainActivity> app) {
        app.pause();
        // pauseTime is static on BaseActivity. It is set between pause and resume so that the
        // resume sees a pause 5000 ms in the past.
        BaseActivity.pauseTime = new Date(System.currentTimeMillis() - 5000);
        app.resume();
    }

    private static void openSection(MainActivity main, int button) {
        click(main, R.id.flyout_button);
        click(main, button);
    }

    private static Fragment content(FragmentActivity activity) {
        // The fragment in tabs_content tells which section is showing, and it is null if the
        // container is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.tabs_content);
    }

    private static PassCodeDialog passCodeDialog(FragmentActivity activity, String tag) {
        // The dialog is added through a fragment transaction after the click that triggers it, so
        // the tag is polled until it holds a PassCodeDialog.
        waitUntil("passcode dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof PassCodeDialog);
        return (PassCodeDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ChangePassCodeDialog changeDialog(MainActivity main) {
        // Same polling as passCodeDialog, but for the change or remove choice that opens under the
        // tag "dialog".
        waitUntil("change dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ChangePassCodeDialog);
        return (ChangePassCodeDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void keys(PassCodeDialog dialog, String code) {
        // Each character is looked up as a button id named passcode_btn_ followed by that
        // character, so the code may only hold characters that have such a button. The looper is
        // idled once after the whole code so the dialog evaluates it.
        for (char c : code.toCharArray())
            dialog.getView().findViewById(dialog.getResources().getIdentifier("passcode_btn_" + c, "id", "com.draderio")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(PassCodeDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.passcode_error)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The result is null when no dialog was shown or the latest dialog has no
        // message_textview, so assertions compare against null instead of throwing.
        TextView message = d == null ? null : d.findViewById(R.id.message_textview);
        return message == null ? null : message.getText().toString();
    }

    private static String text(int id) {
        // Resolves the string through the application, so it works without any activity.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads the text currently shown by a TextView in the activity, such as the remembered
        // e-mail.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** GETs the page, or POSTs the form and returns where the page redirects to. */
    private static String fetch(String page, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so the Location header of the POST answer can be returned as
        // the redirect target.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            // setDoOutput makes the request a POST with the form as its body. Reading the header
            // after the body is written sends the request and waits for the answer.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return c.getHeaderField("Location");
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
