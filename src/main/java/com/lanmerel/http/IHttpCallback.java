/*
 * Declares an empty callback interface that has no methods.
 */
package com.lanmerel.http;

public interface IHttpCallback {
}
