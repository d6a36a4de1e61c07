package com.quadalix.seltania.svc;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo over snapshots of an editor's state. push records the state before a change;
 * undo and redo take the current state and hand back the one to restore, keeping the current
 * one for the opposite direction. A new push drops the redo history.
 */
public class UndoManager<T> {
    private final Deque<T> undoStack = new ArrayDeque<>();
    private final Deque<T> redoStack = new ArrayDeque<>();

    public void push(T state) {
        undoStack.push(state);
        redoStack.clear();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public T undo(T current) {
        redoStack.push(current);
        return undoStack.pop();
    }

    public T redo(T current) {
        undoStack.push(current);
        return redoStack.pop();
    }
}
