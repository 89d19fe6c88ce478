// Stand-in for the playlists' remote host, which this build cannot reach: a small media server
// (default http://localhost:8765) that serves each screen's remote file
// (stubs/media/<screen>/remote.ogg), a live SHOUTcast-style stream at /live, and that stream's
// SHOUTcast v1 status at /7.html, counted from the listeners really connected to /live. Tests
// start it in-process; on its own: see the README.
package com.garvario.tamerhussni2016;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaServer {
    static final int DEFAULT_PORT = 8765;
    /** The live stream: stubs/media/live.mp3 (32 kbit/s) played in a loop, in real time. */
    private static final String LIVE_FILE = "live.mp3";
    private static final int BITRATE = 32;
    private static final String SONG_TITLE = "Test tone 440 Hz";
    private static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path root = Paths.get("stubs", "media").toAbsolutePath().normalize();
    /** The addresses of the listeners connected to /live, with their connection counts. */
    private final Map<InetAddress, Integer> listeners = new HashMap<>();
    private int currentListeners;
    private int peakListeners;

    private MediaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/live", this::serveLive);
        server.createContext("/7.html", this::serveStatus);
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0: any free port) serving stubs/media of the working directory. */
    public static MediaServer start(int port) throws IOException {
        MediaServer mediaServer = new MediaServer(port);
        mediaServer.server.start();
        return mediaServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server and ends every open stream. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until the process ends; the port is the first argument, default 8765. */
    public static void main(String[] args) throws Exception {
        MediaServer mediaServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Media server at http://localhost:" + mediaServer.getPort() + "/ serving "
                + mediaServer.root + ", live stream /live, status /7.html (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "audio/ogg", Files.readAllBytes(file));
    }

    /** The SHOUTcast v1 status page: "current,status,peak,max,unique,bitrate,songtitle". */
    private void serveStatus(HttpExchange exchange) throws IOException {
        String line;
        synchronized (this) {
            line = currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + listeners.size()
                    + "," + BITRATE + "," + SONG_TITLE;
        }
        send(exchange, 200, "text/html", ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Streams the live file in a loop at its bitrate until the listener goes or the server stops. */
    private void serveLive(HttpExchange exchange) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            listeners.merge(address, 1, Integer::sum);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] audio = Files.readAllBytes(root.resolve(LIVE_FILE));
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().set("icy-name", "Live");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
            exchange.sendResponseHeaders(200, 0);
            int chunk = BITRATE * 1000 / 8 / 10;
            for (int position = 0; !Thread.currentThread().isInterrupted(); position = (position + chunk) % audio.length) {
                for (int i = 0; i < chunk; i++) {
                    out.write(audio[(position + i) % audio.length]);
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // The listener has gone, or the server is stopping.
        } finally {
            synchronized (this) {
                currentListeners--;
                listeners.computeIfPresent(address, (a, n) -> n > 1 ? n - 1 : null);
            }
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
