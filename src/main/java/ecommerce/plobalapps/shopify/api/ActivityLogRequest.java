/*
 * Builds a JSON activity event from the caller's Bundle and posts it to the ActivityLogs endpoint
 * under PersonalizerConfig.baseUrl, returning a cold Observable. The body and headers are fixed
 * when sendActivityLog is called, but the blocking network call runs only when the Observable is
 * subscribed. A non-empty response body is turned into a Bundle by parseResponse and emitted. Any
 * other outcome is an error, and a 401 also starts a fire-and-forget AuthRequest so that requests
 * built later carry the refreshed access token.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.R;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;
import privaza.android.baselib.helper.ErrorReportTask;

public class ActivityLogRequest {
    private static final String TAG = ActivityLogRequest.class.getSimpleName();

    private Context context = null;
    /**
     * Caller's Bundle, read for the event name under "ACTIVTY_LOG", an optional "ID" and "SOURCE",
     * and for time-spend events a value stored under the event name itself.
     */
    private Bundle params;
    private Utility utility;

    public ActivityLogRequest(Context context, Bundle params) {
        this.context = context;
        this.params = params;
        utility = Utility.getInstance(context);
    }

    public Observable<Bundle> sendActivityLog() {
        String url = PersonalizerConfig.baseUrl + "ActivityLogs";
        JSONObject jsonObject = new JSONObject();
        try {
            // Any exception in this block, such as a null event name reaching equals, is only
            // printed, so the request still goes out with whatever fields were put before it.
            String activity = params.getString("ACTIVTY_LOG");
            jsonObject.put("Event", activity);
            String referenceId = params.getString("ID");
            if (!TextUtils.isEmpty(referenceId)) {
                jsonObject.put("ReferenceIdentifier", referenceId);
            }
            // UserID is added only when a user is logged in and a customer object is cached;
            // otherwise the event is sent without it.
            if (Utility.getInstance(context).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null)
                    jsonObject.put("UserID", SDKUtility.getCustomer().id);
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080 by 1920 display gives "1080 x 1920".
            jsonObject.put("ScreenResolution", metrics.widthPixels + " x " + metrics.heightPixels);

            // Maps the caller's screen tag to a page name. Product-listing and category both
            // become "Collection", and an unmatched tag leaves sourcePage empty so the field is
            // left out.
            if (params.containsKey("SOURCE")) {
                String sourcePage = "";
                String sourcePageParam = params.getString("SOURCE");
                if (sourcePageParam.equals(context.getString(R.string.tag_analytics_productlisting)))
                    sourcePage = "Collection";
                else if (sourcePageParam.equals(context.getString(R.string.tag_analytics_category)))
                    sourcePage = "Collection";
                else if (sourcePageParam.equals(context.getString(R.string.tag_analytics_home)))
                    sourcePage = "Home";
                else if (sourcePageParam.equals(context.getString(R.string.tag_analytics_pdp)))
                    sourcePage = "Product";

                if (!TextUtils.isEmpty(sourcePage))
                    jsonObject.put("SourcePage", sourcePage);

            }


            // Time-spend events carry their value under a key equal to the event name, e.g.
            // "ItemTimeSpend" reads params.getString("ItemTimeSpend"); the value is sent as a
            // string.
            if (activity.equals("ItemTimeSpend") || activity.equals("CollectionTimeSpend")) {
                jsonObject.put("IntData", params.getString(activity));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new client is made on each call. The token header value is captured here, so a token
        // refreshed by reauthenticate only reaches requests built after the refresh.
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("x-personalizer-access-token", PersonalizerConfig.accessToken)
                .build();

        // execute() blocks, so subscribers must subscribeOn a background scheduler, because a
        // network call on the Android main thread throws. Each subscription signals one onNext or
        // one onError, and onComplete is never called.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    Bundle result = null;
                    if (success) {
                        String resBody = response.body().string();
                        result = parseResponse(resBody);
                        if (result != null)
                            emitter.onNext(result);
                        else success = false;
                    }
                    // Reached both for a non-2xx status and for a 2xx status whose body
                    // parseResponse rejected.
                    if (!success) {
                        response.close();
                        // An expired access token is refreshed for the next request
                        if (response.code() == 401) {
                            reauthenticate();
                        }
                        // The 401 re-authentication runs on its own; this request is not retried
                        // and still fails.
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
     * Subscribes an AuthRequest on the I/O scheduler and leaves every callback empty. Its only
     * effect is parseAuthResponse storing the new token in PersonalizerConfig.accessToken and in
     * shared preferences.
     */
    private void reauthenticate() {
        new AuthRequest(context).authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                Bundle result = (Bundle) o;
                handleResult(result);
            }

            public void handleResult(Bundle result) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Any non-empty body yields a Bundle. Boolean.parseBoolean gives true only for "true" in any
     * letter case, so a body such as "false" or "ok" stores REQUEST_STATUS false. An empty or null
     * body returns null, which the caller turns into an error.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Bundle params = new Bundle();
                boolean status = Boolean.parseBoolean(response);
                params.putBoolean("REQUEST_STATUS", status);
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();

        }
        return null;
    }
}
