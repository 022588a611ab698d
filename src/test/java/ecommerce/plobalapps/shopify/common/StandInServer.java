package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.google.gson.JsonObject;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import server.StubServer;

/**
 * The stand-in server as a test rule: started on a free port of 127.0.0.1 before each test's
 * setUp, stopped after the test. Nothing points at it until a test says so.
 */
public final class StandInServer extends StubServer implements TestRule {

    private int port;

    public StandInServer() {
        // The data comes from a second StubServer; its IOException is rethrown unchecked because
        // the super call cannot sit inside a try.
        super(dataFile());
    }

    private static JsonObject dataFile() {
        try {
            return new StubServer().data();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Port 0 lets start pick a free port; the one it returns is kept for host().
                port = start(0);
                try {
                    base.evaluate();
                } finally {
                    // The server stops even when the test fails.
                    stop();
                }
            }
        };
    }

    /** This server as a shop's address (host:port), for the shop settings' shop_url. */
    public String host() {
        return "127.0.0.1:" + port;
    }

    /** Points the back end's address (base_url, as ConfigLoader saves it) at this server. */
    public void backEnd(Context app) {
        // commit so the address is stored before the app is loaded.
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", url()).commit();
    }
}
