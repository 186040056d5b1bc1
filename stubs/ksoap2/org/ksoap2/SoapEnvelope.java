/*
 * Stand-in for kSOAP2's SoapEnvelope (kSOAP2 is not served by a reachable registry):
 * only what the app calls, written from its callers.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
