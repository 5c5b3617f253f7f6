/*
 * Drives the signed-in main screen under Robolectric to check the inbox, the tasks dashboard and
 * the personal document folders. Each test first seeds server state through the app's own command
 * classes (an upload helper, task list, task worker and folder commands). It then opens a screen
 * from the side menu and reads the result both from the screen's list adapters and from fresh
 * server queries. Replies land asynchronously, so every check polls with waitUntil. Helpers find
 * fragments by tag, switch the documents screen to its list layout, and walk view trees for texts
 * and controls. drawLastReplies runs after each test.
 */
package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.adapter.DocumentsAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.AddDocumentToFolderCommand;
import com.draderio.core.api.GetDocumentsInFolderCommand;
import com.draderio.core.api.GetFoldersCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.FolderEntity;
import com.draderio.dialog.InboxInfoDialog;
import com.draderio.fragments.MyDocsTypesFragment;
import com.draderio.fragments.TransactionDocumentsFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12–J16: inbox, tasks dashboard, My Docs and its folders (shared/jobs.md C and D). */
public class InboxDocsJobsTest extends JobTestBase {

    /**
     * Uploads two one-page PDFs straight into the user's inbox folder before the inbox is opened,
     * so the screen must show them on its first load. The test expects the row names without the
     * .pdf suffix, in the order Appraisal then Offer, which is not the upload order.
     */
    @Test
    public void j12_inboxListsArrivedDocumentsAndInfo() throws Exception {
        MainActivity main = signIn();
        upload(UserData.getInstance().getUser().getInboxFolderId(), "Offer.pdf", 1);
        upload(UserData.getInstance().getUser().getInboxFolderId(), "Appraisal.pdf", 1);
        click(main, R.id.inbox);
        DocumentsAdapter adapter = list(main, TransactionDocumentsFragment.TAG);
        // Waits for both rows before comparing, since the list fills only after an asynchronous
        // reply and an early read would see an empty or partial list.
        waitUntil("inbox rows", () -> names(adapter).size() == 2);
        assertEquals(List.of("Appraisal", "Offer"), names(adapter));
        inbox(main).findViewById(R.id.inbox_info).performClick();
        // The info button must show its dialog under the fragment tag "dialog"; the wait passes
        // once that tag resolves to an InboxInfoDialog.
        waitUntil("info", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InboxInfoDialog);
    }

    /**
     * Adds a checklist to room 60 and assigns its first two tasks, which the dashboard must then
     * list as two items. Sort and filter rows are clicked by position, so the positions used here
     * depend on the row order inside those popups.
     */
    @Test
    public void j13_tasksDashboardSortFilterOpenAndDetail() throws Exception {
        MainActivity main = signIn();
        // a checklist in the agent's room with two of its tasks assigned to the agent
        new com.draderio.core.api.AddTaskListToRoomCommand("60", "30").execute();
        // Takes the first task list returned for the room; the loop after it needs that list to
        // hold at least two tasks.
        com.draderio.core.entity.TaskListEntity checklist = new com.draderio.core.api.GetTaskListsForRoomCommand("60").execute().get(0);
        for (int i = 0; i < 2; i++)
            new com.draderio.core.api.UpdateTaskWorkerCommand(checklist.getTasks().get(i).getTaskId(), "10", "Assignee").execute();
        click(main, R.id.dashboard);
        View dashboard = fragment(main, com.draderio.fragments.TasksDashboardFragment.TAG).getView();
        StickyListHeadersListView list = (StickyListHeadersListView) dashboard.findViewById(R.id.list_view);
        // Polling on the count keeps the test from reading the adapter before the dashboard's
        // request has returned.
        waitUntil("attention items", () -> items(list).size() == 2);
        dashboard.findViewById(R.id.tasks_dashboard_sort_buttons).performClick();
        popupList().performItemClick(null, 3, 0); // name, descending
        // List equality also pins the order: after this sort the purchase agreement must come
        // before the earnest money receipt.
        waitUntil("sorted", () -> items(list).equals(List.of("Signed purchase agreement", "Earnest money receipt")));
        dashboard.findViewById(R.id.tasks_dashboard_filter_buttons).performClick();
        popupList().performItemClick(null, 6, 0); // type: rooms
        // The filter row choice is followed by the popup's right button, and the list is checked
        // only after that press.
        latestPopup().getContentView().findViewById(R.id.right_button).performClick();
        waitUntil("filtered", () -> items(list).isEmpty());
        dashboard.findViewById(R.id.tasks_dashboard_filter_buttons).performClick();
        popupList().performItemClick(null, 3, 0); // type: all
        latestPopup().getContentView().findViewById(R.id.right_button).performClick();
        waitUntil("unfiltered", () -> items(list).size() == 2);
        // the item's info icon: its last activity in detail
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment_btn).performClick();
        // Waits until the "dialog" tag holds an ActivityDetailDialog, which the next line
        // dismisses before the row itself is clicked.
        waitUntil("activity detail", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof com.draderio.dialog.ActivityDetailDialog);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // the item itself: its task
        list.getWrappedList().performItemClick(null, 0, 0);
        // Both the fragment and its view are checked because the fragment can be found by tag
        // before its view exists. text() on a null view returns an empty string, so the assert
        // below would fail.
        waitUntil("task", () -> main.getSupportFragmentManager().findFragmentByTag(com.draderio.fragments.TaskFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(com.draderio.fragments.TaskFragment.TAG).getView() != null);
        // text() joins every TextView of the task screen with '|', so contains finds the task name
        // anywhere on that screen.
        assertTrue(text(main.getSupportFragmentManager().findFragmentByTag(com.draderio.fragments.TaskFragment.TAG).getView())
                .contains("Signed purchase agreement"));
    }

    /**
     * Reads item names straight from the dashboard adapter. A null adapter gives an empty list
     * instead of a NullPointerException. The cast expects every row to be an
     * ItemRequiringAttentionEntity.
     */
    static List<String> items(StickyListHeadersListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            l.add(((com.draderio.core.entity.ItemRequiringAttentionEntity) list.getAdapter().getItem(i)).getItemName());
        return l;
    }

    /**
     * The inner AdapterView of the newest popup's element list, on which sort and filter rows are
     * clicked by position.
     */
    static AdapterView<?> popupList() {
        return ((StickyListHeadersListView) latestPopup().getContentView().findViewById(R.id.elements_list)).getWrappedList();
    }

    /**
     * Uploads two PDFs into the default My Docs folder, opens the personal folders, expands the
     * folder, then searches. The test expects the lower-case query "surv" to leave only Survey.
     */
    @Test
    public void j14_browseAndSearchMyDocs() throws Exception {
        MainActivity main = signIn();
        upload(UserData.getInstance().getUser().getMyDocsDefaultFolderId(), "Deed.pdf", 1);
        upload(UserData.getInstance().getUser().getMyDocsDefaultFolderId(), "Survey.pdf", 1);
        DocumentsAdapter adapter = openPersonal(main);
        // The header is looked up only after it appears, because headers are built from the
        // adapter's groups once the folders arrive.
        waitUntil("folders", () -> headers(main, adapter).contains("My Docs"));
        // a folder comes collapsed with its documents unloaded; its header expands it
        header(main, adapter, "My Docs").findViewWithTag("name").performClick();
        waitUntil("folder documents", () -> names(adapter).equals(List.of("Deed", "Survey")));
        // The search field sits inside the phone search bar, so it is reached through
        // R.id.search_edit_phone first.
        EditText search = (EditText) inbox(main).findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        search.setText("surv");
        // Fires the keyboard's search action on the field, as a user pressing Search would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search hits", () -> names(adapter).equals(List.of("Survey")));
    }

    /**
     * Presses OK with the name empty, checks and closes the required-name message, then enters a
     * name. It checks that the folder exists both on the server and as a list header.
     */
    @Test
    public void j15_createFolderRefusesEmptyName() throws Exception {
        MainActivity main = signIn();
        DocumentsAdapter adapter = openPersonal(main);
        inbox(main).findViewById(R.id.add_folder_btn).performClick();
        DialogFragment dialog = dialog(main, "dialog");
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        // alertMessage also dismisses the message, so the folder dialog can take the second OK
        // press.
        assertEquals(main.getString(R.string.folder_name_is_required), alertMessage());
        ((TextView) dialog.getView().findViewById(R.id.add_name)).setText("Closings");
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        // Checks the server first through a fresh GetFoldersCommand, then waits separately for the
        // list header, which can lag behind.
        waitUntil("folder on the server", () -> folderNames().contains("Closings"));
        waitUntil("folder listed", () -> headers(main, adapter).contains("Closings"));
    }

    /**
     * Creates the folder through the command layer, then renames it via the group menu (row 0)
     * after an empty-name refusal, then deletes it via row 1. Each step is checked on the server
     * and in the headers.
     */
    @Test
    public void j16_renameThenDeleteFolder() throws Exception {
        MainActivity main = signIn();
        new com.draderio.core.api.AddFolderCommand("Old deals").execute();
        DocumentsAdapter adapter = openPersonal(main);
        waitUntil("folder listed", () -> headers(main, adapter).contains("Old deals"));
        folderMenu(main, adapter, "Old deals", 0);
        DialogFragment rename = dialog(main, "dialog");
        TextView name = (TextView) rename.getView().findViewById(R.id.rename_name);
        name.setText("");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.rename_please_enter_new_name), alertMessage());
        name.setText("Closed deals");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        // Both conditions share one wait because the server and the list update at different
        // moments.
        waitUntil("renamed", () -> folderNames().contains("Closed deals") && headers(main, adapter).contains("Closed deals"));
        folderMenu(main, adapter, "Closed deals", 1);
        DialogFragment delete = dialog(main, "dialog");
        // The delete dialog must show the folder's current name, which after the rename is the new
        // one.
        assertEquals("Closed deals", text(delete.getView(), R.id.folder_name_textview));
        // The delete control is found by its visible label, not by id.
        clickText(delete.getView(), main.getString(R.string.delete));
        waitUntil("deleted", () -> !folderNames().contains("Closed deals") && !headers(main, adapter).contains("Closed deals"));
    }

    // ---- helpers ----------------------------------------------------------------------------
    /** Lets the last replies land and the screens draw them while the user is still signed in. */
    @org.junit.After
    public void drawLastReplies() {
        settle();
        // Advances the main looper's clock by one second, so posts delayed up to that long also
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }


    /** Waits until no background task is running or queued and their replies have landed. */
    static void quiet() {
        // Waits for the AsyncTask pool to drain first. The second condition is always true, so it
        // only adds one more waitUntil pass after that.
        waitUntil("background tasks", InboxDocsJobsTest::poolIdle);
        waitUntil("replies", () -> true);
    }

    /** True once the app's background tasks are done (the replies' parsers share date formats with the test's reads). */
    static boolean poolIdle() {
        // Reads AsyncTask.THREAD_POOL_EXECUTOR as a ThreadPoolExecutor to reach its active count
        // and queue. The pool counts as idle only with no running task and nothing queued.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Uploads a PDF of the given page count through the app's own upload command. */
    static String upload(String folderId, String name, int pages) throws Exception {
        // Writes a real PDF with PDFBox into a temp file, one blank PDPage per requested page, so
        // the upload carries a valid document.
        File file = File.createTempFile("doc", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++)
                pdf.addPage(new PDPage());
            pdf.save(file);
        }
        // Returns the new document's id from the command's reply; no test in this class uses it.
        return new AddDocumentToFolderCommand(file, name, folderId).execute().getDocumentId();
    }

    /** My Docs folders as the server now holds them. */
    static List<String> folderNames() {
        // Waits for the pool first so the read does not overlap the app's own requests that are
        // still running.
        waitUntil("background tasks", InboxDocsJobsTest::poolIdle);
        List<String> l = new ArrayList<>();
        try {
            for (FolderEntity f : new GetFoldersCommand(false).execute())
                l.add(f.getName());
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so lambdas passed to waitUntil can call this
            // without declaring checked exceptions.
            throw new AssertionError(e);
        }
        return l;
    }

    /**
     * Polls until a fragment with the tag exists and has its view. The one-element array lets the
     * lambda hand the found fragment back.
     */
    static Fragment fragment(MainActivity main, String tag) {
        Fragment[] f = new Fragment[1];
        waitUntil(tag, () -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].getView() != null);
        return f[0];
    }

    static DialogFragment dialog(MainActivity main, String tag) {
        // Unchecked cast: a fragment under the tag that is not a DialogFragment fails here with
        // ClassCastException.
        return (DialogFragment) fragment(main, tag);
    }

    static View inbox(MainActivity main) {
        return fragment(main, TransactionDocumentsFragment.TAG).getView();
    }

    static StickyListHeadersListView listView(MainActivity main) {
        return (StickyListHeadersListView) inbox(main).findViewById(R.id.list_view);
    }

    /** The documents list switched to its list view (the main bar's list button), and its adapter. */
    static DocumentsAdapter list(MainActivity main, String tag) {
        // Waits for the fragment's view before clicking, so listView can find R.id.list_view after
        // the switch.
        fragment(main, tag);
        main.findViewById(R.id.ico_view_list_selector).performClick();
        return (DocumentsAdapter) listView(main).getAdapter();
    }

    /** My Docs from the side menu, then the personal folders. */
    static DocumentsAdapter openPersonal(MainActivity main) {
        click(main, R.id.docs);
        View types = fragment(main, MyDocsTypesFragment.TAG).getView();
        // ProfileEntity.isList() picks which of the types screen's two AdapterViews holds the
        // entries and which position is clicked.
        boolean list = com.draderio.core.entity.ProfileEntity.isList();
        // "Personal" comes first; a list view puts a spacer row before it
        ((AdapterView<?>) types.findViewById(list ? R.id.list_view : R.id.grid_view)).performItemClick(null, list ? 1 : 0, 0);
        DocumentsAdapter adapter = list(main, TransactionDocumentsFragment.TAG);
        // quiet() lets the folder load finish before the adapter is handed back to the test.
        quiet();
        return adapter;
    }

    static List<String> names(DocumentsAdapter adapter) {
        List<String> l = new ArrayList<>();
        // Keeps only DocumentEntity rows, so folder rows and other rows are skipped. It also drops
        // any row whose id begins with '-'.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof DocumentEntity && !((DocumentEntity) adapter.getItem(i)).getId().startsWith("-"))
                l.add(((DocumentEntity) adapter.getItem(i)).getName());
        return l;
    }

    /** The folder group headers shown. */
    static List<String> headers(MainActivity main, DocumentsAdapter adapter) {
        List<String> l = new ArrayList<>();
        // A header starts at row 0 and wherever the header id differs from the previous row's, so
        // each run of rows in one group adds one name. Each name is read from the header view's
        // content description. Example: header ids 5,5,7 give two names.
        for (int i = 0; i < adapter.getCount(); i++)
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1))
                l.add(String.valueOf(adapter.getHeaderView(i, null, listView(main)).getContentDescription()));
        return l;
    }

    static View header(MainActivity main, DocumentsAdapter adapter, String folder) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a header view for each row and returns the first one whose content
            // description equals the folder name.
            View header = adapter.getHeaderView(i, null, listView(main));
            if (folder.contentEquals(header.getContentDescription()))
                return header;
        }
        // Fails the test when no row's header carries the folder name.
        throw new AssertionError("no folder " + folder);
    }

    /** The folder's group menu (Rename = 0, Delete = 1). */
    static void folderMenu(MainActivity main, DocumentsAdapter adapter, String folder, int item) {
        // The header's child tagged "group_menu" opens a popup; its element list is then clicked
        // at the given position.
        header(main, adapter, folder).findViewWithTag("group_menu").performClick();
        ((StickyListHeadersListView) latestPopup().getContentView().findViewById(R.id.elements_list)).getWrappedList()
                .performItemClick(null, item, 0);
    }

    static PopupWindow latestPopup() {
        // Robolectric's application shadow records the PopupWindow shown most recently, whichever
        // screen showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text of the message dialog (SimpleDialog) shown last, which is then closed. */
    static String alertMessage() {
        // Scans every dialog Robolectric has seen shown and keeps the last one still showing that
        // has a message_textview, so older closed messages are ignored.
        Dialog[] found = new Dialog[1];
        waitUntil("a message", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.message_textview) != null)
                    found[0] = d;
            return found[0] != null;
        });
        // Dismisses the message before returning its text, so the next step is not blocked by it.
        found[0].dismiss();
        return text(found[0].findViewById(R.id.message_textview));
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The texts of a view and its children, joined by '|'. */
    static String text(View v) {
        // A TextView returns its own text and is not searched further. A group joins its
        // children's non-empty texts with '|', and any other view gives "". Example: children "A",
        // "" and "B" give "A|B".
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    b.append(b.length() > 0 ? "|" : "").append(t);
            }
        return b.toString();
    }

    static void clickText(View root, String label) {
        View v = find(root, label);
        // Fails when no TextView carries the label, or when performClick reports that no click
        // listener ran.
        assertTrue("no control " + label, v != null && v.performClick());
    }

    /**
     * Depth-first in child order. It returns the first TextView whose text equals the label
     * exactly, or null.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null)
                    return f;
            }
        return null;
    }
}
