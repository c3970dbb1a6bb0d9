/*
 * STAND-IN for the music store's web service (musicstore.example), which can't be had here.
 * A small HTTP server of the JDK's own that serves what the app calls:
 *   POST /ws/service1.asmx/AuthenticateUser  (artistEngineId, passWord)
 *   POST /ws/service1.asmx/GetPurchases      (artistEngineId, accountInformationId)
 *   GET  /covers/<id>.png and /tracks/<id>.mp3, the files that the purchases point at.
 * The service answers as ASMX services do: one outer element whose text is the XML answer.
 * Accounts and purchases come from store.xml beside this file.
 * Start it: java -cp target/test-classes store.StoreStub [port] [data file]
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the app's store calls from an XML data file, using the JDK's HTTP server on 127.0.0.1. A
 * login returns the account's two ids when the login and password match; a purchases call returns
 * the account's purchase list when both ids match; otherwise the answer is empty. Each answer is
 * escaped inside one string element, and any other path gets a 404. Covers are 16 by 16 PNGs of
 * one colour taken from the path's hash, and tracks are 8192 bytes that repeat the path's UTF-8
 * bytes.
 */
public class StoreStub {

    private final HttpServer server;
    private final Document data;

    public StoreStub(int port, File dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with stubs/store/store.xml. */
    public static StoreStub start() throws Exception {
        return new StoreStub(0, new File("stubs/store/store.xml"));
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StoreStub stub = new StoreStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/store/store.xml"));
        System.out.println("Store stand-in at " + stub.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/ws/service1.asmx/AuthenticateUser")) {
            Element account = account("login", form.get("artistEngineId"));
            String xml = "";
            if (account != null && account.getAttribute("password").equals(form.get("passWord"))) {
                xml = "<Information><ArtistEngineId>" + account.getAttribute("artistEngineId") + "</ArtistEngineId>"
                        + "<AccountInformationId>" + account.getAttribute("accountInformationId")
                        + "</AccountInformationId></Information>";
            }
            send(exchange, 200, "text/xml", wrap(xml));
        } else if (path.equals("/ws/service1.asmx/GetPurchases")) {
            Element account = account("artistEngineId", form.get("artistEngineId"));
            String xml = "";
            if (account != null && account.getAttribute("accountInformationId").equals(form.get("accountInformationId"))) {
                StringBuilder list = new StringBuilder("<Purchases>");
                NodeList purchases = account.getElementsByTagName("purchase");
                for (int i = 0; i < purchases.getLength(); i++) {
                    Element p = (Element) purchases.item(i);
                    String id = p.getAttribute("id");
                    list.append("<Purchase>")
                            .append(tag("UniqueId", id)).append(tag("Artist", p.getAttribute("artist")))
                            .append(tag("Album", p.getAttribute("album"))).append(tag("Track", p.getAttribute("track")))
                            .append(tag("Sequence", p.getAttribute("sequence"))).append(tag("Genre", p.getAttribute("genre")))
                            .append(tag("Image", address() + "/covers/" + id + ".png"))
                            .append(tag("Url", address() + "/tracks/" + id + ".mp3"))
                            .append("</Purchase>");
                }
                xml = list.append("</Purchases>").toString();
            }
            send(exchange, 200, "text/xml", wrap(xml));
        } else if (path.startsWith("/covers/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", cover(path));
        } else if (path.startsWith("/tracks/") && path.endsWith(".mp3")) {
            send(exchange, 200, "audio/mpeg", track(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Element account(String attribute, String value) {
        NodeList accounts = data.getElementsByTagName("account");
        for (int i = 0; i < accounts.getLength(); i++) {
            Element account = (Element) accounts.item(i);
            if (account.getAttribute(attribute).equals(value)) {
                return account;
            }
        }
        return null;
    }

    /** A picture of one colour, taken from the path, so each cover is its own. */
    static byte[] cover(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Eight kilobytes made from the path, so each track file is its own. */
    static byte[] track(String path) {
        byte[] seed = path.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[8192];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = seed[i % seed.length];
        }
        return bytes;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static byte[] wrap(String xml) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + escape(xml)
                + "</string>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
