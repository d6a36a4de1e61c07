/* Stand-in for dav4android (not served): the calendar-data property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CalendarData implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALDAV, "calendar-data");

    private final String iCalendar;

    public CalendarData(String iCalendar) {
        this.iCalendar = iCalendar;
    }

    public String getICalendar() {
        return iCalendar;
    }

    public static CalendarData create(Element element) {
        return new CalendarData(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(iCalendar);
    }
}
