/*
 * Tests the data access layer's SOAP calls against the local service that WebServiceRule starts,
 * checking both the answers and what goes on the wire. Two tests put their own listener in the
 * path through proxy system properties. One is a plain HTTP listener that must receive nothing;
 * the other is an HTTPS capture that records the SOAPAction header and the envelope of a call.
 */
package com.valnoria.nebi.model.DAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valnoria.nebi.WebServiceRule;

import org.junit.Rule;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import service.MobileWebService;

public class DataAccessLayerTest {

    @Rule
    public WebServiceRule service = new WebServiceRule();

    private final DataAccessLayer dal = new DataAccessLayer();

    @Test
    public void callReturnsTheResultText() {
        // The service answers with JSON text inside the result element, and CallWSMethod is
        // expected to return that text unchanged.
        assertEquals("{\"Id\":1,\"Code\":\"S100\",\"Name\":\"Deniz Aksoy\"}",
                dal.CallWSMethod("GetSalesmanLogin", new String[]{"pCode", "pPassword"}, new Object[]{"S100", "sales100"}));
    }

    @Test
    public void loginTravelsOnlyOverTls() throws Exception {
        StringBuilder plain = new StringBuilder();
        HttpServer listener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        listener.createContext("/", exchange -> {
            plain.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 500 status with no body ends any plain request at once.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        listener.start();
        // Only the http proxy properties point here, so a login sent over plain HTTP would land in
        // this listener; a TLS login goes through the rule's https proxy and leaves plain empty.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(listener.getAddress().getPort()));
        try {
            dal.getSalesmanLogin("S100", "sales100");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            listener.stop(0);
        }
        assertEquals("", plain.toString());
    }

    @Test
    public void failedCallsGiveTheirErrorText() {
        // An unknown operation makes the service answer with a SOAP Fault whose faultstring is
        // "Unknown operation NoSuchMethod". The call is expected to put "error: " and the method
        // name in front of it. A value array shorter than its name array is expected to give a
        // fixed mismatch text.
        assertEquals("error: NoSuchMethod Unknown operation NoSuchMethod", dal.CallWSMethod("NoSuchMethod"));
        assertEquals("Pareamter - Value Match Error",
                dal.CallWSMethod("GetSalesmanLogin", new String[]{"pCode", "pPassword"}, new Object[]{"S100"}));
    }

    @Test
    public void callWithoutReturnSendsDoublesAsXsdDouble() throws Exception {
        StringBuilder request = new StringBuilder();
        // serve starts a second HTTPS server with this capture handler, and proxy fronts it on a
        // free port; useProxy then moves the https proxy properties from the rule's service to it.
        ServerSocket capture = MobileWebService.proxy(0, MobileWebService.serve(exchange -> {
            request.append(exchange.getRequestHeaders().getFirst("SOAPAction"))
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }));
        WebServiceRule.useProxy(capture);
        try {
            // The capture answers 500, yet the call is expected not to throw. The value 2.5 is a
            // Double, so it goes through the xsd:double mapping, and null checks the nil marker.
            dal.CallWSMethodNoReturn("SetPrice", new String[]{"price", "note"}, new Object[]{2.5, null});
        } finally {
            capture.close();
        }
        String sent = request.toString();
        // The SOAPAction header, which is the namespace plus the method name, comes first in the
        // capture, with the XML body straight after it.
        assertTrue(sent, sent.startsWith("http://tempuri.org/SetPrice<?xml"));
        assertTrue(sent, sent.contains("<n0:price xsi:type=\"xsd:double\">2.5</n0:price>"));
        assertTrue(sent, sent.contains("<n0:note xsi:nil=\"true\"/>"));
    }
}
