package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform server, a program of its own: serves the node tree of a JSON data
 * file (nodes.json beside it, where ${server} stands for its own address) on 127.0.0.1 at a free
 * port, and at /image/RRGGBB a one-colour PNG image. It also stands in for the image service: at
 * /cropthumb it answers the image at u as a PNG scaled to width w, keeping its aspect ratio.
 * Each post names a node (ControlNodeID for a control event, else NodeID; InitType RequestAuth
 * names the data's authNodeId) and is answered with that node and the nodes under it, in the
 * form Ticket reads, and the node's authToken, paymentReference and basketId when it has them.
 * It keeps every post's values, and its Authorization header.
 */
public class NodeServer {
  public static final File DATA = new File("stubs/server/nodes.json");

  private final HttpServer http;
  private JsonObject data;
  private final List<Map<String, String>> received =
      Collections.synchronizedList(new ArrayList<Map<String, String>>());

  private NodeServer(File dataFile) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
    data = new Gson().fromJson(text.replace("${server}",
        "http://127.0.0.1:" + http.getAddress().getPort()), JsonObject.class);
    http.createContext("/", this::answer);
    http.createContext("/image/", this::image);
    http.createContext("/cropthumb", this::cropthumb);
    // More than one exchange at a time, as /cropthumb may fetch from this server itself.
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
  }

  public static NodeServer start(File dataFile) throws IOException {
    return new NodeServer(dataFile);
  }

  /** The address to set as the app's ServerUrl. */
  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/node";
  }

  /** The address to set as the app's ImageServiceUrl. */
  public String imageServiceUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/cropthumb";
  }

  /** The values of every post so far, oldest first. */
  public List<Map<String, String>> received() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  public void stop() {
    http.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    Map<String, String> values;
    try (InputStream in = exchange.getRequestBody()) {
      values = formValues(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    if (auth != null) {
      values.put("Authorization", auth);
    }
    received.add(values);

    String id = values.containsKey("ControlNodeID") ? values.get("ControlNodeID")
        : values.getOrDefault("NodeID", "");
    if ("RequestAuth".equals(values.get("InitType"))) {
      id = data.get("authNodeId").getAsString();
    }
    JsonObject answer = new JsonObject();
    JsonArray nodes = new JsonArray();
    JsonObject node = find(id);
    if (node != null) {
      nodes.add(node);
      addSubtree(id, nodes);
      for (String kept : new String[] {"authToken", "paymentReference", "basketId"}) {
        if (node.has(kept)) {
          answer.add(kept, node.get(kept));
        }
      }
    }
    answer.add("nodes", nodes);
    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void image(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    int rgb = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1), 16);
    for (int i = 0; i < 16; i++) {
      image.setRGB(i % 4, i / 4, rgb);
    }
    sendPng(exchange, image);
  }

  private void cropthumb(HttpExchange exchange) throws IOException {
    Map<String, String> query = formValues(exchange.getRequestURI().getRawQuery());
    BufferedImage source = ImageIO.read(new URL(query.get("u")));
    if (source == null) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    int width = Integer.parseInt(query.get("w"));
    int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
    BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = scaled.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    graphics.drawImage(source, 0, 0, width, height, null);
    graphics.dispose();
    sendPng(exchange, scaled);
  }

  /** The values of a form-encoded post body or query. */
  private static Map<String, String> formValues(String encoded) throws IOException {
    Map<String, String> values = new LinkedHashMap<>();
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return values;
  }

  private static void sendPng(HttpExchange exchange, BufferedImage image) throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    exchange.sendResponseHeaders(200, png.size());
    try (OutputStream out = exchange.getResponseBody()) {
      png.writeTo(out);
    }
  }

  private JsonObject find(String id) {
    for (JsonElement e : data.getAsJsonArray("nodes")) {
      if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  private void addSubtree(String parentId, JsonArray into) {
    for (JsonElement e : data.getAsJsonArray("nodes")) {
      JsonObject n = e.getAsJsonObject();
      if (n.has("parentId") && n.get("parentId").getAsString().equalsIgnoreCase(parentId)) {
        into.add(n);
        addSubtree(n.get("id").getAsString(), into);
      }
    }
  }

  /** Runs the server on its own until the process is stopped. */
  public static void main(String[] args) throws IOException {
    NodeServer server = start(args.length > 0 ? new File(args[0]) : DATA);
    System.out.println("Serving " + server.url());
  }
}
