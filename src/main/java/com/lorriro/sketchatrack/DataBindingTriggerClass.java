package com.lorriro.sketchatrack;

/**
 * Empty marker class used for the data binding.
 */
public class DataBindingTriggerClass {
}
