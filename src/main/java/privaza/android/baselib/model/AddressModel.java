package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A customer address; only the e-mail is read.
 */
public class AddressModel implements Serializable {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
