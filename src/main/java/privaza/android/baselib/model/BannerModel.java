/*
 * Holds one home-screen banner's fields as they are received: ids, name, URLs, type, view and
 * image types, time window, availability, position, image and linked category. The fields are
 * filled through setters; type_of_banner is the only field with a getter. The class is
 * Serializable, so a banner can travel in Bundles together with its image and category.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One banner of a home-screen layout.
 */
public class BannerModel implements Serializable {

    private String banner_id;
    private String parent_id;
    private String banner_name;
    private String banner_url;
    private String web_url;
    private String type_of_banner;
    private String view_type;
    private String image_type;
    /**
     * Start and end times are kept as unparsed strings, as is published_at.
     */
    private String start_time;
    private String end_time;
    private String published_at;
    /**
     * The field is named isAvailable, so its setter is setIsAvailable.
     */
    private boolean isAvailable;
    /**
     * Defaults to 0 when never set.
     */
    private int position;
    private ImageInfo imageInfo;
    /**
     * Serialized along with the banner, because CategoryModel is Serializable too.
     */
    private CategoryModel categoryModel;

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }
}
