package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.beans.PostData;
import com.beans.UserInfo;
import com.common.Common;
import com.quavavel.shanpai.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The layer every screen stands on: Model through DataHandlerFactory to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private Model model;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		model = new Model(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void loginThenProfileFillsUserInfo() {
		model.select(new PostData().add("m", "Public").add("a", "checkLogin")
				.add("username", "lisi").add("password", "123456"));
		assertEquals(1, model.getStatus());
		String uid = ((UserInfo) Common.ListToBean(model.getList(), UserInfo.class).get(0)).getUid();

		model.select(new PostData().add("m", "Member").add("a", "profile").add("userid", uid));
		List<UserInfo> users = Common.ListToBean(model.getList(), UserInfo.class);
		assertEquals(1, users.size());
		assertEquals("李四", users.get(0).getNickname());
		assertEquals("0", users.get(0).getGender());
	}

	@Test
	public void wrongPasswordIsRefusedWithInfo() {
		model.select(new PostData().add("m", "Public").add("a", "checkLogin")
				.add("username", "lisi").add("password", "wrong"));
		assertEquals(0, model.getStatus());
		assertTrue(model.getInfo().length() > 0);
		assertEquals(0, model.getList().size());
	}

	@Test
	public void pagingFollowsTheEchoedPage() {
		PostData post = new PostData().add("m", "City").add("listRows", "4");
		model.updateData(post);
		assertEquals(1, model.getPage());
		assertEquals(4, model.getListRows());
		Object first = model.getList().get(0).get("cat_id");
		model.updateData(post);
		assertEquals(2, model.getPage());
		assertTrue(model.getCount() > 4);
		assertTrue(!first.equals(model.getList().get(0).get("cat_id")));
	}

	@Test
	public void noNetworkGivesAnEmptyAnswer() {
		Model offline = new Model(RuntimeEnvironment.getApplication(), false);
		offline.select(new PostData().add("m", "Member").add("a", "profile").add("userid", "1"));
		assertEquals(0, offline.getStatus());
		assertEquals(0, offline.getList().size());
	}

	@Test
	public void jsonBecomesMapsAndBeansKeepMissingKeysNull() {
		Map<String, Object> map = Common.stringToMap(
				"{\"status\":1,\"list\":[{\"uid\":\"7\",\"credits\":12,\"extra\":{\"a\":[1,2]}}]}");
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
		assertTrue(((Map<?, ?>) list.get(0).get("extra")).get("a") instanceof List);
		UserInfo user = (UserInfo) Common.MapToBean(list.get(0), UserInfo.class);
		assertEquals("7", user.getUid());
		assertEquals("12", user.getCredits());
		assertNull(user.getNickname());
		assertNull(Common.stringToMap("not json"));
	}
}
