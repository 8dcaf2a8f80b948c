/*
 * Fits the screen rectangle to a world size scaled by a Scaling rule, centres it on the screen and
 * then applies the camera.
 */
package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;

public class ScalingViewport extends Viewport {
   private Scaling scaling;

   public ScalingViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
      this.scaling = scaling;
      this.setWorldSize(worldWidth, worldHeight);
      this.setCamera(camera);
   }

   public void update(int screenWidth, int screenHeight, boolean centerCamera) {
      Vector2 scaled = this.scaling.apply(this.getWorldWidth(), this.getWorldHeight(), (float)screenWidth, (float)screenHeight);
      int viewportWidth = Math.round(scaled.x);
      int viewportHeight = Math.round(scaled.y);
      // Leftover space is split evenly: scaled 1000x600 on a 1000x700 screen gives x 0, y 50;
      // integer division drops an odd pixel.
      this.setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);
      this.apply(centerCamera);
   }
}
