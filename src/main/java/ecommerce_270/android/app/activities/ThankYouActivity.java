/*
 * Shows the outcome of a checkout and drives the follow-up work through a bound service. onCreate
 * reads the buy-now flag, payment model, amount and order id from the launch intent and creates a
 * Messenger whose MessageHandler receives every service reply. onServiceConnected sends request
 * 28, and its reply, handled by handleOrderConfig, picks the success or failure layout, fills the
 * message and order number, records analytics, and on success sends requests 47 and 34. Reply 34
 * lists the integrations that renderIntegrations turns into rows, each row filled later by reply
 * 59, while the track-order button sends request 17, whose reply may open the tracking screen.
 * paymentAmount, orderId and analyticsPending are shared between these steps.
 */
package ecommerce_270.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import ecommerce_270.android.app.MainMenuTypeThree;
import ecommerce_270.android.app.R;
import ecommerce_270.android.app.adapters.ProductGridAdapter;
import ecommerce_270.android.app.utils.AppLogger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class ThankYouActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bannerView;
    private TextView orderPlacedText;
    private TextView orderNumberText;
    private Button trackOrderButton;
    private Button okButton;
    private Button paymentFailureButton;
    private LayoutInflater inflater;
    /**
     * Set only from reply 34 when it holds a non-empty list; renderIntegrations reads it.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Starts as the intent's "orderId" extra, which may be null, and is replaced by the config
     * reply's order id when that reply has one.
     */
    private String orderId;
    /**
     * Stays null when the intent has no payment model; both payment trackers check for null before
     * reading its name.
     */
    private PaymentOptionsModel paymentModel;
    private LinearLayout integrationsContainer;
    /**
     * Overlay whose empty click listener swallows taps until a reply hides it.
     */
    private RelativeLayout transparentView;

    /**
     * Prefix added to each AppLogger line so this screen's entries can be found.
     */
    private String TAG = "SuccessFailPg-";

    private ProgressDialog progressDialog = null;
    /**
     * Whole units: the float amount from the intent, or the reply's payment_due, rounded with
     * Math.round.
     */
    private long paymentAmount;

    /**
     * Sent as the reply target with every request, so answers arrive in MessageHandler.
     */
    private Messenger messenger;
    /**
     * Forwarded unchanged with request 47 after a successful payment.
     */
    private boolean isFromBuyNow = false;
    /**
     * Set to true only after a successful payment, so each later onResume sends the checkout event
     * again.
     */
    private boolean analyticsPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thank_you);
        AppLogger.log(TAG + "onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is absent the flag keeps its default of false.
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
                String data = ThankYouActivity.class.getSimpleName() + String.valueOf(isFromBuyNow);
                ConfigLoader.log("is_from_buy_now", data);
            }
        }
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = (PaymentOptionsModel) intent.getSerializableExtra(getString(R.string.tag_payment_model));
            // Reading the name here assumes the extra is non-null; getSerializableExtra can return
            // null if the key maps to null.
            ConfigLoader.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            ConfigLoader.log("payment_model", "Mode Not Received" );
        }

        inflater = getLayoutInflater();
        initViews();
        // Created after the views because replies update them; sendToService needs it, so no
        // request may go out before this line.
        messenger = new Messenger(new MessageHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log(TAG + "onResume");
        // False on first start because the config reply has not arrived yet, so the first checkout
        // event comes from handleOrderConfig.
        if(analyticsPending) {
            trackEvent(getString(R.string.tag_analytics_checkout));
        }

    }

    /**
     * Sends one screen event with the given feature name, the screens action and the platform
     * macro through sendGoogleAnalytics. Any exception is passed to ErrorReportTask rather than
     * thrown, so analytics never stops the screen.
     */
    private void trackEvent(String feature) {

        try {
            CommonFunctions plobalFunctions = CommonFunctions.getInstance(this);
            JSONObject parameters = new JSONObject();
            parameters.put(getString(R.string.tag_analytics_feature_name), feature);
            parameters.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGoogleAnalytics(macros,parameters);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private void initViews() {

        // The float extra defaults to 0, and Math.round turns 149.5 into 150 and 149.4 into 149.
        paymentAmount = Math.round(getIntent().getFloatExtra("payment_amount", 0));
        orderId = getIntent().getStringExtra("orderId");

        bannerView = findViewById(R.id.thank_you_banner_imageview);
        orderPlacedText = findViewById(R.id.thank_you_order_placed_textview);
        orderNumberText = findViewById(R.id.thank_you_order_number_textview);
        trackOrderButton = findViewById(R.id.thank_you_order_trackorder_button);
        okButton = findViewById(R.id.ok_button);
        paymentFailureButton = findViewById(R.id.button_payment_failure);
        integrationsContainer = findViewById(R.id.thank_you_integrations);
        // Only the track-order button uses the activity's onClick; the other buttons get their own
        // listeners below.
        trackOrderButton.setOnClickListener(this);

        transparentView = findViewById(R.id.thank_you_transparent_view);

        // The empty listener is enough to make the overlay consume taps, so the views beneath
        // cannot be pressed until handleOrderConfig or showYouMayLikeProducts hides it.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DO Nothing
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log(TAG + "ok_button-setOnClickListener");
                // Finishing every activity of this affinity first means back from the main menu
                // cannot return to the checkout flow.
                finishAffinity();
                Intent i = new Intent(getApplicationContext(),
                        MainMenuTypeThree.class);
                startActivity(i);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }

        });
        paymentFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log(TAG + "button_payment_failure-setOnClickListener");
                // Finishes only this screen, returning to the previous one with the reverse slide.
                ThankYouActivity.this.finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // No superclass call is made, so the back key only logs and sets a transition, and the
        // screen stays open; leaving is done with the OK or failure button.
        AppLogger.log(TAG + "onBackPressed");
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {

        // Builds request 28: "ID" holds the intent's url only when it is non-empty, and the
        // payment-failure extra is copied under its own key when present.
        Intent intent = getIntent();
        String url = "";
        Bundle bundle = new Bundle();
        if (intent != null) {
            if (intent.hasExtra("url")) {
                url = intent.getStringExtra("url");
            }
            if (intent.hasExtra(getString(R.string.tag_payment_failure))) {
                bundle.putString(getString(R.string.tag_payment_failure), intent.getStringExtra(getString(R.string.tag_payment_failure)));
            }
        }

        if (!TextUtils.isEmpty(url)) {
            bundle.putString("ID", url);
        }
        // The back-arrow image is set but the icon is hidden, so the toolbar offers no way back.
        toolbarIcon.setImageResource(R.drawable.back_arrow);
        toolbarIcon.setVisibility(View.INVISIBLE);
        sendToService(28, bundle);
        setToolbarTitle(Html.fromHtml(getString(R.string.title_thank_you)));

    }

    // Dispatches service replies by their request code.
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each code matches a request this class sends; replies with any other code are
            // ignored.
            switch (msg.what) {

                case 28:
                    handleOrderConfig(msg);
                    break;

                case 17:
                    openTrackOrder(msg);
                    break;

                case 34:
                    handleIntegrations(msg);
                    break;

                case 59:
                    showYouMayLikeProducts(msg);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void sendToService(int action, Bundle data) {
        // Attaches this screen's messenger so the service replies to MessageHandler.
        sendToService(action, data, messenger);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Removes the toolbar navigation icon; any exception is ignored and the screen carries
            // on.
            toolbar.setNavigationIcon(null);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared toolbar menu with its search item removed.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        menu.removeItem(R.id.action_search);
        return true;
    }

    /**
     * This fills the recommended-products row that renderIntegrations inflated for a "YouMayLike"
     * integration. A failed request removes that row from the container.
     */
    private void showYouMayLikeProducts(Message msg) {
        try {

            transparentView.setVisibility(View.GONE);
            Bundle dataBundle = msg.getData();
            boolean status = dataBundle.getBoolean("REQUEST_STATUS");
            String type = dataBundle.getString(getString(R.string.type));
            // A null type makes this switch throw NullPointerException, which the empty catch
            // swallows, as it does every other failure in this method.
            switch (type) {
                case "YouMayLike":

                    IntegrationsModel integration = (IntegrationsModel) dataBundle.getSerializable(getString(R.string.integrations));
                    // The row view is read from the integration's details object, where
                    // renderIntegrations stored it when the row was inflated.
                    View view = (View) integration.getDetailsObject();
                    RelativeLayout limeProgressBar = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    // The row's spinner is hidden whether the request succeeded or failed.
                    limeProgressBar.setVisibility(View.GONE);
                    if (status) {
                        // Raw list from the reply, handed straight to ProductGridAdapter.
                        ArrayList productModels = (ArrayList) dataBundle.getSerializable(getString(R.string.list));
                        RelativeLayout layout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                        layout.setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        // Row size does not depend on its content, so the RecyclerView can skip
                        // relayouts when items change.
                        recyclerView.setHasFixedSize(true);
                        ProductGridAdapter productsAdapter = new ProductGridAdapter(this, productModels);
                        recyclerView.setAdapter(productsAdapter);
                    } else {
                        // A failed request drops the whole row, so no empty product strip is left
                        // on screen.
                        integrationsContainer.removeView(view);
                    }

                    break;

            }
        } catch (Exception error) {

        }
    }

    private void handleIntegrations(Message msg) {

        try {
            Bundle bundle = msg.getData();
            // Without the integrations key the container is left exactly as it was.
            if (bundle.containsKey(getString(R.string.integrations))) {
                ArrayList<IntegrationsModel> list = (ArrayList<IntegrationsModel>) bundle.getSerializable(getResources().getString(R.string.integrations));
                // A null or empty list hides the container; only a non-empty list replaces the
                // stored one and renders it.
                if (list != null && list.size() > 0) {
                    integrations = list;
                    integrationsContainer.setVisibility(View.VISIBLE);
                    renderIntegrations();
                } else {
                    integrationsContainer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            // Errors are reported with the app id and API key from resources.
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * This handles the reply to request 28. A false REQUEST_STATUS leaves the screen unchanged
     * apart from hiding the overlay.
     */
    private void handleOrderConfig(Message msg) {
        try {
            transparentView.setVisibility(View.GONE);
            Bundle dataBundle = msg.getData();
            boolean status = dataBundle.getBoolean("REQUEST_STATUS");
            if (status) {
                // getBoolean and getString below throw JSONException when a key is missing, which
                // jumps to the outer catch and skips every later step, including the message text.
                String config = dataBundle.getString(getString(R.string.config));
                JSONObject jsonObject = new JSONObject(config);
                boolean visibility = jsonObject.getBoolean(getString(R.string.track_order_status));
                String message = jsonObject.getString(getString(R.string.message));
                // Default charge is the intent amount as text, for example "150".
                String charged = String.valueOf(paymentAmount);

                if (jsonObject.has(getString(R.string.payment_due))) {
                    // payment_due overrides both values: "149.6" is sent as the charged text and
                    // paymentAmount becomes 150. A non-numeric value throws NumberFormatException
                    // and ends the method in the outer catch.
                    charged = jsonObject.getString(getString(R.string.payment_due));
                    paymentAmount = Math.round(Float.parseFloat(charged));
                }

                String title = "";
                // Without a title the order is treated as successful
                boolean isPaymentSucess = true;
                if (jsonObject.has(getString(R.string.title))) {
                    title = jsonObject.getString(getString(R.string.title));
                    setToolbarTitle(Html.fromHtml(title));

                    // The match is case-sensitive contains: a title with the thank-you text means
                    // success, and any other title, including one with the payment-failure text,
                    // means failure.
                    if (title.contains(getString(R.string.title_thank_you))) {
                        isPaymentSucess = true;
                        AppLogger.log(TAG + "title_thank_you");
                    } else if (title.contains(getString(R.string.tag_payment_failure))) {
                        isPaymentSucess = false;
                        AppLogger.log(TAG + "title_payment_failure");
                    } else {
                        isPaymentSucess = false;
                    }
                }

                if (isPaymentSucess) {
                    // Marks the checkout event for resending on resume, shows the thank-you
                    // banner, and sends request 47 with the clear_list tag and the buy-now flag.
                    analyticsPending = true;
                    trackEvent(getString(R.string.tag_analytics_checkout));
                    bannerView.setBackgroundResource(R.drawable.thankyou_image);
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.clear_list));
                    data.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    sendToService(47, data);

                } else {
                    bannerView.setBackgroundResource(R.drawable.fial_payment);
                    // On failure the retry button replaces OK, and visibility is forced false so
                    // the track-order button stays hidden whatever the config said.
                    paymentFailureButton.setVisibility(View.VISIBLE);
                    bannerView.setBackgroundResource(R.drawable.fial_payment);
                    okButton.setVisibility(View.GONE);
                    trackEvent(getString(R.string.tag_analytics_checkout_fail));
                    visibility = false;
                }

                // Without an order id the number line is hidden and orderId keeps the value read
                // from the intent.
                if (jsonObject.has(getString(R.string.order_id))) {
                    orderId = jsonObject.getString(getString(R.string.order_id));
                    orderNumberText.setVisibility(View.VISIBLE);
                    orderNumberText.setText(String.format(getString(R.string.myorders_tab_order_no), jsonObject.getString(getString(R.string.order_id))));
                } else {
                    orderNumberText.setVisibility(View.GONE);
                }


                try {
                    // This check is separate from isPaymentSucess: an exact case-insensitive
                    // payment-fail title records failure, and otherwise the thank-you text must
                    // appear, in any case, in the title or the message. With no title and a
                    // message lacking that text, the screen shows success but a failure event is
                    // sent.
                    if (title.equalsIgnoreCase(getString(R.string.title_payment_fail))) {
                        trackPaymentFailure(charged);
                    } else {
                        if (title.toLowerCase().contains(getString(R.string.title_thank_you).toLowerCase()) || message.toLowerCase().contains(getString(R.string.title_thank_you).toLowerCase())) {
                            String eventCategory = AppConfig.config.getName() + "_" + AppConfig.config.getCurrency();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TAG", getString(R.string.tag_analytics_checkout));
                            // Request 34 is sent only here, so integration rows appear only when
                            // the thank-you text is found.
                            sendToService(34, bundle);
                            if (!TextUtils.isEmpty(orderId) && !orderId.equalsIgnoreCase("null")) {
                                String label = eventCategory + "_" + orderId;
                            }


                            try {
                                // Two events carry the same macros and differ only in their action
                                // value.
                                trackPaymentSuccess(jsonObject, getString(R.string.action_payment_success));
                                trackPaymentSuccess(jsonObject, getString(R.string.payment_success_order_id));

                            } catch (Exception e) {
                                new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                            }


                        } else {
                            String eventCategory = AppConfig.config.getName() + "_" + AppConfig.config.getCurrency();

                            if (!TextUtils.isEmpty(orderId) && !orderId.equalsIgnoreCase("null")) {
                                String label = eventCategory + "_" + orderId;
                            }

                            try {
                                trackPaymentFailure(charged);
                            } catch (Exception e) {
                                new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                            }
                        }

                    }


                } catch (Exception e) {
                    new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
                // Decoded after the analytics calls, so "+" and "%20" become spaces; a malformed
                // escape throws and the outer catch leaves the text unset.
                message = URLDecoder.decode(message, "UTF-8");
                orderPlacedText.setText(message);
                // The button is hidden first and shown again only when the config allows it and
                // the payment succeeded.
                trackOrderButton.setVisibility(View.GONE);
                if (visibility) {
                    trackOrderButton.setVisibility(View.VISIBLE);
                } else {
                    trackOrderButton.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reports one payment-failure event: payment mode when known, the charged text as cart amount,
     * and the platform macros, with the checkout-fail feature and payment-fail action.
     */
    private void trackPaymentFailure(String charged) {

        try {
            CommonFunctions plobalFunctions = CommonFunctions.getInstance(this);
            HashMap<String, Object> macros = new HashMap<>();
            if (paymentModel != null) {
                macros.put(getString(R.string.tag_analytics_macro_payment_mode), paymentModel.getName());
            }
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), charged);
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject parameters = new JSONObject();
            parameters.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_checkout_fail));
            parameters.put(getString(R.string.tag_analytics_action), getString(R.string.action_payment_fail));
            plobalFunctions.sendAnalyticsEvents(macros, parameters);
            FacebookSdk.isInitialized();

        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reports one checkout event whose action is the given value. order_id is read without a has
     * check, so a reply without it throws, is reported, and no event is sent.
     */
    private void trackPaymentSuccess(JSONObject jsonObject, String actionOnPaymentSuccess) {

        try {
            CommonFunctions plobalFunctions = CommonFunctions.getInstance(this);
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_charged_id), jsonObject.getString(getString(R.string.order_id)));

            if (paymentModel != null) {
                macros.put(getString(R.string.tag_analytics_macro_payment_mode), paymentModel.getName());
            }

            // Coupon, gift card and cart amount values are copied as strings only when the reply
            // has them.
            if (jsonObject.has(getString(R.string.tag_analytics_macro_coupon_discount_price))) {
                macros.put(getString(R.string.tag_analytics_macro_coupon_discount_price), jsonObject.getString(getString(R.string.tag_analytics_macro_coupon_discount_price)));
            }

            if (jsonObject.has(getString(R.string.tag_analytics_macro_coupon_code_price))) {
                macros.put(getString(R.string.tag_analytics_macro_coupon_code_price), jsonObject.getString(getString(R.string.tag_analytics_macro_coupon_code_price)));
            }

            if (jsonObject.has(getString(R.string.tag_analytics_macro_gift_card_price))) {
                macros.put(getString(R.string.tag_analytics_macro_gift_card_price), jsonObject.getString(getString(R.string.tag_analytics_macro_gift_card_price)));
            }

            if(jsonObject.has(getString(R.string.tag_analytics_macro_cart_amount))) {
                macros.put(getString(R.string.tag_analytics_macro_cart_amount), jsonObject.getString(getString(R.string.tag_analytics_macro_cart_amount)));
            }

            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject parameters = new JSONObject();
            parameters.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_checkout));
            parameters.put(getString(R.string.tag_analytics_action), actionOnPaymentSuccess);
            plobalFunctions.sendAnalyticsEvents(macros, parameters);
            FacebookSdk.isInitialized();

        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * The track-order screen opens only when the reply succeeded, its ID matches get_view_type,
     * and the service set "TAG" to true.
     */
    private void openTrackOrder(Message msg) {
        // The service's answer to request 17 from onClick.
        try {
            Bundle dataBundle = msg.getData();
            boolean status = dataBundle.getBoolean("REQUEST_STATUS");
            if (status) {
                // A missing "ID" gives null here, and the resulting exception is reported rather
                // than thrown.
                String id = dataBundle.getString("ID");
                if (id.equalsIgnoreCase(getString(R.string.get_view_type))) {
                    boolean needToShow = dataBundle.getBoolean("TAG");
                    if (needToShow) {
                        startActivity(new Intent(ThankYouActivity.this, TrackOrderActivity.class));
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onClick(View v) {

        // Compared by identity; the track-order button is the only view using this listener.
        if (v == trackOrderButton) {
            try {
                AppLogger.log(TAG + "track_order_button-setOnClickListener");
                Bundle viewBundle = new Bundle();
                // The get_view_type id is the value openTrackOrder checks, so its reply can open
                // the tracking screen.
                viewBundle.putString("ID", getString(R.string.get_view_type));
                sendToService(17, viewBundle);
            } catch (Exception e) {
                new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * All rows are cleared first, so calling this again does not duplicate them. Only "YouMayLike"
     * entries get a row, and each one sends request 59 for its products.
     */
    public void renderIntegrations() {

        // Rows are cleared before the loop, so any earlier rows are dropped along with their
        // stored views.
        integrationsContainer.removeAllViews();
        View view;
        try {

            String type;
            // integrations must be set before this runs; handleIntegrations assigns it just before
            // the call.
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integration = integrations.get(i);
                type = integration.getType();
                view = null;
                // An entry with a null type throws here, and the catch ends the loop, so later
                // entries get no row.
                switch (type) {

                    case "YouMayLike":

                        // Inflated with no parent, so the row's own layout params are not applied
                        // until addView.
                        view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        TextView titleTV = view.findViewById(R.id.horizontal_scroll_products_textView);
                        String limeTitle = integration.getLabel();
                        titleTV.setText(limeTitle);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("TAG", "LIMESPOT");
                        dataBundle.putString(getString(R.string.type), type);
                        // The integration travels with request 59 so the reply can find its row
                        // again.
                        dataBundle.putSerializable(getResources().getString(R.string.integrations), integration);
                        dataBundle.putString(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_analytics_checkout));
                        sendToService(59, dataBundle);

                        break;
                }
                if (view != null) {
                    // The reply to request 59 is handled later on this same handler thread, after
                    // this loop ends, so the row is stored and attached before
                    // showYouMayLikeProducts looks for it.
                    integration.setDetailsObject(view);
                    integrationsContainer.addView(view);
                }

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
