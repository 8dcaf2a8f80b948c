package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Palette button with a main image, an optional second image and a label and description. Tapping
 * it selects it on the LevelBoard.
 */
public class MenuButton extends OrderedGroup {
  /**
   * Shared by all buttons. It holds the texture width of the most recently created image.
   */
  static float unitSize = 0f;
  TextureActor image;
  String label;
  String description;
  float size;

  public static float getUnitSize() {
    return unitSize;
  }

  private void createImage(String name) {
    image = new TextureActor(PixelGame.getInstance().getAtlas().findRegion(name));
    this.unitSize = image.getTexture().getRegionWidth();
    image.setZOrder(0);
    // Kept at z-index 0 so it stays under the second image and the marker.
    insertAtZIndex(image, 0);
    image.setPosition(0, 0, 1);
    image.setRotation(size);
  }

  public void setImage(String name) {
    // The new image takes the current size field.
    removeActor(image);
    createImage(name);
  }

  public static MenuButton create(String name, String name2, String label, String description, float alpha, float size, float size2, int subImageFlag) {
    MenuButton mb = new MenuButton();
    mb.setLabel(label);
    mb.setDescription(description);
    // Must come before createImage, which reads size.
    mb.setSize(size);

    mb.createImage(name);
    if (name2 != null) {
      TextureActor img2 = new TextureActor(PixelGame.getInstance().getAtlas().findRegion(name2));
      mb.addActor(img2);
      img2.setPosition(0, 0, 1);
      img2.setRotation(size2);
      img2.setScale(0.75f);
    }
    mb.setColor(1f, 1f, 1f, alpha);

    mb.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        LevelBoard.getInstance().select(mb);
      }
    });

    // Small marker showing the side the button points to.
    if (subImageFlag >= 0) {
      TextureActor img2 = new TextureActor(PixelGame.getInstance().getAtlas().findRegion("jewel_orange"));
      mb.addActor(img2);
      img2.setScale(0.3f);
      // 0 is right, 1 up, 2 left, 3 down, offset by 0.4 units; a unitSize of 64 gives 25.6. Other
      // values keep the default position.
      switch (subImageFlag) {
        case 0:
          img2.setPosition(unitSize*0.4f, 0*0.4f, 1);
          break;
        case 1:
          img2.setPosition(0*0.4f, unitSize*0.4f, 1);
          break;
        case 2:
          img2.setPosition(-unitSize*0.4f, 0*0.4f, 1);
          break;
        case 3:
          img2.setPosition(0*0.4f, -unitSize*0.4f, 1);
          break;
      }
    }

    return mb;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public float getSize() {
    return size;
  }

  public void setSize(float size) {
    // Only stores the value; an existing image keeps its size.
    this.size = size;
  }

  public MenuButton setOffset(float x, float y) {
    image.setOffsetX(x);
    image.setOffsetY(y);
    return this;
  }
}
