package com.priletor.saas.driver.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.activity.UploadPhotosActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the proof-photo tests share: the camera's photo, the system running UploadServer for the
 * intents the app starts it with, the network going away and coming back, list rows.
 */
public final class ProofSteps {

    /** When the camera took its photos (EXIF DateTime, local time). */
    public static final String TAKEN_AT = "2024:05:01 10:20:30";

    private static UploadServer service;
    private static int startId;
    private static final Set<String> uploadsStarted = new HashSet<>();
    private static int uploadsReported;
    private static ProxySelector original;
    private static volatile boolean unreachable;

    private ProofSteps() {
    }

    /**
     * Called once the test's own setup calls are made: the camera allowed, the media store there,
     * no running service, the network up and the device's rules on. Every OkHttp client built from
     * now on asks this selector for its route: it refuses while the device is offline and, as
     * Android does, on the main thread.
     */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        service = null;
        startId = 0;
        uploadsStarted.clear();
        uploadsReported = 0;
        unreachable = false;
        if (original == null) {
            original = ProxySelector.getDefault();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    throw new android.os.NetworkOnMainThreadException();
                }
                if (unreachable) {
                    throw new IllegalStateException("no network");
                }
                return original.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                original.connectFailed(uri, sa, ioe);
            }
        });
    }

    /** Called after each test. */
    public static void restore() {
        if (original != null) {
            ProxySelector.setDefault(original);
        }
    }

    /** Whether requests reach the backend, whatever the device reports. */
    public static void setReachable(boolean reachable) {
        unreachable = !reachable;
    }

    /** The device loses (false) or gets back (true) its network. */
    public static void setOnline(boolean online) {
        setReachable(online);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Like the system: the intents the app started UploadServer with go to its one instance, in
     * order, while the uploads they started run on.
     */
    public static UploadServer runUploadServer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!UploadServer.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(UploadServer.class, intent).create().get();
            }
            String todo = intent.getStringExtra("todo");
            if ("start".equals(todo)) {
                uploadsStarted.add(intent.getStringExtra("dbId"));
            }
            uploadsReported += "finish".equals(todo) || "err".equals(todo) ? 1 : 0;
            service.onStartCommand(intent, 0, ++startId);
        }
        return service;
    }

    /** Runs UploadServer; true once each record it was asked to upload has reported its outcome. */
    public static boolean uploadsDone() {
        runUploadServer();
        return !uploadsStarted.isEmpty() && uploadsReported >= uploadsStarted.size();
    }

    /**
     * Taps the upload screen's add slot; the camera app the picker's intent opens writes its photo
     * where asked (with the EXIF date a camera writes) and returns OK.
     */
    public static File addPhoto(UploadPhotosActivity upload) throws IOException {
        RecyclerView grid = (RecyclerView) upload.findViewById(R.id.recyclerView);
        row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.add).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, TAKEN_AT);
        exif.saveAttributes();
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** Taps upload and confirms; the screen closes once the photos are queued. */
    public static void confirmUpload(UploadPhotosActivity upload) throws InterruptedException {
        upload.findViewById(R.id.upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && !upload.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the upload screen is still open", upload.isFinishing());
    }

    /** The text of the tip popup shown last, or null when none was shown. */
    public static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.numTextView)).getText().toString();
    }

    /** The screen the app started last, created and resumed, with its controller to pause and resume it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The list's row at the adapter position, laid out as on a screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The first shown view with this id under the root. */
    public static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's media store as far as starting the camera needs it: the system turns the
     * picker's file uri into a media uri (MediaStore.scanFile); this one keeps the file's uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
