/*
 * Checks the home screen from a cold launch: the splash and its location fix, restoring a saved
 * login from the userInfo preferences and refreshing it from the server profile, the ad banner or
 * text ad chosen by the themes preference, the city button, the update dialog and the back-to-exit
 * confirmation. setUp clears userInfo, so each test starts logged out unless savedLogin writes a
 * login before MainActivity is built. Timed behaviour is driven by idling the main looper for set
 * durations and by waiting with AppDriver.waitFor.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.Server;

/** Launch, the home screen's user panel, ads, city, update check and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Gives tests the store rows that the screens are expected to show.
	 */
	private Server server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the screen built next already sees the cleared
		// preferences.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void theme(String id) {
		// Written before MainActivity is built: "0" gives the swiping banner, "1" the rotating
		// text ad.
		app.getSharedPreferences("themes", Context.MODE_PRIVATE).edit().putString("themes_0", id).commit();
	}

	/** A saved login of zhangsan, with a stale nickname and no gender, as an old start left it. */
	private void savedLogin() {
		// The stale nikename value lets the test see the server profile replace it.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userid", "1").putString("nikename", "旧昵称")
				.putString("credits", "0").putString("money", "0").commit();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private boolean shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void launchOpensSplashWhichTakesTheFixAndCloses() throws Exception {
		// The last known GPS fix is set before the home is built so the splash can read it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SplashActivity splash = AppDriver.next(main, SplashActivity.class);
		// After 2 s the splash is still open but has already stored the fix in Session; one more
		// second closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(splash.isFinishing());
		assertEquals(23.1291, Session.getLat(), 1e-9);
		assertEquals(113.2644, Session.getLon(), 1e-9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(AppDriver.waitFor(splash::isFinishing));
		// Logged out, the home shows the login icon only; the splash opens only on the first start.
		assertEquals("", text(main, R.id.activity_main_text_nickname));
		assertFalse(shown(main, R.id.activity_main_text_beans) || shown(main, R.id.activity_main_text_pknum));
		// The login button shows the user_login drawable when nobody is logged in.
		assertEquals(R.drawable.user_login, shadowOf(((android.widget.ImageView) main.findViewById(R.id.activity_main_btn_login)).getDrawable()).getCreatedFromResId());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second home starts nothing, because the splash only opens on the first start.
		assertNull(shadowOf(again).getNextStartedActivity());
		// Both homes' update checks land here, not in the next test.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2));
	}

	@Test
	public void savedLoginIsRestoredAndRefreshedFromProfile() throws Exception {
		savedLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Session.isLogin());
		Map<String, Object> row = server.store.find("member", "uid", "1");
		// Waits until the stale nickname is replaced by the server's profile.
		assertTrue(AppDriver.waitFor(() -> row.get("nickname").equals(text(main, R.id.activity_main_text_nickname))));
		assertEquals(row.get("credits"), text(main, R.id.activity_main_text_beans));
		assertEquals(row.get("money"), text(main, R.id.activity_main_text_money));
		assertTrue(shown(main, R.id.activity_main_text_gender));
		// Gender "1" shows the male icon; any other value shows the female icon.
		assertEquals("1".equals(row.get("gender")) ? R.drawable.icon_male : R.drawable.icon_female,
				shadowOf(main.findViewById(R.id.activity_main_text_gender).getBackground()).getCreatedFromResId());
		// The badges count what waits for 张三: 2 games to answer; the message centre's 1 unread system message and those games.
		assertTrue(shown(main, R.id.activity_main_text_pknum) && shown(main, R.id.activity_main_text_message_msg));
		assertEquals("2", text(main, R.id.activity_main_text_pknum));
		assertEquals("3", text(main, R.id.activity_main_text_message_msg));
		// The fresh profile is saved for the next start.
		assertEquals(row.get("nickname"), app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("nikename", ""));
	}

	@Test
	public void bannerThemeZero_textAdThemeOneRotates() throws Exception {
		// The ad rows the banner is built from: one page each, in the same order.
		List<Map<String, Object>> ads = server.store.table("activitypage");
		theme("0");
		savedLogin();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// Takes the splash intent off the queue so the next read returns the banner's web intent.
		shadowOf(main).getNextStartedActivity(); // the splash
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertTrue(AppDriver.waitFor(() -> pager.getAdapter() != null));
		assertEquals(ads.size(), pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Banner pages carry their position as a tag, so the child tagged 1 is the page just
		// selected.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag()))
				pager.getChildAt(i).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ads.get(1).get("title"), web.getStringExtra("title"));
		// The ad's url is joined to a base with "/", so only the ending is compared.
		assertTrue(web.getStringExtra("url").endsWith("/" + ads.get(1).get("url")));
		// A swipe that a parent takes over ends in a cancel: the banner still turns 5 s later.
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, pager.getCurrentItem());
		// Back from another screen, the banner turns by itself again.
		home.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());

		// Theme "1": the text ad rotates every 3 s, also after the home was left and came back.
		theme("1");
		// A second home built with theme "1" shows the text ad instead of the banner.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TextView ad = (TextView) c.get().findViewById(R.id.activity_main_tvw_ad);
		assertTrue(AppDriver.waitFor(() -> ads.get(0).get("title").equals(ad.getText().toString())));
		assertTrue(shown(c.get(), R.id.activity_main_layout_ad));
		c.pause().stop().restart().start().resume();
		// After the restart the text moves on to the second ad, so rotation resumes.
		assertTrue(AppDriver.waitFor(() -> ads.get(1).get("title").equals(ad.getText().toString())));
		c.get().findViewById(R.id.activity_main_layout_ad).performClick();
		web = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Clicking the text ad opens the ad shown at that moment, under the fixed title "详情".
		assertEquals("详情", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/" + ads.get(1).get("url")));
		c.pause();
	}

	@Test
	public void cityButtonLocatesByIp() throws Exception {
		theme("1");
		savedLogin();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Button city = (Button) c.get().findViewById(R.id.activity_main_btn_city);
		assertTrue(city.getVisibility() == View.VISIBLE);
		AppDriver.settle();
		city.performClick();
		// The expected name is the city row stored for ip "127.", which the button's result must
		// match.
		Object name = server.store.find("city", "ip", "127.").get("cat_name");
		assertTrue(AppDriver.waitFor(() -> name.equals(Session.getCityName())));
		assertEquals(name, city.getText().toString());
		c.pause();
	}

	@Test
	public void updateCheckAtStart_backAsksBeforeExit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog's message is the info of the version row with versionCode 2.
		Map<String, Object> newest = server.store.find("version", "versionCode", "2");
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本有更新", shadowOf(update).getTitle().toString());
		assertEquals(newest.get("info"), shadowOf(update).getMessage().toString());
		// The negative button closes the update dialog without leaving the home.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Back asks first; "取消" stays, "确定" leaves.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		// Cancelling the exit question keeps the home running.
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's exit run before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
