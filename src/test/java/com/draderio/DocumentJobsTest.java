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

    @Test
    public void j17_openDocumentWithPageThumbnails() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 3);
        View viewer = open(main, "Contract");
        assertEquals("Contract", text(viewer, R.id.title));
        WebView web = (WebView) viewer.findViewById(R.id.webview);
        waitUntil("preview", () -> shadowOf(web).getLastLoadedUrl() != null);
        viewer.findViewById(R.id.thumbnail).performClick();
        AdapterView<?> pages = (AdapterView<?>) viewer.findViewById(R.id.thumbnail_view);
        waitUntil("page thumbnails", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        assertTrue(((View) pages.getParent()).getVisibility() == View.VISIBLE && web.getVisibility() == View.GONE);
        pages.performItemClick(null, 2, 0);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void j18_openInAnotherAppOffersTheDownloadedFile() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        viewer.findViewById(R.id.open_in).performClick();
        clickText(latestPopup().getContentView(), main.getString(R.string.open_in));
        Intent[] chooser = new Intent[1];
        waitUntil("app chooser", () -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        byte[] head = new byte[5];
        // read as the other app would (left open: closing a provider's descriptor needs JDK internals here)
        assertEquals(5, main.getContentResolver().openInputStream(view.getData()).read(head));
        assertEquals("%PDF-", new String(head, "ISO-8859-1"));
    }

    @Test
    public void j20_renameDocument() throws Exception {
        MainActivity main = signIn();
        upload(inboxId(), "Contract.pdf", 1);
        View viewer = open(main, "Contract");
        more(main, viewer, R.string.rename);
        DialogFragment rename = dialog(main, "dialog");
        TextView name = (TextView) rename.getView().findViewById(R.id.rename_name);
        assertEquals("Contract", name.getText().toString());
        name.setText(" ");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals(main.getString(R.string.rename_please_enter_new_name), alertMessage());
        name.setText("Purchase contract");
        rename.getView().findViewById(R.id.ok_btn).performClick();
        waitUntil("renamed on the server", () -> inboxNames().equals(List.of("Purchase contract")));
        waitUntil("new title", () -> text(viewer, R.id.title).equals("Purchase contract"));
    }

    @Test
    public void j21_deleteOneThenManyAfterConfirming() throws Exception {
        MainActivity main = signIn();
        for (String n : new String[] {"A.pdf", "B.pdf", "C.pdf"})
            upload(inboxId(), n, 1);
        View viewer = open(main, "A");
        more(main, viewer, R.string.delete);
        clickText(dialog(main, "dialog").getView(), main.getString(R.string.delete));
        confirm();
        waitUntil("deleted", () -> inboxNames().equals(List.of("B", "C")));
        // many at once: the bulk panel, select all, delete
        DocumentsAdapter adapter = (DocumentsAdapter) listView(main).getAdapter();
        View inbox = fragment(main, TransactionDocumentsFragment.TAG).getView();
        inbox.findViewById(R.id.bulk_btn).performClick();
        inbox.findViewById(R.id.bulk_all_btn).performClick();
        assertEquals(2, adapter.getSelected().size());
        inbox.findViewById(R.id.document_delete).performClick();
        clickText(dialog(main, "dialog").getView(), main.getString(R.string.delete));
        confirm();
        waitUntil("all deleted", () -> inboxNames().isEmpty());
    }

    // ---- helpers ----------------------------------------------------------------------------

    static String inboxId() {
        return UserData.getInstance().getUser().getInboxFolderId();
    }

    /** Names of the inbox documents as the server now holds them. */
    static List<String> inboxNames() {
        List<String> l = new ArrayList<>();
        try {
            for (DocumentEntity d : new GetDocumentsInFolderCommand(inboxId()).execute())
                l.add(d.getName());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return l;
    }

    /** Opens the inbox and taps the document, returning the viewer. */
    static View open(MainActivity main, String name) {
        click(main, R.id.inbox);
        DocumentsAdapter adapter = list(main, TransactionDocumentsFragment.TAG);
        waitUntil("document " + name, () -> names(adapter).contains(name));
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof DocumentEntity && name.equals(((DocumentEntity) adapter.getItem(i)).getName()))
                listView(main).getWrappedList().performItemClick(null, i, 0);
        Fragment doc = fragment(main, DocumentFragment.TAG);
        waitUntil("viewer", () -> doc.getView().findViewById(R.id.document_more) != null
                && doc.getView().findViewById(R.id.document_more).hasOnClickListeners());
        return doc.getView();
    }

    /** An item of the viewer's "more" menu. */
    static void more(MainActivity main, View viewer, int item) {
        viewer.findViewById(R.id.document_more).performClick();
        clickText(latestPopup().getContentView(), main.getString(item));
    }

    /** The positive button of the confirmation shown last. */
    static void confirm() {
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
