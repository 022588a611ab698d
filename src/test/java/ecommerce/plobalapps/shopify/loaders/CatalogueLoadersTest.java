package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.ProductModel;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueLoadersTest {

    private StubServer server;
    private Context context;
    private final SparseArray<Bundle> replies = new SparseArray<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.put(msg.what, new Bundle(msg.getData()));
        }
    });

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setApp_key("app-key");
        context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().putString("base_url", server.url()).commit();
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm("127.0.0.1:" + port, new JSONObject())
                .put("proxy_url", "/apps/shopcraft"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits on the main looper for the replies with these whats. */
    private void await(int... whats) throws Exception {
        for (int i = 0; i < 500; i++) {
            boolean all = true;
            for (int what : whats) {
                all &= replies.get(what) != null;
            }
            if (all) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no reply");
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(Bundle bundle, int key) {
        return (ArrayList<T>) bundle.getSerializable(context.getString(key));
    }

    private static String titles(ArrayList<ProductModel> products) {
        StringBuilder text = new StringBuilder();
        for (ProductModel product : products) {
            text.append(text.length() == 0 ? "" : ", ").append(product.getTitle());
        }
        return text.toString();
    }

    @Test
    public void theNavigationBecomesTheCategoryTree() {
        Bundle reply = new BundleLoader(context).load().blockingFirst();

        ArrayList<CategoryModel> categories = list(reply, R.string.list);
        assertEquals(4, categories.size());
        CategoryModel summer = categories.get(0);
        assertEquals("5001", summer.getCategory_id());
        assertEquals("-1", summer.getParent_id());
        CategoryModel canvas = summer.getSubCategories().get(0);
        assertEquals("5001", canvas.getParent_id());
        assertEquals("[canvas]", String.valueOf(canvas.getTagsForCategory()));
        assertEquals("Outerwear", categories.get(1).getSubCategories().get(0).getCategory_name());
        assertEquals("product", categories.get(2).getCategoryType());
        assertEquals(categories, AppDataHandler.getCategories());
    }

    @Test
    public void bannersAreCutToTheirLimitAndHiddenPromosAnsweredOnThree() throws Exception {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.tag_banner_limit), 1)
                .putBoolean(context.getString(R.string.tag_show_promo_images_on_home), false).commit();

        new BannerDataTask(2, messenger, context).loadBanners();
        await(2, 3);

        assertTrue(replies.get(2).getBoolean("REQUEST_STATUS"));
        assertEquals(1, list(replies.get(2), R.string.list).size());
        assertEquals(1, AppDataHandler.getBanners().size());
        assertFalse(replies.get(3).getBoolean("REQUEST_STATUS"));
        assertFalse(replies.get(3).getBoolean("SHOW"));
    }

    @Test
    public void theFilterQueryOrsValuesAndAndsFilters() {
        Bundle reply = new FilteredProductsRequest(context, new JSONObject(), "", null, "price-asc",
                "(Color==Blue OR product_type==Accessories) AND (collection_id ==5001)").buildObservable().blockingFirst();

        // the scarf is an accessory too, but not in the summer collection
        assertEquals("Canvas Tote, Classic Tee", titles(list(reply, R.string.product_list)));
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void aFeaturedCollectionTheShopLacksGetsTheFailureReply() throws Exception {
        new HomeProductLoader(18, messenger, context, "9999", "", "1", new Bundle(), "").load();
        await(18);

        assertFalse(replies.get(18).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void aScannedProductLinkGivesThatProduct() throws Exception {
        new QRCodeHandler(57, messenger, context, "https://demo-store.example/products/wool-scarf?variant=4006", new Bundle()).start();
        await(57);

        assertTrue(replies.get(57).getBoolean("REQUEST_STATUS"));
        assertEquals("Wool Scarf", titles(list(replies.get(57), R.string.product_list)));
    }
}
