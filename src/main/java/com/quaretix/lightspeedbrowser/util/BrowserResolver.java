/*
 * Asks the package manager which activity would open a bare http link. It returns that activity
 * only where a default browser is set, and it treats the platform's own chooser as no default.
 */
package com.quaretix.lightspeedbrowser.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quaretix.lightspeedbrowser.activity.BrowserApp;

final class BrowserResolver {

    private BrowserResolver() {
    }

    // The device's default web browser, or null where none is set
    static ResolveInfo getDefaultBrowser(final BrowserApp app) {
        // A scheme with no host matches any app that handles http links.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        final ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // the system's chooser answers where no browser is the default
        if (info == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info;
    }

}
