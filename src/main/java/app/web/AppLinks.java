package app.web;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class AppLinks {
    public static final String appHost;

    static {
        // A null host here would fail class initialization.
        String host = Uri.parse("https://app.example").getHost();
        Intrinsics.checkNotNull(host);
        appHost = host;
    }

    /**
     * The URL extra takes precedence; otherwise only a VIEW intent's data is used. Returns the
     * string only if it is an app link, else null; a null intent gives null.
     */
    public static String getUrlFromIntent(Intent intent) {
        String stringExtra;
        String dataString;
        String stringExtra2 = null;
        if (intent != null && (stringExtra = intent.getStringExtra("asia.paywise.app.URL")) != null) {
            stringExtra2 = stringExtra;
        } else {
            if (intent != null) {
                if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
                    intent = null;
                }
                if (intent != null && (dataString = intent.getDataString()) != null) {
                    stringExtra2 = dataString;
                }
            }
            if (stringExtra2 == null) {
                return null;
            }
        }
        Uri uri = Uri.parse(stringExtra2);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        if (isAppUri(uri)) {
            return stringExtra2;
        }
        return null;
    }

    public static boolean isAppUri(Uri uri) {
        String host = uri.getHost();
        if (host != null) {
            // Locale.ROOT keeps lowercasing independent of the device locale.
            String lowerCase = host.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Only https links to the app host or its subdomains count
            return Intrinsics.areEqual(uri.getScheme(), "https") && (lowerCase.equals(appHost) || lowerCase.endsWith("." + appHost));
        }
        return false;
    }
}
