/*
 * Builds one shared Dropbox request config whose OkHttp client routes every request through an
 * interceptor, and supplies the scope list the app requests. getRequestConfig creates the config
 * on its first call and caches it in a static field, so later calls reuse the same client. The
 * interceptor reads the settings on each request, so a changed server URL takes effect without
 * rebuilding the config.
 */
package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

import androidx.annotation.NonNull;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.AppTools;

import java.io.IOException;

import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WebDAVRequestConfigFactory {
    private static com.dropbox.core.DbxRequestConfig requestConfig = null;

    @NonNull
    public static com.dropbox.core.DbxRequestConfig getRequestConfig() {
        if (requestConfig == null) {
            // The user agent carries the app version, and the requestor retries a failed request
            // up to 5 times.
            requestConfig = DbxRequestConfig.newBuilder("2Do-Android/" + AppTools.getVersionName())
                                            .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClientBuilder().addInterceptor(WebDAVRequestConfigFactory::toServer).build()))
                                            .withAutoRetryEnabled(5)
                                            .withUserLocale("en")
                                            .build();

        }

        return requestConfig;
    }

    /**
     * Sends each request to the Dropbox server of the settings when one is set (a server on this
     * machine), keeping its path; otherwise to Dropbox.
     */
    private static Response toServer(Interceptor.Chain chain) throws IOException {
        HttpUrl server = HttpUrl.parse(A2DOApplication.getSettings().getDropboxServerUrl());
        Request request = chain.request();
        if (server != null)
            request = request.newBuilder().url(request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        return chain.proceed(request);
    }

    @NonNull
    public static List<String> getScopes() {
        return Arrays.asList("account_info.read",
                             "files.metadata.write",
                             "files.metadata.read",
                             "files.content.write",
                             "files.content.read");
    }
}
