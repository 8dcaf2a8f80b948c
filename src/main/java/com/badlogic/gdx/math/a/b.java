package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.q;

import java.io.Serializable;

public class b implements Serializable {
   static q c = new q();
   public final q a = new q();
   public final q b = new q();

   public b() {
   }

   public b(q origin, q direction) {
      this.a.a(origin);
      this.b.a(direction).e();
   }

   public String toString() {
      return "ray [" + this.a + ":" + this.b + "]";
   }

   /**
    * Only objects of exactly this runtime class can be equal. b is compared before a.
    */
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other != null && other.getClass() == this.getClass()) {
         b ray = (b)other;
         return !this.b.equals(ray.b)?false:this.a.equals(ray.a);
      } else {
         return false;
      }
   }

   /**
    * Uses the same two fields that equals compares, so equal rays hash alike.
    */
   public int hashCode() {
      int prime = 73;
      int result = 1;
      result = result * prime + this.b.hashCode();
      result = result * prime + this.a.hashCode();
      return result;
   }
}
