package com.priletor.saas.driver.asyn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elianshang.tools.ThreadTool;
import com.elianshang.tools.ToastUtil;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.support.view.ProgressDialog;

/**
 * One network call: doInBackground() runs on the pool, then on the main thread the response picks
 * the callback:
 * SUCCESS with data -> onPostExecute(code, data); SUCCESS without data -> dataNull(code, msg);
 * NO_UPDATE -> noUpdate(); no connection (or no response) -> netNull(); every other code (server
 * error, transport error, unreadable body) -> netErr(code, msg).
 *
 * Flags: showLoading shows a loading dialog while the call runs (only over an Activity);
 * showError toasts the message of netNull / netErr; cancelable lets the back key close the
 * loading dialog, which cancels the task.
 */
public abstract class BaseNetTask<T extends BaseBean> extends PooledTask {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Context context;

    private boolean showLoading;
    private boolean showError;
    private boolean cancelable;

    private ProgressDialog loadingDialog;

    public BaseNetTask(Context context) {
        this(context, false, true, true);
    }

    public BaseNetTask(Context context, boolean showLoading) {
        this(context, showLoading, true, true);
    }

    public BaseNetTask(Context context, boolean showLoading, boolean showError) {
        this(context, showLoading, showError, true);
    }

    public BaseNetTask(Context context, boolean showLoading, boolean showError, boolean cancelable) {
        this.context = context;
        this.showLoading = showLoading;
        this.showError = showError;
        this.cancelable = cancelable;
    }

    /**
     * Runs on the main thread before the call; returning false leaves the task unstarted.
     */
    public boolean onPreExecute() {
        return true;
    }

    public abstract HttpResponse<T> doInBackground();

    public abstract void onPostExecute(int code, T data);

    /**
     * The server answered ret 0 but without data.
     */
    public void dataNull(int code, String msg) {
    }

    public void netErr(int code, String msg) {
        if (showError && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, msg);
        }
    }

    public void netNull() {
        if (showError) {
            ToastUtil.show(context, "网络未连接，请检查网络");
        }
    }

    /**
     * The server answered ret 2: nothing changed.
     */
    public void noUpdate() {
    }

    public final void start() {
        if (onPreExecute()) {
            showLoadingDialog();
            mThreadPool.submit(this);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        dismissLoadingDialog();
    }

    @Override
    public int run() {
        if (isCancel) {
            return 2;
        }
        final HttpResponse<T> response = doInBackground();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                if (!isCancel) {
                    dispatch(response);
                }
            }
        });
        return 1;
    }

    /**
     * Runs task.run(this) on the main thread, e.g. to report from inside doInBackground.
     */
    protected void postUI(final ThreadTool.UITask<BaseNetTask> task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run(BaseNetTask.this);
            }
        });
    }

    private void dispatch(HttpResponse<T> response) {
        if (response == null || response.getCode() == HttpResponse.NET_NULL) {
            netNull();
        } else if (response.getCode() == HttpResponse.SUCCESS) {
            if (response.getData() != null) {
                onPostExecute(response.getCode(), response.getData());
            } else {
                dataNull(response.getCode(), response.getMessage());
            }
        } else if (response.getCode() == HttpResponse.NO_UPDATE) {
            noUpdate();
        } else {
            netErr(response.getCode(), response.getMessage());
        }
    }

    private void showLoadingDialog() {
        if (!showLoading || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (cancelable) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
