/*
 * Subclasses AndroidX FileProvider unchanged, adding no behavior of its own.
 */
package com.lorriro.sketchatrack.utils;

public class FileProvider extends androidx.core.content.FileProvider {

}
