/*
 * Stand-in for the ad emitter (the ad server the SDK's AdServerLoader asks for ads). It answers
 * GET /_<timestamp>/ad.js?...&id=<placement>... with the JSON AdServerLoader parses, built from the
 * placements in stubs/data/placements.json: the placement's format and creative code, and hit URLs
 * pointing back at this host under /hit/<placement>/<event>, which the server records when the SDK
 * sends them. An unknown placement id gets an empty body, that is, no ad.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdEmitter {

	public static final String HOST = "ads.adserver.example";

	private final JSONObject placements;

	private AdEmitter(JSONObject placements) {
		this.placements = placements;
	}

	/** Registers the emitter on the stand-in server, with the placements of the seed data file. */
	public static StandInServer register(StandInServer server) throws Exception {
		AdEmitter emitter = new AdEmitter(new JSONObject(StandInServer.data("placements.json")));
		return server.route(HOST, "/_", emitter::ad)
				.route(HOST, "/hit/", request -> StandInServer.Response.text(200, "text/plain", "ok"));
	}

	private StandInServer.Response ad(StandInServer.Request request) throws Exception {
		String id = request.param("id");
		if (!request.path.endsWith("/ad.js") || id == null || !placements.has(id)) {
			return StandInServer.Response.text(200, "application/json", "");
		}
		JSONObject placement = placements.getJSONObject(id);
		JSONObject ad = new JSONObject().put("format", placement.getJSONObject("format"));
		if (placement.has("code")) {
			String hits = "http://" + HOST + "/hit/" + id + "/";
			ad.put("code", placement.getString("code"))
					.put("hitUrls", new JSONObject()
							.put("onLoaded", hits + "loaded?ts=[TIMESTAMP]")
							.put("onVisible", hits + "visible?ts=[TIMESTAMP]")
							.put("onClose", hits + "close?ts=[TIMESTAMP]")
							.put("onOpen", new JSONObject().put("default", hits + "open?ts=[TIMESTAMP]")));
		}
		return StandInServer.Response.json(new JSONObject().put("ads", new JSONArray().put(ad)));
	}
}
