// Stand-in for the booking.com search results pages, for running and testing Main on this machine.
// Start: java stubs/BookingStub.java [port] [hotels] (defaults 8080 and 60).
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class BookingStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int hotels = args.length > 1 ? Integer.parseInt(args[1]) : 60;
        start(port, hotels);
        System.out.println("Stand-in for booking.com on http://localhost:" + port);
    }

    public static HttpServer start(int port, int hotels) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/searchresults.ru.html", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
            }
            int rows = Integer.parseInt(query.get("rows"));
            int offset = Integer.parseInt(query.get("offset"));
            String stay = date(query, "checkin_") + " to " + date(query, "checkout_");
            StringBuilder page = new StringBuilder("<html><body>\n");
            for (int n = offset + 1; n <= Math.min(offset + rows, hotels); n++) {
                page.append("<p>Hotel ").append(n).append(" in ").append(query.get("ss")).append(", ").append(stay).append("</p>\n");
            }
            page.append("<ul>");
            for (int n = 1; n <= (hotels + rows - 1) / rows; n++) {
                page.append("<li class=\"bui-pagination__item\"><a><div>").append(n).append("</div></a></li>");
            }
            byte[] body = page.append("</ul></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String date(Map<String, String> query, String prefix) {
        return query.get(prefix + "year") + "-" + query.get(prefix + "month") + "-" + query.get(prefix + "monthday");
    }
}
