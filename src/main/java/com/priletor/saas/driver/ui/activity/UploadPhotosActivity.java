/*
 * Collects photos for one shipment, taken with the camera or restored from a saved draft, and
 * queues them for upload. onCreate reads the shipment id and the no-network flag, builds the grid,
 * and runs DraftLoadTask to put draft photos at the front of uploadBeans. The add tile checks the
 * camera permission before opening the camera, and each result changes uploadBeans and calls
 * refreshUi. Confirming upload runs UploadTask, which writes the paths and timestamps to the local
 * stores, hands the job to UploadServer and closes with RESULT_OK.
 */
package com.priletor.saas.driver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elianshang.photopicker.PhotoPicker;
import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.HashUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.PhotoListAdapter;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.bean.UploadAtom;
import com.priletor.saas.driver.bean.UploadBean;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.priletor.saas.driver.upload.UploadServer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotosActivity extends AppCompatActivity implements View.OnClickListener, PhotoListAdapter.OnAddClickListener {

    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private View uploadButton;

    private PhotoListAdapter photoAdapter;

    private String shipId;

    /**
     * Photos in display order, each a path plus a timestamp that may be null until upload.
     */
    private ArrayList<UploadBean> uploadBeans;
    /**
     * Path view of uploadBeans; getPathList rebuilds this one instance on each call, so the
     * adapter always holds the same list object.
     */
    private ArrayList<String> pathList;

    private PhotoPicker photoPicker;
    /**
     * Set when an UploadTask is built and cleared in its onResult, so a repeated confirm does not
     * start a second task.
     */
    private boolean uploading;
    /**
     * From the "nonet" extra set by startNoNet; it decides which draft is loaded, whether that
     * draft is deleted, and whether leaving asks for confirmation.
     */
    private boolean noNet = false;

    /**
     * requestType 0 is the first attempt from the add tile; 1 is the re-check after the system
     * permission dialog. Below Android M, or when the permission is already granted, it goes
     * straight to openCamera. On M and later without a grant, type 0 shows an explanation dialog
     * first only when shouldShowRequestPermissionRationale returns false, then requests code 0;
     * type 1 offers the settings screen or leaving.
     */
    private void checkCameraPermission(int requestType) {
        int sdk = 0;
        try {
            // Stays 0 if this fails, which takes the pre-M branch and opens the camera without
            // asking.
            sdk = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdk >= Build.VERSION_CODES.M) {
            if (requestType == 0 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showSingleButtonDialog(this, "扫描条形码功能需要申请相机权限", "知道了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UploadPhotosActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                                }
                            }, false);
                } else {
                    ActivityCompat.requestPermissions(UploadPhotosActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                }

            } else if (requestType == 1 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The first text and listener fill the dialog's negative button, the second pair
                // its positive one.
                showDualButtonDialog(this, "去设置-应用-司机MAX-权限中开启相机权限," +
                                "以正常扫描功能", "去设置", "退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system list of application settings.
                                Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                                startActivityForResult(intent, 11);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UploadPhotosActivity.this.finish();
                            }
                        }, false);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }


    public static void start(Activity activity, String shipId) {
        Intent intent = new Intent(activity, UploadPhotosActivity.class);
        intent.putExtra("shipId", shipId);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String shipId, int requestCode) {
        Intent intent = new Intent(activity, UploadPhotosActivity.class);
        intent.putExtra("shipId", shipId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * photoPicker is created here, so it exists before any camera intent, result or saved state
     * touches it.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        uploadButton = findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);
        photoPicker = new PhotoPicker(this);
    }


    public static void startNoNet(Activity activity, String shipId) {
        Intent intent = new Intent(activity, UploadPhotosActivity.class);
        intent.putExtra("shipId", shipId);
        intent.putExtra("nonet", true);
        activity.startActivity(intent);
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadPhotosActivity.this.onBackPressed();
            }
        });
    }

    private void initRecycler() {
        // Created before the adapter is fed, so getPathList starts from an empty list.
        uploadBeans = new ArrayList<>();
        photoAdapter = new PhotoListAdapter(this);
        photoAdapter.setOnAddClickListener(this);
        photoAdapter.setPhotos(getPathList());
        recyclerView.setAdapter(photoAdapter);
        // Three photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, DensityUtil.dip2px(this, 10),
                R.color.transparent));
    }

    private ArrayList<String> getPathList() {
        if (pathList == null) {
            pathList = new ArrayList<>();
        }
        pathList.clear();
        for (UploadBean u : uploadBeans) {
            pathList.add(u.getPath());
        }
        return pathList;
    }

    private void refreshUi() {
        photoAdapter.setPhotos(getPathList());
        photoAdapter.notifyDataSetChanged();
        // The upload button is enabled only while there is at least one photo.
        uploadButton.setEnabled(uploadBeans != null && uploadBeans.size() > 0);
    }

    private void openCamera() {
        try {
            Intent intent = photoPicker.getTakePhotoIntent();
            // Request code 1 marks a camera result in onActivityResult.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure to build or launch the capture intent shows the no-camera message
            // instead.
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public AlertDialog showSingleButtonDialog(Activity activity, String message,
                                              String positiveButton, DialogInterface.OnClickListener positiveOnClickListener, boolean outside) {
        // Returns null and shows nothing when the activity is gone or finishing, so callers must
        // accept a null dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, positiveOnClickListener);
        // With outside false the dialog cannot be dismissed by back or an outside tap.
        builder.setCancelable(outside);
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    public AlertDialog showDualButtonDialog(Activity activity, String message,
                                            String negativeButton, String positiveButton,
                                            DialogInterface.OnClickListener negativeOnClickListener,
                                            DialogInterface.OnClickListener positiveOnClickListener,
                                            boolean outside) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButton, negativeOnClickListener).
                setPositiveButton(positiveButton, positiveOnClickListener);
        builder.setCancelable(outside);
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    @Override
    public void onAddClick() {
        checkCameraPermission(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, including a cancelled camera shot.
        if (resultCode == RESULT_OK) {
            // Rebuilds uploadBeans in the order of the returned paths, keeping each path's old
            // timestamp: the inner loop keeps the timestamp of the last bean with that path, else
            // null. With beans (a, t1) and (b, null), a result [a] gives (a, t1) and [b] gives (b,
            // null); paths left out are dropped.
            if (requestCode == 2) {
                ArrayList<String> pathList = data.getStringArrayListExtra("preview_result");
                ArrayList<UploadBean> copyList = new ArrayList<>();
                copyList.addAll(uploadBeans);
                uploadBeans.clear();
                for (String p : pathList) {
                    String timestamp = null;
                    for (UploadBean u : copyList) {
                        timestamp = p.equals(u.getPath()) ? u.getTimestamp() : timestamp;
                    }
                    uploadBeans.add(new UploadBean(p, timestamp));
                }
                refreshUi();
            } else if (requestCode == 1) {
                // The photo is added only when the picker holds a path for the shot; its timestamp
                // stays null and is filled from EXIF at upload.
                if (photoPicker.getCurrentPhotoPath() != null) {
                    photoPicker.onPhotoTaken();
                    uploadBeans.add(new UploadBean(photoPicker.getCurrentPhotoPath(), null));
                    refreshUi();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with photos asks for confirmation; in no-network mode, or with no photos, the
        // screen just closes.
        if (uploadBeans != null && uploadBeans.size() > 0 && !noNet) {
            DialogUtils.showTwoButtonDialog(this, "确认退出上传凭证？", "取消", "确认", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UploadPhotosActivity.this.finish();
                }
            }, true);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == uploadButton) {
            DialogUtils.showTwoButtonDialog(this, "确认上传凭证？", "取消", "确认", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // uploading is already true after the first confirm, because the task
                    // constructor sets it before start, so a second confirm is skipped.
                    if (!uploading) {
                        new UploadTask().start();
                    }
                }
            }, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photos);
        shipId = getIntent().getStringExtra("shipId");
        noNet = getIntent().getBooleanExtra("nonet", false);
        initViews();
        initToolbar();
        initRecycler();
        // The draft task adds its photos to uploadBeans, so initRecycler must have created the
        // list first.
        new DraftLoadTask().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a DraftLoadTask that finishes after destruction skips refreshUi.
        photoAdapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks whatever the request code or outcome: a grant now opens the camera, a denial
        // offers the settings dialog.
        checkCameraPermission(1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Gives the picker back the state it wrote in onSaveInstanceState.
        photoPicker.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        photoPicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Photos are gathered into its own list in compute and merged into uploadBeans only in
     * onResult.
     */
    private class DraftLoadTask extends AsyncJob<Void, Void, Void> {
        private final ArrayList<UploadBean> loaded = new ArrayList<>();

        @Override
        public Void compute() {
            UploadAtom uploadAtom;
            // Normal mode takes the active draft and deletes it from the store at once, and
            // UploadTask later saves a new record; no-network mode reads the unfinished upload and
            // leaves it in place.
            if (!noNet) {
                uploadAtom = DbManager.orderStateStore.getActiveUploadByShipId(shipId);
            } else {
                uploadAtom = DbManager.orderStateStore.getUnfinishedUploadByShipId(shipId);
            }
            if (uploadAtom != null) {//有草稿
                if (!noNet) {
                    DbManager.orderStateStore.deleteUpload(uploadAtom.getDbId());
                }
                try {
                    // Images and timestamps are parallel JSON arrays, index i of one matching
                    // index i of the other; optString gives an empty string where the timestamp
                    // array is shorter.
                    JSONArray imgJson = new JSONArray(uploadAtom.getImages());
                    JSONArray dateJson = new JSONArray(uploadAtom.getTimestamp());
                    if (imgJson.length() > 0) {
                        for (int i = 0; i < imgJson.length(); i++) {
                            String path = imgJson.optString(i);
                            String timestamp = dateJson.optString(i);
                            File photoFile = new File(path);
                            // Paths whose file no longer exists are skipped along with their
                            // timestamps.
                            if (photoFile.exists()) {
                                loaded.add(new UploadBean(path, timestamp));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed array stops reading there; photos already collected stay in
                    // loaded.
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        public void onResult(Void aVoid) {
            // Inserted at the front, so draft photos come before any taken while the task ran.
            uploadBeans.addAll(0, loaded);
            if (photoAdapter != null) {
                refreshUi();
            }
        }
    }

    private class UploadTask extends AsyncJob<Void, Void, Void> {

        UploadTask() {
            // Set in the constructor, which runs in the click handler, so the flag is up before
            // the task starts.
            uploading = true;
        }

        @Override
        public Void compute() {
            JSONObject json = new JSONObject();
            JSONArray imgJson = new JSONArray();
            JSONArray dateJson = new JSONArray();
            try {
                String sId = shipId;
                // Record id for this upload, hashed from the nanosecond clock; it is saved with
                // the record and passed to UploadServer.
                String dbId = HashUtil.hash(String.valueOf(System.nanoTime()));
                for (UploadBean bean : uploadBeans) {
                    String path = bean.getPath();
                    String timestamp = bean.getTimestamp();
                    imgJson.put(path);
                    // Photos without a timestamp get one from the EXIF date, converted to whole
                    // seconds since the epoch, so 1234567890 ms becomes "1234567". If reading or
                    // parsing fails, the value is left as it was and still put at this index,
                    // keeping both arrays aligned.
                    if (TextUtils.isEmpty(timestamp)) {
                        try {
                            ExifInterface exif = new ExifInterface(path);
                            String exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME);
                            DateFormat sf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                            Date d = sf.parse(exifDate);
                            timestamp = String.valueOf(d.getTime() / 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dateJson.put(timestamp);
                }
                // The store gets the image list as a JSON string, while the object sent to
                // UploadServer carries the same arrays plus the shipment and record ids.
                String images = imgJson.toString();
                json.put("shipId", sId);
                json.put("dbId", dbId);
                json.put("images", imgJson);
                json.put("dates", dateJson);
                if (noNet) {
                    // In no-network mode every record for the shipment, including the one
                    // DraftLoadTask read, is removed before the new one is saved.
                    DbManager.orderStateStore.deleteUploadsByShipId(shipId);
                }
                // Clears this shipment's waiting images; other shipments' stay queued.
                DbManager.imageUploadCache.clearUploadImages(sId);
                // Saved with state 0 under dbId; the shipment's no-network row is then set to "1"
                // and the upload is started with the same dbId.
                DbManager.orderStateStore.saveUpload(dbId, sId, images, dateJson.toString(), 0);
                DbManager.noNetShippingDao.updateState(sId, "1");
                UploadServer.startUpload(UploadPhotosActivity.this, json.toString(), dbId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onResult(Void aVoid) {
            uploading = false;
            // Closes with RESULT_OK for a caller that used startForResult.
            setResult(RESULT_OK);
            finish();
        }
    }

}
