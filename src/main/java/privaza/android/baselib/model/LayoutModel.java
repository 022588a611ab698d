/*
 * Serializable holder for one home-screen block, filled field by field through setters; it does no
 * checking or clamping itself and stores every value as given. A block carries banners (list) or
 * products (productModel), an optional category, and a generic_object whose class depends on type,
 * so readers branch on getType() before using those fields.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One block of the home-screen layout: its banners or products and how many to show.
 */
public class LayoutModel implements Serializable {

    private String id;
    private String layout_id;
    private String name;
    private String type;
    private String timer;
    private int position;
    /**
     * Clamped to the number of items kept; originalLimit keeps the configured value for paging.
     */
    private int limit;
    private int originalLimit;
    /**
     * A nested layout list or a String, depending on the layout type.
     */
    private Object generic_object;
    private ArrayList<BannerModel> list;
    /**
     * Has a setter only; this class offers no getter for the products.
     */
    private ArrayList<ProductModel> productModel;
    private CategoryModel categoryModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Stores the value unchanged, so the clamping described on the field is the caller's job:
     * configured 10 with 4 items kept gives limit 4 and originalLimit 10.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    /**
     * Returned as Object; cast it only after checking getType(), since the stored class varies.
     */
    public Object getGeneric_object() {
        return generic_object;
    }

    public void setGeneric_object(Object generic_object) {
        this.generic_object = generic_object;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }
}
