package com.valnoria.nebi;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

import service.MobileWebService;

/** Starts the web service stand-in and sends the app's http://service.example/... calls to it as a proxy. */
public class WebServiceRule extends ExternalResource {

    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = MobileWebService.start(0, Paths.get("stubs/service/accounts.txt"));
        useProxy(server);
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public static void useProxy(HttpServer proxy) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    }
}
