package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.LibConstants;

/**
 * The shop's smart collections (/admin/smart_collections.json) as top-level categories, answered
 * as CustomCollectionLoader answers.
 */
public class SmartCollectionLoader extends CustomCollectionLoader {

    public SmartCollectionLoader(int what, Messenger messenger, Context context) {
        super(what, messenger, context, LibConstants.URL.SMART_COLLECTION_URL, "smart_collections");
    }
}
