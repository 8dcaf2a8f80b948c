/*
 * A meteor visual: a tail sprite and a stone sprite in one group, chosen by type. The group also
 * carries the cell coordinates that callers set through the setters. SKY keeps the default meteor
 * sprites, the slingshot types use the matching stone sprite with tail 3, and JOKER and CHEST
 * share one pair.
 */
package com.dravetia.meteor;

import com.badlogic.gdx.utils.Align;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.TextureActor;

public class Meteor extends OrderedGroup {


    public enum MeteorType {
        SKY,
        CHEST,
        JOKER,
        SLINGSHOT_STONE1,
        SLINGSHOT_STONE2,
        SLINGSHOT_STONE3,
        SLINGSHOT_STONE_CLONEABLE
    }

    int cellY;
    TextureActor tail;
    TextureActor stone;
    int cellX;


    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public TextureActor getTail() {
        return tail;
    }

    public TextureActor getStone() {
        return stone;
    }



    public Meteor(MeteorType type) {
        String spriteName = "meteor_stone1";
        String tailName = "meteor_tail1";

        // SKY has no case, so it keeps the default names.
        switch(type) {
            case SLINGSHOT_STONE1:
                spriteName = "stone1";
                tailName = "meteor_tail3";
                break;
            case SLINGSHOT_STONE2:
                spriteName = "stone2";
                tailName = "meteor_tail3";
                break;
            case SLINGSHOT_STONE3:
                spriteName = "stone3";
                tailName = "meteor_tail3";
                break;
            case SLINGSHOT_STONE_CLONEABLE:
                spriteName = "stone_cloneable1";
                tailName = "meteor_tail3";
                break;
            case JOKER:
            // JOKER falls through to CHEST and takes the same sprites.
            case CHEST:
                 spriteName = "meteor_stone2";
                 tailName = "meteor_tail2";
        }


        tail = new TextureActor(tailName);
        // Both offsets are the same fraction of the tail's own getHeight() and getWidth() values, so they follow
        // whichever sprite tailName picked.
        tail.setPosition(0, - tail.getHeight() * 0.12f, Align.bottom);
        addActor(tail);
        // The origin lands on the group's (0, 0), where the stone is centred. With a tail height
        // of 100, the bottom sits at -12 and the origin 12 above it, so rotating the tail pivots
        // it around the stone.
        tail.setOrigin(tail.getWidth() * 0.5f, tail.getHeight() * 0.12f);

        // The stone is added after the tail, so it draws on top of it.
        stone = new TextureActor(spriteName);
        stone.setPosition(0, 0, Align.center);
        addActor(stone);

    }
}
