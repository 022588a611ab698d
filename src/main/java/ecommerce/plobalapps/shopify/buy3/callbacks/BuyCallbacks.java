package ecommerce.plobalapps.shopify.buy3.callbacks;

/**
 * The callbacks the shop client's requests answer through.
 */
public final class BuyCallbacks {

    /**
     * Only a holder for the interfaces; never instantiated.
     */
    private BuyCallbacks() {
    }

    /**
     * The shop client's requests call these on the executor's thread.
     */
    public interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }

    /**
     * A page of results, the token of the next page and whether more pages follow.
     */
    public interface ListResultCallback<L, T, M> {
        /**
         * token is passed back as the next call's cursor; "" after the last page.
         */
        void onResponse(L list, T token, M hasMore);

        void onError(Throwable error);
    }

    /**
     * As ListResultCallback, with the title of the collection the page belongs to.
     */
    public interface ProductsWithStatusCallback<L, T, M, C> {
        void onResponse(L list, T token, M hasMore, C title);

        void onError(Throwable error);
    }
}
