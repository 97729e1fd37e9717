/*
 * Stand-in for the app's own API server (api.sportsbook.example) and its static content server
 * (static.sportsite.example): article lists per sport and type with paging, each article's JSON
 * components, comments (list, add, like, dislike), site, Facebook and Google login, register (the
 * https address LoginManager names), avatar upload and serving, GCM id register and unregister,
 * live scores by time window or in progress, one match's details, article pictures and flags.
 * It also stands in for Facebook's Graph server (graph.facebook.com), answering /me for the
 * accounts that hold a Facebook profile and its access token.
 * Seed data comes from stubs/data (articles.json, matches.json, accounts.json); everything else is
 * kept in memory and computed from the requests.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StandInServer.Request;
import stubs.StandInServer.Response;

public final class ApiEndpoints {

	public static final String API_HOST = "api.sportsbook.example";
	public static final String STATIC_HOST = "static.sportsite.example";
	public static final String GRAPH_HOST = "graph.facebook.com";
	/** The key the app sends (res/values/settings.xml, api_key). */
	public static final String API_KEY = "standin-api-key";

	private static final Set<Integer> IN_PROGRESS = Set.of(6, 7, 31, 32, 33, 34, 41, 42, 50);

	private final long startedMillis = System.currentTimeMillis();
	private final List<JSONObject> articles = new ArrayList<>();
	private final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	private final List<JSONObject> matches = new ArrayList<>();
	private final List<JSONObject> accounts = new ArrayList<>();
	private final Map<String, byte[]> avatars = new LinkedHashMap<>();
	/** GCM registration ids the app has sent and not withdrawn. */
	public final Set<String> gcmIds = new LinkedHashSet<>();
	private int nextCommentId = 1;

	private ApiEndpoints() throws Exception {
		JSONArray seed = new JSONArray(StandInServer.data("articles.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject article = seed.getJSONObject(i);
			articles.add(article);
			List<JSONObject> list = new ArrayList<>();
			JSONArray seedComments = article.optJSONArray("comments");
			for (int j = 0; seedComments != null && j < seedComments.length(); j++) {
				JSONObject c = seedComments.getJSONObject(j);
				list.add(comment(c.getString("username"), c.getString("content"), c.getInt("age_minutes"))
						.put("likes_count", c.optInt("likes")).put("dislikes_count", c.optInt("dislikes")));
			}
			comments.put(article.getString("url"), list);
		}
		JSONArray seedMatches = new JSONArray(StandInServer.data("matches.json"));
		for (int i = 0; i < seedMatches.length(); i++) matches.add(seedMatches.getJSONObject(i));
		JSONArray seedAccounts = new JSONArray(StandInServer.data("accounts.json"));
		for (int i = 0; i < seedAccounts.length(); i++) accounts.add(seedAccounts.getJSONObject(i));
	}

	private static ApiEndpoints current;

	/** The endpoints registered on the server last, to look at their state. */
	public static ApiEndpoints current() {
		return current;
	}

	/** Registers every endpoint of both hosts on the stand-in server. */
	public static void register(StandInServer server) throws java.io.IOException {
		ApiEndpoints api;
		try {
			api = new ApiEndpoints();
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		current = api;
		server.route(API_HOST, "/articles/", api::articleList)
				.route(API_HOST, "/comments/list/", api::commentList)
				.route(API_HOST, "/comments/add/v2/", api::commentAdd)
				.route(API_HOST, "/comments/like/", r -> api.vote(r, "likes_count"))
				.route(API_HOST, "/comments/dislike/", r -> api.vote(r, "dislikes_count"))
				.route(API_HOST, "/login/", api::login)
				.route(API_HOST, "/SportsWS/external.json/register", api::register)
				.route(API_HOST, "/avatar/upload", api::avatarUpload)
				.route(API_HOST, "/avatars/", api::avatar)
				.route(API_HOST, "/gcm/", api::gcm)
				.route(API_HOST, "/livescore/matches", api::liveScores)
				.route(API_HOST, "/livescore/in-progress", api::liveScores)
				.route(API_HOST, "/livescore/match/", api::matchcast)
				.route(STATIC_HOST, "/articles/", api::articleJson)
				.route(STATIC_HOST, "/images/", r -> png(r.path, 640, 360))
				.route(STATIC_HOST, "/flags/", r -> png(r.path, 52, 34))
				// The Graph API version the Facebook SDK (4.18.0) asks for.
				.route(GRAPH_HOST, "/v2.8/me", api::graphMe);
	}

	// ---- articles

	/** GET /articles/{highlighted|most-read|latest}/{sport}/{count}[/{offset}] */
	private synchronized Response articleList(Request request) throws Exception {
		String[] p = segments(request.path, "/articles/");
		if (p.length < 3) return notFound();
		int sport = Integer.parseInt(p[1]), count = Integer.parseInt(p[2]);
		int offset = p.length > 3 ? Integer.parseInt(p[3]) : 0;
		List<JSONObject> chosen = new ArrayList<>();
		for (JSONObject a : articles) {
			if (a.getInt("sport_id") == sport && (!p[0].equals("highlighted") || a.optBoolean("highlighted"))) chosen.add(a);
		}
		switch (p[0]) {
		case "most-read":
			chosen.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("readings_count")).reversed());
			break;
		case "latest":
		case "highlighted":
			chosen.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("age_minutes")));
			break;
		default:
			return notFound();
		}
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(chosen.size(), offset + count); i++) {
			JSONObject a = chosen.get(i);
			page.put(new JSONObject().put("url", a.getString("url"))
					.put("datetime", dateTime(a.getInt("age_minutes")))
					.put("image_url", a.getString("image_url"))
					.put("intro", a.getString("intro"))
					.put("title", a.getString("title"))
					.put("readings_count", String.valueOf(a.getInt("readings_count")))
					.put("comments_count", String.valueOf(comments.get(a.getString("url")).size())));
		}
		return Response.json(page);
	}

	/** GET static /articles/{url}: the article's components, the header first. */
	private synchronized Response articleJson(Request request) throws Exception {
		JSONObject a = article(segments(request.path, "/articles/")[0]);
		if (a == null) return notFound();
		JSONArray components = new JSONArray().put(component(100, new JSONObject()
				.put("title", a.getString("title")).put("description", a.getString("intro"))
				.put("comments", comments.get(a.getString("url")).size())));
		JSONArray body = a.optJSONArray("body");
		if (body == null) {
			components.put(component(120, new JSONObject().put("url", a.getString("image_url")).put("description", "")))
					.put(component(110, new JSONObject().put("text", "<p>" + a.getString("intro") + "</p>")));
		}
		for (int i = 0; body != null && i < body.length(); i++) components.put(body.getJSONObject(i));
		return Response.json(components);
	}

	private static JSONObject component(int id, JSONObject data) throws Exception {
		return new JSONObject().put("id", id).put("data", data);
	}

	private JSONObject article(String url) throws Exception {
		for (JSONObject a : articles) if (a.getString("url").equals(url)) return a;
		return null;
	}

	// ---- comments

	/** GET /comments/list/{article}/{key} */
	private synchronized Response commentList(Request request) throws Exception {
		String[] p = segments(request.path, "/comments/list/");
		if (p.length < 2 || !API_KEY.equals(p[1])) return forbidden();
		List<JSONObject> list = comments.get(p[0]);
		return list == null ? notFound() : Response.json(new JSONArray(list));
	}

	/** POST /comments/add/v2/{key}/{article}/ with data (the user's JSON) and content. */
	private synchronized Response commentAdd(Request request) throws Exception {
		String[] p = segments(request.path, "/comments/add/v2/");
		if (p.length < 2 || !API_KEY.equals(p[0])) return forbidden();
		List<JSONObject> list = comments.get(p[1]);
		JSONObject account = accountOf(request.param("data"));
		String content = request.param("content");
		if (list == null) return notFound();
		if (account == null || content == null || content.isEmpty()) return forbidden();
		list.add(0, comment(account.getString("display_name"), content, 0));
		return Response.json(new JSONObject().put("status", "OK"));
	}

	/** POST /comments/{like|dislike}/{id}/{key} */
	private synchronized Response vote(Request request, String counter) throws Exception {
		String[] p = segments(request.path, counter.startsWith("likes") ? "/comments/like/" : "/comments/dislike/");
		if (p.length < 2 || !API_KEY.equals(p[1])) return forbidden();
		for (List<JSONObject> list : comments.values()) {
			for (JSONObject c : list) {
				if (String.valueOf(c.getInt("id")).equals(p[0])) {
					c.put(counter, c.getInt(counter) + 1);
					return Response.json(new JSONObject().put("status", "OK"));
				}
			}
		}
		return notFound();
	}

	private JSONObject comment(String username, String content, int ageMinutes) throws Exception {
		return new JSONObject().put("id", nextCommentId++).put("username", username)
				.put("datetime", dateTime(ageMinutes)).put("content", content)
				.put("likes_count", 0).put("dislikes_count", 0);
	}

	// ---- accounts

	/** POST /login/{Mozzart|Facebook|Google} */
	private synchronized Response login(Request request) throws Exception {
		String type = segments(request.path, "/login/")[0];
		JSONObject account = null;
		if (type.equals("Mozzart")) {
			for (JSONObject a : accounts) {
				if (a.has("password") && a.getString("username").equals(request.param("username"))
						&& a.getString("password").equals(request.param("password"))) account = a;
			}
			if (account == null) return loginError("Wrong username or password.");
		} else if (type.equals("Facebook") || type.equals("Google")) {
			JSONObject profile;
			try {
				profile = new JSONObject(request.param("profile"));
			} catch (Exception e) {
				return loginError("The " + type + " profile could not be read.");
			}
			String id = profile.optString("id", profile.optString("email"));
			if (id.isEmpty()) return loginError("The " + type + " profile has no id.");
			String key = type + ":" + id;
			for (JSONObject a : accounts) if (a.getString("username").equals(key)) account = a;
			if (account == null) {
				String name = (profile.optString("first_name") + " " + profile.optString("last_name")).trim();
				if (name.isEmpty()) name = profile.optString("displayName", profile.optString("name", key));
				account = newAccount(key, null, name);
			}
		} else {
			return notFound();
		}
		JSONObject data = new JSONObject().put("id", account.getInt("id"))
				.put("display_name", account.getString("display_name"))
				.put("avatar_path", account.getString("avatar_path"));
		return Response.json(new JSONObject().put("data", data.toString())
				.put("sessionId", UUID.randomUUID().toString())
				.put("omegaSessionKey", UUID.randomUUID().toString())
				.put("avatar_path", account.getString("avatar_path"))
				.put("clubActivated", false).put("countryId", account.optInt("country_id", 1)));
	}

	private static Response loginError(String message) throws Exception {
		return Response.json(new JSONObject().put("error", true).put("message", message));
	}

	/** GET (https) graph.facebook.com/v2.8/me?fields=...&access_token=...: the token's profile, the fields asked for. */
	private synchronized Response graphMe(Request request) throws Exception {
		JSONObject profile = null;
		for (JSONObject a : accounts) {
			JSONObject facebook = a.optJSONObject("facebook");
			if (facebook != null && facebook.getString("access_token").equals(request.param("access_token"))) profile = facebook;
		}
		if (profile == null) {
			return Response.text(400, "application/json; charset=utf-8", new JSONObject().put("error", new JSONObject()
					.put("message", "Invalid OAuth access token.").put("type", "OAuthException").put("code", 190)).toString());
		}
		String fields = request.param("fields");
		JSONObject me = new JSONObject();
		for (String field : (fields == null ? "id,name" : fields).split(",")) {
			// A requested field that the stored profile does not hold is simply left out here,
			// whereas Graph answers a field name it does not know with an error.
			if (profile.has(field) && !field.equals("access_token")) me.put(field, profile.get(field));
		}
		return Response.json(me);
	}

	/** POST (https) /SportsWS/external.json/register with the new account as JSON. */
	private synchronized Response register(Request request) throws Exception {
		JSONObject body = new JSONObject(request.body == null ? "{}" : request.body);
		for (String field : new String[] {"username", "password", "firstName", "lastName", "email", "dateOfBirth"}) {
			if (body.optString(field).isEmpty()) return status("Missing " + field + ".");
		}
		for (JSONObject a : accounts) {
			if (a.getString("username").equals(body.getString("username"))) return status("Username is taken.");
		}
		newAccount(body.getString("username"), body.getString("password"),
				body.getString("firstName") + " " + body.getString("lastName")).put("email", body.getString("email"));
		return status("OK");
	}

	private JSONObject newAccount(String username, String password, String displayName) throws Exception {
		JSONObject account = new JSONObject().put("id", 100 + accounts.size()).put("username", username)
				.put("display_name", displayName).put("avatar_path", "avatars/default.png");
		if (password != null) account.put("password", password);
		accounts.add(account);
		return account;
	}

	/** The account a user's JSON (as the app sends it in "data") names, or null. */
	private JSONObject accountOf(String userJson) throws Exception {
		try {
			int id = new JSONObject(userJson).getInt("id");
			for (JSONObject a : accounts) if (a.getInt("id") == id) return a;
		} catch (Exception e) {
			// no such user
		}
		return null;
	}

	/** POST /avatar/upload with data (the user's JSON) and image (a Base64 PNG). */
	private synchronized Response avatarUpload(Request request) throws Exception {
		JSONObject account = accountOf(request.param("data"));
		if (account == null || request.param("image") == null) return forbidden();
		byte[] image = Base64.getMimeDecoder().decode(request.param("image"));
		String path = "avatars/" + account.getInt("id") + "-" + (avatars.size() + 1) + ".png";
		avatars.put("/" + path, image);
		account.put("avatar_path", path);
		return Response.json(new JSONObject().put("status", "OK").put("path", path));
	}

	/** GET /avatars/{file}: an uploaded avatar, or a drawn one for the seed accounts. */
	private synchronized Response avatar(Request request) throws Exception {
		byte[] image = avatars.get(request.path);
		return image != null ? new Response(200, "image/png", image) : png(request.path, 96, 96);
	}

	/** POST /gcm/{register|unregister}/{key}/{id} */
	private synchronized Response gcm(Request request) throws Exception {
		String[] p = segments(request.path, "/gcm/");
		if (p.length < 3 || !API_KEY.equals(p[1])) return forbidden();
		if (p[0].equals("register")) gcmIds.add(p[2]);
		else if (p[0].equals("unregister")) gcmIds.remove(p[2]);
		else return notFound();
		return status("OK");
	}

	// ---- live scores

	/** GET /livescore/matches?sport_id&from_time&until_time or /livescore/in-progress?sport_id */
	private synchronized Response liveScores(Request request) throws Exception {
		boolean inProgress = request.path.endsWith("/in-progress");
		int sport = Integer.parseInt(request.param("sport_id"));
		long from = inProgress ? 0 : Long.parseLong(request.param("from_time"));
		long until = inProgress ? 0 : Long.parseLong(request.param("until_time"));
		JSONArray list = new JSONArray();
		for (JSONObject m : matches) {
			long started = started(m);
			if (m.getInt("sport_id") != sport) continue;
			if (inProgress ? !IN_PROGRESS.contains(m.getInt("status_code")) : started < from || started >= until) continue;
			JSONObject summary = new JSONObject(m.toString()).put("started", started);
			for (String team : new String[] {"home_team", "guest_team"}) {
				summary.put(team, new JSONObject().put("name", m.getJSONObject(team).getString("name")));
			}
			summary.remove("stats");
			summary.remove("events");
			summary.remove("comments");
			list.put(summary);
		}
		return Response.json(new JSONObject().put("livescores", list));
	}

	/** GET /livescore/match/{id} */
	private synchronized Response matchcast(Request request) throws Exception {
		String id = segments(request.path, "/livescore/match/")[0];
		for (JSONObject m : matches) {
			if (String.valueOf(m.getInt("match_id")).equals(id)) {
				return Response.json(new JSONObject().put("matchcast", new JSONObject(m.toString()).put("started", started(m))));
			}
		}
		return notFound();
	}

	private long started(JSONObject match) throws Exception {
		return startedMillis / 1000 + match.getLong("start_offset_minutes") * 60;
	}

	// ---- helpers

	private String dateTime(int ageMinutes) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(startedMillis - ageMinutes * 60000L));
	}

	private static String[] segments(String path, String prefix) {
		String rest = StandInServer.decode(path.substring(prefix.length()));
		return rest.isEmpty() ? new String[0] : rest.split("/");
	}

	/** A solid PNG whose colour follows the path, so different images look different. */
	static Response png(String path, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
		for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return new Response(200, "image/png", out.toByteArray());
	}

	private static Response status(String status) throws Exception {
		return Response.json(new JSONObject().put("status", status));
	}

	private static Response notFound() {
		return Response.text(404, "text/plain", "no such item");
	}

	private static Response forbidden() {
		return Response.text(403, "text/plain", "refused");
	}
}
