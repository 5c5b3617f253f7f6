package com.draderio;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.api.GetUsersInRoomCommand;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.ActivityListByUserFragment;
import com.draderio.fragments.TransactionPeopleFragment;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.fragments.TransactionUserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40–J49: room people, access and room documents (shared/jobs.md G and H). */
public class RoomPeopleJobsTest extends JobTestBase {

    private static final String ROOM = "60";
    private MainActivity main;

    @Test
    public void j40_membersCardAndActivity() {
        openRoomTab(R.id.tr_people_button);
        View people = shown(TransactionPeopleFragment.TAG);
        AdapterView<?> list = listIn(people);
        waitUntil("members", () -> list.getCount() >= 2);
        clickRow(list, o -> ((UserEntity) o).getEmail().equals(EMAIL));
        View card = shown(TransactionUserFragment.TAG);
        assertEquals("Ann Agent", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        card.findViewById(R.id.activity).performClick();
        View activity = shown(ActivityListByUserFragment.TAG);
        AdapterView<?> rows = (AdapterView<?>) activity.findViewById(R.id.activity_listview);
        waitUntil("activity", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
    }

    @Test
    public void j41_addFromNetworkWithSideAndRole() throws Exception {
        AdapterView<?> members = addPeople(0);
        View dialog = shown("dialog");
        AdapterView<?> network = (AdapterView<?>) dialog.findViewById(R.id.people_listview);
        waitUntil("network", () -> network.getCount() > 0);
        clickRow(network, o -> ((UserEntity) o).getEmail().equals("sue@example.org"));
        dialog.findViewById(R.id.ok_btn).performClick();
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
    public void j42_inviteByEmail() throws Exception {
        AdapterView<?> members = addPeople(1);
        View dialog = shown("dialog");
        View ok = dialog.findViewById(R.id.ok_btn);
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
        pickSideRole(dialog, 0, "title");
        ok.performClick();
        waitUntil("invited member listed", () -> members.getCount() == 3);
        UserEntity tom = member("tom@example.com");
        assertEquals("title", tom.getRole().getId());
    }

    // ---- helpers

    /** Signs in, taps the seeded room in the rooms list and switches to the given tab (phone: the tab pop-up). */
    private TransactionRoomFragment openRoomTab(int tabButton) {
        main = signIn();
        AdapterView<?> rooms = listIn(main.findViewById(R.id.tabs_content));
        waitUntil("rooms", () -> rooms.getCount() > 0);
        clickRow(rooms, o -> "12 Oak Street".equals(((RoomEntity) o).getName()));
        TransactionRoomFragment room = (TransactionRoomFragment) fragment(TransactionRoomFragment.TAG);
        View group = main.findViewById(R.id.group_text);
        waitUntil("room details", () -> group.getVisibility() == View.VISIBLE);
        group.performClick();
        AdapterView<?> tabs = popupList();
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
        waitUntil("members", () -> members.getCount() == 2);
        people.findViewById(R.id.tr_add_people).performClick();
        popupList().performItemClick(null, entry, 0);
        return members;
    }

    /** Taps the side at the given index and the role with the given id in a side/role layout (phone rows). */
    private static void pickSideRole(View root, int side, String roleId) {
        ((ViewGroup) root.findViewById(R.id.side_list)).getChildAt(side).performClick();
        List<Role> roles = ConfigInfo.getRolesByCountry("US");
        for (int i = 0; i < roles.size(); i++)
            if (roles.get(i).getId().equals(roleId))
                ((ViewGroup) root.findViewById(R.id.role_list)).getChildAt(i).performClick();
    }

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
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.message_textview)).getText().toString();
    }

    private Fragment fragment(String tag) {
        Fragment[] f = new Fragment[1];
        waitUntil(tag, () -> (f[0] = find(main.getSupportFragmentManager(), tag)) != null && f[0].getView() != null);
        return f[0];
    }

    private static Fragment find(android.support.v4.app.FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null)
            return f;
        for (Fragment c : fm.getFragments())
            if (c != null && c.isAdded() && (f = find(c.getChildFragmentManager(), tag)) != null)
                return f;
        return null;
    }

    private View shown(String tag) {
        return fragment(tag).getView();
    }

    /** The visible list (grid or sticky list) under the root. */
    private static AdapterView<?> listIn(View root) {
        View grid = root.findViewById(R.id.grid_view);
        if (grid != null && grid.getVisibility() == View.VISIBLE)
            return (AdapterView<?>) grid;
        View list = root.findViewById(R.id.list_view);
        return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (AdapterView<?>) list;
    }

    private static void clickRow(AdapterView<?> list, Predicate<Object> which) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && which.test(item)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    private static AdapterView<?> popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((StickyListHeadersListView) content.findViewById(R.id.elements_list)).getWrappedList();
    }
}
