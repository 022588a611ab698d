package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.loaders.AdminRequest;
import ecommerce.plobalapps.shopify.loaders.CartListSender;
import ecommerce.plobalapps.shopify.loaders.CartProductIdsRequest;
import ecommerce.plobalapps.shopify.loaders.CustomerAccountFetcher;
import ecommerce.plobalapps.shopify.loaders.GuestLoginRequest;
import ecommerce.plobalapps.shopify.loaders.WebViewSender;
import ecommerce.plobalapps.shopify.query.CartManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.PlobalFunctions;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {
    private Context mContext = null;

    private AppDataHandler appDataHandler;

    private void _handleCartRequest(Message message) {

        try {
            Bundle bundleData = message.getData();
            if (bundleData != null) {

                String TAG = bundleData.getString("TAG");

                PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext);
                Utility utility = Utility.getInstance(mContext);
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle bundle = new Bundle();
                    boolean requestStatus = false;
                    ShoppingCartItem shoppingCartItemObj = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources()
                                    .getString(R.string.cart_item));
                    String quantityAlert = new CartManager(mContext).checkQuantity(shoppingCartItemObj, 1);
                    if (!quantityAlert.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        requestStatus = true;

                        Variant variant = utility.getVariantByVariantId(shoppingCartItemObj.getVariant_id(), shoppingCartItemObj.getProduct().getVariantList());
                        float price = variant.getPrice();
                        plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));
                        try {
                            sendCleverTapAddToCartAnalytics(message, bundleData, shoppingCartItemObj, variant);
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        }

                        if (bundleData.containsKey("adapter_position")) {

                            int adapter_position = bundleData.getInt("adapter_position");
                            bundle.putInt("adapter_position", adapter_position);
                        }
                        if (bundleData.containsKey("product_position")) {

                            int adapter_position = bundleData.getInt("product_position");
                            bundle.putInt("product_position", adapter_position);
                        }

                        this.appDataHandler.addCartItem(shoppingCartItemObj);
                        bundle.putSerializable(mContext.getResources().getString(R.string.cart_item), shoppingCartItemObj);
                    }
                    bundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    bundle.putString(mContext.getResources().getString(R.string.add), quantityAlert);
                    Message msg = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);


                    msg.setData(bundle);
                    message.replyTo.send(msg);

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.list))) {


                    CartManager cartManager = new CartManager(mContext);
                    appDataHandler.setCartId(cartManager.getCartId());
                    ArrayList<ShoppingCartItem> shoppingCartItems = appDataHandler.getCartItems();
                    Set<String> product_id = new HashSet<String>();
                    for (int index = 0; index < shoppingCartItems.size(); index++) {
                        product_id.add(shoppingCartItems.get(index).getProduct().getProduct_id());

                    }
                    String cp_products = TextUtils.join(",", product_id);

                    new CartProductIdsRequest(message.what, message.replyTo, mContext, cp_products).execute();

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {

                    Bundle bundle = new Bundle();
                    boolean requestStatus;
                    ShoppingCartItem shoppingCartItemObj = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources().getString(R.string.cart_item));
                    CartManager cartManager = new CartManager(mContext);


                    int oldQuantity = shoppingCartItemObj.getQuantity();
                    int quantity = bundleData.getInt("ID");
                    int diff = quantity - oldQuantity;
                    String quantityAlert = cartManager.changeQuantity(shoppingCartItemObj, quantity);
                    if (!quantityAlert.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        requestStatus = true;
                        this.appDataHandler.addCartItem(shoppingCartItemObj);
                        Variant variant = utility.getVariantByVariantId(shoppingCartItemObj.getVariant_id(), shoppingCartItemObj.getProduct().getVariantList());
                        float price = variant.getPrice();
                        String finalPrice = plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));


                        String analyticsTag =/*product_id*/ shoppingCartItemObj.getProduct().getProduct_id() + "_" + finalPrice + "_" + diff;

                        sendCleverTapEditCartAnalytics(shoppingCartItemObj, oldQuantity, quantity);


                        if (bundleData.containsKey("adapter_position")) {
                            int adapter_position = bundleData.getInt("adapter_position");
                            bundle.putInt("adapter_position", adapter_position);
                        }
                        if (bundleData.containsKey("product_position")) {

                            int adapter_position = bundleData.getInt("product_position");
                            bundle.putInt("product_position", adapter_position);
                        }
                    } else {
                        requestStatus = false;

                    }
                    bundle.putString("TAG", mContext.getString(R.string.tag_update));
                    bundle.putString(mContext.getString(R.string.tag_update), quantityAlert);
                    Message msg = Message.obtain(null,
                            9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);
                    msg.setData(bundle);
                    message.replyTo.send(msg);
                    handleOrderDetailRequest(message);

                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all requests get no handling and no reply
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean requestStatus = true;
                    Bundle bundle = new Bundle();
                    CartManager cartManager = new CartManager(mContext);
                    // the cart is only cleared when the flag is present and false
                    boolean isFromBuyNow = true;

                    if (bundleData.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                        isFromBuyNow = bundleData.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    if (!isFromBuyNow) {
                        if (cartManager.canClearCart()) {
                            this.appDataHandler.clearCart();
                        } else {
                            requestStatus = false;
                        }
                    }
                    Message msg = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);
                    msg.setData(bundle);
                    message.replyTo.send(msg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.delete))) {

                    Bundle bundle = new Bundle();
                    boolean requestStatus;
                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) bundleData
                            .getSerializable(mContext.getResources()
                                    .getString(R.string.cart_item));
                    CartManager cartManager = new CartManager(mContext);

                    int index = this.appDataHandler.indexOfCartItem(shoppingCartItem);

                    // -1: the item is not in the cart
                    if (index != -1
                    ) {
                        requestStatus = true;
                        Variant variant = utility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList());
                        cartManager.removeProduct(shoppingCartItem.getProduct().getProduct_id(), shoppingCartItem.getVariant_id());
                        this.appDataHandler.removeCartItem(index);
                        bundle.putInt("ID", index);
                        float price = variant.getPrice();

                        plobalFunctions.formatCurrencyConverted("" + (price <= 0 ? variant.getOriginal_price() : price));


                        try {

                            if (bundleData.containsKey("adapter_position")) {
                                int adapter_position = bundleData.getInt("adapter_position");
                                bundle.putInt("adapter_position", adapter_position);
                            }
                            if (bundleData.containsKey("product_position")) {

                                int adapter_position = bundleData.getInt("product_position");
                                bundle.putInt("product_position", adapter_position);
                            }

                            sendCleverTapRemoveCartAnalytics(bundleData, shoppingCartItem);

                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                        }


                    } else {
                        requestStatus = false;
                    }
                    Message msg = Message.obtain(null, 9);
                    bundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    bundle.putBoolean("REQUEST_STATUS", requestStatus);


                    msg.setData(bundle);
                    message.replyTo.send(msg);

                    handleOrderDetailRequest(message);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void _handleCheckoutRequest(Message message) {
        try {
            Message msg = Message.obtain(null, 16);
            Bundle data = message.getData();
            String ID = data.getString("ID");
            Bundle bundle = new Bundle();
            if (ID.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {
                boolean hasNativeCheckout = false;
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                hasNativeCheckout = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);

                boolean isBuyNow = false;
                if (data.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    isBuyNow = data.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                if (isBuyNow) {
                    hasNativeCheckout = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                }
                bundle.putBoolean(mContext.getString(R.string.get_view_type), hasNativeCheckout);

                if (hasNativeCheckout) {
                    Utility utility = Utility.getInstance(mContext);
                    String accountsSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountsSetting)) {
                        if (accountsSetting.equalsIgnoreCase(mContext.getString(R.string.optional)) || accountsSetting.equalsIgnoreCase((mContext.getString(R.string.required)))) {
                            boolean isUserLoggedIn = utility.IsUserLoggedIn();
                            bundle.putBoolean(mContext.getString(R.string.is_user_loged_in), isUserLoggedIn);
                        }

                        bundle.putString("TAG", accountsSetting);
                    } else {
                        Messenger replyTo = message.replyTo;

                        new CustomerAccountFetcher(message.what, replyTo, mContext).fetch().
                                a(io.b.a.b.a_2.a()).
                                b(io.b.h.a_2.c()).
                                a(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bundle bundle) {

                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            if (replyTo != null) {
                                                msg.setData(bundle);
                                                replyTo.send(msg);
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Message msg = null;
                                        try {
                                            msg = Message.obtain(null, 42);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            msg.setData(bundle);
                                            replyTo.send(msg);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", mContext.getString(R.string.get_view_type));
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                boolean isBuyNow = false;
                if (data.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    isBuyNow = data.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                Checkout checkout = SDKUtility.getInstance(mContext).getCheckoutNew();
                String checkoutUrl = null;

                if (checkout != null) {
                    checkoutUrl = checkout.checkoutUrl;
                    String accountsSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountsSetting)) {
                        if (accountsSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            Utility utility = Utility.getInstance(mContext);
                            boolean isUserLoggedIn = utility.IsUserLoggedIn();
                            if (isUserLoggedIn) {
                                String loginUrl = "https://" + utility.getShop_url() + "/account/login";
                                JSONObject params = new JSONObject();
                                params.put("customer[email]", utility.getKeyValuePair("EMAIL"));
                                byte[] decoded = Base64.decode(utility.getKeyValuePair("PASS"), Base64.DEFAULT);
                                params.put("customer[password]", new String(decoded, StandardCharsets.UTF_8));
                                bundle.putString(mContext.getString(R.string.param), params.toString());
                                bundle.putString("URL", loginUrl);

                            }

                        }
                    }

                    bundle.putBoolean("REQUEST_STATUS", true);

                    bundle.putString("TAG", checkoutUrl);
                } else {
                    Utility utility = Utility.getInstance(mContext);
                    if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putBoolean("TAG", false);
                    } else {
                        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                        Variant variant = null;
                        if (isBuyNow) {
                            ShoppingCartItem buyNowItem;
                            buyNowItem = this.appDataHandler.getBuyNowItem();
                            cartItems.add(buyNowItem);
                        } else {
                            cartItems = this.appDataHandler.getCartItems();
                        }
                        if (cartItems != null && cartItems.size() > 0) {
                            String cartIds = "";
                            for (int i = 0; i < cartItems.size(); i++) {
                                ShoppingCartItem cartItem = cartItems.get(i);
                                variant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                                cartIds = cartIds + variant.getVariants_Id() + ":" + cartItem.getQuantity();
                                if (i < cartItems.size() - 1) {
                                    cartIds = cartIds + ",";
                                }

                            }

                            String shopURL = "https://" + utility.getShop_url();

                            SharedPreferences sharedPreference = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                            String url = sharedPreference.getString(mContext.getString(R.string.tag_cart_checkout_url), "");
                            String checkoutLink = "";
                            if (!TextUtils.isEmpty(url)) {
                                url = url.replace("{cart_products}", cartIds);
                                checkoutLink = shopURL + url;
                            } else {
                                checkoutLink = shopURL + "/cart/" + cartIds + "?browsingOnApp=true";
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG", checkoutLink);
                        } else {
                            bundle.putBoolean("REQUEST_STATUS", false);
                            bundle.putBoolean("TAG", false);
                        }
                    }
                }
                bundle.putString("ID", mContext.getString(R.string.get_url));
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", ID);
                ArrayList<String> callbacks = new ArrayList<>();
                callbacks.add("thank_you");
                bundle.putSerializable(ID, callbacks);
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.config))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", ID);
                JSONObject config = new JSONObject();
                config.put(mContext.getString(R.string.checkout_backpress), true);
                bundle.putSerializable(ID, config.toString());
                msg.setData(bundle);
                message.replyTo.send(msg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                new AdminRequest(message.what, message.replyTo, mContext, null, false).execute();
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                message.replyTo.send(msg);
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    private void _handleValidateRequest(Message message) {
        try {

            ArrayList<ShoppingCartItem> shoppingCartItems = null;
            Bundle bundle = message.getData();
            if (bundle.containsKey("TAG")) {

                Utility utility = Utility.getInstance(mContext);

                if (bundle.getString("TAG").equalsIgnoreCase(mContext.getString(R.string.tag_buy_now))) {
                    ShoppingCartItem buyNowItem;
                    buyNowItem = (ShoppingCartItem) bundle.getSerializable(mContext.getString(R.string.tag_buy_now_model));
                    this.appDataHandler.setBuyNowItem(buyNowItem);
                    shoppingCartItems = new ArrayList<>();
                    shoppingCartItems.add(buyNowItem);
                    Variant variant = utility.getVariantByVariantId(buyNowItem.getVariant_id(), buyNowItem.getProduct().getVariantList());
                    sendCleverTapBuyNowAnalytics(bundle, buyNowItem, variant);
                } else {
                    this.appDataHandler.setBuyNowItem((ShoppingCartItem) null);
                    shoppingCartItems = this.appDataHandler.getCartItems();
                }
            } else {
                shoppingCartItems = this.appDataHandler.getCartItems();
            }
            CartListSender sender = new CartListSender(message.what, message.replyTo, mContext, shoppingCartItems);
            sender.execute();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void _handlePlaceOrderRequest(Message message) {
        Bundle bundle = message.getData();
        ArrayList<String> integrations = null;
        if (bundle != null) {
            String TAG = bundle.getString("TAG");

            if (TAG.equalsIgnoreCase(mContext.getString(R.string.guest_login))) {
                if (bundle.containsKey(mContext.getString(R.string.address_model))) {

                    if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                        integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                    }

                    AddressModel addressModel = (AddressModel) bundle.getSerializable(mContext.getResources()
                            .getString(R.string.address_model));

                    if (addressModel != null) {
                        new GuestLoginRequest(message.what, message.replyTo, mContext, addressModel, addressModel.getEmail(), integrations).execute();
                    }
                }

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.login))) {
                if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                    integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                }
                AddressModel addressModel = this.appDataHandler.getAddressModel();

                new GuestLoginRequest(message.what, message.replyTo, mContext, addressModel, TAG, integrations).execute();
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.webview))) {
                Utility utility = Utility.getInstance(mContext);
                if (TextUtils.isEmpty(utility.get_Sdk_api_key()) || TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    try {
                        Bundle bundleObj = new Bundle();
                        Message msg = Message.obtain(null, message.what);
                        bundleObj.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundleObj);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(mContext.getString(R.string.integrations))) {
                        integrations = (ArrayList<String>) bundle.getSerializable(mContext.getString(R.string.integrations));
                    }
                    new WebViewSender(message.what, message.replyTo, mContext, integrations).execute();
                }

            }
        }
    }
}
