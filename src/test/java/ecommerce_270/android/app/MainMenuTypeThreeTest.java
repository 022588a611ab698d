package ecommerce_270.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.ServiceTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce_270.android.app.activities.ProductActivity;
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

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtListHeader)).getText().toString();
    }

    @Test
    public void theShopsCategoriesAreListedAndOpen() throws Exception {
        Intent start = new Intent(app, MainMenuTypeThree.class)
                .putExtra("feature_json", "{\"app_feature_id\":\"11\",\"feature_name\":\"Shop\"}");
        MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class, start).setup().get();
        RecyclerView list = menu.findViewById(R.id.main_menu_recyclerView);
        ServiceTestSupport.runUntil(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Summer", row(list, 0));
        assertEquals("Classic Tee", row(list, 2));
        assertEquals("Outerwear", row(list, 3));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent summer = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), summer.getComponent().getClassName());
        assertEquals("Summer canvas", ((CategoryModel) summer.getSerializableExtra(app.getString(R.string.categorymodel)))
                .getSubCategories().get(0).getCategory_name());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ProductActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
