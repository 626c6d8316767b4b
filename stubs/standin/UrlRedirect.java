// Stand-in for the app's outside web services, for running and testing here: sends every
// http(s)://HOST/PATH?Q the app opens to the local StandinServer as http://127.0.0.1:PORT/HOST/PATH?Q.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class UrlRedirect {
    private UrlRedirect() {}

    /**
     * Installs the redirect once per JVM. Each Robolectric sandbox has its own copy of this class,
     * so the guard is the JVM-wide System property standin.redirect, not a static field.
     */
    public static void install() {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.redirect") != null) return;
            final URL http;
            final URL https;
            try {
                // Built before the factory, so they keep the JDK's own handlers; URLs built with
                // them as context inherit those handlers.
                http = new URL("http://127.0.0.1/");
                https = new URL("https://127.0.0.1/");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!protocol.equals("http") && !protocol.equals("https")) return null;
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        String host = u.getHost();
                        if (host.equals("127.0.0.1") || host.equals("localhost"))
                            return new URL(u.getProtocol().equals("https") ? https : http, u.toExternalForm()).openConnection();
                        String port = System.getProperty("standin.port");
                        if (port == null) throw new IOException("stand-in server not started (no standin.port)");
                        URL base = new URL(http, "http://127.0.0.1:" + port + "/");
                        // getFile() keeps the raw (encoded) path and query.
                        return new URL(base, "/" + host + u.getFile()).openConnection();
                    }

                    @Override
                    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                        // The Proxy argument is ignored and the redirected connection is opened
                        // directly, unlike the JDK's own http and https handlers, which route it
                        // through the given proxy.
                        return openConnection(u);
                    }

                    // No name look-ups for URL.equals/hashCode: hosts compare by name.
                    @Override
                    protected InetAddress getHostAddress(URL u) {
                        return null;
                    }

                    @Override
                    protected int getDefaultPort() {
                        return protocol.equals("https") ? 443 : 80;
                    }
                };
            });
            System.setProperty("standin.redirect", "installed");
        }
    }
}
