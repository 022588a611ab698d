// Stands in for the app back end's preview service and the shop's details: the preview lookup by
// code (which app a code stands for, and whether its owner has paid), the push-token registration,
// and the shop's /admin/shop.json. Answers are computed from the "preview" and "shop_info" sections
// of data.json; a code is unpaid until something sets "paid" on it in the data (only tests do).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PreviewRoutes {

    static void register(StubServer server) {
        server.route("/preview", PreviewRoutes::preview);
        server.route("/register-device", PreviewRoutes::registerDevice);
        server.route("/admin/shop.json", PreviewRoutes::shop);
    }

    /**
     * POST /preview, form code=..: 200 {error 0, status 200, app[, client]} for a free or paid code,
     * 402 {1, 402} for an unpaid one, 200 {1, 426, message} for an app its owner marked for an
     * update, 404 {1, 404} for an unknown code.
     */
    static void preview(StubServer.Request request) throws Exception {
        String code = request.form("code");
        JsonObject preview = request.server.data().getAsJsonObject("preview");
        JsonObject entry = code == null ? null : preview.getAsJsonObject("apps").getAsJsonObject(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 1);
        int status;
        if (entry == null) {
            status = 404;
            answer.addProperty("error_msg", "No app was found for the code " + code + ".");
        } else if (!flag(entry, "free") && !flag(entry, "paid")) {
            status = 402;
            answer.addProperty("message", preview.get("trial_message").getAsString());
            answer.addProperty("error_msg", preview.get("trial_error_msg").getAsString());
        } else if (entry.has("force_update")) {
            status = 426;
            answer.addProperty("message", entry.get("force_update").getAsString());
        } else {
            status = 200;
            answer.addProperty("error", 0);
            answer.add("app", entry.get("app"));
            if (entry.has("client")) {
                answer.add("client", entry.get("client"));
            }
        }
        answer.addProperty("status", status);
        sendWithShopHost(request, status == 426 ? 200 : status, answer);
    }

    /** POST /register-device, form device_token=..: remembers the device's push token for the app. */
    static void registerDevice(StubServer.Request request) throws Exception {
        String token = request.form("device_token");
        if (token == null || token.isEmpty()) {
            request.error(400, "device_token missing");
            return;
        }
        JsonArray devices = request.server.data().getAsJsonObject("preview").getAsJsonArray("devices");
        JsonObject device = new JsonObject();
        device.addProperty("app_id", request.header("App-Id"));
        device.addProperty("device_token", token);
        device.addProperty("source", request.header("Source"));
        if (!devices.contains(device)) {
            devices.add(device);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.addProperty("status", 200);
        answer.addProperty("message", "Device registered");
        request.json(200, answer);
    }

    /** GET /admin/shop.json: {"shop": the shop's details}, its domain being this server. */
    static void shop(StubServer.Request request) throws Exception {
        JsonObject answer = new JsonObject();
        answer.add("shop", request.server.data().get("shop_info"));
        sendWithShopHost(request, 200, answer);
    }

    /** Sends answer with "${shop_host}" in it made this server's host:port, the shop's domain here. */
    private static void sendWithShopHost(StubServer.Request request, int status, JsonObject answer) throws Exception {
        String host = request.server.url().replace("http://", "").replace("/", "");
        request.send(status, "application/json", answer.toString().replace("${shop_host}", host));
    }

    private static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.getAsBoolean();
    }
}
