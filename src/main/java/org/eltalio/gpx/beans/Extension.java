package org.eltalio.gpx.beans;

import java.util.HashMap;

/**
 * Base of the GPX beans: keeps the data the extension parsers read, each under its parser's ID.
 * The writers emit an extensions element only when getExtensionsParsed() is above zero.
 */
public class Extension {

    protected HashMap<String, Object> extensionData;

    public void addExtensionData(String parserId, Object data) {
        if (extensionData == null) {
            extensionData = new HashMap<>();
        }
        extensionData.put(parserId, data);
    }

    public Object getExtensionData(String parserId) {
        return extensionData != null ? extensionData.get(parserId) : null;
    }

    public void removeExtensionData(String parserId) {
        if (extensionData != null) {
            extensionData.remove(parserId);
        }
    }

    /**
     * The number of entries held, one per parser ID.
     */
    public int getExtensionsParsed() {
        return extensionData != null ? extensionData.size() : 0;
    }
}
