/*
 * Builds a whole multipart/form-data body in memory and hands it to DataHandlerFactory.post, which
 * sends it with the shared session cookies and returns the reply text. The body holds one part per
 * non-null text parameter, then one part per FormFile containing that file's bytes.
 */
package com.common;

import com.beans.FormFile;
import com.handler.DataHandlerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传: the text fields, then one image/jpeg part per FormFile. Sent in the same
 * HTTP session as DataHandlerFactory's requests.
 */
public class SimplePost {

	public static String post(String url, Map<String, String> params, List<FormFile> files) throws IOException {
		// The timestamp makes the boundary differ between requests; it separates every part below
		// and also closes the body.
		String boundary = "----ShanPai" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A parameter with a null value is left out entirely rather than sent as an empty
			// field.
			if (e.getValue() != null)
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (FormFile f : files) {
			File file = new File(f.getFilePath());
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getFormFieldName()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory, so the body grows with the size of the files. A
			// missing file throws here, and no request is sent.
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			in.close();
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with "--", which marks the last part as complete.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		return DataHandlerFactory.post(conn, body.toByteArray());
	}
}
