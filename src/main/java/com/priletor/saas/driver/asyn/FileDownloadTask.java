package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file, creating the parent directory first. The listener hears onSuccess
 * or onFailure on the main thread; a cancelled task tells it nothing.
 */
public class FileDownloadTask extends AsyncTask<Integer, Void, Boolean> {

    private String url;
    private String path;
    private DownloadListener listener;

    public FileDownloadTask(String url, String path, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }
}
