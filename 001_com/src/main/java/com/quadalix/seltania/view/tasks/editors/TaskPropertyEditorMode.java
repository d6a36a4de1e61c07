/*
 * Chooses whether an editor sets up its create-task or edit-task layout.
 */
package com.quadalix.seltania.view.tasks.editors;

public enum TaskPropertyEditorMode {
    CREATE, EDIT;
}
