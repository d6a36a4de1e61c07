/* Stand-in for dav4android (not served): the calendar-description property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CalendarDescription implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALDAV, "calendar-description");

    private final String description;

    public CalendarDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static CalendarDescription create(Element element) {
        return new CalendarDescription(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(description);
    }
}
