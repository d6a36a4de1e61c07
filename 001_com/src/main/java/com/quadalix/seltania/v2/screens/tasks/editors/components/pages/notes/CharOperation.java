package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

/**
 * One state of the notes text for undo/redo: the whole text and the selection it had.
 */
public class CharOperation {
	private final String text;
	private final int selectionStart;
	private final int selectionEnd;

	public CharOperation(String text, int selectionStart, int selectionEnd) {
		this.text = text;
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
	}

	public CharSequence getText() {
		return text;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public int getSelectionEnd() {
		return selectionEnd;
	}
}
