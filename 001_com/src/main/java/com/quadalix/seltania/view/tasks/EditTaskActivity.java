/*
 * Hosts the task editing fragment declared in the layout and leaves editing and menus to it. Back
 * is delegated to the fragment's handleBack, and the activity only goes back, with a slide
 * animation, when that returns true.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.Abstract2DoFragmentActivity;
import com.quadalix.seltania.view.tasks.fragments.EditTaskFragment;

public class EditTaskActivity extends Abstract2DoFragmentActivity {
  private EditTaskFragment fragment;

  @Override
  public void refreshUi() {

  }

  @Override
  public void onTodoServiceConnected(TodoService todoService) {
    
  }

  @Override
  public void onMessageReceived(String taskMessage, Intent message) {

  }

  @Override
  public void onBackPressed() {
    // When handleBack returns false the back press is consumed and the activity stays open.
    if (fragment.handleBack()) {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_edit_task);

    // The fragment comes from the layout, so it exists right after setContentView; it supplies the
    // options menu.
    fragment = (EditTaskFragment)getSupportFragmentManager().findFragmentById(R.id.editTaskFragment);
    fragment.setHasOptionsMenu(true);
    
  }

  @Override
  public void onNewIntent(Intent intent) {
    Log.debug("METHOD", "onNewInit");
    super.onNewIntent(intent);
    // Stored so later getIntent calls see the newest intent rather than the one that started the
    // activity.
    setIntent(intent);

  }
}
