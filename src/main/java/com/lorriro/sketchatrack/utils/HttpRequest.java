package com.lorriro.sketchatrack.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * Base class for an HTTP:GET and HTTP:POST-Request
 *
 * How to use:
 * Call sendRequest
 * Override onPreHttpExecute to prepare your UI for this request
 * Override onPostHttpExecute to modify your UI after this request
 */

public class HttpRequest
{
    /**
     * Static, so the error-toast throttle is shared by every request instance. 0 means no toast
     * has been shown yet.
     */
    static long lastErrorToastTimestamp = 0;
    /**
     * One worker thread per instance, so requests from the same instance run one after another, in
     * the order they were sent.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpURLConnection connection;
    private boolean mEnableToast = true; //allow toast of http error
    protected boolean mHttpRequestSuccessful = false;
    protected BaseActivity activity;
    protected String mRequestURI;

    public HttpRequest(BaseActivity act)
    {
        this.activity = act;
    }

    public void enableHttpErrorToast()
    {
        mEnableToast = true;
    }

    public void disableHttpErrorToast()
    {
        mEnableToast = false;
    }

    /**
     * Should get called by the view
     */
    public void onDestroy()
    {
        // shutdownNow interrupts a running request and drops queued ones. After this, sendRequest
        // returns early because isShutdown is true.
        if (executor != null)
        {
            this.executor.shutdownNow();
        }
        if (connection != null)
        {
            new Thread("TT.HttpRequest.onDestroy")
            {
                @Override
                public void run()
                {
                    //run in different thread, because this could cause a NetworkOnMainThread exception
                    connection.disconnect();
                }
            }.start();
        }
        // Posted UI runnables check for null here and skip their work once the view is destroyed.
        this.activity = null;
    }

    public void sendRequest(String uri, ArrayList<URLAttribute> queryStrings)
    {
        this.sendRequest(uri, queryStrings, null);
    }

    /**
     * prepare the URI, add query strings, start the request
     * @param uri: The URI for the request
     * @param queryStrings: The query strings to add
     * @param body: The POST body, or null for a GET request
     */
    public void sendRequest(String uri, ArrayList<URLAttribute> queryStrings, final String body)
    {
        uri = this.appendQueryStrings(uri, queryStrings);
        // One element means GET and two mean POST; performRequest chooses the method by the array
        // length.
        final String query[] = body != null ? new String[]{uri, body} : new String[]{uri};

        mRequestURI = uri;
        // After onDestroy no request is started and onPreHttpExecute is not called.
        if (executor.isShutdown())
        {
            return;
        }

        if (this.activity != null)
        {
            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // onDestroy may have run between posting this runnable and running it.
                    if (activity == null) return;
                    onPreHttpExecute();
                    // Built here on the UI thread, because it registers itself as an observer of
                    // the activity's lifecycle.
                    final LifecycleAwareHandler lifecycleAwareHandler = new LifecycleAwareHandler(activity);
                    executor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String result = performRequest(query);
                            if (result == null)
                            {
                                showErrorToast();
                                mHttpRequestSuccessful = false;
                            }
                            else
                            {
                                mHttpRequestSuccessful = true;
                            }
                            // If the activity is below STARTED, onPostHttpExecute is dropped
                            // rather than delayed. Posts still pending are removed on onStop.
                            lifecycleAwareHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    onPostHttpExecute(result);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Example: "a.php" with [x=1, y=2] becomes "a.php?x=1&y=2&". A uri that already contains '?'
     * gets '&' instead. A null list leaves the uri unchanged, and an empty list adds only the
     * separator.
     */
    private String appendQueryStrings(String uri, ArrayList<URLAttribute> queryStrings)
    {
        if (queryStrings != null)
        {
            //prepare query string
            if (uri.indexOf("?") == -1)
            {
                uri += "?";
            }
            else
            {
                uri += "&";
            }
            for (URLAttribute queryString : queryStrings)
            {
                uri += queryString.getQueryString() + "&";
            }
        }
        return uri;
    }

    /**
     *
     * @param query: string[0] = uri, string[1] = (optional) body
     * @return the response body, or null if the request failed
     */
    protected String performRequest(String[] query)
    {
        String response = "";

        try
        {
            URL url = new URL(query[0]);

            // getCertificate returns a raw resource id. -1 opens the URL without a custom trust
            // store.
            if(getCertificate() != -1){
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream caInput = new BufferedInputStream(activity.getResources().openRawResource(getCertificate()));
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                // This is the only entry in the key store, so the trust manager accepts only
                // server chains anchored at this certificate, not at the system CAs.
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);

                // Requires an https URL when a certificate is set. Otherwise the cast throws and
                // the request returns null.
                connection = (HttpsURLConnection)url.openConnection();

                ((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());

                // verify the certificate against the fixed host name instead of the requested one
                if (getHostName() != null)
                {
                    HostnameVerifier hostnameVerifier = new HostnameVerifier()
                    {
                        @Override
                        public boolean verify(String hostname, SSLSession session)
                        {
                            return new StrictHostnameVerifier().verify(getHostName(), session);
                        }
                    };
                    ((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);
                }
            }else{
                connection = (HttpURLConnection) url.openConnection();
            }


            connection.setRequestProperty("User-Agent", "");



            if (query.length == 1)//GET
            {
                connection.setRequestMethod("GET");
            }
            else//POST
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                final byte[] data = query[1].getBytes("UTF-8");
                OutputStream output = connection.getOutputStream();
                output.write(data);
            }
            connection.setDoInput(true);
            connection.connect();

            InputStream is = connection.getInputStream();
            // "\\A" matches only at the start of input, so next() returns the whole stream as one
            // token. An empty body leaves response as "".
            Scanner s = new Scanner(is).useDelimiter("\\A");
            if (s.hasNext())
            {
                response = s.next();
            }
        }
        catch (Exception e)
        {
            Utils.log("Debug", "response error thrown: " + e.getMessage());
            e.printStackTrace();
            // Any exception counts as failure, including HTTP status 400 and above, because
            // getInputStream throws for those.
            if (connection != null)
            {
                connection.disconnect();
            }
            return null;
        }

        // A failure to disconnect is only logged. It does not turn a response that was already
        // read into an error.
        try
        {
            connection.disconnect();
        } catch (Exception e)
        {
            Utils.log("Debug", "response error thrown: " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    private void showErrorToast()
    {
        // Shows at most one toast per INTERNETERRORTOAST_SLEEP_TIME ms across all instances. While
        // enabled and while the view exists, the first failure always shows one.
        final BaseActivity act = activity;
        if (act == null)
        {
            return;
        }
        if (mEnableToast && (lastErrorToastTimestamp == 0 || (System.currentTimeMillis() - lastErrorToastTimestamp) > Utils.getIntFromResource(R.integer.INTERNETERRORTOAST_SLEEP_TIME, act)))
        {
            lastErrorToastTimestamp = System.currentTimeMillis();
            // Toast needs to be shown on the main thread, this may be called from a background thread
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(act, R.string.no_network, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public String getStringResource(int resource)
    {
        return Utils.getStringFromResource(resource, this.activity);
    }

    /**
     * When overridden to return a name, the TLS hostname check uses that name instead of the
     * requested host.
     */
    protected String getHostName()
    {
        return null;
    }

    protected int getCertificate(){
        return -1;
    }

    /**
     * Runs on the main thread. response is null on failure.
     */
    protected void onPostHttpExecute(String response)
    {
    }

    /**
     * Runs on the UI thread before the request is queued.
     */
    protected void onPreHttpExecute()
    {
    }

    protected void onCancelledHttp()
    {
    }
}
