package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * worldWidth and worldHeight hold the world size. screenX, screenY, screenWidth and screenHeight
 * hold the screen rectangle.
 */
public abstract class Viewport {
   private Camera camera;
   private float worldWidth;
   private float worldHeight;
   private int screenX;
   private int screenY;
   private int screenWidth;
   private int screenHeight;
   private final Vector3 tmp = new Vector3();

   /**
    * The camera's update() runs last, after viewportWidth, viewportHeight and the optional position
    * are set. Centering an 800×480 world sets position to (400, 240, 0).
    */
   public void apply(boolean centerCamera) {
      HdpiUtils.glViewport(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
      this.camera.viewportWidth = this.worldWidth;
      this.camera.viewportHeight = this.worldHeight;
      if(centerCamera) {
         this.camera.position.set(this.worldWidth / 2.0F, this.worldHeight / 2.0F, 0.0F);
      }

      this.camera.update();
   }

   /**
    * Ignores the screen size. Subclasses compute screenX through screenHeight first and then call
    * apply(boolean).
    */
   public void update(int screenWidth, int screenHeight, boolean centerCamera) {
      this.apply(centerCamera);
   }

   /**
    * Works in place on screenCoords through the shared tmp field, so concurrent calls on one
    * instance interfere. z is fixed at 1.
    */
   public Vector2 unproject(Vector2 screenCoords) {
      this.tmp.set(screenCoords.x, screenCoords.y, 1.0F);
      this.camera.unproject(this.tmp, (float)this.screenX, (float)this.screenY, (float)this.screenWidth, (float)this.screenHeight);
      screenCoords.set(this.tmp.x, this.tmp.y);
      return screenCoords;
   }

   public void calculateScissors(Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
      ScissorStack.calculateScissors(this.camera, this.screenX, this.screenY, this.screenWidth, this.screenHeight, batchTransform, area, scissor);
   }

   public Camera getCamera() {
      return this.camera;
   }

   public void setCamera(Camera camera) {
      this.camera = camera;
   }

   public float getWorldWidth() {
      return this.worldWidth;
   }

   public float getWorldHeight() {
      return this.worldHeight;
   }

   /**
    * Only stores the size. The camera picks it up on the next apply(boolean).
    */
   public void setWorldSize(float worldWidth, float worldHeight) {
      this.worldWidth = worldWidth;
      this.worldHeight = worldHeight;
   }

   public int getScreenX() {
      return this.screenX;
   }

   public int getScreenY() {
      return this.screenY;
   }

   public int getScreenWidth() {
      return this.screenWidth;
   }

   public int getScreenHeight() {
      return this.screenHeight;
   }

   /**
    * Only stores the rectangle. Nothing is applied until apply(boolean).
    */
   public void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
      this.screenX = screenX;
      this.screenY = screenY;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
   }
}
