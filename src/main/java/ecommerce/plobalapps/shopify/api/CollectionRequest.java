/*
 * Fetches product identifiers from an endpoint named by the caller and returns them as one
 * comma-separated string. The constructor takes the page size from an optional serialized
 * LayoutModel. fetchCollectionItems builds a GET URL and returns an Observable that makes the
 * blocking call on subscription. parseResponse writes the joined identifiers into the caller's own
 * Bundle. An empty result, a failed status or a parse error ends in onError, and a 401 also
 * triggers a background re-authentication.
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;
import privaza.android.baselib.helper.ErrorReportTask;

public class CollectionRequest {
    private static final String TAG = CollectionRequest.class.getSimpleName();
    private Context context = null;
    private Bundle params;
    private String endpoint;
    private String sourceScreen;
    /**
     * Page size defaults to 20 and is replaced by LayoutModel.getOriginalLimit when a
     * "layout_model" is passed.
     */
    private int pageLimit = 20;

    public CollectionRequest(Context context, Bundle params, String endpoint) {
        this.context = context;
        this.params = params;
        // sourceScreen falls back to "" when the caller did not tag the screen.
        if (params.containsKey(context.getString(R.string.tag_analytics_macro_source_screen))) {
            this.sourceScreen = params.getString(context.getString(R.string.tag_analytics_macro_source_screen));
        } else {
            this.sourceScreen = "";
        }
        this.endpoint = endpoint;
        if (params.containsKey("layout_model")) {
            LayoutModel layout = (LayoutModel) params.getSerializable("layout_model");
            pageLimit = layout.getOriginalLimit();
        }
    }

    public Observable<Bundle> fetchCollectionItems() {
        // Example with endpoint "Popular", the default limit and ID "123": baseUrl +
        // "Popular?fields=Identifier&…&fallbackToPopular=true&limit=20&collectionIdentifier=123";
        // only the Identifier field is requested.
        String url = PersonalizerConfig.baseUrl + endpoint;
        url += "?fields=Identifier";
        url += "&host=privaza";
        url += "&fallbackToPopular=true";
        url += "&limit=" + pageLimit;

        // A missing or empty ID leaves out collectionIdentifier, so no collection filter is sent.
        if (params.containsKey("ID")) {
            String id = params.getString("ID");
            if (!TextUtils.isEmpty(id))
                url += "&collectionIdentifier=" + id;
        }

        // Uses five-minute connect, write and read timeouts, far longer than OkHttp's defaults.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();


        // The token header is read when the request is built, not when the Observable is
        // subscribed.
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
                    Bundle productIdParams = null;
                    if (success) {
                        String resBody = response.body().string();
                        productIdParams = parseResponse(resBody);
                        if (productIdParams != null)
                            emitter.onNext(productIdParams);
                        else success = false;
                    }
                    // Also reached when parseResponse returns null for a body that held no
                    // identifiers.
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
     * Fire-and-forget, since all callbacks are empty. The new token reaches only later requests,
     * through parseAuthResponse's side effect.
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
                JSONArray array = null;
                // The "Popular" endpoint wraps its array in an object under "Items", while every
                // other endpoint returns the array directly. A body of the wrong shape throws into
                // the catch.
                if (endpoint.equals("Popular")) {
                    JSONObject object = new JSONObject(response);
                    array = object.getJSONArray("Items");
                } else {
                    array = new JSONArray(response);
                }
                String idStr = "";
                if (array != null && array.length() > 0) {
                    ProductMapper.getInstance(context);
                    // Joins identifiers in server order with no trailing comma, e.g. items "11"
                    // and "22" give "11,22".
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.getJSONObject(i).getString("Identifier");
                        idStr += id;
                        if (i != array.length() - 1)
                            idStr += ",";
                    }
                }
                if (!TextUtils.isEmpty(idStr)) {
                    // Changes and returns the Bundle passed to the constructor, so the caller's
                    // own object gains the id_list string and REQUEST_STATUS.
                    params.putString(context.getString(R.string.id_list), idStr);
                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }
}
