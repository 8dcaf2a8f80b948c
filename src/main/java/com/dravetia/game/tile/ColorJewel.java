/*
 * A coloured jewel with colour ids 1 to 6. Id 0 asks for a random colour, and originalColor keeps
 * the id that was passed in. The current colour sets the texture and the label, and recolor or
 * setColorId can change it later. marked is a plain flag stored for other code.
 */
package com.dravetia.game.tile;

import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.dravetia.screen.EditorScreen;
import com.badlogic.gdx.utils.Align;

public class ColorJewel extends Tile {

    private boolean marked;
    private int color, originalColor;

    public int getColorId() {
        return color;
    }
    public int getOriginalColor() { return originalColor; }


    public static int randomColor() {
        // Math.random() falls in [0, 1), so this gives 1 to 6; for example, 0.5 gives
        // floor(2.9999995) = 2, plus 1, which is 3.
        return ((int)Math.floor((float) Math.random() * 5.999999f)) + 1;
    }

    public ColorJewel(int color, String originalSymbol) {

        typeCode = "J" + color;

        boolean inEditor = PixelGame.getInstance().getCurrentScreen() instanceof EditorScreen;
        // In the editor a random jewel keeps "J0" as its type code, so the random marker survives
        // even though a concrete colour is drawn.
        if (inEditor && originalSymbol.equals("J0")) {
            typeCode = originalSymbol;
        }

        this.originalColor = color;

        // color 0 stands for a random color
        this.color =  color == 0 ? randomColor() : color;

        image = new TextureActor(getSpriteName(this.color));
        image.setPosition(0, 0, Align.center);
        addActor(image);

    }

    public void setColorId(int color) {
        // Setting the same colour returns early and skips reloading the texture.
        if (this.color == color) return;
        this.color = color;
        this.image.setTextureName(getSpriteName(color));
    }

    public void recolor() {
        int color;

        // The loop draws again until the colour differs from the current one, so recolor always
        // gives a visible change.
        do {
            color = randomColor();
        } while (color == this.color);

        setColorId(color);
    }

    @Override
    public String toString() {
        return "ColorJewel with color=" + color + " targetCol=" +column
                + " targetRow=" + row;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public String getLabel() {
        // This uses the resolved colour, so a jewel created with 0 has a label like "J4", not
        // "J0".
        return "J" + color;
    }



    public static String getSpriteName(int color) {
        // Any id outside 1 to 6 leaves the name as an empty string.
        String name = "";
        switch (color) {
            case 1 : name = "jewel_red"; break;
            case 2 : name = "jewel_green"; break;
            case 3 : name = "jewel_blue"; break;
            case 4 : name = "jewel_yellow"; break;
            case 5 : name = "jewel_orange"; break;
            case 6 : name = "jewel_pink"; break;
        }

        return name;
    }
}
