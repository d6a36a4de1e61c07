/*
 * Manages database backups: it lists backup files, creates new ones, and restores, shares or
 * deletes a chosen one. It also imports a backup handed over by another app. Creation and restore
 * go through AppTools.runWithProgress, whose background step calls the database's backupToFile or
 * restoreFromFile and whose success callback reloads the BackupListAdapter. The adapter gets this
 * activity as its listener, so onListChanged is its callback for list changes and toggles the
 * empty label. Incoming backups are picked up in onResume from the launching Intent, either as a
 * file URI or as content copied to a temporary file. Valid ones go through confirmRestore with
 * finish-when-done set, so the screen closes after the restore.
 */
package com.quadalix.seltania.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.BackupListAdapter;
import com.quadalix.seltania.adapters.BackupListAdapter.BackupListAdapterListner;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools.BackgroundUIOPeration;
import com.quadalix.seltania.util.AppTools.YesNoMessageDialogResult;
import com.quadalix.seltania.util.ExternalStorageUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

public class BackupPreferencesActivity extends Abstract2DoActivity implements AdapterView.OnItemClickListener, BackupListAdapterListner {

	private ListView listView;
	private TextView emptyView;
	/**
	 * Package-private adapter shared by the list, the backup, restore and delete callbacks and
	 * onListChanged; it is created in initViews, so all of those paths assume onCreate has already
	 * run.
	 */
	BackupListAdapter adapter;

	private File tempImportFile;

	private void deleteTempImport(File file) {
		if (file != null && file.equals(tempImportFile)) {
			file.delete();
			tempImportFile = null;
		}
	}

	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	/**
	 * Accepts only an existing file whose name ends in .2dobackup; anything else gets an error
	 * toast and closes the activity. Clearing the Intent in both branches stops a later onResume
	 * from handling the same import again.
	 */
	private void handleBackupFile(File backupFile) {
		if (backupFile != null && backupFile.exists() &&
			(backupFile.getName().endsWith(".2dobackup"))) {
			confirmRestore(backupFile, true);
			setIntent(null);
		}
		else {
			AppTools.showToast(this, getString(R.string.error_invalid_backup_file), true);
			setIntent(null);
			finish();
		}
	}
	
	/**
	 * Restores the database from selectedFile on a background thread while a progress message
	 * shows; the callbacks do not use the returned file. finishWhenDone is true for imports that
	 * opened this screen, so the activity closes after success or failure; from the list it stays
	 * open and the reload shows the current files.
	 */
	private void restoreBackup(final File selectedFile, final boolean finishWhenDone) {
		AppTools.runWithProgress(this, new BackgroundUIOPeration() {
			@Override
			public String getLoadingMessage() {
				return getString(R.string.restoring_db);
			}
			
			@Override
			public void onOperationSuccess(Object result) {
				adapter.reload();
				deleteTempImport(selectedFile);
				AppTools.showToast(BackupPreferencesActivity.this, R.string.general_message_restore_success);
				if (finishWhenDone) {
					BackupPreferencesActivity.this.finish();
				}
			}
			
			@Override
			public void onOperationError(Throwable e) {
				e.printStackTrace();
				deleteTempImport(selectedFile);
				AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
				if (finishWhenDone) {
					BackupPreferencesActivity.this.finish();
				}
			}
			
			@Override
			public String getErrorMessage() {
				return getString(R.string.general_label_confirm);
			}
			
			@Override
			public Object runInBackground() throws Throwable {
				A2DOApplication.getDatabase().restoreFromFile(selectedFile);
				return selectedFile;
			}
		});
	}
	
	private void shareBackup(final File file) {
		Intent intentCreateAnytaskBackup=new Intent(Intent.ACTION_SEND);
		intentCreateAnytaskBackup.setType("application/octet-stream"); //$NON-NLS-1$
		intentCreateAnytaskBackup.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file.getAbsolutePath())); //$NON-NLS-1$
		Intent createChooserIntent=Intent.createChooser(intentCreateAnytaskBackup, getString(R.string.share_backup_title));
		startActivity(createChooserIntent);
	}
	
	/**
	 * Starts restoreBackup only when the user agrees; cancelling does nothing, so an import screen
	 * stays open with nothing restored.
	 */
	private void confirmRestore(final File file, final boolean finishWhenDoneRestore) {
		AppTools.showYesNoDialogRes(this,
									R.string.general_label_confirm,
									R.string.general_message_confirm_restore_backup,
									new YesNoMessageDialogResult() {
											@Override
											public void onResetConfirmed() {
												restoreBackup(file, finishWhenDoneRestore);
											}
											
											@Override
											public void onResetCancelled() {
												deleteTempImport(file);
											}
			});
	}

	/**
	 * Deletes the file only after confirmation, then reloads the adapter so the list drops the
	 * entry.
	 */
	private void confirmDelete(final File file) {
		AppTools.showYesNoDialogRes(this,
									R.string.general_label_confirm,
									R.string.general_message_confirm_delete_backup,
									new YesNoMessageDialogResult() {
											@Override
											public void onResetConfirmed() {
												file.delete();
												adapter.reload();
											}
											
											@Override
											public void onResetCancelled() {
											}
			});
	}

	
	/**
	 * Wires the list to the adapter, item clicks and the long-press context menu; the final
	 * onListChanged call sets the empty label for the initial contents.
	 */
	private void initViews() {
		listView=(ListView)findViewById(R.id.listViewBackups);
		emptyView=(TextView)findViewById(R.id.labelEmptyBackups);
		
		listView.setDividerHeight(3);
		listView.setDivider(getResources().getDrawable(R.drawable.seperator_line));
		
		adapter=new BackupListAdapter(this);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		registerForContextMenu(listView);
		
		onListChanged(adapter);
	}
	
	/**
	 * The background step gets a file name from AppSettings.generateBackupFileName and writes the
	 * database into it; the returned File reaches onOperationSuccess, where it is cast back and
	 * formatted into the success toast.
	 */
	private void createBackup() {
		AppTools.runWithProgress(this, new BackgroundUIOPeration() {
			
			@Override
			public String getLoadingMessage() {
				return getString(R.string.backing_up_db);
			}
			
			@Override
			public void onOperationSuccess(Object result) {
				adapter.reload();
				File file = (File)result;
				AppTools.showToast(BackupPreferencesActivity.this, getString(R.string.general_message_backup_success, file));
			}
			
			@Override
			public void onOperationError(Throwable e) {
				e.printStackTrace();
				AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
			}
			
			@Override
			public String getErrorMessage() {
				return getString(R.string.general_label_confirm);
			}
			
			@Override
			public Object runInBackground() throws Throwable {
				File backupFile = AppSettings.generateBackupFileName(BackupPreferencesActivity.this);
				A2DOApplication.getDatabase().backupToFile(backupFile);
				return backupFile;
			}
		});
	}

	@Override
	public void refreshUi() {
		
	}

	@Override
	public void onListChanged(BackupListAdapter adapter) {
		// Counts rows through the field, not the argument; zero rows shows the empty label, any
		// other count hides it.
		if (this.adapter.getCount() > 0)
			emptyView.setVisibility(View.GONE);
		else
			emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		
	}

	@Override
	public void onMessageReceived(String action, Intent args) {
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info's position indexes the adapter, whose items are cast to File. Restore from
		// this menu calls restoreBackup with finishing off, so the screen stays open; every
		// selection returns true as handled.
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId()) {
			case R.id.menuRestore:
				restoreBackup((File)adapter.getItem(info.position), false);
				break;
			case R.id.menuShare:
				shareBackup((File)adapter.getItem(info.position));
				break;
			case R.id.menuDelete:
				confirmDelete((File)adapter.getItem(info.position));
				break;
	
			}
			
		return true;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.getRegularTypeface(this);
		
		setContentView(R.layout.activity_backup);
		getSupportActionBar().setTitle(R.string.menu_settings_manage_backups);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the backups list gets this context menu; its item ids are handled in
		// onContextItemSelected.
		if (v.getId() == R.id.listViewBackups) {
			getMenuInflater().inflate(R.menu.context_menu_backup, menu);
		} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_backup, menu);
		return true;
	}

	/**
	 * Tapping a row asks to restore that backup and keeps the screen open afterwards.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final File backupFile = (File)adapter.getItem(position);
		confirmRestore(backupFile, false);
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menuCreateBackup:
				createBackup();
				break;

			}
		
		return true;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Import sources are checked in order: an EXTRA_STREAM whose URI string starts with file,
		// else the Intent data read as a file URI, else a content URI, which is reached only when
		// the Intent has no extras. A failed getParcelable or cast leaves uri null, so the extra
		// is then ignored.
		if (getIntent() != null && 
			getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && 
				extras.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = null;
				try  {
					uri = (Uri)getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
				}
				catch (Exception ignored) {
				}
				
				if (uri != null && uri.toString().startsWith("file")) {
					try {
							// File(URI) needs a java.net.URI, so the Android Uri is reparsed from
							// its string; a malformed string raises URISyntaxException, which
							// clears the Intent and is shown to the user.
							URI fileURI = new URI(uri.toString());
							File backupFile = new File(fileURI);
							handleBackupFile(backupFile);
					} catch (URISyntaxException e) {
						setIntent(null);
						e.printStackTrace();
						AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
					}
				
				}
			}
			else if (getIntent().getData() != null) {
					try {
						URI fileURI = new URI(getIntent().getData().toString());
						File backupFile = new File(fileURI);
						// Files without the .2dobackup suffix get the same toast and finish here
						// as in handleBackupFile.
						if (backupFile != null && 
							backupFile.getName().endsWith(".2dobackup")) {
							handleBackupFile(backupFile);
						}
						else {
							AppTools.showToast(this, getString(R.string.error_invalid_backup_file), true);
							setIntent(null);
							finish();
						}
					}
					catch (URISyntaxException e) {
						e.printStackTrace();
						AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
					}
					catch (IllegalArgumentException e) {
						setIntent(null);
						e.printStackTrace();
						AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
					}
			}
			
		}
		else if (getIntent() != null &&
				 getIntent().getScheme() != null && 
				 getIntent().getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			InputStream attachment = null;
			FileOutputStream tmp = null;
	        try {
				// Copy the shared content into a temporary backup file before restoring it
				attachment = getContentResolver().openInputStream(getIntent().getData());
				// The temp name is a random UUID with its four hyphens removed, 32 hex characters
				// plus .2dobackup, so each import gets a fresh name that also passes the extension
				// rule.
				File tempFile = new File(ExternalStorageUtils.getAppStorageSubdirectory(this, "temp"), 
										UUID.randomUUID().toString().replaceAll("-", "") + ".2dobackup");
				tempImportFile = tempFile;
				tmp = new FileOutputStream(tempFile, false);
				byte[] buffer = new byte[1024];
				int read= 0;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte attachment is
				// written as 1024, 1024 and 452 bytes.
				while((read = attachment.read(buffer)) != -1){
				     tmp.write(buffer, 0, read);
				}
				attachment.close();
				tmp.flush();
				tmp.close();
				// The temporary copy is restored with finishing enabled, like a file import.
				setIntent(null);
				confirmRestore(tempFile, true);
			} catch (Throwable e) {
				setIntent(null);
				deleteTempImport(tempImportFile);
				e.printStackTrace();
				AppTools.showMessage(BackupPreferencesActivity.this, e.getMessage());
			} finally {
				closeQuietly(attachment);
				closeQuietly(tmp);
			}
		} 
	}
	
}
