/*
 * Runs a two-pane screen for editing product filters: a left list of filter groups and a right
 * list of the selected group's values. The filter list comes from the launching intent and is
 * cloned as a snapshot. If the intent brings no filters, the list is requested from a bound
 * service once it connects, and the reply arrives on a message handler. Taps change the shared
 * FilterModel and FilterValueModel objects in place: the required flag, the selected-values list
 * and the selected count. Both adapters then redraw from those same objects. Switching groups
 * first recomputes which values stay enabled from the value mappings of selections in the other
 * groups. Apply returns the edited list as the result, while back or up compares against the
 * snapshot and may offer a discard dialog.
 */
package ecommerce_270.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import ecommerce_270.android.app.R;
import ecommerce_270.android.app.utils.AppDetails;
import ecommerce_270.android.app.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/**
 * Both adapters read the activity's filters and selectedCategory fields directly rather than
 * holding copies, so any change to either field must be followed by a new adapter or a
 * notifyDataSetChanged call.
 */
public class FilterActivity2 extends BaseActivity {
    private ListView categoryListView;
    private ListView valuesListView;
    private TextView clearAllView;
    private TextView applyView;
    private SearchView searchView;
    private Messenger messenger;
    private CategoryModel category;
    /**
     * The list being edited. It is changed in place by every tap, and on apply it is returned to
     * the caller under the R.string.list key.
     */
    private ArrayList<FilterModel> filters;
    /**
     * Clones made in readIntent, compared against by hasChanges and hasSelection. It stays null
     * when the filters come from the service instead of the intent.
     */
    private ArrayList<FilterModel> originalFilters;
    /**
     * Index into filters of the highlighted group. It starts at 0 to match the values adapter
     * built for filters.get(0) in onCreate.
     */
    private int selectedCategory = 0;
    private View valuesDivider;

    private TextView emptyView;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout;

    /**
     * Full-screen overlay shown while the service request is pending. Its click listener swallows
     * taps so the lists cannot be changed before data arrives.
     */
    private RelativeLayout transparentView;
    private RelativeLayout valuesTransparentView;
    private AppDetails appDetails;
    private CategoryAdapter categoryAdapter;

    private ValuesAdapter valuesAdapter;
    /**
     * Filter ids that updateEnabledValues leaves out of cross-filter enabling. It is filled in
     * loadExcludedFilters, which runs only after the service connects.
     */
    private ArrayList<String> excludedFilterIds;

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs on every resume, so each return to this screen is counted, not just the
        // first creation.
        trackScreenView();
    }

    private void trackScreenView() {
        // Builds a JSON payload whose keys and values all come from string resources and passes it
        // to the analytics call. Any failure is sent as an error report instead of being thrown
        // out of onResume.
        try {
            CommonFunctions myPlobalFunctions = CommonFunctions.getInstance(FilterActivity2.this);
            JSONObject parameters = new JSONObject();
            String tag = getString(R.string.tag_analytics_filter);
            parameters.put(getString(R.string.tag_analytics_feature_name), tag);
            parameters.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            myPlobalFunctions.sendGoogleAnalytics(null, parameters);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before readIntent because readIntent calls refreshCategories, which
        // toggles emptyView, topLayout and bottomLayout.
        setContentView(R.layout.activity_filter2);
        categoryListView = findViewById(R.id.filter2_category_lv);
        valuesListView = findViewById(R.id.filter2_category_values_lv);
        clearAllView = findViewById(R.id.filter2_clear_all_tv);
        clearAllView.setOnClickListener(clearAllListener);
        applyView = findViewById(R.id.filter2_apply_tv);
        emptyView = findViewById(R.id.ui_empty_textView);
        searchView = findViewById(R.id.filter2_category_values_searchView);
        valuesDivider = findViewById(R.id.filter2_category_values_divider);
        valuesTransparentView = findViewById(R.id.filter2_category_values_transparent_view);
        bottomLayout = findViewById(R.id.activity_filter2_listView_layout_bottom);
        topLayout = findViewById(R.id.activity_filter2_top_view);
        applyView.setOnClickListener(applyListener);

        transparentView = findViewById(R.id.filter2_transparent_view);
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so the views beneath stay untouched
            }
        });
        // The handler is created on the main thread here, so replies from the service are handled
        // on that thread's looper, where touching views is allowed.
        messenger = new Messenger(new ResponseHandler());

        appDetails = AppDetails.getInstance(this);

        // readIntent must run before the adapter setup below, because it is what fills filters and
        // creates the category adapter.
        readIntent(getIntent());

        try {
            // The first group is shown without a call to updateEnabledValues, so its values keep
            // whatever enabled flags they arrived with.
            if (filters != null && filters.size() > 0) {
                FilterModel selectedFilter = filters.get(0);
                valuesAdapter = new ValuesAdapter(selectedFilter);
                valuesListView.setAdapter(valuesAdapter);
            }
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Tapping the group that is already highlighted does nothing, so the current
                    // search text and scroll position of the values list are kept.
                    if (selectedCategory != position) {

                        FilterModel filter = filters.get(position);
                        // Enabled flags are recomputed before the new adapter is built, because
                        // updateEnabledValues can clear required flags and the adapter constructor
                        // sorts by those flags.
                        updateEnabledValues(filter);
                        valuesAdapter = new ValuesAdapter(filter);

                        valuesListView.setAdapter(valuesAdapter);
                        selectedCategory = position;
                        categoryAdapter.notifyDataSetChanged();
                        // Clears the search box so the newly chosen group starts with its full,
                        // unfiltered value list.
                        searchView.setQuery("", false);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        });

        valuesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    categoryAdapter.refreshItem(position);
                } catch (Exception e) {
                    new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }

            }
        });

        // Submitting returns false so the widget's default handling runs. Every edit to the text
        // refilters the current values adapter right away.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // valuesAdapter is null until some filters exist. Any exception raised while
                // filtering is dropped, and the list stays as it was.
                try {
                    valuesAdapter.filterValues(newText);
                } catch (Exception e) {

                }

                return true;
            }

        });

        // Runs once, after the layout is set, because it looks up child views inside the inflated
        // SearchView.
        styleSearchView();


    }

    View.OnClickListener clearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clearAllFilters already refreshes both adapters; this extra refresh is guarded
            // against a null values adapter.
            clearAllFilters();
            if (valuesAdapter != null)
                valuesAdapter.notifyDataSetChanged();
        }
    };


    View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            applyFilters();

        }
    };

    /**
     * Resets every value to unselected and enabled, sets every group count to 0 and empties each
     * selected list, all on the shared model objects. It also sets selectedPosition to -1 so a
     * single-select group has no earlier selection left to switch off on the next tap.
     */
    private void clearAllFilters() {
        try {
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    FilterModel filter = filters.get(i);
                    filter.setValues_selected_count(0);
                    if (filter.getValues() != null) {
                        for (int j = 0; j < filter.getValues().size(); j++) {
                            FilterValueModel filterValue = filter.getValues().get(j);
                            filterValue.setRequired(false);
                            filterValue.setIs_enabled(true);
                        }
                        // The selected list is cleared only for groups whose values list is
                        // non-null.
                        filter.getSelectedValues().clear();
                    }
                }
            }
            categoryAdapter.notifyDataSetChanged();
            valuesAdapter.selectedPosition = -1;
            valuesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    private void applyFilters() {
        // A selection present now or at entry both count. For example, if the screen opened with 2
        // values selected and the user cleared them, the count in originalFilters is still 2, so
        // the emptied list is returned and the caller learns the filters were removed.
        if (hasSelection()) {
            // networkHelper is inherited. When it reports no connection, the screen stays open,
            // shows a message and returns nothing.
            if (networkHelper.isConnected()) {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.list), filters);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else {
            // Nothing was selected before or now, so the caller gets a cancelled result with an
            // empty intent.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private boolean hasSelection() {
        // Only values_selected_count is checked, not the selected lists themselves.
        return hasAnySelected(filters) || hasAnySelected(originalFilters);
    }

    /**
     * Has two paths. With a snapshot, filters and originalFilters are walked by the same index,
     * which matches because readIntent clones them one-for-one in order. Without a snapshot, any
     * group with a count above 0 counts as a change. Any exception returns false, so attemptExit
     * then leaves without the dialog.
     */
    private boolean hasChanges() {
        try {
            if (originalFilters != null && originalFilters.size() > 0) {
                if (filters != null && filters.size() != 0) {
                    for (int i = 0; i < filters.size(); i++) {

                        FilterModel filter = filters.get(i);
                        FilterModel old_filter = originalFilters.get(i);

                        // Example: a group that had 2 values selected at entry and now has 1 is a
                        // change, whatever the values are.
                        if (filter.getValues_selected_count() != old_filter.getValues_selected_count())
                            return true;

                        ArrayList<FilterValueModel> selectedValues = filter.getSelectedValues();
                        ArrayList<FilterValueModel> old_selectedValues = old_filter.getSelectedValues();
                        // With equal counts, each selected value is looked up among the old
                        // selected values by getValue; one with no match counts as a change.
                        for (int j = 0; j < selectedValues.size(); j++) {
                            FilterValueModel val = selectedValues.get(j);
                            boolean exists = false;
                            for (int k = 0; k < selectedValues.size(); k++) {
                                FilterValueModel old_val = old_selectedValues.get(k);
                                if (val.getValue().equals(old_val.getValue())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists)
                                return true;
                        }
                    }
                } else
                    return false;
            } else {
                // Filters that came from the service have no snapshot, so the starting state is
                // taken to be "nothing selected".
                if (filters != null && filters.size() > 0) {
                    for (int i = 0; i < filters.size(); i++) {
                        FilterModel filter = filters.get(i);
                        if (filter.getValues_selected_count() > 0)
                            return true;
                    }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    private boolean hasAnySelected(ArrayList<FilterModel> filterModels) {

        // A null list counts as having no selection.
        if (filterModels != null) {
            for (FilterModel filterModel : filterModels) {
                if (filterModel.getValues_selected_count() != 0)
                    return true;
            }
        }

        return false;
    }

    private void readIntent(Intent intent) {

        try {
            // Without the list extra, filters stays null, and onServiceConnected will fetch the
            // filters instead.
            if (intent != null && intent.hasExtra(getString(R.string.list))) {
                filters = (ArrayList<FilterModel>) intent.getSerializableExtra(getString(R.string.list));
                // The category may be absent; it is only used later as part of the service
                // request.
                category = (CategoryModel) intent.getSerializableExtra(getString(R.string.categorymodel));

                originalFilters = new ArrayList<>();

                for (FilterModel f : filters) {
                    // Each entry is cloned into the snapshot that hasChanges and hasSelection
                    // compare against.
                    originalFilters.add((FilterModel) f.clone());
                }

                refreshCategories();
            }
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * With null or empty filters, the empty view is shown and both panes are hidden, and the
     * existing category adapter is left as it was. Otherwise a fresh adapter is attached, so the
     * rows reflect the current filters reference.
     */
    private void refreshCategories() {
        if (filters == null || filters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            categoryAdapter = new CategoryAdapter();
            categoryListView.setAdapter(categoryAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // toolbar is inherited. Setting the listener here sends the up arrow through the same
        // change check as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptExit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        attemptExit();
    }


    /**
     * With no changes, the screen returns RESULT_OK with an empty intent that carries no list,
     * then plays a slide-out animation. With changes, the discard dialog decides instead.
     */
    private void attemptExit() {
        try {
            if (hasChanges()) {
                showDiscardDialog();
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
                // Called right after finish so this exit uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity2, menu);
        return true;
    }

    private void styleSearchView() {
        // The close button and magnifier of the platform SearchView have no public R constants, so
        // their ids are resolved by name at runtime.
        int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(closeButtonId);
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        // The layout params are changed in place; the new 35 and 20 dimension sizes take effect on
        // the next layout pass.
        closeButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_35);
        closeButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_35);

        int searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        searchIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_20);
        searchIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No menu item is handled here; every selection goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per entry in filters. Rows are looked up by position, so getItem returns null and
     * getItemId returns 0.
     */
    public class CategoryAdapter extends BaseAdapter {

        private class CategoryViewHolder {
            TextView nameView;
            TextView countView;
        }

        @Override
        public int getCount() {
            // Reads the live filters list, so the count follows whatever list filters refers to
            // when the list asks.
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rebinds one on-screen row in place instead of redrawing the whole list. getChildAt is
         * indexed from the first visible row. For example, position 7 with first visible 5 gives
         * child 2.
         */
        private void refreshItem(int position) {
            try {
                // Passing the existing child in as convertView makes getView rewrite that row's
                // views directly, so the returned view can be ignored. A position that is off
                // screen gives a null child, and getView then fills a throwaway row that is never
                // shown.
                int firstListItemPosition = categoryListView.getFirstVisiblePosition();
                int indexInChild = position - firstListItemPosition;
                View parentView = categoryListView.getChildAt(indexInChild);
                categoryListView.getAdapter().getView(position, parentView, categoryListView);


            } catch (Exception e) {
                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            CategoryViewHolder holder;
            View view = convertView;
            if (view == null) {
                // Inflating with a null root ignores the layout params declared on the item
                // layout's root element.
                view = inflater.inflate(R.layout.filter_2_category_item, null);

                holder = new CategoryViewHolder();
                holder.countView = view.findViewById(R.id.filter2_category_item_count_tv);
                holder.nameView = view.findViewById(R.id.filter2_category_item_text_tv);
                view.setTag(holder);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }

            FilterModel filterModel = filters.get(position);
            int count = filterModel.getValues_selected_count();

            // INVISIBLE rather than GONE keeps the badge's space reserved, so group names line up
            // whether or not a count is shown.
            if (count > 0) {
                holder.countView.setText(String.valueOf(count));
                holder.countView.setVisibility(View.VISIBLE);
            } else
                holder.countView.setVisibility(View.INVISIBLE);


            // Group names are passed through Html.fromHtml, so markup or entities in them are
            // rendered rather than shown raw.
            if (!TextUtils.isEmpty(filterModel.getName())) {
                holder.nameView.setText(Html.fromHtml(filterModel.getName()));
            } else {
                holder.nameView.setText("");
            }
            int defaultColor = getResources().getColor(R.color.gray_icon);
            // Both branches set the background and the typeface, so a recycled row never keeps the
            // highlight of the row it last showed.
            if (selectedCategory == position) {
                view.setBackgroundColor(Color.WHITE);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.nameView.setTypeface(Typeface.DEFAULT);
                view.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            }


            return view;
        }

    }

    /**
     * Shows one group's values. visibleValues is a filtered and reordered list holding the same
     * objects as filter.getValues(), so toggling a row changes the shared model. A new adapter is
     * built whenever the group or the whole filter list changes.
     */
    public class ValuesAdapter extends BaseAdapter {

        private ArrayList<FilterValueModel> visibleValues;
        FilterModel filter;
        /**
         * For single-select groups, this is the getPosition() of the chosen value and is also used
         * as an index into filter.getValues(); -1 means no value is chosen. getView sets it
         * whenever it draws a required value.
         */
        int selectedPosition = -1;
        boolean multiSelect = true;

        public ValuesAdapter(FilterModel filter) {
            this.filter = filter;

            // Only type "single" gets radio-style selection; any other type gets checkboxes.
            if (filter.getType().equals("single")) {
                multiSelect = false;
            }

            visibleValues = new ArrayList<>();
            visibleValues.addAll(filter.getValues());
            // Sorting comes before the visibility check, and both run only once, at construction.
            sortSelectedFirst();
            updateSearchVisibility();
        }

        private void updateSearchVisibility() {
            // The search box appears only when the group has more than 10 values: 11 values show
            // it and 10 hide it. Typing does not call this again, so the box stays visible while
            // the search narrows the list.
            if (getCount() > 10) {
                valuesDivider.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
            } else {
                valuesDivider.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return visibleValues != null ? visibleValues.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            ValueViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.filter_2_category_values_item, null);

                holder = new ValueViewHolder();
                holder.checkBox = view.findViewById(R.id.filter2_category_values_item_select_cb);
                holder.labelView = view.findViewById(R.id.filter2_category_values_item_text_tv);
                holder.swatchView = view.findViewById(R.id.filter2_category_swatch_color_text_tv);
                holder.radioView = view.findViewById(R.id.filter2_category_values_item_select_rb);
                holder.swatchLayout = view.findViewById(R.id.filter2_category_swatch_color_text_Relative);
                view.setTag(holder);
            } else {
                holder = (ValueViewHolder) view.getTag();
            }

            try {
                // position indexes visibleValues, the filtered and sorted list, not
                // filter.getValues().
                final FilterValueModel filterValue = visibleValues.get(position);

                if (!TextUtils.isEmpty(filterValue.getLabel())) {
                    holder.labelView.setText(Html.fromHtml(filterValue.getLabel()));
                } else {
                    holder.labelView.setText("");
                }

                // display_view is parsed as a colour. Color.parseColor throws on a string it
                // cannot read, and the catch then hides the swatch.
                if (!TextUtils.isEmpty(filterValue.getDisplay_view())) {
                    try {
                        holder.swatchLayout.setVisibility(View.VISIBLE);
                        holder.swatchView.setBackgroundColor(Color.parseColor(filterValue.getDisplay_view()));
                    } catch (Exception e) {
                        holder.swatchLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.swatchLayout.setVisibility(View.GONE);
                }

                // In multi-select mode the checkbox mirrors the required flag. In single-select
                // mode the radio image shows the choice and the checkbox is hidden.
                if (multiSelect) {
                    holder.radioView.setVisibility(View.GONE);
                    holder.checkBox.setChecked(filterValue.isRequired());
                    if (filterValue.isRequired())
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                    else
                        holder.labelView.setTypeface(Typeface.DEFAULT);
                } else {
                    holder.radioView.setVisibility(View.VISIBLE);
                    if (filterValue.isRequired()) {
                        holder.labelView.setTypeface(Typeface.DEFAULT_BOLD);
                        // The current choice is learned from the model as rows are drawn. This is
                        // how selectedPosition is set after a new adapter is built or after a
                        // clear.
                        selectedPosition = filterValue.getPosition();
                        holder.radioView.setImageResource(R.drawable.icon_address_selected);
                        holder.radioView.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.solid_style_background_color));
                    } else {
                        holder.labelView.setTypeface(Typeface.DEFAULT);
                        holder.radioView.setImageResource(R.drawable.circle_with_border_drawable);
                        holder.radioView.setColorFilter(ContextCompat.getColor(FilterActivity2.this, R.color.grid_background_color));
                    }
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Disabled values are dimmed to 0.3 alpha and return before any click listener is
                // attached in this pass.
                if (filterValue.isIs_enabled()) {
                    view.setEnabled(true);
                    holder.checkBox.setClickable(true);
                    view.setAlpha(1f);
                } else {
                    holder.checkBox.setClickable(false);
                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                    return view;
                }
                // A final copy is needed so the anonymous listeners below can use the holder.
                final ValueViewHolder finalHolder = holder;
                if (multiSelect) {
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Toggles the value, moves the group's count up or down by one
                                // through updateSelectionCount, which also redraws the group's
                                // badge, and keeps filter's selected list in step.
                                FilterValueModel clicked = visibleValues.get(position);
                                clicked.setRequired(!clicked.isRequired());
                                updateSelectionCount(selectedCategory, clicked.isRequired());
                                finalHolder.checkBox.setChecked(clicked.isRequired());

                                if (clicked.isRequired())
                                    filter.getSelectedValues().add(clicked);
                                else
                                    filter.getSelectedValues().remove(clicked);

                                // Rebinds the rows so the bold label follows the new state. Rows
                                // are not reordered until the next search or a new adapter.
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                            }


                        }
                    });
                } else {
                    finalHolder.radioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Tapping the value that is already chosen does nothing, so a
                                // single-select group cannot be switched to no choice from here.
                                if (filterValue.getPosition() == selectedPosition) return;


                                if (selectedPosition != -1) {
                                    // Example: with values at positions 0 to 3 and 1 chosen,
                                    // tapping 3 switches values[1] off and values[3] on, sets
                                    // selectedPosition to 3 and sets the count to 1.
                                    FilterValueModel previous = filter.getValues().get(selectedPosition);
                                    previous.setRequired(!previous.isRequired());
                                }
                                selectedPosition = filterValue.getPosition();

                                FilterValueModel clicked = visibleValues.get(position);
                                clicked.setRequired(!clicked.isRequired());

                                filter.setValues_selected_count(1);
                                // Redraws the group row so its badge shows 1.
                                categoryAdapter.refreshItem(selectedCategory);

                                filter.getSelectedValues().clear();
                                filter.getSelectedValues().add(clicked);

                                notifyDataSetChanged();
                            } catch (Exception e) {
                                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                            }


                        }
                    });
                }
                // A tap anywhere on the row runs the same steps as the checkbox or radio listener
                // above, so the whole row acts as the selection control.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (multiSelect) {
                                FilterValueModel clicked = visibleValues.get(position);
                                clicked.setRequired(!clicked.isRequired());
                                updateSelectionCount(selectedCategory, clicked.isRequired());
                                finalHolder.checkBox.setChecked(clicked.isRequired());

                                if (clicked.isRequired())
                                    filter.getSelectedValues().add(clicked);
                                else
                                    filter.getSelectedValues().remove(clicked);
                            } else {
                                if (filterValue.getPosition() == selectedPosition) return;


                                if (selectedPosition != -1) {
                                    FilterValueModel previous = filter.getValues().get(selectedPosition);
                                    previous.setRequired(!previous.isRequired());
                                }
                                selectedPosition = filterValue.getPosition();

                                FilterValueModel clicked = visibleValues.get(position);
                                clicked.setRequired(!clicked.isRequired());

                                filter.setValues_selected_count(1);
                                categoryAdapter.refreshItem(selectedCategory);

                                filter.getSelectedValues().clear();
                                filter.getSelectedValues().add(clicked);

                            }


                            // Called after either branch so every row redraws against the updated
                            // selection.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                        }


                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }

            return view;
        }

        public void filterValues(String newText) {
            // The visible list is rebuilt from the full value list each time, so making the query
            // shorter brings back values hidden earlier.
            visibleValues.clear();

            if (newText.length() == 0) {
                visibleValues.addAll(filter.getValues());
            } else {
                // Matching is a case-insensitive substring test on the label, in the default
                // locale. For example, "red" matches "Dark Red". An empty query shows every value.
                String text = newText.toLowerCase(Locale.getDefault());
                for (FilterValueModel value : filter.getValues()) {
                    if (value.getLabel().toLowerCase(Locale.getDefault()).contains(text)) {
                        visibleValues.add(value);
                    }
                }
            }
            sortSelectedFirst();
            notifyDataSetChanged();
        }

        /**
         * Reorders only when the group has a selection. Selected values move to the top, sorted by
         * label, and the rest keep their source order. Example: [Blue, Red*, Green*] becomes
         * [Green, Red, Blue].
         */
        private void sortSelectedFirst() {
            if (filter.getValues_selected_count() > 0) {
                ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
                ArrayList<FilterValueModel> nonSelectedValues = new ArrayList<>();
                for (FilterValueModel v : visibleValues) {
                    if (v.isRequired()) {
                        selectedValues.add(v);
                    } else
                        nonSelectedValues.add(v);
                }
                visibleValues.clear();
                visibleValues.addAll(sortByLabel(selectedValues));
                visibleValues.addAll(nonSelectedValues);
            }
        }

        private ArrayList<FilterValueModel> sortByLabel(ArrayList<FilterValueModel> filterValueModels) {
            Collections.sort(filterValueModels, new Comparator<FilterValueModel>() {
                @Override
                public int compare(FilterValueModel m1, FilterValueModel m2) {
                    // String.compareTo is case-sensitive, so uppercase labels sort before
                    // lowercase ones: "Zinc" comes before "amber".
                    return m1.getLabel().compareTo(m2.getLabel());
                }
            });

            return filterValueModels;
        }

        private class ValueViewHolder {
            CheckBox checkBox;
            TextView labelView;
            TextView swatchView;
            ImageView radioView;
            RelativeLayout swatchLayout;
        }
    }

    /**
     * Moves the count of filters[category] up by one, or down by one but never below 0, then
     * redraws that group's row so its badge matches. Callers pass selectedCategory, the group
     * whose values are on screen.
     */
    private void updateSelectionCount(int category, boolean required) {
        try {
            FilterModel filter = filters.get(category);
            if (required) {
                filter.setValues_selected_count(filter.getValues_selected_count() + 1);
            } else {
                if (filter.getValues_selected_count() > 0)
                    filter.setValues_selected_count(filter.getValues_selected_count() - 1);
            }
            categoryAdapter.refreshItem(category);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }

    }

    //handler to receive request responses from the service
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        /**
         * Message 33 is the reply to the request sent with the same id in onServiceConnected;
         * every other message goes to the default handling.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 33:
                    handleFilterResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {

        // Fetches only when no filters came with the intent. The overlay blocks input until
        // handleFilterResponse hides it.
        if (filters == null || filters.size() == 0) {
            Bundle bundle = new Bundle();
            // The app details are sent as a string, along with the category when the intent
            // provided one.
            bundle.putString("app_details", appDetails.getAppDetails().toString()); //Post data.
            if (category != null)
                bundle.putSerializable(getString(R.string.categorymodel), category);
            sendRequest(33, bundle);
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }

        Spanned title = Html.fromHtml(getString(R.string.title_activity_filter2));
        this.setToolbarTitle(title);

        // Loaded on every connect, so excludedFilterIds is null until the service first connects.
        loadExcludedFilters();
    }

    @Override
    public void sendRequest(int reqId, Bundle bundle) {
        // sendToService is inherited. Passing this screen's messenger routes the reply to
        // ResponseHandler.
        sendToService(reqId, bundle, messenger);
    }

    private void handleFilterResponse(Message msg) {
        try {
            AppLogger.log("FltPg-_handleFilterResponse");
            Bundle receivedBundle = msg.getData();
            boolean requestStatus = receivedBundle.getBoolean("REQUEST_STATUS");
            String tag = receivedBundle.getString("TAG");

            // Only a successful reply tagged with the list key replaces filters. No snapshot is
            // made from it, so hasChanges takes its no-snapshot path.
            if (requestStatus && tag.equalsIgnoreCase(getString(R.string.list))) {
                filters = (ArrayList<FilterModel>) receivedBundle.getSerializable(getString(R.string.list));


                if (filters != null && filters.size() > 0) {
                    FilterModel filterModel = filters.get(0);
                    // Uses the highlighted group when it is in range and falls back to index 0
                    // otherwise. For example, selectedCategory 3 with only 2 filters shows group
                    // 0.
                    if (filters.size() > selectedCategory)
                        filterModel = filters.get(selectedCategory);
                    valuesAdapter = new ValuesAdapter(filterModel);
                    valuesListView.setAdapter(valuesAdapter);
                }


            }
            // Runs even when the request failed, so the empty view appears if filters is still
            // empty, and both overlays come down either way.
            refreshCategories();
            transparentView.setVisibility(View.GONE);
            valuesTransparentView.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * The positive button goes through applyFilters, so the result may be a cancel, or the screen
     * may stay open when offline. The negative button returns RESULT_OK with no list. Since the
     * dialog is cancelable, the back key only closes it and the screen stays open.
     */
    private void showDiscardDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FilterActivity2.this);
            builder.setTitle(getString(R.string.filter_discard_title));
            builder.setMessage(getString(R.string.filter_discard_message));
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.apply_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyFilters();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.discard_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * Before a group is shown, keeps enabled only the values that every other non-excluded group
     * with a selection maps to. Example: Size has "M" selected, mapping Color to [c1, c2], and
     * Brand has "X" selected, mapping Color to [c2, c3]. Color then gets ids [c2], so only c2
     * stays enabled. Excluded groups are never narrowed and never narrow others.
     */
    private void updateEnabledValues(FilterModel filter) {

        if (excludedFilterIds.contains(filter.getId()))
            return;

        ArrayList<String> ids = null;
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                FilterModel current_filter = filters.get(i);

                if (current_filter.getId().equals(filter.getId()) || excludedFilterIds.contains(current_filter.getId()))
                    continue;

                if (current_filter.getValues_selected_count() > 0) {
                    Set<String> selected_ids = new HashSet<>();
                    for (int j = 0; j < current_filter.getSelectedValues().size(); j++) {
                        FilterValueModel value = current_filter.getSelectedValues().get(j);
                        HashMap<String, ArrayList<String>> mapping = value.getMapping();


                        // Within one group, the mappings of all its selected values are merged, so
                        // selecting more values in one group widens what it allows.
                        if (mapping != null && mapping.containsKey(filter.getId())) {

                            selected_ids.addAll(mapping.get(filter.getId()));

                        }
                    }

                    // An empty list left from an earlier group is replaced by this group's ids
                    // rather than intersected with them.
                    if (ids != null && ids.size() > 0) {
                        ArrayList<String> intersected_ids = new ArrayList<>();
                        for (String id : ids) {
                            if (selected_ids.contains(id))
                                intersected_ids.add(id);
                        }
                        ids.clear();
                        ids.addAll(intersected_ids);
                    } else {
                        ids = new ArrayList<>();
                        ids.addAll(selected_ids);
                    }
                }
            }
        }

        // A non-null but empty ids list disables every value and sets the count to 0. A null list
        // means no other group had a selection, and then every value is enabled.
        if (ids != null) {

            ArrayList<FilterValueModel> values = filter.getValues();
            ArrayList<FilterValueModel> selectedValues = filter.getSelectedValues();
            if (selectedValues != null)
                selectedValues.clear();

            for (int i = 0; i < values.size(); i++) {
                FilterValueModel v = values.get(i);

                boolean enabled = false;

                for (int j = 0; j < ids.size(); j++) {
                    String id = ids.get(j);
                    if (id.equals(v.getValue())) {
                        enabled = true;
                        break;
                    }
                }

                v.setIs_enabled(enabled);

                // A value that becomes disabled also loses its selection. The selected list and
                // the count are rebuilt from the values still required, so the group badge stays
                // accurate.
                if (!enabled) {
                    v.setRequired(false);
                } else if (v.isRequired()) {
                    selectedValues.add(v);
                }

            }
            filter.setValues_selected_count(selectedValues.size());
        } else {
            ArrayList<FilterValueModel> values = filter.getValues();
            for (int i = 0; i < values.size(); i++) {
                FilterValueModel v = values.get(i);
                v.setIs_enabled(true);
            }
        }
    }

    private void loadExcludedFilters() {
        try {
            excludedFilterIds = new ArrayList<>();
            // The preference holds a JSON array of filter ids. A missing or empty preference
            // leaves the list empty. A parse error is swallowed and keeps any ids read before it.
            String fields = preferences.getString(getString(R.string.dynamic_filters_exclude), "");

            if (!TextUtils.isEmpty(fields)) {
                JSONArray fieldsArray = new JSONArray(fields);
                if (fieldsArray.length() > 0) {
                    for (int i = 0; i < fieldsArray.length(); i++) {
                        excludedFilterIds.add(fieldsArray.getString(i));
                    }
                }
            }
        } catch (Exception e) {

        }

    }


}
