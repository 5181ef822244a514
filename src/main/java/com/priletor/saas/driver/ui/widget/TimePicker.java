/*
 * Two linked wheels let the user pick a day (today and the next two days) and a half-hour slot
 * within it. onFinishInflate inflates the wheels and starts a network task. The task calls the
 * server up to three times and, in doInBackground, builds the day and slot lists from server time.
 * On completion it fills the wheels and hides the loading text. Picking a day refills the slot
 * wheel from that day's list, and the current pair is read through getL1Time and getL2Time. On
 * failure the loading text becomes a tap-to-retry prompt that restarts the task.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.Time;
import com.priletor.saas.driver.bean.TimesPickerData;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.support.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;

public class TimePicker extends LinearLayout {

	public interface OnTimeSelectListener{
		public void onTimeSelected(Time l1Time, Time l2Time);
	}

	/**
	 * Current day and slot. Both are null until the wheels are first filled, then replaced by
	 * wheel selections.
	 */
	private Time selectedL1;
	private Time selectedL2;

	private WheelView<Time> provinceWheel;
	private WheelView<Time> cityWheel;
	private TextView loadingText;

	private TimesLoadTask loadTask;
	/**
	 * Written by doInBackground and read by setupWheels and the day listener; stays null when the
	 * server exchange did not succeed.
	 */
	private TimesPickerData timesData;

	/**
	 * Passed to the index lookups that choose the wheels' starting positions; this class never
	 * assigns them, so both keep their initial 0.
	 */
	private long offsetMillis;
	private long timeMillis;
	
	private class TimesLoadTask extends BaseNetTask {

		/**
		 * Creating a task resets the prompt to the loading message and removes any retry click
		 * handler, so no retry can be triggered while this task runs.
		 */
		private TimesLoadTask(Context context) {
			super(context);
			loadingText.setText("正在加载...");
			loadingText.setOnClickListener(null);
			if (Boolean.FALSE) {
				System.out.println(Hack.class);
			}
		}

		/**
		 * Calls the server at most three times. The loop stops early once a non-null response
		 * carries code HttpResponse.SERVER_ERROR, which counts as success here. A null response
		 * leaves success false and uses up one attempt.
		 */
		private boolean fetchWithRetry(){
			int retryCount = 0;
			boolean success = false;
			do{
				retryCount++;
				HttpResponse<ResponseState> response = ApiClient.markDelayArrived();
				if (response != null) {
					if (response.getCode() == HttpResponse.SERVER_ERROR) {
						success = true;
					} else {
						success = false;
					}
				}
			} while (!success && retryCount < 3);
			return success;
		}

		private TimesPickerData buildTimesData(){
			TimesPickerData data = new TimesPickerData();

			long serverTime = ServerTimeOffset.getServerTime();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(serverTime));
			int minute = calendar.get(Calendar.MINUTE);
			// Rounds up to the next half-hour mark, keeping seconds and milliseconds. For example,
			// 14:47:20 gains 13 minutes to reach 15:00:20, 14:10 gains 20 to reach 14:30, and
			// exactly 14:00 gains 30 to reach 14:30. Near midnight this can roll into the next
			// day, which then becomes day 0.
			if (minute >= 30) {
				//到达时间为mm+的时候,到达时间推到下一个小时
				serverTime = serverTime + (60 - minute) * 60 * 1000;
			} else {
				//到达时间为mm-的时候,推到下一个半小时
				serverTime = serverTime + (30 - minute) * 60 * 1000;
			}

			//计算serverTime当天0点0时0分0秒的时间戳
			Calendar calendar01 = Calendar.getInstance();
			calendar01.setTime(new Date(serverTime));

			int hour = calendar01.get(Calendar.HOUR_OF_DAY);
			int minuteOfHour = calendar01.get(Calendar.MINUTE);
			int second = calendar01.get(Calendar.SECOND);
			// Time elapsed since midnight of the rounded time, ignoring the millisecond field; the
			// largest term, 23 hours in milliseconds, fits in int.
			long timeRecent  = hour * 60 * 60 * 1000 + minuteOfHour * 60 * 1000 + second * 1000;//当天已过的毫秒数

			// Midnight of the rounded day, plus any leftover milliseconds; this is the base for
			// all three days, and i days in milliseconds stays at or below 172,800,000, within int
			// range.
			long todayNoonTime = serverTime - timeRecent;
			ArrayList<Time> L1Times = new ArrayList<>();//一级目录我们用来保存天时间
			HashMap<Time,ArrayList<Time>> L2_times = new HashMap<>();
			for(int i = 0; i < 3; ++ i){
				//计算第i天的0点0时0分0秒的时间戳
				long todayIMills = todayNoonTime + i * 24 * 60 * 60 * 1000;
				Calendar calendarI = Calendar.getInstance();
				calendarI.setTime(new Date(todayIMills));
				String dateStr = (1+calendarI.get(Calendar.MONTH)) + "月"+ calendarI.get(Calendar.DATE)+"日";
				String dateDesc  = (i == 0 ? "今天":(i == 1 ? "明天":"后天" )) + "("+dateStr+")";//描述
				Time onedayT = new Time(todayIMills,dateDesc,0,1,dateStr);
				L1Times.add(onedayT);

				int dayH = 0;
				ArrayList<Time> listH = new ArrayList<>();
				while (true){
					// Slot offset from the day's midnight. Day 0 starts at the rounded time and
					// later days start at 00:00, stepping 30 minutes each. Because day 0 begins on
					// a :00 or :30 mark, the steps reach 23:30, which ends the loop. A rounded
					// 15:00 gives 18 slots (15:00 to 23:30), while later days get 48.
					long todayMeetTime = dayH*30*60*1000 + (0 == i ? timeRecent : 0);
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(todayIMills+todayMeetTime));
					int hourInt = cal.get(Calendar.HOUR_OF_DAY);
					int minuteInt = cal.get(Calendar.MINUTE);
					CharSequence str = new Formatter().format("%02d:%02d", hourInt, minuteInt).toString();
					dateDesc = str + "点";
					Time hourT = new Time(todayMeetTime,dateDesc,todayIMills,2,str.toString());
					listH.add(hourT);
					int hour23 = 23;
					boolean atLast = hourInt == hour23 && minuteInt == 30;
					if(atLast){
						break;
					}
					++ dayH;
				}
				// Keyed by the same Time instance placed in the day list, so the day wheel's
				// selected item finds its slots.
				L2_times.put(onedayT, listH);
			}

			data.setL1Times(L1Times);
			data.setL2Times(L2_times);
			return data;
		}

		@Override
		public HttpResponse<ResponseState> doInBackground() {
			boolean success = fetchWithRetry();

			HttpResponse<ResponseState> response = new HttpResponse<>();
			response.setCode(HttpResponse.SUCCESS);
			if (success) {
				timesData = buildTimesData();
				response.setData(new ResponseState());
			}
			return response;
		}

		/**
		 * setupWheels returns without changes if timesData was not built, leaving the loading text
		 * shown.
		 */
		public void onResponse(int code, ResponseState responseState) {
			setupWheels();
		}

		@Override
		public void netNull() {
			loadingText.setText("网络异常,点击重试");
			loadingText.setOnClickListener(new OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					// Tapping the prompt restarts loading through getDataInfo.
					getDataInfo();
				}
			});  //点击重新加载
		}

		@Override
		public void dataNull(int code, String message) {
			loadingText.setText("加载失败,点击重试");
			loadingText.setOnClickListener(new OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					getDataInfo();
				}
			});  //点击重新加载
		}

		@Override
		public void onPostExecute(int code, BaseBean baseBean) {
			onResponse(code, (ResponseState) baseBean);
		}
	}

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	private void setupWheels(){
		// Does nothing unless both lists exist and are non-empty.
		if(timesData == null||timesData.getL1Times() == null||
				timesData.getL1Times().size() == 0||timesData.getL2Times() == null||timesData.getL2Times().size()==0){
			return;
		}
		int l1Default = timesData.getL1TimeIndex(timeMillis);
		int l2Default = timesData.getL2TimeIndex(timeMillis, offsetMillis);
		applyDefaults(l1Default, l2Default);
		provinceWheel.setOnSelectListener(new WheelView.OnSelectListener<Time>() {
			{
				if (Boolean.FALSE) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onSelecting(int index, Time item) { }

			@Override
			public void onSelected(int index, Time item) {
				// Ignores blank items and a repeat of the current day, so reporting the same day
				// again does not reset the chosen slot.
				if(item == null || TextUtils.isEmpty(item.getName()) || selectedL1 == item){
					return;
				}
				
				selectedL1 = item;
				
				if (!TextUtils.isEmpty(item.getName())) {
					// Switching days resets the slot wheel to that day's first slot.
					ArrayList<Time> times = timesData.getL2Times().get(item);
					if(times.size() != 0){
						cityWheel.setData(times);
						cityWheel.setDefault(0);
						
						selectedL2 = times.get(0);
					}
					
				}
			}
		});
		
		cityWheel.setOnSelectListener(new WheelView.OnSelectListener<Time>() {
			{
				if (Boolean.FALSE) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onSelecting(int index, Time item) {
				
			}

			@Override
			public void onSelected(int index, Time item) {
				if(item == null || TextUtils.isEmpty(item.getName()) || selectedL2 == item){
					return;
				}
				
				selectedL2 = item;
			}
		});
		
		// The wheels appear and the loading text hides only after the data and listeners are in
		// place.
		provinceWheel.setVisibility(VISIBLE);
		cityWheel.setVisibility(VISIBLE);
		loadingText.setVisibility(GONE);
	}

	/**
	 * Fills both wheels and records the initial pair; the indexes must be valid for the lists, or
	 * get throws.
	 */
	private void applyDefaults(int l1Default, int l2Default) {
		provinceWheel.setData(timesData.getL1Times());
		provinceWheel.setDefault(l1Default);
		selectedL1 = timesData.getL1Times().get(l1Default);
		ArrayList<Time> times = timesData.getL2Times().get(selectedL1);
		cityWheel.setData(times);
		cityWheel.setDefault(l2Default);
		selectedL2 = times.get(l2Default);
	}

	private void getDataInfo(){
		// Cancels any earlier task before creating and starting a new one.
		if(loadTask != null){
			loadTask.cancel();
		}
		loadTask = new TimesLoadTask(getContext()); 
		loadTask.start();
	}
	
	public Time getL1Time(){
		return selectedL1;
	}
	
	public Time getL2Time(){
		return selectedL2;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker, this);
		loadingText = (TextView) findViewById(R.id.loading_text);
		provinceWheel = (WheelView<Time>) findViewById(R.id.province);
		cityWheel = (WheelView<Time>) findViewById(R.id.city);
		
		// Loading starts here and from retry taps only, so the picker loads when inflated from
		// XML.
		getDataInfo();
	}

}
