/*
 * Serializable holder for one product option and its values, filled only through setters; no field
 * can be read back through this class.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One option of a product (for example "Size") with its values.
 */
public class ProductOptions implements Serializable {

    private String options_id;
    private String product_id;
    private String name;
    private int position;
    /**
     * Held by reference as given, so the values keep the caller's order.
     */
    private ArrayList<String> values;

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
