// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: b.i = PutObjectRequest:
// (bucket, key, file path); a(progressCallback), a(callbackParams).
package com.alibaba.sdk.android.oss.b;

import java.util.Map;

public class i {

    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private com.alibaba.sdk.android.oss.a.b<i> progressCallback;
    private Map<String, String> callbackParam;

    public i(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public void a(com.alibaba.sdk.android.oss.a.b<i> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void a(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public com.alibaba.sdk.android.oss.a.b<i> getProgressCallback() {
        return progressCallback;
    }

    public Map<String, String> getCallbackParam() {
        return callbackParam;
    }
}
