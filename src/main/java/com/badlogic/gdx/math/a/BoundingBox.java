package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

/**
 * Keeps per-component lower and upper corners in min and max. cnt and dim are rebuilt from them
 * whenever the corners change through set(Vector3, Vector3).
 */
public class BoundingBox implements Serializable {
   private static final Vector3 tmpVector = new Vector3();
   public final Vector3 min = new Vector3();
   public final Vector3 max = new Vector3();
   private final Vector3 cnt = new Vector3();
   private final Vector3 dim = new Vector3();

   /**
    * A new box starts as a zero-size box at the origin, not as the empty box that inf() makes.
    */
   public BoundingBox() {
      this.clr();
   }

   public Vector3 getCenter(Vector3 out) {
      return out.set(this.cnt);
   }

   public Vector3 getDimensions(Vector3 out) {
      return out.set(this.dim);
   }

   /**
    * Corners may come in any order. For finite input, (3,1,5) and (0,4,2) give min=(0,1,2) and
    * max=(3,4,5), so no component of min is above that of max.
    */
   public BoundingBox set(Vector3 first, Vector3 second) {
      this.min.set(first.x < second.x?first.x:second.x, first.y < second.y?first.y:second.y, first.z < second.z?first.z:second.z);
      this.max.set(first.x > second.x?first.x:second.x, first.y > second.y?first.y:second.y, first.z > second.z?first.z:second.z);
      this.cnt.set(this.min).add(this.max).scl(0.5F);
      this.dim.set(this.max).sub(this.min);
      return this;
   }

   public BoundingBox inf() {
      // Infinite corners make the first finite point given to ext(point) become both corners.
      this.min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
      this.max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
      // cnt and dim are zeroed directly here, not derived from the infinite corners.
      this.cnt.set(0.0F, 0.0F, 0.0F);
      this.dim.set(0.0F, 0.0F, 0.0F);
      return this;
   }

   public BoundingBox ext(Vector3 point) {
      // The new corners go back through set(min, max), so cnt and dim are rebuilt as well.
      return this.set(this.min.set(min(this.min.x, point.x), min(this.min.y, point.y), min(this.min.z, point.z)), this.max.set(Math.max(this.max.x, point.x), Math.max(this.max.y, point.y), Math.max(this.max.z, point.z)));
   }

   public BoundingBox clr() {
      return this.set(this.min.set(0.0F, 0.0F, 0.0F), this.max.set(0.0F, 0.0F, 0.0F));
   }

   public String toString() {
      return "[" + this.min + "|" + this.max + "]";
   }

   // Returns the smaller of the two values
   final static float min(float first, float second) {
      // Returns first when the two values are equal.
      return first > second?second:first;
   }
}
