package com.draderio;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.core.api.AddTaskListToRoomCommand;
import com.draderio.core.api.GetTaskListsForRoomCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.fragments.TaskFragment;
import com.draderio.fragments.TransactionTasksFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J50–J59: tasks and checklists in the seeded room (shared/jobs.md I). */
@Config(qualifiers = "large")
public class TaskJobsTest extends JobTestBase {

    private static final String ROOM = "60";
    private MainActivity main;

    @Test
    public void j50_browseTasksAndOpenOne() throws Exception {
        TransactionTasksFragment tasks = openTasks(true);
        TaskEntity task = tasks.taskAdapter.getItem(0);
        tapItem(tasks.getView(), task);
        TaskFragment taskFragment = (TaskFragment) waitFor(TaskFragment.TAG);
        assertEquals(task.getItemText(), ((TextView) taskFragment.getView().findViewById(R.id.task_name)).getText().toString());
    }

    /** Signs in, gives the seeded room a checklist (Buyer checklist template) if asked, opens the room's tasks tab. */
    private TransactionTasksFragment openTasks(boolean checklist) throws Exception {
        main = signIn();
        if (checklist)
            new AddTaskListToRoomCommand(ROOM, "30").execute();
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        tapItem(waitFor(TransactionsRoomsGridFragment.TAG).getView(), TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0));
        waitUntil("room tabs", () -> main.findViewById(R.id.tr_tasks_button) != null && main.findViewById(R.id.tr_tasks_button).isShown());
        main.findViewById(R.id.tr_tasks_button).performClick(); // a tab radio: checking it switches the tab
        TransactionTasksFragment tasks = (TransactionTasksFragment) waitFor(TransactionTasksFragment.TAG);
        waitUntil("tasks", () -> tasks.taskAdapter.getCount() == (checklist ? 3 : 0));
        return tasks;
    }

    private Fragment waitFor(String tag) {
        waitUntil(tag, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row showing the item in whichever list or grid the screen shows. */
    private static void tapItem(View root, Object item) {
        for (int id : new int[]{R.id.list_view, R.id.grid_view}) {
            View v = root.findViewById(id);
            if (v == null || v.getVisibility() != View.VISIBLE)
                continue;
            AdapterView<?> list = v instanceof StickyListHeadersListView ? ((StickyListHeadersListView) v).getWrappedList() : (AdapterView<?>) v;
            for (int p = 0; p < list.getAdapter().getCount(); p++)
                if (list.getAdapter().getItem(p) == item) {
                    list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
                    return;
                }
        }
        fail("no row for " + item);
    }

    private ArrayListEntity<TaskListEntity> serverTaskLists() throws Exception {
        return new GetTaskListsForRoomCommand(ROOM).execute();
    }
}
