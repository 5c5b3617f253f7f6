/*
 * Robolectric UI tests for a seeded room's people, member access, documents, folders and checklist
 * tasks: each test taps through the app's screens, then checks the result against the server
 * through the core API command objects. Every test reaches the room through openRoomTab (or
 * addRoomDocuments followed by it), which fills the shared main field that text, fragment and
 * shown read, so one of them has to run before those helpers. Screens are located by fragment tag
 * through shown, and lists through listIn, popupList, row and clickRow. Server reads such as
 * member, docId, roomFolders, bobSees, docAccess and taskDoc run inside waitUntil conditions until
 * the UI's effect reaches the server.
 */
package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.core.api.GetSharingViewForOtherUserCommand;
import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.core.api.GetRoomFoldersForUserCommand;
import com.draderio.core.api.AddDocumentToRoomCommand;
import com.draderio.core.api.AddTaskListToRoomCommand;
import com.draderio.core.api.MoveDocumentsToRoomFolderCommand;
import com.draderio.core.api.AssignDocumentToTaskCommand;
import com.draderio.core.api.GetSharingViewForDocumentCommand;
import com.draderio.core.api.GetTaskListCommand;
import com.draderio.core.api.GetTaskListsForRoomCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.fragments.DocumentMainFragment;
import com.draderio.core.entity.FolderEntity;
import com.draderio.dialog.AddRenameDeleteRoomFolderDialog;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.api.GetUsersInRoomCommand;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.ActivityListByUserFragment;
import com.draderio.fragments.TransactionPeopleFragment;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.fragments.TransactionUserFragment;
import com.draderio.fragments.UserAccessFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40–J49: room people, access and room documents (shared/jobs.md G and H). */
public class RoomPeopleJobsTest extends JobTestBase {

    /**
     * Every server-side command in this class uses this id, while the UI opens the room by its
     * name in openRoomTab; the assertions compare the two views, so both have to point at the same
     * room.
     */
    private static final String ROOM = "60";
    /**
     * Set by signIn in openRoomTab, addRoomDocuments or the tablet test; text() and fragment()
     * dereference it, so they only work once one of those has run in the current test.
     */
    private MainActivity main;

    @Test
    public void j40_membersCardAndActivity() {
        openRoomTab(R.id.tr_people_button);
        View people = shown(TransactionPeopleFragment.TAG);
        AdapterView<?> list = listIn(people);
        // The list fills asynchronously, so rows are counted only after at least two have arrived.
        waitUntil("members", () -> list.getCount() >= 2);
        // Ann's own row counts the room's documents she sees (none yet)
        View ann = row(list, position(list, o -> ((UserEntity) o).getEmail().equals(EMAIL)));
        assertEquals("0", ((TextView) ann.findViewById(R.id.user_access_count)).getText().toString());
        clickRow(list, o -> ((UserEntity) o).getEmail().equals(EMAIL));
        View card = shown(TransactionUserFragment.TAG);
        assertEquals("Ann Agent", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        // The activity control on the member card opens the per-user activity list; the condition
        // checks the adapter for null first, because it can be unset before the list loads.
        card.findViewById(R.id.activity).performClick();
        View activity = shown(ActivityListByUserFragment.TAG);
        AdapterView<?> rows = (AdapterView<?>) activity.findViewById(R.id.activity_listview);
        waitUntil("activity", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
    }

    @Test
    public void j41_addFromNetworkWithSideAndRole() throws Exception {
        // Entry 0 opens the network picker; the returned member list is the live adapter view, so
        // its count can later be awaited to reach 3.
        AdapterView<?> members = addPeople(0);
        View dialog = shown("dialog");
        AdapterView<?> network = (AdapterView<?>) dialog.findViewById(R.id.people_listview);
        waitUntil("network", () -> network.getCount() > 0);
        clickRow(network, o -> ((UserEntity) o).getEmail().equals("sue@example.org"));
        dialog.findViewById(R.id.ok_btn).performClick();
        // Pressing OK with a person picked but no side or role shows the required-field message,
        // and the dialog stays open so the same OK button can be pressed again.
        assertEquals(text(R.string.role_side_required), dialogMessage());
        pickSideRole(dialog, 1, "seller");
        dialog.findViewById(R.id.ok_btn).performClick(); // save side and role
        dialog.findViewById(R.id.ok_btn).performClick(); // add
        waitUntil("new member listed", () -> members.getCount() == 3);
        UserEntity sue = member("sue@example.org");
        assertEquals(Side.getSideList().get(1), sue.getSide());
        assertEquals("seller", sue.getRole().getId());
    }

    @Test
    @Config(qualifiers = "large")
    public void j41_searchNetworkOnTablet() throws Exception {
        main = signIn();
        AdapterView<?> rooms = listIn(main.findViewById(R.id.tabs_content));
        waitUntil("rooms", () -> rooms.getCount() > 0);
        clickRow(rooms, o -> "12 Oak Street".equals(((RoomEntity) o).getName()));
        waitUntil("room", () -> main.findViewById(R.id.tr_people_button) != null);
        main.findViewById(R.id.tr_people_button).performClick();
        shown(TransactionPeopleFragment.TAG).findViewById(R.id.tr_add_people).performClick();
        // Item 0 of the add pop-up is the network entry, as in addPeople(0).
        popupList().performItemClick(null, 0, 0);
        View dialog = shown("dialog");
        AdapterView<?> network = (AdapterView<?>) dialog.findViewById(R.id.people_listview);
        // More than one row is awaited first, so the later count of 1 shows the search actually
        // filtered the list.
        waitUntil("network", () -> network.getCount() > 1);
        // the dialog's search field, submitted with the keyboard's search key
        EditText search = (EditText) dialog.findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        search.setText("sue");
        // Sending IME_ACTION_SEARCH to the field runs its editor action listener as the keyboard
        // key would; the count is read right after with no wait, so the filtering is expected to
        // happen synchronously.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, network.getCount());
        assertEquals("sue@example.org", ((UserEntity) network.getItemAtPosition(0)).getEmail());
    }

    @Test
    public void j42_inviteByEmail() throws Exception {
        AdapterView<?> members = addPeople(1);
        View dialog = shown("dialog");
        View ok = dialog.findViewById(R.id.ok_btn);
        // The validation order is traced one click at a time: an empty form reports the first
        // name, "tom@" reports an invalid e-mail, and a valid e-mail without side and role reports
        // the side/role message; each failure leaves the dialog open for the next attempt.
        ok.performClick();
        assertEquals(text(R.string.first_name_is_required), dialogMessage());
        ((EditText) dialog.findViewById(R.id.invite_first_name)).setText("Tom");
        ((EditText) dialog.findViewById(R.id.invite_last_name)).setText("Title");
        ((EditText) dialog.findViewById(R.id.invite_email)).setText("tom@");
        ok.performClick();
        assertEquals(text(R.string.email_is_invalid), dialogMessage());
        ((EditText) dialog.findViewById(R.id.invite_email)).setText("tom@example.com");
        ok.performClick();
        assertEquals(text(R.string.role_side_required), dialogMessage());
        // Side index 0 with role "title"; only the role is asserted afterwards.
        pickSideRole(dialog, 0, "title");
        ok.performClick();
        waitUntil("invited member listed", () -> members.getCount() == 3);
        UserEntity tom = member("tom@example.com");
        assertEquals("title", tom.getRole().getId());
    }

    @Test
    public void j43_changeSideRoleThenRemoveMember() throws Exception {
        View card = openCard("bob@example.net");
        card.findViewById(R.id.user_edit).performClick();
        View dialog = shown("dialog");
        pickSideRole(dialog, 1, "buyer");
        // Picking a different side for an existing member brings up a confirmation message, read
        // here after both the side and role taps.
        assertEquals(text(R.string.confirm_change_side_text), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the confirmation finish before OK saves.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.ok_btn).performClick();
        // The server side is polled through side(), which wraps member's checked exception so it
        // can run inside the lambda.
        waitUntil("side saved", () -> side("bob@example.net") == Side.sell);
        assertEquals("buyer", member("bob@example.net").getRole().getId());
        card.findViewById(R.id.user_remove).performClick();
        // The card's remove action opens a dialog whose delete control is found by its content
        // description.
        byDescription(shown("dialog"), "cd_delete_user").performClick();
        AdapterView<?> members = listIn(shown(TransactionPeopleFragment.TAG));
        waitUntil("member gone from the list", () -> members.getCount() == 1);
        // After the UI drops to one row, the server's member list is checked to agree.
        assertEquals(1, new GetUsersInRoomCommand(ROOM).execute().size());
    }

    @Test
    public void j44_memberDocumentAccessAndOwner() throws Exception {
        // The two PDFs are added before the card opens, so the access list shows them.
        addRoomDocuments();
        View card = openCard("bob@example.net");
        card.findViewById(R.id.access).performClick();
        View access = shown(UserAccessFragment.TAG);
        AdapterView<?> docs = (AdapterView<?>) access.findViewById(R.id.user_access_listview);
        waitUntil("documents", () -> docs.getCount() >= 2);
        int offer = position(docs, o -> ((DocumentEntity) o).getName().equals("Purchase offer"));
        // row() builds a fresh row view from the adapter, so the checkbox carries the adapter's
        // listeners even though it is not the row drawn on screen.
        CheckBox box = (CheckBox) row(docs, offer).findViewById(R.id.access_checkbox);
        assertFalse(box.isChecked());
        box.performClick();
        // Checking one box grants only that document; bobSees reads the server's sharing view
        // until it lists it.
        waitUntil("access granted", () -> bobSees().contains("Purchase offer"));
        // The "All" quick action grants the rest, so the second document appears in the server
        // view too.
        quickAction(access.findViewById(R.id.all_btn), text(R.string.all));
        waitUntil("access to all granted", () -> bobSees().contains("Inspection report"));
        TextView level = (TextView) access.findViewById(R.id.access_level);
        assertEquals(text(R.string.participant), level.getText().toString());
        level.performClick();
        // The level starts as participant; the first pop-up item switches it to owner, checked
        // both on screen and through member().isOwner().
        popupList().performItemClick(null, 0, 0);
        waitUntil("owner shown", () -> text(R.string.owner).equals(level.getText().toString()));
        assertTrue(member("bob@example.net").isOwner());
    }

    @Test
    public void j46_browseRoomDocumentsAndFolders() throws Exception {
        addRoomDocuments();
        openRoomTab(R.id.tr_documents_button);
        View docs = shown(TransactionDocumentsFragment.TAG);
        // Exactly two names means the two seeded PDFs, with placeholder rows filtered out by
        // nameOf, and the Contracts header shows that grouping by folder is applied.
        waitUntil("documents grouped by folder", () -> docNames(docs).size() == 2 && headerTexts(docs).contains("Contracts"));
        List<String> onServer = new java.util.ArrayList<>();
        for (DocumentEntity d : new GetAccessibleDocumentsCommand(ROOM).execute())
            onServer.add(d.getName());
        // containsAll checks one direction only: every document the server reports as accessible
        // appears in the list, which may also hold others.
        assertTrue(docNames(docs).containsAll(onServer));
    }

    @Test
    public void j47_addRenameDeleteRoomFolder() throws Exception {
        addRoomDocuments();
        openRoomTab(R.id.tr_documents_button);
        View docs = shown(TransactionDocumentsFragment.TAG);
        waitUntil("folders", () -> headerTexts(docs).contains("Contracts"));
        docs.findViewById(R.id.add_folder_btn).performClick();
        View dialog = shown(AddRenameDeleteRoomFolderDialog.TAG);
        // Creating with an empty name reports the required-name message and adds nothing.
        byDescription(dialog, "cd_create").performClick();
        assertEquals(text(R.string.folder_name_is_required), dialogMessage());
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Appraisals");
        byDescription(dialog, "cd_create").performClick();
        // The server's folder list is read only once the pool check also passes.
        waitUntil("folder added", () -> InboxDocsJobsTest.poolIdle() && roomFolders().contains("Appraisals"));
        byDescription(header(docs, "Contracts"), text(R.string.cd_group_menu)).performClick();
        popupList().performItemClick(null, 0, 0);
        dialog = shown(AddRenameDeleteRoomFolderDialog.TAG);
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Offers");
        byDescription(dialog, "cd_rename").performClick();
        waitUntil("folder renamed", () -> InboxDocsJobsTest.poolIdle() && roomFolders().contains("Offers") && !roomFolders().contains("Contracts"));
        // The header refresh is awaited separately from the server rename, since the UI can lag
        // behind it.
        waitUntil("renamed folder shown", () -> headerTexts(docs).contains("Offers"));
        byDescription(header(docs, "Offers"), text(R.string.cd_group_menu)).performClick();
        popupList().performItemClick(null, 1, 0);
        byDescription(shown(AddRenameDeleteRoomFolderDialog.TAG), "cd_delete").performClick();
        waitUntil("folder deleted", () -> InboxDocsJobsTest.poolIdle() && !roomFolders().contains("Offers"));
    }

    @Test
    public void j45_whoCanSeeADocument() throws Exception {
        addRoomDocuments();
        View viewer = openDocument("Inspection report");
        viewer.findViewById(R.id.document_access).performClick();
        // The document access list opens in a dialog fragment tagged "closable_dialog".
        View access = shown("closable_dialog");
        AdapterView<?> users = (AdapterView<?>) access.findViewById(R.id.document_access_listview);
        waitUntil("members", () -> users.getCount() >= 2);
        int bob = position(users, o -> "bob@example.net".equals(((UserEntity) o).getEmail()));
        row(users, bob).findViewById(R.id.access_checkbox).performClick();
        // docAccess reads the document's sharing view on the server and reports the member's flag.
        waitUntil("Bob granted", () -> docAccess(docId("Inspection report"), "bob@example.net"));
        access.findViewById(R.id.all_btn).performClick();
        popupList().performItemClick(null, 1, 0); // none
        waitUntil("access revoked from all", () -> !docAccess(docId("Inspection report"), "bob@example.net"));
    }

    @Test
    public void j48_attachDocumentToChecklistTask() throws Exception {
        addRoomDocuments();
        // The task list is added on the server before the viewer opens, so the viewer can show its
        // checklist actions.
        new AddTaskListToRoomCommand(ROOM, "30").execute();
        View viewer = openDocument("Purchase offer");
        View more = viewer.findViewById(R.id.checklist_more);
        waitUntil("checklist actions", () -> more.getVisibility() == View.VISIBLE);
        quickAction(more, text(R.string.assign_to_tasklist));
        View dialog = shown("dialog");
        AdapterView<?> tasks = (AdapterView<?>) dialog.findViewById(R.id.tasks_listview);
        // Rows of the task picker are TaskDocumentEntity slots, chosen by their placeholder text.
        clickRow(tasks, o -> "Purchase agreement".equals(((TaskDocumentEntity) o).getDocumentPlaceholderText()));
        dialog.findViewById(R.id.ok_btn).performClick();
        waitUntil("assigned notice", () -> text(R.string.assign_document_to_tasklist).equals(dialogMessage()));
        // taskDoc scans the room's task lists on the server for a slot holding the document.
        assertNotNull(taskDoc(docId("Purchase offer")));
    }

    @Test
    public void j49_removeDocumentFromChecklistTask() throws Exception {
        addRoomDocuments();
        new AddTaskListToRoomCommand(ROOM, "30").execute();
        // Takes the room's first task list and the first entry that GetTaskListCommand returns for
        // it.
        TaskListEntity list = new GetTaskListCommand(new GetTaskListsForRoomCommand(ROOM).execute().get(0).getTaskListId()).execute().get(0);
        TaskDocumentEntity slot = list.getTasks().get(0).getDocuments().get(0);
        // The document is assigned to the first slot of the first task directly on the server, so
        // the viewer opens with it already attached and only removal goes through the UI.
        new AssignDocumentToTaskCommand(docId("Purchase offer"), slot.getTaskEntity().getTaskId(), slot.getTaskDocumentId(),
                slot.getTaskEntity().getTaskListId()).execute();
        View viewer = openDocument("Purchase offer");
        View more = viewer.findViewById(R.id.checklist_more);
        waitUntil("checklist actions", () -> more.getVisibility() == View.VISIBLE);
        quickAction(more, text(R.string.remove_from_tasklist));
        byDescription(shown("dialog"), "cd_remove").performClick();
        settle(); // the app's own replies parse too: no server reads of ours meanwhile
        assertNull(taskDoc(docId("Purchase offer")));
    }

    // ---- helpers

    /** Signs in, taps the seeded room in the rooms list and switches to the given tab (phone: the tab pop-up). */
    private TransactionRoomFragment openRoomTab(int tabButton) {
        // Reuses main when addRoomDocuments has already signed in, so each test signs in once.
        if (main == null)
            main = signIn();
        AdapterView<?> rooms = listIn(main.findViewById(R.id.tabs_content));
        waitUntil("rooms", () -> rooms.getCount() > 0);
        clickRow(rooms, o -> "12 Oak Street".equals(((RoomEntity) o).getName()));
        // fragment() waits until the room fragment exists and has its view.
        TransactionRoomFragment room = (TransactionRoomFragment) fragment(TransactionRoomFragment.TAG);
        View group = main.findViewById(R.id.group_text);
        // The group label becomes visible once the room details have loaded; tapping it opens the
        // tab pop-up.
        waitUntil("room details", () -> group.getVisibility() == View.VISIBLE);
        group.performClick();
        AdapterView<?> tabs = popupList();
        // Pop-up items are matched by key against the tab button id; Integer.valueOf makes equals
        // compare against a boxed key, so a key of another type never matches.
        for (int i = 0; i < tabs.getCount(); i++)
            if (Integer.valueOf(tabButton).equals(((com.draderio.core.entity.GroupedListItemEntity) tabs.getItemAtPosition(i)).getKey()))
                tabs.performItemClick(null, i, 0);
        return room;
    }

    /** People tab, the add button and the given entry of its pop-up (0 network, 1 e-mail); returns the member list. */
    private AdapterView<?> addPeople(int entry) {
        openRoomTab(R.id.tr_people_button);
        View people = shown(TransactionPeopleFragment.TAG);
        AdapterView<?> members = listIn(people);
        // The add tests expect exactly two members beforehand, so a later count of 3 means one new
        // row.
        waitUntil("members", () -> members.getCount() == 2);
        people.findViewById(R.id.tr_add_people).performClick();
        popupList().performItemClick(null, entry, 0);
        return members;
    }

    /** Taps the side at the given index and the role with the given id in a side/role layout (phone rows). */
    private static void pickSideRole(View root, int side, String roleId) {
        ((ViewGroup) root.findViewById(R.id.side_list)).getChildAt(side).performClick();
        // Role rows are tapped by their index in the US role list, so the order of role_list
        // children has to follow ConfigInfo's order for the id to pick the right row.
        List<Role> roles = ConfigInfo.getRolesByCountry("US");
        for (int i = 0; i < roles.size(); i++)
            if (roles.get(i).getId().equals(roleId))
                ((ViewGroup) root.findViewById(R.id.role_list)).getChildAt(i).performClick();
    }

    /** The people tab and the card of the member with the given e-mail. */
    private View openCard(String email) {
        openRoomTab(R.id.tr_people_button);
        AdapterView<?> list = listIn(shown(TransactionPeopleFragment.TAG));
        waitUntil("members", () -> list.getCount() >= 2);
        clickRow(list, o -> ((UserEntity) o).getEmail().equals(email));
        return shown(TransactionUserFragment.TAG);
    }

    /**
     * member declares throws Exception; this wrapper turns failures into AssertionError so a
     * waitUntil lambda can call it.
     */
    private Side side(String email) {
        try {
            return member(email).getSide();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Names of the room documents Bob (user 12) can see, as the server's sharing view tells the owner. */
    private List<String> bobSees() {
        List<String> names = new java.util.ArrayList<>();
        try {
            // Only documents flagged isHasAccess are collected; a network or parse failure fails
            // the test through AssertionError.
            for (DocumentEntity d : new GetSharingViewForOtherUserCommand(ROOM, "12").execute())
                if (d.isHasAccess())
                    names.add(d.getName());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    /**
     * Returns the first non-null item the predicate accepts; null items are skipped before the
     * predicate would cast them.
     */
    private static int position(AdapterView<?> list, Predicate<Object> which) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) != null && which.test(list.getItemAtPosition(i)))
                return i;
        throw new AssertionError("no such row");
    }

    /** The row view the list's adapter makes for a position (with its listeners). */
    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a new row, with the list passed as its
        // parent.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static View byDescription(View root, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches by content description and returns the first match; an empty result fails with
        // the description in the message.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("no view " + description, found.isEmpty());
        return found.get(0);
    }

    /** Signs in and uploads two PDFs into the room as J32's e-mail or an upload would; the offer goes in Contracts. */
    private void addRoomDocuments() throws Exception {
        // Signs in here rather than in openRoomTab so the documents exist before the room is
        // opened and its lists load.
        main = signIn();
        settle(); // the main screen's first replies land before our own server calls
        for (String name : new String[] {"Purchase offer.pdf", "Inspection report.pdf"}) {
            // Each document is a temporary file holding one blank PDFBox page; the display name is
            // passed separately from the random file name.
            File file = File.createTempFile("doc", ".pdf");
            // try-with-resources closes the PDDocument once it has been saved to the file.
            try (PDDocument pdf = new PDDocument()) {
                pdf.addPage(new PDPage());
                pdf.save(file);
            }
            new AddDocumentToRoomCommand(file, name, ROOM).execute();
        }
        // The move looks the offer up by name through docId, so it has to come after both uploads.
        new MoveDocumentsToRoomFolderCommand(docId("Purchase offer"), "61").execute();
    }

    /**
     * Returns the id of the first accessible document whose name matches exactly, and fails with
     * AssertionError when none does; static so lambdas and static helpers can use it.
     */
    private static String docId(String name) {
        try {
            for (DocumentEntity d : new GetAccessibleDocumentsCommand(ROOM).execute())
                if (name.equals(d.getName()))
                    return d.getId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no document " + name);
    }

    private static List<String> roomFolders() {
        List<String> names = new java.util.ArrayList<>();
        try {
            // Collects folder names as the server lists them for the current user.
            for (FolderEntity f : new GetRoomFoldersForUserCommand(ROOM).execute())
                names.add(f.getName());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    /** The room documents list's group header views, as its adapter draws them (grid or list view type). */
    private static List<View> headers(View root) {
        List<View> views = new java.util.ArrayList<>();
        View grid = root.findViewById(R.id.grid_view);
        // The grid and the sticky list draw headers differently, so the visible one decides how
        // they are rebuilt.
        if (grid.getVisibility() == View.VISIBLE) {
            // The grid's adapter is a wrapper; the wrapped adapter knows how many headers there
            // are and builds each one.
            StickyGridHeadersBaseAdapter a = ((StickyGridHeadersBaseAdapterWrapper) ((AdapterView<?>) grid).getAdapter()).getWrappedAdapter();
            for (int i = 0; i < a.getNumHeaders(); i++)
                views.add(a.getHeaderView(i, null, (ViewGroup) grid));
        } else {
            StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.list_view);
            StickyListHeadersAdapter a = list.getAdapter();
            // A header starts at position 0 and wherever the header id differs from the previous
            // row's, so header ids 5, 5, 7 give headers at positions 0 and 2.
            for (int i = 0; i < a.getCount(); i++)
                if (i == 0 || a.getHeaderId(i) != a.getHeaderId(i - 1))
                    views.add(a.getHeaderView(i, null, list));
        }
        return views;
    }

    private static List<String> headerTexts(View root) {
        List<String> texts = new java.util.ArrayList<>();
        for (View h : headers(root))
            texts.add(title(h));
        return texts;
    }

    private static View header(View root, String title) {
        for (View h : headers(root))
            if (title(h).equals(title))
                return h;
        throw new AssertionError("no group " + title);
    }

    /** A header's title without its count, e.g. "Contracts" for "Contracts (1)". */
    private static String title(View header) {
        StringBuilder b = new StringBuilder();
        collectText(header, b);
        // The regex only strips a trailing parenthesised number with its surrounding spaces, so
        // "Offers (12) " becomes "Offers" but "Plans (draft)" is left as it is.
        return b.toString().replaceAll("\\s*\\(\\d+\\)\\s*$", "").trim();
    }

    private static void collectText(View v, StringBuilder b) {
        // Visible TextViews are appended depth-first with no separator, so hidden labels do not
        // leak into the title.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            b.append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectText(((ViewGroup) v).getChildAt(i), b);
    }

    /** The name of a document row, also when it sits under a checklist task; null for placeholders. */
    private static String nameOf(Object item) {
        if (item instanceof TaskDocumentEntity)
            item = ((TaskDocumentEntity) item).getDocumentEntity();
        // Task slots are unwrapped to their document first; ids beginning with "-" count as
        // placeholders and yield null, as do items that are not documents.
        return item instanceof DocumentEntity && !((DocumentEntity) item).getId().startsWith("-") ? ((DocumentEntity) item).getName() : null;
    }

    /** Names of the documents the room documents list holds. */
    private static List<String> docNames(View root) {
        List<String> names = new java.util.ArrayList<>();
        AdapterView<?> list = listIn(root);
        View grid = root.findViewById(R.id.grid_view);
        // The adapter is picked the same way headers() picks it, so items are read from the
        // underlying adapter rather than the wrapper's filler positions.
        android.widget.Adapter a = grid.getVisibility() == View.VISIBLE
                ? ((StickyGridHeadersBaseAdapterWrapper) list.getAdapter()).getWrappedAdapter()
                : ((StickyListHeadersListView) root.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (nameOf(a.getItem(i)) != null)
                names.add(nameOf(a.getItem(i)));
        return names;
    }

    /** Opens the room's documents tab and the named document in the viewer. */
    private View openDocument(String name) {
        openRoomTab(R.id.tr_documents_button);
        View docs = shown(TransactionDocumentsFragment.TAG);
        waitUntil("documents", () -> docNames(docs).contains(name));
        AdapterView<?> list = listIn(docs);
        for (int i = 0; i < list.getCount(); i++) {
            Object item;
            try {
                // getItemAtPosition can throw on header or filler positions, so those positions
                // are skipped rather than failing the search.
                item = list.getItemAtPosition(i);
            } catch (RuntimeException headerOrFiller) {
                continue;
            }
            if (name.equals(nameOf(item))) {
                // Clicks with a null view and id 0, then waits for the viewer fragment.
                list.performItemClick(null, i, 0);
                return shown(DocumentMainFragment.TAG);
            }
        }
        throw new AssertionError("no document " + name);
    }

    /** Taps the button, then the item of its quick-action pop-up with the given title. */
    private static void quickAction(View button, String title) {
        // The lambda both acts and checks: it taps the button, looks in the latest pop-up for a
        // TextView with the exact title, and returns performClick's result, or false when no such
        // item exists yet.
        waitUntil("action " + title, () -> {
            button.performClick();
            View track = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int i = 0; track instanceof ViewGroup && i < ((ViewGroup) track).getChildCount(); i++) {
                View item = ((ViewGroup) track).getChildAt(i);
                if (item instanceof TextView && title.equals(((TextView) item).getText().toString()))
                    return item.performClick();
            }
            return false;
        });
    }

    private static boolean docAccess(String documentId, String email) {
        try {
            // Returns the flag of the first user with that e-mail; a user missing from the sharing
            // view counts as no access.
            for (UserEntity u : new GetSharingViewForDocumentCommand(documentId).execute())
                if (email.equals(u.getEmail()))
                    return u.isHasAccess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** The checklist slot the server holds the given document in, or null. */
    private static TaskDocumentEntity taskDoc(String documentId) {
        try {
            // Only element 0 of each GetTaskListCommand result is scanned, and the first slot
            // holding the document id is returned across all tasks.
            for (TaskListEntity l : new GetTaskListsForRoomCommand(ROOM).execute())
                for (TaskEntity t : new GetTaskListCommand(l.getTaskListId()).execute().get(0).getTasks())
                    for (TaskDocumentEntity d : t.getDocuments())
                        if (documentId.equals(d.getDocumentId()))
                            return d;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * Throws AssertionError rather than returning null when the e-mail is not a member, so callers
     * never see null.
     */
    private UserEntity member(String email) throws Exception {
        for (UserEntity u : new GetUsersInRoomCommand(ROOM).execute())
            if (email.equals(u.getEmail()))
                return u;
        throw new AssertionError(email + " is not in the room");
    }

    private String text(int id) {
        return main.getString(id);
    }

    private static String dialogMessage() {
        // Reads only the most recent dialog; returns null when there is none or it has no message
        // view.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(R.id.message_textview);
        return message == null ? null : message.getText().toString();
    }

    private Fragment fragment(String tag) {
        // A one-element array lets the lambda hand back the fragment it found; the wait lasts
        // until the fragment exists and its view has been created.
        Fragment[] f = new Fragment[1];
        waitUntil(tag, () -> (f[0] = find(main.getSupportFragmentManager(), tag)) != null && f[0].getView() != null);
        return f[0];
    }

    private static Fragment find(android.support.v4.app.FragmentManager fm, String tag) {
        // Looks in this manager first, then depth-first through the child managers of added
        // fragments; the null check covers a getFragments() that returns null.
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null)
            return f;
        for (Fragment c : fm.getFragments() == null ? java.util.Collections.<Fragment>emptyList() : fm.getFragments())
            if (c != null && c.isAdded() && (f = find(c.getChildFragmentManager(), tag)) != null)
                return f;
        return null;
    }

    private View shown(String tag) {
        // Waits through fragment(), so the returned view is never null.
        return fragment(tag).getView();
    }

    /** The visible list (grid or sticky list) under the root. */
    private static AdapterView<?> listIn(View root) {
        View grid = root.findViewById(R.id.grid_view);
        // A visible grid takes precedence; otherwise the list view is used.
        if (grid != null && grid.getVisibility() == View.VISIBLE)
            return (AdapterView<?>) grid;
        View list = root.findViewById(R.id.list_view);
        // A sticky list is unwrapped to its inner list so positions, items and clicks address the
        // real rows.
        return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (AdapterView<?>) list;
    }

    private static void clickRow(AdapterView<?> list, Predicate<Object> which) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && which.test(item)) {
                // Clicks the first matching non-null row, passing that row's item id; fails when
                // none matches.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    private static AdapterView<?> popupList() {
        // Reads the most recently shown pop-up window and unwraps its sticky list of elements.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((StickyListHeadersListView) content.findViewById(R.id.elements_list)).getWrappedList();
    }
}
