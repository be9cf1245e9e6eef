/*
 * Stand-in for ML Kit (a model, not served here): an error of the detection library.
 */
package com.google.mlkit.common;

public class MlKitException extends Exception {
}
