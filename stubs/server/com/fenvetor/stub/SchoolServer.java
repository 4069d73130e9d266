/*
 * Serves HTTP on the loopback address with the JDK's server, sending each request through handle.
 * handle normalizes the path, gathers fields from the query string, a form-encoded body or a
 * multipart body, records the call, and lets answer choose a reply by path; a RuntimeException
 * becomes a 500 reply. Login checks the users read from a pipe-separated file at construction and
 * issues tokens, which the token-check path then looks up. Uploaded files go under a temporary
 * storage directory and are served back under /files/. The call, error and upload lists are
 * synchronized, so a test can read them while requests are still running.
 */
package com.fenvetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the school server, for runs and tests on this machine: the JDK's HTTP server on
 * loopback, answering the calls the app makes from what it was sent and what it stored, and
 * logging each call. Users come from users.txt beside this file.
 * Run alone: java stubs/server/com/fenvetor/stub/SchoolServer.java [port]
 */
public class SchoolServer {
    public static class User {
        public String name, password, personId, roles;
        public boolean blocked;
    }

    /** One call: method, path, the raw query and the fields sent (query, form or multipart). */
    public static class Call {
        public final String method, path, query;
        public final Map<String, String> fields;

        Call(String method, String path, String query, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> errors = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());
    public final Path storage;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final HttpServer server;

    public SchoolServer(int port, Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] p = line.split("\\|");
            User user = new User();
            user.name = p[0];
            user.password = p[1];
            user.blocked = Boolean.parseBoolean(p[2]);
            user.personId = p[3];
            user.roles = p[4];
            users.put(user.name, user);
        }
        storage = Files.createTempDirectory("school-server");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static SchoolServer start(int port) throws IOException {
        SchoolServer school = new SchoolServer(port, Paths.get(System.getProperty("school.users", "stubs/server/users.txt")));
        school.server.start();
        return school;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.path.equalsIgnoreCase(path))
                    found.add(call);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            java.net.URI uri = exchange.getRequestURI();
            // A doubled "/" at the start makes the URI read the first segment as an authority.
            String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + uri.getRawPath()).replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/"))
                path = path.substring(0, path.length() - 1);
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (contentType.startsWith("application/x-www-form-urlencoded"))
                fields.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            else if (contentType.startsWith("multipart/"))
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, files);
            Call call = new Call(exchange.getRequestMethod(), path, uri.getRawQuery(), fields);
            calls.add(call);
            System.out.println("[school-server] " + call + (files.isEmpty() ? "" : " files=" + files.keySet()));
            answer(exchange, exchange.getRequestMethod(), path, fields, files);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, String method, String path, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        String lower = path.toLowerCase();
        if (lower.equals("/mobileversion/account/taketokenwithroletypes")) {
            text(exchange, login(fields.get("Email"), fields.get("Password")));
        } else if (lower.equals("/mobile/account/setapntokennew")) {
            text(exchange, issuedTokens.contains(fields.get("TokenId")) ? "1" : "0");
        } else if (lower.equals("/mobile/saveerrorsofmobile")) {
            errors.add(fields);
            text(exchange, "1");
        } else if (method.equals("POST") && !files.isEmpty() && lower.contains("upload")) {
            String id = String.valueOf(counter.incrementAndGet());
            Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
            Path stored = storage.resolve(id).resolve(file.getKey());
            Files.createDirectories(stored.getParent());
            Files.write(stored, file.getValue());
            Map<String, String> upload = new LinkedHashMap<>(fields);
            upload.put("path", path);
            upload.put("storedFile", stored.toString());
            uploads.add(upload);
            text(exchange, "{\"message\":" + id + ",\"fileurl\":\"/files/" + id + "/" + file.getKey() + "\"}");
        } else if (lower.startsWith("/files/")) {
            Path file = storage.resolve(path.substring(7)).normalize();
            if (file.startsWith(storage) && Files.isRegularFile(file))
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            else
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && (lower.startsWith("/mobileversion/") || lower.equals("/custommobile/home/index"))) {
            String page = "<html><body><h1>" + path + "</h1><p>" + fields + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "-1" unknown user or wrong password, "-2" blocked, else the token and the roles. */
    String login(String name, String password) {
        User user = name == null ? null : users.get(name);
        if (user == null || !user.password.equals(password))
            return "-1";
        if (user.blocked)
            return "-2";
        String token = "tk" + counter.incrementAndGet() + Long.toHexString(System.nanoTime());
        issuedTokens.add(token);
        StringBuilder roles = new StringBuilder("[");
        for (String role : user.roles.split(",")) {
            String[] r = role.split(":");
            if (roles.length() > 1)
                roles.append(',');
            roles.append("{\"key\":\"").append(r[0]).append("\",\"value\":\"").append(r[1])
                    .append("\",\"EducationYearId\":\"").append(r[2]).append("\"}");
        }
        return "{\"TakeToken\":\"" + token + "_" + user.personId + "\",\"roles\":" + roles.append(']') + "}";
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query == null || query.isEmpty())
            return fields;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Splits a multipart body into text fields and files (by their file name). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null)
                files.put(Paths.get(fileName).getFileName().toString(), content);
            else if (name != null)
                fields.put(name, new String(content, StandardCharsets.UTF_8).replaceAll("^\"|\"$", ""));
            start = next;
        }
    }

    static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private void text(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SchoolServer school = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[school-server] listening on " + school.url() + ", files in " + school.storage);
    }
}
