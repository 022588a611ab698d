package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.LibConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentLoadersTest {

    private StubServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm("127.0.0.1:" + port, new JSONObject()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads the policies and waits for the reply (what 38) on the main looper. */
    private Bundle loadPolicies() throws Exception {
        final Bundle[] reply = new Bundle[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(38, msg.what);
                reply[0] = new Bundle(msg.getData());
            }
        });
        new PolicyLoader(messenger, context).load();
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    @Test
    public void theShopsPagesAreRepliedAndCached() throws Exception {
        Bundle reply = new PageLoader(context).fetch().blockingFirst();

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("pages", reply.getString(context.getString(R.string.bundle_page_container)));
        JSONArray pages = new JSONArray(reply.getString("TAG"));
        assertEquals(2, pages.length());
        assertEquals("About us", pages.getJSONObject(0).getString("title"));
        assertEquals(reply.getString("TAG"), prefs.getString(LibConstants.PAGE_RESPONSE, ""));
    }

    @Test
    public void theShopsPoliciesAreRepliedAsRequest38AndCached() throws Exception {
        Bundle reply = loadPolicies();

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("policies", reply.getString(context.getString(R.string.bundle_page_container)));
        JSONObject refund = new JSONArray(reply.getString("TAG")).getJSONObject(0);
        assertEquals("Refund policy", refund.getString("title"));
        assertEquals(server.url() + "policies/refund-policy", refund.getString("url"));
        assertEquals(reply.getString("TAG"), prefs.getString(LibConstants.POLICIES_RESPONSE, ""));
    }

    @Test
    public void aShopErrorFailsBothAndKeepsTheCache() throws Exception {
        server.data().getAsJsonObject("content").remove("pages");
        server.data().getAsJsonObject("content").remove("policies");
        prefs.edit().putString(LibConstants.PAGE_RESPONSE, "[{\"title\":\"Old\"}]").commit();

        try {
            new PageLoader(context).fetch().blockingFirst();
            fail("the pages request should fail");
        } catch (RuntimeException expected) {
        }
        assertFalse(loadPolicies().getBoolean("REQUEST_STATUS"));
        assertEquals("[{\"title\":\"Old\"}]", prefs.getString(LibConstants.PAGE_RESPONSE, ""));
    }
}
