// Stand-in for the attendance server, which can't be reached here: a small working replacement on the JDK's HTTP
// server, bound to 127.0.0.1. GET /<userid>&<password> looks the student up in a data file (students.txt beside
// this file, read on every request) and answers the JSON the screens read: user_name, attendance and subject[] of
// sub_name, sub_code, sub_attend, each % computed from the classes attended and held. Unknown credentials get 404.
package attendance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AttendanceServer {

    private final Path data;
    private final HttpServer server;

    public AttendanceServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's screens put "<userid>&<password>" after. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = answer(exchange.getRequestURI().getPath().substring(1));
        byte[] bytes = (body == null ? "unknown student" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON for "<userid>&<password>", or null when no student has those credentials. */
    String answer(String credentials) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.split("\\|");
            if (f[0].equals("student") && credentials.equals(f[1] + "&" + f[2])) {
                String id = f[1];
                StringBuilder subjects = new StringBuilder();
                int attended = 0, held = 0;
                for (String row : lines) {
                    String[] s = row.split("\\|");
                    if (s[0].equals("subject") && s[1].equals(id)) {
                        int a = Integer.parseInt(s[4]), h = Integer.parseInt(s[5]);
                        attended += a;
                        held += h;
                        subjects.append(subjects.length() == 0 ? "" : ",")
                                .append("{\"sub_name\":").append(quote(s[3]))
                                .append(",\"sub_code\":").append(quote(s[2]))
                                .append(",\"sub_attend\":\"").append(percent(a, h)).append("\"}");
                    }
                }
                return "{\"user_name\":" + quote(f[3]) + ",\"attendance\":\"" + percent(attended, held)
                        + "\",\"subject\":[" + subjects + "]}";
            }
        }
        return null;
    }

    private static String percent(int attended, int held) {
        if (held == 0) {
            return "0";
        }
        return BigDecimal.valueOf(attended * 100L).divide(BigDecimal.valueOf(held), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
