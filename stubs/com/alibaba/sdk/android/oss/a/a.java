// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: a.a = OSSCompletedCallback:
// a(request, result) on success, a(request, clientException, serviceException) on failure.
package com.alibaba.sdk.android.oss.a;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface a<Request, Result> {
    void a(Request request, Result result);

    void a(Request request, ClientException clientException, ServiceException serviceException);
}
