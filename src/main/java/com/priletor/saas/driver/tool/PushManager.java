/*
 * Sets up JPush once and keeps its alias and tags in step with the login state. initialized stays
 * false until init has run with both storage-write and phone-state permissions granted. So
 * initPush can be called again after they are granted, and refreshPushAlias does nothing until
 * then. Both methods synchronize on the class, so they never interleave.
 */
package com.priletor.saas.driver.tool;

import android.Manifest;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elianshang.tools.PermissionUtils;
import com.priletor.saas.driver.BaseApplication;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private static boolean initialized = false;


    public static synchronized void refreshPushAlias(){

        if (PushManager.initialized) {
            final String alias;
            final Set<String> tags = new HashSet<String>();
            // Logged in, the alias is the uid; logged out, it is an empty string. Both branches
            // add the same single environment tag.
            if (BaseApplication.getInstance().isLogin()) {
                alias = BaseApplication.getInstance().getUid();
                tags.add(ConfigProvider.isTestEnv() ? "dev" : "product");
            } else {
                alias = "";
                tags.add(ConfigProvider.isTestEnv() ? "dev" : "product");
            }

            JPushInterface.setAliasAndTags(BaseApplication.getInstance(), alias, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int status, String resultAlias, Set<String> resultTags) {
                    // A non-zero status triggers exactly one retry with the same alias and tags,
                    // and the retry's result is ignored.
                    if (status != 0) {
                        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), alias, tags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int status, String alias, Set<String> tags) {

                            }
                        });
                    }
                }
            });
        }
    }

    public static synchronized void initPush(Context context) {
        if (!PushManager.initialized) {
            JPushInterface.setDebugMode(ConfigProvider.isTestEnv());

            if (PermissionUtils.hasPermissions(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE)) {
                // 初始化 JPush
                JPushInterface.init(context);
                PushManager.initialized = true;
            }
        }

    }
}
