/*
 * Each test sends a numbered request with a Bundle through the ServiceTestSupport rule, then
 * checks the reply. It also checks state the request left behind: the JSON data of app.server,
 * SDKUtility's current customer, Utility and AppDataHandler. Bundle keys are mostly resource
 * strings resolved through key(), so the tests use the same text the service reads. Logging in
 * with request 8 sets the customer session that requests 22, 48, 49 and 53 rely on, so those tests
 * call login first. With no login, the same requests answer as a guest or fail.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.query.CartManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.AddressModel;

/** The customer-account requests through the app's service, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerAccountTest {

    @Rule
    public final ServiceTestSupport app = new ServiceTestSupport();

    /**
     * Resolves a resource id to its string so it can serve as a Bundle key or an expected value.
     */
    private String key(int id) {
        return app.string(id);
    }

    /**
     * Request 8 with email and password fields is a login attempt. The same request with a "TAG"
     * of is_user_loged_in asks for the login state instead, and with a "TAG" of config it returns
     * the login config (see loginConfig).
     */
    private Bundle login(String password) throws Exception {
        return app.request(8, bundle(key(R.string.email), "jane@example.com", key(R.string.password), password));
    }

    private String message(Bundle reply) {
        return reply.getString(key(R.string.message));
    }

    /**
     * The customer access tokens the shop has issued. Tests compare their count and first entry
     * with the token held by SDKUtility's customer.
     */
    private JsonArray tokens() {
        return app.server.data().getAsJsonObject("accounts").getAsJsonArray("tokens");
    }

    @Test
    public void request8LogsInOnlyWithTheCustomersPassword() throws Exception {
        // A wrong password gives REQUEST_STATUS false and the shop's "Unidentified customer"
        // message, and nobody is logged in.
        Bundle refused = login("guess");
        assertFalse(refused.getBoolean("REQUEST_STATUS"));
        assertEquals("Unidentified customer", message(refused));

        assertTrue(login("jane-pass-1").getBoolean(key(R.string.is_user_loged_in)));
        // A successful login makes customer 6001 current, holding the first token on the server,
        // and stores "6" under Utility.RENEW_DAYS.
        assertEquals("6001", SDKUtility.getCustomer().id);
        assertEquals(tokens().get(0).getAsJsonObject().get("access_token").getAsString(),
                SDKUtility.getCustomer().token.accessToken);
        assertEquals("6", Utility.getInstance(app.app).getUserDetailsByKey(Utility.RENEW_DAYS));
        Bundle state = app.request(8, bundle("TAG", key(R.string.is_user_loged_in)));
        assertTrue(state.getBoolean(key(R.string.is_user_loged_in)));
    }

    @Test
    public void request15GivesTheShopsAccountPage() throws Exception {
        Bundle reply = app.request(15, new Bundle());

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("https://" + Utility.getInstance(app.app).getShop_url() + "/account/", reply.getString("TAG"));
        assertTrue(reply.getBoolean(key(R.string.tag_my_account_show)));
    }

    @Test
    public void request17GivesTheAccountPageOnlyForTheViewTypeAsked() throws Exception {
        // Only an ID equal to the get_view_type string returns the page, under the get_url key.
        // Any other ID, such as "other" below, gives REQUEST_STATUS false.
        Bundle reply = app.request(17, bundle("ID", key(R.string.get_view_type)));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("https://" + Utility.getInstance(app.app).getShop_url() + "/account/",
                reply.getString(key(R.string.get_url)));

        assertFalse(app.request(17, bundle("ID", "other")).getBoolean("REQUEST_STATUS"));
    }

    /**
     * Builds one form entry as a map with "key" and "value". The register and guest-login requests
     * read a list of these.
     */
    private static HashMap<String, String> field(String key, String value) {
        HashMap<String, String> field = new HashMap<>();
        field.put("key", key);
        field.put("value", value);
        return field;
    }

    @Test
    public void request20GivesTheFormAndRegistersOnlyANewEmail() throws Exception {
        Bundle form = app.request(20, bundle("TAG", key(R.string.init)));
        assertEquals(key(R.string.register_form_json), form.getString(key(R.string.list)));

        // The list is wrapped in an ArrayList so fields.set can change it and putSerializable,
        // which takes a Serializable type, accepts it.
        ArrayList<HashMap<String, String>> fields = new ArrayList<>(List.of(field("first_name", "Jo"),
                field("email", "jane@example.com"), field("password", "secret-2")));
        Bundle register = bundle("TAG", key(R.string.register));
        register.putSerializable(key(R.string.list), fields);
        // Jane's email already belongs to a customer, so registration is refused with the shop's
        // message.
        assertEquals("Email has already been taken", message(app.request(20, register)));

        // The register Bundle is sent again with a new email in entry 1. This time the new
        // customer is logged in and the shop holds two customers, Jane and Jo.
        fields.set(1, field("email", "jo@example.com"));
        Bundle created = app.request(20, register);
        assertTrue(created.getBoolean(key(R.string.is_user_loged_in)));
        assertEquals("jo@example.com", SDKUtility.getCustomer().email);
        assertEquals(2, app.server.data().getAsJsonObject("shop").getAsJsonArray("customers").size());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<AddressModel> addresses(Bundle reply) {
        return (ArrayList<AddressModel>) reply.getSerializable(key(R.string.list));
    }

    @Test
    public void request22ListsAddsEditsAndDeletesTheCustomersDefaultAddress() throws Exception {
        login("jane-pass-1");
        AppDataHandler appData = AppDataHandler.getInstance(app.app);
        assertEquals("12 Elm Street", addresses(app.request(22, bundle("TAG", key(R.string.list)))).get(0).getAddress1());

        AddressModel added = new AddressModel();
        added.setAddress1("3 Oak Road");
        // The add, update and delete replies come from requests that carry only a TAG. The address
        // they act on is AppDataHandler's default address, and after an add that default is the
        // new address.
        appData.setDefaultAddress(added);
        // Jane starts with one address (12 Elm Street), so after the add the list has two.
        assertEquals(2, addresses(app.request(22, bundle("TAG", key(R.string.add)))).size());
        assertEquals("3 Oak Road", appData.getDefaultAddress().getAddress1());

        // The stored default is edited in place before tag_update. The updated address comes back
        // second in the list.
        appData.getDefaultAddress().setAddress1("5 Oak Road");
        assertEquals("5 Oak Road", addresses(app.request(22, bundle("TAG", key(R.string.tag_update)))).get(1).getAddress1());

        // Deleting the default leaves one address, and the default then has id 7001.
        assertEquals(1, addresses(app.request(22, bundle("TAG", key(R.string.delete)))).size());
        assertEquals("7001", appData.getDefaultAddress().getId());
    }

    @Test
    public void request22KeepsAGuestsAddressUnderTheirEmail() throws Exception {
        // A guest has no session, so the address travels in the Bundle under address_model
        // together with guest_email. Listing with the same guest_email returns just that address.
        AddressModel address = new AddressModel();
        address.setAddress1("9 Pine Lane");
        address.setEmail("guest@example.com");
        Bundle add = bundle("TAG", key(R.string.add), key(R.string.guest_email), "guest@example.com");
        add.putSerializable(key(R.string.address_model), address);
        app.request(22, add);

        Bundle list = app.request(22, bundle("TAG", key(R.string.list), key(R.string.guest_email), "guest@example.com"));
        assertEquals("9 Pine Lane", addresses(list).get(0).getAddress1());
        assertEquals(1, addresses(list).size());
    }

    @Test
    public void request23LogsOutAndTheShopDropsTheToken() throws Exception {
        login("jane-pass-1");

        // The logout request carries the source screen under the tag_analytics_macro_source_screen
        // key.
        Bundle reply = app.request(23, bundle(key(R.string.tag_analytics_macro_source_screen), "account"));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        // The default of true means this only passes if the key is present and false.
        assertFalse(reply.getBoolean(key(R.string.is_user_loged_in), true));
        assertFalse(Utility.getInstance(app.app).IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());
        // Logging out also removes the token from the shop's data, not just from the app.
        assertEquals(0, tokens().size());
    }

    @Test
    public void request24ClearsWhatThePreviewKept() throws Exception {
        // The cart id is read before the reset so the test can show that request 24 gives a new
        // one.
        CartManager cart = new CartManager(app.app);
        String cartId = cart.getCartId();
        SharedPreferences prefs = app.prefs();
        // One preference, a default address and a cart line are set up, so the reset has something
        // to clear in each store.
        prefs.edit().putBoolean(key(R.string.tag_isNativeLogin), true).commit();
        AppDataHandler.getInstance(app.app).setDefaultAddress(new AddressModel());
        app.request(9, bundle("TAG", key(R.string.add), key(R.string.cart_item), app.cartLine("1001", "4001")));

        // The default of true means REQUEST_STATUS must be present and false.
        assertFalse(app.request(24, new Bundle()).getBoolean("REQUEST_STATUS", true));

        assertTrue(prefs.getAll().isEmpty());
        assertNotEquals(cartId, cart.getCartId());
        assertNull(AppDataHandler.getInstance(app.app).getDefaultAddress());
        // After the reset the cart list is an empty list.
        assertEquals(List.of(), app.request(9, bundle("TAG", key(R.string.list))).getSerializable(key(R.string.list)));
    }

    @Test
    public void request27SummarisesAnEmptyCartAsNothingToPay() throws Exception {
        // The totals of a filled cart are checked where request 9 changes it (RequestHandlerCartTest).
        Bundle reply = app.request(27, bundle("TAG", key(R.string.list)));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        // Gson reads the summary entries' fields directly, so their "name" and "amount" can be
        // checked without getters.
        JsonArray lines = new Gson().toJsonTree(reply.getSerializable(key(R.string.list))).getAsJsonArray();
        JsonObject subTotal = lines.get(0).getAsJsonObject();
        JsonObject discount = lines.get(1).getAsJsonObject();
        assertEquals(key(R.string.sub_total_text), subTotal.get("name").getAsString());
        // A delta of 0 means the amount must be exactly 0.
        assertEquals(0f, subTotal.get("amount").getAsFloat(), 0);
        assertEquals(key(R.string.discount), discount.get("name").getAsString());
        assertEquals(0f, discount.get("amount").getAsFloat(), 0);
    }

    @Test
    public void request37GivesTheGuestFormButAGuestLoginGetsNoReply() throws Exception {
        Bundle guest = bundle("TAG", key(R.string.guest_login));
        guest.putSerializable(key(R.string.list), new ArrayList<>(List.of(field("email", "guest@example.com"))));
        // send posts the guest login without waiting for an answer. The loop below checks that
        // none of the collected replies is for request 37.
        app.send(37, guest);

        Bundle form = app.request(37, bundle("TAG", key(R.string.init)));
        assertEquals(key(R.string.init), form.getString("TAG"));
        // The init reply echoes its TAG and returns the guest form JSON from resources under the
        // list key.
        assertEquals(key(R.string.guest_login_form_json), form.getString(key(R.string.list)));
        for (Message reply : app.replies()) {
            assertNotEquals(37, reply.what);
        }
    }

    private JSONObject loginConfig() throws Exception {
        // The login config comes back as a JSON string under the config key.
        return new JSONObject(app.request(8, bundle("TAG", key(R.string.config))).getString(key(R.string.config)));
    }

    @Test
    public void request42ReadsTheShopsAccountSettingThatDecidesLoginAndAccountPage() throws Exception {
        // With native login on and customer_account "optional", request 42 reports the setting and
        // not logged in, and the login config asks for a login button.
        app.prefs().edit().putBoolean(key(R.string.tag_isNativeLogin), true).commit();
        Bundle reply = app.request(42, new Bundle());
        assertEquals("optional", reply.getString("TAG"));
        assertFalse(reply.getBoolean(key(R.string.is_user_loged_in), true));
        JSONObject config = loginConfig();
        assertTrue(config.getBoolean(key(R.string.is_login_btn_req)));
        assertEquals("Get the Demo Store app on your phone.", config.getString(key(R.string.share_app)));

        // Setting the shop's customer_account to "disabled" makes request 42 report it, turns off
        // the login button and hides the account page of request 15.
        app.server.data().getAsJsonObject("accounts").addProperty("customer_account", "disabled");
        assertEquals("disabled", app.request(42, new Bundle()).getString("TAG"));
        assertFalse(loginConfig().getBoolean(key(R.string.is_login_btn_req)));
        assertFalse(app.request(15, new Bundle()).getBoolean(key(R.string.tag_my_account_show)));
    }

    @Test
    public void request48ListsTheCustomersOrdersNewestFirst() throws Exception {
        // Without a login there is no token, so the shop answers "Invalid access token".
        assertEquals("Invalid access token", message(app.request(48, new Bundle())));

        login("jane-pass-1");
        // Orders come back as a JSON array, newest first: #1002 before #1001.
        JSONArray orders = new JSONArray(app.request(48, new Bundle()).getString(key(R.string.list)));
        assertEquals(2, orders.length());
        assertEquals("#1002", orders.getJSONObject(0).getString("name"));
        assertEquals("#1001", orders.getJSONObject(1).getString("name"));
    }

    @Test
    public void request49GivesTheCustomersDetailsOnlyOnceLoggedIn() throws Exception {
        // Before login the reply must hold REQUEST_STATUS false, since the default is true.
        assertFalse(app.request(49, new Bundle()).getBoolean("REQUEST_STATUS", true));

        login("jane-pass-1");
        Bundle details = app.request(49, new Bundle());
        assertEquals("jane@example.com", details.getString(key(R.string.email)));
        assertEquals("Jane", details.getString(key(R.string.first_name)));
        assertEquals("12 Elm Street", ((AddressModel) details.getSerializable(key(R.string.address_model))).getAddress1());
    }

    @Test
    public void request51ListsTheShopsCountryNames() throws Exception {
        Bundle reply = app.request(51, bundle("TAG", key(R.string.countries)));

        List<String> names = new ArrayList<>();
        // The expected names come from the server's countries array, so both content and order
        // must match.
        for (JsonElement country : app.server.data().getAsJsonArray("countries")) {
            names.add(((JsonObject) country).get("name").getAsString());
        }
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(names, reply.getSerializable(key(R.string.countries)));
        assertEquals(key(R.string.countries), reply.getString("TAG"));
    }

    @Test
    public void request52SendsAResetMailOnlyToAKnownCustomer() throws Exception {
        assertEquals(key(R.string.msg_forgot_pass_api_success),
                message(app.request(52, bundle(key(R.string.email), "Jane@Example.com"))));
        assertEquals(key(R.string.msg_reset_password_invalid_account),
                message(app.request(52, bundle(key(R.string.email), "nobody@example.com"))));
    }

    @Test
    public void request53SwapsTheTokenForANewOne() throws Exception {
        login("jane-pass-1");
        // The token is read before renewal so the test can show it changed.
        String old = SDKUtility.getCustomer().token.accessToken;

        assertTrue(app.request(53, new Bundle()).getBoolean("REQUEST_STATUS"));

        String renewed = SDKUtility.getCustomer().token.accessToken;
        assertNotEquals(old, renewed);
        // After renewal the shop holds exactly one token, the new one, and the old one is gone.
        assertEquals(1, tokens().size());
        assertEquals(renewed, tokens().get(0).getAsJsonObject().get("access_token").getAsString());
    }
}
