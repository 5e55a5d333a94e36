/*
 * Walks the personal centre of seed member uid 58 through Robolectric against the in-process
 * server from AppDriver.start, checking the follow, fan and dynamics lists, the prize pool,
 * exchange records and the bean log. setUp logs in, clicks the home's login button and follows two
 * started screens to reach PersonalActivity, which each test then uses as its launch point through
 * open. Expected bean, credit and log values are read from the same server store rows the screens
 * show, so the tests compare the UI with live server state.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.rowLines;
import static com.quavavel.shanpai.AppDriver.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beans.Member;
import com.common.Session;
import com.seltavel.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Server;

/** From the personal centre of 周八 (seed uid 58): follows, fans, dynamics, prize pool, exchanges, bean log. */
@RunWith(RobolectricTestRunner.class)
public class FriendsBeansTest {
	/**
	 * Kept so tests can read and compare rows in the server's store.
	 */
	private Server server;
	private PersonalActivity personal;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		AppDriver.login("zhouba", "123456");
		Session.setFirstStart(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_login).performClick();
		// The login button first starts MyLoginToolActivity, and that screen starts
		// PersonalActivity; both hops are followed with AppDriver.next.
		personal = AppDriver.next(AppDriver.next(main, com.common.MyLoginToolActivity.class), PersonalActivity.class);
	}

	/**
	 * Clicks an entry on the personal centre and returns the started screen of the given class;
	 * personal stays alive, so one test can call this more than once.
	 */
	private <T extends Activity> T open(int id, Class<T> cls) throws InterruptedException {
		personal.findViewById(id).performClick();
		return AppDriver.next(personal, cls);
	}

	@Test
	public void followsFansAndDynamics() throws Exception {
		BuddysActivity follows = open(R.id.activity_personal_text_care, BuddysActivity.class);
		assertEquals("我的关注", title(follows));
		assertEquals(List.of("张三 聊天", "吴九 聊天"), rowLines(follows, 2));
		// Position 1 is the second follow, so the member passed to the dynamics page carries uid
		// 59.
		shadowOf((ListView) follows.findViewById(R.id.listView)).performItemClick(1);
		Intent page = shadowOf(follows).getNextStartedActivity();
		assertEquals(MemberDynamicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("59", ((Member) page.getSerializableExtra("member")).getUid());

		// 吴九 follows 周八 back, so the fan row says so.
		assertEquals(List.of("吴九 相互关注"), rowLines(open(R.id.activity_personal_text_fans, FansActivity.class), 1));

		MovingActivity moving = open(R.id.activity_personal_text_moving, MovingActivity.class);
		assertEquals(List.of("周八 闪拍 周八拍下了清凉冰红茶广告 2024-05-04 12:30", "周八 猜拳PK 周八在猜拳PK中赢了张三 2024-05-03 20:15"),
				rowLines(moving, 2));
	}

	@Test
	public void prizePoolRankAndCollectOnce() throws Exception {
		// The live member row: the asserts after collecting read this same map, so they see what
		// the server wrote to it.
		Map<String, Object> me = server.store.find("member", "uid", "58");
		// Baseline for the collect check; with 100 credits, for example, 135 is expected
		// afterwards.
		int credits = Integer.parseInt(me.get("credits").toString());
		PrizePoolActivity pool = open(R.id.activity_personal_text_prizepool, PrizePoolActivity.class);
		TextView beans = (TextView) pool.findViewById(R.id.activity_prizepool_text_beans);
		TextView rank = (TextView) pool.findViewById(R.id.activity_prizepool_text_rank);
		// The rank text filling in is the sign that the pool data has arrived, so the bean count
		// can be read next.
		assertTrue(AppDriver.waitFor(() -> rank.getText().length() > 0));
		assertEquals("35", beans.getText().toString());
		// My rank above is my row's in the ranking list (rank, nickname, beans).
		String mine = rank.getText() + " 周八 35";
		// The ranking is expected to list at most 20 members: 8 members give 8 rows, 30 give 20.
		List<String> ranking = rowLines(pool, Math.min(20, server.store.table("member").size()));
		assertTrue(ranking + " has " + mine, ranking.contains(mine));

		collect(pool);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("成功收取35个金豆", shadowOf(done).getMessage().toString());
		// Credits are stored as strings, so the expected value is built with String.valueOf; the
		// pool balance under money drops to "0".
		assertEquals(String.valueOf(credits + 35), me.get("credits"));
		assertEquals("0", me.get("money"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the pool screen.
		assertTrue(AppDriver.waitFor(pool::isFinishing));

		// An empty pool: collecting again is refused with the server's reason and beans stay.
		PrizePoolActivity again = open(R.id.activity_personal_text_prizepool, PrizePoolActivity.class);
		// The wait's result is not asserted; it only lets the empty balance show before collecting
		// again.
		AppDriver.waitFor(() -> "0".contentEquals(((TextView) again.findViewById(R.id.activity_prizepool_text_beans)).getText()));
		collect(again);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("操作失败", shadowOf(refused).getTitle().toString());
		assertEquals("奖池里没有可收取的金豆", shadowOf(refused).getMessage().toString());
		// The refused collect leaves credits at the value reached by the first collect.
		assertEquals(String.valueOf(credits + 35), me.get("credits"));
	}

	/** 收豆, confirmed, then waits for the server's answer dialog. */
	private static void collect(PrizePoolActivity pool) throws InterruptedException {
		// The top-right menu button asks for confirmation first; only the positive button sends
		// the request, and the caller then reads the server's answer with getLatestAlertDialog.
		pool.findViewById(R.id.top_menu_right).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定收取奖池的金豆？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.dialogAfter(ask);
	}

	@Test
	public void exchangeRecordsOpenTheItem() throws Exception {
		ExchangeListActivity exchanges = open(R.id.activity_personal_text_exchangelist, ExchangeListActivity.class);
		assertEquals("兑换记录", title(exchanges));
		assertEquals(List.of("电影兑换券 2024-05-05 16:40", "闪拍定制水杯 2024-05-03 10:05"), rowLines(exchanges, 2));
		// Row 0 is the newest record, and tapping it opens the store item page by its path in the
		// "str" extra.
		shadowOf((ListView) exchanges.findViewById(R.id.listView)).performItemClick(0);
		Intent item = shadowOf(exchanges).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("Store/show/id/2", item.getStringExtra("str"));
	}

	@Test
	public void beanLogNewestFirstAndNoMorePages() throws Exception {
		// 周八 plays a scratch card (as its screen sends it) and loses: the play's cost is logged.
		AppDriver.send("m", "ScratchCard", "a", "play2", "userid", "58", "game_id", "1");
		// Read after the play, so the log includes the new loss entry; the store keeps it last
		// while the screen lists it first.
		List<Map<String, Object>> log = server.store.findAll("creditslog", "uid", "58");
		WinningListActivity winning = open(R.id.activity_personal_text_winninglist, WinningListActivity.class);
		assertEquals("金豆记录", title(winning));
		// All entries are expected on the first page, which is why the pull-up below finds no
		// more.
		List<String> rows = rowLines(winning, log.size());
		Map<String, Object> newest = log.get(log.size() - 1);
		assertEquals(newest.get("title") + " " + newest.get("created"), rows.get(0));
		assertTrue(rows.get(0).startsWith("刮刮卡 -10金豆"));
		assertTrue(rows.contains("每日打卡 +10金豆 2024-05-01 09:00"));

		// Pulling up for more when the last page was not full: nothing is asked, the screen says so.
		AppDriver.pullUp((PullToRefreshView) winning.findViewById(R.id.main_pull_refresh_view));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// The pull-up added nothing, so the adapter still holds exactly the logged entries.
		assertEquals(log.size(), ((ListView) winning.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
