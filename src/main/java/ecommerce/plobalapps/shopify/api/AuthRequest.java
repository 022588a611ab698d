/*
 * Posts a user-authentication request built from the app configuration and, when a user is logged
 * in, the cached customer's profile, then stores the returned access token for the other request
 * classes. authenticate builds the body eagerly and returns an Observable whose subscription runs
 * the blocking call. Before a success Bundle is emitted, parseAuthResponse writes the token into
 * the static PersonalizerConfig.accessToken and into the app's private shared preferences. A
 * missing token or a failed status ends in onError.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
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

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;
import privaza.android.baselib.helper.ErrorReportTask;

public class AuthRequest {
    private static final String TAG = AuthRequest.class.getSimpleName();
    private Context context = null;

    public AuthRequest(Context context) {
        this.context = context;
    }

    public Observable<Bundle> authenticate() {
        String url = PersonalizerConfig.baseUrl + "UserAuthentication";
        // Only the first dot-separated label of the shop domain is sent, e.g. "shop.example.com"
        // gives "shop". The length check skips the field when split yields no parts, as for a
        // domain made only of dots.
        String[] shopIdentifierSplit = AppConfig.config.getMyshopify_domain().split("\\.");
        JSONObject jsonObject = new JSONObject();
        try {
            if (shopIdentifierSplit.length > 0)
                jsonObject.put("SubscriberSourceIdentifier", shopIdentifierSplit[0]);
            jsonObject.put("IntegrationPartyGuid", PersonalizerConfig.integrationPartyGuid);
            jsonObject.put("ContainerGuid", PersonalizerConfig.containerGuid);
            // Profile fields are added only for a logged-in user with a cached customer; otherwise
            // the body holds just the shop identifier and the two GUIDs.
            if (Utility.getInstance(context).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    Customer customer = SDKUtility.getCustomer();
                    jsonObject.put("UserEmailAddress", customer.email);
                    jsonObject.put("UserFirstName", customer.firstName);
                    jsonObject.put("UserLastName", customer.lastName);
                    jsonObject.put("UserID", customer.id);

                }
            }

        } catch (Exception e) {
            // Errors while filling the JSON are only printed, and the request is sent with the
            // fields put so far.
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // No access-token header is sent, because this call is the one that obtains the token.
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        // Runs on the subscribing thread and emits one Bundle or one error, never onComplete.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    Bundle result = null;
                    if (success) {
                        String resBody = response.body().string();
                        result = parseAuthResponse(resBody);
                        if (result != null)
                            emitter.onNext(result);
                        else success = false;
                    }
                    if (!success) {
                        response.close();
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns null unless the body is a JSON object with an "AccessToken" key. A non-JSON body
     * throws, is reported through ErrorReportTask, and also yields null.
     */
    public Bundle parseAuthResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Bundle params = new Bundle();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("AccessToken")) {
                    // Setting the static field first means every request built after this point
                    // uses the new token.
                    PersonalizerConfig.accessToken = jsonObject.getString("AccessToken");
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("LIMESPOTAUTHENTICATION", PersonalizerConfig.accessToken);
                    // commit writes synchronously on the subscribing thread and returns only once
                    // the value is stored.
                    editor.commit();

                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }
}
