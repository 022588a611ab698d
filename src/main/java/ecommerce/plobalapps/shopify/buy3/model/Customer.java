package ecommerce.plobalapps.shopify.buy3.model;

import java.util.Date;

/**
 * The logged-in shop customer, with the access token the shop issued.
 */
public class Customer {
    /**
     * Stored as Gson JSON at login and read back by SDKUtility.getCustomer. Renaming a field loses
     * that value from stored customers.
     */
    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public Token token;

    public static class Token {
        /** The access token the shop's customer requests are made with. */
        public String accessToken;
        /** When the access token expires. */
        public Date date;
    }
}
