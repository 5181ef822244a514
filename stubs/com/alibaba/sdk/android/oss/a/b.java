// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: a.b = OSSProgressCallback.
package com.alibaba.sdk.android.oss.a;

public interface b<Request> {
    void a(Request request, long currentSize, long totalSize);
}
