/* Stand-in for dav4android (not served): the values of one VALARM of a task, as the CalDAV kit reads and writes them. */
package at.bitfire.dav4android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The setters for description and summary turn null into "", while setAction stores null as given.
 * The three collections are final, and their getters hand out the live objects, which callers fill
 * directly.
 */
public class DavAlarm {

    private final DavResource owner;
    private String action = "";
    /** absolute trigger (ms since 1970), 0 when the trigger is relative */
    private long triggerTime;
    /** relative trigger in ms (negative: before) */
    private long triggerDuration;
    private String alarmDescription = "";
    private String summary = "";
    private final HashMap<String, Object> xprops = new HashMap<>();
    private final List<String> attendees = new ArrayList<>();
    private final List<String> attachments = new ArrayList<>();

    public DavAlarm(DavResource owner) {
        this.owner = owner;
    }

    public DavResource getOwner() {
        return owner;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public long getTriggerDuration() {
        return triggerDuration;
    }

    public void setTriggerDuration(long triggerDuration) {
        this.triggerDuration = triggerDuration;
    }

    public String getAlarmDescription() {
        return alarmDescription;
    }

    public void setAlarmDescription(String alarmDescription) {
        this.alarmDescription = alarmDescription == null ? "" : alarmDescription;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary == null ? "" : summary;
    }

    public HashMap<String, Object> getXprops() {
        return xprops;
    }

    public List<String> getAttendees() {
        return attendees;
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
