package com.lanmerel.femv2.rongcloud.bean;

/**
 * The contact handed to OnContactItemClickListener. No caller reads anything from it yet.
 */
public class FriendShipInfo {
}
