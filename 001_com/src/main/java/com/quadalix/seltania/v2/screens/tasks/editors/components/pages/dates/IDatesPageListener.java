/*
 * Declares what a dates page host supplies: a non-null activity, plus callbacks for a new due
 * date, start date, duration and due time, on top of the clear-menu-item provider it extends.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;

public interface IDatesPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
    @NonNull AppCompatActivity getHostActivity();
    void onDueDateChanged(long newDueDate);
    void onStartDateChanged(long newStartDate);
    void onDurationChanged(int newDuration);
    void onDueTimeChanged(int newDueTime);
}
