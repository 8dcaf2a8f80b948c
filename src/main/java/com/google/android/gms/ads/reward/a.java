package com.google.android.gms.ads.reward;

public class a {
   /**
    * Does nothing unless a subclass overrides it.
    */
   public void l_() {
   }
}
