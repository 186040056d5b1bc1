/*
 * A JUnit rule run around each test. before starts the local SOAP service from the accounts file,
 * points the JVM's https proxy properties at its port, saves the default TLS socket factory and
 * installs one that trusts the service's key. after undoes these steps and closes the proxy.
 */
package com.valnoria.nebi;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import service.MobileWebService;

/** Starts the web service stand-in and sends the app's https://service.example/... calls to it as a proxy. */
public class WebServiceRule extends ExternalResource {

    private ServerSocket proxy;
    private SSLSocketFactory defaultFactory;

    @Override
    protected void before() throws Throwable {
        proxy = MobileWebService.start(0, Paths.get("stubs/service/accounts.txt"));
        useProxy(proxy);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(MobileWebService.tls().getSocketFactory());
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Tests also call this on its own to send HTTPS to another proxy; the rule's after still
     * clears both properties.
     */
    public static void useProxy(ServerSocket proxy) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }
}
