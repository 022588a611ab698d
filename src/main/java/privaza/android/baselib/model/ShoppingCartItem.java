package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One cart line: a product, the chosen variant (by index and by id) and the quantity.
 */
public class ShoppingCartItem implements Serializable {

    private ProductModel product;
    /**
     * Index and id both name the chosen variant and must agree, pointing at the same entry of the
     * product's variantList.
     */
    private int variantIndex;
    private String variant_id;
    private int quantity;

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
