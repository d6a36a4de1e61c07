/*
 * Callbacks a task-list row uses to report checkbox changes and its rename or delete choices.
 */
package com.quadalix.seltania.v2.screens.privacy.editors.viewholders;

import com.quadalix.seltania.model.entity.TaskList;

public interface IListPrivacyHolderActions {

  void onListChecked(TaskList list);
  void onListUnchecked(TaskList list);
  void onDeleteList(TaskList list);
  void onRenameList(TaskList list);

}
