/* Stand-in for dav4android (not served): the calendar-timezone property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CalendarTimezone implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALDAV, "calendar-timezone");

    private final String vTimeZone;

    public CalendarTimezone(String vTimeZone) {
        this.vTimeZone = vTimeZone;
    }

    public String getVTimeZone() {
        return vTimeZone;
    }

    public static CalendarTimezone create(Element element) {
        return new CalendarTimezone(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(vTimeZone);
    }
}
