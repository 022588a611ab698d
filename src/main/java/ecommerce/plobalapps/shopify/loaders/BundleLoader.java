package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.CategoryModel;

/**
 * The shop's categories: the navigation links its proxy serves (?func=getNavigationLinks), each a
 * category (a collection), a product or a web page, with its sub-links as subcategories.
 */
public class BundleLoader {

    private final Context context;

    public BundleLoader(Context context) {
        this.context = context;
    }

    /**
     * Emits {REQUEST_STATUS: true, list: the top-level categories} and keeps them as the app's
     * categories; fails when the request fails or the shop has no links.
     */
    public Observable<Bundle> load() {
        // Runs only when subscribed, on the subscriber's thread. Nothing here moves it off that
        // thread.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    JSONObject answer = SDKUtility.graphClient().get(Utility.getInstance(context).getProxy_url()
                            + LibConstants.URL.ALL_CATEGORY_URL);
                    // "-1" marks a top-level category, as in CustomCollectionLoader.
                    ArrayList<CategoryModel> categories = parseLinks(answer.getJSONArray("links"), "-1",
                            new ProductParser(context));
                    // Treated as a failure so the held categories and flags stay as they were.
                    if (categories.isEmpty()) {
                        throw new Exception("no navigation links");
                    }
                    // Stored only after a full, non-empty parse. clear then addAll replaces the
                    // list.
                    AppDataHandler.categoryLoadFailed = false;
                    AppDataHandler.getCategories().clear();
                    AppDataHandler.getCategories().addAll(categories);
                    AppDataHandler.getInstance(context).setCategoriesLoaded(true);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putSerializable(context.getString(R.string.list), categories);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Request and parse errors alike end in onError. Nothing is emitted before it.
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * A link {id, title, type, handle, sort_order, url, links} becomes a category under parentId;
     * its url's tag segment ("/collections/x/tag1+tag2") gives the category's tags.
     */
    private ArrayList<CategoryModel> parseLinks(JSONArray links, String parentId, ProductParser parser) throws JSONException {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            // optString gives "" for a missing field. A link without id gives its children the
            // parent id "".
            category.setCategory_id(link.optString("id"));
            category.setCategory_name(link.optString("title"));
            category.setCategoryType(link.optString("type"));
            category.setParent_id(parentId);
            category.setHandle(link.optString("handle"));
            category.setSortOrder(link.optString("sort_order"));
            // a web page's address is kept in the tag field
            category.setTags(link.optString("url"));
            // Position among its siblings, from 0.
            category.setPosition(i);
            category.setIsAvailable(true);
            parser.applyTagsToCategory(category, link.optString("url"));
            JSONArray children = link.optJSONArray("links");
            // A missing or empty links array leaves subcategories unset rather than an empty list.
            if (children != null && children.length() > 0) {
                // Nesting follows the links' own depth. Children get this link's id as parent.
                category.setSubCategories(parseLinks(children, category.getCategory_id(), parser));
            }
            categories.add(category);
        }
        return categories;
    }
}
