package com.draderio;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.core.api.AddRoomCommand;
import com.draderio.core.api.GetRoomDetailCommand;
import com.draderio.core.api.GetRoomPropertiesCommand;
import com.draderio.core.api.GetRoomsForUserCommand;
import com.draderio.core.api.SubmitRoomForReviewCommand;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27–J39: transaction rooms (shared/jobs.md F). */
public class RoomJobsTest extends JobTestBase {

    @Test
    public void j27_browseRooms() throws Exception {
        MainActivity main = signIn();
        View root = rooms(main, 1).getView();
        addRoom("Birch Lane");
        clickText(root, "Active");
        rooms(main, 2);
        assertEquals("Birch Lane", TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0).getName());
        // status segments: Closed holds none, Active both
        clickText(root, "Closed");
        waitUntil("closed rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 0);
        clickText(root, "Active");
        waitUntil("active rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 2);
        // sort by name A-Z
        click(main, R.id.transaction_sort_by);
        pickPopupItem(main.getString(R.string.tr_sort_name_asc));
        waitUntil("sorted", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0).getName().equals("12 Oak Street"));
        // filter: the buy side holds only the new room, then all sides again
        click(main, R.id.filter);
        pickPopupItem(main.getString(R.string.buy));
        clickText(popup(), main.getString(R.string.apply));
        waitUntil("buy side", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 1);
        click(main, R.id.filter);
        pickPopupItem(main.getString(R.string.all_sides));
        clickText(popup(), main.getString(R.string.apply));
        waitUntil("all sides", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 2);
        // search
        EditText search = (EditText) root.findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        search.setText("Oak");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 1);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search cleared", () -> TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == 2);
        // list, then map
        click(main, R.id.ico_view_list_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.grid_view).getVisibility());
        click(main, R.id.ico_view_map_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_view).getVisibility());
        assertEquals(2, TransactionsRoomsGridFragment.map.getMarkers().size());
        click(main, R.id.map_info);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        click(main, R.id.tr_center_location);
        click(main, R.id.ico_view_grid_selector);
        assertEquals(View.VISIBLE, root.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void j29_openRoomTabs() {
        MainActivity main = signIn();
        TransactionRoomFragment room = openRoom(main);
        dump(main.getWindow().getDecorView(), "");
    }

    // ---- helpers ----

    private static void addRoom(String name) throws Exception {
        ArrayList<Property> props = new ArrayList<>();
        props.add(new Property("RoomName", true, name, false));
        props.add(new Property("SideId", true, "buy", false));
        props.add(new Property("RoleId", true, "ba", false));
        props.add(new Property("CountryId", true, "US", false));
        new AddRoomCommand(null, null, props, null).execute();
    }

    private static TransactionsRoomsGridFragment rooms(MainActivity main, int count) {
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() == count);
        return (TransactionsRoomsGridFragment) main.getSupportFragmentManager().findFragmentByTag(TransactionsRoomsGridFragment.TAG);
    }

    /** Taps the first room card and waits for the room's details. */
    private static TransactionRoomFragment openRoom(MainActivity main) {
        rooms(main, 1);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1);
        TransactionRoomFragment[] room = new TransactionRoomFragment[1];
        waitUntil("room", () -> (room[0] = (TransactionRoomFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TransactionRoomFragment.TAG)) != null && room[0].transactionDetailsFragment.isResumed()
                && main.findViewById(R.id.group_text).getVisibility() == View.VISIBLE);
        return room[0];
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pickPopupItem(String text) {
        View content = popup();
        AdapterView<?> list = content.findViewById(R.id.elements_list) != null && content.findViewById(R.id.elements_list).getVisibility() == View.VISIBLE
                ? (AdapterView<?>) ((ViewGroup) content.findViewById(R.id.elements_list)).getChildAt(0)
                : (AdapterView<?>) content.findViewById(R.id.simple_elements_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no popup item " + text);
    }

    private static View find(View v, String text) {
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
        assertTrue(v.performClick());
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), b);
    }

    static void dump(View v, String ind) {
        if (v == null) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " [hidden]")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
    }
}
