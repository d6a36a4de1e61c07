/*
 * Vertical list of backup files built directly as child rows rather than through an adapter.
 * reload clears everything, fetches files from BackupUtils only when both storage permissions are
 * held, and inflates one row per file, or a single empty view when there are none. Each row shows
 * name, size and modified date and forwards restore, share and delete actions to one
 * BackupClickListener set by the host. Without a listener, taps and long presses do nothing.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.BackupUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupsLinearLayout extends LinearLayout {

    private SimpleDateFormat dateFormat;
    /**
     * Kept for inflating rows; it is cast to AppCompatActivity, so the view must be created inside
     * such an activity.
     */
    private Context context;

    public interface BackupClickListener {
        void onRestore(File file);
        void onDelete(File file);
        void onShare(File file);
    }

    private BackupClickListener backupClickListener;
    /**
     * Holds the same files in the same order as the row views, so getBackup(position) matches the
     * child index whenever rows are shown.
     */
    private List<File> backups = new ArrayList<>();

    public BackupsLinearLayout(Context context) {
        this(context, null);
    }

    public BackupsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackupsLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The time part follows the app's 24-hour setting, read once at construction.
        this.dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy 'at' " + (A2DOApplication.is24HourFormat() ? "HH:mm:ss" : "h:mm:ss a" ), Locale.getDefault());
        setOrientation(VERTICAL);
        setLongClickable(true);
        // The list is filled during construction; call reload again after backups are added or
        // removed.
        reload();
    }

    public File getBackup(int position) {
        return backups.get(position);
    }

    public void reload() {
        backups.clear();
        removeAllViews();
        // Without these permissions the list stays empty and the empty view is shown.
        if (A2DOApplication.hasPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}))
            backups.addAll(BackupUtils.listBackups());
        for (File backupFile : backups) {
            addView(createRowView(backupFile));
        }
        if (backups.size() == 0)
            addView(createEmptyView());
    }

    public View createEmptyView() {
        return ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.empty_view, null);
    }

    public int getCount() {
        return backups.size();
    }

    public void setBackupClickListener(BackupClickListener backupClickListener) {
        this.backupClickListener = backupClickListener;
    }

    public View createRowView(final File backupFile) {
        // Inflated with no parent, so layout params from the row XML root are not applied.
        View v =  ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.v2_backup_row, null);
        ((TextView) v.findViewById(R.id.backup_name)).setText(backupFile.getName());
        ((TextView) v.findViewById(R.id.backup_size)).setText(BackupUtils.formatFileSize(context, backupFile.length()));
        ((TextView) v.findViewById(R.id.backup_date)).setText(dateFormat.format(new Date(backupFile.lastModified())));

        v.setOnClickListener(v1 -> {
            if (backupClickListener != null)
                backupClickListener.onRestore(backupFile);
        });

        final PopupMenu popup = new PopupMenu(getContext(), v);
        // Item ids 1, 2 and 3 are matched by the switch below, so changing one requires changing
        // both.
        popup.getMenu().add(Menu.NONE, 1, 0, R.string.restore_now);
        popup.getMenu().add(Menu.NONE, 2, 0, R.string.share);
        popup.getMenu().add(Menu.NONE, 3, 0, R.string.delete);

        popup.setOnMenuItemClickListener(menuItem -> {
            if (backupClickListener == null)
                return false;

            switch (menuItem.getItemId()) {
                case 1:
                    backupClickListener.onRestore(backupFile);
                    break;

                case 2:
                    backupClickListener.onShare(backupFile);
                    break;
                case 3:
                    backupClickListener.onDelete(backupFile);
            }

            return true;
        });

        // The popup opens only when a listener exists; returning true consumes the long press.
        v.setOnLongClickListener(view -> {
            if (backupClickListener == null)
                return false;
            popup.show();
            return true;
        });

        return v;
    }
}
