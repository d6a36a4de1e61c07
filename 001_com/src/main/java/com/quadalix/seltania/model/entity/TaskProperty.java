/*
 * TaskProperty is a TASK_PROPS row pairing a task property type with a vertical position and a
 * visibility flag. Both type and position are indexed. Its getters and setters read and write the
 * fields directly, with no change tracking or dirty state.
 */
package com.quadalix.seltania.model.entity;

import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.model.types.TaskPropertyType;

import java.io.Serializable;

@Entity(table = "TASK_PROPS")
public class TaskProperty implements Serializable {

    @Id
    @Column(name = "_ID")
    private long pk;

    @Column(name = "TASK_TYPE")
    @Index(name = "IDX_TPP_TYPE")
    private TaskPropertyType propertyType;

    /**
     * The vertical position is stored as given; nothing here checks its range or keeps positions
     * unique.
     */
    @Column(name = "VINDEX")
    @Index(name = "IDX_TPP_VIN")
    private int verticalIndex;

    @Column(name = "IS_VISIBLE")
    private boolean visible;

    public TaskProperty(TaskPropertyType propertyType, int verticalIndex, boolean visible) {
        this.propertyType = propertyType;
        this.verticalIndex = verticalIndex;
        this.visible = visible;
    }

    /**
     * The empty constructor leaves pk at 0, propertyType null, verticalIndex at 0 and visible
     * false until the setters fill them.
     */
    public TaskProperty() {

    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public TaskPropertyType getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(TaskPropertyType propertyType) {
        this.propertyType = propertyType;
    }

    public int getVerticalIndex() {
        return verticalIndex;
    }

    public void setVerticalIndex(int verticalIndex) {
        this.verticalIndex = verticalIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
