/* Stand-in for dav4android (not served): the CalendarServer invite property (the sharees of a shared collection). */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class Invite implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALENDARSERVER, "invite");

    private final List<String> sharees = new ArrayList<>();

    public List<String> getSharees() {
        return sharees;
    }

    public static Invite create(Element element) {
        Invite invite = new Invite();
        for (Element user : XmlUtils.children(element, XmlUtils.NS_CALENDARSERVER, "user"))
            invite.sharees.addAll(XmlUtils.hrefs(user));
        return invite;
    }

    @Override
    public String toString() {
        return sharees.toString();
    }
}
