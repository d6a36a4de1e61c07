/*
 * Hosts a URLEditorFragment declared in the layout and gives it control of back navigation: back
 * closes the screen only when the fragment allows it. A new Intent replaces the one getIntent
 * returns, so later reads see the latest extras.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.Abstract2DoFragmentActivity;
import com.quadalix.seltania.view.tasks.fragments.URLEditorFragment;

public class URLEditorActivity extends Abstract2DoFragmentActivity {
	private URLEditorFragment editorFragment;

	@Override
	public void refreshUi() {

	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		
	}

	@Override
	public void onMessageReceived(String action, Intent intent) {
		
	}

	@Override
	public void onBackPressed() {
		// When allowsBack returns false, the press is ignored.
		if (editorFragment.allowsBack())
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutspec_url_editor);
		editorFragment = (URLEditorFragment)getSupportFragmentManager().findFragmentById(R.id.urlEditorFragment);
		editorFragment.setHasOptionsMenu(true);
	}

	@Override
	public void onNewIntent(Intent intent) {
        Log.debug("METHOD", "onNewInit");
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
