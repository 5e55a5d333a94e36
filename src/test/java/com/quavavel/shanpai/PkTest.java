/*
 * Plays the PK games between seeded users 71, 72 and 73 through the app screens and the server's
 * web pages. page waits for a screen to start WebActivity and fetches its URL from the server;
 * pick chooses an opponent through PkBuddysActivity and hands the result back by hand; game reads
 * the newest game row between two users. Steps a WebView would take are done with fetch on the
 * same URLs, so guess-the-picture answers and puzzle moves go to the server as query strings.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogSaying;
import static com.quavavel.shanpai.AppDriver.fetch;
import static com.quavavel.shanpai.AppDriver.next;
import static com.quavavel.shanpai.AppDriver.pkHub;
import static com.quavavel.shanpai.AppDriver.rows;
import static com.quavavel.shanpai.AppDriver.tapRowWith;
import static com.quavavel.shanpai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

/** The PK hub, rock-paper-scissors, guess-the-picture and puzzle (users 阿强 71, 小美 72, 大伟 73). */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
	}

	/** Waits until a asked for a web page (WebActivity) and fetches it from the server, as the WebView would. */
	private static String page(Activity a) throws Exception {
		// Polled, as the screen starts the page only after the server answers.
		assertTrue(AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		// The intent carries either a full url or a path in str; the path is joined to
		// Common.getHostName, as the WebView would load it.
		return fetch(url != null ? url : Common.getHostName() + web.getStringExtra("str"));
	}

	/** Picks the opponent nickname in the follows tab of the picker the player2 image opens. */
	private static void pick(Activity host, String nickname) throws InterruptedException {
		host.findViewById(R.id.activity_guessing_img_player2).performClick();
		PkBuddysActivity buddys = next(host, PkBuddysActivity.class);
		tapRowWith(buddys, nickname);
		// The picker sets result 100 with the pick; Robolectric does not hand it back by itself,
		// so it is delivered to the host with the picker's result intent.
		assertEquals(100, shadowOf(buddys).getResultCode());
		shadowOf(host).receiveResult(buddys.getIntent(), 100, shadowOf(buddys).getResultIntent());
		assertEquals(nickname, text(host, R.id.activity_guessing_text_player2));
	}

	/** The newest game of the table from uid to ruid. */
	private Map<String, Object> game(String table, String uid, String ruid) {
		// The last match wins, so with several games from uid to ruid the one latest in the
		// store's order is returned, and null if there is none.
		Map<String, Object> last = null;
		for (Map<String, Object> g : server.store.findAll(table, "userid", uid))
			if (ruid.equals(g.get("ruserid")))
				last = g;
		return last;
	}

	@Test
	public void hubListsBadgesAdHelpAndRoutesARow() throws Exception {
		AppDriver.login("dawei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_pk).performClick();
		// PK sits behind the login gate, so home's button goes through it first.
		PkActivity pk = next(next(main, com.common.MyLoginToolActivity.class), PkActivity.class);
		assertTrue(AppDriver.waitFor(() -> text(pk, R.id.text_pk_activity).length() > 0));
		assertEquals("PK赢金豆，周末挑战赛开启", text(pk, R.id.text_pk_activity));
		// The puzzle badge counts one game, and the fist badge is hidden.
		assertEquals("1", text(pk, R.id.activity_main_text_pk_puzzle_msg));
		assertEquals(View.GONE, pk.findViewById(R.id.activity_main_text_pk_fist_msg).getVisibility());
		pk.findViewById(R.id.img_pk_activity).performClick();
		// The ad picture and the help button each open a server page.
		assertTrue(page(pk).contains("本周末在PK台发起挑战"));
		pk.findViewById(R.id.top_menu_right).performClick();
		assertTrue(page(pk).contains("剪刀赢布"));
		// The mistake: tapping my own challenge that 小美 has not answered yet.
		assertTrue(tapRowWith(pk, "你向小美发起了猜拳PK").contains("等待应战"));
		// The waiting dialog is closed before the next row is tapped.
		dialogSaying("对方还没有接招").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(tapRowWith(pk, "阿强向你发起了拼图PK").contains("接招"));
		PuzzleReplyActivity reply = next(pk, PuzzleReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		assertEquals("大伟", text(reply, R.id.activity_guessing_text_player2));
	}

	@Test
	public void hubWithNoAdKeepsTheDefaultPicture() throws Exception {
		List<Map<String, Object>> ads = server.store.table("adspacepic");
		List<Map<String, Object>> kept = new ArrayList<>(ads);
		// The ad table is emptied for this test; finally puts the rows back even when an assert
		// fails.
		ads.clear();
		try {
			PkActivity pk = pkHub("dawei");
			AppDriver.settle();
			// With no ad the text stays empty.
			assertEquals("", text(pk, R.id.text_pk_activity));
		} finally {
			ads.addAll(kept);
		}
	}

	@Test
	public void guessingChallengeRepliedAndDecided() throws Exception {
		PkActivity pk = pkHub("aqiang");
		pk.findViewById(R.id.activity_pk_btn_guessing).performClick();
		GuessingActivity guessing = next(pk, GuessingActivity.class);
		// top_menu_right shares, with the same 5-credit reward toast as on More.
		guessing.findViewById(R.id.top_menu_right).performClick();
		assertTrue(AppDriver.waitFor(() -> "分享成功，奖励5个金豆".equals(ShadowToast.getTextOfLatestToast())));
		guessing.findViewById(R.id.activity_pk_btn_pk).performClick();
		// PK without an opponent is refused with a toast.
		assertEquals("请选择PK对象", ShadowToast.getTextOfLatestToast());
		pick(guessing, "小美");
		guessing.findViewById(R.id.activity_pk_checkbox_SHITOU).performClick();
		guessing.findViewById(R.id.activity_pk_btn_pk).performClick();
		dialogSaying("挑战已发出，等待小美应战");
		Map<String, Object> g = game("fist", "71", "72");
		// The move picked above is stored on the game as play "2".
		assertEquals("2", g.get("play"));

		PkActivity pk2 = pkHub("xiaomei");
		assertEquals(View.VISIBLE, pk2.findViewById(R.id.activity_main_text_pk_fist_msg).getVisibility());
		tapRowWith(pk2, "阿强向你发起了猜拳PK");
		GuessingReplyActivity reply = next(pk2, GuessingReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		reply.findViewById(R.id.activity_pk_checkbox_JIANDAO).performClick();
		reply.findViewById(R.id.activity_pk_btn_pk).performClick();
		// 72 answers with the JIANDAO box; the dialog states the outcome and OK opens the result
		// page.
		dialogSaying("你出了剪刀，阿强出了石头，你输了").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(page(reply).contains("阿强 胜"));
		// g is the store's own row, so the winner set by the reply shows here.
		assertEquals("71", g.get("winner"));
		assertTrue(rows(pkHub("xiaomei")).contains("你和阿强的猜拳PK已有结果\n看结果\n"));
		// The server's PKMessage list for 71 has a row for this game in module Fist with code "3".
		assertTrue(AppDriver.send("m", "PKMessage", "userid", "71").getList().stream()
				.anyMatch(r -> r.get("pk_id").equals(g.get("id")) && "Fist".equals(r.get("module")) && "3".equals(r.get("code"))));
	}

	private static String board(String page) {
		// The page holds the board as nine digits in a script variable; e.g. var b="123456780"
		// gives "123456780".
		Matcher m = Pattern.compile("var b=\"(\\d{9})\"").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void guessPicPlayedByBothAndPuzzleRefused() throws Exception {
		PkActivity pk = pkHub("aqiang");
		pk.findViewById(R.id.activity_pk_btn_answer).performClick();
		InviteGuessPicActivity invite = next(pk, InviteGuessPicActivity.class);
		invite.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertEquals("请选择PK对象", ShadowToast.getTextOfLatestToast());
		pick(invite, "小美");
		invite.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertTrue(page(invite).contains("你向小美发起了猜图PK"));
		Map<String, Object> g = game("guesspic", "71", "72");
		// The right answer comes from the question row the game points to by qid, and is sent
		// URL-encoded.
		String answer = server.store.find("guesspicq", "id", g.get("qid")).get("answer").toString();
		String host = Common.getHostName(), id = g.get("id").toString();
		assertTrue(fetch(host + "GuessPic/answer/id/" + id + "/userid/71?answer=" + URLEncoder.encode(answer, "UTF-8"))
				.contains("答对了，等待小美应战"));

		PkActivity pk2 = pkHub("xiaomei");
		tapRowWith(pk2, "阿强向你发起了猜图PK");
		GuessPicReplyActivity reply = next(pk2, GuessPicReplyActivity.class);
		assertEquals("阿强", text(reply, R.id.activity_guessing_text_player1));
		reply.findViewById(R.id.activity_pk_btn_pk).performClick();
		assertTrue(page(reply).contains("阿强向你发起了猜图PK，接招"));
		// 72 answers x, which is wrong, so 71 wins.
		assertTrue(fetch(host + "GuessPic/answer/id/" + id + "/userid/72?answer=x").contains("阿强 胜"));

		pk = pkHub("aqiang");
		tapRowWith(pk, "你和小美的猜图PK已有结果");
		// 71's hub row opens the result page.
		assertTrue(page(pk).contains("阿强 胜，恭喜你！"));
		pk.findViewById(R.id.activity_pk_puzzle).performClick();
		InvitePuzzleActivity puzzle = next(pk, InvitePuzzleActivity.class);
		pick(puzzle, "小美");
		puzzle.findViewById(R.id.activity_pk_btn_pk).performClick();
		String board = board(page(puzzle));
		Map<String, Object> p = game("puzzle", "71", "72");
		// AppDriver.solvePuzzle turns the board into a moves string for the answer URL.
		assertTrue(fetch(host + "Puzzle/answer/id/" + p.get("id") + "/userid/71?moves=" + AppDriver.solvePuzzle(board)).contains("等待小美应战"));

		pk2 = pkHub("xiaomei");
		tapRowWith(pk2, "阿强向你发起了拼图PK");
		PuzzleReplyActivity refuse = next(pk2, PuzzleReplyActivity.class);
		// Refusing asks for a confirm, then shows that the challenge was refused; OK on that
		// closes the screen.
		refuse.findViewById(R.id.activity_pk_btn_refuse).performClick();
		dialogSaying("确定拒绝本次邀请？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("你已拒绝了阿强的挑战").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(refuse::isFinishing));
		// The store row's situation becomes "0".
		assertEquals("0", p.get("situation"));
		// 71's hub shows the refusal as ended.
		assertTrue(rows(pkHub("aqiang")).contains("小美拒绝了你的拼图PK\n已结束\n"));
	}
}
