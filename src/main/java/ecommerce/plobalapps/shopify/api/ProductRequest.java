/*
 * Loads product details for a set of identifiers and returns them as ProductModel objects inside
 * the caller's Bundle. fetchProducts puts params "ID" straight into the identifiers query with a
 * fixed field list, and returns an Observable that makes the blocking GET on subscription.
 * parseResponse maps each JSON element through ProductMapper, using the screen tag read in the
 * constructor. Unlike CollectionRequest, an empty product list is still emitted with
 * REQUEST_STATUS false. A failed status, an empty body or a parse error ends in onError, and a 401
 * also starts a background re-authentication.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;
import privaza.android.baselib.helper.ErrorReportTask;

public class ProductRequest {
    private static final String TAG = ProductRequest.class.getSimpleName();
    private Context context = null;
    private Bundle params;
    private String endpoint;
    /**
     * Passed to ProductMapper.parseProduct for each product; it is "" when the caller gave no
     * screen tag.
     */
    private String sourceScreen;

    public ProductRequest(Context context, Bundle params, String endpoint) {
        this.context = context;
        this.params = params;
        if (params.containsKey(context.getString(R.string.tag_analytics_macro_source_screen))) {
            this.sourceScreen = params.getString(context.getString(R.string.tag_analytics_macro_source_screen));
        } else {
            this.sourceScreen = "";
        }
        this.endpoint = endpoint;
    }

    public Observable<Bundle> fetchProducts() {
        String url = PersonalizerConfig.baseUrl + endpoint;
        // The ID value is inserted as given, e.g. "11,22" gives identifiers=11,22; a missing ID is
        // concatenated as the text "null".
        url += "?identifiers=" + params.getString("ID");
        url += "&fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate";
        url += "&host=privaza";


        // Uses two-minute timeouts for connect, write and read.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();


        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("x-personalizer-access-token", PersonalizerConfig.accessToken)
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {

                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    Bundle result = null;
                    if (success) {
                        String resBody = response.body().string();
                        result = parseResponse(resBody);
                        if (result != null)
                            emitter.onNext(result);
                        else success = false;
                    }
                    // Only a non-2xx status or a null parse result reaches here; an empty product
                    // list has already been emitted.
                    if (!success) {
                        response.close();
                        // An expired access token is refreshed for the next request
                        if (response.code() == 401) {
                            reauthenticate();
                        }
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
     * Fire-and-forget re-authentication; only the token stored by parseAuthResponse matters, and
     * it reaches only requests built later.
     */
    private void reauthenticate() {
        new AuthRequest(context).authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                Bundle result = (Bundle) o;
                handleResult(result);
            }

            public void handleResult(Bundle result) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // The body must be a bare JSON array; an object throws into the catch, and the
                // method returns null.
                JSONArray array = new JSONArray(response);
                ArrayList<ProductModel> list = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    ProductMapper mapper = ProductMapper.getInstance(context);
                    for (int i = 0; i < array.length(); i++) {
                        ProductModel product = mapper.parseProduct(array.getJSONObject(i), sourceScreen);
                        // Elements the mapper returns as null are dropped, so the list can be
                        // shorter than the array.
                        if (product != null) {
                            list.add(product);
                        }
                    }
                }
                // Stores the list as a Serializable under the list resource key, writing into the
                // caller's Bundle, which is returned in both branches.
                if (list.size() > 0) {
                    params.putSerializable(context.getString(R.string.list), list);
                    params.putBoolean("REQUEST_STATUS", true);
                } else {
                    params.putBoolean("REQUEST_STATUS", false);
                }
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }
}
