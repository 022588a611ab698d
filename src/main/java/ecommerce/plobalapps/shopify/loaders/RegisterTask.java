package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Map;

import ecommerce.plobalapps.shopify.R;

import org.json.JSONObject;

/**
 * Creates a customer account from the filled register form and logs the new customer in. The
 * list holds one map per form field (register_form_json), with the field's "key" and "value".
 */
public class RegisterTask extends AccountTask {

    /**
     * Each element must be a Map. Anything else throws ClassCastException and fails the
     * registration.
     */
    private final ArrayList list;

    public RegisterTask(int what, Messenger messenger, Context context, ArrayList list) {
        super(what, messenger, context);
        this.list = list;
    }

    public void register() {
        runAndReply(context.getString(R.string.register), new Work() {
            @Override
            public Bundle run() throws Exception {
                JSONObject fields = new JSONObject();
                for (Object field : list) {
                    Map<?, ?> map = (Map<?, ?>) field;
                    // A key repeated in the form keeps its last value.
                    fields.put(String.valueOf(map.get("key")), map.get("value"));
                }
                call("POST", "/account/register", fields);
                // The reply is the login's. A form without email or password fields logs in with
                // empty strings.
                return new LoginRequest(what, messenger, context, fields.optString("email"), fields.optString("password")).login();
            }
        });
    }
}
