package com.jalretia.drive;

/**
 * This class is just to trigger data binding code generation for the app module.
 */
public class DataBindingTriggerClass {
}
