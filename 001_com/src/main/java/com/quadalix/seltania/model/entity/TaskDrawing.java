/*
 * Entity, mapped through com.quaranex.orm annotations, that stores a task's drawing and its preview
 * as byte arrays in table TASK_DRAWINGS, keyed by PK and linked to one task by its id. TASK_ID is
 * non-null and unique and has a unique index, so each task id can have at most one drawing row.
 * The constructors fill only taskId and drawing, so preview stays null and pk stays 0 until their
 * setters are called.
 */
package com.quadalix.seltania.model.entity;

import com.quaranex.orm.annotations.Column;
import com.quaranex.orm.annotations.Entity;
import com.quaranex.orm.annotations.Id;
import com.quaranex.orm.annotations.Index;
import com.quaranex.orm.annotations.Lob;

import java.io.Serializable;

@Entity(table="TASK_DRAWINGS")
public class TaskDrawing implements Serializable {

    private static final transient long serialVersionUID = 1L;

    @Id
    @Column(name = "PK")
    private long    pk;

    @Column(name = "TASK_ID", nullable = false, unique = true)
    @Index(name = "IDX_TSK_ID", unique = true)
    private String  taskId = null;

    @Column(name = "TASK_DRAWING")
    @Lob
    private byte[]  drawing;

    @Column(name = "TASK_DRAWING_PREVIEW")
    @Lob
    private byte[]  preview;

    public TaskDrawing () {

    }

    /**
     * Copies the task's id when the object is built, so a later change to the task's id does not
     * reach this object; a null task throws NullPointerException here.
     */
    public TaskDrawing(Task task, byte[] drawing) {
        this.taskId = task.getId();
        this.drawing = drawing;
    }

    public TaskDrawing(String tid, byte[] drawing) {
        this.taskId = tid;
        this.drawing = drawing;
    }

    public byte[] getDrawing() {
        return drawing;
    }

    public long getPk() {
        return pk;
    }

    public byte[] getPreview() {
        return preview;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setDrawing(byte[] drawing) {
        this.drawing = drawing;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setPreview(byte[] preview) {
        this.preview = preview;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
