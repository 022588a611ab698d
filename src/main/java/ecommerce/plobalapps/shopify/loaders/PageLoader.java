package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONArray;

/**
 * Reads the shop's pages (/admin/pages.json) and keeps them under PAGE_RESPONSE, from which the
 * pages request answers first the next time.
 */
public class PageLoader {

    private final Context context;

    public PageLoader(Context context) {
        this.context = context;
    }

    /**
     * The request runs when subscribed. Emits the pages reply as the cached one is built:
     * {bundle_page_container: "pages", REQUEST_STATUS (false when the shop has no pages), TAG: the
     * pages as a JSON array}. A failed request ends in onError and keeps the cache.
     */
    public Observable<Bundle> fetch() {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                // There is no catch here: Observable.create turns an exception thrown in subscribe
                // into onError. The cache is written only after a successful read.
                JSONArray pages = readList(context, LibConstants.URL.PAGE_URL, "pages", LibConstants.PAGE_RESPONSE);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(AppResources.ResourceIds.bundle_page_container), "pages");
                // An empty list still replies, with TAG "[]" and REQUEST_STATUS false.
                bundle.putBoolean("REQUEST_STATUS", pages.length() > 0);
                bundle.putString("TAG", pages.toString());
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        });
    }

    /** Reads the array named name from the shop's answer at path and stores it as text under cacheKey. */
    static JSONArray readList(Context context, String path, String name, String cacheKey) throws Exception {
        JSONArray list = SDKUtility.graphClient().get(path).getJSONArray(name);
        // commit() writes synchronously, so the cache is updated before the list is returned and
        // the reply is built.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(cacheKey, list.toString()).commit();
        return list;
    }
}
