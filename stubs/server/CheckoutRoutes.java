// Stands in for the shop's checkouts (/admin/checkouts/) and for the payment service that card and
// Google Pay payments go to. A checkout is made from cart lines at the catalogue's prices; its totals
// are computed from those lines, the discount code, the shipping rate chosen for its address, the tax
// rate and the gift cards applied, all from the "checkouts" section of data.json, where open checkouts
// are kept while the server runs. Completing a paid checkout adds an order to "orders". The payment
// service is billing: it declines every payment unless "paid" is set in the "payments" section, which
// only tests do.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.UUID;

import static server.StubServer.find;
import static server.StubServer.text;

class CheckoutRoutes {

    static final String CHECKOUTS = "/admin/checkouts";

    static void register(StubServer server) {
        server.route(CHECKOUTS, CheckoutRoutes::checkouts);
        server.route("/payments", CheckoutRoutes::payment);
    }

    /**
     * POST /admin/checkouts.json {checkout: {line_items}} makes a checkout; the others work on
     * /admin/checkouts/{token}: GET/PUT .json (email, shipping_address, shipping_line {handle},
     * note_attributes), GET /shipping_rates.json, POST/DELETE /discount.json {discount_code},
     * POST /gift_cards.json {gift_card: {code}}, DELETE /gift_cards/{id}.json, POST /complete.json
     * {payment: {session_id}}. Each answers {checkout}, or {shipping_rates}; 422 for what the data
     * refuses, 404 for an unknown checkout.
     */
    static void checkouts(StubServer.Request request) throws Exception {
        JsonObject config = request.server.data().getAsJsonObject("checkouts");
        String[] path = request.rest(CHECKOUTS).replace(".json", "").split("/");
        if (path.length == 1 && request.method().equals("POST")) {
            create(request, config);
            return;
        }
        JsonObject checkout = find(config.getAsJsonArray("open"), "token", path.length > 1 ? path[1] : "");
        if (checkout == null) {
            request.error(404, "Not Found");
            return;
        }
        String action = path.length > 2 ? path[2] : "";
        String method = request.method();
        if (action.equals("shipping_rates")) {
            JsonArray rates = rates(config, checkout);
            if (rates == null) {
                request.error(422, "shipping_address is required");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("shipping_rates", rates);
            request.json(200, answer);
            return;
        }
        String refused = null;
        if (action.isEmpty() && method.equals("PUT")) {
            refused = update(config, checkout, request.jsonBody().getAsJsonObject("checkout"));
        } else if (action.equals("discount")) {
            JsonObject code = method.equals("DELETE") ? null
                    : find(config.getAsJsonArray("discount_codes"), "code", request.jsonBody().get("discount_code").getAsString());
            // A code is accepted here as long as it exists in discount_codes. The real shop's
            // discount codes can also have active dates, usage limits and minimum purchase
            // requirements, and none of these are checked here.
            if (code == null && !method.equals("DELETE")) {
                refused = "Unable to find a valid discount matching the code entered";
            } else {
                checkout.add("applied_discount", code == null ? JsonNull.INSTANCE : code.deepCopy());
            }
        } else if (action.equals("gift_cards")) {
            refused = method.equals("DELETE") ? removeGiftCard(checkout, path.length > 3 ? path[3] : "")
                    : addGiftCard(config, checkout, request.jsonBody().getAsJsonObject("gift_card").get("code").getAsString());
        } else if (action.equals("complete") && method.equals("POST")) {
            refused = complete(request, checkout, request.jsonBody().getAsJsonObject("payment").get("session_id").getAsString());
        } else if (!action.isEmpty() || !method.equals("GET")) {
            request.error(405, "not supported: " + method + " " + request.path());
            return;
        }
        if (refused != null) {
            request.error(422, refused);
            return;
        }
        request.json(200, answer(config, checkout));
    }

    /** Lines at the catalogue's prices; a variant the catalogue lacks, or lacks stock of, is refused. */
    private static void create(StubServer.Request request, JsonObject config) throws Exception {
        JsonArray lines = new JsonArray();
        for (JsonElement element : request.jsonBody().getAsJsonObject("checkout").getAsJsonArray("line_items")) {
            JsonObject wanted = element.getAsJsonObject();
            String variantId = wanted.get("variant_id").getAsString();
            int quantity = wanted.get("quantity").getAsInt();
            JsonObject product = null;
            JsonObject variant = null;
            for (JsonElement p : request.server.data().getAsJsonObject("shop").getAsJsonArray("products")) {
                JsonObject found = find(p.getAsJsonObject().getAsJsonArray("variants"), "id", variantId);
                if (found != null) {
                    product = p.getAsJsonObject();
                    variant = found;
                }
            }
            if (variant == null) {
                request.error(422, "unknown variant " + variantId);
                return;
            }
            if (text(variant, "inventory_management").equals("shopify") && text(variant, "inventory_policy").equals("deny")
                    && quantity > variant.get("inventory_quantity").getAsInt()) {
                request.error(422, "not enough stock of variant " + variantId);
                return;
            }
            JsonObject line = new JsonObject();
            line.addProperty("variant_id", variantId);
            line.addProperty("product_id", text(product, "id"));
            line.addProperty("title", text(product, "title") + " - " + text(variant, "title"));
            line.addProperty("price", text(variant, "price"));
            line.addProperty("quantity", quantity);
            lines.add(line);
        }
        JsonObject checkout = new JsonObject();
        checkout.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        checkout.add("line_items", lines);
        checkout.add("gift_cards", new JsonArray());
        config.getAsJsonArray("open").add(checkout);
        request.json(201, answer(config, checkout));
    }

    /** Takes the given fields; a shipping line must be one of the rates for the address. */
    private static String update(JsonObject config, JsonObject checkout, JsonObject changes) {
        for (String field : new String[]{"email", "shipping_address", "note_attributes"}) {
            if (changes.has(field)) {
                checkout.add(field, changes.get(field));
            }
        }
        if (changes.has("shipping_line")) {
            JsonArray rates = rates(config, checkout);
            JsonObject rate = rates == null ? null : find(rates, "handle", text(changes.getAsJsonObject("shipping_line"), "handle"));
            if (rate == null) {
                return "no such shipping rate for this address";
            }
            checkout.add("shipping_line", rate);
        }
        return null;
    }

    /** The rates of the first zone naming the address's country ("*" names any), or null without an address. */
    private static JsonArray rates(JsonObject config, JsonObject checkout) {
        JsonElement address = checkout.get("shipping_address");
        if (address == null || !address.isJsonObject()) {
            return null;
        }
        String country = text(address.getAsJsonObject(), "country");
        for (JsonElement zone : config.getAsJsonArray("shipping_zones")) {
            for (JsonElement name : zone.getAsJsonObject().getAsJsonArray("countries")) {
                if (name.getAsString().equals("*") || name.getAsString().equalsIgnoreCase(country)) {
                    return zone.getAsJsonObject().getAsJsonArray("rates");
                }
            }
        }
        return new JsonArray();
    }

    private static String addGiftCard(JsonObject config, JsonObject checkout, String code) {
        JsonObject card = find(config.getAsJsonArray("gift_cards"), "code", code);
        if (card == null || money(card, "balance").signum() <= 0) {
            return "Gift card code is invalid";
        }
        if (find(checkout.getAsJsonArray("gift_cards"), "id", text(card, "id")) == null) {
            JsonObject applied = new JsonObject();
            applied.addProperty("id", text(card, "id"));
            applied.addProperty("last_characters", code.substring(code.length() - 4));
            checkout.getAsJsonArray("gift_cards").add(applied);
        }
        return null;
    }

    private static String removeGiftCard(JsonObject checkout, String id) {
        JsonObject applied = find(checkout.getAsJsonArray("gift_cards"), "id", id);
        if (applied == null) {
            return "no such gift card on this checkout";
        }
        checkout.getAsJsonArray("gift_cards").remove(applied);
        return null;
    }

    /**
     * A paid payment session for this checkout and its amount due makes the checkout an order: the
     * gift cards' used amounts leave their balances and the order joins "orders".
     */
    private static String complete(StubServer.Request request, JsonObject checkout, String sessionId) {
        JsonObject data = request.server.data();
        JsonObject config = data.getAsJsonObject("checkouts");
        JsonObject answer = answer(config, checkout).getAsJsonObject("checkout");
        JsonObject session = find(data.getAsJsonObject("payments").getAsJsonArray("sessions"), "id", sessionId);
        if (session == null || !text(session, "status").equals("paid") || !text(session, "checkout_token").equals(text(checkout, "token"))
                || money(session, "amount").compareTo(money(answer, "payment_due")) != 0) {
            return "payment is not complete";
        }
        if (checkout.has("order_id")) {
            return "checkout is already completed";
        }
        for (JsonElement used : answer.getAsJsonArray("gift_cards")) {
            JsonObject card = find(config.getAsJsonArray("gift_cards"), "id", text(used.getAsJsonObject(), "id"));
            card.addProperty("balance", money(card, "balance").subtract(money(used.getAsJsonObject(), "amount_used")).toPlainString());
        }
        JsonArray orders = data.getAsJsonArray("orders");
        long id = 8000;
        for (JsonElement order : orders) {
            id = Math.max(id, order.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", id + 1);
        order.addProperty("name", "#" + (id + 1 - 7000));
        order.addProperty("email", text(checkout, "email"));
        order.addProperty("created_at", Instant.now().toString());
        order.addProperty("financial_status", "paid");
        order.add("fulfillment_status", JsonNull.INSTANCE);
        order.addProperty("currency", text(data.getAsJsonObject("shop_info"), "currency"));
        order.addProperty("total_price", text(answer, "total_price"));
        order.add("line_items", checkout.get("line_items"));
        // Completing a checkout adds the order but leaves every variant's inventory_quantity
        // unchanged, and stock was checked only when the checkout was created. On the real shop,
        // an order for tracked stock lowers the variant's count.
        orders.add(order);
        checkout.addProperty("order_id", String.valueOf(id + 1));
        return null;
    }

    /**
     * The checkout with its totals: subtotal_price (lines less the discount), total_tax, total_price
     * (with shipping and tax), each gift card's amount_used (its balance, up to what is left) and
     * payment_due.
     */
    private static JsonObject answer(JsonObject config, JsonObject checkout) {
        JsonObject out = checkout.deepCopy();
        BigDecimal lines = BigDecimal.ZERO;
        for (JsonElement line : checkout.getAsJsonArray("line_items")) {
            lines = lines.add(money(line.getAsJsonObject(), "price").multiply(new BigDecimal(line.getAsJsonObject().get("quantity").getAsInt())));
        }
        BigDecimal discount = BigDecimal.ZERO;
        JsonElement code = checkout.get("applied_discount");
        if (code != null && code.isJsonObject()) {
            BigDecimal value = money(code.getAsJsonObject(), "value");
            discount = text(code.getAsJsonObject(), "type").equals("percentage")
                    ? lines.multiply(value).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : value.min(lines);
            JsonObject applied = new JsonObject();
            applied.addProperty("code", text(code.getAsJsonObject(), "code"));
            applied.addProperty("amount", cents(discount));
            out.add("applied_discount", applied);
        }
        BigDecimal subtotal = lines.subtract(discount);
        boolean included = config.get("taxes_included").getAsBoolean();
        // One tax_rate from the data applies to every checkout, whatever its address. On the real
        // shop, tax is worked out from where the shipping address is.
        BigDecimal tax = included ? BigDecimal.ZERO : subtotal.multiply(money(config, "tax_rate")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = subtotal.add(tax);
        JsonElement shipping = checkout.get("shipping_line");
        if (shipping != null && shipping.isJsonObject()) {
            total = total.add(money(shipping.getAsJsonObject(), "price"));
        }
        BigDecimal due = total;
        for (JsonElement applied : out.getAsJsonArray("gift_cards")) {
            JsonObject card = find(config.getAsJsonArray("gift_cards"), "id", text(applied.getAsJsonObject(), "id"));
            BigDecimal used = money(card, "balance").min(due);
            applied.getAsJsonObject().addProperty("amount_used", cents(used));
            due = due.subtract(used);
        }
        out.addProperty("subtotal_price", cents(subtotal));
        out.addProperty("total_tax", cents(tax));
        out.addProperty("taxes_included", included);
        out.addProperty("total_price", cents(total));
        out.addProperty("payment_due", cents(due));
        out.addProperty("web_url", text(config, "web_url") + text(checkout, "token"));
        out.addProperty("payment_url", text(config, "payment_url"));
        JsonObject wrapped = new JsonObject();
        wrapped.add("checkout", out);
        return wrapped;
    }

    /**
     * POST /payments {checkout_token, amount, payment: {type, …}}: the payment service (billing).
     * Answers a session {id, status, message}: "declined" unless the data's payments are set
     * "paid".
     */
    static void payment(StubServer.Request request) throws Exception {
        JsonObject payments = request.server.data().getAsJsonObject("payments");
        JsonObject body = request.jsonBody();
        // The request's payment details (card or Google Pay) are never read, and the amount is
        // only copied into the session. The status comes from the data's paid flag alone, whereas
        // a real payment service charges the payment it is given.
        boolean paid = payments.has("paid") && payments.get("paid").getAsBoolean();
        JsonObject session = new JsonObject();
        session.addProperty("id", UUID.randomUUID().toString());
        session.addProperty("checkout_token", text(body, "checkout_token"));
        session.addProperty("amount", text(body, "amount"));
        session.addProperty("status", paid ? "paid" : "declined");
        session.addProperty("message", paid ? "Approved" : "The payment was declined.");
        payments.getAsJsonArray("sessions").add(session);
        request.json(200, session);
    }

    private static BigDecimal money(JsonObject object, String name) {
        String text = text(object, name);
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    private static String cents(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
