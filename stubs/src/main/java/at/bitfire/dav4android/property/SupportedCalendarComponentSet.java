/* Stand-in for dav4android (not served): the supported-calendar-component-set property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class SupportedCalendarComponentSet implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALDAV, "supported-calendar-component-set");

    private boolean supportsEvents, supportsTasks, supportsJournals;

    public boolean getSupportsEvents() {
        return supportsEvents;
    }

    public boolean getSupportsTasks() {
        return supportsTasks;
    }

    public boolean getSupportsJournals() {
        return supportsJournals;
    }

    public static SupportedCalendarComponentSet create(Element element) {
        SupportedCalendarComponentSet set = new SupportedCalendarComponentSet();
        for (Element comp : XmlUtils.children(element, XmlUtils.NS_CALDAV, "comp")) {
            String name = comp.getAttribute("name").toUpperCase();
            set.supportsEvents |= name.equals("VEVENT");
            set.supportsTasks |= name.equals("VTODO");
            set.supportsJournals |= name.equals("VJOURNAL");
        }
        return set;
    }

    @Override
    public String toString() {
        return "events=" + supportsEvents + " tasks=" + supportsTasks + " journals=" + supportsJournals;
    }
}
