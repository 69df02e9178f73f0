/*
 * Declares an ErrorDescription class with no fields or methods in this package.
 */
package com.lanmerel.femv2.acdp2tcp;

public class ErrorDescription {
}
