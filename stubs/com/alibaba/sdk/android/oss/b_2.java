// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: b_2 = the OSS interface;
// a(request, callback) = asyncPutObject.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.b.i;
import com.alibaba.sdk.android.oss.b.j;

public interface b_2 {
    void a(i request, com.alibaba.sdk.android.oss.a.a<i, j> callback);
}
