/*
 * Reacts to connectivity changes by pushing out work that was stored while offline. On connect, it
 * resets the retry lists and starts two database loaders. One sends each saved Lakala payment,
 * deleting its row on success. The other uploads each pending receipt image on its own thread, one
 * second apart, retrying failures. On disconnect, it cancels the loader and tasks held in the
 * fields. In both cases RecordScheduler.uploadPending runs last. The receiver's fields are shared
 * between the broadcast and the nested tasks' callbacks.
 */
package com.priletor.saas.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.UploadImageBean;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.record.RecordScheduler;
import com.priletor.saas.driver.tool.AlarmScheduler;
import com.priletor.saas.driver.upload.LakalaCallbackService;
import com.priletor.saas.driver.upload.ReceiptUploader;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 网络状态改变广播类
 */
public class NetConnectedReceiver extends BroadcastReceiver {
	/**
	 * The next three fields hold only the most recently created loader or task, so a disconnect
	 * can cancel only those.
	 */
	private UploadImagesLoader imagesLoader;
	private ConfirmUploadTask confirmTask;
	private UploadImageTask imageUploadTask;
	/**
	 * Retry counters are stored as decimal strings and indexed by the position the order or image
	 * had in its list. Both lists are replaced on every connect, so counts restart at zero.
	 */
	private ArrayList<String> orderRetryCounts;
	private ArrayList<String> imageRetryCounts;
	/**
	 * Refreshed on every broadcast; LakalaOrdersLoader uses it to schedule the callback service.
	 */
	private Context appContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {// 网络连接上
			Logger.log("网络连接接上");
			orderRetryCounts = new ArrayList<String>();
			imageRetryCounts = new ArrayList<String>();
			new LakalaOrdersLoader().start();
			imagesLoader = new UploadImagesLoader();
			imagesLoader.start();
		}else{
			Logger.log("网络断开了");
			if(imagesLoader != null){
				imagesLoader.cancel();
			}
			if(confirmTask != null){
				confirmTask.cancel();
			}
			if(imageUploadTask != null){
				imageUploadTask.cancel();
			}
		}
		// Runs on both connect and disconnect, after the branch above.
		RecordScheduler.getInstance().uploadPending();
	}
	private class LakalaOrdersLoader extends AsyncJob {

		@Override
		public void onResult(Object result) {
			ArrayList<LakalaSuccessOrder> successOrders = (ArrayList<LakalaSuccessOrder>) result;
			uploadLakalaOrders(successOrders);
		}

		public void uploadLakalaOrders(ArrayList<LakalaSuccessOrder> successOrders) {
			// 离线支付成功的订单进行后台上传
			if (successOrders != null && successOrders.size() > 0) {
				for (int i = 0; i < successOrders.size(); i++) {
					startPaymentUpload(successOrders.get(i));
				}
				// Scheduled once, after all payment uploads have been started, and only when at
				// least one saved order exists.
				AlarmScheduler.scheduleService(LakalaCallbackService.class,appContext, 60000L,9000);
			}
		}

		@Override
		public Object compute() {
			return getSuccessOrders();
		}

		public ArrayList<LakalaSuccessOrder> getSuccessOrders() {
			return DbManager.lakalaOrderDao.queryAll();
		}
	}
	/**
	 * The order id is kept for the database delete on success but is not sent to notifyLakala.
	 */
	private void startPaymentUpload(LakalaSuccessOrder order) {
		PaymentUploadTask uploadTask = new PaymentUploadTask(BaseApplication.getInstance(),
				order.getDetailId(), order.getTransId(), order.getMoney(),
				order.getStatus(), order.getOrderId(),
				order.getAddressId(), order.getPosition());
		uploadTask.start();
	}
	/**
	 * The index must already have an entry in orderRetryCounts, or get throws. A new Handler posts
	 * to the looper of the calling thread, so the caller needs one.
	 */
	private void scheduleConfirmRetry(final ConfirmUploadTask task,final String shipId,final int index) {
		if(task != null){
			task.cancel();
		}
		int retryCount = Integer.valueOf(orderRetryCounts.get(index));
		orderRetryCounts.set(index,String.valueOf(retryCount + 1));
		Logger.log(shipId + "重试次数" + orderRetryCounts.get(index));
		// The counter reaches 1 after the first failure and retries continue while it stays below
		// 10. If attempts 1 to 10 all fail, the tenth makes it 10 and retrying stops, for at most
		// ten attempts two minutes apart.
		if(Integer.valueOf(orderRetryCounts.get(index)) < 10){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					confirmTask = new ConfirmUploadTask(BaseApplication.getInstance(),shipId,index);
					confirmTask.start();
				}
			}, 1000 * 60 * 2);
			
		}
	}
	private void scheduleImageRetry(final UploadImageTask task,final UploadImageBean bean,final int index) {
		if(task != null){
			task.cancel();
		}
		int retryCount = Integer.valueOf(imageRetryCounts.get(index));
		imageRetryCounts.set(index,String.valueOf(retryCount + 1));
		Logger.log(bean.getImages() + "重试次数" + imageRetryCounts.get(index));
		// Same rule as for confirmations: at most ten attempts per image, two minutes apart,
		// counted per list index.
		if(Integer.valueOf(imageRetryCounts.get(index)) < 10){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					imageUploadTask = new UploadImageTask(BaseApplication.getInstance(),bean,index);
					imageUploadTask.start();
				}
			}, 1000 * 60 * 2);
			
		}
	}
	private class PaymentUploadTask extends BaseNetTask {
		String transId;
		String detailId;
		String money;
		String status;
		String orderId;
		String addressId;
		String position;
		public PaymentUploadTask(Context context, String detailId,
								 String transId, String money, String status, String orderId,
								 String addressId, String position) {
			super(context, false, false);
			this.detailId = detailId;
			this.transId = transId;
			this.money = money;
			this.status = status;
			this.orderId = orderId;
			this.addressId = addressId;
			this.position = position;
		}

		private void markOrderUploaded() {
			// Deleting the row keeps the order from being sent again on the next connect. On
			// failure the row stays and is retried then.
			DbManager.lakalaOrderDao.delete(orderId);
		}

		public void onPaymentSuccess(int key,
				ResponseState data) {
			markOrderUploaded();
			Logger.log("网络连接上,订单" + orderId + "上传成功");
		}

		@Override
		public HttpResponse<ResponseState> doInBackground() {
			return ApiClient.notifyLakala(detailId, transId, money, status,
					addressId, position);
		}

		@Override
		public void onPostExecute(int key,
				BaseBean data) {
			onPaymentSuccess(key, (ResponseState) data);
		}

		@Override
		public void netErr(int key, String value) {
			// Only logs after the default handling; the order row stays in the database.
			super.netErr(key, value);
			Logger.log("广播中,上传支付结果失败");
		}
	}

	/**
	 * 获取所有待上传的图片
	 */
	private class UploadImagesLoader extends AsyncJob{
		@Override
		public void onResult(Object result) {
			ArrayList<UploadImageBean> images = (ArrayList<UploadImageBean>) result;
			startImageUploads(images);
		}
		
		public void startImageUploads(final ArrayList<UploadImageBean> images) {
			if(images != null && images.size() > 0){
				for (int i = 0; i < images.size(); i ++) {
					// The counter is added before the thread starts, so the index a retry looks up
					// already exists.
					imageRetryCounts.add("0");
					final int index = i;
					new Thread(new Runnable() {
						@Override
						public void run() {
							imageUploadTask = new UploadImageTask(BaseApplication.getInstance(),images.get(index),index);
							imageUploadTask.run();
						}
					}).start();
					try {
						// Spaces the start of each upload thread one second apart, so the loop
						// blocks whatever thread calls onResult for about one second per image.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		@Override
		public Object compute() {
			return getPendingImages();
		}
		public ArrayList<UploadImageBean> getPendingImages() {
			return DbManager.imageUploadCache.listUploadImages();
		}
	}

	/**
	 * 上传当前图片
	 */
	private class UploadImageTask extends AsyncJob{
		private UploadImageBean bean;
		private int index;
		public UploadImageTask(Context context,UploadImageBean bean,int index){
			this.bean = bean;
			this.index = index;		
		}
		@Override
		public void onResult(Object result) {
			String response = (String) result;
			handleUploadResponse(response);
		}

		public void  handleUploadResponse( String response){
			// Success is found by looking for the substring "\"ret\":0," in the raw response text
			// rather than by parsing it. The cached image, the ship's stored upload rows and the
			// offline shipping state (set to "2") are updated only on success.
			if (response != null && response.contains("\"ret\":0,")){
				Logger.log(bean.getImages()+"上传图片成功");
				DbManager.imageUploadCache.deleteUploadImage(bean.getImages());
				DbManager.orderStateStore.deleteUploadsByShipId(bean.getShipId());
				DbManager.noNetShippingDao.updateState(bean.getShipId(),"2");
			}else {
				Logger.log(bean.getImages()+"上传图片失败");
				scheduleImageRetry(this,bean,index);
			}
		}
		@Override
		public Object compute() {
			return uploadImage();
		}
		public String uploadImage() {
			File file = new File(bean.getImages());
			if (file.exists()){
				return ReceiptUploader.upload(bean.getShipId(), file,bean.getTimestamp());
			} else {
				// A missing file yields this non-JSON text, which fails the check above and goes
				// into the retry path like a network failure.
				return "图片不存在";
			}
		}
	}
	private class ConfirmUploadTask extends BaseNetTask {
		private String label;
		private int retryIndex;

		public ConfirmUploadTask(Context context, String label,int retryIndex) {
			super(context, false,true,true);
			this.label = label;
			this.retryIndex = retryIndex;
		}

		public void onConfirmSuccess(int key, ResponseState data) {
			Logger.log(label + "确认送达上传成功");
		}

		@Override
		public HttpResponse<ResponseState> doInBackground() {
			Logger.log("开始上传确认送达信息");
			// The label is sent as the ship id; the other three arguments are null.
			return ApiClient.confirmPrepay(label,null,null,null);
		}

		@Override
		public void onPostExecute(int key,
				BaseBean data) {
			onConfirmSuccess(key, (ResponseState) data);
		}

		@Override
		public void netErr(int key, String value) {
			Logger.log(label + "确认送达上传失败");
			// Network errors, empty data and null responses all route to scheduleConfirmRetry with
			// the same ship id and index.
			scheduleConfirmRetry(this, label,retryIndex);
		}

		@Override
		public void dataNull(int key, String value) {
			Logger.log(label + "确认送达上传失败");
			scheduleConfirmRetry(this, label, retryIndex);
		}

		@Override
		public void netNull() {
			Logger.log(label + "确认送达上传失败");
			scheduleConfirmRetry(this, label, retryIndex);
		}
	}
}
