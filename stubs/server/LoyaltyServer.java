// Stand-in for the loyalty server the app talks to (R.string.request_url), which can't be had: a small
// working replacement written from the app's callers. One URL; every request is a JSON POST whose
// "action" names the action, every answer carries errCode ("0" or a code with errDesc). Accounts,
// tokens, points, orders, transactions and invitations live in memory, loaded with the catalogue from
// data.json beside this file. GET /images/<name>.png answers a placeholder picture.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class LoyaltyServer {

	/** An answer with a non-"0" errCode. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final JsonObject data;
	private final JsonArray accounts;
	private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	/** Catalogue revision: the time the data was loaded. */
	private final String version = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	private long nextId = 1;
	/** Every request body received, in order: what the app sent. */
	public final List<JsonObject> requests = new CopyOnWriteArrayList<JsonObject>();
	/** Test hook: an action the server answers with an error, as a failing server would. */
	public volatile String failing;

	private LoyaltyServer(int port) throws IOException {
		InputStream in = LoyaltyServer.class.getClassLoader().getResourceAsStream("server/data.json");
		if (in == null)
			in = new FileInputStream("stubs/server/data.json");
		try {
			data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		} finally {
			in.close();
		}
		accounts = data.getAsJsonArray("accounts");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (JsonElement e : accounts) {
			JsonObject a = e.getAsJsonObject();
			// a card without a generation date was issued when the server started
			if (!a.getAsJsonObject("card").has("generationDate"))
				a.getAsJsonObject("card").addProperty("generationDate", today);
			for (JsonElement t : a.getAsJsonArray("transactions"))
				nextId = Math.max(nextId, l(t.getAsJsonObject(), "transactionId", 0) + 1);
			for (JsonElement o : a.getAsJsonArray("orders"))
				nextId = Math.max(nextId, l(o.getAsJsonObject(), "orderId", 0) + 1);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static LoyaltyServer start(int port) throws IOException {
		return new LoyaltyServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Test hook: the data file's list under the key (news, coupons, ...), live, for a test to change. */
	public JsonArray list(String key) {
		return data.getAsJsonArray(key);
	}

	public static void main(String[] args) throws Exception {
		LoyaltyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("Loyalty server listening on http://127.0.0.1:" + s.getPort() + "/");
		Thread.currentThread().join();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.substring(8, path.length() - 4)));
			} else if ("POST".equals(ex.getRequestMethod()) && "/".equals(path)) {
				JsonObject res;
				try {
					InputStreamReader body = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8);
					JsonObject req = new Gson().fromJson(body, JsonObject.class);
					requests.add(req);
					res = answer(req);
				} catch (Fail f) {
					res = new JsonObject();
					res.addProperty("errCode", f.code);
					res.addProperty("errDesc", f.getMessage());
				} catch (RuntimeException e) {
					res = new JsonObject();
					res.addProperty("errCode", "INTERNAL_SYSTEM_ERROR");
					res.addProperty("errDesc", String.valueOf(e));
				}
				send(ex, 200, "application/json; charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** A solid picture whose colour follows the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private JsonObject answer(JsonObject req) {
		String action = s(req, "action");
		if (action != null && action.equals(failing))
			throw new Fail("INTERNAL_SYSTEM_ERROR", "Can't answer " + action);
		JsonObject r = ok();
		if ("login".equals(action)) {
			return login(req);
		} else if ("createVirtualAccount".equals(action)) {
			return createVirtualAccount(req);
		} else if ("logout".equals(action)) {
			tokens.remove(s(req, "token"));
		} else if ("getConfiguration".equals(action)) {
			r.add("configuration", data.get("configuration"));
		} else if ("getWelcomeInfo".equals(action)) {
			// nobody logged in: the welcome message alone
			if (s(req, "token") == null) {
				r.addProperty("message", s(data, "welcomeMessageNotLogged"));
			} else {
				JsonObject a = user(req);
				r.addProperty("points", points(a));
				r.addProperty("balanceDate", balanceDate(a));
				r.addProperty("message", s(data, "welcomeMessage").replace("{firstName}", s(a, "firstName")));
			}
		} else if ("getMobileCard".equals(action)) {
			copy(user(req).getAsJsonObject("card"), r);
		} else if ("getRegistrationStatus".equals(action)) {
			copy(user(req).getAsJsonObject("registration"), r);
		} else if ("resendApplicationForm".equals(action)) {
			user(req).getAsJsonObject("registration").addProperty("formSentDate", System.currentTimeMillis());
		} else if ("getNews".equals(action)) {
			r.add("news", catalogue("news", null));
		} else if ("getLocationsCategories".equals(action)) {
			r.add("locationCategories", catalogue("locationCategories", null));
		} else if ("getLocations".equals(action)) {
			r.add("locations", catalogue("locations", null));
		} else if ("getCoupons".equals(action)) {
			r.add("coupons", catalogue("coupons", null));
		} else if ("getProductCategories".equals(action)) {
			r.add("productCategories", catalogue("productCategories", null));
		} else if ("getProducts".equals(action)) {
			r.add("products", catalogue("products", null));
		} else if ("getRewardCategories".equals(action)) {
			r.add("rewardCategories", catalogue("rewardCategories", null));
		} else if ("getRewards".equals(action)) {
			r.add("rewards", catalogue("rewards", req.getAsJsonArray("categories")));
		} else if ("orderAward".equals(action)) {
			JsonObject a = user(req);
			long cost = l(req, "quantity", 1) * l(req, "pointsPerGift", 0);
			if (cost > points(a))
				throw new Fail("NOT_ENOUGH_POINTS", "Not enough points");
			JsonObject o = new JsonObject();
			o.addProperty("orderId", nextId++);
			o.addProperty("orderDate", System.currentTimeMillis());
			o.addProperty("name", s(req, "awardName"));
			o.addProperty("points", cost);
			o.addProperty("status", "O");
			a.getAsJsonArray("orders").add(o);
			transaction(a, "R", -cost, "Order " + o.get("orderId"));
			r.add("status", o.get("status"));
			r.add("orderId", o.get("orderId"));
		} else if ("showOrders".equals(action)) {
			r.add("orders", user(req).getAsJsonArray("orders"));
		} else if ("cancelOrder".equals(action)) {
			JsonObject a = user(req);
			JsonObject o = find(a.getAsJsonArray("orders"), "orderId", s(req, "orderId"));
			if (o == null)
				throw new Fail("ORDER_NOT_FOUND", "No such order");
			if (!"O".equals(s(o, "status")))
				throw new Fail("ORDER_CANNOT_BE_CANCELLED", "Only an ordered award can be cancelled");
			o.addProperty("status", "C");
			transaction(a, "D", l(o, "points", 0), "Order " + s(o, "orderId") + " cancelled");
		} else if ("findTransactions".equals(action)) {
			long from = l(req, "dateFrom", Long.MIN_VALUE), to = l(req, "dateTo", Long.MAX_VALUE);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : user(req).getAsJsonArray("transactions")) {
				long d = l(e.getAsJsonObject(), "transactionDate", 0);
				if (d >= from && d <= to)
					list.add(e.getAsJsonObject());
			}
			// newest first
			list.sort((x, y) -> Long.compare(l(y, "transactionDate", 0), l(x, "transactionDate", 0)));
			JsonArray arr = new JsonArray();
			for (JsonObject t : list)
				arr.add(t);
			r.add("transactions", arr);
		} else if ("getTransactionDetails".equals(action)) {
			JsonObject t = find(user(req).getAsJsonArray("transactions"), "transactionId", s(req, "transactionId"));
			if (t == null)
				throw new Fail("TRANSACTION_NOT_FOUND", "No such transaction");
			copy(t, r);
		} else if ("getInvitations".equals(action)) {
			r.add("invitations", invitations(user(req), req.getAsJsonArray("familyFacebookIds")));
		} else if ("invitationAnswer".equals(action)) {
			JsonObject inv = invitation(user(req), s(req, "facebookId"));
			String kind = s(req, "kind");
			if (inv == null || !"P".equals(s(inv, "status")))
				throw new Fail("INVITATION_NOT_FOUND", "No invitation waits for an answer");
			if (!"A".equals(kind) && !"R".equals(kind))
				throw new Fail("VALIDATION_ERROR", "kind must be A or R");
			inv.addProperty("status", kind);
		} else if ("invite".equals(action)) {
			JsonObject a = user(req);
			String f = s(req, "facebookId");
			if (f == null || invitation(a, f) != null || outgoing(a, f) != null)
				throw new Fail("VALIDATION_ERROR", "This person can't be invited");
			JsonObject inv = new JsonObject();
			inv.addProperty("id", nextId++);
			inv.addProperty("fromLogin", s(a, "login"));
			inv.addProperty("facebookId", f);
			inv.addProperty("status", "P");
			data.getAsJsonArray("invitations").add(inv);
		} else {
			throw new Fail("UNKNOWN_ACTION", "Unknown action: " + action);
		}
		return r;
	}

	private JsonObject login(JsonObject req) {
		String fb = s(req, "facebookToken");
		if (fb != null && !fb.isEmpty()) {
			JsonObject a = find(accounts, "facebookId", facebookId(fb));
			if (a == null)
				throw new Fail("FACEBOOK_ACCOUNT_NOT_FOUND", "No account for this Facebook user");
			return session(a, "FB");
		}
		String login = s(req, "login");
		for (JsonElement e : accounts) {
			JsonObject a = e.getAsJsonObject();
			String password = s(a, "password");
			if (login != null && login.equalsIgnoreCase(s(a, "login")) && password != null) {
				// as the app's password_hashing setting says
				String hashed = sha1("password".equals(s(data, "passwordHashing")) ? password : s(a, "login") + password);
				if (hashed.equals(s(req, "pass")))
					return session(a, "ST");
			}
		}
		throw new Fail("AUTHORIZATION_ERROR", "Wrong login or password");
	}

	private JsonObject createVirtualAccount(JsonObject req) {
		String fb = s(req, "facebookToken");
		String fbId = fb == null || fb.isEmpty() ? null : facebookId(fb);
		String email = s(req, "email");
		if (fbId != null && find(accounts, "facebookId", fbId) != null)
			throw new Fail("PERSON_ALREADY_EXISTS", "An account for this person exists");
		if (email == null || email.isEmpty())
			throw new Fail("VALIDATION_ERROR", "An e-mail address is needed");
		for (JsonElement e : accounts)
			if (email.equalsIgnoreCase(s(e.getAsJsonObject(), "email"))
					|| email.equalsIgnoreCase(s(e.getAsJsonObject(), "login")))
				throw new Fail("PERSON_EMAIL_IS_NOT_UNIQUE", "This e-mail address is taken");
		JsonArray inviting = new JsonArray();
		List<JsonObject> waiting = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("invitations")) {
			JsonObject inv = e.getAsJsonObject();
			JsonObject from = find(accounts, "login", s(inv, "fromLogin"));
			if (fbId != null && fbId.equals(s(inv, "facebookId")) && "P".equals(s(inv, "status")) && from != null) {
				waiting.add(inv);
				JsonObject p = new JsonObject();
				p.add("id", inv.get("id"));
				p.add("firstName", from.get("firstName"));
				p.add("lastName", from.get("lastName"));
				p.add("facebookId", from.get("facebookId"));
				p.add("status", inv.get("status"));
				inviting.add(p);
			}
		}
		String invitingId = s(req, "invitingPersonId");
		boolean ignored = req.has("invitationAnswer") && req.get("invitationAnswer").getAsBoolean();
		// invitations wait: the person answers them before the account is made
		if (invitingId == null && !ignored && inviting.size() > 0) {
			JsonObject r = ok();
			r.add("invitingPersons", inviting);
			return r;
		}
		if (invitingId != null) {
			JsonObject inv = find(waiting, "id", invitingId);
			if (inv == null)
				throw new Fail("INVITATION_NOT_FOUND", "No such invitation");
			inv.addProperty("status", "A");
		}
		long now = System.currentTimeMillis();
		String cardNo = ean13(String.format("20%010d", nextId++));
		JsonObject a = new JsonObject();
		a.addProperty("login", email);
		a.addProperty("email", email);
		a.add("firstName", req.get("firstName"));
		a.add("lastName", req.get("lastName"));
		a.add("mobile", req.get("mobile"));
		if (fbId != null)
			a.addProperty("facebookId", fbId);
		JsonObject card = new JsonObject();
		card.addProperty("cardNo", cardNo);
		card.addProperty("codeType", "ean13");
		card.add("text", data.get("cardText"));
		card.addProperty("generationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
		card.addProperty("days", -1);
		a.add("card", card);
		JsonObject reg = new JsonObject();
		reg.addProperty("code", cardNo);
		reg.addProperty("codeType", "ean13");
		reg.addProperty("status", "N");
		reg.add("text", data.get("registrationText"));
		reg.addProperty("date", now);
		a.add("registration", reg);
		a.add("transactions", new JsonArray());
		a.add("orders", new JsonArray());
		accounts.add(a);
		return session(a, fbId != null ? "FB" : "ST");
	}

	/** Status of each family member towards the user, as the invitation adapters name them. */
	private JsonArray invitations(JsonObject a, JsonArray family) {
		JsonArray arr = new JsonArray();
		for (int i = 0; family != null && i < family.size(); i++) {
			String f = family.get(i).getAsString();
			JsonObject in = invitation(a, f), out = outgoing(a, f), member = find(accounts, "facebookId", f);
			JsonObject inv = in != null ? in : out;
			JsonObject p = new JsonObject();
			p.addProperty("id", inv != null ? l(inv, "id", 0) : -(i + 1));
			p.addProperty("facebookId", f);
			if (member != null) {
				p.add("firstName", member.get("firstName"));
				p.add("lastName", member.get("lastName"));
			}
			p.addProperty("status", in != null ? s(in, "status") : out != null ? "F" + s(out, "status")
					: member != null ? "M" : "S");
			arr.add(p);
		}
		return arr;
	}

	/** The invitation from the person with Facebook id f to the user. */
	private JsonObject invitation(JsonObject a, String f) {
		for (JsonElement e : data.getAsJsonArray("invitations")) {
			JsonObject inv = e.getAsJsonObject();
			JsonObject from = find(accounts, "login", s(inv, "fromLogin"));
			if (f != null && from != null && f.equals(s(from, "facebookId")) && s(inv, "facebookId").equals(s(a, "facebookId")))
				return inv;
		}
		return null;
	}

	/** The user's invitation to the person with Facebook id f. */
	private JsonObject outgoing(JsonObject a, String f) {
		for (JsonElement e : data.getAsJsonArray("invitations")) {
			JsonObject inv = e.getAsJsonObject();
			if (s(a, "login").equals(s(inv, "fromLogin")) && s(inv, "facebookId").equals(f))
				return inv;
		}
		return null;
	}

	private JsonObject session(JsonObject a, String mode) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, a);
		JsonObject r = ok();
		r.addProperty("token", token);
		r.addProperty("mode", mode);
		return r;
	}

	private JsonObject user(JsonObject req) {
		JsonObject a = tokens.get(s(req, "token"));
		if (a == null)
			throw new Fail("AUTHORIZATION_ERROR", "Not logged in");
		return a;
	}

	/** The Facebook id the token stands for; tokens the data file doesn't list are their own id. */
	private String facebookId(String token) {
		JsonObject u = find(data.getAsJsonArray("facebookUsers"), "token", token);
		return u == null ? token : s(u, "facebookId");
	}

	/** Booked transactions make the balance. */
	private static long points(JsonObject a) {
		long sum = 0;
		for (JsonElement e : a.getAsJsonArray("transactions"))
			if ("1".equals(s(e.getAsJsonObject(), "status")))
				sum += l(e.getAsJsonObject(), "transactionPoints", 0);
		return sum;
	}

	private static long balanceDate(JsonObject a) {
		long date = 0;
		for (JsonElement e : a.getAsJsonArray("transactions"))
			if ("1".equals(s(e.getAsJsonObject(), "status")))
				date = Math.max(date, l(e.getAsJsonObject(), "processDate", 0));
		return date == 0 ? System.currentTimeMillis() : date;
	}

	private void transaction(JsonObject a, String type, long points, String desc) {
		long now = System.currentTimeMillis();
		JsonObject t = new JsonObject();
		t.addProperty("transactionId", nextId++);
		t.addProperty("transactionDate", now);
		t.addProperty("transactionType", type);
		t.addProperty("transactionPoints", points);
		t.addProperty("processDate", now);
		t.addProperty("status", "1");
		t.addProperty("statusDesc", desc);
		a.getAsJsonArray("transactions").add(t);
	}

	/** A catalogue list, optionally only the given categories, with image paths made absolute. */
	private JsonArray catalogue(String key, JsonArray categories) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(key)) {
			if (categories != null && !categories.contains(e.getAsJsonObject().get("categoryId")))
				continue;
			JsonObject item = new JsonObject();
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				if (m.getKey().endsWith("Url") && m.getValue().getAsString().startsWith("/"))
					item.addProperty(m.getKey(), "http://127.0.0.1:" + getPort() + m.getValue().getAsString());
				else
					item.add(m.getKey(), m.getValue());
			}
			arr.add(item);
		}
		return arr;
	}

	private JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("errCode", "0");
		r.addProperty("version", version);
		return r;
	}

	private static void copy(JsonObject from, JsonObject to) {
		for (Map.Entry<String, JsonElement> m : from.entrySet())
			to.add(m.getKey(), m.getValue());
	}

	private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
		for (JsonElement e : list)
			if (value != null && value.equals(s(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long l(JsonObject o, String key, long def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsLong();
	}

	private static String ean13(String twelve) {
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		return twelve + (10 - sum % 10) % 10;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
