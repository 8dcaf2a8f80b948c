/*
 * Models a ray as an origin point and a direction, with value equality over both vectors.
 */
package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

public class Ray implements Serializable {
   static Vector3 tmp = new Vector3();
   public final Vector3 origin = new Vector3();
   public final Vector3 direction = new Vector3();

   /**
    * Leaves origin and direction at their freshly built zero vectors.
    */
   public Ray() {
   }

   public Ray(Vector3 origin, Vector3 direction) {
      this.origin.set(origin);
      // The direction is copied and then scaled to unit length, so (0,0,2) and (0,0,5) both store
      // (0,0,1) and give equal rays for the same origin.
      this.direction.set(direction).nor();
   }

   public String toString() {
      return "ray [" + this.origin + ":" + this.direction + "]";
   }

   /**
    * Only objects of exactly this runtime class can be equal. direction is compared before origin.
    */
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other != null && other.getClass() == this.getClass()) {
         Ray ray = (Ray)other;
         return !this.direction.equals(ray.direction)?false:this.origin.equals(ray.origin);
      } else {
         return false;
      }
   }

   public int hashCode() {
      int prime = 73;
      int result = 1;
      result = result * prime + this.direction.hashCode();
      result = result * prime + this.origin.hashCode();
      return result;
   }
}
