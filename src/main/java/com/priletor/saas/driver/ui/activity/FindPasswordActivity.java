/*
 * Lets a user reset the password using a phone number and an SMS code. Tapping verify checks the
 * phone and runs SendCodeTask; when it completes, a 60-second countdown disables the verify
 * button. Tapping submit checks the phone, password and code and then runs ResetPasswordTask. If
 * READ_SMS is granted, an SmsCodeObserver fills the code field from incoming messages. The screen
 * is opened with request code 2, and the reset task sets the result (1 or 0) the caller reads. The
 * timer and the observer are shared state, and both are torn down in onDestroy.
 */
package com.priletor.saas.driver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.elianshang.tools.InputValidator;
import com.elianshang.tools.ToastUtil;
import com.elianshang.tools.ViewMeasure;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.tool.SmsCodeObserver;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.model.HttpResponse;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseActivity implements
		OnClickListener {

	private Toolbar toolbar;
	private AppCompatEditText phoneInput;
	private AppCompatEditText passwordInput;
	private AppCompatEditText codeInput;
	private AppCompatImageView phoneClear;
	private AppCompatImageView passwordClear;
	private AppCompatImageView codeClear;
	private AppCompatButton verifyButton;
	private AppCompatButton submitButton;
	/**
	 * Kept so a new countdown can cancel the old one and onDestroy can stop the ticks; it stays
	 * null until the first code request completes.
	 */
	private Timer timer;
	/**
	 * Length of the resend lockout in seconds; each tick is one second, so 60 ticks pass before
	 * the verify button is enabled again.
	 */
	private final int countdownSeconds = 60;
	/**
	 * Stays null when READ_SMS is not granted, which is why onDestroy checks it before
	 * unregistering.
	 */
	private SmsCodeObserver smsObserver = null;

	/**
	 * Uses request code 2; LoginActivity's onActivityResult reads the result that
	 * ResetPasswordTask sets.
	 */
	public static void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				FindPasswordActivity.class), 2);
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		phoneInput = (AppCompatEditText) findViewById(R.id.phone);
		passwordInput = (AppCompatEditText) findViewById(R.id.password);
		codeInput = (AppCompatEditText) findViewById(R.id.code);
		phoneClear = (AppCompatImageView) findViewById(R.id.phoneClear);
		passwordClear = (AppCompatImageView) findViewById(R.id.passwordClear);
		codeClear = (AppCompatImageView) findViewById(R.id.codeClear);
		submitButton = (AppCompatButton) findViewById(R.id.submit);
		verifyButton = (AppCompatButton) findViewById(R.id.verify);
		verifyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		ViewMeasure.bindInputWatchers(submitButton, new EditText[] {
				phoneInput, passwordInput, codeInput }, new View[] {
				phoneClear, passwordClear, codeClear });
	}

	/**
	 * Checks the phone, then the password, then the code, and stops at the first failure, so the
	 * user sees one toast naming the first bad field.
	 */
	private boolean validateInputs(String phone, String password, String code) {
		if (!InputValidator.isValidPhone(phone)) {
			ToastUtil.show(this, "请输入正确的手机号码");
			return false;
		}

		if (!InputValidator.isValidPassword(password)) {
			ToastUtil.show(this, "密码必须是6-16位的字母或数字");
			return false;
		}

		if (!InputValidator.isValidCode(code)) {
			ToastUtil.show(this, "验证码是6位数字");
			return false;
		}

		return true;
	}

	private void initToolbar() {
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The SMS listener is set up only when the permission is already granted; nothing is requested
	 * here. The observer is registered on the SMS URI with descendants included, and its callback
	 * writes the code into the field and places the cursor after the last digit.
	 */
	private void registerSmsObserver() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
			smsObserver = new SmsCodeObserver(this, new Handler());
			smsObserver.setListener(new SmsCodeObserver.CodeListener() {
				@Override
				public void onCodeReceived(String code) {
					codeInput.setText(code);
					codeInput.setSelection(code.length());
				}
			});
			getContentResolver().registerContentObserver(
					SmsCodeObserver.smsUri, true, smsObserver);
		}
	}

	private void startCountdown() {
		// Cancelling any earlier timer stops two countdowns from updating the button at once when
		// a code is requested again.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// Each task keeps its own counter starting from the activity's 60, so every restart
			// counts down from the full length.
			private int countdownSeconds = FindPasswordActivity.this.countdownSeconds;

			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so the button changes are posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (verifyButton != null) {
							verifyButton.setEnabled(false);
							verifyButton.setText(countdownSeconds + "秒后重新获取验证码");
						}

						// Trace: the first tick (delay 0) shows 60 and leaves 59. Each later
						// second shows the next value. The 60th tick shows 1, leaves 0, re-enables
						// the button, restores its label and cancels the timer.
						countdownSeconds--;
						if (countdownSeconds == 0) {
							verifyButton.setEnabled(true);
							verifyButton.setText("获取验证码");
							if (timer != null) {
								timer.cancel();
							}
						}

					}
				});
			}
		};
		// A delay of 0 shows the lockout text at once, and a period of 1000 ms makes each count
		// last one second.
		timer.schedule(timerTask, 0, 1000);
	}

	private class SendCodeTask extends BaseNetTask {

		private String phone;

		public SendCodeTask(Context context, String phone) {
			super(context, true, true);
			this.phone = phone;
		}

		@Override
		public HttpResponse<ResponseState> doInBackground() {
			return ApiClient.sendFindPasswordCode(phone);
		}

		@Override
		public void onPostExecute(int code, BaseBean data) {
			onCodeSent(code, (ResponseState) data);
		}

		/**
		 * The lockout starts only when the send request returns, not when the button is tapped.
		 */
		public void onCodeSent(int code, ResponseState data) {
			startCountdown();
		}
	}

	private class ResetPasswordTask extends BaseNetTask {

		private String phone;
		private String password;
		private String code;

		public ResetPasswordTask(Context context, String phone,
				String password, String code) {
			super(context, true, true);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public HttpResponse<User> doInBackground() {
			return ApiClient.resetPassword(phone, password, code);
		}

		@Override
		public void onPostExecute(int code, BaseBean data) {
			onResetSuccess(code, (User) data);
		}

		/**
		 * A normal user gets result 1, and LoginActivity opens the main screen only for that
		 * value. Any other user gets 0, and the caller stays where it is.
		 */
		public void onResetSuccess(int code, User user) {
			ToastUtil.show(context, "密码修改成功");
			if (user.isNormal()) {
				FindPasswordActivity.this.setResult(1);
				FindPasswordActivity.this.finish();
			} else {
				FindPasswordActivity.this.setResult(0);
				FindPasswordActivity.this.finish();
			}
		}
	}

	/**
	 * Order matters here: views must be bound before the toolbar and the SMS callback use them.
	 */
	@Override
	protected void init(Bundle b) {
		initViews();
		initToolbar();
		registerSmsObserver();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_findpassword;
	}

	@Override
	public void onClick(View v) {
		if (verifyButton == v) {
			String phone = phoneInput.getText().toString();
			if (!InputValidator.isValidPhone(phone)) {
				ToastUtil.show(this, "请输入正确的手机号码");
			} else {
				// Only the phone is checked before sending a code; the password and code are
				// validated at submit.
				new SendCodeTask(this, phone).start();
			}
		} else if (submitButton == v) {
			String phone = phoneInput.getText().toString();
			String password = passwordInput.getText().toString();
			String code = codeInput.getText().toString();
			if (validateInputs(phone, password, code)) {
				new ResetPasswordTask(this, phone, password, code).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps countdown ticks from reaching the button after the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (smsObserver != null) {
			// Removes the observer added in registerSmsObserver so the content resolver no longer
			// calls into this activity.
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

}
