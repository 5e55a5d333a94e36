/*
 * Checks the coupon, brand and mall screens against the test server. Each test starts the server,
 * builds MainActivity through home() and taps through the login gate where needed. It then
 * compares what the lists show with what the server's store holds after each action. Coupons use a
 * last-known GPS fix that is set before the home screen is built. Brand and mall tests call
 * AppDriver.login before home() so the gate moves straight on.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogAfter;
import static com.quavavel.shanpai.AppDriver.fetch;
import static com.quavavel.shanpai.AppDriver.row;
import static com.quavavel.shanpai.AppDriver.rowCount;
import static com.quavavel.shanpai.AppDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.beans.PostData;
import com.common.Common;
import com.common.MyLoginToolActivity;
import com.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Coupons near me, brands, the bean mall and its exchange. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private Server server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
	}

	private void home() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Reads a member field from the server store as text, so credits are compared as strings.
	 */
	private String user(String uid, String field) {
		return server.store.find("member", "uid", uid).get(field).toString();
	}

	/** A logged-in user's tap on a home button through the login gate. */
	private <T extends Activity> T gated(int button, Class<T> screen) throws InterruptedException {
		main.findViewById(button).performClick();
		return AppDriver.next(AppDriver.next(main, MyLoginToolActivity.class), screen);
	}

	@Test
	public void couponsNearMeOrderedByClicksOrDistanceThenClaimedByPhone() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		// The fix must be in place before home(), so the coupon list can measure distances from
		// it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		home();
		main.findViewById(R.id.activity_main_btn_coupon).performClick();
		CouponActivity coupons = AppDriver.next(main, CouponActivity.class);
		// Logged out, the city is 广州: its 11 coupons, 10 a page, most clicked first.
		assertTrue(AppDriver.waitFor(() -> rowCount(coupons) == 10));
		assertEquals("星巴克(天河城店)", row(coupons, 0).get("sname"));
		for (int i = 0; i < 10; i++)
			assertEquals("广州", row(coupons, i).get("city"));
		// The right button switches the order to distance, and the wait looks for the nearest shop
		// at the top.
		coupons.findViewById(R.id.top_menu_right).performClick();
		assertTrue(AppDriver.waitFor(() -> rowCount(coupons) == 10 && "真功夫(公园前店)".equals(row(coupons, 0).get("sname"))));
		assertEquals("距离", ((android.widget.Button) coupons.findViewById(R.id.top_menu_right)).getText().toString());
		assertEquals("237m", row(coupons, 0).get("distance"));

		tapRow(coupons, 1);
		CouponDetailsActivity details = AppDriver.next(coupons, CouponDetailsActivity.class);
		String shown = AppDriver.texts(details.getWindow().getDecorView());
		assertTrue(shown.contains("麦当劳(北京路店)") && shown.contains("越秀区北京路188号") && shown.contains("第二份半价"));
		details.findViewById(R.id.top_menu_right).performClick();
		CouponPhotoShowActivity photo = AppDriver.next(details, CouponPhotoShowActivity.class);
		photo.findViewById(R.id.top_menu_right).performClick();
		CouponDownloadActivity download = AppDriver.next(photo, CouponDownloadActivity.class);
		AppDriver.settle(); // the screen shows the keyboard from a 300 ms timer: let it land in this test

		// A short number is refused by the screen; an 11-digit one gets the coupon once.
		EditText phone = (EditText) download.findViewById(R.id.phonenum);
		// Ten digits, one short of the eleven the screen requires.
		phone.setText("1391234567");
		download.findViewById(R.id.btnConfirm).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		download.findViewById(R.id.btnConfirm).performClick();
		AlertDialog ok = dialogAfter(null);
		assertTrue(shadowOf(ok).getMessage().toString().startsWith("领取成功"));
		// Exactly one claim row exists for the number, and it is tied to coupon 1.
		assertEquals(1, server.store.findAll("couponclaim", "phonenum", "13912345678").size());
		assertEquals("1", server.store.find("couponclaim", "phonenum", "13912345678").get("coupons_id"));
		// On success the negative button closes the download screen.
		ok.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.waitFor(download::isFinishing));

		details.findViewById(R.id.download_to_phone).performClick();
		CouponDownloadActivity again = AppDriver.next(details, CouponDownloadActivity.class);
		AppDriver.settle(); // the screen shows the keyboard from a 300 ms timer: let it land in this test
		((EditText) again.findViewById(R.id.phonenum)).setText("13912345678");
		again.findViewById(R.id.btnConfirm).performClick();
		// Passing ok makes the helper return a dialog newer than the success one.
		AlertDialog refused = dialogAfter(ok);
		assertEquals("该手机号已领取过此优惠券", shadowOf(refused).getMessage().toString());
		refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		// After a refusal the screen stays open for another number, and no second claim row
		// appears.
		assertFalse(again.isFinishing());
		assertEquals(1, server.store.findAll("couponclaim", "phonenum", "13912345678").size());
	}

	@Test
	public void brandsNeedALoginThenListAndOpenTheirPage() throws Exception {
		home();
		main.findViewById(R.id.activity_main_btn_brand).performClick();
		MyLoginToolActivity gate = AppDriver.next(main, MyLoginToolActivity.class);
		// When logged out, the gate sends the user to LoginActivity instead of the brand list.
		assertEquals(LoginActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

		AppDriver.login("maomao", "123456");
		home();
		BrandActivity brands = gated(R.id.activity_main_btn_brand, BrandActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(brands) == 3));
		assertEquals("李宁", row(brands, 0).get("title"));
		// The hit count is read before the tap, so the page fetch below can be checked to add one.
		int hits = Integer.parseInt(row(brands, 0).get("hits").toString());
		tapRow(brands, 0);
		Intent page = shadowOf(brands).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("详情", page.getStringExtra("title"));
		// The path carries brand id 1 and the logged-in user id 61.
		assertEquals("Brand/show/id/1/userid/61", page.getStringExtra("str"));
		String html = fetch(Common.getHostName() + page.getStringExtra("str"));
		// Fetching the page counts a view: the page text and the stored hits both show the old
		// value plus one.
		assertTrue(html.contains("<h3>李宁</h3>") && html.contains("人气：" + (hits + 1)));
		assertEquals(String.valueOf(hits + 1), server.store.find("brand", "id", "1").get("hits"));
	}

	@Test
	public void mallExchangePaysTheItemsCreditsFromTheBeans() throws Exception {
		AppDriver.login("maomao", "123456");
		home();
		MallActivity mall = gated(R.id.activity_main_btn_mall, MallActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(mall) == 3));
		// The credits in the member row are the bean balance that the exchange charges.
		int beans = Integer.parseInt(user("61", "credits"));

		// 蓝牙耳机 costs 600 beans, more than maomao has: refused, nothing moves.
		assertEquals("600", row(mall, 2).get("credits"));
		// An item dearer than the balance gets the 兑换失败 dialog, and the balance stays as it was.
		AlertDialog before = exchange(mall, 2);
		assertEquals("兑换失败", shadowOf(before).getTitle().toString());
		assertTrue(shadowOf(before).getMessage().toString().startsWith("金豆不足"));
		assertEquals(String.valueOf(beans), user("61", "credits"));

		AlertDialog done = exchange(mall, 0);
		assertEquals("兑换成功", shadowOf(done).getTitle().toString());
		// Item 0 costs 200 beans, and a successful exchange takes exactly that from the balance.
		assertEquals(String.valueOf(beans - 200), user("61", "credits"));
		// A direct Model request for the user's exchange list shows the new item first.
		Model myls = new Model(RuntimeEnvironment.getApplication(), true);
		myls.select(new PostData().add("m", "StoreExchange").add("a", "myls"));
		assertEquals("闪拍定制水杯", myls.getList().get(0).get("title"));
		assertEquals("1", myls.getList().get(0).get("id"));
		// An item page left and come back to goes on.
		WebMallActivity item = Robolectric.buildActivity(WebMallActivity.class, new Intent().putExtra("store_id", "1").putExtra("str", "Store/show/id/1")).setup().pause().resume().get();
		assertTrue(shadowOf((android.webkit.WebView) item.findViewById(R.id.webView)).wasOnResumeCalled());
	}

	/** Opens item i's page, taps 兑换 and confirms; the result dialog. */
	private static AlertDialog exchange(MallActivity mall, int i) throws InterruptedException {
		tapRow(mall, i);
		WebMallActivity item = AppDriver.next(mall, WebMallActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) item.findViewById(R.id.webView);
		// The page URL is built from the row's id plus a ukey segment, so the check ties the
		// opened page to row i.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Store/show/id/" + row(mall, i).get("id") + "/ukey/YOUR_UKEY"));
		item.findViewById(R.id.top_menu_right).performClick();
		// The 兑换 button shows a confirmation before any exchange is sent.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你是否确认兑换该商品", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result dialog is the first one shown after the confirmation.
		return dialogAfter(confirm);
	}
}
