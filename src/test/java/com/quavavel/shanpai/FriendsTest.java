/*
 * Exercises member discovery and social screens for seed member uid 71, who mutually follows 72
 * and does not yet follow 73: the PK opponent picker, the nearby and nickname searches, a member's
 * dynamics page with follow, remark and chat, and a topic's paged comments. Screens opened for a
 * result are walked with AppDriver.next, and their results are handed back up the chain with back,
 * innermost screen first. Server state is checked through server.store, and comments are seeded
 * with AppDriver.send before the topic screen loads.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.dialogSaying;
import static com.quavavel.shanpai.AppDriver.next;
import static com.quavavel.shanpai.AppDriver.pkHub;
import static com.quavavel.shanpai.AppDriver.rows;
import static com.quavavel.shanpai.AppDriver.tapRowWith;
import static com.quavavel.shanpai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Server;

/** The opponent picker and the member search, a member's page, a topic (阿强 71 with 小美 72, 大伟 73). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
	}

	/** The search chooser as the follows list opens it (type MyFollow). */
	private static SearchMainActivity searchFromFollows() {
		return Robolectric.buildActivity(SearchMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SearchMainActivity.class).putExtra("type", "MyFollow")).setup().get();
	}

	/**
	 * Types the keyword and presses search.
	 */
	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.txtKeyword)).setText(keyword);
		a.findViewById(R.id.btnSearch).performClick();
	}

	/** Hands b's result (b was started for a result by a) back to a. */
	private static void back(Activity a, Activity b) {
		// Requires result code 100, then delivers b's result to a; receiveResult matches the
		// request by b's starting intent, so b must have been started by a.
		assertEquals(100, shadowOf(b).getResultCode());
		shadowOf(a).receiveResult(b.getIntent(), 100, shadowOf(b).getResultIntent());
	}

	@Test
	public void pickerShowsFollowsRecentNearAndNicknameSearch() throws Exception {
		PkActivity pk = pkHub("aqiang");
		pk.findViewById(R.id.activity_pk_btn_guessing).performClick();
		GuessingActivity guessing = next(pk, GuessingActivity.class);
		guessing.findViewById(R.id.activity_guessing_img_player2).performClick();
		PkBuddysActivity buddys = next(guessing, PkBuddysActivity.class);
		// Each row string is its text lines each ending in a newline, such as nickname then follow
		// state, so "小美\n相互关注\n" is a mutual follow.
		assertTrue(AppDriver.waitFor(() -> rows(buddys).contains("小美\n相互关注\n")));
		// The second tab lists a member who is not followed, shown with the follow button text.
		buddys.findViewById(R.id.top_center_right).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(buddys).contains("大伟\n加关注\n")));
		buddys.findViewById(R.id.top_menu_right).performClick();
		SearchMainActivity search = next(buddys, SearchMainActivity.class);
		search.findViewById(R.id.activity_searchmain_btn_near).performClick();
		SearchNearActivity near = next(search, SearchNearActivity.class);
		assertTrue(AppDriver.waitFor(() -> rows(near).contains("大伟\n加关注\n")));
		List<String> people = rows(near);
		// A mutual follow is listed before a member who is not followed, and the searching member
		// never appears.
		assertTrue(people.indexOf("小美\n相互关注\n") < people.indexOf("大伟\n加关注\n"));
		assertTrue(people.stream().noneMatch(r -> r.startsWith("阿强\n")));

		search.findViewById(R.id.activity_searchmain_btn_user).performClick();
		SearchPKActivity byName = next(search, SearchPKActivity.class);
		AppDriver.settle(); // the screen shows the keyboard from a 300 ms timer: let it land in this test
		// A keyword of spaces is expected to bring no rows.
		search(byName, "  ");
		AppDriver.settle();
		assertEquals(0, rows(byName).size());
		// The partial keyword "大" is enough to find 大伟; the pick then goes back through three
		// screens, so the back calls run from the innermost screen outwards.
		search(byName, "大");
		tapRowWith(byName, "大伟");
		back(search, byName);
		back(buddys, search);
		back(guessing, buddys);
		assertEquals("大伟", text(guessing, R.id.activity_guessing_text_player2));

		// Opened with the MyFollow type, the user button leads to SearchMemberActivity instead of
		// the PK search.
		SearchMainActivity mine = searchFromFollows();
		mine.findViewById(R.id.activity_searchmain_btn_user).performClick();
		SearchMemberActivity member = next(mine, SearchMemberActivity.class);
		AppDriver.settle(); // the screen shows the keyboard from a 300 ms timer: let it land in this test
		search(member, "小美");
		assertTrue(AppDriver.waitFor(() -> rows(member).equals(List.of("小美\n相互关注\n"))));
		ListView list = (ListView) member.findViewById(R.id.listView);
		// Row 0's view is built through the adapter so its follow-state button can be clicked;
		// that click opens the member's dynamics page.
		list.getAdapter().getView(0, null, list).findViewById(R.id.txt_attention2).performClick();
		assertEquals("小美的动态", text(next(member, MemberDynamicActivity.class), R.id.top_menu_title));
	}

	/**
	 * Scans the follow rows of uid for one whose buddyid matches; null means uid does not follow
	 * buddyid.
	 */
	private static Map<String, Object> follow(Server s, String uid, String buddyid) {
		for (Map<String, Object> b : s.store.findAll("buddys", "uid", uid))
			if (buddyid.equals(b.get("buddyid")))
				return b;
		return null;
	}

	@Test
	public void memberPageFollowsRemarksAndChats() throws Exception {
		AppDriver.login("aqiang", "123456");
		SearchMainActivity search = searchFromFollows();
		search.findViewById(R.id.activity_searchmain_btn_near).performClick();
		SearchNearActivity near = next(search, SearchNearActivity.class);
		tapRowWith(near, "大伟");
		MemberDynamicActivity dawei = next(near, MemberDynamicActivity.class);
		assertTrue(AppDriver.waitFor(() -> rows(dawei).stream().anyMatch(r -> r.contains("大伟拍下了运动饮料广告"))));
		// The remark button is hidden for a member who is not followed.
		assertEquals(View.GONE, dawei.findViewById(R.id.userRemark).getVisibility());
		// The same control follows and then unfollows, and each step is checked against the store.
		dawei.findViewById(R.id.userIntro).performClick();
		dialogSaying("关注成功").dismiss();
		assertNotNull(follow(server, "71", "73"));
		dawei.findViewById(R.id.userIntro).performClick();
		dialogSaying("已取消关注").dismiss();
		assertNull(follow(server, "71", "73"));
		dawei.findViewById(R.id.userChat).performClick();
		Intent chat = shadowOf(dawei).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the member's uid as ruserid and the nickname as its title.
		assertEquals("73", chat.getStringExtra("ruserid"));
		assertEquals("大伟", chat.getStringExtra("title"));

		search.findViewById(R.id.activity_searchmain_btn_near).performClick();
		SearchNearActivity near2 = next(search, SearchNearActivity.class);
		tapRowWith(near2, "小美");
		MemberDynamicActivity xiaomei = next(near2, MemberDynamicActivity.class);
		EditText remark = (EditText) xiaomei.findViewById(R.id.edit_remark);
		// The first click opens the remark field filled with the current name.
		xiaomei.findViewById(R.id.userRemark).performClick();
		assertEquals("小美", remark.getText().toString());
		// The mistake: saving an empty remark.
		remark.setText("");
		// Saving an empty remark is refused with a prompt; the next click opens the field again
		// before the new text is saved.
		xiaomei.findViewById(R.id.userRemark).performClick();
		dialogSaying("请输入备注").dismiss();
		xiaomei.findViewById(R.id.userRemark).performClick();
		remark.setText("美美");
		xiaomei.findViewById(R.id.userRemark).performClick();
		dialogSaying("备注已保存").dismiss();
		// The saved remark replaces the shown name and is written to the follow row from 71 to 72.
		assertEquals("美美", text(xiaomei, R.id.nickname));
		assertEquals("美美", follow(server, "71", "72").get("remark"));
	}

	@Test
	public void topicShowsSlidesHeaderCommentsAndTakesAComment() throws Exception {
		// 11 comments from 小美's phone: more than a page of 10.
		for (int i = 1; i <= 11; i++)
			AppDriver.send("m", "Comment", "a", "insert", "item_id", "1", "content", "第" + i + "条评论", "userid", "72");
		// Counted after seeding, so the total also includes any comments already stored for the
		// topic.
		int comments = server.store.findAll("comment", "item_id", "1").size();
		AppDriver.login("aqiang", "123456");
		DiscussActivity topic = Robolectric.buildActivity(DiscussActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class).putExtra("id", "1")).setup().get();
		assertTrue(AppDriver.waitFor(() -> text(topic, R.id.activity_interactive_title).equals("你最难忘的广告语")));
		assertEquals("说说让你印象最深的一句广告语。", text(topic, R.id.activity_interactive_description));
		assertTrue(AppDriver.waitFor(() -> ((ViewPager) topic.findViewById(R.id.viewpager)).getAdapter() != null));
		// The topic is expected to carry two slides.
		assertEquals(2, ((ViewPager) topic.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The first page shows 10 rows; selecting row 9 puts the list at its end, where the
		// pull-up asks for the next page.
		assertTrue(AppDriver.waitFor(() -> rows(topic).size() == 10));
		((ListView) topic.findViewById(R.id.listView)).setSelection(9); // scrolled to the end, then pulled up
		AppDriver.settle();
		AppDriver.pullUp(topic.findViewById(R.id.main_pull_refresh_view));
		// The second page completes the list to every stored comment.
		assertTrue(AppDriver.waitFor(() -> rows(topic).size() == comments));
		assertTrue(rows(topic).contains("李四\n今年过节不收礼，收礼只收……\n2024-05-06 12:00\n"));
		topic.findViewById(R.id.top_menu_right).performClick();
		DiscussEditActivity edit = next(topic, DiscussEditActivity.class);
		// Submitting with no text is refused by a toast and leaves the editor open.
		edit.findViewById(R.id.top_menu_right).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editText)).setText("一句好广告，让人记很多年");
		edit.findViewById(R.id.top_menu_right).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The editor ends with result code 1, which is then handed to the topic screen.
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(topic).receiveResult(edit.getIntent(), 1, shadowOf(edit).getResultIntent());
		// The list starts again from the first page: each comment once, the new one first.
		assertTrue(AppDriver.waitFor(() -> rows(topic).size() == 10 && rows(topic).get(0).startsWith("阿强\n一句好广告，让人记很多年\n")));
		// Ten distinct rows on a page of ten show that no comment appears twice after the reload.
		assertEquals(10, new java.util.HashSet<>(rows(topic)).size());
	}
}
