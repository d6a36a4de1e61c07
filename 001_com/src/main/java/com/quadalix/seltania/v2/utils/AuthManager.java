/*
 * Keeps the app-lock state in memory: the secured task lists unlocked this session, the last
 * unlock time, whether an auth prompt is pending and whether a lock was asked for. The static
 * checks read only the PIN and biometric settings. The instance checks go in a fixed order: first
 * the auto-lock grace window that recordUnlockTime starts, then a session-wide prompt when
 * biometric lock is on, then per-list unlocks. requestLock ends the grace window until the next
 * recordUnlockTime.
 */
package com.quadalix.seltania.v2.utils;

import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance; the unlock state lives only in these fields, so it starts locked again
 * whenever a new instance is created. The app lock is on while a PIN is stored (the PIN screens
 * and the password settings keep it with AppSettings.setPin).
 */
public class AuthManager {
    public static final AuthManager INSTANCE = new AuthManager();

    /**
     * Used as a set of unlocked list ids, with each id as both key and value, so unlocking one
     * list twice leaves a single entry.
     */
    private Map<String,String> unlockedLists = new HashMap<>();
    /**
     * 0 means no unlock has been recorded, and then the grace window never applies.
     */
    private long lastUnlockTime = 0;
    private boolean authPending;
    /**
     * Set by requestLock and cleared only by recordUnlockTime.
     */
    private boolean lockRequested;

    /**
     * True for every list, null included, when biometric lock is on; otherwise true only for a
     * secured list while a PIN is stored.
     */
    public static boolean shouldLockList(TaskList list) {
        if (A2DOApplication.getSettings().hasPin() && isBiometricLockEnabled())
            return true;

        if (list != null)
            if (list.isSecured() && A2DOApplication.getSettings().hasPin())
                return true;

        return false;
    }

    public static boolean isLockEnabled() {
        return A2DOApplication.getSettings().hasPin();
    }

    public static boolean isBiometricLockEnabled() {
        return A2DOApplication.getSettings().hasPin() && A2DOApplication.getSettings().isBiometricUnlockEnabled();
    }

    /**
     * The setting is parsed on each call, and a non-numeric value throws NumberFormatException.
     * With setting 2 and an unlock 120000 ms ago, 120000 <= 180000 gives true; at 200000 ms it
     * gives false. Any setting outside 1..4 gives false.
     */
    private boolean isWithinGracePeriod() {
        if (lastUnlockTime == 0 || lockRequested) return false;

        // auto-lock delay setting: 0 = lock immediately, 1..4 = 1, 3, 5 or 10 minutes
        int autoLockDelay = Integer.valueOf(A2DOApplication.getSettings().getAutoLock());

        if (autoLockDelay == 0) return false;

        if (autoLockDelay == 1 && ((System.currentTimeMillis() - lastUnlockTime) <= 60 * 1000))
            return true;
        if (autoLockDelay == 2 && ((System.currentTimeMillis() - lastUnlockTime) <= 180 * 1000))
            return true;
        if (autoLockDelay == 3 && ((System.currentTimeMillis() - lastUnlockTime) <= 300 * 1000))
            return true;
        if (autoLockDelay == 4 && ((System.currentTimeMillis() - lastUnlockTime) <= 600 * 1000))
            return true;

        return false;
    }

    /**
     * A required session prompt locks every list, null included. Otherwise only a secured list
     * with a stored PIN whose id is not in unlockedLists needs unlocking; a null or unsecured list
     * never does.
     */
    public boolean requiresUnlock(TaskList list) {
        if (isWithinGracePeriod())
            return false;

        if (isPromptRequired())
            return true;

        // if global lock is enabled, but lists
        // is not secured, no need to lock
        if (list!= null) {
            if (!list.isSecured())
                return false;
            else if (list.isSecured() && A2DOApplication.getSettings().hasPin()) {
                return !unlockedLists.containsKey(list.getId());
            } else
                return false;

        } else
            return false;
    }

    /**
     * Not the exact inverse of requiresUnlock: with no PIN every list counts as unlocked, but with
     * a PIN and no grace window a null list counts as locked.
     */
    public boolean isListUnlocked(TaskList list) {
        if (isWithinGracePeriod())
            return true;

        if (!A2DOApplication.getSettings().hasPin())
            return true;
        if (isPromptRequired())
            return false;
        if (list == null)
            return false;
        if (!list.isSecured())
            return true;
        return list.isSecured() && unlockedLists.containsKey(list.getId());
    }

    public void relockList(TaskList currentTaskList) {
        lockList(currentTaskList.getId());
    }

    public boolean isAutoLockEnabled() {
        return Integer.valueOf(A2DOApplication.getSettings().getAutoLock()) != 0;
    }

    /**
     * Applies only with biometric lock on, which already needs a PIN; it asks for a prompt unless
     * one is pending or the grace window applies.
     */
    public boolean isPromptRequired() {
        if (A2DOApplication.getSettings().hasPin() && isBiometricLockEnabled()) {
            return !authPending && !isWithinGracePeriod();
        } else
            return false;
    }

    public boolean isSessionUnlocked() {
        return authPending
                || isWithinGracePeriod()
                || !A2DOApplication.getSettings().hasPin()
                || !isBiometricLockEnabled();
    }

    public boolean beginAuthPrompt() {
        authPending = false;

        if (isBiometricLockEnabled()) {
            authPending = true;
            return true;
        } else
            return false;
    }

    /**
     * lastUnlockTime is left as it is, so a grace window that is still running keeps lists open
     * after the reset.
     */
    public void resetSession() {
        if (unlockedLists != null)
            unlockedLists.clear();
        authPending = false;
    }

    /**
     * A null task is never locked; otherwise the task's list is looked up by id and judged by
     * requiresUnlock.
     */
    public boolean isTaskLocked(Task task) {
        if (task == null)
            return false;

        return requiresUnlock(A2DOApplication.getTodoDAO().getTaskListById(task.getTaskListID()));
    }

    /**
     * Disabling always writes false, but enabling writes true only while a PIN is stored, so
     * without a PIN enabling does nothing.
     */
    public static void setLockEnabled(boolean enabled) {
        if (A2DOApplication.getSettings().hasPin() || !enabled)
            A2DOApplication.getSettings().setBiometricUnlockEnabled(enabled);
    }

    /**
     * doneOk true clears authPending; false sets it, and then isPromptRequired stops asking.
     */
    public void setAuthDone(boolean doneOk) {
        authPending = !doneOk;
    }

    public void unlockList(String id) {
        unlockedLists.put(id, id);
    }
    public void lockList(String id) {
        if (unlockedLists.containsKey(id))
            unlockedLists.remove(id);
    }

    public void requestLock() {
        lockRequested = true;
    }

    /**
     * A null activity is ignored, and the early returns skip the window update when FLAG_SECURE
     * already matches the request.
     */
    public static void setSecureWindow(AppCompatActivity act, boolean secure) {
        if (act != null) {
            Window win = act.getWindow();
            act.getWindowManager();
            int currentWindowFlags = win.getAttributes().flags;

            // FLAG_SECURE keeps the window content out of screenshots and the recent apps list
            if (secure) {
                if ((currentWindowFlags & LayoutParams.FLAG_SECURE) != 0) return;
            } else {
                if ((currentWindowFlags & LayoutParams.FLAG_SECURE) == 0) return;
            }

            if (secure) {
                win.addFlags(LayoutParams.FLAG_SECURE);
            } else {
                win.clearFlags(LayoutParams.FLAG_SECURE);
            }
            ViewCompat.isAttachedToWindow(win.getDecorView());
        }
    }

    /**
     * Starts a new grace window from now and lifts any earlier requestLock.
     */
    public void recordUnlockTime() {
        lockRequested = false;
        lastUnlockTime = System.currentTimeMillis();
    }
}
