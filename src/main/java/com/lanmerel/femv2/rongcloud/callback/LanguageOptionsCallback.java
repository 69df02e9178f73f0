/*
 * Reports one chosen index to the caller through success.
 */
package com.lanmerel.femv2.rongcloud.callback;

public interface LanguageOptionsCallback {
      void success(int index);
}
