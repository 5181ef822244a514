// Stand-in for the JPush SDK cn.jpush.android.api: the answer to setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int status, String alias, Set<String> tags);
}
