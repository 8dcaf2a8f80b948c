package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.g.a.c.k;
import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.graphics.glutils.h;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.n;
import com.badlogic.gdx.math.p;
import com.badlogic.gdx.math.q;

/**
 * b and c hold the world size. d, e, f and g hold the screen x, y, width and height.
 */
public abstract class b {
   private a_2 a;
   private float b;
   private float c;
   private int d;
   private int e;
   private int f;
   private int g;
   private final q h_3 = new q();

   /**
    * The camera's a() runs last, after j, k and the optional position are set. Centering an
    * 800×480 world sets a to (400, 240, 0).
    */
   public void a(boolean centerCamera) {
      h.b(this.d, this.e, this.f, this.g);
      this.a.j = this.b;
      this.a.k = this.c;
      if(centerCamera) {
         this.a.a.a(this.b / 2.0F, this.c / 2.0F, 0.0F);
      }

      this.a.a();
   }

   /**
    * Ignores the screen size. Subclasses compute d through g first and then call a(boolean).
    */
   public void a(int screenWidth, int screenHeight, boolean centerCamera) {
      this.a(centerCamera);
   }

   /**
    * Works in place on screenCoords through the shared h_3 field, so concurrent calls on one
    * instance interfere. z is fixed at 1.
    */
   public p a(p screenCoords) {
      this.h_3.a(screenCoords.d, screenCoords.e, 1.0F);
      this.a.a(this.h_3, (float)this.d, (float)this.e, (float)this.f, (float)this.g);
      screenCoords.a(this.h_3.a, this.h_3.b);
      return screenCoords;
   }

   public void a(Matrix4 batchTransform, n area, n scissor) {
      k.a(this.a, this.d, this.e, this.f, this.g, batchTransform, area, scissor);
   }

   public a_2 a() {
      return this.a;
   }

   public void a(a_2 camera) {
      this.a = camera;
   }

   public float b() {
      return this.b;
   }

   public float c() {
      return this.c;
   }

   /**
    * Only stores the size. The camera picks it up on the next a(boolean).
    */
   public void a(float worldWidth, float worldHeight) {
      this.b = worldWidth;
      this.c = worldHeight;
   }

   public int d() {
      return this.d;
   }

   public int e() {
      return this.e;
   }

   public int f() {
      return this.f;
   }

   public int g() {
      return this.g;
   }

   /**
    * Only stores the rectangle. Nothing is applied until a(boolean).
    */
   public void a(int screenX, int screenY, int screenWidth, int screenHeight) {
      this.d = screenX;
      this.e = screenY;
      this.f = screenWidth;
      this.g = screenHeight;
   }
}
