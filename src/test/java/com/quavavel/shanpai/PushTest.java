/*
 * Drives the app against the test server to check push handling. One test starts the home screen,
 * waits until the push client id is stored in Session and copied onto the logged-in member's row,
 * then logs in a second member and expects the same id on that row. The other test feeds payload
 * broadcasts to the app and reads which screen each one opened. Each test calls AppDriver.start
 * before anything else and uses the Server it returns.
 */
package com.quavavel.shanpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.common.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import server.Server;

/** Push: the client id reaches Session and the user's device record; payloads open screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void clientIdReachesSessionAndTheUsersDevice() throws Exception {
		Server server = AppDriver.start();
		AppDriver.login("zhaoliu", "654321");
		// Clearing the id first makes the wait below prove that starting MainActivity obtains a
		// new one.
		Session.setPushCid(null);
		Session.setFirstStart(0);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppDriver.waitFor(() -> Session.getPushCid() != null));
		Map<String, Object> me = server.store.find("member", "uid", "4");
		// The device record is filled in some time after the id arrives, so it is polled rather
		// than checked once.
		assertTrue(AppDriver.waitFor(() -> Session.getPushCid().equals(me.get("devicetoken"))));
		assertEquals("android", me.get("platform"));
		// A login after the start hands the device on too.
		Map<String, Object> lisi = server.store.find("member", "uid", "2");
		// Removing the token first means the equality below can only hold if this login wrote it.
		lisi.remove("devicetoken");
		AppDriver.login("lisi", "123456");
		assertEquals(Session.getPushCid(), lisi.get("devicetoken"));
	}

	@Test
	public void payloadOpensMessagesOrThePkHub() throws Exception {
		AppDriver.start();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(InformationActivity.class.getName(), push(app, "Pmsgs").getComponent().getClassName());
		Intent pk = push(app, "PKMessage");
		assertEquals(PkActivity.class.getName(), pk.getComponent().getClassName());
		assertTrue((pk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(push(app, "Chatting"));
		// A payload with the module alone still opens its screen.
		assertEquals(InformationActivity.class.getName(), payload(app, "{\"m\":\"Pmsgs\"}").getComponent().getClassName());
	}

	/** The push service's broadcast of a payload {m, type, id}; returns the screen it opened. */
	private static Intent push(Application app, String m) {
		return payload(app, "{\"m\":\"" + m + "\",\"type\":\"1\",\"id\":\"1\"}");
	}

	private static Intent payload(Application app, String json) {
		// setPackage limits delivery to this app's receivers, which are given action 10001 and the
		// JSON as a byte array under payload.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.shanpai").setPackage(app.getPackageName())
				.putExtra("action", 10001)
				.putExtra("payload", json.getBytes()));
		// Idling the main looper for 100 ms lets the receiver run and start its screen before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getNextStartedActivity consumes what it returns, so each call sees only the screen this
		// payload opened; null means nothing opened, as for Chatting.
		return shadowOf(app).getNextStartedActivity();
	}
}
