/*
 * Uploads one local file to object storage under objectKey from a background thread and reports
 * the outcome through UploadCallback. doInBackground calls upload, which stops early with
 * onFileMissing when the file is absent. Otherwise upload builds a client whose credential
 * provider gets each signature from the server through ApiClient.getSign, and passes it to
 * putObject. putObject builds the put request, logs progress, attaches server-callback parameters
 * when requested, and submits the request with a completion callback that calls onSuccess or
 * onFailure. The listener may be null, in which case outcomes are only logged.
 */
package com.priletor.saas.driver.asyn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.a_2;
import com.alibaba.sdk.android.oss.c_2;
import com.alibaba.sdk.android.oss.common.b_2;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.RecordSign;
import com.priletor.saas.driver.tool.ConfigProvider;
import com.fenvetia.http.model.HttpResponse;

import java.io.File;
import java.util.HashMap;

public class OssUploadTask extends AsyncTask<Object, Object, Object> {
    private Context context;
    private File file;
    private String objectKey;
    /**
     * When true, putObject adds callback parameters whose body names objectKey, so the configured
     * callback URL is told which object was stored.
     */
    private boolean callback;
    /**
     * May be null; every notification below is guarded by a null check.
     */
    private UploadCallback listener;

    public OssUploadTask(Context context, File file, String objectKey, boolean callback, UploadCallback listener) {
        this.context = context;
        this.file = file;
        this.objectKey = objectKey;
        this.callback = callback;
        this.listener = listener;
    }


    private void upload() {
        // A missing file ends the task before any client is built, so nothing is signed or
        // uploaded.
        if (!file.exists()) {
            Log.e("dev", "文件：" + file.getName() + "不存在，跳过");
            if (listener != null) {
                listener.onFileMissing();
            }
            return;
        }
        // 指定endpoint
        String endpoint = ConfigProvider.getOssEndpoint();
        // 存储空间
        String bucketName = ConfigProvider.getBucketName();

        // 由服务端对内容签名
        com.alibaba.sdk.android.oss.common.a.c credentialProvider = new com.alibaba.sdk.android.oss.common.a.c() {
            @Override
            public String a(String string) {
                // Signing is done by the server: the string given is sent to ApiClient.getSign.
                // Its sign is returned only for a non-null response with the SUCCESS code and
                // non-null data, and every other case yields null.
                HttpResponse<RecordSign> resp = ApiClient.getSign(string);
                if (resp != null && resp.getCode() == HttpResponse.SUCCESS) {
                    RecordSign recordSign = resp.getData();
                    if (recordSign != null) {
                        return recordSign.getSign();
                    }
                }
                return null;
            }
        };

        // 客户端配置
        a_2 conf = new a_2();
        conf.c(15 * 1000);
        conf.b(15 * 1000);
        conf.a(5);
        conf.d(2);

        b_2.a();

        // A new client is built for every upload from the context, endpoint, signing provider and
        // configuration read above.
        c_2 oss = new c_2(context, endpoint, credentialProvider, conf);
        putObject(oss, bucketName);

    }

    private void putObject(com.alibaba.sdk.android.oss.b_2 oss, String bucketName) {
        // 构造上传请求
        String path = file.getAbsolutePath();
        // The request reads from the file's absolute path and targets objectKey in bucketName.
        com.alibaba.sdk.android.oss.b.i put = new com.alibaba.sdk.android.oss.b.i(bucketName, objectKey, path);
        // 进度回调
        put.a(new com.alibaba.sdk.android.oss.a.b<com.alibaba.sdk.android.oss.b.i>() {
            @Override
            public void a(com.alibaba.sdk.android.oss.b.i putObjectRequest, long currentSize, long totalSize) {
                // Progress is only logged; it is not forwarded to the listener.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        if (callback) {
            // 设置回调参数
            HashMap<String, String> callbackParam = new HashMap<String, String>() {{
                put("callbackUrl", ConfigProvider.getUploadCallbackUrl());
                put("callbackBodyType", "application/x-www-form-urlencoded");
                put("callbackBody", "object=" + objectKey);
            }};
            put.a(callbackParam);
        }

        oss.a(put, new com.alibaba.sdk.android.oss.a.a<com.alibaba.sdk.android.oss.b.i, com.alibaba.sdk.android.oss.b.j>() {
            @Override
            public void a(com.alibaba.sdk.android.oss.b.i request, com.alibaba.sdk.android.oss.b.j result) {
                // Handle a successful upload
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.b());
                Log.d("RequestId", result.a());
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void a(com.alibaba.sdk.android.oss.b.i request, ClientException clientExcepion, ServiceException serviceException) {
                // Handle request exceptions
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    @Override
    protected Object doInBackground(Object... params) {
        // upload runs on the AsyncTask background thread, so onFileMissing is raised there; the
        // task result is always null.
        upload();
        return null;
    }

    /**
     * onFileMissing is called before any network work; onSuccess and onFailure come from the
     * upload's completion callback.
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailure();

        void onFileMissing();
    }
}
