package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.AddressModel;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

    private StubServer server;
    private Context context;
    private Utility utility;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        utility = ShopTestSupport.freshUtility(context);
        utility.storeEcomm(ShopTestSupport.ecomm("127.0.0.1:" + port, new JSONObject()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a task with a Messenger and waits for its reply (what 8) on the main looper. */
    private Bundle await(Consumer<Messenger> task) throws Exception {
        final Bundle[] reply = new Bundle[1];
        task.accept(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(8, msg.what);
                reply[0] = new Bundle(msg.getData());
            }
        }));
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    private Bundle login(String email, String password) throws Exception {
        return await(m -> new LoginRequest(8, m, context, email, password).execute());
    }

    private JsonArray tokens() {
        return server.data().getAsJsonObject("accounts").getAsJsonArray("tokens");
    }

    @Test
    public void loginKeepsTheCustomerAndTheirToken() throws Exception {
        Bundle reply = login("Jane@Example.com", "jane-pass-1");

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertTrue(utility.IsUserLoggedIn());
        assertEquals("6001", SDKUtility.getCustomer().id);
        assertEquals(tokens().get(0).getAsJsonObject().get("access_token").getAsString(),
                SDKUtility.getCustomer().token.accessToken);
        assertEquals("6", utility.getUserDetailsByKey(Utility.RENEW_DAYS));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Bundle reply = login("jane@example.com", "guess");

        assertFalse(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Unidentified customer", reply.getString(context.getString(R.string.message)));
        assertFalse(utility.IsUserLoggedIn());
    }

    private static HashMap<String, String> field(String key, String value) {
        HashMap<String, String> field = new HashMap<>();
        field.put("key", key);
        field.put("value", value);
        return field;
    }

    @Test
    public void registeringATakenEmailFailsAndANewOneLogsIn() throws Exception {
        ArrayList<HashMap<String, String>> form = new ArrayList<>(List.of(field("first_name", "Jo"),
                field("email", "jane@example.com"), field("password", "secret-2")));
        Bundle taken = await(m -> new RegisterTask(8, m, context, form).register());

        assertFalse(taken.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.register), taken.getString("TAG"));
        assertEquals("Email has already been taken", taken.getString(context.getString(R.string.message)));

        form.set(1, field("email", "jo@example.com"));
        Bundle created = await(m -> new RegisterTask(8, m, context, form).register());

        assertTrue(created.getBoolean("REQUEST_STATUS"));
        assertEquals("jo@example.com", SDKUtility.getCustomer().email);
    }

    @Test
    public void renewalReplacesTheToken() throws Exception {
        login("jane@example.com", "jane-pass-1");
        String old = SDKUtility.getCustomer().token.accessToken;

        assertTrue(await(m -> new RenewSessionRequest(8, m, context).renewSession()).getBoolean("REQUEST_STATUS"));

        String renewed = SDKUtility.getCustomer().token.accessToken;
        assertNotEquals(old, renewed);
        assertEquals(1, tokens().size());
        assertEquals(renewed, tokens().get(0).getAsJsonObject().get("access_token").getAsString());
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<AddressModel> addresses(Bundle reply) {
        return (ArrayList<AddressModel>) reply.getSerializable("list");
    }

    @Test
    public void theDefaultAddressIsAddedEditedAndDeleted() throws Exception {
        login("jane@example.com", "jane-pass-1");
        AppDataHandler appData = AppDataHandler.getInstance(context);
        AddressModel added = new AddressModel();
        added.setAddress1("3 Oak Road");

        Bundle reply = await(m -> new DefaultAddressRequest(8, m, context, added, "add").start());
        assertEquals(2, addresses(reply).size());
        AddressModel current = appData.getDefaultAddress();
        assertEquals("3 Oak Road", current.getAddress1());

        current.setAddress1("5 Oak Road");
        reply = await(m -> new DefaultAddressRequest(8, m, context, current, "tag_update").start());
        assertEquals("5 Oak Road", addresses(reply).get(1).getAddress1());

        reply = await(m -> new DefaultAddressRequest(8, m, context, appData.getDefaultAddress(), "delete").start());
        assertEquals(1, addresses(reply).size());
        assertEquals("7001", appData.getDefaultAddress().getId());
    }

    @Test
    public void logoutClearsTheStoredSession() throws Exception {
        login("jane@example.com", "jane-pass-1");

        Bundle reply = await(m -> new LogoutTask(8, m, context, "source_screen_account").logout());

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertFalse(utility.IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());
        assertEquals(0, tokens().size());
    }
}
