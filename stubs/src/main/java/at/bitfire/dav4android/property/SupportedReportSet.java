/* Stand-in for dav4android (not served): the supported-report-set property (report names). */
package at.bitfire.dav4android.property;

import at.bitfire.dav4android.Property;
import at.bitfire.dav4android.XmlUtils;

import org.w3c.dom.Element;

import java.util.HashSet;
import java.util.Set;

public class SupportedReportSet implements Property {

    public static final Name NAME = new Name(XmlUtils.NS_WEBDAV, "supported-report-set");

    public static final String SYNC_COLLECTION = "DAV:sync-collection";

    private final Set<String> reports = new HashSet<>();

    public Set<String> getReports() {
        return reports;
    }

    public static SupportedReportSet create(Element element) {
        SupportedReportSet set = new SupportedReportSet();
        for (Element supported : XmlUtils.children(element, XmlUtils.NS_WEBDAV, "supported-report"))
            for (Element report : XmlUtils.children(supported, XmlUtils.NS_WEBDAV, "report"))
                for (Element type : XmlUtils.children(report))
                    set.reports.add(type.getNamespaceURI() + type.getLocalName());
        return set;
    }

    @Override
    public String toString() {
        return reports.toString();
    }
}
