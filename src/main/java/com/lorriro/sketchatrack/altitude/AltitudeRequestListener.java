/*
 * Receives an elevation or AltitudeRequest.ERROR_VALUE, with isLast true when no batches wait.
 */
package com.lorriro.sketchatrack.altitude;

public interface AltitudeRequestListener {
	public void setAltitude(double altitude, boolean isLast);
}
