package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.loaders.CollectionProductsLoader;
import ecommerce.plobalapps.shopify.buy3.loaders.CategoryProductsLoader;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.loaders.WishListReplySender;
import ecommerce.plobalapps.shopify.loaders.FilteredProductsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.query.CartManager;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.PlobalFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;

/**
 * Handles request Messages from a Messenger client; each handler answers through msg.replyTo with
 * a Bundle that carries a boolean under "REQUEST_STATUS".
 */
public class RequestHandler  implements Config {

    private AppDataHandler appDataHandler;
    private Context mContext = null;

    /**
     * Picks one of three product sources: a filtered query when any filter has selected values, a
     * collection lookup by handle when the category has no id, otherwise a category lookup by id.
     * The reply reuses msg.what so the client can match it to its request.
     */
    private void _handleProductRequest(final Message msg) {

        Bundle bundle = msg.getData();
        if (bundle != null) {
            String id = bundle.getString("ID");
            String sort = bundle.getString("SORT_ORDER");
            String token = bundle.getString("TAG");

            CategoryModel categoryModel = (CategoryModel) bundle.getSerializable(mContext.
                    getString(AppResources.ResourceIds.categorymodel));

            // This writes the source screen into the caller's own Bundle, so the change is visible
            // to anyone still holding that Bundle.
            bundle.putString(mContext.getString(AppResources.ResourceIds.
                            tag_analytics_macro_source_screen),
                    mContext.getString(AppResources.ResourceIds.source_screen_plp));

            // These are copied into finals because the loader callbacks run later and cannot read
            // the recycled Message.
            final Messenger replyTo = msg.replyTo;
            final int replyMessageId = msg.what;

            // Builds clauses like "(a==x OR a==y) AND (b==z)". Within one filter the values are
            // ORed; across filters they are ANDed. An empty string means no filter is active.
            String queryToAdd = "";
            if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.filter))){
                ArrayList<FilterModel> filter_model = (ArrayList<FilterModel>) bundle.getSerializable(mContext.getString(AppResources.ResourceIds.filter));

                if(filter_model!=null) {
                    for (int i = 0; i < filter_model.size(); i++) {
                        FilterModel filterModel = filter_model.get(i);
                        // A filter with a selected count of zero adds nothing to the query.
                        if(filterModel.getValues_selected_count()>0) {
                            if (filterModel.getSelectedValues().size() > 0) {
                                String propertyQuery = "";
                                for (int j = 0; j < filterModel.getSelectedValues().size(); j++) {
                                    FilterValueModel filterValue = filterModel.getSelectedValues().get(j);
                                    if (!TextUtils.isEmpty(propertyQuery))
                                        propertyQuery += " OR ";
                                    propertyQuery += filterValue.getId() + "==" + filterValue.getValue();
                                }
                                if (!TextUtils.isEmpty(queryToAdd))
                                    queryToAdd += " AND ";
                                queryToAdd += "(" + propertyQuery + ")";
                            } else {
                                if (filterModel.getValues() != null) {
                                    String propertyQuery = "";
                                    for (int j = 0; j < filterModel.getValues().size(); j++) {
                                        FilterValueModel filterValue = filterModel.getValues().get(j);
                                        if (filterValue.isRequired()) {
                                            if (!TextUtils.isEmpty(propertyQuery))
                                                propertyQuery += " OR ";
                                            propertyQuery += filterValue.getId() + "==" + filterValue.getValue();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(queryToAdd))
                                        queryToAdd += " AND ";
                                    queryToAdd += "(" + propertyQuery + ")";
                                } else {
                                    if (!TextUtils.isEmpty(queryToAdd))
                                        queryToAdd += " AND ";
                                    // When the filter has no values list, an empty "()" group is
                                    // still added.
                                    queryToAdd += "()";
                                }
                            }
                        }
                    }
                }
            }

            // The filtered path runs only when at least one clause was built. It needs
            // categoryModel and the "app_details" JSON; if either is null or invalid, the catch
            // below swallows the error and no reply is ever sent.
            if(!TextUtils.isEmpty(queryToAdd)){
                try{

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    // The collection key comes from preferences and defaults to "". The category
                    // id is always ANDed in, e.g. "(color==red) AND (<key> ==123)".
                    String filter_category_key = sharedPreferences.getString(mContext.getString(AppResources.ResourceIds.filters_collection_key),"");
                    queryToAdd = queryToAdd + " AND (" + filter_category_key + " ==" +categoryModel.getCategory_id() + ")";

                    String app_details = bundle.getString("app_details");
                    JSONObject jsonObject = new JSONObject(app_details);

                    FilteredProductsRequest loader= new FilteredProductsRequest(
                            mContext,jsonObject,mContext.getString(AppResources.ResourceIds.source_screen_plp),
                            token,sort,queryToAdd);
                    // The chain's scheduler methods are called by these short names in this build.
                    loader.buildObservable().
                            a(AndroidSchedulers.mainThread()).
                            b(Schedulers.b()).
                            a(new Observer<Bundle>(){
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }
                                @Override
                                public void onNext(Bundle bundle) {
                                    try {

                                        // The Bundle from the loader is forwarded unchanged as the
                                        // reply data.
                                        Message reply = Message.obtain(null, replyMessageId);
                                        reply.setData(bundle);
                                        replyTo.send(reply);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(Throwable e) {

                                    try {

                                        Message reply = Message.obtain(null, replyMessageId);
                                        Bundle bundle = new Bundle();
                                        // On failure the client gets status "no_api_call", the
                                        // no-products message, and REQUEST_STATUS false.
                                        bundle.putString(mContext.getString(AppResources.ResourceIds.status),
                                                "no_api_call");
                                        bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                                        mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        reply.setData(bundle);
                                        replyTo.send(reply);

                                    }catch (Exception exc){
                                        exc.printStackTrace();
                                    }
                                }
                                @Override
                                public void onComplete() {


                                }
                            });

                }catch (Exception e){}

            }
            else if(categoryModel != null && TextUtils.isEmpty(categoryModel.getCategory_id()) && !TextUtils.isEmpty(categoryModel.getHandle())){
                CollectionProductsLoader loader = new CollectionProductsLoader(BuyClientExecutors.getExecutors(),
                        SDKUtility.graphClient(),mContext,mContext.getString(AppResources.ResourceIds.source_screen_plp));
                loader.loadByHandle(categoryModel.getHandle(), token, new BuyCallbacks.ProductsWithStatusCallback<ArrayList<ProductModel>,String,Boolean,String>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> prodList, String token,Boolean productEnd,String category) {


                            try {

                                Message reply = Message.obtain(null,replyMessageId);
                                Bundle bundle = new Bundle();

                                    Utility utility = Utility.getInstance(mContext);
                                    boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_plp));

                                    // "products_end" is the inverse of the loader's productEnd
                                    // flag: false from the loader becomes true here, and true
                                    // becomes false.
                                    if(!productEnd){
                                        bundle.putBoolean("products_end",true);
                                    }
                                    else{
                                        bundle.putBoolean("products_end",false);
                                    }
                                    // On success the reply carries the products, the next-page
                                    // token under "TAG", the category title and the out-of-stock
                                    // display flag.
                                    bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.product_list), prodList);
                                    bundle.putString("TAG", token);
                                    bundle.putString(mContext.getString(AppResources.ResourceIds.title), category);
                                    bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.
                                            json_key_show_out_of_stock_products), showOutOfStockProducts);

                                bundle.putBoolean("REQUEST_STATUS", true);

                                reply.setData(bundle);
                                replyTo.send(reply);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Throwable error) {

                            try {

                                Message reply = Message.obtain(null,replyMessageId);
                                Bundle bundle = new Bundle();
                                bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                        mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                                bundle.putBoolean("REQUEST_STATUS", false);
                                reply.setData(bundle);
                                replyTo.send(reply);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            }
            else {
                // Fallback path. It dereferences categoryModel, so a null category with no active
                // filter throws here, and that exception is not caught.
                CategoryProductsLoader loader = new CategoryProductsLoader(BuyClientExecutors.getExecutors(),
                        SDKUtility.graphClient(),mContext,mContext.getString(AppResources.ResourceIds.source_screen_plp));

                loader.loadByCategory(id, token, sort,categoryModel.getTagsForCategory(), new BuyCallbacks.ListResultCallback<ArrayList<ProductModel>,String,Boolean>() {

                    @Override
                    public void onResponse(ArrayList<ProductModel> prodList, String tag,Boolean productsEnd) {
                        try {

                            Message reply = Message.obtain(null, replyMessageId);
                            Bundle bundle = new Bundle();


                                Utility utility = Utility.getInstance(mContext);
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_plp));
                                // Same inversion as in the handle path: the loader's flag is
                                // flipped before being stored as "products_end".
                                if(!productsEnd){
                                    bundle.putBoolean("products_end",true);
                                }
                                else{
                                    bundle.putBoolean("products_end",false);
                                }
                                bundle.putSerializable(mContext.getResources().getString(AppResources.ResourceIds.product_list), prodList);
                                bundle.putString("TAG", tag);
                                bundle.putBoolean(mContext.getResources().getString(AppResources.ResourceIds.
                                        json_key_show_out_of_stock_products), showOutOfStockProducts);

                            bundle.putBoolean("REQUEST_STATUS", true);
                            reply.setData(bundle);
                            replyTo.send(reply);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Throwable error) {
                        try {

                            Message reply = Message.obtain(null, replyMessageId);

                            Bundle bundle = new Bundle();
                            bundle.putString(mContext.getString(AppResources.ResourceIds.message),
                                    mContext.getString(AppResources.ResourceIds.no_prod_for_category));
                            bundle.putBoolean("REQUEST_STATUS", false);

                            reply.setData(bundle);
                            replyTo.send(reply);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else{
            try {
                // Without a data Bundle the reply is REQUEST_STATUS false, with no other fields.
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            }
            catch (Exception e){
                new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                        execute();
            }
        }
    }
    /**
     * Always replies with what 15, whatever msg.what was. REQUEST_STATUS is false when no shop URL
     * is stored.
     */
    private void _handleMyAccountsRequest(Message msg){
        try {
            Utility utility = Utility.getInstance(mContext);
            Message reply = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                final String url = "https://" + utility.getShop_url() + "/account/";
                bundle.putString("TAG", url);
                // The stored preference defaults to true; a customer-account setting of
                // "disabled", matched ignoring case, overrides it to false.
                boolean show_account_page = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).
                        getBoolean(mContext.getString(AppResources.ResourceIds.tag_my_account_show), true);
                String customerAccountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();

                if(!TextUtils.isEmpty(customerAccountSetting)&&customerAccountSetting.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.disabled))){
                    show_account_page = false;
                }
                bundle.putBoolean(mContext.getString(AppResources.ResourceIds.tag_my_account_show), show_account_page);
            }
            else
            {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            reply.setData(bundle);
            msg.replyTo.send(reply);

        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }

    }

    /**
     * Dispatches on "TAG": add or toggle, add-all, clear, or list. Only the add and list branches
     * send a reply. A null tag throws and is passed to the error report.
     */
    private void _handleWishListRequest(Message msg){

        try {
            Bundle bundle = msg.getData();
            if(bundle!= null){

                final String tag = bundle.getString("TAG");

                if( tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.add))){

                    ProductModel wishListItem = (ProductModel) bundle.getSerializable(mContext.getResources().
                            getString(AppResources.ResourceIds.wish_list));
                            // The "add" tag works as a toggle: a product not yet in the list is
                            // added, and an existing one is removed.
                            int item_index = appDataHandler.findWishListIndex(wishListItem);
                            CartManager manager = new CartManager(mContext);
                            // -1: the product is not in the wish list yet
                            if( item_index == -1){

                                // The item is stored both persistently through CartManager and in
                                // the in-memory list in appDataHandler, so the two stay in step.
                                manager.addItem(wishListItem.getProduct_id(), wishListItem.getJsonObject());
                                WishListItem item = new WishListItem();
                                item.setProduct(wishListItem);
                                item.setIsAvailable_onStore(true);
                                appDataHandler.addWishListItem(item);

                                PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext);
                                // Needs at least one variant. When the first variant's price is 0
                                // or less, the original price is used instead, e.g. price 0 with
                                // original 20 gives "20".
                                float price = wishListItem.getVariantList().get(0).getPrice();
                                String price_mod = plobalFunctions.formatCurrencyConverted("" + (price> 0 ? price :wishListItem.
                                                getVariantList().get(0).getOriginal_price()));
                                // Gives "<productId>_<price>_1"; this string is built but never
                                // used afterward.
                                String tag_clever_tap_wishlist_add_item = wishListItem.getProduct_id()+
                                        "_"+
                                        price_mod+
                                        "_"+
                                        "1";
                                // A failure while sending analytics after an add is logged and
                                // does not stop the reply below.
                                try {
                                    sendCleverTapWishlistAddAnalytics(bundle, wishListItem, wishListItem.getVariantList().get(0), mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_added), msg);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            else{

                                manager.removeItem(wishListItem.getProduct_id());
                                appDataHandler.removeWishListItem(item_index);

                                // Removal analytics are sent by default; the caller can turn them
                                // off with the send_remove_from_cart_analytics flag. Unlike the
                                // add case, an exception here skips the reply.
                                boolean is_send_remove_favourite_analytics = true;
                                if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.send_remove_from_cart_analytics))){
                                    is_send_remove_favourite_analytics = bundle.getBoolean(mContext.getString(AppResources.ResourceIds.send_remove_from_cart_analytics));
                                }
                                if(is_send_remove_favourite_analytics){

                                    sendCleverTapWishlistAddAnalytics(bundle, wishListItem, wishListItem.getVariantList().get(0),
                                            mContext.getString(AppResources.ResourceIds.tag_clever_tap_favourite_removed), msg);
                                }

                            }
                            // Always replies with what 10. "ID" is the index found before the
                            // change, so -1 means the item was added and any other value is the
                            // index that was removed.
                            Message reply = Message.obtain(null, 10);
                            Bundle reply_bundle = new Bundle();
                            reply_bundle.putBoolean("REQUEST_STATUS", true);
                            reply_bundle.putInt("ID", item_index);
                            // The adapter and product positions are echoed back only if the caller
                            // sent them.
                            if(bundle.containsKey("adapter_position")){
                                reply_bundle.putInt("adapter_position",bundle.getInt("adapter_position"));
                            }
                            if(bundle.containsKey("product_position")){
                                reply_bundle.putInt("product_position",bundle.getInt("product_position"));
                            }
                           /*
                            Request was successful
                            inform UI of insertion/deletion
                             */
                            reply.setData(reply_bundle);
                            msg.replyTo.send(reply);
                }
                /*
                Add all: nothing to do
                 */

                else if(tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.add_all))){



                }
                /*
                Clear wishlist
                 */

                else if(tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.clear_list))){
                      // Clearing wipes both the persistent store and the in-memory list, and sends
                      // no reply.
                      CartManager manager = new CartManager(mContext);
                      manager.clearItems();
                      appDataHandler.clearWishList();

                }
                /*
                    Fetch the wish list from local copy and post to the replyTo Messenger
                 */

                else if( tag.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.list))){

                    CartManager manager = new CartManager(mContext);
                    // The customer id is refreshed from the database before reading, so the list
                    // matches the current user.
                    appDataHandler.setCustomerId(manager.getUserId());
                    ArrayList<WishListItem> wishListItemArrayList = appDataHandler.getWishListItems();
                    // A non-empty list is answered by WishListReplySender using msg.what; an empty
                    // list gets a what 10 reply here with no items.
                    if(wishListItemArrayList.size() > 0){
                        WishListReplySender sender = new WishListReplySender(msg.what , msg.replyTo,mContext,wishListItemArrayList);
                        sender.send();
                    }
                    else{

                        Utility utility = Utility.getInstance(mContext);
                        boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(AppResources.ResourceIds.show_out_of_stock_products_account));

                        Message reply = Message.obtain(null, 10);
                        Bundle reply_bundle = new Bundle();
                        reply_bundle.putBoolean("REQUEST_STATUS", true);
                        reply_bundle.putBoolean(mContext.getString(AppResources.ResourceIds.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        reply.setData(reply_bundle);
                        msg.replyTo.send(reply);
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }
    }

    /**
     * Sets two global config flags and loads the ids from the database before restoring the shop
     * data, then always reports success if nothing throws.
     */
    private void initLibData(Message message){
        AppConfig.config.setIs_myaccount_webview(true);
        AppConfig.config.setIs_dependant_product_options(true);
        initFromDatabase();
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String shop_resposne = sharedPreferences.getString("SHOP_RESPONSE", "");
            // Cached shop data is parsed only when present, so an empty cache still gives a
            // success reply.
            if( !TextUtils.isEmpty(shop_resposne)){
                Utility.getInstance(mContext).initShopData(shop_resposne);
            }
            Message reply = Message.obtain(null, message.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            reply.setData(bundle);
            message.replyTo.send(reply);

        } catch (Exception e) {
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }
    }

    private void initFromDatabase(){
        CartManager cartManager = new CartManager(mContext);
        appDataHandler.setCustomerId(cartManager.getUserId());
        appDataHandler.setCartId(cartManager.getCartId());
    }

    /**
     * Only a "clear_list" tag is handled, and it replies with what 9. Any other tag gets no reply.
     */
    private void _handleCompleteCheckoutRequest(Message message){
        try {
                Bundle bundle = message.getData();
                if(bundle!= null) {

                    String type = bundle.getString("TAG");
                    PlobalFunctions function = PlobalFunctions.getInstance(mContext);

                    if( type.equalsIgnoreCase(mContext.getString(AppResources.ResourceIds.clear_list))){

                        Message reply = Message.obtain(null, 9);
                        boolean success = false;

                        Bundle reply_bundle = new Bundle();
                        // Without the flag, the request is treated as buy-now, which always counts
                        // as success and clears only the checkout.
                        boolean is_from_buy_now = true;
                        if(bundle.containsKey(mContext.getString(AppResources.ResourceIds.tag_is_from_buy_now))){
                            is_from_buy_now = bundle.getBoolean(mContext.getString(AppResources.ResourceIds.tag_is_from_buy_now));
                        }
                        CartManager manager = new CartManager(mContext);

                        /**check out success*/
                        if(!is_from_buy_now){
                            // A normal checkout succeeds only when CartManager reports it ready.
                            // Only then are the cart and checkout cleared; otherwise the reply is
                            // false and nothing is cleared.
                            if(manager.isCheckoutReady()) {
                                success = true;
                                appDataHandler.clearCart();
                                SDKUtility.getInstance(mContext).clearCheckOut();
                            }
                        }else{
                            success = true;
                           /**manually call clear checkout*/
                            SDKUtility.getInstance(mContext).clearCheckOut();
                        }

                        reply_bundle.putBoolean("REQUEST_STATUS", success);

                        reply.setData(reply_bundle);
                        message.replyTo.send(reply);
                    }
                }
        }catch (Exception e){
            new ErrorReportTask(mContext,e ,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName()).
                    execute();
        }

    }

}
