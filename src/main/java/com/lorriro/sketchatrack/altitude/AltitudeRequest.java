/*
 * Looks up elevations for track nodes over HTTP and hands each result to an
 * AltitudeRequestListener. sendRequest turns a node list into one pipe-separated locations
 * parameter, parse writes the returned elevations back onto the nodes of the batch in flight, and
 * onPostHttpExecute closes that batch and sends the next. The queue of waiting batches is shared
 * between these methods and guarded by synchronizing on the list itself; onDestroy and discard
 * empty it.
 */
package com.lorriro.sketchatrack.altitude;

import android.os.Handler;
import android.os.Looper;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.utils.LatLngUtils;
import com.lorriro.sketchatrack.utils.URLAttribute;
import com.lorriro.sketchatrack.utils.XmlRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches elevations for track nodes. Only one request is in flight at a time. Further batches
 * wait in queueNodes and are sent one per response from onPostHttpExecute, or, when none is in
 * flight, once the minimum interval between requests has passed.
 */
public class AltitudeRequest extends XmlRequest {
    private boolean mPendingRequest = false;
    private AltitudeRequestListener mListener;
    /**
     * Passed to the listener in place of an elevation when the HTTP request fails.
     */
    public static final int ERROR_VALUE = -32768;
    /**
     * Batch currently in flight; parse and onPostHttpExecute index it in step with the response.
     */
    List<Node> nodes;
    private final int MAX_LOCATIONS_PER_REQUEST = 512;
    List<List<Node>> queueNodes = new ArrayList<List<Node>>();
    /**
     * With the default of 0, only a call in the same millisecond as the last send is held back,
     * since the elapsed time must be strictly greater.
     */
    private long minRequestInterval = 0;
    private long lastRequestTime = 0;
    /**
     * Set by onDestroy so the delayed runnable and onPostHttpExecute stop sending queued batches.
     */
    private boolean destroyed = false;

    public AltitudeRequest(BaseActivity mainActivity, AltitudeRequestListener listener) {
        super(mainActivity);
        disableHttpErrorToast();
        mListener = listener;
        minRequestInterval = 0;
    }

    public AltitudeRequest(BaseActivity mainActivity, AltitudeRequestListener listener, long minRequestInterval) {
        super(mainActivity);
        disableHttpErrorToast();
        mListener = listener;
        this.minRequestInterval = minRequestInterval;
    }

    @Override
    protected int getCertificate() {
        return R.raw.open_elevation;
    }

    @Override
    protected String getHostName() {
        return "elevation-api.example";
    }

    /**
     * Drops the listener, the current batch and the queue, and marks the instance destroyed so no
     * queued batch is sent later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
        if (nodes != null) {
            nodes.clear();
            nodes = null;
        }
        synchronized (queueNodes) {
            queueNodes.clear();
        }
        destroyed = true;
    }

    /**
     * With queue false, nodes that are held back or that do not fit into one request are dropped
     * instead of queued.
     */
    public void sendRequest(List<Node> nodes, boolean queue) {
        // minimum time between two requests
        boolean minTimeStatus = (System.currentTimeMillis() - lastRequestTime) > minRequestInterval;

        if (mPendingRequest || !minTimeStatus) {
            if (queue) {
                synchronized (queueNodes) {
                    queueNodes.add(nodes);
                }
                // Too soon, with no request in flight whose response would send the queue: the
                // queue is sent once the minimum interval has passed.
                if (!mPendingRequest) {
                    // The delay reaches one millisecond past the interval: with lastRequestTime
                    // 1000, interval 500 and now 1200 it waits 301 ms. The runnable checks
                    // destroyed and the pending flag again because a response may have sent the
                    // queue head in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (queueNodes) {
                                if (!destroyed && !mPendingRequest && queueNodes.size() > 0) {
                                    sendRequest(queueNodes.remove(0), true);
                                }
                            }
                        }
                    }, lastRequestTime + minRequestInterval + 1 - System.currentTimeMillis());
                }
            }
            return;
        }
        // Set before the request goes out so every call until onPostHttpExecute is queued.
        mPendingRequest = true;
        this.nodes = nodes;

        StringBuilder stringBuilder = new StringBuilder();
        // urllen estimates the URL length from a fixed starting allowance; each pipe counts 3 and
        // each coordinate pair its length plus 2, so "47.1,11.2" adds 11.
        int urllen = 107;
        int nodeCount = 0;
        String oneNode;
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            // add pipe
            if (i > 0) {
                oneNode = "|";
                stringBuilder.append(oneNode);
                urllen += 3;
            }
            if (node.getLatLng() != null) {
                oneNode = node.getLatLng().latitude + "," + node.getLatLng().longitude;
            } else {
                // Nodes without a LatLng fall back to their Mapbox position, with the longitude
                // passed through LatLngUtils.toOneEightyRange.
                oneNode = node.getLatLngMapbox().latitude() + "," + LatLngUtils.toOneEightyRange(node.getLatLngMapbox().longitude());
            }
            stringBuilder.append(oneNode);
            urllen += oneNode.length() + 2;
            nodeCount++;
            // split into several requests if there are too many points or the url gets too long
            if ((nodeCount >= MAX_LOCATIONS_PER_REQUEST || urllen > 2000) && i < nodes.size() - 1) {

                // Reached at 512 nodes or above 2000 estimated characters, before the last node:
                // the rest become a new batch at the tail of the queue, and the break keeps only
                // nodes up to i in this request.
                if (queue) {
                    List<Node> q = new ArrayList<>();
                    for (int a = i + 1; a < nodes.size(); a++) {
                        q.add(nodes.get(a));
                    }
                    synchronized (queueNodes) {
                        queueNodes.add(q);
                    }
                }

                break;
            }
        }

        String url = Configuration.ELEVATION_API_URL + "/api/v1/lookup";

        ArrayList<URLAttribute> getFields = new ArrayList<>();
        getFields.add(new URLAttribute("locations", stringBuilder.toString()));
        sendRequest(url, getFields);

        // Taken after sending, so the minimum interval counts from the last send.
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Clears the in-progress flag on each node of the batch and reports ERROR_VALUE on failure;
     * mPendingRequest is cleared first so the following send of the queue head is not queued
     * again. isLast tells the listener whether more batches are waiting.
     */
    @Override
    protected void onPostHttpExecute(String result) {
        super.onPostHttpExecute(result);
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            n.setElevationRequestInProgress(false);
        }
        mPendingRequest = false;

        if (!mHttpRequestSuccessful) {
            if (mListener != null) {
                synchronized (queueNodes) {
                    mListener.setAltitude(ERROR_VALUE, queueNodes.isEmpty());
                }
            }
        }

        if (!destroyed) {
            synchronized (queueNodes) {
                if (queueNodes.size() > 0) {
                    sendRequest(queueNodes.get(0), true);
                    // Removal follows the send: if sendRequest holds the batch back it appends it
                    // again at the tail, and this drops the original head.
                    queueNodes.remove(0);
                }
            }
        }
    }

    /**
     * Results are matched to nodes by position. Entries equal to -9999 are skipped unless last,
     * and the listener gets the last elevation parsed unless that is -9999. An entry that fails to
     * parse is ignored and elevation keeps its previous value.
     */
    @Override
    protected void parse(JSONObject json) {
        JSONArray results;
        try {
            results = json.getJSONArray("results");
            if (results == null) return;
            int elevation = -9999;
            for (int i = 0; i < results.length(); i++) {
                Node node = nodes.get(i);

                try {
                    JSONObject result = results.getJSONObject(i);
                    elevation = result.getInt("elevation");
                    if (elevation == -9999 && i != results.length()-1) {
                        continue;
                    }
                    node.setElevation(elevation);
                } catch (Exception ignored) {
                }

            }
            if (elevation != -9999 && mListener != null) {
                synchronized (queueNodes) {
                    mListener.setAltitude(elevation, queueNodes.isEmpty());
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onParseError() {

    }

    /**
     * Drops waiting batches only; a request already in flight still completes and reports.
     */
    public void discard() {
        synchronized (queueNodes) {
            queueNodes.clear();
        }
    }
}
