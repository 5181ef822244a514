/*
 * Uploads the pending records from RecordStore one at a time, moving through the list only when
 * the listener reports a result for the current record. For each record, uploadRecord may start a
 * RecordScheduler call and, separately, an OssUploadTask for its file. The listener callbacks then
 * advance currentIndex, retry the same record, or run onFinish when the list runs out. saveRecord
 * keeps RecordStore in step with each record's two flags.
 */
package com.priletor.saas.driver.record;

import android.content.Context;
import android.util.Log;

import com.priletor.saas.driver.asyn.OssUploadTask;

import java.io.File;
import java.util.ArrayList;

public class RecordUploader {

    private Context context;
    private Runnable onFinish;
    /**
     * Snapshot of RecordStore's pending list taken by startUpload; the listener reads it by
     * currentIndex.
     */
    private ArrayList<RecordItem> records;
    /**
     * Position of the record being uploaded; only the listener callbacks advance it.
     */
    private int currentIndex = 0;
    /**
     * Failures of the current record so far, reset to zero whenever the index moves on.
     */
    private int retryCount = 0;

    public RecordUploader(Context context, Runnable onFinish) {
        this.context = context;
        this.onFinish = onFinish;
    }

    /**
     * Removes the record only when both uploaded and addTap are set, and otherwise adds it back.
     * For example, if the file finishes before the RecordScheduler callback, the record stays
     * stored until that callback saves it again and it is deleted.
     */
    private void saveRecord(RecordItem recordItem) {
        if (recordItem != null) {
            if (recordItem.isUploaded() && recordItem.isAddTap()) {
                RecordStore.getInstance().delete(recordItem);
            } else {
                RecordStore.getInstance().add(recordItem);
            }
        }
    }

    private void uploadRecord(final RecordItem item) {
        if (!item.isAddTap()) {
            // Runs alongside the file upload below, and its completion never calls the listener;
            // on a retry it is started again if addTap is still false.
            RecordScheduler.getInstance().uploadRecord(item, new Runnable() {
                @Override
                public void run() {
                    item.setAddTap(true);
                    saveRecord(item);
                }
            });
        }

        File file = new File(item.getFilePath());
        if (item.isUploaded()) {
            Log.e("lhz", "文件：" + item.getFileName() + "已上传过，跳过");
            listener.onUploadSuccess(item);
        } else {
            new OssUploadTask(context, file, item.getMp3FileName(), true, new OssUploadTask.UploadCallback() {
                @Override
                public void onSuccess() {
                    listener.onUploadSuccess(item);
                }

                @Override
                public void onFailure() {
                    listener.onUploadFailure(item);
                }

                @Override
                public void onFileMissing() {
                    // A missing file counts as success, so the record is marked uploaded and the
                    // queue moves on instead of retrying.
                    listener.onUploadSuccess(item);
                }
            }).execute(0);
        }
    }

    /**
     * Reads the pending list and uploads the record at currentIndex; the listener callbacks drive
     * the remaining records.
     */
    public void startUpload() {
        records = RecordStore.getInstance().getPendingRecords();
        if (records == null) {
            onFinish.run();
        } else {
            RecordItem recordItem = records.get(currentIndex);
            Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + recordItem.getFileName() + " 开始上传");
            uploadRecord(recordItem);
        }
    }

    private UploadListener listener = new UploadListener() {
        @Override
        public void onUploadSuccess(RecordItem item) {
            Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + item.getFileName() + " 上传成功");
            item.setUploaded(true);
            saveRecord(item);
            currentIndex++;
            retryCount = 0;
            if (currentIndex < records.size()) {
                RecordItem recordItem = records.get(currentIndex);
                Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + recordItem.getFileName() + " 开始上传");
                uploadRecord(recordItem);
            } else {
                Log.e("lhz", "上传结束");
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }

        @Override
        public void onUploadFailure(RecordItem item) {
            // retryCount starts at 0, so the first and second failures give 1 and 2 and retry the
            // same record, while the third gives 3 and moves on: each record gets three attempts.
            retryCount++;
            // after three failed attempts the record is skipped
            if (retryCount >= 3) {
                Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + item.getFileName() + " 重传失败,,,开始上传下一条记录");
                currentIndex++;
                retryCount = 0;
                if (currentIndex < records.size()) {
                    RecordItem recordItem = records.get(currentIndex);
                    Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + recordItem.getFileName() + " 开始上传");
                    uploadRecord(recordItem);
                } else {
                    Log.e("lhz", "上传结束");
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            } else {
                Log.e("lhz", "第" + (currentIndex + 1) + "条记录:" + item.getFileName() + " 上传失败,,,开始第" + retryCount + "次重传");
                uploadRecord(item);
            }
        }
    };

    public interface UploadListener {
        void onUploadSuccess(RecordItem record);

        void onUploadFailure(RecordItem record);
    }
}
