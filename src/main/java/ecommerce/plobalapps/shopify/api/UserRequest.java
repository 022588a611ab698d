/*
 * Sends the logged-in customer's profile to the Users endpoint and reports only whether the server
 * accepted it. updateUser builds the JSON body and the token header at once, and returns an
 * Observable whose subscription makes the blocking POST. The response body is never read. A 2xx
 * status emits an empty Bundle, while any other status or a network exception emits an error, and
 * no re-authentication is attempted.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;

public class UserRequest {

    private static final String TAG = UserRequest.class.getSimpleName();
    private Context context = null;

    public UserRequest(Context context) {
        this.context = context;
    }

    public Observable<Bundle> updateUser() {
        String url = PersonalizerConfig.baseUrl + "Users";

        JSONObject jsonObject = new JSONObject();
        try {
            // When no user is logged in or no customer is cached, the body is the empty object
            // "{}", which is still posted.
            if (Utility.getInstance(context).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    ecommerce.plobalapps.shopify.buy3.model.Customer customer = SDKUtility.getCustomer();
                    jsonObject.put("EmailAddress", customer.email);
                    jsonObject.put("FirstName", customer.firstName);
                    jsonObject.put("LastName", customer.lastName);
                    jsonObject.put("Identifier", customer.id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("x-personalizer-access-token", PersonalizerConfig.accessToken)
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    // Closed straight away because only the status is used; code() still returns
                    // the status after close.
                    response.close();
                    Bundle userParams = null;
                    if (success) {
                        userParams = new Bundle();
                        // On success, subscribers get an empty Bundle that carries no data, only
                        // the signal.
                        if (response.code() >= 200 && response.code() < 300) {
                            emitter.onNext(userParams);
                        } else success = false;
                    }
                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }
}
