// Stands in for the base library's remote back ends: the configuration service ConfigLoader asks
// for (app id, api version), and the currency-rate service CurrencyRateFetcher asks for one rate.
// Answers are computed from the "config" and "currency_rates" sections of data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class BaseHandlers {

    static void register(StubServer server) {
        server.route("/config", BaseHandlers::config);
        server.route("/currency/", BaseHandlers::currency);
    }

    /** GET /config?app_id=..&api_version=.. : the app's back-end address, for a known app and version. */
    static void config(StubServer.Request request) throws Exception {
        String appId = request.query("app_id");
        String apiVersion = request.query("api_version");
        JsonObject apps = request.server.data().getAsJsonObject("config").getAsJsonObject("apps");
        JsonObject app = appId == null ? null : apps.getAsJsonObject(appId);
        if (app == null) {
            request.error(404, "unknown app");
            return;
        }
        JsonArray versions = app.getAsJsonArray("api_versions");
        if (apiVersion == null || !versions.contains(new JsonPrimitive(apiVersion))) {
            request.error(426, "unsupported api version");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("app_id", appId);
        answer.addProperty("api_version", apiVersion);
        answer.addProperty("base_url", request.server.url());
        request.json(200, answer);
    }

    /** GET /currency/<FROM>_<TO> : {"<FROM>_<TO>": rate}, the cross rate from the table of rates per unit of its base. */
    static void currency(StubServer.Request request) throws Exception {
        String pair = request.rest("/currency/");
        String[] codes = pair.split("_");
        JsonObject rates = request.server.data().getAsJsonObject("currency_rates").getAsJsonObject("rates");
        JsonElement from = codes.length == 2 ? rates.get(codes[0]) : null;
        JsonElement to = codes.length == 2 ? rates.get(codes[1]) : null;
        if (from == null || to == null) {
            request.error(404, "unknown currency pair: " + pair);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(pair, to.getAsDouble() / from.getAsDouble());
        request.json(200, answer);
    }
}
