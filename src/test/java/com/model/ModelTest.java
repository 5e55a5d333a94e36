/*
 * Checks Model against the server that AppDriver.start sets up: repeated paged requests move on to
 * the next page, and a Model built with false answers with status 0 and no rows.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.beans.PostData;
import com.quavavel.shanpai.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	public void pagingFollowsTheEchoedPage() {
		// At two rows a page, sending the same post again must reach page 2 with a different first
		// id, and a count above 2 shows that such a page exists.
		PostData post = new PostData().add("m", "Store").add("listRows", "2");
		model.updateData(post);
		assertEquals(1, model.getPage());
		assertEquals(2, model.getListRows());
		Object first = model.getList().get(0).get("id");
		model.updateData(post);
		assertEquals(2, model.getPage());
		assertTrue(model.getCount() > 2);
		assertTrue(!first.equals(model.getList().get(0).get("id")));
	}

	@Test
	public void noNetworkGivesAnEmptyAnswer() {
		Model offline = new Model(RuntimeEnvironment.getApplication(), false);
		offline.select(new PostData().add("m", "Member").add("a", "profile").add("userid", "1"));
		assertEquals(0, offline.getStatus());
		assertEquals(0, offline.getList().size());
	}
}
