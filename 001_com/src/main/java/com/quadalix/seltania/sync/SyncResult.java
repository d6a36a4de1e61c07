/*
 * Tally of what one sync changed, passed to SyncFeedbackReceiver.onSyncFinished: public counters,
 * an aborted flag and a fullSync flag, read through predicates that each test a different group of
 * counters. It also gathers distinct messages and the ids of changed lists, and both collections
 * are created lazily on first access, so their getters never return null.
 */
package com.quadalix.seltania.sync;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SyncResult {

	public int localAdded;

	public int localUpdated;

	public int localDeleted;

	public int localRenamed;
	
	public int conflicts;
	
	public int remoteAdded;

	public int remoteUpdated;

	public int remoteDeleted;

	public int remoteMoved;
	
	public int tasksSkipped;
	
	public int errors;

	public int listsAdded;

	public int listsUpdated;

	public int listsDeleted;

	public int listsMoved;

	public int folderAdded;

	public int warnings;

	/**
	 * Makes every has...Changes predicate true, and once set it stops addMessage from recording
	 * anything.
	 */
	public boolean aborted;
	
	public int duplicates;

	public int calendarAdded;

	public int calendarUpdated;

	public int calendarDeleted;

	public int calendarMoved;

	public int tagsChanged;

	public int contactsAdded;

	public int contactsUpdated;

	public int contactsDeleted;

	public int notesChanged;

	public int remindersAdded;

	public int remindersUpdated;

	public int remindersDeleted;

	public int goalsAdded;

	public int goalsUpdated;
	
	public int untouched;

    public int lockedItems;
    public int pendingItems;
    public int attachmentsChanged;
    public int locationsChanged;

    /**
     * True for a first, merging or replacing sync (everything was compared or replaced), false
     * for a fast sync of the changes only.
     */
    public boolean fullSync;

    /**
     * A LinkedHashSet keeps each id once, in the order first added.
     */
    private Set<String> changedListIds;


    /**
     * Null until getMessages or addMessage creates it.
     */
    private List<String> messages;

    /**
     * True if aborted or any counter is above zero, including untouched, warnings and errors; for
     * example, all zero except untouched = 3 still gives true.
     */
    public boolean hasAnyChanges() {
        return aborted || localAdded > 0 || localUpdated > 0 ||
                localDeleted > 0 || localRenamed > 0 || remoteAdded > 0 || remoteUpdated > 0 ||
                remoteDeleted > 0 || remoteMoved > 0 || tasksSkipped > 0 || listsAdded > 0 ||
                listsUpdated > 0 || listsDeleted > 0 || listsMoved > 0 || folderAdded > 0 ||
                duplicates > 0 || calendarAdded > 0 || calendarUpdated > 0 || calendarDeleted > 0 ||
                calendarMoved > 0 || tagsChanged > 0 || contactsAdded > 0 || contactsUpdated > 0 ||
                contactsDeleted > 0 || notesChanged > 0 || remindersAdded > 0 || remindersUpdated > 0 ||
                remindersDeleted > 0 || goalsAdded > 0 || goalsUpdated > 0 || untouched > 0 ||
                conflicts > 0 || warnings > 0 || errors > 0 || lockedItems > 0 || pendingItems > 0 ||
                attachmentsChanged > 0 || locationsChanged > 0;
    }

    /**
     * Covers the task counters of both sides plus list, folder, duplicate, conflict, warning and
     * error counts.
     */
    public boolean hasLocalChanges() {
        return aborted || localAdded > 0 || localUpdated > 0 ||
                localDeleted > 0 || localRenamed > 0 || remoteAdded > 0 || remoteUpdated > 0 ||
                remoteDeleted > 0 || remoteMoved > 0 || tasksSkipped > 0 || listsAdded > 0 ||
                listsUpdated > 0 || listsDeleted > 0 || listsMoved > 0 || folderAdded > 0 ||
                duplicates > 0 || conflicts > 0 || warnings > 0 || errors > 0;
    }

    /**
     * Covers the counters hasLocalChanges leaves out (calendar, tags, contacts, notes, reminders,
     * goals, untouched, locked, pending, attachments, locations), so hasAnyChanges is true exactly
     * when either of the two is.
     */
    public boolean hasRemoteChanges() {
        return aborted || calendarAdded > 0 || calendarUpdated > 0 || calendarDeleted > 0 ||
                calendarMoved > 0 || tagsChanged > 0 || contactsAdded > 0 || contactsUpdated > 0 ||
                contactsDeleted > 0 || notesChanged > 0 || remindersAdded > 0 || remindersUpdated > 0 ||
                remindersDeleted > 0 || goalsAdded > 0 || goalsUpdated > 0 || untouched > 0 || lockedItems > 0 || pendingItems > 0 ||
                attachmentsChanged > 0 || locationsChanged > 0;
    }

    /**
     * Narrower test: localDeleted, listsAdded and every move are not counted, so a run with only
     * listsAdded = 1 gives false.
     */
    public boolean hasStructureChanges() {
        return aborted || localAdded > 0 || localUpdated > 0 ||
                remoteUpdated > 0 || remoteDeleted > 0 || listsUpdated > 0 || listsDeleted > 0;
    }

    /**
     * Like hasStructureChanges but also counts localDeleted, listsMoved and remoteMoved;
     * listsAdded and remoteAdded still don't count.
     */
    public boolean hasTaskChanges() {
        return aborted || localAdded > 0 || localUpdated > 0 || remoteUpdated > 0 || remoteDeleted > 0 ||
                listsUpdated > 0 || listsDeleted > 0 || localDeleted > 0 || listsMoved > 0 || remoteMoved > 0;
    }

    public List<String> getMessages() {
        if (messages == null)
            messages = new ArrayList<>();
        return messages;
    }

    /**
     * The list is created before the aborted check, so it exists even when the message is dropped.
     */
    public void addMessage(String msg) {
        if (messages == null)
            messages = new ArrayList<>();

        if (aborted)
            return;

        // Null and repeated messages are skipped; contains does a linear equals scan.
        if ((msg != null) && (!messages.contains(msg)))
            messages.add(msg);
    }

    /**
     * Records the id of a list whose tasks changed in this run (once each).
     */
    public void addChangedList(String listId) {
        if (changedListIds == null)
            changedListIds = new LinkedHashSet<>();
        // Null ids are ignored, and a repeated id keeps its first position.
        if (listId != null)
            changedListIds.add(listId);
    }

    public Set<String> getChangedListIds() {
        if (changedListIds == null)
            changedListIds = new LinkedHashSet<>();
        return changedListIds;
    }
}
