/*
 * Robolectric tests for transaction rooms, driven through MainActivity and its fragments by
 * tapping views, popups and dialogs, then checked against both the UI and the server through the
 * core.api commands. Rooms are set up either through the UI or directly with commands such as
 * AddRoomCommand, CloseRoomCommand and SubmitRoomForReviewCommand, which act for whichever user
 * signed in last. State is read from static fields: TransactionsRoomsGridFragment.roomsGridAdapter
 * and map, and TransactionDetailsFragment.fieldsAdapters. Because those fields are static, each
 * wait sees the most recently created fragment. Most helpers poll with waitUntil and fail with an
 * AssertionError naming what was not found.
 */
package com.draderio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.adapter.RoomActivityAdapter;
import com.draderio.adapter.RoomsGridAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.AddRoomCommand;
import com.draderio.core.api.CloseRoomCommand;
import com.draderio.core.api.GetRoomDetailCommand;
import com.draderio.core.api.GetRoomPropertiesCommand;
import com.draderio.core.api.GetRoomsForUserCommand;
import com.draderio.core.api.GetTaskListsForRoomCommand;
import com.draderio.core.api.SubmitRoomForReviewCommand;
import com.draderio.core.api.UpdateRoomPropertiesCommand;
import com.draderio.core.entity.GridField;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomStatus;
import com.draderio.fragments.TransactionDetailsFragment;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.mg6.android.maps.extensions.Marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27–J39: transaction rooms (shared/jobs.md F). */
public class RoomJobsTest extends JobTestBase {

    @Test
    public void j27_browseRooms() throws Exception {
        // The default user starts with one room, the seeded room whose id is "60".
        MainActivity main = signIn();
        // rooms(main, 1) waits for exactly one card; the returned fragment's view is the root
        // every later lookup in this test searches.
        View root = rooms(main, 1).getView();
        assertNotNull(find(root.findViewById(R.id.grid_view), "12 Oak Street, Springfield, IL 62704"));
        // The room is added on the server behind the UI's back, so the list only grows after the
        // Active segment is tapped again.
        addRoom("Birch Lane");
        clickText(root, "Active");
        rooms(main, 2);
        // status segments: Closed holds none, Active both
        clickText(root, "Closed");
        waitUntil("closed rooms", () -> cards().getCount() == 0);
        clickText(root, "Active");
        waitUntil("active rooms", () -> cards().getCount() == 2);
        // sort by name Z-A, then A-Z
        click(main, R.id.transaction_sort_by);
        pickPopupItem(main.getString(R.string.tr_sort_name_desc));
        // Descending by name puts "Birch Lane" first; ascending puts "12 Oak Street" first, since
        // the digit sorts before the letter.
        waitUntil("Z-A", () -> cards().getItem(0).getName().equals("Birch Lane"));
        click(main, R.id.transaction_sort_by);
        pickPopupItem(main.getString(R.string.tr_sort_name_asc));
        waitUntil("A-Z", () -> cards().getItem(0).getName().equals("12 Oak Street"));
        // filter: the buy side holds only the new room, then all sides again
        click(main, R.id.filter);
        // addRoom always creates a buy-side room, so the buy filter leaves only it (1 card) and
        // "all sides" brings back 2.
        pickPopupItem(main.getString(R.string.buy));
        clickText(popup(), main.getString(R.string.apply));
        waitUntil("buy side", () -> cards().getCount() == 1);
        click(main, R.id.filter);
        pickPopupItem(main.getString(R.string.all_sides));
        clickText(popup(), main.getString(R.string.apply));
        waitUntil("all sides", () -> cards().getCount() == 2);
        // search
        EditText search = (EditText) root.findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        search.setText("Oak");
        // The search runs on the IME search action, not on a text change, so clearing the text
        // also needs the action to restore both cards.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search", () -> cards().getCount() == 1);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search cleared", () -> cards().getCount() == 2);
        // list, grid, then the map: a pin per room, the side legend, and a pin's window opens its room
        click(main, R.id.ico_view_list_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.grid_view).getVisibility());
        click(main, R.id.ico_view_grid_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.grid_view).getVisibility());
        click(main, R.id.ico_view_map_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_view).getVisibility());
        // The map is a static field on the fragment; two pins are expected, one per room.
        List<Marker> pins = TransactionsRoomsGridFragment.map.getMarkers();
        assertEquals(2, pins.size());
        click(main, R.id.map_info);
        waitUntil("side legend", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        click(main, R.id.tr_center_location);
        pins.get(0).showInfoWindow();
        View window = find(root.findViewById(R.id.map_view), "12 Oak Street");
        // The shown text view of the info window may not itself be clickable, so the loop climbs
        // parents until it reaches the view that has the click listener.
        while (!window.hasOnClickListeners())
            window = (View) window.getParent();
        window.performClick();
        assertEquals("60", waitRoom(main).roomEntity.getId());
        // back on the list, the grid again (the view type is kept)
        List<RoomEntity> shown = cards().getRoomEntityList();
        click(main, R.id.back_btn);
        waitUntil("rooms again", () -> cards().getRoomEntityList() != shown && rooms(main, 2).isResumed());
        click(main, R.id.ico_view_grid_selector);
        // After going back, the grid is made visible again and checked on the newly waited
        // fragment.
        assertEquals(View.VISIBLE, rooms(main, 2).getView().findViewById(R.id.grid_view).getVisibility());
        // the manager's map pins the office's rooms he is not in (on their owner's side)
        MainActivity manager = signInAs("manager@example.com", "manager123");
        // The manager also sees two rooms, and his map shows two pins.
        rooms(manager, 2);
        click(manager, R.id.ico_view_map_selector);
        assertEquals(2, TransactionsRoomsGridFragment.map.getMarkers().size());
    }

    @Test
    public void j28_createRoomFromTemplateWithPicture() throws Exception {
        // Bob's free plan allows 3 rooms: once he has made them, one more is refused
        signInAs("bob@example.net", "buyer123");
        // Three rooms are added for Bob through the API, bypassing the limit that the UI enforces.
        for (String name : new String[] {"1 Elm Court", "2 Elm Court", "3 Elm Court"})
            addRoom(name);
        // Signing in again reloads the list: 4 cards, meaning Bob already held one room before the
        // three were added.
        MainActivity bob = signInAs("bob@example.net", "buyer123");
        rooms(bob, 4);
        click(bob, R.id.tr_add_transaction);
        assertDialog(bob.getString(R.string.free_user_max_rooms));
        MainActivity main = signIn();
        rooms(main, 1);
        click(main, R.id.tr_add_transaction);
        View dlg = dialogView(main, "dialog");
        // The template field reading "Buyer transaction" shows that the room templates have
        // loaded.
        waitUntil("templates", () -> "Buyer transaction".contentEquals(((TextView) dlg.findViewById(R.id.room_template)).getText()));
        // the dialog's own checks: a required field, then a too long one
        dlg.findViewById(R.id.ok_btn).performClick();
        assertDialog(main.getString(R.string.field_required, "Room name"));
        ((EditText) field(dlg, "Address1")).setText("5 Maple Drive");
        // Typing Address1 also fills RoomName with the same text.
        assertEquals("5 Maple Drive", ((TextView) field(dlg, "RoomName")).getText().toString());
        pick(dlg, "SideId", "Buy side");
        pick(dlg, "RoleId", "Buyer's agent");
        ((EditText) field(dlg, "City")).setText("Springfield and a name longer than fifty characters for sure");
        // The city text is longer than 50 characters, so the string_too_long message is formatted
        // with "City" and 50.
        dlg.findViewById(R.id.ok_btn).performClick();
        assertDialog(main.getString(R.string.string_too_long, "City", 50));
        ((EditText) field(dlg, "City")).setText("Springfield");
        // the picture: choose an existing one, then crop it
        row(dlg, "Photo").performClick();
        choosePicture(main, dlg);
        dlg.findViewById(R.id.ok_btn).performClick();
        TransactionRoomFragment room = waitRoom(main);
        assertEquals("5 Maple Drive", room.roomEntity.getName());
        // The details grid being visible shows the new room opened on its Details pane.
        assertEquals(View.VISIBLE, room.transactionDetailsFragment.getView().findViewById(R.id.sticky_grid_view).getVisibility());
        RoomEntity stored = new GetRoomDetailCommand(room.roomEntity.getId()).execute().get(0);
        assertEquals("buy", stored.getSide().name());
        // The stored picture URL holds "Key=r" followed by the new room's id.
        assertTrue(stored.getPictureUrl().contains("Key=r" + stored.getId()));
        // The room's first task list comes from the chosen template.
        assertEquals("Buyer checklist", new GetTaskListsForRoomCommand(stored.getId()).execute().get(0).getTaskListName());
        // The room's own entity gets its picture URL asynchronously, so the test waits for it.
        waitUntil("room picture", () -> !room.roomEntity.getPictureUrl().isEmpty());
    }

    @Test
    public void j29_openRoomTabs() throws Exception {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        View header = room.getView();
        // The header shows the room id with a leading "#".
        assertEquals("#60", ((TextView) header.findViewById(R.id.room_id)).getText().toString());
        assertEquals("12 Oak Street, Springfield, IL 62704", ((TextView) header.findViewById(R.id.name_textview)).getText().toString());
        String[] tabs = {"Documents", "People", "Envelopes", "Tasks", "Activity", "Details"};
        Fragment[] panes = {room.transactionDocumentsFragment, room.transactionPeopleFragment, room.transactionEnvelopeFragment,
                room.transactionTasksFragment, room.transactionActivityFragment, room.transactionDetailsFragment};
        for (int i = 0; i < tabs.length; i++) {
            click(main, R.id.group_text);
            pickPopupItem(tabs[i]);
            Fragment pane = panes[i];
            // Each tab is chosen from the group_text popup; the wait holds until the matching pane
            // fragment is resumed.
            waitUntil(tabs[i], () -> pane.isResumed());
            assertEquals(tabs[i], ((TextView) main.findViewById(R.id.group_text)).getText().toString());
            // The People pane (index 1) must list two members.
            if (i == 1)
                waitUntil("members", () -> ((GridView) pane.getView().findViewById(R.id.grid_view)).getAdapter().getCount() == 2);
        }
        // once closed, the room is listed but stays shut to a free member
        signInAs("manager@example.com", "manager123");
        // The manager closes room 60 through the API, and the default user then signs in again.
        new CloseRoomCommand(new GetRoomDetailCommand("60").execute().get(0), null).execute();
        MainActivity free = signIn();
        clickText(rooms(free, 0).getView(), "Closed");
        waitUntil("closed rooms", () -> cards().getCount() == 1 && cards().getItem(0).getRoomStatus() == RoomStatus.Closed);
        ((GridView) free.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        assertDialog(free.getString(R.string.free_user_closed_room));
    }

    @Test
    public void j30_editDetailsAndPicture() throws Exception {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        GridView details = (GridView) room.transactionDetailsFragment.getView().findViewById(R.id.sticky_grid_view);
        // The details adapter is static and filled asynchronously; index 0 is the main details
        // grid.
        waitUntil("details", () -> TransactionDetailsFragment.fieldsAdapters[0].getCount() > 0);
        clickField(details, "RoomName");
        View dlg = dialogView(main, "dialog");
        ((EditText) field(dlg, "RoomName")).setText("");
        dlg.findViewById(R.id.ok_btn).performClick();
        assertDialog(main.getString(R.string.field_required, "Room name"));
        ((EditText) field(dlg, "RoomName")).setText("Oak Street house");
        row(dlg, "Photo").performClick();
        choosePicture(main, dlg);
        dlg.findViewById(R.id.ok_btn).performClick();
        // The wait passes only when the in-memory room has both the new picture key and the new
        // name; the server and the grid cell are checked separately after.
        waitUntil("saved", () -> room.roomEntity.getPictureUrl().contains("Key=r60") && "Oak Street house".equals(room.roomEntity.getName()));
        assertEquals("Oak Street house", new GetRoomPropertiesCommand("60").execute().getProperty("RoomName").getValue());
        assertTrue(new GetRoomDetailCommand("60").execute().get(0).getPictureUrl().contains("Key=r60"));
        waitUntil("shown", () -> cell(details, "RoomName").getValue().equals("Oak Street house"));
        // an optional field may stay empty: the address saves with Address 2 blank
        clickField(details, "Address1");
        View address = dialogView(main, "dialog");
        ((EditText) field(address, "Address1")).setText("14 Oak Street");
        address.findViewById(R.id.ok_btn).performClick();
        waitUntil("address saved", () -> cell(details, "Address1").getValue().equals("14 Oak Street"));
        // Address 2, left blank, is stored as an empty string.
        assertEquals("", new GetRoomPropertiesCommand("60").execute().getProperty("Address2").getValue());
    }

    @Test
    public void j31_callOrEmailContact() throws Exception {
        MainActivity main = signIn();
        HashMap<String, String> seller = new HashMap<>();
        seller.put("Seller1Phone", "555-0177");
        seller.put("Seller1Email", "seller@example.org");
        // The seller's phone and email are written on the server before the room opens, so the
        // Contacts grid loads them.
        new UpdateRoomPropertiesCommand("60", seller).execute();
        // With the telephony feature on, tapping the phone row starts an ACTION_CALL to "tel:"
        // plus the number.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TransactionRoomFragment room = openRoom(main);
        View pane = room.transactionDetailsFragment.getView();
        clickText(pane, "Contacts");
        GridView contacts = (GridView) pane.findViewById(R.id.sticky_grid_view2);
        // index 1 of the static fieldsAdapters is the Contacts grid, expected to hold 3 cells.
        waitUntil("contacts", () -> contacts.isShown() && TransactionDetailsFragment.fieldsAdapters[1].getCount() == 3);
        clickField(contacts, "Seller1Phone");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0177", call.getDataString());
        clickField(contacts, "Seller1Email");
        // The email row starts a chooser; the mailto intent is inside it as EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:seller@example.org", mail.getDataString());
        // without telephony the phone row falls back to editing
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        clickField(contacts, "Seller1Phone");
        assertEquals("555-0177", ((TextView) field(dialogView(main, "dialog"), "Seller1Phone")).getText().toString());
    }

    @Test
    public void j32_emailDocumentIntoRoom() {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        // Tapping the "#60" header starts a chooser whose mailto goes to the signed-in user's
        // inbound email, with "#60" as subject.
        clickText(room.getView(), "#60");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + UserData.getInstance().getUser().getInboundEmail(), mail.getDataString());
        assertEquals("#60", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Bob, a member of the room, mails to his own inbound address
        MainActivity bob = signInAs("bob@example.net", "buyer123");
        clickText(openRoom(bob).getView(), "#60");
        // Bob, as a member, gets his own inbound address, not the owner's.
        assertEquals("mailto:bob@inbox.example.com",
                ((Intent) shadowOf(bob).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void j33_submitForReview() throws Exception {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        View pane = room.transactionDetailsFragment.getView();
        // the office has a manager: the owner submits instead of closing
        assertEquals(View.GONE, pane.findViewById(R.id.close_transaction_btn).getVisibility());
        click(main, R.id.submit_transaction_btn);
        View dlg = dialogView(main, "dialog");
        clickText(dlg, main.getString(R.string.submit));
        // Submitting without a status is refused.
        assertDialog(main.getString(R.string.submit_status_required));
        // Tapping the status row opens a popup, where "Sold" is picked.
        dlg.findViewById(R.id.submit_status_layout).performClick();
        pickPopupItem("Sold");
        ((EditText) dlg.findViewById(R.id.comments)).setText("Sold at asking price");
        clickText(dlg, main.getString(R.string.submit));
        waitUntil("submitted", () -> dialogText().contains(main.getString(R.string.room_submitted)));
        RoomEntity stored = new GetRoomDetailCommand("60").execute().get(0);
        // The server holds the room as UnderReview, with the comment as its review description.
        assertEquals(RoomStatus.UnderReview, stored.getRoomStatus());
        assertEquals("Sold at asking price", stored.getUnderReviewDescription());
        waitUntil("buttons", () -> pane.findViewById(R.id.submit_transaction_btn).getVisibility() == View.GONE);
    }

    @Test
    public void j34_rejectThenApproveClosing() throws Exception {
        signIn();
        RoomEntity oak = new GetRoomDetailCommand("60").execute().get(0);
        // The room is put under review through the API, so the manager's Review segment lists it.
        new SubmitRoomForReviewCommand(oak, "Please close", "sold").execute();
        MainActivity main = signInAs("manager@example.com", "manager123");
        clickText(rooms(main, 0).getView(), "Review");
        TransactionRoomFragment room = openRoom(main);
        View pane = room.transactionDetailsFragment.getView();
        assertEquals(View.VISIBLE, pane.findViewById(R.id.approve_transaction_btn).getVisibility());
        click(main, R.id.reject_transaction_btn);
        View dlg = dialogView(main, "dialog");
        clickText(dlg, main.getString(R.string.reject));
        // Rejecting needs a comment; without one the required message shows.
        assertDialog(main.getString(R.string.comment_required));
        ((EditText) dlg.findViewById(R.id.comments)).setText("Missing the disclosure");
        clickText(dlg, main.getString(R.string.reject));
        waitUntil("rejected", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // The reject comment replaces the review description on the server.
        assertEquals("Missing the disclosure", new GetRoomDetailCommand("60").execute().get(0).getUnderReviewDescription());
        // After rejecting, the reject button hides while approve stays reachable.
        waitUntil("reject done", () -> pane.findViewById(R.id.reject_transaction_btn).getVisibility() == View.GONE);
        click(main, R.id.approve_transaction_btn);
        View approve = dialogView(main, "dialog");
        ((EditText) approve.findViewById(R.id.comments)).setText("Well done");
        clickText(approve, main.getString(R.string.approve));
        waitUntil("closed", () -> room.roomEntity.getRoomStatus() == RoomStatus.Closed);
        assertEquals(RoomStatus.Closed, new GetRoomDetailCommand("60").execute().get(0).getRoomStatus());
        // the banner tells the sale in green, not the comment in red
        TextView status = (TextView) room.getView().findViewById(R.id.status_text);
        // The status banner turns green, and the closed reason becomes "Sold" from the "sold"
        // status given at submit.
        waitUntil("sold banner", () -> status.getCurrentTextColor() == main.getResources().getColor(R.color.green_zone));
        assertEquals("Sold", room.roomEntity.getClosedReason());
        GridView details = (GridView) pane.findViewById(R.id.sticky_grid_view);
        // A closed room's details turn read-only: the RoomName property reports it cannot be
        // updated.
        waitUntil("details locked", () -> !cell(details, "RoomName").getProperty().isCanUpdate());
    }

    @Test
    public void j35_closeRoom() throws Exception {
        MainActivity main = signInAs("manager@example.com", "manager123");
        TransactionRoomFragment room = openRoom(main);
        click(main, R.id.close_transaction_btn);
        // The manager closes directly through the "close" dialog, with no review step.
        clickText(dialogView(main, "close"), main.getString(R.string.close));
        // The wait needs both the Closed status and the reopen button, since the buttons refresh
        // after the status.
        waitUntil("closed", () -> room.roomEntity.getRoomStatus() == RoomStatus.Closed
                && room.transactionDetailsFragment.getView().findViewById(R.id.reopen_transaction_btn).getVisibility() == View.VISIBLE);
        assertEquals(RoomStatus.Closed, new GetRoomDetailCommand("60").execute().get(0).getRoomStatus());
        assertEquals(View.GONE, room.transactionDetailsFragment.getView().findViewById(R.id.close_transaction_btn).getVisibility());
        GridView details = (GridView) room.transactionDetailsFragment.getView().findViewById(R.id.sticky_grid_view);
        waitUntil("details locked", () -> !cell(details, "RoomName").getProperty().isCanUpdate());
    }

    @Test
    public void j36_reopenRoom() throws Exception {
        // paid is called for the manager before sign-in; unlike the free member in j29, this
        // manager is expected to open the closed room.
        paid("manager@example.com");
        MainActivity main = signInAs("manager@example.com", "manager123");
        new CloseRoomCommand(new GetRoomDetailCommand("60").execute().get(0), null).execute();
        // The room is closed on the server, so it is found under the Closed segment.
        clickText(rooms(main, 1).getView(), "Closed");
        TransactionRoomFragment room = openRoom(main);
        click(main, R.id.reopen_transaction_btn);
        clickText(dialogView(main, "reopen"), main.getString(R.string.open));
        waitUntil("reopened", () -> room.roomEntity.getRoomStatus() == RoomStatus.Active);
        assertEquals(RoomStatus.Active, new GetRoomDetailCommand("60").execute().get(0).getRoomStatus());
        waitUntil("buttons", () -> room.transactionDetailsFragment.getView().findViewById(R.id.reopen_transaction_btn).getVisibility() == View.GONE);
        GridView details = (GridView) room.transactionDetailsFragment.getView().findViewById(R.id.sticky_grid_view);
        // Reopening makes the details editable again.
        waitUntil("details editable", () -> cell(details, "RoomName").getProperty().isCanUpdate());
    }

    @Test
    public void j37_deleteRoom() throws Exception {
        MainActivity main = signIn();
        openRoom(main);
        click(main, R.id.delete_transaction_btn);
        // Deleting takes two confirmations: the "delete" dialog fragment, then the latest plain
        // Dialog's own delete button.
        clickText(dialogView(main, "delete"), main.getString(R.string.delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.delete));
        // Removing the room fragment returns the screen to the list, which then holds no cards,
        // and the server reports no active rooms.
        waitUntil("back to the list", () -> main.getSupportFragmentManager().findFragmentByTag(TransactionRoomFragment.TAG) == null);
        rooms(main, 0);
        assertEquals(0, activeRooms());
    }

    @Test
    public void j38_leaveRoom() throws Exception {
        MainActivity owner = signIn();
        TransactionRoomFragment room = openRoom(owner);
        // the only owner cannot leave
        assertEquals(View.GONE, room.transactionDetailsFragment.getView().findViewById(R.id.leave_transaction_btn).getVisibility());
        MainActivity main = signInAs("bob@example.net", "buyer123");
        openRoom(main);
        click(main, R.id.leave_transaction_btn);
        clickText(dialogView(main, "dialog"), main.getString(R.string.leave));
        // Bob leaves, which closes the room fragment, and he is left with no active rooms.
        waitUntil("left", () -> main.getSupportFragmentManager().findFragmentByTag(TransactionRoomFragment.TAG) == null);
        rooms(main, 0);
        assertEquals(0, activeRooms());
    }

    @Test
    public void j39_roomActivityWithDetails() {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        click(main, R.id.group_text);
        pickPopupItem("Activity");
        waitUntil("activity", () -> room.transactionActivityFragment.roomActivityAdapter != null
                && room.transactionActivityFragment.roomActivityAdapter.getCount() > 0);
        RoomActivityAdapter feed = room.transactionActivityFragment.roomActivityAdapter;
        ListView list = (ListView) room.transactionActivityFragment.getView().findViewById(R.id.activity_listview);
        // Building row 0 of the activity feed and clicking it opens the details dialog for that
        // entry.
        feed.getView(0, null, list).performClick();
        waitUntil("details", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dlg = dialogView(main, "dialog");
        // The dialog text must include the room name "12 Oak Street".
        assertNotNull(find(dlg, "12 Oak Street"));
    }

    // ---- helpers ----

    /** The caller's active rooms as the server now holds them. */
    private static int activeRooms() throws Exception {
        // Only Active status and the "false" argument are set; the count of returned rooms is the
        // result.
        return new GetRoomsForUserCommand(RoomStatus.Active, "false", null, null, null, null, null, null, null, null, null, null)
                .execute().size();
    }

    private static View dialogView(MainActivity main, String tag) {
        // The wait needs both the fragment and its view, since a dialog fragment can be found
        // before its view exists.
        waitUntil("dialog " + tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A property row of a room dialog (its GridField tag), and the value view in it. */
    private static View row(View dlg, String propertyId) {
        // Each child of list_container whose tag is a GridField is one property row; the first row
        // matching the property id wins.
        ViewGroup rows = (ViewGroup) dlg.findViewById(R.id.list_container);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).getTag() instanceof GridField
                    && ((GridField) rows.getChildAt(i).getTag()).getProperty().getId().equals(propertyId))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + propertyId);
    }

    private static View field(View dlg, String propertyId) {
        // Child 1 of a row is taken as the value view that tests type into or tap.
        return ((ViewGroup) row(dlg, propertyId)).getChildAt(1);
    }

    /** Taps a lookup row and picks the item from the list the dialog switches to. */
    private static void pick(View dlg, String propertyId, String item) {
        // Tapping the value view swaps the dialog to spinner_listview, where items are matched by
        // their String.valueOf text.
        field(dlg, propertyId).performClick();
        ListView list = (ListView) dlg.findViewById(R.id.spinner_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no item " + item + " for " + propertyId);
    }

    /** Chooses an existing picture and crops it with the (only) crop app. */
    private static void choosePicture(MainActivity main, View dlg) {
        // One resolver is registered for the crop action on image types, so exactly one crop app
        // is found; the test expects it to be started directly.
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.crop";
        cropper.activityInfo.name = "com.example.crop.CropActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(crop, cropper);
        // performClick must return true, proving the "choose existing" view has a listener.
        assertTrue(dlg.findViewById(R.id.choose_existing_photo).performClick());
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The gallery result hands back a file URI, which is expected to trigger the crop request
        // next.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/house.jpg")));
        ShadowActivity.IntentForResult cropping = shadowOf(main).getNextStartedActivityForResult();
        // The crop request targets the registered activity by class name.
        assertEquals("com.example.crop.CropActivity", cropping.intent.getComponent().getClassName());
        Bitmap cropped = Bitmap.createBitmap(144, 114, Bitmap.Config.ARGB_8888);
        // The crop result returns a 144×114 bitmap in the "data" extra.
        shadowOf(main).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** Taps the details grid cell of a property. */
    private static void clickField(GridView grid, String propertyId) {
        GridField cell = cell(grid, propertyId);
        // Positions are matched by identity with the found cell, and the loop does not stop at a
        // match, so every position holding that same object is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) == cell)
                grid.performItemClick(null, i, i);
    }

    private static GridField cell(GridView grid, String propertyId) {
        // Non-GridField items, such as headers, are skipped; only the first cell with the id is
        // returned.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) instanceof GridField
                    && ((GridField) grid.getAdapter().getItem(i)).getProperty().getId().equals(propertyId))
                return (GridField) grid.getAdapter().getItem(i);
        throw new AssertionError("no cell " + propertyId);
    }

    private static void addRoom(String name) throws Exception {
        // A minimal buy-side room: name, side "buy", role "ba" and country "US", sent directly to
        // the server.
        ArrayList<Property> props = new ArrayList<>();
        props.add(new Property("RoomName", true, name, false));
        props.add(new Property("SideId", true, "buy", false));
        props.add(new Property("RoleId", true, "ba", false));
        props.add(new Property("CountryId", true, "US", false));
        new AddRoomCommand(null, null, props, null).execute();
    }

    private static RoomsGridAdapter cards() {
        // The adapter is static, so after signing in as another user it belongs to the newest
        // rooms fragment.
        return TransactionsRoomsGridFragment.roomsGridAdapter;
    }

    private static TransactionsRoomsGridFragment rooms(MainActivity main, int count) {
        // The count must match exactly, so this also serves as a wait for a reload to a known
        // size.
        waitUntil("rooms", () -> cards() != null
                && cards().getCount() == count);
        return (TransactionsRoomsGridFragment) main.getSupportFragmentManager().findFragmentByTag(TransactionsRoomsGridFragment.TAG);
    }

    /** Taps the room card and waits for the room's details. */
    private static TransactionRoomFragment openRoom(MainActivity main) {
        // Requires exactly one listed room before tapping position 1.
        rooms(main, 1);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1);
        return waitRoom(main);
    }

    private static TransactionRoomFragment waitRoom(MainActivity main) {
        TransactionRoomFragment[] room = new TransactionRoomFragment[1];
        // The room counts as open only once its fragment exists, its details pane is resumed and
        // the group_text tab selector is visible.
        waitUntil("room", () -> (room[0] = (TransactionRoomFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TransactionRoomFragment.TAG)) != null && room[0].transactionDetailsFragment.isResumed()
                && main.findViewById(R.id.group_text).getVisibility() == View.VISIBLE);
        return room[0];
    }

    private static View popup() {
        // Reads the content view of the most recently shown PopupWindow in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pickPopupItem(String text) {
        View content = popup();
        // When elements_list is present and visible, its first child is the adapter view;
        // otherwise the popup uses simple_elements_list.
        AdapterView<?> list = content.findViewById(R.id.elements_list) != null && content.findViewById(R.id.elements_list).getVisibility() == View.VISIBLE
                ? (AdapterView<?>) ((ViewGroup) content.findViewById(R.id.elements_list)).getChildAt(0)
                : (AdapterView<?>) content.findViewById(R.id.simple_elements_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label(list.getAdapter().getItem(i)).equals(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no popup item " + text);
    }

    private static String label(Object item) {
        // GroupedListItemEntity items are matched by their text; anything else by its
        // String.valueOf value.
        return item instanceof GroupedListItemEntity ? ((GroupedListItemEntity) item).getText() : String.valueOf(item);
    }

    private static View find(View v, String text) {
        // A depth-first search returns the first shown TextView whose text equals the given string
        // exactly, or null if none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view '" + text + "'", v);
        // performClick returning true proves a click listener handled the tap.
        assertTrue(v.performClick());
    }

    private static void assertDialog(String text) {
        // The check is a containment test, and a failure message lists all texts of the dialog.
        assertTrue(dialogText(), dialogText().contains(text));
    }

    private static String dialogText() {
        // Collects the texts of the most recently shown Dialog, joined with '|'.
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // TextView subclasses such as buttons and edit fields are included, in pre-order.
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), b);
    }
}
