/*
 * Stand-in for the app's SOAP web service, MobileWebService.asmx (namespace http://tempuri.org/),
 * which can't be had here: a small SOAP 1.1 server on the JDK alone, with the accounts of
 * accounts.txt beside it. Its LicenceCheck stands in for the licence server and always refuses.
 * Start it from the project folder: java stubs/service/MobileWebService.java 8080
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class MobileWebService {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final List<String[]> accounts = new ArrayList<>();
    /** session token -> "loginType:userId" */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static HttpServer start(int port, Path accountsFile) throws IOException {
        MobileWebService service = new MobileWebService();
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                service.accounts.add(line.split(";"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/MobileWebService.asmx", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get("stubs/service/accounts.txt"));
        System.out.println("MobileWebService stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/MobileWebService.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node soapBody = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
            Element operation = firstElement(soapBody);
            Map<String, String> parameters = new HashMap<>();
            for (Element p = firstElement(operation); p != null; p = nextElement(p)) {
                parameters.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
            }
            String op = operation.getLocalName();
            body = "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
                    + xml(answer(op, parameters)) + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "GetSalesmanLogin":
                for (String[] s : rows("salesman")) {
                    if (s[2].equals(p.get("pCode")) && s[3].equals(p.get("pPassword"))) {
                        return "{\"Id\":" + s[1] + ",\"Code\":" + json(s[2]) + ",\"Name\":" + json(s[4]) + "}";
                    }
                }
                return "";
            case "GetCustomerLogin":
                for (String[] c : rows("customer")) {
                    for (String[] u : rows("user")) {
                        if (c[2].equals(p.get("pCode")) && u[2].equals(c[1]) && u[3].equals(p.get("pUserCode"))
                                && u[4].equals(p.get("pPassword"))) {
                            return "{\"Id\":" + c[1] + ",\"Code\":" + json(c[2]) + ",\"Name\":" + json(c[3]) + ",\"City\":" + json(c[4])
                                    + ",\"Users\":{\"Id\":" + u[1] + ",\"CustomerId\":" + u[2] + ",\"Code\":" + json(u[3])
                                    + ",\"Name\":" + json(u[5]) + "}}";
                        }
                    }
                }
                return "";
            case "InsertSession":
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, p.get("loginType") + ":" + p.get("userId"));
                return json(token);
            case "LicenceCheck":
                return "error:This device has no licence for the B2B portal";
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    private List<String[]> rows(String kind) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : accounts) {
            if (row[0].equals(kind)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Element firstElement(Node parent) {
        return element(parent.getFirstChild());
    }

    private static Element nextElement(Node node) {
        return element(node.getNextSibling());
    }

    /** The node itself or its first following sibling that is an element */
    private static Element element(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
