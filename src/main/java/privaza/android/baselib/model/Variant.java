/*
 * Serializable record of one purchasable variant, filled through setters: identity and text
 * fields, prices, stock, shipping and tax settings, weight, position, times, and its own images
 * and options. Each setter stores its value as given with no checks. Nothing here ties price,
 * original_price and total_discount together or keeps quantity non-negative; any such relation
 * comes from whoever fills the object. Lists are stored by reference, not copied.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One purchasable variant of a product.
 */
public class Variant implements Serializable {

    private String variants_Id;
    private String product_id;
    private String title;
    private String sku;
    private String barcode;
    /**
     * Defaults to 0.0 until setPrice runs.
     */
    private float price;
    private float original_price;
    private float total_discount;
    /**
     * Plain int; the setter accepts any value, negative values included.
     */
    private int quantity;
    private boolean quantityCheck;
    /**
     * Boolean fields default to false, so a variant whose setters are not called is not the
     * default choice, needs no shipping and is not taxable.
     */
    private boolean defaultSelected;
    private boolean shippingRequires;
    /**
     * Shipping charges and tax are ints while prices are floats, so a caller holding a fractional
     * amount must convert it to int before setting these.
     */
    private int shippingCharges;
    private boolean taxable;
    private int productTax;
    private float weight;
    /**
     * Free-text unit beside weight; no unit conversion happens here.
     */
    private String weight_unit;
    private int position;
    private String created_at;
    private String updated_at;
    /**
     * The variant's own image list, separate from the product's imageInfoList.
     */
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<ProductOptions> optionList;

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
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

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    public void setShippingCharges(int shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public void setProductTax(int productTax) {
        this.productTax = productTax;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }
}
