/*
 * Runs a paged product search and turns the JSON reply into a list of ProductModel objects placed
 * in the caller's Bundle. fetchProducts appends the encoded query and the start index to a URL
 * held by the integrations model, and runs the blocking request only when the Observable is
 * subscribed. parseProducts reads the paging fields and advances the startIndex field to the next
 * page, which is also written to the Bundle under "TAG". It marks whether the end of the results
 * has been reached and calls parseProduct for each item. parseProduct builds the variants, stock
 * state and images, and drops products that are out of stock when the setting for the source
 * screen hides them. A bad item is left out of the list, while a bad reply as a whole gives null
 * and onError.
 */
package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductSearchLoader {
    private static final String TAG = ProductSearchLoader.class.getSimpleName();
    private Context context = null;
    private IntegrationsModel integrationsModel;
    private Bundle bundle = null;
    private String query = null;
    private String sourceScreen = null;
    private String startIndex = null;
    private Utility utility;

    public ProductSearchLoader(Context context, IntegrationsModel integrationsModel, Bundle bundle, String query, String startIndex, String sourceScreen) {
        this.context = context;
        this.integrationsModel = integrationsModel;
        this.bundle = bundle;
        this.query = query;
        this.startIndex = startIndex;
        this.sourceScreen = sourceScreen;
        this.utility = Utility.getInstance(context);
    }

    public Observable<Bundle> fetchProducts() {
        final OkHttpClient client;
        final Request request;

        // The details object must be a String URL that already carries a query string, because the
        // parameters below are appended with "&".
        String searchUrl = (String) integrationsModel.getDetailsObject();
        // A null or empty start index means the first page, "0".
        if(TextUtils.isEmpty(startIndex)){
            startIndex = "0";
        }
        // The query is encoded, so reserved URL characters in it stay part of the search text.
        searchUrl = searchUrl + "&q=" + Uri.encode(query) + "&startIndex=" + startIndex;
        ConfigLoader.log("Customer URL", searchUrl);
        client = new OkHttpClient();
        request = new Request.Builder()
                .url(searchUrl)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // execute() blocks on the subscribing thread.
                    Response response = client.newCall(request).execute();
                    boolean isOK = response.isSuccessful();
                    if (isOK) {
                        String responseStr = response.body().string();
                        Bundle result = parseProducts(responseStr);
                        // Null means the body was empty or the paging fields or items could not be
                        // read.
                        if (null != result) {
                            emitter.onNext(result);
                        } else {
                            isOK = false;
                        }
                    }

                    if (isOK == false) {
                        response.close();
                        // Non-2xx replies and parse failures reach the subscriber as an error with
                        // an empty message.
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    // parse products and returns bundle with product list contained in it
    public Bundle parseProducts(String response) {
        int nextIndex;
        try {
            if (!TextUtils.isEmpty(response)) {

                JSONObject jsonObject = new JSONObject(response);
                // getInt throws if a paging field is missing, which fails the whole reply and
                // gives null.
                int start_index = jsonObject.getInt("startIndex");
                int items_per_page = jsonObject.getInt("itemsPerPage");
                int total_items = jsonObject.getInt("totalItems");
                // Example: startIndex 0 and itemsPerPage 20 give 20; with totalItems 45,
                // products_end is false. The page at 40 gives 60, which is at least 45, so that
                // page ends the results.
                nextIndex = start_index + items_per_page;
                // The field is advanced here, so a later fetchProducts call on the same instance
                // asks for the next page.
                startIndex = String.valueOf(nextIndex);

                JSONArray jsonArray = jsonObject.getJSONArray("items");

                if (jsonArray.length() > 0) {

                    ArrayList<ProductModel> productModels = new ArrayList<ProductModel>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items that fail to parse or are hidden as out of stock come back null
                        // and are skipped, so the list can be shorter than the items array.
                        ProductModel productModel = parseProduct(jsonArray.getJSONObject(i));
                        if (null != productModel) {
                            productModels.add(productModel);
                        }
                    }

                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putSerializable(context.getString(AppResources.ResourceIds.product_list), productModels);
                    // products_end is written only when the items array is non-empty.
                    if (nextIndex >= total_items) {
                        bundle.putBoolean("products_end", true);
                    } else {
                        bundle.putBoolean("products_end", false);
                    }

                    Utility utility = Utility.getInstance(context);
                    // This flag is read from the search-screen setting key, whatever sourceScreen
                    // is.
                    boolean showOutOfStockProducts = utility.showOutOfStockProducts(context.getString(AppResources.ResourceIds.show_out_of_stock_products_search));
                    bundle.putBoolean(context.getString(AppResources.ResourceIds.json_key_show_out_of_stock_products), showOutOfStockProducts);
                    bundle.putString("TAG", startIndex);

                } else {
                    // For an empty items array only REQUEST_STATUS false is written, though the
                    // startIndex field has already moved on.
                    bundle.putBoolean("REQUEST_STATUS", false);
                }

            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            return null;
        }
        return bundle;
    }

    private ProductModel parseProduct(JSONObject data) {

        try {
            ProductModel productModel = new ProductModel();
            ProductParser productParser = new ProductParser(context);
            String out_of_stock_products_key = "";
            // Defaults to showing everything: if sourceScreen is empty or matches no known screen,
            // the key stays empty and no product is hidden.
            boolean show_out_of_stock_products = true;
            Gson gson = new Gson();

            if (!TextUtils.isEmpty(sourceScreen)) {
                if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                    out_of_stock_products_key = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                    out_of_stock_products_key = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                    out_of_stock_products_key = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_account))) {
                    out_of_stock_products_key = context.getString(AppResources.ResourceIds.show_out_of_stock_products_account);
                }
            }

            if (!TextUtils.isEmpty(out_of_stock_products_key)) {
                show_out_of_stock_products = Utility.getInstance(context).showOutOfStockProducts(out_of_stock_products_key);
            }

            // getJSONArray throws if the key is missing, and the catch below then drops this
            // product.
            JSONArray variantsJsonArray = data.getJSONArray("shopify_variants");
            ArrayList<Variant> variants = new ArrayList<Variant>();
            if (variantsJsonArray != null && variantsJsonArray.length() > 0) {
                for (int j = 0; j < variantsJsonArray.length(); j++) {
                    JSONObject dataVariant = variantsJsonArray.getJSONObject(j);
                    Variant variant = new Variant();
                    // list_price becomes the original price and price becomes the sale price.
                    float variantPrice = (float) dataVariant.getDouble("list_price");
                    float salePrice = (float) dataVariant.getDouble("price");

                    JSONObject variantOptionsJsonObject = dataVariant.getJSONObject("options");
                    Iterator<String> keys = variantOptionsJsonObject.keys();
                    ArrayList<ProductOptions> productListOption = new ArrayList<ProductOptions>();

                    // Only the option values are kept; the option keys are dropped and every
                    // option gets position 0.
                    while (keys.hasNext()) {

                        String key = keys.next();

                        String optionValue = variantOptionsJsonObject.getString(key);

                        ProductOptions productOption = new ProductOptions();
                        productOption.setPosition(0);
                        productOption.setName(optionValue);
                        productListOption.add(productOption);

                    }
                    variant.setVariants_Id(dataVariant.getString("variant_id"));
                    variant.setOptionList(productListOption);
                    variant.setPosition(j);
                    variant.setOriginal_price(variantPrice);
                    variant.setPrice(salePrice);

                    String availableCheck = dataVariant.getString("avaliable");
                    // A value of "1" counts as available and sets quantityCheck to false. Any
                    // other value sets it to true, which the stock check below treats as
                    // unavailable.
                    if (availableCheck.equals("1")) {
                        variant.setQuantityCheck(false);

                    } else {
                        variant.setQuantityCheck(true);
                    }

                    float percent_off;

                    // This avoids dividing by zero. Example: list 50 and sale 40 give (10*100)/50
                    // = 20. When the list price is 0, no discount is set.
                    if (variantPrice != 0) {
                        percent_off = ((variantPrice - salePrice) * 100) / variantPrice;
                        variant.setTotal_discount(percent_off);
                    }

                    variant.setQuantity(0);

                    variants.add(variant);
                }
            }

            // A product counts as out of stock unless at least one variant is available, so a
            // product with no variants is out of stock.
            boolean is_out_of_stock = true;

            for (int i = 0; i < variants.size(); i++) {
                if (variants.get(i).isQuantityCheck() == false) {
                    is_out_of_stock = false;
                    break;
                }
            }

            // Hidden products are dropped here, before images and text fields are read.
            if (!show_out_of_stock_products && is_out_of_stock) {
                return null;
            }

            // isNull is true both for a missing key and for a JSON null.
            if (!data.isNull("shopify_images")) {

                JSONArray allImages = data.getJSONArray("shopify_images");
                if (allImages != null && allImages.length() > 0) {

                    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

                    for (int i = 0; i < allImages.length(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        // Each gallery URL is stored unchanged as both src and original src.
                        imageInfo.setSrc(allImages.getString(i));
                        imageInfo.setOriginalSrc(allImages.getString(i));
                        imageInfos.add(imageInfo);
                    }

                    productModel.setImageInfoList(imageInfos);
                }
            }
            // When present, image_link takes priority as the main image, after going through
            // buildSizedImageUrl.
            if (!data.isNull("image_link")) {
                String imageLink = data.getString("image_link");
                if (!TextUtils.isEmpty(imageLink)) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(productParser.buildSizedImageUrl(context, imageLink));
                    productModel.setImageInfo(imageInfo);
                }
            }

            if (productModel.getImageInfo() == null) {
                if (productModel.getImageInfoList() != null && productModel.getImageInfoList().size() > 0) {
                    // The fallback reuses the first gallery object itself. Setting its src also
                    // changes that list entry, while its original src keeps the raw URL.
                    ImageInfo imageInfo = productModel.getImageInfoList().get(0);
                    imageInfo.setSrc(productParser.buildSizedImageUrl(context, imageInfo.getSrc()));
                    productModel.setImageInfo(imageInfo);
                }
            }

            // These fields are required: getString throws if any is missing, and the product is
            // then dropped.
            productModel.setTitle(data.getString("title"));
            productModel.setProduct_id(data.getString("product_id"));
            productModel.setProductURL(data.getString("link"));
            productModel.setTags(data.getString("tags"));
            productModel.setVariantList(variants);
            productModel.setIsOutOfStock(is_out_of_stock);
            productModel.setPublished_at("Integration");
            // This runs after every setter, so the stored JSON includes all the fields set above.
            productModel.setJsonObject(gson.toJson(productModel));

            return productModel;
        } catch (Exception e) {
            // a malformed product entry is skipped
        }

        // This is reached only when the catch above has run.
        return null;
    }

}
