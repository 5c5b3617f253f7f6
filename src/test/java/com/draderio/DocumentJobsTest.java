/*
 * Robolectric end-to-end tests for a document's viewer and the actions in its menus, reached
 * mostly from the inbox. Each test signs in, puts documents on the server, drives the screens by
 * clicking views and picking pop-up or dialog entries, then checks both the screen and what the
 * server now holds by running command objects directly. The server-reading helpers first wait
 * until background tasks are idle, so their answers reflect requests the screens have already
 * sent. open or openIn lead to the viewer, more picks an entry of its menu, and confirm presses
 * the newest confirmation. An after-test hook drains the main looper before the next test.
 */
package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.adapter.DocumentsAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.GetDocumentsInFolderCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.fragments.DocumentFragment;
import com.draderio.fragments.TransactionDocumentsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.draderio.InboxDocsJobsTest.alertMessage;
import static com.draderio.InboxDocsJobsTest.clickText;
import static com.draderio.InboxDocsJobsTest.dialog;
import static com.draderio.InboxDocsJobsTest.fragment;
import static com.draderio.InboxDocsJobsTest.latestPopup;
import static com.draderio.InboxDocsJobsTest.list;
import static com.draderio.InboxDocsJobsTest.listView;
import static com.draderio.InboxDocsJobsTest.names;
import static com.draderio.InboxDocsJobsTest.text;
import static com.draderio.InboxDocsJobsTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17–J26: a document's viewer and actions, reached from the inbox (shared/jobs.md E). */
public class DocumentJobsTest extends JobTestBase {

    /**
     * Uploads a three-page PDF and opens it. The web preview must load, and the thumbnail button
     * must swap it for a strip of exactly three pages. Tapping position 2, the third page, must
     * bring the web view back.
     */
    @Test
    public void j17_openDocumentWithPageThumbnails() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 3);
        View viewer = open(main, "Contract");
        assertEquals("Contract", text(viewer, R.id.title));
        WebView web = (WebView) viewer.findViewById(R.id.webview);
        // Any recorded URL counts as a loaded preview; which URL it is is not checked.
        waitUntil("preview", () -> shadowOf(web).getLastLoadedUrl() != null);
        viewer.findViewById(R.id.thumbnail).performClick();
        AdapterView<?> pages = (AdapterView<?>) viewer.findViewById(R.id.thumbnail_view);
        // The count of 3 matches the pages given to upload above, so the adapter must list one
        // entry per page.
        waitUntil("page thumbnails", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // The visibility switch is checked on the strip's parent container, not on the AdapterView
        // itself.
        assertTrue(((View) pages.getParent()).getVisibility() == View.VISIBLE && web.getVisibility() == View.GONE);
        pages.performItemClick(null, 2, 0);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * "Open in" must start a system chooser that wraps an ACTION_VIEW intent of PDF type, and its
     * content URI must serve the downloaded bytes.
     */
    @Test
    public void j18_openInAnotherAppOffersTheDownloadedFile() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        viewer.findViewById(R.id.open_in).performClick();
        clickText(latestPopup().getContentView(), main.getString(R.string.open_in));
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-slot array for the assertions that follow.
        waitUntil("app chooser", () -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        byte[] head = new byte[5];
        // read as the other app would (left open: closing a provider's descriptor needs JDK internals here)
        assertEquals(5, main.getContentResolver().openInputStream(view.getData()).read(head));
        // ISO-8859-1 maps each byte to one char, so the five bytes read become exactly five
        // characters to compare with the PDF header.
        assertEquals("%PDF-", new String(head, "ISO-8859-1"));
    }

    /**
     * Rename opens prefilled with the current name. A name of only a space is refused with an
     * alert, and a real name changes both the server copy and the viewer title.
     */
    @Test
    public void j20_renameDocument() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.rename);
        DialogFragment rename = dialog(main, "dialog");
        TextView name = (TextView) rename.getView().findViewById(R.id.rename_name);
        assertEquals("Contract", name.getText().toString());
        // A single space has to be treated as empty, so the dialog's check must ignore whitespace.
        name.setText(" ");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.rename_please_enter_new_name), alertMessage());
        name.setText("Purchase contract");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        // inboxNames sorts, so a one-item list means the old name is gone and nothing was
        // duplicated.
        waitUntil("renamed on the server", () -> inboxNames().equals(List.of("Purchase contract")));
        waitUntil("new title", () -> text(viewer, R.id.title).equals("Purchase contract"));
    }

    /**
     * Deletes one document from its viewer, then the remaining two at once from the inbox's bulk
     * panel. Each deletion needs the menu's Delete and then a confirmation.
     */
    @Test
    public void j21_deleteOneThenManyAfterConfirming() throws Exception {
        MainActivity main = signIn();
        for (String n : new String[] {"A.pdf", "B.pdf", "C.pdf"})
            upload(inboxId(), n, 1);
        View viewer = open(main, "A");
        more(main, viewer, R.string.delete);
        // Delete here is a two-step action: first the menu dialog's entry, then the alert that
        // confirm() presses.
        clickText(dialog(main, "dialog").getView(), main.getString(R.string.delete));
        confirm();
        waitUntil("deleted", () -> inboxNames().equals(List.of("B", "C")));
        InboxDocsJobsTest.quiet();
        // many at once: the bulk panel, select all, delete
        DocumentsAdapter adapter = (DocumentsAdapter) listView(main).getAdapter();
        View inbox = fragment(main, TransactionDocumentsFragment.TAG).getView();
        inbox.findViewById(R.id.bulk_btn).performClick();
        inbox.findViewById(R.id.bulk_all_btn).performClick();
        // Select-all must pick exactly the two documents left after "A" was deleted.
        assertEquals(2, adapter.getSelected().size());
        inbox.findViewById(R.id.document_delete).performClick();
        clickText(dialog(main, "dialog").getView(), main.getString(R.string.delete));
        confirm();
        waitUntil("all deleted", () -> inboxNames().isEmpty());
    }

    /**
     * Builds a signed room document whose signer (user id 12) carries a photo ID with location, IP
     * address and date. The test then walks rooms, documents, the viewer and its activity list,
     * and opens the signer's photo-ID dialog with its map.
     */
    @Test
    public void j19_documentActivityWithSignerPhotoId() throws Exception {
        MainActivity main = signIn();
        // the e-sign job's end: a document signed in the room by Bob, who took a photo ID
        File photo = File.createTempFile("signer", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        com.draderio.core.entity.UserPhotoId id = new com.draderio.core.entity.UserPhotoId();
        id.setUri(android.net.Uri.fromFile(photo));
        id.setPhotoLocation(new com.google.android.gms.maps.model.LatLng(39.78, -89.65));
        id.setIpAddress("203.0.113.7");
        id.setDate(new java.util.Date());
        com.draderio.core.entity.UserEntity bob = new com.draderio.core.entity.UserEntity();
        bob.setId("12");
        bob.setUserPhotoId(id);
        // The envelope id and room "60" tie this document to the room opened below; the user list
        // holds only the signer built above.
        new com.draderio.core.api.AddSignedDocumentToRoomCommand("env-1", "60", "Signed offer", List.of(bob)).execute();
        // the room from the rooms screen, its documents, the document, its activity
        View rooms = fragment(main, com.draderio.fragments.TransactionsRoomsGridFragment.TAG).getView();
        // The profile decides list or grid layout. In list mode the wait needs more than one row,
        // in grid mode any row.
        boolean asList = com.draderio.core.entity.ProfileEntity.isList();
        AdapterView<?> grid = (AdapterView<?>) rooms.findViewById(asList ? R.id.list_view : R.id.grid_view);
        waitUntil("rooms", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > (asList ? 1 : 0));
        // The first RoomEntity is clicked and the loop stops, so header rows are skipped.
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i) instanceof com.draderio.core.entity.RoomEntity) { // the grid also holds header rows
                grid.performItemClick(null, i, 0);
                break;
            }
        // Only waits for the room fragment to appear; the returned fragment is not used.
        fragment(main, com.draderio.fragments.TransactionRoomFragment.TAG);
        main.findViewById(R.id.group_text).performClick(); // the phone's room tabs menu
        AdapterView<?> tabs = InboxDocsJobsTest.popupList();
        // Each tab whose key is the documents button id is clicked; there is no break, so a
        // duplicate key would be clicked twice.
        for (int i = 0; i < tabs.getCount(); i++)
            if (Integer.valueOf(R.id.tr_documents_button).equals(((com.draderio.core.entity.GroupedListItemEntity) tabs.getItemAtPosition(i)).getKey()))
                tabs.performItemClick(null, i, 0);
        View viewer = openIn(main, "Signed offer");
        viewer.findViewById(R.id.document_activity).performClick();
        android.widget.ListView rows = (android.widget.ListView) dialog(main, "closable_dialog").getView().findViewById(R.id.activity_listview);
        // Exactly two rows are expected: position 0 is the signing and position 1 the adding of
        // the document.
        waitUntil("activity rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View signed = rows.getAdapter().getView(0, null, rows), added = rows.getAdapter().getView(1, null, rows);
        assertEquals("signed the document", text(signed, R.id.activity_textview));
        assertEquals(View.GONE, added.findViewById(R.id.signer_photo_camera_btn).getVisibility());
        // The camera button appears only on the row of a signer who has a photo ID, so the signing
        // row shows it and the adding row does not.
        assertEquals(View.VISIBLE, signed.findViewById(R.id.signer_photo_camera_btn).getVisibility());
        signed.findViewById(R.id.signer_photo_camera_btn).performClick();
        DialogFragment photoId = dialog(main, "dialog");
        assertTrue(photoId instanceof com.draderio.dialog.SignerPhotoIdDialog);
        assertEquals("203.0.113.7", text(photoId.getView(), R.id.ip_address));
        // The dialog joins latitude and longitude with "; ", while the map check below
        // concatenates the doubles with "," into "39.78,-89.65".
        assertEquals("39.78; -89.65", text(photoId.getView(), R.id.geographic_coordinates));
        pl.mg6.android.maps.extensions.SupportMapFragment map = (pl.mg6.android.maps.extensions.SupportMapFragment)
                photoId.getChildFragmentManager().findFragmentByTag("map");
        // These assertions run inside the callback, when the map fragment hands over its extended
        // map. They expect one marker centred on the photo's location.
        map.getExtendedMap(new com.draderio.fragments.OnCallBackImpl<pl.mg6.android.maps.extensions.GoogleMap>() {
            @Override
            public void onCallBack(pl.mg6.android.maps.extensions.GoogleMap m) {
                assertEquals(1, m.getMarkers().size());
                assertEquals("39.78,-89.65", m.getCameraPosition().target.latitude + "," + m.getCameraPosition().target.longitude);
            }
        });
    }

    /**
     * Copies the inbox document into the "My Docs" folder, keeping the inbox copy, then moves it
     * to the first listed room. After the move the inbox is empty and room "60" holds it.
     */
    @Test
    public void j22_copyToMyDocsThenMoveToRoom() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.copy);
        View copy = fragment(main, CopyDocumentFragment.TAG).getView();
        copy.findViewById(R.id.copy_my_docs_btn).performClick();
        AdapterView<?> folders = (AdapterView<?>) copy.findViewById(R.id.folders_listview);
        // More than one entry is awaited because the list may hold non-folder rows; the loop below
        // clicks only FolderEntity rows named "My Docs".
        waitUntil("folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() > 1);
        for (int i = 0; i < folders.getCount(); i++)
            if (folders.getItemAtPosition(i) instanceof com.draderio.core.entity.FolderEntity
                    && "My Docs".equals(((com.draderio.core.entity.FolderEntity) folders.getItemAtPosition(i)).getName()))
                folders.performItemClick(null, i, 0);
        waitUntil("copied", () -> docNames(UserData.getInstance().getUser().getMyDocsDefaultFolderId()).equals(List.of("Contract")));
        assertEquals(main.getString(R.string.document_copy_success), alertMessage());
        // Copying must leave the inbox document in place, unlike the move below.
        assertEquals(List.of("Contract"), inboxNames());
        // Move reuses the same CopyDocumentFragment as copy, reached through the other menu entry.
        more(main, viewer, R.string.move);
        copy = fragment(main, CopyDocumentFragment.TAG).getView();
        copy.findViewById(R.id.copy_tr_active_btn).performClick();
        AdapterView<?> rooms = (AdapterView<?>) copy.findViewById(R.id.transactions_listview);
        waitUntil("rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 1);
        // Position 0 of the room list is tapped; the final check then expects the document in room
        // "60".
        rooms.performItemClick(null, 0, 0);
        waitUntil("moved", () -> inboxNames().isEmpty());
        assertEquals(main.getString(R.string.document_move_success), alertMessage());
        List<String> inRoom = new ArrayList<>();
        for (DocumentEntity d : new com.draderio.core.api.GetAccessibleDocumentsCommand("60").execute())
            inRoom.add(d.getName());
        assertEquals(List.of("Contract"), inRoom);
    }

    /**
     * The e-mail dialog refuses an empty recipient field, and names the first bad entry of a
     * semicolon-separated list. A list of two valid addresses is sent, and the server activity
     * joins them with ", ".
     */
    @Test
    public void j23_emailLinksRefusesBadAddresses() throws Exception {
        MainActivity main = signIn();
        String id = upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.email);
        View email = dialog(main, "dialog").getView();
        TextView to = (TextView) email.findViewById(R.id.email_to);
        email.findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.emails_is_required), alertMessage());
        to.setText("bob@example.net; not-an-address");
        email.findViewById(R.id.ok_btn).performClick();
        // email_is_invalid2 is a format string filled with the rejected entry, here the one
        // without an at sign.
        assertEquals(String.format(main.getString(R.string.email_is_invalid2), "not-an-address"), alertMessage());
        to.setText("bob@example.net; sue@example.org");
        email.findViewById(R.id.ok_btn).performClick();
        waitUntil("sent", () -> activity(id).contains("e-mailed a link to bob@example.net, sue@example.org"));
        assertEquals(String.format(main.getString(R.string.email_sent), "bob@example.net, sue@example.org"), alertMessage());
    }

    /**
     * A free account is refused faxing with an alert. After paid(EMAIL) a fresh signIn picks up
     * the paid plan. Then an empty or 25-digit number is refused, and a 10-digit number with a
     * name is sent.
     */
    @Test
    public void j24_faxRefusesBadNumber() throws Exception {
        MainActivity free = signIn();
        String id = upload(inboxId(), "Contract.pdf", 2);
        more(free, open(free, "Contract"), R.string.fax);
        assertEquals(free.getString(R.string.free_user_no_fax), alertMessage());
        paid(EMAIL);
        MainActivity main = signIn();
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.fax);
        DialogFragment fax = dialog(main, "dialog");
        // The free page balance is read before sending so the drop below can be measured: 20
        // pages.
        assertEquals("20", new com.draderio.core.api.GetFreeFaxPagesRemainingCommand().execute().getFreeFaxPagesRemaining());
        com.draderio.widget.FaxEdit number = (com.draderio.widget.FaxEdit) fax.getView().findViewById(R.id.fax_number);
        fax.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.fax_is_required), alertMessage());
        number.setFax("1234567890123456789012345");
        fax.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.fax_is_invalid), alertMessage());
        number.setFax("5550123456");
        ((TextView) fax.getView().findViewById(R.id.fax_name)).setText("Title office");
        fax.getView().findViewById(R.id.ok_btn).performClick();
        waitUntil("faxed", () -> activity(id).contains("faxed the document to Title office"));
        // 20 free pages minus the two pages of the uploaded document leaves "18".
        assertEquals("18", new com.draderio.core.api.GetFreeFaxPagesRemainingCommand().execute().getFreeFaxPagesRemaining());
    }

    /**
     * Edits a three-page PDF: drops page 0, selects the remaining pages and rotates them right,
     * then saves as a new document. The proposed name is "<name> - <copy>", a blank name is
     * refused, and the saved copy has 2 pages while the original stays.
     */
    @Test
    public void j25_editPdfDropsAndTurnsPages() throws Exception {
        paid(EMAIL);
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 3);
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.edit);
        waitUntil("editor", () -> main.getSupportFragmentManager().findFragmentByTag(DocumentFragment.TAG)
                instanceof com.draderio.fragments.DocumentSplitEditFragment);
        View editor = fragment(main, DocumentFragment.TAG).getView();
        AdapterView<?> pages = (AdapterView<?>) editor.findViewById(R.id.thumbnail_view);
        waitUntil("pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // A real row view is passed here, unlike the other item clicks that pass null, so the
        // editor's listener gets the view it was tapped on.
        pages.performItemClick(pages.getAdapter().getView(0, null, (android.view.ViewGroup) pages), 0, 0);
        editor.findViewById(R.id.remove_page).performClick();
        editor.findViewById(R.id.select_all_btn).performClick();
        editor.findViewById(R.id.right_rotation).performClick();
        editor.findViewById(R.id.save_btn).performClick();
        DialogFragment save = (DialogFragment) newest(main, com.draderio.dialog.SimpleDialogFragment.class);
        TextView name = (TextView) save.getView().findViewById(R.id.new_document_name);
        assertEquals("Contract - " + main.getString(R.string.copy), name.getText().toString());
        name.setText(" ");
        save.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.document_name_is_required), alertMessage());
        name.setText("Contract edited");
        save.getView().findViewById(R.id.ok_btn).performClick();
        waitUntil("edited copy", () -> inboxNames().equals(List.of("Contract", "Contract edited")));
        // Three pages minus the one removed gives 2 thumbnails on the server.
        assertEquals(2, new com.draderio.core.api.GetDocumentThumbnailsCommand(docId("Contract edited")).execute().size());
    }

    /**
     * Combine needs two files: with one selected it shows an error. With both selected it asks for
     * a name, refuses a blank one, and creates a document of 1 + 2 = 3 pages that also appears in
     * the list.
     */
    @Test
    public void j26_combinePdfsNeedsTwo() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Offer.pdf", 1);
        upload(inboxId(), "Addendum.pdf", 2);
        click(main, R.id.inbox);
        DocumentsAdapter adapter = list(main, TransactionDocumentsFragment.TAG);
        waitUntil("documents", () -> names(adapter).size() == 2);
        InboxDocsJobsTest.quiet();
        View inbox = fragment(main, TransactionDocumentsFragment.TAG).getView();
        inbox.findViewById(R.id.bulk_btn).performClick();
        // The inbox list is a sticky-header list, so the click goes to its wrapped ListView at
        // position 0.
        listView(main).getWrappedList().performItemClick(null, 0, 0);
        inbox.findViewById(R.id.document_merge).performClick();
        assertEquals(main.getString(R.string.error_combine_select_2_compatible_files), alertMessage());
        inbox.findViewById(R.id.bulk_all_btn).performClick();
        inbox.findViewById(R.id.document_merge).performClick();
        DialogFragment combine = (DialogFragment) newest(main, com.draderio.dialog.CombineDocumentDialog.class);
        combine.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.document_name_is_required), alertMessage());
        ((TextView) combine.getView().findViewById(R.id.new_document_name)).setText("Offer package");
        combine.getView().findViewById(R.id.ok_btn).performClick();
        waitUntil("combined", () -> inboxNames().contains("Offer package"));
        assertEquals(3, new com.draderio.core.api.GetDocumentThumbnailsCommand(docId("Offer package")).execute().size());
        waitUntil("listed", () -> names(adapter).contains("Offer package"));
    }

    // ---- helpers ----------------------------------------------------------------------------
    /** Lets the last replies land and the screens draw them while the user is still signed in. */
    @org.junit.After
    public void drawLastReplies() {
        // settle() runs first, then the main looper clock is advanced one second so delayed posts
        // due within it also run.
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }


    /**
     * Reads the inbox folder of the user signIn stored in UserData; it is only valid after signing
     * in.
     */
    static String inboxId() {
        return UserData.getInstance().getUser().getInboxFolderId();
    }

    /** Names of the inbox documents as the server now holds them. */
    static List<String> inboxNames() {
        return docNames(inboxId());
    }

    /**
     * Waits for the background pool to go idle so pending requests are on the server, then lists
     * the folder's names. Command failures become AssertionError so lambdas passed to waitUntil
     * can call it.
     */
    static List<String> docNames(String folderId) {
        waitUntil("background tasks", InboxDocsJobsTest::poolIdle);
        List<String> l = new ArrayList<>();
        try {
            for (DocumentEntity d : new GetDocumentsInFolderCommand(folderId).execute())
                l.add(d.getName());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Sorting makes comparisons with List.of independent of the server's order, e.g. ["C",
        // "B"] becomes ["B", "C"].
        java.util.Collections.sort(l);
        return l;
    }

    /**
     * Returns the id of the first inbox document with exactly this name; unlike docNames it does
     * not wait for background tasks.
     */
    static String docId(String name) throws Exception {
        for (DocumentEntity d : new GetDocumentsInFolderCommand(inboxId()).execute())
            if (d.getName().equals(name))
                return d.getId();
        throw new AssertionError("no document " + name);
    }

    /** A document's activity lines as the server now holds them. */
    static List<String> activity(String documentId) {
        // Same wait as docNames, but lines keep the server's order and callers test them with
        // contains.
        waitUntil("background tasks", InboxDocsJobsTest::poolIdle);
        List<String> l = new ArrayList<>();
        try {
            for (com.draderio.core.entity.ActivityEntity a : (com.draderio.core.entity.ActivityArrayList)
                    new com.draderio.core.api.GetDocumentActivityCommand(documentId).execute())
                l.add(a.getAction());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return l;
    }

    /** The fragment of that type added last. */
    static Fragment newest(MainActivity main, Class<?> type) {
        // The loop keeps overwriting f[0], so the matching fragment that comes last in
        // getFragments() wins; fragments without a view are ignored.
        Fragment[] f = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments())
                if (type.isInstance(x) && x.getView() != null)
                    f[0] = x;
            return f[0] != null;
        });
        return f[0];
    }

    /** Opens the inbox and taps the document, returning the viewer. */
    static View open(MainActivity main, String name) {
        click(main, R.id.inbox);
        return openIn(main, name);
    }

    /** Taps the document in the documents list shown, returning the viewer. */
    static View openIn(MainActivity main, String name) {
        // Waits until the name is listed, then clicks the wrapped list at the adapter's index for
        // every DocumentEntity with that name.
        DocumentsAdapter adapter = list(main, TransactionDocumentsFragment.TAG);
        waitUntil("document " + name, () -> names(adapter).contains(name));
        InboxDocsJobsTest.quiet();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof DocumentEntity && name.equals(((DocumentEntity) adapter.getItem(i)).getName()))
                listView(main).getWrappedList().performItemClick(null, i, 0);
        Fragment doc = fragment(main, DocumentFragment.TAG);
        // A click listener on the "more" button is taken as the sign that the viewer has finished
        // setting itself up.
        waitUntil("viewer", () -> doc.getView().findViewById(R.id.document_more) != null
                && doc.getView().findViewById(R.id.document_more).hasOnClickListeners());
        return doc.getView();
    }

    /** An item of the viewer's "more" menu. */
    static void more(MainActivity main, View viewer, int item) {
        // Opens the viewer's more menu and picks the entry whose text is the given string
        // resource.
        viewer.findViewById(R.id.document_more).performClick();
        clickText(latestPopup().getContentView(), main.getString(item));
    }

    /** The positive button of the confirmation shown last. */
    static void confirm() {
        // Walks shown dialogs newest first and presses the first showing AlertDialog that has a
        // positive button; if none qualifies the test fails.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return;
            }
        throw new AssertionError("no confirmation shown");
    }
}
