package com.draderio;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.ActivityListByUserFragment;
import com.draderio.fragments.TransactionPeopleFragment;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.fragments.TransactionUserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40–J49: room people, access and room documents (shared/jobs.md G and H). */
public class RoomPeopleJobsTest extends JobTestBase {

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
