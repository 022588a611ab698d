/*
 * Serializable holder for one checkout integration, filled through its setters; only type, label
 * and the payload can be read back, since id and required have setters alone. The payload is typed
 * Object, so a reader has to cast it to the class that matches type.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One checkout integration (local delivery, a text entry, a link); detailsObject holds the
 * payload of its type.
 */
public class IntegrationsModel implements Serializable {

    private String id;
    private String type;
    private String label;
    private boolean required;
    private Object detailsObject;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}
