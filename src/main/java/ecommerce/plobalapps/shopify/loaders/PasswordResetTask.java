/*
 * Asks the GraphQL client to send a password-reset mail for one email address, then reports the
 * outcome to a Messenger as one Message whose what is replyWhat. Both the success and error
 * callbacks put REQUEST_STATUS as true and a localized text under the "message" string key, so the
 * text is what tells them apart. An exception while building or sending that reply goes to the
 * error report task, and no reply is sent.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.queries.PasswordResetMutation;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;

public class PasswordResetTask {
    private int replyWhat;
    private Messenger messenger = null;
    private Context context = null;
    private String email;
    private Utility utility;

    /**
     * replyWhat becomes the what of the reply; messenger and context are used in the callbacks
     * without null checks.
     */
    public PasswordResetTask(int replyWhat, Messenger messenger, Context context, String email){
        this.replyWhat = replyWhat;
        this.messenger = messenger;
        this.context = context;
        this.email = email;
        this.utility = Utility.getInstance(this.context);
    }

    /**
     * Returns at once; the reply is sent later from the mutation's callback.
     */
    public void requestPasswordReset(){

        PasswordResetMutation passwordResetMutation = new PasswordResetMutation(BuyClientExecutors.getExecutor(), SDKUtility.graphClient());
        passwordResetMutation.execute(email, new BuyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                // The response is cast to String but its content is not read, so every success
                // yields the same fixed text.
                handleSuccess((String)o);
            }

            @Override
            public void onError(Throwable e) {
                try {
                    Message message = Message.obtain(null, replyWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    String msg;
                    // A null or empty error message skips the matching below and falls to the
                    // generic unexpected-error text.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        msg = e.getMessage();
                        // Exact, case-sensitive match on the server text, mapped to the
                        // invalid-account message.
                        if(msg.equals("Could not find customer")) {
                            msg = context.getString(AppResources.string.msg_reset_password_invalid_account);
                            bundle.putString(context.getString(AppResources.string.message), msg);
                        } else if(msg.equalsIgnoreCase(context.getString(AppResources.string.graph_ql_http_fail))){
                            msg = !NetworkStatusChecker.getInstance(context).isConnected()
                                    ? context.getString(AppResources.string.check_internet)
                                    : context.getResources()
                                    .getString(AppResources.string.unexpected_error);
                            bundle.putString(context.getString(AppResources.string.message), msg);
                        } else {
                            msg = context.getString(AppResources.string.max_request_limit_exceeded);
                            bundle.putString(context.getString(AppResources.string.message), msg);
                        }
                    } else{
                        msg = context.getString(AppResources.string.unexpected_error);
                        bundle.putString(context.getString(AppResources.string.message), msg);
                    }
                    message.setData(bundle);
                    messenger.send(message);
                }catch (Exception ex){
                    new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

            // Shares the reply shape of onError, with the success text in place of an error text.
            public void handleSuccess(String s){
                try {
                    Message message = Message.obtain(null, replyWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString(context.getString(AppResources.string.message), context.getString(AppResources.string.msg_forgot_pass_api_success));
                    message.setData(bundle);
                    messenger.send(message);
                }catch (Exception e){
                    new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        });
    }
}
