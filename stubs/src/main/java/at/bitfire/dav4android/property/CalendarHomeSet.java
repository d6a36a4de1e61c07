/* Stand-in for dav4android (not served): the calendar-home-set property (hrefs of the home collections). */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

import java.util.LinkedList;

public class CalendarHomeSet implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALDAV, "calendar-home-set");

    private final LinkedList<String> hrefs = new LinkedList<>();

    public LinkedList<String> getHrefs() {
        return hrefs;
    }

    public static CalendarHomeSet create(Element element) {
        CalendarHomeSet set = new CalendarHomeSet();
        set.hrefs.addAll(XmlUtils.hrefs(element));
        return set;
    }

    @Override
    public String toString() {
        return hrefs.toString();
    }
}
