// Stands in for the shop's catalogue: its products (/admin/products.json by collection, ids, handle
// or title, sorted and paged), its custom and smart collections, the navigation links and home
// banners its app proxy serves, the back end's filtered product list and the personalizer's "you
// may like" products. Answers are computed from the "shop", "orders" and "catalogue" sections of
// data.json; an unknown collection or sort order is an error.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.StubServer.find;
import static server.StubServer.text;

class CatalogueRoutes {

    /** The app proxy's path on the shop (the app JSON's proxy_url). */
    static final String PROXY = "/apps/shopcraft";
    static final int FILTER_PAGE_SIZE = 20;

    static void register(StubServer server) {
        server.route("/admin/products.json", CatalogueRoutes::products);
        server.route("/admin/custom_collections.json", request -> collections(request, "custom_collections"));
        server.route("/admin/smart_collections.json", request -> collections(request, "smart_collections"));
        server.route(PROXY, CatalogueRoutes::proxy);
    }

    /**
     * GET /admin/products.json?[collection_id=|ids=|handle=|title=][&sort_order=][&limit=][&page_info=]:
     * {"products": one page[, "next_page_info": where the next page starts]}. A collection's
     * products come in its own sort order unless one is asked for.
     */
    static void products(StubServer.Request request) throws Exception {
        List<JsonObject> products = all(request);
        String sort = request.query("sort_order");
        String collectionId = request.query("collection_id");
        if (collectionId != null) {
            JsonObject collection = collection(request, collectionId);
            if (collection == null) {
                request.error(404, "Not Found");
                return;
            }
            products.removeIf(p -> !inCollection(request, collection, p));
            products.sort(Comparator.comparingInt(p -> position(request, collection, p)));
            sort = sort == null ? text(collection, "sort_order") : sort;
        }
        String ids = request.query("ids");
        if (ids != null) {
            Set<String> wanted = Set.of(ids.split(","));
            products.removeIf(p -> !wanted.contains(text(p, "id")));
        }
        String handle = request.query("handle");
        if (handle != null) {
            products.removeIf(p -> !text(p, "handle").equals(handle));
        }
        String title = request.query("title");
        if (title != null) {
            products.removeIf(p -> !text(p, "title").toLowerCase().contains(title.toLowerCase().trim()));
        }
        if (!sort(request, products, sort)) {
            request.error(400, "unknown sort order: " + sort);
            return;
        }
        int limit = Math.min(250, request.query("limit") == null ? 50 : Integer.parseInt(request.query("limit")));
        // page_info is read here as a plain decimal offset into the filtered list, and a
        // non-numeric value makes Integer.parseInt throw; the real admin API instead hands out
        // opaque cursor strings that clients must pass back unchanged.
        int start = request.query("page_info") == null ? 0 : Integer.parseInt(request.query("page_info"));
        JsonObject answer = page(products, start, limit);
        if (start + limit < products.size()) {
            // The next page's start is put in the JSON body as next_page_info, whereas the real
            // admin API gives the next page as a link in the Link response header.
            answer.addProperty("next_page_info", String.valueOf(start + limit));
        }
        request.json(200, answer);
    }

    /** GET /admin/{custom,smart}_collections.json[?handle=]: {key: the shop's collections of that kind}. */
    static void collections(StubServer.Request request, String key) throws Exception {
        String handle = request.query("handle");
        JsonArray answer = new JsonArray();
        for (JsonElement collection : shop(request).getAsJsonArray(key)) {
            if (handle == null || text(collection.getAsJsonObject(), "handle").equals(handle)) {
                answer.add(collection);
            }
        }
        JsonObject json = new JsonObject();
        json.add(key, answer);
        request.json(200, json);
    }

    /**
     * The app proxy: ?func=getNavigationLinks gives {"links"}, each {id, title, type (category,
     * product), handle, sort_order, url[, links]} or, for a web page, {id, title, type webview,
     * url}; ?func=getHomePageResources gives {"banners", "promos"}, each {banner_id, banner_name,
     * banner_url, link_type, published_at, imageInfo, categoryModel}; ?func=getCustomerAccountSetting
     * is the account's (AccountRoutes). Links to items the shop doesn't have are left out.
     */
    static void proxy(StubServer.Request request) throws Exception {
        JsonObject catalogue = request.server.data().getAsJsonObject("catalogue");
        JsonObject answer = new JsonObject();
        if ("getNavigationLinks".equals(request.query("func"))) {
            answer.add("links", links(request, catalogue.getAsJsonArray("navigation")));
        } else if ("getHomePageResources".equals(request.query("func"))) {
            answer.add("banners", banners(request, catalogue.getAsJsonArray("banners")));
            answer.add("promos", banners(request, catalogue.getAsJsonArray("promos")));
        } else if ("getCustomerAccountSetting".equals(request.query("func"))) {
            AccountRoutes.customerAccountSetting(request);
            return;
        } else {
            request.error(404, "no such function: " + request.query("func"));
            return;
        }
        request.json(200, answer);
    }

    private static JsonArray links(StubServer.Request request, JsonArray entries) {
        JsonArray links = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has("url")) {
                JsonObject link = new JsonObject();
                link.addProperty("id", text(entry, "id"));
                link.addProperty("title", text(entry, "title"));
                link.addProperty("type", "webview");
                link.addProperty("url", text(entry, "url"));
                links.add(link);
                continue;
            }
            JsonObject item = entry.has("collection") ? collection(request, text(entry, "collection"))
                    : find(all(request), "handle", text(entry, "product"));
            if (item == null) {
                continue;
            }
            boolean category = entry.has("collection");
            JsonObject link = new JsonObject();
            link.addProperty("id", text(item, "id"));
            link.addProperty("title", entry.has("title") ? text(entry, "title") : text(item, "title"));
            link.addProperty("type", category ? "category" : "product");
            link.addProperty("handle", text(item, "handle"));
            link.addProperty("sort_order", text(item, "sort_order"));
            link.addProperty("url", (category ? "/collections/" : "/products/") + text(item, "handle")
                    + (entry.has("tags") ? "/" + text(entry, "tags") : ""));
            if (entry.has("links")) {
                link.add("links", links(request, entry.getAsJsonArray("links")));
            }
            links.add(link);
        }
        return links;
    }

    private static JsonArray banners(StubServer.Request request, JsonArray entries) {
        JsonArray banners = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject collection = collection(request, text(entry, "collection"));
            if (collection == null) {
                continue;
            }
            JsonObject banner = new JsonObject();
            banner.addProperty("banner_id", text(collection, "id"));
            banner.addProperty("banner_name", text(collection, "title"));
            banner.addProperty("banner_url", "/collections/" + text(collection, "handle"));
            banner.addProperty("link_type", "category");
            banner.addProperty("published_at", text(collection, "published_at"));
            JsonObject image = new JsonObject();
            image.addProperty("src", text(entry, "image"));
            banner.add("imageInfo", image);
            JsonObject category = new JsonObject();
            category.addProperty("sortOrder", text(collection, "sort_order"));
            banner.add("categoryModel", category);
            banners.add(banner);
        }
        return banners;
    }

    /**
     * POST /filters?do=get_products&app_key=.., form query=(key==value OR ..) AND (..)[, sort_order,
     * page]: {error 0, products: that page[, next_page]}. A key is product_type, app_product_price
     * (min__max, any variant), collection_id or an option name; an empty group holds for all.
     */
    static void filteredProducts(StubServer.Request request) throws Exception {
        JsonObject answer = new JsonObject();
        String query = request.form("query");
        String appKey = request.query("app_key");
        List<JsonObject> products = all(request);
        if (query == null || appKey == null || appKey.isEmpty() || !sort(request, products, request.form("sort_order"))) {
            answer.addProperty("error", 1);
            request.json(200, answer);
            return;
        }
        for (String group : query.split(" AND ")) {
            String terms = group.trim().replaceAll("^\\(|\\)$", "").trim();
            if (!terms.isEmpty()) {
                products.removeIf(p -> {
                    for (String term : terms.split(" OR ")) {
                        String[] pair = term.split("==", 2);
                        if (matches(request, p, pair[0].trim(), pair.length > 1 ? pair[1].trim() : "")) {
                            return false;
                        }
                    }
                    return true;
                });
            }
        }
        int page = request.form("page") == null ? 1 : Integer.parseInt(request.form("page"));
        int start = (page - 1) * FILTER_PAGE_SIZE;
        answer = page(products, start, FILTER_PAGE_SIZE);
        answer.addProperty("error", 0);
        if (start + FILTER_PAGE_SIZE < products.size()) {
            answer.addProperty("next_page", String.valueOf(page + 1));
        }
        request.json(200, answer);
    }

    private static boolean matches(StubServer.Request request, JsonObject product, String key, String value) {
        switch (key) {
            case "product_type":
                return text(product, "product_type").equals(value);
            case "collection_id":
                JsonObject collection = collection(request, value);
                return collection != null && inCollection(request, collection, product);
            case "app_product_price":
                String[] range = value.split("__");
                for (JsonElement variant : product.getAsJsonArray("variants")) {
                    double price = variant.getAsJsonObject().get("price").getAsDouble();
                    if (price >= Double.parseDouble(range[0]) && price <= Double.parseDouble(range[1])) {
                        return true;
                    }
                }
                return false;
            default:
                return optionValues(product, key).contains(value);
        }
    }

    /**
     * The personalizer's YouMayLike: products sharing a tag with those the customer
     * (userIdentifier) acted on or those given (identifiers), most logged activity first; with
     * neither, every product so.
     */
    static void youMayLike(StubServer.Request request, JsonObject personalizer, List<JsonObject> products) throws Exception {
        Set<String> seeds = new HashSet<>();
        if (request.query("identifiers") != null) {
            seeds.addAll(List.of(request.query("identifiers").split(",")));
        }
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement element : personalizer.getAsJsonArray("activity")) {
            JsonObject event = element.getAsJsonObject();
            counts.merge(text(event, "ReferenceIdentifier"), 1, Integer::sum);
            if (text(event, "UserID").equals(request.query("userIdentifier"))) {
                seeds.add(text(event, "ReferenceIdentifier"));
            }
        }
        Set<String> seedTags = new HashSet<>();
        for (JsonObject product : products) {
            if (seeds.contains(text(product, "id"))) {
                seedTags.addAll(tags(product));
            }
        }
        products.removeIf(p -> !seeds.isEmpty() && (seeds.contains(text(p, "id")) || tags(p).stream().noneMatch(seedTags::contains)));
        products.sort(Comparator.comparingInt((JsonObject p) -> -counts.getOrDefault(text(p, "id"), 0)));
        JsonArray answer = new JsonArray();
        for (JsonObject product : products) {
            answer.add(ShopLibraryRoutes.personalizerProduct(product));
        }
        request.json(200, answer);
    }

    /**
     * Sorts by a collection sort order (manual keeps the order given; best-selling counts the
     * ordered quantities); false for an unknown one.
     */
    private static boolean sort(StubServer.Request request, List<JsonObject> products, String order) {
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(CatalogueRoutes::lowestPrice);
        Comparator<JsonObject> byTitle = Comparator.comparing(p -> text(p, "title"));
        Comparator<JsonObject> byCreated = Comparator.comparing(p -> text(p, "created_at"));
        if (order == null || order.isEmpty() || order.equals("manual")) {
            return true;
        }
        switch (order) {
            case "alpha-asc": products.sort(byTitle); return true;
            case "alpha-desc": products.sort(byTitle.reversed()); return true;
            case "price-asc": products.sort(byPrice); return true;
            case "price-desc": products.sort(byPrice.reversed()); return true;
            case "created": products.sort(byCreated); return true;
            case "created-desc": products.sort(byCreated.reversed()); return true;
            case "best-selling":
                Map<String, Integer> sold = new HashMap<>();
                JsonArray orders = request.server.data().getAsJsonArray("orders");
                for (JsonElement sale : orders == null ? new JsonArray() : orders) {
                    for (JsonElement line : sale.getAsJsonObject().getAsJsonArray("line_items")) {
                        sold.merge(text(line.getAsJsonObject(), "product_id"), line.getAsJsonObject().get("quantity").getAsInt(), Integer::sum);
                    }
                }
                products.sort(Comparator.comparingInt((JsonObject p) -> -sold.getOrDefault(text(p, "id"), 0)));
                return true;
            default:
                return false;
        }
    }

    private static JsonObject page(List<JsonObject> products, int start, int size) {
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + size, products.size()); i++) {
            page.add(products.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("products", page);
        return answer;
    }

    /** The custom or smart collection with that id or handle, or null. */
    private static JsonObject collection(StubServer.Request request, String key) {
        JsonObject found = find(list(shop(request), "custom_collections"), "id", key);
        found = found != null ? found : find(list(shop(request), "smart_collections"), "id", key);
        found = found != null ? found : find(list(shop(request), "custom_collections"), "handle", key);
        return found != null ? found : find(list(shop(request), "smart_collections"), "handle", key);
    }

    /** A custom collection holds its collects' products; a smart one those meeting its rules (all, or any when disjunctive). */
    private static boolean inCollection(StubServer.Request request, JsonObject collection, JsonObject product) {
        if (!collection.has("rules")) {
            return position(request, collection, product) < Integer.MAX_VALUE;
        }
        boolean any = collection.has("disjunctive") && collection.get("disjunctive").getAsBoolean();
        for (JsonElement element : collection.getAsJsonArray("rules")) {
            JsonObject rule = element.getAsJsonObject();
            String condition = text(rule, "condition");
            List<String> values = new ArrayList<>();
            switch (text(rule, "column")) {
                case "tag": values.addAll(tags(product)); condition = condition.toLowerCase(); break;
                case "type": values.add(text(product, "product_type")); break;
                case "vendor": values.add(text(product, "vendor")); break;
                case "title": values.add(text(product, "title")); break;
                default: values.add(String.valueOf(lowestPrice(product)));
            }
            String wanted = condition;
            boolean met = values.stream().anyMatch(v -> {
                switch (text(rule, "relation")) {
                    case "not_equals": return !v.equals(wanted);
                    case "contains": return v.contains(wanted);
                    case "greater_than": return Double.parseDouble(v) > Double.parseDouble(wanted);
                    case "less_than": return Double.parseDouble(v) < Double.parseDouble(wanted);
                    default: return v.equals(wanted);
                }
            });
            if (met == any) {
                return any;
            }
        }
        return !any;
    }

    /** The product's place in a custom collection (MAX_VALUE when not in it); 0 for a smart one. */
    private static int position(StubServer.Request request, JsonObject collection, JsonObject product) {
        if (collection.has("rules")) {
            return 0;
        }
        for (JsonElement element : list(shop(request), "collects")) {
            JsonObject collect = element.getAsJsonObject();
            if (text(collect, "collection_id").equals(text(collection, "id")) && text(collect, "product_id").equals(text(product, "id"))) {
                return collect.get("position").getAsInt();
            }
        }
        return Integer.MAX_VALUE;
    }

    private static double lowestPrice(JsonObject product) {
        double lowest = Double.MAX_VALUE;
        for (JsonElement variant : product.getAsJsonArray("variants")) {
            lowest = Math.min(lowest, variant.getAsJsonObject().get("price").getAsDouble());
        }
        return lowest;
    }

    /** The product's tags, trimmed and in lower case. */
    static Set<String> tags(JsonObject product) {
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : text(product, "tags").split(",")) {
            tags.add(tag.trim().toLowerCase());
        }
        return tags;
    }

    /** The values its variants have for the product's option named name, in variant order. */
    static List<String> optionValues(JsonObject product, String name) {
        List<String> values = new ArrayList<>();
        for (JsonElement option : product.getAsJsonArray("options")) {
            if (text(option.getAsJsonObject(), "name").equals(name)) {
                String column = "option" + option.getAsJsonObject().get("position").getAsInt();
                for (JsonElement variant : product.getAsJsonArray("variants")) {
                    values.add(text(variant.getAsJsonObject(), column));
                }
            }
        }
        return values;
    }

    static JsonObject shop(StubServer.Request request) {
        return request.server.data().getAsJsonObject("shop");
    }

    /** The catalogue's products, in catalogue order. */
    private static List<JsonObject> all(StubServer.Request request) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement product : list(shop(request), "products")) {
            products.add(product.getAsJsonObject());
        }
        return products;
    }

    private static JsonArray list(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
}
