/*
 * Drives the account screens under Robolectric against the stub server that AppCase starts and
 * reseeds before each test. Each test launches a screen, types into its fields, clicks, and then
 * uses await to run the main looper until the server's reply has been handled. It checks both
 * sides: the UI (toasts, the error colour, the next started activity) and the server's state (live
 * sessions, issued codes). logsIn and code are shared steps. register, reset and change password
 * each end with a real login through logsIn.
 */
package com.zalrevan.MeituDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrevan.MeituDriver.util.Tool;
import com.zalrevan.meitupublic.util.PhoneUtil;

import java.time.Duration;

import org.junit.Test;

/** Launch, log in, register, reset, change password, log out, from the app's screens against stubs/server. */
public class AccountJobsTest extends AppCase {

	/**
	 * The cast fails if the id names a view that is not an EditText. Returning the field lets the
	 * caller check its error mark later.
	 */
	private static EditText type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		return e;
	}

	/** ErrorTipEditText.setError(true) shows the field in errorRed. */
	private static boolean marked(EditText e) {
		return e.getCurrentTextColor() == e.getResources().getColor(R.color.errorRed);
	}

	/** Types the password into the login screen, taps btn_login and waits for the next screen. */
	private static void logsIn(LoginActivity l, String pw) {
		// Only the password is typed. The account field must already hold the phone, either typed
		// by the caller or prefilled by the screen.
		type(l, R.id.loginPwd, pw);
		l.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only after the reply is handled, so the toast and session
		// checks come after this wait.
		await(l::isFinishing);
		assertEquals("登录成功", toast());
		// The session id the app stored must be a live key on the server, not just a non-empty
		// value.
		assertTrue(server.sessions.containsKey(Tool.getValue("session_id")));
		assertTrue(next(l) instanceof MainActivity);
	}

	/** Taps 获取验证码 and waits for the server's code; the countdown locks the label at once, from sixty, and goes on. */
	private static String code(Activity a, String phone) {
		TextView get = (TextView) a.findViewById(R.id.tv_sendConfirmNumber);
		type(a, R.id.reset_phone, phone);
		get.performClick();
		// The label is checked right after the click, before any reply, and again after the reply.
		assertFalse(get.isEnabled());
		await(() -> toast().equals("获取验证码成功，请接收"));
		assertFalse(get.isEnabled());
		assertEquals("59秒后可重发", get.getText().toString());
		// The test reads the code the server issued for this phone and types it back into the
		// form.
		return server.lastCode(phone);
	}

	@Test
	public void launchOpensLoginWithoutSessionAndMainWithOne() {
		SlashActivity s = launch(SlashActivity.class);
		// After 900 ms the splash screen has started nothing. After another 100 ms the login
		// screen is up, so the splash delay ends between 900 and 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(next(s) instanceof LoginActivity);
		assertTrue(s.isFinishing());

		// With a stored session, the same splash screen opens the main screen instead.
		login();
		s = launch(SlashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(next(s) instanceof MainActivity);
	}

	@Test
	public void logInFromTheLoginScreen() {
		LoginActivity l = launch(LoginActivity.class);
		View btn = l.findViewById(R.id.btn_login);
		// Ten digits, one short of 13800138000, is rejected locally. The toast is checked without
		// await, so no reply is involved.
		EditText phone = type(l, R.id.loginAccount, "1380013800");
		btn.performClick();
		assertEquals("请输入正确的手机号", toast());
		assertTrue(marked(phone));

		type(l, R.id.loginAccount, "13800138000");
		EditText pw = type(l, R.id.loginPwd, "");
		btn.performClick();
		assertEquals("请输入密码", toast());
		assertTrue(marked(pw));

		pw.setText("654321");
		// The IME "go" action submits like the button does. 654321 is not the seeded 123456, so
		// the server refuses and no session is created.
		pw.onEditorAction(EditorInfo.IME_ACTION_GO);
		await(() -> marked(pw));
		assertTrue(toast().contains("密码错误"));
		assertTrue(server.sessions.isEmpty());

		logsIn(l, "123456");
		// The driver's name and id are stored from the login reply.
		assertEquals("王建国", Tool.getValue("real_name"));
		assertEquals("d1", Tool.getValue("driver_id"));
	}

	@Test
	public void register() {
		LoginActivity l = launch(LoginActivity.class);
		// The register link opens ResetPwdActivity in its register form: the right-hand text is
		// the next-step label and the reset button is hidden.
		l.findViewById(R.id.tv_register).performClick();
		ResetPwdActivity r = (ResetPwdActivity) next(l);
		View nextStep = r.findViewById(R.id.text_right);
		assertEquals("下一步", text(r, R.id.text_right));
		assertEquals(View.GONE, r.findViewById(R.id.btn_resetLogin).getVisibility());

		EditText phone = type(r, R.id.reset_phone, "13800138000");
		// The seeded phone is already registered, so the server refuses to send a code.
		r.findViewById(R.id.tv_sendConfirmNumber).performClick();
		await(() -> marked(phone));
		assertTrue(toast().contains("该手机号已注册"));

		String code = code(r, "13900139000");
		EditText pw = type(r, R.id.et_newPassword, "abc123");
		// Passwords that differ are caught locally, and both fields are marked.
		EditText pw2 = type(r, R.id.et_repeatPassword, "abc124");
		nextStep.performClick();
		assertEquals("两次输入的密码不一致，请重新输入", toast());
		assertTrue(marked(pw) && marked(pw2));

		pw2.setText("abc123");
		// Picks a code that never equals the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(r, R.id.et_confrim, code.equals("000000") ? "111111" : "000000");
		nextStep.performClick();
		await(() -> toast().contains("验证码错误"));
		assertFalse(r.isFinishing());

		type(r, R.id.et_confrim, code);
		nextStep.performClick();
		await(r::isFinishing);
		// The right code moves on to RegistActivity, filled from the server with the name and
		// company. No session is stored until the submit reply.
		RegistActivity g = (RegistActivity) next(r);
		assertEquals("李卫东", text(g.findViewById(R.id.registName), R.id.textRight));
		assertEquals("北京畅达汽车服务有限公司", Tool.getValue("company"));
		assertEquals("", Tool.getValue("session_id"));

		g.findViewById(R.id.registSubmit).performClick();
		assertNull(shadowOf(g).getNextStartedActivity()); // nothing opens before the reply
		await(g::isFinishing);
		assertEquals("注册成功", toast());
		assertTrue(server.sessions.containsKey(Tool.getValue("session_id")));
		// The new login screen is opened with the registered phone prefilled, and the new password
		// abc123 then logs in.
		LoginActivity l2 = (LoginActivity) next(g);
		assertEquals("13900139000", text(l2, R.id.loginAccount));
		logsIn(l2, "abc123");
	}

	@Test
	public void resetPassword() {
		LoginActivity l = launch(LoginActivity.class);
		// The forgot-password link opens the same ResetPwdActivity, but here the reset button is
		// used.
		l.findViewById(R.id.tv_forgetpassword).performClick();
		ResetPwdActivity r = (ResetPwdActivity) next(l);
		// Resetting needs a registered phone, so 13900139000, unregistered in the seed, is
		// refused.
		EditText phone = type(r, R.id.reset_phone, "13900139000");
		r.findViewById(R.id.tv_sendConfirmNumber).performClick();
		await(() -> marked(phone));
		assertTrue(toast().contains("该手机号未注册"));

		type(r, R.id.et_confrim, code(r, "13800138000"));
		type(r, R.id.et_newPassword, "654321");
		type(r, R.id.et_repeatPassword, "654321");
		r.findViewById(R.id.btn_resetLogin).performClick();
		await(r::isFinishing);
		assertEquals("重置密码成功", toast());

		// The original login screen l is still alive. The old password now fails and the new one
		// succeeds.
		type(l, R.id.loginAccount, "13800138000");
		type(l, R.id.loginPwd, "123456");
		l.findViewById(R.id.btn_login).performClick();
		await(() -> toast().contains("密码错误"));
		logsIn(l, "654321");
	}

	@Test
	public void changePassword() {
		MainActivity m = main();
		m.findViewById(R.id.image_left).performClick();
		m.findViewById(R.id.main_userInfo).performClick();
		UserInfoActivity u = (UserInfoActivity) next(m);
		assertEquals("王建国", text(u, R.id.driver_name));
		assertEquals("13800138000", text(u, R.id.photoNumber));
		assertEquals("1982-05-16", text(u, R.id.birthday));
		u.findViewById(R.id.modifyPwd).performClick();
		ModifyPwActivity p = (ModifyPwActivity) next(u);
		View submit = p.findViewById(R.id.modifySubmit);

		type(p, R.id.modifypw_newpw, "654321");
		type(p, R.id.modifypw_newpw2, "654321");
		submit.performClick();
		// Without the old password the screen shows its input_oldpw string.
		assertEquals(p.getString(R.string.input_oldpw), toast());
		EditText old = type(p, R.id.modifypw_oldpw, "111111");
		// 111111 is not the stored password, so the server refuses and marks the old-password
		// field.
		submit.performClick();
		await(() -> marked(old));
		assertTrue(toast().contains("原密码错误"));

		old.setText("123456");
		submit.performClick();
		await(p::isFinishing);
		assertEquals("修改密码成功，请重新登录", toast());
		// A success finishes the change, user-info and main screens and opens the login screen.
		// The idle call lets those finishes run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing() && u.isFinishing());
		logsIn((LoginActivity) next(p), "654321");
	}

	@Test
	public void logOut() {
		MainActivity m = main();
		String sid = Tool.getValue("session_id");
		m.findViewById(R.id.main_logout).performClick();
		await(m::isFinishing);
		// The server drops the old session and the app opens the login screen.
		assertFalse(server.sessions.containsKey(sid));
		assertEquals("", Tool.getValue("session_id"));
		assertTrue(next(m) instanceof LoginActivity);
	}

	/** The phone rule both account screens check before anything is sent. */
	@Test
	public void phoneRule() {
		assertTrue(PhoneUtil.matchPhone("13800138000") && PhoneUtil.matchPhone("19912345678"));
		// Each bad number is passed as the assertion message, so a failure names the number that
		// passed: a wrong first or second digit, a letter, a space, a country prefix.
		for (String bad : new String[] { "12800138000", "23800138000", "1380013800a", "138 0013800", "+8613800138" })
			assertFalse(bad, PhoneUtil.matchPhone(bad));
	}

	/** Passwords go out as MD5 lowercase hex, as the server stores them: leading zero bytes kept, UTF-8 text. */
	@Test
	public void passwordDigest() {
		// The seeded driver's stored hash equals MD5 of 123456, which is why login() and the tests
		// use that password.
		assertEquals(server.driverByPhone("13800138000").passwd, Tool.MD5("123456"));
		assertEquals("0000000018e6137ac2caab16074784a6", Tool.MD5("jk8ssl"));
		assertEquals("46003863e3a4ad2e1aebd924f611741e", Tool.MD5("驾驶员"));
	}

	/** Account error codes the screens handle but the jobs don't reach: 113 on login, 111 on change, 10 on logout; a reply that is no JSON. */
	@Test
	public void accountErrorCodes() {
		LoginActivity l = launch(LoginActivity.class);
		// Logging in with an unregistered phone marks the phone field.
		EditText phone = type(l, R.id.loginAccount, "13900139000");
		type(l, R.id.loginPwd, "123456");
		l.findViewById(R.id.btn_login).performClick();
		await(() -> marked(phone));
		assertTrue(toast().contains("该手机号未注册"));

		String api = System.getProperty("meitu.server");
		// The finally block restores the base so the rest of the test and later tests reach the
		// server again.
		System.setProperty("meitu.server", api + "/img"); // where the server answers with a picture
		try {
			l.findViewById(R.id.btn_login).performClick();
			await(() -> toast().equals("响应失败"));
		} finally {
			System.setProperty("meitu.server", api);
		}

		login();
		// The screen is launched directly after login(). 654321 and 654322 differ, so both
		// new-password fields end up marked.
		ModifyPwActivity p = launch(ModifyPwActivity.class);
		type(p, R.id.modifypw_oldpw, "123456");
		EditText pw = type(p, R.id.modifypw_newpw, "654321");
		EditText pw2 = type(p, R.id.modifypw_newpw2, "654322");
		p.findViewById(R.id.modifySubmit).performClick();
		await(() -> marked(pw) && marked(pw2));
		assertTrue(toast().contains("两次输入的密码不一致"));

		MainActivity m = launch(MainActivity.class);
		// The server's lock is held while its sessions are emptied. Logout with a session the
		// server no longer knows still clears the local session and opens login.
		synchronized (server) {
			server.sessions.clear();
		}
		m.findViewById(R.id.main_logout).performClick();
		await(m::isFinishing);
		assertEquals("", Tool.getValue("session_id"));
		assertTrue(next(m) instanceof LoginActivity);
	}
}
