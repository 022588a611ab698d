package privaza.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Local-delivery settings of the cart: the time-slot service URL and the slots it returned.
 */
public class CartLocalDeliveryModel implements Serializable {

    private String url;
    private String selected_date;
    private ArrayList<String> timeListArrayList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSelected_date() {
        return selected_date;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show here.
     */
    public void setTimeListArrayList(ArrayList<String> timeListArrayList) {
        this.timeListArrayList = timeListArrayList;
    }
}
