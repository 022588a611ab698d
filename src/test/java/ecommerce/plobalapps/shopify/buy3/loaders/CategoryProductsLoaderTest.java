/*
 * Robolectric tests of CategoryProductsLoader and CollectionProductsLoader against the test
 * server's demo shop, covering cursor paging, keeping or re-sorting a collection's order, tag
 * filtering, an unknown collection, and lookup by handle. The callback writes each answer into
 * result as titles, next-page token and has-more flag, or writes the failure into error. Each
 * assertion reads these right after its call because requests run on the calling thread.
 */
package ecommerce.plobalapps.shopify.buy3.loaders;

import static ecommerce.plobalapps.shopify.ShopTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.ProductModel;

@RunWith(RobolectricTestRunner.class)
public class CategoryProductsLoaderTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private CategoryProductsLoader loader;
    /**
     * Overwritten by each successful response as [comma-separated titles, next token, has-more
     * flag].
     */
    private Object[] result;
    private Throwable error;

    private final BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean> callback =
            new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                @Override
                public void onResponse(ArrayList<ProductModel> list, String token, Boolean hasMore) {
                    result = new Object[]{titles(list), token, hasMore};
                }

                @Override
                public void onError(Throwable e) {
                    error = e;
                }
            };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.config = new ClientBasicInfo();
        // Stores shop settings that name the test server's host, with empty settings, before the
        // loader is built.
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm(server.host(), new JSONObject()));
        // run each request on the calling thread
        loader = new CategoryProductsLoader(Runnable::run, SDKUtility.graphClient(), context, "");
    }

    @Test
    public void aCollectionComesPageByPageUntilNoMoreFollow() {
        // Page size 1 with an empty cursor: only the first product comes back, with more to
        // follow.
        loader.loadCategoryProducts("5001", "", "", null, 1, callback);
        assertEquals("Classic Tee", result[0]);
        assertTrue((Boolean) result[2]);

        // Passing back the returned token fetches the next page; on the last page the token comes
        // back empty and has-more is false.
        loader.loadCategoryProducts("5001", (String) result[1], "", null, 1, callback);
        assertEquals("Canvas Tote", result[0]);
        assertEquals("", result[1]);
        assertFalse((Boolean) result[2]);
    }

    @Test
    public void aCollectionKeepsItsOwnOrderUnlessASortIsAsked() {
        // This overload takes no page size; a null sort keeps the collection's own order, Classic
        // Tee before Canvas Tote.
        loader.loadCategoryProducts("5001", "", null, null, callback);
        assertEquals("Classic Tee, Canvas Tote", result[0]);
        // price-asc puts Canvas Tote first, the lower price of the two in the server's data.
        loader.loadCategoryProducts("5001", "", "price-asc", null, callback);
        assertEquals("Canvas Tote, Classic Tee", result[0]);
        // the smart collection's products are those tagged winter, dearest first
        loader.loadCategoryProducts("5003", "", "", null, callback);
        assertEquals("Denim Jacket, Wool Scarf", result[0]);
    }

    @Test
    public void aCategorysTagsKeepOnlyTheProductsCarryingThem() {
        // Only products tagged canvas remain, which leaves one of the two.
        loader.loadCategoryProducts("5001", "", "", new ArrayList<>(Arrays.asList("canvas")), callback);
        assertEquals("Canvas Tote", result[0]);
    }

    @Test
    public void anUnknownCollectionIsAnError() {
        // An id the server lacks makes onError run with a throwable.
        loader.loadCategoryProducts("9999", "", "", null, callback);
        assertNotNull(error);
    }

    @Test
    public void aCollectionFoundByItsHandleGivesItsTitle() {
        // answer[0] receives the titles plus the collection title, and answer[1] receives any
        // error.
        final Object[] answer = new Object[2];
        BuyCallbacks.ProductsWithStatusCallback<ArrayList<ProductModel>, String, Boolean, String> byHandle =
                new BuyCallbacks.ProductsWithStatusCallback<ArrayList<ProductModel>, String, Boolean, String>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> list, String token, Boolean hasMore, String title) {
                        answer[0] = titles(list) + " in " + title;
                    }

                    @Override
                    public void onError(Throwable e) {
                        answer[1] = e;
                    }
                };
        CollectionProductsLoader collections = new CollectionProductsLoader(Runnable::run, SDKUtility.graphClient(),
                RuntimeEnvironment.getApplication(), "");

        // The handle resolves to a collection titled Outerwear that holds Denim Jacket and Wool
        // Scarf in that order.
        collections.loadByHandle("outerwear", "", byHandle);
        assertEquals("Denim Jacket, Wool Scarf in Outerwear", answer[0]);
        // An unknown handle reaches onError.
        collections.loadByHandle("no-such-collection", "", byHandle);
        assertNotNull(answer[1]);
    }
}
