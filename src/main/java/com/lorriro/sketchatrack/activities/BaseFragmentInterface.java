/*
 * Contract exposing a UI controller and a `Manager`, the same pair `BaseActivity` subclasses
 * supply.
 */
package com.lorriro.sketchatrack.activities;

import com.lorriro.sketchatrack.manager.Manager;

public interface BaseFragmentInterface {
    BaseUIController getUIController();

    Manager getManager();
}
