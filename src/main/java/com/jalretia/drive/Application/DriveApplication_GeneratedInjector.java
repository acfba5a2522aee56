/*
 * Declares one method that injects a DriveApplication instance; SingletonC implements it.
 */
package com.jalretia.drive.Application;

public interface DriveApplication_GeneratedInjector {
  void injectDriveApplication(DriveApplication driveApplication);
}
