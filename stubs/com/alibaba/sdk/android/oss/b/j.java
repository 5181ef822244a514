// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: b.j = PutObjectResult:
// b() = ETag, a() = request id.
package com.alibaba.sdk.android.oss.b;

public class j {

    private final String eTag;
    private final String requestId;

    public j(String eTag, String requestId) {
        this.eTag = eTag;
        this.requestId = requestId;
    }

    public String b() {
        return eTag;
    }

    public String a() {
        return requestId;
    }
}
