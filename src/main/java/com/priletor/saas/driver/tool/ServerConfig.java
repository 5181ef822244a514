/*
 * Settings each environment supplies; ConfigProvider picks one implementation and delegates to it.
 */
package com.priletor.saas.driver.tool;

public interface ServerConfig {
    boolean isTestEnv();
    String getApiBaseUrl();
    String getOssEndpoint();
    String getBucketName();
    String getUploadCallbackUrl();
}
