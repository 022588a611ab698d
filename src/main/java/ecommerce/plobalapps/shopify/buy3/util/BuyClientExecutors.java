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

    /**
     * synchronized so that concurrent first calls build one pool. The cached pool adds a thread
     * per concurrent request with no upper bound and reuses idle ones.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            // daemon threads, so a pending request never keeps the process alive
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "buy-client");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
