/*
 * Turns a collection list from the shop into flat top-level categories on the shop client's
 * executor and sends exactly one reply per load. The public constructor fixes the path and JSON
 * key to custom collections; the package-private one accepts any path and key whose answer has the
 * same shape.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;

/**
 * The shop's custom collections (/admin/custom_collections.json) as top-level categories, answered
 * with the request's what as {REQUEST_STATUS, list}; REQUEST_STATUS is false when there are none
 * or the request fails.
 */
public class CustomCollectionLoader {

    private final int what;
    private final Messenger messenger;
    private final Context context;
    private final String path;
    private final String key;

    public CustomCollectionLoader(int what, Messenger messenger, Context context) {
        this(what, messenger, context, LibConstants.URL.CUSTOM_COLLECTION_URL, "custom_collections");
    }

    /** Reads the collections at path, answered under key. */
    CustomCollectionLoader(int what, Messenger messenger, Context context, String path, String key) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.path = path;
        this.key = key;
    }

    public void load() {
        BuyClientExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    // A missing array under key, or a failed request, lands in the catch and
                    // replies false.
                    JSONArray collections = SDKUtility.graphClient().get(path).getJSONArray(key);
                    ArrayList<CategoryModel> categories = new ArrayList<>();
                    for (int i = 0; i < collections.length(); i++) {
                        JSONObject collection = collections.getJSONObject(i);
                        CategoryModel category = new CategoryModel();
                        // id, title and handle are required: if any collection lacks one,
                        // getString throws and the whole reply fails, not just that entry.
                        category.setCategory_id(collection.getString("id"));
                        category.setCategory_name(collection.getString("title"));
                        category.setHandle(collection.getString("handle"));
                        category.setSortOrder(collection.optString("sort_order"));
                        category.setPublished_at(collection.optString("published_at"));
                        // Every collection gets the category type and parent -1, the same
                        // top-level marker BundleLoader uses for its root links.
                        category.setCategoryType(context.getString(R.string.category));
                        category.setParent_id("-1");
                        // Position is the index in the answer, so the shop's order is kept.
                        category.setPosition(i);
                        category.setIsAvailable(true);
                        // The image is optional, but when present its src is required.
                        JSONObject image = collection.optJSONObject("image");
                        if (image != null) {
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setSrc(image.getString("src"));
                            category.setImageInfo(imageInfo);
                        }
                        categories.add(category);
                    }
                    // An empty array still sends the empty list, with REQUEST_STATUS false.
                    bundle.putBoolean("REQUEST_STATUS", !categories.isEmpty());
                    bundle.putSerializable(context.getString(R.string.list), categories);
                } catch (Exception e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                }
                // Sent outside the try so success and failure both produce the one reply.
                Reply.send(context, messenger, what, bundle, CustomCollectionLoader.this);
            }
        });
    }
}
