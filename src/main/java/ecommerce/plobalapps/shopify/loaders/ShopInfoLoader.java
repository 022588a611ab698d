package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the shop's details (/admin/shop.json) and stores them under SHOP_RESPONSE, where the
 * content requests (contact us, gift cards, currency format) read them.
 */
public class ShopInfoLoader {

    private final Context context;

    public ShopInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * The request runs when subscribed, on the subscribing thread. Emits a Bundle holding the shop
     * JSON under SHOP_RESPONSE; a failed request ends in onError.
     */
    public Observable<Bundle> loadShopInfo() {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                Utility utility = Utility.getInstance(context);
                Request request = new Request.Builder()
                        .url("http://" + utility.getShop_url() + LibConstants.URL.SHOP_JSON_URL).get().build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    String shop = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException(response.code() + " " + shop);
                    }
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                            .putString(LibConstants.SHOP_RESPONSE, shop).commit();
                    utility.initShopData(shop);
                    Bundle bundle = new Bundle();
                    bundle.putString(LibConstants.SHOP_RESPONSE, shop);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                }
            }
        });
    }
}
