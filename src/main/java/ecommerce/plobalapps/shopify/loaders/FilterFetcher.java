package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

public class FilterFetcher {

    private JSONObject config;
    private Messenger messenger = null;
    private Context context = null;
    private CategoryModel category;
    private String selectedFilters;
    private FilterModel filter;
    private CommonFunctions formatter;

    /**
     * Constructor of the Task to fetch Filter
     * @param messenger message to return
     * @param context access point of the task
     * @param config config of the app
     * @param category category object for which filter is to be fetched
     */
    public FilterFetcher(Messenger messenger, Context context, JSONObject config, CategoryModel category, String selectedFilters, FilterModel filter) {
        this.config = config;
        this.messenger = messenger;
        this.context = context;
        this.category = category;
        this.selectedFilters = selectedFilters;
        this.filter = filter;
        this.formatter = CommonFunctions.getInstance(this.context);
    }

    /**
     * To fetch the filter list
     */
    public Observable<ArrayList<FilterModel>> fetchFilters() {
        String apiKey = "";
        String appId = "";
        // If either key is missing, both headers fall back to whatever was read so far, possibly
        // empty strings.
        try {
            apiKey = config.getString("api_key");
            appId = config.getString("app_id");
        } catch (Exception ignore) {
        }

        /*Creating the body*/
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The same parameters are sent both in the query string and in the multipart body.
        builder.setType(MultipartBody.FORM).addFormDataPart("do", "get_filters").addFormDataPart("app_key", AppConfig.config.getApp_key());

        if (!TextUtils.isEmpty(selectedFilters)) {
            // get_for is only added with selected filters, so filter must be non-null whenever
            // selectedFilters is non-empty.
            builder.addFormDataPart("filters", selectedFilters).addFormDataPart("get_for", filter.getId());
        }
        /*Appending base url*/
        String url = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");

        // With no stored base URL there is no address to ask, and the returned source only fails.
        if (!TextUtils.isEmpty(url)) {
            /*Forming the api url*/
            url = url + "filters?do=get_filters&app_key=" + AppConfig.config.getApp_key();

            /* If Category exists, add category_id to the request param */
            if (category != null && !TextUtils.isEmpty(category.getCategory_id())) {
                url = url + "&collection_id=" + category.getCategory_id();
                builder.addFormDataPart("collection_id", category.getCategory_id());
            }

            /*Adding preview code to the request*/
            if (AppConfig.config.is_preview_app()) {
                String preview_code = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getString(AppResources.string.preview_activity_preview_code), "");
                if (!TextUtils.isEmpty(preview_code)) {
                    url = url + "&code=" + preview_code;
                    builder.addFormDataPart("code", preview_code);
                }
            }
        } else {
            return Observable.error(new Throwable(""));
        }

        MultipartBody bodyData = builder.build();

        /*Creating the http client*/
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build();
        /*Creating the request data*/
        final Request request = new Request.Builder()
                .url(url)
                .post(bodyData)
                .addHeader("Api-Key", apiKey)
                .addHeader("App-Id", appId)
                .addHeader("Version-No", String.valueOf(1))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", AppConfig.config.getCode_version()).build();

        // The request runs only when the returned source is subscribed, and it runs synchronously
        // on the subscribing thread, so callers must subscribe off the main thread.
        return Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
            @Override
            public void subscribe(final ObservableEmitter<ArrayList<FilterModel>> emitter) throws Exception {
                try {
                    /*Making the request*/
                    Response response = client.newCall(request).execute();

                    boolean success = response.isSuccessful();

                    /*If success*/
                    if (success) {
                        String responseData = response.body().string();

                        JSONObject responseObject = new JSONObject(responseData);

                        // A successful HTTP status is not enough, because the payload must also
                        // report error 0. A missing "error" key throws and is emitted as an error.
                        success = responseObject.getInt("error") == 0;

                        if (success) {
                            ArrayList<FilterModel> filterModels = parseFilters(responseObject);
                            // An empty filter list is reported as an error, not emitted as an
                            // empty success.
                            if (filterModels.size() > 0) {
                                emitter.onNext(filterModels);
                                emitter.onComplete();
                            } else {
                                success = false;
                            }
                        }
                    }

                    /*If not success sending error*/
                    if (!success) {
                        response.close();
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        });
    }

    /**
     * To parse the filter response payload to necessary FilterModel
     *
     * @param response filter response
     * @return parsed filer
     */
    private ArrayList<FilterModel> parseFilters(JSONObject response) {
        ArrayList<FilterModel> filterModels = new ArrayList<>();

        // A failure outside a single filter, such as a missing "filters" object, is reported and
        // returns whatever was parsed up to then.
        try {
            /*Extracting the filter object*/
            JSONObject jsonObject = response.getJSONObject("filters");
            Iterator<String> iterator = jsonObject.keys();

            /*Traversing through each filter and extracting each one to FilterModel*/
            JSONObject object;
            while (iterator.hasNext()) {

                /*Get the filter object*/
                object = jsonObject.getJSONObject(iterator.next());

                /*Allow only filters which is set to visible to shopper*/
                if (object.getBoolean("show")) {

                    /*Creating FilterModel Object*/
                    FilterModel filterModel = new FilterModel();

                    /*Setting the respective value from the JSON payload*/
                    filterModel.setId(object.getString("key"));
                    // A missing key or label throws and stops the whole parse, not just this
                    // filter.
                    filterModel.setName(object.getString("label"));
                    if (object.has("select_type"))
                        filterModel.setType(object.getString("select_type"));

                    /*If Display type is not available setting it to default display type. i.e List*/
                    String displayType = "list";
                    if (object.has("display_type"))
                        displayType = object.getString("display_type");


                    // A failure while parsing one filter drops only that filter, and the other
                    // filters are still parsed.
                    try {
                        /*If the item array is not available ignoring it. it is empty key*/
                        String key = object.getString("key");

                        ArrayList<FilterValueModel> selected_filter_values = new ArrayList<>();
                        /*Extracting filter values for the respective Filter*/
                        /*Creating an array list to hold the FilterValue data*/
                        ArrayList<FilterValueModel> itemModels = new ArrayList<>();

                        /*If Filter i.e Price means parse it to filter values seperately*/
                        if (key.equals("app_product_price")) {
                            /*Formatting the price values to currency accroding to shop currency*/
                            double min_price = Double.parseDouble(object.getString("min_price"));
                            double max_price = Double.parseDouble(object.getString("max_price"));
                            // When max_price is not above min_price, no bands are built, and the
                            // price filter is dropped because it has no values.
                            if (max_price > min_price) {
                                int range_count = object.getInt("range_count");

                                // The step is rounded up, so the bands cover max_price and the
                                // last upper bound can pass it. For example, min 0, max 100 and
                                // range_count 3 give a step of 34 and bands 0-34, 34-68, 68-102. A
                                // range_count of 0 gives an infinite step, so the loop adds no
                                // bands and the filter is dropped.
                                double range_step = Math.ceil((max_price - min_price) / range_count);
                                double next_min_price;
                                double next_max_price = min_price + range_step;
                                for (int i = 0; i < range_count; i++) {
                                    next_min_price = min_price;
                                    next_max_price = min_price + range_step;

                                    FilterValueModel price_range = new FilterValueModel();
                                    price_range.setId(key);
                                    price_range.setLabel(formatter.formatCurrencyConverted(String.valueOf(next_min_price)) + " To " + formatter.formatCurrencyConverted(String.valueOf(next_max_price)));
                                    // The value is sent as "min__max", using the raw doubles,
                                    // while the label shows the currency-formatted amounts.
                                    price_range.setValue(next_min_price + "__" + next_max_price);
                                    price_range.setIs_enabled(true);
                                    price_range.setPosition(itemModels.size());
                                    itemModels.add(price_range);

                                    // Each band starts where the previous one ended, so
                                    // neighbouring bands share their boundary value.
                                    min_price = next_max_price;
                                }
                            }
                        } else {
                            /*Getting the filter values*/
                            JSONObject itemsJSON = object.getJSONObject("items");

                            /*Extracting the keys*/
                            Iterator<String> itemsIterator = itemsJSON.keys();
                            JSONObject itemObject;
                            /*Traversing through each FilterItem and extracting it to FilterModel*/
                            FilterValueModel itemModel;
                            boolean is_enabled;
                            boolean is_selected;
                            JSONObject mappingObject;
                            JSONArray mappedValuesArray;
                            while (itemsIterator.hasNext()) {
                                itemObject = itemsJSON.getJSONObject(itemsIterator.next());
                                /*Checking whether the item is need to be displayed or not*/
                                if (itemObject.getBoolean("show")) {
                                    is_selected = false;
                                    /*Constructing the item model*/
                                    itemModel = new FilterValueModel();

                                    itemModel.setId(itemObject.getString("key"));
                                    itemModel.setLabel(itemObject.getString("label"));
                                    itemModel.setValue(itemObject.getString("value"));
                                    // The swatch colour is kept only for swatch display type, and
                                    // other types ignore it.
                                    if (displayType.equals("swatch") && itemObject.has("swatch_color"))
                                        itemModel.setDisplay_view(itemObject.getString("swatch_color"));
                                    /*If is_enabled key is not available setting it to default as true, i.e enabled*/
                                    is_enabled = true;
                                    if (itemObject.has("is_enabled"))
                                        is_enabled = itemObject.getBoolean("is_enabled");

                                    /*Check whether it is enabled or not*/
                                    itemModel.setIs_enabled(is_enabled);

                                    /*If enabled, check whether it is selected*/
                                    if (is_enabled && itemObject.has("is_selected")) {
                                        /*Check whether it is selected or not*/
                                        is_selected = itemObject.getBoolean("is_selected");
                                        itemModel.setRequired(is_selected);
                                    }

                                    if (itemObject.has("mapping")) {
                                        mappingObject = itemObject.getJSONObject("mapping");
                                        Iterator<String> mappingKeysIterator = mappingObject.keys();
                                        HashMap<String, ArrayList<String>> mappingModels = new HashMap<>();
                                            /*Traversing through each mapping key and collecting its values*/
                                        ArrayList<String> mappedValues;
                                        String key_mapping;
                                        while (mappingKeysIterator.hasNext()) {
                                            key_mapping = mappingKeysIterator.next();

                                            mappedValuesArray = mappingObject.getJSONArray(key_mapping);
                                            mappedValues = new ArrayList<>();
                                            /*Extracting the value array from the mapping object*/
                                            for (int j = 0; j < mappedValuesArray.length(); j++) {
                                                mappedValues.add(mappedValuesArray.getString(j));
                                            }

                                            // Each mapping key maps to its array of strings, and a
                                            // duplicate key in the JSON keeps the last array.
                                            mappingModels.put(key_mapping, mappedValues);
                                        }

                                        itemModel.setMapping(mappingModels);
                                    }

                                    /*Adding the item model to the array*/
                                    itemModel.setPosition(itemModels.size());
                                    // Only items that are enabled and marked selected go into the
                                    // selected list, and each keeps its position in the full list.
                                    if (is_selected)
                                        selected_filter_values.add(itemModel);
                                    itemModels.add(itemModel);
                                }
                            }
                        }

                        /*Adding the item list to the filter model and adding to the array*/
                        if (itemModels.size() > 0) {
                            filterModel.setSelectedValues(selected_filter_values);
                            filterModel.setValues_selected_count(selected_filter_values.size());
                            filterModel.setValues(itemModels);
                            /*Adding to the list*/
                            filterModels.add(filterModel);
                        }
                    } catch (Exception ignore) {
                        /*Ignoring the filter since list item is not found*/
                    }
                }
            }
        } catch (Exception e) {
            /*Reporting the parse error*/
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

        return filterModels;
    }
}
