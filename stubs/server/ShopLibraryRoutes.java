// Stands in for the shop library's remote services: the personalizer (user authentication, users,
// activity logs, popular and recommended products), the app back end's filters, the local-delivery
// time-slot service, the search integration and the shop's customer password recovery. Answers are
// computed from the "shop", "personalizer", "filters", "delivery" and "search" sections of data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.CatalogueRoutes.optionValues;
import static server.CatalogueRoutes.shop;
import static server.CatalogueRoutes.tags;
import static server.StubServer.text;

class ShopLibraryRoutes {

    static final String PERSONALIZER = "/personalizer/";

    static void register(StubServer server) {
        server.route(PERSONALIZER, ShopLibraryRoutes::personalizer);
        server.route("/filters", ShopLibraryRoutes::filters);
        server.route("/time_slots", ShopLibraryRoutes::timeSlots);
        server.route("/search", ShopLibraryRoutes::search);
        server.route("/account/recover", ShopLibraryRoutes::recoverPassword);
    }

    /** The personalizer's endpoints; all but UserAuthentication need a token it issued. */
    static void personalizer(StubServer.Request request) throws Exception {
        String endpoint = request.rest(PERSONALIZER);
        JsonObject personalizer = request.server.data().getAsJsonObject("personalizer");
        JsonArray tokens = personalizer.getAsJsonArray("tokens");
        if (endpoint.equals("UserAuthentication")) {
            JsonObject body = request.jsonBody();
            if (!text(body, "SubscriberSourceIdentifier").equals(text(personalizer, "subscriber"))
                    || !text(body, "ContainerGuid").equals(text(personalizer, "container_guid"))
                    || !text(body, "IntegrationPartyGuid").equals(text(personalizer, "integration_party_guid"))) {
                request.error(401, "unknown subscriber or container");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("AccessToken", token);
            request.json(200, answer);
            return;
        }
        String token = request.header("x-personalizer-access-token");
        if (token == null || !tokens.contains(new JsonPrimitive(token))) {
            request.error(401, "invalid access token");
            return;
        }
        List<JsonObject> products = published(request);
        switch (endpoint) {
            case "Users":
                request.jsonBody();
                request.json(200, new JsonObject());
                break;
            case "ActivityLogs":
                personalizer.getAsJsonArray("activity").add(request.jsonBody());
                request.send(200, "text/plain", "true");
                break;
            case "Popular":
                popular(request, personalizer, products);
                break;
            case "Upsell":
            case "CrossSell":
            case "BoughtTogether":
            case "Related":
                recommend(request, endpoint, personalizer, products);
                break;
            case "YouMayLike":
                CatalogueRoutes.youMayLike(request, personalizer, products);
                break;
            default:
                request.error(404, "no such endpoint: " + endpoint);
        }
    }

    /** {"Items":[{"Identifier"}]}: the popular products. */
    private static void popular(StubServer.Request request, JsonObject personalizer, List<JsonObject> products) throws Exception {
        JsonArray items = new JsonArray();
        for (JsonObject product : popularProducts(request, personalizer, products)) {
            JsonObject item = new JsonObject();
            item.addProperty("Identifier", text(product, "id"));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("Items", items);
        request.json(200, answer);
    }

    /** The (collection's) products, most logged activity first, up to limit. */
    private static List<JsonObject> popularProducts(StubServer.Request request, JsonObject personalizer, List<JsonObject> products) {
        String collection = request.query("collectionIdentifier");
        if (collection != null) {
            products.removeIf(p -> !inCollection(request, collection, p));
        }
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement event : personalizer.getAsJsonArray("activity")) {
            String reference = text(event.getAsJsonObject(), "ReferenceIdentifier");
            for (JsonObject product : products) {
                if (reference.equals(text(product, "id")) || variantIds(product).contains(reference)) {
                    counts.merge(text(product, "id"), 1, Integer::sum);
                }
            }
        }
        products.sort(Comparator.comparingInt((JsonObject p) -> -counts.getOrDefault(text(p, "id"), 0)));
        String limit = request.query("limit");
        return limit == null ? products : products.subList(0, Math.min(products.size(), Integer.parseInt(limit)));
    }

    /**
     * The products recommended for the given identifiers: Related share a tag, Upsell are the same
     * type at a higher price, CrossSell are of another type, BoughtTogether share a collection.
     * With fallbackToPopular=true, no match gives the popular products instead.
     */
    private static void recommend(StubServer.Request request, String kind, JsonObject personalizer,
                                  List<JsonObject> products) throws Exception {
        Set<String> ids = new LinkedHashSet<>(List.of(String.valueOf(request.query("identifiers")).split(",")));
        List<JsonObject> given = new ArrayList<>();
        for (JsonObject product : products) {
            if (ids.contains(text(product, "id"))) {
                given.add(product);
            }
        }
        JsonArray answer = new JsonArray();
        for (JsonObject candidate : products) {
            if (ids.contains(text(candidate, "id"))) {
                continue;
            }
            boolean match = kind.equals("CrossSell")
                    ? given.stream().noneMatch(g -> text(g, "product_type").equals(text(candidate, "product_type")))
                    : given.stream().anyMatch(g -> kind.equals("Related") ? !Collections.disjoint(tags(g), tags(candidate))
                    : kind.equals("Upsell") ? text(g, "product_type").equals(text(candidate, "product_type")) && price(candidate) > price(g)
                    : sharesCollection(request, g, candidate));
            if (match) {
                answer.add(personalizerProduct(candidate));
            }
        }
        if (answer.size() == 0 && "true".equals(request.query("fallbackToPopular"))) {
            for (JsonObject product : popularProducts(request, personalizer, new ArrayList<>(products))) {
                answer.add(personalizerProduct(product));
            }
        }
        request.json(200, answer);
    }

    /** A product as the personalizer describes it. */
    static JsonObject personalizerProduct(JsonObject product) {
        JsonObject first = product.getAsJsonArray("variants").get(0).getAsJsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("Identifier", text(product, "id"));
        item.addProperty("Title", text(product, "title"));
        item.addProperty("Price", price(product));
        JsonElement compareAt = first.get("compare_at_price");
        item.add("OriginalPrice", compareAt == null || compareAt.isJsonNull() ? JsonNull.INSTANCE
                : new JsonPrimitive(compareAt.getAsDouble()));
        item.addProperty("DisplayUrl", "/products/" + text(product, "handle"));
        if (product.has("image") && !product.get("image").isJsonNull()) {
            item.addProperty("ImageUrl", text(product.getAsJsonObject("image"), "src"));
        }
        item.addProperty("Tags", text(product, "tags"));
        item.addProperty("Active", inStock(product));
        item.addProperty("UpdateDate", text(product, "updated_at"));
        return item;
    }

    /**
     * POST /filters?do=get_filters&app_key=..[&collection_id=..]: the configured filters with the
     * values the (collection's) products have; the price filter spans their variant prices.
     */
    static void filters(StubServer.Request request) throws Exception {
        if ("get_products".equals(request.query("do"))) {
            CatalogueRoutes.filteredProducts(request);
            return;
        }
        JsonObject answer = new JsonObject();
        String appKey = request.query("app_key");
        if (!"get_filters".equals(request.query("do")) || appKey == null || appKey.isEmpty()) {
            answer.addProperty("error", 1);
            request.json(200, answer);
            return;
        }
        List<JsonObject> products = published(request);
        String collection = request.query("collection_id");
        if (collection != null) {
            products.removeIf(p -> !inCollection(request, collection, p));
        }
        JsonObject settings = request.server.data().getAsJsonObject("filters");
        JsonObject swatches = settings.getAsJsonObject("swatches");
        JsonObject filters = new JsonObject();
        for (JsonElement element : settings.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            String key = text(field, "key");
            String displayType = field.has("display_type") ? text(field, "display_type") : "list";
            JsonObject filter = new JsonObject();
            filter.addProperty("show", true);
            filter.addProperty("key", key);
            filter.addProperty("label", text(field, "label"));
            filter.addProperty("select_type", "multiple");
            filter.addProperty("display_type", displayType);
            if (key.equals("app_product_price")) {
                double min = Double.MAX_VALUE;
                double max = 0;
                for (JsonObject product : products) {
                    for (JsonElement variant : product.getAsJsonArray("variants")) {
                        double price = variant.getAsJsonObject().get("price").getAsDouble();
                        min = Math.min(min, price);
                        max = Math.max(max, price);
                    }
                }
                filter.addProperty("min_price", products.isEmpty() ? 0 : min);
                filter.addProperty("max_price", max);
                filter.addProperty("range_count", field.get("range_count").getAsInt());
            } else {
                JsonObject items = new JsonObject();
                for (String value : values(products, key)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("show", true);
                    item.addProperty("key", key);
                    item.addProperty("label", value);
                    item.addProperty("value", value);
                    if (swatches.has(value)) {
                        item.addProperty("swatch_color", text(swatches, value));
                    }
                    item.add("mapping", mapping(settings, products, key, value));
                    items.add(String.valueOf(items.size()), item);
                }
                filter.add("items", items);
            }
            filters.add(String.valueOf(filters.size()), filter);
        }
        answer.addProperty("error", 0);
        answer.add("filters", filters);
        request.json(200, answer);
    }

    /**
     * {other filter key: [the values that the products having key's value have for it]}; the
     * price filter, which has no items, is left out.
     */
    private static JsonObject mapping(JsonObject settings, List<JsonObject> products, String key, String value) {
        List<JsonObject> having = new ArrayList<>(products);
        having.removeIf(p -> !values(List.of(p), key).contains(value));
        JsonObject mapping = new JsonObject();
        for (JsonElement field : settings.getAsJsonArray("fields")) {
            String other = text(field.getAsJsonObject(), "key");
            if (!other.equals(key) && !other.equals("app_product_price")) {
                JsonArray allowed = new JsonArray();
                values(having, other).forEach(allowed::add);
                mapping.add(other, allowed);
            }
        }
        return mapping;
    }

    /** The distinct product types, or values of the option named key, in product order. */
    private static Set<String> values(List<JsonObject> products, String key) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonObject product : products) {
            if (key.equals("product_type")) {
                values.add(text(product, "product_type"));
            } else {
                values.addAll(optionValues(product, key));
            }
        }
        return values;
    }

    /** GET /time_slots?url=..&date=yyyy-MM-dd : the day's slots, none on a closed day. */
    static void timeSlots(StubServer.Request request) throws Exception {
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(request.query("date")));
        } catch (Exception e) {
            request.error(400, "bad date");
            return;
        }
        JsonObject delivery = request.server.data().getAsJsonObject("delivery");
        boolean closed = delivery.getAsJsonArray("closed_days").contains(new JsonPrimitive(date.getDayOfWeek().name()));
        request.json(200, closed ? new JsonArray() : delivery.getAsJsonArray("slots"));
    }

    /**
     * GET /search?api_key=..&q=..&startIndex=..[&maxResults=..]: the products whose title or tags
     * hold every word of q, one page from startIndex.
     */
    static void search(StubServer.Request request) throws Exception {
        JsonObject settings = request.server.data().getAsJsonObject("search");
        if (!text(settings, "api_key").equals(request.query("api_key"))) {
            request.error(401, "unknown api key");
            return;
        }
        String q = request.query("q") == null ? "" : request.query("q").toLowerCase().trim();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject product : published(request)) {
            String text = (text(product, "title") + " " + text(product, "tags")).toLowerCase();
            boolean all = true;
            for (String word : q.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(product);
            }
        }
        int start = request.query("startIndex") == null ? 0 : Integer.parseInt(request.query("startIndex"));
        int perPage = request.query("maxResults") == null ? settings.get("items_per_page").getAsInt()
                : Integer.parseInt(request.query("maxResults"));
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(start + perPage, matches.size()); i++) {
            items.add(searchItem(matches.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("startIndex", start);
        answer.addProperty("itemsPerPage", perPage);
        answer.addProperty("totalItems", matches.size());
        answer.add("items", items);
        request.json(200, answer);
    }

    private static JsonObject searchItem(JsonObject product) {
        JsonObject item = new JsonObject();
        item.addProperty("product_id", text(product, "id"));
        item.addProperty("title", text(product, "title"));
        item.addProperty("link", "${base_url}products/" + text(product, "handle"));
        item.addProperty("tags", text(product, "tags"));
        JsonArray images = new JsonArray();
        for (JsonElement image : product.getAsJsonArray("images")) {
            images.add(text(image.getAsJsonObject(), "src"));
        }
        item.add("shopify_images", images);
        item.add("image_link", images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
        JsonArray variants = new JsonArray();
        for (JsonElement element : product.getAsJsonArray("variants")) {
            JsonObject variant = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("variant_id", text(variant, "id"));
            JsonElement compareAt = variant.get("compare_at_price");
            out.addProperty("price", variant.get("price").getAsDouble());
            out.addProperty("list_price", compareAt == null || compareAt.isJsonNull()
                    ? variant.get("price").getAsDouble() : compareAt.getAsDouble());
            JsonObject options = new JsonObject();
            for (JsonElement option : product.getAsJsonArray("options")) {
                String column = "option" + option.getAsJsonObject().get("position").getAsInt();
                options.addProperty(text(option.getAsJsonObject(), "name"), text(variant, column));
            }
            out.add("options", options);
            out.addProperty("avaliable", available(variant) ? "1" : "0");
            variants.add(out);
        }
        item.add("shopify_variants", variants);
        return item;
    }

    /** POST /account/recover {"email"}: a known customer gets the reset mail, others a user error. */
    static void recoverPassword(StubServer.Request request) throws Exception {
        String email = text(request.jsonBody(), "email");
        boolean known = false;
        for (JsonElement customer : shop(request).getAsJsonArray("customers")) {
            known |= text(customer.getAsJsonObject(), "email").equalsIgnoreCase(email);
        }
        JsonArray errors = new JsonArray();
        // No mail is sent here: a known address only gets an empty customerUserErrors list. The
        // shop's real password recovery also sends the reset email to that customer.
        if (!known) {
            JsonObject error = new JsonObject();
            error.addProperty("field", "email");
            error.addProperty("message", "Could not find customer");
            errors.add(error);
        }
        JsonObject answer = new JsonObject();
        answer.add("customerUserErrors", errors);
        request.json(200, answer);
    }

    /** The catalogue's published products, in catalogue order. */
    private static List<JsonObject> published(StubServer.Request request) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement product : shop(request).getAsJsonArray("products")) {
            JsonElement publishedAt = product.getAsJsonObject().get("published_at");
            if (publishedAt != null && !publishedAt.isJsonNull()) {
                products.add(product.getAsJsonObject());
            }
        }
        return products;
    }

    private static boolean inCollection(StubServer.Request request, String collectionId, JsonObject product) {
        for (JsonElement collect : shop(request).getAsJsonArray("collects")) {
            JsonObject c = collect.getAsJsonObject();
            if (text(c, "collection_id").equals(collectionId) && text(c, "product_id").equals(text(product, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesCollection(StubServer.Request request, JsonObject a, JsonObject b) {
        for (JsonElement collect : shop(request).getAsJsonArray("collects")) {
            String collection = text(collect.getAsJsonObject(), "collection_id");
            if (inCollection(request, collection, a) && inCollection(request, collection, b)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> variantIds(JsonObject product) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement variant : product.getAsJsonArray("variants")) {
            ids.add(text(variant.getAsJsonObject(), "id"));
        }
        return ids;
    }

    /** The first variant's price. */
    private static double price(JsonObject product) {
        return product.getAsJsonArray("variants").get(0).getAsJsonObject().get("price").getAsDouble();
    }

    /** Sellable: stock not tracked by the shop, overselling allowed, or some left. */
    private static boolean available(JsonObject variant) {
        return !"shopify".equals(text(variant, "inventory_management"))
                || !"deny".equals(text(variant, "inventory_policy"))
                || variant.get("inventory_quantity").getAsInt() > 0;
    }

    private static boolean inStock(JsonObject product) {
        for (JsonElement variant : product.getAsJsonArray("variants")) {
            if (available(variant.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }
}
