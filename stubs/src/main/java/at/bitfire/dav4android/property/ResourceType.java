/* Stand-in for dav4android (not served): the resourcetype property (the names of its child elements). */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

import java.util.HashSet;
import java.util.Set;

public class ResourceType implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "resourcetype");

    public static final Name COLLECTION = new Name(XmlUtils.NS_WEBDAV, "collection");
    public static final Name CALENDAR = new Name(XmlUtils.NS_CALDAV, "calendar");
    public static final Name SHARED = new Name(XmlUtils.NS_CALENDARSERVER, "shared");
    public static final Name SHARED_OWNER = new Name(XmlUtils.NS_CALENDARSERVER, "shared-owner");

    private final Set<Name> types = new HashSet<>();

    public Set<Name> getTypes() {
        return types;
    }

    public static ResourceType create(Element element) {
        ResourceType type = new ResourceType();
        for (Element child : XmlUtils.children(element))
            type.types.add(new Name(child.getNamespaceURI(), child.getLocalName()));
        return type;
    }

    @Override
    public String toString() {
        return types.toString();
    }
}
