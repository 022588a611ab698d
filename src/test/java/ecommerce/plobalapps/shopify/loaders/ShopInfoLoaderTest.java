package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.LibConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoLoaderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0);
        AppConfig.config = new ClientBasicInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theShopsDetailsAreStoredForTheContentRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String host = server.url().substring("http://".length(), server.url().length() - 1);
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm(host, new JSONObject()));

        new ShopInfoLoader(context).loadShopInfo().blockingFirst();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        JSONObject shop = new JSONObject(prefs.getString(LibConstants.SHOP_RESPONSE, "")).getJSONObject("shop");
        assertEquals("+1 555 0100", shop.getString("phone"));
        assertEquals(host, prefs.getString("shop_domain", ""));
        assertEquals("USD", AppConfig.config.getCurrency());
    }
}
