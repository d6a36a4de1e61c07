/*
 * Declares a dialog fragment that adds no members of its own to AbstractBase2DoDialogFragment.
 */
package com.quadalix.seltania.v2.screens.tasks.popup;

import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;

public class TaskLongTapDialogFragment extends AbstractBase2DoDialogFragment {
}
