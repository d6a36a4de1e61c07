/*
 * Moves AlarmEditorActivity's three arguments between the activity's fields, Bundles and launching
 * Intents. Builder collects values and writes only those that were set into a Bundle under the
 * Keys names, the alarm going through ParcelerSerializer. It can then wrap that Bundle in an
 * explicit Intent. Parser reads the same keys back, and its inject copies only the keys present.
 * saveToBundle and restoreFromBundle handle instance state under their own key strings and store
 * the alarm with putSerializable instead of the serializer.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.model.entity.Alarm;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class AlarmEditorActivityBundler {
    /**
     * Shared by Parser.getAlarm and Builder.toBundle, so the alarm is written and read in one
     * format under ALARM_KEY.
     */
    private static final ParcelerSerializer serializer =
            new ParcelerSerializer();

    public static final String LOG_TAG = "AlarmEditorActivityBundler";

    /**
     * A null bundle is replaced with a new one. The alarm is written only when non-null, and both
     * booleans are always written.
     */
    public static Bundle saveToBundle(AlarmEditorActivity object, Bundle bundle) {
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
     * A null bundle leaves the object unchanged. Each boolean defaults to the field's current
     * value, so a missing key keeps what the field already holds.
     */
    public static void restoreFromBundle(AlarmEditorActivity object, Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("alarm")) {
                object.alarm = (Alarm) bundle.getSerializable("alarm");
            }
            object.isNew = bundle.getBoolean("isNew", object.isNew);
            object.isTaskSubtaskOfChecklist = bundle.getBoolean("isTaskSubtaskOfChecklist", object.isTaskSubtaskOfChecklist);
        }
    }

    /**
     * Key names used by Parser and Builder; they differ from the literal strings used by
     * saveToBundle and restoreFromBundle.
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
         * True when the parser was made from a null bundle, for example by parserFromIntent(null).
         * In that case every has method returns false and the getters return null or the supplied
         * default.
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
         * Overwrites a field only when its key is present. For example, a bundle holding only
         * is_new=true sets isNew to true and leaves alarm and isTaskSubtaskOfChecklist as they
         * were.
         */
        public void inject(AlarmEditorActivity object) {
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
         * Boxed Boolean so that null means "never set". toBundle then omits the key, and the
         * parser keeps the target field's existing value.
         */
        private Boolean isNew;
        private Boolean isTaskSubtaskOfChecklist;
        private Alarm alarm;

        private Builder() {
        }

        public AlarmEditorActivityBundler.Builder setAlarm(Alarm value) {
            this.alarm = value;
            return this;
        }

        public AlarmEditorActivityBundler.Builder setIsNew(boolean value) {
            this.isNew = Boolean.valueOf(value);
            return this;
        }

        public AlarmEditorActivityBundler.Builder setIsTaskSubtaskOfChecklist(boolean value) {
            this.isTaskSubtaskOfChecklist = Boolean.valueOf(value);
            return this;
        }

        /**
         * Builds a fresh Bundle on each call. For example, builder().setIsNew(true).toBundle()
         * holds only is_new, with no alarm or checklist key.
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
         * Explicit intent aimed at AlarmEditorActivity, carrying the builder's extras.
         */
        public Intent toIntent(Context context) {
            Intent intent = new Intent(context, AlarmEditorActivity.class);
            intent.putExtras(toBundle());
            return intent;
        }

        public void startActivity(Context context) {
            context.startActivity(toIntent(context));
        }
    }

    public static AlarmEditorActivityBundler.Builder builder() {
        return new AlarmEditorActivityBundler.Builder();
    }

    public static AlarmEditorActivityBundler.Parser parserFrom(Bundle bundle) {
        return new AlarmEditorActivityBundler.Parser(bundle);
    }

    /**
     * A null intent gives an empty parser. An intent without extras also gives one, because
     * getExtras returns null in that case.
     */
    public static AlarmEditorActivityBundler.Parser parserFromIntent(Intent intent) {
        return intent == null ? new AlarmEditorActivityBundler.Parser(null) : parserFrom(intent.getExtras());
    }
}
