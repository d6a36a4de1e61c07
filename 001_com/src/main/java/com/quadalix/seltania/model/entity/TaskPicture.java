/*
 * Maps a picture attached to a task onto the TASK_PICTURES table and resolves the image file on
 * disk for it. A picture is either stored, named from its task id and picture id in the
 * attachments directory, or a draft, which may point at any file by absolute path. The draft flag
 * and path are transient for Java serialization and carry no @Column annotation. Before the row is
 * created, preCreate gives the picture a random id when it has none or is a draft. The four sync
 * methods return null or do nothing for pictures.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;

import java.io.File;
import java.io.Serializable;

import org.parceler.Parcel;

@Entity(
        table = "TASK_PICTURES",
        inheritance = true)
@Parcel(Parcel.Serialization.BEAN)
public class TaskPicture extends AbstractSyncableObject implements Serializable {

    private static final transient long serialVersionUID = 1L;

    @Id
    @Column(name = "PK")
    private long pk;

    @Column(name = "PICTURE_ID", defaultValue = "", isNullable = false)
    String id = "";

    /**
     * TASK_ID is declared unique with a unique index, so the mapping allows one picture per task
     * id.
     */
    @Index(name="IDX_TSK_ID", unique = true)
    @Column(name="TASK_ID", isNullable = false, isUnique = true)
    private String taskId = null;

    @Column(name="CALDAV_MANAGED_ID", defaultValue = "", isNullable = false)
    String caldavManagedId="";

    private transient boolean isDraft;

    private transient String draftPath;

    public TaskPicture() {

    }

    public String getCaldavManagedId() {
        // A null field reads as empty, as getId and getTaskId also do.
        return caldavManagedId == null ? "" : caldavManagedId;
    }

    public String getDraftPath() {
        return draftPath;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    /**
     * A draft with a path resolves to its own path. Any other picture resolves to "<taskId>-<id>.jpg",
     * lowercased, in the attachments directory. For example, task "AB" with picture "Cd" gives
     * "ab-cd.jpg".
     */
    @NonNull
    public File getPictureFile() {
        if (isDraft() && getDraftPath() != null)
            return new File(getDraftPath());
        // getTaskId and getId never return null, so missing ids give short names instead of the
        // text "null": task "AB" with no picture id gives "ab-.jpg".
        return new File(AttachmentsFileManager.getAttachmentsDir(), String.format("%s-%s.jpg", getTaskId(), getId()).toLowerCase());
    }

    public long getPk() {
        return pk;
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean pictureFileExists() {
        File picFile = getPictureFile();
        return picFile != null && picFile.exists();
    }

    @PreCreate
    public void preCreate(TaskPicture taskPicture) {
        // Both base-class flags are raised before the id is assigned and cleared after; they end
        // false whatever they held before the call.
        taskPicture.setInitializing(true);
        taskPicture.setSkipTrackingDeltaChanges(true);

        // A picture with no id, or a draft, gets a fresh random id; a stored picture with an id
        // keeps it.
        if (TextUtils.isEmpty(taskPicture.getId()) || isDraft()) {
            taskPicture.setId(StringUtils.randomId());
        }

        taskPicture.setInitializing(false);
        taskPicture.setSkipTrackingDeltaChanges(false);
    }

    public void setCaldavManagedId(String caldavManagedId) {
        this.caldavManagedId = caldavManagedId;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    public void setId(String id) {
        this.id = id;
        // The field is assigned before the check, so in a debuggable build an empty or null id is
        // stored and then an AssertionError is thrown; other builds accept it without complaint.
        if ((AppTools.isAppDebuggable()) && (TextUtils.isEmpty(id))) throw new AssertionError("Picture ID should not be null!");
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * A picture for a temporary task starts as a draft with no draft path. getPictureFile() then
     * resolves it in the attachments directory.
     */
    public TaskPicture(Task task) {
        this.taskId = task.getId();
        setDraft(task.isTemporary());
    }

    public TaskPicture(Task task, @NonNull File pictureFile) {
        // A picture built from a file is a draft whose getPictureFile returns this absolute path
        // instead of an attachments-directory name.
        this.taskId = task.getId();
        setDraft(true);
        setDraftPath(pictureFile.getAbsolutePath());
    }

    @Override
    public NSMutableDictionary getSyncableProperties() {
        // Pictures supply no property dictionary for sync; null is returned.
        return null;
    }

    @Override
    public void setFromSyncableProperties(NSMutableDictionary dictionary, TodoDAO dao) {

    }

    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String operation, TodoDAO dao) {
        return null;
    }

    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents meta, TodoDAO dao) {

    }
}
