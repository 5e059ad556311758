/*
 * Stand-in for the library's config server, which can't be had here. It runs on the JDK alone:
 *     java stubs/RewardServer.java PORT CONFIG_FILE
 * GET /package/{packageName} answers CONFIG_FILE encoded for that package; POST /user decodes the
 * body with the key of the package named in the X-Package-Name header, prints the report on one
 * line and answers {"code":200}; any other path is 404. It listens on loopback; port 0 takes a
 * free port, and the first line printed names the port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RewardServer {
    public static void main(String[] args) throws IOException {
        Path config = Path.of(args[1]);
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.startsWith("/package/")) {
                    byte[] cipher = crypt(Cipher.ENCRYPT_MODE, path.substring(9), Files.readAllBytes(config));
                    respond(exchange, 200, Base64.getEncoder().encodeToString(cipher));
                } else if (path.equals("/user")) {
                    String packageName = exchange.getRequestHeaders().getFirst("X-Package-Name");
                    byte[] body = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
                    System.out.println(new String(crypt(Cipher.DECRYPT_MODE, packageName, body), StandardCharsets.UTF_8));
                    respond(exchange, 200, "{\"code\":200}");
                } else {
                    respond(exchange, 404, "not found");
                }
            } catch (GeneralSecurityException | RuntimeException e) {
                respond(exchange, 400, String.valueOf(e));
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    // The library's payload encoding: AES/CBC, key and IV from the SHA-256 of the package name.
    private static byte[] crypt(int mode, String packageName, byte[] data) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
        return cipher.doFinal(data);
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
