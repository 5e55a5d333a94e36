package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.fetch;
import static com.quavavel.shanpai.AppDriver.message;
import static com.quavavel.shanpai.AppDriver.rows;
import static com.quavavel.shanpai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beans.PostData;
import com.common.Common;
import com.common.Session;
import com.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

/** J26-J28: the PK hub, rock-paper-scissors, guess-the-picture and puzzle (users 阿强 71, 小美 72, 大伟 73). */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
	}

	/** Waits for a row holding text and taps it; its texts. */
	static String tap(Activity a, String text) throws InterruptedException {
		assertTrue(text + " in " + rows(a), AppDriver.waitFor(() -> rows(a).stream().anyMatch(r -> r.contains(text))));
		List<String> rows = rows(a);
		for (int i = 0; ; i++)
			if (rows.get(i).contains(text)) {
				ListView list = (ListView) a.findViewById(R.id.listView);
				list.performItemClick(null, i, i);
				return rows.get(i);
			}
	}

	/** Waits until a asked for an activity of class c, and starts it. */
	static <T extends Activity> T next(Activity a, Class<T> c) throws InterruptedException {
		assertTrue(c.getSimpleName(), AppDriver.waitFor(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			if (i != null && i.getComponent() == null)
				shadowOf(a).getNextStartedActivity(); // the share sheet, already answered
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
		}));
		return AppDriver.next(a, c);
	}

	/** Waits until a asked for a web page (WebActivity) and fetches it from the server, as the WebView would. */
	static String page(Activity a) throws Exception {
		assertTrue(AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		return fetch(url != null ? url : Common.getHostName() + web.getStringExtra("str"));
	}

	/** Waits for a dialog (not a progress one) with text; returns it. */
	static AlertDialog dialog(String text) throws InterruptedException {
		assertTrue(text, AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& message(ShadowAlertDialog.getLatestAlertDialog()).contains(text)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs account in (after the one logged in before: AppDriver.login waits only for a login). */
	static void login(String account) throws InterruptedException {
		Session.setLogin(false);
		AppDriver.login(account, "123456");
	}

	/** Logs account in and opens the PK hub with its list loaded. */
	static PkActivity hub(String account) throws InterruptedException {
		login(account);
		PkActivity pk = Robolectric.buildActivity(PkActivity.class).setup().get();
		assertTrue(AppDriver.waitFor(() -> rows(pk).size() > 0));
		return pk;
	}

	/** Picks the opponent nickname in the follows tab of the picker the player2 image opens. */
	static void pick(Activity host, String nickname) throws InterruptedException {
		host.findViewById(R.id.activity_guessing_img_player2).performClick();
		PkBuddysActivity buddys = next(host, PkBuddysActivity.class);
		tap(buddys, nickname);
		assertEquals(100, shadowOf(buddys).getResultCode());
		shadowOf(host).receiveResult(buddys.getIntent(), 100, shadowOf(buddys).getResultIntent());
		assertEquals(nickname, text(host, R.id.activity_guessing_text_player2));
	}

	/** The newest game of the table from uid to ruid. */
	private Map<String, Object> game(String table, String uid, String ruid) {
		Map<String, Object> last = null;
		for (Map<String, Object> g : server.store.findAll(table, "userid", uid))
			if (ruid.equals(g.get("ruserid")))
				last = g;
		return last;
	}

	/** A request as the app sends it; its answer. */
	private static Model send(String... kv) {
		PostData post = new PostData();
		for (int i = 0; i < kv.length; i += 2)
			post.add(kv[i], kv[i + 1]);
		Model m = new Model(RuntimeEnvironment.getApplication(), true);
		m.select(post);
		return m;
	}

	@Test
	public void j26_hubListsBadgesAdHelpAndRoutesARow() throws Exception {
		login("dawei");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_pk).performClick();
		PkActivity pk = next(next(main, com.common.MyLoginToolActivity.class), PkActivity.class);
		assertTrue(AppDriver.waitFor(() -> text(pk, R.id.text_pk_activity).length() > 0));
		assertEquals("PK赢金豆，周末挑战赛开启", text(pk, R.id.text_pk_activity));
		assertEquals("1", text(pk, R.id.activity_main_text_pk_puzzle_msg));
		assertEquals(View.GONE, pk.findViewById(R.id.activity_main_text_pk_fist_msg).getVisibility());
		pk.findViewById(R.id.img_pk_activity).performClick();
		assertTrue(page(pk).contains("本周末在PK台发起挑战"));
		pk.findViewById(R.id.top_menu_right).performClick();
		assertTrue(page(pk).contains("剪刀赢布"));
		// The mistake: tapping my own challenge that 小美 has not answered yet.
		assertTrue(tap(pk, "你向小美发起了猜拳PK").contains("等待应战"));
		dialog("对方还没有接招").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(tap(pk, "阿强向你发起了拼图PK").contains("接招"));
		PuzzleReplyActivity reply = next(pk, PuzzleReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		assertEquals("大伟", text(reply, R.id.activity_guessing_text_player2));
	}

	@Test
	public void j27_guessingChallengeRepliedAndDecided() throws Exception {
		PkActivity pk = hub("aqiang");
		pk.findViewById(R.id.activity_pk_btn_guessing).performClick();
		GuessingActivity guessing = next(pk, GuessingActivity.class);
		guessing.findViewById(R.id.top_menu_right).performClick();
		assertTrue(AppDriver.waitFor(() -> "分享成功，奖励5个金豆".equals(ShadowToast.getTextOfLatestToast())));
		guessing.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertEquals("请选择PK对象", ShadowToast.getTextOfLatestToast());
		pick(guessing, "小美");
		guessing.findViewById(R.id.activity_pk_checkbox_SHITOU).performClick();
		guessing.findViewById(R.id.activity_pk_btn_pk).performClick();
		dialog("挑战已发出，等待小美应战");
		Map<String, Object> g = game("fist", "71", "72");
		assertEquals("2", g.get("play"));

		PkActivity pk2 = hub("xiaomei");
		assertEquals(View.VISIBLE, pk2.findViewById(R.id.activity_main_text_pk_fist_msg).getVisibility());
		tap(pk2, "阿强向你发起了猜拳PK");
		GuessingReplyActivity reply = next(pk2, GuessingReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		reply.findViewById(R.id.activity_pk_checkbox_JIANDAO).performClick();
		reply.findViewById(R.id.activity_pk_btn_pk).performClick();
		dialog("你出了剪刀，阿强出了石头，你输了").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(page(reply).contains("阿强 胜"));
		assertEquals("71", g.get("winner"));
		assertTrue(rows(hub("xiaomei")).contains("你和阿强的猜拳PK已有结果\n看结果\n"));
		assertTrue(send("m", "PKMessage", "userid", "71").getList().stream()
				.anyMatch(r -> r.get("pk_id").equals(g.get("id")) && "Fist".equals(r.get("module")) && "3".equals(r.get("code"))));
	}

	@Test
	public void rulesDecideFistAndPuzzleAndRefuseClosesAGame() throws Exception {
		// 布 (3) beats 石头 (2); 剪刀 (1) against 剪刀 is a draw; 石头 beats 剪刀.
		String[][] plays = { { "71", "73", "3", "2", "你输了", "71" }, { "73", "71", "1", "1", "平局", "0" },
				{ "71", "73", "1", "2", "你赢了！", "73" } };
		for (String[] p : plays) {
			send("m", "Fist", "a", "insert", "userid", p[0], "ruserid", p[1], "type", p[2]);
			Map<String, Object> g = game("fist", p[0], p[1]);
			assertEquals("这不是发给你的挑战", send("m", "Fist", "a", "reply", "id", g.get("id").toString(), "userid", p[0],
					"situation", "1", "type", p[3]).getInfo());
			assertTrue(send("m", "Fist", "a", "reply", "id", g.get("id").toString(), "userid", p[1], "situation", "1",
					"type", p[3]).getInfo().endsWith(p[4]));
			assertEquals(p[5], g.get("winner"));
			assertEquals("该PK已结束", send("m", "Fist", "a", "reply", "id", g.get("id").toString(), "userid", p[1],
					"situation", "1", "type", p[3]).getInfo());
		}
		assertEquals("不能和自己PK", send("m", "Fist", "a", "insert", "userid", "71", "ruserid", "71", "type", "1").getInfo());
		send("m", "Fist", "a", "insert", "userid", "73", "ruserid", "71", "type", "1");
		Map<String, Object> refused = game("fist", "73", "71");
		send("m", "Member", "a", "profile", "userid", "71");
		assertEquals(1, send("m", "Fist", "a", "reply", "id", refused.get("id").toString(), "situation", "0").getStatus());
		assertEquals("该PK已被拒绝", send("m", "PKMessage", "a", "router", "userid", "73", "id",
				refused.get("id").toString(), "module", "Fist").getInfo());

		// Puzzle: both solve the same board; fewer moves win, a wrong sequence is not solved.
		String host = Common.getHostName();
		String board = board(fetch(host + "Api/Puzzle/insert/userid/73/ruserid/71"));
		Map<String, Object> g = game("puzzle", "73", "71");
		String moves = solve(board), id = g.get("id").toString();
		assertTrue(fetch(host + "Puzzle/answer/id/" + id + "/userid/73?moves=" + moves).contains("步完成，等待阿强应战"));
		// Solved, then the 8 slid out of place and back: two moves more.
		assertTrue(fetch(host + "Puzzle/answer/id/" + id + "/userid/71?moves=" + moves + ",7,8").contains("大伟 胜"));
		send("m", "Member", "a", "profile", "userid", "71");
		assertEquals("0", server.store.find("member", "uid", "71").get("puzzle_msg"));
		fetch(host + "Api/Puzzle/insert/userid/73/ruserid/71");
		Map<String, Object> g2 = game("puzzle", "73", "71");
		String page = fetch(host + "Puzzle/answer/id/" + g2.get("id") + "/userid/71?moves=0,0");
		assertTrue(page, page.contains("阿强：未完成") && page.contains("平局"));
	}

	static String board(String page) {
		Matcher m = Pattern.compile("var b=\"(\\d{9})\"").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	/** The fewest taps (cells next to the gap) that leave 123456780. */
	static String solve(String board) {
		Map<String, String> moves = new HashMap<>();
		ArrayDeque<String> queue = new ArrayDeque<>();
		moves.put(board, "");
		queue.add(board);
		while (!queue.isEmpty()) {
			String b = queue.poll();
			if (b.equals("123456780"))
				return moves.get(b);
			int z = b.indexOf('0');
			for (int i = 0; i < 9; i++)
				if (Math.abs(z - i) == 3 || Math.abs(z - i) == 1 && z / 3 == i / 3) {
					char[] c = b.toCharArray();
					c[z] = c[i];
					c[i] = '0';
					String n = new String(c);
					if (moves.putIfAbsent(n, moves.get(b) + (moves.get(b).isEmpty() ? "" : ",") + i) == null)
						queue.add(n);
				}
		}
		return null;
	}

	@Test
	public void j28_guessPicPlayedByBothAndPuzzleRefused() throws Exception {
		PkActivity pk = hub("aqiang");
		pk.findViewById(R.id.activity_pk_btn_answer).performClick();
		InviteGuessPicActivity invite = next(pk, InviteGuessPicActivity.class);
		invite.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertEquals("请选择PK对象", ShadowToast.getTextOfLatestToast());
		pick(invite, "小美");
		invite.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertTrue(page(invite).contains("你向小美发起了猜图PK"));
		Map<String, Object> g = game("guesspic", "71", "72");
		String answer = server.store.find("guesspicq", "id", g.get("qid")).get("answer").toString();
		String host = Common.getHostName(), id = g.get("id").toString();
		assertTrue(fetch(host + "GuessPic/answer/id/" + id + "/userid/71?answer=" + URLEncoder.encode(answer, "UTF-8"))
				.contains("答对了，等待小美应战"));

		PkActivity pk2 = hub("xiaomei");
		tap(pk2, "阿强向你发起了猜图PK");
		GuessPicReplyActivity reply = next(pk2, GuessPicReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		reply.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertTrue(page(reply).contains("阿强向你发起了猜图PK，接招"));
		assertTrue(fetch(host + "GuessPic/answer/id/" + id + "/userid/72?answer=x").contains("阿强 胜"));

		pk = hub("aqiang");
		tap(pk, "你和小美的猜图PK已有结果");
		assertTrue(page(pk).contains("阿强 胜，恭喜你！"));
		pk.findViewById(R.id.activity_pk_puzzle).performClick();
		InvitePuzzleActivity puzzle = next(pk, InvitePuzzleActivity.class);
		pick(puzzle, "小美");
		puzzle.findViewById(R.id.activity_pk_btn_pk).performClick();
		String board = board(page(puzzle));
		Map<String, Object> p = game("puzzle", "71", "72");
		assertTrue(fetch(host + "Puzzle/answer/id/" + p.get("id") + "/userid/71?moves=" + solve(board)).contains("等待小美应战"));

		pk2 = hub("xiaomei");
		tap(pk2, "阿强向你发起了拼图PK");
		PuzzleReplyActivity refuse = next(pk2, PuzzleReplyActivity.class);
		refuse.findViewById(R.id.activity_pk_btn_refuse).performClick();
		dialog("确定拒绝本次邀请？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog("你已拒绝了阿强的挑战").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(refuse::isFinishing));
		assertEquals("0", p.get("situation"));
		assertTrue(rows(hub("aqiang")).contains("小美拒绝了你的拼图PK\n已结束\n"));
	}
}
