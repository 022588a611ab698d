/*
 * Checks AppDataHandler's cart and wish list through the instance from getInstance, so each test
 * clears the list it uses before it starts. The cart is expected to keep one line per product and
 * variant pair. The wish list is expected to be searched by product id and tied to the customer id
 * set last.
 */
package privaza.android.baselib.helper;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

@RunWith(RobolectricTestRunner.class)
public class AppDataHandlerTest {

    private final AppDataHandler handler = AppDataHandler.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds a cart line from JSON with Gson, because only the product id, the variant id and the
     * quantity matter here. The ids are spliced in unescaped, so they must not contain quotes.
     */
    private static ShoppingCartItem line(String productId, String variantId, int quantity) {
        return new Gson().fromJson("{\"product\":{\"product_id\":\"" + productId + "\"},\"variant_id\":\""
                + variantId + "\",\"quantity\":" + quantity + "}", ShoppingCartItem.class);
    }

    private static ProductModel product(String id) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        return product;
    }

    @Test
    public void theCartHoldsOneLinePerProductAndVariant() {
        handler.clearCart();
        assertEquals(-1, handler.indexOfCartItem(line("p1", "v1", 1)));

        handler.addCartItem(line("p1", "v1", 1));
        handler.addCartItem(line("p1", "v2", 1));
        handler.addCartItem(line("p1", "v1", 3));
        assertEquals(2, handler.getCartItems().size());
        // The lookup ignores quantity: a probe with quantity 0 still finds the line.
        assertEquals(0, handler.indexOfCartItem(line("p1", "v1", 0)));
        assertEquals(3, handler.getCartItems().get(0).getQuantity());

        handler.removeCartItem(handler.indexOfCartItem(line("p1", "v1", 0)));
        assertEquals(-1, handler.indexOfCartItem(line("p1", "v1", 0)));
        // Once index 0 is removed, the p1/v2 line moves up to index 0.
        assertEquals(0, handler.indexOfCartItem(line("p1", "v2", 0)));
    }

    @Test
    public void theWishListIsFoundByProductIdAndBelongsToOneCustomer() {
        handler.clearWishList();
        handler.setCustomerId("c1");
        assertEquals(-1, handler.findWishListIndex(product("p1")));

        WishListItem item = new WishListItem();
        item.setProduct(product("p1"));
        handler.addWishListItem(item);
        assertEquals(0, handler.findWishListIndex(product("p1")));
        assertEquals(-1, handler.findWishListIndex(product("p2")));

        // Setting the same customer id again keeps the list, while switching to c2 hides the item
        // that c1 added.
        handler.setCustomerId("c1");
        assertEquals(1, handler.getWishListItems().size());
        handler.setCustomerId("c2");
        assertEquals(-1, handler.findWishListIndex(product("p1")));
    }
}
