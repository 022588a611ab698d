// Stands in for the shop's content endpoints: its pages (/admin/pages.json) and its policies
// (/admin/policies.json), which the pages and policy requests read, and the images the data names
// (${base_url}images/<name>, plain placeholders kept in stubs/server/images/). Answers are computed
// from the "content" section of data.json; a policy's url is its page on this server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class ContentRoutes {

    static final String IMAGES = "/images/";
    static final Path IMAGE_FOLDER = Paths.get("stubs/server/images");

    static void register(StubServer server) {
        server.route("/admin/pages.json", request -> list(request, "pages"));
        server.route("/admin/policies.json", request -> list(request, "policies"));
        server.route(IMAGES, ContentRoutes::image);
    }

    /** GET /images/<name>.png: that placeholder image; 404 for a name that isn't there. */
    static void image(StubServer.Request request) throws Exception {
        String name = request.rest(IMAGES);
        Path file = IMAGE_FOLDER.resolve(name);
        if (!Files.isRegularFile(file)) {
            request.error(404, "no such image: " + name);
            return;
        }
        request.send(200, "image/png", Files.readAllBytes(file));
    }

    /** {name: the shop's list}; a shop without such a list answers 404. */
    static void list(StubServer.Request request, String name) throws Exception {
        JsonArray stored = request.server.data().getAsJsonObject("content").getAsJsonArray(name);
        if (stored == null) {
            request.error(404, "no " + name + " here");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : stored) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (name.equals("policies")) {
                item.addProperty("url", "${base_url}policies/" + item.get("handle").getAsString());
            }
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add(name, list);
        request.json(200, answer);
    }
}
