/*
 * Loads the home page's banner and promo images in one proxy request on the shop client's executor
 * and splits the answer into two replies. Each kind goes through fill, which also refills the
 * app-wide list AppDataHandler holds for that kind. Both replies are always sent, banners first,
 * even when the request or parsing fails.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.BannerModel;

/**
 * The home screen's banners and promo banners from the shop's proxy (?func=getHomePageResources).
 * The banners are answered with the request's what, the promos with 3, each as
 * {REQUEST_STATUS, SHOW, list}; a kind the settings hide, or one over its limit, is left out.
 */
public class BannerDataTask {

    /**
     * Promos are answered with this fixed what, whatever what the caller passed for the banners.
     */
    private static final int PROMO_REPLY = 3;

    private final int what;
    private final Messenger messenger;
    private final Context context;

    public BannerDataTask(int what, Messenger messenger, Context context) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
    }

    public void loadBanners() {
        BuyClientExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Settings come from the preferences file named after the package; a missing show
                // flag means show, and a missing limit (-1) means no limit.
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                Bundle banners = new Bundle();
                Bundle promos = new Bundle();
                try {
                    // If the answer lacks either array, getJSONArray throws and both replies carry
                    // REQUEST_STATUS false.
                    JSONObject answer = SDKUtility.graphClient().get(Utility.getInstance(context).getProxy_url()
                            + LibConstants.URL.HOME_PAGE_BANNERS_URL);
                    ProductParser parser = new ProductParser(context);
                    fill(banners, AppDataHandler.getBanners(), parser.parseBanners(answer.getJSONArray("banners").toString()),
                            preferences.getBoolean(context.getString(R.string.tag_show_banner_images_on_home), true),
                            preferences.getInt(context.getString(R.string.tag_banner_limit), -1));
                    fill(promos, AppDataHandler.getPromoBanners(), parser.parseBanners(answer.getJSONArray("promos").toString()),
                            preferences.getBoolean(context.getString(R.string.tag_show_promo_images_on_home), true),
                            preferences.getInt(context.getString(R.string.tag_promo_limit), -1));
                } catch (Exception e) {
                    // Both are marked failed even if the banners were already filled before the
                    // promo part threw.
                    banners.putBoolean("REQUEST_STATUS", false);
                    promos.putBoolean("REQUEST_STATUS", false);
                }
                Reply.send(context, messenger, what, banners, BannerDataTask.this);
                Reply.send(context, messenger, PROMO_REPLY, promos, BannerDataTask.this);
            }
        });
    }

    /** Keeps the shown banners (at most limit of them; -1: all) in held and describes them in reply. */
    private void fill(Bundle reply, ArrayList<BannerModel> held, ArrayList<BannerModel> parsed, boolean show, int limit) {
        // Clearing first means a hidden kind leaves its app-wide list empty rather than holding
        // the previous load.
        held.clear();
        if (show) {
            // With 5 parsed banners, limit 2 keeps the first two, limit 8 or -1 keeps all five,
            // and limit 0 keeps none.
            held.addAll(limit < 0 || limit >= parsed.size() ? parsed : parsed.subList(0, limit));
        }
        // A hidden kind and an empty one both report false; SHOW lets the receiver tell them
        // apart.
        reply.putBoolean("REQUEST_STATUS", !held.isEmpty());
        reply.putBoolean("SHOW", show);
        // The reply gets a copy, so the next clear of held does not empty a list already sent.
        reply.putSerializable(context.getString(R.string.list), new ArrayList<>(held));
    }
}
