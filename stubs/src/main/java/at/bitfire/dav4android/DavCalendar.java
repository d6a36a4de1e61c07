/* Stand-in for dav4android (not served): a CalDAV calendar collection. Reads its state from the properties a
 * PROPFIND brought (display name, colour, order, ctag, sync token, privileges, sharing) and sends the CalDAV
 * REPORTs: calendar-query, calendar-multiget and sync-collection. */
package at.bitfire.dav4android;

import at.bitfire.dav4android.property.CalendarColor;
import at.bitfire.dav4android.property.CalendarOrder;
import at.bitfire.dav4android.property.CurrentUserPrivilegeSet;
import at.bitfire.dav4android.property.DisplayName;
import at.bitfire.dav4android.property.GetCTag;
import at.bitfire.dav4android.property.Invite;
import at.bitfire.dav4android.property.Owner;
import at.bitfire.dav4android.property.ResourceType;
import at.bitfire.dav4android.property.SupportedCalendarComponentSet;
import at.bitfire.dav4android.property.SupportedReportSet;
import at.bitfire.dav4android.property.SyncToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DavCalendar extends DavResource {

    public DavCalendar(OkHttpClient httpClient, HttpUrl location) {
        super(httpClient, location);
    }

    public String getDisplayName() {
        DisplayName name = getProperties().find(DisplayName.class);
        return name == null ? null : name.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        getProperties().set(DisplayName.NAME, new DisplayName(displayName));
    }

    /** ARGB; 0 when the server keeps no colour. */
    public int getColor() {
        CalendarColor color = getProperties().find(CalendarColor.class);
        return color == null ? 0 : color.getColor();
    }

    public void setColor(int color) {
        getProperties().set(CalendarColor.NAME, new CalendarColor(color));
    }

    public int getOrder() {
        CalendarOrder order = getProperties().find(CalendarOrder.class);
        return order == null ? 0 : order.getOrder();
    }

    public void setOrder(int order) {
        getProperties().set(CalendarOrder.NAME, new CalendarOrder(order));
    }

    public String getCTag() {
        GetCTag cTag = getProperties().find(GetCTag.class);
        return cTag == null ? null : cTag.getCTag();
    }

    public String getSyncToken() {
        SyncToken token = getProperties().find(SyncToken.class);
        return token == null ? null : token.getToken();
    }

    public void setSyncToken(String token) {
        getProperties().set(SyncToken.NAME, token == null ? null : new SyncToken(token));
    }

    /** Read-only when the server names our privileges and they don't include writing the content. */
    public boolean isReadOnly() {
        CurrentUserPrivilegeSet privileges = getProperties().find(CurrentUserPrivilegeSet.class);
        return privileges != null && !privileges.getMayWriteContent();
    }

    /** Shared with others (we own it) or with us (someone else owns it). */
    public boolean isShared() {
        ResourceType type = getProperties().find(ResourceType.class);
        Invite invite = getProperties().find(Invite.class);
        return (type != null && (type.getTypes().contains(ResourceType.SHARED) || type.getTypes().contains(ResourceType.SHARED_OWNER)))
                || (invite != null && !invite.getSharees().isEmpty());
    }

    public boolean isSharedOwner() {
        ResourceType type = getProperties().find(ResourceType.class);
        return type != null && type.getTypes().contains(ResourceType.SHARED_OWNER);
    }

    /** Shared to us by someone else, read-only: the way a family calendar of a hosted service appears. */
    public boolean isFamilyShared() {
        ResourceType type = getProperties().find(ResourceType.class);
        return type != null && type.getTypes().contains(ResourceType.SHARED) && isReadOnly();
    }

    /** The owner's e-mail when the owner href is a mailto:, else the href; "" when unknown. */
    public String getOwnerEmail() {
        Owner owner = getProperties().find(Owner.class);
        if (owner == null || owner.getHref() == null)
            return "";
        return owner.getHref().startsWith("mailto:") ? owner.getHref().substring(7) : owner.getHref();
    }

    /** The collection also takes events or journals, not only tasks. */
    public boolean supportsNonVTODOEntities() {
        SupportedCalendarComponentSet set = getProperties().find(SupportedCalendarComponentSet.class);
        return set != null && (set.getSupportsEvents() || set.getSupportsJournals());
    }

    public boolean doesSupportSyncCollection() {
        SupportedReportSet reports = getProperties().find(SupportedReportSet.class);
        return reports != null && reports.getReports().contains(SupportedReportSet.SYNC_COLLECTION);
    }

    /** REPORT calendar-query for the given component (optionally in a time range): members with their ETags. */
    public void calendarQuery(String component, Date start, Date end) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<C:calendar-query xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><D:prop><D:getetag/></D:prop>"
                + "<C:filter><C:comp-filter name=\"VCALENDAR\"><C:comp-filter name=\"" + component + "\">");
        if (start != null || end != null) {
            body.append("<C:time-range");
            if (start != null)
                body.append(" start=\"").append(utc(start)).append('"');
            if (end != null)
                body.append(" end=\"").append(utc(end)).append('"');
            body.append("/>");
        }
        body.append("</C:comp-filter></C:comp-filter></C:filter></C:calendar-query>");
        report(body.toString(), 1);
    }

    /** REPORT calendar-multiget: the ETags and iCalendar data of the given members. */
    public void multiget(List<HttpUrl> urls) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<C:calendar-multiget xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">"
                + "<D:prop><D:getetag/><C:calendar-data/></D:prop>");
        for (HttpUrl url : urls)
            body.append("<D:href>").append(XmlUtils.escape(url.encodedPath())).append("</D:href>");
        body.append("</C:calendar-multiget>");
        report(body.toString(), 1);
    }

    /**
     * REPORT sync-collection (RFC 6578): the members changed since the token (all of them for a null token),
     * deleted ones in removedMembers; the new token is stored as this calendar's sync token.
     */
    public void reportChanges(String syncToken, boolean infiniteDepth, Integer limit, Property.Name... names) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:sync-collection xmlns:D=\"DAV:\">");
        body.append("<D:sync-token>").append(syncToken == null ? "" : XmlUtils.escape(syncToken)).append("</D:sync-token>");
        body.append("<D:sync-level>").append(infiniteDepth ? "infinite" : "1").append("</D:sync-level>");
        if (limit != null)
            body.append("<D:limit><D:nresults>").append(limit).append("</D:nresults></D:limit>");
        body.append("<D:prop>");
        for (Property.Name name : names)
            body.append("<n:").append(name.name).append(" xmlns:n=\"").append(name.namespace).append("\"/>");
        body.append("</D:prop></D:sync-collection>");
        report(body.toString(), 0);
    }

    private void report(String xmlBody, int depth) throws IOException {
        multiStatus(new Request.Builder().method("REPORT", RequestBody.create(MIME_XML, xmlBody))
                .header("Depth", String.valueOf(depth)), true);
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
