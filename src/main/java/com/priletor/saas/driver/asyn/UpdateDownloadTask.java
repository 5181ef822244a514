/*
 * Downloads an app update package while showing a progress dialog, then starts the installer.
 * start builds the dialog in onPreExecute, and compute runs download on the pool thread. On
 * failure, download falls back to retryDownload, which resumes with a Range request and makes at
 * most three attempts. publishProgress feeds onProgress, which sends UpdateHandler messages that
 * move the dialog; onResult checks the byte count, makes the file readable and has the handler
 * launch installation. The dialog's button cancels the task and, for a forced update, exits the
 * app.
 */
package com.priletor.saas.driver.asyn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.tool.AppUpgrader;
import com.fenvetia.support.view.ProgressDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadTask extends ProgressTask<Integer, Void> {

    private final String apkName = "YouGongDriver.apk";

    private String url;
    private Activity activity;
    /**
     * Starting value of downloaded for the first attempt.
     */
    public int startOffset = 0;
    /**
     * Mirrors downloaded after each write; onResult compares it with totalSize to decide success.
     */
    public int progress;// 已下载
    public int downloaded = 0;
    public int totalSize = 0;
    private File apkFile;
    private ProgressDialog dialog;
    private String versionName;
    private boolean forceUpdate = false;

    private UpdateHandler handler;

    /**
     * Counts retryDownload calls; reset in onPreExecute so each start gets the full retry budget.
     */
    private int retryCount = 0;

    /**
     * Highest progress already sent to the dialog.
     */
    private int lastProgress;

    public UpdateDownloadTask(Activity activity, String url, String versionName, boolean forceUpdate) {
        this.activity = activity;
        this.url = url;
        this.versionName = versionName;
        this.forceUpdate = forceUpdate;
        // Handler() binds to the current thread's Looper, so the task must be constructed on a
        // thread that has one.
        this.handler = new UpdateHandler(this);
    }

    private void retryDownload() {
        if (isCancelled()) {
            return;
        }
        retryCount += 1;
        // The count is raised before the check. Successive failures set it to 1, 2 and 3; a fourth
        // call makes it 4 and returns, so at most three retries follow the first download.
        if (retryCount > 3) {
            return;
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        RandomAccessFile accessFile = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setAllowUserInteraction(true);
            // 设置续传位置
            urlConnection.setRequestProperty("Range", "bytes=" + downloaded + "-" + totalSize);

            inputStream = urlConnection.getInputStream();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // 服务器返回完整内容，从头写入
                downloaded = 0;
            }

            // 随机访问， 按位置写
            accessFile = new RandomAccessFile(apkFile, "rw");
            // 跳到续传位置
            accessFile.seek(downloaded);

            // RandomAccessFile keeps bytes already on disk, so a 206 response continues after them
            // instead of truncating the file as download's FileOutputStream does.
            byte[] buffer = new byte[10240];
            int readLength = -1;
            // The loop ends when downloaded reaches totalSize or at end of stream. A short stream
            // leaves progress below totalSize, which onResult treats as failure.
            do {
                publishProgress(progress);
                readLength = inputStream.read(buffer);
                if (readLength == -1) {
                    publishProgress(progress);
                    break;
                }
                accessFile.write(buffer, 0, readLength);
                downloaded += readLength;
                progress = downloaded;
            } while (downloaded != totalSize);

            if (downloaded == totalSize) {
                progress = totalSize;
                publishProgress(progress);
            }

            // 关闭流
            inputStream.close();
            accessFile.close();
            urlConnection.disconnect();
        } catch (Exception e1) {
            // Any failure, including an IO error mid-stream, closes what was opened, waits 200 ms
            // and recurses; downloaded keeps its value, so the next attempt resumes from there.
            e1.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(accessFile);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // 重连
            retryDownload();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResult(Void result) {
        super.onResult(result);
        // Success needs the file to have been created and progress to equal totalSize. With an
        // unknown length (-1) or an incomplete transfer, the user is told, the dialog is closed
        // and an upgrade check starts again.
        if (apkFile == null || progress != totalSize) {
            ToastUtil.show(this.activity, "升级包下载失败");
            dialog.dismiss();
            AppUpgrader.checkUpgrade(activity);
            return;
        }
        // 给APK添加可读权限
        String[] commandArgs = { "chmod", "644", apkFile.getAbsolutePath() };
        ProcessBuilder builder = new ProcessBuilder(commandArgs);
        try {
            // The chmod process is started but not waited for, and a failure to start it is only
            // logged, so installation goes ahead regardless.
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onProgress(Integer... values) {
        // Only a strictly larger value reaches the dialog, so the repeated publishes before each
        // read send no message.
        if (progress > lastProgress) {
            lastProgress = progress;
            handler.sendEmptyMessage(0);
        }
        super.onProgress(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        retryCount = 0;

        dialog = new ProgressDialog(activity);
        // The dialog cannot be dismissed by back or outside touch; its positive button is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.update_title);
        dialog.setStyle(1);
        if (!TextUtils.isEmpty(versionName)) {
            dialog.setMessage(activity.getString(R.string.updatedownloadasynctask_download, versionName));
        } else {
            dialog.setMessage("正在下载:");
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.udpate_version_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Message 2 makes UpdateHandler cancel the task and, when forceUpdate is
                        // set, exit the app.
                        handler.sendEmptyMessage(2);
                        dialog.cancel();
                    }

                });

        dialog.show();

    }

    @Override
    protected Void compute() {
        return download();
    }

    protected Void download() {
        // 优先使用外部缓存目录，不可用时使用内部缓存目录
        File dataDir = activity.getExternalCacheDir();
        if (dataDir == null) {
            dataDir = activity.getCacheDir();
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setAllowUserInteraction(true);
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            // getContentLength returns -1 when the server sends no length; downloaded then never
            // equals totalSize, and the loop runs to end of stream.
            totalSize = urlConnection.getContentLength();
            dialog.setMax(totalSize);

            inputStream = urlConnection.getInputStream();

            apkFile = new File(dataDir, apkName);
            // Any earlier package is removed first, so old bytes never mix with the new download.
            if (apkFile.exists() && apkFile.isFile()) {
                apkFile.delete();
            }

            outputStream = new FileOutputStream(apkFile);

            byte[] buffer = new byte[10240];
            // downloaded starts at startOffset while the file is written from its beginning.
            downloaded = startOffset;

            int readLength = -1;
            do {
                publishProgress(progress);

                readLength = inputStream.read(buffer);
                if (readLength == -1) {
                    publishProgress(progress);
                    break;
                }
                outputStream.write(buffer, 0, readLength);
                downloaded += readLength;
                progress = downloaded;
            } while (downloaded != totalSize);

            if (downloaded == totalSize) {
                progress = totalSize;
                publishProgress(progress);
            }

            // 关闭流
            inputStream.close();
            outputStream.close();
            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // retryDownload runs on this same pool thread and blocks until it finishes or gives
            // up; download returns null either way, and onResult judges only by progress.
            retryDownload();
        }
        return null;
    }

    static class UpdateHandler extends Handler {
        /**
         * The task is held weakly, so pending messages do not keep the task and its activity
         * reachable.
         */
        private WeakReference<UpdateDownloadTask> owner;

        public UpdateHandler(UpdateDownloadTask task) {
            owner = new WeakReference<UpdateDownloadTask>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateDownloadTask task = owner.get();
            switch (msg.what) {
            case 0:
                task.dialog.setProgress(task.progress);
                break;
            case 1:
                task.dialog.dismiss();
                // 安装
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(task.apkFile), "application/vnd.android.package-archive");
                // The install intent carries apkFile's file URI with the package-archive MIME
                // type, and its result returns to the activity with request code 12.
                task.activity.startActivityForResult(intent, 12);
                break;
            case 2:
                task.cancel();
                // With forceUpdate set, cancelling the download also exits the app through
                // AppUpgrader.exitApp.
                if (task.forceUpdate) {
                    AppUpgrader.exitApp();
                }
                break;
            }
        }
    }
}
