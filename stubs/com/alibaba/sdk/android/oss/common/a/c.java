// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: common.a.c =
// OSSCustomSignerCredentialProvider: a(content) returns the Authorization value for the
// string to sign, or null when it cannot be had.
package com.alibaba.sdk.android.oss.common.a;

public abstract class c {
    public abstract String a(String content);
}
