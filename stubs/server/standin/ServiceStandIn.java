/*
 * SERVICE STAND-IN (not part of the app). The app's web service can't be had, so this is a small
 * working replacement for the pages the app calls through ApplicationUtil.getServiceUrl(), built on
 * the JDK's com.sun.net.httpserver. It stores what is uploaded and answers from what it stores:
 * users, device tokens and fix logs are recorded; arts are published, uploaded in blocks, given a
 * movie, ranked, listed as samples and downloaded; web views get plain HTML pages; the Clip Studio
 * sign-in and upload and the few Twitter API calls twitter4j makes (xAuth, users/show,
 * statuses/update_with_media) are a plain sign-in/upload service.
 * Sample arts are the files "samples/*.ipv" of the data folder it is given, its ad ratios and reward
 * settings its "settings.properties"; uploads are written to
 * "arts/", "movies/" and "clip/" in the same folder.
 * Start: ServiceStandIn.start(dataFolder) (port of the service_url setting, 18080), stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

public class ServiceStandIn {
	/** The port of the service_url setting ("http://localhost:18080/"). */
	public static final int PORT = 18080;
	private static final int[] THUMBNAIL_SIZES = {120, 240, 480};

	/** One art the service holds: a sample of the data folder, or one published by the app. */
	static final class Art {
		int id;
		String name;
		String artistId;
		String artistName;
		String serviceId;
		String fileName;
		File vectorFile;
		File movieFile;
		int pageViews;
		final TreeMap<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
		final Map<String, String> info = new LinkedHashMap<String, String>();
	}

	/** One part of a multipart body, or one field of a form or query. */
	static final class Part {
		String fileName;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private final HttpServer server;
	private final File dataFolder;
	private final String baseUrl;
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<Integer, Art> arts = new LinkedHashMap<Integer, Art>();
	private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, String> clipTokens = new LinkedHashMap<String, String>();
	private final Map<String, String[]> twitterUsers = new LinkedHashMap<String, String[]>();

	private ServiceStandIn(File dataFolder, int port) throws IOException {
		this.dataFolder = dataFolder;
		this.baseUrl = "http://localhost:" + port + "/";
		File[] samples = new File(dataFolder, "samples").listFiles();
		if (samples != null) {
			java.util.Arrays.sort(samples);
			for (File sample : samples) {
				if (sample.isFile() && sample.getName().endsWith(".ipv") && sample.length() > 0) {
					Art art = newArt();
					art.name = sample.getName().substring(0, sample.getName().length() - 4);
					art.artistId = "sample";
					art.artistName = "Sample";
					art.fileName = sample.getName();
					art.vectorFile = sample;
					art.info.put("sample", "yes");
				}
			}
		}
		server = bind(port);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ServiceStandIn.this.handle(exchange);
			}
		});
		server.start();
	}

	/** Waits up to two minutes for the port while another run on this machine holds it. */
	private static HttpServer bind(int port) throws IOException {
		for (int attempt = 0;; attempt++) {
			try {
				return HttpServer.create(new InetSocketAddress("localhost", port), 0);
			} catch (java.net.BindException e) {
				if (attempt >= 600) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	/** Starts the stand-in on the port of the service_url setting, serving the given data folder. */
	public static ServiceStandIn start(File dataFolder) throws IOException {
		return new ServiceStandIn(dataFolder, PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/** What the app sent to a recording page (e.g. "registAppUser.jsp"), one map per request. */
	public synchronized List<Map<String, String>> received(String page) {
		List<Map<String, String>> list = received.get(page);
		return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
	}

	/** The stored file of an art that the app uploaded, found by its page URL (null if none). */
	public synchronized File getArtFile(String artUrl) {
		Art art = findArt(artUrl);
		return art == null ? null : art.vectorFile;
	}

	/** The stored movie of an art, found by its page URL (null if none). */
	public synchronized File getMovieFile(String artUrl) {
		Art art = findArt(artUrl);
		return art == null ? null : art.movieFile;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
		System.out.println("Service stand-in on http://localhost:" + PORT + "/");
	}

	private Art newArt() {
		Art art = new Art();
		art.id = nextId.getAndIncrement();
		arts.put(art.id, art);
		return art;
	}

	String artPageUrl(int id) {
		return baseUrl + "art/" + id;
	}

	private Art findArt(String artUrl) {
		if (artUrl == null) {
			return null;
		}
		Matcher m = Pattern.compile("(\\d+)/?$").matcher(artUrl);
		return artUrl.startsWith(baseUrl) && m.find() ? arts.get(Integer.valueOf(m.group(1))) : null;
	}

	private Art artOfQuery(Map<String, Part> params) {
		try {
			return arts.get(Integer.valueOf(text(params, "artID")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, Part> params = parseParams(exchange);
			synchronized (this) {
				route(exchange, path, params);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", "Error=" + e);
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, Part> p) throws IOException {
		switch (path) {
		case "registAppUser.jsp":
			record(path, p);
			text(ex, missing(p, "userID", "serviceID", "token") ? "Error=Parameter is missing." : "OK");
			return;
		case "registDeviceToken.jsp":
			record(path, p);
			text(ex, missing(p, "terminalID", "platformType", "appliType") ? "Error=Parameter is missing." : "OK");
			return;
		case "sendVectorFixLog.jsp":
			record(path, p);
			text(ex, missing(p, "terminalId", "fixLog") ? "Error=Parameter is missing." : "OK");
			return;
		case "publishArtID.jsp":
			publish(ex, p);
			return;
		case "uploadArt.jsp":
			uploadArt(ex, p);
			return;
		case "uploadMovie.jsp":
			uploadMovie(ex, p);
			return;
		case "checkArtPublicStatus.jsp":
			checkStatus(ex, p);
			return;
		case "getArtRankingData.jsp":
			ranking(ex, p);
			return;
		case "thumbnail.jsp":
			thumbnail(ex, p);
			return;
		case "preinstallArt.jsp":
			preinstall(ex);
			return;
		case "downloadVectorData.jsp":
			download(ex, p);
			return;
		case "purchase.jsp":
			html(ex, "Purchase", "<p>Item: " + escape(text(p, "type")) + "</p><p id=\"itemPrice\"></p>"
					+ "<p><a id=\"install_link\" href=\"" + purchaseUri(text(p, "type")) + "\">Buy</a></p>"
					+ "<p><a href=\"" + purchaseUri("restore") + "\">Restore</a></p>");
			return;
		case "clip/redirectAuthorization.jsp":
			clipAuthorization(ex, p);
			return;
		case "clip/upload.jsp":
			clipUpload(ex, p);
			return;
		case "twitter/oauth/access_token":
			twitterAccessToken(ex, p);
			return;
		case "twitter/1.1/users/show.json":
			twitterShowUser(ex, p);
			return;
		case "twitter/1.1/statuses/update.json":
		case "twitter/1.1/statuses/update_with_media.json":
			twitterUpdate(ex, p);
			return;
		default:
			break;
		}
		if (path.matches("art/\\d+/original\\.png")) {
			Map<String, Part> query = new LinkedHashMap<String, Part>();
			parseForm("artID=" + path.split("/")[1] + "&size=" + THUMBNAIL_SIZES[2], query);
			thumbnail(ex, query);
		} else if (path.startsWith("art/")) {
			artPage(ex, findArt(baseUrl + path));
		} else if (path.startsWith("movie/")) {
			Art art = findArt(baseUrl + path);
			if (art == null || art.movieFile == null) {
				reply(ex, 404, "text/plain", "Not found");
			} else {
				reply(ex, 200, "video/mp4", Files.readAllBytes(art.movieFile.toPath()));
			}
		} else if (path.endsWith(".jsp") && !path.contains("..")) {
			// Web view pages (tutorial, greeting, new features, upload guide, agreement, news):
			// a plain page named after the page and its language.
			String title = path.substring(0, path.length() - 4).replace('/', ' ');
			html(ex, title, "<h1>" + escape(title) + "</h1><p>lang=" + escape(text(p, "lang")) + "</p>");
		} else {
			reply(ex, 404, "text/plain", "Not found");
		}
	}

	/** The purchase link of the purchase page: the app's payment URL of the item identifier. */
	static String purchaseUri(String itemIdentifier) {
		return "payment:" + urlEncode(itemIdentifier);
	}

	private void publish(HttpExchange ex, Map<String, Part> p) throws IOException {
		record("publishArtID.jsp", p);
		String service = text(p, "serviceID");
		if (missing(p, "userID", "serviceID", "s1", "terminalID")) {
			text(ex, "Error=Parameter is missing.");
		} else if (!"twitter".equals(service) && !"facebook".equals(service)) {
			text(ex, "Error=Unknown service: " + service);
		} else {
			Art art = newArt();
			art.artistId = text(p, "userID");
			art.serviceId = service;
			String[] user = twitterUsers.get(art.artistId);
			art.artistName = user != null ? user[0] : art.artistId;
			text(ex, "artURL=" + artPageUrl(art.id));
		}
	}

	private void uploadArt(HttpExchange ex, Map<String, Part> p) throws IOException {
		Art art = findArt(text(p, "artURL"));
		Part vector = p.get("vector");
		int blockNo;
		try {
			blockNo = Integer.parseInt(text(p, "blockNo"));
		} catch (NumberFormatException e) {
			blockNo = 0;
		}
		if (art == null || art.vectorFile != null && art.blocks.isEmpty()) {
			text(ex, "Error=Unknown art.");
			return;
		}
		if (blockNo <= 0 || vector == null || vector.data.length == 0) {
			text(ex, "Error=Parameter is missing.");
			return;
		}
		art.blocks.put(blockNo, unzip(vector.data));
		art.fileName = vector.fileName;
		if (!"e".equals(text(p, "upType"))) {
			text(ex, "OK");
			return;
		}
		if (missing(p, "title", "hc", "movieService", "deviceArtID")) {
			text(ex, "Error=Parameter is missing.");
			return;
		}
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		for (int no = 1; no <= blockNo; no++) {
			byte[] block = art.blocks.get(no);
			if (block == null) {
				text(ex, "Error=Block " + no + " is missing.");
				return;
			}
			whole.write(block);
		}
		for (String key : new String[] {"title", "description", "movieService", "movieStatusURL", "deviceArtID", "searchTag", "notice", "hc", "displayInchSize"}) {
			art.info.put(key, text(p, key));
		}
		art.name = text(p, "title");
		File file = new File(new File(dataFolder, "arts"), art.id + ".ipv");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), whole.toByteArray());
		art.vectorFile = file;
		art.blocks.clear();
		text(ex, "OK");
	}

	/** A block is a zip archive whose entries hold the block's bytes; other data is taken as is. */
	private static byte[] unzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				out.write(zip.readAllBytes());
			}
		}
		return out.size() > 0 ? out.toByteArray() : data;
	}

	private void uploadMovie(HttpExchange ex, Map<String, Part> p) throws IOException {
		Art art = findArt(text(p, "artURL"));
		Part file = p.get("file");
		if (art == null) {
			text(ex, "Error=Unknown art.");
		} else if (file == null || file.data.length == 0 || missing(p, "hash")) {
			text(ex, "Error=Parameter is missing.");
		} else if (!md5(file.data).equalsIgnoreCase(text(p, "hash"))) {
			text(ex, "Error=The hash does not match the movie.");
		} else {
			String name = file.fileName == null ? "movie.mp4" : file.fileName;
			File movie = new File(new File(dataFolder, "movies"), art.id + name.substring(Math.max(0, name.lastIndexOf('.'))));
			movie.getParentFile().mkdirs();
			Files.write(movie.toPath(), file.data);
			art.movieFile = movie;
			text(ex, "OK=" + baseUrl + "movie/" + art.id);
		}
	}

	private void checkStatus(HttpExchange ex, Map<String, Part> p) throws IOException {
		Art art = findArt(text(p, "artURL"));
		if (art == null) {
			text(ex, "Error=Unknown art.");
		} else if (!art.info.containsKey("title")) {
			text(ex, "Status=Previous");
		} else if ("ibisaws".equals(art.info.get("movieService")) && art.movieFile == null) {
			text(ex, "Status=Processing");
		} else {
			text(ex, "Status=Complete");
		}
	}

	private void ranking(HttpExchange ex, Map<String, Part> p) throws IOException {
		String mode = text(p, "mode");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		int size;
		try {
			size = Integer.parseInt(text(p, "size"));
		} catch (NumberFormatException e) {
			size = -1;
		}
		if (!mode.matches("daily|weekly|monthly|total|default") || size < 0) {
			xml.append("<error><code>1</code><message>Parameter is invalid.</message></error>");
		} else {
			xml.append("<mode>").append("default".equals(mode) ? "daily" : mode).append("</mode>");
			List<Art> ranked = new ArrayList<Art>();
			for (Art art : arts.values()) {
				if (art.vectorFile != null) {
					ranked.add(art);
				}
			}
			Collections.sort(ranked, new Comparator<Art>() {
				@Override
				public int compare(Art a, Art b) {
					return a.pageViews != b.pageViews ? b.pageViews - a.pageViews : a.id - b.id;
				}
			});
			for (int index = 0; index < ranked.size() && index < size; index++) {
				Art art = ranked.get(index);
				xml.append("<art><artID>").append(art.id).append("</artID><artistID>").append(escape(art.artistId))
						.append("</artistID><artName>").append(escape(art.name)).append("</artName><artistName>")
						.append(escape(art.artistName)).append("</artistName><rank>").append(index + 1)
						.append("</rank><pv>").append(art.pageViews).append("</pv><artURL>").append(artPageUrl(art.id))
						.append("</artURL><artistURL>").append(baseUrl).append("artist/").append(urlEncode(art.artistId))
						.append(".jsp</artistURL>");
				String[] suffixes = {"s", "m", "l"};
				for (int s = 0; s < suffixes.length; s++) {
					xml.append("<thumbnailURL_").append(suffixes[s]).append(">").append(escape(baseUrl + "thumbnail.jsp?artID=" + art.id + "&size=" + THUMBNAIL_SIZES[s]))
							.append("</thumbnailURL_").append(suffixes[s]).append("><thumbnailSize_").append(suffixes[s]).append(">")
							.append(THUMBNAIL_SIZES[s]).append("x").append(THUMBNAIL_SIZES[s]).append("</thumbnailSize_").append(suffixes[s]).append(">");
				}
				xml.append("</art>");
			}
			// The service's ad ratios and reward settings: the file "settings.properties" of the
			// data folder, when it has one.
			java.util.Properties settings = new java.util.Properties();
			File settingsFile = new File(dataFolder, "settings.properties");
			if (settingsFile.isFile()) {
				try (InputStream in = new java.io.FileInputStream(settingsFile)) {
					settings.load(in);
				}
			}
			for (String name : new String[] {"adRatio", "adRatioNormal", "adRatioCanvas", "rewardMode", "rewardPriority"}) {
				if (settings.getProperty(name) != null) {
					xml.append("<").append(name).append(">").append(escape(settings.getProperty(name))).append("</").append(name).append(">");
				}
			}
		}
		xml.append("</response>");
		reply(ex, 200, "text/xml; charset=UTF-8", xml.toString());
	}

	/** The service can't draw an art: its thumbnail is one solid square in a colour of its own. */
	private void thumbnail(HttpExchange ex, Map<String, Part> p) throws IOException {
		Art art = artOfQuery(p);
		int size;
		try {
			size = Math.min(Math.max(Integer.parseInt(text(p, "size")), 1), 1024);
		} catch (NumberFormatException e) {
			size = THUMBNAIL_SIZES[0];
		}
		if (art == null) {
			reply(ex, 404, "text/plain", "Not found");
			return;
		}
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((art.id * 0.17f) % 1f, 0.6f, 0.9f);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(ex, 200, "image/png", png.toByteArray());
	}

	private void preinstall(HttpExchange ex) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		for (Art art : arts.values()) {
			if (art.info.containsKey("sample")) {
				xml.append("<downloadURL>").append(escape(baseUrl + "downloadVectorData.jsp?artID=" + art.id)).append("</downloadURL>");
			}
		}
		reply(ex, 200, "text/xml; charset=UTF-8", xml.append("</response>").toString());
	}

	private void download(HttpExchange ex, Map<String, Part> p) throws IOException {
		Art art = artOfQuery(p);
		if (art == null || art.vectorFile == null) {
			reply(ex, 404, "text/plain", "Not found");
			return;
		}
		art.pageViews++;
		String fileName = art.info.containsKey("sample") ? art.fileName : art.name + ".ipv";
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + urlEncode(fileName) + "\"");
		reply(ex, 200, "application/octet-stream", Files.readAllBytes(art.vectorFile.toPath()));
	}

	private void artPage(HttpExchange ex, Art art) throws IOException {
		if (art == null || art.vectorFile == null) {
			reply(ex, 404, "text/html", "<html><body>Not found</body></html>");
			return;
		}
		art.pageViews++;
		html(ex, art.name, "<h1>" + escape(art.name) + "</h1><p>" + escape(art.artistName) + "</p>"
				+ "<img src=\"" + baseUrl + "thumbnail.jsp?artID=" + art.id + "&amp;size=480\">"
				+ "<p><a href=\"" + baseUrl + "downloadVectorData.jsp?artID=" + art.id + "\">Download</a></p>");
	}

	/**
	 * Clip Studio sign-in: the page names the device's account and links to the app's callback
	 * with the handle name, an access token and the upload URL (ra=1 asks for the user chooser).
	 */
	private void clipAuthorization(HttpExchange ex, Map<String, Part> p) throws IOException {
		String terminalId = text(p, "tid");
		if (terminalId.isEmpty()) {
			text(ex, 400, "Error=Parameter is missing.");
			return;
		}
		String token = UUID.randomUUID().toString();
		String handle = "user-" + terminalId.substring(0, Math.min(8, terminalId.length()));
		clipTokens.put(token, handle);
		String page = "1".equals(text(p, "ra")) ? "show.select.upload.user.page/" : "show.upload.storage.page/";
		String callback = "ibispaintclip://" + page + urlEncode(handle) + "/" + urlEncode(token) + "/" + urlEncode(baseUrl + "clip/upload.jsp");
		html(ex, "CLIP STUDIO", "<p>" + escape(handle) + "</p><p><a id=\"continue\" href=\"" + escape(callback) + "\">Continue</a></p>");
	}

	private void clipUpload(HttpExchange ex, Map<String, Part> p) throws IOException {
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		String handle = authorization == null ? null : clipTokens.get(authorization.replaceFirst("^Bearer ", ""));
		Part file = p.get("contents_file");
		if (handle == null) {
			reply(ex, 403, "application/json", "{\"error\":\"forbidden\",\"error_description\":\"The access token is invalid.\"}");
		} else if (file == null || file.data.length == 0 || missing(p, "contents_name")) {
			reply(ex, 400, "application/json", "{\"error\":\"invalid_request\",\"error_description\":\"contents_file is missing.\"}");
		} else {
			File folder = new File(new File(dataFolder, "clip"), handle);
			folder.mkdirs();
			Files.write(new File(folder, file.fileName).toPath(), file.data);
			Part thumbnail = p.get("thumbnail_file");
			if (thumbnail != null) {
				Files.write(new File(folder, thumbnail.fileName).toPath(), thumbnail.data);
			}
			record("clip/upload.jsp", p);
			reply(ex, 200, "application/json", "{\"contents_name\":\"" + text(p, "contents_name").replace("\"", "\\\"") + "\"}");
		}
	}

	/** xAuth: any screen name with a password signs in; the same name keeps its user id. */
	private void twitterAccessToken(HttpExchange ex, Map<String, Part> p) throws IOException {
		// The password is only checked to be non-empty, and the request's consumer key and OAuth
		// signature are never looked at. Twitter's xAuth instead checks the password against the
		// account and only answers signed requests from an approved consumer. A new name gets the
		// user id 1000 plus the number of users held so far: the first is 1000, the second 1001.
		String name = text(p, "x_auth_username");
		if (name.isEmpty() || text(p, "x_auth_password").isEmpty()) {
			text(ex, 401, "Invalid user name or password");
			return;
		}
		String userId = null;
		for (Map.Entry<String, String[]> user : twitterUsers.entrySet()) {
			if (user.getValue()[0].equals(name)) {
				userId = user.getKey();
			}
		}
		if (userId == null) {
			userId = String.valueOf(1000 + twitterUsers.size());
		}
		String token = userId + "-" + UUID.randomUUID().toString().replace("-", "");
		twitterUsers.put(userId, new String[] {name, token});
		text(ex, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
				+ "&user_id=" + userId + "&screen_name=" + urlEncode(name));
	}

	private String twitterUserOf(HttpExchange ex) {
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		// Only the oauth_token value of the Authorization header is matched against the tokens
		// handed out. Twitter also verifies the request's OAuth signature, timestamp and nonce,
		// which are ignored here, so any request carrying a known token is accepted.
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		if (m.find()) {
			for (Map.Entry<String, String[]> user : twitterUsers.entrySet()) {
				if (user.getValue()[1].equals(urlDecode(m.group(1)))) {
					return user.getKey();
				}
			}
		}
		return null;
	}

	private String twitterUserJson(String userId) {
		String name = twitterUsers.get(userId)[0].replace("\"", "\\\"");
		return "{\"id\":" + userId + ",\"id_str\":\"" + userId + "\",\"name\":\"" + name + "\",\"screen_name\":\"" + name + "\"}";
	}

	private void twitterShowUser(HttpExchange ex, Map<String, Part> p) throws IOException {
		if (twitterUserOf(ex) == null) {
			reply(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (!twitterUsers.containsKey(text(p, "user_id"))) {
			reply(ex, 404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
		} else {
			reply(ex, 200, "application/json", twitterUserJson(text(p, "user_id")));
		}
	}

	private void twitterUpdate(HttpExchange ex, Map<String, Part> p) throws IOException {
		String userId = twitterUserOf(ex);
		if (userId == null) {
			reply(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		record("twitter/statuses/update", p);
		// The status id is the count of updates recorded so far, giving 1, 2, 3 and so on across
		// all users. Twitter gives large time-based ids instead. Any media part is only recorded
		// by its file name and size and is not stored or returned in the reply, unlike Twitter,
		// which attaches the media to the status.
		int id = received("twitter/statuses/update").size();
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US);
		reply(ex, 200, "application/json", "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\""
				+ text(p, "status").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				+ "\",\"created_at\":\"" + format.format(new Date()) + "\",\"user\":" + twitterUserJson(userId) + "}");
	}

	// ---- requests and replies ----

	private void record(String page, Map<String, Part> params) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Part> param : params.entrySet()) {
			Part part = param.getValue();
			values.put(param.getKey(), part.fileName != null ? part.fileName + " (" + part.data.length + " bytes)" : part.text());
		}
		if (!received.containsKey(page)) {
			received.put(page, new ArrayList<Map<String, String>>());
		}
		received.get(page).add(values);
	}

	private static boolean missing(Map<String, Part> params, String... names) {
		for (String name : names) {
			if (text(params, name).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static String text(Map<String, Part> params, String name) {
		Part part = params.get(name);
		return part == null ? "" : part.text();
	}

	/** The query, and a form-urlencoded or multipart body, as one map of fields. */
	private static Map<String, Part> parseParams(HttpExchange ex) throws IOException {
		Map<String, Part> params = new LinkedHashMap<String, Part>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), params);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, Part> params) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				Part part = new Part();
				part.data = urlDecode(pair.substring(eq + 1)).getBytes(StandardCharsets.UTF_8);
				params.put(urlDecode(pair.substring(0, eq)), part);
			}
		}
	}

	private static void parseMultipart(byte[] body, byte[] boundary, Map<String, Part> params) {
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headerStart);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				Part part = new Part();
				part.fileName = fileName.find() ? fileName.group(1) : null;
				part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				params.put(name.group(1), part);
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		text(ex, 200, body);
	}

	private static void text(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, "text/plain; charset=UTF-8", body);
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		reply(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
				+ escape(title) + "</title></head><body>" + body + "</body></html>");
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String urlEncode(String text) {
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
	}

	static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
