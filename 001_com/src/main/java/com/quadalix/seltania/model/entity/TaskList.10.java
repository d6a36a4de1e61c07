package com.quadalix.seltania.model.entity;

import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {

	private transient int lastUndoneCountValue      = -1;

	private transient int lastOverdueCountValue     = -1;

	private transient int lastDueTodayCountValue    = -1;

	private transient boolean didLoadCounters = false;

	private transient boolean loadingCounters = false;

	public int getDynNotDoneTaskCount(TodoDAO todoDAO, boolean clearCache, boolean excludeOverdue) {
		// This guard stops a re-entrant call from recounting while a load is in progress; such a
		// call returns -1 at once.
		if (!loadingCounters) {
			loadingCounters = true;

			if (isSmartList() && !A2DOApplication.getInstance().isLicensed()) {
				lastUndoneCountValue = -1;
				lastOverdueCountValue = -1;
				lastDueTodayCountValue = -1;
				didLoadCounters = true;
				loadingCounters = false;
				return 0;
			}

			if ((SystemListUtils.isSystemList(this)) && (SystemListUtils.isDoneList(this))) {
				lastUndoneCountValue = -1;
				lastOverdueCountValue = -1;
				lastDueTodayCountValue = -1;
				didLoadCounters = true;
				loadingCounters = false;
				return 0;
			}

			boolean loadDueToday = !SystemListUtils.isDoneList(this) && !SystemListUtils.isScheduledList(this) && !isSmartList();

			// Counts are reloaded when a needed cached value is still -1 or the caller asks to
			// clear the cache. Otherwise the cached undone count is returned.
			if ((lastUndoneCountValue == -1) ||
					(lastOverdueCountValue == -1) ||
					((lastDueTodayCountValue == -1) && loadDueToday) ||
					(clearCache)) {
				// Badge mode 0 loads neither count, mode 2 loads both, and any other mode loads
				// only the overdue count. The undone count stays -1 unless the mode is 2.
				int mode = Integer.valueOf(A2DOApplication.getInstance().getBadgeMode());
				boolean loadOverdue = (mode != 0);
				boolean loadAll = mode == 2;

				lastUndoneCountValue = ((loadAll) ? (todoDAO.countUndone(this, excludeOverdue)) : (-1));
				// With the full count loaded and equal to 0, the overdue count is set to 0 without
				// a query.
				if ((loadAll) && (lastUndoneCountValue == 0))
					lastOverdueCountValue = 0;
				else
					lastOverdueCountValue = ((loadOverdue) ? (todoDAO.countOverdue(this, excludeOverdue)) : (-1));

				// A due-today count is loaded only when loadDueToday holds; when the full undone
				// count was loaded and is 0, it is set to 0 without a query, since no undone task
				// can be due today.
				lastDueTodayCountValue = (loadDueToday) ? ((loadAll && (lastUndoneCountValue == 0)) ? 0 : todoDAO.countDueToday(this, excludeOverdue)) : -1;

				// When overdue tasks are not to be included, they are subtracted from the undone
				// count, e.g. 10 undone with 3 overdue gives 7. This applies only to the full
				// count.
				if ((loadAll) && (lastUndoneCountValue > 0) && (!A2DOApplication.getInstance().isOverdueIncluded()) && (lastOverdueCountValue > 0) && (lastUndoneCountValue > 0))
					lastUndoneCountValue = (lastUndoneCountValue - lastOverdueCountValue);

				didLoadCounters = true;
			}


			loadingCounters = false;
			return lastUndoneCountValue;
		}

		return -1;
	}

	private transient boolean isSmartList = false;

	public TaskList(boolean isTemporary) {
		setTemporary(isTemporary);
	}

	public TaskList(TaskList clone) {
		setInitializing(true);

		setSmartSearchSoundex(clone.getSmartSearchSoundex());
		setSmartSearch(clone.getSmartSearch());
		setSmartSearchCalUID(clone.getSmartSearchCalUID());
		setSmartRangeExcludesScheduled(clone.isSmartRangeExcludesScheduled());
		setSmartRangeFrom(clone.getSmartRangeFrom());
		setSmartRangeTo(clone.getSmartRangeTo());

		setTaskListGroupName(clone.getTaskListGroupName());
		setTaskListGroupID(clone.getTaskListGroupID());

		setAppearInDone(clone.isAppearInDone());
		setAppearInAll(clone.isAppearInAll());
		setAppearInToday(clone.isAppearInToday());

		setSortBy(clone.getSortBy());
		setSortOrder(clone.getSortOrder());

		setRedColor(clone.getRedColor());
		setGreenColor(clone.getGreenColor());
		setBlueColor(clone.getBlueColor());

		setInFocusMode(clone.isInFocusMode());
		setFocusFilterString(clone.getFocusFilterString());

		setSecret(clone.getSecret());
		setSecured(clone.isSecured());

		setExcludeCompleted(clone.isExcludeCompleted());
		setCombineViewList(clone.isCombineViewList());
		// The copy gets the next display order after the source list.
		setDisplayOrder(clone.getDisplayOrder() + 1);

		setInitializing(false);
	}

	public static boolean isColorDark(int red, int green, int blue, boolean highContrast) {
		// weighted perceived brightness of the color
		double darkness = (red * 299.0f + green * 587.0f + blue * 114.0f)/ 1000.0f;
		// High contrast uses a lower cut-off, so fewer colors count as dark.
		double cutOff = ((highContrast) ? 115.0f : 180.0f);
		return darkness < cutOff;
	}
}
