package com.google.android.gms.ads.reward;

public interface c {
   /**
    * AdManager passes the result to providerForAdapter, where null counts as ADMOB.
    */
   String a();
}
