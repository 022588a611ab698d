/*
 * Logs out as a Work inside runAndReply. It keeps the current token, clears the local session and
 * the cached customer, address and order data, and marks the user logged out. It then sends an
 * analytics event tagged with the source screen. Only after all that does it ask the shop to
 * delete the token and reply with is_user_loged_in false.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.HashMap;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.CommonFunctions;

/**
 * Logs the customer out: the stored session and the customer's in-memory data are cleared, the
 * logout is sent to analytics with the screen it came from, and the shop deletes the token.
 * Replies with REQUEST_STATUS and is_user_loged_in false.
 */
public class LogoutTask extends AccountTask {

    private final String sourceScreen;

    public LogoutTask(int what, Messenger messenger, Context context, String sourceScreen) {
        super(what, messenger, context);
        this.sourceScreen = sourceScreen;
    }

    public void logout() {
        runAndReply(null, new Work() {
            @Override
            public Bundle run() throws Exception {
                // The token is taken before any local state is cleared, and that value is what the
                // DELETE at the end sends.
                String token = token();
                Utility.getInstance(context).logoutLocally();
                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                appDataHandler.clearCustomerData();
                appDataHandler.clearAddressData();
                appDataHandler.clearOrderData();
                appDataHandler.setUserLoggedIn(false);

                // The source screen goes in as a macro, while the event itself names the account
                // feature and the logout action.
                HashMap<String, Object> macros = new HashMap<>();
                macros.put(context.getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                JSONObject event = new JSONObject()
                        .put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_account))
                        .put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_logout));
                CommonFunctions.getInstance(context).sendAnalyticsEvents(macros, event);

                // The shop call comes last, so local data is already cleared and the analytics
                // event already sent even if it throws. A throw here means no success reply is
                // built.
                call("DELETE", "/account/logout?" + token, null);
                Bundle bundle = success();
                bundle.putBoolean(context.getString(R.string.is_user_loged_in), false);
                return bundle;
            }
        });
    }
}
