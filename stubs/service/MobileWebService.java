/*
 * Stand-in for the app's SOAP web service, MobileWebService.asmx (namespace http://tempuri.org/),
 * which can't be had here: a small SOAP 1.1 server on the JDK alone, with the accounts of
 * accounts.txt beside it. Its LicenceCheck stands in for the licence server and always refuses.
 * It speaks HTTPS for service.example with a key that the JDK's keytool makes on first use, and is
 * reached through its port as an HTTPS proxy (CONNECT).
 * Start it from the project folder: java stubs/service/MobileWebService.java 8080
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class MobileWebService {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final List<String[]> accounts = new ArrayList<>();

    /** The key store of the stand-in's key and certificate; a client trusts it for service.example */
    public static final Path KEY_STORE = Paths.get(System.getProperty("java.io.tmpdir"), "MobileWebService.p12");
    public static final String KEY_STORE_PASSWORD = "changeit";
    private static SSLContext tls;

    /** Starts the service and its HTTPS proxy on port; closing the proxy stops both */
    public static ServerSocket start(int port, Path accountsFile) throws Exception {
        MobileWebService service = new MobileWebService();
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                service.accounts.add(line.split(";"));
            }
        }
        return proxy(port, serve(service::handle));
    }

    public static void main(String[] args) throws Exception {
        ServerSocket proxy = start(Integer.parseInt(args[0]), Paths.get("stubs/service/accounts.txt"));
        System.out.println("MobileWebService stand-in: HTTPS proxy on 127.0.0.1:" + proxy.getLocalPort()
                + " for https://service.example/MobileWebService.asmx, trust store " + KEY_STORE);
    }

    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            if (!Files.exists(KEY_STORE)) {
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "service", "-keyalg", "RSA", "-dname", "CN=service.example",
                        "-ext", "SAN=dns:service.example", "-validity", "3650", "-storetype", "PKCS12",
                        "-keystore", KEY_STORE.toString(), "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + KEY_STORE);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEY_STORE)) {
                keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    /** An HTTPS server on a free loopback port that answers /MobileWebService.asmx with handler */
    public static HttpsServer serve(HttpHandler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/MobileWebService.asmx", handler);
        server.start();
        return server;
    }

    /** Answers each CONNECT on port and tunnels it to target, whatever host it names; closing it stops target */
    public static ServerSocket proxy(int port, HttpsServer target) throws IOException {
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort());
                    pipe(client, server, true);
                    pipe(server, client, false);
                }
            } catch (IOException closed) {
                target.stop(0);
            }
        });
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    /** Copies from one socket to the other until either ends; a client's side first reads and answers its CONNECT */
    private static void pipe(Socket from, Socket to, boolean connect) {
        Thread pipe = new Thread(() -> {
            try (from; to) {
                InputStream in = from.getInputStream();
                for (int last = 0; connect && last != 0x0d0a0d0a; ) {
                    int c = in.read();
                    if (c < 0) {
                        return;
                    }
                    last = last << 8 | c;
                }
                if (connect) {
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                in.transferTo(to.getOutputStream());
            } catch (IOException closed) {
                // the other side has ended the tunnel
            }
        });
        pipe.setDaemon(true);
        pipe.start();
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
                return json(UUID.randomUUID().toString().replace("-", ""));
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
