/*
 * Phone-number login screen with two steps: the user asks for a verification code for an
 * 11-character number, then submits the number and the code. CodeTask and LoginTask make the
 * network calls through AsyncTask and show a progress dialog while each request runs. A successful
 * code request starts a 120-second countdown on the send button, which stays disabled until the
 * countdown ends or the request fails. A successful login caches the user, returns it to the
 * caller as the activity result and finishes the screen.
 */
package com.mirito.qhqx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.UserInfo;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.common.Const;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BackActivity;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.LoadProcessDialog;

public class LoginActivity extends BackActivity implements View.OnClickListener {
	
	/**
	 * Created on the first successful code request and reused after that; cancelled in onDestroy
	 * so ticks stop writing to the button once the activity is gone.
	 */
	private CountDownTimer mCountDownTimer = null;
	private EditText mEtPhone;
	private Button mBtnGetAuthCode;
	private EditText mEtAuthCode;
	private InputMethodManager mInputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setBannerTitle("青海省气象局");
		initView();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initView(){
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
		mBtnGetAuthCode = (Button) findViewById(R.id.btn_send_auth_code);
		mBtnGetAuthCode.setOnClickListener(this);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_auth_code:
			getAuthCode();
			break;
		case R.id.btn_login:
			login();
			break;
		}
	}

	private void getAuthCode() {
		String phone = mEtPhone.getText().toString();
		// The phone number is not trimmed here, so any spaces count toward the 11 characters; only
		// the length is checked, not the digits.
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			new CodeTask(phone).execute();
		} else {
			MyToast.show(this, "手机号码格式错误!");
		}
	}

	private void login() {
		String phone = mEtPhone.getText().toString().trim();
		String authCode = mEtAuthCode.getText().toString().trim();
		// After trimming, the number must be exactly 11 characters, and only then is the code
		// checked for being empty.
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			if (TextUtils.isEmpty(authCode)) {
				MyToast.show(this, "验证码不能为空");
			} else {
				new LoginTask(phone, authCode).execute();
			}
		} else {
			MyToast.show(this, "手机号码格式错误!");
		}
	}

	private void startCountDownTimer() {
		if (mCountDownTimer == null) {
			// The countdown runs 120,000 ms in total with a tick every 1,000 ms.
			mCountDownTimer = new CountDownTimer(1000 * 120, 1000) {
				public void onTick(long millisUntilFinished) {
					// The value is rounded to the nearest second rather than truncated, e.g.
					// 119,987 ms gives 119.987f, which is shown as "120".
					String leaveSecond = "" + Math.round(millisUntilFinished / 1000f);
					mBtnGetAuthCode.setText(leaveSecond);
				}

				public void onFinish() {
					mBtnGetAuthCode.setText("");
					// Re-enables the button and gives it the retry label and red text.
					enableCaptchaButton(true);
				}
			};
		}
		// Calling start() on the reused timer restarts the countdown from the full 120 seconds.
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		// The timer is still null if no code was ever requested successfully.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Switches the send button between an enabled retry state with red text and a disabled state
	 * with gray text; the disabled branch leaves the text alone so the countdown can write into
	 * it.
	 */
	private void enableCaptchaButton(boolean enable) {
		if (enable) {
			mBtnGetAuthCode.setEnabled(true);
			mBtnGetAuthCode.setText("重新获取");
			mBtnGetAuthCode.setTextColor(getResources().getColor(R.color.red));
		} else {
			mBtnGetAuthCode.setEnabled(false);
			mBtnGetAuthCode.setTextColor(getResources().getColor(R.color.gray_text));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) // 隐藏键盘
		{
			// getCurrentFocus() is null when no view has focus, and the window token is null when
			// the focused view is not attached, so both are checked before hiding.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputManager.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The dialog is built in the constructor, shown in onPreExecute and dismissed in onPostExecute
	 * before the result is checked.
	 */
	class LoginTask extends AsyncTask<Void, Void, Result<String>> {
		LoadProcessDialog mLoadDialog;
		String mPhone;
		/**
		 * Holds the verification code that login() passes in.
		 */
		String mPassword;

		public LoginTask(String phone, String password) {
			mPassword = password;
			mPhone = phone;
			mLoadDialog = new LoadProcessDialog(LoginActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialog.show();
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			return ServiceCenter.userLogin(mPhone, mPassword);
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			super.onPostExecute(result);
			mLoadDialog.dismiss();
			
			// A null result is reported with a generic error; a result that is not OK shows the
			// message the server returned.
			if (result != null) {
				if (result.isResultOk()) {
					UserInfo user = new UserInfo();
					user.setPhoneNum(mPhone);
					// The info string of the result becomes the user's uuid, which MainActivity
					// later uses to build the URLs of the pages that need login.
					user.setUuid(result.getInfo());

					MyToast.show("登录成功");
					CacheCenter.cacheUser(user);

					// The launching intent is reused as the result data, so the caller gets the
					// user under Const.EXTRA_USER.
					Intent intent = getIntent();
					intent.putExtra(Const.EXTRA_USER, user);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					MyToast.show(result.getMessage());
				}
			} else {
				Utils.showError();
			}

		}
	}

	/**
	 * The button is disabled before the request so it cannot be tapped again while the request
	 * runs; each failure path re-enables it, while success leaves it disabled until the countdown
	 * finishes.
	 */
	class CodeTask extends AsyncTask<Void, Void, Result> {
		String mPhone;
		LoadProcessDialog mLoadProcessDialog;
		
		public CodeTask(String phone) {
			mPhone = phone;
			mLoadProcessDialog = new LoadProcessDialog(LoginActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadProcessDialog.show();
			enableCaptchaButton(false);
		}

		@Override
		protected Result doInBackground(Void... params) {
			return ServiceCenter.getValicode(mPhone);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mLoadProcessDialog.dismiss();
			if (result != null) {
				if (result.isResultOk()) {
					MyToast.show(LoginActivity.this, "验证码获取成功");
					startCountDownTimer();
				} else {
					enableCaptchaButton(true);
					// A toast is shown only when the server sent a non-empty message.
					if (!TextUtils.isEmpty(result.getMessage())) {
						MyToast.show(LoginActivity.this, result.getMessage());
					}
				}
			} else {
				enableCaptchaButton(true);
				Utils.showError();
			}
		}
	}

}
