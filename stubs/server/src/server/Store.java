// Stand-in for the app's backend: the stand-in server's state, tables seeded from seed/<name>.json.
package server;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Tables are lists of rows (field -> value; values are strings, as the original backend sends
 * them). A table is loaded on first use from the class path resource seed/&lt;name&gt;.json (a JSON
 * array of row objects), or starts empty.
 */
public class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Random random = new Random();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, n -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			try (InputStream in = Store.class.getResourceAsStream("/seed/" + n + ".json")) {
				if (in != null)
					for (LinkedHashMap<String, Object> row : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), LinkedHashMap.class))
						rows.add(row);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return rows;
		});
	}

	/** The first row whose field equals value (compared as strings), or null. */
	public Map<String, Object> find(String table, String field, Object value) {
		List<Map<String, Object>> rows = findAll(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<Map<String, Object>> findAll(String table, String field, Object value) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> row : table(table))
			if (String.valueOf(row.get(field)).equals(String.valueOf(value)))
				found.add(row);
		return found;
	}

	/** One more than the largest numeric value of field in the table (1 for an empty table). */
	public int nextId(String table, String field) {
		int max = 0;
		for (Map<String, Object> row : table(table))
			try {
				max = Math.max(max, Integer.parseInt(String.valueOf(row.get(field))));
			} catch (NumberFormatException e) {
				// not a number: ignored
			}
		return max + 1;
	}

	public int nextId(String table) {
		return nextId(table, "id");
	}

	/** Keeps an uploaded file; returns its path for rows ("Uploads/<name>"), served by GET. */
	public synchronized String upload(String name, byte[] data) {
		uploads.put(name, data);
		return "Uploads/" + name;
	}

	public synchronized byte[] uploaded(String name) {
		return uploads.get(name);
	}

	/** SMS gateway stand-in: makes a code for (tel, type), keeps it and prints it to the log. */
	public synchronized String sendSms(String tel, String type) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(tel + "/" + type, code);
		System.out.println("SMS to " + tel + " type " + type + ": " + code);
		return code;
	}

	/** True when code is the one last sent to (tel, type); a matching code is used up. */
	public synchronized boolean checkSms(String tel, String type, String code) {
		return code != null && smsCodes.remove(tel + "/" + type, code);
	}
}
