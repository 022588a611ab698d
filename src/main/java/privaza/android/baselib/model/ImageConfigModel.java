package privaza.android.baselib.model;

/**
 * How product images are shown: view type ("square", "vertical" ...), alignment ("fill" ...) and
 * half the screen width in pixels.
 */
public class ImageConfigModel {

    /**
     * Unlike the other models, this one is not Serializable, so it cannot be put in a Bundle as a
     * Serializable.
     */
    private String image_view_type;
    private String image_alignment_type;
    /**
     * This is in pixels, not dp. For example, a 1080-pixel-wide screen gives 540.
     */
    private int half_width_px;

    public String getImage_view_type() {
        return image_view_type;
    }

    public void setImage_view_type(String image_view_type) {
        this.image_view_type = image_view_type;
    }

    public String getImage_alignment_type() {
        return image_alignment_type;
    }

    public void setImage_alignment_type(String image_alignment_type) {
        this.image_alignment_type = image_alignment_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    public void setHalf_width_px(int half_width_px) {
        this.half_width_px = half_width_px;
    }
}
