package ecommerce.plobalapps.shopify.query;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.ShoppingCartItem;

@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    /** A line of variant 4003, of which 3 are in stock. */
    private static ShoppingCartItem line() {
        return new Gson().fromJson("{\"product\":{\"product_id\":\"1001\",\"variantList\":[{\"variants_Id\":\"4003\","
                + "\"quantity\":3,\"quantityCheck\":true}]},\"variant_id\":\"4003\",\"quantity\":1}", ShoppingCartItem.class);
    }

    @Test
    public void addingChangingAndRemovingKeepsTheLineWithinStock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShopTestSupport.freshUtility(context);
        CartManager cart = new CartManager(context);
        ShoppingCartItem item = line();

        assertEquals("", cart.checkQuantity(item, 1));
        assertEquals("", cart.checkQuantity(item, 1));
        assertEquals(2, item.getQuantity());

        assertEquals("", cart.changeQuantity(item, 3));
        assertEquals(context.getString(R.string.no_quantity), cart.checkQuantity(item, 1));
        assertEquals(context.getString(R.string.no_quantity), cart.changeQuantity(item, 4));
        assertEquals(3, item.getQuantity());

        cart.removeProduct("1001", "4003");
        ShoppingCartItem again = line();
        cart.checkQuantity(again, 1);
        assertEquals(1, again.getQuantity());
    }
}
