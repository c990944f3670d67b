// Stand-in (stubs/) for the app's servers: the songs backend, in-app messages, styles db sync
// (https), style downloads, the push server (https) and the install registration host. One small HTTP and
// HTTPS server on 127.0.0.1 ports 80 and 443; a hosts file points the code's host names here.
// It keeps its state while it runs and records every form posted to it, by path.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {
	private final File dataDir;
	private final File stylesDb;
	private final Map<String, List<Map<String, String>>> posts = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Map<String, String> heldCoins = new HashMap<String, String>();
	private final Map<String, String> heldStyles = new HashMap<String, String>();
	private final Map<String, Integer> bonusCoins = new HashMap<String, Integer>();
	private final Map<String, Integer> likes = new HashMap<String, Integer>();
	private HttpServer http;
	private HttpsServer https;

	/** dataDir holds imessages.xml, styles/<download id>/ and previews/; stylesDb is the db that dbsync serves. */
	public BackendServer(File dataDir, File stylesDb) {
		this.dataDir = dataDir;
		this.stylesDb = stylesDb;
	}

	public void start(String keyStore, String password) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this);
		http.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(keyStore), password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** The forms posted to path (its last segment, e.g. "trackcoin.php"), oldest first. */
	public synchronized List<Map<String, String>> posts(String path) {
		List<Map<String, String>> list = posts.get(path);
		return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
	}

	public synchronized Integer userId(String udid) {
		return userIds.get(udid);
	}

	public synchronized byte[] picture(String udid) {
		return pictures.get(udid);
	}

	/** Coins earned for the user elsewhere (the offer wall), handed over at the next coin sync. */
	public synchronized void addBonusCoins(String udid, int coins) {
		Integer held = bonusCoins.get(udid);
		bonusCoins.put(udid, (held == null ? 0 : held) + coins);
	}

	public synchronized void setLikes(String link, int count) {
		likes.put(link, count);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		path = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = new HashMap<String, String>();
		parseQuery(exchange.getRequestURI().getRawQuery(), form);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] file = contentType != null && contentType.startsWith("multipart/form-data")
				? parseMultipart(body, contentType.replaceAll(".*boundary=([^;]*).*", "$1"), form) : null;
		byte[] answer;
		synchronized (this) {
			List<Map<String, String>> list = posts.get(path);
			if (list == null) {
				posts.put(path, list = new ArrayList<Map<String, String>>());
			}
			list.add(form);
			// The db sync carries the sync key: it is served over https only
			answer = path.equals("dbsync.php") && !(exchange instanceof HttpsExchange) ? null : answer(path, form, file);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}
		exchange.close();
	}

	private byte[] answer(String path, Map<String, String> form, byte[] file) throws IOException {
		String udid = form.get("udid");
		if (path.equals("user_i_reg4.php")) {
			if (!userIds.containsKey(udid)) {
				userIds.put(udid, userIds.size() + 1);
			}
			if (file != null) {
				pictures.put(udid, file);
			}
			return text(userIds.get(udid));
		} else if (path.equals("coinsync.php")) {
			String answer;
			if (form.containsKey("firstsync")) {
				answer = heldCoins.containsKey(udid) ? heldCoins.get(udid) : "0";
				if (heldStyles.containsKey(udid)) {
					answer += "::" + heldStyles.get(udid);
				}
			} else {
				Integer bonus = bonusCoins.remove(udid);
				answer = String.valueOf(bonus == null ? 0 : bonus);
			}
			heldCoins.put(udid, form.get("coins"));
			if (form.containsKey("styles")) {
				heldStyles.put(udid, form.get("styles"));
			}
			return text(answer);
		} else if (path.equals("get_score.php")) {
			Integer count = likes.get(form.get("link"));
			return text(count == null ? 0 : count);
		} else if (path.equals("imessages.php")) {
			return form.containsKey("id") ? text(1) : read(new File(dataDir, "imessages.xml"));
		} else if (path.equals("dbsync.php")) {
			boolean older = Long.parseLong(form.get("timeup")) < stylesDb.lastModified() / 1000;
			return older ? read(stylesDb) : text(0);
		} else if (path.equals("styled.php")) {
			return zip(new File(dataDir, "styles/" + form.get("id")));
		} else if (path.equals("stylepreview.php")) {
			return read(new File(dataDir, "previews/" + form.get("name")));
		} else if (path.equals("trackcoin.php") || path.equals("trackemail.php") || path.equals("c2dm.php")
				|| path.equals("installs")) {
			return text(1);
		}
		return null;
	}

	private static byte[] text(Object value) {
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The files of a downloadable style, zipped; null when there is no such style. */
	private static byte[] zip(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File f : files) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseQuery(String query, Map<String, String> form) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Puts the text fields of a multipart/form-data body into form; the bytes of its file part, if any. */
	private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> form) {
		String latin = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		byte[] file = null;
		int start = latin.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = latin.indexOf("\r\n\r\n", headersStart);
			int next = latin.indexOf("\r\n" + delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = latin.substring(headersStart, headersEnd);
			String value = latin.substring(headersEnd + 4, next);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			if (headers.contains("filename=\"")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
		return file;
	}
}
