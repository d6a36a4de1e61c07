/*
 * Lists the backup files found in the app's backup directory, newest first, and shows each one as
 * a row with its name, size and modification time. reload rescans the directory, sorts the files
 * using the adapter itself as the Comparator, refreshes the view and then notifies the optional
 * listener. The constructor calls reload once, before any listener can be set, so that first load
 * never reaches a listener.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.AppSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BackupListAdapter extends BaseAdapter implements Comparator {
    private Context context;
    /**
     * Holds only File objects and is rebuilt from scratch by each reload.
     */
    private List backups = new ArrayList();
    private BackupListAdapterListner listener;

    /**
     * The formatter is static and shared by every instance, and SimpleDateFormat keeps mutable
     * state, so it is not meant for concurrent use from several threads.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMM yyyy, HH:mm:ss");

    public interface BackupListAdapterListner {
        public void onListChanged(BackupListAdapter adapter);
    }

    public BackupListAdapter(Context context) {
        this.context = context;
        reload();
    }

    /**
     * Sizes are whole-number truncations. For example, 1500 bytes shows as 1 in the KB string, and
     * 3,000,000 bytes gives 2929 KB and then 2 in the MB string.
     */
    private String formatSize(long length) {
        if (length < 1024)
            return context.getString(R.string.backup_bytes, length);
        else if (length < 1024 * 1024)
            return context.getString(R.string.backup_kb, length / 1024);
        else
            return context.getString(R.string.backup_mb, (length / 1024) / 1024);
    }

    public int compareByLastModified(File f1, File f2) {
        // A null on either side compares as equal, so it keeps its relative place.
        if (f1 == null || f2 == null)
            return 0;

        // The operands are swapped, f2 before f1, so a file modified later compares as smaller and
        // sorts to the top.
        Long lastModified1 = Long.valueOf(f2.lastModified());
        Long lastModified2 = Long.valueOf(f1.lastModified());

        return lastModified1.compareTo(lastModified2);
    }

    public void reload() {
        backups.clear();

        File dir = AppSettings.getBackupsDirectory(context);

        if (dir != null) {
            File[] files = dir.listFiles();
            if (files == null)
                files = new File[0];

            for (File f : files) {
                // Only regular files whose names end in .2dobackup are listed. Subdirectories and
                // all other files are skipped.
                if (f.isFile() && f.getName().endsWith(".2dobackup")) {
                    backups.add(f);
                }
            }

            Collections.sort(backups, this);
        }

        notifyDataSetChanged();

        // The listener runs after notifyDataSetChanged, so it sees the new count.
        if (this.listener != null)
            this.listener.onListChanged(this);
    }

    public void setListener(BackupListAdapterListner listener) {
        this.listener = listener;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByLastModified((File) object1, (File) object2);
    }

    @Override
    public int getCount() {
        return backups.size();
    }

    @Override
    public Object getItem(int position) {
        return backups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the same file can get a different id after reload re-sorts
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.backup_list_item, null);

        File f = (File) getItem(position);

        ((TextView) convertView.findViewById(R.id.lblFilename)).setText(f.getName());
        ((TextView) convertView.findViewById(R.id.lblSize)).setText(formatSize(f.length()));
        ((TextView) convertView.findViewById(R.id.lblDate)).setText(dateFormat.format(new Date(f.lastModified())));

        return convertView;
    }
}
