/*
 * Drives the message centre against the server that AppDriver.start returns, logging in as a
 * seeded user and checking both the screens and the rows in the server's store. setUp starts the
 * server before each test and keeps it. messages opens the centre from a new home screen and waits
 * until its list has a row. challenge writes rock-paper-scissors games to the server and reads
 * back the newest id. The first test checks badges, the system list and how each game row routes a
 * tap; the second checks chat history, sending and the 20-line window.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.row;
import static com.quavavel.shanpai.AppDriver.rowCount;
import static com.quavavel.shanpai.AppDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Server;

/** The message centre (chats, system and game messages) and a chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Server of the current test, set in setUp; its store is read to check what the app sent.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Started before every test, so the rows each test adds (games, chat lines, read flags)
		// come from its own run.
		server = AppDriver.start();
	}

	/** The message centre, opened from home as the logged-in user. */
	private static InformationActivity messages() throws InterruptedException {
		// Built on each call, so the centre always opens from a home screen of whoever is logged
		// in at that moment; callers must log in first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_btn_information).performClick();
		InformationActivity info = AppDriver.next(main, InformationActivity.class);
		// Polls until the chat list fills from the server; the assert fails if no row ever comes,
		// so the logged-in user needs at least one chat.
		assertTrue(AppDriver.waitFor(() -> rowCount(info) > 0));
		return info;
	}

	/** A rock-paper-scissors challenge from uid to ruid, sent as that user's phone would; its id. */
	private String challenge(String uid, String ruid) {
		// The call does not return the new game's id, so it is read back from the store below.
		AppDriver.send("m", "Fist", "a", "insert", "userid", uid, "ruserid", ruid, "type", "1");
		// The newest game is taken as the last row findAll gives for ruid; e.g. after two calls
		// with ruid 61 it is the second one.
		List<Map<String, Object>> games = server.store.findAll("fist", "ruserid", ruid);
		return games.get(games.size() - 1).get("id").toString();
	}

	/**
	 * Index of the game-list row whose pk_id is pkId, so tests find rows by game id instead of by
	 * a fixed index; throws AssertionError naming the id when no row has it.
	 */
	private static int position(InformationGameActivity game, String pkId) {
		for (int i = 0; i < rowCount(game); i++)
			if (pkId.equals(row(game, i).get("pk_id")))
				return i;
		// An AssertionError fails the test like a failed assert, with the missing id in its
		// message.
		throw new AssertionError("no game message " + pkId);
	}

	/**
	 * Sets up three games for uid 61: one waiting for 61's move, one 61 has answered, and one 61
	 * sent that 62 has not answered, then checks that a tap on each row does something different.
	 */
	@Test
	public void messageCentreShowsChatsBadgesSystemAndGameMessages() throws Exception {
		// 豆豆 challenges 毛毛 twice and 毛毛 answers the second; 毛毛 challenges 豆豆 once.
		String waiting = challenge("62", "61"), decided = challenge("62", "61"), mine = challenge("61", "62");
		// 61 answers the second game, so after this only the first still asks 61 for a move.
		AppDriver.send("m", "Fist", "a", "reply", "id", decided, "userid", "61", "situation", "1", "type", "2");
		AppDriver.login("maomao", "123456");
		InformationActivity info = messages();
		// The centre lists one chat row, from uid 62.
		assertEquals(1, rowCount(info));
		assertEquals("62", row(info, 0).get("senduid"));
		assertEquals("上午十点，北京路见。", row(info, 0).get("content"));
		TextView system = (TextView) info.findViewById(R.id.activity_info_text_system_msg);
		TextView games = (TextView) info.findViewById(R.id.activity_info_text_game_msg);
		assertTrue(system.getVisibility() == View.VISIBLE && games.getVisibility() == View.VISIBLE);
		// The badges hold counts as text: two unread system messages and one game message.
		assertEquals("2", system.getText().toString());
		assertEquals("1", games.getText().toString());

		// Opening the system list marks every system message of 61 as read on the server, checked
		// row by row in pmsgs; the home badge at the end depends on this.
		info.findViewById(R.id.activity_info_layout_pmsgs).performClick();
		InformationSystemActivity sys = AppDriver.next(info, InformationSystemActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(sys) == 2));
		assertEquals("您的账号已绑定手机13800000061。", row(sys, 0).get("content"));
		// The system screen shares the centre's layout id for the system entry and hides it.
		assertEquals(View.GONE, sys.findViewById(R.id.activity_info_layout_pmsgs).getVisibility());
		for (Map<String, Object> m : server.store.findAll("pmsgs", "recvuid", "61"))
			assertEquals("1", m.get("isread"));

		info.findViewById(R.id.activity_info_layout_gmsgs).performClick();
		InformationGameActivity game = AppDriver.next(info, InformationGameActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(game) == 3));
		// Still waiting for 豆豆: the router tells so and opens nothing.
		while (shadowOf(game).getNextStartedActivity() != null)
			;
		// The game 61 sent, not yet answered by 62: a waiting dialog and no new screen.
		tapRow(game, position(game, mine));
		AlertDialog wait = AppDriver.dialogAfter(null);
		assertEquals("对方还没有接招，请耐心等待", shadowOf(wait).getMessage().toString());
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		// The game waiting for 61 opens the reply screen with the game id and the challenger's
		// nickname as extras.
		tapRow(game, position(game, waiting));
		assertTrue(AppDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent reply = shadowOf(game).getNextStartedActivity();
		assertEquals(GuessingReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(waiting, reply.getStringExtra("fist_id"));
		assertEquals("豆豆", reply.getStringExtra("nickname"));

		// The decided game opens a page whose str extra is the PKMessage jump path for this id,
		// module Fist and viewer 61.
		tapRow(game, position(game, decided));
		assertTrue(AppDriver.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent result = shadowOf(game).getNextStartedActivity();
		assertEquals("PKMessage/jump/id/" + decided + "/module/Fist/userid/61", result.getStringExtra("str"));
		assertEquals("结果", result.getStringExtra("title"));

		// The system messages read, home's message badge counts only the game waiting for 毛毛's reply.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polled, as home fills its badge from the server after setup.
		assertTrue(AppDriver.waitFor(() -> "1".equals(AppDriver.text(home, R.id.activity_main_text_message_msg))));
	}

	/**
	 * Reads the seeded chat between 61 and 62 from both sides, sends a line, then checks that only
	 * the newest 20 lines show.
	 */
	@Test
	public void chatHistoryThenSendShowsInTheOthersHistory() throws Exception {
		AppDriver.login("maomao", "123456");
		InformationActivity info = messages();
		tapRow(info, 0);
		ChattingActivity chat = AppDriver.next(info, ChattingActivity.class);
		assertEquals("豆豆", ((TextView) chat.findViewById(R.id.top_menu_title)).getText().toString());
		// isself is "1" for lines the logged-in user sent and "0" for the other side's; of the
		// three seeded lines the middle one is 61's.
		assertTrue(AppDriver.waitFor(() -> rowCount(chat) == 3));
		assertEquals("0", row(chat, 0).get("isself"));
		assertEquals("好啊，几点？", row(chat, 1).get("content"));
		assertEquals("1", row(chat, 1).get("isself"));

		// Table size before sending, to show that a blank send stores nothing.
		int stored = server.store.table("chatting").size();
		EditText text = (EditText) chat.findViewById(R.id.et_sendmessage);
		// Whitespace only counts as empty: a toast and no new row.
		text.setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送的内容...", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, server.store.table("chatting").size());
		text.setText("十点见，不见不散");
		chat.findViewById(R.id.btn_send).performClick();
		// The row count grows to 4 and the input clears only after the server answers, hence
		// waitFor.
		assertTrue(AppDriver.waitFor(() -> rowCount(chat) == 4 && text.getText().length() == 0));

		// Its return value is not kept; the checks that follow go through the screens and
		// AppDriver.send.
		AppDriver.start();
		AppDriver.login("doudou", "123456");
		InformationActivity theirs = messages();
		assertEquals("毛毛", row(theirs, 0).get("nickname"));
		assertEquals("十点见，不见不散", row(theirs, 0).get("content"));
		tapRow(theirs, 0);
		ChattingActivity back = AppDriver.next(theirs, ChattingActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(back) == 4));
		assertEquals("十点见，不见不散", row(back, 3).get("content"));
		// The same line is isself "0" here, as 62 did not send it.
		assertEquals("0", row(back, 3).get("isself"));

		// 20 more lines from 毛毛's phone: the chat shows the newest 20 (of 24), oldest first.
		for (int i = 1; i <= 20; i++)
			AppDriver.send("m", "Chatting", "a", "insert", "userid", "61", "ruserid", "62", "content", "第" + i + "条");
		// Tapped again after the inserts, so a new chat screen loads the history: 24 lines (3
		// seeded, 1 sent, 20 inserted), of which the newest 20 show, so rows 0 and 19 are the
		// first and last inserted.
		tapRow(theirs, 0);
		ChattingActivity latest = AppDriver.next(theirs, ChattingActivity.class);
		assertTrue(AppDriver.waitFor(() -> rowCount(latest) == 20));
		assertEquals("第1条", row(latest, 0).get("content"));
		assertEquals("第20条", row(latest, 19).get("content"));
		// The list shows the latest line.
		ListView lines = (ListView) latest.findViewById(R.id.listView);
		// Last visible index 19 of 20 rows means the list is scrolled to its end; polled, as the
		// scroll comes after the rows load.
		assertTrue(AppDriver.waitFor(() -> lines.getLastVisiblePosition() == 19));
	}
}
