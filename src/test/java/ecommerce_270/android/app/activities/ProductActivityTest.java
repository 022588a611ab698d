/*
 * Opens ProductActivity for a Summer category built in the test, waits for the app's service to
 * load its products into the recycler view, and reads titles and prices from the view holders.
 * setUp sets a currency format, stores an ecomm config with list filters shown and keyed by
 * collection_id, and registers the service. The filter test goes from the list's filter menu item
 * to FilterActivity2 and back: it captures the intent started for a result, builds the filter
 * screen from it, and applies a choice. It then hands the result back with receiveResult so the
 * list reloads.
 */
package ecommerce_270.android.app.activities;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.ServiceTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce_270.android.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;

/** A category's products (request 5) and its filters (request 33), through the app's service. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.backEnd(app);
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setApp_key("app-key");
        AppConfig.config.setCode_version("1");
        // The currency format gets "$" in front of the app's format string, which is why prices
        // read as "$20.00".
        AppConfig.config.setCurrency_format("$" + app.getString(R.string.plobal_currency_format));
        JSONObject filters = new JSONObject().put("show", true).put("collections_key", "collection_id");
        // Filters are shown and keyed by collection_id; the filter test depends on this config.
        ShopTestSupport.freshUtility(app).storeEcomm(ShopTestSupport.ecomm(server.host(),
                new JSONObject().put("plp", new JSONObject().put("filters", filters))));
        ServiceTestSupport.registerService(app);
    }

    /** The Summer collection's product list, once its products are shown. */
    private ProductActivity openSummer() throws InterruptedException {
        CategoryModel summer = new CategoryModel();
        // The same id, 5001, is also passed as the "ID" extra.
        summer.setCategory_id("5001");
        summer.setCategory_name("Summer");
        summer.setCategoryType("category");
        summer.setParent_id("-1");
        summer.setHandle("summer");
        summer.setSortOrder("manual");
        Intent intent = new Intent(app, ProductActivity.class).putExtra("ID", "5001")
                .putExtra(app.getString(R.string.title), "Summer").putExtra(app.getString(R.string.categorymodel), summer);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.product_list_recyclerView);
        // The adapter is set only once products arrive; idling then binds the view holders so
        // findViewHolderForAdapterPosition finds them.
        runUntil(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(RecyclerView list, int position, int id) {
        TextView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // Hidden fields read as "", so the tote, which has no compare-at price, shows an empty MRP
        // and an empty discount.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void theCategorysProductsAreShownWithPricesAndDiscounts() throws Exception {
        RecyclerView list = openSummer().findViewById(R.id.product_list_recyclerView);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Classic Tee", text(list, 0, R.id.txt_product_title));
        assertEquals("$20.00", text(list, 0, R.id.txt_price_discounted));
        assertEquals("$25.00", text(list, 0, R.id.txt_price_mrp));
        // The discount is taken from the two prices: (25 - 20) / 25 = 0.20, shown as "20% off".
        assertEquals("20% off", text(list, 0, R.id.txt_discount_percent));
        assertEquals("Canvas Tote", text(list, 1, R.id.txt_product_title));
        assertEquals("$12.00", text(list, 1, R.id.txt_price_discounted));
        assertEquals("", text(list, 1, R.id.txt_price_mrp));
        assertEquals("", text(list, 1, R.id.txt_discount_percent));
    }

    @Test
    public void theFiltersChosenAreAppliedToTheList() throws Exception {
        ProductActivity activity = openSummer();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result. Its intent carries Summer's filters and is
        // reused both to build the screen and to hand the result back.
        ShadowActivity.IntentForResult forFilters = shadowOf(activity).getNextStartedActivityForResult();
        FilterActivity2 filters = Robolectric.buildActivity(FilterActivity2.class, forFilters.intent).setup().get();
        ListView values = filters.findViewById(R.id.filter2_category_values_lv);
        // The filter values arrive asynchronously, so the test waits for the adapter before
        // filling the rows.
        runUntil(() -> values.getAdapter() != null);
        shadowOf(values).populateItems();
        // the Summer collection's types: Shirts, Accessories
        TextView accessories = values.getChildAt(1).findViewById(R.id.filter2_category_values_item_text_tv);
        assertEquals("Accessories", accessories.getText().toString());

        values.getChildAt(1).performClick();
        filters.findViewById(R.id.filter2_apply_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // receiveResult delivers the filter screen's RESULT_OK intent to the product screen as the
        // answer to its request.
        shadowOf(activity).receiveResult(forFilters.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());

        RecyclerView list = activity.findViewById(R.id.product_list_recyclerView);
        // The reload with Accessories chosen leaves one product, so the test waits until the count
        // drops to 1.
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Canvas Tote", text(list, 0, R.id.txt_product_title));
    }
}
