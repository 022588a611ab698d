package ecommerce.plobalapps.shopify.buy3.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * A checkout as the shop answers it (/admin/checkouts/): its lines, address, chosen shipping rate,
 * gift cards, the totals, and the order it became once completed.
 */
public class Checkout implements Serializable {
    /**
     * Gson maps fields by their SerializedName, the rest by their own name. The transient fromCart
     * is skipped by both Gson and Java serialization, so it is false after either and must be set
     * again.
     */
    public String token;
    @SerializedName("web_url")
    public String checkoutUrl;
    /** Where card and wallet payments for this checkout are sent. */
    @SerializedName("payment_url")
    public String paymentUrl;
    @SerializedName("shipping_address")
    public AddressModel address;
    /** The lines' total after the discount code. */
    @SerializedName("subtotal_price")
    public BigDecimal total;
    @SerializedName("shipping_line")
    public ShippingRate shippingRate;
    @SerializedName("gift_cards")
    public List<GiftCard> giftCards;
    @SerializedName("total_tax")
    public BigDecimal taxAmount;
    @SerializedName("taxes_included")
    public boolean taxIncluded;
    @SerializedName("line_items")
    public List<LineItem> lineItems;
    /** The amount still to pay. */
    @SerializedName("payment_due")
    public String totalPrice;
    @SerializedName("order_id")
    public String orderId;
    /** Made from the cart's lines (not a buy-now item): known to the app only, not to the shop. */
    public transient boolean fromCart;

    /**
     * Every nested type must be Serializable as Checkout is. Otherwise serializing a checkout
     * throws NotSerializableException.
     */
    public static class ShippingRate implements Serializable {
        /**
         * The rate's handle is what is kept as its id.
         */
        @SerializedName("handle")
        public String id;
        public String title;
        public BigDecimal price;
    }

    public static class GiftCard implements Serializable {
        public String id;
        /**
         * amount is the part used here, not the card's balance.
         */
        @SerializedName("last_characters")
        public String lastCharacters;
        /** The part of the card's balance used on this checkout. */
        @SerializedName("amount_used")
        public BigDecimal amount;
    }

    public static class LineItem implements Serializable {
        @SerializedName("variant_id")
        public String variantId;
        public String title;
        public BigDecimal price;
        public int quantity;
    }
}
