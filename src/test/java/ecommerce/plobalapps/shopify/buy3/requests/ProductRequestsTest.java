/*
 * Tests that products are looked up by id and by handle and found by search, through the graph
 * client that setUp points at the StandInServer host. Each request gets Runnable::run as its
 * executor, which runs each task at once on the calling thread, so the callbacks have run before
 * the assertions read them. The shared callback appends one entry per request to answers, in call
 * order. A product adds an "id handle" string and a failure adds the Throwable itself.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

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
public class ProductRequestsTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<Object> answers = new ArrayList<>();

    /**
     * Flattens a product into one comparable string, such as "1003 wool-scarf". A failure is
     * stored as the Throwable, so a test can tell the two outcomes apart with instanceof.
     */
    private final BuyCallbacks.ResponseCallback<ProductModel> callback = new BuyCallbacks.ResponseCallback<ProductModel>() {
        @Override
        public void onResponse(ProductModel product) {
            answers.add(product.getProduct_id() + " " + product.getProductHandle());
        }

        @Override
        public void onError(Throwable error) {
            answers.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the shared static config before each test, so no state from an earlier test
        // reaches the requests.
        AppConfig.config = new ClientBasicInfo();
        // Stores shop settings aimed at server.host() in a fresh utility, so that
        // SDKUtility.graphClient() in the tests reaches that server. This must happen before any
        // request is built.
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm(server.host(), new JSONObject()));
    }

    @Test
    public void aProductIsFoundByIdOrByHandleAndAnUnknownOneIsAnError() {
        new ProductByIdRequest(Runnable::run, SDKUtility.graphClient(), context).fetchProductById("1003", callback);
        new ProductByHandleRequest(Runnable::run, SDKUtility.graphClient(), context).fetchProductByHandle("denim-jacket", callback);
        // "1003" is an id, not a handle, so this lookup by handle finds nothing and the third
        // entry is the error.
        new ProductByHandleRequest(Runnable::run, SDKUtility.graphClient(), context).fetchProductByHandle("1003", callback);

        assertEquals("1003 wool-scarf", answers.get(0));
        assertEquals("1002 denim-jacket", answers.get(1));
        assertTrue(answers.get(2) instanceof Throwable);
    }

    @Test
    public void aSearchMatchingNothingIsAnEmptyLastPage() {
        // An array lets the anonymous callback write results, since it can't assign captured
        // locals. Slot 0 is the list, slot 1 is hasMore and slot 2 is any error.
        final Object[] result = new Object[3];
        new ProductSearchRequest(Runnable::run, SDKUtility.graphClient(), context, "").searchProducts("umbrella", "",
                new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> list, String token, Boolean hasMore) {
                        result[0] = list;
                        result[1] = hasMore;
                    }

                    @Override
                    public void onError(Throwable error) {
                        result[2] = error;
                    }
                });

        // If onError ran instead, result[0] stays null and this line throws, so the test fails
        // either way.
        assertEquals(0, ((ArrayList<?>) result[0]).size());
        assertFalse((Boolean) result[1]);
    }
}
