package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;

/**
 * Keeps per-component lower and upper corners in a and b. d and e are rebuilt from them whenever
 * the corners change through a(q, q).
 */
public class a implements Serializable {
   private static final Vector3 c = new Vector3();
   public final Vector3 a = new Vector3();
   public final Vector3 b = new Vector3();
   private final Vector3 d = new Vector3();
   private final Vector3 e = new Vector3();

   /**
    * A new box starts as a zero-size box at the origin, not as the empty box that a() makes.
    */
   public a() {
      this.b();
   }

   public Vector3 a(Vector3 out) {
      return out.set(this.d);
   }

   public Vector3 b(Vector3 out) {
      return out.set(this.e);
   }

   /**
    * Corners may come in any order. For finite input, (3,1,5) and (0,4,2) give a=(0,1,2) and
    * b=(3,4,5), so no component of a is above that of b.
    */
   public a a(Vector3 first, Vector3 second) {
      this.a.set(first.x < second.x?first.x:second.x, first.y < second.y?first.y:second.y, first.z < second.z?first.z:second.z);
      this.b.set(first.x > second.x?first.x:second.x, first.y > second.y?first.y:second.y, first.z > second.z?first.z:second.z);
      this.d.set(this.a).add(this.b).scl(0.5F);
      this.e.set(this.b).sub(this.a);
      return this;
   }

   public a a() {
      // Infinite corners make the first finite point given to c(point) become both corners.
      this.a.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
      this.b.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
      // d and e are zeroed directly here, not derived from the infinite corners.
      this.d.set(0.0F, 0.0F, 0.0F);
      this.e.set(0.0F, 0.0F, 0.0F);
      return this;
   }

   public a c(Vector3 point) {
      // The new corners go back through a(q, q), so d and e are rebuilt as well.
      return this.a(this.a.set(a(this.a.x, point.x), a(this.a.y, point.y), a(this.a.z, point.z)), this.b.set(Math.max(this.b.x, point.x), Math.max(this.b.y, point.y), Math.max(this.b.z, point.z)));
   }

   public a b() {
      return this.a(this.a.set(0.0F, 0.0F, 0.0F), this.b.set(0.0F, 0.0F, 0.0F));
   }

   public String toString() {
      return "[" + this.a + "|" + this.b + "]";
   }

   // Returns the smaller of the two values
   final static float a(float first, float second) {
      // Returns first when the two values are equal.
      return first > second?second:first;
   }
}
