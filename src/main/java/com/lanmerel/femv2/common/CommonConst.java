/*
 * Holds shared translation settings as volatile statics, so a write from one thread is seen by
 * later reads on another.
 */
package com.lanmerel.femv2.common;

public class CommonConst {

    public static volatile String UserProfileSendTranslationLanguageCode; //目标语种
    public static volatile String UserProfileReceiveTranslationLanguageCode; //目标语种
    public static volatile String ReceiveMessageTranslationLanguage;
    public static volatile boolean enableReceiveTranslationSwitch;
    public static volatile int currentReceiveTransLastDesIndex;
}
