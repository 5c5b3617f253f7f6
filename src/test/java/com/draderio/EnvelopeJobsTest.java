/*
 * Robolectric tests for the envelopes of room "60". Each test builds server state with command
 * objects (a company document copied into the room, an envelope, its documents and recipients),
 * then drives the room's envelopes tab, the envelope screen and its dialogs. Results are checked
 * against GetEnvelopeDetailCommand. This class brings its own fragment, dialog, click and text
 * helpers, keyed by class and view id. The fragment helper searches the whole fragment tree, child
 * managers included. Rows are read from adapters that dialogs keep in static fields or, for the
 * grid, through reflection. The sending page is imitated by fetching its HTML, following a link
 * found by regex and calling the web view client's callbacks by hand.
 */
package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.adapter.EnvelopPeopleListAdapter;
import com.draderio.adapter.EnvelopeDocumentsListAdapter;
import com.draderio.adapter.EnvelopesAdapter;
import com.draderio.core.api.AddEnvelopeDocumentCommand;
import com.draderio.core.api.AddEnvelopeUserCommand;
import com.draderio.core.api.CopyZipFormDocumentsToDraderioCommand;
import com.draderio.core.api.LinkZipFormMemberCommand;
import com.draderio.core.api.CopyDocumentsCommand;
import com.draderio.core.api.CreateEnvelopeCommand;
import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.core.api.GetEnvelopeDetailCommand;
import com.draderio.core.api.GetEnvelopesInRoomCommand;
import com.draderio.core.api.GetRoomDetailCommand;
import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.EnvelopeStatus;
import com.draderio.core.entity.ZipDocumentEntity;
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.dialog.AssignRolesDialog;
import com.draderio.dialog.CreateEnvelopeDialog;
import com.draderio.dialog.DeleteEnvelopeDialog;
import com.draderio.dialog.EditEnvelopeDetailsDialog;
import com.draderio.dialog.EnvelopeDocumentDialog;
import com.draderio.dialog.EnvelopeEmailDialog;
import com.draderio.dialog.EnvelopePeopleDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.dialog.PreTaggedConfirmDialog;
import com.draderio.dialog.SimpleListDialogFragment;
import com.draderio.fragments.DocuSignFragment;
import com.draderio.fragments.EnvelopeFragment;
import com.draderio.fragments.TransactionEnvelopeGridFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.draderio.widget.CellControl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60–J65: a room's envelopes (shared/jobs.md J). */
public class EnvelopeJobsTest extends JobTestBase {

    /**
     * Room id that every server-side setup and check in this class uses.
     */
    static final String ROOM = "60";

    /**
     * With one envelope on the server, the grid shows one row. Opening it shows the envelope's
     * name, the status "Draft" and the copied document's file name.
     */
    @Test
    public void j60_browseEnvelopesAndOpenOne() throws Exception {
        MainActivity main = signIn();
        String eid = envelopeWithDocument("Offer");
        TransactionEnvelopeGridFragment grid = openEnvelopes(main);
        waitUntil("envelope row", () -> envelopes(grid).getCount() == 1);
        EnvelopeFragment env = openItem(main, grid, 0);
        // The envelope's document list is a plain ViewGroup filled with child views, so its child
        // count is what shows the detail has loaded.
        waitUntil("envelope detail", () -> ((android.view.ViewGroup) env.getView().findViewById(R.id.envelope_doc_listview)).getChildCount() == 1);
        assertEquals("Offer", text(env.getView(), R.id.envelope_name));
        assertEquals("Draft", text(env.getView(), R.id.envelope_status_text));
        assertEquals("Listing agreement.pdf", text(env.getView().findViewById(R.id.envelope_doc_listview), R.id.document_name));
    }

    /**
     * A free account gets the upgrade alert on "add envelope". A paid account without an e-sign
     * login must link one first, then can create and edit. Empty name and subject are refused with
     * alerts naming the field, and the edit must reach both the screen and the server.
     */
    @Test
    public void j61_createAndEditEnvelope() throws Exception {
        MainActivity free = signIn();
        click(openEnvelopes(free).getView(), R.id.tr_add_envelope);
        assertEquals(free.getString(R.string.upgrade_your_account_text), InboxDocsJobsTest.alertMessage());
        paid(EMAIL);
        MainActivity main = signIn();
        TransactionEnvelopeGridFragment grid = openEnvelopes(main);
        // no e-sign login yet: the link dialog comes first
        click(grid.getView(), R.id.tr_add_envelope);
        LinkDocuSignDialog link = dialog(main, LinkDocuSignDialog.class);
        ((EditText) link.getView().findViewById(R.id.email)).setText("signer@example.com");
        ((EditText) link.getView().findViewById(R.id.password)).setText("signer-pass");
        click(link.getView(), R.id.ok_btn);
        // The link dialog removing itself is the sign that the login was accepted.
        waitUntil("link", () -> !link.isAdded());
        click(grid.getView(), R.id.tr_add_envelope);
        CreateEnvelopeDialog create = dialog(main, CreateEnvelopeDialog.class);
        // The name cell's first child must have a text size below 200 before anything is typed.
        assertTrue(((TextView) ((CellControl) create.getView().findViewById(R.id.envelope_name)).getChildAt(0)).getTextSize() < 200);
        click(create.getView(), R.id.ok_btn);
        assertTrue(alertText().contains(main.getString(R.string.name)));
        ((CellControl) create.getView().findViewById(R.id.envelope_name)).getDataEditText().setText("Counter offer");
        click(create.getView(), R.id.ok_btn);
        EnvelopeFragment env = fragment(main, EnvelopeFragment.class);
        // The new envelope's e-mail subject shows the name just entered, which is how the test
        // knows the envelope screen has opened on it.
        waitUntil("new envelope", () -> "Counter offer".equals(text(env.getView(), R.id.email_subject)));
        click(env.getView(), R.id.envelope_info);
        EditEnvelopeDetailsDialog edit = dialog(main, EditEnvelopeDetailsDialog.class);
        ((EditText) edit.getView().findViewById(R.id.email_subject)).setText("");
        click(edit.getView(), R.id.ok_btn);
        assertTrue(alertText().contains(main.getString(R.string.subject)));
        ((EditText) edit.getView().findViewById(R.id.envelope_name)).setText("Final offer");
        ((EditText) edit.getView().findViewById(R.id.email_subject)).setText("Please sign");
        ((EditText) edit.getView().findViewById(R.id.email_message)).setText("Thanks");
        click(edit.getView(), R.id.ok_btn);
        waitUntil("edit saved", () -> !edit.isAdded());
        assertEquals("Final offer", text(env.getView(), R.id.envelope_name));
        // get(0) is the only envelope in the room at this point.
        EnvelopeEntity saved = new GetEnvelopesInRoomCommand(ROOM).execute().get(0);
        assertEquals("Final offer", saved.getName());
        assertEquals("Thanks", saved.getEmailMessage());
    }

    /**
     * Copies the company document a second time so the room has two documents. The test adds the
     * one missing from the envelope, moves it to position 1, reopens the dialog and takes the
     * first one off, leaving only the moved one.
     */
    @Test
    public void j62_addRemoveReorderDocuments() throws Exception {
        MainActivity main = signIn();
        String eid = envelopeWithDocument("Offer");
        new CopyDocumentsCommand("21", ROOM, DestinationType.Room, false).execute();
        EnvelopeFragment env = openFirstEnvelope(main);
        click(env.getView(), R.id.envelope_add_documents_text_view);
        EnvelopeDocumentDialog docs = dialog(main, EnvelopeDocumentDialog.class);
        // first is the document already in the envelope. The loop keeps the last other id, so if
        // none exists second stays null and docRow fails with "no row".
        String first = docIds(eid).get(0), second = null;
        for (int i = 0; i < EnvelopeDocumentDialog.envelopeDocumentsListAdapter.getCount(); i++)
            if (!EnvelopeDocumentDialog.envelopeDocumentsListAdapter.getItem(i).getId().equals(first))
                second = EnvelopeDocumentDialog.envelopeDocumentsListAdapter.getItem(i).getId();
        docRow(second).findViewById(R.id.add_icon).performClick();
        String added = second;
        // The add icon turning into the "switch on" drawable is how the dialog shows that the
        // document is now in the envelope.
        waitUntil("added", () -> switchOn(docRow(added)));
        assertEquals(2, docIds(eid).size());
        click(docs.getView(), R.id.ok_btn);
        ViewGroup rows = (ViewGroup) env.getView().findViewById(R.id.envelope_doc_listview);
        assertEquals(2, rows.getChildCount());
        // the second document moves to position 1
        click(rows.getChildAt(1), R.id.position);
        // Picking "Position 1" must reorder the envelope on the server, which the wait below
        // checks through the first id of docIds.
        clickPopupItem("Position 1");
        String moved = second;
        waitUntil("moved", () -> docIds(eid).get(0).equals(moved));
        assertEquals("1", text(((ViewGroup) env.getView().findViewById(R.id.envelope_doc_listview)).getChildAt(0), R.id.position));
        click(env.getView(), R.id.envelope_add_documents_text_view);
        // The old dialog must be gone and a newly added one found, so rows are read from the fresh
        // adapter.
        waitUntil("documents again", () -> !docs.isAdded() && dialog(main, EnvelopeDocumentDialog.class) != null);
        docRow(first).findViewById(R.id.add_icon).performClick();
        waitUntil("removed", () -> !switchOn(docRow(first)));
        assertEquals(java.util.List.of(moved), docIds(eid));
    }

    /**
     * Adds two people as signers through each row's add pop-up; the second one added must start at
     * routing order 1. The test then turns one into a carbon copy, moves that person to position 2
     * and gives them an own message, and finally removes the other.
     */
    @Test
    public void j63_recipientsOrderAndMessages() throws Exception {
        MainActivity main = signIn();
        String eid = envelopeWithDocument("Offer");
        EnvelopeFragment env = openFirstEnvelope(main);
        click(env.getView(), R.id.envelope_add_recipients_text_view);
        EnvelopePeopleDialog people = dialog(main, EnvelopePeopleDialog.class);
        peopleRow("Bob").findViewById(R.id.add_icon).performClick();
        clickPopupItem("Signer");
        waitUntil("Bob added", () -> action("Bob").equals("Signer"));
        peopleRow("Ann").findViewById(R.id.add_icon).performClick();
        clickPopupItem("Signer");
        waitUntil("Ann added", () -> action("Ann").equals("Signer"));
        assertEquals(2, recipients(eid).size());
        assertEquals(1, (int) recipient(eid, "Ann").getRoutingOrder()); // as the dialog shows a new recipient
        // tapping Bob's row changes his type
        ListView list = (ListView) people.getView().findViewById(R.id.people_listview);
        int bob = peopleIndex("Bob");
        // The row position is passed both as position and as id.
        list.performItemClick(peopleRow("Bob"), bob, bob);
        clickPopupItem("Carbon copy");
        waitUntil("Bob copied", () -> action("Bob").equals("Carbon copy"));
        // Choosing "Carbon copy" is stored on the server as the type id "carboncopy".
        assertEquals("carboncopy", recipient(eid, "Bob").getTypeId());
        click(people.getView(), R.id.ok_btn);
        ViewGroup rows = (ViewGroup) env.getView().findViewById(R.id.envelope_users_listview);
        assertEquals(2, rows.getChildCount());
        click(userRow(rows, "Bob Baker"), R.id.position);
        clickPopupItem("Position 2");
        waitUntil("Bob second", () -> text(userRow(rows, "Bob Baker"), R.id.position).equals("2"));
        assertEquals(2, (int) recipient(eid, "Bob").getRoutingOrder());
        click(userRow(rows, "Bob Baker"), R.id.background_img);
        EnvelopeEmailDialog mail = dialog(main, EnvelopeEmailDialog.class);
        ((TextView) mail.getView().findViewById(R.id.email_text)).setText("Keep a copy");
        click(mail.getView(), R.id.ok_btn);
        waitUntil("message", () -> !mail.isAdded());
        assertEquals("Keep a copy", recipient(eid, "Bob").getEmailMessage());
        // Once a recipient has an own message, the row's message cell shows the "edit" string.
        assertEquals(main.getString(R.string.edit), text(userRow(rows, "Bob Baker"), R.id.message));
        // Ann is taken off again
        click(env.getView(), R.id.envelope_add_recipients_text_view);
        waitUntil("people again", () -> !people.isAdded() && dialog(main, EnvelopePeopleDialog.class) != null);
        peopleRow("Ann").findViewById(R.id.add_icon).performClick();
        // action() is empty only when both the action and phone action labels are empty, meaning
        // the person is no longer a recipient.
        waitUntil("Ann removed", () -> action("Ann").isEmpty());
        assertEquals(1, recipients(eid).size());
    }

    /**
     * Builds an envelope of three documents: the listing agreement, a pre-tagged form with role
     * Buyer and a scan whose extension is in capitals. User "12" is added as signer. Sending asks
     * to map the role to a signer and to confirm the pre-tagged document, then opens the sending
     * page. "Save for later" leaves it waiting to be sent; a second opening with "Send" sends it,
     * closes the page and makes the room no longer deletable.
     */
    @Test
    public void j64_sendWithRolesThenReopen() throws Exception {
        MainActivity main = signIn();
        String eid = envelopeWithDocument("Offer");
        // a pre-tagged zipForm document (role Buyer) joins the untagged one; Bob signs
        new LinkZipFormMemberCommand("zfagent", "zip123").execute();
        new CopyZipFormDocumentsToDraderioCommand(ROOM, java.util.Set.of(
                new ZipDocumentEntity("Lead paint disclosure", "70", "72", "1", "d4e5f6", ""))).execute();
        // and a scan whose extension is in capitals
        java.io.File scan = java.io.File.createTempFile("scan", ".pdf");
        // PDFBox writes a one-page blank PDF to the temp file; try-with-resources closes the
        // document after saving.
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            pdf.save(scan);
        }
        new com.draderio.core.api.AddDocumentToRoomCommand(scan, "Scan.PDF", ROOM).execute();
        // Only the two new documents are added here; envelopeWithDocument already put the listing
        // agreement in.
        for (DocumentEntity d : new GetAccessibleDocumentsCommand(ROOM).execute())
            if (d.getName().startsWith("Lead") || d.getName().startsWith("Scan"))
                new AddEnvelopeDocumentCommand(eid, d.getId()).execute();
        new AddEnvelopeUserCommand(eid, "12", "signer").execute();
        EnvelopeFragment env = openFirstEnvelope(main);
        waitUntil("documents", () -> ((ViewGroup) env.getView().findViewById(R.id.envelope_doc_listview)).getChildCount() == 3);
        assertEquals(main.getString(R.string.submit_to_docusign), text(env.getView(), R.id.go_to_docusign));
        click(env.getView(), R.id.go_to_docusign);
        AssignRolesDialog roles = dialog(main, AssignRolesDialog.class);
        ListView roleList = (ListView) roles.getView().findViewById(R.id.assign_roles_list);
        // The role list shows the pre-tagged form's role first, and tapping it opens the signer
        // list whose first entry is picked.
        assertEquals("Buyer", roleList.getAdapter().getItem(0));
        roleList.performItemClick(null, 0, 0);
        SimpleListDialogFragment signers = dialog(main, SimpleListDialogFragment.class);
        ListView signerList = (ListView) signers.getView().findViewById(R.id.spinner_listview);
        signerList.performItemClick(null, 0, 0);
        click(roles.getView(), R.id.ok_btn);
        PreTaggedConfirmDialog confirm = dialog(main, PreTaggedConfirmDialog.class);
        click(confirm.getView(), R.id.ok_btn);
        // the sending page: "Save for later" keeps it waiting to be sent
        DocuSignFragment page = fragment(main, DocuSignFragment.class);
        // The role is stored as soon as the sending page opens, before any link on it is followed.
        assertEquals("Buyer", recipient(eid, "Bob").getRole().getName());
        pageLink(page, "Save for later");
        waitUntil("reloaded", () -> text(env.getView(), R.id.go_to_docusign).equals(main.getString(R.string.go_to_docusign)));
        assertEquals(EnvelopeStatus.SentToDocuSign, detail(eid).getEnvelopeStatus());
        // reopened and sent
        click(env.getView(), R.id.go_to_docusign);
        DocuSignFragment again = fragment(main, DocuSignFragment.class);
        // Reopening creates a new page fragment rather than reusing the saved one.
        assertTrue(again != page);
        pageLink(again, "Send");
        assertTrue(alertText().equals(main.getString(R.string.send_envelope_text)));
        assertEquals(EnvelopeStatus.SentForESignature, detail(eid).getEnvelopeStatus());
        // After sending, no fragment with the sending page's tag may still be added.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(DocuSignFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(DocuSignFragment.TAG).isAdded());
        assertFalse(new GetRoomDetailCommand(ROOM).execute().get(0).isCanDelete()); // still so after a reload
    }

    @Test
    public void j65_deleteEnvelope() throws Exception {
        MainActivity main = signIn();
        envelopeWithDocument("Offer");
        EnvelopeFragment env = openFirstEnvelope(main);
        click(env.getView(), R.id.envelope_delete);
        DeleteEnvelopeDialog confirm = dialog(main, DeleteEnvelopeDialog.class);
        assertEquals("Offer", text(confirm.getView(), R.id.envelope_name_textview));
        ViewGroup buttons = (ViewGroup) confirm.getView().findViewById(R.id.buttons);
        assertTrue(((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick());
        // Clicking the dialog's first button must have hit a listener. The grid must then be
        // visible again and empty, with the server holding no envelope.
        TransactionEnvelopeGridFragment grid = fragment(main, TransactionEnvelopeGridFragment.class);
        waitUntil("list empty", () -> grid.isVisible() && envelopes(grid).getCount() == 0);
        assertEquals(0, new GetEnvelopesInRoomCommand(ROOM).execute().size());
    }

    // ---- helpers ----

    /** A room envelope holding the company's listing agreement, copied into the room. */
    static String envelopeWithDocument(String name) throws Exception {
        // Copies company document "21" into the room and takes item 0 of the accessible documents
        // as the one to add. The envelope gets the given name and the subject "Please sign".
        new CopyDocumentsCommand("21", ROOM, DestinationType.Room, false).execute();
        String doc = new GetAccessibleDocumentsCommand(ROOM).execute().get(0).getId();
        String eid = new CreateEnvelopeCommand(ROOM, name, "Please sign").execute().getEnvelopeId();
        new AddEnvelopeDocumentCommand(eid, doc).execute();
        return eid;
    }

    /** J29's path to the room (first card), then its envelopes tab. */
    static TransactionEnvelopeGridFragment openEnvelopes(MainActivity main) {
        // Waits on the rooms grid's static adapter, taps its first card, then waits for the room's
        // envelopes button to exist before tapping it.
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        Fragment rooms = fragment(main, TransactionsRoomsGridFragment.class);
        clickItem(rooms.getView(), TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0));
        waitUntil("room", () -> main.findViewById(R.id.tr_envelopes_button) != null);
        main.findViewById(R.id.tr_envelopes_button).performClick();
        return fragment(main, TransactionEnvelopeGridFragment.class);
    }

    /**
     * Reads the fragment's private envelopesAdapter field by reflection; any lookup failure
     * becomes an AssertionError.
     */
    static EnvelopesAdapter envelopes(TransactionEnvelopeGridFragment f) {
        try {
            java.lang.reflect.Field a = TransactionEnvelopeGridFragment.class.getDeclaredField("envelopesAdapter");
            a.setAccessible(true);
            return (EnvelopesAdapter) a.get(f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static EnvelopeFragment openItem(MainActivity main, TransactionEnvelopeGridFragment f, int pos) {
        clickItem(f.getView(), envelopes(f).getItem(pos));
        return fragment(main, EnvelopeFragment.class);
    }

    /**
     * Returns the first of grid_view and list_view that is an AdapterView and visible, or null
     * when neither is.
     */
    static AdapterView<?> visibleList(View root) {
        for (int id : new int[] {R.id.grid_view, R.id.list_view}) {
            View v = root.findViewById(id);
            if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE)
                return (AdapterView<?>) v;
        }
        return null;
    }

    /** Taps the row or card showing the adapter's item (grids and lists may wrap the adapter with headers). */
    static void clickItem(View root, Object item) {
        // Items are compared by identity on the view's own adapter, which may be a header-wrapping
        // one, so the position found is the view's position.
        AdapterView<?> list = visibleList(root);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++)
            if (list.getAdapter().getItem(pos) == item) {
                // performItemClick returns true only when an item click listener ran, so the
                // assertion also checks the row was wired.
                assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
                return;
            }
        throw new AssertionError("no row for " + item);
    }

    static EnvelopeFragment openFirstEnvelope(MainActivity main) {
        TransactionEnvelopeGridFragment grid = openEnvelopes(main);
        waitUntil("envelope row", () -> envelopes(grid).getCount() > 0);
        EnvelopeFragment env = openItem(main, grid, 0);
        // A non-empty status label is what shows the envelope detail has loaded.
        waitUntil("envelope detail", () -> text(env.getView(), R.id.envelope_status_text).length() > 0);
        return env;
    }

    /**
     * Document ids in the order the server returns them, which the reorder checks rely on.
     */
    static java.util.List<String> docIds(String eid) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (EnvelopeDocumentEntity d : detail(eid).getEnvelopeDocuments())
            l.add(d.getDocumentId());
        return l;
    }

    static java.util.List<EnvelopeUserEntity> recipients(String eid) {
        return detail(eid).getEnvelopeUsers();
    }

    static EnvelopeEntity detail(String eid) {
        try {
            return new GetEnvelopeDetailCommand(eid).execute().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a fresh row from the document dialog's static adapter, with a throwaway ListView as
     * parent, so it reflects the adapter's current state.
     */
    static View docRow(String documentId) {
        EnvelopeDocumentsListAdapter a = EnvelopeDocumentDialog.envelopeDocumentsListAdapter;
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i).getId().equals(documentId))
                return a.getView(i, null, new android.widget.ListView(RuntimeEnvironment.getApplication()));
        throw new AssertionError("no row for document " + documentId);
    }

    static int peopleIndex(String firstName) {
        EnvelopPeopleListAdapter a = EnvelopePeopleDialog.envelopPeopleListAdapter;
        for (int i = 0; i < a.getCount(); i++)
            if (firstName.equals(a.getItem(i).getFirstName()))
                return i;
        throw new AssertionError("no row for " + firstName);
    }

    static View peopleRow(String firstName) {
        return EnvelopePeopleDialog.envelopPeopleListAdapter.getView(peopleIndex(firstName), null,
                new ListView(RuntimeEnvironment.getApplication()));
    }

    static String action(String firstName) {
        View row = peopleRow(firstName);
        return text(row, R.id.action) + text(row, R.id.phone_action);
    }

    /**
     * A row is "on" when its add icon was created from the switch-on drawable resource.
     */
    static boolean switchOn(View row) {
        android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.add_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.android_holo_switch_on;
    }

    static View userRow(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.user_name).equals(name))
                return rows.getChildAt(i);
        throw new AssertionError("no recipient row " + name);
    }

    /**
     * Returns the first recipient whose user name starts with the given first name.
     */
    static EnvelopeUserEntity recipient(String eid, String firstName) {
        for (EnvelopeUserEntity u : recipients(eid))
            if (u.getUserName().startsWith(firstName))
                return u;
        throw new AssertionError("no recipient " + firstName);
    }

    /** Picks an item of the newest pop-up list (sort, position and action pop-ups). */
    static void clickPopupItem(String item) {
        // Takes the newest pop-up window and searches the ListView wrapped by its sticky-header
        // list for an entry with exactly this text.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StickyListHeadersListView l = (StickyListHeadersListView) p.getContentView().findViewById(R.id.elements_list);
        ListView list = l.getWrappedList();
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++)
            if (item.equals(((GroupedListItemEntity) list.getAdapter().getItem(pos)).getText())) {
                assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
                return;
            }
        throw new AssertionError("no pop-up item " + item);
    }

    /** What the sending page does when its link is followed: the server gets the request, the web view client sees the load. */
    static void pageLink(DocuSignFragment page, String link) throws Exception {
        // Fetches the page's HTML from the URL the web view last loaded and finds the first anchor
        // whose text is exactly the link. The link text is placed into the regex as it is.
        WebView web = (WebView) page.getView().findViewById(R.id.webview);
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + link + "</a>").matcher(html);
        assertTrue("no link " + link, m.find());
        // The href comes from HTML, so "&amp;" is turned back into "&" before the URL is fetched.
        String url = m.group(1).replace("&amp;", "&");
        // Fetching the link makes the server act on it. The two client callbacks then give the
        // fragment the same signals a real navigation to that URL would.
        fetch(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 and closes the stream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // The search covers every fragment in the tree. The last match that is added and has a
        // view wins, and the wait lasts until one exists.
        Object[] found = new Object[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : all(a.getSupportFragmentManager()))
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        return fragment(a, type);
    }

    /**
     * Collects fragments depth-first, skipping null entries, and descends only into the child
     * managers of added fragments.
     */
    private static java.util.List<Fragment> all(android.support.v4.app.FragmentManager fm) {
        java.util.List<Fragment> l = new java.util.ArrayList<>();
        if (fm.getFragments() != null)
            for (Fragment f : fm.getFragments())
                if (f != null) {
                    l.add(f);
                    if (f.isAdded())
                        l.addAll(all(f.getChildFragmentManager()));
                }
        return l;
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        // Fails with the id's resource name when the view is missing or its click reached no
        // listener.
        assertTrue("no clickable view " + root.getResources().getResourceEntryName(id), v != null && v.performClick());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest alert (validation messages go through SimpleDialog), closed after reading. */
    static String alertText() {
        // Reads the message of the newest dialog, which must be a showing AlertDialog, then
        // dismisses it so the next check does not read it again.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        String s = text(d.getWindow().getDecorView(), R.id.message_textview);
        d.dismiss();
        return s;
    }
}
