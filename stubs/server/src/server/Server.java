// Stand-in for the app's backend (which cannot be had): a plain JDK HTTP server on 127.0.0.1.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes every request to server.api.&lt;m&gt;Api, method &lt;a&gt;(Req) ("index" when a is missing).
 * m/a come from the form fields or from the path /Api/&lt;m&gt;/&lt;a&gt;/k/v... ; image paths are served
 * from the uploads or drawn as one solid colour.
 */
public class Server {
	private static Server shared;
	public final Store store = new Store();
	private final HttpServer http;
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private final Map<String, Object> apis = new ConcurrentHashMap<>();

	private Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	/** One server per JVM on a free port, for tests and the start. */
	public static synchronized Server shared() throws IOException {
		if (shared == null)
			shared = start(0);
		return shared;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		Server s = start(Integer.getInteger("server.port", 8390));
		System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = new Req(ex, store, session(ex));
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " m=" + r.module + " a=" + r.action);
			out = r.isImage() ? image(r.path) : call(r);
		} catch (Exception e) {
			e.printStackTrace();
			out = Req.fail("服务器错误: " + e);
		}
		byte[] body;
		String type;
		if (out instanceof byte[]) {
			body = (byte[]) out;
			type = body.length > 1 && (body[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
		} else if (out instanceof String) {
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = JSON.toJSONString(out == null ? Req.fail("无数据") : out).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The session of the PHPSESSID cookie; a new one (and its cookie) when there is none. */
	private Map<String, Object> session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("PHPSESSID=") && sessions.containsKey(c.substring(10)))
					return sessions.get(c.substring(10));
		String id = UUID.randomUUID().toString().replace("-", "");
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; Path=/");
		Map<String, Object> s = new ConcurrentHashMap<>();
		sessions.put(id, s);
		return s;
	}

	private Object call(Req r) throws Exception {
		Object api = r.module == null ? null : apis.computeIfAbsent(r.module, m -> {
			try {
				return Class.forName("server.api." + m + "Api").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				return null;
			}
		});
		Method method;
		try {
			method = api == null ? null : api.getClass().getMethod(r.action, Req.class);
		} catch (NoSuchMethodException e) {
			method = null;
		}
		if (method == null)
			return Req.fail("未知接口: " + r.module + "/" + r.action);
		try {
			return method.invoke(api, r);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** An uploaded file of that name, else a small PNG of one colour picked from the name. */
	private byte[] image(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] stored = store.uploaded(name);
		if (stored != null)
			return stored;
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
