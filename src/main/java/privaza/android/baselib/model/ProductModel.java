/*
 * Serializable product record filled through setters: text fields, stock flags, the product's JSON
 * text, a main image plus an image list, and its variants and options. Being Serializable lets it
 * travel in a Bundle, but only if every object it holds (ImageInfo, Variant, ProductOptions and
 * their lists) is Serializable too; otherwise writing it out throws NotSerializableException.
 * Vendor, tags, productURL, the created and updated times, the options and isAllDetailsAvailable
 * have setters only.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product as the shop returns it; travels in Bundles and Intents.
 */
public class ProductModel implements Serializable {

    private String product_id;
    private String title;
    private String description;
    private String vendor;
    private String tags;
    private String productHandle;
    private String productURL;
    /**
     * Kept as an opaque string; this class neither parses nor checks it.
     */
    private String cursor;
    /**
     * Timestamps stay as the strings given; nothing here parses or validates them.
     */
    private String created_at;
    private String updated_at;
    private String published_at;
    /**
     * Defaults to false, so a product whose setter is never called counts as in stock.
     */
    private boolean isOutOfStock;
    /**
     * Defaults to false until set; this class has no getter for it.
     */
    private boolean isAllDetailsAvailable;
    /**
     * The product's JSON text, as stored by the cart and the wish list.
     */
    private String jsonObject;
    /**
     * Kept apart from imageInfoList; the setters do not tie the two together, so either one may be
     * set without the other.
     */
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    /**
     * The setter stores the caller's list by reference, so later changes to that list show through
     * this product.
     */
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }
}
