/* Stand-in for dav4android (not served): a WebDAV resource at a URL, over the served okhttp3 3.x.
 * Sends the real requests (OPTIONS, PROPFIND, PROPPATCH, MKCALENDAR, GET, PUT, DELETE, REPORT), follows up to
 * five redirects by hand, and parses multi-status answers into the properties of this resource and of its members.
 * Only the members the CalDAV kit calls. */
package at.bitfire.dav4android;

import at.bitfire.dav4android.exception.DavException;
import at.bitfire.dav4android.exception.HttpException;
import at.bitfire.dav4android.exception.InvalidDavResponseException;
import at.bitfire.dav4android.property.CalendarColor;
import at.bitfire.dav4android.property.CalendarData;
import at.bitfire.dav4android.property.CalendarDescription;
import at.bitfire.dav4android.property.CalendarHomeSet;
import at.bitfire.dav4android.property.CalendarOrder;
import at.bitfire.dav4android.property.CalendarTimezone;
import at.bitfire.dav4android.property.CurrentUserPrincipal;
import at.bitfire.dav4android.property.CurrentUserPrivilegeSet;
import at.bitfire.dav4android.property.DisplayName;
import at.bitfire.dav4android.property.GetCTag;
import at.bitfire.dav4android.property.GetETag;
import at.bitfire.dav4android.property.Invite;
import at.bitfire.dav4android.property.Owner;
import at.bitfire.dav4android.property.ResourceType;
import at.bitfire.dav4android.property.SupportedCalendarComponentSet;
import at.bitfire.dav4android.property.SupportedReportSet;
import at.bitfire.dav4android.property.SyncToken;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import kotlin.Pair;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each request method builds a Request.Builder and passes it to execute, which aims it at the
 * current location and moves location along any redirects. checkStatus or multiStatus then reads
 * the answer. multiStatus clears members and removedMembers on every call and writes parsed
 * properties into this resource or into new member objects. Members therefore reflect only the
 * latest PROPFIND or REPORT, while this resource's own properties accumulate.
 */
public class DavResource {

    protected static final MediaType MIME_XML = MediaType.parse("application/xml; charset=utf-8");

    private static final Map<Property.Name, Function<Element, Property>> FACTORIES = new HashMap<>();

    static {
        // In this stub only these seventeen property names are parsed, and any other property in a
        // Multi-Status answer is dropped. The library's property registry knows more, such as the
        // address-book and content-type properties.
        FACTORIES.put(CalendarColor.NAME, CalendarColor::create);
        FACTORIES.put(CalendarData.NAME, CalendarData::create);
        FACTORIES.put(CalendarDescription.NAME, CalendarDescription::create);
        FACTORIES.put(CalendarHomeSet.NAME, CalendarHomeSet::create);
        FACTORIES.put(CalendarOrder.NAME, CalendarOrder::create);
        FACTORIES.put(CalendarTimezone.NAME, CalendarTimezone::create);
        FACTORIES.put(CurrentUserPrincipal.NAME, CurrentUserPrincipal::create);
        FACTORIES.put(CurrentUserPrivilegeSet.NAME, CurrentUserPrivilegeSet::create);
        FACTORIES.put(DisplayName.NAME, DisplayName::create);
        FACTORIES.put(GetCTag.NAME, GetCTag::create);
        FACTORIES.put(GetETag.NAME, GetETag::create);
        FACTORIES.put(Invite.NAME, Invite::create);
        FACTORIES.put(Owner.NAME, Owner::create);
        FACTORIES.put(ResourceType.NAME, ResourceType::create);
        FACTORIES.put(SupportedCalendarComponentSet.NAME, SupportedCalendarComponentSet::create);
        FACTORIES.put(SupportedReportSet.NAME, SupportedReportSet::create);
        FACTORIES.put(SyncToken.NAME, SyncToken::create);
    }

    private final OkHttpClient httpClient;
    private HttpUrl location;
    protected final Logger log;

    private final PropertyCollection properties = new PropertyCollection();
    private final Set<DavResource> members = new LinkedHashSet<>();
    private final Set<DavResource> removedMembers = new LinkedHashSet<>();
    private final Set<String> capabilities = new LinkedHashSet<>();
    private final List<HttpUrl> redirectedUrls = new LinkedList<>();

    public DavResource(OkHttpClient httpClient, HttpUrl location) {
        this(httpClient, location, Constants.log);
    }

    public DavResource(OkHttpClient httpClient, HttpUrl location, Logger log) {
        this.httpClient = httpClient;
        this.location = location;
        this.log = log;
    }

    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUrl getLocation() {
        return location;
    }

    /** The full URL as text: the key callers store for a resource. */
    public String getHref() {
        return location.toString();
    }

    /** The last non-empty path segment (the file or collection name). */
    public String getId() {
        List<String> segments = location.pathSegments();
        for (int i = segments.size() - 1; i >= 0; i--)
            if (!segments.get(i).isEmpty())
                return segments.get(i);
        return "";
    }

    public PropertyCollection getProperties() {
        return properties;
    }

    public Set<DavResource> getMembers() {
        return members;
    }

    public Set<DavResource> getRemovedMembers() {
        return removedMembers;
    }

    public Set<String> getCapabilities() {
        return capabilities;
    }

    protected List<HttpUrl> getRedirectedUrls() {
        return redirectedUrls;
    }

    /** The first property of this type, with the resource it belongs to; null when there is none. */
    public <T extends Property> Pair<DavResource, T> findProperty(Class<T> type) {
        T property = properties.find(type);
        return property == null ? null : new Pair<>(this, property);
    }

    /** OPTIONS: fills the capabilities from the DAV header. */
    public void options() throws IOException {
        Response response = execute(new Request.Builder().method("OPTIONS", null).header("Content-Length", "0"));
        checkStatus(response, true);
        capabilities.clear();
        for (String header : response.headers("DAV"))
            for (String capability : header.split(","))
                if (!capability.trim().isEmpty())
                    capabilities.add(capability.trim());
    }

    public void propfind(int depth, Property.Name... names) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><propfind xmlns=\"DAV:\"><prop>");
        for (Property.Name name : names)
            body.append("<n:").append(name.name).append(" xmlns:n=\"").append(name.namespace).append("\"/>");
        body.append("</prop></propfind>");
        multiStatus(new Request.Builder().method("PROPFIND", RequestBody.create(MIME_XML, body.toString()))
                .header("Depth", String.valueOf(depth)), false);
    }

    /** PROPPATCH with a ready XML body; the server's answer for each property is checked. */
    public void proppatch(String xmlBody) throws IOException {
        multiStatus(new Request.Builder().method("PROPPATCH", RequestBody.create(MIME_XML, xmlBody)), false);
    }

    /** MKCALENDAR with a ready XML body. */
    public void mkCalendar(String xmlBody) throws IOException {
        Response response = execute(new Request.Builder().method("MKCALENDAR", RequestBody.create(MIME_XML, xmlBody)));
        checkStatus(response, true);
    }

    /** GET: the body of the answer; with checkStatus false an error status is returned as is. */
    public ResponseBody get(String accept, boolean checkStatus) throws IOException {
        Response response = execute(new Request.Builder().get().header("Accept", accept));
        if (checkStatus)
            checkStatus(response, false);
        readETagHeader(response);
        return response.body();
    }

    /** PUT of an iCalendar text: If-Match with the given ETag, or If-None-Match: * for a new resource. */
    public boolean put(String body, String ifMatchETag, boolean ifNoneMatch) throws IOException {
        Request.Builder builder = new Request.Builder()
                .put(RequestBody.create(MediaType.parse("text/calendar; charset=utf-8"), body));
        if (ifMatchETag != null)
            builder.header("If-Match", "\"" + ifMatchETag + "\"");
        if (ifNoneMatch)
            builder.header("If-None-Match", "*");
        Response response = execute(builder);
        checkStatus(response, true);
        properties.set(GetETag.NAME, null);
        readETagHeader(response);
        return !redirectedUrls.isEmpty();
    }

    public void delete(String ifMatchETag) throws IOException {
        Request.Builder builder = new Request.Builder().delete();
        if (ifMatchETag != null)
            builder.header("If-Match", "\"" + ifMatchETag + "\"");
        Response response = execute(builder);
        checkStatus(response, true);
    }

    /** Sends the request to this resource's location, following redirects (at most five). */
    protected Response execute(Request.Builder builder) throws IOException {
        redirectedUrls.clear();
        Response response = null;
        for (int attempt = 0; attempt < 5; attempt++) {
            response = httpClient.newCall(builder.url(location).build()).execute();
            if (!response.isRedirect())
                break;
            processRedirect(response);
        }
        return response;
    }

    /** Moves this resource to the redirect target and remembers the old location. */
    protected void processRedirect(Response response) {
        String target = response.header("Location");
        response.close();
        HttpUrl newLocation = target == null ? null : location.resolve(target);
        if (newLocation == null)
            throw new DavException("Redirect without a usable Location header");
        redirectedUrls.add(location);
        location = newLocation;
    }

    /** Throws the exception for a status that is not 2xx (closing the body when asked). */
    protected void checkStatus(Response response, boolean closeBody) {
        if (response.isSuccessful()) {
            if (closeBody)
                response.close();
            return;
        }
        response.close();
        throw HttpException.forResponse(response);
    }

    private void readETagHeader(Response response) {
        String eTag = response.header("ETag");
        if (eTag != null && !eTag.isEmpty())
            properties.set(GetETag.NAME, new GetETag(eTag));
    }

    /**
     * Runs a request that answers 207 Multi-Status and sorts its responses: the one for this URL fills our
     * properties, others become members (or removed members when their status is 404). With asMembers, every
     * response is a member (REPORTs). A top-level sync-token is stored on this resource.
     */
    protected void multiStatus(Request.Builder builder, boolean asMembers) throws IOException {
        Response response = execute(builder);
        checkStatus(response, false);
        members.clear();
        removedMembers.clear();
        if (response.code() != 207) {
            response.close();
            // When a PROPPATCH is answered with a 2xx status other than 207, it returns quietly
            // with members cleared. Every other method throws in that case.
            if (builder.build().method().equals("PROPPATCH"))
                return;
            throw new InvalidDavResponseException("Expected 207 Multi-Status, got " + response.code());
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            byte[] bytes = response.body().bytes();
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
            root = document.getDocumentElement();
        } catch (Exception e) {
            throw new InvalidDavResponseException("Multi-Status body could not be parsed", e);
        } finally {
            response.close();
        }
        if (!XmlUtils.NS_WEBDAV.equals(root.getNamespaceURI()) || !"multistatus".equals(root.getLocalName()))
            throw new InvalidDavResponseException("Not a multistatus: " + root.getLocalName());

        for (Element responseElement : XmlUtils.children(root, XmlUtils.NS_WEBDAV, "response")) {
            List<String> hrefs = XmlUtils.hrefs(responseElement);
            if (hrefs.isEmpty())
                continue;
            HttpUrl url = location.resolve(hrefs.get(0));
            if (url == null)
                continue;
            boolean self = !asMembers && sameResource(url, location);
            DavResource target = self ? this : new DavResource(httpClient, url, log);

            String status = XmlUtils.text(XmlUtils.child(responseElement, XmlUtils.NS_WEBDAV, "status"));
            if (status != null && statusCode(status) == 404) {
                removedMembers.add(target);
                continue;
            }
            for (Element propstat : XmlUtils.children(responseElement, XmlUtils.NS_WEBDAV, "propstat")) {
                String propStatus = XmlUtils.text(XmlUtils.child(propstat, XmlUtils.NS_WEBDAV, "status"));
                int code = propStatus == null ? 200 : statusCode(propStatus);
                if (code / 100 != 2) {
                    if (code == 403 || code == 409 || code == 424)
                        if (builder.build().method().equals("PROPPATCH"))
                            throw new HttpException(code, "PROPPATCH refused: " + propStatus);
                    continue;
                }
                Element prop = XmlUtils.child(propstat, XmlUtils.NS_WEBDAV, "prop");
                if (prop == null)
                    continue;
                for (Element element : XmlUtils.children(prop)) {
                    Function<Element, Property> factory = FACTORIES.get(new Property.Name(element.getNamespaceURI(), element.getLocalName()));
                    if (factory != null)
                        target.properties.set(new Property.Name(element.getNamespaceURI(), element.getLocalName()), factory.apply(element));
                }
            }
            if (!self)
                members.add(target);
        }
        String syncToken = XmlUtils.text(XmlUtils.child(root, XmlUtils.NS_WEBDAV, "sync-token"));
        if (syncToken != null)
            properties.set(SyncToken.NAME, new SyncToken(syncToken));
    }

    private static int statusCode(String statusLine) {
        String[] parts = statusLine.split(" ");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 500;
        } catch (NumberFormatException e) {
            return 500;
        }
    }

    private static boolean sameResource(HttpUrl a, HttpUrl b) {
        String pathA = a.encodedPath(), pathB = b.encodedPath();
        if (pathA.endsWith("/")) pathA = pathA.substring(0, pathA.length() - 1);
        if (pathB.endsWith("/")) pathB = pathB.substring(0, pathB.length() - 1);
        return a.host().equals(b.host()) && a.port() == b.port() && pathA.equals(pathB);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
