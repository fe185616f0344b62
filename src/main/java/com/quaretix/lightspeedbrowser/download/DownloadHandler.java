/*
 * Hands a web download to the system DownloadManager, which fetches it in the background. The
 * request keeps the page's user agent and MIME type, and it saves the file under a guessed name in
 * the public Downloads folder.
 */
package com.quaretix.lightspeedbrowser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public final class DownloadHandler {

    private DownloadHandler() {
    }

    public static void onDownloadStart(final Activity activity, final String url, final String userAgent,
            final String contentDisposition, final String mimetype, final boolean privateBrowsing) {
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimetype);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

}
