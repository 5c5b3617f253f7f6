/*
 * Robolectric tests that drive push registration and push messages through GCMIntentService, and
 * files shared in by other apps through OpenFileActivity into the save dialog. push broadcasts a
 * RECEIVE intent, then runGcmIntent takes the service intent that results and runs the service by
 * hand. The test then waits until the message count in DBAdapter grows. notification polls the
 * shadow NotificationManager under GCMIntentService.NOTIFICATION_ID until the expected text shows.
 * Registration must run after signIn and before any push, and every wait polls through waitUntil
 * from JobTestBase.
 */
package com.draderio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.draderio.core.UserData;
import com.draderio.core.dao.DBAdapter;
import com.draderio.helper.GCMHelper;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.draderio.IntegrationJobsTest.dialog;
import static com.draderio.IntegrationJobsTest.idle;
import static com.draderio.IntegrationJobsTest.message;
import static com.draderio.IntegrationJobsTest.myDocs;
import static com.draderio.IntegrationJobsTest.pressOk;
import static com.draderio.IntegrationJobsTest.roomDocs;
import static com.draderio.IntegrationJobsTest.waitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J88–J90: push registration and messages, files from other apps (shared/jobs.md N and O). */
public class PushShareJobsTest extends JobTestBase {

    /**
     * The Robolectric application context, shared by broadcasts, DBAdapter queries and the
     * notification manager lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void j88_registerAndReceivePush() {
        signIn();
        // runGcmIntent waits for a started service intent with the registration action, so the
        // test relies on sign-in having started one.
        runGcmIntent(GCMBaseIntentService.ACTION_REGISTRATION);
        // The wait passes once the stored registration id starts with "local-".
        waitUntil("registration id stored", () -> GCMHelper.getRegistrationId(app).startsWith("local-"));

        UserData.resetInboxList();
        push("A document arrived in your inbox", "41");
        notification("A document arrived in your inbox");
        push("You were added to a transaction room", "x");
        // Both pushes post under the same notification id, so the second replaces the first and
        // shows the count text "New message (2)" instead of its own text.
        notification("New message (2)");
        // The second push carried the id "x", which is not a number; the test expects a stored
        // message whose id is -1.
        assertTrue(new DBAdapter(app).findMessages().stream().anyMatch(m -> m.getId() == -1));
    }

    @Test
    public void j89_readPushMessages() {
        signIn();
        runGcmIntent(GCMBaseIntentService.ACTION_REGISTRATION);
        push("First message", "51");
        notification("First message");
        push("Second message", "52");
        // The saved intent behind the summary notification's contentIntent is used as the launch
        // intent for MessageScreenActivity.
        Intent open = shadowOf(notification("New message (2)").contentIntent).getSavedIntent();
        MessageScreenActivity screen = Robolectric.buildActivity(MessageScreenActivity.class, open).setup().get();
        // Messages show newest first: "Second message" before "First message", and each OK removes
        // one stored message (2 → 1 → 0).
        waitMessage("Second message");
        pressOk();
        waitMessage("First message");
        assertEquals(1, new DBAdapter(app).countMessages());
        pressOk();
        assertEquals(0, new DBAdapter(app).countMessages());
        // Once the last message is confirmed, the screen finishes and the notification under
        // NOTIFICATION_ID is cancelled.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GCMIntentService.NOTIFICATION_ID));
    }

    @Test
    public void j90_fileFromAnotherAppSaved() throws Exception {
        // shared while signed in, saved into My Docs
        signIn();
        // ACTION_SEND passes the file in EXTRA_STREAM, while the second case below uses
        // ACTION_VIEW with the URI as data; both paths are exercised.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("Offer.txt")));
        MainActivity main = follow(Robolectric.buildActivity(OpenFileActivity.class, send).setup().get(), MainActivity.class);
        CopyDocumentFragment save = dialog(main, CopyDocumentFragment.class);
        save.getView().findViewById(R.id.copy_my_docs_btn).performClick();
        ListView folders = save.getView().findViewById(R.id.folders_listview);
        // More than one folder must be listed before the tap on position 0, so the tap lands on a
        // loaded list.
        waitUntil("folders listed", () -> folders.getAdapter().getCount() > 1);
        folders.performItemClick(null, 0, 0);
        waitMessage(main.getString(R.string.document_save_success));
        assertTrue(myDocs().contains("Offer"));

        // opened before signing in, saved into the room after sign-in
        UserData.getInstance().setUser(null);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file("Inspection.txt")));
        MainActivity start = follow(Robolectric.buildActivity(OpenFileActivity.class, view).setup().get(), MainActivity.class);
        SignInActivity signIn = follow(start, SignInActivity.class);
        // The sign-in screen first shows the login-required notice, which must be dismissed before
        // typing.
        waitMessage(signIn.getString(R.string.save_file_login_required));
        pressOk();
        type(signIn, R.id.email_edittext, EMAIL);
        type(signIn, R.id.password_edittext, PASSWORD);
        click(signIn, R.id.login_btn);
        main = follow(signIn, MainActivity.class);
        save = dialog(main, CopyDocumentFragment.class);
        save.getView().findViewById(R.id.copy_tr_active_btn).performClick();
        ListView rooms = save.getView().findViewById(R.id.transactions_listview);
        waitUntil("rooms listed", () -> rooms.getAdapter().getCount() > 0);
        rooms.performItemClick(null, 0, 0);
        waitMessage(main.getString(R.string.document_save_success));
        assertTrue(roomDocs().contains("Inspection"));

        // a file of the app's own data is refused: nothing to save
        File own = new File(app.getApplicationInfo().dataDir, "own.txt");
        Files.write(own.toPath(), "x".getBytes());
        main = follow(Robolectric.buildActivity(OpenFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(own))).setup().get(),
                MainActivity.class);
        idle();
        // Refusal leaves no pending attachment in UserData and opens no CopyDocumentFragment.
        assertNull(UserData.attachment.file);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(CopyDocumentFragment.TAG));
    }

    private static File file(String name) throws Exception {
        // Each call makes a fresh temporary directory, so two files with the same name never
        // overwrite each other; the content is "Contents of " plus the name.
        File f = new File(Files.createTempDirectory("shared").toFile(), name);
        Files.write(f.toPath(), ("Contents of " + name).getBytes());
        return f;
    }

    /** GCM's RECEIVE intent, as the push service broadcasts it, run through the app's service. */
    private void push(String text, String id) {
        // setPackage limits the broadcast to this app; the extras "messageText" and "messageId"
        // carry the push payload.
        app.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("messageText", text).putExtra("messageId", id));
        // Idling lets the receiver run and start the service before the count is taken, so
        // `before` excludes this message.
        idle();
        int before = new DBAdapter(app).countMessages();
        runGcmIntent(GCMBaseIntentService.ACTION_RECEIVE);
        // The message counts as handled only when the stored count rises above `before`.
        waitUntil("message stored", () -> new DBAdapter(app).countMessages() > before);
        idle();
    }

    /** The next intent of that action that GCM hands to the app's service, run by the service. */
    private void runGcmIntent(String action) {
        // A one-element array lets the polling lambda hand the found intent back to this method.
        Intent[] next = new Intent[1];
        // Each poll pops one started service intent, so intents with a different action are
        // consumed and discarded until a matching one arrives.
        waitUntil(action, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && action.equals(next[0].getAction()));
        assertEquals(GCMIntentService.class.getName(), next[0].getComponent().getClassName());
        // The service is built and started by hand with flags 0 and start id 1, because
        // Robolectric only records started services instead of running them.
        Robolectric.buildService(GCMIntentService.class, next[0]).create().startCommand(0, 1);
    }

    private Notification notification(String text) {
        // Holds the last notification seen, so a failed wait can report what was actually shown.
        Notification[] n = new Notification[1];
        try {
            waitUntil("notification " + text, () -> (n[0] = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(GCMIntentService.NOTIFICATION_ID)) != null && text.equals(n[0].extras.getString(Notification.EXTRA_TEXT)));
        } catch (AssertionError e) {
            // When the wait fails with an AssertionError, it is rethrown with the text currently
            // shown, or null if no notification exists.
            throw new AssertionError("notification shows " + (n[0] == null ? null : n[0].extras.getString(Notification.EXTRA_TEXT)), e);
        }
        return n[0];
    }
}
