package org.eltalio.gpx.extensions;

/**
 * An extension parser; its data is kept in the GPX beans under getId().
 */
public interface IExtensionParser {

    String getId();
}
