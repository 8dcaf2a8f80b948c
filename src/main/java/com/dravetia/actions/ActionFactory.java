/*
 * Adds two factory methods to libgdx's Actions: one returns a pooled MoveToAction set to a target
 * position and duration, the other a new ValueTween that animates a TextureActor's fill angle
 * toward a value.
 */
package com.dravetia.actions;

import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class ActionFactory extends com.badlogic.gdx.scenes.scene2d.actions.Actions {

    public static MoveToAction moveTo(float x, float y, float duration) {
        MoveToAction moveToAction = action(MoveToAction.class);
        moveToAction.setPosition(x, y);
        moveToAction.setDuration(duration);
        return moveToAction;
    }

    public static ValueTween valueTo(float value, float duration) {
        ValueTween tween = new ValueTween();
        tween.setEndValue(value);
        tween.setDuration(duration);

        return tween;
    }

}
