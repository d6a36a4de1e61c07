/*
 * Connects to a CalDAV server over HTTP and performs account login, calendar discovery and task
 * and calendar CRUD for the sync layer. login() must run first: it builds two OkHttp clients that
 * every other request uses and records the calendar home set URL. The discovery client has short
 * timeouts and is used while searching for the principal; the main client has long timeouts and
 * carries all later traffic. The flow is principal (current-user-principal), then calendar home
 * set, then task calendars, then tasks, with ETags used for conditional writes and sync tokens for
 * incremental change reports.
 */
package com.quadalix.seltania.sync.caldav.kit

import android.content.Context
import android.os.Build
import android.text.TextUtils
import at.bitfire.dav4android.BasicDigestAuthHandler
import at.bitfire.dav4android.DavAttachment
import at.bitfire.dav4android.DavCalendar
import at.bitfire.dav4android.DavResource
import at.bitfire.dav4android.exception.DavException
import at.bitfire.dav4android.exception.ForbiddenException
import at.bitfire.dav4android.exception.HttpException
import at.bitfire.dav4android.exception.NotAcceptableException
import at.bitfire.dav4android.exception.NotFoundException
import at.bitfire.dav4android.exception.ServiceNotImplementedException
import at.bitfire.dav4android.exception.UnauthorizedException
import at.bitfire.dav4android.property.CalendarColor
import at.bitfire.dav4android.property.CalendarDescription
import at.bitfire.dav4android.property.CalendarHomeSet
import at.bitfire.dav4android.property.CalendarOrder
import at.bitfire.dav4android.property.CalendarTimezone
import at.bitfire.dav4android.property.CurrentUserPrincipal
import at.bitfire.dav4android.property.CurrentUserPrivilegeSet
import at.bitfire.dav4android.property.DisplayName
import at.bitfire.dav4android.property.GetCTag
import at.bitfire.dav4android.property.GetETag
import at.bitfire.dav4android.property.Invite
import at.bitfire.dav4android.property.Owner
import at.bitfire.dav4android.property.ResourceType
import at.bitfire.dav4android.property.SupportedCalendarComponentSet
import at.bitfire.dav4android.property.SupportedReportSet
import at.bitfire.dav4android.property.SyncToken
import com.quadalix.seltania.A2DOApplication
import com.quadalix.seltania.sync.SyncErrorType
import com.quadalix.seltania.sync.SyncException
import com.quadalix.seltania.v2.utils.AppTools
import com.quadalix.seltania.v2.utils.Log
import java.net.UnknownHostException
import java.text.DateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import javax.net.ssl.SSLHandshakeException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The account state lives in instance fields, but the two HTTP clients live in the companion
 * object, so every instance uses whichever clients the most recent login() built.
 */
class CalDAVApi(val context: Context) {

    /**
     * Set only when login() finds enough task calendars, and cleared by reset();
     * fetchHomeSetCalendars and createSyncListCalendar read it.
     */
    var homeSetUrl: HttpUrl? = null
    /**
     * Becomes true only at the very end of a successful login().
     */
    var loggedIn: Boolean = false
    /**
     * True while discoverPrincipal probes candidate URLs; each exit path of that method sets it
     * back to false.
     */
    var discovering = false
    /**
     * Written as a side effect of supportsCalDav when an OPTIONS response advertises
     * calendar-access.
     */
    var managedAttachmentsSupported = false

    var lastUpdated: Long = 0

    /**
     * Recreated on every login by createHttpClientBuilders, so interceptors added in login() do
     * not pile up across repeated logins.
     */
    private lateinit var okHttpClientMainBuilder: OkHttpClient.Builder
    private lateinit var okHttpClientDiscoverBuilder: OkHttpClient.Builder

    /**
     * Network interceptor shared by both clients that adds User-Agent and Accept-Language headers
     * to every outgoing request.
     */
    private object UserAgentInterceptor : Interceptor {

        private val buildDate: String
        private val userAgent: String

        init {
            // The object initialises once, on first use, so the date taken from the package's last
            // update time is fixed for the life of the process.
            val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US)
            val context = A2DOApplication.getContext()
            buildDate = dateFormat.format(Date(context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime))
            userAgent = "2Do/ (${buildDate}; 2Do; okhttp3) Android/${Build.VERSION.RELEASE}"
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            // The locale is read on every request, so a language change takes effect without
            // rebuilding the clients.
            val locale = Locale.getDefault()

            // For a device locale of en_US the header becomes "en-US, en;q=0.7, *;q=0.5".
            val request = chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .header("Accept-Language", locale.language + "-" + locale.country
                            + ", " + locale.language + ";q=0.7, *;q=0.5")
                    .build()
            return chain.proceed(request)
        }

    }

    /**
     * Sends a depth-0 PROPFIND for current-user-principal through the short-timeout discovery
     * client and returns the principal URL, or null when the server does not report one.
     */
    private fun findCurrentUserPrincipal(url: HttpUrl) : HttpUrl? {
        Log.info(TAG, "Try to find current user principal at: ${url}")
        val dav = DavResource(okHttpClientDiscover, url)
        // Network and DAV errors escape from here; discoverPrincipal decides whether they end
        // discovery or move it to the next candidate.
        dav.propfind(0, CurrentUserPrincipal.NAME)

        val prop = dav.findProperty(CurrentUserPrincipal::class.java)
        if (prop != null) {
            val (principleHref, currentUserPrincipal) = prop
            val href = currentUserPrincipal.href
            if (href != null) {
                val principalUrl = principleHref.location.resolve(href)
                if (principalUrl != null) {
                    Log.info(TAG, "Found current-user-principal: ${principalUrl}")
                    // A principal without calendar-access is only logged and is still returned.
                    // The check also updates managedAttachmentsSupported.
                    if (!supportsCalDav(principalUrl)) {
                        Log.warn(TAG, "${principalUrl.toString()} doesn't provide required CalDAV service")
                    }
                    return principalUrl
                }
            }
        }
        Log.info(TAG, "current-user-principal not found")
        return null
    }

    /**
     * Gives the port to probe for hosts in the same list that hasDefaultPorts and resolveKnownUrl
     * recognise (443 for each of them) and 0 for any other host. discoverPrincipal skips port 0.
     */
    private fun resolvePort(url : HttpUrl) : Int {
        return if (url.host().contains(".icloud.com", ignoreCase = true) || url.host().lowercase().equals("icloud.com")) {
            443
        } else if (url.host().contains(".fruux.com", ignoreCase = true) || url.host().lowercase().equals("fruux.com")) {
            443
        } else if (url.host().contains(".fastmail.com", ignoreCase = true) || url.host().lowercase().equals("fastmail.com")) {
            443
        } else if (url.host().contains("yahoo.com", ignoreCase = true)) {
            443
        }
        else {
            0
        }
    }

    /**
     * Replaces the user's URL with a fixed https root for recognised hosted services, so those
     * accounts skip probing the user's own host. Any other URL is returned unchanged.
     */
    private fun resolveKnownUrl(url: HttpUrl) : HttpUrl {
        return if (url.host().contains(".icloud.com", ignoreCase = true) || url.host().lowercase().equals("icloud.com")) {
            Log.debug(TAG, "iCloud detected, will use known link")
            HttpUrl.Builder()
                    .scheme("https")
                    .host("caldav.icloud.com")
                    .build()
        } else if (url.host().contains(".fruux.com", ignoreCase = true) || url.host().lowercase().equals("fruux.com")) {
            Log.debug(TAG, "Fruux detected, will use known link")
            HttpUrl.Builder()
                    .scheme("https")
                    .host("dav.fruux.com")
                    .build()
        } else if (url.host().contains(".fastmail.com", ignoreCase = true) || url.host().lowercase().equals("fastmail.com")) {
            Log.debug(TAG, "Fastmail detected, will use known link")
            HttpUrl.Builder()
                    .scheme("https")
                    .host("caldav.fastmail.com")
                    .build()
        } else if (url.host().contains("yahoo.com", ignoreCase = true)) {
            Log.debug(TAG, "Yahoo detected, will use known link")
            HttpUrl.Builder()
                    .scheme("https")
                    .host("yahoo.com")
                    .build()
        }
        else {
            url
        }
    }

    /**
     * Applies the same host tests as resolvePort. When it returns true, discovery probes only the
     * port from resolvePort and does not add the scheme's candidate ports.
     */
    private fun hasDefaultPorts(url: HttpUrl) : Boolean {
        return if (url.host().contains(".icloud.com", ignoreCase = true) || url.host().lowercase().equals("icloud.com")) {
            true
        } else if (url.host().contains(".fruux.com", ignoreCase = true) || url.host().lowercase().equals("fruux.com")) {
            true
        } else if (url.host().contains(".fastmail.com", ignoreCase = true) || url.host().lowercase().equals("fastmail.com")) {
            true
        } else if (url.host().contains("yahoo.com", ignoreCase = true)) {
            true
        }
        else {
            false
        }
    }

    /**
     * Sends OPTIONS through the long-timeout main client and returns true only when the DAV
     * capabilities include calendar-access.
     */
    private fun supportsCalDav(url: HttpUrl) : Boolean {
        val davResource = DavResource(okHttpClientMain, url, Logger.getGlobal())
        try {
            davResource.options()
            val capabilities = davResource.capabilities
            if (capabilities.contains("calendar-access")) {
                // The managed-attachments flag is taken from the same OPTIONS response, so it
                // reflects the last principal checked.
                managedAttachmentsSupported = capabilities.contains("calendar-managed-attachments")
                return true
            }
        } catch (e: Exception) {
            Log.error(TAG, "Couldn't detect services on ${url.toString()}e: ${e.printStackTrace()}")
            // HTTP and DAV errors count as "no CalDAV support". Any other exception, such as a
            // network failure, is rethrown to the caller.
            if (e is HttpException || e is DavException) {
                return false
            } else throw e
        }
        return false
    }

    /**
     * Clears the account state but leaves the shared HTTP clients and the discovering flag
     * untouched.
     */
    fun reset() {
        homeSetUrl = null
        loggedIn = false
        managedAttachmentsSupported = false
    }

    /**
     * Short mode uses 10 s for connect, write and read. Long mode uses 60 s to connect and 240 s
     * to read or write. Redirects are never followed, so each candidate URL answers for itself
     * during discovery.
     */
    private fun getHttpClientBuilder(shortTimeouts: Boolean) : OkHttpClient.Builder {
        return OkHttpClient.Builder()
                .connectTimeout(if (shortTimeouts) 10L else 60L, TimeUnit.SECONDS)
                .writeTimeout(if (shortTimeouts) 10L else 240L, TimeUnit.SECONDS)
                .readTimeout(if (shortTimeouts) 10L else 240L, TimeUnit.SECONDS)
                .followRedirects(false)
                .addNetworkInterceptor(UserAgentInterceptor)
    }

    /**
     * Must run before login() adds authentication, because it replaces both builders with new
     * ones.
     */
    private fun createHttpClientBuilders() {
        okHttpClientMainBuilder = getHttpClientBuilder(false)
        okHttpClientDiscoverBuilder = getHttpClientBuilder(true)

        // Level BODY logs full request and response bodies through the app log.
        val httpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.debug(TAG, message) })
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        okHttpClientDiscoverBuilder.addInterceptor(httpLoggingInterceptor)

        // The discovery client always logs bodies. The main client does so only in debuggable
        // builds or for pro users.
        if (AppTools.isAppDebuggable() || A2DOApplication.getSettings().isProUser)
            okHttpClientMainBuilder.addInterceptor(httpLoggingInterceptor)
    }

    /**
     * Convenience overload that always runs full discovery from a server URL instead of treating
     * the URL as a home set.
     */
    @Throws(Exception::class)
    fun login(userName: String, password: String, serverUrl: String, allowEmpty: Boolean): String  {
        return login(userName, password, serverUrl, false, allowEmpty)
    }

    /**
     * Builds authenticated clients, finds the calendar home set (directly or through principal
     * discovery) and returns its URL as a string. Every failure leaves as a SyncException.
     */
    @Throws(SyncException::class)
    fun login(userName: String, password: String, serverUrlOrHomeSet : String, directHomeSet: Boolean, allowEmpty: Boolean) : String {
        // Starts from a clean state, so loggedIn and homeSetUrl stay cleared if any later step
        // throws.
        reset()
        // With directHomeSet the URL and credentials are not checked for emptiness here; an empty
        // URL then fails to parse below.
        if (!directHomeSet && (serverUrlOrHomeSet.isEmpty() || userName.isEmpty() || password.isEmpty())) throw SyncException(SyncErrorType.NO_ACCOUNT_DATA)
        try {
            // The same auth handler is attached to both clients as a network interceptor and as an
            // authenticator, so it can add credentials to requests and answer authentication
            // challenges.
            createHttpClientBuilders()
            val authHandler = BasicDigestAuthHandler(null, userName, password)
            okHttpClientMain = okHttpClientMainBuilder
                    .addNetworkInterceptor(authHandler)
                    .authenticator(authHandler)
                    .build()
            okHttpClientDiscover = okHttpClientDiscoverBuilder
                    .addNetworkInterceptor(authHandler)
                    .authenticator(authHandler)
                    .build()

            // With allowEmpty an account with zero task calendars still logs in; otherwise at
            // least one is required. For example, with allowEmpty false and 0 calendars found,
            // homeSetUrl stays null and the check below throws.
            val minCollections = if (allowEmpty) 0 else 1

            // HttpUrl.parse returns null for malformed or non-http(s) input, which maps to
            // INVALID_SERVER.
            val serverUrl : HttpUrl = HttpUrl.parse(serverUrlOrHomeSet) ?: throw SyncException("Wrong server URL syntax", SyncErrorType.INVALID_SERVER)
            // In direct mode the given URL is itself the home set and is accepted if it lists
            // enough task calendars.
            if (directHomeSet) {
                val calendars = fetchCalendars(serverUrl, true)
                if (calendars.size >= minCollections) {
                    homeSetUrl = serverUrl
                }
            } else {
                val userPrincipalUrl = discoverPrincipal(serverUrl, userName) ?:  throw SyncException("Failed to find user Principal URL. Principal is NULL")
                val calendarHomeUrl = findCalendarHomeSet(userPrincipalUrl) ?: throw SyncException("Failed to find user Home set URL. Home set is NULL")
                val calendars = fetchCalendars(calendarHomeUrl, true)
                if (calendars.size >= minCollections)
                    homeSetUrl = calendarHomeUrl
            }
            // Reached without an exception only when the calendar count was too low. The
            // SyncException thrown here passes through the catch below unchanged.
            if (homeSetUrl == null)
                throw SyncException(if (directHomeSet) "Didn't find any calendars that support Tasks. The account should have at least one calendar." else "Login failed home set is null")

            loggedIn = true
            Log.info(TAG, "Successful login. Home set url - ${homeSetUrl}")
            return homeSetUrl.toString()
        } catch (e: Exception) {
            // SyncExceptions keep their own type. Known network and DAV failures are mapped to
            // specific SyncErrorTypes, and anything else becomes a generic login failure carrying
            // the exception text.
            if (e is SyncException) throw e
            if (e is UnknownHostException) throw SyncException("Unknown host or internet connection problems", SyncErrorType.UNKNOWN_HOST)
            if (e is UnauthorizedException) throw SyncException("401 Unauthorized", SyncErrorType.UNAUTHORIZED)
            if (e is ForbiddenException) throw SyncException("Operation is forbidden", SyncErrorType.FORBIDDEN)
            if (e is NotAcceptableException) throw SyncException("Wrong server credentials", SyncErrorType.INVALID_SERVER)
            throw SyncException("Login failed with error: ${e}")
        }
    }

    /**
     * Finds the principal URL: first at the user's URL, or at the fixed URL for a recognised host,
     * then by probing every port and path combination until one reports a current-user-principal.
     * Returns null if none does.
     */
    private fun discoverPrincipal(url: HttpUrl, username: String): HttpUrl? {
        // Hosts ending in ".local" are rejected before any request is made.
        if (url.host().endsWith(".local")) {
            throw SyncException("Local URLs cannot be resolved", SyncErrorType.LOCAL_URL)
        }

        var calDAVUrl = url
        var principalUrl : HttpUrl? = null

        // From here on the host and scheme come from the possibly replaced URL, while the user's
        // original path is still read from url below.
        calDAVUrl = resolveKnownUrl(calDAVUrl)

        val triedUrls = LinkedHashSet<HttpUrl>()
        discovering = true
        // The first attempt is recorded in triedUrls so the probing loop does not send the same
        // request again.
        try {
            triedUrls.add(calDAVUrl)
            principalUrl = findCurrentUserPrincipal(calDAVUrl)
        } catch (e: Exception) {
            // Fatal errors end discovery immediately. Other failures fall through to probing.
            if (isFatalError(e)) {
                discovering = false
                throw e
            }
            Log.error(TAG, "Initial try to find principal failed with error: ${e}")
        }

        if (principalUrl == null) {
            Log.error(TAG, "No principal found at user-given URL: ${calDAVUrl}, trying to discover")

            // Probing keeps the scheme of the URL, so an http URL is probed only over http.
            val scheme = if (calDAVUrl.isHttps) "https" else "http"

            // Ports are probed in insertion order. For an unrecognised host this is the URL's own
            // port first, then the scheme's candidate ports without duplicates. For a recognised
            // host it is only the port from resolvePort.
            val ports = LinkedList<Int>()
            if (!hasDefaultPorts(calDAVUrl)) {
                ports.add(calDAVUrl.port())
            } else {
                ports.add(resolvePort(calDAVUrl))
            }
            val host = calDAVUrl.host()

            if (!hasDefaultPorts(calDAVUrl)) {
                for (port in DavUtils.portsForScheme(scheme)) {
                    if (!ports.contains(port))
                        ports.add(port)
                }
            }

            // paths to probe
            val paths = DavUtils.candidatePaths(username)

            // path from user input
            if (!TextUtils.isEmpty(url.encodedPath()) && !paths.contains(url.encodedPath()))
                // The user's own path is probed before the generic candidate paths. For the
                // example above, "/cal/" is tried first on each port.
                paths.add(0, url.encodedPath())

            // Loops over ports, then paths, and returns the first principal found. URLs already in
            // triedUrls are skipped, so the user's URL is not requested twice.
            for (port in ports) {
                // A port of 0 means no usable port was resolved, so that entry is skipped.
                if (port == 0) continue
                for (contextPath in paths) {
                    val hostUrl = HttpUrl.Builder().scheme(scheme).host(host).port(port).encodedPath(contextPath).build()
                    if (triedUrls.contains(hostUrl)) {
                        continue
                    }

                    try {
                        Log.info(TAG, "Trying to determine principal from initial context path=${hostUrl}")
                        triedUrls.add(hostUrl)
                        val pathPrincipal = findCurrentUserPrincipal(hostUrl)

                        if (pathPrincipal != null) {
                            discovering = false
                            return pathPrincipal
                        }
                    } catch (e: Exception) {
                        if (isFatalError(e)) {
                            discovering = false
                            throw e
                        }
                        triedUrls.add(hostUrl)
                        Log.error(TAG, "No resource found: ${e}")
                    }
                }
            }
        }
        discovering = false
        return principalUrl
    }

    /**
     * Exceptions of these five types end principal discovery at once instead of moving on to the
     * next candidate URL.
     */
    private fun isFatalError(e : Exception) : Boolean {
        return (e is UnknownHostException) || (e is UnauthorizedException) || (e is ForbiddenException) ||
                (e is NotAcceptableException) || (e is SSLHandshakeException)
    }

    /**
     * Sends a depth-0 PROPFIND for calendar-home-set on the principal through the main client and
     * returns the first listed home set, resolved against the response URL, or null.
     */
    fun findCalendarHomeSet(userPrincipal: HttpUrl): HttpUrl? {
        Log.info(TAG, "Try to find calendar home set for principal: ${userPrincipal}")
        val davResource = DavResource(okHttpClientMain, userPrincipal)
        davResource.propfind(0, CalendarHomeSet.NAME)

        val prop = davResource.findProperty(CalendarHomeSet::class.java)
        if (prop != null) {
            val (principleHref, calendarHomeSet) = prop
            // If the server lists several home sets, only the first is used.
            val homeSetHref = calendarHomeSet.hrefs.first
            val calendarHomeSetUrl = principleHref.location.resolve(homeSetHref)
            if (calendarHomeSetUrl != null) {
                Log.info(TAG, "Found calendar home set: ${calendarHomeSetUrl}")
                return calendarHomeSetUrl
            }
        }
        Log.info(TAG, "calendar-home-set not found")
        return null
    }

    /**
     * Sends a depth-1 PROPFIND on the home set and keeps only the member collections that are
     * calendars and whose supported component set allows tasks. A null home set gives an empty
     * result without any request.
     */
    fun fetchCalendars(calendarHomeUrl: HttpUrl?, cTagOnly : Boolean): LinkedHashSet<DavCalendar> {
        Log.info(TAG, "Fetching user VTODO calendars on: $calendarHomeUrl, cTagOnly - $cTagOnly")
        val result = LinkedHashSet<DavCalendar>()
        if (calendarHomeUrl != null) {
            val homeSetDav = DavResource(okHttpClientMain, calendarHomeUrl)
            // cTagOnly requests only what change detection needs: type, CTag, sync token,
            // supported reports and components. The full form adds display, colour, order,
            // privilege, owner and sharing properties.
            if (cTagOnly) {
                homeSetDav.propfind(1, ResourceType.NAME, GetCTag.NAME, SyncToken.NAME,
                        SupportedReportSet.NAME, SupportedCalendarComponentSet.NAME)
            }
            else {
                homeSetDav.propfind(1, ResourceType.NAME, DisplayName.NAME, GetCTag.NAME, SyncToken.NAME, CalendarColor.NAME,
                        CalendarOrder.NAME, CalendarDescription.NAME, CalendarTimezone.NAME, CurrentUserPrivilegeSet.NAME,
                        SupportedReportSet.NAME, SupportedCalendarComponentSet.NAME, Owner.NAME, Invite.NAME)
            }
            // Members are kept in server order, since the result is a LinkedHashSet.
            for (calendarCollection in homeSetDav.members) {
                val resourceType = calendarCollection.findProperty(ResourceType::class.java)
                if (resourceType != null && resourceType.second.types.contains(ResourceType.CALENDAR)) {
                    val compSet = calendarCollection.findProperty(SupportedCalendarComponentSet::class.java)
                    // A calendar whose response lacks supported-calendar-component-set is skipped,
                    // even if it is a calendar.
                    if (compSet != null) {
                        val (_, componentSet) = compSet
                        if (componentSet.supportsTasks) {
                            // Each match is copied into a new DavCalendar bound to the main
                            // client, carrying the properties from the listing, so callers can
                            // issue further requests on it.
                            val davCal = newCalendar(calendarCollection.location)
                            davCal.properties.merge(calendarCollection.properties, true)
                            result.add(davCal)
                            Log.debug(TAG, ".. Found calendar: ${davCal.displayName}, supports Events? ${componentSet.supportsEvents}, Journals? ${componentSet.supportsJournals}")
                        }
                    }
                }
            }
            if (result.isEmpty())
                Log.error(TAG, "No calendars found")
            else
                Log.info(TAG, "Found calendars: ${result}")

        } else Log.info(TAG, "Home set passed is null")
        return result
    }

    /**
     * Lists the calendars of the home set stored by the last successful login. Before login the
     * home set is null and the result is empty.
     */
    fun fetchHomeSetCalendars(cTagOnly : Boolean): LinkedHashSet<DavCalendar> {
        return fetchCalendars(homeSetUrl, cTagOnly)
    }

    /**
     * A null sync token makes this the initial change report for the calendar rather than an
     * incremental one.
     */
    fun fetchTasks(calendar: DavCalendar) : android.util.Pair<List<DavTask>, String?> {
        return getSyncChanges(calendar, null)
    }

    /**
     * Sends a depth-0 PROPFIND for getetag on the resource. It returns a non-null ETag or throws;
     * it never returns null.
     */
    fun fetchTaskETag(resource: DavResource): String? {
        Log.info(TAG, "Try to find ETag for: ${resource}")
        resource.propfind(0, GetETag.NAME)

        val prop = resource.findProperty(GetETag::class.java)
        if (prop != null) {
            val (_, getETag) = prop
            val eTag = getETag.eTag
            if (eTag != null) {
                Log.info(TAG, "Found ETag: ${eTag}")
                return eTag
            }
        }
        // A missing ETag is treated as an error, so callers that need one fail instead of storing
        // an empty tag.
        throw java.lang.Exception("ETag not found or not supported")
    }

    /**
     * Runs a calendar-query filtered to VTODO on the collection and wraps each returned member as
     * a DavTask carrying the listed properties, including ETags.
     */
    fun findTasksWithETags(location: HttpUrl): LinkedList<DavTask> {
        Log.info(TAG, "findTasksWithETagsFor: $location")
        val result = LinkedList<DavTask>()
        val dav = newCalendar(location)
        // A new DavCalendar object is created for each call, so members from earlier queries are
        // not mixed in.
        dav.calendarQuery("VTODO", null, null)
        dav.members.map { davResource -> run {
            val davTask = newTask(davResource.location)
            davTask.properties.merge(davResource.properties, true)
            result.add(davTask)
        }
        }
        Log.info(TAG, "Found tasks {Loc=ETag}: $result")
        return result
    }

    /**
     * The factory methods below bind each new resource to the shared main client, which must
     * already have been built by login().
     */
    fun newCalendar(location: HttpUrl): DavCalendar {
        return DavCalendar(okHttpClientMain, location)
    }

    fun newTask(location: HttpUrl): DavTask {
        return DavTask(okHttpClientMain, location)
    }

    fun newAttachment(location: HttpUrl): DavAttachment {
        return DavAttachment(okHttpClientMain, location)
    }

    fun newResource(location: HttpUrl): DavResource {
        return DavResource(okHttpClientMain, location)
    }

    /**
     * createTask and updateTask share saveTask; the flag selects between creation and an
     * ETag-guarded update.
     */
    fun createTask(task: DavTask) : String? {
        return saveTask(task, true)
    }

    fun updateTask(task: DavTask) : String? {
        return saveTask(task, false)
    }

    /**
     * Uploads the task as a VTODO and returns its new ETag, taken from the PUT response if
     * present, otherwise from a separate PROPFIND.
     */
    private fun saveTask(calDavTask: DavTask, isNew : Boolean) : String? {
        Log.info(TAG, "Try to ${if (isNew) "create" else "update"}, task at: $calDavTask")
        // A new task with no start time gets the current time before it is serialised.
        if (isNew && calDavTask.startTime == 0L)
            calDavTask.startTime = System.currentTimeMillis()
        // Updates send the stored ETag as the match condition when there is one. Creations and
        // tasks with a blank ETag send none.
        calDavTask.put(calDavTask.convertToVTODO(!isNew, true),
                if (!isNew && !calDavTask.etag.isBlank()) calDavTask.etag else null, false)
        // The PUT response may already have recorded the ETag on the task, which saves an extra
        // request.
        val prop = calDavTask.findProperty(GetETag::class.java)
        if (prop != null) {
            val (_, getETag) = prop
            val etag = getETag.eTag
            if (etag != null) {
                Log.info(TAG, "Found ETag: $etag")
                return etag
            }
        }
        // Otherwise the ETag is fetched with a PROPFIND, which throws if the server gives none.
        return fetchTaskETag(calDavTask)
    }

    /** Deletes a remote resource; a resource that is already gone counts as deleted. */
    fun deleteResource(resource: DavResource) : Boolean {
        Log.info(TAG, "Try to delete resource ${resource}")

        try {
            resource.delete(null)
        } catch (e1: Exception) {
            Log.error(TAG, "Error while delete: ${e1.message}")
            if (e1 is NotFoundException) {
            } else {
                throw e1
            }
        }
        return true
    }

    /**
     * Deletes each task in list order through deleteResource. Tasks already gone are ignored, but
     * any other failure stops the loop and propagates, leaving the later tasks undeleted.
     */
    fun deleteTasks(tasksWithETags: LinkedList<DavTask>) : Boolean {
        Log.info(TAG, "Try to delete tasks ${tasksWithETags}")
        tasksWithETags.map { calDavTask -> run {
            deleteResource(calDavTask)
        }
        }
        return true
    }

    /**
     * Changes the display name, colour and order of an existing calendar with PROPPATCH, then
     * re-reads its CTag. Returns true or throws.
     */
    fun updateCalendar(cal: DavCalendar) : Boolean {
        Log.info(TAG, "Try to update calendar in ${cal}, updateCTag - true")
        if (cal.displayName.isNullOrBlank())
            throw Exception("No title supplied for calendar")
        if (cal.location.host().isNullOrBlank())
            throw Exception("No path supplied for calendar")
        try {
            cal.proppatch(buildRequestBody(cal, "propertyupdate", true))
        } catch (e: Exception) {
            Log.error(TAG, "Can't deal with the apple namespace")
            // Only a ServiceNotImplementedException triggers the retry, which sends just the
            // display name. Other errors propagate unchanged.
            if (e is ServiceNotImplementedException) {
                try {
                    cal.proppatch(buildRequestBody(cal, "propertyupdate", false))
                } catch (e2: Exception) {
                    Log.error(TAG, e2.message)
                    throw e2
                }

            } else
                throw e
        }

        // Any verification failure is rewrapped. If no CTag comes back, the message reads "Failed
        // To Update CTAG for <name>, Calendar details cannot be found".
        try {
            if (!verifyCTag(cal))
                throw Exception("Failed To Update CTAG for ${cal.displayName}")
            return true
        } catch (e: Exception) {
            throw Exception("Failed To Update CTAG for ${cal.displayName}, ${e.message}")
        }
    }

    fun buildRequestBody(cal: DavCalendar, methodName: String, useNewApi: Boolean): String {
        val displayName = cal.displayName
        val color = cal.color
        var calOrder = cal.order
        // An order of 0 is sent as 1.
        if (calOrder == 0)
            calOrder = 1

        // Both forms call limitTitle on displayName!!, so a null name throws here. The callers
        // reject blank names before calling.
        when (methodName) {
            "mkcalendar" -> {
                val request: String
                if (useNewApi)
                    request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                            "<C:" + methodName + " xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:A=\"http://apple.com/ns/ical/\">" +
                            "  <D:set xmlns:D=\"DAV:\">" +
                            "    <D:prop>" +
                            "      <C:supported-calendar-component-set>" +
                            "         <C:comp name=\"VTODO\" />" +
                            "      </C:supported-calendar-component-set>" +
                                "      <D:displayname>" + limitTitle(displayName!!) + "</D:displayname>" +
                            "      <A:calendar-color symbolic-color=\"custom\">" + DavUtils.formatColor(color) + "</A:calendar-color>" +
                            "      <A:calendar-order>" + calOrder + "</A:calendar-order>" +
                            "    </D:prop>" +
                            "  </D:set>" +
                            "</C:" + methodName + ">"
                else
                    request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                            "<C:" + methodName + " xmlns:C=\"urn:ietf:params:xml:ns:caldav\">" +
                            "  <D:set xmlns:D=\"DAV:\">" +
                            "    <D:prop>" +
                            "      <C:supported-calendar-component-set>" +
                            "         <C:comp name=\"VTODO\" />" +
                            "      </C:supported-calendar-component-set>" +
                                "      <D:displayname>" + limitTitle(displayName!!) + "</D:displayname>" +
                            "    </D:prop>" +
                            "  </D:set>" +
                            "</C:" + methodName + ">"
                return request
            }
            "propertyupdate" -> {
                val request: String
                if (useNewApi)
                    request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                            "<D:" + methodName + " xmlns:D=\"DAV:\" xmlns:A=\"http://apple.com/ns/ical/\">" +
                            "  <D:set>" +
                            "    <D:prop>" +
                            "      <D:displayname>" + limitTitle(displayName!!) + "</D:displayname>" +
                            "      <A:calendar-color symbolic-color=\"custom\">" + DavUtils.formatColor(color) + "</A:calendar-color>" +
                            "      <A:calendar-order>" + calOrder + "</A:calendar-order>" +
                            "    </D:prop>" +
                            "  </D:set>" +
                            "</D:" + methodName + ">"
                else {
                    request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                            "<D:" + methodName + " xmlns:D=\"DAV:\">" +
                            "  <D:set>" +
                            "    <D:prop>" +
                            "      <D:displayname>" + limitTitle(displayName!!) + "</D:displayname>" +
                            "    </D:prop>" +
                            "  </D:set>" +
                            "</D:" + methodName + ">"
                }
                return request
            }
            else -> return ""
        }
    }

    /**
     * Truncates to the first 25 characters and then HTML-escapes the result, so escaping cannot be
     * cut in the middle of an entity. For example, "A & B" becomes "A &amp; B".
     */
    fun limitTitle(title: String): String {
        return TextUtils.htmlEncode(if (title.length > 25) title.substring(0, 25) else title)
    }

    /**
     * Creates the calendar on the server with MKCALENDAR, limited to the VTODO component, then
     * checks that it reports a CTag. Returns true or throws.
     */
    fun addCalendar(cal: DavCalendar) : Boolean {
        Log.info(TAG, "Try to add calendar in ${cal}, updateCTag - true")
        if (cal.displayName.isNullOrBlank())
            throw Exception("No title supplied for new calendar")
        if (cal.location.host().isNullOrBlank())
            throw Exception("No path supplied for new calendar")

        try {
            cal.mkCalendar(buildRequestBody(cal, "mkcalendar", true))
        } catch (e: Exception) {
            Log.debug(TAG, "Can't deal with the apple namespace: ${e.message}")
            // As in updateCalendar, only ServiceNotImplementedException falls back to the body
            // without colour and order.
            if (e is ServiceNotImplementedException) {
                try {
                    cal.mkCalendar(buildRequestBody(cal, "mkcalendar", false))
                } catch (e2: Exception) {
                    Log.warn(TAG, "Failed to add calendar: ${e2.message}")
                    // A failed fallback is replaced by a generic Exception, so callers lose the
                    // original exception type.
                    throw Exception("Failed To add calendar - ${cal.displayName}")
                }

            } else
                throw e
        }

        try {
            if (!verifyCTag(cal))
                throw Exception("Failed To Update CTAG for ${cal.displayName}")
            return true
        } catch (e: Exception) {
            throw Exception("Failed To Update CTAG for ${cal.displayName}, ${e.message}")
        }

    }

    /**
     * Sends a depth-0 PROPFIND that refreshes the calendar's CTag, sync token and supported sets
     * in place. It returns true or throws; it never returns false.
     */
    private fun verifyCTag(calDavCalendar: DavCalendar): Boolean {
        Log.info(TAG, "Try to find cTag & sync token for: ${calDavCalendar}")
        calDavCalendar.propfind(0, ResourceType.NAME, SyncToken.NAME, SupportedReportSet.NAME, GetCTag.NAME, SupportedCalendarComponentSet.NAME)
        // An empty CTag after the PROPFIND is treated as a failure to read the calendar.
        if (TextUtils.isEmpty(calDavCalendar.cTag))
            throw Exception("Calendar details cannot be found")
        Log.info(TAG, "Found cTag: ${calDavCalendar.cTag}")
        return true
    }

    fun fetchCalendar(location : HttpUrl) : DavCalendar  {
        val result = newCalendar(location)
        result.get("*/*", true)
        return result
    }

    /**
     * If the first GET throws for any reason, one more GET is made with the second argument false.
     * An exception from that retry propagates.
     */
    fun downloadAttachment(path: HttpUrl): ByteArray {
        try {
            val resource = newAttachment(path)
            return resource.get("*/*", true).bytes()
        } catch (e: Exception) {
            val resource = newAttachment(path)
            return resource.get("*/*", false).bytes()
        }

    }

    /**
     * Lists the tasks of a calendar via the VTODO calendar-query in findTasksWithETags.
     */
    fun listTasks(calendar: DavResource): LinkedList<DavTask> {
        return findTasksWithETags(calendar.location)
    }

    /**
     * Fetches the given task URLs in one multiget report and wraps each returned member as a
     * DavTask with its properties.
     */
    fun multigetTasks(calendar: DavCalendar, tasks: List<HttpUrl>): List<DavTask> {
        Log.info(TAG, "Trying to fetch remote tasks: $tasks")
        // The results are read from calendar.members, so the passed calendar object is reused as
        // the holder for the report results.
        calendar.multiget(tasks)
        val result = ArrayList<DavTask>()
        calendar.members.map { davResource -> run {
            val davTask = newTask(davResource.location)
            davTask.properties.merge(davResource.properties, true)
            result.add(davTask)
        }
        }
        Log.info(TAG, "Found tasks : ${result}")
        return result
    }

    /**
     * Builds a calendar object under the home set with a fixed path segment, display name and
     * colour. Nothing is sent to the server here. Returns null before a successful login.
     */
    fun createSyncListCalendar(): DavCalendar? {
        if (homeSetUrl != null) {
            // The fixed segment gives the same URL each time for the same home set, for example
            // <homeSet>/1-2DO-SYNC-LIST.
            val calendarUrl = homeSetUrl!!.newBuilder().addPathSegment("1-2DO-SYNC-LIST").build()
            val displayName = DisplayName("_ReplaceSync_")
            val color = CalendarColor(CalendarColor.parseARGBColor("#00000000"))
            // The display name and colour are set only on the local property set. A later
            // addCalendar or updateCalendar call is needed to send them.
            val calendar = newCalendar(calendarUrl)
            calendar.properties.set(CalendarColor.NAME, color)
            calendar.properties.set(DisplayName.NAME, displayName)
            return calendar
        }
        return null
    }

    /**
     * Requests changes since the token, asking only for ETags, and returns the changed and removed
     * tasks together with the server's new sync token.
     */
    fun getSyncChanges(calendar: DavCalendar, token: String?): android.util.Pair<List<DavTask>, String?> {
        Log.info(TAG, "getSyncChangesFor: $calendar, using token: $token")
        val resources = ArrayList<DavTask>()
        // A null token asks for the full state of the collection rather than changes since an
        // earlier sync.
        calendar.reportChanges(token, false, null, GetETag.NAME)

        for (member in calendar.members) {
            val task = newTask(member.location)
            task.properties.merge(member.properties, true)
            // Changed members without an ETag are left out.
            if (!task.etag.isBlank())
                resources.add(task)
        }

        // Removed members are appended after the changed ones with flagged set to true, which is
        // the only marker separating them in the returned list. For example, 2 changes and 1
        // removal give 3 entries, the last one flagged.
        for (removed in calendar.removedMembers) {
            val task = newTask(removed.location)
            task.properties.merge(removed.properties, true)
            task.flagged = true
            resources.add(task)
        }

        // The caller stores this token for the next call. It can be null if the server returned
        // none.
        val syncToken = calendar.syncToken
        Log.debug(TAG, "Found etags for tasks: $resources")
        return android.util.Pair(resources, syncToken)
    }

    /**
     * Uploads a file as an attachment to the task and makes sure a fresh ETag is obtained
     * afterwards.
     */
    fun attachFile(calDavTask: DavTask, data: ByteArray, fileName: String, mimeType: String) {
        Log.info(TAG, "Try to attach to ${calDavTask}, File name - $fileName, MimeType - $mimeType ")
        // A task without a location fails before any upload, with HttpException code 1000.
        if (calDavTask.location == null)
            throw HttpException(1000, "No path found for task")
        // The ETag is captured before the upload so it can be compared with the one afterwards.
        val etag = calDavTask.etag
        calDavTask.uploadAttachment(data, fileName, mimeType, true)
        // If the upload left the ETag empty or unchanged, a PROPFIND is run on the task to fetch
        // its current ETag, which throws if the server gives none.
        if (TextUtils.isEmpty(calDavTask.etag) || etag == calDavTask.etag) {
            fetchTaskETag(calDavTask)
        }
    }

    /**
     * Removes every task found by the VTODO query, one at a time; the calendar collection itself
     * is not deleted.
     */
    fun deleteCalendarTasks(calendar: DavResource): Boolean {
        deleteTasks(listTasks(calendar))
        return true
    }

    /**
     * The clients are static lateinit fields. Using any request method before the first login()
     * throws UninitializedPropertyAccessException.
     */
    companion object {

        const val TAG = "CalDAVApi"
        /**
         * Both clients are reassigned on every login(), so requests from all instances switch to
         * the newest credentials.
         */
        private lateinit var okHttpClientMain: OkHttpClient
        private lateinit var okHttpClientDiscover: OkHttpClient
    }
}
