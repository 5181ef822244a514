/*
 * run turns the stored JSON payload into a set of image/timestamp pairs and uploads each existing
 * file with ReceiptUploader. After every success, or for a file that no longer exists, it rewrites
 * the stored record to the images still left. At the end, if nothing failed, it deletes the
 * record, sets the offline shipping state to "2" and calls UploadServer.notifyFinished. Otherwise
 * it stores only the failures with flag 1, calls notifyFailed and copies each failure into
 * imageUploadCache. Every instance runs on one static pool.
 */
package com.priletor.saas.driver.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elianshang.threadpool.PoolTask;
import com.elianshang.threadpool.ThreadPool;
import com.elianshang.threadpool.ThreadPoolFactory;
import com.elianshang.threadpool.ThreadPoolOptions;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.bean.UploadBean;
import com.priletor.saas.driver.database.DbManager;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job per stored upload record. It sends each image of a ship order, keeps DbManager.orderStateStore
 * holding only the images still unsent, and reports the outcome through UploadServer.
 */
public class UploadTask implements PoolTask {

    /**
     * 上传任务线程池
     */
    protected static final ThreadPool executor;

    static {
        // Up to 5 threads with 1 core thread; idle extra threads end after 1000 ms. The threads
        // are non-daemon and tasks are taken in FIFO order.
        ThreadPoolOptions options = new ThreadPoolOptions();
        options.setMaxThreads(5);
        options.setCoreThreads(1);
        options.setMinThreads(0);
        options.setKeepAliveMillis(1000);
        options.setDaemon(false);
        options.setExecutionOrder(ThreadPoolOptions.ExecutionOrder.FIFO);

        executor = ThreadPoolFactory.create(options);
    }

    private Context context;
    private String jsonData;
    private String dbId;

    public UploadTask(Context context, String jsonData, String dbId) {
        this.jsonData = jsonData;
        this.dbId = dbId;
        this.context = context;
    }

    /**
     * Returns at once; run executes later on a pool thread.
     */
    public final void execute() {
        executor.submit(this);
    }

    /**
     * Returning 0 for every pair gives no priority, leaving order to the FIFO setting.
     */
    public int compareTask(PoolTask task) {
        // 默认0, 先进先执行
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return compareTask((PoolTask) another);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int run() {
        try {
            // Each task waits 200 ms before starting; an interrupt is only logged and the task
            // continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject data = null;
        try {
            data = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String shipId = data.optString("shipId");
        // This local shadows the field. The record updated and deleted below is the one named in
        // the JSON, while the field is used only by equals.
        String dbId = data.optString("dbId"); // 任务id
        JSONArray images = data.optJSONArray("images");
        JSONArray dates = data.optJSONArray("dates");
        JSONArray errImgs = new JSONArray();
        JSONArray errDates = new JSONArray();
        // 待传图片
        HashSet<UploadBean> beans = new HashSet<UploadBean>();
        // A second set, because items are removed from this remainder while beans is being
        // iterated, and removing from beans itself would break that iterator.
        HashSet<UploadBean> uploadBeans = new HashSet<UploadBean>();
        if (images != null && images.length() > 0) {
            for (int i = 0; i < images.length(); i++) {
                String date = null;
                String imgPath = null;
                try {
                    imgPath = images.getString(i);
                    // If dates is shorter than images, the JSONException is caught, date stays
                    // null and the image is still queued.
                    date = dates.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(imgPath)) {
                    beans.add(new UploadBean(imgPath, date));
                    uploadBeans.add(new UploadBean(imgPath, date));
                }
            }
        }
        // With an empty shipId or no usable images, nothing is uploaded, stored or notified, and
        // the record stays in DbManager.orderStateStore.
        if (!TextUtils.isEmpty(shipId) && beans.size() > 0) {
            // HashSet iteration order does not follow the original array order, so the stored
            // remainder may be reordered.
            Iterator<UploadBean> iterator = beans.iterator();
            while (iterator.hasNext()) {
                UploadBean item = iterator.next();
                File item2Upload = new File(item.getPath());
                if (item2Upload.exists()) {
                    // 上传单张图片
                    String response = ReceiptUploader.upload(shipId, item2Upload, item.getTimestamp());
                    if (response != null) {
                        Logger.log("tester", "upload response == " + response);
                        // Success is judged by the raw substring "ret":0 followed by a comma.
                        // {"ret":0,"msg":"ok"} passes, but {"ret":0} does not.
                        if (response.contains("\"ret\":0,")) {
                            // 上传成功, 删除本地uploadBean
                            uploadBeans.remove(item);
                            // 剩余合集
                            JSONArray jimgs = new JSONArray();
                            JSONArray jdds = new JSONArray();
                            Iterator<UploadBean> iterator2 = uploadBeans.iterator();
                            while (iterator2.hasNext()) {
                                UploadBean remainItem = iterator2.next();
                                jimgs.put(remainItem.getPath());
                                jdds.put(remainItem.getTimestamp());
                            }
                            // 更新剩余图片数据
                            DbManager.orderStateStore.saveUpload(dbId, shipId, jimgs.toString(), jdds.toString(), 0);
                        } else {
                            // 记录上传失败的图片
                            errImgs.put(item2Upload.getPath());
                            errDates.put(item.getTimestamp());
                        }
                    } else {
                        // 记录上传失败的图片
                        errImgs.put(item2Upload.getPath());
                        errDates.put(item.getTimestamp());
                    }
                } else {// 图片不存在 , 直接按照上传成功计算
                    // 上传成功, 删除本地uploadBean
                    uploadBeans.remove(item);
                    // 剩余合集
                    JSONArray jimgs = new JSONArray();
                    JSONArray jdds = new JSONArray();
                    Iterator<UploadBean> iterator2 = uploadBeans.iterator();
                    while (iterator2.hasNext()) {
                        UploadBean remainItem = iterator2.next();
                        jimgs.put(remainItem.getPath());
                        jdds.put(remainItem.getTimestamp());
                    }
                    // 更新剩余图片数据
                    DbManager.orderStateStore.saveUpload(dbId, shipId, jimgs.toString(), jdds.toString(), 0);
                }
            }
            // Empty only when every image was either sent or missing.
            if (errImgs.length() == 0) {// 全部上传成功
                DbManager.orderStateStore.deleteUpload(dbId);
                // 检查更新本地待送货任务状态
                DbManager.noNetShippingDao.updateState(shipId, "2");
                UploadServer.notifyFinished(context, shipId);
            } else {// 部分或全部上传失败
                // This overwrites the record with just the failed images and flag 1, so the next
                // resend retries only those.
                DbManager.orderStateStore.saveUpload(dbId, shipId, errImgs.toString(), errDates.toString(), 1);
                UploadServer.notifyFailed(context, shipId, errImgs.length());
                for (int i = 0; i < errImgs.length(); i++) {
                    try {
                        String imgPath = errImgs.getString(i);
                        String date = errDates.getString(i);
                        DbManager.imageUploadCache.saveUploadImage(shipId, imgPath, date);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // Two tasks are equal when their constructor dbId values match, regardless of the payload.
        return o != null && o instanceof UploadTask && TextUtils.equals(dbId, ((UploadTask) o).dbId);
    }
}
