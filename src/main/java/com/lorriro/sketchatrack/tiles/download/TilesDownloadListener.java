/*
 * Empty class with no fields or methods.
 */
package com.lorriro.sketchatrack.tiles.download;

public class TilesDownloadListener
{
}
