package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;

import java.time.Instant;
import java.util.Date;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * What the account requests share: they run on the shop client's executor, call the shop's
 * customer paths (/account/...) and answer the Messenger they were given with the request's what.
 */
abstract class AccountTask {

    /** A shop answer's customer error (wrong password, e-mail taken, invalid token ...). */
    static class CustomerError extends Exception {
        /**
         * The message is the shop's own text; failure() shows it to the user unchanged.
         */
        CustomerError(String message) {
            super(message);
        }
    }

    interface Work {
        Bundle run() throws Exception;
    }

    final int what;
    final Messenger messenger;
    final Context context;

    AccountTask(int what, Messenger messenger, Context context) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
    }

    /**
     * Runs work off the calling thread and sends the bundle it returns; a failure is sent as
     * REQUEST_STATUS false with a message. A non-null tag goes into either reply as "TAG".
     */
    void runAndReply(final String tag, final Work work) {
        // Shares the shop client's executor, so the reply is sent from that thread.
        BuyClientExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle;
                try {
                    bundle = work.run();
                } catch (Exception e) {
                    // Any exception from work becomes a failure bundle, so the messenger always
                    // gets a reply.
                    bundle = failure(e);
                }
                if (tag != null) {
                    // Added to the failure bundle too, so the handler can tell which request
                    // failed.
                    bundle.putString("TAG", tag);
                }
                Reply.send(context, messenger, what, bundle, AccountTask.this);
            }
        });
    }

    /** Calls a customer path of the shop; a customer error in the answer is thrown with its message. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        JSONObject answer = SDKUtility.graphClient().send(method, path, body);
        // The shop can report customer errors inside a successful answer; only the first message
        // is thrown.
        JSONArray errors = answer.optJSONArray("customerUserErrors");
        if (errors != null && errors.length() > 0) {
            throw new CustomerError(errors.getJSONObject(0).optString("message"));
        }
        return answer;
    }

    /** The stored customer's access token as a query parameter (empty when nobody is logged in). */
    static String token() {
        Customer customer = SDKUtility.getCustomer();
        // With no stored customer this gives "access_token=" with an empty value. Otherwise, for
        // example, token "abc" gives "access_token=abc".
        return "access_token=" + Uri.encode(customer == null ? "" : customer.token.accessToken);
    }

    /**
     * Keeps the customer and token of a login or renewal answer ({customer, token}) where the
     * handlers read them: Utility's user details (and SDKUtility.getCustomer) and the renewal days.
     */
    void storeSession(JSONObject answer, String password) throws Exception {
        // Every read below comes before the first store. A missing key or an unparsable date
        // throws and stores nothing.
        JSONObject json = answer.getJSONObject("customer");
        JSONObject tokenJson = answer.getJSONObject("token");
        Customer customer = new Customer();
        customer.id = json.getString("id");
        customer.email = json.getString("email");
        // Names are optional and become "" when missing; id and email are required.
        customer.firstName = json.optString("first_name");
        customer.lastName = json.optString("last_name");
        customer.token = new Customer.Token();
        customer.token.accessToken = tokenJson.getString("access_token");
        // expires_at must be an ISO-8601 instant in UTC ending in "Z"; another form throws
        // DateTimeParseException.
        customer.token.date = Date.from(Instant.parse(tokenJson.getString("expires_at")));
        Utility utility = Utility.getInstance(context);
        utility.storeUserDetails(customer.id, customer.token.date, customer.email, customer.firstName,
                customer.lastName, password, customer);
        utility.storeRenewDays(customer.token);
        // The logged-in flag is set last, only after the details and renewal days are stored.
        AppDataHandler.getInstance(context).setUserLoggedIn(true);
    }

    Bundle success() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", true);
        return bundle;
    }

    /** The shop's own text for a customer error; otherwise the connection or unexpected-error text. */
    Bundle failure(Exception e) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        // Only a CustomerError carries the shop's text. Any other failure gets unexpected_error
        // when connected and check_internet when not.
        String message = e instanceof CustomerError ? e.getMessage()
                : context.getString(NetworkStatusChecker.getInstance(context).isConnected()
                ? R.string.unexpected_error : R.string.check_internet);
        // The key is the text of R.string.message, so the handler must read it through the same
        // resource.
        bundle.putString(context.getString(R.string.message), message);
        return bundle;
    }
}
