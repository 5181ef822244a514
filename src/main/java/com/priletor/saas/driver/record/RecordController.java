package com.priletor.saas.driver.record;

import android.os.AsyncTask;
import android.util.Log;

import com.priletor.saas.driver.asyn.RecordLocationTask;
import com.priletor.saas.driver.asyn.RecordTask;

import java.io.File;

public class RecordController {

    private static RecordController instance;

    private boolean recording = false;
    private RecordItem currentRecord;
    private com.czt.mp3recorder.MP3Recorder recorder;

    public static synchronized RecordController getInstance() {
        if (instance == null) {
            RecordLogger.log("create a new RecordManager");
            instance = new RecordController();
        }

        return instance;
    }

    /**
     * Does nothing unless a recording is active. Both alarms are cancelled first, so a pending
     * timeout cannot fire against a recording that has already ended.
     */
    public synchronized void stopRecording(final RecordLocationTask.OnRecordLocated callback, final boolean success) {
        RecordLogger.log("\r\n stop record, is" + (recording ? " " : " not ") + "in recording");
        if (recording) {
            recording = false;
            RecordScheduler.getInstance().cancelNotification();
            RecordScheduler.getInstance().cancelStop();
            if (recorder != null) {
                recorder.stop();
                RecordLogger.log("recorder is stopped");
                recorder = null;
            }

            if (currentRecord != null) {
                RecordLogger.log(currentRecord.getFileName() + " 生成结束录音记录...");
                // The record is stored and uploads are triggered only after the location task
                // reports back. Nothing is saved before that.
                RecordLocationTask task = new RecordLocationTask(currentRecord);
                task.setListener(new RecordLocationTask.OnRecordLocated() {
                    @Override
                    public void onLocated(RecordItem record) {
                        RecordLogger.log(currentRecord.getFileName() + "记录生成成功...");
                        if (!success) {
                            // An abnormal stop, such as the service timeout, marks the record 4. A
                            // normal stop marks it 2.
                            record.setStatus(4);
                        } else {
                            record.setStatus(2);
                        }
                        RecordStore.getInstance().add(record);
                        if (callback != null) {
                            callback.onLocated(record);
                        }

                        RecordScheduler.getInstance().uploadPending();
                    }
                });

                task.execute(0);
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public RecordItem getCurrentRecord() {
        return currentRecord;
    }

    /**
     * Only one recording at a time; a second call gets error code 1. The flag is set before the
     * async RecordTask runs, so calls made while it is still running are also rejected.
     */
    public synchronized void startRecording(final String carNo, final String plate, final String driverPhone, final String driverName, final String shippingId, final String shippedId, final RecordTask.RecordListener callback) {
        if (recording) {
            if (callback != null) {
                callback.onError(1, "当前有正在进行的录音");
            }
        } else {
            recording = true;
            RecordTask task = new RecordTask(carNo, plate, driverPhone, driverName);
            task.setListener(new RecordTask.RecordListener() {
                @Override
                public void onError(int code, String msg) {
                    recording = false;
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }

                @Override
                public void onSaved(RecordItem item) {
                    if (item != null) {
                        currentRecord = item;
                        startEncoding(item,shippingId,shippedId,callback);
                    } else {
                        onError(2, "录音初始化失败");
                    }
                }
            });

            task.execute(0);
        }
    }

    private synchronized void startEncoding(RecordItem item, String shippingId, String shippedId, RecordTask.RecordListener callback) {
        if (!recording) {
            return;
        }
        try {
            // Any earlier recorder is stopped first so that two recorders never write at the same
            // time.
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            recorder = new com.czt.mp3recorder.MP3Recorder(new File(item.getFilePath()));
            recorder.start();

            StartCheckTask checkTask = new StartCheckTask(item,shippingId,shippedId,callback);
            checkTask.execute(0);
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (callback != null) {
                // Error code 2 means the recorder failed to start. Code 1 is used for a recording
                // already in progress and for an empty file.
                callback.onError(2, "录音初始化失败：" + e.getMessage());
            }
        }

    }

    /**
     * Checks that the recorder is really writing data. An empty file after one second is taken to
     * mean the microphone permission is missing.
     */
    private class StartCheckTask extends AsyncTask<Object, Void, Boolean> {
        private RecordItem item;
        private RecordTask.RecordListener callback;
        private String shippingId;
        private String shippedId;

        StartCheckTask(RecordItem item, String shippingId, String shippedId, RecordTask.RecordListener callback) {
            this.item = item;
            this.shippingId = shippingId;
            this.shippedId = shippedId;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            //检查录音文件是否为空文件
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            File file = new File(item.getFilePath());
            long length = file.length();
            Log.e("RecordLog", " file length:" + length);
            return (length != 0);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Nothing here runs once this recording has ended. The callback is optional.
            if (recording && currentRecord == item) {
                if (success) {
                    // The notification fires 45 minutes in and the hard stop 60 minutes in. The
                    // notification then re-arms the stop for 15 minutes later, which is the same
                    // 60-minute mark.
                    RecordScheduler.getInstance().scheduleNotification(45 * 60 * 1000, shippingId, shippedId);
                    RecordScheduler.getInstance().scheduleStop(60 * 60 * 1000);
                    RecordLogger.log("开始设置录音计时,15分钟后弹通知提醒");
                    if (callback != null) {
                        callback.onSaved(item);
                    }
                } else {
                    // The empty recording is dropped, including its file, and the controller is
                    // freed for a new start.
                    recording = false;
                    if (recorder != null) {
                        recorder.stop();
                        recorder = null;
                    }
                    RecordStore.getInstance().delete(item);
                    if (callback != null) {
                        callback.onError(1, "您的录音权限可能没有打开，去设置-应用-司机助手-权限中开启录音权限,以正常使用应用");
                    }
                }
            }
        }
    }

}
