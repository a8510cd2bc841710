/*
 * Static helpers that produce tile bitmaps: decoding from a local file, fetching over HTTPS with a
 * TLS context built from a certificate bundled as a raw resource, and stitching up to four bitmaps
 * into one 2×2 image. getBitmapFromURL depends on getSSLContext, whose result is cached in a
 * static field and shared by every later request. Network and decode failures surface as null
 * returns rather than exceptions.
 */
package com.lorriro.sketchatrack.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorriro.sketchatrack.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TileUtils {

    /**
     * Returns null when every slot is null; otherwise it returns the encoded bytes of a 512×512
     * ARGB_8888 canvas in the requested format.
     */
    public static byte[] mergeBitmaps(Bitmap[] bitmaps, Bitmap.CompressFormat format) {

        boolean empty = true;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                empty = false;
                break;
            }
        }
        if (empty)
            return null;

        // get the tile's side length
        int tileSize = 512;
        Bitmap combinedBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        Paint transparent = new Paint();
        transparent.setColor(Color.argb(0, 0, 0, 0));
        transparent.setStyle(Paint.Style.FILL);
        // for each tile, draw it in the combinedBitmap
        for (int i = 0; i < bitmaps.length; i++) {
            // Slot i lands at column i % 2 and row i / 2, offset by the bitmap's own size: for
            // 256-pixel tiles, slot 3 is drawn at (256, 256), the bottom-right quarter.
            if (bitmaps[i] != null)
                canvas.drawBitmap(bitmaps[i], (i % 2) * bitmaps[i].getWidth(), (i / 2) * bitmaps[i].getHeight(), null);
            else {
                // An empty slot gets a fully transparent 256-pixel square in its quadrant; for
                // example, slot 2 covers left 0, top 256.
                float left = i % 2 * 256;
                float top = i / 2 * 256;
                canvas.drawRect(left, top, left + 256.0F, top + 256.0F, transparent);
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        combinedBitmap.compress(format, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getBitmapFromURL(String src, Context context, String authorization) {
        HttpsURLConnection conn;
        try {
            URL url = new URL(src);
            conn = (HttpsURLConnection) url.openConnection();
            // The value is sent after "Basic " exactly as given, so the caller must pass the
            // already encoded credentials.
            if (authorization != null)
                conn.setRequestProperty("Authorization", "Basic " + authorization);
            conn.setDoInput(true);
            // use custom SSLContext trusting the bundled CA
            SSLContext context2 = getSSLContext(context);
            conn.setSSLSocketFactory(context2.getSocketFactory());
            // setFollowRedirects is a static switch that applies to every HttpURLConnection in the
            // process, not only this one.
            HttpsURLConnection.setFollowRedirects(true);
            int responseCode = conn.getResponseCode();

            // A 301 or 302 that reaches this point is followed once by hand, reopening the
            // Location URL with the same socket factory and Authorization header.
            if (responseCode == HttpsURLConnection.HTTP_MOVED_PERM || responseCode == HttpsURLConnection.HTTP_MOVED_TEMP) {
                String newUrl = conn.getHeaderField("Location");
                conn = (HttpsURLConnection) new URL(newUrl).openConnection();
                conn.setSSLSocketFactory(context2.getSocketFactory());
                conn.setDoInput(true);
                if (authorization != null)
                    conn.setRequestProperty("Authorization", "Basic " + authorization);
            }

            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return null;

            InputStream input = conn.getInputStream();
            // The finally block disconnects and closes the stream whether decoding succeeds or
            // throws; decodeStream itself returns null for data it cannot decode.
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                conn.disconnect();
                input.close();
            }
        } catch (Exception e) {
            // If unable to connect, it will be caught and will return null.
            return null;
        }
    }

    /**
     * Built lazily by getSSLContext and never reset, so every request in the process shares the
     * same trust setup.
     */
    private static SSLContext sslContext = null;

    /**
     * Builds a TLS context whose trust managers accept only servers chaining to the single
     * certificate in the raw resource, instead of the system trust store. Failures while reading
     * the certificate or filling the key store propagate to the caller and leave the cache null,
     * so the next call tries again.
     */
    private static SSLContext getSSLContext(Context context) throws Exception {
        if (sslContext == null) {
            KeyStore keyStore = null;

            // Load CA from the raw resource
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");

            Certificate ca;
            InputStream in1 = new BufferedInputStream(context.getResources().openRawResource(R.raw.apache));
            try {
                ca = cf.generateCertificate(in1);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                in1.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty key store that then holds
            // just the bundled certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        return sslContext;
    }

    public static Bitmap getBitmapFromFile(String src) {
        return BitmapFactory.decodeFile(src);
    }
}
