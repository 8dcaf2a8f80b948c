package com.dravetia.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.dravetia.graphics.TextureActor;

public class ValueTween extends TemporalAction {

    private float startValue;
    private float endValue;

    @Override
    protected void begin() {
        // The start is taken from the actor's current fill angle, so the actor must be a TextureActor.
        startValue = ((TextureActor)target).getFillAngle();
    }
    @Override
    protected void update(float percent) {
        ((TextureActor)target).setFillAngle(startValue + ((endValue - startValue) * percent));
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }
}
