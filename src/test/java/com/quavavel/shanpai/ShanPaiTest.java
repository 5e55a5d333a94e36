/*
 * Tests the photo-recognition flow end to end on Robolectric with native graphics. A shadow Camera
 * allows only one unreleased handle and captures the JPEG callback. Helpers give the preview its
 * surface and build NV21 frames and JPEG photos that carry ZXing QR codes. The tests press OK,
 * invoke the callbacks and follow the screens that result, checked against the test server. Every
 * test needs setUp's cleared camera handle, because open() refuses while the recorded camera is
 * unreleased, and tests that photograph must call showPreview first.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.Common;
import com.common.MyLoginToolActivity;
import com.common.Session;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmeren.ShanPaiMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Server;

/** 闪拍: intro -> camera screen (preview codes, OK takes the photo) -> recognition -> ad page and game, or a description. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShanPaiTest.CameraDevice.class)
public class ShanPaiTest {

	/** The phone's one back camera: opening it again before release fails, as on a device; a picture goes to the screen's callback when the test hands it the JPEG. */
	@Implements(Camera.class)
	public static class CameraDevice extends ShadowCamera {
		/**
		 * The last camera handed out, read by showPreview; setUp sets it back to null so a camera
		 * left by an earlier test can't block open().
		 */
		static Camera inUse;
		/**
		 * The JPEG callback from the latest takePicture; tests call it with bytes from picture(),
		 * which is how a taken photo reaches the screen.
		 */
		static Camera.PictureCallback jpeg;

		@Implementation
		protected static Camera open() {
			// Only a handle that is still unreleased blocks, so once the screen releases its
			// camera, reopening works; the leave-and-return test relies on this.
			if (inUse != null && !((ShadowCamera) Shadow.extract(inUse)).isReleased())
				throw new RuntimeException("Fail to connect to camera service");
			return inUse = ShadowCamera.open();
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Nothing is delivered here: the callback waits until a test calls onPictureTaken.
			CameraDevice.jpeg = jpeg;
		}
	}

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraDevice.inUse = null;
		Session.setFirstStart(0);
	}

	@Test
	public void photoOfAnAdOpensItsPageAndGameAndRetakeOpensTheCameraAgain() throws Exception {
		AppDriver.login("zhangsan", "123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.activity_main_btn_shanpai).performClick();
		MyLoginToolActivity gate = AppDriver.next(home, MyLoginToolActivity.class);
		ShanpaiIntroductionActivity intro = AppDriver.next(gate, ShanpaiIntroductionActivity.class);
		intro.findViewById(R.id.btn_shanpai_start).performClick();
		ShanPaiMainActivity cam = AppDriver.next(intro, ShanPaiMainActivity.class);

		// Preview frames: one without a code opens nothing, one with a URL's QR code opens it.
		Camera camera = showPreview(cam);
		ShadowCamera device = Shadow.extract(camera);
		// A grey frame with no code must leave the screen where it is.
		device.invokePreviewCallback(frame(camera, null));
		assertNull(shadowOf(cam).getNextStartedActivity());
		String link = Common.getHostName() + "Advert/show/id/3";
		device.invokePreviewCallback(frame(camera, link));
		Intent view = shadowOf(cam).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
		// The code stays in view: the preview has stopped, so no further frame opens another viewer.
		assertFalse(device.isPreviewing());

		// The photo holds the code of ad 2 (a Puzzle game): its page, then the game page.
		ShanPaiWebActivity web = photograph(cam, camera, "SHANPAI-AD-0002");
		assertTrue("the camera is released", device.isReleased());
		assertEquals("识别成功", ShadowToast.getTextOfLatestToast());
		String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Common.getHostName() + "Advert/show/id/2", page);
		// fetch asks the server directly, so this checks the page's content rather than what the
		// WebView rendered.
		assertTrue(fetch(page).contains("城市地标拼图"));
		TextView game = (TextView) web.findViewById(R.id.top_menu_right);
		assertEquals("游戏", game.getText().toString());
		game.performClick();
		Intent play = shadowOf(web).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
		// The path names the game module and ids; the test then fetches it to see the puzzle's
		// instructions.
		assertEquals("ShanPaiGame/play/module/Puzzle/id/1/userid/1", play.getStringExtra("str"));
		assertTrue(fetch(Common.getHostName() + play.getStringExtra("str")).contains("点击空格旁的图块移动它"));
		// Left for the game page and back again: the page, paused meanwhile, goes on.
		ShanPaiWebActivity back = Robolectric.buildActivity(ShanPaiWebActivity.class, web.getIntent()).setup().pause().resume().get();
		assertTrue(shadowOf((WebView) back.findViewById(R.id.webView)).wasOnResumeCalled());

		// Retake: the camera opens again; ad 1's game is the scratch card.
		web.findViewById(R.id.top_menu_left).performClick();
		// Opening the camera again succeeds only because the earlier one was released, since
		// CameraDevice.open throws otherwise.
		cam = AppDriver.next(web, ShanPaiMainActivity.class);
		web = photograph(cam, showPreview(cam), "SHANPAI-AD-0001");
		web.findViewById(R.id.top_menu_right).performClick();
		Intent scratch = shadowOf(web).getNextStartedActivity();
		assertEquals(ScratchCardActivity.class.getName(), scratch.getComponent().getClassName());
		// Ad 1's game goes to the native ScratchCardActivity with an id extra instead of a
		// WebActivity path.
		assertEquals("1", scratch.getStringExtra("id"));
	}

	@Test
	public void unrecognisedPhotoTakesADescriptionOfTenOrMoreCharacters() throws Exception {
		AppDriver.login("lisi", "123456");
		ShanPaiMainActivity cam = Robolectric.buildActivity(ShanPaiMainActivity.class).setup().get();
		Camera camera = showPreview(cam);
		// A card that can't hold the photo: the toast, then OK takes another.
		File pic = new File(Environment.getExternalStorageDirectory(), "pic");
		// A plain file named pic occupies the directory the screen saves into, so the save fails
		// with the SD card toast.
		assertTrue(pic.createNewFile());
		cam.findViewById(R.id.scanner_btnOk).performClick();
		CameraDevice.jpeg.onPictureTaken(picture(null), camera);
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		pic.delete();
		// Clearing the callback makes the next line fail unless the second OK really calls
		// takePicture again.
		CameraDevice.jpeg = null;
		cam.findViewById(R.id.scanner_btnOk).performClick();
		CameraDevice.jpeg.onPictureTaken(picture(null), camera);
		// Counted before the result screen starts, so the check below can tell that its answer
		// toast appears exactly once.
		int toasts = ShadowToast.shownToastCount();
		ShanPaiResultActivity result = AppDriver.next(cam, ShanPaiResultActivity.class);
		File saved = new File(result.getIntent().getStringExtra("imagePath"));
		// The photo lands as a file inside the pic directory on external storage, the place the
		// first attempt was blocked from.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "pic"), saved.getParentFile());
		assertTrue(saved.isFile());
		EditText content = (EditText) result.findViewById(R.id.edt_shanpai_content);
		assertTrue(AppDriver.waitFor(() -> content.getVisibility() == View.VISIBLE));
		AppDriver.settle();
		assertEquals("未能识别，请描述您拍到的内容", ShadowToast.getTextOfLatestToast());
		assertEquals("the answer is told once", toasts + 1, ShadowToast.shownToastCount());
		List<Map<String, Object>> mine = server.store.findAll("advertrecord", "uid", "2");
		// The newest record of uid 2 is the one this photo created; its content stays empty until
		// a description is sent.
		Map<String, Object> record = mine.get(mine.size() - 1);
		assertEquals("", record.get("content"));

		// The text is 11 characters with its spaces but 6 without, and it is refused, so the count
		// ignores the padding; the next text has 12.
		content.setText("  饮料广告海报   ");
		result.findViewById(R.id.activity_result_btn_upload).performClick();
		assertEquals("字数必须10字以上", ShadowToast.getTextOfLatestToast());
		content.setText("公交站台上的饮料广告海报");
		result.findViewById(R.id.activity_result_btn_upload).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功，感谢您的参与！", shadowOf(done).getMessage().toString());
		assertEquals("公交站台上的饮料广告海报", record.get("content"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog closes the result screen.
		assertTrue(AppDriver.waitFor(result::isFinishing));
	}

	@Test
	public void leavingTheCameraScreenFreesTheCameraAndComingBackOpensItAgain() {
		ActivityController<ShanPaiMainActivity> c = Robolectric.buildActivity(ShanPaiMainActivity.class).setup();
		Camera camera = showPreview(c.get());
		// Pause and stop must release the camera; otherwise reopening on resume would throw from
		// CameraDevice.open.
		c.pause().stop();
		assertTrue("the camera is released", shadowOf(camera).isReleased());
		c.restart().resume();
		// showPreview asserts that a new, unreleased camera is recorded, which proves resume
		// opened it again.
		showPreview(c.get());
	}

	/** The window gives the preview its surface, as Android does when the screen shows; returns the open camera. */
	private static Camera showPreview(ShanPaiMainActivity cam) {
		Camera camera = CameraDevice.inUse;
		assertTrue("the camera opened", camera != null && !shadowOf(camera).isReleased());
		// The screen places its SurfaceView as the first child of the ls_camerview container.
		SurfaceView preview = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.ls_camerview)).getChildAt(0);
		// Calling surfaceCreated on every registered callback is what lets the screen attach the
		// camera and start its preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		return camera;
	}

	/** OK, the camera's JPEG of the code, then the upload's answer opens the ad's page. */
	private static ShanPaiWebActivity photograph(ShanPaiMainActivity cam, Camera camera, String code) throws Exception {
		cam.findViewById(R.id.scanner_btnOk).performClick();
		// The JPEG goes through the callback that the OK press registered, carrying the QR code of
		// the given text.
		CameraDevice.jpeg.onPictureTaken(picture(code), camera);
		ShanPaiResultActivity result = AppDriver.next(cam, ShanPaiResultActivity.class);
		// The result screen finishes after the upload answers, and only then is the web screen it
		// started read.
		assertTrue(AppDriver.waitFor(result::isFinishing));
		return AppDriver.next(result, ShanPaiWebActivity.class);
	}

	/** An NV21 preview frame of the camera's preview size: grey, with the QR code of text in the middle. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// The frame size follows the camera's current preview size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane, then interleaved chroma at a quarter of the
		// resolution, so 640x480 needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 everywhere gives mid-grey luma and neutral chroma.
		Arrays.fill(nv21, (byte) 128);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Only luma bytes are written. The 300x300 code is centred by starting at row
			// height/2-150 and column width/2-150, with 0 for set modules and 255 otherwise, so
			// the preview must be at least 300 pixels each way.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					nv21[(size.height / 2 - 150 + y) * size.width + size.width / 2 - 150 + x] = (byte) (qr.get(x, y) ? 0 : 255);
		}
		return nv21;
	}

	/** The camera's 1280x960 JPEG: a shaded scene, with the QR code of text in the middle. */
	private static byte[] picture(String text) throws Exception {
		BufferedImage img = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 960; y++)
			for (int x = 0; x < 1280; x++)
				img.setRGB(x, y, (x / 5) << 16 | (y / 4) << 8 | 0x60);
		// Red rises from 0 to 255 across the width (1279/5) and green from 0 to 239 down the
		// height (959/4) over a fixed blue.
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
			// The offsets 340 and 180 centre the 600x600 code: (1280-600)/2 = 340 and (960-600)/2
			// = 180.
			for (int y = 0; y < 600; y++)
				for (int x = 0; x < 600; x++)
					img.setRGB(340 + x, 180 + y, qr.get(x, y) ? 0 : 0xffffff);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO encodes the RGB image as JPEG, the form the camera callback hands to the screen.
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
