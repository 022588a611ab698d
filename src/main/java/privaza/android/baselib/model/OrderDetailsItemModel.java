package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One line of an order summary (subtotal, tax, discount ...); isAdd tells whether it adds to or
 * takes from the total.
 */
public class OrderDetailsItemModel implements Serializable {

    private String id;
    private String name;
    /**
     * A float, so summing many lines picks up binary rounding error: 0.1f + 0.2f is not exactly
     * 0.3f.
     */
    private float amount;
    private boolean isAdd;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
