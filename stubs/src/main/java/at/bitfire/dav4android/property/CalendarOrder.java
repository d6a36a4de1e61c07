/* Stand-in for dav4android (not served): the calendar-order property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CalendarOrder implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_APPLE_ICAL, "calendar-order");

    private final int order;

    public CalendarOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public static CalendarOrder create(Element element) {
        return new CalendarOrder(parseOrder(XmlUtils.text(element)));
    }

    /** The order as a whole number; servers may write it with decimals, an unreadable value is 0. */
    static int parseOrder(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(order);
    }
}
