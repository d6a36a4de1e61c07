/*
 * Section header for a task list group, titled by the group's title with null read as empty. Its
 * position index starts at 0 and changes only through setSectionIndex.
 */
package com.quadalix.seltania.model.loading;

import com.quadalix.seltania.model.entity.TaskListGroup;

public class ListGroupSection extends AbstractFetchedSection {

    private int positionIndex;
    private TaskListGroup listGroup;

    public ListGroupSection(TaskListGroup listGroup) {
        this.listGroup = listGroup;
    }

    public TaskListGroup getListGroup() {
        return listGroup;
    }

    @Override
    public String getGroupExtra() {
        return "";
    }

    @Override
    public int getSectionIndex() {
        return positionIndex;
    }

    @Override
    public String getSectionTitle() {
        return listGroup.getTitle() == null ? "" : listGroup.getTitle();
    }

    @Override
    public void setSectionIndex(int index) {
        this.positionIndex = index;
    }

    @Override
    public int compareTo(AbstractFetchedSection another) {
        if (another == this)
            return 0;

        // Against any other section type this one compares as smaller, so it sorts first.
        if (another instanceof ListGroupSection) {
            ListGroupSection that = (ListGroupSection) another;

            if (that.getListGroup().equals(getListGroup()))
                return 0;

            // Equal groups give 0 before indexes are checked; otherwise the higher index sorts
            // first, so this at index 3 against one at index 1 returns -1, and equal indexes
            // compare titles in reverse.
            if (that.getSectionIndex() < getSectionIndex())
                return -1;
            else if (that.getSectionIndex() > getSectionIndex())
                return 1;

            return (that.getSectionTitle().compareTo
                    (getSectionTitle()));
        } else
            return -1;
    }
}
