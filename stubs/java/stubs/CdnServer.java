// Stand-in for the promo and remote-assets servers (cdn.promo-host.example, cdn.assets-host.example,
// fdc-cdn.assets-host.example): one static HTTPS server on 127.0.0.1:443, which the hosts file of the test
// run points those names at. It serves the folder named by the property cdn.root (default stubs/cdn):
// /ipromo/get_promo.php?name=X answers the file ipromo/X.json, any other path the file at that path, with its
// true Content-Length; 404 otherwise. Its key is the key store that the run's trust store names.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CdnServer
{
	private static HttpsServer server;

	public static synchronized void start() throws Exception
	{
		if(server != null) return;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(managers.getKeyManagers(), null, null);
		// the JDK's TLS engine can't set up its EC groups on Conscrypt, which Robolectric puts first: set it up without
		Provider first = Security.getProviders()[0];
		Security.removeProvider(first.getName());
		try
		{
			tls.createSSLEngine();
		} finally
		{
			Security.insertProviderAt(first, 1);
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", CdnServer::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		Path root = Paths.get(System.getProperty("cdn.root", "stubs/cdn"));
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		Path file = root.resolve(path.substring(1));
		if(path.equals("/ipromo/get_promo.php") && query != null && query.startsWith("name=")) file = root.resolve("ipromo/" + query.substring(5) + ".json");
		if(!Files.isRegularFile(file))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
