/*
 * Works in two rounds, each with a worker thread that reports to one main-thread handler.
 * checkUpdate reads the XML on a worker thread and posts XML_READ; the handler compares versions
 * and shows the notice dialog. Choosing Update opens the progress dialog and starts the download
 * thread, which posts DOWNLOADING for progress and then DOWNLOAD_FINISH or DOWNLOAD_FAILED.
 * mVersion, mName and mApkUrl are written on the worker thread and read later on the main thread,
 * and only the handler and the dialog callbacks touch views. mContext must be able to show
 * dialogs, since both dialogs are built from it.
 */
package com.brilanix.updateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.brilanix.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the app's version against a version XML on the server and, when the server has a newer
 * one, offers to download and install it. The XML is:
 * <pre>
 * &lt;update&gt;
 *     &lt;version&gt;12&lt;/version&gt;          versionCode of the newer build (an integer)
 *     &lt;name&gt;brilanix.apk&lt;/name&gt;     file name the APK is saved under in savePath
 *     &lt;url&gt;http://host/brilanix.apk&lt;/url&gt;   where the APK is downloaded from
 * &lt;/update&gt;
 * </pre>
 * Network work runs on its own thread. An unreachable URL or a bad XML ends the check quietly.
 */
public class Update {

    /**
     * Values of Message.what that the worker threads send to mHandler.
     */
    private static final int XML_READ = 1;
    private static final int DOWNLOADING = 2;
    private static final int DOWNLOAD_FINISH = 3;
    private static final int DOWNLOAD_FAILED = 4;

    private Context mContext;
    private String mXmlUrl;
    private String mSavePath;

    private int mVersion;
    private String mName;
    private String mApkUrl;

    private ProgressBar mProgress;
    private AlertDialog mDownloadDialog;
    /**
     * Volatile because the Cancel button sets it on the main thread while the download loop reads
     * it on the worker thread.
     */
    private volatile boolean mCancelUpdate = false;

    /**
     * Tied to the main looper, so every message is handled on the UI thread whatever thread
     * created this object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case XML_READ:
                // Only a strictly newer version is offered: server 12 against installed 11 shows
                // the dialog, and 12 against 12 does nothing.
                if (mVersion > getVersionCode()) {
                    showNoticeDialog();
                }
                break;
            case DOWNLOADING:
                // arg1 carries the percentage, from 0 to 100.
                mProgress.setProgress(msg.arg1);
                break;
            case DOWNLOAD_FINISH:
                mDownloadDialog.dismiss();
                installApk((File) msg.obj);
                break;
            case DOWNLOAD_FAILED:
                mDownloadDialog.dismiss();
                break;
            }
        }
    };

    public Update(Context context, String xmlUrl, String savePath) {
        mContext = context;
        mXmlUrl = xmlUrl;
        mSavePath = savePath;
    }

    public void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                // Nothing is posted when reading fails, so the check ends without any message to
                // the user.
                if (readVersionXml()) {
                    mHandler.sendEmptyMessage(XML_READ);
                }
            }
        }.start();
    }

    /** Fills mVersion, mName and mApkUrl; false when the XML can't be had or lacks one of them. */
    private boolean readVersionXml() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mXmlUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Any status other than 200 ends the check.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(conn.getInputStream(), null);
            String version = null;
            // Every start tag is checked by name, however deeply it is nested; if a tag repeats,
            // its last value is kept.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("version".equals(parser.getName())) {
                    // nextText reads the element's text and moves the parser to the element's end
                    // tag.
                    version = parser.nextText().trim();
                } else if ("name".equals(parser.getName())) {
                    mName = parser.nextText().trim();
                } else if ("url".equals(parser.getName())) {
                    mApkUrl = parser.nextText().trim();
                }
            }
            // An empty name is rejected because downloadApk uses it as the file name.
            if (version == null || mName == null || mName.length() == 0 || mApkUrl == null) {
                return false;
            }
            // A version that is not a number throws here and the catch below returns false; "12"
            // gives 12.
            mVersion = Integer.parseInt(version);
            return true;
        } catch (Exception e) {
            // unreachable server, bad XML or a version that is not a number: no update offered
            return false;
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private int getVersionCode() {
        try {
            // The installed versionCode; if the package cannot be found this returns 0, so any
            // server version above 0 counts as newer.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showNoticeDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("Software update")
                .setMessage("A new version of the app is available. Update now?")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void showDownloadDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        // Reset here so a download started after a cancelled one does not stop at once.
        mCancelUpdate = false;
        mDownloadDialog = new AlertDialog.Builder(mContext)
                .setTitle("Updating")
                .setView(v)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button also closes the dialog; the worker thread sees the flag
                        // before its next read, deletes the partial file and posts
                        // DOWNLOAD_FAILED.
                        mCancelUpdate = true;
                    }
                })
                .setCancelable(false)
                .show();
        new Thread() {
            @Override
            public void run() {
                File apk = downloadApk();
                if (apk != null) {
                    mHandler.obtainMessage(DOWNLOAD_FINISH, apk).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            }
        }.start();
    }

    /** Downloads the APK into mSavePath; null when it fails or the user cancels. */
    private File downloadApk() {
        HttpURLConnection conn = null;
        // The file is made before connecting so the catch can delete a partial download.
        File apk = new File(mSavePath, mName);
        try {
            conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // This is -1 when the server sends no length, and then no progress is posted.
            int length = conn.getContentLength();
            // Creates any missing folders; if that fails, opening the file below throws and the
            // catch handles it.
            new File(mSavePath).mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[4096];
                int count = 0;
                int n;
                // The cancel flag is checked before every read, and a read that returns -1 ends
                // the loop.
                while (!mCancelUpdate && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    count += n;
                    if (length > 0) {
                        // Multiplying by 100L avoids int overflow: 30,000,000 × 100 is larger than
                        // an int can hold. Example: 2,048,000 of 4,096,000 bytes gives 50.
                        mHandler.obtainMessage(DOWNLOADING, (int) (count * 100L / length), 0).sendToTarget();
                    }
                }
            } finally {
                // Both streams are closed even when a write fails, the output first.
                out.close();
                in.close();
            }
            // A cancelled download leaves no partial file behind.
            if (mCancelUpdate) {
                apk.delete();
                return null;
            }
            return apk;
        } catch (Exception e) {
            // Removes any partial file; for a file that was never created, delete just returns
            // false.
            apk.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type lets the system installer open the APK.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed when mContext is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
