package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.math.p;
import com.badlogic.gdx.utils.ai;

public class a extends b {
   private ai a;

   /**
    * World size and camera are set before any update uses them.
    */
   public a(ai scaling, float worldWidth, float worldHeight, a_2 camera) {
      this.a = scaling;
      this.a(worldWidth, worldHeight);
      this.a(camera);
   }

   /**
    * Example: a 1000×600 screen scaled to 800×600 gives x=(1000−800)/2=100 and y=0. An odd
    * remainder such as 201 floors to 100.
    */
   public void a(int screenWidth, int screenHeight, boolean centerCamera) {
      p scaled = this.a.a(this.b(), this.c(), (float)screenWidth, (float)screenHeight);
      int viewportWidth = Math.round(scaled.d);
      int viewportHeight = Math.round(scaled.e);
      this.a((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);
      this.a(centerCamera);
   }
}
