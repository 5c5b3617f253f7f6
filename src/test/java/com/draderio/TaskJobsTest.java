/*
 * Robolectric tests on a large screen drive the tasks tab of the seeded room 60. They cover
 * sorting and opening tasks, adding, submitting, reviewing and removing checklists, and adding and
 * editing tasks. They also cover completing, approving, deleting, assigning workers, document
 * placeholders and reminders. openTasks signs in, runs a Setup that changes server data through
 * the app's own API commands, opens the room, and waits until the tasks adapter holds as many
 * tasks as the server does. Each test then taps views found by id or by their shown text, waits
 * for the expected fragment or dialog, and checks both the screen and the server's copy read
 * through GetTaskListsForRoomCommand. The fields main and tasks are set by openTasks and read by
 * most helpers, so openTasks must run first.
 */
package com.draderio;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.core.api.AddTaskListToRoomCommand;
import com.draderio.core.api.GetTaskActivityCommand;
import com.draderio.core.api.GetTaskListsForRoomCommand;
import com.draderio.core.api.RemoveTaskDocumentCommand;
import com.draderio.core.api.SetTaskCompletionStatusCommand;
import com.draderio.core.api.UpdateTaskWorkerCommand;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.dialog.ActivityDetailDialog;
import com.draderio.dialog.AddAssociatedDocumentDialog;
import com.draderio.dialog.AddTaskListDialog;
import com.draderio.dialog.AddTaskReminderDialog;
import com.draderio.dialog.ApproveRejectSubmitDialog;
import com.draderio.dialog.TaskListDialog;
import com.draderio.dialog.TaskWorkerDialog;
import com.draderio.dialog.UpdateTaskDialog;
import com.draderio.fragments.TaskActivityFragment;
import com.draderio.fragments.TaskFragment;
import com.draderio.fragments.TransactionTasksFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J50–J59: tasks and checklists in the seeded room (shared/jobs.md I), on a tablet where the room tabs show. */
@Config(qualifiers = "large")
public class TaskJobsTest extends JobTestBase {

    /**
     * The seeded room's id, passed to every server command here.
     */
    private static final String ROOM = "60";
    /**
     * Names of two tasks that the Buyer checklist brings into the room; tests find rows and server
     * tasks by these exact texts.
     */
    private static final String AGREEMENT = "Signed purchase agreement", INSPECTION = "Home inspection";
    /**
     * Both fields are filled by openTasks. A second openTasks in the same test replaces both with
     * the new user's screens.
     */
    private MainActivity main;
    private TransactionTasksFragment tasks;

    @Test
    public void j50_browseTasksAndOpenOne() throws Exception {
        openTasks(EMAIL, PASSWORD, CHECKLIST);
        // With name order descending, "Signed purchase agreement" comes before "Home inspection"
        // because S follows H.
        click(tasks.getView(), R.id.tr_tasks_sort_buttons);
        tapRow(popup(), s(R.string.tasks_sort_name_desc));
        assertEquals(AGREEMENT, tasks.taskAdapter.getItem(0).getItemText());
        View task = openTask(INSPECTION);
        assertEquals(INSPECTION, text(task, R.id.task_name));
        click(task, R.id.task_activity_btn);
        Fragment activity = activityDialog();
        // taskActivityAdapter is static on TaskActivityFragment. The single entry expected is the
        // view the user just made by opening the task.
        waitUntil("activity", () -> TaskActivityFragment.taskActivityAdapter.getCount() == 1);
        assertTrue(texts(activity.getView()).contains("viewed the task"));
    }

    @Test
    public void j51_addAndRemoveChecklist() throws Exception {
        // The empty setup leaves the room without a checklist, so openTasks waits for zero tasks.
        openTasks(EMAIL, PASSWORD, () -> { });
        menu(R.string.add_tasklist);
        AddTaskListDialog add = shown(AddTaskListDialog.class);
        // OK with nothing picked gives the select message. Picking Listing checklist then adds its
        // two tasks.
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.select_tasklist_to_continue), message());
        tapRow(add.getView(), "Listing checklist");
        click(add.getView(), R.id.ok_btn);
        waitUntil("checklist tasks", () -> tasks.taskAdapter.getCount() == 2);
        assertEquals("Listing checklist", serverTaskLists().get(0).getTaskListName());

        menu(R.string.remove_tasklist);
        TaskListDialog remove = shown(TaskListDialog.class);
        tapRow(remove.getView(), "Listing checklist");
        click(remove.getView(), R.id.ok_btn);
        // Removal asks for confirmation, and tapping the Remove text sends it.
        tapText(shown(ApproveRejectSubmitDialog.class).getView(), s(R.string.remove));
        waitUntil("checklist gone", () -> tasks.taskAdapter.getCount() == 0);
        assertEquals(0, serverTaskLists().size());
    }

    @Test
    public void j52_submitThenRejectChecklist() throws Exception {
        openTasks(EMAIL, PASSWORD, CHECKLIST);
        menu(R.string.submit_tasklist);
        TaskListDialog submit = shown(TaskListDialog.class);
        click(submit.getView(), R.id.ok_btn);
        assertEquals(s(R.string.select_tasklist_to_continue), message());
        // OK with nothing picked is refused first. Picking Buyer checklist then submitting sets
        // the server's submitted-for-review date.
        tapRow(submit.getView(), "Buyer checklist");
        click(submit.getView(), R.id.ok_btn);
        ApproveRejectSubmitDialog confirm = shown(ApproveRejectSubmitDialog.class);
        tapText(confirm.getView(), s(R.string.submit));
        waitUntil("submitted", () -> !submit.isAdded());
        assertNotNull(serverTaskLists().get(0).getSubmittedForReviewDate());

        // Signing in again as the manager replaces main and tasks, so the review dialogs below are
        // looked up in the manager's activity.
        openTasks("manager@example.com", "manager123", () -> { });
        menu(R.string.review_tasklist);
        TaskListDialog review = shown(TaskListDialog.class);
        tapRow(review.getView(), "Buyer checklist");
        click(review.getView(), R.id.ok_btn);
        ApproveRejectSubmitDialog decide = shown(ApproveRejectSubmitDialog.class);
        // Decline without a comment is refused with comment_required. With a comment the review
        // closes and the server records a rejected date.
        tapText(decide.getView(), s(R.string.decline));
        assertEquals(s(R.string.comment_required), message());
        type(decide.getView(), R.id.comments, "Earnest money receipt missing");
        tapText(decide.getView(), s(R.string.decline));
        waitUntil("reviewed", () -> !review.isAdded());
        assertNotNull(serverTaskLists().get(0).getRejectedDate());
    }

    @Test
    public void j53_addAndEditTask() throws Exception {
        openTasks(EMAIL, PASSWORD, CHECKLIST);
        click(tasks.getView(), R.id.add_task);
        UpdateTaskDialog add = shown(UpdateTaskDialog.class);
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.task_name_is_required), message());
        type(add.getView(), R.id.task_name, "Appraisal");
        // Each due-date type needs its own field. A specific date needs a date, and a date counted
        // from room creation needs an offset; the offset 10 then passes.
        click(add.getView(), R.id.task_due_date_type);
        tapRow(popup(), "specific date");
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.date_is_required), message());
        click(add.getView(), R.id.task_due_date_type);
        tapRow(popup(), "room creation date");
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.date_offset_is_required), message());
        type(add.getView(), R.id.task_due_date_offset, "10");
        click(add.getView(), R.id.ok_btn);
        // Four tasks: the checklist's three plus Appraisal.
        waitUntil("new task", () -> tasks.taskAdapter.getCount() == 4);
        assertNotNull(serverTask("Appraisal"));

        View task = openTask("Appraisal");
        tapText(task, s(R.string.edit_task_details));
        UpdateTaskDialog edit = shown(UpdateTaskDialog.class);
        // The edit dialog reopens with the stored offset 10, which shows the offset was saved.
        assertEquals("10", text(edit.getView(), R.id.task_due_date_offset));
        type(edit.getView(), R.id.task_name, "Appraisal report");
        click(edit.getView(), R.id.ok_btn);
        waitUntil("edited", () -> "Appraisal report".equals(text(task, R.id.task_name)));
        assertNotNull(serverTask("Appraisal report"));
    }

    @Test
    public void j54_completeAndReopenTasks() throws Exception {
        // The setup removes the inspection task's first document. As a result, inspection can be
        // completed from its screen, while the agreement's complete button stays hidden.
        openTasks(EMAIL, PASSWORD, () -> {
            CHECKLIST.run();
            TaskEntity t = serverTask(INSPECTION);
            new RemoveTaskDocumentCommand(t.getDocuments().get(0).getTaskDocumentId(), t.getTaskListId()).execute();
        });
        View agreement = openTask(AGREEMENT);
        assertEquals(View.GONE, agreement.findViewById(R.id.task_complete).getVisibility()); // its document is missing
        click(agreement, R.id.back_btn);
        View task = openTask(INSPECTION);
        click(task, R.id.task_complete);
        ApproveRejectSubmitDialog complete = shown(ApproveRejectSubmitDialog.class);
        type(complete.getView(), R.id.comments, "Inspection passed");
        tapText(complete.getView(), s(R.string.submit));
        // Completing swaps the complete button for task_incomplete, so the wait polls that swap.
        waitUntil("completed", () -> task.findViewById(R.id.task_incomplete).getVisibility() == View.VISIBLE);
        assertNotNull(serverTask(INSPECTION).getCompletionDate());
        click(task, R.id.task_activity_btn);
        // Two activity entries are now expected. The first row, picked with null text, is expected
        // to be the completion, and its detail shows the comment.
        waitUntil("activity", () -> TaskActivityFragment.taskActivityAdapter.getCount() == 2);
        tapRow(activityDialog().getView(), null);
        assertTrue(texts(shown(ActivityDetailDialog.class).getView()).contains("Inspection passed"));

        click(task, R.id.task_incomplete);
        tapText(shown(ApproveRejectSubmitDialog.class).getView(), s(R.string.submit));
        waitUntil("reopened", () -> task.findViewById(R.id.task_complete).getVisibility() == View.VISIBLE);
        assertNull(serverTask(INSPECTION).getCompletionDate());

        click(task, R.id.back_btn);
        // Bulk mode with select-all marks every task and completes them in one step.
        click(tasks.getView(), R.id.bulk_btn);
        click(tasks.getView(), R.id.bulk_all_btn);
        click(tasks.getView(), R.id.complete);
        ApproveRejectSubmitDialog bulk = shown(ApproveRejectSubmitDialog.class);
        tapText(bulk.getView(), s(R.string.complete));
        waitUntil("bulk done", () -> !bulk.isAdded());
        for (TaskEntity t : serverTaskLists().get(0).getTasks()) // in bulk the server's flag decides, placeholders or not
            assertNotNull(t.getItemText(), t.getCompletionDate());
    }

    @Test
    public void j55_approveRejectWithdrawApproval() throws Exception {
        openTasks("manager@example.com", "manager123", () -> {
            CHECKLIST.run();
            // The agreement is marked complete on the server first, so the manager's task screen
            // offers the review button.
            new SetTaskCompletionStatusCommand(serverTask(AGREEMENT).getTaskId(), true, "").execute();
        });
        View task = openTask(AGREEMENT);
        click(task, R.id.task_review);
        ApproveRejectSubmitDialog review = shown(ApproveRejectSubmitDialog.class);
        // Decline without a comment is refused. Approve needs no comment and turns on the withdraw
        // button.
        tapText(review.getView(), s(R.string.decline));
        assertEquals(s(R.string.comment_required), message());
        tapText(review.getView(), s(R.string.approve));
        waitUntil("approved", () -> task.findViewById(R.id.task_remove_approval).getVisibility() == View.VISIBLE);
        assertNotNull(serverTask(AGREEMENT).getApprovedDate());

        click(task, R.id.task_remove_approval);
        tapText(shown(ApproveRejectSubmitDialog.class).getView(), s(R.string.remove));
        waitUntil("withdrawn", () -> task.findViewById(R.id.task_remove_approval).getVisibility() == View.GONE);
        assertNull(serverTask(AGREEMENT).getApprovedDate());

        click(task, R.id.task_review);
        ApproveRejectSubmitDialog reject = shown(ApproveRejectSubmitDialog.class);
        // The rejection this time carries a comment, so the dialog closes and the server records a
        // rejected date.
        type(reject.getView(), R.id.comments, "Unsigned");
        tapText(reject.getView(), s(R.string.decline));
        waitUntil("rejected", () -> !reject.isAdded());
        assertNotNull(serverTask(AGREEMENT).getRejectedDate());
    }

    @Test
    public void j56_deleteTasks() throws Exception {
        openTasks(EMAIL, PASSWORD, CHECKLIST);
        View task = openTask(INSPECTION);
        click(task, R.id.task_delete);
        tapText(shown(ApproveRejectSubmitDialog.class).getView(), s(R.string.delete));
        // Deleting from the task screen returns to the list. The wait needs the tasks list visible
        // again with two tasks left.
        waitUntil("deleted", () -> tasks.taskAdapter.getCount() == 2 && tasks.isVisible());
        assertNull(serverTask(INSPECTION));

        click(tasks.getView(), R.id.bulk_btn);
        click(tasks.getView(), R.id.bulk_all_btn);
        click(tasks.getView(), R.id.delete);
        tapText(shown(ApproveRejectSubmitDialog.class).getView(), s(R.string.delete));
        waitUntil("all deleted", () -> tasks.taskAdapter.getCount() == 0);
        assertEquals(0, serverTaskLists().get(0).getTasks().size());
    }

    @Test
    public void j57_assignAndUnassignWorker() throws Exception {
        openTasks(EMAIL, PASSWORD, () -> {
            CHECKLIST.run();
            // The setup adds a worker with the role Watcher to inspection. That is why, after Bob
            // is assigned, the server holds two workers.
            new UpdateTaskWorkerCommand(serverTask(INSPECTION).getTaskId(), "10", "Watcher").execute();
        });
        View task = openTask(INSPECTION);
        tapText(task, s(R.string.add_edit_people));
        TaskWorkerDialog workers = shown(TaskWorkerDialog.class);
        // The ViewSwitcher shows the people list at child 0. Tapping the room owner leaves it
        // there, while tapping Bob moves to the role choice until a role is picked.
        ViewSwitcher pages = (ViewSwitcher) workers.getView().findViewById(R.id.view_switcher);
        tapRow(workers.getView(), "Ann Agent"); // the room owner's role cannot be changed
        assertEquals(0, pages.getDisplayedChild());
        tapRow(workers.getView(), "Bob Baker");
        tapRow(workers.getView(), s(R.string.assignee));
        waitUntil("assigned", () -> pages.getDisplayedChild() == 0);
        click(workers.getView(), R.id.ok_btn);
        assertTrue(texts(task.findViewById(R.id.task_worker)).contains("Bob Baker"));
        assertEquals(2, serverTask(INSPECTION).getWorkers().size());

        tapText(task, s(R.string.add_edit_people));
        TaskWorkerDialog again = shown(TaskWorkerDialog.class);
        // performClick returns true only if a listener ran. Bob's add_icon toggles him off, and
        // the server's worker count drops back to one.
        assertTrue(row(again.getView(), "Bob Baker").findViewById(R.id.add_icon).performClick()); // his switch
        waitUntil("unassigned", () -> serverTaskQuiet(INSPECTION).getWorkers().size() == 1);
    }

    @Test
    public void j58_documentPlaceholders() throws Exception {
        openTasks(EMAIL, PASSWORD, CHECKLIST);
        View task = openTask(AGREEMENT);
        View docs = task.findViewById(R.id.task_document);
        // The agreement task shows a document placeholder from the template, which is then
        // renamed, joined by a second one and deleted.
        waitUntil("placeholder", () -> texts(docs).contains("Purchase agreement"));
        click(docs, R.id.edit_btn);
        AddAssociatedDocumentDialog edit = shown(AddAssociatedDocumentDialog.class);
        // An emptied name is refused with document_name_is_required before the rename to Purchase
        // contract is accepted.
        type(edit.getView(), R.id.edit_text, "");
        click(edit.getView(), R.id.ok_btn);
        assertEquals(s(R.string.document_name_is_required), message());
        type(edit.getView(), R.id.edit_text, "Purchase contract");
        click(edit.getView(), R.id.ok_btn);
        waitUntil("renamed", () -> texts(docs).contains("Purchase contract"));

        tapText(docs, s(R.string.add_associated_document));
        AddAssociatedDocumentDialog add = shown(AddAssociatedDocumentDialog.class);
        type(add.getView(), R.id.edit_text, "Addendum");
        click(add.getView(), R.id.ok_btn);
        waitUntil("added", () -> texts(docs).contains("Addendum"));
        assertEquals(2, serverTask(AGREEMENT).getDocuments().size());

        // findViewById returns the first delete_btn in tree order, which belongs to the first
        // document, the renamed one, so only Addendum is left on the server.
        click(docs, R.id.delete_btn);
        waitUntil("removed", () -> !texts(docs).contains("Purchase contract"));
        assertEquals("Addendum", serverTask(AGREEMENT).getDocuments().get(0).getDocumentPlaceholderText());
    }

    @Test
    public void j59_remindersSendScheduleRemove() throws Exception {
        // A one-slot array lets the setup lambda hand the task id back out, since a lambda can
        // only capture effectively final locals.
        String[] id = new String[1];
        openTasks(EMAIL, PASSWORD, () -> {
            CHECKLIST.run();
            id[0] = serverTask(INSPECTION).getTaskId();
            new UpdateTaskWorkerCommand(id[0], "12", "Assignee").execute();
        });
        View task = openTask(INSPECTION);
        click(task, R.id.task_remind);
        ApproveRejectSubmitDialog send = shown(ApproveRejectSubmitDialog.class);
        tapText(send.getView(), s(R.string.send_now));
        waitUntil("sent", () -> !send.isAdded());
        boolean sent = false;
        // The reminder is checked through the task's activity log, where a "sent a reminder"
        // action must appear.
        for (ActivityEntity a : new GetTaskActivityCommand(id[0], ROOM).execute())
            sent |= "sent a reminder".equals(a.getAction());
        assertTrue(sent);

        tapText(task, s(R.string.add_edit_reminders));
        AddTaskReminderDialog add = shown(AddTaskReminderDialog.class);
        // The reminder dialog opens with at least one row, and the first row is filled in.
        View first = ((ViewGroup) add.getView().findViewById(R.id.reminders_list)).getChildAt(0);
        click(first, R.id.task_due_date_type);
        tapRow(add.getView().findViewById(R.id.date_type_list), "specific date");
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.date_is_required), message());
        click(first, R.id.task_due_date_type);
        tapRow(add.getView().findViewById(R.id.date_type_list), "task due date");
        click(add.getView(), R.id.ok_btn);
        assertEquals(s(R.string.date_offset_is_required), message());
        // An offset of -2 against the task due date is displayed as "2 day(s) before the task due
        // date", and the server stores -2.
        type(first, R.id.task_due_date_offset, "-2");
        click(add.getView(), R.id.ok_btn);
        waitUntil("scheduled", () -> texts(task.findViewById(R.id.reminders)).contains(s(R.string.reminder) + " 1"));
        assertTrue(texts(task.findViewById(R.id.reminders)).contains("2 day(s) before the task due date"));
        assertEquals(-2, serverTask(INSPECTION).getReminders().get(0).getReminderDateOffset().intValue());
        // an edit of the stored reminder still goes out after another row first failed the check
        tapText(task, s(R.string.add_edit_reminders));
        AddTaskReminderDialog edit = shown(AddTaskReminderDialog.class);
        ViewGroup rows = (ViewGroup) edit.getView().findViewById(R.id.reminders_list);
        type(rows.getChildAt(0), R.id.task_due_date_offset, "-3");
        // Row 1 is a second row that the edit dialog shows beside the stored reminder. Giving it a
        // specific date without a date fails the check. After that row is deleted, the change of
        // row 0 to -3 goes through.
        click(rows.getChildAt(1), R.id.task_due_date_type);
        tapRow(edit.getView().findViewById(R.id.date_type_list), "specific date");
        click(edit.getView(), R.id.ok_btn);
        assertEquals(s(R.string.date_is_required), message());
        click(rows.getChildAt(1), R.id.reminder_delete_btn);
        click(edit.getView(), R.id.ok_btn);
        waitUntil("updated", () -> !edit.isAdded());
        assertEquals(-3, serverTask(INSPECTION).getReminders().get(0).getReminderDateOffset().intValue());

        // The delete button inside the task's reminders section removes the stored reminder
        // directly, leaving the no-reminders text.
        click(task.findViewById(R.id.reminders), R.id.reminder_delete_btn);
        waitUntil("removed", () -> texts(task.findViewById(R.id.reminders)).contains(s(R.string.no_reminders)));
        assertEquals(0, serverTask(INSPECTION).getReminders().size());
    }

    /** Work done on the server through the app's own commands, after sign-in and before the room opens. */
    private interface Setup {
        /**
         * Unlike Runnable, run may throw checked exceptions, which the API commands' execute calls
         * need.
         */
        void run() throws Exception;
    }

    /** The seeded room gets a checklist from the Buyer checklist template. */
    private static final Setup CHECKLIST = () -> new AddTaskListToRoomCommand(ROOM, "30").execute();

    /** Signs in, runs the setup, taps the seeded room's card and its tasks tab. */
    private void openTasks(String email, String password, Setup setup) throws Exception {
        // Signing in replaces main, so the later lookups see this user's activity.
        main = signInAs(email, password);
        settle(); // the main screen's first replies land before our own server calls
        setup.run();
        // roomsGridAdapter is static, so it may still be null or empty until the grid's rooms have
        // loaded.
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null
                && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        // The room is tapped by adapter item identity, through whichever of the list and grid
        // views is visible.
        tapItem(shown(TransactionsRoomsGridFragment.class).getView(), TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0));
        waitUntil("room tabs", () -> main.findViewById(R.id.tr_tasks_button) != null && main.findViewById(R.id.tr_tasks_button).isShown());
        main.findViewById(R.id.tr_tasks_button).performClick(); // a tab radio: checking it switches the tab
        tasks = shown(TransactionTasksFragment.class);
        settle(); // the app's own replies parse too: no server reads of ours meanwhile
        // The expected count is the server's total over all task lists. It is copied into a final
        // local so the wait's lambda can use it.
        int count = 0;
        for (TaskListEntity list : serverTaskLists())
            count += list.getTasks().size();
        int expected = count;
        View menu = tasks.getView().findViewById(R.id.task_list); // set up once the lists have landed
        waitUntil("tasks", () -> tasks.taskAdapter.getCount() == expected && menu.hasOnClickListeners());
    }

    /**
     * Every row whose text equals the name is tapped. The view returned is that of the
     * TaskFragment then shown.
     */
    private View openTask(String name) {
        for (int i = 0; i < tasks.taskAdapter.getCount(); i++)
            if (name.equals(tasks.taskAdapter.getItem(i).getItemText()))
                tapItem(tasks.getView(), tasks.taskAdapter.getItem(i));
        return shown(TaskFragment.class).getView();
    }

    /** The task's activity as the activity button shows it. */
    private Fragment activityDialog() {
        // The task's activity opens under the tag closable_dialog, which is polled because it
        // appears after the click.
        waitUntil("activity dialog", () -> main.getSupportFragmentManager().findFragmentByTag("closable_dialog") != null);
        return main.getSupportFragmentManager().findFragmentByTag("closable_dialog");
    }

    /** Picks an entry of the tasks tab's task-list menu. */
    private void menu(int item) {
        // The task_list view opens a popup of checklist actions, and the entry with the matching
        // text is tapped.
        click(tasks.getView(), R.id.task_list);
        tapText(popup(), s(item));
    }

    private String s(int id) {
        // Resolves through main, so it works only after openTasks has run.
        return main.getString(id);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // found is a one-slot array because the lambda cannot assign a local. When several
        // fragments match, the last added one with a view wins.
        Object[] found = new Object[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isAdded() && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The popup shown last, once it shows (some show after a delay). */
    private static View popup() {
        // Some popups appear after a delay, so this waits until the latest popup window exists and
        // is showing before returning its content.
        waitUntil("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The message of the last alert shown (validation messages), which is then closed. */
    private static String message() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // If the alert has no message view, the assertion message dumps all of the window's text,
        // so a failure shows what the alert held.
        assertNotNull(texts(alert.getWindow().getDecorView()), alert.findViewById(R.id.message_textview));
        String text = ((TextView) alert.findViewById(R.id.message_textview)).getText().toString();
        // The alert is dismissed once read so it does not stay open into the next step.
        alert.dismiss();
        return text;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        View view = root.findViewById(id);
        // Fails unless the view exists, is shown and has a click listener; performClick returns
        // false when no listener ran. The id's resource entry name goes into the failure message.
        assertTrue("no clickable view " + root.getResources().getResourceEntryName(id), view != null && view.isShown() && view.performClick());
    }

    /** Every text shown in the tree, joined. */
    private static String texts(View v) {
        // Each TextView adds its text followed by "|", so a row showing "Bob Baker" yields "Bob
        // Baker|". AdapterViews are expanded through their adapters' getView instead of their
        // laid-out children.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        else if (v instanceof AdapterView)
            for (int p = 0; p < ((AdapterView<?>) v).getAdapter().getCount(); p++)
                b.append(texts(((AdapterView<?>) v).getAdapter().getView(p, null, (ViewGroup) v)));
        return b.toString();
    }

    /** Clicks the nearest clickable view holding a text view that shows exactly this text. */
    private static void tapText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs from the matching text view to the nearest clickable ancestor, such as a row
        // layout around a label.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Only visible text views match, and AdapterView children are skipped, so rows in lists
        // are reached through listRow instead.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
            return v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown list or grid in the tree whose row shows the text (any row for null), with that row's view. */
    private static Object[] listRow(View v, String text) {
        // StickyListHeadersListView is not itself an AdapterView, so its wrapped list is searched
        // instead.
        if (v instanceof StickyListHeadersListView)
            v = ((StickyListHeadersListView) v).getWrappedList();
        if (v instanceof AdapterView && v.isShown()) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                // A row matches when its joined texts contain the text plus "|". For example,
                // "Listing checklist|" matches a row ending in that text but not one showing
                // "Listing checklist 2".
                if (text == null || texts(row).contains(text + "|"))
                    return new Object[]{list, p, row};
            }
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Object[] found = listRow(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View row(View root, String text) {
        Object[] found = listRow(root, text);
        assertNotNull("no row shows " + text, found);
        return (View) found[2];
    }

    /** Taps the list row showing the text (or the first row for null), as a tap on the list does. */
    private static void tapRow(View root, String text) {
        Object[] found = listRow(root, text);
        assertNotNull("no row shows " + text, found);
        AdapterView<?> list = (AdapterView<?>) found[0];
        int p = (Integer) found[1];
        View row = (View) found[2];
        // When the list has an item-click listener, or the row has no listener of its own, the tap
        // goes through performItemClick. Otherwise the row's own click listener runs.
        if (list.getOnItemClickListener() != null || row.hasOnClickListeners() == false)
            list.performItemClick(row, p, list.getAdapter().getItemId(p));
        else
            row.performClick();
    }

    /** Taps the row showing the item in whichever list or grid the screen shows. */
    private static void tapItem(View root, Object item) {
        for (int id : new int[]{R.id.list_view, R.id.grid_view}) {
            View v = root.findViewById(id);
            if (v == null || v.getVisibility() != View.VISIBLE)
                continue;
            // StickyListHeadersListView is unwrapped to the AdapterView inside it before the
            // adapter is searched.
            AdapterView<?> list = v instanceof StickyListHeadersListView ? ((StickyListHeadersListView) v).getWrappedList() : (AdapterView<?>) v;
            for (int p = 0; p < list.getAdapter().getCount(); p++)
                if (list.getAdapter().getItem(p) == item) {
                    list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
                    return;
                }
        }
        fail("no row for " + item);
    }

    private static ArrayListEntity<TaskListEntity> serverTaskLists() throws Exception {
        // Each call is a fresh server read, so the result reflects the server at that moment
        // rather than the app's cached lists.
        return new GetTaskListsForRoomCommand(ROOM).execute();
    }

    /** The task of that name as the server now holds it, or null. */
    private static TaskEntity serverTask(String name) throws Exception {
        for (TaskListEntity list : serverTaskLists())
            for (TaskEntity t : list.getTasks())
                if (name.equals(t.getItemText()))
                    return t;
        return null;
    }

    /**
     * Wraps serverTask's checked exception in an AssertionError so it can be called inside
     * waitUntil lambdas.
     */
    private static TaskEntity serverTaskQuiet(String name) {
        try {
            return serverTask(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
