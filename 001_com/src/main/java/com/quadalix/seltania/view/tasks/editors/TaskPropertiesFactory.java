/*
 * Builds the editor for one task property. A switch picks the editor class for the given
 * TaskPropertyType. The new editor is then given its type and mode through initialize, and only
 * after that receives the task through setTask. Callers get a configured editor, or null when the
 * type matches none of the cases.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.TodoDAO;

public class TaskPropertiesFactory {

    /**
     * Returns null when propertyType matches no case, so callers must check the result. A null
     * propertyType makes the enum switch throw NullPointerException before any editor is built.
     */
    public static TaskPropertyEditor create(Context context,
                                            TodoDAO todoDAO,
                                            Task task,
                                            TaskPropertyType propertyType,
                                            TaskPropertyEditorMode mode) {
        // Stays null when no case matches, because the switch has no default branch.
        TaskPropertyEditor editor = null;
        switch (propertyType) {
            case TYPE:
                editor = new TypePropertyEditor(context);
                break;
            case CALENDAR:
                editor = new CalendarPropertyEditor(context);
                break;
            case DUE:
                editor = new DuePropertyEditor(context);
                break;
            case ACTION:
                editor = new ActionPropertyEditor(context);
                break;
            case NOTE:
                editor = new NotePropertyEditor(context);
                break;
            case START:
                editor = new StartDatePropertyEditor(context);
                break;
            case TIME:
                editor = new TimePropertyEditor(context);
                break;
            case ALARM:
                editor = new AlarmPropertyEditor(context);
                break;
            case REPEAT:
                editor = new RepeatPropertyEditor(context);
                break;
            case TAGS:
                editor = new TagsPropertyEditor(context);
                break;
            case LOCATIONS:
                editor = new LocationsPropertyEditor(context);
                break;
            case URL:
                editor = new URLPropertyEditor(context);
                break;
            case PICTURE:
                editor = new PicturePropertyEditor(context);
                break;
            case VOICE:
                // VOICE is served by AudioPropertyEditor.
                editor = new AudioPropertyEditor(context);
                break;
            case EMPTY:
                editor = new EmptyPropertyEditor(context);
                break;
        }

        // Unmatched types skip setup entirely and fall through to return null.
        if (editor != null) {
            // The editor gets its type and CREATE or EDIT mode before it receives the task. This
            // order keeps mode setup and task assignment in one place, so every editor this
            // factory returns is set up the same way.
            editor.initialize(context, propertyType, mode);
            editor.setTask(task);
        }

        return editor;
    }

}
