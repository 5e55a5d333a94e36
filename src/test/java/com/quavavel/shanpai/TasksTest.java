/*
 * Tests the task screens against the test server with member uid 81. It covers the task list and
 * its tabs, voting and its result page, the sign-in wall with a camera photo, and the scratch card
 * with its bean charges. setUp starts the server for every test. Most tests log in with
 * AppDriver.login, build the screen under test with the extras it reads, and check both what the
 * screen shows and what the store holds. Dialogs are found with dialogAfter and closed with ok,
 * which also lets the main looper run the button's listener.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogAfter;
import static com.quavavel.shanpai.AppDriver.fetch;
import static com.quavavel.shanpai.AppDriver.rowCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.Common;
import com.common.MyLoginToolActivity;
import com.common.Session;
import com.valsarel.SingerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import server.Server;

/** Task list, vote, sign-in wall, scratch card; user renwu (uid 81) is these tests' own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		Session.setFirstStart(0);
	}

	/** Taps the dialog's OK button; its listener runs from the main looper. */
	private static void ok(AlertDialog d) throws InterruptedException {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	/**
	 * The bean balance of uid 81 as text, so tests compare it with String.valueOf of their sums.
	 */
	private String credits() {
		return server.store.find("member", "uid", "81").get("credits").toString();
	}

	@Test
	public void taskListOpensEachModulesScreenAndShowsJoinedTasks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_task).performClick();
		MyLoginToolActivity gate = AppDriver.next(main, MyLoginToolActivity.class);
		// The gate starts login for a result; the test runs LoginActivity itself with that intent
		// and later hands its result code back.
		Intent toLogin = shadowOf(gate).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.activity_login_username)).setText("renwu");
		((EditText) login.findViewById(R.id.activity_login_password)).setText("123456");
		login.findViewById(R.id.activity_login_submit).performClick();
		// Login completes asynchronously, so the gate is given the result only once Session
		// reports the login.
		AppDriver.waitFor(Session::isLogin);
		// Feeding the login result back is what makes the gate continue to the task list.
		shadowOf(gate).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		TaskListActivity tasks = AppDriver.next(gate, TaskListActivity.class);

		ListView list = (ListView) tasks.findViewById(R.id.listView);
		AppDriver.waitFor(() -> rowCount(tasks) > 0);
		ListAdapter hot = list.getAdapter();
		// There are ten hot rows and ten modules in the table, so together with the size check at
		// the end, each row must be a different listed module.
		assertEquals(10, hot.getCount());
		// Each module's row opens its screen with the extras that screen reads.
		String[][] opens = { { "Vote", "VoteWebActivity", "vid" }, { "Signin", "SigninActivity", "signin_number" },
				{ "ScratchCard", "ScratchActivity", "scrathcard_money" }, { "Activities", "TreasureWebActivity", "finished" },
				{ "Puzzle", "TaskGameWebActivity", "module" }, { "GuessPic", "TaskGameWebActivity", "module" },
				{ "TestPaper", "AnswerActivity", "id" }, { "Questionnaire", "QuestionnaireActivity", "id" },
				{ "Information", "WebActivity", "str" }, { "Topic", "DiscussActivity", "id" } };
		java.util.Set<Object> seen = new java.util.HashSet<>();
		for (int i = 0; i < hot.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) hot.getItem(i);
			assertTrue(AppDriver.texts(hot.getView(i, null, list)).contains(row.get("title").toString()));
			// Each click's started intent is consumed right away, so the next row's check sees its
			// own intent.
			list.performItemClick(hot.getView(i, null, list), i, i);
			Intent started = shadowOf(tasks).getNextStartedActivity();
			// seen.add is true only for a module's first row, so the class and extra check runs
			// once per module.
			for (String[] open : opens)
				if (open[0].equals(row.get("module")) && seen.add(open[0])) {
					assertEquals("com.quavavel.shanpai." + open[1], started.getComponent().getClassName());
					assertNotNull(started.getStringExtra(open[2]));
				}
			if ("Signin".equals(row.get("module")))
				assertEquals(row.get("number"), started.getStringExtra("signin_number"));
			// The scratch card row with auto_id 1 passes its cost of 10, as text, in
			// scrathcard_money.
			if ("1".equals(row.get("auto_id")) && "ScratchCard".equals(row.get("module")))
				assertEquals("10", started.getStringExtra("scrathcard_money"));
		}
		assertEquals(opens.length, seen.size());

		// Joined tab: the tasks renwu took part in; a comment on the topic (as its screen sends it) is the newest.
		AppDriver.send("m", "Comment", "a", "insert", "item_id", "1", "content", "一句广告记十年", "userid", "81");
		// The right tab lists the tasks the user joined.
		tasks.findViewById(R.id.top_center_right).performClick();
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 0 && "Topic".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("module")));
		assertTrue(AppDriver.texts(list).contains("你最难忘的广告语"));
		// A task the user never joined must not appear on this tab.
		assertFalse(AppDriver.texts(list).contains("看图猜品牌"));

		// Logged out, a tab tap is ignored: the joined rows stay.
		int joined = list.getAdapter().getCount();
		// With the session logged out, tapping the other tab leaves the list as it was.
		Session.setLogin(false);
		tasks.findViewById(R.id.top_center_left).performClick();
		AppDriver.settle();
		assertEquals(joined, list.getAdapter().getCount());
	}

	@Test
	public void voteOnceThenTheResultPageCountsIt() throws Exception {
		AppDriver.login("renwu", "123456");
		VoteWebActivity web = Robolectric.buildActivity(VoteWebActivity.class,
				new Intent().putExtra("vid", "1").putExtra("title", "最受欢迎的户外广告评选")).setup().get();
		// The intro's pager fills in after the server answers, so the test waits for its adapter.
		AppDriver.waitFor(() -> ((SingerViewPager) web.findViewById(R.id.viewpager)).getAdapter() != null);
		assertEquals(2, ((SingerViewPager) web.findViewById(R.id.viewpager)).getAdapter().getCount());
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Common.getHostName() + "Vote/show/id/1/platform/android/ukey/YOUR_UKEY", url);
		assertTrue(fetch(url).contains("商场LED大屏"));

		web.findViewById(R.id.btn_start).performClick();
		VoteActivity vote = AppDriver.next(web, VoteActivity.class);
		// The grid is filled asynchronously; four children means every option of vote 1 is shown.
		AppDriver.waitFor(() -> vote.findViewById(R.id.gridView1) != null && ((GridView) vote.findViewById(R.id.gridView1)).getChildCount() == 4);
		GridView grid = vote.findViewById(R.id.gridView1);
		assertTrue(AppDriver.texts(vote.getWindow().getDecorView()).contains("最受欢迎的户外广告评选\n"));
		assertTrue(AppDriver.texts(grid).contains("商场LED大屏"));
		// Picking the third option and voting adds one to its count.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		vote.findViewById(R.id.btn_vote).performClick();
		AlertDialog done = dialogAfter(null);
		assertEquals("投票成功", shadowOf(done).getTitle().toString());
		assertTrue(shadowOf(done).getMessage().toString().contains("商场LED大屏"));
		ok(done);
		// ok lets the listener run, which closes the vote screen.
		assertTrue(vote.isFinishing());

		web.findViewById(R.id.top_menu_right).performClick();
		Intent result = shadowOf(web).getNextStartedActivity();
		// The result button opens the page path alone, without the platform and ukey segments that
		// the intro URL carries.
		assertEquals("Vote/result/id/1", result.getStringExtra("str"));
		String html = fetch(Common.getHostName() + result.getStringExtra("str"));
		// 2 of 3 votes is 66.7%, shown as 66%, so the page drops the fraction.
		assertTrue(html, html.contains("共3票") && html.contains("商场LED大屏：2票（66%）"));
	}

	@Test
	public void voteNeedsLoginAChoiceAndOnlyOnce() throws Exception {
		Intent intent = new Intent().putExtra("vid", "2").putExtra("title", "你最喜欢的饮料品牌");
		VoteWebActivity web = Robolectric.buildActivity(VoteWebActivity.class, intent).setup().get();
		web.findViewById(R.id.btn_start).performClick();
		// When logged out, the start button only shows the members-only dialog and opens no
		// screen.
		assertTrue(shadowOf(dialogAfter(null)).getMessage().toString().startsWith("只限本平台会员才能参与"));
		assertNull(shadowOf(web).getNextStartedActivity());

		AppDriver.login("renwu", "123456");
		// The record count is read before the rounds, so the end can check that only one record
		// was added.
		int votes = server.store.findAll("voterecord", "vote_id", "2").size();
		for (int round = 0; round < 2; round++) {
			VoteActivity vote = Robolectric.buildActivity(VoteActivity.class,
					new Intent().putExtra("vote_id", "2").putExtra("title", "你最喜欢的饮料品牌")).setup().get();
			AppDriver.waitFor(() -> vote.findViewById(R.id.gridView1) != null && ((GridView) vote.findViewById(R.id.gridView1)).getChildCount() == 4);
			// Nothing picked: 投票 sends nothing.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			vote.findViewById(R.id.btn_vote).performClick();
			AppDriver.settle();
			// The latest dialog is unchanged, so voting with nothing picked shows nothing.
			assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
			GridView grid = vote.findViewById(R.id.gridView1);
			// Each round picks a different option, so the second refusal is per vote, not per
			// option.
			grid.performItemClick(grid.getChildAt(round), round, round);
			vote.findViewById(R.id.btn_vote).performClick();
			AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			// Round 0 succeeds; round 1, a second vote by the same user, fails.
			assertEquals(round == 0 ? "投票成功" : "投票失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("只能投一次"));
		assertEquals(votes + 1, server.store.findAll("voterecord", "vote_id", "2").size());
	}

	@Test
	public void signInWithAPhotoShowsOnTheWall() throws Exception {
		AppDriver.login("renwu", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SigninActivity wall = Robolectric.buildActivity(SigninActivity.class, new Intent().putExtra("id", "1")
				.putExtra("title", "签到墙：晒出身边的广告").putExtra("signin_number", "2")).setup().get();
		AppDriver.waitFor(() -> rowCount(wall) > 0);
		int before = rowCount(wall);
		// The header lists title, button, label and the count passed in signin_number, one text
		// per line.
		assertTrue(AppDriver.texts(wall.getWindow().getDecorView()).contains("签到墙：晒出身边的广告\n签到\n已签到人数：\n2\n"));
		assertTrue(AppDriver.rows(wall).get(before - 1).contains("楼下新换的公交站广告"));

		wall.findViewById(R.id.top_menu_right).performClick();
		// The wall starts the edit screen for a result and reloads its rows when that result comes
		// back.
		Intent toEdit = shadowOf(wall).getNextStartedActivityForResult().intent;
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
		edit.findViewById(R.id.imageView).performClick();
		// The camera app writes its photo to the file the screen asked for.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names its output file in EXTRA_OUTPUT, and writing a 640x480 JPEG there is
		// what a camera app would leave behind.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// Returning RESULT_OK makes the screen upload the photo right away, before any text is
		// sent.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		AppDriver.waitFor(() -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) edit.findViewById(R.id.editText)).setText("地铁口的新广告，拍下来签到");
		edit.findViewById(R.id.top_menu_right).performClick();
		AlertDialog done = dialogAfter(null);
		assertEquals("签到成功", shadowOf(done).getMessage().toString());
		// Result code 1 is what the wall is given below to reload its rows.
		assertEquals(1, shadowOf(edit).getResultCode());
		ok(done);
		assertTrue(edit.isFinishing());

		shadowOf(wall).receiveResult(toEdit, 1, null);
		// The wall reloads and grows by one, with the new entry at the top under the user's
		// display name.
		AppDriver.waitFor(() -> rowCount(wall) == before + 1);
		String first = AppDriver.rows(wall).get(0);
		assertTrue(first, first.startsWith("任务达人\n地铁口的新广告，拍下来签到\n"));
		Map<String, Object> entry = server.store.find("signin", "content", "地铁口的新广告，拍下来签到");
		// The stored picture path, minus its first eight characters, names a file the server
		// received with at least one byte.
		assertTrue(server.store.uploaded(entry.get("picture").toString().substring(8)).length > 0);
	}

	@Test
	public void signInNeedsAPhotoAndAnSdCard() throws Exception {
		AppDriver.login("renwu", "123456");
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("id", "1")).setup().get();
		// A camera app that wrote no photo: nothing to show or upload, the screen stays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.imageView).performClick();
		// RESULT_OK with nothing written to the output file leaves the screen without a photo.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		((EditText) edit.findViewById(R.id.editText)).setText("没拍照");
		edit.findViewById(R.id.top_menu_right).performClick();
		assertEquals("请拍摄照片后再签到", ShadowToast.getTextOfLatestToast());
		// With the card removed, the camera is not started at all: the toast says so and no intent
		// is queued.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		edit.findViewById(R.id.imageView).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
	}

	/** Scratches the card from corner to corner, as a finger would. */
	private static void scratch(View card) {
		long t = SystemClock.uptimeMillis();
		// The touch goes down at the top-left corner, then 40 moves alternate between the left and
		// right edges while y steps down by height/40: move 1 is at (width, height/40), move 2 at
		// (0, 2·height/40) and move 40 at (0, height).
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 1; i <= 40; i++)
			card.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, (i % 2) * card.getWidth(), i * card.getHeight() / 40f, 0));
		// Lifting at the bottom-left ends the stroke, 41 ms after it began.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 41, MotionEvent.ACTION_UP, 0, card.getHeight(), 0));
	}

	@Test
	public void scratchCardCostsBeansRevealsTheResultAndPlaysAgain() throws Exception {
		AppDriver.login("renwu", "123456");
		// The starting balance, against which each play is checked.
		int beans = Integer.parseInt(credits());
		ScratchActivity intro = Robolectric.buildActivity(ScratchActivity.class,
				new Intent().putExtra("id", "1").putExtra("scrathcard_money", "10")).setup().get();
		String url = shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadedUrl();
		// The intro page states the cost of 10, the win of 30 and the 50% odds that the plays
		// below rely on.
		assertTrue(fetch(url).contains("每次消耗金豆10个，中奖得金豆30个，中奖率50%"));
		intro.findViewById(R.id.btn_start).performClick();
		AlertDialog cost = dialogAfter(null);
		assertEquals("参与本次刮刮乐需要消耗金豆10个，是否继续？", shadowOf(cost).getMessage().toString());
		ok(cost);
		ScratchCardActivity card = AppDriver.next(intro, ScratchCardActivity.class);
		View result = card.findViewById(R.id.activity_scratchcard_layout_result);
		View rubbler = card.findViewById(R.id.rubbler);

		// A card of odds 50: the first play loses, the second (play again) wins.
		String[][] plays = { { "很遗憾...", "再试一次", String.valueOf(beans - 10) }, { "恭喜你!!!", "确定", String.valueOf(beans + 10) } };
		// A loss costs 10, giving beans - 10; the next play costs 10 and wins 30, giving beans -
		// 10 - 10 + 30 = beans + 10.
		for (String[] play : plays) {
			// The button text shows which play was dealt, and the rubbler must be laid out so the
			// scratch coordinates cover it.
			AppDriver.waitFor(() -> play[1].equals(((TextView) card.findViewById(R.id.activity_scratchcard_btn_again)).getText().toString())
					&& rubbler.getWidth() > 0);
			// The balance has already changed before any scratching, when the card is dealt.
			assertEquals(play[2], credits());
			assertEquals(View.GONE, result.getVisibility());
			scratch(rubbler);
			// Scratching reveals the result panel that was hidden until then.
			assertEquals(View.VISIBLE, result.getVisibility());
			assertEquals(play[0] + "\n" + play[1] + "\n", AppDriver.texts(result));
			// 再试一次 deals another card; 确定 after the win closes the screen.
			card.findViewById(R.id.activity_scratchcard_btn_again).performClick();
		}
		assertTrue(card.isFinishing());
	}

	@Test
	public void scratchCardRefusedWithTooFewBeans() throws Exception {
		AppDriver.login("renwu", "123456");
		String beans = credits();
		// Card 2 costs 500 beans; the play is refused, so the card screen opens with a retry
		// dialog and no result.
		ScratchActivity intro = Robolectric.buildActivity(ScratchActivity.class,
				new Intent().putExtra("id", "2").putExtra("scrathcard_money", "500")).setup().get();
		intro.findViewById(R.id.btn_start).performClick();
		ok(dialogAfter(null));
		ScratchCardActivity card = AppDriver.next(intro, ScratchCardActivity.class);
		assertEquals("请重试...", shadowOf(dialogAfter(null)).getMessage().toString());
		assertEquals(View.GONE, card.findViewById(R.id.activity_scratchcard_layout_result).getVisibility());
		// A refused play leaves the balance unchanged.
		assertEquals(beans, credits());
	}
}
