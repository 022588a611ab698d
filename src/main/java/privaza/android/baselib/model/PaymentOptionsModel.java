/*
 * Serializable holder for one checkout payment option; id, name and label are set one by one, and
 * only name can be read back through this class.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One payment option offered at checkout.
 */
public class PaymentOptionsModel implements Serializable {

    private String id;
    private String name;
    private String label;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
