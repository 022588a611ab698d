package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One wish-list entry: the product and whether the store still sells it.
 */
public class WishListItem implements Serializable {

    private ProductModel product;
    private boolean isAvailable_onStore;

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    /**
     * Separate from the product's own isOutOfStock; this class does not keep the two flags in
     * step.
     */
    public void setIsAvailable_onStore(boolean isAvailable_onStore) {
        this.isAvailable_onStore = isAvailable_onStore;
    }
}
