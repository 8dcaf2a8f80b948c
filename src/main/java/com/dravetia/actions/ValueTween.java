package com.dravetia.actions;

import com.badlogic.gdx.g.a.a.p;
import com.dravetia.graphics.TextureActor;

public class ValueTween extends p {

    private float startValue;
    private float endValue;

    @Override
    protected void d() {
        // The start is taken from the actor's current radius, so the actor must be a TextureActor.
        startValue = ((TextureActor)b).getCornerRadius();
    }
    @Override
    protected void b(float percent) {
        ((TextureActor)b).setCornerRadius(startValue + ((endValue - startValue) * percent));
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }
}
