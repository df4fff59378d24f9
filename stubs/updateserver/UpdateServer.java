// Stand-in for the app's update server, which can't be had here: serves the APK file it is given over HTTPS on
// port 443 at the path of UpdateClass's UpdateURL, and 404 while that file isn't there. Its key is the one that
// -Djavax.net.ssl.keyStore names (target/mt.jks, made by the build for mt.example).
package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    public static HttpsServer start(File apk) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/anxinApp/apk/anxinapp.apk") && apk.isFile()) {
                exchange.sendResponseHeaders(200, apk.length());
                Files.copy(apk.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("Serving " + args[0] + " at https://mt.example/anxinApp/apk/anxinapp.apk");
    }
}
