package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

/**
 * Swaps the stored customer's access token for a new one before it expires, and keeps the new
 * token and its renewal days. Replies with REQUEST_STATUS, or the shop's message.
 */
public class RenewSessionRequest extends AccountTask {

    public RenewSessionRequest(int what, Messenger messenger, Context context) {
        super(what, messenger, context);
    }

    public void renewSession() {
        runAndReply(null, new Work() {
            @Override
            public Bundle run() throws Exception {
                // Posts an empty object with the current token in the query. No password is
                // passed, as none is known here.
                storeSession(call("POST", "/account/renew?" + token(), new JSONObject()), null);
                return success();
            }
        });
    }
}
