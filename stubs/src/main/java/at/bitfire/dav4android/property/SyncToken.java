/* Stand-in for dav4android (not served): the sync-token property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class SyncToken implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "sync-token");

    private final String token;

    public SyncToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static SyncToken create(Element element) {
        return new SyncToken(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(token);
    }
}
