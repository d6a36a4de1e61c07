/* Stand-in for dav4android (not served): the displayname property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class DisplayName implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "displayname");

    private final String displayName;

    public DisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static DisplayName create(Element element) {
        return new DisplayName(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(displayName);
    }
}
