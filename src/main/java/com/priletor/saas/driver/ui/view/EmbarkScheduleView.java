/*
 * Shows a loading-schedule panel whose content depends on the status of a ScheduleInfo returned by
 * the server. Three background tasks (fetch, rebook query, cancel) each store their result in the
 * shared scheduleInfo field and then call updateView. updateView picks one of four sub-layouts, or
 * hides the whole view, and tells the ScheduleBtnListener what it did. The child views are bound
 * only in onFinishInflate, so the view must be inflated from XML before loadSchedule is called.
 * Rebooking goes through a time-picker dialog and cancelling through a confirmation dialog, and
 * both dialogs appear only when the context is an Activity.
 */
package com.priletor.saas.driver.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.ScheduleInfo;
import com.priletor.saas.driver.tool.DialogUtils;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.text.ParseException;

public class EmbarkScheduleView extends FrameLayout implements View.OnClickListener {

    private TextView cancelBtn;
    private TextView cancelTimeText;
    private TextView cancelTipText;

    private View acceptLayout;
    private TextView acceptTimeText;

    private View assignLayout;
    private TextView assignTimeText;

    //重新预约
    private View againLayout;
    private TextView againTimeText;
    private TextView againBtn;

    //取消预约
    private View cancelLayout;


    /**
     * Latest result from whichever task finished last; updateView reads it directly, so it must be
     * set before every updateView call.
     */
    private ScheduleInfo scheduleInfo;

    private ScheduleBtnListener listener;

    /**
     * Each task field keeps only the most recently started task of its kind, which is the one
     * onDetachedFromWindow cancels; all three stay null until first started.
     */
    private FetchTask fetchTask;
    private QueryTask queryTask;
    private CancelTask cancelTask;

    public EmbarkScheduleView(Context context) {
        super(context);
    }

    public EmbarkScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbarkScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The time passed in has already been divided by 1000 in showRebookDialog.
     */
    private void startQuery(long time) {
        queryTask = new QueryTask(getContext(), time);
        queryTask.start();
    }

    private void confirmCancel() {

        // With a non-Activity context no dialog appears and the cancel click has no effect.
        if (getContext() instanceof Activity) {
            // Only the second listener argument is supplied, and it is the one that starts the
            // cancel request.
            DialogUtils.showTwoButtonDialog((Activity) getContext(),
                    "确定取消预约？",
                    "取消",
                    "确定",
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCancel();
                        }
                    }, false);
        }
    }

    private void startCancel() {
        cancelTask = new CancelTask(getContext());
        cancelTask.start();
    }

    /**
     * Expects scheduleInfo to be set by a task result. Non-order schedules hide the panel without
     * notifying the listener. Statuses: 1 hides and reports hidden; 3 cancel panel; 4 accepted; 5
     * assigned; 6 rebook panel; any other status hides and reports hidden.
     */
    private void updateView() {
        if (scheduleInfo.isOrder()) {
            if (scheduleInfo.getStatus() == 1) {
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onScheduleHidden();
                }
            } else if (scheduleInfo.getStatus() == 3) {
                cancelLayout.setVisibility(View.VISIBLE);
                againLayout.setVisibility(View.GONE);
                acceptLayout.setVisibility(View.GONE);
                assignLayout.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onScheduleShown();
                }
                if (!TextUtils.isEmpty(scheduleInfo.getMsg())) {
                    cancelTipText.setVisibility(View.VISIBLE);
                    cancelTipText.setText(scheduleInfo.getMsg());
                } else {
                    cancelTipText.setVisibility(View.GONE);
                }
                // Statuses 4, 5 and 6 repeat this time block. A non-positive orderTime hides the
                // line. Otherwise orderTime is multiplied by 1000 before formatting, e.g.
                // 1,500,000,000 becomes 1,500,000,000,000. A ParseException is only printed, which
                // leaves the previous text in place.
                if (scheduleInfo.getOrderTime() > 0) {
                    cancelTimeText.setVisibility(View.VISIBLE);
                    try {
                        cancelTimeText.setText("最早可装车时间：" + DateFormatter.format(scheduleInfo.getOrderTime() * 1000, "MM月dd日 HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    cancelTimeText.setVisibility(View.GONE);
                }
            } else if (scheduleInfo.getStatus() == 4) {

                cancelLayout.setVisibility(View.GONE);
                againLayout.setVisibility(View.GONE);
                acceptLayout.setVisibility(View.VISIBLE);
                assignLayout.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onScheduleShown();
                }
                if (scheduleInfo.getOrderTime() > 0) {
                    acceptTimeText.setVisibility(View.VISIBLE);
                    try {
                        acceptTimeText.setText("最早可装车时间：" + DateFormatter.format(scheduleInfo.getOrderTime() * 1000, "MM月dd日 HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    acceptTimeText.setVisibility(View.GONE);
                }
            } else if(scheduleInfo.getStatus()== 5){
                cancelLayout.setVisibility(View.GONE);
                againLayout.setVisibility(View.GONE);
                acceptLayout.setVisibility(View.GONE);
                assignLayout.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onScheduleShown();
                }
                if (scheduleInfo.getOrderTime() > 0) {
                    assignTimeText.setVisibility(View.VISIBLE);
                    try {
                        assignTimeText.setText("最早可装车时间：" + DateFormatter.format(scheduleInfo.getOrderTime() * 1000, "MM月dd日 HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    assignTimeText.setVisibility(View.GONE);
                }
            }else if (scheduleInfo.getStatus() == 6) {

                cancelLayout.setVisibility(View.GONE);
                againLayout.setVisibility(View.VISIBLE);
                acceptLayout.setVisibility(View.GONE);
                assignLayout.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onScheduleShown();
                }
                if (scheduleInfo.getOrderTime() > 0) {
                    againTimeText.setVisibility(View.VISIBLE);
                    try {
                        againTimeText.setText("最早可装车时间：" + DateFormatter.format(scheduleInfo.getOrderTime() * 1000, "MM月dd日 HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    againTimeText.setVisibility(View.GONE);
                }
            } else {
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onScheduleHidden();
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    public void showRebookDialog() {
        if (getContext() instanceof Activity) {
            DialogUtils.showScheduleDialog((Activity) getContext(),
                    "取消",
                    "确定",
                    null,
                    new DialogUtils.TimeListener() {
                        @Override
                        public void onTimeSelected(long time) {
                            // The picked time is integer-divided by 1000 before it reaches
                            // QueryTask, e.g. 90,500 becomes 90 and the remainder is dropped.
                            startQuery(time / 1000);
                        }
                    }, false);
        }
    }

    /**
     * Starts the initial fetch; its result goes straight into updateView and the bound child
     * views, so call it only after inflation.
     */
    public void loadSchedule() {
        fetchTask = new FetchTask(getContext());
        fetchTask.start();
    }

    public ScheduleBtnListener getOnScheduleBtnListener() {
        return listener;
    }

    /**
     * The listener is read on each updateView call, so setting it after a load affects only later
     * renders.
     */
    public void setOnScheduleBtnListener(ScheduleBtnListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onFinishInflate use this listener; clicks from any
        // other view are ignored.
        if (v == againBtn) {
            showRebookDialog();
        } else if (v == cancelBtn) {
            confirmCancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels whichever tasks have been started; a null field means that task never ran.
        if (fetchTask != null) {
            fetchTask.cancel();
        }
        if(cancelTask!=null){
            cancelTask.cancel();
        }
        if(queryTask!=null){
            queryTask.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this view itself, then looks up each child inside its own
        // sub-layout, so every id must exist under that sub-layout.
        LayoutInflater.from(getContext()).inflate(R.layout.embark_schedule, this);
        cancelLayout = findViewById(R.id.statues_cancel_layout);
        cancelBtn = (TextView) cancelLayout.findViewById(R.id.statues_cancel_btn);
        cancelTimeText = (TextView) cancelLayout.findViewById(R.id.statues_cancel_time_txt);
        cancelTipText = (TextView) cancelLayout.findViewById(R.id.statues_cancel_tip_txt);

        againLayout = findViewById(R.id.statues_again_layout);
        againTimeText = (TextView) againLayout.findViewById(R.id.statues_again_time_txt);
        againBtn = (TextView) againLayout.findViewById(R.id.statues_again_btn);

        acceptLayout = findViewById(R.id.statues_accept_layout);
        acceptTimeText = (TextView) acceptLayout.findViewById(R.id.statues_accept_time_txt);

        assignLayout = findViewById(R.id.statues_assign_layout);
        assignTimeText = (TextView)assignLayout.findViewById(R.id.statues_assign_time_txt);
        cancelBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);

        // The view starts hidden until a schedule result decides which panel, if any, to show.
        setVisibility(View.GONE);
    }

    /**
     * Called from updateView when an order schedule shows a status panel or hides the view; a
     * non-order result calls neither method.
     */
    public interface ScheduleBtnListener {
        void onScheduleShown();

        void onScheduleHidden();
    }

    private class QueryTask extends BaseNetTask {
        private long time;

        public QueryTask(Context context, long time) {
            super(context, true, true, false);
            this.time = time;
        }

        @Override
        public HttpResponse<ScheduleInfo> doInBackground() {
            // Sends flag 1 with the time as a decimal string; CancelTask calls the same endpoint
            // with 0 and no time.
            return ApiClient.getDriverOrdersByTime(1, String.valueOf(time));
        }

        public void onScheduleLoaded(int resultCode, ScheduleInfo schedule) {
            scheduleInfo = schedule;
            updateView();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean bean) {
            // The bean is cast to ScheduleInfo, replaces the shared scheduleInfo and re-renders
            // the view.
            onScheduleLoaded(resultCode, (ScheduleInfo) bean);
        }

        @Override
        public void netErr(int errorCode, String msg) {
            super.netErr(errorCode, msg);
            // The fallback toast appears only when msg is null or empty.
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.show(EmbarkScheduleView.this.getContext(), "预约失败");
            }
        }

        @Override
        public void dataNull(int errorCode, String errMsg) {
            super.dataNull(errorCode, errMsg);
            // Same fallback rule for a result that carries no data.
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtil.show(EmbarkScheduleView.this.getContext(), "预约失败");
            }
        }
    }

    private class CancelTask extends BaseNetTask {

        public CancelTask(Context context) {
            super(context, true, true, false);
        }

        @Override
        public HttpResponse<ScheduleInfo> doInBackground() {
            // Sends 0 and a null time to the endpoint QueryTask uses; the returned schedule is
            // rendered like any other result.
            return ApiClient.getDriverOrdersByTime(0, null);
        }

        public void onScheduleLoaded(int resultCode, ScheduleInfo schedule) {
            scheduleInfo = schedule;
            updateView();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean bean) {
            onScheduleLoaded(resultCode, (ScheduleInfo) bean);
        }

        @Override
        public void netErr(int errorCode, String msg) {
            super.netErr(errorCode, msg);
            if (TextUtils.isEmpty(msg)) {
                // The fallback toast appears only when the error carries no message.
                ToastUtil.show(EmbarkScheduleView.this.getContext(), "取消预约失败");
            }
        }

        @Override
        public void dataNull(int errorCode, String errMsg) {
            super.dataNull(errorCode, errMsg);
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtil.show(EmbarkScheduleView.this.getContext(), "取消预约失败");

            }
        }
    }

    private class FetchTask extends BaseNetTask {

        public FetchTask(Context context) {
            // Built with the single-argument constructor and with no error overrides, so unlike
            // the other two tasks it shows no toast of its own on failure.
            super(context);
        }

        @Override
        public HttpResponse<ScheduleInfo> doInBackground() {
            return ApiClient.getDriverOrderList();
        }

        public void onScheduleLoaded(int resultCode, ScheduleInfo schedule) {
            scheduleInfo = schedule;
            updateView();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean bean) {
            onScheduleLoaded(resultCode, (ScheduleInfo) bean);
        }
    }


}
