package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * b and c hold the world size. d, e, f and g hold the screen x, y, width and height.
 */
public abstract class b {
   private Camera a;
   private float b;
   private float c;
   private int d;
   private int e;
   private int f;
   private int g;
   private final Vector3 h_3 = new Vector3();

   /**
    * The camera's a() runs last, after j, k and the optional position are set. Centering an
    * 800×480 world sets a to (400, 240, 0).
    */
   public void a(boolean centerCamera) {
      HdpiUtils.glViewport(this.d, this.e, this.f, this.g);
      this.a.viewportWidth = this.b;
      this.a.viewportHeight = this.c;
      if(centerCamera) {
         this.a.position.set(this.b / 2.0F, this.c / 2.0F, 0.0F);
      }

      this.a.update();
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
   public Vector2 a(Vector2 screenCoords) {
      this.h_3.set(screenCoords.x, screenCoords.y, 1.0F);
      this.a.unproject(this.h_3, (float)this.d, (float)this.e, (float)this.f, (float)this.g);
      screenCoords.set(this.h_3.x, this.h_3.y);
      return screenCoords;
   }

   public void a(Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
      ScissorStack.calculateScissors(this.a, this.d, this.e, this.f, this.g, batchTransform, area, scissor);
   }

   public Camera a() {
      return this.a;
   }

   public void a(Camera camera) {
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
