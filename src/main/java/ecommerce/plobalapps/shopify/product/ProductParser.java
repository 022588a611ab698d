/*
 * Converts catalogue JSON into ProductModel objects with their Variant, ImageInfo and
 * ProductOptions lists, and converts banner JSON into BannerModel and CategoryModel pairs. There
 * are three product paths. parseProduct reads raw product objects through parseImages, parseImage,
 * the price-scaling parseVariants and parseOptions. parseDetailedProduct reads payloads whose
 * arrays arrive as JSON text, uses the parseVariants overload that also reads "option_values", and
 * moves the default variant to the front. parseProductList and parseCachedProduct read objects
 * keyed like ProductModel's own fields through parseCachedVariants. All paths share one rule: the
 * screen name selects an out-of-stock setting, tracked variants with no stock may be dropped, and
 * a product with no in-stock variant may be dropped. The only state is the Context given at
 * construction.
 */
package ecommerce.plobalapps.shopify.product;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Must be built with the Context constructor, because nearly every method reads resource strings,
 * the Utility instance or the error reporter through that Context.
 */
public class ProductParser {

    /**
     * Used to resolve the screen-name and setting-key resource strings, to get the Utility
     * instance and to build each ErrorReportTask. buildSizedImageUrl takes its own Context
     * argument instead of this field.
     */
    private Context context;

    /**
     * Private, so code outside the class cannot create a parser that has no Context.
     */
    private ProductParser() {

    }

    public ProductParser(Context context) {
        this.context = context;
    }

    /**
     * Passes includePastDate as true, so a product with an empty or "null" published_at is always
     * rejected on this path.
     */
    public ProductModel parseProduct(JSONObject mJsonObject, String screenName) {
        return parseProduct(mJsonObject, screenName, true);
    }

    /**
     * Returns null in four cases: the product is unpublished while includePastDate is true; every
     * variant is out of stock and the current screen hides out-of-stock products; "variants" or
     * "options" is missing or not an array; or any other exception occurs. Otherwise it returns a
     * model with isAllDetailsAvailable set to false and the source JSON kept as text.
     */
    public ProductModel parseProduct(JSONObject mJsonObject, String screenName, boolean includePastDate) {

        ProductModel mProductModel = null;

        try {

            Utility utility = Utility.getInstance(context);
            mProductModel = new ProductModel();

            String descriptionText;
            String created_at;
            String product_id;
            String product_type;
            String title = "";
            String tags = "";
            String updated_at;
            String vendor;
            String productHandle = "";
            String productURL;
            boolean isOutOfStock;
            String published_at;

            // optString returns "" for a missing key, so the two replace calls work on an empty
            // string rather than on null. They remove the "// <![CDATA[" opener and every "]]>"
            // closer from the HTML.
            descriptionText = mJsonObject.optString("body_html").replace("// <![CDATA[", "").replace("]]>", "");
            created_at = mJsonObject.optString("created_at");
            // The id is kept as text, so a numeric id becomes its decimal string and is never
            // parsed into a number.
            product_id = mJsonObject.optString("id");
            product_type = mJsonObject.optString("product_type");
            published_at = mJsonObject.optString("published_at");

            // Unpublished products are skipped unless the check is disabled
            if (includePastDate) {
                // Android's optString turns a JSON null into the text "null", so both an absent
                // key and an explicit null fail this check.
                if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                    return null;
                }
            }

            // The isNull guards used from here on keep the literal text "null" out of the model. A
            // missing or JSON-null field stays as "".
            if (!mJsonObject.isNull("title")) {
                title = mJsonObject.optString("title");
            }

            if (!mJsonObject.isNull("updated_at")) {
                updated_at = mJsonObject.optString("updated_at");
            } else {
                updated_at = "";
            }
            if (!mJsonObject.isNull("vendor")) {
                vendor = mJsonObject.optString("vendor");
            } else {
                vendor = "";
            }
            if (!mJsonObject.isNull("tags")) {
                tags = mJsonObject.optString("tags");
            } else {
                tags = "";
            }

            if (!mJsonObject.isNull("handle")) {
                productHandle = mJsonObject.optString("handle");
            } else {
                productHandle = "";
            }

            ArrayList<ImageInfo> mImageInfoArrayList;
            // The three tests run in order. The key must exist, its text must not be "null", and
            // the array must be non-empty. If the value is present but is not an array,
            // getJSONArray throws and the outer catch returns null for the whole product.
            if (mJsonObject.has("images") && !mJsonObject.getString("images").equals("null") && mJsonObject.getJSONArray("images").length() > 0)
                mImageInfoArrayList = parseImages(mJsonObject.getJSONArray("images"));
            else
                mImageInfoArrayList = new ArrayList<>();

            // "variants" is required, and a missing key throws into the outer catch. formatPrice
            // is false, so prices are kept as parsed. For an empty array parseVariants returns
            // null, the size() call below then throws, and the product comes back null.
            JSONArray mVariantJsonArray = mJsonObject.getJSONArray("variants");
            ArrayList<Variant> mVariantArrayList = parseVariants(mVariantJsonArray, mImageInfoArrayList, false, screenName);
            // A product counts as in stock once any variant either does not track quantity or has
            // a quantity above zero. For example, [(tracked, 0), (tracked, 3)] stops at the second
            // variant with false, while [(tracked, 0)] stays true. The list was already filtered
            // by parseVariants, so if every variant was dropped the empty list leaves the product
            // out of stock.
            isOutOfStock = true;
            for (int j = 0; j < mVariantArrayList.size(); j++) {
                if (!mVariantArrayList.get(j).isQuantityCheck()) {
                    isOutOfStock = false;
                    break;
                }
                if (mVariantArrayList.get(j).getQuantity() > 0) {
                    isOutOfStock = false;
                    break;
                }
            }
            mProductModel.setIsOutOfStock(isOutOfStock);

            // "options" is required in the same way as "variants". An empty array makes
            // parseOptions return null, and that null is stored as the option list.
            JSONArray mOptionJsonArray = mJsonObject.getJSONArray("options");

            ArrayList<ProductOptions> mProductOptionArrayList = parseOptions(mOptionJsonArray);
            // The single "image" object becomes the main image, separate from the full image list.
            // When it is absent or "null", no main image is set.
            if (mJsonObject.has("image") && !mJsonObject.getString("image").equals("null")) {
                ImageInfo mImageInfo = parseImage(mJsonObject.getJSONObject("image"));
                mProductModel.setImageInfo(mImageInfo);
            }

            mProductModel.setIsAllDetailsAvailable(false);
            mProductModel.setOptionList(mProductOptionArrayList);
            mProductModel.setVariantList(mVariantArrayList);
            mProductModel.setCreated_at(created_at);
            mProductModel.setDescription(descriptionText);
            mProductModel.setProduct_id(product_id);
            mProductModel.setPublished_at(published_at);
            mProductModel.setTitle(title);
            mProductModel.setTags(tags);
            mProductModel.setUpdated_at(updated_at);
            mProductModel.setVendor(vendor);
            mProductModel.setImageInfoList(mImageInfoArrayList);
            // The complete source object is kept as JSON text next to the parsed fields.
            mProductModel.setJsonObject(mJsonObject.toString());
            mProductModel.setProductHandle(productHandle);

            // The shop domain is preferred, with the shop URL as the fallback. The link always
            // uses the http scheme. For example, the handle "red-shirt" gives a URL ending in
            // "/products/red-shirt".
            String mPrimaryDomain = utility.getShopDomain();
            if (TextUtils.isEmpty(mPrimaryDomain)) {
                mPrimaryDomain = utility.getShop_url();
            }
            productURL = "http://" + mPrimaryDomain + "/products/" + productHandle;
            mProductModel.setProductURL(productURL);

            // The screen name is compared, ignoring case, with four resource strings: home,
            // search, plp and account. Each match selects its own setting key. A null, empty or
            // unmatched screen leaves the key empty, and then nothing is hidden.
            String outOfStockSettingKey = "";
            if (!TextUtils.isEmpty(screenName)) {
                if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_account))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_account);
                }
            }

            boolean hideOutOfStock = false;
            if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                // showOutOfStockProducts is asked with the chosen key, and its answer is inverted.
                // A false answer therefore hides products that are fully out of stock.
                hideOutOfStock = !utility.showOutOfStockProducts(outOfStockSettingKey);
            } else {
                hideOutOfStock = false;
            }

            // The product is dropped only when the screen hides out-of-stock items and the stock
            // scan above found no in-stock variant.
            if (hideOutOfStock && isOutOfStock) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProductModel = null;
        }

        return mProductModel;
    }

    /**
     * Returns null for an empty array. Entries that are not objects are skipped, but each option's
     * position is still its index in the array, so skipped entries leave gaps. If an option has no
     * "values" array, getJSONArray throws: the error is reported and the list built so far is
     * returned.
     */
    private ArrayList<ProductOptions> parseOptions(JSONArray mOptionJsonArray) {
        int lengthOptionJsonArray;
        lengthOptionJsonArray = mOptionJsonArray.length();
        ArrayList<ProductOptions> mProductOptionArrayList = null;

        if (lengthOptionJsonArray != 0) {
            try {
                mProductOptionArrayList = new ArrayList<ProductOptions>(lengthOptionJsonArray);
                for (int i = 0; i < lengthOptionJsonArray; i++) {
                    Object jsonElement = mOptionJsonArray.get(i);
                    if (jsonElement instanceof JSONObject) {
                        JSONObject mOptionJsonObject = mOptionJsonArray.getJSONObject(i);
                        ProductOptions mProductOptions = new ProductOptions();

                        String optionId = mOptionJsonObject.optString("id");
                        String optionName = mOptionJsonObject.optString("name");
                        String option_Product_Id = mOptionJsonObject.optString("product_id");

                        ArrayList<String> optionValues = new ArrayList<>();
                        JSONArray mOptionValues = mOptionJsonObject.getJSONArray("values");
                        if (mOptionValues != null) {
                            int count = mOptionValues.length();
                            if (count != 0) {
                                for (int j = 0; j < count; j++) {
                                    // optString gives each value as text, so numeric values become
                                    // strings and JSON nulls become "null".
                                    optionValues.add(mOptionValues.optString(j));
                                }
                            }
                        }

                        mProductOptions.setProduct_id(option_Product_Id);
                        mProductOptions.setOptions_id(optionId);
                        mProductOptions.setName(optionName);
                        mProductOptions.setPosition(i);
                        mProductOptions.setValues(optionValues);

                        mProductOptionArrayList.add(mProductOptions);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }

        }
        return mProductOptionArrayList;
    }

    /**
     * Never returns null. The list is sized to the array, and entries that are not objects are
     * skipped. The first exception is reported and stops the loop with break, so only the images
     * parsed before it are returned.
     */
    public ArrayList<ImageInfo> parseImages(JSONArray mImageJsonArray) {
        int lengthImageJsonArray = mImageJsonArray.length();
        ArrayList<ImageInfo> mImageInfoArrayList = new ArrayList<>(lengthImageJsonArray);

        if (lengthImageJsonArray != 0) {
            for (int i = 0; i < lengthImageJsonArray; i++) {
                try {
                    Object imageJson = mImageJsonArray.get(i);
                    if (imageJson instanceof JSONObject) {
                        JSONObject mImageJsonObject = mImageJsonArray.getJSONObject(i);
                        ImageInfo mImageInfo = parseImage(mImageJsonObject);
                        mImageInfoArrayList.add(mImageInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    break;
                }
            }
        }

        return mImageInfoArrayList;
    }

    /**
     * Always returns an ImageInfo. If getInt("position") throws, the catch skips every setter
     * below, and the returned object has none of these fields set.
     */
    private ImageInfo parseImage(JSONObject mImageJsonObject) {
        ImageInfo mImageInfo = new ImageInfo();

        try {

            String imageCreated_at;
            String image_id;
            int imagePosition;
            String image_product_id;
            String imageUpdated_at;
            String imageSrc;

            if (!mImageJsonObject.isNull("created_at")) {
                imageCreated_at = mImageJsonObject.optString("created_at");
            } else {
                imageCreated_at = "";
            }

            if (!mImageJsonObject.isNull("id")) {
                image_id = mImageJsonObject.optString("id");
            } else {
                image_id = "";
            }

            // An object that has no usable "id" can still supply its image id under "imageId", the
            // key parseCachedVariants also reads. An explicit "imageId" null leaves the id as "".
            if (TextUtils.isEmpty(image_id)) {
                if (!mImageJsonObject.isNull("imageId")) {
                    image_id = mImageJsonObject.getString("imageId");
                }
            }

            if (!mImageJsonObject.isNull("position")) {
                // getInt throws when the value cannot be read as an int. That is the JSONException
                // this method's catch is written for.
                imagePosition = mImageJsonObject.getInt("position");
            } else {
                imagePosition = 0;
            }

            if (!mImageJsonObject.isNull("product_id")) {
                image_product_id = mImageJsonObject.optString("product_id");
            } else {
                image_product_id = "";
            }

            if (!mImageJsonObject.isNull("updated_at")) {
                imageUpdated_at = mImageJsonObject.optString("updated_at");
            } else {
                imageUpdated_at = "";
            }

            if (!mImageJsonObject.isNull("src")) {
                imageSrc = mImageJsonObject.optString("src");
            } else {
                imageSrc = "";
            }

            mImageInfo.setUpdated_at(imageUpdated_at);
            mImageInfo.setCreated_at(imageCreated_at);
            // The product id is stored with setId, and the image's own id is stored with
            // setImageId. Variant image matching in parseVariants compares against getImageId.
            mImageInfo.setId(image_product_id);
            mImageInfo.setImageId(image_id);
            mImageInfo.setPosition(imagePosition);
            mImageInfo.setSrc(imageSrc);

        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return mImageInfo;
    }

    /**
     * Passes an empty default variant id, so the caller gets the same variants without choosing a
     * default by a real id.
     */
    public ArrayList<Variant> parseVariants(JSONArray mVariantJsonArray, ArrayList<ImageInfo> mImageInfoArrayList, boolean formatPrice, String screenName) {
        return parseVariants(mVariantJsonArray, mImageInfoArrayList, formatPrice, screenName, "");
    }

    /**
     * Returns null for an empty array. Otherwise it returns one Variant for each array entry that
     * passes the out-of-stock filter. When formatPrice is true, both prices are divided by 100. If
     * an exception escapes a single variant, the whole loop stops, the error is reported, and the
     * variants added before it are returned.
     */
    public ArrayList<Variant> parseVariants(JSONArray mVariantJsonArray, ArrayList<ImageInfo> mImageInfoArrayList, boolean formatPrice, String screenName, String defaultVariantId) {
        int lengthVariantJsonArray = mVariantJsonArray.length();
        ArrayList<Variant> mVariantArrayList = null;
        Utility utility = Utility.getInstance(context);
        if (lengthVariantJsonArray != 0) {

            try {
                mVariantArrayList = new ArrayList<Variant>(lengthVariantJsonArray);

                for (int i = 0; i < lengthVariantJsonArray; i++) {

                    Variant mvVariant = new Variant();
                    ArrayList<ProductOptions> mProductOptionArrayList = new ArrayList<>();

                    float original_price;
                    String created_at;
                    int quantity;
                    String sku;
                    String title = "";
                    float weight = 0;
                    float price = 0;
                    String weight_unit = "";
                    String option1;
                    String option2;
                    String option3;
                    String variants_Id = "";
                    String product_Id;
                    String updated_at = "";
                    String barcode;
                    String inventory_management;
                    int position = 0;
                    boolean isInventoryShopify;
                    String image_id = "";

                    // getJSONObject throws when an entry is not an object. That aborts the whole
                    // loop, not just the one entry.
                    JSONObject mVariantJsonObject = mVariantJsonArray.getJSONObject(i);
                    if (!mVariantJsonObject.isNull("barcode")) {
                        barcode = mVariantJsonObject.optString("barcode");
                    } else {
                        barcode = "";
                    }

                    String originalPriceString = "";
                    // compare_at_price is read as text so it can be parsed as a float. A parse
                    // failure is reported and leaves the original price at 0, and a discount is
                    // then not computed.
                    if (!mVariantJsonObject.isNull("compare_at_price")) {
                        originalPriceString = mVariantJsonObject.getString("compare_at_price");
                    }
                    if (!TextUtils.isEmpty(originalPriceString)) {
                        try {
                            original_price = Float.parseFloat(originalPriceString);
                            // Scaling by 100 turns "1999" into 19.99. It is applied only when the
                            // caller asks for it, and parseProduct passes false.
                            if (formatPrice) {
                                original_price = original_price / 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            original_price = 0.0f;
                        }
                    } else {
                        original_price = 0.0f;
                    }

                    if (!mVariantJsonObject.isNull("created_at")) {
                        created_at = mVariantJsonObject.optString("created_at");
                    } else {
                        created_at = "";
                    }

                    if (!mVariantJsonObject.isNull("id")) {
                        variants_Id = mVariantJsonObject.optString("id");
                    }

                    // This uses has, not isNull. An explicit JSON null therefore becomes the text
                    // "null", which fails the name match further down, so the quantity is not
                    // tracked.
                    if (mVariantJsonObject.has("inventory_management")) {
                        inventory_management = mVariantJsonObject.getString("inventory_management");
                    } else {
                        inventory_management = "";
                    }

                    if (!mVariantJsonObject.isNull("option1")) {
                        option1 = mVariantJsonObject.optString("option1");
                    } else {
                        option1 = "";
                    }

                    if (!mVariantJsonObject.isNull("option2")) {
                        option2 = mVariantJsonObject.optString("option2");
                    } else {
                        option2 = "";
                    }

                    if (!mVariantJsonObject.isNull("option3")) {
                        option3 = mVariantJsonObject.optString("option3");
                    } else {
                        option3 = "";
                    }

                    if (!mVariantJsonObject.isNull("position")) {
                        // optInt returns 0 for a value it cannot read as an int, so an odd
                        // position does not throw.
                        position = mVariantJsonObject.optInt("position");
                    } else {
                        position = 0;
                    }

                    String priceString = "";
                    if (!mVariantJsonObject.isNull("price")) {
                        priceString = mVariantJsonObject.getString("price");
                    }
                    // Weight, unit and price share one try block. If the weight text cannot be
                    // parsed, the unit and price are skipped as well. For example, a weight of
                    // "abc" leaves weight 0 and price 0, and only that error is reported.
                    try {
                        if (!mVariantJsonObject.isNull("weight")) {
                            weight = Float.parseFloat(mVariantJsonObject.optString("weight"));
                        } else {
                            weight = 0;
                        }
                        if (!mVariantJsonObject.isNull("weight_unit")) {
                            weight_unit = mVariantJsonObject.optString("weight_unit");
                        }
                        if (!TextUtils.isEmpty(priceString)) {
                            price = Float.parseFloat(priceString);
                            if (formatPrice) {
                                price = price / 100;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }

                    product_Id = mVariantJsonObject.optString("product_id");

                    boolean shipping_requires;
                    if (!mVariantJsonObject.isNull("requires_shipping")) {

                        // A value that getBoolean cannot read as a boolean throws out of the loop.
                        // The same applies to "taxable" below.
                        shipping_requires = mVariantJsonObject.getBoolean("requires_shipping");
                    } else {
                        shipping_requires = false;
                    }
                    if (!mVariantJsonObject.isNull("sku")) {
                        sku = mVariantJsonObject.optString("sku");
                    } else {
                        sku = "";
                    }
                    // Only a true "taxable" changes the Variant, by setting the flag and a product
                    // tax of 0. A false or missing value leaves the Variant's defaults in place.
                    if (!mVariantJsonObject.isNull("taxable")) {
                        boolean taxable = mVariantJsonObject.getBoolean("taxable");
                        if (taxable) {
                            mvVariant.setTaxable(taxable);
                            mvVariant.setProductTax(0);
                        }
                    }

                    if (!mVariantJsonObject.isNull("title")) {
                        title = mVariantJsonObject.optString("title");
                    }

                    if (!mVariantJsonObject.isNull("updated_at")) {
                        updated_at = mVariantJsonObject.optString("updated_at");
                    }

                    if (!mVariantJsonObject.isNull("inventory_quantity")) {
                        // inventory_quantity is read strictly with getInt, unlike position. A
                        // value it cannot read ends the whole loop.
                        quantity = mVariantJsonObject.getInt("inventory_quantity");
                    } else {
                        quantity = 0;
                    }

                    if (!mVariantJsonObject.isNull("image_id")) {
                        image_id = mVariantJsonObject.optString("image_id");
                    }

                    // Each option entry stores the variant's value for that slot, such as "Red",
                    // as its name. The position is fixed by the slot: 0, 1 or 2. Empty and "null"
                    // slots are skipped without shifting the others. For example, option1 "Red",
                    // option2 null and option3 "L" give [Red at 0, L at 2].
                    if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {
                        ProductOptions options1 = new ProductOptions();
                        options1.setPosition(0);
                        options1.setName(option1);
                        mProductOptionArrayList.add(options1);
                    }

                    if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
                        ProductOptions options2 = new ProductOptions();
                        options2.setPosition(1);
                        options2.setName(option2);
                        mProductOptionArrayList.add(options2);
                    }

                    if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
                        ProductOptions options3 = new ProductOptions();
                        options3.setPosition(2);
                        options3.setName(option3);
                        mProductOptionArrayList.add(options3);
                    }

                    // The image list is attached only when the variant names an image and product
                    // images exist. Matching ignores case against each ImageInfo's image id. For
                    // example, image_id "42" collects every product image whose image id is "42".
                    if (!TextUtils.isEmpty(image_id) && mImageInfoArrayList != null && mImageInfoArrayList.size() > 0) {
                        // Collect the product images that belong to this variant
                        ArrayList<ImageInfo> variantImages = new ArrayList<>();
                        for (int j = 0; j < mImageInfoArrayList.size(); j++) {
                            ImageInfo mImageInfo = mImageInfoArrayList.get(j);
                            if (!TextUtils.isEmpty(mImageInfo.getImageId()) && mImageInfo.getImageId().equalsIgnoreCase(image_id)) {
                                variantImages.add(mImageInfo);
                            }
                        }
                        mvVariant.setImageInfoArrayList(variantImages);
                    }

                    mvVariant.setOptionList(mProductOptionArrayList);
                    mvVariant.setProduct_id(product_Id);
                    mvVariant.setPosition(position);
                    mvVariant.setCreated_at(created_at);
                    mvVariant.setBarcode(barcode);
                    mvVariant.setSku(sku);
                    mvVariant.setTitle(title);
                    mvVariant.setWeight_unit(weight_unit);
                    mvVariant.setWeight(weight);
                    mvVariant.setVariants_Id(variants_Id);
                    // The default flag is only ever set to true here. A variant whose id differs
                    // from defaultVariantId keeps its Variant default.
                    if (variants_Id.equals(defaultVariantId)) {
                        mvVariant.setDefaultSelected(true);
                    }
                    mvVariant.setUpdated_at(updated_at);

                    // Quantity is tracked only when inventory_management equals the literal in
                    // this condition, ignoring case, and inventory_policy is "deny". Every other
                    // variant counts as in stock whatever its quantity.
                    if (!TextUtils.isEmpty(inventory_management) && inventory_management.equalsIgnoreCase("Shopify")) {
                        isInventoryShopify = (mVariantJsonObject.optString("inventory_policy").equalsIgnoreCase("deny"));
                        if (isInventoryShopify) {
                            mvVariant.setQuantityCheck(true);
                        } else {
                            mvVariant.setQuantityCheck(false);
                        }
                    } else {
                        mvVariant.setQuantityCheck(false);
                    }
                    mvVariant.setQuantity(quantity);
                    mvVariant.setOriginal_price(original_price);
                    mvVariant.setPrice(price);
                    // The discount is a percentage of the original price. For example, an original
                    // price of 50 and a price of 40 give (10 × 100) / 50 = 20. A price above the
                    // original gives a negative value. The zero guard prevents division by zero.
                    if (original_price != 0)
                        mvVariant.setTotal_discount((((original_price - price) * 100) / original_price));
                    mvVariant.setShippingRequires(shipping_requires);
                    // A variant that needs shipping starts with shipping charges of 0. Variants
                    // that do not need shipping keep the Variant default.
                    if (shipping_requires) {
                        mvVariant.setShippingCharges(0);
                    }

                    // Only home, search and plp are mapped here. On any other screen, account
                    // included, the key stays empty and variants are never filtered.
                    String outOfStockSettingKey = "";
                    if (!TextUtils.isEmpty(screenName)) {
                        if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                        }
                    }

                    boolean showOutOfStock = true;
                    if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                        showOutOfStock = utility.showOutOfStockProducts(outOfStockSettingKey);
                    } else {
                        showOutOfStock = true;
                    }
                    boolean shouldAdd = true;
                    // A variant is dropped only when all three hold: the screen hides out-of-stock
                    // items, quantity is tracked, and quantity is below 1. For example, tracked
                    // with quantity 0 or -2 is dropped, while untracked with quantity 0 is kept.
                    if (!showOutOfStock && mvVariant.isQuantityCheck() && mvVariant.getQuantity() < 1) {
                        shouldAdd = false;
                    }
                    if (shouldAdd) {
                        mVariantArrayList.add(mvVariant);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        return mVariantArrayList;
    }

    /**
     * Used by parseDetailedProduct. Prices are never divided by 100 here. When option1 is empty,
     * option entries are rebuilt from "option_values". The other rules and results match the
     * overload above.
     */
    public ArrayList<Variant> parseVariants(JSONArray mVariantJsonArray, ArrayList<ImageInfo> mImageInfoArrayList, String screenName, String defaultVariantId) {
        int lengthVariantJsonArray = mVariantJsonArray.length();
        ArrayList<Variant> mVariantArrayList = null;
        Utility utility = Utility.getInstance(context);
        if (lengthVariantJsonArray != 0) {

            try {
                mVariantArrayList = new ArrayList<Variant>(lengthVariantJsonArray);

                for (int i = 0; i < lengthVariantJsonArray; i++) {

                    Variant mvVariant = new Variant();
                    ArrayList<ProductOptions> mProductOptionArrayList = new ArrayList<>();

                    float original_price;
                    String created_at;
                    int quantity;
                    String sku;
                    String title = "";
                    float weight = 0;
                    float price = 0;
                    String weight_unit = "";
                    String option1;
                    String option2;
                    String option3;
                    String variants_Id = "";
                    String product_Id;
                    String updated_at = "";
                    String barcode;
                    String inventory_management;
                    int position = 0;
                    boolean isInventoryShopify;
                    String image_id = "";

                    JSONObject mVariantJsonObject = mVariantJsonArray.getJSONObject(i);
                    if (!mVariantJsonObject.isNull("barcode")) {
                        barcode = mVariantJsonObject.optString("barcode");
                    } else {
                        barcode = "";
                    }

                    String originalPriceString = "";
                    if (!mVariantJsonObject.isNull("compare_at_price")) {
                        // compare_at_price is parsed as-is, since this overload has no scaling
                        // option. A parse failure is reported and leaves 0.
                        originalPriceString = mVariantJsonObject.getString("compare_at_price");
                    }
                    if (!TextUtils.isEmpty(originalPriceString)) {
                        try {
                            original_price = Float.parseFloat(originalPriceString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            original_price = 0.0f;
                        }
                    } else {
                        original_price = 0.0f;
                    }

                    if (!mVariantJsonObject.isNull("created_at")) {
                        created_at = mVariantJsonObject.optString("created_at");
                    } else {
                        created_at = "";
                    }

                    if (!mVariantJsonObject.isNull("id")) {
                        variants_Id = mVariantJsonObject.optString("id");
                    }

                    if (mVariantJsonObject.has("inventory_management")) {
                        inventory_management = mVariantJsonObject.getString("inventory_management");
                    } else {
                        inventory_management = "";
                    }

                    if (!mVariantJsonObject.isNull("option1")) {
                        option1 = mVariantJsonObject.optString("option1");
                    } else {
                        option1 = "";
                    }

                    if (!mVariantJsonObject.isNull("option2")) {
                        option2 = mVariantJsonObject.optString("option2");
                    } else {
                        option2 = "";
                    }

                    if (!mVariantJsonObject.isNull("option3")) {
                        option3 = mVariantJsonObject.optString("option3");
                    } else {
                        option3 = "";
                    }

                    if (!mVariantJsonObject.isNull("position")) {
                        position = mVariantJsonObject.optInt("position");
                    } else {
                        position = 0;
                    }

                    String priceString = "";
                    if (!mVariantJsonObject.isNull("price")) {
                        priceString = mVariantJsonObject.getString("price");
                    }
                    // As in the other overload, a bad weight skips the unit and price in the same
                    // block, so the price stays 0.
                    try {
                        if (!mVariantJsonObject.isNull("weight")) {
                            weight = Float.parseFloat(mVariantJsonObject.optString("weight"));
                        } else {
                            weight = 0;
                        }
                        if (!mVariantJsonObject.isNull("weight_unit")) {
                            weight_unit = mVariantJsonObject.optString("weight_unit");
                        }
                        if (!TextUtils.isEmpty(priceString)) {
                            price = Float.parseFloat(priceString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }

                    product_Id = mVariantJsonObject.optString("product_id");

                    boolean shipping_requires;
                    if (!mVariantJsonObject.isNull("requires_shipping")) {

                        shipping_requires = mVariantJsonObject.getBoolean("requires_shipping");
                    } else {
                        shipping_requires = false;
                    }
                    if (!mVariantJsonObject.isNull("sku")) {
                        sku = mVariantJsonObject.optString("sku");
                    } else {
                        sku = "";
                    }
                    if (!mVariantJsonObject.isNull("taxable")) {
                        boolean taxable = mVariantJsonObject.getBoolean("taxable");
                        if (taxable) {
                            mvVariant.setTaxable(taxable);
                            mvVariant.setProductTax(0);
                        }
                    }

                    if (!mVariantJsonObject.isNull("title")) {
                        title = mVariantJsonObject.optString("title");
                    }

                    if (!mVariantJsonObject.isNull("updated_at")) {
                        updated_at = mVariantJsonObject.optString("updated_at");
                    }

                    if (!mVariantJsonObject.isNull("inventory_quantity")) {
                        quantity = mVariantJsonObject.getInt("inventory_quantity");
                    } else {
                        quantity = 0;
                    }

                    if (!mVariantJsonObject.isNull("image_id")) {
                        image_id = mVariantJsonObject.optString("image_id");
                    }

                    // The option1 to option3 slots are filled first, and may then be replaced by
                    // the block that follows.
                    if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {
                        ProductOptions options1 = new ProductOptions();
                        options1.setPosition(0);
                        options1.setName(option1);
                        mProductOptionArrayList.add(options1);
                    }

                    if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
                        ProductOptions options2 = new ProductOptions();
                        options2.setPosition(1);
                        options2.setName(option2);
                        mProductOptionArrayList.add(options2);
                    }

                    if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
                        ProductOptions options3 = new ProductOptions();
                        options3.setPosition(2);
                        options3.setName(option3);
                        mProductOptionArrayList.add(options3);
                    }

                    // When option1 is empty or "null", a non-empty "option_values" array replaces
                    // the list. clear() also discards any option2 or option3 entries built above.
                    // Each element must be an object with "value", and its position is its index.
                    // For example, [{"value":"Red"},{"value":"M"}] gives Red at 0 and M at 1. A
                    // null "option_values" passes has() but makes getJSONArray throw.
                    if (TextUtils.isEmpty(option1) || option1.equalsIgnoreCase("null")) {
                        if (mVariantJsonObject.has("option_values")) {
                            JSONArray optionArray = mVariantJsonObject.getJSONArray("option_values");
                            if (optionArray != null && optionArray.length() > 0) {
                                mProductOptionArrayList.clear();
                                for (int k = 0; k < optionArray.length(); k++) {
                                    JSONObject object = optionArray.getJSONObject(k);
                                    ProductOptions options = new ProductOptions();
                                    options.setPosition(k);
                                    options.setName(object.getString("value"));
                                    mProductOptionArrayList.add(options);
                                }
                            }
                        }
                    }

                    // Images are matched the same way as in the other overload. The list passed in
                    // is null when the detail payload had an empty or "null" images string, and
                    // then no variant images are set.
                    if (!TextUtils.isEmpty(image_id) && mImageInfoArrayList != null && mImageInfoArrayList.size() > 0) {
                        // Collect the product images that belong to this variant
                        ArrayList<ImageInfo> variantImages = new ArrayList<>();
                        for (int j = 0; j < mImageInfoArrayList.size(); j++) {
                            ImageInfo mImageInfo = mImageInfoArrayList.get(j);
                            if (!TextUtils.isEmpty(mImageInfo.getImageId()) && mImageInfo.getImageId().equalsIgnoreCase(image_id)) {
                                variantImages.add(mImageInfo);
                            }
                        }
                        mvVariant.setImageInfoArrayList(variantImages);
                    }

                    mvVariant.setOptionList(mProductOptionArrayList);
                    mvVariant.setProduct_id(product_Id);
                    mvVariant.setPosition(position);
                    mvVariant.setCreated_at(created_at);
                    mvVariant.setBarcode(barcode);
                    mvVariant.setSku(sku);
                    mvVariant.setTitle(title);
                    mvVariant.setWeight_unit(weight_unit);
                    mvVariant.setWeight(weight);
                    mvVariant.setVariants_Id(variants_Id);
                    // This is how the "variant_id" passed from parseDetailedProduct marks the
                    // variant that is moved to the front later.
                    if (variants_Id.equals(defaultVariantId)) {
                        mvVariant.setDefaultSelected(true);
                    }
                    mvVariant.setUpdated_at(updated_at);

                    if (!TextUtils.isEmpty(inventory_management) && inventory_management.equalsIgnoreCase("Shopify")) {
                        isInventoryShopify = (mVariantJsonObject.optString("inventory_policy").equalsIgnoreCase("deny"));
                        if (isInventoryShopify) {
                            mvVariant.setQuantityCheck(true);
                        } else {
                            mvVariant.setQuantityCheck(false);
                        }
                    } else {
                        mvVariant.setQuantityCheck(false);
                    }
                    mvVariant.setQuantity(quantity);
                    mvVariant.setOriginal_price(original_price);
                    mvVariant.setPrice(price);
                    if (original_price != 0)
                        mvVariant.setTotal_discount((((original_price - price) * 100) / original_price));
                    mvVariant.setShippingRequires(shipping_requires);
                    if (shipping_requires) {
                        mvVariant.setShippingCharges(0);
                    }

                    // Like the other overload, only three screens are mapped, so variants are not
                    // filtered on the account screen.
                    String outOfStockSettingKey = "";
                    if (!TextUtils.isEmpty(screenName)) {
                        if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                        }
                    }

                    boolean showOutOfStock = true;
                    if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                        showOutOfStock = utility.showOutOfStockProducts(outOfStockSettingKey);
                    } else {
                        showOutOfStock = true;
                    }
                    boolean shouldAdd = true;
                    // Same drop rule as above. Tracked variants with quantity below 1 are removed
                    // only when the screen's setting hides out-of-stock items.
                    if (!showOutOfStock && mvVariant.isQuantityCheck() && mvVariant.getQuantity() < 1) {
                        shouldAdd = false;
                    }
                    if (shouldAdd) {
                        mVariantArrayList.add(mvVariant);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        return mVariantArrayList;
    }

    /**
     * Trims each tag and replaces every remaining space with a hyphen, without changing case. For
     * example, " Summer Sale " becomes "Summer-Sale". An empty array returns null. A null array
     * throws inside the try, is reported, and also returns null.
     */
    public ArrayList<String> normalizeTags(String[] tags) {
        ArrayList<String> tagList;
        try {
            if (tags.length > 0) {
                tagList = new ArrayList<>();
                for (int i = 0; i < tags.length; i++) {
                    String tag = tags[i].trim().replace(" ", "-");
                    tagList.add(tag);
                }
                return tagList;
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }

    /**
     * Takes the fourth "/" segment of a collection URL as its "+" joined tags. For example,
     * "/collections/shirts/red+blue" splits into "", "collections", "shirts", "red+blue", giving
     * [red, blue]. An absolute URL's scheme and host are dropped first, so it splits the same.
     */
    private ArrayList<String> parseCollectionTags(String tagsUrl){
        try{
            if(!TextUtils.isEmpty(tagsUrl)){
                String tagsCollectionName = "";
                String[] strings = tagsUrl.replaceFirst("^https?://[^/]*", "").split("/");
                if(strings.length>=4) {
                    tagsCollectionName = strings[3].toLowerCase();
                    String[] tagsArray = tagsCollectionName.split("\\+");
                    return normalizeTags(tagsArray);
                }
            }
        }catch (Exception e){
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }

    /**
     * The category is changed only when tags were found. For a URL with fewer than four segments,
     * the category keeps whatever tags it had.
     */
    public void applyTagsToCategory(CategoryModel model, String tagsUrl){
        ArrayList<String> tagsArray = parseCollectionTags(tagsUrl);
        if(tagsArray!=null){
            model.setTagsForCategory(tagsArray);
        }
    }

    /**
     * Subtracts the millisecond timestamps and converts the result to the requested unit, which
     * truncates. For example, 90,000 ms in MINUTES gives 1. The result is negative when end is
     * before start.
     */
    public static long elapsedTime(Date start, Date end, TimeUnit timeUnit) {
        long difference = end.getTime() - start.getTime();
        return timeUnit.convert(difference, TimeUnit.MILLISECONDS);
    }

    /**
     * Parses a product from a detail payload that uses "product_id", "type" and string-encoded
     * arrays. Returns null if it is unpublished, hidden as out of stock, has no default variant
     * or fails to parse.
     */
    public ProductModel parseDetailedProduct(JSONObject mJsonObject, String screenName) {

        // Created up front, but returned only at the end of the successful path. Every early exit
        // returns null instead.
        ProductModel detailedProduct = new ProductModel();

        try {
            Utility utility = Utility.getInstance(context);
            // A missing "product_id" throws here, and the catch then returns null.
            String product_id = mJsonObject.getString("product_id");
            String title = "";
            String handle = "";
            String published_at = "";
            String vendor = "";
            String type = "";
            String created_at = "";
            String tags = "";
            boolean isOutOfStock;
            if (!mJsonObject.isNull("title")) {
                title = mJsonObject.getString("title");
            }
            if (!mJsonObject.isNull("handle")) {
                handle = mJsonObject.getString("handle");
            }
            if (!mJsonObject.isNull("published_at")) {
                published_at = mJsonObject.getString("published_at");
            }
            // The checks below run only for a published product. An empty or "null" published_at
            // skips straight to the null return.
            if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {
                if (!mJsonObject.isNull("vendor")) {
                    vendor = mJsonObject.getString("vendor");
                }
                if (!mJsonObject.isNull("type")) {
                    type = mJsonObject.getString("type");
                }
                if (!mJsonObject.isNull("created_at")) {
                    created_at = mJsonObject.optString("created_at");
                }
                if (!mJsonObject.isNull("tags")) {
                    tags = mJsonObject.optString("tags");
                }
                // A missing "images" key gives an empty list, while an empty or "null" value gives
                // a null list. The value is read as text and re-parsed, so both a string-encoded
                // array and a real array work. Every element must be an object, because
                // getJSONObject throws on anything else and the product becomes null.
                ArrayList<ImageInfo> mImageInfoArrayList = null;
                if (mJsonObject.has("images")) {
                    String imagesArrayString = mJsonObject.getString("images");
                    if (!TextUtils.isEmpty(imagesArrayString) && !imagesArrayString.equals("null")) {
                        mImageInfoArrayList = new ArrayList<>();
                        JSONArray mImageJsonArray = new JSONArray(imagesArrayString);
                        for (int j = 0; j < mImageJsonArray.length(); j++) {
                            JSONObject mImageJsonObject = mImageJsonArray.getJSONObject(j);
                            ImageInfo mImageInfo = parseImage(mImageJsonObject);
                            mImageInfoArrayList.add(mImageInfo);
                        }
                    } else {
                        mImageInfoArrayList = null;
                    }
                } else {
                    mImageInfoArrayList = new ArrayList<>();
                }
                // "variants" is required and re-parsed from its text, the same as images. If the
                // key is missing, getString throws and the product comes back null.
                String variantsString = mJsonObject.getString("variants");
                JSONArray mVariantJsonArray = new JSONArray(variantsString);
                String defaultVariantId = "";
                // A missing "variant_id" leaves the default id empty. Then no real variant id
                // matches, no variant is selected, and the method returns null further down.
                if (mJsonObject.has("variant_id")) {
                    defaultVariantId = mJsonObject.getString("variant_id");
                }
                ArrayList<Variant> mVariantArrayList = parseVariants(mVariantJsonArray, mImageInfoArrayList, screenName, defaultVariantId);
                isOutOfStock = true;
                // Throws, and the catch returns null, when parseVariants returned null for an empty
                // variant array.
                for (int j = 0; j < mVariantArrayList.size(); j++) {
                    if (!mVariantArrayList.get(j).isQuantityCheck()) {
                        isOutOfStock = false;
                        break;
                    }
                    if (mVariantArrayList.get(j).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                }

                // Unlike the variant filter, this mapping also covers the account screen. A
                // product can therefore be hidden on that screen even though its variants were not
                // filtered.
                String outOfStockSettingKey = "";
                if (!TextUtils.isEmpty(screenName)) {
                    if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                        outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                    } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                        outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                    } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                        outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                    } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_account))) {
                        outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_account);
                    }
                }

                boolean hideOutOfStock = false;
                if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                    hideOutOfStock = !utility.showOutOfStockProducts(outOfStockSettingKey);
                } else {
                    hideOutOfStock = false;
                }

                if (hideOutOfStock && isOutOfStock) {
                    return null;
                }

                // The first variant flagged as default is chosen. If it has images, its first
                // image becomes the product's main image.
                int selectedIndex = -1;
                for (int j = 0; j < mVariantArrayList.size(); j++) {
                    Variant mVariant = mVariantArrayList.get(j);
                    if (mVariant.isDefaultSelected()) {
                        ArrayList<ImageInfo> mVariantImages = mVariant.getImageInfoArrayList();
                        if (mVariantImages != null && mVariantImages.size() > 0) {
                            detailedProduct.setImageInfo(mVariantImages.get(0));
                        }
                        selectedIndex = j;
                        break;
                    }
                }

                // The chosen variant is moved to index 0 and the others keep their order. For
                // example, [A, B*, C] becomes [B, A, C].
                if (selectedIndex != -1) {
                    Variant selected = mVariantArrayList.get(selectedIndex);
                    mVariantArrayList.remove(selectedIndex);
                    mVariantArrayList.add(0, selected);

                    // The fallback image is the "image" value treated as a URL string and passed
                    // through buildSizedImageUrl. It is used only when the default variant
                    // supplied no image.
                    if (detailedProduct.getImageInfo() == null) {
                        if (mJsonObject.has("image") && !mJsonObject.getString("image").equals("null")) {
                            String imageSrc = mJsonObject.getString("image");
                            ImageInfo imageInfo = new ImageInfo();
                            String srcImage = buildSizedImageUrl(context, imageSrc);
                            imageInfo.setSrc(srcImage);
                            detailedProduct.setImageInfo(imageInfo);
                        }
                    }

                    detailedProduct.setIsOutOfStock(isOutOfStock);

                    // "options" is required and re-parsed from text. An empty array gives a null
                    // option list, as in parseProduct.
                    String optionsString = mJsonObject.getString("options");
                    JSONArray mOptionJsonArray = new JSONArray(optionsString);
                    ArrayList<ProductOptions> mProductOptionArrayList = parseOptions(mOptionJsonArray);

                    detailedProduct.setIsAllDetailsAvailable(false);
                    detailedProduct.setOptionList(mProductOptionArrayList);
                    detailedProduct.setVariantList(mVariantArrayList);
                    detailedProduct.setCreated_at(created_at);
                    detailedProduct.setProduct_id(product_id);
                    detailedProduct.setPublished_at(published_at);
                    detailedProduct.setTitle(title);
                    detailedProduct.setVendor(vendor);
                    detailedProduct.setTags(tags);
                    detailedProduct.setProductHandle(handle);
                    detailedProduct.setImageInfoList(mImageInfoArrayList);
                    // This path builds an https link from the shop URL alone, while parseProduct
                    // uses http and prefers the shop domain.
                    detailedProduct.setProductURL("https://" + utility.getShop_url() + "/products/" + handle);
                    return detailedProduct;
                } else {
                    return null;
                }

            } else {

                return null;
            }
        } catch (Exception e) {
            // Errors fall through and return null, not the partly filled detailedProduct.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a JSON object holding a "products" array. Returns null when that array is absent or
     * empty. On an exception it reports the error and returns the products collected so far. When
     * tags is non-null, a product must carry every requested tag before it is parsed. When tags is
     * null, every product goes to parseProduct.
     */
    public ArrayList<ProductModel> parseFilteredProducts(String screenName, ArrayList<String> tags, String results) {
        ArrayList<ProductModel> productModelArrayList = null;
        try {
            JSONObject resultsObj = new JSONObject(results);
            JSONArray productsArray = resultsObj.optJSONArray("products");
            if (productsArray != null && productsArray.length() > 0) {
                int count = productsArray.length();
                productModelArrayList = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    JSONObject mJsonObject = productsArray.getJSONObject(i);
                    boolean passed = false;

                    if (tags != null) {
                        String productTagString = "";
                        if (!mJsonObject.isNull("tags")) {
                            productTagString = mJsonObject.optString("tags");
                        }
                        if (!TextUtils.isEmpty(productTagString)) {
                            // Product tags are lowercased, split on commas, trimmed and
                            // hyphenated, so requested tags must already be in that form. For
                            // example, "Summer Sale, Red" becomes [summer-sale, red]. Then [red]
                            // passes and [red, blue] fails.
                            ArrayList<String> productTags = normalizeTags(productTagString.toLowerCase().split(","));
                            int tagsCount = 0;
                            // Each requested tag is counted on its own, so a duplicate request
                            // such as [red, red] still reaches 2 of 2 and passes when the product
                            // has red.
                            for (int j = 0; j < tags.size(); j++) {
                                if (productTags.contains(tags.get(j))) {
                                    tagsCount = tagsCount + 1;
                                }
                            }
                            if (tagsCount == tags.size()) {
                                passed = true;
                            } else {
                                passed = false;
                            }
                        } else {
                            // A product without tags passes only when the requested list is empty.
                            passed = tags.size() <= 0;
                        }
                    } else {
                        passed = true;
                    }

                    if (passed) {
                        // Uses the default parseProduct, so unpublished and hidden out-of-stock
                        // products are dropped here too.
                        ProductModel model = parseProduct(mJsonObject, screenName);
                        if (model != null) {
                            productModelArrayList.add(model);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return productModelArrayList;
    }

    /**
     * Expects a JSON array of banner objects and never returns null. Only JSONException is caught,
     * so the first malformed banner ends the loop and the banners built before it are returned. A
     * banner is added only when "imageInfo" has a non-empty "src". Each added banner carries a
     * CategoryModel that shares its id, name, image, position and published date.
     */
    public ArrayList<BannerModel> parseBanners(String results) {
        ArrayList<BannerModel> bannerModels = new ArrayList<>();
        try {
            Utility utility = Utility.getInstance(context);
            JSONArray bannersArray = new JSONArray(results);
            for (int i = 0; i < bannersArray.length(); i++) {
                String published_at = "";
                String banner_name = "";
                String banner_id = "";
                String imageSrc = "";
                String banner_url="";
                String linkType="";
                String orderBy="";

                CategoryModel category = new CategoryModel();

                JSONObject bannerObject = bannersArray.getJSONObject(i);
                if (!bannerObject.isNull("banner_id")) {
                    banner_id = bannerObject.getString("banner_id");
                }
                if (!bannerObject.isNull("published_at")) {
                    published_at = bannerObject.getString("published_at");
                }
                if (!bannerObject.isNull("banner_name")) {
                    banner_name = bannerObject.getString("banner_name");
                }
                if (!bannerObject.isNull("banner_url")) {
                    banner_url = bannerObject.getString("banner_url");
                }
                if (!bannerObject.isNull("link_type")) {
                    linkType = bannerObject.getString("link_type");
                }
                if (!bannerObject.isNull("imageInfo")) {
                    JSONObject imageObject = bannerObject.getJSONObject("imageInfo");
                    // An "imageInfo" object without "src" makes getString throw. The same happens
                    // below when "categoryModel" lacks "sortOrder".
                    imageSrc = imageObject.getString("src");
                }
                if(!bannerObject.isNull("categoryModel")){
                    JSONObject categoryModel = bannerObject.getJSONObject("categoryModel");
                    orderBy = categoryModel.getString("sortOrder");
                }
                if(!TextUtils.isEmpty(imageSrc)){
                    BannerModel banner = new BannerModel();
                    banner.setType_of_banner(linkType);
                    if(banner.getType_of_banner()!= null) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(imageSrc);
                        category.setImageInfo(imageInfo);
                        banner.setImageInfo(imageInfo);
                        banner.setBanner_id(banner_id);
                        banner.setParent_id(banner_id);
                        banner.setBanner_name(banner_name);
                        banner.setIsAvailable(true);
                        // Position is the index in the source array, so banners skipped for having
                        // no image leave gaps in the numbering.
                        banner.setPosition(i);
                        banner.setPublished_at(published_at);
                        // A relative banner URL is appended directly to the shop URL, with no
                        // separator added. For example, "/collections/shirts" is joined onto the
                        // shop URL as it stands.
                        if (banner_url.startsWith("http://") || banner_url.startsWith("https://")) {
                            banner.setBanner_url(banner_url);
                        } else {
                            banner.setBanner_url(utility.getShop_url() + banner_url);
                        }

                        category.setCategory_id(banner_id);
                        category.setCategory_name(banner_name);
                        category.setIsAvailable(true);
                        category.setPosition(i);
                        category.setPublished_at(published_at);
                        category.setSortOrder(orderBy);
                        // Tags are taken from the banner URL as read, before any shop prefix. A
                        // relative URL therefore splits as in parseCollectionTags' example.
                        applyTagsToCategory(category,banner_url);
                        banner.setCategoryModel(category);

                        bannerModels.add(banner);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return bannerModels;
    }

    /**
     * Expects a JSON array of cached product objects and returns an empty list for empty input.
     * Products that parseCachedProduct rejects are skipped. An exception stops the loop and keeps
     * the products collected so far.
     */
    public ArrayList<ProductModel> parseProductList(String categoryString, String screenName) {
        ArrayList<ProductModel> mProductModelArrayList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(categoryString)) {
                JSONArray productArray = new JSONArray(categoryString);
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject productObject = productArray.getJSONObject(i);
                    ProductModel product = parseCachedProduct(productObject, screenName);
                    if (product != null) {
                        mProductModelArrayList.add(product);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mProductModelArrayList;
    }

    /**
     * Reads objects whose keys mirror ProductModel's fields, such as "description", "product_id",
     * "productHandle", "variantList" and "imageInfoList". published_at is always required here.
     * The product is returned unless the screen hides out-of-stock items and no variant counts as
     * in stock. Any failure gives null.
     */
    public ProductModel parseCachedProduct(JSONObject mJsonObject, String screenName) {

        ProductModel mProductModel = null;

        try {

            Utility utility = Utility.getInstance(context);
            mProductModel = new ProductModel();

            String descriptionText;
            String created_at;
            String product_id;
            String title = "";
            String tags = "";
            String updated_at;
            String vendor;
            String productHandle = "";
            String jsonObjectString;
            boolean isOutOfStock;
            String published_at;

            descriptionText = mJsonObject.optString("description");
            created_at = mJsonObject.optString("created_at");
            product_id = mJsonObject.optString("product_id");
            published_at = mJsonObject.optString("published_at");

            if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                return null;
            }
            if (!mJsonObject.isNull("title")) {
                title = mJsonObject.optString("title");
            }

            if (!mJsonObject.isNull("updated_at")) {
                updated_at = mJsonObject.optString("updated_at");
            } else {
                updated_at = "";
            }
            if (!mJsonObject.isNull("vendor")) {
                vendor = mJsonObject.optString("vendor");
            } else {
                vendor = "";
            }
            if (!mJsonObject.isNull("tags")) {
                tags = mJsonObject.optString("tags");
            } else {
                tags = "";
            }

            if (!mJsonObject.isNull("productHandle")) {
                productHandle = mJsonObject.optString("productHandle");
            } else {
                productHandle = "";
            }

            if (!mJsonObject.isNull("jsonObject")) {
                jsonObjectString = mJsonObject.optString("jsonObject");
            } else {
                jsonObjectString = "";
            }

            // The cursor is stored before the stock check, because its presence decides which
            // stock rule applies.
            if (!mJsonObject.isNull("cursor")) {
                mProductModel.setCursor(mJsonObject.optString("cursor"));
            }

            ArrayList<ImageInfo> mImageInfoArrayList;
            if (mJsonObject.has("imageInfoList") && mJsonObject.getString("imageInfoList") != null
                    && !mJsonObject.getString("imageInfoList").equals("null")
                    && mJsonObject.getJSONArray("imageInfoList").length() > 0) {
                mImageInfoArrayList = parseImages(mJsonObject.getJSONArray("imageInfoList"));
            } else
                mImageInfoArrayList = new ArrayList<>();
            JSONArray variantJsonArray = mJsonObject.getJSONArray("variantList");
            ArrayList<Variant> mVariantArrayList = parseCachedVariants(variantJsonArray, mImageInfoArrayList, false, screenName);

            // Without a cursor, the rule matches parseProduct: any untracked variant or any
            // positive quantity means in stock. With a cursor, quantities are ignored and only
            // untracked variants count. For example, two tracked variants with quantities 5 and 0
            // are in stock without a cursor and out of stock with one.
            if (TextUtils.isEmpty(mProductModel.getCursor())) {
                isOutOfStock = true;
                for (int j = 0; j < mVariantArrayList.size(); j++) {
                    if (!mVariantArrayList.get(j).isQuantityCheck()) {
                        isOutOfStock = false;
                        break;
                    }
                    if (mVariantArrayList.get(j).getQuantity() > 0) {
                        isOutOfStock = false;
                        break;
                    }
                }
            } else {
                isOutOfStock = true;
                for (int i = 0; i < mVariantArrayList.size(); i++) {
                    if (!mVariantArrayList.get(i).isQuantityCheck()) {
                        isOutOfStock = false;
                        break;
                    }
                }
            }
            mProductModel.setIsOutOfStock(isOutOfStock);

            // Unlike parseProduct, options are optional here. A missing or null "optionList"
            // leaves the option list unset.
            if (!mJsonObject.isNull("optionList")) {
                JSONArray mOptionJsonArray = mJsonObject.getJSONArray("optionList");
                ArrayList<ProductOptions> mProductOptionArrayList = parseOptions(mOptionJsonArray);
                mProductModel.setOptionList(mProductOptionArrayList);
            }
            // The main image is read from an "imageInfo" object that uses the same keys parseImage
            // handles.
            if (mJsonObject.has("imageInfo") && !mJsonObject.getString("imageInfo").equals("null")) {
                ImageInfo mImageInfo = parseImage(mJsonObject.getJSONObject("imageInfo"));
                mProductModel.setImageInfo(mImageInfo);
            }

            mProductModel.setIsAllDetailsAvailable(false);
            mProductModel.setVariantList(mVariantArrayList);
            mProductModel.setCreated_at(created_at);
            mProductModel.setDescription(descriptionText);
            mProductModel.setProduct_id(product_id);
            mProductModel.setPublished_at(published_at);
            mProductModel.setTitle(title);
            mProductModel.setTags(tags);
            mProductModel.setUpdated_at(updated_at);
            mProductModel.setVendor(vendor);
            mProductModel.setImageInfoList(mImageInfoArrayList);
            mProductModel.setJsonObject(jsonObjectString);
            mProductModel.setProductHandle(productHandle);
            String mPrimaryDomain = utility.getShopDomain();
            if (TextUtils.isEmpty(mPrimaryDomain)) {
                mPrimaryDomain = utility.getShop_url();
            }

            String productURL = "http://" + mPrimaryDomain + "/products/" + productHandle;
            mProductModel.setProductURL(productURL);

            String outOfStockSettingKey = "";
            if (!TextUtils.isEmpty(screenName)) {
                if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                    outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                }
            }

            boolean showOutOfStock = true;
            if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                showOutOfStock = utility.showOutOfStockProducts(outOfStockSettingKey);
            } else {
                showOutOfStock = true;
            }

            // Equivalent to the hide rule in parseProduct, but only home, search and plp are
            // mapped. On the account screen the product is always kept.
            if (showOutOfStock || !isOutOfStock) {
                return mProductModel;
            } else {
                return null;
            }

        } catch (Exception e) {
            // Every failure ends here, a missing "variantList" included, and nothing is printed or
            // reported before null is returned.
            e.getMessage();
        }
        return null;
    }

    /**
     * Reads variants stored with Variant-style keys: "original_price", "variants_Id", "quantity",
     * "quantityCheck", "optionList" and "imageInfoArrayList". Each variant's images come from its
     * own stored list rather than from matching product images. Returns null for an empty array.
     * The first exception stops the loop, and the variants added before it are returned.
     */
    public ArrayList<Variant> parseCachedVariants(JSONArray mVariantJsonArray, ArrayList<ImageInfo> mImageInfoArrayList, boolean formatPrice, String screenName) {
        int lengthVariantJsonArray = mVariantJsonArray.length();
        ArrayList<Variant> mVariantArrayList = null;
        Utility utility = Utility.getInstance(context);
        if (lengthVariantJsonArray != 0) {
            try {
                mVariantArrayList = new ArrayList<Variant>(lengthVariantJsonArray);

                for (int i = 0; i < lengthVariantJsonArray; i++) {

                    Variant mvVariant = new Variant();
                    ArrayList<ProductOptions> mProductOptionArrayList = new ArrayList<>();

                    float original_price;
                    String created_at;
                    int quantity = 0;
                    String sku;
                    String title = "";
                    float weight = 0;
                    float price = 0;
                    String weight_unit = "";
                    String variants_Id = "";
                    String product_Id;
                    String updated_at = "";
                    String barcode;
                    boolean quantityCheck;
                    int position = 0;
                    String image_id = "";

                    JSONObject mVariantJsonObject = mVariantJsonArray.getJSONObject(i);
                    if (!mVariantJsonObject.isNull("barcode")) {
                        barcode = mVariantJsonObject.optString("barcode");
                    } else {
                        barcode = "";
                    }

                    String originalPriceString = "";
                    // The stored original price is read under "original_price", not
                    // "compare_at_price". It is divided by 100 only when formatPrice is true, and
                    // parseCachedProduct passes false.
                    if (!mVariantJsonObject.isNull("original_price")) {
                        originalPriceString = mVariantJsonObject.getString("original_price");
                    }

                    if (!TextUtils.isEmpty(originalPriceString)) {
                        try {
                            original_price = Float.parseFloat(originalPriceString);
                            if (formatPrice) {
                                original_price = original_price / 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            original_price = 0.0f;
                        }
                    } else {
                        original_price = 0.0f;
                    }

                    if (!mVariantJsonObject.isNull("created_at")) {
                        created_at = mVariantJsonObject.optString("created_at");
                    } else {
                        created_at = "";
                    }

                    if (!mVariantJsonObject.isNull("variants_Id")) {
                        variants_Id = mVariantJsonObject.optString("variants_Id");
                    }

                    if (!mVariantJsonObject.isNull("position")) {
                        position = mVariantJsonObject.optInt("position");
                    } else {
                        position = 0;
                    }

                    String priceString = "";
                    if (!mVariantJsonObject.isNull("price")) {
                        priceString = mVariantJsonObject.getString("price");
                    }
                    try {
                        if (!mVariantJsonObject.isNull("weight")) {
                            weight = Float.parseFloat(mVariantJsonObject.optString("weight"));
                        } else {
                            weight = 0;
                        }

                        if (!mVariantJsonObject.isNull("weight_unit")) {
                            weight_unit = mVariantJsonObject.optString("weight_unit");
                        }

                        // An empty price string sets 0 explicitly. A parse error leaves the
                        // initial 0.
                        if (!TextUtils.isEmpty(priceString)) {
                            price = Float.parseFloat(priceString);
                            if (formatPrice) {
                                price = price / 100;
                            }

                        } else {
                            price = 0.0f;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }

                    product_Id = mVariantJsonObject.optString("product_id");

                    boolean shipping_requires;
                    if (!mVariantJsonObject.isNull("requires_shipping")) {

                        shipping_requires = mVariantJsonObject.getBoolean("requires_shipping");
                    } else {
                        shipping_requires = false;
                    }
                    if (!mVariantJsonObject.isNull("sku")) {
                        sku = mVariantJsonObject.optString("sku");
                    } else {
                        sku = "";
                    }
                    if (!mVariantJsonObject.isNull("taxable")) {
                        boolean taxable = mVariantJsonObject.getBoolean("taxable");
                        if (taxable) {
                            mvVariant.setTaxable(taxable);
                            mvVariant.setProductTax(0);
                        }
                    }

                    if (!mVariantJsonObject.isNull("title")) {
                        title = mVariantJsonObject.optString("title");
                    }

                    if (!mVariantJsonObject.isNull("updated_at")) {
                        updated_at = mVariantJsonObject.optString("updated_at");
                    }

                    // The stored "quantity" is read strictly with getInt, so a value it cannot
                    // read ends the loop.
                    if (!mVariantJsonObject.isNull("quantity")) {
                        quantity = mVariantJsonObject.getInt("quantity");
                    } else {
                        quantity = 0;
                    }

                    if (!mVariantJsonObject.isNull("image_id")) {
                        image_id = mVariantJsonObject.optString("image_id");
                    }

                    // Stored options keep their own positions, defaulting to 0 when absent. Every
                    // option object must have "name", or getString throws.
                    if (!mVariantJsonObject.isNull("optionList")) {
                        JSONArray optionsJsonArray = mVariantJsonObject.getJSONArray("optionList");
                        for (int j = 0; j < optionsJsonArray.length(); j++) {
                            ProductOptions mProductOption = new ProductOptions();
                            JSONObject optionObject = optionsJsonArray.getJSONObject(j);
                            if (optionObject.has("position")) {
                                mProductOption.setPosition(optionObject.getInt("position"));
                            } else {
                                mProductOption.setPosition(0);
                            }
                            mProductOption.setName(optionObject.getString("name"));
                            mProductOptionArrayList.add(mProductOption);
                        }
                    }

                    // Each stored image must have both "src" and "imageId". Only those two fields
                    // are restored, and a missing one ends the loop.
                    if (!mVariantJsonObject.isNull("imageInfoArrayList")) {
                        JSONArray imageJsonArray = mVariantJsonObject.getJSONArray("imageInfoArrayList");
                        ArrayList<ImageInfo> variantImages = new ArrayList<>();
                        for (int j = 0; j < imageJsonArray.length(); j++) {
                            JSONObject imageJson = imageJsonArray.getJSONObject(j);
                            ImageInfo image = new ImageInfo();
                            image.setSrc(imageJson.getString("src"));
                            image.setImageId(imageJson.getString("imageId"));
                            variantImages.add(image);
                        }
                        mvVariant.setImageInfoArrayList(variantImages);
                    }

                    mvVariant.setOptionList(mProductOptionArrayList);
                    mvVariant.setProduct_id(product_Id);
                    mvVariant.setPosition(position);
                    mvVariant.setCreated_at(created_at);
                    mvVariant.setBarcode(barcode);
                    mvVariant.setSku(sku);
                    mvVariant.setTitle(title);
                    mvVariant.setWeight_unit(weight_unit);
                    mvVariant.setWeight(weight);
                    mvVariant.setVariants_Id(variants_Id);
                    mvVariant.setUpdated_at(updated_at);

                    // The tracking flag is restored directly from the stored boolean instead of
                    // being derived from inventory fields. Absent or null means untracked.
                    if (!mVariantJsonObject.isNull("quantityCheck")) {
                        quantityCheck = (mVariantJsonObject.optBoolean("quantityCheck"));
                        if (quantityCheck) {
                            mvVariant.setQuantityCheck(true);
                        } else {
                            mvVariant.setQuantityCheck(false);
                        }
                    } else {
                        mvVariant.setQuantityCheck(false);
                    }
                    mvVariant.setQuantity(quantity);
                    mvVariant.setOriginal_price(original_price);
                    mvVariant.setPrice(price);
                    if (original_price != 0)
                        mvVariant.setTotal_discount((((original_price - price) * 100) / original_price));
                    mvVariant.setShippingRequires(shipping_requires);
                    if (shipping_requires) {
                        mvVariant.setShippingCharges(0);
                    }

                    // All four screens, account included, are mapped here, while
                    // parseCachedProduct maps only three.
                    String outOfStockSettingKey = "";
                    if (!TextUtils.isEmpty(screenName)) {
                        if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
                        } else if (screenName.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_account))) {
                            outOfStockSettingKey = context.getString(AppResources.ResourceIds.show_out_of_stock_products_account);
                        }
                    }

                    boolean showOutOfStock = true;
                    if (!TextUtils.isEmpty(outOfStockSettingKey)) {
                        showOutOfStock = utility.showOutOfStockProducts(outOfStockSettingKey);
                    } else {
                        showOutOfStock = true;
                    }
                    boolean shouldAdd = true;
                    // Same drop rule as the live variant parsers, applied to the restored tracking
                    // flag and quantity.
                    if (!showOutOfStock && mvVariant.isQuantityCheck() && mvVariant.getQuantity() < 1) {
                        shouldAdd = false;
                    }
                    if (shouldAdd) {
                        mVariantArrayList.add(mvVariant);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        return mVariantArrayList;
    }

    /**
     * Starts from the home item height dimension, converted to whole pixels. With an image
     * configuration, "vertical" asks for width d and height 1.5d, "square" asks for d by d, and a
     * positive half width replaces d with half of it. For example, a half width of 600 gives 300
     * by 450 for vertical. The "fill" alignment passes "crop_top". Other view types, and a missing
     * configuration, pass "2x" with a square size.
     */
    public String buildSizedImageUrl(Context context, String url){

        String imageResizedUrl = "";
        int dimensions = (int)context.getResources().getDimension(AppResources.DimenKeys.home_page_item_height);
        if(AppConfig.config.getImageConfigModel() != null){
            ImageConfigModel imageConfigModel = AppConfig.config.getImageConfigModel();
            switch (imageConfigModel.getImage_view_type()){
                case "vertical":
                    if(imageConfigModel.getHalf_width_px() > 0){
                        dimensions = imageConfigModel.getHalf_width_px() / 2;
                    }
                    if(imageConfigModel.getImage_alignment_type().equals("fill")){
                        imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, (int)(dimensions*1.5), "crop_top","");
                    }else{
                        imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, (int)(dimensions*1.5),"","");
                    }
                    break;
                case "square":
                    if(imageConfigModel.getHalf_width_px() > 0){
                        dimensions = imageConfigModel.getHalf_width_px() / 2;
                    }
                    if(imageConfigModel.getImage_alignment_type().equals("fill")){
                        imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, dimensions, "crop_top","");
                    }else{
                        imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, dimensions,"","");
                    }
                    break;
                default:
                    imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, dimensions,"","2x");
                    break;
            }
        }else{
            imageResizedUrl = ImageUtility.getSizedImageUrl(url, dimensions, dimensions,"","2x");
        }
        return imageResizedUrl;
    }

}
