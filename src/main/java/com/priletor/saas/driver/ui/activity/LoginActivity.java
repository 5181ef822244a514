/*
 * Signs a user in with phone and password once the agreement box is ticked. On a success code,
 * LoginTask encrypts both values with the stored credential key and saves them. LoadSavedPhoneTask
 * later decrypts the saved phone to prefill the phone field. A successful login, or a return from
 * password reset with result 1, opens MainActivity on tab 0 and closes this screen. The agreement
 * line carries two clickable spans that open documents in WebViewActivity.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elianshang.tools.InputValidator;
import com.elianshang.tools.ToastUtil;
import com.elianshang.tools.ViewMeasure;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.AesHexCipher;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.model.HttpResponse;

public class LoginActivity extends BaseActivity implements OnClickListener {

	private Toolbar toolbar;
	private AppCompatEditText phoneInput;
	private AppCompatEditText passwordInput;
	private AppCompatImageView phoneClear;
	private AppCompatImageView passwordClear;
	private AppCompatButton loginButton;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
	private LoginTask loginTask;

	public static void start(Context context) {
		Intent starter = new Intent(context, LoginActivity.class);
		// NEW_TASK lets callers start this screen from a non-Activity context.
		starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starter);
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		phoneInput = (AppCompatEditText) findViewById(R.id.phone);
		passwordInput = (AppCompatEditText) findViewById(R.id.password);
		phoneClear = (AppCompatImageView) findViewById(R.id.phoneClear);
		passwordClear = (AppCompatImageView) findViewById(R.id.passwordClear);
		loginButton = (AppCompatButton) findViewById(R.id.login);
		agreementText = (TextView) findViewById(R.id.tv_pro_login_act);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_login_act);

		loginButton.setOnClickListener(this);
		findViewById(R.id.findpwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen is started for result with request code 2, which
				// onActivityResult handles.
				FindPasswordActivity.start(LoginActivity.this);
			}
		});

		ViewMeasure.bindInputWatchers(loginButton, new EditText[] {
				phoneInput, passwordInput }, new View[] { phoneClear,
				passwordClear });


		// Span offsets index this exact string: 6 to 14 covers the first bracketed title
		// (characters 6 to 13) and 15 to 21 covers the second (15 to 20). Changing the text means
		// recomputing both ranges.
		SpannableString spannable = new SpannableString(
				"已阅读并同意《用户服务协议》和《隐私协议》");
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				WebViewActivity.start(LoginActivity.this, "http://docs.example/_app-store/server.html", "用户服务协议");
			}
		}, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				WebViewActivity.start(LoginActivity.this, "http://docs.example/_app-store/user.html", "隐私协议");
			}
		}, 15, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// LinkMovementMethod is what lets the ClickableSpans receive taps.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(spannable);
	}

	/**
	 * Checks the phone first, then the password, and shows the same toasts as the reset screen; it
	 * returns false at the first failure.
	 */
	private boolean validateInputs(String phone, String password) {
		if (!InputValidator.isValidPhone(phone)) {
			ToastUtil.show(this, "请输入正确的手机号码");
			return false;
		}

		if (!InputValidator.isValidPassword(password)) {
			ToastUtil.show(this, "密码必须是6-16位的字母或数字");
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

	private class LoginTask extends BaseNetTask {

		private String phone;
		private String password;

		public LoginTask(Context context, String phone, String password) {
			super(context, true, true);
			this.phone = phone;
			this.password = password;
		}

		@Override
		public HttpResponse<User> doInBackground() {
			HttpResponse<User> result = ApiClient.login(phone, password);
			// 返回码为260时加密保存手机号和密码
			if (result.getCode() == HttpResponse.SUCCESS) {
				// Both values use the same key from PatchStore. If encryption throws, any value
				// not yet produced stays null and is still passed to saveCredentials.
				String encryPhone = null;
				String encryPwd = null;
				try {
					encryPhone = AesHexCipher.encrypt(PatchStore.getInstance().getCredentialKey(),
							phone);
					encryPwd = AesHexCipher.encrypt(PatchStore.getInstance().getCredentialKey(),
							password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				PatchStore.getInstance().saveCredentials(encryPhone, encryPwd);
			}
			return result;
		}

		@Override
		public void onPostExecute(int code, BaseBean data) {
			onLoginSuccess(code, (User) data);
		}

		/**
		 * Opens the main screen on tab 0 and finishes login, so this screen is no longer on the
		 * back stack.
		 */
		public void onLoginSuccess(int code, User user) {
			MainActivity.start(context, 0);
			LoginActivity.this.finish();
		}
	}

	/**
	 * Prefills the phone field from saved data. compute decrypts into the phone field and returns
	 * null, and onResult applies that field; the Void value carries nothing.
	 */
	private class LoadSavedPhoneTask extends AsyncJob {

		private String phone = null;

		@Override
		public Object compute() {
			return loadSavedPhone();
		}

		@Override
		public void onResult(Object o) {
			applyPhone((Void) o);
		}

		public Void loadSavedPhone() {
			String enPhone = PatchStore.getInstance().getSavedPhone();
			try {
				// If decryption fails, phone stays null, and applyPhone then leaves the input
				// empty.
				phone = AesHexCipher.decrypt(PatchStore.getInstance().getCredentialKey(), enPhone);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		public void applyPhone(Void v) {
			if (!TextUtils.isEmpty(phone)) {
				phoneInput.setText(phone);
				phoneInput.setSelection(phone.length());
			}
		}
	}

	@Override
	protected void init(Bundle b) {
		initViews();
		initToolbar();

		// Started after initViews so that phoneInput exists when the result is applied.
		new LoadSavedPhoneTask().start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 and request 2 (password reset) lead to the main screen only when the result is
		// 1; any other result keeps the login screen open.
		if (requestCode == 1 && resultCode == 1) {
			MainActivity.start(this, 0);
			finish();
		} else if (requestCode == 2 && resultCode == 1) {
			MainActivity.start(this, 0);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (loginButton == v) {
            // The agreement box is checked before any input validation, so an unticked box blocks
            // login even when the input is valid.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(this, "请阅读并同意《用户服务协议》和《隐私协议》");
                return;
            }

			String phone = phoneInput.getText().toString();
			String password = passwordInput.getText().toString();

			if (validateInputs(phone, password)) {
				// Kept in a field so onDestroy can cancel a login that is still running.
				loginTask = new LoginTask(this, phone, password);
				loginTask.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any login task still held when the screen is destroyed, then drops the
		// reference.
		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}
	}
}
