/*
 * Holds one image record with ids, sources, position and timestamps; imageId and src are the only
 * fields with getters. ProductDetailsActivity loads src with Picasso and shows a placeholder when
 * src is empty.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One image of a product, variant, category or banner.
 */
public class ImageInfo implements Serializable {

    private String id;
    private String imageId;
    /**
     * The field that is read for display; originalSrc is only set.
     */
    private String src;
    private String originalSrc;
    private int position;
    private String created_at;
    private String updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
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
}
