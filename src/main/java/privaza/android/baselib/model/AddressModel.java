package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A customer address, with the shop's field names (the account requests send and read it as the
 * shop's address JSON), and the e-mail a guest's addresses are kept under.
 */
public class AddressModel implements Serializable {

    /**
     * No serialVersionUID is declared, so adding or removing fields makes earlier serialized
     * copies unreadable.
     */
    private String id;
    private String first_name;
    private String last_name;
    private String address1;
    private String city;
    private String province;
    private String country;
    private String zip;
    private String phone;
    private String email;

    public String getId() {
        return id;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
