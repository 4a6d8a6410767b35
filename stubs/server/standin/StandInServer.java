// The stand-in server for the app's own servers (Stable Diffusion, translation, IP info, the feature link and the
// online gallery), for the tests and the start: a JDK HttpServer on 127.0.0.1 whose every answer is computed from
// the request or read from the files of the folder it is given. Also a JUnit rule: each test gets it started on a
// fresh temporary folder, with the app pointed at it, and stopped after.
package standin;

import com.pelvenor.sdhandsome.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer extends ExternalResource {
    private final File folder;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    public StandInServer(File folder) {
        this.folder = folder;
    }

    public StandInServer() {
        this(tempFolder());
    }

    private static File tempFolder() {
        try {
            return Files.createTempDirectory("standin").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File folder() {
        return folder;
    }

    @Override
    protected void before() throws IOException {
        start();
        pointApp();
    }

    @Override
    protected void after() {
        stop();
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public void pointApp() {
        Utils.SECURE_DOMAIN = base;
        Utils.URL_FEATURE_BACKUP_APP = base + "feature";
        Utils.URL_GALLERY_NUMBER = base + "gallery/number";
        Utils.URL_GALLERY = base + "gallery/";
        Utils.URL_TRANSLATE = base + "translate";
        Utils.URL_IP_INFO = base + "ipinfo";
    }

    public String lastBody(String path) {
        return bodies.get(key(path));
    }

    public int requests(String path) {
        return counts.getOrDefault(key(path), 0);
    }

    private static String key(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw target: a leading "//" would otherwise be read as an authority.
        String[] target = exchange.getRequestURI().toString().split("\\?", 2);
        String path = key(target[0]);
        String query = target.length > 1 ? URLDecoder.decode(target[1], StandardCharsets.UTF_8) : "";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        bodies.put(path, exchange.getRequestMethod().equals("POST") ? body : query);
        counts.merge(path, 1, Integer::sum);
        try {
            if (path.equals("sdapi/v1/txt2img")) {
                JSONObject json = new JSONObject(body);
                // Unlike the Stable Diffusion web API, which renders the prompt and also returns
                // parameters and info, this answers only "images" with one flat PNG whose colour
                // comes from the prompt's hash; fields other than prompt, width and height, such
                // as seed or batch size, are ignored.
                send(exchange, 200, images(json, json.getString("prompt").hashCode()));
            } else if (path.equals("sdapi/v1/img2img")) {
                JSONObject json = new JSONObject(body);
                byte[] init = Base64.getDecoder().decode(json.getJSONArray("init_images").getString(0));
                // As with txt2img, nothing is drawn from the init image: its decoded bytes only
                // pick the flat colour, and the other request fields, such as the denoising
                // strength, have no effect.
                send(exchange, 200, images(json, Arrays.hashCode(init)));
            } else if (path.equals("translate/save")) {
                send(exchange, 200, new JSONObject().put("title", new JSONObject(body).getString("prom")).toString());
            } else if (path.equals("translate")) {
                // The answer has the shape of a Google Translate v2 reply, but nothing is
                // translated: ASCII comes back as sent and each other character becomes its
                // Unicode name, so "héllo" gives "h latin small letter e with acute llo".
                String text = ascii(params(target[1]).get("q"));
                JSONObject translation = new JSONObject().put("translatedText", text);
                send(exchange, 200, new JSONObject().put("data",
                        new JSONObject().put("translations", new JSONArray().put(translation))).toString());
            } else if (path.equals("ipinfo")) {
                // Bound to 127.0.0.1, every caller is a loopback one: no country to tell.
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                send(exchange, 200, new JSONObject().put("ip", ip).toString());
            } else if (path.equals("gallery/number")) {
                File[] pictures = new File(folder, "gallery/1").listFiles(File::isFile);
                send(exchange, 200, String.valueOf(pictures == null ? 0 : pictures.length));
            } else {
                file(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, path);
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
            return;
        }
        File[] others = file.getParentFile().listFiles(f -> f.isFile() && f.getName().startsWith(file.getName() + "."));
        if (others != null && others.length == 1) {
            exchange.getResponseHeaders().set("Location",
                    base + path.substring(0, path.length() - file.getName().length()) + others[0].getName());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        send(exchange, 404, "no file " + path);
    }

    private static String images(JSONObject json, int seed) throws Exception {
        int width = json.getInt("width");
        int height = json.getInt("height");
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, seed & 0xFFFFFF);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String b64 = Base64.getEncoder().encodeToString(png.toByteArray());
        return new JSONObject().put("images", new JSONArray().put(b64)).toString();
    }

    // ASCII kept; each other code point as its lower-case Unicode name, set apart by spaces.
    private static String ascii(String text) {
        StringBuilder out = new StringBuilder();
        boolean lastNamed = false;
        for (int cp : text.codePoints().toArray()) {
            boolean named = cp >= 128;
            if ((named || lastNamed) && out.length() > 0 && out.charAt(out.length() - 1) != ' ' && cp != ' ') {
                out.append(' ');
            }
            out.append(named ? Character.getName(cp).toLowerCase(Locale.ROOT) : Character.toString(cp));
            lastNamed = named;
        }
        return out.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
