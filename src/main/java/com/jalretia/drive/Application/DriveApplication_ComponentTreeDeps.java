/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalretia.drive.Application;

public final class DriveApplication_ComponentTreeDeps {
}
