// Stand-in for the service's own server, which can't be had here: a small HTTP server that does
// the work that the app's Server client asks of it, on this machine. Accounts are given at its
// start; tokens, devices, cameras and files live in memory, and uploaded bodies are saved into a
// folder under their server names. Every refusal answers "message" and "messageString".
// Start: java -cp target/classes stubserver.StubServer PORT FOLDER EMAIL:PASSWORD:TARIFF ...
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
    /** The token lifetime that the server reports as the time of a date-time, and keeps. */
    public static final String TOKEN_LIFETIME = "01:00:00";
    private static final long LIFETIME_MS = 3600 * 1000;

    private static class Account {
        int id;
        String password;
        String tariff;
    }

    private static class Device {
        int id;
        Integer owner;
        List<Integer> cameras = new ArrayList<>();
    }

    private final HttpServer server;
    private final File folder;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Integer> userTokens = new HashMap<>();
    private final Map<String, Long> userTokenExpiry = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<Integer, Integer> cameraOwners = new HashMap<>();
    private final Set<Integer> ports = new HashSet<>();
    private final Set<String> files = new HashSet<>();
    private final Map<Integer, String> fileNames = new HashMap<>();
    private int lastId = 0;

    /** Each account is "email:password:tariff title". */
    public StubServer(int port, File folder, String... accounts) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        for (String a : accounts) {
            String[] f = a.split(":", 3);
            Account account = new Account();
            account.id = ++lastId;
            account.password = f[1];
            account.tariff = f[2];
            this.accounts.put(f[0], account);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        String[] accounts = new String[args.length - 2];
        System.arraycopy(args, 2, accounts, 0, accounts.length);
        StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args[1]), accounts);
        System.out.println("Stand-in server on http://localhost:" + s.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = parse(query != null ? query : new String(body, StandardCharsets.UTF_8));
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), p, body);
        } catch (RuntimeException e) {
            answer = refuse(4000, "Bad request");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p, byte[] body) throws IOException {
        if (path.equals("/token/config"))
            return data("{\"uTokenExp\":\"0001-01-01T" + TOKEN_LIFETIME + "\"}");
        if (path.equals("/user/token")) {
            Account a = accounts.get(p.get("email"));
            if (a == null || !a.password.equals(p.get("password")))
                return refuse(4001, "Wrong email or password");
            String token = UUID.randomUUID().toString();
            userTokens.put(token, a.id);
            userTokenExpiry.put(token, System.currentTimeMillis() + LIFETIME_MS);
            return data("{\"uToken\":\"" + token + "\"}");
        }
        if (path.equals("/device/token")) {
            String token = UUID.randomUUID().toString();
            deviceTokens.put(token, p.get("guid"));
            return data("{\"dToken\":\"" + token + "\"}");
        }
        if (path.equals("/device/register")) {
            String guid = deviceTokens.get(p.get("dToken"));
            if (guid == null)
                return refuse(4101, "Unknown device token");
            Device d = devices.computeIfAbsent(guid, g -> new Device());
            if (d.id == 0)
                d.id = ++lastId;
            if (d.owner != null)
                return refuse(4102, "Device is registered to another user");
            return data("{\"id\":" + d.id + "}");
        }
        Integer user = userTokens.get(p.get("uToken"));
        if (user == null || userTokenExpiry.get(p.get("uToken")) < System.currentTimeMillis())
            return refuse(4010, "User token is not valid");
        if (path.equals("/user")) {
            for (Account a : accounts.values())
                if (a.id == user)
                    return data("{\"id\":" + a.id + ",\"userTariff\":{\"tariffInfo\":{\"title\":\"" + a.tariff + "\"}}}");
        }
        if (path.startsWith("/device/") || path.equals("/camera/register")) {
            Device d = devices.get(deviceTokens.get(p.get("dToken")));
            if (d == null)
                return refuse(4101, "Unknown device");
            if (path.equals("/device/link")) {
                if (d.owner != null && !d.owner.equals(user))
                    return refuse(4102, "Device is registered to another user");
                d.owner = user;
                return data("{}");
            }
            if (!user.equals(d.owner))
                return refuse(4103, "Device is not linked to the user");
            if (path.equals("/device/cameras"))
                return data("{\"cameras\":" + d.cameras + "}");
            int port = Integer.parseInt(p.get("port"));
            if (!ports.add(port))
                return refuse(4202, "Port is taken");
            int id = ++lastId;
            d.cameras.add(id);
            cameraOwners.put(id, user);
            return data("{\"id\":" + id + "}");
        }
        if (path.equals("/file/register")) {
            int camera = Integer.parseInt(p.get("idCamera"));
            if (!user.equals(cameraOwners.get(camera)))
                return refuse(4301, "Camera not found");
            // A file that the server holds is refused for good; one whose upload never came may
            // be registered again.
            if (files.contains(camera + "/" + p.get("filename")))
                return refuse(5202, "File is already registered");
            int id = ++lastId;
            fileNames.put(id, camera + "/" + p.get("filename"));
            return data("{\"id\":" + id + "}");
        }
        if (path.equals("/file/upload")) {
            String name = fileNames.remove(Integer.parseInt(p.get("idFile")));
            if (name == null)
                return refuse(5301, "File is not registered");
            files.add(name);
            Files.write(new File(folder, new File(name).getName()).toPath(), body);
            return data("{}");
        }
        return refuse(4040, "Unknown call");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String data(String json) {
        return "{\"data\":" + json + "}";
    }

    private static String refuse(int message, String text) {
        return "{\"message\":" + message + ",\"messageString\":\"" + text + "\"}";
    }
}
