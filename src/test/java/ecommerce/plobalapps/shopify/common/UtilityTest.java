/*
 * Checks three Utility routines under Robolectric. checkMoneyFormat replaces the shop's price
 * placeholders with the app's format strings. sortProductsByIds orders a product list by a
 * comma-separated id string. storeEcomm writes a shop record's settings into the package-named
 * SharedPreferences and into the values Utility's getters return.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.ProductModel;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private Context context;
    private Utility utility;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        utility = ShopTestSupport.freshUtility(context);
    }

    @Test
    public void theShopsMoneyFormatGetsTheAppsAmountPlaceholder() {
        // Literal text around the placeholder is kept: "${{amount}}" keeps its "$" prefix and
        // "{{amount_no_decimals}} kr" keeps its " kr" suffix. A format with no placeholder at all
        // gives null, not the input back.
        assertEquals("$" + context.getString(R.string.plobal_currency_format), utility.checkMoneyFormat("${{amount}}"));
        assertEquals(context.getString(R.string.plobal_currency_format_integer) + " kr",
                utility.checkMoneyFormat("{{amount_no_decimals}} kr"));
        assertNull(utility.checkMoneyFormat("USD"));
    }

    @Test
    public void productsAreOrderedByTheIdListAndUnlistedOnesDropped() {
        ArrayList<ProductModel> products = new ArrayList<>();
        for (String id : new String[]{"1", "2", "3"}) {
            ProductModel product = new ProductModel();
            product.setProduct_id(id);
            products.add(product);
        }

        // Traced: id 3 picks products.get(2); id 9 matches nothing and is skipped; id 1 picks
        // products.get(0). Product 2 is not named, so it is dropped, leaving two entries in
        // id-string order.
        ArrayList<ProductModel> sorted = Utility.sortProductsByIds("3,9,1", products);

        assertEquals(Arrays.asList(products.get(2), products.get(0)), sorted);
    }

    @Test
    public void storeEcommKeepsTheShopAndItsSettings() throws Exception {
        JSONObject search = new JSONObject()
                .put(context.getString(R.string.json_key_show_out_of_stock_products), false)
                .put(context.getString(R.string.integrations), new JSONObject().put("searchanise",
                        new JSONObject().put("enabled", true).put("url", "http://search.example/?api_key=k")));
        JSONObject settings = new JSONObject().put("search", search)
                .put("checkout", new JSONObject().put("is_native_checkout", true))
                .put("home", new JSONObject().put("banner", new JSONObject().put("show", true).put("limit", 4)));

        // The settings object holds search, checkout and home blocks. Home has a banner block but
        // no promo block, which is why the promo limit below reads back -1 rather than the getInt
        // default of 0.
        utility.storeEcomm(ShopTestSupport.ecomm("shop.example", settings));

        // The package-named preferences file is where the limits, the checkout flag and the
        // integrations written by storeEcomm are read back from.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("shop.example", utility.getShop_url());
        assertFalse(utility.showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_search)));
        assertEquals(4, prefs.getInt(context.getString(R.string.tag_banner_limit), 0));
        assertEquals(-1, prefs.getInt(context.getString(R.string.tag_promo_limit), 0));
        // native checkout needs the shop SDK's keys, which this shop lacks
        assertFalse(prefs.getBoolean(context.getString(R.string.tag_isNativeCheckout), true));
        // Integrations are stored as one JSON string under the integrations key joined with the
        // search key, so reading a field back means parsing that string again.
        assertEquals("http://search.example/?api_key=k", new JSONObject(prefs.getString(
                context.getString(R.string.integrations) + context.getString(R.string.search), ""))
                .getJSONObject("searchanise").getString("url"));
        // After storeEcomm, SDKUtility hands out a non-null client.
        assertNotNull(SDKUtility.graphClient());
    }
}
