/* Stand-in for dav4android (not served): the current-user-privilege-set property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class CurrentUserPrivilegeSet implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "current-user-privilege-set");

    private boolean mayRead, mayWriteContent;

    public boolean getMayRead() {
        return mayRead;
    }

    /** write, write-content and all allow changing the members. */
    public boolean getMayWriteContent() {
        return mayWriteContent;
    }

    public static CurrentUserPrivilegeSet create(Element element) {
        CurrentUserPrivilegeSet set = new CurrentUserPrivilegeSet();
        for (Element privilege : XmlUtils.children(element, XmlUtils.NS_WEBDAV, "privilege"))
            for (Element type : XmlUtils.children(privilege)) {
                String name = type.getLocalName();
                set.mayRead |= name.equals("read") || name.equals("all");
                set.mayWriteContent |= name.equals("write") || name.equals("write-content") || name.equals("all");
            }
        return set;
    }

    @Override
    public String toString() {
        return "read=" + mayRead + " writeContent=" + mayWriteContent;
    }
}
