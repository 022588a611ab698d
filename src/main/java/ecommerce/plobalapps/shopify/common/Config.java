package ecommerce.plobalapps.shopify.common;

/**
 * Marks the shop library's request side; RequestHandler implements it.
 */
public interface Config {
}
