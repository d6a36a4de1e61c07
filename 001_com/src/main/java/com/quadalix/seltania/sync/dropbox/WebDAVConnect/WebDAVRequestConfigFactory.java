package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

import androidx.annotation.NonNull;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.quadalix.seltania.v2.utils.AppTools;

import java.util.Arrays;
import java.util.List;

public class WebDAVRequestConfigFactory {
    /**
     * Built on first use and then reused, so later calls share one configuration object.
     */
    private static com.dropbox.core.DbxRequestConfig requestConfig = null;

    @NonNull
    public static com.dropbox.core.DbxRequestConfig getRequestConfig() {
        if (requestConfig == null) {
            // The client identifier carries the app version, for example "2Do-Android/" plus the
            // version name. Failed requests retry automatically up to 5 times.
            requestConfig = DbxRequestConfig.newBuilder("2Do-Android/" + AppTools.getVersionName())
                                            .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                                            .withAutoRetryEnabled(5)
                                            .withUserLocale("en")
                                            .build();

        }

        return requestConfig;
    }

    @NonNull
    public static List<String> getScopes() {
        // These are the permissions requested at authorization. A fresh fixed-size list is
        // returned on each call, so adding or removing entries throws.
        return Arrays.asList("account_info.read",
                             "files.metadata.write",
                             "files.metadata.read",
                             "files.content.write",
                             "files.content.read");
    }
}
