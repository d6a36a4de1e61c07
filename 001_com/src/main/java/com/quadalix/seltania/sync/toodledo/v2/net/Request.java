/*
 * Base for Toodledo API calls: a subclass fills form parameters with putParam, then execute
 * builds the URL from getPath, adds the session signature as the key parameter, and fetches it.
 * Paths with no query are POSTed with the parameters as a form body, others are fetched with GET.
 * The reply text is parsed as JSON, error objects are turned into ToodledoException, and the
 * subclass's parseResponse wraps the result. Parameters are instance state shared across these
 * steps and are cleared after every fetch, so each call must set them again.
 */
package com.quadalix.seltania.sync.toodledo.v2.net;

import android.net.Uri;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request<T extends Response> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "TOODLEDO";

    /**
     * Pending form parameters for the next fetch; only httpPost sends them.
     */
    private JSONObject params;
    private Session session = null;

    public Request(Session session) {
        this.session = session;
        this.params = new JSONObject();
    }

    @DebugLog
    private void clearParams() {
        this.params = new JSONObject();
    }

    /**
     * Returns a JSONArray or JSONObject; every failure, including an API error found by
     * checkError, leaves as a ToodledoException.
     */
    private Object fetch(String path) {
        // A Toodledo server set in the settings (one on this machine) takes the place of the real one.
        String server = A2DOApplication.getSettings().getToodledoServerUrl();
        String url = appendKey(TextUtils.isEmpty(server) ? path : path.replace("https://api.toodledo.com", server));

        try {
            String data;
            JSONObject result;

            // Paths without a query of their own are posted with the params as form body
            if (!path.contains("?"))
                data = httpPost(url);
            else
                data = httpGet(url);

            if (A2DOApplication.getSettings().isSyncVerboseLogging())
                Log.debug(TAG, "RAW text of response: " + data);

            // Array replies are returned without the errorCode check, which runs only on objects.
            if (data.startsWith("[")) {
                return new JSONArray(data);
            } else {
                result = new JSONObject(data);
                checkError(result);
                return result;
            }

        } catch (Throwable t) {
            t.printStackTrace();
            Log.error(TAG, "Request failed with error: " + t);
            // Errors that are already ToodledoException, such as those from checkError, are
            // rethrown unchanged so their code and description survive; anything else gets code
            // 100.
            if (t instanceof ToodledoException) {
                throw (ToodledoException)t;
            }
            else {
                throw new ToodledoException(t);
            }
        } finally {
            // Runs on success and failure alike, so parameters never leak into the next request on
            // this instance.
            clearParams();
        }
    }

    String httpGet(String url) throws IOException {
        OkHttpClient client = AppTools.getOkHttpClient();
        // fetch only calls this with a URL containing "?", so the substring logs the path without
        // the query and its key.
        if (url.length() > 0)
            Log.debug(TAG, "GET: " + url.substring(0, url.indexOf("?")));
        else
            Log.debug(TAG, "GET: " + url);

        okhttp3.Request request = new okhttp3.Request.Builder().header("Content-Type", "application/json").
                header("Cache-Control", "no-cache").
                url(url).build();

        okhttp3.Response response = client.newCall(request).execute();

        return response.body().string();
    }

    String httpPost(String url) throws IOException {
        OkHttpClient client = AppTools.getOkHttpClient();
        // The key is masked as "***" in the log; only its presence is shown.
        Log.debug(TAG, "POST: " + (url.contains("?") ? url.substring(0, url.indexOf("?")) : url) + ", Key: " +  (session != null ? "***" : " - ") + ", Param Count: " + params.length());

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        Iterator<String> keys = params.keys();
        while( keys.hasNext() ) {
            String key = keys.next();
            try {
                // addEncoded sends values as given, so they must already be URL-encoded (for
                // example with encodeUri); a value that can't be read as a string is printed and
                // left out.
                bodyBuilder.addEncoded(key, params.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FormBody bodyToPost = bodyBuilder.build();
        okhttp3.Request request = new okhttp3.Request.Builder().header("Content-Type", "application/json").
                header("Cache-Control", "no-cache").
                url(url).
                post(bodyToPost).
                build();

        okhttp3.Response response = client.newCall(request).execute();

        return response.body().string();
    }

    /**
     * Parameters must be set with putParam before this call, because fetch clears them afterwards.
     */
    @SuppressWarnings("unchecked")
    public T execute() {
        Object response = fetch(getPath());
        return (T) parseResponse(response);
    }

    /**
     * Picks the separator by the query's state: "a?" becomes "a?key=S", "a?x=1" becomes
     * "a?x=1;key=S", and "a" becomes "a?key=S". Without a session the URL is returned unchanged.
     */
    private String appendKey(String url) {
        if (session != null) {
            if (url.endsWith("?"))
                url += "key=" + session.getSignature();
            else if (url.contains("?"))
                url += ";key=" + session.getSignature();
            else
                url += "?key=" + session.getSignature();
        }
        else Log.verbose(TAG, "Session not found! No key to add");

        return url;
    }

    protected static String encodeUri(String uri) {
        return Uri.encode(uri);
    }

    /**
     * When "errorCode" is present this always throws; "errorDesc" is optional and defaults to "".
     * A non-integer errorCode makes getInt fail, and that failure is wrapped with code 100.
     */
    private void checkError(JSONObject result) {
        if ((result != null) && (result.has("errorCode"))) {
            int errorCode = 0;
            String errorDesc = "";
            try {
                errorCode = result.getInt("errorCode");
                if (result.has("errorDesc"))
                errorDesc = result.getString("errorDesc");
                throw new ToodledoException(errorCode, errorDesc);
            } catch (Exception e) {
                if (e instanceof ToodledoException)
                    throw (ToodledoException)e;
                else
                    throw new ToodledoException(e);
            }
        }
    }

    protected abstract Response parseResponse(Object response);

    public Session getSession() {
        return this.session;
    }

    protected abstract String getPath();

    @DebugLog
    protected void putParam(String key, String value) throws JSONException {
        this.params.put(key, value);
    }
}
