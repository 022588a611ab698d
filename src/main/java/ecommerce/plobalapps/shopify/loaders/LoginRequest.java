package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;

/**
 * Logs a customer in with e-mail and password; the shop's access token and the customer are kept
 * as the session. Replies with REQUEST_STATUS and is_user_loged_in, or the shop's message.
 */
public class LoginRequest extends AccountTask {

    private final String email;
    private final String password;

    public LoginRequest(int what, Messenger messenger, Context context, String email, String password) {
        super(what, messenger, context);
        this.email = email;
        this.password = password;
    }

    public void execute() {
        runAndReply(null, this::login);
    }

    /**
     * RegisterTask calls this directly to log the new customer in. The session is stored before
     * the reply is built, so a failure there fails the login.
     */
    Bundle login() throws Exception {
        JSONObject answer = call("POST", "/account/login", new JSONObject().put("email", email).put("password", password));
        storeSession(answer, password);
        Bundle bundle = success();
        bundle.putBoolean(context.getString(R.string.is_user_loged_in), true);
        return bundle;
    }
}
