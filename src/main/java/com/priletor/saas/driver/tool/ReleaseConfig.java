/*
 * Release ServerConfig with a fixed API base, storage endpoint and bucket, and isTestEnv returning
 * false.
 */
package com.priletor.saas.driver.tool;

class ReleaseConfig implements ServerConfig {

    @Override
    public boolean isTestEnv() {
        return false;
    }

    @Override
    public String getApiBaseUrl() {
        return "http://driver.example/";
    }

    @Override
    public String getOssEndpoint() {
        return "http://oss-cn-qingdao.aliyuncs.com";
    }

    @Override
    public String getBucketName() {
        return "ygress2";
    }

    @Override
    public String getUploadCallbackUrl() {
        // Built from getApiBaseUrl, so changing the base also moves the callback.
        return getApiBaseUrl() + "tape/tape/uploadCallback";
    }
}
