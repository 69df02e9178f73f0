/*
 * Declares an empty class with no fields or methods.
 */
package com.lanmerel.femv2.adapter;

public class RongConversationListAdapter {}
