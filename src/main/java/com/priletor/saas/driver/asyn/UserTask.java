/*
 * Saves a User through PatchStore in compute and, in onResult, refreshes the push alias with
 * PushManager. compute always yields null, which onResult casts to Void before passing it on.
 */
package com.priletor.saas.driver.asyn;

import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.PushManager;

public class UserTask extends AsyncJob {
    private User user;

    public UserTask(User user) {
        this.user = user;
    }

    @Override
    public void onResult(Object result) {
        onUserSaved((Void) result);
    }

    public void onUserSaved(Void result) {
        PushManager.refreshPushAlias();
    }

    @Override
    public Object compute() {
        return saveUser();
    }

    public Void saveUser() {
        PatchStore.getInstance().save(user);
        return null;
    }

}
