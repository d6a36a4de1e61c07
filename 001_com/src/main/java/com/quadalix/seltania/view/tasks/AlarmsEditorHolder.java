/*
 * Keeps a serializable list of Alarm objects in which adding an alarm first removes any entry with
 * the same id, ignoring case.
 */
package com.quadalix.seltania.view.tasks;

import com.quadalix.seltania.model.entity.Alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmsEditorHolder  implements Serializable {

	private List alarms = new ArrayList();

	public List getAlarms() {
		return alarms;
	}

	public void removeAlarm(Alarm alarm) {
		try {
			Iterator i = alarms.iterator();
			while (i.hasNext()) {
				Alarm existing = (Alarm) i.next();
				// Removing inside the loop is followed at once by break, so the iterator never
				// advances after the change. An exception, such as from a null id, silently ends
				// the scan.
				if (existing.getId().equalsIgnoreCase(alarm.getId())) {
					alarms.remove(existing);
					break;
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * A replaced alarm moves to the end of the list.
	 */
	public void addAlarm(Alarm alarm) {
		try {
			removeAlarm(alarm);
		} catch (Exception e) {};
		try {
			alarms.add(alarm);
		} catch (Exception e) {};
	}
	
}
