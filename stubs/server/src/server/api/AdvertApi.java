// Stand-in for the app's backend: module Advert (闪拍 photos; a user's sent photos in table "advertrecord", the ads they are matched with in "advert").
package server.api;

import server.Req;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvertApi {

	/** userid's sent photos, newest first: image, created. */
	public Map<String, Object> myls(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>(r.store.findAll("advertrecord", "uid", r.uid()));
		Collections.reverse(rows);
		return r.page(rows);
	}

	/**
	 * 闪拍: the multipart "photo" is kept as the user's record. A photo holding the QR code of an ad
	 * (table "advert", field qr) answers status 1 and data, a JSON text [{type:"url", url}] whose url
	 * is the ad's page, plus "|module|game_id" when the ad has a game; any other photo answers the
	 * record's id, for a description (insert).
	 */
	public Map<String, Object> uploadPhoto(Req r) throws IOException {
		byte[] photo = r.file("photo");
		if (photo == null)
			return Req.fail("请上传图片");
		Map<String, Object> ad = r.store.find("advert", "qr", qr(photo));
		String id = String.valueOf(r.store.nextId("advertrecord"));
		r.store.table("advertrecord").add(Req.map("id", id, "uid", String.valueOf(r.uid()),
				"image", r.store.upload("shanpai_" + id + ".jpg", photo), "created", CreditsLogApi.now(),
				"advert_id", ad == null ? "" : ad.get("id"), "content", ""));
		if (ad == null)
			return Req.map("status", 0, "info", "未能识别，请描述您拍到的内容", "id", id);
		String url = r.base() + "Advert/show/id/" + ad.get("id");
		if (!"".equals(ad.get("module")))
			url += "|" + ad.get("module") + "|" + ad.get("game_id");
		return Req.map("status", 1, "info", "识别成功", "data", JSON.toJSONString(Arrays.asList(Req.map("type", "url", "url", url))));
	}

	/** The text of the QR code in a picture, or null. */
	static String qr(byte[] picture) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
		if (img == null)
			return null;
		int w = img.getWidth(), h = img.getHeight();
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h,
					img.getRGB(0, 0, w, h, null, 0, w)))), Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Adds the user's description (content) to an unrecognised photo's record id. */
	public Map<String, Object> insert(Req r) {
		Map<String, Object> row = r.store.find("advertrecord", "id", r.get("id"));
		if (row == null)
			return Req.fail("记录不存在");
		row.put("content", r.get("content", ""));
		return Req.ok("提交成功，感谢您的参与！");
	}

	/** An ad's page: title and text. */
	public String show(Req r) {
		Map<String, Object> ad = r.store.find("advert", "id", r.get("id"));
		if (ad == null)
			return Req.html("广告", "广告不存在");
		return Req.html(ad.get("title"), "<h2>" + ad.get("title") + "</h2><p>" + ad.get("content") + "</p>");
	}
}
