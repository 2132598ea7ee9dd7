/*
 * Declares the PhotoListener interface, which has no members.
 */
package com.belriria.toplay.gesture;

public interface PhotoListener {
}
