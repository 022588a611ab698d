/*
 * Checks FilterFetcher, which asks the back end for the shop's filters and emits them as a
 * FilterModel list through an Observable. setUp calls server.backEnd and sets the app key and code
 * version in AppConfig.config. fetch passes only a context, the appDetails JSON and an optional
 * category, then blocks for the first emission. The cases cover the whole shop, one category
 * narrowing the values, an error answer and a cleared base-URL preference file.
 */
package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.common.StandInServer;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

@RunWith(RobolectricTestRunner.class)
public class FilterFetcherTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject appDetails;

    @Before
    public void setUp() throws Exception {
        server.backEnd(context);
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setApp_key("app-key");
        AppConfig.config.setCode_version("1");
        appDetails = new JSONObject().put("api_key", "api-key").put("app_id", "270");
    }

    private ArrayList<FilterModel> fetch(CategoryModel category) {
        // blockingFirst rethrows an error from the Observable as a RuntimeException, which
        // anErrorAnswerFails relies on.
        return new FilterFetcher(null, context, appDetails, category, "", null).fetchFilters().blockingFirst();
    }

    /**
     * Joins the filter's value strings with single spaces, so a whole list compares as one line
     * such as "Shirts Jackets Accessories".
     */
    private static String values(FilterModel filter) {
        StringBuilder text = new StringBuilder();
        for (FilterValueModel value : filter.getValues()) {
            text.append(value.getValue()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void theShopsFiltersWithTheirValuesAndPriceBands() {
        ArrayList<FilterModel> filters = fetch(null);

        assertEquals(4, filters.size());
        assertEquals("Type", filters.get(0).getName());
        assertEquals("Shirts Jackets Accessories", values(filters.get(0)));
        FilterValueModel red = filters.get(1).getValues().get(0);
        assertEquals("#d32f2f", red.getDisplay_view());
        // prices 12 to 80 in three bands of ceil(68 / 3) = 23
        assertEquals("app_product_price", filters.get(3).getId());
        // The top band ends at 81, one past the highest price of 80, because three bands of 23
        // cover 69 while the span is only 68.
        assertEquals("12.0__35.0 35.0__58.0 58.0__81.0", values(filters.get(3)));
    }

    @Test
    public void aCategoryKeepsOnlyItsProductsValues() {
        CategoryModel outerwear = new CategoryModel();
        outerwear.setCategory_id("5002");

        ArrayList<FilterModel> filters = fetch(outerwear);

        // no colour among the outerwear, so that filter is left out
        assertEquals(3, filters.size());
        // With Color gone, Size moves up to index 1, and the price bands stay last, giving three
        // filters.
        assertEquals("Jackets Accessories", values(filters.get(0)));
        assertEquals("Size", filters.get(1).getName());
    }

    @Test
    public void anErrorAnswerFails() {
        // With an empty app key the back end answers with an error, which reaches the test as a
        // RuntimeException out of blockingFirst.
        AppConfig.config.setApp_key("");
        assertThrows(RuntimeException.class, () -> fetch(null));
    }

    @Test
    public void withNoBackEndAddressTheFetchFails() {
        // Clearing the BaseUrlPreference file removes the back-end address the fetch needs.
        context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().clear().commit();

        // test().assertError checks for an error event without throwing, unlike the blockingFirst
        // in fetch.
        new FilterFetcher(null, context, appDetails, null, "", null).fetchFilters().test().assertError(Throwable.class);
    }
}
