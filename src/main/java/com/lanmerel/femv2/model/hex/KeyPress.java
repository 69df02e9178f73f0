/*
 * Declares no fields, methods or constructors of its own.
 */
package com.lanmerel.femv2.model.hex;

public class KeyPress {
}
