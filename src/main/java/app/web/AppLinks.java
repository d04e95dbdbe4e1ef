/*
 * Picks the URL an incoming intent should open and accepts it only when it points at the app's own
 * host. A string extra comes first; otherwise the data string of an ACTION_VIEW intent is used.
 * The host is parsed once at class load.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class AppLinks {
    public static final String appHost;

    static {
        String host = Uri.parse("https://app.example").getHost();
        Intrinsics.checkNotNull(host);
        appHost = host;
    }

    /**
     * Returns null for a null intent, for an intent with neither source, or for a URL that fails
     * isAppUri; an extra is used whatever the intent's action.
     */
    public static String getUrlFromIntent(Intent intent) {
        String extra;
        String data;
        String url = null;
        if (intent != null && (extra = intent.getStringExtra("asia.paywise.app.URL")) != null) {
            url = extra;
        } else {
            if (intent != null) {
                if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                    intent = null;
                }
                if (intent != null && (data = intent.getDataString()) != null) {
                    url = data;
                }
            }
            if (url == null) {
                return null;
            }
        }
        if (isAppUri(Uri.parse(url))) {
            return url;
        }
        return null;
    }

    public static boolean isAppUri(Uri uri) {
        String host = uri.getHost();
        if (host != null) {
            // The leading dot makes a host such as x.<appHost> match, while one that merely ends
            // with the same letters does not.
            String lowerHost = host.toLowerCase(Locale.ROOT);
            // Only https links to the app host or its subdomains count
            return "https".equals(uri.getScheme()) && (lowerHost.equals(appHost) || lowerHost.endsWith("." + appHost));
        }
        return false;
    }
}
