// Stands in for the shop's customer accounts: register, login with a password (an access token with
// an expiry), token renewal and logout, the customer's details, addresses (a guest's under their
// e-mail) and orders, the shop's country list and the app proxy's customer-account setting. Customers
// are the "shop" section's customers; tokens, the token lifetime and the setting are in "accounts",
// orders in "orders", countries in "countries". A customer error is answered as the shop's
// customer requests answer it: 200 with {"customerUserErrors": [{"message"}]}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.StubServer.find;
import static server.StubServer.text;

class AccountRoutes {

    static final String ACCOUNT = "/account/";

    static void register(StubServer server) {
        server.route(ACCOUNT, AccountRoutes::account);
        server.route("/admin/countries.json", AccountRoutes::countries);
    }

    /** A customer error, answered as customerUserErrors. */
    private static class UserError extends Exception {
        UserError(String message) {
            super(message);
        }
    }

    static void account(StubServer.Request request) throws Exception {
        String[] path = request.rest(ACCOUNT).split("/");
        String method = request.method();
        try {
            switch (path[0]) {
                case "login":
                    login(request);
                    break;
                case "register":
                    register(request);
                    break;
                case "renew": {
                    JsonObject customer = byToken(request, true);
                    request.json(200, session(request, customer));
                    break;
                }
                case "logout": {
                    byToken(request, true);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("deleted_access_token", request.query("access_token"));
                    request.json(200, answer);
                    break;
                }
                case "customer": {
                    JsonObject customer = byToken(request, false);
                    JsonObject answer = new JsonObject();
                    JsonObject details = publicCustomer(customer);
                    JsonObject defaultAddress = find(addresses(customer), "id", text(customer, "default_address_id"));
                    if (defaultAddress != null) {
                        details.add("default_address", defaultAddress);
                    }
                    answer.add("customer", details);
                    request.json(200, answer);
                    break;
                }
                case "orders":
                    orders(request, byToken(request, false));
                    break;
                case "addresses":
                    addresses(request, method, path.length > 1 ? path[1] : null);
                    break;
                default:
                    request.error(404, "no such path: " + request.path());
            }
        } catch (UserError e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject answer = new JsonObject();
            answer.add("customerUserErrors", errors);
            request.json(200, answer);
        }
    }

    /** POST /account/login {email, password}: the customer and a new token, if the password is theirs. */
    private static void login(StubServer.Request request) throws Exception {
        JsonObject body = request.jsonBody();
        JsonObject customer = byEmail(request, text(body, "email"));
        if (customer == null || !customer.has("password") || !text(customer, "password").equals(text(body, "password"))) {
            throw new UserError("Unidentified customer");
        }
        request.json(200, session(request, customer));
    }

    /**
     * POST /account/register {email, password, first_name, last_name}: a new customer; a guest's
     * record (no password) becomes the account, an account's e-mail is taken.
     */
    private static void register(StubServer.Request request) throws Exception {
        JsonObject body = request.jsonBody();
        String email = text(body, "email");
        JsonObject customer = byEmail(request, email);
        if (customer != null && customer.has("password")) {
            throw new UserError("Email has already been taken");
        }
        if (customer == null) {
            customer = newCustomer(request, email);
        }
        customer.addProperty("password", text(body, "password"));
        customer.addProperty("first_name", text(body, "first_name"));
        customer.addProperty("last_name", text(body, "last_name"));
        JsonObject answer = new JsonObject();
        answer.add("customer", publicCustomer(customer));
        request.json(200, answer);
    }

    /** {customer, token}: a new token for the customer, valid for the configured number of days. */
    private static JsonObject session(StubServer.Request request, JsonObject customer) {
        JsonObject accounts = request.server.data().getAsJsonObject("accounts");
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("expires_at", Instant.now().plus(accounts.get("token_days").getAsLong(), ChronoUnit.DAYS)
                .truncatedTo(ChronoUnit.SECONDS).toString());
        token.add("customer_id", customer.get("id"));
        accounts.getAsJsonArray("tokens").add(token);
        JsonObject answer = new JsonObject();
        answer.add("customer", publicCustomer(customer));
        JsonObject issued = token.deepCopy();
        issued.remove("customer_id");
        answer.add("token", issued);
        return answer;
    }

    /** The customer of the request's unexpired access_token; revoke drops the token (renew, logout). */
    private static JsonObject byToken(StubServer.Request request, boolean revoke) throws UserError {
        JsonArray tokens = request.server.data().getAsJsonObject("accounts").getAsJsonArray("tokens");
        for (JsonElement element : tokens) {
            JsonObject token = element.getAsJsonObject();
            if (text(token, "access_token").equals(request.query("access_token"))
                    && Instant.parse(text(token, "expires_at")).isAfter(Instant.now())) {
                if (revoke) {
                    tokens.remove(element);
                }
                for (JsonElement customer : customers(request)) {
                    if (text(customer.getAsJsonObject(), "id").equals(text(token, "customer_id"))) {
                        return customer.getAsJsonObject();
                    }
                }
            }
        }
        throw new UserError("Invalid access token");
    }

    /** GET /account/orders: the customer's orders (placed with their e-mail), newest first. */
    private static void orders(StubServer.Request request, JsonObject customer) throws Exception {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : request.server.data().getAsJsonArray("orders")) {
            if (text(order.getAsJsonObject(), "email").equalsIgnoreCase(text(customer, "email"))) {
                orders.add(order.getAsJsonObject());
            }
        }
        orders.sort(Comparator.comparing((JsonObject o) -> text(o, "created_at")).reversed());
        JsonArray list = new JsonArray();
        orders.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("orders", list);
        request.json(200, answer);
    }

    /**
     * /account/addresses[/id]?access_token=..|email=..[&default=true]: GET lists, POST adds, PUT
     * updates, DELETE removes; each answers {addresses, default_address_id}. An added or updated
     * address becomes the default with default=true, the first one always; deleting the default
     * makes the first left the default. A guest (by e-mail) is a customer without a password.
     */
    private static void addresses(StubServer.Request request, String method, String id) throws Exception {
        JsonObject customer;
        if (request.query("access_token") != null) {
            customer = byToken(request, false);
        } else {
            String email = String.valueOf(request.query("email"));
            customer = byEmail(request, email);
            if (customer != null && customer.has("password")) {
                throw new UserError("Log in to use this account's addresses");
            }
            if (customer == null) {
                customer = method.equals("POST") ? newCustomer(request, email) : new JsonObject();
            }
        }
        JsonArray addresses = addresses(customer);
        JsonObject address = id == null ? null : find(addresses, "id", id);
        if (id != null && address == null) {
            throw new UserError("Address not found");
        }
        switch (method) {
            case "POST":
                address = new JsonObject();
                address.addProperty("id", nextId(request));
                addresses.add(address);
                // fall through: the new address takes the body's fields
            case "PUT":
                for (Map.Entry<String, JsonElement> field : request.jsonBody().entrySet()) {
                    if (!field.getKey().equals("id") && !field.getKey().equals("email")) {
                        address.add(field.getKey(), field.getValue());
                    }
                }
                if ("true".equals(request.query("default")) || !customer.has("default_address_id")) {
                    customer.add("default_address_id", address.get("id"));
                }
                break;
            case "DELETE":
                addresses.remove(address);
                if (text(customer, "default_address_id").equals(id)) {
                    customer.remove("default_address_id");
                    if (addresses.size() > 0) {
                        customer.add("default_address_id", addresses.get(0).getAsJsonObject().get("id"));
                    }
                }
                break;
            default:
        }
        JsonObject answer = new JsonObject();
        answer.add("addresses", addresses);
        answer.add("default_address_id", customer.get("default_address_id"));
        request.json(200, answer);
    }

    /** GET /admin/countries.json: the shop's countries with their provinces. */
    static void countries(StubServer.Request request) throws Exception {
        JsonObject answer = new JsonObject();
        answer.add("countries", request.server.data().getAsJsonArray("countries"));
        request.json(200, answer);
    }

    /**
     * The app proxy's ?func=getCustomerAccountSetting (the proxy path is CatalogueRoutes'):
     * {"customer_account": disabled|optional|required}.
     */
    static void customerAccountSetting(StubServer.Request request) throws Exception {
        JsonObject answer = new JsonObject();
        answer.add("customer_account", request.server.data().getAsJsonObject("accounts").get("customer_account"));
        request.json(200, answer);
    }

    private static JsonArray customers(StubServer.Request request) {
        return request.server.data().getAsJsonObject("shop").getAsJsonArray("customers");
    }

    private static JsonObject byEmail(StubServer.Request request, String email) {
        for (JsonElement customer : customers(request)) {
            if (text(customer.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return customer.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject newCustomer(StubServer.Request request, String email) {
        long id = 0;
        for (JsonElement customer : customers(request)) {
            id = Math.max(id, customer.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", id + 1);
        customer.addProperty("email", email);
        customers(request).add(customer);
        return customer;
    }

    /** The customer's fields a client may see: no password, no addresses. */
    private static JsonObject publicCustomer(JsonObject customer) {
        JsonObject shown = new JsonObject();
        for (String name : new String[]{"id", "email", "first_name", "last_name"}) {
            shown.add(name, customer.get(name));
        }
        return shown;
    }

    private static JsonArray addresses(JsonObject customer) {
        if (!customer.has("addresses")) {
            customer.add("addresses", new JsonArray());
        }
        return customer.getAsJsonArray("addresses");
    }

    /** One more than the highest address id of any customer. */
    private static long nextId(StubServer.Request request) {
        long id = 7000;
        for (JsonElement customer : customers(request)) {
            JsonElement addresses = customer.getAsJsonObject().get("addresses");
            for (JsonElement address : addresses == null ? new JsonArray() : addresses.getAsJsonArray()) {
                id = Math.max(id, address.getAsJsonObject().get("id").getAsLong());
            }
        }
        return id + 1;
    }
}
