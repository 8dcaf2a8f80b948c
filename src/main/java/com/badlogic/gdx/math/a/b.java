package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

public class b implements Serializable {
   static Vector3 c = new Vector3();
   public final Vector3 a = new Vector3();
   public final Vector3 b = new Vector3();

   public b() {
   }

   public b(Vector3 origin, Vector3 direction) {
      this.a.set(origin);
      this.b.set(direction).nor();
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
