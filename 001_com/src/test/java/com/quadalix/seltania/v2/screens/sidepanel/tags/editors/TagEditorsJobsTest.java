package com.quadalix.seltania.v2.screens.sidepanel.tags.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTag;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTagGroup;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.utils.RxBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tag jobs, started as the user starts them: the side panel's "+" menu posts the new tag or
 * new tag group request, and the task editor's tags icon opens the tag picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorsJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private MainAppActivity main;
    private TodoDAO dao;

    @Before
    public void start() {
        main = activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ListEditorsJobsTest.settle();
        dao = A2DOApplication.getTodoDAO();
        // Forgets launch-time starts, so the editor intent read after EventOpenTask is the one
        // that event caused.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Types the name into the dialog the request opened and confirms it. */
    private static MaterialDialog nameAndConfirm(Object request, int nameFieldId, String name) {
        // The dialog is not opened directly. The request goes over the bus, and the activity
        // listening there must open it.
        RxBus.instance.post(request);
        ListEditorsJobsTest.settle();
        // Takes the most recently shown dialog, which is the one this post opened, provided the
        // post shows a dialog at all.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the name dialog opened", dialog);
        ((EditText) dialog.findViewById(nameFieldId)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ListEditorsJobsTest.settle();
        // The dialog is returned so the caller can check whether confirming closed it.
        return dialog;
    }

    @Test
    public void aTagGroupAndATagAreCreatedAndTagsArePickedForATask() {
        nameAndConfirm(new EventCreateNewTagGroup(), R.id.txtTagGroupName, "Errands");
        TagGroup errands = dao.findTagGroupByTitle("Errands");
        assertNotNull("the tag group is stored", errands);

        nameAndConfirm(new EventCreateNewTag(errands), R.id.txtTagName, "groceries");
        Tag groceries = dao.findTagByTitle("groceries");
        assertNotNull("the tag is stored", groceries);
        // A tag created from a request that carries a group is stored under that group's id.
        assertEquals(errands.getId(), groceries.getTagGroupID());

        // a second tag under the same title is refused and the dialog stays open
        MaterialDialog clash = nameAndConfirm(new EventCreateNewTag(null), R.id.txtTagName, "groceries");
        assertTrue(clash.isShowing());
        assertEquals(View.VISIBLE, clash.findViewById(R.id.tag_already_exists).getVisibility());

        // Precondition: the app has at least one task list after launch; the new task goes into
        // the first.
        TaskList list = dao.getTaskLists(false).get(0);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Buy milk");
        // saveTask returns the stored task, which is reassigned so its id is available for the
        // event and later lookups.
        task = dao.saveTask(task, true);
        RxBus.instance.post(new EventOpenTask(task.getId(), false));
        ListEditorsJobsTest.settle();
        // The editor is built from the intent main started in response to EventOpenTask.
        TaskEditorActivity editor = activities.buildActivity(TaskEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListEditorsJobsTest.settle();
        editor.findViewById(R.id.tagsIcon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TagPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        TagPickerActivity picker = activities.buildActivity(TagPickerActivity.class, request.intent).setup().get();
        ListEditorsJobsTest.settle();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.tagResultsRecyclerView);
        // Tapping the row's group container selects the "groceries" tag in the picker.
        ListEditorsJobsTest.rowShowing(rows, R.id.tagTitle, "groceries").findViewById(R.id.groupContainer).performClick();
        ListEditorsJobsTest.settle();
        ((Toolbar) picker.findViewById(R.id.pickerToolbar)).getMenu().performIdentifierAction(R.id.v2_action_save, 0);
        ListEditorsJobsTest.settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListEditorsJobsTest.settle();
        // The tags are read back from storage, not from the editor, so this checks that the result
        // was saved.
        assertTrue(dao.getTaskById(task.getId()).getTags().contains("groceries"));
    }

    @Test
    public void savingTheTagPickerUntouchedKeepsTheTagsOfTheTask() {
        // The task starts with "groceries" already set, so an untouched picker must hand back at
        // least that tag.
        Task task = dao.createNewTask(dao.getTaskLists(false).get(0), null, false, false);
        task.setTitle("Buy bread");
        task.setTags("groceries");
        task = dao.saveTask(task, true);
        RxBus.instance.post(new EventOpenTask(task.getId(), false));
        ListEditorsJobsTest.settle();
        TaskEditorActivity editor = activities.buildActivity(TaskEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListEditorsJobsTest.settle();
        editor.findViewById(R.id.tagsIcon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        TagPickerActivity picker = activities.buildActivity(TagPickerActivity.class, request.intent).setup().get();
        ListEditorsJobsTest.settle();
        ((Toolbar) picker.findViewById(R.id.pickerToolbar)).getMenu().performIdentifierAction(R.id.v2_action_save, 0);
        ListEditorsJobsTest.settle();
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListEditorsJobsTest.settle();
        // The tag must survive the round trip, so an empty or missing picker result must not clear
        // it.
        assertTrue(dao.getTaskById(task.getId()).getTags().contains("groceries"));
    }
}
