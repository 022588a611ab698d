/*
 * Holds one value of a filter: its id, label, raw value, display view, position, an enabled flag,
 * the "required" flag and a mapping from strings to string lists. It is a Serializable holder with
 * plain accessors; FilterModel.clone shares these objects between a filter and its snapshot
 * instead of copying them.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One selectable value of a filter; "required" marks it as chosen.
 */
public class FilterValueModel implements Serializable {

    private String id;
    private String label;
    private String value;
    private String display_view;
    /**
     * Defaults to 0 when never set.
     */
    private int position;
    private boolean is_enabled;
    private boolean required;
    /**
     * A HashMap, so its keys have no fixed order; the getter returns the map itself.
     */
    private HashMap<String, ArrayList<String>> mapping;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplay_view() {
        return display_view;
    }

    public void setDisplay_view(String display_view) {
        this.display_view = display_view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The getter is named after the field is_enabled, which gives isIs_enabled.
     */
    public boolean isIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public HashMap<String, ArrayList<String>> getMapping() {
        return mapping;
    }

    public void setMapping(HashMap<String, ArrayList<String>> mapping) {
        this.mapping = mapping;
    }
}
