package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the UltraSync notification server and its web-key service, on 127.0.0.1. Each
 * call is a form POST; each answer is JSON, errors as {"error":"{\"code\":N,\"message\":...}"}.
 * /webkey gives a panel's web key for its serial number and password; /register, /query,
 * /update and /unregister keep, per panel and installation, the registration and its seven
 * event categories ("1111111" at first). The user named in a registration must be one the panel
 * knows (its PIN), or the answer is code 1.
 *
 * Settings: notify.port (8443). The app reaches it through its setting "ultraconnect.server".
 */
public final class NotificationServerStandIn implements Closeable {
  private final HttpServer server;
  private final Map<String, PanelStandIn> panels;
  private final Map<String, String> webKeys = new ConcurrentHashMap<>();
  private final Map<String, String> categories = new ConcurrentHashMap<>();

  /** panels: serial number to the panel stand-in. */
  public NotificationServerStandIn(int port, Map<String, PanelStandIn> panels) throws IOException {
    this.panels = panels;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The categories registered for a panel and installation, or null. */
  public String categories(String serial, String install) {
    return categories.get(serial + "/" + install);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private static Map<String, String> form(InputStream in) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
    Map<String, String> fields = new HashMap<>();
    for (String pair : body.toString("UTF-8").split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return fields;
  }

  private static String error(int code, String message) {
    return "{\"error\":\"{\\\"code\\\":" + code + ",\\\"message\\\":\\\"" + message + "\\\"}\"}";
  }

  private String answer(String call, Map<String, String> f) {
    PanelStandIn panel = panels.get(f.getOrDefault(call.equals("/webkey") ? "serial" : "account", ""));
    if (call.equals("/webkey")) {
      if (panel == null || !panel.ultraSyncPassword.equals(f.get("password"))) return error(1, "Unknown serial number or password");
      String key = UUID.randomUUID().toString();
      webKeys.put(key, panel.serial());
      return "{\"webkey\":\"" + key + "\"}";
    }
    if (panel == null || !panel.serial().equals(webKeys.get(f.get("webkey")))) return error(1, "Unknown web key");
    String registration = panel.serial() + "/" + f.get("install");
    switch (call) {
      case "/register":
        if (!panel.knowsPin(f.get("panel"))) return error(1, "The panel does not know this user");
        categories.putIfAbsent(registration, "1111111");
        return "{\"result\":\"registered\"}";
      case "/query":
      case "/update":
      case "/unregister":
        if (!categories.containsKey(registration)) return error(904, "Notification channel not found");
        if (call.equals("/update")) categories.put(registration, f.get("events"));
        if (call.equals("/unregister")) categories.remove(registration);
        return call.equals("/query") ? "{\"raw\":\"" + categories.get(registration) + "\"}" : "{\"result\":\"ok\"}";
      default:
        return error(400, "Unknown call " + call);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    byte[] reply = answer(exchange.getRequestURI().getPath(), form(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }
}
