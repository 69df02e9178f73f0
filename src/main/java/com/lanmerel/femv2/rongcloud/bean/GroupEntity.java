package com.lanmerel.femv2.rongcloud.bean;

/**
 * The group handed to OnGroupItemClickListener. No caller reads anything from it yet.
 */
public class GroupEntity {
}
