/* Stand-in for dav4android (not served): XML namespaces and small DOM helpers for the multi-status bodies. */
package at.bitfire.dav4android;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class XmlUtils {

    public static final String NS_WEBDAV = "DAV:";
    public static final String NS_CALDAV = "urn:ietf:params:xml:ns:caldav";
    public static final String NS_CALENDARSERVER = "http://calendarserver.org/ns/";
    public static final String NS_APPLE_ICAL = "http://apple.com/ns/ical/";

    public static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                result.add((Element) node);
        return result;
    }

    public static List<Element> children(Element parent, String namespace, String name) {
        List<Element> result = new ArrayList<>();
        for (Element child : children(parent))
            if (namespace.equals(child.getNamespaceURI()) && name.equals(child.getLocalName()))
                result.add(child);
        return result;
    }

    public static Element child(Element parent, String namespace, String name) {
        List<Element> found = children(parent, namespace, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The trimmed text of the element, null for none. */
    public static String text(Element element) {
        if (element == null)
            return null;
        String text = element.getTextContent();
        return text == null ? null : text.trim();
    }

    /** The texts of the DAV:href children. */
    public static List<String> hrefs(Element parent) {
        List<String> result = new ArrayList<>();
        for (Element href : children(parent, NS_WEBDAV, "href"))
            result.add(text(href));
        return result;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
