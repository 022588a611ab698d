/*
 * Binds a list of category models to clickable rows in a RecyclerView and, on a tap, sends the
 * user to a screen chosen from the tapped category's contents and type. Creating a row inflates
 * one layout and builds a CategoryViewHolder that forwards item clicks to a CategoryClickListener.
 * Binding fills the row's text and installs a fresh listener that picks the destination. Each
 * navigation path also sends a category-click analytics event, and the webview path first sends a
 * screen-view event before opening a Custom Tab. Failures during binding or clicks are reported
 * through ErrorReportTask instead of being thrown.
 */
package ecommerce_270.android.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import ecommerce_270.android.app.R;
import ecommerce_270.android.app.activities.ProductActivity;
import ecommerce_270.android.app.activities.ProductDetailsActivity;
import ecommerce_270.android.app.activities.SubCategoryActivity;
import ecommerce_270.android.app.utils.AppDetails;
import ecommerce_270.android.app.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

public class CategoryListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied; its size is the item count and positions index straight into
     * it, so a change to it needs a matching notify call to keep the rows in step.
     */
    private ArrayList<CategoryModel> categories;
    /**
     * Used for string resources and starting activities, and cast to Activity for the transition
     * and the Custom Tab launch, so it must be an Activity.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder categoryViewHolder, final int position) {
        // The cast holds because createCategoryHolder builds a CategoryViewHolder for every view
        // type.
        bindCategory((CategoryViewHolder)categoryViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is passed along but not used, because getItemViewType is not overridden and
        // every row shares one layout.
        return createCategoryHolder(viewGroup, viewType);
    }

    public CategoryListAdapter(Context context, ArrayList<CategoryModel>  list) {
        this.context = context;
        this.categories = list;
    }

    public  CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        View categoryView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_group_recycle, parent, false);

        return  new CategoryViewHolder(categoryView);
    }

    /**
     * Fills one row and installs a click listener that captures the category at this position; the
     * whole body runs in a try, so a bad model is reported instead of crashing the bind.
     */
    public void bindCategory(CategoryViewHolder categoryHolder, int position) {
        try {

            final CategoryModel category = categories.get(position);
            final String categoryName = category.getCategory_name();
            final String categoryParentId = category.getParent_id();

            AppDetails appDetails = AppDetails.getInstance(context);
            // Only the first row hides the shadow view; the else branch is needed because holders
            // are recycled, and a holder that once showed row 0 would otherwise stay hidden.
            if (position == 0) {
                categoryHolder.shadowText.setVisibility(View.GONE);
            } else {
                categoryHolder.shadowText.setVisibility(View.VISIBLE);
            }

            // Category names are rendered as HTML, so tags and entities in a name become styled
            // text.
            categoryHolder.headerText.setText(Html.fromHtml(categoryName));
            // A new listener replaces the previous one on each bind, so a recycled holder never
            // routes to the category it showed before.
            categoryHolder.setClickListener(new CategoryClickListener() {
                @Override
                public void onItemClick(View caller, int position, boolean isLongClick) {
                    CommonFunctions appFunctions = CommonFunctions.getInstance(context);
                    // The type is compared with resource strings below; if it or the parent id is
                    // null, the comparison throws inside the try and the tap ends in an error
                    // report with no navigation.
                    String categorytype = category.getCategoryType();
                    try {
                        AppLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + category.getCategory_name());

                        Intent subCategoryIntent;
                        // A category with at least one subcategory opens the subcategory screen
                        // whatever its type; only leaf categories reach the type checks.
                        if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {

                            subCategoryIntent = new Intent(context, SubCategoryActivity.class);
                            // "ID" carries the list position here, while the product-list branch
                            // puts the category id under the same key.
                            subCategoryIntent.putExtra("ID", position);
                            subCategoryIntent.putExtra(context.getString(R.string.title), category.getCategory_name());
                            subCategoryIntent.putExtra(context.getString(R.string.categorymodel), categories.get(position));
                            context.startActivity(subCategoryIntent);
                            trackCategoryClick(category, null);

                        } else {

                            // Leaf routing: type category with parent "-1" opens the product list,
                            // type category with any other parent opens the subcategory screen,
                            // type product opens product details, type webview opens a Custom Tab,
                            // and any other type opens nothing.
                            if (categorytype.equalsIgnoreCase(context.getString(R.string.category))) {
                                if (categoryParentId.equalsIgnoreCase("-1")) {

                                    Intent productListIntent = new Intent(context, ProductActivity.class);
                                    productListIntent.putExtra("ID", category.getCategory_id());
                                    productListIntent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                    productListIntent.putExtra(context.getString(R.string.categorymodel), category);
                                    context.startActivity(productListIntent);
                                    trackCategoryClick(category, null);

                                } else{
                                    subCategoryIntent = new Intent(context, SubCategoryActivity.class);
                                    subCategoryIntent.putExtra("ID", position);
                                    subCategoryIntent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                    subCategoryIntent.putExtra(context.getString(R.string.categorymodel), categories.get(position));
                                    context.startActivity(subCategoryIntent);

                                    trackCategoryClick(category, null);

                                }

                            } else if (categorytype.equalsIgnoreCase(context.getString(R.string.product))) {

                                try {
                                    // The category is converted into a ProductModel so the details
                                    // screen gets the same "TAG" extra as a tap in the product
                                    // grid; a failed conversion is caught just below and reported.
                                    ProductModel model = appDetails.toProductModel(category);
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", model);
                                    intent.putExtra("ID", 0);
                                    context.startActivity(intent);
                                    trackCategoryClick(category, null);

                                } catch (Exception e) {
                                    new ErrorReportTask(context, e, context.getString(R.string.app_id), context.getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                                }

                            } else if (categorytype.equalsIgnoreCase(context.getString(R.string.webview))) {

                                try {
                                    // For webview categories the tags field holds the URL to open.
                                    String url = category.getTags();

                                    // Both analytics events go out before the URL check, so an
                                    // empty URL still counts as a click even though nothing opens.
                                    trackScreenView(context.getString(R.string.tag_analytics_webview));
                                    trackCategoryClick(category, null);

                                    if (TextUtils.isEmpty(url) == false) {
                                        // The URL passes through appendBrowsingFlag before
                                        // parsing, so the opened address can differ from the
                                        // stored tags value.
                                        url = appFunctions.appendBrowsingFlag(url);
                                        Uri uri = Uri.parse(url);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                        // The toolbar takes the app header background color, and
                                        // the back-arrow drawable becomes the close icon, with the
                                        // page title and the default share item shown.
                                        int color = appFunctions.getHeaderBgColor();
                                        builder.setToolbarColor(color);
                                        builder.setShowTitle(true);

                                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow);
                                        builder.setCloseButtonIcon(icon);
                                        builder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        // launchUrl needs an Activity, so this cast requires
                                        // context to be one.
                                        customTabsIntent.launchUrl((Activity) context, uri);
                                    }

                                } catch (Exception e) {

                                    new ErrorReportTask(context, e, context.getString(R.string.app_id), context.getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                                }

                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                    }

                    ((Activity)context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }
            });

        } catch (Exception e) {
            // Catches failures from reading the model or setting row views; the row keeps whatever
            // the holder last showed.
            new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check, so categories must be non-null from construction on.
        return categories.size();
    }

    /**
     * Holds the row's two text views and a listener slot; clicks on the whole item view go to
     * whatever listener the last bind set.
     */
    public class CategoryViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headerText;
        private CategoryClickListener clickListener;
        private TextView shadowText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.txtListHeader);
            shadowText = itemView.findViewById(R.id.textview_shadow);
            // The holder itself handles the item view's clicks, so each bind can swap the listener
            // without touching the view.
            itemView.setOnClickListener(this);
        }

        public void setClickListener(CategoryClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Taps that arrive before any listener is set are ignored.
            if (this.clickListener!=null) {
                // getPosition supplies the holder's current position, and the long-click flag
                // passed from here is always false.
                this.clickListener.onItemClick(view, getPosition(), false);
            }
        }
    }

    public interface CategoryClickListener {

        public void onItemClick(View caller, int position, boolean isLongClick);
    }

    /**
     * Sends a screen view analytics event.
     *
     * @param screenName name of the screen to report
     */

    private void trackScreenView(String screenName) {
        try {

            CommonFunctions appFunctions= CommonFunctions.getInstance(context);
            JSONObject gaEventPropertyJson=new JSONObject();
            // Puts the screen name in as the feature and the screens tag in as the action, adds a
            // platform macro map, and passes both to sendGoogleAnalytics.
            gaEventPropertyJson.put(context.getString(R.string.tag_analytics_feature_name),screenName);
            gaEventPropertyJson.put(context.getString(R.string.tag_analytics_action),context.getString(R.string.tag_analytics_screens));

            HashMap<String,Object> gaMacrosJsonMap=new HashMap<>();
            gaMacrosJsonMap.put(context.getString(R.string.tag_analytics_macro_platform),context.getString(R.string.tag_analytics_macro_value_platform));
            appFunctions.sendGoogleAnalytics(gaMacrosJsonMap,gaEventPropertyJson);

        } catch (Exception e) {
            // This handler reports with the configured app id and an empty key, while the other
            // handlers in this class read the app id and key from resources.
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "",this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends one analytics event naming the clicked category; every call in this class passes null
     * for parentCategory, so only the category id and name go into the map and the action is the
     * category-click one.
     */
    private void trackCategoryClick(CategoryModel category, CategoryModel parentCategory){
        try {

            CommonFunctions appFunctions= CommonFunctions.getInstance(context);
            HashMap<String,Object> fbPropertyMap=new HashMap<>();
            fbPropertyMap.put(context.getString(R.string.tag_analytics_macro_category_id), category.getCategory_id());
            fbPropertyMap.put(context.getString(R.string.tag_analytics_macro_category_name), category.getCategory_name());
            if(parentCategory!=null){
                // When a parent is given, the first entry of its subcategory list is reported as
                // the subcategory, so that list must be non-empty.
                CategoryModel subCtg = parentCategory.getSubCategories().get(0);
                fbPropertyMap.put(context.getString(R.string.tag_analytics_macro_sub_category_id),subCtg.getCategory_id());
                fbPropertyMap.put(context.getString(R.string.tag_analytics_macro_sub_category_name),subCtg.getCategory_name());
            }

            JSONObject gaEventPropertyJson=new JSONObject();
            gaEventPropertyJson.put(context.getString(R.string.tag_analytics_feature_name),context.getString(R.string.tag_analytics_category));
            if(parentCategory!=null){
                gaEventPropertyJson.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            }
            else{
                gaEventPropertyJson.put(context.getString(R.string.tag_analytics_action),context.getString(R.string.action_category_click));
            }
            // The property map and the JSON event are handed to sendAnalyticsEvents together in
            // one call.
            appFunctions.sendAnalyticsEvents(fbPropertyMap,gaEventPropertyJson);

            if(FacebookSdk.isInitialized()){
            }

        }catch (Exception e) {
            // Analytics failures are reported and swallowed, so the navigation that already
            // started is not affected.
            new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }
}
