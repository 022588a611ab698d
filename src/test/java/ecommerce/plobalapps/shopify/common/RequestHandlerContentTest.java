/*
 * Drives the service's content requests against the demo shop: pages, shop setup, contact details,
 * the more page, policies, currency rates and the shop fetch. The page and policy tests check
 * caching. A repeated request first answers from what the earlier one stored in preferences, then
 * sends a second reply on the same number when the new fetch ends. The currency tests first reload
 * the demo app with euros offered, so the multi-currency settings apply.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.gson.JsonParser;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.loaders.ShopInfoLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.CurrencyModel;

/** The content requests (pages, shop, contact, config, policies, currency) through the service. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerContentTest {

    @Rule
    public final ServiceTestSupport app = new ServiceTestSupport();

    /** The demo app reloaded with euros offered beside the shop's dollars (multi-currency settings). */
    private void offerEuros() throws Exception {
        // The change goes into the server's data, so only a new lookup sees it. loadApp repeats
        // the lookup and reloads the config and ecomm settings from the new answer.
        app.server.data().getAsJsonObject("preview").getAsJsonObject("apps").getAsJsonObject("plobalsampleapp")
                .getAsJsonObject("app").getAsJsonObject("dependency_json").getAsJsonObject("ecomm")
                .getAsJsonObject("settings").add("currency", JsonParser.parseString("{\"multi_currency\":{"
                + "\"enabled\":true,\"default_currency\":\"EUR\",\"conversion_rates\":{\"url\":\"${base_url}currency/\"},"
                + "\"currencies\":[{\"value\":\"EUR\",\"label\":\"Euro\",\"format\":\"&euro;{{amount}}\",\"decimal\":\"2\"}]}}"));
        app.loadApp("plobalsampleapp");
    }

    @Test
    public void request11RepliesTheShopsPagesThenTheCachedOnesFirst() throws Exception {
        // With nothing cached, the one reply is the fetch. TAG holds the pages as a JSON array
        // string in the shop's order.
        Bundle fresh = app.request(11, new Bundle());
        assertTrue(fresh.getBoolean("REQUEST_STATUS"));
        assertEquals("pages", fresh.getString(app.string(R.string.bundle_page_container)));
        JSONArray pages = new JSONArray(fresh.getString("TAG"));
        assertEquals("About us", pages.getJSONObject(0).getString("title"));
        assertEquals("Shipping", pages.getJSONObject(1).getString("title"));

        // With the pages removed from the server, the cached string still answers first, then a
        // second reply on 11 reports the failed fetch. PAGE_RESPONSE keeps the earlier pages.
        app.server.data().getAsJsonObject("content").remove("pages");
        assertEquals(fresh.getString("TAG"), app.request(11, new Bundle()).getString("TAG"));
        assertFalse(app.awaitReply(11).getBoolean("REQUEST_STATUS"));
        assertEquals(fresh.getString("TAG"), app.prefs().getString(LibConstants.PAGE_RESPONSE, ""));
    }

    @Test
    public void request14SetsTheLibraryUpFromTheCachedShop() throws Exception {
        // Request 61 stores the shop first. Nulling the currency afterwards shows that request 14
        // sets it again from that stored shop, here USD.
        app.request(61, null);
        AppConfig.config.setCurrency(null);

        assertTrue(app.request(14, null).getBoolean("REQUEST_STATUS"));
        assertEquals("USD", AppConfig.config.getCurrency());
        assertTrue(AppConfig.config.is_myaccount_webview());
        assertTrue(AppConfig.config.is_dependant_product_options());
    }

    @Test
    public void request21FetchesTheShopOnceThenRepliesItsContactDetails() throws Exception {
        // The first request only fetches the shop, so TAG is null. The second reads the stored
        // shop and answers the contact details, with the address lines joined by <br>.
        Bundle first = app.request(21, new Bundle());
        assertTrue(first.getBoolean("REQUEST_STATUS"));
        assertNull(first.getString("TAG"));

        JSONObject contact = new JSONObject(app.request(21, new Bundle()).getString("TAG"));
        assertEquals("1 Market Street<br>Springfield 12345<br>Oregon<br>United States",
                contact.getString(app.string(R.string.contact_address)));
        assertEquals("+1 555 0100", contact.getString(app.string(R.string.contact_number)));
    }

    @Test
    public void request34MorePageCarriesTheOfferedCurrencies() throws Exception {
        offerEuros();
        // With euros offered, the more page flags contact and multi-currency and lists the offered
        // currencies as a JSON array string.
        Bundle reply = app.request(34, bundle("TAG", app.string(R.string.more_page)));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertTrue(reply.getBoolean(app.string(R.string.is_contact_us)));
        assertTrue(reply.getBoolean(app.string(R.string.tag_multi_currency)));
        assertEquals("EUR", new JSONArray(reply.getString(app.string(R.string.tag_multi_currency_list)))
                .getJSONObject(0).getString("value"));
    }

    @Test
    public void request34CategoryTagAnswersTheCategories() throws Exception {
        Bundle reply = app.request(34, bundle("TAG", app.string(R.string.category)));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertFalse(((java.util.List<?>) reply.getSerializable(app.string(R.string.list))).isEmpty());
    }

    @Test
    public void request38RepliesTheShopsPoliciesThenTheCachedOnesFirst() throws Exception {
        Bundle fresh = app.request(38, new Bundle());
        assertTrue(fresh.getBoolean("REQUEST_STATUS"));
        assertEquals("policies", fresh.getString(app.string(R.string.bundle_page_container)));
        // A policy's url is built on the server's own address.
        JSONObject refund = new JSONArray(fresh.getString("TAG")).getJSONObject(0);
        assertEquals("Refund policy", refund.getString("title"));
        assertEquals(app.server.url() + "policies/refund-policy", refund.getString("url"));

        // As with pages, the cache answers first and the failed fetch follows as a second reply.
        app.server.data().getAsJsonObject("content").remove("policies");
        assertEquals(fresh.getString("TAG"), app.request(38, new Bundle()).getString("TAG"));
        assertFalse(app.awaitReply(38).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void request60FetchesTheSelectedCurrencysRateAndPricesFollowIt() throws Exception {
        offerEuros();
        // Loading the shop info selects the euro at rate 0, so the request below is what sets the
        // rate.
        new ShopInfoLoader(app.app).loadShopInfo().blockingFirst();
        assertEquals(0, AppConfig.config.getSelectedCurrency().getRate(), 0);

        // An empty bundle fetches the selected currency's rate. 0.92 goes into the currency and
        // into preferences under the code plus CURRENCY_RATE, and then 20.00 × 0.92 formats as
        // €18.40.
        assertTrue(app.request(60, new Bundle()).getBoolean("REQUEST_STATUS"));
        assertEquals(0.92, AppConfig.config.getSelectedCurrency().getRate(), 1e-9);
        assertEquals("0.92", app.prefs().getString("EURCURRENCY_RATE", ""));
        assertEquals("€18.40", CommonFunctions.getInstance(app.app).formatCurrencyConverted("20.00"));

        CurrencyModel pounds = new CurrencyModel();
        pounds.setCurrency_code("GBP");
        pounds.setCurrency_format("&pound;{{amount}}");
        // A CurrencyModel under ID asks for that currency instead. Its rate is stored under
        // GBPCURRENCY_RATE, and its format becomes the app's currency format.
        assertTrue(app.request(60, bundle("ID", pounds)).getBoolean("REQUEST_STATUS"));
        assertEquals("0.79", app.prefs().getString("GBPCURRENCY_RATE", ""));
        assertTrue(AppConfig.config.getCurrency_format().startsWith("£"));
    }

    @Test
    public void request61StoresTheShopOrFailsOffline() throws Exception {
        assertTrue(app.request(61, null).getBoolean("REQUEST_STATUS"));
        JSONObject shop = new JSONObject(app.prefs().getString(LibConstants.SHOP_RESPONSE, "")).getJSONObject("shop");
        assertEquals("Demo Store", shop.getString("name"));
        assertEquals(shop.getString("domain"), app.prefs().getString("shop_domain", ""));

        // With no active network, the same request fails.
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(app.request(61, null).getBoolean("REQUEST_STATUS"));
    }
}
