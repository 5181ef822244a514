/*
 * Uploads one receipt image as a multipart POST to order/receipt/updateproof under
 * ConfigProvider's base URL, returning the response body text or null. PNG and JPEG files larger
 * than 512 KB are first decoded and scaled so their longer side is at most 1920 px. They are then
 * re-encoded at quality 50 over the original file, in place. Each call builds its own OkHttpClient
 * and runs the request synchronously with the BaseApplication token header, so callers must be off
 * the Android main thread.
 */
package com.priletor.saas.driver.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.tool.ConfigProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 客户签收单图片上传
 */
public class ReceiptUploader {

    /**
     * Built once at class initialisation, so a base URL that changes later is not picked up.
     */
    private static final String proofUrl = ConfigProvider.getApiBaseUrl() + "order/receipt/updateproof";

    private static Bitmap scaleDown(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 4000x3000 image gives fac = 4000 / 1920 ≈ 2.083, so dw = 1920 and dh = 1440.
        // At or below 1920 px, fac stays 1 and the copy keeps its size.
        int maxLength = Math.max(w, h);
        float fac = 1;
        if (maxLength > 1920) {
            fac = maxLength / 1920f;
        }
        int dw = (int) (w / fac);
        int dh = (int) (h / fac);
        Logger.log("tester", "dw == " + dw);
        Logger.log("tester", "dh == " + dh);
        Bitmap b = Bitmap.createBitmap(dw, dh, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        Rect d = new Rect(0, 0, dw, dh);
        c.drawBitmap(bitmap, null, d, null);
        // The input bitmap is recycled here, so callers must not touch it after scaleDown returns.
        bitmap.recycle();
        return b;
    }

    /**
     * 该上传工具中压缩图片会修改系统相册中的图片
     */
    public static String upload(String shipId, File item, String timestamp) {
        if (item == null) {
            return null;
        }
        String name = item.getName();
        // Returns null for a name without a dot or with an extension other than png, jpg or jpeg.
        // The extension is everything after the last dot, so "a.b.jpg" gives "jpg".
        if (!name.contains(".")) {
            return null;
        }
        String postFix = name.substring(name.lastIndexOf(".") + 1);
        // Logs the size in megabytes (bytes / 1024 / 1024) before compression, for comparison with
        // the log after it.
        Logger.log("tester", "pre file size == " + ((float) item.length()) / 1024 / 1024);
        MediaType mediaType = null;
        if ("png".equalsIgnoreCase(postFix)) {
            mediaType = MediaType.parse("image/png");
            compressPng(item);
        } else if ("jpg".equalsIgnoreCase(postFix) || "jpeg".equalsIgnoreCase(postFix)) {
            mediaType = MediaType.parse("image/jpeg");
            compressJpeg(item);
        } else {
            return null;
        }
        Logger.log("tester", "after file size == " + ((float) item.length()) / 1024 / 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 120000 ms is two minutes each for connect, read and write.
        builder.connectTimeout(120000, TimeUnit.MILLISECONDS);
        builder.readTimeout(120000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        MultipartBody body =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("shipping_order_id", shipId)
                        .addFormDataPart("proof_time", TextUtils.isEmpty(timestamp) ? "" : timestamp)
                        .addFormDataPart("image", item.getName(), RequestBody.create(mediaType, item))
                        .build();
        Request request = new Request.Builder()
                .url(proofUrl)
                .header("token", BaseApplication.getInstance().getToken())
                .post(body)
                .build();
        try {
            // On a 2xx response the body text is returned. On any other status the response is
            // logged, closed and null is returned, and a thrown exception also leads to null.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                Logger.log("tester", "resp == " + response.message());
                Logger.log("tester", "code == " + response.code());
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void compressPng(File item) {
        try {
            // 512 * 1024 = 524288 bytes; files at or under this size are uploaded unchanged.
            if (item.length() > 512 * 1024) {
                String imgPath = item.getPath();
                // BitmapFactory.decodeFile returns null for an undecodable file. scaleDown then
                // throws before the output stream is opened, the catch below swallows it and the
                // file stays as it was.
                Bitmap image = BitmapFactory.decodeFile(imgPath);
                // 控制在1920以内
                Bitmap newBitmap = scaleDown(image);
                // Opening the stream truncates the original file before the new image is written.
                FileOutputStream out = new FileOutputStream(item);
                try {
                    // PNG is lossless, so the quality value 50 has no effect on the output here.
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                } finally {
                    out.close();
                }
                newBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void compressJpeg(File item) {
        try {
            if (item.length() > 512 * 1024) {
                String imgPath = item.getPath();
                Bitmap image = BitmapFactory.decodeFile(imgPath);
                // 控制在1920以内
                Bitmap newBitmap = scaleDown(image);
                FileOutputStream out = new FileOutputStream(item);
                try {
                    // Same flow as compressPng, but quality 50 does reduce JPEG size.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                } finally {
                    out.close();
                }
                newBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
