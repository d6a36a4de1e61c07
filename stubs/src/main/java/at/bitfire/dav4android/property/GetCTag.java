/* Stand-in for dav4android (not served): the getctag property. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class GetCTag implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_CALENDARSERVER, "getctag");

    private final String cTag;

    public GetCTag(String cTag) {
        this.cTag = cTag;
    }

    public String getCTag() {
        return cTag;
    }

    public static GetCTag create(Element element) {
        return new GetCTag(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(cTag);
    }
}
