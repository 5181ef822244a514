// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: a_2 = ClientConfiguration.
// c = connection timeout (ms), b = socket timeout (ms), a = max concurrent requests,
// d = max retries after a failed connection.
package com.alibaba.sdk.android.oss;

public class a_2 {

    int connectionTimeout = 15000;
    int socketTimeout = 15000;
    int maxConcurrentRequest = 5;
    int maxErrorRetry = 2;

    public void c(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void b(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void a(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public void d(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
