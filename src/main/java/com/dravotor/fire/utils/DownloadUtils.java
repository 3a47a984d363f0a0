package com.dravotor.fire.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadUtils {
    private static final DownloadUtils instance = new DownloadUtils();

    public static DownloadUtils GetInstance() {
        return instance;
    }

    /**
     * Hands the URL to the system DownloadManager, saving into the app's external Downloads folder,
     * the one LaunchActivity clears at start.
     */
    public long AddDownLoadTask(Context context, String url, String s) {
        // The saved file is named after the URL's last path segment; the query string is not part
        // of it.
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // An app-specific external folder, so no storage permission is asked for.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is what DownloadManager uses to look up or cancel this download later.
        return manager.enqueue(request);
    }
}
