/*
 * Builds a cold Observable that POSTs the filter query to the back end's get_products endpoint,
 * parses the JSON answer into ProductModels, and emits exactly one Bundle before completing.
 * Nothing runs until subscription, and the base URL is read from preferences each time. The
 * constructor's values are fixed, so each page or sort change needs a new instance. The next_page
 * value emitted under TAG is the kind of value sent as the page field, so a reply's TAG can be
 * passed back as token to get the following page.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ProductModel;

/**
 * The products matching a filter query such as "(Color==Red OR Color==Blue) AND (collection_id ==5)",
 * page by page, from the app back end's filter service (the one FilterFetcher reads the filters
 * from), in the given sort order.
 */
public class FilteredProductsRequest {

    private final Context context;
    private final JSONObject appDetails;
    private final String sourceScreen;
    /**
     * Page to ask for; null or empty leaves the page field out of the form.
     */
    private final String token;
    /**
     * Sort order; null or empty leaves sort_order out.
     */
    private final String sort;
    private final String query;

    public FilteredProductsRequest(Context context, JSONObject appDetails, String sourceScreen, String token,
                                   String sort, String query) {
        this.context = context;
        this.appDetails = appDetails;
        this.sourceScreen = sourceScreen;
        this.token = token;
        this.sort = sort;
        this.query = query;
    }

    /**
     * Emits {product_list, TAG: the next page's number, products_end, the list screen's
     * out-of-stock setting, REQUEST_STATUS: true}; fails when the service does.
     */
    public Observable<Bundle> buildObservable() {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // A missing base_url falls back to an empty prefix, and the app key comes from
                    // the global AppConfig at subscription time.
                    String url = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "")
                            + "filters?do=get_products&app_key=" + AppConfig.config.getApp_key();
                    FormBody.Builder form = new FormBody.Builder().add("query", query);
                    if (!TextUtils.isEmpty(sort)) {
                        form.add("sort_order", sort);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        form.add("page", token);
                    }
                    Request request = new Request.Builder().url(url).post(form.build())
                            .addHeader("Api-Key", appDetails.optString("api_key"))
                            .addHeader("App-Id", appDetails.optString("app_id")).build();
                    JSONObject answer;
                    // try-with-resources closes the response. The body is parsed before the status
                    // check, so a non-JSON error body fails as a JSONException rather than the
                    // "filtered products" message. A missing "error" field makes getInt throw;
                    // every one of these failures ends in onError below.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        answer = new JSONObject(response.body().string());
                        if (!response.isSuccessful() || answer.getInt("error") != 0) {
                            throw new Exception("filtered products: " + answer);
                        }
                    }
                    // The whole answer is handed to the parser, and a null result becomes an empty
                    // list, so the consumer always finds a list under product_list.
                    ArrayList<ProductModel> products = new ProductParser(context).parseFilteredProducts(sourceScreen, null, answer.toString());
                    String next = answer.optString("next_page");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(context.getString(R.string.product_list), products == null ? new ArrayList<ProductModel>() : products);
                    bundle.putString("TAG", next);
                    // optString returns "" for an absent next_page, so a missing or empty
                    // next_page marks the last page. For example, next_page "3" gives products_end
                    // false, and no next_page gives true.
                    bundle.putBoolean("products_end", TextUtils.isEmpty(next));
                    bundle.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),
                            Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_plp)));
                    bundle.putBoolean("REQUEST_STATUS", true);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
