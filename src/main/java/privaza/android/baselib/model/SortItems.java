/*
 * Serializable holder for one sort choice; id, name and sort_by are set one by one, and this class
 * offers no getters.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One sort order offered for a product list.
 */
public class SortItems implements Serializable {

    private String id;
    private String name;
    private String sort_by;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }
}
