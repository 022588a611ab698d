/*
 * Fetches the delivery time slots for one chosen date and turns the reply into a list of strings
 * that is stored both on the delivery details object and in the caller's Bundle. fetchTimeSlots
 * builds the GET request right away, but the network call runs only when the returned Observable
 * is subscribed, and again on each subscription. The reply body goes through parseTimeSlots, and a
 * null result from it becomes onError. The Bundle passed to the constructor is filled in place and
 * then emitted, so any keys the caller put in it beforehand stay in it.
 */
package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class DeliveryTimeSlotLoader {
    private static final String TAG = DeliveryTimeSlotLoader.class.getSimpleName();
    private Context context = null;
    private Bundle bundle = null;
    private IntegrationsModel integrationsModel;
    private Utility utility;

    public DeliveryTimeSlotLoader(Context context, IntegrationsModel integrationsModel, Bundle bundle) {
        this.context = context;
        this.integrationsModel = integrationsModel;
        this.bundle = bundle;
        this.utility = Utility.getInstance(context);
    }

    public Observable<Bundle> fetchTimeSlots() {
        final OkHttpClient client;
        final Request request;

        // The details object must be a CartLocalDeliveryModel, or this cast throws while
        // fetchTimeSlots is running, before any Observable exists.
        CartLocalDeliveryModel model = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        // Parts are joined by plain concatenation with no encoding: base B, shop S and date D give
        // "B?url=S&date=D".
        String timeSlotsUrl = model.getUrl() + "?url=" + utility.getShop_url() + "&date=" + model.getSelected_date();
        ConfigLoader.log("Customer URL", timeSlotsUrl);

        client = new OkHttpClient();
        request = new Request.Builder()
                .url(timeSlotsUrl)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // execute() blocks, so the call runs on whatever thread or scheduler the
                    // subscription happens on.
                    Response response = client.newCall(request).execute();
                    boolean isOK = response.isSuccessful();
                    if (isOK) {
                        // The body is read only for a 2xx reply; any other status falls through to
                        // the error branch below.
                        String responseStr = response.body().string();
                        Bundle result = parseTimeSlots(responseStr);
                        // A null result means the body was empty or could not be parsed.
                        if (null != result) {
                            emitter.onNext(result);
                        } else {
                            isOK = false;
                        }
                    }

                    if (isOK == false) {
                        response.close();
                        // Non-2xx replies and unparseable bodies both reach the subscriber as an
                        // error with an empty message.
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    // parse time slots into the bundle; returns null for an empty response or a parse failure
    public Bundle parseTimeSlots(String response) {
        try {
            // TextUtils.isEmpty treats null as empty, so both a null and an empty body give null.
            if (!TextUtils.isEmpty(response)) {
                JSONArray jsonArray = new JSONArray(response);

                // An empty array does not count as a failure: the Bundle is still returned, with
                // REQUEST_STATUS false and a message string.
                if (jsonArray != null && jsonArray.length() > 0) {

                    ArrayList<String> timeList = new ArrayList<String>();

                    for (int i = 0; i < jsonArray.length(); i++){
                        // JSONArray.getString coerces values that are not strings, such as
                        // numbers, to their text.
                        timeList.add(jsonArray.getString(i));
                    }

                    ((CartLocalDeliveryModel) integrationsModel.getDetailsObject()).setTimeListArrayList(timeList);

                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putStringArrayList(context.getString(AppResources.ResourceIds.list), timeList);

                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString(context.getString(AppResources.ResourceIds.message), context.getString(AppResources.ResourceIds.delivery_time_slots));
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            // Parse errors are reported, then turned into null, which fetchTimeSlots emits as
            // onError.
            return null;
        }
        return bundle;
    }
}
