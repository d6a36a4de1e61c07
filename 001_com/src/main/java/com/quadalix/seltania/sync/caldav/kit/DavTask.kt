/*
 * Converts one CalDAV task resource between its iCalendar VTODO text and a set of flat Kotlin
 * fields, and uploads attachments to it. parseFromCalendar reads the text held in the inherited
 * CalendarData property and fills the fields: summary, due time, recurrence, priority, alarms,
 * attachments and the metadata JSON. convertToVTODO goes the other way. It can start from the
 * existing text, so properties it does not manage survive. It replaces each managed property and
 * stores the result back as CalendarData. Both methods do nothing useful while hrefOnly is set.
 * The calendarData and etag getters read the inherited properties map, which setETag,
 * uploadAttachment and convertToVTODO write.
 */
package com.quadalix.seltania.sync.caldav.kit

import at.bitfire.dav4android.DavAlarm
import at.bitfire.dav4android.DavAttachment
import at.bitfire.dav4android.DavResource
import at.bitfire.dav4android.exception.HttpException
import at.bitfire.dav4android.property.CalendarData
import at.bitfire.dav4android.property.GetETag

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.quadalix.seltania.v2.utils.Log
import com.quadalix.seltania.v2.utils.TimeUtils

import java.io.IOException
import java.io.StringReader
import java.net.URI
import java.util.ArrayList
import java.util.HashMap

import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Dur
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.TimeZone
import net.fortuna.ical4j.model.component.CalendarComponent
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.component.VTimeZone
import net.fortuna.ical4j.model.component.VToDo
import net.fortuna.ical4j.model.parameter.Encoding
import net.fortuna.ical4j.model.parameter.FmtType
import net.fortuna.ical4j.model.parameter.Value
import net.fortuna.ical4j.model.parameter.XParameter
import net.fortuna.ical4j.model.property.Action
import net.fortuna.ical4j.model.property.Attach
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.CalScale
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.Completed
import net.fortuna.ical4j.model.property.Created
import net.fortuna.ical4j.model.property.DateProperty
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtStamp
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Due
import net.fortuna.ical4j.model.property.LastModified
import net.fortuna.ical4j.model.property.Priority
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RelatedTo
import net.fortuna.ical4j.model.property.Sequence
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Url
import net.fortuna.ical4j.model.property.UtcProperty
import net.fortuna.ical4j.model.property.Version
import net.fortuna.ical4j.model.property.XProperty

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Adds task fields to the DavResource it extends. Most fields are filled by parseFromCalendar and
 * read back by convertToVTODO, so a field added to one method usually needs handling in the other.
 */
class DavTask : DavResource {

    // The resource name without its four-character file extension
    override fun getId(): String {
        // For example, a resource named "abc.ics" gives "abc". convertToVTODO writes this value as
        // the VTODO UID.
        return super.getId().substring(0, super.getId().length - 4)
    }

    /**
     * Hands the HTTP client and the resource URL straight to DavResource; no fields are set here.
     */
    constructor(okHttpClient: OkHttpClient, fileLocation: HttpUrl) : super(okHttpClient, fileLocation);

    /**
     * Target type for the JSON that getMetaData pulls out of metaJson. Each SerializedName gives
     * the JSON key. Every parameter has a default, so Kotlin emits a no-argument constructor, and
     * keys absent from the JSON keep these defaults.
     */
    data class XPropMetaData(@SerializedName("uid") var uid: String = "",
                        @SerializedName("parentuid") var parentuid: String = "",
                        @SerializedName("outlookuid") var outlookId: String = "",
                        @SerializedName("tags") var tags: String = "",
                        @SerializedName("locations") var locations: String = "",
                        @SerializedName("actionValue") var actionValue: String = "",
                        @SerializedName("actionType") var actionType: Int = -1,
                        @SerializedName("RUID") var RUID: String = "",
                        @SerializedName("RecurrenceFrom") var recurrenceFrom: Int = 0,
                        @SerializedName("RecurrenceType") var recurrenceType: Int = 0,
                        @SerializedName("RecurrenceValue") var recurrenceValue: Int = 0,
                        @SerializedName("RecurrenceEndType") var recurrenceEndType: Int = 0,
                        @SerializedName("RecurrenceEndRepetitions") var recurrenceEndRepetitions: Int = 0,
                        @SerializedName("RecurrenceEndRepetitionsOrig") var recurrenceEndRepetitionsOrig: Int = 0,
                        @SerializedName("RecurrenceEndDate") var recurrenceEndDate: Long = 0L,
                        @SerializedName("RecurrenceEndDateLocal") var recurrenceEndDateLocal: Long = 0L,
                        @SerializedName("StartDayDelay") var startDayDelay: Int = 0,
                        @SerializedName("TaskType") var taskType: Int = 0,
                        @SerializedName("isExpandedToShowChildProjects") var isExpandedToShowChildProjects: Int = 0,
                        @SerializedName("IsStarred") var isStarred: Int = 0,
                        @SerializedName("DisplayOrder") var displayOrder: Int = 0,
                        @SerializedName("TaskDuration") var taskDuration: Int = 0,
                        @SerializedName("DueTime") var dueTime: Int = -1,
                        @SerializedName("startDate") var startDate: Long = 0L,
                        @SerializedName("StartDateLocal") var startDateLocal: Long = 0L
    )

    var summary = ""
    var description = ""
    /**
     * Set by parsing as epoch millis. For a DATE-TIME due this is the start of the due day in the
     * task's zone; the time of day is kept separately in duration.
     */
    var dueTime = 0L
    var startTime = 0L
    var completed = false
    var completedTime = 0L
    var modifiedTime = 0L
    /**
     * Round-trips through the VTODO RELATED-TO property. A blank value means convertToVTODO writes
     * no RELATED-TO.
     */
    var vTodoList = ""
    var url = ""
    var flagged = false
    /**
     * App scale from 0 to 3, mapped to and from iCalendar PRIORITY in convertToVTODO and
     * parseFromCalendar.
     */
    var priority = 0
    var sequence = 0
    var isDirty = false
    /**
     * Raw iCalendar text from the inherited CalendarData property, or "" when that property or its
     * text is missing. Parsing reads from here, and convertToVTODO overwrites it.
     */
    val calendarData: String
        get() {
            val pair = findProperty(CalendarData::class.java)
            if (pair != null) {
                val iCalendar = pair.second.iCalendar
                if (iCalendar != null) {
                    return iCalendar
                }
            }
            return ""
        }
    var timezoneId = ""
    /**
     * -1 marks a date-only due value. Any other value is the due time of day as produced by
     * TimeUtils.timeToInt, and convertToVTODO then writes a DATE-TIME due.
     */
    var duration = -1
    /**
     * Entity tag from the inherited GetETag property, or "" when none is stored.
     */
    val etag: String
        get() {
            val pair = findProperty(GetETag::class.java)
            if (pair != null) {
                val eTag = pair.second.eTag
                if (eTag != null) {
                    return eTag
                }
            }
            return ""
        }

    /**
     * Replaces the stored GetETag entry, so later reads of etag see this value.
     */
    fun setETag(eTag: String?) {
        properties[GetETag.NAME] = GetETag(eTag)
    }

    var syncPending = false
    /**
     * Holds only the FREQ value of an RRULE. Empty means the task has no recurrence and no RRULE
     * is written.
     */
    var recurrenceRule = ""
    /**
     * 0 means no COUNT. When it is non-zero, convertToVTODO writes COUNT and ignores recurEndTime.
     */
    var recurCount = 0
    var recurInterval = 0
    var recurEndTime = 0L
    var includeAttachments: Boolean = false
    /**
     * Set when only the href and ETag are known. convertToVTODO then throws, and parseFromCalendar
     * only marks the task parsed.
     */
    var hrefOnly = false
    /**
     * Rebuilt on each parse. It holds one "LOCATION-" prefixed entry per parameter of an
     * X-APPLE-STRUCTURED-LOCATION task property.
     */
    var xprops = HashMap<String, Any>()
    /**
     * All CATEGORIES values joined with ", ". convertToVTODO writes them back as one CATEGORIES
     * property.
     */
    var categoriesAll = ""
    /**
     * Guards parseFromCalendar so that it reads calendarData only once unless forced.
     */
    var parsed = false
    var parsing = false
    var hasSyncAttachment = false

    /**
     * Raw value of the task's X-2DOAPP-METADATA property. Parsing fills it, and convertToVTODO
     * writes it back when it is not blank.
     */
    var metaJson : String? = null
    /**
     * Returns null when metaJson is blank or has no opening "<2Do Meta>" marker. Otherwise the
     * text between the first opening marker and the next closing marker goes through
     * DavUtils.decodeUrlComponent and then Gson. A parse error is logged and rethrown, not
     * swallowed.
     */
    fun getMetaData() : XPropMetaData? {
        if (metaJson.isNullOrBlank()) {
            return null
        }

        // Example: "a<2Do Meta>J</2Do Meta>b" splits into "a" and "J</2Do Meta>b", and the second
        // split yields "J". If the closing marker is missing, the whole rest of the string is
        // used.
        metaJson?.split("<2Do Meta>")?.let {
            if (it.size >= 2) {
                val jsonString = it[1].split("</2Do Meta>")
                if (jsonString.isNotEmpty()) {
                    val json = DavUtils.decodeUrlComponent(jsonString[0])
                    val gson = Gson()

                    try {
                        return gson.fromJson(json, XPropMetaData::class.java)
                    } catch (e: java.lang.Exception) {
                        Log.error("CALDAVTASK", "Error: parsing XPropMetaData, xPropMetaData - " + metaJson + ", JSON string - " + json + ", error - " +e)
                        throw e
                    }
                }
            }
        }
        return null
    }


    @Throws(Exception::class)
    fun convertToVTODO(withExistingData: Boolean, termsAccepted: Boolean): String {
        // Without calendar data the merge would drop every property it cannot rebuild from the
        // fields, so a full fetch is required first.
        if (hrefOnly) {
            throw Exception("This task only has a href and a eTag. Ask for full calendar-data info");
        }

        var calendar : Calendar? = null
        var vTodo: VToDo? = null
        val calBuilder = CalendarBuilder()

        // Blank data falls through to a new empty Calendar below.
        if (withExistingData && !calendarData.isBlank()) {
            calendar = calBuilder.build(StringReader(calendarData))
        }

        if (calendar == null) {
            calendar = Calendar()
        }

        // PRODID, CALSCALE and VERSION are removed before being added again, so the calendar ends
        // up with exactly one of each.
        calendar.properties.remove(calendar.properties.getProperty<Property>(Property.PRODID))
        calendar.properties.remove(calendar.properties.getProperty<Property>(Property.CALSCALE))
        calendar.properties.remove(calendar.properties.getProperty<Property>(Property.VERSION))

        calendar.properties.add(ProdId("-//TASKSYNC.EXAMPLE//Tasks Android 2.15//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.properties.add(CalScale.GREGORIAN)


        // Reuses the first VTODO of the merged calendar. A new one is added only when none exists,
        // so other components stay untouched.
        val todo: CalendarComponent? = calendar.getComponent(Component.VTODO)

        vTodo = if (todo != null && (todo is VToDo)) {
            todo
        } else {
            val vtodo = VToDo()
            calendar.components.add(vtodo)
            vtodo
        }

        // Writes the fallback back into the field, so the same zone is also used for later
        // conversions of this object.
        if (timezoneId.isBlank()) {
            Log.error("CALDAVTASK", "Error: " + summary + " has no TimeZone ID before sent to server, set to default")
            timezoneId = TimeUtils.getUserTimeZoneId()
        }

        // Only the time zone of this task is kept in the calendar
        val timeZones = calendar.components.filter { it is VTimeZone }
        // filter has already copied the matches into a separate list, so removing from
        // calendar.components here does not disturb the iteration.
        for (component in timeZones) {
            calendar.components.remove(component)
        }

        // If the registry has no zone for this ID, tz is null, no VTIMEZONE is added, and the due
        // and UNTIL conversions below get a null zone.
        val tz = calBuilder.registry.getTimeZone(timezoneId)
        val vTimeZone = tz?.vTimeZone
        if (vTimeZone != null) {
            calendar.components.add(vTimeZone)
        }

        // DTSTAMP and LAST-MODIFIED are replaced by values built with no arguments, which ical4j
        // sets to the current time, so every conversion restamps the task.
        vTodo.getProperty<Property>(Property.DTSTAMP)?.let {
            vTodo.properties.remove(it)
        }

        vTodo.properties.add(DtStamp())

        vTodo.getProperty<Property>(Property.LAST_MODIFIED)?.let {
            vTodo.properties.remove(it)
        }
        vTodo.properties.add(LastModified())

        vTodo.getProperty<Property>(Property.UID)?.let {
            vTodo.properties.remove(it)
        }
        // The UID always comes from getId(), so it follows the resource name rather than any UID
        // already present in the data.
        vTodo.properties.add(Uid(id))

        vTodo.getProperty<Property>(Property.RELATED_TO)?.let {
            vTodo.properties.remove(it)
        }

        // The old RELATED-TO is always removed first, so clearing vTodoList drops the relation
        // from the output.
        if (!vTodoList.isBlank()) {
            vTodo.properties.add(RelatedTo(vTodoList))
        }

        vTodo.getProperty<Property>(Property.SEQUENCE)?.let {
            vTodo.properties.remove(it)
        }
        // The sequence is written as stored; this method does not increment it.
        vTodo.properties.add(Sequence(sequence))


        // A blank summary keeps any SUMMARY from the merged data. Description and categories, by
        // contrast, are always removed first.
        if (!summary.isBlank()) {
            vTodo.getProperty<Property>(Property.SUMMARY)?.let {
                vTodo.properties.remove(it)
            }
            vTodo.properties.add(Summary(summary))
        }

        vTodo.getProperty<Property>(Property.DESCRIPTION)?.let {
            vTodo.properties.remove(it)
        }
        if (!description.isBlank()) {
            vTodo.properties.add(Description(description))
        }

        // Every CATEGORIES property is removed, not just the first, because parsing merges all of
        // them into categoriesAll.
        vTodo.getProperties<Property>(Property.CATEGORIES)?.let {
            for (obj in it)
            {
                vTodo.properties.remove(obj)
            }
        }

        if (!categoriesAll.isBlank()) {
            vTodo.properties.add(Categories(categoriesAll))
        }

        vTodo.getProperty<Property>(Property.URL)?.let {
            vTodo.properties.remove(it)
        }

        if (!url.isBlank()) {
            // URI.create throws IllegalArgumentException for text that is not a valid URI, and
            // that aborts the whole conversion.
            vTodo.properties.add(Url(URI.create(url)))
        }

        vTodo.getProperty<Property>(Property.PRIORITY)?.let {
            vTodo.properties.remove(it)
        }
        // Inverse of the parsing map: app 1 gives 9, 2 gives 5 and 3 gives 1. Any other value,
        // including 0, writes no PRIORITY. For example, a parsed PRIORITY:7 becomes app 1 and is
        // written back as 9.
        when (priority) {
            1 -> vTodo.properties.add(Priority(9))
            2 -> vTodo.properties.add(Priority(5))
            3 -> vTodo.properties.add(Priority(1))
        }

        vTodo.getProperty<Property>(Property.STATUS)?.let {
            vTodo.properties.remove(it)
        }

        // STATUS is always written, either COMPLETED or NEEDS-ACTION, even when the merged data
        // had none.
        vTodo.properties.add(if (completed) Status.VTODO_COMPLETED else Status.VTODO_NEEDS_ACTION)

        vTodo.getProperty<Property>(Property.COMPLETED)?.let {
            vTodo.properties.remove(it)
        }
        if (!TimeUtils.isUnset(completedTime)) {
            vTodo.properties.add(Completed( DateTime(completedTime)))
        }

        vTodo.getProperty<Property>(Property.CREATED)?.let {
            vTodo.properties.remove(it)
        }

        // startTime holds the creation time, so it becomes CREATED rather than DTSTART.
        if (!TimeUtils.isUnset(startTime)) {
            vTodo.properties.add(Created(DateTime(startTime)))
        }

        vTodo.getProperty<Property>(Property.DTSTART)?.let {
            vTodo.properties.remove(it)
        }

        vTodo.getProperty<Property>(Property.DUE)?.let {
            vTodo.properties.remove(it)
        }

        // With a time of day, dueTime plus the time decoded from duration is built in tz, and the
        // same DATE-TIME is used for both DTSTART and DUE. Without one, the else branch writes a
        // DATE value converted from the zone to UTC.
        if (!TimeUtils.isUnset(this.dueTime) && !TimeUtils.isNoTimeValue(duration.toLong())) {
            val dateTime = DateTime(TimeUtils.withTimeMillis(this.dueTime, TimeUtils.intToLocalTime(duration), tz))
            dateTime.setTimeZone(tz)
            vTodo.properties.add(DtStart(dateTime))
            vTodo.properties.add(Due(dateTime))
        }
        else if (!TimeUtils.isUnset(this.dueTime)) {

            val dateTime = Date(TimeUtils.zoneToUtcMillis(tz, dueTime))
            vTodo.properties.add(DtStart(dateTime))
            vTodo.properties.add(Due(dateTime))
        }

        vTodo.getProperty<Property>(Property.RRULE)?.let {
            vTodo.properties.remove(it)
        }

        // COUNT wins over UNTIL when both are set. BYDAY is appended as raw text after the Recur
        // string. For example, WEEKLY with interval 2 and byDay "MO,WE" yields the Recur text
        // followed by ";BYDAY=MO,WE".
        if (recurrenceRule != "") {
            val recur = Recur();
            recur.setFrequency(recurrenceRule);

            if (recurCount != 0) {
                recur.setCount(recurCount);
            }
            else if (!TimeUtils.isUnset(this.recurEndTime))
            {
                recur.setUntil(Date(TimeUtils.zoneToUtcMillis(tz, this.recurEndTime)));
            }

            if (recurInterval != 0) {
                recur.setInterval(recurInterval);
            }

            var str = recur.toString();

            if (!byDay.isBlank())
            {
                str+=";BYDAY=${byDay}";
            }

            vTodo.getProperties().add(RRule(str));
        }

        // Removes one display or audio alarm per pass until none is left
        var removeAlarmsOperations = true

        // Each pass removes at most one DISPLAY or AUDIO alarm and then scans again, because
        // removing from vTodo.alarms inside the for loop would disturb the iteration. Alarms with
        // other actions are kept.
        while (removeAlarmsOperations) {
            var alarmToRemove : VAlarm? = null
            for (alarm in vTodo.alarms)
            {
                if (alarm.action != null)
                {
                    if ((alarm.action == Action.DISPLAY) ||
                        (alarm.action == Action.AUDIO)) {
                        alarmToRemove = alarm
                        break
                    }

                }
            }

            if (alarmToRemove != null)
                vTodo.alarms.remove(alarmToRemove)
            else
            {
                removeAlarmsOperations = false
            }
        }

        // Rebuilds one VALARM per DavAlarm. A non-zero triggerTime gives an absolute UTC trigger;
        // otherwise triggerDuration becomes a relative trigger through toDuration.
        this.alarms.forEach { davAlarm ->
            var vAlarm : VAlarm? = null
            if (davAlarm.triggerTime != 0L) {
                vAlarm = VAlarm(toDateTime(davAlarm.triggerTime, tz));
            }
            else
            {
                val duration = toDuration(davAlarm.triggerDuration)
                vAlarm = VAlarm(duration);
            }

            vAlarm?.properties?.add(Action(davAlarm.action))
            vAlarm?.properties?.add(Description(davAlarm.alarmDescription))
            if (!davAlarm.summary.isBlank()) {
                vAlarm?.properties?.add(Summary(davAlarm.summary))
            }

            // Every key except the structured-location one becomes an X property. The suffix
            // ";SHARE-SCOPE=GLOBAL" is appended to its name, so the parameter is carried inside
            // the property name string.
            for (key in davAlarm.xprops.keys) {
                if (key.equals("X-APPLE-STRUCTURED-LOCATION", false))
                    continue

                val value = davAlarm.xprops[key]
                vAlarm?.properties?.add(XProperty(key + ";SHARE-SCOPE=GLOBAL", value.toString()))
            }
            if (davAlarm.xprops.get("X-APPLE-STRUCTURED-LOCATION") != null) {
                // The structured-location entry may itself be a map. When it is not, the alarm's
                // own xprops map is searched for the same keys.
                val hashMap = (davAlarm.xprops.get("X-APPLE-STRUCTURED-LOCATION") as? HashMap<String, Any>) ?: davAlarm.xprops
                val leadUID = hashMap.get("LOCATION-X-APPLE-ABUID")
                val title = hashMap.get("LOCATION-X-TITLE")
                val geoLatLng = hashMap.get("X-APPLE-STRUCTURED-LOCATION")
                val proximity = hashMap.get("X-APPLE-PROXIMITY")
                val radius = hashMap.get("X-APPLE-RADIUS")

                vAlarm?.properties?.add(XProperty("X-APPLE-PROXIMITY", (proximity?.toString() ?: "ARRIVE")))

                var strGeo = "X-APPLE-STRUCTURED-LOCATION;VALUE=URI"
                strGeo = strGeo.plus(";X-APPLE-ABUID=\"ab://${DavUtils.encodeUrlComponent(leadUID.toString())}\"")
                if (title != null && !title.toString().isBlank()) {
                    strGeo = strGeo.plus(";X-TITLE=\"${title}\"")
                }
                if (radius != null && !radius.toString().isBlank()) {
                    strGeo = strGeo.plus(";X-APPLE-RADIUS=${radius}")
                }

                vAlarm?.properties?.add(XProperty(strGeo, geoLatLng.toString()))
            }

            vTodo.alarms.add(vAlarm as VAlarm)
        }

        // Removes one stale app property per pass; the shared metadata property is removed afterwards
        var removeMetaOperation = true
        var metaProperty: XProperty? = null

        // A pass removes the first X property that has a null value, that is an X-2DOAPP-METADATA
        // variant other than the GLOBAL-scope one, or whose name starts with one of the image or
        // audio prefixes. It then rescans. Because "X-2DOAPP-AUDIO" is a prefix,
        // X-2DOAPP-AUDIO-DURATION is removed too. The flags are added back below when hasImage or
        // hasAudio is set.
        while (removeMetaOperation) {
            var propertyToRemove: Property? = null
            val xProperties = vTodo.properties.asSequence().filter { it is XProperty }.map { it as XProperty }.toList()
            for (property in xProperties) {
                val name = property.name
                var value = property.value
                if (name != null && value != null) {
                    val upperName = name.uppercase()
                    if (upperName.startsWith("X-2DOAPP-METADATA")) {
                        if (!upperName.startsWith("X-2DOAPP-METADATA;SHARE-SCOPE=GLOBAL")) {
                            propertyToRemove = property
                            break
                        }
                        // The GLOBAL-scope metadata property is only remembered here, never
                        // removed in the loop. It is replaced once the loop has finished.
                        metaProperty = property
                    }
                    if (upperName.startsWith("X-2DOAPP-IMAGE-SYNC") ||
                        upperName.startsWith("X-2DOAPP-IMAGE") ||
                        upperName.startsWith("X-2DOAPP-AUDIO-SYNC") ||
                        upperName.startsWith("X-2DOAPP-AUDIODUR") ||
                        upperName.startsWith("X-2DOAPP-AUDIO") ||
                        upperName.startsWith("X-2DOAPP-SYNC-IMAGE") ||
                        upperName.startsWith("X-2DOAPP-SYNC-AUDIO")) {
                        propertyToRemove = property
                        break
                    }
                }
                else if (name != null && value == null) {
                    propertyToRemove = property
                    break
                }
            }

            if (propertyToRemove != null)
                vTodo.properties.remove(propertyToRemove)
            else
            {
                removeMetaOperation = false
            }
        }

        // The old metadata property goes even when metaJson is blank, so a blank metaJson leaves
        // no metadata on the task.
        if (metaProperty != null) {
            vTodo.properties.remove(metaProperty)
        }
        metaJson?.let {
            if (!it.isBlank()) {
                vTodo.properties.add(XProperty("X-2DOAPP-METADATA;SHARE-SCOPE=GLOBAL", it))
            }
        }

        // Removes one linked attachment that is no longer listed, or one embedded app attachment, per pass
        var removeAttachmentsOperation = true

        // A pass removes one ATTACH and rescans; the removal happens only after the for loop has
        // stopped. A linked image or audio attachment is removed when its URI matches no entry in
        // attachments. An inline one is removed when its X-APPLE-FILENAME contains 2doimage and
        // ends in .jpg, or contains 2doaudio and ends in .m4a, so that the fresh data added below
        // replaces it.
        while (removeAttachmentsOperation) {
            var propertyToRemove: Property? = null
            for (property in vTodo.properties) {
                if (property is Attach) {
                    if (property.uri != null && !property.uri.toString().isEmpty())
                    {
                        val uri = property.uri.toString()
                        val managedIdParam = property.getParameter("MANAGED-ID")
                        val fmtType = property.getParameter("FMTTYPE")
                        val mimeType = fmtType?.value ?: ""
                        val isImage = mimeType.startsWith("image/", true)
                        val isAudio = mimeType.equals("audio/mp4a-latm", true)

                        if (isImage || isAudio)
                        {
                            // Seeing a linked image or audio attachment also sets the flag. The
                            // flag then controls the X-2DOAPP-SYNC markers written after the loop.
                            if (isImage) hasImage = true
                            if (isAudio) hasAudio = true

                            var inAttachments = false
                            for (attachment in attachments) {
                                if (attachment.location.toString() == uri) {
                                    inAttachments = true
                                    break;
                                }
                            }
                            if (!inAttachments) {
                                propertyToRemove = property
                                break;
                            }
                        }
                    }
                    else
                    {
                        for (parameter in property.getParameters()) {
                            val parName = parameter.getName()
                            val parVal = parameter.getValue()
                            if (parName != null && parVal != null) {
                                if (parName.equals("X-APPLE-FILENAME")) {
                                    if (parVal.contains("2doimage") && parVal.endsWith(".jpg")) {
                                        propertyToRemove = property
                                        break
                                    }
                                    else if (parVal.contains("2doaudio") && parVal.endsWith(".m4a")) {
                                        propertyToRemove = property
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (propertyToRemove != null)
                vTodo.properties.remove(propertyToRemove)
            else
            {
                removeAttachmentsOperation = false
            }
        }

        // The sync flag is replaced with "1". It depends on hasImage as left by parsing or by the
        // attachment scan, not on imageData.
        if (hasImage) {
            (vTodo.properties.getProperty<Property>("X-2DOAPP-SYNC-IMAGE") as XProperty?)?.let {
                vTodo.properties.remove(it)
            }
            vTodo.properties.add(XProperty("X-2DOAPP-SYNC-IMAGE", "1"))
        }

        if (hasAudio) {
            (vTodo.properties.getProperty<Property>("X-2DOAPP-SYNC-AUDIO") as XProperty?)?.let {
                vTodo.properties.remove(it)
            }
            vTodo.properties.add(XProperty("X-2DOAPP-SYNC-AUDIO", "1"))

            (vTodo.properties.getProperty<Property>("X-2DOAPP-AUDIO-DURATION") as XProperty?)?.let {
                vTodo.properties.remove(it)
            }
            vTodo.properties.add(XProperty("X-2DOAPP-AUDIO-DURATION", audioDuration.toString()))
        }

        // Inline data is added only when includeAttachments is set, the matching flag is set, and
        // the bytes are not empty. Audio also carries its duration as a parameter.
        if (includeAttachments) {
            if (hasImage && imageData != null && imageData!!.isNotEmpty()) {
                val property = Attach(imageData);
                property.parameters.add(FmtType("image/jpeg"))
                property.parameters.add( XParameter("X-APPLE-FILENAME", "2doimage.jpg"))

                vTodo.properties.add(property)
            }

            if (hasAudio && audioData != null && audioData!!.isNotEmpty()) {
                val property = Attach(audioData);
                property.parameters.add( Value.BINARY )
                property.parameters.add( Encoding.BASE64 )
                property.parameters.add(FmtType("audio/mp4a-latm"))
                property.parameters.add( XParameter(
                    "X-APPLE-FILENAME", "2doaudio.m4a" ) )
                property.parameters.add(XParameter("X-2DOAPP-AUDIO-DURATION", audioDuration.toString()))

                vTodo.properties.add(property)
            }
        }

        // ical4j's validate throws ValidationException for an invalid calendar, in which case
        // CalendarData is left unchanged.
        calendar.validate()

        properties[CalendarData.NAME] = CalendarData(calendar.toString())


        // Returns through the getter, so the caller gets exactly the text just stored.
        return calendarData
    }


    var hasImage: Boolean = false
    var imageData : ByteArray? = null
    var hasAudio: Boolean = false
    /**
     * Raw BYDAY value, for example "MO,FR", copied into the RRULE as text.
     */
    var byDay: String = ""
    var audioData: ByteArray? = null
    var audioDuration: Long = 0

    @Throws(IOException::class, HttpException::class)
    fun uploadAttachment(data: ByteArray, fileName: String, contentType: String, addAttachment: Boolean): String {
        Log.debug("CALDAV", "Trying to " + (if (addAttachment) "add" else "update") + " " + fileName + "," + " with content type " + contentType + ", bytes size - " + data.size + " to " + location )
        val action = "attachment-" + (if (addAttachment) "add" else "update")
        var newLocation: HttpUrl = location.newBuilder().addQueryParameter("action", action).build()

        redirectedUrls.clear()

        var response: Response? = null
        for (attempt in 1..5) {
            // Each earlier redirect response is closed before the next request, because OkHttp
            // responses hold their connection until closed.
            response?.close()
            response = httpClient.newCall(Request.Builder()
                .header("Content-Disposition", "attachment; filename=\"$fileName\"")
                .header("Content-Type", contentType)
                .header("Content-Transfer-Encoding", "binary")
                .header("Content-Length", data.size.toString() + "")
                .header("Prefer", "return-representation")
                .header("Cache-Control", "no-cache")
                .post(RequestBody.create(MediaType.parse(contentType), data))
                .url(newLocation).build()).execute()

            // After five redirects the loop ends anyway, and that last redirect response goes to
            // checkStatus.
            if (!response.isRedirect)
                break

            processRedirect(response)
            // The Location header is resolved against the current URL, so relative targets work.
            // Without the header, the same URL is requested again.
            response.header("Location")?.let { newLocation.resolve(it) }?.let { newLocation = it }
        }

        try {
            // The loop runs at least once, so the response is set here. checkStatus runs before
            // the ETag is read, so an error status skips the ETag update while finally still
            // closes the response.
            checkStatus(response!!, true)
            val attachmentETag = response.header("ETag")
            if (attachmentETag == null || attachmentETag.isEmpty()) Log.warn(
                "CALDAV",
                "WARNING: ETag not found after attaching attachment to task to $this"
            ) else {
                Log.info(
                    "CALDAV",
                    "Successfully attached $fileName to $this"
                )
                properties[GetETag.NAME] = GetETag(attachmentETag)
            }
        } finally {
            response?.close()
        }

        return etag
    }

    /**
     * Filled by parsing and turned back into VALARMs by convertToVTODO.
     */
    var alarms = ArrayList<DavAlarm>()
    /**
     * Linked attachments found by parsing. convertToVTODO keeps a linked image or audio ATTACH
     * only when its URI is in this list.
     */
    var attachments = ArrayList<DavAttachment>()

    /**
     * Marking the value as UTC makes it serialize in the Z form, whatever zone the caller passes.
     */
    private fun toDateTime(timeInMillis: Long, tz: TimeZone): DateTime {
        val result = DateTime(timeInMillis)
        result.isUtc = true
        return result
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds. For example, 90061000 ms is 90061
     * s, which gives 1 second, 1501 minutes (1 after modulo), 25 hours (1 after modulo) and 1 day,
     * so the result is Dur(1, 1, 1, 1).
     */
    private fun toDuration(trigger: Long): Dur {
        val totalSeconds = trigger / 1000
        val seconds = (totalSeconds % 60).toInt()

        val totalMinutes = totalSeconds / 60
        val minutes = (totalMinutes % 60).toInt()

        val totalHours = totalMinutes / 60
        val hours = (totalHours % 24).toInt()
        val days = (totalHours / 24).toInt()

        return Dur(days, hours, minutes, seconds)
    }

    /**
     * Fills the fields from calendarData only once. Later calls do nothing unless force is true or parsed is reset,
     * and href-only or empty data also just mark the task parsed.
     */
    fun parseFromCalendar(force: Boolean) {
        // parsing is set back to false only at the end of the VTODO branch below.
        parsing = true

        // hrefOnly or empty data skips the whole body, but parsed is still set at the end.
        if ((force || !parsed) && !hrefOnly && !calendarData.isEmpty()) {
            hasSyncAttachment = false

            val calBuilder = CalendarBuilder()
            val calendar = calBuilder.build(StringReader(calendarData))
            val todo: CalendarComponent? = calendar.getComponent(Component.VTODO)

            if (todo != null && (todo is VToDo)) {
                val vTodo = todo

                // The first VTIMEZONE supplies the zone. java.util.TimeZone.getTimeZone returns
                // GMT for an ID it does not know.
                timezoneId = ""
                val vtz: CalendarComponent? = calendar.components.getComponent(Component.VTIMEZONE)
                if (vtz != null && vtz is VTimeZone) {
                    timezoneId = vtz.timeZoneId.value
                }

                if (timezoneId.isBlank()) {
                    timezoneId = TimeUtils.getUserTimeZoneId()
                }

                val tz : java.util.TimeZone = java.util.TimeZone.getTimeZone(timezoneId)

                summary = ""
                val property = vTodo.getProperty<Summary>(Property.SUMMARY)
                if (property != null && property.value != null)
                    summary = DavUtils.unescapeIcsText(property.value)

                description = ""
                val desc = vTodo.getProperty<Description>(Property.DESCRIPTION)
                if (desc != null && desc.value != null)
                    description = DavUtils.unescapeIcsText(desc.value)

                // The value of each CATEGORIES property is unescaped and added, then everything is
                // joined. For example, "Work" and "Home" in two properties give "Work, Home".
                categoriesAll = ""
                val uniqueTags = ArrayList<String>()
                val catProperties = vTodo.getProperties<Property>(Property.CATEGORIES)
                if (catProperties != null)
                    for (catProperty in catProperties) {
                        val tag = (catProperty as Categories).value
                        tag?.apply {
                            if (!uniqueTags.contains(tag)) uniqueTags.add(DavUtils.unescapeIcsText(tag))
                        }
                    }
                categoriesAll = uniqueTags.joinToString(", ")

                completed = false
                val status = vTodo.getProperty<Status>(Property.STATUS)
                if (status != null)
                    completed = status == Status.VTODO_COMPLETED

                // The DateTime branch must come first because DateTime extends Date. A DATE-TIME
                // is split into the start of its day and a time-of-day int; a DATE keeps duration
                // at -1.
                dueTime = 0
                duration = -1
                val dueProp = vTodo.getProperty<DateProperty>(Property.DUE)
                if (dueProp != null) {
                    val dueObj = dueProp.date

                    if (dueObj is DateTime) {
                        var utcTime = toMillis(
                            dueObj,
                            tz
                        )
                        dueTime = TimeUtils.startOfDayMillis(utcTime, tz)
                        duration = TimeUtils.timeToInt(TimeUtils.timeOfDay(utcTime, tz))
                    }
                    else if (dueObj is Date) {
                        dueTime = toMillis(
                            dueObj,
                            tz
                        )
                        duration = -1
                    }
                }

                recurrenceRule = ""
                recurCount = 0
                recurInterval = 0
                recurEndTime = 0

                val rRuleProp = vTodo.getProperty<RRule>(Property.RRULE)
                if (rRuleProp != null) {
                    val rRuleObj = rRuleProp.recur
                    recurrenceRule = rRuleObj.frequency ?:  ""
                    // A negative count becomes 0, which convertToVTODO reads as no COUNT. An
                    // interval below 1 becomes 1.
                    recurCount = if (rRuleObj.count < 0) 0 else rRuleObj.count
                    recurInterval = if (rRuleObj.interval < 1) 1 else rRuleObj.interval

                    var rule = rRuleObj.toString()

                    // Only BYDAY is taken from the rule text. For example,
                    // "FREQ=WEEKLY;BYDAY=MO,FR" sets byDay to "MO,FR".
                    if (rule.isNotEmpty()) {
                        val ruleParts = rule.split(";")

                        for (rulePart in ruleParts) {
                            val ruleComps = rulePart.split("=")

                            if (ruleComps.size == 2) {
                                if (ruleComps[0].equals("BYDAY", true)) {
                                    byDay = ruleComps[1]
                                    break
                                }
                            }
                        }
                    }

                    // With no UNTIL, toMillis returns 0, and that 0 is what is passed to
                    // startOfDayMillis.
                    val untilObj = rRuleObj.until
                    val untilTime = toMillis(untilObj, tz)
                    recurEndTime = TimeUtils.startOfDayMillis(untilTime, tz)
                }

                completedTime = 0L
                val completedProp = vTodo.getProperty<UtcProperty>(Property.COMPLETED)
                if (completedProp != null) {
                    completedTime = toMillis(
                        completedProp.dateTime,
                        tz
                    )
                    // A COMPLETED timestamp marks the task completed even when STATUS says
                    // otherwise.
                    if (!TimeUtils.isUnset(completedTime)) {
                        completed = true
                    }
                }

                startTime = 0
                val createdProp = vTodo.getProperty<UtcProperty>(Property.CREATED)
                if (createdProp != null) {
                    startTime = toMillis(
                        createdProp.dateTime,
                        tz
                    )
                }

                modifiedTime = 0L
                val dtStampProp = vTodo.getProperty<UtcProperty>(Property.DTSTAMP)
                if (dtStampProp != null) {
                    modifiedTime = toMillis(dtStampProp.dateTime, tz)
                }
                // LAST-MODIFIED is used only when DTSTAMP is missing or converts to 0.
                if (modifiedTime == 0L) {
                    val lastModifiedProp = vTodo.getProperty<UtcProperty>(Property.LAST_MODIFIED)
                    if (lastModifiedProp != null) {
                        modifiedTime = toMillis(
                            lastModifiedProp.dateTime,
                            tz
                        )
                    }
                }

                url = ""
                val urlProp = vTodo.getProperty<Url>(Property.URL)
                if (urlProp != null) {
                    url = urlProp.uri.toString()
                }

                // iCalendar levels 1 to 4 become 3, 5 becomes 2, and 6 to 9 become 1. A missing
                // PRIORITY or level 0 leaves 0.
                priority = 0

                val priorityProp = vTodo.getProperty<Priority>(Property.PRIORITY)
                if (priorityProp != null) {
                    if (1 <= priorityProp.level && 4 >= priorityProp.level)
                        priority = 3
                    else if (priorityProp.level == 5)
                        priority = 2
                    else if (6 <= priorityProp.level && 9 >= priorityProp.level) priority = 1
                }

                sequence = 0
                val sequenceProp = vTodo.getProperty<Sequence>(Property.SEQUENCE)
                if (sequenceProp != null) {
                    sequence = sequenceProp.sequenceNo
                }

                vTodoList = ""
                val relatedToProp = vTodo.getProperty<RelatedTo>(Property.RELATED_TO)
                if (relatedToProp != null) {
                    vTodoList = relatedToProp.getValue() ?: ""
                }

                hasAudio = false
                hasImage = false
                audioDuration = 0

                // A new map replaces the old one, so keys from an earlier parse do not survive.
                xprops = HashMap()

                for (property in vTodo.properties) {

                    if (property is XProperty) {
                        val name = property.name
                        val value = property.value
                        if (name != null && value != null) {
                            // Each parameter of a structured-location property is stored under
                            // "LOCATION-" plus the parameter name. Matching ignores case here,
                            // unlike the alarm scan below.
                            if (name.uppercase().startsWith("X-APPLE-STRUCTURED-LOCATION")) {
                                for (par in property.parameters) {
                                    val parName = par.getName()
                                    val parVal = par.getValue()
                                    if (parName != null && parVal != null) {
                                        xprops["LOCATION-" + parName] = parVal
                                    }
                                }
                            }

                            if (name.uppercase().startsWith("X-2DOAPP-METADATA")) {
                                metaJson = value
                            }

                            if (name.uppercase().startsWith("X-2DOAPP-SYNC-IMAGE"))
                                hasImage = true

                            if (name.uppercase().startsWith("X-2DOAPP-SYNC-AUDIO"))
                                hasAudio = true

                            if (name.uppercase().startsWith("X-2DOAPP-AUDIO-DURATION"))
                                audioDuration = value.toDouble().toLong()

                            // Only the older -SYNC spellings set hasSyncAttachment; the SYNC-IMAGE
                            // and SYNC-AUDIO flags set hasImage and hasAudio instead.
                            if (name.uppercase().startsWith("X-2DOAPP-IMAGE-SYNC") ||
                                name.uppercase().startsWith("X-2DOAPP-AUDIO-SYNC"))
                                hasSyncAttachment = true
                        }
                    }
                }

                // A linked ATTACH counts as an image by its mime type or a .jpg or .png in the
                // URI, and as audio only by the mime type audio/mp4a-latm. Unparseable URIs are
                // skipped. An inline ATTACH needs an X-APPLE-FILENAME; only the first image and
                // the first audio are kept.
                attachments.clear()
                var hasImageData = false
                var hasAudioData = false
                for (property in vTodo.properties) {
                    if (property is Attach) {
                        val fmtType = property.getParameter("FMTTYPE")
                        var mimeType = fmtType?.value ?: ""

                        val managedIdParam = property.getParameter("MANAGED-ID")
                        val managedId = managedIdParam?.value ?: ""

                        if (property.getUri() != null)
                        {
                            val uri = property.uri.toString()
                            val isImage = mimeType.startsWith("image/", true) ||
                                                uri.contains(".jpg", true) ||
                                                uri.contains(".png", true)

                            val isAudio = mimeType.equals("audio/mp4a-latm", true)
                            if (isImage || isAudio)
                            {
                                if (isImage) hasImage = true
                                if (isAudio) hasAudio = true
                                val dAttachmentURL = HttpUrl.parse(uri)
                                if (dAttachmentURL != null) {
                                    val attachment =
                                        DavAttachment(httpClient, dAttachmentURL)
                                    if (!managedId.isEmpty())
                                        attachment.managedId = managedId
                                    if (!mimeType.isEmpty())
                                        attachment.fmtType = mimeType
                                    attachments.add(attachment)
                                }
                            }
                        }
                        else
                        {
                            var fileName = ""
                            val fileNameProp = property.getParameter("X-APPLE-FILENAME")
                            if (fileNameProp != null) {
                                fileName = fileNameProp.value
                            }

                            if (!hasImageData && fileName.isNotEmpty() && mimeType.startsWith("image/", true)) {
                                hasImage = true
                                imageData = property.getBinary()
                                hasImageData = true
                            }

                            if (!hasAudioData && fileName.isNotEmpty() && mimeType.equals("audio/mp4a-latm", true)) {
                                hasAudio = true
                                audioData = property.getBinary()

                                val durationParam = property.getParameter("X-2DOAPP-AUDIO-DURATION")
                                if (durationParam != null) {
                                    audioDuration = durationParam.value.toDouble().toLong()
                                }
                                hasAudioData = true
                            }
                        }
                    }
                }

                alarms.clear()

                // Only DISPLAY and AUDIO alarms that have a trigger become DavAlarms; these are
                // the same two kinds convertToVTODO removes and rebuilds.
                for (alarm in vTodo.alarms) {
                    if (alarm.action != null && alarm.action == Action.DISPLAY || alarm.action == Action.AUDIO) {
                        if (alarm.trigger != null) {
                            val aTrigger = alarm.trigger
                            val davAlarm = DavAlarm(this)
                            davAlarm.action = alarm.action.value
                            // An absolute trigger fills triggerTime and a relative one fills
                            // triggerDuration. convertToVTODO uses a non-zero triggerTime to
                            // choose the absolute form.
                            if (aTrigger.dateTime != null) {
                                davAlarm.triggerTime = toMillis(aTrigger.dateTime, tz)
                            } else {
                                davAlarm.triggerDuration = durationToMillis(aTrigger.duration)
                            }

                            if (alarm.description != null) {
                                davAlarm.alarmDescription = alarm.description.value
                            }

                            if (alarm.summary != null) {
                                davAlarm.summary = alarm.summary.value
                            }

                            for (xprop in alarm.properties.filterIsInstance<XProperty>()) {
                                val name = xprop.name
                                val value = xprop.value

                                if (name != null && value != null) {
                                    // Parameters are stored as "LOCATION-" plus their name. The
                                    // ABUID is decoded here to pair with the encodeUrlComponent
                                    // call used when writing. The property itself is also stored
                                    // under its own name.
                                    if (name.startsWith("X-APPLE-STRUCTURED-LOCATION")) {
                                        for (par in xprop.parameters) {
                                            val parNameorig = par.getName()
                                            var parVal = par.getValue()

                                            if (parNameorig != null && parVal != null) {
                                                var parName = parNameorig

                                                if (parName.startsWith("X-APPLE-ABUID")) {
                                                    parVal = DavUtils.decodeUrlComponent(parVal)
                                                }

                                                parName = "LOCATION-${parName}"

                                                davAlarm.xprops[parName] =  parVal
                                            }
                                        }
                                    }
                                    davAlarm.xprops[name] = value
                                }
                            }

                            // Attendees and attachments are copied as their string values only.
                            for (attendee in alarm.properties.filterIsInstance<Attendee>()) {
                                davAlarm.attendees.add(attendee.value)
                            }

                            for (attach in alarm.getProperties().filterIsInstance<Attach>()) {
                                davAlarm.attachments.add(attach.value)
                            }

                            alarms.add(davAlarm)
                        }
                    }
                }

                parsing = false
            }
        }
        parsed = true
    }

    /**
     * Returns 0 for null. A floating DATE-TIME, with no UTC flag and no zone, is read in the JVM
     * default zone and then shifted into tz. UTC or zoned values keep their instant. A plain DATE
     * goes through TimeUtils.utcToZoneMillis for tz.
     */
    private fun toMillis(date: net.fortuna.ical4j.model.Date?, tz: java.util.TimeZone): Long {
        var millis: Long = 0
        if (date != null) {
            if (date is net.fortuna.ical4j.model.DateTime) {
                if (date.isUtc == false && date.timeZone == null) {
                    millis = TimeUtils.utcToZoneMillis(
                        tz,
                        TimeUtils.zoneToUtcMillis(
                            java.util.TimeZone.getDefault(),
                            date.time
                        )
                    )
                } else {
                    millis = date.time
                }
            } else {
                millis = TimeUtils.utcToZoneMillis(tz, date.time)
            }
        }
        return millis
    }


    /**
     * Adds up weeks, days, hours, minutes and seconds in milliseconds, then applies the sign. For
     * example, a negative duration of 1 day and 2 hours gives -(86400000 + 7200000) = -93600000.
     * Returns 0 for null.
     */
    private fun durationToMillis(duration: Dur?): Long {
        var result: Long = 0
        if (duration != null) {
            if (duration.weeks != 0) result += duration.weeks * TimeUtils.MILLIS_PER_WEEK
            if (duration.days != 0) result += duration.days * TimeUtils.MILLIS_PER_DAY
            if (duration.hours != 0) result += duration.hours * TimeUtils.MILLIS_PER_HOUR
            if (duration.minutes != 0) result += duration.minutes * TimeUtils.MILLIS_PER_MINUTE
            if (duration.seconds != 0) result += duration.seconds * TimeUtils.MILLIS_PER_SECOND
            result *= (if (duration.isNegative) -1 else 1).toLong()
        }
        return result
    }

}
