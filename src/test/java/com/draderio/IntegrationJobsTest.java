/*
 * Checks zipForm account and transaction links, zipForm document imports and cloud-storage imports
 * by clicking through settings and document screens under Robolectric. Results are confirmed with
 * fresh server reads. Most tests call paid(EMAIL) and signIn from JobTestBase first. Messages are
 * read from the latest shown dialog and waited on by exact text, and pressOk closes them. Imports
 * start in chooseImport, which opens the add menu and clicks the row with a given key, and end in
 * saveFromCloud, which picks a file in the cloud browser and saves it. Sign-in screens are either
 * built and finished by Robolectric with their result fed back, or covered by pausing and resuming
 * the main activity.
 */
package com.draderio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draderio.adapter.GroupedListAdapter;
import com.draderio.cloud.DocuSignBoxOAuthActivity;
import com.draderio.core.UserData;
import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.core.api.GetDocumentsInFolderCommand;
import com.draderio.core.api.SignIn;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.CloudDialogFragment;
import com.draderio.dialog.ConfirmationTwoButtonDialog;
import com.draderio.dialog.LinkZipDocToTRDialog;
import com.draderio.dialog.LinkZipFormToTRDialog;
import com.draderio.dialog.UnlinkTransactionRoomDialog;
import com.draderio.dialog.ZipFormDialog;
import com.draderio.fragments.SettingsZipformDialogFragment;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J80–J87: zipForm links and imports, cloud sources and cloud imports (shared/jobs.md M). */
public class IntegrationJobsTest extends JobTestBase {

    /**
     * Room id used by the room readers. Tests open the first room in the grid and expect it to be
     * this one.
     */
    private static final String ROOM_ID = "60";

    /**
     * Tries linking on a free account and expects the upgrade prompt, then upgrades and signs in
     * again. It then checks the empty-fields message, a refused wrong password, a successful link,
     * and an unlink through the confirmation dialog, reading the server after each.
     */
    @Test
    public void j80_linkAndUnlinkZipFormAccount() throws Exception {
        MainActivity free = signIn();
        zipFormSettings(free).findViewById(R.id.ok_btn).performClick();
        waitMessage(free.getString(R.string.upgrade_your_account_zipform_text));
        paid(EMAIL);
        // A second sign-in, so the app holds the upgraded user and a fresh settings screen is
        // opened.
        MainActivity main = signIn();
        View view = zipFormSettings(main);
        View link = view.findViewById(R.id.ok_btn);
        link.performClick();
        waitMessage(main.getString(R.string.all_fields_are_required));
        ((EditText) view.findViewById(R.id.user_name)).setText("zfagent");
        ((EditText) view.findViewById(R.id.password)).setText("zip124");
        link.performClick();
        // The refusal is accepted as any non-empty message other than the empty-fields one, so its
        // exact wording does not matter.
        waitUntil("wrong password refused", () -> !message().isEmpty() && !message().equals(main.getString(R.string.all_fields_are_required)));
        // The server must still show no link after the refused attempt.
        assertFalse(serverUser().isLinkedToZipForm());
        ((EditText) view.findViewById(R.id.password)).setText("zip123");
        link.performClick();
        waitMessage(main.getString(R.string.link_zipform_account_success_text));
        assertTrue(serverUser().isLinkedToZipForm());
        // After a successful link the link button is hidden and the user name field keeps the
        // entered name.
        assertEquals(View.GONE, link.getVisibility());
        assertEquals("zfagent", ((EditText) view.findViewById(R.id.user_name)).getText().toString());

        view.findViewById(R.id.unlink_button).performClick();
        // The confirmation button is found by its label; clickText only matches TextViews that
        // have click listeners.
        clickText(dialog(main, ConfirmationTwoButtonDialog.class).getView(), main.getString(R.string.unlink_zipform_account_btn));
        waitMessage(main.getString(R.string.unlink_zipform_account_success_text));
        assertFalse(serverUser().isLinkedToZipForm());
    }

    /**
     * Runs the full link flow, checks the linked transaction's name and the room's stored
     * transaction id, then removes the link and expects the id to be an empty string.
     */
    @Test
    public void j81_linkAndUnlinkZipFormTransaction() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        LinkZipDocToTRDialog docs = linkTransaction(main);
        assertEquals("Smith purchase", text(docs.getView(), R.id.transaction_name));
        assertEquals("70", room().getZipFormTransactionId());

        docs.getView().findViewById(R.id.unlink_zipform).performClick();
        clickText(dialog(main, UnlinkTransactionRoomDialog.class).getView(), main.getString(R.string.remove_link));
        waitMessage(main.getString(R.string.transaction_unlink_successful_text, "Smith purchase"));
        // After unlinking the room reports an empty string, not null, as its id.
        assertEquals("", room().getZipFormTransactionId());
    }

    /**
     * Pressing OK with no document picked must show the select-document message. The test then
     * expects two documents, picks the first, and checks that only it lands in the room.
     */
    @Test
    public void j82_importZipFormDocuments() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        LinkZipDocToTRDialog docs = linkTransaction(main);
        docs.getView().findViewById(R.id.ok_btn).performClick();
        waitMessage(main.getString(R.string.select_document));
        ListView list = docs.getView().findViewById(R.id.docs_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        docs.getView().findViewById(R.id.ok_btn).performClick();
        waitMessage(main.getString(R.string.zipform_documents_added_text));
        // Equality also requires that the room holds no other documents after the import.
        assertEquals(List.of("Residential purchase contract"), roomDocs());
    }

    /**
     * Seeds saved Box and Dropbox sign-ins into the app's preferences, toggles the Box and
     * SkyDrive boxes and checks the server, then clears the saved sign-ins. Finally it checks
     * which entries the room's add menu still offers.
     */
    @Test
    public void j83_chooseCloudSourcesAndForgetSignIns() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        main.getSharedPreferences("box_prefs", 0).edit().putString("AUTH_KEY", "{}").commit();
        main.getSharedPreferences("drop_prefs", 0).edit().putString("ACCESS_KEY", "k").putString("ACCESS_SECRET", "s").commit();
        click(main, R.id.settings_new);
        idle();
        click(main, R.id.cloud_storage);
        View view = dialog(main, SettingsZipformDialogFragment.class).getView();
        assertTrue(((android.widget.Checkable) view.findViewById(R.id.box_checkbox)).isChecked());
        view.findViewById(R.id.box_checkbox).performClick();
        view.findViewById(R.id.skydrive_checkbox).performClick();
        // Waits on the in-app user first; the server copy is read only after both flags are off
        // there.
        waitUntil("box and skydrive off", () -> !UserData.getInstance().getUser().isCloudBox()
                && !UserData.getInstance().getUser().isCloudSkyDrive());
        UserEntity stored = serverUser();
        assertFalse(stored.isCloudBox());
        assertFalse(stored.isCloudSkyDrive());
        assertTrue(stored.isCloudDropBox());
        // two quick taps send the same value twice: the box ends as the server holds it
        view.findViewById(R.id.box_checkbox).performClick();
        view.findViewById(R.id.box_checkbox).performClick();
        // A latch counted down on AsyncTask.SERIAL_EXECUTOR marks when every task queued before it
        // has run, because that executor runs tasks one at a time in order.
        java.util.concurrent.CountDownLatch replied = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(replied::countDown); // runs after both requests
        waitUntil("both replies", () -> replied.getCount() == 0);
        idle();
        // Both the server and the in-app user are checked, so the two must agree after the double
        // tap.
        assertTrue(serverUser().isCloudBox());
        assertTrue(UserData.getInstance().getUser().isCloudBox());
        view.findViewById(R.id.box_checkbox).performClick();
        waitUntil("box off again", () -> !UserData.getInstance().getUser().isCloudBox());

        view.findViewById(R.id.clear_account_information).performClick();
        // The confirmation is matched by its exact wording.
        waitMessage("Remove the saved Dropbox, Box, SkyDrive and Google Drive sign-ins?");
        pressOk();
        // After OK both preference files are empty, so every key in them is removed, not only the
        // seeded ones.
        assertTrue(main.getSharedPreferences("box_prefs", 0).getAll().isEmpty());
        assertTrue(main.getSharedPreferences("drop_prefs", 0).getAll().isEmpty());

        click(main, R.id.transaction);
        TransactionDocumentsFragment docs = openRoomDocs(main);
        docs.getView().findViewById(R.id.add_zip_doc_btn).performClick();
        idle();
        // With Box and SkyDrive off, the add menu must list exactly Dropbox, Google Drive and
        // zipForm, in that order.
        assertEquals(List.of(main.getString(R.string.import_from_dropbox), main.getString(R.string.import_from_googledrive),
                main.getString(R.string.import_from_zipForm)), importMenu());
    }

    /**
     * The entry keyed 4 must start the Box OAuth activity for a result. That activity is built
     * from the same intent, must finish during setup, and its result code and intent are handed
     * back to the main activity.
     */
    @Test
    public void j84_importFromBox() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        chooseImport(openRoomDocs(main), 4);
        Intent auth = shadowOf(main).getNextStartedActivityForResult().intent;
        DocuSignBoxOAuthActivity oauth = Robolectric.buildActivity(DocuSignBoxOAuthActivity.class, auth).setup().get();
        assertTrue(oauth.isFinishing());
        shadowOf(main).receiveResult(auth, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        saveFromCloud(main, "Welcome.txt");
        waitUntil("Welcome.txt in the room", () -> roomDocs().contains("Welcome"));
    }

    /**
     * Key 1 starts the Dropbox path from My Docs. follow is given the AuthActivity class, and
     * resume then pauses and resumes the main activity before the file is saved.
     */
    @Test
    public void j85_importFromDropbox() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        chooseImport(openMyDocs(main), 1);
        follow(main, AuthActivity.class);
        resume(main);
        saveFromCloud(main, "House.png");
        waitUntil("House.png in My Docs", () -> myDocs().contains("House"));
    }

    /**
     * Grants GET_ACCOUNTS and adds a Google account to the shadow AccountManager. It expects the
     * key-3 entry to start an account picker for a result, then returns the picked account's name
     * as that result.
     */
    @Test
    public void j86_importFromGoogleDrive() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(main)).addAccount(new Account("ann.agent@gmail.com", "com.google"));
        chooseImport(openRoomDocs(main), 3);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull("account picker", picker);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann.agent@gmail.com"));
        resume(main);
        saveFromCloud(main, "Welcome.txt");
        waitUntil("Welcome.txt in the room", () -> roomDocs().contains("Welcome"));
    }

    /**
     * Key 2 reaches the SkyDrive browser with no sign-in step in this test.
     */
    @Test
    public void j87_importFromSkyDrive() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        chooseImport(openMyDocs(main), 2);
        saveFromCloud(main, "Welcome.txt");
        waitUntil("Welcome.txt in My Docs", () -> myDocs().contains("Welcome"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The room pop-up's zipForm entry: account link, then transaction pick, up to the document list. */
    private LinkZipDocToTRDialog linkTransaction(MainActivity main) {
        // Key 0 opens the zipForm account dialog. The first OK with empty fields must show the
        // username-required message.
        chooseImport(openRoomDocs(main), 0);
        View account = dialog(main, ZipFormDialog.class).getView();
        account.findViewById(R.id.ok_btn).performClick();
        waitMessage(main.getString(R.string.username_is_required));
        ((EditText) account.findViewById(R.id.email)).setText("zfagent");
        ((EditText) account.findViewById(R.id.password)).setText("zip123");
        account.findViewById(R.id.ok_btn).performClick();
        // The account-link success message is closed with OK, after which the transaction pick
        // dialog must appear.
        waitMessage(main.getString(R.string.link_zipform_account_success_text));
        pressOk();
        View pick = dialog(main, LinkZipFormToTRDialog.class).getView();
        pick.findViewById(R.id.ok_btn).performClick();
        waitMessage(main.getString(R.string.select_transaction));
        ListView list = pick.findViewById(R.id.spinner_listview);
        // Two transactions are expected. The first is linked, and its name must appear in the
        // success message.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        pick.findViewById(R.id.ok_btn).performClick();
        waitMessage(main.getString(R.string.transaction_link_successful_text, "Smith purchase"));
        pressOk();
        // The document dialog that follows the transaction link is returned to the caller.
        return dialog(main, LinkZipDocToTRDialog.class);
    }

    /** The cloud browser: waits for the listing, picks the file and saves it. */
    private void saveFromCloud(MainActivity main, String name) {
        CloudDialogFragment cloud = dialog(main, CloudDialogFragment.class);
        ListView list = cloud.getView().findViewById(R.id.spinner_listview);
        // Waits for the listing reply, then scans rows by file name. The scan expects the name to
        // be listed.
        waitUntil("cloud listing", () -> list.getAdapter().getCount() > 0);
        int i = 0;
        while (!name.equals(((com.draderio.cloud.CloudStorageItem) list.getAdapter().getItem(i)).getFileName()))
            i++;
        list.performItemClick(null, i, i);
        Fragment[] open = {cloud};
        assertEquals(main.getString(R.string.save), text(cloud.getView(), R.id.ok_btn));
        cloud.getView().findViewById(R.id.ok_btn).performClick();
        idle();
        // idle() runs the posted work first; the cloud dialog must then no longer be added.
        assertFalse(open[0].isAdded());
    }

    private static TransactionDocumentsFragment openRoomDocs(MainActivity main) {
        idle();
        // Waits until the rooms grid fragment has a view and its static adapter holds rooms. It
        // then builds cell 0's view from that adapter and clicks its documents button directly.
        waitUntil("rooms listed", () -> main.getSupportFragmentManager().findFragmentByTag(TransactionsRoomsGridFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(TransactionsRoomsGridFragment.TAG).getView() != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        ViewGroup grid = main.findViewById(R.id.grid_view);
        View cell = TransactionsRoomsGridFragment.roomsGridAdapter.getView(0, null, grid);
        // performClick returns true only when a listener ran, so this fails if the button has
        // none.
        assertTrue(cell.findViewById(R.id.room_documents).performClick());
        return docs(main);
    }

    /** Side menu Docs; with company folders the personal folder is picked from the types grid. */
    private static TransactionDocumentsFragment openMyDocs(MainActivity main) {
        click(main, R.id.docs);
        idle();
        Fragment types = main.getSupportFragmentManager().findFragmentByTag(com.draderio.fragments.MyDocsTypesFragment.TAG);
        // Only the grid layout of the types screen is handled, clicking position 0.
        if (types != null)
            ((android.widget.GridView) types.getView().findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        return docs(main);
    }

    private static TransactionDocumentsFragment docs(MainActivity main) {
        TransactionDocumentsFragment[] f = new TransactionDocumentsFragment[1];
        // Polls until the documents fragment exists and has its view; the array hands the found
        // fragment out of the lambda.
        waitUntil("documents screen", () -> (f[0] = (TransactionDocumentsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TransactionDocumentsFragment.TAG)) != null && f[0].getView() != null);
        return f[0];
    }

    /**
     * The menu is read through ProfileEntity.getPopupView(), so the add button click and idle()
     * must come first to set it.
     */
    private static void chooseImport(TransactionDocumentsFragment docs, int key) {
        docs.getView().findViewById(R.id.add_zip_doc_btn).performClick();
        idle();
        StickyListHeadersListView list = ProfileEntity.getPopupView().findViewById(R.id.elements_list);
        GroupedListAdapter adapter = (GroupedListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (Integer.valueOf(key).equals(adapter.getItem(i).getKey())) {
                list.getWrappedList().performItemClick(null, i, i);
                idle();
                return;
            }
        // Fails when the menu has no entry with this key, for example one hidden by the cloud
        // settings.
        fail("no import entry " + key);
    }

    /**
     * Labels of the add menu's rows in adapter order, read from the same popup as chooseImport.
     */
    private static List<String> importMenu() {
        StickyListHeadersListView list = ProfileEntity.getPopupView().findViewById(R.id.elements_list);
        GroupedListAdapter adapter = (GroupedListAdapter) list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            labels.add(adapter.getItem(i).getText());
        return labels;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // Scans all fragments and keeps the last one of the type that is added and has a view.
        // With several matches, the one later in the manager's list wins.
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    static void idle() {
        // Runs every task already due on the paused main looper; tasks scheduled for later are not
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity goes to the background (another app's screen) and comes back. */
    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    private static View zipFormSettings(MainActivity main) {
        click(main, R.id.settings_new);
        idle();
        click(main, R.id.zipform);
        return dialog(main, SettingsZipformDialogFragment.class).getView();
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog was shown, the latest one is closed, or it has no
        // message_textview, so waits can compare strings without null checks.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.message_textview);
        return t == null ? "" : t.getText().toString();
    }

    static void waitMessage(String expected) {
        // The wait label is built once, so its "now" part shows the message as it stood when the
        // wait began.
        waitUntil("message \"" + expected + "\" (now \"" + message() + "\")", () -> message().equals(expected));
    }

    /**
     * Casts the latest dialog to AlertDialog; a message shown as any other dialog type fails the
     * cast.
     */
    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void clickText(View root, String text) {
        // Matches ignore case, and only TextViews with click listeners count. Idle runs after the
        // click so its effects are posted.
        View v = find(root, text);
        assertNotNull("no control " + text, v);
        assertTrue(v.performClick());
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && text.equalsIgnoreCase(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null)
                    return r;
            }
        return null;
    }

    /** The signed-in user as the backend now holds it. */
    static UserEntity serverUser() throws Exception {
        // Signs in again with the test's EMAIL and PASSWORD, so each call returns a new copy of
        // the user rather than the app's cached one.
        return new SignIn(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD, com.draderio.core.entity.LoginType.USER_INTERFACE, true).execute();
    }

    private static com.draderio.core.entity.RoomEntity room() throws Exception {
        // Takes the first entry of the room detail reply for ROOM_ID.
        return new com.draderio.core.api.GetRoomDetailCommand(ROOM_ID).execute().get(0);
    }

    static List<String> roomDocs() {
        // Names of every document GetAccessibleDocumentsCommand returns for the room, with no rows
        // skipped.
        return names(new GetAccessibleDocumentsCommand(ROOM_ID));
    }

    static List<String> myDocs() {
        // The user's default My Docs folder, where the Dropbox and SkyDrive imports are expected
        // to land.
        return names(new GetDocumentsInFolderCommand(UserData.getInstance().getUser().getMyDocsDefaultFolderId()));
    }

    /**
     * Shared by both readers: it runs the command and turns any failure into an AssertionError, so
     * lambdas inside waitUntil can call it.
     */
    private static List<String> names(com.draderio.core.api.CommonCommand<DocumentArrayList> command) {
        List<String> names = new ArrayList<>();
        try {
            for (DocumentEntity d : command.execute())
                names.add(d.getName());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }
}
