package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Reads the shop's customer-account setting (disabled, optional or required) from the shop's app
 * proxy and stores it (Utility.storeCustomerAccountSettings). The caller sends the result on.
 */
public class CustomerAccountFetcher {

    private final Context context;

    public CustomerAccountFetcher(int what, Messenger replyTo, Context context) {
        this.context = context;
    }

    /**
     * Runs when subscribed. Emits {REQUEST_STATUS, TAG: the setting, is_user_loged_in}; a failed
     * request ends in onError.
     */
    public Observable<Bundle> fetchCustomerAccount() {
        // Nothing runs until subscribed, and then on the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                Utility utility = Utility.getInstance(context);
                // A missing customer_account key throws. Observable.create passes what subscribe
                // throws to onError.
                String setting = SDKUtility.graphClient()
                        .get(utility.getProxy_url() + LibConstants.URL.CUSTOMER_ACCOUNT_SETTINGS_URL)
                        .getString(context.getString(R.string.customer_account));
                // Stored before emitting, so it is kept even if the subscriber is already gone.
                utility.storeCustomerAccountSettings(setting);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", setting);
                // The login state is read at this moment, after the setting is stored.
                bundle.putBoolean(context.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        });
    }
}
