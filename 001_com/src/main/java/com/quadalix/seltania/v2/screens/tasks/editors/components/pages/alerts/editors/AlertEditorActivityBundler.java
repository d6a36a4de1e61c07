/*
 * Carries AlertEditorActivity's four arguments in and out of Bundles. Builder collects values and
 * writes only those that were set into a Bundle or a launch Intent, storing the alarm through
 * ParcelerSerializer. Parser reads such a Bundle back, and injectInto copies only the keys that
 * are present onto the activity's fields. saveState and restoreState copy the same four fields to
 * and from a saved-state Bundle under their own camel-case keys, putting the alarm in with
 * putSerializable rather than the Keys constants and the serializer.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.model.entity.Alarm;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class AlertEditorActivityBundler {
    /**
     * One instance is shared by Parser and Builder for reading and writing the alarm.
     */
    private static final ParcelerSerializer serializer = new ParcelerSerializer();
    public static final String TAG = "AlertEditorActivityBundler";

	/**
	 * A null state gets a new Bundle. The alarm is written only when it is non-null, so a later
	 * restore leaves the field alone, while the three booleans are always written.
	 */
	public static Bundle saveState(AlertEditorActivity target, Bundle state) {
		if (state == null) state = new Bundle();

        if (target.alarm != null)
            state.putSerializable("alarm", target.alarm);
        state.putBoolean("isNew", target.isNew);
        state.putBoolean("isTaskSubtaskOfChecklist", target.isTaskSubtaskOfChecklist);
        state.putBoolean("needCustomAlert", target.needCustomAlert);

		return state;
	}

	/**
	 * A null state, as on a first creation, changes nothing; each boolean falls back to the
	 * field's current value when its key is missing.
	 */
	public static void restoreState(AlertEditorActivity target, Bundle state) {
		if (state == null) return;

        if (state.containsKey("alarm"))
            target.alarm = (Alarm) state.getSerializable("alarm");
        target.isNew = state.getBoolean("isNew", target.isNew);
        target.isTaskSubtaskOfChecklist = state.getBoolean("isTaskSubtaskOfChecklist", target.isTaskSubtaskOfChecklist);
        target.needCustomAlert = state.getBoolean("needCustomAlert", target.needCustomAlert);
    }

    /**
     * Argument keys read by Parser and written by Builder; saveState and restoreState do not use
     * them.
     */
    public interface Keys {
        public static final String KEY_ALARM = "alarm";
        public static final String KEY_IS_NEW = "is_new";
        public static final String KEY_IS_TASK_SUBTASK_OF_CHECKLIST = "is_task_subtask_of_checklist";
        public static final String KEY_NEED_CUSTOM_ALERT = "need_custom_alert";
    }

    /**
     * Accepts a null Bundle; then every has-check returns false and every getter returns null or
     * the default it was given.
     */
    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        public boolean hasAlarm() {
            return !isEmpty() && bundle.containsKey(AlertEditorActivityBundler.Keys.KEY_ALARM);
        }

        public Alarm getAlarm() {
            if (isEmpty()) return null;
            return (Alarm) AlertEditorActivityBundler.serializer.get(Keys.KEY_ALARM, bundle);
        }

        public boolean hasIsNew() {
            return !isEmpty() && bundle.containsKey(AlertEditorActivityBundler.Keys.KEY_IS_NEW);
        }

        /**
         * The default comes back both when the bundle is null and when the key is absent.
         */
        public boolean isNew(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_IS_NEW, _default);
        }

        public boolean hasIsTaskSubtaskOfChecklist() {
            return !isEmpty() && bundle.containsKey(AlertEditorActivityBundler.Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST);
        }

        public boolean isTaskSubtaskOfChecklist(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST, _default);
        }

        public boolean hasNeedCustomAlert() {
            return !isEmpty() && bundle.containsKey(AlertEditorActivityBundler.Keys.KEY_NEED_CUSTOM_ALERT);
        }

        public boolean needCustomAlert(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_NEED_CUSTOM_ALERT, _default);
        }

        /**
         * Only keys present in the bundle overwrite fields, so a field whose key is missing keeps
         * its current value, and an empty parser changes nothing.
         */
        public void injectInto(AlertEditorActivity target) {
            if (hasAlarm()) {
                target.alarm = getAlarm();
            }
            if (hasIsNew()) {
                target.isNew = isNew(target.isNew);
            }
            if (hasIsTaskSubtaskOfChecklist()) {
                target.isTaskSubtaskOfChecklist = isTaskSubtaskOfChecklist(target.isTaskSubtaskOfChecklist);
            }
            if (hasNeedCustomAlert()) {
                target.needCustomAlert = needCustomAlert(target.needCustomAlert);
            }
        }
    }

    /**
     * Uses boxed Booleans so that null means "not set" and build can leave the key out; for
     * example, calling only setIsNew(true) yields a Bundle holding just is_new.
     */
    public static class Builder {
        private Alarm alarm;
        private Boolean isNew;
        private Boolean isTaskSubtaskOfChecklist;
        private Boolean needCustomAlert;

        private Builder() {
        }

        public AlertEditorActivityBundler.Builder setAlarm(Alarm alarm) {
            this.alarm = alarm;
            return this;
        }

        public AlertEditorActivityBundler.Builder setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public AlertEditorActivityBundler.Builder setTaskSubtaskOfChecklist(boolean isTaskSubtaskOfChecklist) {
            this.isTaskSubtaskOfChecklist = isTaskSubtaskOfChecklist;
            return this;
        }

        public AlertEditorActivityBundler.Builder setNeedCustomAlert(boolean needCustomAlert) {
            this.needCustomAlert = needCustomAlert;
            return this;
        }

        /**
         * Builds a new Bundle on every call, so repeated calls do not share state.
         */
        public Bundle build() {
            Bundle bundle = new Bundle();
            if (alarm != null) {
                AlertEditorActivityBundler.serializer.put(AlertEditorActivityBundler.Keys.KEY_ALARM, alarm, bundle);
            }
            if (isNew != null) {
                bundle.putBoolean(AlertEditorActivityBundler.Keys.KEY_IS_NEW, isNew);
            }
            if (isTaskSubtaskOfChecklist != null) {
                bundle.putBoolean(AlertEditorActivityBundler.Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST, isTaskSubtaskOfChecklist);
            }
            if (needCustomAlert != null) {
                bundle.putBoolean(AlertEditorActivityBundler.Keys.KEY_NEED_CUSTOM_ALERT, needCustomAlert);
            }
            return bundle;
        }

        public void start(Context context) {
            Intent intent = buildIntent(context);
            context.startActivity(intent);
        }

        /**
         * An explicit intent for AlertEditorActivity carrying the built extras, for callers that
         * need the Intent itself, such as to start it for a result.
         */
        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, AlertEditorActivity.class);
            intent.putExtras(build());
            return intent;
        }
    }

    /**
     * The Builder constructor is private, so this is the only way to get one.
     */
    public static AlertEditorActivityBundler.Builder builder() {
        return new AlertEditorActivityBundler.Builder();
    }

    /**
     * A null intent, or one without extras, gives an empty Parser instead of failing.
     */
    public static Parser parse(Intent intent) {
        if (intent == null) return new Parser(null);
        return parse(intent.getExtras());
    }

    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }
}
