/*
 * Robolectric tests that drive the list editor and the move-to picker from the same entry points a
 * user reaches: a bus event, a lists-panel callback or a tap on the task editor's ribbon. Each
 * test reads the intent that the previous step recorded on a shadow, builds that activity from it,
 * and checks the result in the DAO. start() launches the main screen, waits for it and clears the
 * recorded intents, so each helper sees only the intents its own steps started. The static helpers
 * settle, layOut and rowShowing are public because the other screen tests reuse them.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventCreateNewList;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.ListsPanelFragment;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The list editor's and the move-to picker's jobs, started as the user starts them: the program
 * starts (Application from the manifest, then MainAppActivity), then a group's "+" button, a
 * list's "Edit" or the editor's list ribbon opens the screen, and the taps follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ListEditorsJobsTest {
    /**
     * Every activity in these tests is built through this rule's buildActivity.
     */
    @Rule
    public final StartedActivities activities = new StartedActivities();

    /**
     * The launched main screen; its shadow records the intents that bus events and panel callbacks
     * start.
     */
    private MainAppActivity main;
    private TodoDAO dao;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, as a launcher tap would.
        main = activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        // The tests use this DAO to seed lists and tasks and to read back what the screens stored.
        dao = A2DOApplication.getTodoDAO();
        // Drops what the launch itself started, so the next getNextStartedActivity returns the
        // intent from a test's own step.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Lets posted and delayed work and background loads finish. */
    public static void settle() {
        // Ten rounds: each advances the main looper clock by 100 ms and runs what falls due, then
        // sleeps 30 ms of real time so background loads can post back. In total that is 1 s of
        // looper time and about 300 ms of wall time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        // A last idle runs whatever the final sleep let background work post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layOut(View view) {
        // The exact 1080 by 20000 size makes a recycler view bind rows for nearly its whole list
        // instead of a screenful. Rows beyond 20000 px are still not laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The shown row of a recycler view whose view with the given id shows the text. */
    public static View rowShowing(RecyclerView rows, int textViewId, String text) {
        // Lays out first so the children match the adapter's current data.
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = (TextView) rows.getChildAt(i).findViewById(textViewId);
            // Children without the id, such as group headers, are skipped.
            if (label != null && label.getText().toString().equals(text))
                return rows.getChildAt(i);
        }
        // On a miss, the message lists each laid-out row's text, or "-" if the row has no such
        // view, plus the adapter's full count. This tells a row that was never laid out apart from
        // one that is absent.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = (TextView) rows.getChildAt(i).findViewById(textViewId);
            shown.append(label == null ? "-" : label.getText()).append(", ");
        }
        throw new AssertionError("a row shows " + text + "; rows: " + shown + " of " + rows.getAdapter().getItemCount());
    }

    private ListAddEditActivity startedListEditor() {
        // Consumes one recorded intent; a second editor needs a second event.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the list editor was started", intent);
        assertEquals(ListAddEditActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so its extras, such as the group or the list, reach the
        // editor.
        ListAddEditActivity editor = activities.buildActivity(ListAddEditActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    private static void save(ListAddEditActivity editor) {
        Toolbar toolbar = (Toolbar) editor.findViewById(R.id.toolbarAddEditList);
        // Save must be enabled; performIdentifierAction then runs the item as a menu tap does.
        assertTrue(toolbar.getMenu().findItem(R.id.v2_action_save).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.v2_action_save, 0);
        settle();
    }

    private ListsPanelFragment listsPanel() {
        // The lists panel is the fragment held in the start slider slot.
        return (ListsPanelFragment) main.getSupportFragmentManager().findFragmentById(R.id.sliderPanelStart);
    }

    /** Picks the first colour of the chooser the colour row opens and confirms it. */
    private static int pickFirstColour(ListAddEditActivity editor) {
        // The colour row opens a ColorChooserDialog fragment; the loop keeps the last such
        // fragment it meets.
        editor.findViewById(R.id.rowColor).performClick();
        settle();
        ColorChooserDialog chooser = null;
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments())
            if (f instanceof ColorChooserDialog)
                chooser = (ColorChooserDialog) f;
        assertNotNull("the colour chooser opened", chooser);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        // The grid lies somewhere inside the dialog's custom view, so it is searched for.
        GridView grid = findGrid(dialog.getCustomView());
        // Without layout the grid has no children and getChildAt(0) would be null.
        layOut(grid);
        grid.getChildAt(0).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The expected colour is the first entry of R.array.custom_colors, which the test compares
        // against the colour stored after picking the grid's first cell.
        return editor.getResources().getIntArray(R.array.custom_colors)[0];
    }

    private static GridView findGrid(View view) {
        // Depth-first search that returns the first GridView in child order, or null if the tree
        // has none.
        if (view instanceof GridView)
            return (GridView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null)
                    return grid;
            }
        return null;
    }

    @Test
    public void aListIsCreatedInAGroupRenamedRecolouredAndDeleted() {
        // The default lists group, found by its fixed id.
        TaskListGroup group = dao.getTaskListGroupById(SystemListUtils.listsGroupId);
        RxBus.instance.post(new EventCreateNewList(group)); // the group's "+" button
        settle();
        ListAddEditActivity editor = startedListEditor();
        ((EditText) editor.findViewById(R.id.txtAddEditNewList)).setText("Garden");
        // A save that passes closes the editor, so isFinishing shows that the list was accepted.
        save(editor);
        assertTrue(editor.isFinishing());
        TaskList garden = dao.getTaskListByTitle("Garden", false);
        assertNotNull("the new list is stored", garden);
        // The list lands in the group that the event carried.
        assertEquals(group.getId(), garden.getTaskListGroupID());

        // a second list under a name already taken is refused
        RxBus.instance.post(new EventCreateNewList(group));
        settle();
        // The second editor comes from the second event's intent.
        ListAddEditActivity twin = startedListEditor();
        ((EditText) twin.findViewById(R.id.txtAddEditNewList)).setText("Garden");
        save(twin);
        // A refused save only leaves the editor open; nothing else reports the refusal.
        assertFalse(twin.isFinishing());

        listsPanel().onEditListRequested(garden, 0); // the list's long-tap "Edit"
        editor = startedListEditor();
        // The edit opens with the stored title already filled in.
        EditText title = (EditText) editor.findViewById(R.id.txtAddEditNewList);
        assertEquals("Garden", title.getText().toString());
        title.setText("Backyard");
        int colour = pickFirstColour(editor);
        save(editor);
        // Read back by the old id, so the rename has kept the same row.
        TaskList edited = dao.getTaskListById(garden.getId());
        assertEquals("Backyard", edited.getTitle());
        // The picked colour is stored as separate red, green and blue components.
        assertEquals(Color.red(colour), edited.getRedColor());
        assertEquals(Color.green(colour), edited.getGreenColor());
        assertEquals(Color.blue(colour), edited.getBlueColor());

        listsPanel().onEditListRequested(edited, 0);
        editor = startedListEditor();
        // Delete asks for confirmation in an alert, and only the positive button goes on.
        editor.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TaskList gone = dao.getTaskListById(garden.getId());
        // Passes whether the list row is removed or only marked deleted.
        assertTrue("the list is deleted", gone == null || gone.isDeleted());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTaskIsMovedToAnotherListWithThePicker() {
        // Takes the first two lists in DAO order that are neither smart nor the inbox. to stays
        // null if there are fewer than two.
        TaskList from = null, to = null;
        for (TaskList list : dao.getTaskLists(false))
            if (!list.isSmartList() && !SystemListUtils.isInboxList(list)) {
                if (from == null) from = list;
                else if (to == null) to = list;
            }
        assertNotNull("two user lists", to);
        Task task = dao.createNewTask(from, null, false, false);
        task.setTitle("Water the plants");
        // The task returned by saveTask is used from here on, for its id.
        task = dao.saveTask(task, true);

        RxBus.instance.post(new EventOpenTask(task.getId(), false)); // a tap on the task's row
        settle();
        // The bus event made main start the task editor; it is built from that intent.
        TaskEditorActivity editor = activities.buildActivity(TaskEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // The ribbon starts the picker for a result, which the editor then records on its shadow.
        editor.findViewById(R.id.taskListRibbonView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MoveToListPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        MoveToListPickerActivity picker = activities.buildActivity(MoveToListPickerActivity.class, request.intent).setup().get();
        settle();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.listsResultsRecyclerView);
        // The tap goes to the row's groupContainer, the view that takes row clicks.
        rowShowing(rows, R.id.listTitle, to.getTitle()).findViewById(R.id.groupContainer).performClick();
        settle();
        assertTrue(picker.isFinishing());
        // Picking a row closes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result back to the editor, as Android would when the picker closes;
        // the editor moves the task on that result.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The stored task now points at the chosen list.
        assertEquals(to.getId(), dao.getTaskById(task.getId()).getTaskListID());
    }
}
