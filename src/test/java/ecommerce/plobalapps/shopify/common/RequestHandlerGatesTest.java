/*
 * Checks replies that come without a normal fetch: a request that always fails, a feature switched
 * off in the shop settings, and home products with no featured collection.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerGatesTest {

    @Rule
    public final ServiceTestSupport app = new ServiceTestSupport();

    @Test
    public void request19AlwaysAnswersFalse() throws Exception {
        // With a default of true, a reply lacking the status key also fails this check.
        assertFalse(app.request(19, new Bundle()).getBoolean("REQUEST_STATUS", true));
    }

    @Test
    public void aFeatureSwitchedOffIsRefusedAtOnce() throws Exception {
        // Hiding collections in the category settings makes request 4 answer with only the false
        // status.
        app.settings("category", new JSONObject().put("collections", new JSONObject().put("show", false)));

        Bundle reply = app.request(4, new Bundle());

        assertFalse(reply.getBoolean("REQUEST_STATUS", true));
        assertEquals(1, reply.size());
    }

    @Test
    public void withoutAFeaturedCollectionTheHomeProductsAreNotAskedFor() throws Exception {
        // No featured collection is set. The reply marks no_api_call yet reports success, the end
        // of the list and an empty product list.
        Bundle reply = app.request(18, new Bundle());

        assertEquals("no_api_call", reply.getString(app.string(R.string.status)));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertTrue(reply.getBoolean("products_end"));
        assertTrue(((ArrayList<?>) reply.getSerializable(app.string(R.string.product_list))).isEmpty());

        // a collection set while the featured products are hidden counts as none
        app.settings("home", new JSONObject().put("featured_products", new JSONObject().put("show", false)
                .put("label", "").put("collection_id", "5002")));
        assertEquals("no_api_call", app.request(18, new Bundle()).getString(app.string(R.string.status)));
    }
}
