/*
 * Holds one filter: its id, name, type, all of its values, the values chosen so far and a stored
 * count of chosen values. clone makes a snapshot whose value lists can change apart from the
 * original's.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter (for example "Colour") with its values and the values chosen so far.
 */
public class FilterModel implements Serializable, Cloneable {

    private String id;
    private String name;
    private String type;
    /**
     * Stored through its setter, not worked out from selectedValues, so callers keep the two in
     * step.
     */
    private int values_selected_count;
    private ArrayList<FilterValueModel> values;
    private ArrayList<FilterValueModel> selectedValues;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public void setValues(ArrayList<FilterValueModel> values) {
        this.values = values;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
        this.selectedValues = selectedValues;
    }

    /**
     * A snapshot whose value lists are copies, so adding to or clearing the original's lists
     * leaves the snapshot as it was.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies the id, name, type and count and, for now, shares both lists.
            FilterModel copy = (FilterModel) super.clone();
            // The copies are shallow: both lists still point to the same FilterValueModel objects,
            // so calling setRequired on a value shows up in the original and in the snapshot.
            copy.values = values == null ? null : new ArrayList<>(values);
            copy.selectedValues = selectedValues == null ? null : new ArrayList<>(selectedValues);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
