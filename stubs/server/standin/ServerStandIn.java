/* Stand-in for the app's three servers, which can't be had here: the login server
 * (server.example), the update-check and log-upload server (app-server.example) and the content
 * server (content.example). One HTTPS server on 127.0.0.1:443 answers all three; the JVM settings
 * jdk.net.hosts.file and javax.net.ssl.trustStore (see pom.xml) send the app's fixed URLs to it,
 * and the trust store is also its key store. Its answers are computed from a copy of its data
 * folder (sample: stubs/server-data):
 *   android_version                  the app version it offers
 *   users.csv                        username,password,active (1/0),limit,used activations
 *   <lang>/<category>.json           {"version": n, "<table>": [rows]} for that language
 *   <lang>/<category>/               the files of that category, served as a zip
 *   <lang>/<category>.zip            served as it is instead, where present
 *   received_logs.txt                every user log uploaded, one JSON object a line */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

    private static HttpsServer server;
    private static Path data;

    /**
     * Copies the sample folder to workDir, replacing what was there, and serves that copy.
     */
    public static synchronized void start(Path sample, Path workDir) throws Exception {
        stop();
        deleteTree(workDir);
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Path from : (Iterable<Path>) paths::iterator) {
                Path to = workDir.resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        data = workDir;

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/lr/install_dhs.php", exchange -> handle(exchange, ServerStandIn::install));
        server.createContext("/lr/uninstall_dhs.php", exchange -> handle(exchange, ServerStandIn::uninstall));
        server.createContext("/~appuser/basic-lr/getDatabaseInfo2.php", exchange -> handle(exchange, ServerStandIn::databaseInfo));
        server.createContext("/~appuser/basic-lr/uploadUserLog.php", exchange -> handle(exchange, ServerStandIn::uploadUserLog));
        server.createContext("/~appuser/basic-lr/", exchange -> handle(exchange, ServerStandIn::content));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    private interface Endpoint {
        Object answer(HttpExchange exchange) throws Exception;
    }

    /**
     * Sends what the endpoint answers, text or bytes, with status 200; null means 404, and a
     * failure reading the data folder means 500.
     */
    private static void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Object answer;
            synchronized (ServerStandIn.class) {
                answer = endpoint.answer(exchange);
            }
            if (answer == null) {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /**
     * Rows of users.csv, header left out: username, password, active, limit, used.
     */
    private static List<String[]> users() throws IOException {
        List<String[]> users = new ArrayList<>();
        List<String> lines = Files.readAllLines(data.resolve("users.csv"));
        for (String line : lines.subList(1, lines.size()))
            if (!line.isEmpty()) users.add(line.split(","));
        return users;
    }

    private static void saveUsers(List<String[]> users) throws IOException {
        StringBuilder text = new StringBuilder("username,password,active,limit,used\n");
        for (String[] user : users) text.append(String.join(",", user)).append('\n');
        Files.write(data.resolve("users.csv"), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String[] user(List<String[]> users, Map<String, String> form) {
        for (String[] user : users)
            if (user[0].equals(form.get("uname")) && user[1].equals(form.get("passwd"))) return user;
        return null;
    }

    private static Object install(HttpExchange exchange) throws IOException {
        List<String[]> users = users();
        String[] user = user(users, form(exchange));
        if (user == null) return "no";
        if (!user[2].equals("1")) return "inactive";
        if (Integer.parseInt(user[4]) >= Integer.parseInt(user[3])) return "used";
        user[4] = String.valueOf(Integer.parseInt(user[4]) + 1);
        saveUsers(users);
        return "Yes";
    }

    private static Object uninstall(HttpExchange exchange) throws IOException {
        List<String[]> users = users();
        String[] user = user(users, form(exchange));
        if (user == null) return "no";
        if (Integer.parseInt(user[4]) > 0) {
            user[4] = String.valueOf(Integer.parseInt(user[4]) - 1);
            saveUsers(users);
        }
        return "Yes";
    }

    private static Object databaseInfo(HttpExchange exchange) throws Exception {
        JSONObject languages = new JSONObject();
        for (File language : sorted(data.toFile())) {
            if (!language.isDirectory()) continue;
            JSONObject categories = new JSONObject();
            for (File table : sorted(language)) {
                if (!table.getName().endsWith(".json")) continue;
                String category = table.getName().replace(".json", "");
                JSONObject info = new JSONObject();
                info.put("version", readJson(table).get("version"));
                info.put("file_size", String.format(Locale.US, "%.1f KB", zip(new File(language, category)).length / 1024.0));
                categories.put(category, info);
            }
            languages.put(language.getName(), categories);
        }
        String version = new String(Files.readAllBytes(data.resolve("android_version")), StandardCharsets.UTF_8).trim();
        return new JSONObject().put("android_version", new JSONTokener(version).nextValue()).put("database_info", languages);
    }

    /**
     * get<Category>Database.php?lang=<code> gives that table's rows (getDatabase.php is the
     * manual), and lang/<code>/<category>.zip that category's files (or that zip file).
     */
    private static Object content(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/~appuser/basic-lr/".length());
        if (path.startsWith("lang/") && path.endsWith(".zip")) {
            File file = data.resolve(path.substring("lang/".length())).toFile();
            if (file.isFile()) return Files.readAllBytes(file.toPath());
            File folder = data.resolve(path.substring("lang/".length(), path.length() - ".zip".length())).toFile();
            return folder.isDirectory() ? zip(folder) : null;
        }
        if (!path.startsWith("get") || !path.endsWith("Database.php")) return null;
        String camel = path.substring("get".length(), path.length() - "Database.php".length());
        String category = camel.isEmpty() ? "manual" : camel.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
        String query = exchange.getRequestURI().getQuery();
        String language = query != null && query.startsWith("lang=") ? query.substring("lang=".length()) : "";
        File table = data.resolve(language).resolve(category + ".json").toFile();
        return table.isFile() && !language.isEmpty() ? readJson(table) : null;
    }

    /**
     * Keeps each log posted as logs={"logs":[...]} and answers "yes"; "no" to what it cannot read.
     */
    private static Object uploadUserLog(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!body.startsWith("logs=")) return "no";
            JSONArray logs = new JSONObject(body.substring("logs=".length())).getJSONArray("logs");
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < logs.length(); i++) lines.append(logs.getJSONObject(i)).append('\n');
            Files.write(data.resolve("received_logs.txt"), lines.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "yes";
        } catch (JSONException e) {
            return "no";
        }
    }

    private static JSONObject readJson(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    /**
     * The folder's files as a zip, paths relative to the folder; an empty zip when it is absent.
     */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File file : sorted(folder)) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path p : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
