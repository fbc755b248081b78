/*
 * Starts an APK download when the update dialog is confirmed. It builds a fresh ApkUpdater,
 * optionally points it at a stored URL, and shows a non-cancelable progress dialog whose bar and
 * text fields the updater holds. The download itself then runs on a new background thread.
 */
package com.qualeto.view.cuscom;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.qualeto.R;
import com.qualeto.util.ApkUpdater;
import com.qualeto.util.KvStore;

final class UpdateCheckRunnable implements Runnable {
    /**
     * Used only for its context, which becomes the updater's context.
     */
    final AppDialog dialog;

    UpdateCheckRunnable(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // A new updater is created on each run, and its downloading flag is read right after
        // construction.
        ApkUpdater apkUpdater = new ApkUpdater(this.dialog.context);
        String apkUrl = KvStore.getString("apkUrl");
        if (!apkUpdater.downloading) {
            // Only a non-empty stored "apkUrl" replaces the updater's URL. Null or empty keeps its
            // own default.
            if (apkUrl != null && apkUrl.length() > 0) {
                apkUpdater.apkUrl = apkUrl;
            }
            apkUpdater.progressDialog = new AlertDialog.Builder(apkUpdater.context, R.style.Dialog).create();
            View progressView = LayoutInflater.from(apkUpdater.context).inflate(R.layout.progress, null);
            apkUpdater.progressBar = progressView.findViewById(R.id.progress);
            apkUpdater.progressText = progressView.findViewById(R.id.pro_tv);
            // The view is set after show(), replacing the layout the AlertDialog installs when
            // first shown. Disabling cancel keeps the progress view up until the updater closes
            // it.
            apkUpdater.progressDialog.show();
            apkUpdater.progressDialog.setCancelable(false);
            apkUpdater.progressDialog.setCanceledOnTouchOutside(false);
            apkUpdater.progressDialog.setContentView(progressView);
            // The download runs off the UI thread, so the progress dialog stays responsive.
            apkUpdater.downloadThread = new Thread(apkUpdater.downloadRunnable);
            apkUpdater.downloadThread.start();
        }
    }
}
