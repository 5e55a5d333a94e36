/*
 * Robolectric tests that log in as zhaoliu, open a module from the hot tab of TaskListActivity and
 * follow the screens it starts through AppDriver.next. Because the WebViews render nothing here,
 * each test checks a page by fetching the WebView's last loaded URL again from the server, with
 * query parameters that play the moves or answers. The treasure hunt goes further: it hands
 * QR-code photos back to the step screen as the camera's result, then passes each step's result
 * code to the grid.
 */
package com.quavavel.shanpai;

import static com.quavavel.shanpai.AppDriver.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valsarel.SingerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Treasure hunt, task games, test paper and questionnaire, information article, each from its task list row. */
@RunWith(RobolectricTestRunner.class)
public class TreasureGamesTest {

	@Before
	public void setUp() throws Exception {
		// start clears the last test's login and points the app at the server, so the login has to
		// come after it.
		AppDriver.start();
		AppDriver.login("zhaoliu", "654321");
	}

	/** Taps the hot tab's row of the module and returns the screen it opens, its background work landed. */
	private static <T extends Activity> T open(String module, Class<T> screen) throws InterruptedException {
		// Each call builds a new list screen, so the row is chosen from freshly loaded data.
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		// The rows arrive from a worker thread, so the loop below must wait until the adapter
		// holds data.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() > 0));
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (module.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("module")))
				lv.performItemClick(null, i, i);
		// settle lets the opened screen's own background loading land before the test reads it.
		T t = AppDriver.next(list, screen);
		AppDriver.settle();
		return t;
	}

	/** The page a screen's WebView loaded, fetched from the server with the extra query. */
	private static String page(Activity a, String query) throws Exception {
		// The query is appended as it is, so callers pass "" for the page as loaded or a string
		// starting with "?", e.g. "?move=5".
		return fetch(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl() + query);
	}

	/** A photo holding the QR code text, as the camera screen saves it. */
	private static String photo(String text) throws Exception {
		// Set matrix cells become black pixels (0) and clear cells white (0xffffff), which gives a
		// 240 × 240 image the app can scan.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		File f = File.createTempFile("treasure", ".jpg");
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	@Test
	public void treasureHuntFindsEveryTreasureThenShowsTheResult() throws Exception {
		TreasureWebActivity intro = open("Activities", TreasureWebActivity.class);
		assertTrue(page(intro, "").contains("线索三：新店开业的海报"));
		intro.findViewById(R.id.btn_start).performClick();
		TreasureActivity grid = AppDriver.next(intro, TreasureActivity.class);
		GridView gv = grid.findViewById(R.id.gridView);
		assertTrue(AppDriver.waitFor(() -> gv.getAdapter().getCount() == 3));
		assertTrue(AppDriver.texts(grid.getWindow().getDecorView()).contains("城市寻宝大冒险"));
		String[] codes = { "SHANPAI-AD-0001", "SHANPAI-AD-0002", "SHANPAI-AD-0003" };
		for (int i = 0; i < 3; i++) {
			gv.performItemClick(null, i, i);
			// This is only a peek: next pops the intent, and its copy is needed later to route the
			// step's result back to the grid.
			Intent stepIntent = shadowOf(grid).peekNextStartedActivityForResult().intent;
			ActivityStepActivity step = AppDriver.next(grid, ActivityStepActivity.class);
			step.findViewById(R.id.imgCamera).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(step).getNextStartedActivityForResult();
			assertTrue(camera.intent.getBooleanExtra("isTreasure", false));
			// Only on the first treasure, a photo of the third code is sent before the right one.
			if (i == 0) {
				// A photo of something else: the server refuses it and the step stays open.
				shadowOf(step).receiveResult(camera.intent, 1, new Intent().putExtra("imagePath", photo("SHANPAI-AD-0003")));
				assertTrue(AppDriver.waitFor(() -> "没有拍到宝物，请对准线索中的广告重拍".equals(ShadowToast.getTextOfLatestToast())));
				assertFalse(step.isFinishing());
			}
			shadowOf(step).receiveResult(camera.intent, 1, new Intent().putExtra("imagePath", photo(codes[i])));
			assertTrue(AppDriver.waitFor(step::isFinishing));
			// The first two finds return result code 1 and the last returns 2, which ends the
			// hunt.
			assertEquals(i < 2 ? 1 : 2, shadowOf(step).getResultCode());
			shadowOf(grid).receiveResult(stepIntent, shadowOf(step).getResultCode(), null);
			// The lambda below needs a copy of i that never changes.
			int found = i;
			if (i < 2)
				assertTrue(AppDriver.waitFor(() -> ((Map<?, ?>) gv.getAdapter().getItem(found)).get("image").equals("Uploads/treasure_4_" + (found + 1) + ".jpg")));
		}
		assertTrue(grid.isFinishing());
		WebActivity result = AppDriver.next(grid, WebActivity.class);
		assertTrue(AppDriver.texts(result.getWindow().getDecorView()).contains("寻宝结果"));
		assertTrue(page(result, "").contains("找到3/3个宝物，恭喜完成寻宝！"));

		// The hunt's row now says finished: 开始 on its intro opens the result page.
		TreasureWebActivity again = open("Activities", TreasureWebActivity.class);
		again.findViewById(R.id.btn_start).performClick();
		assertTrue(AppDriver.texts(AppDriver.next(again, WebActivity.class).getWindow().getDecorView()).contains("寻宝结果"));
	}

	@Test
	public void gameIntroLeadsToPlayPagesThatCheckTheMoves() throws Exception {
		TaskGameWebActivity guess = open("GuessPic", TaskGameWebActivity.class);
		// texts walks views in layout order, so the back button's text comes before the title.
		assertTrue(AppDriver.texts(guess.getWindow().getDecorView()).startsWith("返回\n猜图\n"));
		assertEquals(1, ((SingerViewPager) guess.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(page(guess, "").contains("看图猜品牌"));
		guess.findViewById(R.id.btn_start).performClick();
		WebActivity play = AppDriver.next(guess, WebActivity.class);
		// The play URL is checked only by its path suffix, which carries the mode and ids the
		// server expects.
		assertTrue(shadowOf((WebView) play.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("GuessPic/play/mode/1/id/2/userid/4"));
		assertTrue(page(play, "?answer=" + URLEncoder.encode("可口可乐", "UTF-8")).contains("猜对了！答案是可口可乐"));

		TaskGameWebActivity puzzle = open("Puzzle", TaskGameWebActivity.class);
		assertTrue(AppDriver.texts(puzzle.getWindow().getDecorView()).startsWith("返回\n拼图\n"));
		puzzle.findViewById(R.id.btn_start).performClick();
		play = AppDriver.next(puzzle, WebActivity.class);
		// The board, cell by cell ("0" the gap), solved tap by tap.
		StringBuilder board = new StringBuilder();
		// Each table cell yields its linked digit, or "0" when it is empty (the gap). For example,
		// "<td><a>1</a></td><td></td>" gives "10". The board is read row by row, and solvePuzzle
		// expects nine cells.
		Matcher cell = Pattern.compile("<td[^>]*>(?:<a[^>]*>(\\d)</a>)?</td>").matcher(page(play, ""));
		while (cell.find())
			board.append(cell.group(1) == null ? "0" : cell.group(1));
		String last = "";
		// solvePuzzle returns the cell indices to tap, separated by commas. Each one is sent as
		// its own request, and only the page after the last move is checked.
		for (String move : AppDriver.solvePuzzle(board.toString()).split(","))
			last = page(play, "?move=" + move);
		assertTrue(last.contains("拼图完成！"));
	}

	@Test
	public void testPaperScoresAndQuestionnaireCountsAnswers() throws Exception {
		AnswerActivity quiz = open("TestPaper", AnswerActivity.class);
		assertTrue(AppDriver.texts(quiz.getWindow().getDecorView()).contains("答题"));
		assertTrue(page(quiz, "").contains("共3题"));
		quiz.findViewById(R.id.btn_start).performClick();
		WebActivity play = AppDriver.next(quiz, WebActivity.class);
		// Answers B, A and A should get two of three right, and the page should report 66 points.
		assertTrue(page(play, "?q1=B&q2=A&q3=A&submit=1").contains("答对2/3题，得66分"));

		QuestionnaireActivity survey = open("Questionnaire", QuestionnaireActivity.class);
		assertTrue(AppDriver.texts(survey.getWindow().getDecorView()).contains("问卷"));
		survey.findViewById(R.id.btn_start).performClick();
		play = AppDriver.next(survey, WebActivity.class);
		// This submission's answer B to question 1 should be counted, so the tally shows one
		// person.
		assertTrue(page(play, "?q1=B&q2=C&submit=1").contains("B.1到2次：1人"));
	}

	@Test
	public void informationRowOpensTheArticle() throws Exception {
		WebActivity article = open("Information", WebActivity.class);
		assertTrue(AppDriver.texts(article.getWindow().getDecorView()).contains("资讯详情"));
		assertTrue(page(article, "").contains("新版加入了刮刮乐和签到墙。"));
	}
}
