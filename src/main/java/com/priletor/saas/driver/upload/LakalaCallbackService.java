/*
 * Each start of this IntentService reads the stored card-payment success orders from
 * DbManager.lakalaOrderDao and sends each one to the server through ApiClient.notifyLakala. A
 * stored order is deleted once its upload task reaches onPostExecute. While records remain, the
 * round reschedules the service through AlarmScheduler after 20 seconds and increments the static
 * pollCount. An empty store resets the count, and after five rounds that found records, the next
 * start only resets the counter. That start schedules nothing, so polling pauses until start9 or
 * another alarm runs it again.
 */
package com.priletor.saas.driver.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.tool.AlarmScheduler;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

/**
 * 拉卡拉回调后台服务
 *
 */
public class LakalaCallbackService extends IntentService {

    /**
     * Static, so it survives the separate service instances created for each start within one
     * process.
     */
    public static volatile int pollCount = 0;

    public LakalaCallbackService() {
        super("name");
    }

    public static void start9(Context context) {
        Intent intent = new Intent(context, LakalaCallbackService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Example: five rounds each find records, so pollCount climbs from 1 to 5. The sixth start
        // sees 5, resets it to 0 and neither queries nor reschedules.
        if(pollCount >= 5){
            pollCount = 0;
        }else{
            queryPendingOrders();
            Logger.log("回调服务开始请求");
        }
    }

    private void queryPendingOrders() {
        new OrderQueryTask().start();
    }

    /**
     * One network task per order. orderId is not sent; it is kept only to delete the stored row
     * and to log.
     */
    private void uploadOrder(LakalaSuccessOrder order) {
        new OrderUploadTask(BaseApplication.getInstance(), order.getDetailId(), order.getTransId(), order.getMoney(), order.getStatus(), order.getOrderId(), order.getAddressId(), order.getPosition()).start();
    }

    private class OrderQueryTask extends AsyncJob {

        @Override
        public void onResult(Object res) {
            // The cast relies on compute returning the list from lakalaOrderDao.queryAll.
            ArrayList<LakalaSuccessOrder> records = (ArrayList<LakalaSuccessOrder>) res;
            uploadRecords(records);
        }

        @Override
        public Object compute() {
            return loadPendingOrders();
        }

        public ArrayList<LakalaSuccessOrder> loadPendingOrders() {
            return DbManager.lakalaOrderDao.queryAll();
        }

        public void uploadRecords(ArrayList<LakalaSuccessOrder> mRecords) {
            // A null or empty list means nothing is pending, so the counter resets and no alarm is
            // set, which ends the polling chain.
            if (mRecords != null && mRecords.size() > 0) {
                Logger.log("有记录,记录个数是:" + mRecords.size() + ",开启定时任务上传结果");
                for (int i = 0; i < mRecords.size(); i++) {
                    uploadOrder(mRecords.get(i));
                }
                // One reschedule per round, 20 * 1000 ms = 20 s later, set while the uploads
                // started above may still be running.
                AlarmScheduler.scheduleService(LakalaCallbackService.class, LakalaCallbackService.this, 20 * 1000L, 9000);
                pollCount++;
            } else {
                pollCount = 0;
            }
        }

    }

    private class OrderUploadTask extends BaseNetTask {
        String detailId;
        String transId;
        String money;
        String status;
        String orderId;
        String addressId;
        String position;

        public OrderUploadTask(Context context, String detailId, String transId, String money, String status, String orderId, String addressId, String position) {
            super(context, false, false);
            this.detailId = detailId;
            this.transId = transId;
            this.money = money;
            this.status = status;
            this.orderId = orderId;
            this.addressId = addressId;
            this.position = position;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            // Only these six values reach the server; orderId stays local.
            return ApiClient.notifyLakala(detailId, transId, money, status, addressId, position);
        }

        @Override
        public void netErr(int err, String msg) {
            super.netErr(err, msg);
        }

        /**
         * Neither httpCode nor resp is examined here; reaching this method is enough to delete the
         * record.
         */
        public void onUploadSuccess(int httpCode, ResponseState resp) {
            removeOrder();
            Logger.log("网络连接上,订单" + orderId + "上传成功");
        }

        @Override
        public void onPostExecute(int httpCode, BaseBean resp) {
            ResponseState data = (ResponseState) resp;
            onUploadSuccess(httpCode, data);
        }

        private void removeOrder() {
            // Once deleted, the order no longer appears in later queryAll rounds.
            DbManager.lakalaOrderDao.delete(orderId);
        }

    }

}
