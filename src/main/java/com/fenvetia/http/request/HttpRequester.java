package com.fenvetia.http.request;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.NetworkUtils;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.hook.Param;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.parser.BaseParser;
import com.priletor.saas.driver.BaseApplication;

import org.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an HttpRequest with OkHttp and reads the answer through the request's parser. Runs on the
 * calling thread, so callers use it off the main thread.
 *
 * Outcomes (HttpResponse.getCode): SUCCESS with the parsed data, NO_UPDATE, SERVER_ERROR with the
 * server's ret and msg, NET_NULL without a connection, NET_ERROR for transport and HTTP errors,
 * DATA_ERROR when the body cannot be parsed. The raw body is kept whenever one arrived.
 */
public class HttpRequester<T extends BaseBean> {

    private static final OkHttpClient client = new OkHttpClient();

    public HttpRequester() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HttpResponse<T> request(HttpRequest<? extends BaseParser<T, ?>> request) {
        HttpResponse<T> httpResponse = new HttpResponse<>();
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            httpResponse.setCode(HttpResponse.NET_NULL);
            httpResponse.setMessage("网络未连接，请检查网络");
            return httpResponse;
        }

        String body;
        try {
            Response response = getClient(request.getTimeout()).newCall(buildRequest(request)).execute();
            try {
                if (!response.isSuccessful()) {
                    httpResponse.setCode(HttpResponse.NET_ERROR);
                    httpResponse.setErrorCode(response.code());
                    httpResponse.setMessage("网络异常，请稍后重试");
                    return httpResponse;
                }
                body = response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            httpResponse.setCode(HttpResponse.NET_ERROR);
            httpResponse.setMessage("网络异常，请稍后重试");
            return httpResponse;
        }

        httpResponse.setBody(body);
        BaseParser<T, ?> parser = request.getParser();
        try {
            if (parser.check(body)) {
                httpResponse.setCode(HttpResponse.SUCCESS);
                httpResponse.setData(parser.parseData(body));
            } else if (!parser.hasUpdate()) {
                httpResponse.setCode(HttpResponse.NO_UPDATE);
            } else {
                httpResponse.setCode(HttpResponse.SERVER_ERROR);
                httpResponse.setErrorCode(parser.getStatus());
            }
            httpResponse.setMessage(parser.getMessage());
        } catch (JSONException e) {
            // The body is not JSON, or content does not have the shape the parser expects.
            e.printStackTrace();
            httpResponse.setCode(HttpResponse.DATA_ERROR);
            httpResponse.setData(null);
            httpResponse.setMessage("数据解析错误");
        }
        return httpResponse;
    }

    private OkHttpClient getClient(int timeout) {
        if (timeout <= 0) {
            return client;
        }
        return client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Headers with a null value are left out, and so are params with a null value (a form cannot
     * carry null). Header values must be ASCII, so others are sent URL-encoded as UTF-8.
     */
    private Request buildRequest(HttpRequest<?> request) {
        Request.Builder builder = new Request.Builder();
        List headers = request.getHeaders();
        if (headers != null) {
            for (Object o : headers) {
                Param header = (Param) o;
                if (header != null && header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), toAscii(header.getValue()));
                }
            }
        }

        List params = request.getParams();
        if (request.getMethod() == HttpRequest.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Object o : params) {
                    Param param = (Param) o;
                    if (param != null && param.getKey() != null && param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(request.getUrl()).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
            if (params != null) {
                for (Object o : params) {
                    Param param = (Param) o;
                    if (param != null && param.getKey() != null && param.getValue() != null) {
                        url.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(url.build()).get();
        }
        request.sign(builder);
        return builder.build();
    }

    private static String toAscii(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            }
        }
        return value;
    }
}
