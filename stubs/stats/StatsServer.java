// Stand-in for the stats server that receives the library's reports: it listens on this machine and
// prints each report it receives (path and JSON body). Run: StatsServer [port], 8765 by default.
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatsServer {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String report = exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("stats server: " + report);
            received.add(report);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
