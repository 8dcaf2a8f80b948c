package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.a;
import com.google.android.gms.ads.reward.d;
import com.google.android.gms.internal.ads.dpq;
import com.google.android.gms.internal.ads.dte;

/**
 * Every method forwards to the dte built in the constructor.
 */
public final class i {
   private final dte a;

   public i(Context context) {
      this.a = new dte(context);
      com.google.android.gms.common.internal.i.a(context, "Context cannot be null");
   }

   public final boolean a() {
      return this.a.a();
   }

   /**
    * Only the value of request.a() is passed on.
    */
   public final void a(d_2 request) {
      this.a.a(request.a());
   }

   /**
    * The listener always reaches dte. It is also set as dpq if it implements dpq, and null clears
    * that slot. A non-null listener that is not a dpq leaves the slot unchanged.
    */
   public final void a(b_2 listener) {
      this.a.a(listener);
      if(listener != null && listener instanceof dpq) {
         this.a.a((dpq)listener);
      } else if(listener == null) {
         this.a.a((dpq)null);
      }

   }

   public final void a(String adUnitId) {
      this.a.a(adUnitId);
   }

   public final String b() {
      return this.a.c();
   }

   public final void c() {
      this.a.d();
   }

   public final void a(d rewardListener) {
      this.a.a(rewardListener);
   }

   public final void a(a callback) {
      this.a.a(callback);
   }

   public final Bundle d() {
      return this.a.b();
   }

   public final void a(boolean enabled) {
      this.a.a(enabled);
   }

   public final void b(boolean enabled) {
      this.a.b(enabled);
   }
}
