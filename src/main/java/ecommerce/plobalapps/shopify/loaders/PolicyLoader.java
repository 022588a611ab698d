package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.LibConstants;

import org.json.JSONArray;

/**
 * Reads the shop's policies (/admin/policies.json), keeps them under POLICIES_RESPONSE and answers
 * the policy request (38) on the given Messenger, as its cached reply is built.
 */
public class PolicyLoader {

    /**
     * The what of every reply this loader sends.
     */
    private static final int POLICY_REQUEST = 38;

    private final Messenger messenger;
    private final Context context;

    public PolicyLoader(Messenger messenger, Context context) {
        this.messenger = messenger;
        this.context = context;
    }

    /**
     * Runs in the background; replies {bundle_page_container: "policies", REQUEST_STATUS: true,
     * TAG: the policies as a JSON array}, or {REQUEST_STATUS: false} when the request fails.
     */
    public void load() {
        BuyClientExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // On failure the reply carries only REQUEST_STATUS false, because readList runs
                // before any other key is put.
                Bundle bundle = new Bundle();
                try {
                    JSONArray policies = PageLoader.readList(context, LibConstants.URL.POLICIES_URL, "policies",
                            LibConstants.POLICIES_RESPONSE);
                    bundle.putString(context.getString(AppResources.ResourceIds.bundle_page_container), "policies");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", policies.toString());
                } catch (Exception e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                }
                Reply.send(context, messenger, POLICY_REQUEST, bundle, PolicyLoader.this);
            }
        });
    }
}
