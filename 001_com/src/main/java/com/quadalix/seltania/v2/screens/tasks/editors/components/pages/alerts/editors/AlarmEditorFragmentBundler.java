/*
 * Moves AlarmEditorFragment's three arguments between the fragment's fields and Bundles. Builder
 * writes only the values that were set into an arguments Bundle under the Keys names and attaches
 * it to a new fragment in build. Parser reads those keys back and injects only the ones present.
 * saveToBundle and restoreFromBundle save and restore instance state with their own literal keys,
 * storing the alarm as Serializable.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.os.Bundle;

import com.quadalix.seltania.model.entity.Alarm;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class AlarmEditorFragmentBundler {
    private static final ParcelerSerializer serializer =
            new ParcelerSerializer();

    public static final String LOG_TAG = "AlarmEditorFragmentBundler";

    /**
     * Creates a Bundle when given null, writes the alarm only when non-null, and always writes
     * both booleans.
     */
    public static Bundle saveToBundle(AlarmEditorFragment object, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (object.alarm != null) {
            bundle.putSerializable("alarm", object.alarm);
        }
        bundle.putBoolean("isNew", object.isNew);
        bundle.putBoolean("isTaskSubtaskOfChecklist", object.isTaskSubtaskOfChecklist);
        return bundle;
    }

    /**
     * Does nothing for a null bundle. A missing boolean key falls back to the field's current
     * value, so it stays unchanged.
     */
    public static void restoreFromBundle(AlarmEditorFragment object, Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("alarm")) {
                object.alarm = (Alarm) bundle.getSerializable("alarm");
            }
            object.isNew = bundle.getBoolean("isNew", object.isNew);
            object.isTaskSubtaskOfChecklist = bundle.getBoolean("isTaskSubtaskOfChecklist", object.isTaskSubtaskOfChecklist);
        }
    }

    /**
     * Argument keys shared by Builder.toBundle and Parser.
     */
    public interface Keys {
        String ALARM_KEY = "alarm";

        String IS_NEW_KEY = "is_new";

        String IS_TASK_SUBTASK_OF_CHECKLIST_KEY = "is_task_subtask_of_checklist";
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * True only when the parser wraps a null bundle, such as a fragment with no arguments.
         * Getters then return null or the given default.
         */
        public boolean isEmpty() {
            return bundle == null;
        }

        public boolean hasAlarm() {
            return !isEmpty() && this.bundle.containsKey(Keys.ALARM_KEY);
        }

        public Alarm getAlarm() {
            return isEmpty() ? null : (Alarm) serializer.get(Keys.ALARM_KEY, this.bundle);
        }

        public boolean hasIsNew() {
            return !isEmpty() && this.bundle.containsKey(Keys.IS_NEW_KEY);
        }

        public boolean getIsNew(boolean defaultValue) {
            return !isEmpty() ? this.bundle.getBoolean(Keys.IS_NEW_KEY, defaultValue) : defaultValue;
        }

        public boolean hasIsTaskSubtaskOfChecklist() {
            return !isEmpty() && this.bundle.containsKey(Keys.IS_TASK_SUBTASK_OF_CHECKLIST_KEY);
        }

        public boolean getIsTaskSubtaskOfChecklist(boolean defaultValue) {
            return !isEmpty() ? this.bundle.getBoolean(Keys.IS_TASK_SUBTASK_OF_CHECKLIST_KEY, defaultValue) : defaultValue;
        }

        /**
         * Only keys present in the bundle overwrite fields. For example, arguments built with just
         * setAlarm(a) set alarm and leave both booleans at their current values.
         */
        public void inject(AlarmEditorFragment object) {
            if (hasAlarm()) {
                object.alarm = getAlarm();
            }
            if (hasIsNew()) {
                object.isNew = getIsNew(object.isNew);
            }
            if (hasIsTaskSubtaskOfChecklist()) {
                object.isTaskSubtaskOfChecklist = getIsTaskSubtaskOfChecklist(object.isTaskSubtaskOfChecklist);
            }
        }
    }

    public static class Builder {
        /**
         * Boxed so that an unset value stays null and its key is left out of the arguments.
         */
        private Boolean isNew;
        private Boolean isTaskSubtaskOfChecklist;
        private Alarm alarm;

        private Builder() {
        }

        public AlarmEditorFragmentBundler.Builder setAlarm(Alarm value) {
            this.alarm = value;
            return this;
        }

        public AlarmEditorFragmentBundler.Builder setIsNew(boolean value) {
            this.isNew = Boolean.valueOf(value);
            return this;
        }

        public AlarmEditorFragmentBundler.Builder setIsTaskSubtaskOfChecklist(boolean value) {
            this.isTaskSubtaskOfChecklist = Boolean.valueOf(value);
            return this;
        }

        /**
         * New Bundle per call. The alarm goes through the shared ParcelerSerializer, and the
         * booleans are unboxed when written.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (this.alarm != null) {
                serializer.put(Keys.ALARM_KEY, this.alarm, bundle);
            }
            if (this.isNew != null) {
                bundle.putBoolean(Keys.IS_NEW_KEY, this.isNew);
            }
            if (this.isTaskSubtaskOfChecklist != null) {
                bundle.putBoolean(Keys.IS_TASK_SUBTASK_OF_CHECKLIST_KEY, this.isTaskSubtaskOfChecklist);
            }
            return bundle;
        }

        /**
         * Each call builds a new fragment with arguments made from the builder's current values.
         * The callback must still be set separately, as AlarmEditorActivity does.
         */
        public AlarmEditorFragment build() {
            AlarmEditorFragment fragment = new AlarmEditorFragment();
            fragment.setArguments(toBundle());
            return fragment;
        }
    }

    public static AlarmEditorFragmentBundler.Builder builder() {
        return new AlarmEditorFragmentBundler.Builder();
    }

    public static AlarmEditorFragmentBundler.Parser parserFrom(Bundle bundle) {
        return new AlarmEditorFragmentBundler.Parser(bundle);
    }
}
