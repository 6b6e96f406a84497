/*
 * Stand-in server for the servers the app names, none of which this machine can reach: the
 * schedule site (/trainbooking/TrainSchedule/<train>), the app's repository (R.string.Repertory:
 * payment info, activated users and placeholder images; every other path, each per-user licence
 * file among them, is refused with 404), the QQ avatar service (/headimg_dl) and the QQ nickname
 * service (/fcg-bin/cgi_get_portrait.fcg). It answers from the files in stubs/data on
 * 127.0.0.1:18765; the app's JVM reaches the hosts the code names through it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18765).
 */
package com.zalbera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class StandInServer {
    public static final int PORT = 18765;
    private static final String PACKAGE = "com.zalbera.train";
    private static final Path DATA = Paths.get(System.getProperty("user.dir"), "stubs", "data");
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per JVM, whichever class loader asks. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.port") != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/trainbooking/TrainSchedule/", StandInServer::schedule);
        server.createContext("/headimg_dl", StandInServer::avatar);
        server.createContext("/fcg-bin/cgi_get_portrait.fcg", StandInServer::nickname);
        server.createContext("/", StandInServer::repository);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.port", String.valueOf(PORT));
    }

    /** Stops the server, as when the servers can't be reached. */
    public static synchronized void stop() {
        server.stop(0);
        System.clearProperty("standin.port");
    }

    /** The rows of a data file, split at '|', without comments. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|"));
            }
        }
        return rows;
    }

    private static String[] find(String file, String key) throws IOException {
        for (String[] row : rows(file)) {
            if (row[0].equalsIgnoreCase(key)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            query.put(at < 0 ? pair : pair.substring(0, at), at < 0 ? "" : pair.substring(at + 1));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", new byte[0]);
    }

    /** The schedule page of a train: a head table of six cells, then one row a stop. */
    private static void schedule(HttpExchange exchange) throws IOException {
        String train = exchange.getRequestURI().getPath().substring("/trainbooking/TrainSchedule/".length());
        String[] row = find("trains.txt", train);
        if (row == null) {
            refuse(exchange);
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><div class=\"s_bd\"><table><tbody><tr>");
        for (int i = 0; i < 6; i++) {
            html.append("<td>").append(row[i]).append("</td>");
        }
        html.append("</tr></tbody></table><table><tbody>");
        String[] stops = row[6].split(";");
        for (int i = 0; i < stops.length; i++) {
            html.append("<tr><td>").append(i + 1).append("</td><td>").append(row[0]).append("</td>");
            for (String cell : stops[i].split(",")) {
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</tbody></table></div></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void avatar(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String[] user = find("qq.txt", query.getOrDefault("dst_uin", ""));
        if (user == null) {
            refuse(exchange);
            return;
        }
        int size = Integer.parseInt(query.getOrDefault("spec", "100"));
        // Each known user gets a flat square in the colour given in qq.txt, whereas the real
        // avatar service sends back the picture that user has set.
        send(exchange, 200, "image/png", png(size, Color.decode(user[2])));
    }

    private static void nickname(HttpExchange exchange) throws IOException {
        String number = query(exchange).getOrDefault("uins", "");
        String[] user = find("qq.txt", number);
        if (user == null) {
            refuse(exchange);
            return;
        }
        String reply = "portraitCallBack({\"" + number + "\":[\"http://q2.qlogo.cn/headimg_dl?dst_uin=" + number
                + "&spec=100\",0,0,0,0,0,\"" + user[1] + "\",0]})";
        send(exchange, 200, "text/plain; charset=GBK", reply.getBytes(Charset.forName("GBK")));
    }

    /** The repository: the payment info, the activated users and the images the info links to. */
    private static void repository(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/" + PACKAGE + "/activity_1.json")) {
            String info = new String(Files.readAllBytes(DATA.resolve("activity_1.json")), StandardCharsets.UTF_8);
            send(exchange, 200, "text/plain", encrypt(info));
        } else if (path.equals("/users.json")) {
            StringBuilder users = new StringBuilder("[");
            for (String[] user : rows("qq.txt")) {
                users.append(users.length() > 1 ? "," : "").append('"').append(user[0]).append('_').append(user[1]).append('"');
            }
            send(exchange, 200, "text/plain", encrypt(users.append("]").toString()));
        } else if (path.matches("/img/\\w+\\.png")) {
            send(exchange, 200, "image/png", png(200, new Color(path.hashCode() & 0xFFFFFF)));
        } else {
            refuse(exchange);
        }
    }

    /** Encrypts as PaymentActivity decrypts: AES/CBC, its key and IV, in Base64. */
    private static byte[] encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("FFFFFFFFFFFFFFFF".getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII)));
            return Base64.getEncoder().encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A square of one colour, size by size pixels. */
    private static byte[] png(int size, Color color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
