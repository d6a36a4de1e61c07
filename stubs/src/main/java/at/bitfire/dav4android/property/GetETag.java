/* Stand-in for dav4android (not served): the getetag property; the value is kept without quotes and weak prefix. */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

public class GetETag implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "getetag");

    private final String eTag;

    public GetETag(String rawETag) {
        String tag = rawETag;
        if (tag != null && tag.startsWith("W/"))
            tag = tag.substring(2);
        if (tag != null && tag.length() >= 2 && tag.startsWith("\"") && tag.endsWith("\""))
            tag = tag.substring(1, tag.length() - 1);
        this.eTag = tag;
    }

    public String getETag() {
        return eTag;
    }

    public static GetETag create(Element element) {
        return new GetETag(XmlUtils.text(element));
    }

    @Override
    public String toString() {
        return String.valueOf(eTag);
    }
}
