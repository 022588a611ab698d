package ecommerce.plobalapps.shopify.buy3.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor the shop client's requests run on, off the main thread.
 */
public final class BuyClientExecutors {
    private static Executor executor;

    private BuyClientExecutors() {
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
