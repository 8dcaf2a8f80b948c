package com.badlogic.gdx.math.a;

import com.badlogic.gdx.math.q;

import java.io.Serializable;

/**
 * Keeps per-component lower and upper corners in a and b. d and e are rebuilt from them whenever
 * the corners change through a(q, q).
 */
public class a implements Serializable {
   private static final q c = new q();
   public final q a = new q();
   public final q b = new q();
   private final q d = new q();
   private final q e = new q();

   /**
    * A new box starts as a zero-size box at the origin, not as the empty box that a() makes.
    */
   public a() {
      this.b();
   }

   public q a(q out) {
      return out.a(this.d);
   }

   public q b(q out) {
      return out.a(this.e);
   }

   /**
    * Corners may come in any order. For finite input, (3,1,5) and (0,4,2) give a=(0,1,2) and
    * b=(3,4,5), so no component of a is above that of b.
    */
   public a a(q first, q second) {
      this.a.a(first.a < second.a?first.a:second.a, first.b < second.b?first.b:second.b, first.c < second.c?first.c:second.c);
      this.b.a(first.a > second.a?first.a:second.a, first.b > second.b?first.b:second.b, first.c > second.c?first.c:second.c);
      this.d.a(this.a).b(this.b).b(0.5F);
      this.e.a(this.b).c(this.a);
      return this;
   }

   public a a() {
      // Infinite corners make the first finite point given to c(point) become both corners.
      this.a.a(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
      this.b.a(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
      // d and e are zeroed directly here, not derived from the infinite corners.
      this.d.a(0.0F, 0.0F, 0.0F);
      this.e.a(0.0F, 0.0F, 0.0F);
      return this;
   }

   public a c(q point) {
      // The new corners go back through a(q, q), so d and e are rebuilt as well.
      return this.a(this.a.a(a(this.a.a, point.a), a(this.a.b, point.b), a(this.a.c, point.c)), this.b.a(Math.max(this.b.a, point.a), Math.max(this.b.b, point.b), Math.max(this.b.c, point.c)));
   }

   public a b() {
      return this.a(this.a.a(0.0F, 0.0F, 0.0F), this.b.a(0.0F, 0.0F, 0.0F));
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
