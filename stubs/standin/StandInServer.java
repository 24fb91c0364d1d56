/*
 * Stand-in server for every host the app talks to; replaces the real servers, which no
 * run or test may reach. Not part of the app: a small HTTP server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 that the app reaches through the JVM settings http.proxyHost=127.0.0.1
 * http.proxyPort=<port>, so the code's own URLs stay as they are.
 *
 * Answers come from files under a folder chosen by the person running it, laid out as HOST/PATH:
 *   GET http://media.example/contact/follow_me_new.jpg -> <folder>/media.example/contact/follow_me_new.jpg
 * A request with a query string first tries the file named "PATH?QUERY" (raw query, as sent), then
 * PATH; a folder answers with its index.html; no file gives 404. Proxy-form request lines (absolute
 * URI) and plain ones (host from the Host header, port dropped) are both understood. Every request
 * is appended to <folder>/requests.log: the request line, then the body if there is one.
 *
 * Where no file answers, two answers are computed from the request:
 * - GET http://api.videoapp.example/gsbtools/get_scrapyversion?db_version=N (the film-database
 *   version API, format in com.quamevan.player.updatedb.UpdateDBManager): the version document
 *   <folder>/storage.example/api/scrapy_update.json cut down to that client, i.e.
 *   {"current_version":<its current_version>,"versions":[<its entries whose version is N>]};
 *   404 without that document.
 * - POST http://dwz.cn/create.php with form field url=LONG (com.quamevan.player.common.BaiduDwz):
 *   {"status":0,"tinyurl":"http://dwz.cn/<base-36 CRC32 of LONG>"}; {"status":-1} without url.
 *
 * Command line (after the build, classes in target/classes):
 *   java -cp target/classes standin.StandInServer <folder> [port]
 * (no port or 0: a free one; the bound port is printed). In tests: int port =
 * StandInServer.start(folder, 0); ... StandInServer.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public final class StandInServer {
    private static HttpServer server;
    private static ExecutorService pool;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <folder> [port]");
            System.exit(2);
        }
        int port = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in server on 127.0.0.1:" + port + " answering from " + args[0]);
    }

    /** Starts answering from folder on port (0: any free port); returns the bound port. */
    public static synchronized int start(File folder, int port) throws IOException {
        stop();
        final File root = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                answer(root, ex);
            } finally {
                ex.close();
            }
        });
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static void answer(File root, HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        String path = uri.getPath();
        String query = uri.getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        record(root, ex.getRequestMethod() + " " + (uri.isAbsolute() ? uri : "http://" + host + uri), body);

        File file = null;
        if (query != null) {
            file = find(root, host + path + "?" + query);
        }
        if (file == null) {
            file = find(root, host + path);
        }
        byte[] data = file != null ? Files.readAllBytes(file.toPath()) : compute(root, host + path, query, body);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = file != null ? URLConnection.guessContentTypeFromName(file.getName()) : "application/json";
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /** The file at root/relative (a folder's index.html); null if none or outside root. */
    private static File find(File root, String relative) throws IOException {
        File f = new File(root, relative).getCanonicalFile();
        if (f.isDirectory()) {
            f = new File(f, "index.html");
        }
        return f.isFile() && f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    private static byte[] compute(File root, String hostPath, String query, byte[] body) throws IOException {
        String answer = null;
        if (hostPath.equals("api.videoapp.example/gsbtools/get_scrapyversion")) {
            File doc = new File(root, "storage.example/api/scrapy_update.json");
            if (doc.isFile()) {
                answer = scrapyVersion(new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8),
                        String.valueOf(param(query, "db_version")));
            }
        } else if (hostPath.equals("dwz.cn/create.php")) {
            String url = param(new String(body, StandardCharsets.UTF_8), "url");
            if (url == null) {
                answer = "{\"status\":-1}";
            } else {
                CRC32 crc = new CRC32();
                crc.update(url.getBytes(StandardCharsets.UTF_8));
                answer = "{\"status\":0,\"tinyurl\":\"http://dwz.cn/" + Long.toString(crc.getValue(), 36) + "\"}";
            }
        }
        return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
    }

    /** The decoded value of name in a form/query string, or null. */
    private static String param(String form, String name) {
        if (form != null) {
            for (String pair : form.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String scrapyVersion(String doc, String version) {
        Map<String, String> top = members(doc, 0);
        StringBuilder keep = new StringBuilder();
        String versions = top.get("versions");
        if (versions != null) {
            int i = ws(versions, 1);
            while (versions.charAt(i) != ']') {
                int end = skip(versions, i);
                String entry = versions.substring(i, end);
                String v = members(entry, 0).get("version");
                if (v != null && v.replace("\"", "").trim().equals(version)) {
                    keep.append(keep.length() > 0 ? "," : "").append(entry);
                }
                i = ws(versions, end);
                i = versions.charAt(i) == ',' ? ws(versions, i + 1) : i;
            }
        }
        return "{\"current_version\":" + top.get("current_version") + ",\"versions\":[" + keep + "]}";
    }

    /** The members of the JSON object at s[i]: name to the raw text of its value. */
    private static Map<String, String> members(String s, int i) {
        Map<String, String> map = new HashMap<>();
        i = ws(s, ws(s, i) + 1);
        while (s.charAt(i) == '"') {
            int nameEnd = skip(s, i);
            int start = ws(s, ws(s, nameEnd) + 1);
            int end = skip(s, start);
            map.put(s.substring(i + 1, nameEnd - 1), s.substring(start, end));
            i = ws(s, end);
            i = s.charAt(i) == ',' ? ws(s, i + 1) : i;
        }
        return map;
    }

    /** The index just past the JSON value at s[i]. */
    private static int skip(String s, int i) {
        int depth = 0;
        boolean inString = false;
        for (; ; i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']' || c == ',' || Character.isWhitespace(c)) {
                if (depth == 0) {
                    return i;
                }
                if ((c == '}' || c == ']') && --depth == 0) {
                    return i + 1;
                }
            }
        }
    }

    private static int ws(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static synchronized void record(File root, String line, byte[] body) throws IOException {
        OutputStream out = new FileOutputStream(new File(root, "requests.log"), true);
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            if (body.length > 0) {
                out.write(body);
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
