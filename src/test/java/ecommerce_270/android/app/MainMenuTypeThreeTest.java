/*
 * Opens MainMenuTypeThree for a Shop feature and checks that the shop's navigation appears as list
 * rows whose taps start the right screens. setUp clears AppConfig.config, stores a shop record for
 * the server's host and registers the app's service before any menu is built. openMenu waits for
 * the adapter and idles the main looper so rows are bound before tests read them. tap clicks a
 * row, asserts which activity was asked for, and builds that activity from the recorded Intent, so
 * tests can walk down level by level.
 */
package ecommerce_270.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.ServiceTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce_270.android.app.activities.ProductActivity;
import ecommerce_270.android.app.activities.ProductDetailsActivity;
import ecommerce_270.android.app.activities.SubCategoryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;

/** The main menu on the shop's navigation (request 4 through the app's service). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTypeThreeTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppConfig.config = new ClientBasicInfo();
        ShopTestSupport.freshUtility(app).storeEcomm(ShopTestSupport.ecomm(server.host(), new JSONObject())
                .put("proxy_url", "/apps/shopcraft"));
        ServiceTestSupport.registerService(app);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * idle the main looper before reading rows.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtListHeader)).getText().toString();
    }

    private MainMenuTypeThree openMenu() throws InterruptedException {
        Intent start = new Intent(app, MainMenuTypeThree.class)
                .putExtra("feature_json", "{\"app_feature_id\":\"11\",\"feature_name\":\"Shop\"}");
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class, start).setup().get();
        RecyclerView list = menu.findViewById(R.id.main_menu_recyclerView);
        // The adapter only appears once the navigation has arrived, so this polls rather than
        // reading the list straight away.
        ServiceTestSupport.runUntil(() -> list.getAdapter() != null);
        // Idling the main looper lets the RecyclerView lay out and bind its rows before row()
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Taps a row of the list and starts the screen that the tap asks for. */
    private static <T extends Activity> T tap(Activity from, RecyclerView list, int position, Class<T> screen) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the Intent is taken
        // from the shadow and the next screen is built by hand.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theShopsCategoriesAreListedAndOpen() throws Exception {
        MainMenuTypeThree menu = openMenu();
        RecyclerView list = menu.findViewById(R.id.main_menu_recyclerView);

        // Only top-level categories become rows: five of them, with children not flattened into
        // the list.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Summer", row(list, 0));
        assertEquals("Classic Tee", row(list, 2));
        assertEquals("Outerwear", row(list, 3));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent summer = shadowOf(menu).getNextStartedActivity();
        // A category with children opens SubCategoryActivity, passing the whole CategoryModel as a
        // Serializable extra.
        assertEquals(SubCategoryActivity.class.getName(), summer.getComponent().getClassName());
        assertEquals("Summer canvas", ((CategoryModel) summer.getSerializableExtra(app.getString(R.string.categorymodel)))
                .getSubCategories().get(0).getCategory_name());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The top-level Outerwear row at position 3 opens the product list directly.
        assertEquals(ProductActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The web-page row opens the page with ACTION_VIEW, adding browsingOnApp=true to its
        // address.
        assertEquals("https://demo-store.example/pages/about-us?browsingOnApp=true", page.getDataString());
    }

    @Test
    public void aSubcategoryWithoutChildrenListsItsProducts() throws Exception {
        MainMenuTypeThree menu = openMenu();
        // Row 1 has children; its first child is Outerwear.
        SubCategoryActivity winter = tap(menu, menu.findViewById(R.id.main_menu_recyclerView), 1,
                SubCategoryActivity.class);
        RecyclerView children = winter.findViewById(R.id.sub_category_recyclerView);
        assertEquals("Outerwear", row(children, 0));

        // Tapping the childless Outerwear child opens SubCategoryActivity again, and this time it
        // shows a product list.
        SubCategoryActivity outerwear = tap(winter, children, 0, SubCategoryActivity.class);
        RecyclerView products = outerwear.findViewById(R.id.product_list_recyclerView);
        // Products arrive asynchronously, so this waits for the adapter and then idles the looper
        // to bind the rows.
        ServiceTestSupport.runUntil(() -> products.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Two products are listed, with Denim Jacket first.
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("Denim Jacket", ((TextView) products.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_product_title)).getText().toString());
    }

    @Test
    public void aProductLinkShowsTheProductsPrice() throws Exception {
        MainMenuTypeThree menu = openMenu();
        // Row 2 is a product link, so the tap opens ProductDetailsActivity directly.
        ProductDetailsActivity tee = tap(menu, menu.findViewById(R.id.main_menu_recyclerView), 2,
                ProductDetailsActivity.class);
        TextView price = tee.findViewById(R.id.product_details_price);
        // The price view starts empty and is filled once the product's details arrive.
        ServiceTestSupport.runUntil(() -> price.getText().length() > 0);
        // 20 is the tee's first variant price, shown as "$20.00".
        assertEquals("$20.00", price.getText().toString());
    }
}
