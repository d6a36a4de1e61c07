/* Stand-in for dav4android (not served): HTTP authentication for the DAV clients. As a network interceptor it
 * sends Basic credentials with every request (to the given domain, or everywhere when it is null); as an
 * authenticator it answers a 401 with Digest (RFC 2617, MD5, qop=auth) or Basic credentials, once - a second 401
 * for the same credentials is left to the caller. */
package at.bitfire.dav4android;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * intercept adds Basic credentials only while no Authorization header is set, so it never
 * overwrites one that authenticate put on a retry. authenticate compares the header that failed
 * with the one it would send and returns null to end the retry. The Digest path uses one
 * nonceCount for the handler's whole lifetime, shared by all requests.
 */
public class BasicDigestAuthHandler implements Interceptor, Authenticator {

    private static final Pattern PARAM = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)");

    private final String domain;
    private final String username;
    private final String password;
    private int nonceCount;

    public BasicDigestAuthHandler(String domain, String username, String password) {
        this.domain = domain;
        this.username = username;
        this.password = password;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Authorization") == null && (domain == null || request.url().host().endsWith(domain)))
            request = request.newBuilder().header("Authorization", Credentials.basic(username, password, StandardCharsets.UTF_8)).build();
        return chain.proceed(request);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        Request request = response.request();
        String sent = request.header("Authorization");
        for (String challenge : response.headers("WWW-Authenticate")) {
            if (challenge.regionMatches(true, 0, "Digest", 0, 6)) {
                Map<String, String> params = parameters(challenge.substring(6));
                boolean stale = "true".equalsIgnoreCase(params.get("stale"));
                if (sent != null && sent.startsWith("Digest") && !stale)
                    return null;
                return request.newBuilder().header("Authorization", digest(request, params)).build();
            }
        }
        String basic = Credentials.basic(username, password, StandardCharsets.UTF_8);
        if (basic.equals(sent))
            return null;
        return request.newBuilder().header("Authorization", basic).build();
    }

    private String digest(Request request, Map<String, String> params) {
        String realm = params.getOrDefault("realm", "");
        String nonce = params.getOrDefault("nonce", "");
        String uri = request.url().encodedPath() + (request.url().encodedQuery() == null ? "" : "?" + request.url().encodedQuery());
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(request.method() + ":" + uri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(username).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        String qop = params.get("qop");
        if (qop != null && qop.contains("auth")) {
            String nc = String.format("%08x", ++nonceCount);
            String cnonce = UUID.randomUUID().toString().replace("-", "");
            header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else
            header.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        if (params.containsKey("opaque"))
            header.append(", opaque=\"").append(params.get("opaque")).append('"');
        // The challenge's algorithm parameter is never read, so MD5 is always used and named. A
        // qop list that contains "auth" anywhere, including "auth-int" alone, is answered as
        // qop=auth. The dav4android handler also supports MD5-sess and auth-int.
        return header.append(", algorithm=MD5").toString();
    }

    private static Map<String, String> parameters(String text) {
        Map<String, String> params = new HashMap<>();
        Matcher matcher = PARAM.matcher(text);
        while (matcher.find())
            params.put(matcher.group(1).toLowerCase(), matcher.group(3) != null ? matcher.group(3) : matcher.group(2));
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
