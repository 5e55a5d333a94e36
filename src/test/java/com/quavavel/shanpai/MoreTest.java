/*
 * Exercises the More screen of seeded user 58 against the server that AppDriver.start returns.
 * setUp logs in, builds home through an ActivityController kept in a field, and opens More from
 * home's button. Each test taps a More entry through tap and follows the screens it starts,
 * checking titles, rows in the server's store (records, credits, feedback, version), pages fetched
 * from the server, the file cache and the theme preferences. The controller lets the theme test
 * stop and restart home so it comes back with the chosen layout.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogAfter;
import static com.quavavel.shanpai.AppDriver.fetch;
import static com.quavavel.shanpai.AppDriver.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.Common;
import com.common.MyLoginToolActivity;
import com.common.Session;
import com.lantemex.cache.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import server.Server;

/** The More screen of 周八 (seed uid 58), reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Server server;
	/**
	 * Kept as a controller rather than the activity alone, so tests can pause, stop, restart and
	 * resume home.
	 */
	private ActivityController<MainActivity> home;
	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		AppDriver.login("zhouba", "123456");
		// Set before home is built, so home's setup sees it.
		Session.setFirstStart(0);
		home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.activity_main_btn_more).performClick();
		more = AppDriver.next(home.get(), MoreActivity.class);
	}

	/**
	 * Clicks a view on the More screen by id; each test reaches its screens through this.
	 */
	private void tap(int id) {
		more.findViewById(id).performClick();
	}

	@Test
	public void recordsAndRewardedShare() throws Exception {
		// Records sit behind the login gate: More starts MyLoginToolActivity, and the gate in turn
		// starts RecordingActivity.
		tap(R.id.activity_more_txt_recording);
		RecordingActivity records = AppDriver.next(AppDriver.next(more, MyLoginToolActivity.class), RecordingActivity.class);
		assertEquals("闪拍记录", title(records));
		// Two record rows with their times, the later one first.
		assertEquals(List.of("2024-05-06 08:50", "2024-05-04 12:30"), AppDriver.rowLines(records, 2));

		Map<String, Object> me = server.store.find("member", "uid", "58");
		// Credits before sharing, so the reward is checked as a difference: e.g. 30 before means
		// "35" after, since credits are stored as a string.
		int credits = Integer.parseInt(me.get("credits").toString());
		tap(R.id.activity_more_txt_share);
		Intent sheet = shadowOf(more).getNextStartedActivity();
		// Sharing starts a chooser that wraps a send intent whose text begins with the
		// share_content string.
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(more.getString(R.string.share_content)));
		// The reward comes from the server after the chooser starts, so the toast is polled.
		assertTrue(AppDriver.waitFor(() -> "分享成功，奖励5个金豆".equals(ShadowToast.getTextOfLatestToast())));
		// me is the store's own row, so the new credits show there without fetching it again.
		assertEquals(String.valueOf(credits + 5), me.get("credits"));
	}

	@Test
	public void feedbackRefusesBlankThenSends() throws Exception {
		tap(R.id.activity_more_txt_feedback);
		FeedbackActivity feedback = AppDriver.next(more, FeedbackActivity.class);
		AppDriver.settle(); // the screen shows the keyboard from a 300 ms timer: let it land in this test
		EditText text = (EditText) feedback.findViewById(R.id.editText);
		List<Map<String, Object>> sent = server.store.table("feedback");
		int before = sent.size();
		// Latest dialog before any send, kept to compare later dialogs against it.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

		// Blank text: nothing is sent and nothing is shown.
		text.setText("   ");
		feedback.findViewById(R.id.top_menu_right).performClick();
		AppDriver.settle();
		// assertSame: no new dialog appeared for the blank text.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, sent.size());

		text.setText("希望增加夜间模式");
		feedback.findViewById(R.id.top_menu_right).performClick();
		// The thanks dialog is newer than the baseline; by then the input is cleared and the row
		// is stored with uid 58.
		AlertDialog thanks = dialogAfter(shown);
		assertEquals("感谢您的反馈，我们会尽快处理", shadowOf(thanks).getMessage().toString());
		assertEquals("", text.getText().toString());
		Map<String, Object> row = sent.get(sent.size() - 1);
		assertEquals("希望增加夜间模式", row.get("content"));
		assertEquals("58", row.get("uid"));
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the dialog closes the feedback screen.
		assertTrue(AppDriver.waitFor(feedback::isFinishing));
	}

	@Test
	public void pagesAboutUpdateAndCache() throws Exception {
		// Each row holds the view id as a string, the expected title, the server path and a phrase
		// the served page must contain; ids are strings to fit the String table and are parsed
		// back below.
		String[][] pages = { { "" + R.id.activity_more_txt_agreement, "用户协议", "Public/agreement", "不得上传违法" },
				{ "" + R.id.activity_more_txt_help, "使用帮助", "Public/help", "收豆" } };
		for (String[] p : pages) {
			tap(Integer.parseInt(p[0]));
			WebActivity web = AppDriver.next(more, WebActivity.class);
			assertEquals(p[1], title(web));
			assertTrue(page(web, p[2]).contains(p[3]));
		}

		// About shows the app's own version name, and its server page names the newer version.
		tap(R.id.activity_more_txt_about);
		AboutActivity about = AppDriver.next(more, AboutActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.activity_about_versionName_)).getText().toString());
		assertTrue(page(about, "Public/about").contains("最新版本：1.1"));

		// Baseline for dialogAfter, as in the feedback test.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		tap(R.id.activity_more_txt_update);
		AlertDialog update = dialogAfter(shown);
		assertEquals("版本有更新", shadowOf(update).getTitle().toString());
		// The dialog text is the info of the version row with versionCode "2" in the store.
		assertEquals(server.store.find("version", "versionCode", "2").get("info"), shadowOf(update).getMessage().toString());

		// A file put where FileCache keeps this avatar URL, written with three bytes so it exists;
		// clearing the cache must delete it.
		File cached = new FileCache(more).getFile("http://127.0.0.1/Uploads/avatar_58.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		tap(R.id.activity_more_txt_cache);
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	/** The page the screen's WebView loads: its URL is the server's page at path; its HTML as served. */
	private static String page(android.app.Activity a, String path) throws Exception {
		// Robolectric's WebView shadow records the last URL loaded; it must be the host name plus
		// path, and fetch gets the same HTML from the server.
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Common.getHostName() + path, url);
		return fetch(url);
	}

	@Test
	public void switchThemeSwapsHomeLayoutAndRulesPage() throws Exception {
		tap(R.id.activity_more_txt_theme);
		SwitchThemesActivity themes = AppDriver.next(more, SwitchThemesActivity.class);
		// Home starts on the layout that has a viewpager.
		assertNotNull(home.get().findViewById(R.id.viewpager));
		// Home goes through pause and stop, so that restart and resume below run its return path.
		home.pause().stop();
		// Two preference files: themes holds the chosen theme under themes_0, newThemes a pending
		// value under NewThemes_0.
		SharedPreferences chosen = themes.getSharedPreferences("themes", Context.MODE_PRIVATE), pending = themes.getSharedPreferences("newThemes", Context.MODE_PRIVATE);

		themes.findViewById(R.id.btn_themes_1).performClick();
		assertEquals("1", chosen.getString("themes_0", null));
		// Choosing theme 1 also stores "3" in newThemes; it is gone once home comes back, as
		// checked below.
		assertEquals("3", pending.getString("NewThemes_0", null));
		// The themes screen starts MainActivity to bring home back.
		assertEquals(MainActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
		home.restart().resume(); // single-task home comes back to the front
		TextView ad = (TextView) home.get().findViewById(R.id.activity_main_tvw_ad);
		assertTrue(AppDriver.waitFor(() -> ad.getText().length() > 0)); // the text ad rotates
		// The layout with the text ad has no viewpager.
		assertNull(home.get().findViewById(R.id.viewpager));
		assertNull(pending.getString("NewThemes_0", null));

		home.pause().stop();
		// Theme 0 brings back the viewpager layout, which has no text-ad view.
		themes.findViewById(R.id.btn_themes_0).performClick();
		assertEquals("0", chosen.getString("themes_0", null));
		home.restart().resume();
		assertNotNull(home.get().findViewById(R.id.viewpager));
		assertNull(home.get().findViewById(R.id.activity_main_tvw_ad));

		// On theme 0 home's linearlayout opens the credits rules screen, which shows an image.
		home.get().findViewById(R.id.activity_main_linearlayout).performClick();
		CreditsRulesActivity rules = AppDriver.next(home.get(), CreditsRulesActivity.class);
		assertEquals("金豆规则说明", title(rules));
		assertNotNull(((ImageView) rules.findViewById(R.id.myphotoview)).getDrawable());
	}
}
