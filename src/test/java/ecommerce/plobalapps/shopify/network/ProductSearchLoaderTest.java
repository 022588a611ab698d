/*
 * Checks ProductSearchLoader against the StandInServer's search endpoint, reached through an
 * IntegrationsModel whose details are that endpoint's URL. search runs one fetch for a query and
 * start index and blocks on the first Bundle; products pulls the product list out of it. The cases
 * cover paging, prices and stock on parsed variants, a query containing an ampersand, and dropping
 * sold-out products when the stored search settings hide them.
 */
package ecommerce.plobalapps.shopify.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchLoaderTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private Utility utility;
    private IntegrationsModel integration;

    @Before
    public void setUp() throws Exception {
        utility = ShopTestSupport.freshUtility(context);
        AppConfig.config = new ClientBasicInfo();
        integration = new IntegrationsModel();
        // maxResults=2 sets the page size, so paging shows up within the shop's few products.
        integration.setDetailsObject(server.url() + "search?api_key=demo-search-key&maxResults=2");
    }

    /**
     * A null startIndex asks for the first page; later pages pass the TAG string of the previous
     * reply.
     */
    private Bundle search(String query, String startIndex) {
        return new ProductSearchLoader(context, integration, new Bundle(), query, startIndex,
                context.getString(R.string.source_screen_search)).fetchProducts().blockingFirst();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ProductModel> products(Bundle result) {
        return (ArrayList<ProductModel>) result.getSerializable(context.getString(R.string.product_list));
    }

    @Test
    public void resultsComePageByPageUntilTheEnd() {
        Bundle first = search("", null);
        assertTrue(first.getBoolean("REQUEST_STATUS"));
        assertEquals(2, products(first).size());
        assertFalse(first.getBoolean("products_end"));
        // TAG holds the next start index: 2 here, because the first page returned items 0 and 1.
        assertEquals("2", first.getString("TAG"));

        Bundle second = search("", first.getString("TAG"));
        assertEquals("Wool Scarf", products(second).get(0).getTitle());
        // The second page starts at index 2 and is the last one, so products_end flips to true.
        assertTrue(second.getBoolean("products_end"));
    }

    @Test
    public void aQueryFindsItsProductsWithPricesAndStock() {
        ArrayList<ProductModel> found = products(search("summer", null));

        assertEquals(2, found.size());
        ProductModel tee = found.get(0);
        assertEquals("1001", tee.getProduct_id());
        Variant redSmall = tee.getVariantList().get(0);
        assertEquals(25f, redSmall.getOriginal_price(), 0);
        assertEquals(20f, redSmall.getPrice(), 0);
        // The variant sells at 20 against an original 25, and total_discount of 20 is the
        // percentage off: (25 − 20) / 25 × 100.
        assertEquals(20f, redSmall.getTotal_discount(), 0.001);
        // The second variant has quantity checking on, yet the product as a whole is not out of
        // stock.
        assertTrue(tee.getVariantList().get(1).isQuantityCheck());
        assertFalse(tee.isOutOfStock());
    }

    @Test
    public void aQueryWithAnAmpersandSearchesItsWholeText() {
        // Retitling the product at index 3 in the server's live data changes what the next search
        // returns, without restarting the server.
        server.data().getAsJsonObject("shop").getAsJsonArray("products").get(3).getAsJsonObject()
                .addProperty("title", "Beach & Summer Tote");

        // Only the retitled product comes back, so the query is not cut at the "&" and its whole
        // text is matched.
        assertEquals("Beach & Summer Tote", ShopTestSupport.titles(products(search("summer & beach", null))));
    }

    @Test
    public void soldOutProductsAreLeftOutWhenSearchHidesThem() throws Exception {
        JSONObject search = new JSONObject().put(context.getString(R.string.json_key_show_out_of_stock_products), false);
        // Only the search screen's settings are stored, with out-of-stock products hidden; the
        // loader applies them because it was built with the search source screen.
        utility.storeEcomm(ShopTestSupport.ecomm("shop.example", new JSONObject().put("search", search)));

        Bundle result = search("wool", null);

        // The wool query's matches are all sold out here, so the list is empty, and the reply
        // echoes the hide flag back under the same key.
        assertEquals(0, products(result).size());
        assertFalse(result.getBoolean(context.getString(R.string.json_key_show_out_of_stock_products)));
    }
}
