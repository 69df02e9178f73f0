/*
 * Declares no fields or methods, so the class carries no data or behaviour.
 */
package com.lanmerel.tcp;

public class ErrorDescription {
}
