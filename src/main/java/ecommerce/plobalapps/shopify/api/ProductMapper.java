/*
 * Converts one product JSON object from the personalizer feed into a ProductModel with a single
 * variant, or returns null when the product should be hidden or a required field is missing.
 * getInstance keeps one shared instance whose Context and helpers come from the first caller.
 * parseProduct decides from the source screen whether out-of-stock items may be shown, derives
 * price, discount and stock, and then builds the image and product URLs. buildImageUrl sizes the
 * image from a dimension resource and the app's image configuration, then rewrites the URL through
 * ImageUtility.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductMapper {
    private final static String TAG = ProductMapper.class.getSimpleName();
    private static Context context;
    private static ProductMapper instance;
    private static CommonFunctions commonFunctions;
    private static Utility utility;

    private ProductMapper() {

    }
    /**
     * Only the first call's Context is kept; later arguments are ignored once the instance exists.
     */
    public static ProductMapper getInstance(Context mContext) {
        if (instance == null) {
            context = mContext;
            instance = new ProductMapper();
            commonFunctions = CommonFunctions.getInstance(context);
            utility = Utility.getInstance(context);
        }
        return instance;
    }


    /**
     * Any exception, including a missing Price, Active, Title, Identifier, Tags or UpdateDate key,
     * is swallowed and gives null, the same result as a hidden out-of-stock product.
     */
    public ProductModel parseProduct(JSONObject obj, String sourceScreen) {
        try {

            boolean isProductOutOfStock = true;
            ProductModel product=new ProductModel();
            Gson gson = new Gson();
            ArrayList<Variant> variants = new ArrayList<>();

            String tag;
            // The source screen is matched case-insensitively against screen-name resources to
            // pick a setting key. An empty or unknown screen leaves the key empty, which means
            // out-of-stock items are shown.
            if (TextUtils.isEmpty(sourceScreen)) {
                tag="";
            } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_home))) {
                tag = context.getString(AppResources.ResourceIds.show_out_of_stock_products_home);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_search))) {
                tag = context.getString(AppResources.ResourceIds.show_out_of_stock_products_search);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_plp))) {
                tag = context.getString(AppResources.ResourceIds.show_out_of_stock_products_plp);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.source_screen_account))) {
                tag = context.getString(AppResources.ResourceIds.show_out_of_stock_products_account);
            } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.ResourceIds.tag_analytics_pdp))) {
                tag = context.getString(AppResources.ResourceIds.show_out_of_stock_products_pdp);
            } else {
                tag = "";
            }
            boolean showOutOfStock;
            if (TextUtils.isEmpty(tag)) {
                showOutOfStock = true;
            } else {
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(tag);
            }

            // the feed carries a single price per product, so exactly one variant is built
            for (int j = 0; j < 1; j++) {
                Variant variant = new Variant();
                float originalPrice = 0, price = 0, discount;
                // A null or absent OriginalPrice stays 0, and then no discount is set; Price is
                // required.
                if (!obj.isNull("OriginalPrice")) {
                    originalPrice = (float) obj.getDouble("OriginalPrice");
                }
                price = (float) obj.getDouble("Price");
                variant.setOriginal_price(originalPrice);
                variant.setPrice(price);
                // Active false marks the variant as out of stock through quantityCheck true.
                if (obj.getBoolean("Active")) {
                    variant.setQuantityCheck(false);
                } else {
                    variant.setQuantityCheck(true);
                }
                if(originalPrice!=0f){
                    // The discount is a percentage of the original price: 50 and 40 give (10 *
                    // 100) / 50 = 20.
                    discount = (((originalPrice - price) * 100) / originalPrice);
                    variant.setTotal_discount(discount);
                }

                variant.setQuantity(0);
                variants.add(variant);


            }

            // The product counts as in stock if any variant has quantityCheck false; with the
            // single variant this mirrors Active.
            for (int i = 0; i < variants.size(); i++) {
                if (!variants.get(i).isQuantityCheck()) {
                    isProductOutOfStock = false;
                    break;
                }
            }

            // Out-of-stock products are returned only when the screen's setting allows them;
            // otherwise the method falls through to null.
            if (showOutOfStock || !isProductOutOfStock) {

                ImageInfo image = null;
                if (obj.has("ImageUrl")) {
                    image = new ImageInfo();
                    String src = obj.getString("ImageUrl");
                    image.setSrc(buildImageUrl(context, src));
                    product.setImageInfo(image);
                }

                product.setTitle(obj.getString("Title"));
                product.setProduct_id(obj.getString("Identifier"));
                if(!obj.isNull("DisplayUrl")) {
                    String urlsuffix = utility.getShopDomain();
                    if (TextUtils.isEmpty(urlsuffix)) {
                        urlsuffix = utility.getShop_url();
                    }
                    String url = "http://" + urlsuffix + obj.getString("DisplayUrl");
                    product.setProductURL(url);
                }
                product.setTags(obj.getString("Tags"));
                product.setVariantList(variants);
                product.setIsOutOfStock(isProductOutOfStock);
                product.setPublished_at(obj.getString("UpdateDate"));
                // Serialized last so the stored JSON includes every field set above, variants
                // included.
                product.setJsonObject(gson.toJson(product));
                return product;
            }

        } catch (Exception e) {

        }
        return null;
    }
    private String buildImageUrl(Context context, String imageUrl) {
        int width_height = (int) (context.getResources().getDimension(AppResources.DimenKeys.item_grid_original_height));

        if (AppConfig.config.getImageConfigModel() != null) {
            ImageConfigModel imageConfigModel = AppConfig.config.getImageConfigModel();


            switch (imageConfigModel.getImage_view_type()) {
                case "square":
                    if (imageConfigModel.getHalf_width_px() > 0) {
                        width_height = width_height / 2;
                    }
                    return (imageConfigModel.getImage_alignment_type().equals("fill") ?
                            ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, width_height, "crop_top", "")

                            : ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, width_height, "", ""));

                case "vertical":
                    if (imageConfigModel.getHalf_width_px() > 0) {
                        width_height = width_height / 2;
                    }
                    return imageConfigModel.getImage_alignment_type().equals("fill") ?
                            ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, (int) (width_height * 1.5), "crop_top", "")
                            : ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, (int) (width_height * 1.5), "", "");
                default:
                    return ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, width_height, "", "2x");

            }

        } else {
            return ecommerce.plobalapps.shopify.common.ImageUtility.getSizedImageUrl(imageUrl, width_height, width_height, "", "2x");
        }


    }

}
