/*
 * Listener base class whose metadata-change callback does nothing unless a subclass overrides it.
 */
package com.google.android.gms.ads.reward;

public class AdMetadataListener {
   public void onAdMetadataChanged() {
   }
}
