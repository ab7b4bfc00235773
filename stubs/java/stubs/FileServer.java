package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers at the fixed hosts the code names (files.example, scripts.example,
 * news-server.example, ...), which can't be reached here (stubs/, see README). One server on
 * this machine serves files from a folder by host and path, for any host:
 * http://HOST/PATH is ROOT/HOST/PATH. It honours "Range: bytes=FROM-[TO]". start() points the
 * JVM's http.proxyHost/http.proxyPort at it, so the code's URLs stay as they are.
 */
public final class FileServer {

    private final HttpServer server;
    private final File root;

    private FileServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves ROOT/HOST/PATH and routes the JVM's plain HTTP through this server. */
    public static FileServer start(File root) throws IOException {
        FileServer fileServer = new FileServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(fileServer.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return fileServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The file that http://host/path is served from (made or not). */
    public File file(String host, String path) {
        return new File(new File(root, host), path);
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        File file = file(String.valueOf(host), exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            from = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(parts[1].trim()));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (count == 0 ? -1 : count));
        if (!head && count > 0) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    count -= n;
                }
            }
        }
        exchange.close();
    }
}
