/*
 * Moves AlertEditorFragment's four arguments between Bundles in both directions. Builder writes
 * only the values that were set, with the alarm going through ParcelerSerializer, and the host
 * puts the result into the fragment's arguments. Parser reads those arguments and injectInto
 * applies just the keys found. saveState and restoreState keep the same fields across recreation
 * under separate camel-case keys, with the alarm stored by putSerializable; the fragment calls
 * restoreState after injecting its arguments.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.os.Bundle;

import com.quadalix.seltania.model.entity.Alarm;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class AlertEditorFragmentBundler {
    /**
     * Shared by Parser and Builder for the alarm key only; the boolean flags go straight into the
     * Bundle.
     */
    private static final ParcelerSerializer serializer = new ParcelerSerializer();
    public static final String TAG = "AlertEditorFragmentBundler";

	/**
	 * The alarm is written only when it is set, while the flags are always written, so a restore
	 * always has all three booleans.
	 */
	public static Bundle saveState(AlertEditorFragment target, Bundle state) {
		if (state == null) state = new Bundle();

        if (target.alarm != null)
            state.putSerializable("alarm", target.alarm);
        state.putBoolean("isNew", target.isNew);
        state.putBoolean("isTaskSubtaskOfChecklist", target.isTaskSubtaskOfChecklist);
        state.putBoolean("needCustomAlert", target.needCustomAlert);

		return state;
	}

	/**
	 * Does nothing for a null state; each flag keeps its current value if its key is absent, and
	 * the alarm is replaced only when the key exists.
	 */
	public static void restoreState(AlertEditorFragment target, Bundle state) {
		if (state == null) return;

        if (state.containsKey("alarm"))
            target.alarm = (Alarm) state.getSerializable("alarm");
        target.isNew = state.getBoolean("isNew", target.isNew);
        target.isTaskSubtaskOfChecklist = state.getBoolean("isTaskSubtaskOfChecklist", target.isTaskSubtaskOfChecklist);
        target.needCustomAlert = state.getBoolean("needCustomAlert", target.needCustomAlert);
    }

    /**
     * Snake-case keys used in the arguments Bundle; they differ from the camel-case keys of saved
     * state.
     */
    public interface Keys {
        public static final String KEY_ALARM = "alarm";
        public static final String KEY_IS_NEW = "is_new";
        public static final String KEY_IS_TASK_SUBTASK_OF_CHECKLIST = "is_task_subtask_of_checklist";
        public static final String KEY_NEED_CUSTOM_ALERT = "need_custom_alert";
    }

    /**
     * Wraps a Bundle that may be null; isEmpty reports that case, and each getter then returns
     * null or the given default.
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
            return !isEmpty() && bundle.containsKey(AlertEditorFragmentBundler.Keys.KEY_ALARM);
        }

        /**
         * Returns null for an empty parser; otherwise it returns whatever the serializer reads
         * under the alarm key.
         */
        public Alarm getAlarm() {
            if (isEmpty()) return null;
            return (Alarm) AlertEditorFragmentBundler.serializer.get(Keys.KEY_ALARM, bundle);
        }

        public boolean hasIsNew() {
            return !isEmpty() && bundle.containsKey(AlertEditorFragmentBundler.Keys.KEY_IS_NEW);
        }

        public boolean isNew(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_IS_NEW, _default);
        }

        public boolean hasIsTaskSubtaskOfChecklist() {
            return !isEmpty() && bundle.containsKey(AlertEditorFragmentBundler.Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST);
        }

        public boolean isTaskSubtaskOfChecklist(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST, _default);
        }

        public boolean hasNeedCustomAlert() {
            return !isEmpty() && bundle.containsKey(AlertEditorFragmentBundler.Keys.KEY_NEED_CUSTOM_ALERT);
        }

        public boolean needCustomAlert(boolean _default) {
            if (isEmpty()) return _default;
            return bundle.getBoolean(Keys.KEY_NEED_CUSTOM_ALERT, _default);
        }

        /**
         * Each field is touched only if its key is in the bundle, so values missing from the
         * arguments keep the fragment's current ones.
         */
        public void injectInto(AlertEditorFragment target) {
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
     * Unset Booleans stay null and are left out of the Bundle; for example, setIsNew(false) still
     * writes is_new as false, whereas not calling it writes nothing.
     */
    public static class Builder {
        private Alarm alarm;
        private Boolean isNew;
        private Boolean isTaskSubtaskOfChecklist;
        private Boolean needCustomAlert;

        private Builder() {
        }

        public AlertEditorFragmentBundler.Builder setAlarm(Alarm alarm) {
            this.alarm = alarm;
            return this;
        }

        public AlertEditorFragmentBundler.Builder setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public AlertEditorFragmentBundler.Builder setTaskSubtaskOfChecklist(boolean isTaskSubtaskOfChecklist) {
            this.isTaskSubtaskOfChecklist = isTaskSubtaskOfChecklist;
            return this;
        }

        public AlertEditorFragmentBundler.Builder setNeedCustomAlert(boolean needCustomAlert) {
            this.needCustomAlert = needCustomAlert;
            return this;
        }

        /**
         * Produces a new Bundle on every call, ready to pass to setArguments.
         */
        public Bundle build() {
            Bundle bundle = new Bundle();
            if (alarm != null) {
                AlertEditorFragmentBundler.serializer.put(AlertEditorFragmentBundler.Keys.KEY_ALARM, alarm, bundle);
            }
            if (isNew != null) {
                bundle.putBoolean(AlertEditorFragmentBundler.Keys.KEY_IS_NEW, isNew);
            }
            if (isTaskSubtaskOfChecklist != null) {
                bundle.putBoolean(AlertEditorFragmentBundler.Keys.KEY_IS_TASK_SUBTASK_OF_CHECKLIST, isTaskSubtaskOfChecklist);
            }
            if (needCustomAlert != null) {
                bundle.putBoolean(AlertEditorFragmentBundler.Keys.KEY_NEED_CUSTOM_ALERT, needCustomAlert);
            }
            return bundle;
        }
    }

    public static AlertEditorFragmentBundler.Builder builder() {
        return new AlertEditorFragmentBundler.Builder();
    }

    /**
     * Accepts a null Bundle and returns an empty Parser for it.
     */
    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }
}
