/*
 * Stand-in for the report server (report.example/data.php), following ReportUploader's side of
 * the exchange: every POST is multipart with the fields data (the JSON, TeaCipher-encrypted under
 * the MD5 of the shared secret, as Base64 text) and key (md5(md5(secret + data) + data), the order
 * in which ReportUploader hands its arguments to sign).
 * do=s is the upload check, do=t the confirmation of the report records, do=a one report page.
 * It checks the key, decrypts data, keeps it, and answers {"check":1} / {"result":1} encrypted
 * the same way ({"check":0} / {"result":0} when the key is wrong). Register with
 * StandInServer.handle("report.example", "/data.php", new ReportHandler()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.viruskiller.scan.TeaCipher;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportHandler implements HttpHandler {

	/** The secret ReportUploader shares with its server. */
	public static final String SECRET = "REPORT_SECRET_KEY_PLACEHOLDER";

	/** What was received, decrypted: check requests, confirmed record lists, report pages. */
	public final List<String> checks = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> confirms = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> pages = Collections.synchronizedList(new ArrayList<String>());

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String step = String.valueOf(ex.getRequestURI().getQuery());
		Map<String, String> fields = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"),
				new String(CloudCheckHandler.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
		String data = fields.get("data");
		boolean signed = data != null && md5Hex(md5Hex(SECRET + data) + data).equals(fields.get("key"));
		String plain = signed ? decrypt(data) : null;
		String field = "do=s".equals(step) ? "check" : "result";
		if (plain != null) {
			if ("do=s".equals(step)) {
				checks.add(plain);
			} else if ("do=t".equals(step)) {
				confirms.add(plain);
			} else if ("do=a".equals(step)) {
				pages.add(plain);
			} else {
				plain = null;
			}
		}
		byte[] answer = encrypt("{\"" + field + "\":" + (plain != null ? 1 : 0) + "}").getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private static Map<String, String> parseMultipart(String contentType, String body) {
		Map<String, String> fields = new HashMap<>();
		Matcher boundary = BOUNDARY.matcher(String.valueOf(contentType));
		if (!boundary.find()) {
			return fields;
		}
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			Matcher name = NAME.matcher(part.substring(0, split));
			if (name.find()) {
				String value = part.substring(split + 4);
				fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			}
		}
		return fields;
	}

	private static String decrypt(String text) {
		try {
			byte[] plain = new TeaCipher().decrypt(Base64.getDecoder().decode(text), teaKey());
			return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException notBase64) {
			return null;
		}
	}

	private static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(new TeaCipher().encrypt(text.getBytes(StandardCharsets.UTF_8), teaKey()));
	}

	private static byte[] teaKey() {
		return md5(SECRET.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5Hex(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte x : md5(text.getBytes())) {
			hex.append(String.format("%02x", x & 0xff));
		}
		return hex.toString();
	}

	private static byte[] md5(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
