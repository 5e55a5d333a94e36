/*
 * Tests the personal centre and the screens it opens, each time as a member of its own. setUp
 * clears the saved userInfo preferences, adds a member row with the next free uid, makes it follow
 * uids 1 and 2 through the server, logs in and opens the centre from home through the login gate.
 * Tests act on the screens and check both what they show and the member map in the store, which
 * the server updates in place, so user reflects each change. setUp resets ShadowAlertDialog last,
 * so the dialogs found afterwards are the test's own.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogAfter;
import static com.quavavel.shanpai.AppDriver.message;
import static com.quavavel.shanpai.AppDriver.text;
import static com.quavavel.shanpai.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.MyLoginToolActivity;
import com.common.Session;
import com.quavavel.shanpai.adapter.ChangeCityAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Req;
import server.Server;

/** Personal centre (check-in, avatar, logout), password, info, address and city. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	private Server server;
	/**
	 * The member's row as added to the store; tests read server-side changes from it, and change
	 * it to set server state, as with the token.
	 */
	private Map<String, Object> user;
	private PersonalActivity personal;

	/** A fresh member of its own (so no other test's state matters), logged in, centre opened from home. */
	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		// Clears what an earlier login saved on the device, so the app starts with no stored user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		// e.g. if nextId gives 100, the account is user_100, the nickname 测试100, the usn SP20100
		// and the token tk100.
		int uid = server.store.nextId("member", "uid");
		// credits "100" and money "8" are the values the check-in and city tests start from; city
		// 广州 is the city the city test is refused.
		user = Req.map("uid", "" + uid, "account", "user_" + uid, "password", "123456", "nickname", "测试" + uid,
				"avatar", "", "tel", "", "city", "广州", "cityid", "2", "gender", "1", "credits", "100", "money", "8",
				"usn", "SP" + (20000 + uid), "token", "tk" + uid, "upgrade", "0");
		server.store.table("member").add(user);
		// The member follows two others, as the member page sends it: two follows, two dynamics.
		for (String buddy : new String[] { "1", "2" })
			AppDriver.send("m", "Buddys", "a", "insert", "userid", "" + uid, "buddyid", buddy);
		AppDriver.login("user_" + uid, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the splash
		// The login button goes through the gate, which opens the centre for the logged-in member.
		main.findViewById(R.id.activity_main_btn_login).performClick();
		MyLoginToolActivity gate = AppDriver.next(main, MyLoginToolActivity.class);
		personal = AppDriver.next(gate, PersonalActivity.class);
		AppDriver.settle(); // home's own dialogs (login, update) land, then are forgotten
		// Forgets every dialog so far; getLatestAlertDialog is then null until the test shows one,
		// which the password test relies on.
		ShadowAlertDialog.reset();
	}

	/**
	 * Title as a String; String.valueOf gives "null" for a dialog with no title instead of
	 * throwing.
	 */
	private static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void centreShowsProfile_checkInOnceADay_logoutClearsAll() throws Exception {
		// All texts of the window in one string, used as the assert message so a failure shows
		// what was on screen.
		String screen = AppDriver.texts(personal.getWindow().getDecorView());
		assertTrue(screen, screen.contains("个人中心") && screen.contains(user.get("nickname").toString())
				&& screen.contains("关注（2）") && screen.contains("粉丝（0）") && screen.contains("动态（2）"));
		assertEquals("100", text(personal, R.id.activity_personal_text_beans));
		// text_open is clicked before gender and account are checked.
		personal.findViewById(R.id.activity_personal_text_open).performClick();
		// gender "1" shows as 男; the info test shows "0" as 女.
		assertEquals("男", text(personal, R.id.activity_personal_text_gender));
		assertEquals(user.get("usn"), text(personal, R.id.activity_personal_text_account));

		// top_menu_right checks in: the first check-in adds 10, so 100 becomes 110 once the server
		// answers.
		personal.findViewById(R.id.top_menu_right).performClick();
		AlertDialog first = dialogAfter(null);
		assertEquals("打卡成功，获得10个金豆", message(first));
		assertTrue(AppDriver.waitFor(() -> "110".equals(text(personal, R.id.activity_personal_text_beans))));
		// A second check-in the same day is refused with its info and gives nothing.
		first.dismiss();
		personal.findViewById(R.id.top_menu_right).performClick();
		assertEquals("今天已经打过卡了，明天再来吧", message(dialogAfter(first)));
		// Still "110" in the store: the refused check-in gave nothing.
		assertEquals("110", user.get("credits"));

		// Logout asks first; on OK the centre finishes, the session has no user and the userInfo
		// preferences are empty.
		personal.findViewById(R.id.activity_personal_btn_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认注销登录?", message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(personal::isFinishing));
		assertFalse(Session.isLogin());
		assertNull(Session.getUserInfo());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void avatarFromCameraIsUploadedAndShown() throws Exception {
		// The avatar flow is run with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		personal.findViewById(R.id.activity_personal_img_avatar).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改头像", title(choose));
		((ListView) shadowOf(choose).getView()).performItemClick(null, 0, 0);
		// Item 0 of the chooser list starts the camera intent.
		Intent camera = shadowOf(personal).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes its photo where the screen asked.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// As a real camera, it returns a second or more later: the screen names its files by the second.
		Thread.sleep(1100);
		// RESULT_OK with no data intent: the screen must read the photo from the path it gave the
		// camera.
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppDriver.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast())));
		// After the upload the store row's avatar starts with Uploads/avatar_ and the uid, the
		// server holds non-empty bytes under that name, the view shows a bitmap and the camera
		// file is deleted.
		String avatar = user.get("avatar").toString();
		assertTrue(avatar, avatar.startsWith("Uploads/avatar_" + user.get("uid")));
		assertTrue(server.store.uploaded(avatar.substring("Uploads/".length())).length > 0);
		assertTrue(((ImageView) personal.findViewById(R.id.activity_personal_img_avatar)).getDrawable() instanceof BitmapDrawable);
		assertFalse(photo.exists());
	}

	@Test
	public void avatarRefusedSaysSoOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user.put("token", "tk-old"); // the login has run out on the server
		personal.findViewById(R.id.activity_personal_img_avatar).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		Intent camera = shadowOf(personal).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Thread.sleep(1100);
		// Toast count before the result, so exactly one new toast can be checked.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits for a first toast, then settles so any later ones land too; the count must rise by
		// exactly one, the expired-login message.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		AppDriver.settle();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void passwordChangeChecksConfirmationAndOldPassword() throws Exception {
		personal.findViewById(R.id.activity_personal_btn_changePassword).performClick();
		ModifyPasswordActivity pw = AppDriver.next(personal, ModifyPasswordActivity.class);
		// A mismatched confirmation is caught on the device: a toast and no dialog, and as setUp
		// reset the dialogs the latest one is still null.
		type(pw, R.id.activity_modifypw_oldpw, "123456");
		type(pw, R.id.activity_modifypw_newpw, "abc123");
		type(pw, R.id.activity_modifypw_confirm, "abc124");
		pw.findViewById(R.id.activity_modifypw_submit).performClick();
		assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A wrong old password passes the local check and is refused by the server; the stored
		// password stays 123456.
		type(pw, R.id.activity_modifypw_oldpw, "000000");
		type(pw, R.id.activity_modifypw_confirm, "abc123");
		pw.findViewById(R.id.activity_modifypw_submit).performClick();
		AlertDialog refused = dialogAfter(null);
		assertEquals("密码修改失败", title(refused));
		assertEquals("旧密码不正确", message(refused));
		assertEquals("123456", user.get("password"));

		// Only the old password changes back; new and confirm still hold abc123.
		type(pw, R.id.activity_modifypw_oldpw, "123456");
		pw.findViewById(R.id.activity_modifypw_submit).performClick();
		AlertDialog done = dialogAfter(refused);
		assertEquals("密码修改成功", message(done));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(pw::isFinishing));
		// Logged out in the session so that logging in again with abc123 checks the server stored
		// the new password.
		Session.setLogin(false);
		AppDriver.login(user.get("account").toString(), "abc123");
	}

	@Test
	public void infoSavedReturns101AndCentreRefreshes() throws Exception {
		// text_open is clicked before text_modify, which opens the info screen.
		personal.findViewById(R.id.activity_personal_text_open).performClick();
		personal.findViewById(R.id.activity_personal_text_modify).performClick();
		ModifyInfoActivity info = AppDriver.next(personal, ModifyInfoActivity.class);
		assertEquals("广州", text(info, R.id.activity_modifinfo_edit_city));
		// A nickname of one space is refused as empty.
		type(info, R.id.activity_modifinfo_edit_nickname, " ");
		info.findViewById(R.id.activity_modifinfo_submit).performClick();
		AlertDialog refused = dialogAfter(null);
		assertEquals("资料修改失败", title(refused));
		assertEquals("昵称不能为空", message(refused));

		type(info, R.id.activity_modifinfo_edit_nickname, "新昵称");
		// Female is stored as gender "0".
		info.findViewById(R.id.activity_modifinfo_str_gender_female).performClick();
		info.findViewById(R.id.activity_modifinfo_submit).performClick();
		AlertDialog done = dialogAfter(refused);
		assertEquals("资料修改成功", title(done));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(info::isFinishing));
		// The info screen finishes with result code 101.
		assertEquals(101, shadowOf(info).getResultCode());
		assertEquals("新昵称", user.get("nickname"));
		assertEquals("0", user.get("gender"));
		// The session's city is unchanged by the edit.
		assertEquals("广州", Session.getUserInfo().getCity());

		// Robolectric does not hand results back by itself, so code 101 is delivered to the centre
		// here; the centre then shows the new nickname and gender.
		shadowOf(personal).receiveResult(info.getIntent(), 101, null);
		assertTrue(AppDriver.waitFor(() -> "新昵称".equals(text(personal, R.id.activity_personal_text_nickname))));
		assertEquals("女", text(personal, R.id.activity_personal_text_gender));
	}

	@Test
	public void addressNeedsEveryFieldThenLoadsBack() throws Exception {
		personal.findViewById(R.id.activity_personal_text_address).performClick();
		AddressActivity address = AppDriver.next(personal, AddressActivity.class);
		// Settled so the empty name is what the screen shows after loading, not just the blank
		// form.
		AppDriver.settle();
		assertEquals("", text(address, R.id.edt_name));
		type(address, R.id.edt_name, "王小明");
		type(address, R.id.edt_phone, "13912345678");
		type(address, R.id.edt_address, "广州市天河区体育西路1号");
		// Without a postcode the save is refused with a toast and the screen stays open.
		address.findViewById(R.id.top_menu_right).performClick();
		assertTrue(AppDriver.waitFor(() -> "请填写完整的收货地址".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(address.isFinishing());

		type(address, R.id.edt_postcode, "510000");
		address.findViewById(R.id.top_menu_right).performClick();
		// With all four fields the address is saved and the screen finishes.
		assertTrue(AppDriver.waitFor(() -> "收货地址保存成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(address.isFinishing());

		personal.findViewById(R.id.activity_personal_text_address).performClick();
		AddressActivity again = AppDriver.next(personal, AddressActivity.class);
		// Reopening loads the saved address back from the server; polled as that load is
		// asynchronous.
		assertTrue(AppDriver.waitFor(() -> "王小明".equals(text(again, R.id.edt_name))));
		assertEquals("510000", text(again, R.id.edt_postcode));
		assertEquals("广州市天河区体育西路1号", text(again, R.id.edt_address));
	}

	@Test
	public void citiesGroupedByLetter_pickChangesCityAndClearsPool() throws Exception {
		// More cities than a page of 20: every one is listed.
		for (String c : new String[] { "T天津", "T太原", "W无锡", "W温州", "X厦门", "X徐州", "Y烟台", "Y扬州", "Z郑州", "Z珠海", "Z湛江", "Z淄博" })
			server.store.table("city").add(Req.map("cat_id", "" + server.store.nextId("city", "cat_id"), "cat_name", c.substring(1),
					"firstletter", c.substring(0, 1), "ip", ""));
		personal.findViewById(R.id.activity_personal_text_changecity).performClick();
		ChangeCityActivity city = AppDriver.next(personal, ChangeCityActivity.class);
		ListView list = (ListView) city.findViewById(R.id.listView);
		int cities = server.store.table("city").size();
		// The list must hold every city row, seeded and added, counted against the table.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == cities));
		String rows = AppDriver.texts(list);
		// A letter header shows in the first row of each group, so the adapter has one row per
		// city: 北京 0, 成都 1, 重庆 2, 广州 3.
		assertTrue(rows, rows.startsWith("B\n北京\nC\n成都\n重庆\nG\n广州\n"));
		// The A-Z bar jumps to the letter's group.
		assertEquals(6, (int) ChangeCityAdapter.alphaIndexer.get("S"));
		// Row 6 is off screen at first, so only the jump can bring it into view.
		assertTrue(list.getLastVisiblePosition() < 6);
		View bar = city.findViewById(R.id.mletterlistview);
		// The bar has 27 entries, "#" then A..Z; S is the 20th, so the middle of its slot is
		// 19.5/27 of the height.
		float y = bar.getHeight() * (19.5f / 27); // "S": the 20th of "#", A..Z
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		AppDriver.settle();
		assertTrue(list.getFirstVisiblePosition() <= 6 && list.getLastVisiblePosition() >= 6);

		// Picking the city one is already in is refused.
		list.performItemClick(null, 3, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog refused = dialogAfter(ask);
		assertEquals("切换城市失败", title(refused));
		assertEquals("您已经在广州了", message(refused));
		refused.dismiss();

		// Row 6 is 上海; the confirm warns that the pool's credits will be cleared.
		list.performItemClick(null, 6, 6);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(confirm).contains("奖金池的金豆会被清零"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog done = dialogAfter(confirm);
		assertEquals("已切换到上海", message(done));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(city::isFinishing));
		// The store row now has city 上海, cityid "3" and money "0", down from "8".
		assertEquals("上海", user.get("city"));
		assertEquals("3", user.get("cityid"));
		assertEquals("0", user.get("money"));
	}
}
