/*
 * Checks the server for a newer app version and offers it to the user in a dialog. checkUpgrade
 * starts an UpgradeCheckTask, whose background call fetches an Upgrade; that result goes through
 * handleUpgradeResult to a callback, which calls showUpdateDialog. On a device where
 * ActivityUtil.isLakalaTerminal() is true, the dialog sends the user to an on-device store app. On
 * other devices it can start an UpdateDownloadTask for the upgrade URL. A forced upgrade makes
 * declining quit the app instead of only closing the dialog.
 */
package com.priletor.saas.driver.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elianshang.tools.Logger;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.UpdateDownloadTask;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.Upgrade;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

public class AppUpgrader {

    private static class UpgradeCheckTask extends BaseNetTask {

        private UpgradeCallback listener;

        public UpgradeCheckTask(Context context, UpgradeCallback listener,boolean manual) {
            // The same manual flag fills both extra BaseNetTask parameters, and checkUpgrade
            // passes false.
            super(context,manual,manual);
            this.listener = listener;
        }

        @Override
        public void onPostExecute(int this_code, BaseBean result) {
            handleUpgradeResult(this_code, (Upgrade)result);
        }

        @Override
        public HttpResponse<Upgrade> doInBackground() {
            // Asks the server with 3 on a device where isLakalaTerminal() is true, otherwise with
            // 2.
            return ApiClient.checkUpgrade(ActivityUtil.isLakalaTerminal()?3:2);
        }

        public void handleUpgradeResult(int this_code, Upgrade result) {
            if (listener != null) {
                Logger.log("是不是有新版本:"+result.isUpgrade());
                listener.onUpgradeAvailable(result);
            }
        }
    }

    /**
     * Kills this app's own process at once, so no work placed after the call can be relied on.
     */
    public static void exitApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Entry point for an automatic check: showLatestTip is false, so when the app is already up to
     * date nothing is shown.
     */
    public static void checkUpgrade(final Activity activity) {
        new UpgradeCheckTask(activity, new UpgradeCallback() {

            @Override
            public void onUpgradeAvailable(Upgrade upgrade) {
                Logger.log(upgrade.isUpgrade()?"升级?:"+true:"升级?:"+false);
                showUpdateDialog(activity, upgrade,false);
            }

        },false).start();
    }

    private static void downloadUpdate(Activity activity,Upgrade upgrade) {

        if(TextUtils.isEmpty(upgrade.getUrl())){
            ToastUtil.show(activity,"下载地址不合法");
        }else {
            new UpdateDownloadTask(activity, upgrade.getUrl(),upgrade.getVersion(), upgrade.isForceUpgrade()).start();
        }

    }

    /**
     * With no upgrade it returns, and it shows a toast only when showLatestTip is true. With a
     * blank URL it returns on ordinary devices. isLakalaTerminal() devices carry on, because they
     * open a store app and do not download.
     */
    private static void showUpdateDialog(final Activity activity,final Upgrade upgrade, boolean showLatestTip){
        if(!upgrade.isUpgrade()){
            if(showLatestTip){
                ToastUtil.show(activity,"当前已是最新版本！");
            }
            return;
        }


        if(TextUtils.isEmpty(upgrade.getUrl())
                && !ActivityUtil.isLakalaTerminal()){
            return;
        }

        // Message precedence: the default text with the version, replaced by the terminal text on
        // those devices, and both replaced by a non-empty server description.
        String msg=activity.getString(R.string.update_version_default_message,upgrade.getVersion());
        if(ActivityUtil.isLakalaTerminal()){
            msg=activity.getString(R.string.update_version_lakala_message,upgrade.getVersion());
        }


        if(!TextUtils.isEmpty(upgrade.getDescription())){
            msg=upgrade.getDescription();
        }

        String positiveButtonText=activity.getString(R.string.udpate_version_default_btn);
        if(ActivityUtil.isLakalaTerminal()){
            positiveButtonText="去应用商店下载";
        }

        String negitiveButtonText=upgrade.isForceUpgrade()?activity.getString(R.string.udpate_version_exit):activity.getString(R.string.cancel);

        // Terminal devices get a single button that clears the stored Upgrade, exits the app and
        // then opens the store. The last argument is true only when the upgrade is not forced.
        if(ActivityUtil.isLakalaTerminal()){

            DialogUtils.showSingleButtonDialog(activity, "升级"
                    , msg
                    , "确定"
                    , (dialog, which) -> {
                        Upgrade.clear();
                        BaseApplication.getInstance().exit();
                        openAppStore();
                    }
                    ,upgrade.isForceUpgrade()?false:true);
            return;
        }


        // Argument order is negative text, positive text, negative handler, positive handler. The
        // last argument is false for forced upgrades.
        DialogUtils.showConfirmDialog(activity,
                "升级",
                msg,
                negitiveButtonText,
                positiveButtonText,
                (dialog, which) -> {
                    // For a forced upgrade, declining clears the stored Upgrade and kills the
                    // process, so the dismiss call only matters for optional upgrades.
                    if(upgrade.isForceUpgrade()){
                        Upgrade.clear();
                        exitApp();
                    }
                    dialog.dismiss();
                },
                (dialog, which) -> {
                    downloadUpdate(activity,upgrade);
                    dialog.dismiss();
                },
                upgrade.isForceUpgrade()?false:true);
    }

    /**
     * Starts the store app by package name through the application context. FLAG_ACTIVITY_NEW_TASK
     * is required because that context is not an Activity.
     */
    private static void openAppStore(){
        Intent it = BaseApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage("com.centerm.lklapplicationshop");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BaseApplication.getInstance().startActivity(it);
    }

    public interface UpgradeCallback {

        void onUpgradeAvailable(Upgrade upgrade);

    }
}
