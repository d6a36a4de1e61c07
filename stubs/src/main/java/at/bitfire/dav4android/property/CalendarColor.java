/* Stand-in for dav4android (not served): the calendar-color property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CalendarColor implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_APPLE_ICAL, "calendar-color");

    private final int color;

    public CalendarColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public static CalendarColor create(Element element) {
        return new CalendarColor(parseARGBColor(XmlUtils.text(element)));
    }

    /** "#RRGGBB" or "#RRGGBBAA" (alpha last, as CalDAV servers write it) as an ARGB int; unreadable gives 0. */
    public static int parseARGBColor(String text) {
        if (text == null || !text.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))
            return 0;
        int rgb = Integer.parseInt(text.substring(1, 7), 16);
        int alpha = text.length() == 9 ? Integer.parseInt(text.substring(7, 9), 16) : 0xff;
        return (alpha << 24) | rgb;
    }

    @Override
    public String toString() {
        return String.valueOf(color);
    }
}
