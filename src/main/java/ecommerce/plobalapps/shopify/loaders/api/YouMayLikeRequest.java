package ecommerce.plobalapps.shopify.loaders.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.api.ProductRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;

/**
 * The personalizer's "you may like" products for the shopper: for the logged-in customer (by
 * their activity) and the products given under "ID", answered as ProductRequest answers (the
 * request's bundle with the products under "list" and REQUEST_STATUS).
 */
public class YouMayLikeRequest {

    private final Context context;
    private final Bundle params;
    private final String endpoint;

    public YouMayLikeRequest(Context context, Bundle params, String endpoint) {
        this.context = context;
        this.params = params;
        this.endpoint = endpoint;
    }

    public Observable<Bundle> fetchProducts() {
        String url = PersonalizerConfig.baseUrl + endpoint
                + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=privaza";
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            url += "&userIdentifier=" + SDKUtility.getCustomer().id;
        }
        if (!TextUtils.isEmpty(params.getString("ID"))) {
            url += "&identifiers=" + params.getString("ID");
        }
        final Request request = new Request.Builder().url(url).get()
                .addHeader("x-personalizer-access-token", PersonalizerConfig.accessToken).build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    Bundle result = response.isSuccessful()
                            ? new ProductRequest(context, params, endpoint).parseResponse(response.body().string()) : null;
                    if (result == null) {
                        throw new Exception("you may like: HTTP " + response.code());
                    }
                    emitter.onNext(result);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
