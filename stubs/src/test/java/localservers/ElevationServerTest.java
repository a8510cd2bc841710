package localservers;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ElevationServerTest {

    @Test
    public void answersInterpolatedElevationsInRequestOrderToTheAppsPinnedCertificate() throws Exception {
        ElevationServer server = new ElevationServer();
        String url = server.start(0);
        try {
            // trust only R.raw.open_elevation and check it for the app's host name, as the app's HttpRequest does
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            try (InputStream in = new FileInputStream("../src/main/res/raw/open_elevation.pem")) {
                keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            String locations = URLEncoder.encode("0.01,0.01|0.01,0.02|0.01,0.015", "UTF-8");
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url + "/api/v1/lookup?locations=" + locations).openConnection();
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier((host, session) -> new StrictHostnameVerifier().verify("elevation-api.example", session));

            JSONArray results = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");

            // grid points (row 1, columns 1 and 2) of elevation-grid.txt, then their midpoint
            assertEquals(3, results.length());
            assertEquals(708, results.getJSONObject(0).getDouble("elevation"), 1e-6);
            assertEquals(684, results.getJSONObject(1).getDouble("elevation"), 1e-6);
            assertEquals(696, results.getJSONObject(2).getDouble("elevation"), 1e-6);
        } finally {
            server.stop();
        }
    }
}
