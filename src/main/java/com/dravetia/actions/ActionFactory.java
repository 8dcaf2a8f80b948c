package com.dravetia.actions;

import com.badlogic.gdx.g.a.a.f;

public class ActionFactory extends com.badlogic.gdx.g.a.a.a {

    public static f moveTo(float x, float y, float duration) {
        f moveToAction = a(MoveAction.class);
        moveToAction.a(x, y);
        moveToAction.e(duration);
        return moveToAction;
    }

    /**
     * A new tween is built on each call. Its start value is read when it begins, not here.
     */
    public static ValueTween valueTo(float value, float duration) {
        ValueTween tween = new ValueTween();
        tween.setEndValue(value);
        tween.e(duration);

        return tween;
    }

}
