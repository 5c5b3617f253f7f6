package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.adapter.EnvelopesAdapter;
import com.draderio.core.api.AddEnvelopeDocumentCommand;
import com.draderio.core.api.CopyDocumentsCommand;
import com.draderio.core.api.CreateEnvelopeCommand;
import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.core.api.GetEnvelopeDetailCommand;
import com.draderio.core.api.GetEnvelopesInRoomCommand;
import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.dialog.CreateEnvelopeDialog;
import com.draderio.dialog.EditEnvelopeDetailsDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.fragments.EnvelopeFragment;
import com.draderio.fragments.TransactionEnvelopeGridFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;
import com.draderio.widget.CellControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J60–J65: a room's envelopes (shared/jobs.md J). */
public class EnvelopeJobsTest extends JobTestBase {

    static final String ROOM = "60";

    @Test
    public void j60_browseEnvelopesAndOpenOne() throws Exception {
        MainActivity main = signIn();
        String eid = envelopeWithDocument("Offer");
        TransactionEnvelopeGridFragment grid = openEnvelopes(main);
        waitUntil("envelope row", () -> envelopes(grid).getCount() == 1);
        EnvelopeFragment env = openItem(main, grid, 0);
        waitUntil("envelope detail", () -> ((android.view.ViewGroup) env.getView().findViewById(R.id.envelope_doc_listview)).getChildCount() == 1);
        assertEquals("Offer", text(env.getView(), R.id.envelope_name));
        assertEquals("Draft", text(env.getView(), R.id.envelope_status_text));
        assertEquals("Listing agreement.pdf", text(env.getView().findViewById(R.id.envelope_doc_listview), R.id.document_name));
    }

    @Test
    public void j61_createAndEditEnvelope() throws Exception {
        MainActivity main = signIn();
        TransactionEnvelopeGridFragment grid = openEnvelopes(main);
        // no e-sign login yet: the link dialog comes first
        click(grid.getView(), R.id.tr_add_envelope);
        LinkDocuSignDialog link = dialog(main, LinkDocuSignDialog.class);
        ((EditText) link.getView().findViewById(R.id.email)).setText("signer@example.com");
        ((EditText) link.getView().findViewById(R.id.password)).setText("signer-pass");
        click(link.getView(), R.id.ok_btn);
        waitUntil("link", () -> !link.isAdded());
        click(grid.getView(), R.id.tr_add_envelope);
        CreateEnvelopeDialog create = dialog(main, CreateEnvelopeDialog.class);
        click(create.getView(), R.id.ok_btn);
        assertTrue(alertText().contains(main.getString(R.string.name)));
        ((CellControl) create.getView().findViewById(R.id.envelope_name)).getDataEditText().setText("Counter offer");
        click(create.getView(), R.id.ok_btn);
        EnvelopeFragment env = fragment(main, EnvelopeFragment.class);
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
        EnvelopeEntity saved = new GetEnvelopesInRoomCommand(ROOM).execute().get(0);
        assertEquals("Final offer", saved.getName());
        assertEquals("Thanks", saved.getEmailMessage());
    }

    // ---- helpers ----

    /** A room envelope holding the company's listing agreement, copied into the room. */
    static String envelopeWithDocument(String name) throws Exception {
        new CopyDocumentsCommand("21", ROOM, DestinationType.Room, false).execute();
        String doc = new GetAccessibleDocumentsCommand(ROOM).execute().get(0).getId();
        String eid = new CreateEnvelopeCommand(ROOM, name, "Please sign").execute().getEnvelopeId();
        new AddEnvelopeDocumentCommand(eid, doc).execute();
        return eid;
    }

    /** J29's path to the room (first card), then its envelopes tab. */
    static TransactionEnvelopeGridFragment openEnvelopes(MainActivity main) {
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        Fragment rooms = fragment(main, TransactionsRoomsGridFragment.class);
        clickItem(rooms.getView(), TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0));
        waitUntil("room", () -> main.findViewById(R.id.tr_envelopes_button) != null);
        main.findViewById(R.id.tr_envelopes_button).performClick();
        return fragment(main, TransactionEnvelopeGridFragment.class);
    }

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
        AdapterView<?> list = visibleList(root);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++)
            if (list.getAdapter().getItem(pos) == item) {
                assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
                return;
            }
        throw new AssertionError("no row for " + item);
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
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
        assertTrue("no clickable view " + root.getResources().getResourceEntryName(id), v != null && v.performClick());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest alert (validation messages go through SimpleDialog), closed after reading. */
    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        String s = text(d.getWindow().getDecorView(), R.id.message_textview);
        d.dismiss();
        return s;
    }
}
