/*
 * Hosts the backup settings screen: it lets the user pick an automatic backup interval, a number
 * of backups to keep, and whether to back up before sync, and it lists existing backups with
 * delete, restore and share actions. Each choice is written to the app settings as soon as it is
 * checked. Storage permission is requested while the views are built, and the answer comes back
 * over RxBus. In onResume the activity also restores a backup handed to it from outside, either as
 * a file path or as a content stream copied to a temporary file first. Restores, manual backups
 * and user-started deletes and shares are refused while the pro feature is locked.
 */
package com.quadalix.seltania.v2.preferences.backups;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fastaccess.permission.base.PermissionHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.services.AutoBackupSchedulingJobService;
import com.quadalix.seltania.svc.broadcastevents.EventPermissionsRequestResult;
import com.quadalix.seltania.v2.components.BackupsLinearLayout;
import com.quadalix.seltania.v2.components.CheckBoxPreferenceFrameLayout;
import com.quadalix.seltania.v2.components.SwitchPreferenceFrameLayout;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.BackupUtils;
import com.quadalix.seltania.v2.utils.ExternalStorageUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;

import in.workarounds.bundler.Bundler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

public class BackupPreferencesActivity extends AppCompatActivity {

  /**
   * Holds the RxBus subscription made in onCreate; onDestroy disposes it so events stop reaching a
   * destroyed activity.
   */
  private CompositeDisposable disposables;
  private BackupsLinearLayout backupsList;

  /**
   * Interval group: at most one of these three is checked, and it maps to a stored interval of 0,
   * 1 or 2.
   */
  private CheckBoxPreferenceFrameLayout noneCheckBox;
  private CheckBoxPreferenceFrameLayout every24hCheckBox;
  private CheckBoxPreferenceFrameLayout every48hCheckBox;

  /**
   * Retention group: at most one is checked, and it maps to a stored maximum of 5, 10, 20 or 30
   * backups.
   */
  private CheckBoxPreferenceFrameLayout keep5CheckBox;
  private CheckBoxPreferenceFrameLayout keep10CheckBox;
  private CheckBoxPreferenceFrameLayout keep20CheckBox;
  private CheckBoxPreferenceFrameLayout keep30CheckBox;

  private SwitchPreferenceFrameLayout backupBeforeSyncSwitch;

  /**
   * Asks for read and write storage together with request code 0; onEventMainThread matches the
   * result by the permission names, not by the code.
   */
  private void requestStoragePermissions() {
    ActivityCompat.requestPermissions(this, new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, 0);
  }

  /**
   * The answer goes on the bus, where onEventMainThread picks it up.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The super call must come first so the framework and any fragments still get the result
    // before it is republished.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    RxBus.instance.post(new EventPermissionsRequestResult(permissions, grantResults));
  }

  private TextView trialLabel;

  /**
   * Returns true when the feature may run; otherwise it shows a long toast and the caller skips
   * the action.
   */
  private boolean ensureProFeature() {
    if (A2DOApplication.getInstance().isProFeatureLocked()) {
      Toast.makeText(this, R.string.v2_backups_pro_feature, Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Each checkbox handler acts only when its box becomes checked. It clears the other boxes in its
   * group by hand, so the group behaves like radio buttons. Unchecking does nothing, so clearing
   * the siblings writes nothing back.
   */
  private void setUpCheckListeners() {
    noneCheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        every24hCheckBox.setChecked(false);
        every48hCheckBox.setChecked(false);
        // Interval 0 means no automatic backups; every interval change reschedules the job at once
        // with the same arguments.
        A2DOApplication.getSettings().setAutoBackupsInterval(0);
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, true);
      }
    });

    every24hCheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        noneCheckBox.setChecked(false);
        every48hCheckBox.setChecked(false);
        A2DOApplication.getSettings().setAutoBackupsInterval(1);
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, true);
      }
    });

    every48hCheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        noneCheckBox.setChecked(false);
        every24hCheckBox.setChecked(false);
        A2DOApplication.getSettings().setAutoBackupsInterval(2);
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, true);
      }
    });

    keep5CheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        keep10CheckBox.setChecked(false);
        keep20CheckBox.setChecked(false);
        keep30CheckBox.setChecked(false);
        A2DOApplication.getSettings().setBackupsMaxCount(5);
      }
    });

    keep10CheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        keep5CheckBox.setChecked(false);
        keep20CheckBox.setChecked(false);
        keep30CheckBox.setChecked(false);
        A2DOApplication.getSettings().setBackupsMaxCount(10);
      }
    });

    keep20CheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        keep5CheckBox.setChecked(false);
        keep10CheckBox.setChecked(false);
        keep30CheckBox.setChecked(false);
        A2DOApplication.getSettings().setBackupsMaxCount(20);
      }
    });

    keep30CheckBox.setOnCheckedListener((buttonView, isChecked) -> {
      if (isChecked) {
        keep5CheckBox.setChecked(false);
        keep10CheckBox.setChecked(false);
        keep20CheckBox.setChecked(false);
        A2DOApplication.getSettings().setBackupsMaxCount(30);
      }
    });

    // Unlike the groups, the switch stores both states, so turning it off clears the setting.
    backupBeforeSyncSwitch.setOnCheckedListener((buttonView, isChecked) -> {
      A2DOApplication.getSettings().setBackupBeforeSync(isChecked);
    });
  }

  /**
   * Binds and labels every preference view, then wires the backup list actions through the pro
   * check.
   */
  private void initViews() {
    noneCheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_autobackups_none);
    noneCheckBox.setText(R.string.never);
    noneCheckBox.setBoldWhenChecked(true);
    every24hCheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_autobackups_24h);
    every24hCheckBox.setText(R.string.every_24h);
    every24hCheckBox.setBoldWhenChecked(true);
    every48hCheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_autobackups_48h);
    every48hCheckBox.setText(R.string.every_48h);
    every48hCheckBox.setBoldWhenChecked(true);

    keep5CheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_keep_5);
    keep5CheckBox.setText(R.string.digit_5);
    keep10CheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_keep_10);
    keep10CheckBox.setText(R.string.digit_10);
    keep20CheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_keep_20);
    keep20CheckBox.setText(R.string.digit_20);
    keep30CheckBox = (CheckBoxPreferenceFrameLayout) findViewById(R.id.pref_keep_30);
    keep30CheckBox.setText(R.string.digit_30);

    backupBeforeSyncSwitch = (SwitchPreferenceFrameLayout) findViewById(R.id.pref_backup_before_sync);
    backupBeforeSyncSwitch.setText(R.string.backup_before_sync);

    trialLabel = (TextView) findViewById(R.id.lblTrial);
    backupsList = (BackupsLinearLayout) findViewById(R.id.backups_list);
    backupsList.setBackupClickListener(new BackupsLinearLayout.BackupClickListener() {
      @Override
      public void onDelete(File backup) {
        if (ensureProFeature())
          confirmDelete(backup);
      }

      @Override
      public void onRestore(File backup) {
        if (ensureProFeature())
          confirmRestore(backup, false);
      }

      @Override
      public void onShare(File backup) {
        if (ensureProFeature())
          shareBackup(backup);
      }
    });

    trialLabel.setOnClickListener(v -> {
      startActivity(new Intent(BackupPreferencesActivity.this, UpgradeActivity.class));
    });

    // Saved state is applied before any listener is attached, so restoring the boxes does not
    // write settings or reschedule the job again.
    updateCheckStates();
    setUpCheckListeners();

    // Requested last, after all views exist, because a grant result reloads backupsList.
    requestStoragePermissions();
  }

  /**
   * Runs the backup off the main thread with a progress message. The result is the created File,
   * which onSuccess casts back.
   */
  private void performBackup() {
    AppTools.runInBackground(this, new AppTools.BackgroundUIOPeration() {
      @Override
      public String getMessage() {
        return BackupPreferencesActivity.this.getString(R.string.backup_perform_message);
      }

      @Override
      public String getTitle() {
        return BackupPreferencesActivity.this.getString(R.string.app_name);
      }

      @Override
      public Object run() throws Throwable {
        File backupFile = null;
        try {
          // The first exception is logged and rethrown so the background helper reports it through
          // onError rather than as a success with a null file.
          backupFile = BackupUtils.performBackup(false, false);
        } catch (Exception e) {
          e.printStackTrace();
          Log.error("BACKUP", "Backup failed: " + e.toString());
          throw e;
        }
        return backupFile;
      }

      @Override
      public void onSuccess(Object result) {
        if (!AppTools.isAppDebuggable()) {
          Answers.getInstance().logCustom(new CustomEvent("Backup")
              .putCustomAttribute("Created", String.valueOf(true)));
        }
        // The list is reloaded so the new backup shows up; the toast then includes the file in the
        // message text.
        backupsList.reload();
        File backupFile = (File) result;
        Log.info("BACKUP", "Perform Backup, result: " + result);
        AppTools.showMessage(BackupPreferencesActivity.this, getString(R.string.backup_sd_ok, backupFile));
      }

      @Override
      public void onError(Throwable e) {
        Log.error("BACKUP", "Perform Backup, failed: " + e);
        e.printStackTrace();
        AppTools.showErrorDialog(BackupPreferencesActivity.this, e.getMessage());
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_backups);

    setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.backups);
    } else
      setTitle(R.string.backups);

    // The subscription must exist before initViews, because initViews makes the permission request
    // whose answer arrives on the bus.
    disposables = new CompositeDisposable();
    disposables.add(RxBus.instance.asObservable().observeOn(AndroidSchedulers.mainThread())
        .subscribe((event) -> {
          if (event instanceof EventPermissionsRequestResult) {
            onEventMainThread((EventPermissionsRequestResult) event);
          }
        }));

    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.backup_screen, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    disposables.dispose();
    // Runs after the subscription is gone, each time the screen is destroyed, so the retention
    // limit chosen here is applied on leaving.
    BackupUtils.pruneOldBackups();
  }

  public void onEventMainThread(EventPermissionsRequestResult event) {
    // Only a result for exactly this read and write pair is handled; other permission events on
    // the bus are ignored.
    if (event.isForPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
      if (event.arePermissionsGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        backupsList.reload();
      } else {
        // Without storage access the screen has nothing to show, so it closes.
        finish();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item reports itself handled by returning true, including ids not listed here.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menu_backup:
        // A manual backup needs the pro feature just like the list actions.
        if (ensureProFeature())
          performBackup();
        break;
    }

    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Chooses the trial text: a full version hides the label. A locked feature shows the pro
    // notice. One day left says it ends today, and zero or fewer says it ended. Otherwise the
    // plural form gets the count, for example 5 gives the text for five days.
    if (A2DOApplication.getInstance().isFullVersion()) {
      trialLabel.setVisibility(View.GONE);
    } else {
      trialLabel.setVisibility(View.VISIBLE);
      if (A2DOApplication.getInstance().isProFeatureLocked()) {
        trialLabel.setText(R.string.v2_backups_pro_feature);
      } else if (A2DOApplication.getInstance().getTrialDaysRemaining() == 1)
        trialLabel.setText(R.string.v2_trial_ends_today);
      else if (A2DOApplication.getInstance().getTrialDaysRemaining() < 1) {
        trialLabel.setText(R.string.v2_trial_ended);
      } else {
        trialLabel.setText(getResources().getQuantityString(R.plurals.v2_trial_backup_ends, A2DOApplication.getInstance().getTrialDaysRemaining(), A2DOApplication.getInstance().getTrialDaysRemaining()));
      }
    }

    // If either storage permission was declined, the incoming backup is not handled now. Instead
    // the permission screen is started with only the write permission.
    if ((PermissionHelper.isPermissionDeclined((Context) this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
        PermissionHelper.isPermissionDeclined((Context) this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
      ArrayList<String> permissions = new ArrayList<>();
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      startActivityForResult(Bundler.permissionObtainerActivity(permissions).createIntent(this), 0);
    } else {
      // Three kinds of incoming intent are handled: an EXTRA_STREAM Uri, a data Uri alongside
      // other extras, or a content-scheme intent with no extras.
      if (getIntent() != null && getIntent().getExtras() != null) {
        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
          Uri uri = null;
          try {
            // Stays null if the extra is not a Parcelable Uri, and then nothing below runs.
            uri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
          } catch (Exception e) {
            // EXTRA wasn't a Uri
          }

          // Only file URIs from EXTRA_STREAM are opened here; any other scheme leaves the intent
          // untouched and shows nothing.
          if (uri != null && uri.toString().startsWith("file")) {
            try {
              File sourceFile = new File(new URI(uri.toString()));
              handleIncomingFile(sourceFile, false);
            } catch (Exception e) {
              // The intent is cleared so the next onResume does not try the same broken input
              // again.
              setIntent(null);
              e.printStackTrace();
              AppTools.showErrorDialog(BackupPreferencesActivity.this, e.getMessage());
            }
          }
        } else {
          if (getIntent().getData() != null) {
            try {
              // new File(URI) throws IllegalArgumentException for a URI that is not an absolute
              // hierarchical file URI, which ends in the error dialog below.
              File sourceFile = new File(new URI(getIntent().getData().toString()));
              // A file reached by path must carry one of the two backup extensions;
              // handleIncomingFile checks the same rule again.
              if (sourceFile.getName().endsWith(".2dobundle") || sourceFile.getName().endsWith(".2dobackup")) {
                handleIncomingFile(sourceFile, false);
              } else {
                showInvalidBackupError();
              }
            } catch (Exception e) {
              e.printStackTrace();
              AppTools.showErrorDialog(BackupPreferencesActivity.this, e.getMessage());
            }
          }
        }
      } else if (getIntent() != null && getIntent().getScheme() != null && getIntent().getScheme().equals("content")) {
        // A content Uri cannot be turned into a File, so its bytes are copied to a temporary file
        // and the restore works on that copy.
        Intent intent = getIntent();

        intent.getExtras();
        Uri data = intent.getData();
        if (data != null) {
          try {
            // A failure reading the path is treated as an invalid backup, and the screen closes
            // before any stream is opened.
            data.getEncodedPath();
          } catch (Exception e) {
            Log.error("BACKUP", "Error with data: " + e.toString());
            showInvalidBackupError();
            return;
          }

          data.getScheme();
          data.getHost();
          intent.getType();
          intent.getAction();

          File tempFile = null;

          InputStream myInput = null;
          OutputStream myOutput = null;
          try {
            ContentResolver cr = this.getContentResolver();

            myInput = cr.openInputStream(data);

            // Temporary file for the incoming backup
            File tempDir = new File(ExternalStorageUtils.getSubDirectory(this, "temp"));
            // The random id keeps repeated imports from overwriting each other, and the .2dobundle
            // suffix gives the copy a backup extension.
            tempFile = new File(tempDir, StringUtils.randomId() + ".2dobundle");

            // Open the temporary file as the output stream
            myOutput = new FileOutputStream(tempFile, false);

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Each pass writes only the count that read returned, at most 1024 bytes. A 2500-byte
            // stream needs at least three writes, and the loop stops when read returns -1.
            while ((length = myInput.read(buffer)) != -1) {
              myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myInput.close();
            myOutput.flush();
            myOutput.close();

            // isStream true skips the extension check, since the copy's name was chosen here and
            // not taken from the source.
            handleIncomingFile(tempFile, true);
          } catch (Throwable e) {
            Log.error("ERROR", "No such directory: " + data + " Scheme: " + intent.getScheme() + "  Data String: " + intent.getDataString());
            // Either stream may still be null if the failure came before it was opened;
            // closeQuietly accepts that.
            closeQuietly(myInput);
            closeQuietly(myOutput);
            setIntent(null);
            e.printStackTrace();
            AppTools.showErrorDialog(BackupPreferencesActivity.this, e.getMessage());
          }
        } else {
          showInvalidBackupError();
        }
      }
    }
  }

  /**
   * Closes c if it is non-null and swallows any exception from close, so cleanup in a catch block
   * cannot throw a second error.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null)
      return;
    try {
      c.close();
    } catch (Exception ignored) {
    }
  }

  /**
   * Clears the intent before finishing, so a recreated screen does not show the same error again.
   */
  private void showInvalidBackupError() {
    AppTools.showErrorDialog(BackupPreferencesActivity.this, getString(R.string.not_a_2do_backup));
    setIntent(null);
    finish();
  }

  /**
   * Checks the box that matches each stored value. A stored value outside the known set leaves
   * every box in that group unchecked. The switch is only ever turned on here, never off.
   */
  public void updateCheckStates() {
    int autoBackupsFrequency = A2DOApplication.getSettings().getAutoBackupsInterval();
    int keepLast = A2DOApplication.getSettings().getBackupsMaxCount();
    boolean backupBeforeSync = A2DOApplication.getSettings().isBackupBeforeSync();

    if (autoBackupsFrequency == 0) {
      noneCheckBox.setChecked(true);
    } else if (autoBackupsFrequency == 1) {
      every24hCheckBox.setChecked(true);
    } else if (autoBackupsFrequency == 2) {
      every48hCheckBox.setChecked(true);
    }

    if (keepLast == 5) {
      keep5CheckBox.setChecked(true);
    } else if (keepLast == 10) {
      keep10CheckBox.setChecked(true);
    } else if (keepLast == 20) {
      keep20CheckBox.setChecked(true);
    } else if (keepLast == 30) {
      keep30CheckBox.setChecked(true);
    }

    if (backupBeforeSync) {
      backupBeforeSyncSwitch.setChecked(true);
    }
  }

  /**
   * Opens the restore prompt only for a file that exists. A file reached by path must also end in
   * .2dobundle or .2dobackup, while a stream copy skips that check. Anything else shows the
   * invalid backup error and closes the screen.
   */
  private void handleIncomingFile(final File sourceFile, boolean isStream) {
    if (sourceFile != null && sourceFile.exists() && (isStream || sourceFile.getName().endsWith(".2dobundle") || sourceFile.getName().endsWith(".2dobackup"))) {
      // finishAfter is true, so the screen closes once an outside restore completes or fails.
      confirmRestore(sourceFile, true);
      // Cleared as soon as the dialog is shown, not after the answer, so a later onResume does not
      // open the prompt a second time.
      setIntent(null);
    } else {
      showInvalidBackupError();
    }
  }

  private void confirmDelete(final File backup) {
    // Deletion happens only on the positive button. Cancel, or dismissing the dialog any other
    // way, leaves the file in place.
    new MaterialDialog.Builder(this)
        .content(R.string.delete_backup_question)
        .positiveText(R.string.delete)
        .negativeText(R.string.cancel)
        .onAny(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            if (dialogAction == DialogAction.POSITIVE) {
              if (!AppTools.isAppDebuggable()) {
                Answers.getInstance().logCustom(new CustomEvent("Backup")
                    .putCustomAttribute("Deleted", String.valueOf(true)));
              }
              // The boolean result of delete is not checked; the reload shows whatever is still on
              // disk.
              backup.delete();
              backupsList.reload();
            } else if (dialogAction == DialogAction.NEGATIVE) {
            }
          }
        }).show();
  }

  private void shareBackup(File backup) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("application/octet-stream");

    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      uri = FileProvider.getUriForFile(this, "com.quadalix.seltania.fileprovider", backup);
    } else {
      uri = Uri.fromFile(backup);
    }

    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    // The receiving app needs this read grant to open the content Uri.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_backup_via)));
  }

  /**
   * Restores off the main thread and returns the same File as its result. finishAfter closes the
   * screen on both success and error, so a restore started from outside always returns to the
   * caller.
   */
  private void restoreBackup(final File backup, final boolean finishAfter) {
    AppTools.runInBackground(BackupPreferencesActivity.this, new AppTools.BackgroundUIOPeration() {
      @Override
      public String getMessage() {
        return BackupPreferencesActivity.this.getString(R.string.restore_perform_message);
      }

      @Override
      public String getTitle() {
        return BackupPreferencesActivity.this.getString(R.string.app_name);
      }

      @Override
      public Object run() throws Throwable {
        BackupUtils.restoreBackup(backup);
        return backup;
      }

      @Override
      public void onSuccess(Object result) {
        // The list is reloaded because restoring may change the backups on disk.
        backupsList.reload();
        AppTools.showMessage(BackupPreferencesActivity.this, R.string.restore_ok);

        if (finishAfter)
          finish();
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        AppTools.showErrorDialog(BackupPreferencesActivity.this, e.getMessage());

        if (finishAfter)
          finish();
      }
    });
  }

  private void confirmRestore(final File backup, final boolean finishAfter) {
    // Checked again here because the incoming-file path reaches this method without going through
    // ensureProFeature.
    if (A2DOApplication.getInstance().isProFeatureLocked()) {
      Toast.makeText(this, R.string.v2_backups_pro_feature, Toast.LENGTH_LONG).show();
      return;
    }
    new MaterialDialog.Builder(this)
        .content(R.string.restore_question)
        .positiveText(R.string.restore)
        .negativeText(R.string.cancel)
        .onAny(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            // Only the positive button starts the restore; any other answer simply closes the
            // dialog.
            if (dialogAction == DialogAction.POSITIVE) {
              restoreBackup(backup, finishAfter);
            } else if (dialogAction == DialogAction.NEGATIVE) {
            }
          }
        }).show();
  }
}
