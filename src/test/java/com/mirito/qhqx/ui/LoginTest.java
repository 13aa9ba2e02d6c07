/*
 * Exercises LoginActivity through its views against TestServer. It is opened the way MainActivity
 * opens it, and the public static helpers login and toast let other UI tests log a user in.
 * Asynchronous steps are awaited by polling TestServer.waitFor on a toast text or on the activity
 * finishing.
 */
package com.mirito.qhqx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.cache.CacheCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Opens the login screen the way the app does (a menu page that needs a user). */
	private static LoginActivity openLogin() {
		// With no cached user, clicking the cloud menu makes MainActivity start LoginActivity.
		// idle lets that run, and the started intent then builds the login screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onMenuClick(main.findViewById(R.id.menu_cloud));
		TestServer.idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Logs in with a fresh phone number and the code the server sent. */
	public static void login(final LoginActivity login) throws Exception {
		// nextInt(89999999) gives 0 to 89999998, and adding 10000000 keeps the suffix at 8 digits,
		// so every phone has 11 digits.
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_send_auth_code).performClick();
		// The code exists only after the server has sent it, so the success toast is awaited
		// before smsCode is read.
		toast("验证码获取成功");
		((EditText) login.findViewById(R.id.et_auth_code)).setText(TestServer.smsCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Finishing is the only sign of a successful login that this helper waits on.
				return login.isFinishing();
			}
		});
	}

	public static void toast(final String text) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void codeThenLoginCachesUser() throws Exception {
		LoginActivity login = openLogin();
		login(login);
		Button send = (Button) login.findViewById(R.id.btn_send_auth_code);
		// After a code is sent, the button stays disabled and shows a countdown that starts at
		// 120.
		assertFalse(send.isEnabled());
		assertEquals("120", send.getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The cached uuid has 36 characters.
		assertEquals(36, CacheCenter.getUser().getUuid().length());
	}

	@Test
	public void wrongPhoneEmptyOrWrongCodeRefused() throws Exception {
		LoginActivity login = openLogin();
		EditText phone = (EditText) login.findViewById(R.id.et_phone);
		EditText code = (EditText) login.findViewById(R.id.et_auth_code);
		ShadowToast.reset();
		// Ten digits fail the phone format check before any request is made.
		phone.setText("1391234567");
		login.findViewById(R.id.btn_send_auth_code).performClick();
		assertEquals("手机号码格式错误!", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_login).performClick();
		// Login with the same bad phone shows a second toast, so both buttons validate the phone
		// first, and the send button is never disabled.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(login.findViewById(R.id.btn_send_auth_code).isEnabled());

		phone.setText("13912345678");
		login.findViewById(R.id.btn_login).performClick();
		// An empty code is refused at once, with no network call.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		code.setText("000000x");
		login.findViewById(R.id.btn_login).performClick();
		toast("验证码错误");
		assertFalse(login.isFinishing());
		// Running CodeTask's steps directly with a failed Result shows that a failed send enables
		// the button again.
		LoginActivity.CodeTask task = login.new CodeTask("13912345678");
		task.onPreExecute();
		task.onPostExecute(new Gson().fromJson("{\"result\":false,\"message\":\"\"}", Result.class));
		assertTrue(login.findViewById(R.id.btn_send_auth_code).isEnabled());
		// None of the refused attempts cached a user.
		assertEquals(null, CacheCenter.getUser());
	}
}
