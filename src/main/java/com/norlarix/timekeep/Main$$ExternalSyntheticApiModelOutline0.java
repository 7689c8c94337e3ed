/*
 * Declares a final class with no fields or methods, so it holds no state or behavior.
 */
package com.norlarix.timekeep;

public final class Main$$ExternalSyntheticApiModelOutline0 {
}
