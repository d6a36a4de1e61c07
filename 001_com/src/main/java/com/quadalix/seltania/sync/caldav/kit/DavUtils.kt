/*
 * Stateless helpers for CalDAV sync: encoding and decoding URL components, unescaping iCalendar
 * text, reading DNS SRV and TXT records, pointing a DNS lookup at the device's network servers,
 * formatting colors, and listing the ports and paths to try during server discovery. The object
 * holds no state, and no function calls another.
 */
package com.quadalix.seltania.sync.caldav.kit

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.LinkedList
import java.util.logging.Logger
import okhttp3.HttpUrl
import org.xbill.DNS.ExtendedResolver
import org.xbill.DNS.Lookup
import org.xbill.DNS.Record
import org.xbill.DNS.SRVRecord
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.TXTRecord

object DavUtils {
    @JvmStatic
    fun encodeUrlComponent(s: String?): String {
        val text = s ?: ""
        // URLEncoder turns spaces into "+"; swapping those for "%20" gives path-style encoding,
        // and a literal plus is already "%2B" at this point, so "a b+c" becomes "a%20b%2Bc".
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20", ignoreCase = true)
    }

    @JvmStatic
    fun decodeUrlComponent(s: String?): String {
        val text = s ?: ""
        // Turning "+" into "%2B" first makes URLDecoder keep it as a plus instead of a space, so
        // "a+b" decodes to "a+b".
        val preEncoded = text.replace("+", "%2B", ignoreCase = true)
        return URLDecoder.decode(preEncoded, "UTF-8")
    }

    @JvmStatic
    fun escapeNewlines(s: String?): String {
        val text = s ?: ""
        return text.replace("\n", "\\n", ignoreCase = true)
    }

    @JvmStatic
    fun unescapeIcsText(s: String?): String {
        val text = s ?: ""
        // Escaped backslashes are collapsed last, so a backslash produced here is never read again
        // as the start of another escape.
        return text.replace("\\n", "\n", ignoreCase = true)
            .replace("\\;", ";", ignoreCase = true)
            .replace("\\,", ",", ignoreCase = true)
            .replace("\\:", ":", ignoreCase = true)
            .replace("\\\"", "\"", ignoreCase = true)
            .replace("\\\\", "\\", ignoreCase = true)
    }

    @JvmStatic
    fun lastNonEmptyPathSegment(url: String): String {
        val httpUrl = HttpUrl.parse(url) ?: throw IllegalArgumentException("url not parsable")
        val segments = LinkedList(httpUrl.pathSegments())
        segments.reverse()
        return segments.firstOrNull { it.isNotEmpty() } ?: "/"
    }

    /**
     * Returns null only for a null array; a non-null array with no SRVRecord makes first() throw
     * NoSuchElementException.
     */
    fun firstSrvRecord(records: Array<Record>?): SRVRecord? =
        records?.filterIsInstance<SRVRecord>()?.let { srv ->
            if (srv.size > 1) {
                Logger.getGlobal().warning("Multiple SRV records not supported yet; using first one")
            }
            srv.first()
        }

    /**
     * The result holds at most one path per TXT record, in record order.
     */
    fun extractTxtPaths(records: Array<Record>?): List<String> {
        val result = LinkedList<String>()
        records?.filterIsInstance<TXTRecord>()?.forEach { txt ->
            // Only the first "path=" entry of each TXT record is used
            for (str in txt.strings as List<String>) {
                val prefix = "path="
                if (str.startsWith(prefix)) {
                    result.add(str.substring(prefix.length))
                    break
                }
            }
        }
        return result
    }

    @Throws(UnknownHostException::class)
    fun setSystemDnsResolver(context: Context, lookup: Lookup) {
        // Below Android O the lookup keeps its current resolver. Otherwise each DNS server of the
        // active network gets its own SimpleResolver, and all of them go into one
        // ExtendedResolver; missing link properties give an empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = manager.activeNetwork
            val linkProperties = manager.getLinkProperties(activeNetwork)

            val resolvers = linkProperties?.dnsServers.orEmpty().map { dns ->
                Logger.getGlobal().fine("Using DNS server ${dns.hostAddress}")
                SimpleResolver().apply {
                    setAddress(dns)
                }
            }
            lookup.setResolver(ExtendedResolver(resolvers.toTypedArray()))
        }
    }

    @JvmStatic
    fun formatColor(color: Int): String {
        // Moves alpha from the front to the back: for 0x80FF0000 the mask yields a = 0x80 despite
        // the sign bit, rgb = 0xFF0000, and the result is "#FF000080".
        val a = color shr 24 and 255
        val rgb = color and 0xffffff
        return String.format("#%06X%02X", rgb, a)
    }

    fun portsForScheme(scheme: String): LinkedList<Int> {
        val ports = LinkedList<Int>()
        // The match ignores case, and any scheme other than https gets the plain HTTP list; each
        // list starts with the default port.
        if (scheme.equals("https", ignoreCase = true)) {
            ports.add(443)
            ports.add(8443)
            ports.add(8843)
            ports.add(8181)
            ports.add(8800)
            ports.add(5001)
            ports.add(5006)
            ports.add(38443)
        } else {
            ports.add(80)
            ports.add(8008)
            ports.add(5000)
            ports.add(5005)
        }
        return ports
    }

    fun candidatePaths(userName: String): LinkedList<String> {
        val paths = LinkedList<String>()
        // userName is inserted as given, without URL encoding.
        paths.add("/")
        paths.add("/.well-known/caldav/")
        paths.add("/principals/")
        paths.add("/principals/users/$userName/")
        paths.add("/principals/users/")
        paths.add("/users/$userName/")
        paths.add("/calendar/")
        paths.add("/calendar/dav/$userName/user/")
        paths.add("/caldav/")
        paths.add("/caldav/v2")
        paths.add("/user/")
        return paths
    }
}
