/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push). Only carries the Result type that
 * TagManager.TCallBack hands back after a tag change.
 */
package com.umeng.message.common.inter;

public interface ITagManager {

    /**
     * Outcome of one add or delete tag request. The success flag travels beside it in the
     * callback, so it holds nothing the app reads.
     */
    class Result {
    }
}
