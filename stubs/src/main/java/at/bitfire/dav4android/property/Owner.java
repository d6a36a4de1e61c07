/* Stand-in for dav4android (not served): the owner property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class Owner implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "owner");

    private final String href;

    public Owner(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public static Owner create(Element element) {
        return new Owner(XmlUtils.hrefs(element).isEmpty() ? null : XmlUtils.hrefs(element).get(0));
    }

    @Override
    public String toString() {
        return String.valueOf(href);
    }
}
