/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorriro.sketchatrack.database;

public class Migrations {
}
