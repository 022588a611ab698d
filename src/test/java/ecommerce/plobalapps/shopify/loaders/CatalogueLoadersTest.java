/*
 * Runs the catalogue loaders against the StandInServer rule's shop data and checks each loader's
 * reply. BundleLoader turns the navigation into CategoryModel trees, and BannerDataTask answers
 * for banners and promos. FilteredProductsRequest evaluates a boolean filter expression,
 * HomeProductLoader asks for a missing collection, and QRCodeHandler resolves a product link.
 * setUp sets the app key in AppConfig.config, calls server.backEnd and stores a shop record for
 * the server's host before any loader is built. Messenger-based loaders land their replies in the
 * replies array, which the tests poll with runUntil; Observable-based ones are read with
 * blockingFirst.
 */
package ecommerce.plobalapps.shopify.loaders;

import static ecommerce.plobalapps.shopify.ShopTestSupport.titles;
import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;

@RunWith(RobolectricTestRunner.class)
public class CatalogueLoadersTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reply bundles keyed by the request code each loader was built with: 2 and 3 for banners and
     * promos, 18 for the home products, 57 for the scanned link.
     */
    private final SparseArray<Bundle> replies = new SparseArray<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The bundle is copied because the Message's data belongs to the Message, which the
            // Looper recycles once handleMessage returns.
            replies.put(msg.what, new Bundle(msg.getData()));
        }
    });

    @Before
    public void setUp() throws Exception {
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setApp_key("app-key");
        server.backEnd(context);
        // The shop record uses server.host() as its shop address and adds a proxy_url on top of
        // the object ShopTestSupport.ecomm builds.
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm(server.host(), new JSONObject())
                .put("proxy_url", "/apps/shopcraft"));
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(Bundle bundle, int key) {
        return (ArrayList<T>) bundle.getSerializable(context.getString(key));
    }

    @Test
    public void theNavigationBecomesTheCategoryTree() {
        // blockingFirst waits on the test thread for the loader's first emitted Bundle.
        Bundle reply = new BundleLoader(context).load().blockingFirst();

        ArrayList<CategoryModel> categories = list(reply, R.string.list);
        assertEquals(5, categories.size());
        CategoryModel summer = categories.get(0);
        assertEquals("5001", summer.getCategory_id());
        // Top-level entries carry parent id "-1", and each child carries its parent's category id,
        // as summer and its canvas child show.
        assertEquals("-1", summer.getParent_id());
        CategoryModel canvas = summer.getSubCategories().get(0);
        assertEquals("5001", canvas.getParent_id());
        assertEquals("[canvas]", String.valueOf(canvas.getTagsForCategory()));
        assertEquals("Outerwear", categories.get(1).getSubCategories().get(0).getCategory_name());
        assertEquals("product", categories.get(2).getCategoryType());
        // a web page's address, where the menu's adapter reads it
        assertEquals("webview", categories.get(4).getCategoryType());
        assertEquals("https://demo-store.example/pages/about-us", categories.get(4).getTags());
        // BundleLoader also publishes the same list through AppDataHandler.
        assertEquals(categories, AppDataHandler.getCategories());
    }

    @Test
    public void bannersAreCutToTheirLimitAndHiddenPromosAnsweredOnThree() throws Exception {
        // The one-banner limit and the hidden-promo flag are written before the task is built, so
        // loadBanners sees them.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.tag_banner_limit), 1)
                .putBoolean(context.getString(R.string.tag_show_promo_images_on_home), false).commit();

        new BannerDataTask(2, messenger, context).loadBanners();
        // The task answers twice, on its own code 2 for banners and on 3 for promos, so the wait
        // covers both replies.
        runUntil(() -> replies.get(2) != null && replies.get(3) != null);

        assertTrue(replies.get(2).getBoolean("REQUEST_STATUS"));
        // With tag_banner_limit at 1, both the reply and AppDataHandler hold exactly one banner.
        assertEquals(1, list(replies.get(2), R.string.list).size());
        assertEquals(1, AppDataHandler.getBanners().size());
        // Hidden promos still get a reply on code 3, with REQUEST_STATUS and SHOW both false, so
        // that listener hears back too.
        assertFalse(replies.get(3).getBoolean("REQUEST_STATUS"));
        assertFalse(replies.get(3).getBoolean("SHOW"));
    }

    @Test
    public void theFilterQueryOrsValuesAndAndsFilters() {
        // OR joins values inside a group and AND joins the groups. Classic Tee matches Color==Blue
        // and collection 5001; Canvas Tote matches product_type==Accessories and 5001. The
        // "price-asc" sort puts the tote first.
        Bundle reply = new FilteredProductsRequest(context, new JSONObject(), "", null, "price-asc",
                "(Color==Blue OR product_type==Accessories) AND (collection_id ==5001)").buildObservable().blockingFirst();

        // the scarf is an accessory too, but not in the summer collection
        assertEquals("Canvas Tote, Classic Tee", titles(list(reply, R.string.product_list)));
        // products_end true tells the caller there is no further page to request.
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void aFeaturedCollectionTheShopLacksGetsTheFailureReply() throws Exception {
        // Collection "9999" does not exist in the shop's data, yet the loader still answers on
        // code 18, with REQUEST_STATUS false.
        new HomeProductLoader(18, messenger, context, "9999", "", "1", new Bundle(), "").load();
        runUntil(() -> replies.get(18) != null);

        assertFalse(replies.get(18).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void aScannedProductLinkGivesThatProduct() throws Exception {
        // The link names the product by its handle in the path and a variant in the query. The
        // handler answers on code 57 with a one-product list.
        new QRCodeHandler(57, messenger, context, "https://demo-store.example/products/wool-scarf?variant=4006", new Bundle()).start();
        runUntil(() -> replies.get(57) != null);

        assertTrue(replies.get(57).getBoolean("REQUEST_STATUS"));
        assertEquals("Wool Scarf", titles(list(replies.get(57), R.string.product_list)));
    }
}
