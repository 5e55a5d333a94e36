/*
 * Walks the account screens under Robolectric against the server from AppDriver.start: the login
 * gate forwarding to PersonalActivity, registration by SMS code, password reset, and binding a
 * phone for a member who has none. setUp copies System.out into log, where sms finds the codes the
 * server printed, and member and newTel give each test its own account and number. tearDown
 * cancels the mTimer of each screen passed through countdown, and the dialog and toast helpers
 * tap, then poll the main looper for the answer.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogAfter;
import static com.quavavel.shanpai.AppDriver.message;
import static com.quavavel.shanpai.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.common.MyLoginToolActivity;
import com.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

/** Login gate and login, register, forgot password, perfect information. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Server server;
	/**
	 * The original System.out: every byte still goes there, and tearDown puts it back.
	 */
	private PrintStream out;
	/**
	 * Other threads print into it while the test thread reads it, so every write and read locks
	 * it.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		// Overrides the 1 that AppDriver.start passes to setFirstStart.
		Session.setFirstStart(0);
		// Drops any userid an earlier test saved, so the check that login stores uid 1 sees only
		// this test's write.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		// The stand-in's SMS gateway prints the codes: read them as a phone would receive them.
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (log) {
					log.write(b);
				}
			}
		}, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		// The screens' 60 s code countdowns outlive them; stopped here so no tick lands in a later test.
		for (Activity a : countdowns)
			if (ReflectionHelpers.getField(a, "mTimer") != null)
				((java.util.Timer) ReflectionHelpers.getField(a, "mTimer")).cancel();
	}

	/**
	 * Screens whose private mTimer tearDown cancels; a null field means that screen never started
	 * a countdown.
	 */
	private final List<Activity> countdowns = new ArrayList<>();

	private <T extends Activity> T countdown(T screen) {
		countdowns.add(screen);
		return screen;
	}

	/**
	 * Returns the last code printed for tel and type, or null if none. The loop keeps the final
	 * match, so a resent code wins: a line such as SMS to 13940000025 type 1: 123456 yields
	 * 123456.
	 */
	private String sms(String tel, String type) {
		String all;
		synchronized (log) {
			all = log.toString();
		}
		Matcher m = Pattern.compile("SMS to " + tel + " type " + type + ": (\\d+)").matcher(all);
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** A member of this test's own, made like zhangsan; its phone number is new. */
	private Map<String, Object> member(String password, String tel, String upgrade) {
		// Copies uid 1's row so the new member has every column, then overrides uid, account,
		// password, phone and upgrade. The map put into the table is the one returned, so the
		// server's in-place updates show through it.
		Map<String, Object> row = new LinkedHashMap<>(server.store.find("member", "uid", "1"));
		String uid = "" + server.store.nextId("member", "uid");
		row.put("uid", uid);
		row.put("account", "user" + uid);
		row.put("password", password);
		row.put("tel", tel);
		row.put("upgrade", upgrade);
		server.store.table("member").add(row);
		return row;
	}

	private String newTel() {
		// 1394 plus the next uid padded to seven digits: next uid 25 gives 13940000025, an
		// 11-digit number tied to a uid not yet taken.
		return String.format("1394%07d", server.store.nextId("member", "uid"));
	}

	/** Taps the view and waits for the answer's dialog (not the progress one). */
	private static AlertDialog tapForDialog(Activity a, int id) throws InterruptedException {
		// The latest dialog before the tap, so that dialogAfter waits for a different one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		return dialogAfter(before);
	}

	private static String toastAfterTap(Activity a, int id) throws InterruptedException {
		// Counts the toasts first, then waits until one more appears and returns its text.
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() > n));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs whatever the button's listener posted to the main thread before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LoginActivity loginScreen(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_username, account);
		type(login, R.id.activity_login_password, password);
		return login;
	}

	@Test
	public void loginGateRefusesMistakesThenForwardsToTheScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the update-check dialog if it comes, and the result is not asserted.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the update check
		main.findViewById(R.id.activity_main_btn_login).performClick();
		MyLoginToolActivity gate = AppDriver.next(main, MyLoginToolActivity.class);
		LoginActivity login = AppDriver.next(gate, LoginActivity.class);
		int submit = R.id.activity_login_submit;
		assertEquals("账号不能为空", toastAfterTap(login, submit));
		type(login, R.id.activity_login_username, "zhangsan");
		assertEquals("密码不能为空", toastAfterTap(login, submit));
		type(login, R.id.activity_login_password, "wrong1");
		AlertDialog refused = tapForDialog(login, submit);
		assertEquals("密码错误", message(refused));
		assertFalse(Session.isLogin());
		press(refused, AlertDialog.BUTTON_NEGATIVE);

		type(login, R.id.activity_login_password, "123456");
		AlertDialog ok = tapForDialog(login, submit);
		assertEquals("登录成功", message(ok));
		assertTrue(Session.isLogin());
		assertEquals("1", Session.getUserInfo().getUid());
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", ""));
		// Result 100 is what the gate takes as a completed login.
		assertEquals(100, shadowOf(login).getResultCode());
		press(ok, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(login.isFinishing());
		// The gate gets 100 and forwards to the screen it guarded.
		shadowOf(gate).receiveResult(login.getIntent(), 100, null);
		Intent forward = shadowOf(gate).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), forward.getComponent().getClassName());
		assertTrue(gate.isFinishing());
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.top_menu_right).performClick();
		RegisterActivity reg = countdown(AppDriver.next(login, RegisterActivity.class));
		String tel = newTel();
		type(reg, R.id.activity_register_username, tel);
		AlertDialog sent = tapForDialog(reg, R.id.activity_register_btn_code);
		assertEquals("验证码已发送至" + tel + "，请注意查收", message(sent));
		press(sent, AlertDialog.BUTTON_POSITIVE);
		Button getCode = (Button) reg.findViewById(R.id.activity_register_btn_code);
		assertFalse(getCode.isClickable());
		assertTrue(AppDriver.waitFor(() -> getCode.getText().toString().equals("60秒后重新获取")));
		String code = sms(tel, "1");
		type(reg, R.id.activity_register_password, "pw8888");
		// Any six digits but the code that was sent: 111111 if the code happens to be 000000, else
		// 000000.
		type(reg, R.id.activity_register_code, code.equals("000000") ? "111111" : "000000");
		AlertDialog wrong = tapForDialog(reg, R.id.activity_register_submit);
		assertEquals("注册失败", shadowOf(wrong).getTitle().toString());
		assertEquals("验证码错误", message(wrong));
		assertEquals(null, server.store.find("member", "tel", tel));
		press(wrong, AlertDialog.BUTTON_POSITIVE);

		type(reg, R.id.activity_register_code, code);
		AlertDialog done = tapForDialog(reg, R.id.activity_register_submit);
		assertEquals("恭喜您注册成功，请尽快到修改您的昵称", shadowOf(done).getTitle().toString());
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());
		Map<String, Object> row = server.store.find("member", "tel", tel);
		assertEquals(row.get("uid"), Session.getUserInfo().getUid());

		// The new account must also log in from a fresh login screen.
		AppDriver.login(tel, "pw8888");
		assertEquals(row.get("uid"), Session.getUserInfo().getUid());
	}

	@Test
	public void eachAnswerTellsItsOwnRequest() throws Exception {
		RegisterActivity reg = countdown(Robolectric.buildActivity(RegisterActivity.class).setup().get());
		// The 1395 prefix keeps this number apart from every newTel number, all of which start
		// with 1394.
		String tel = "1395" + newTel().substring(4); // one no other test binds
		type(reg, R.id.activity_register_username, tel);
		type(reg, R.id.activity_register_password, "pw8888");
		type(reg, R.id.activity_register_code, "000000");
		// The code's wait put aside, the form is sent before that answer lands.
		reg.findViewById(R.id.activity_register_btn_code).performClick();
		// Cancels the dialog that the code tap opened, so the submit tap can follow at once.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		reg.findViewById(R.id.activity_register_submit).performClick();
		// Polls up to 500 times 20 ms for message 0 on both handlers; on time-out the assertion
		// below still reports what was shown.
		for (int i = 0; i < 500 && !(reg.handler.hasMessages(0) && reg.codeHandler.hasMessages(0)); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> said = new ArrayList<>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			said.add(shadowOf((AlertDialog) d).getTitle() + ":" + message((AlertDialog) d));
		assertTrue(said.toString(), said.contains("温馨提示:验证码已发送至" + tel + "，请注意查收") && said.contains("注册失败:验证码错误"));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String tel = newTel();
		member("old999", tel, "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_forgotPassword).performClick();
		ForgotPasswordActivity forgot = countdown(AppDriver.next(login, ForgotPasswordActivity.class));
		// Dropping the first digit leaves ten digits, which the screen refuses by toast.
		type(forgot, R.id.activity_register_username, tel.substring(1));
		assertEquals("手机号码填写不正确", toastAfterTap(forgot, R.id.activity_register_btn_code));
		type(forgot, R.id.activity_register_username, tel);
		assertEquals("验证码已发送至" + tel + "，请注意查收", toastAfterTap(forgot, R.id.activity_register_btn_code));
		String code = sms(tel, "2");
		type(forgot, R.id.activity_register_password, "new777");
		type(forgot, R.id.activity_register_code, code);
		assertEquals("密码已重置，请用新密码登录", toastAfterTap(forgot, R.id.activity_register_submit));
		assertTrue(forgot.isFinishing());

		LoginActivity old = loginScreen(tel, "old999");
		assertEquals("密码错误", message(tapForDialog(old, R.id.activity_login_submit)));
		// AppDriver.login throws if the new password does not log in.
		AppDriver.login(tel, "new777");
	}

	@Test
	public void perfectInformationBindsAPhoneThenLogsIn() throws Exception {
		Map<String, Object> row = member("pw1010", "", "1");
		LoginActivity login = loginScreen(row.get("account").toString(), "pw1010");
		// The offer put aside, a later refusal offers only its own button.
		tapForDialog(login, R.id.activity_login_submit).cancel();
		type(login, R.id.activity_login_password, "wrong1");
		AlertDialog refused = tapForDialog(login, R.id.activity_login_submit);
		assertEquals("密码错误", message(refused));
		// The refusal dialog must not carry over the positive button of the cancelled offer.
		assertFalse(refused.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
		press(refused, AlertDialog.BUTTON_NEGATIVE);
		type(login, R.id.activity_login_password, "pw1010");
		AlertDialog offer = tapForDialog(login, R.id.activity_login_submit);
		assertEquals("您的资料还不完善，请先完善资料", message(offer));
		assertEquals("完善资料", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(Session.isLogin());
		press(offer, AlertDialog.BUTTON_POSITIVE);
		PerfectInformationActivity perfect = countdown(AppDriver.next(login, PerfectInformationActivity.class));
		// The perfect-information screen learns which member to complete from the userid extra.
		assertEquals(row.get("uid"), perfect.getIntent().getStringExtra("userid"));

		String tel = newTel();
		type(perfect, R.id.activity_perfectinformation_username, tel);
		AlertDialog sent = tapForDialog(perfect, R.id.activity_perfectinformation_btn_code);
		assertEquals("验证码已发送至" + tel + "，请注意查收", message(sent));
		press(sent, AlertDialog.BUTTON_POSITIVE);
		String code = sms(tel, "3");
		type(perfect, R.id.activity_perfectinformation_code, code);
		AlertDialog done = tapForDialog(perfect, R.id.activity_perfectinformation_submit);
		assertEquals("资料已完善，手机号绑定成功", message(done));
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(perfect).getResultCode());
		// row is the map held in the server's table, so these checks see the server's update.
		assertEquals(tel, row.get("tel"));
		assertEquals("0", row.get("upgrade"));
		// Back on the login screen the login completes.
		shadowOf(login).receiveResult(perfect.getIntent(), Activity.RESULT_OK, null);
		assertTrue(Session.isLogin());
		assertEquals(100, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}
}
