/* Stand-in for dav4android (not served): the current-user-principal property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CurrentUserPrincipal implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "current-user-principal");

    private final String href;

    public CurrentUserPrincipal(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public static CurrentUserPrincipal create(Element element) {
        return new CurrentUserPrincipal(XmlUtils.hrefs(element).isEmpty() ? null : XmlUtils.hrefs(element).get(0));
    }

    @Override
    public String toString() {
        return String.valueOf(href);
    }
}
