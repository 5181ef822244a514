/*
 * Test ServerConfig that shares ReleaseConfig's endpoint and callback path but uses the test API
 * base and bucket, with isTestEnv returning true.
 */
package com.priletor.saas.driver.tool;

class TestConfig implements ServerConfig {

    @Override
    public boolean isTestEnv() {
        return true;
    }

    @Override
    public String getApiBaseUrl() {
        return "http://test-driver.example/";
    }

    @Override
    public String getOssEndpoint() {
        return "http://oss-cn-qingdao.aliyuncs.com";
    }

    @Override
    public String getBucketName() {
        return "ygress2-test";
    }

    @Override
    public String getUploadCallbackUrl() {
        // Derived from the test API base, so upload callbacks go to the test server.
        return getApiBaseUrl() + "tape/tape/uploadCallback";
    }
}
