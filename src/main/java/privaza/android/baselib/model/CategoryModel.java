/*
 * Holds a shop category whose subCategories list forms a tree, and the whole subtree is serialized
 * together with it. The getters and setters hand over the lists themselves, not copies.
 * AppDetails.toProductModel turns a category into a product using its id, name and handle, and
 * SubCategoryActivity reads subCategories to decide between listing children and listing products.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop category (collection); travels in Bundles and Intents.
 */
public class CategoryModel implements Serializable {

    private String category_id;
    private String category_name;
    /**
     * Kept as a free string; it is compared by the code that reads it.
     */
    private String categoryType;
    private String parent_id;
    private String handle;
    /**
     * Sort order is kept as a string, not a number.
     */
    private String sortOrder;
    /**
     * For web-view categories the tag field holds the URL.
     */
    private String tags;
    /**
     * A list of tags, kept apart from the single tags string above.
     */
    private ArrayList<String> tagsForCategory;
    /**
     * A null or empty list means a leaf, and SubCategoryActivity then shows the category's
     * products.
     */
    private ArrayList<CategoryModel> subCategories;
    private ImageInfo imageInfo;
    /**
     * Only settable here, like imageInfo, position and published_at.
     */
    private boolean isAvailable;
    private int position;
    private String published_at;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public ArrayList<CategoryModel> getSubCategories() {
        // Returns the live list, so adding to it changes this category's tree.
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }
}
