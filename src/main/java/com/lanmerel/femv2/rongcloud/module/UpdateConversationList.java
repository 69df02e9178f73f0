/*
 * Declares an empty class with no fields or methods.
 */
package com.lanmerel.femv2.rongcloud.module;

public class UpdateConversationList {
}
