/*
 * Drives FilterActivity2 under Robolectric with filters fetched through FilterFetcher from the
 * StandInServer back end, then clicks rows of its two list views and reads the result intent that
 * Apply sets. The category list is filter2_category_lv and the values of the category on show are
 * in filter2_category_values_lv. open passes the filter list to the activity in an intent extra.
 * row fills a ListView's children before taking one by position, and every click and read in the
 * tests goes through it. The tests cover the count badge, which values stay enabled, Clear all,
 * single-select filters and the discard question on Back.
 */
package ecommerce_270.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce.plobalapps.shopify.loaders.FilterFetcher;
import ecommerce_270.android.app.R;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/** The filter screen given the filters chosen so far (as the product list opens it a second time). */
@RunWith(RobolectricTestRunner.class)
public class FilterActivity2Test {

    /**
     * As a JUnit rule the server is set up around each test; setUp then hands it the application
     * through backEnd before anything is fetched.
     */
    @Rule
    public final StandInServer server = new StandInServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.backEnd(app);
        // AppConfig.config is static and shared, so each test gets a new instance and no key or
        // version carries over from an earlier test.
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setApp_key("app-key");
        AppConfig.config.setCode_version("1");
    }

    /** The shop's filters (Type: Shirts, Jackets, Accessories first). */
    private ArrayList<FilterModel> filters() throws Exception {
        JSONObject appDetails = new JSONObject().put("api_key", "api-key").put("app_id", "270");
        // blockingFirst waits for the first list the fetch emits, so the filters are complete
        // before any activity is opened with them.
        return new FilterFetcher(null, app, appDetails, null, "", null).fetchFilters().blockingFirst();
    }

    private FilterActivity2 open() throws Exception {
        return open(filters());
    }

    private FilterActivity2 open(ArrayList<FilterModel> filters) {
        // The activity reads its starting filters from the extra under R.string.list, the same key
        // Apply writes its result under.
        Intent intent = new Intent(app, FilterActivity2.class).putExtra(app.getString(R.string.list), filters);
        // setup() takes the activity through create, start and resume, so its lists have views to
        // click.
        return Robolectric.buildActivity(FilterActivity2.class, intent).setup().get();
    }

    /** The Type filter made single-select, as a shop may set it. */
    private ArrayList<FilterModel> singleSelectType() throws Exception {
        ArrayList<FilterModel> filters = filters();
        // Index 0 is Type; with its type set to "single", its values are chosen with the radio
        // button that tapRadio clicks.
        filters.get(0).setType("single");
        return filters;
    }

    /** Applies, and gives the labels of the Type values returned as chosen. */
    private List<String> appliedTypes(FilterActivity2 activity) {
        activity.findViewById(R.id.filter2_apply_tv).performClick();
        // The returned list carries the same filters, with each chosen value marked through
        // isRequired.
        ArrayList<FilterModel> filters = (ArrayList<FilterModel>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(app.getString(R.string.list));
        List<String> chosen = new ArrayList<>();
        for (FilterValueModel value : filters.get(0).getValues()) {
            if (value.isRequired()) {
                chosen.add(value.getLabel());
            }
        }
        return chosen;
    }

    private static void tapRadio(Activity activity, int position) {
        row(activity, R.id.filter2_category_values_lv, position)
                .findViewById(R.id.filter2_category_values_item_select_rb).performClick();
    }

    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // Robolectric does not lay out list items by itself; populateItems creates the child views
        // so getChildAt can return a row.
        shadowOf(listView).populateItems();
        return listView.getChildAt(position);
    }

    private static String badge(Activity activity) {
        TextView count = row(activity, R.id.filter2_category_lv, 0).findViewById(R.id.filter2_category_item_count_tv);
        // A hidden count reads as "", so an empty badge means no value of the first category is
        // chosen.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void aChosenValueIsReturnedOnApply() throws Exception {
        FilterActivity2 activity = open();
        // With Type shown first, row 1 of the values list is Jackets (Shirts, Jackets,
        // Accessories).
        assertEquals("Jackets", ((TextView) row(activity, R.id.filter2_category_values_lv, 1)
                .findViewById(R.id.filter2_category_values_item_text_tv)).getText().toString());

        // Choosing Jackets makes the badge on category row 0 read "1".
        row(activity, R.id.filter2_category_values_lv, 1).performClick();
        assertEquals("1", badge(activity));
        // the Size filter keeps the jacket's sizes (M, L) enabled, not the tee's S
        ListView categories = activity.findViewById(R.id.filter2_category_lv);
        // Switches to the third category, Size. Its rows are S, M and L, and only M and L stay
        // enabled because they are the chosen jacket's sizes.
        categories.performItemClick(row(activity, R.id.filter2_category_lv, 2), 2, 2);
        List<Boolean> enabled = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            enabled.add(row(activity, R.id.filter2_category_values_lv, i).isEnabled());
        }
        assertEquals(Arrays.asList(false, true, true), enabled);
        activity.findViewById(R.id.filter2_apply_tv).performClick();

        // Apply with a choice finishes the screen with RESULT_OK and the filters in the result
        // intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<FilterModel> chosen = (ArrayList<FilterModel>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(app.getString(R.string.list));
        assertEquals(1, chosen.get(0).getSelectedValues().size());
        // getSelectedValues of Type holds exactly one value, and its value is "Jackets".
        assertEquals("Jackets", chosen.get(0).getSelectedValues().get(0).getValue());
    }

    @Test
    public void clearAllLeavesNothingToApply() throws Exception {
        FilterActivity2 activity = open();
        row(activity, R.id.filter2_category_values_lv, 0).performClick();
        activity.findViewById(R.id.filter2_clear_all_tv).performClick();

        assertEquals("", badge(activity));
        CheckBox box = row(activity, R.id.filter2_category_values_lv, 0).findViewById(R.id.filter2_category_values_item_select_cb);
        assertFalse(box.isChecked());
        activity.findViewById(R.id.filter2_apply_tv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSingleSelectValueListedBelowTheChosenOneCanBeChosen() throws Exception {
        ArrayList<FilterModel> filters = singleSelectType();
        FilterModel type = filters.get(0);
        FilterValueModel accessories = type.getValues().get(2);
        // A prior choice is set three ways at once: the value is marked required, added to the
        // selected values and counted as 1, as a returned list would have it.
        accessories.setRequired(true);
        type.getSelectedValues().add(accessories);
        type.setValues_selected_count(1);
        FilterActivity2 activity = open(filters);

        // Accessories is listed first, so Jackets is the third row
        tapRadio(activity, 2);

        // Single-select keeps just the new choice, so Accessories is dropped and Jackets alone
        // comes back.
        assertEquals(Arrays.asList("Jackets"), appliedTypes(activity));
    }

    @Test
    public void aSingleSelectValueChosenAfterClearAllIsTheOnlyOne() throws Exception {
        // Shirts (row 0) is chosen, then cleared, then Jackets (row 1) is chosen. The result holds
        // only Jackets, so Clear all left no earlier radio choice behind.
        FilterActivity2 activity = open(singleSelectType());
        tapRadio(activity, 0);
        activity.findViewById(R.id.filter2_clear_all_tv).performClick();
        tapRadio(activity, 1);

        assertEquals(Arrays.asList("Jackets"), appliedTypes(activity));
    }

    @Test
    public void backWithChangesAsksWhetherToDiscardThem() throws Exception {
        // With nothing changed, Back finishes at once without asking.
        FilterActivity2 unchanged = open();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        FilterActivity2 activity = open();
        row(activity, R.id.filter2_category_values_lv, 2).performClick();
        // After a change, Back keeps the screen open and shows the discard dialog instead.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.filter_discard_title), shadowOf(dialog).getTitle().toString());
        // The negative button discards the changes: the screen finishes with RESULT_OK but with no
        // filter list in the result.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the click queued before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra(app.getString(R.string.list)));
    }
}
