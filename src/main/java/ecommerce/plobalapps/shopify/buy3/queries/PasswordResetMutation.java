package ecommerce.plobalapps.shopify.buy3.queries;

import java.util.concurrent.Executor;

import ecommerce.plobalapps.shopify.buy3.GraphClient;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the shop to send a customer the e-mail that resets their password.
 */
public class PasswordResetMutation {
    private final Executor executor;
    private final GraphClient client;

    public PasswordResetMutation(Executor executor, GraphClient client) {
        this.executor = executor;
        this.client = client;
    }

    /**
     * Answers with the e-mail on success; on failure with the shop's first error message, e.g.
     * "Could not find customer", or the client's HTTP failure text.
     */
    public void execute(final String email, final BuyCallbacks.ResponseCallback callback) {
        // The request and both callbacks run on the executor's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = client.post("/account/recover", new JSONObject().put("email", email));
                    // The shop can answer successfully with errors inside. A missing or empty
                    // array counts as success, and only the first message is passed on.
                    JSONArray errors = answer.optJSONArray("customerUserErrors");
                    if (errors != null && errors.length() > 0) {
                        callback.onError(new Throwable(errors.getJSONObject(0).optString("message")));
                    } else {
                        // Answers with the e-mail it was given, not the shop's answer.
                        callback.onResponse(email);
                    }
                } catch (Exception e) {
                    // This also catches an exception thrown by onResponse, which then reaches
                    // onError.
                    callback.onError(e);
                }
            }
        });
    }
}
