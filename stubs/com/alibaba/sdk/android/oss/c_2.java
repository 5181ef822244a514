// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: c_2 = OSSClient(context, endpoint, credential
// provider, configuration), a small working client over OkHttp. A put, on its own thread:
// - signs "PUT\n\n<type>\n<date>\n/<bucket>/<key>" through the provider (its answer is the
//   Authorization header);
// - sends the file by HTTP PUT to <endpoint>/<bucket>/<key>, reporting progress;
// - when the request has callback params, POSTs their callbackBody (of callbackBodyType) to
//   their callbackUrl;
// - answers through the completed callback: ETag and x-oss-request-id on success, a
//   ServiceException for an error answer, a ClientException when no answer came (after the
//   configured retries) or the request could not be made.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.b.i;
import com.alibaba.sdk.android.oss.b.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class c_2 implements b_2 {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String endpoint;
    private final com.alibaba.sdk.android.oss.common.a.c credentialProvider;
    private final int maxErrorRetry;
    private final OkHttpClient client;
    private final ThreadPoolExecutor executor;

    public c_2(Context context, String endpoint, com.alibaba.sdk.android.oss.common.a.c credentialProvider, a_2 conf) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
        this.maxErrorRetry = conf.maxErrorRetry;
        client = new OkHttpClient.Builder()
                .connectTimeout(conf.connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(conf.socketTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(conf.socketTimeout, TimeUnit.MILLISECONDS)
                .build();
        executor = new ThreadPoolExecutor(conf.maxConcurrentRequest, conf.maxConcurrentRequest, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void a(final i request, final com.alibaba.sdk.android.oss.a.a<i, j> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    j result = put(request);
                    callback.a(request, result);
                } catch (ClientException e) {
                    callback.a(request, e, null);
                } catch (ServiceException e) {
                    callback.a(request, null, e);
                }
            }
        });
    }

    private j put(final i request) throws ClientException, ServiceException {
        String url = endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String signature = credentialProvider.a("PUT\n\n" + OCTET_STREAM + "\n" + date + "\n/"
                + request.getBucketName() + "/" + request.getObjectKey());
        if (signature == null) {
            throw new ClientException("no signature for " + url, null);
        }
        final File file = new File(request.getUploadFilePath());
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                byte[] buffer = new byte[8192];
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        sent += read;
                        if (request.getProgressCallback() != null) {
                            request.getProgressCallback().a(request, sent, total);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        };
        com.alibaba.sdk.android.oss.common.b_2.log("PUT " + url);
        Request put = new Request.Builder()
                .url(url)
                .header("Date", date)
                .header("Authorization", signature)
                .put(body)
                .build();
        j result;
        Response response = execute(put);
        try {
            checkAnswer(response);
            result = new j(response.header("ETag", ""), requestId(response));
        } finally {
            response.close();
        }

        Map<String, String> callbackParam = request.getCallbackParam();
        if (callbackParam != null) {
            String callbackUrl = callbackParam.get("callbackUrl");
            com.alibaba.sdk.android.oss.common.b_2.log("callback POST " + callbackUrl);
            Request post = new Request.Builder()
                    .url(callbackUrl)
                    .post(RequestBody.create(MediaType.parse(callbackParam.get("callbackBodyType")),
                            callbackParam.get("callbackBody")))
                    .build();
            Response callbackResponse = execute(post);
            try {
                if (!callbackResponse.isSuccessful()) {
                    throw new ServiceException(203, "CallbackFailed", result.a(),
                            HttpUrl.get(callbackUrl).host(), readBody(callbackResponse));
                }
            } finally {
                callbackResponse.close();
            }
        }
        return result;
    }

    /**
     * Sends the request, trying again after a failed connection up to maxErrorRetry times.
     */
    private Response execute(Request request) throws ClientException {
        IOException last = null;
        for (int attempt = 0; attempt <= maxErrorRetry; attempt++) {
            try {
                return client.newCall(request).execute();
            } catch (IOException e) {
                last = e;
            }
        }
        throw new ClientException("no answer from " + request.url(), last);
    }

    private void checkAnswer(Response response) throws ServiceException {
        if (response.isSuccessful()) {
            return;
        }
        String raw = readBody(response);
        String code = tag(raw, "Code");
        throw new ServiceException(response.code(), code.isEmpty() ? String.valueOf(response.code()) : code,
                requestId(response), response.request().url().host(), raw);
    }

    private static String requestId(Response response) {
        String id = response.header("x-oss-request-id");
        return id == null ? "" : id;
    }

    private static String readBody(Response response) {
        try {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The text of the first <name> element of an OSS error answer, or "".
     */
    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }
}
