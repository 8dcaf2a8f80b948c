/*
 * A tappable palette entry centred on its origin: a main atlas image, an optional 75%-size second
 * image and an optional small side marker, plus the kind and code that the editor applies to
 * cells. create builds the button in a set order and attaches a click listener that passes it to
 * LevelBoard's singleton as the selection.
 */
package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

/**
 * Palette button with a main image, an optional second image and a kind and code. Tapping
 * it selects it on the LevelBoard.
 */
public class MenuButton extends OrderedGroup {
  /**
   * Static, so one value is shared by every button: the region width of the most recently created
   * image, used in create to place the marker.
   */
  static float unitSize = 0f;
  TextureActor image;
  String kind;
  String code;
  float imageRotation;

  public static float getUnitSize() {
    return unitSize;
  }

  private void createImage(String name) {
    image = new TextureActor(PixelGame.getInstance().getAtlas().findRegion(name));
    this.unitSize = image.getTexture().getRegionWidth();
    image.setZOrder(0);
    // The main image is put at index 0 of the group, ahead of the overlay and marker.
    insertAtZIndex(image, 0);
    image.setPosition(0, 0, Align.center);
    image.setRotation(imageRotation);
  }

  public void setImage(String name) {
    // The new image takes the current imageRotation field.
    removeActor(image);
    createImage(name);
  }

  /**
   * alpha is applied to the whole group. markerSide 0 to 3 places the marker right, up, left or
   * down at 40% of unitSize from the centre (unitSize 64 gives 25.6); a negative value adds no
   * marker, and a value above 3 adds it without moving it.
   */
  public static MenuButton create(String name, String overlayName, String kind, String code, float alpha, float imageRotation, float overlayRotation, int markerSide) {
    MenuButton mb = new MenuButton();
    mb.setKind(kind);
    mb.setCode(code);
    // Must come before createImage, which reads imageRotation.
    mb.setImageRotation(imageRotation);

    mb.createImage(name);
    if (overlayName != null) {
      TextureActor overlay = new TextureActor(PixelGame.getInstance().getAtlas().findRegion(overlayName));
      mb.addActor(overlay);
      overlay.setPosition(0, 0, Align.center);
      overlay.setRotation(overlayRotation);
      overlay.setScale(0.75f);
    }
    mb.setColor(1f, 1f, 1f, alpha);

    mb.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        LevelBoard.getInstance().select(mb);
      }
    });

    // Small marker showing the side the button points to.
    if (markerSide >= 0) {
      TextureActor marker = new TextureActor(PixelGame.getInstance().getAtlas().findRegion("jewel_orange"));
      mb.addActor(marker);
      marker.setScale(0.3f);
      switch (markerSide) {
        case 0:
          marker.setPosition(unitSize*0.4f, 0*0.4f, Align.center);
          break;
        case 1:
          marker.setPosition(0*0.4f, unitSize*0.4f, Align.center);
          break;
        case 2:
          marker.setPosition(-unitSize*0.4f, 0*0.4f, Align.center);
          break;
        case 3:
          marker.setPosition(0*0.4f, -unitSize*0.4f, Align.center);
          break;
      }
    }

    return mb;
  }

  public String getKind() {
    return kind;
  }

  public String getCode() {
    return code;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public float getImageRotation() {
    return imageRotation;
  }

  public void setImageRotation(float imageRotation) {
    // Only stores the value; an existing image keeps its rotation.
    this.imageRotation = imageRotation;
  }

  /**
   * Shifts only the main image and returns this for chaining.
   */
  public MenuButton setOffset(float x, float y) {
    image.setOffsetX(x);
    image.setOffsetY(y);
    return this;
  }
}
