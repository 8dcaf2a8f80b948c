package com.dravetia.actions;

import com.badlogic.gdx.g.a.a_2;
import com.badlogic.gdx.g.a.b_2;
import com.badlogic.gdx.math.g;
import com.badlogic.gdx.utils.ad;

import java.util.Iterator;

/** Runs actions one after another, sharing the overall progress between them by their durations. */
public class WeightedSequenceAction extends a_2 {
    com.badlogic.gdx.utils.a_2<a_2> actions = new com.badlogic.gdx.utils.a_2<a_2>(4);
    com.badlogic.gdx.utils.a_2<Float> startTimes = new com.badlogic.gdx.utils.a_2<Float>(4);
    com.badlogic.gdx.utils.a_2<Float> endTimes = new com.badlogic.gdx.utils.a_2<Float>(4);
    com.badlogic.gdx.utils.a_2<Boolean> actionDone = new com.badlogic.gdx.utils.a_2<Boolean>(4);
    private boolean started;
    private float elapsed;
    private int index;
    private g interpolation;
    private boolean finished;
    private float totalWeight = 0;

    @Override
    public boolean a (float delta) {
        // Once every action has finished, later calls return true without doing any work.
        if (this.index >= this.actions.b) {
            return true;
        }
        ad pool = c();
        a((ad) null);
        try {
            if (!this.started) {
                d();
                this.started = true;
            }
            this.elapsed += delta;
            float percent;
            // The value 1.1 is above every end time, including the last one even with float
            // rounding, so each remaining action completes in turn.
            if (this.elapsed >= this.totalWeight) {
                percent = 1.1f;
            } else {
                percent = this.elapsed / this.totalWeight;
                // The interpolation applies to the overall progress, so easing spans the whole
                // sequence and not each action.
                if (this.interpolation != null) {
                    percent = this.interpolation.a(percent);
                }
            }
            final a_2 action = this.actions.a(this.index);
            float start = this.startTimes.a(this.index);
            float end = this.endTimes.a(this.index);
            if (!this.actionDone.a(this.index)) {
                // First time this action is reached: begin it
                if (action.getClass() == MoveAction.class) {
                    ((MoveAction)action).d();
                }
                this.actionDone.a(this.index, true);
            }
            if (end <= percent) {
                // At end
                if (action.getClass() == MoveAction.class) {
                    ((MoveAction)action).b(1);
                    ((MoveAction)action).e();
                } else {
                    action.a(0);
                }
                this.index++;
                // Recursing with a delta of 0 lets the next action start in the same frame.
                return a(0);
            }
            // Weighted percentage
            float weightedPercentage = (percent - start) / (end - start);
            if (action.getClass() == MoveAction.class) {
                ((MoveAction)action).b(weightedPercentage);
            }

            if (this.a == null) return true;
            if (this.index >= this.actions.b) {
                return true;
            }
            return false;
        } finally {
            a(pool);
        }
    }

    /**
     * Only MoveAction durations add weight. Any other action gets a zero-width slot and finishes
     * as soon as it is reached.
     */
    public void d() {
        this.totalWeight = 0;
        Iterator iterator = this.actions.f();
        while (iterator.hasNext()) {
            a_2 action = (a_2) iterator.next();
            if (action.getClass() == MoveAction.class) {
                totalWeight += ((MoveAction)action).f();
            }
        }
        this.startTimes.d();
        this.endTimes.d();
        this.actionDone.d();
        float start = 0;
        float end = 0;
        Iterator timingIterator = this.actions.f();
        while (timingIterator.hasNext()) {
            a_2 action = (a_2) timingIterator.next();
            float duration = 0;
            if (action.getClass() == MoveAction.class) {
                duration += ((MoveAction)action).f();
            }
            this.startTimes.a(start);
            // Ends are fractions of the total, so the last end is 1 (up to rounding).
            end = start + duration / this.totalWeight;
            start = end;
            this.endTimes.a(end);
            this.actionDone.a(false);
        }
    }

    @Override
    public void a () {
        finished = false;
        com.badlogic.gdx.utils.a_2<a_2> actions = this.actions;
        for (int i = 0, n = actions.b; i < n; i++)
            actions.a(i).a();
        this.index = 0;
        this.elapsed = 0;
        started = false;
        totalWeight = 0;
    }

    @Override
    public void h () {
        super.h();
        // actionDone is rebuilt by d() at the next start.
        this.actions.d();
        this.startTimes.d();
        this.endTimes.d();
        this.interpolation = null;
    }

    public void a (a_2 action) {
        this.actions.a(action);
        if (a != null) action.a(a);
    }

    @Override
    public void a (b_2 stage) {
        com.badlogic.gdx.utils.a_2<a_2> actions = this.actions;
        for (int i = 0, n = actions.b; i < n; i++)
            actions.a(i).a(stage);
        super.a(stage);
    }

    @Override
    public String toString () {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append(super.toString());
        buffer.append('(');
        com.badlogic.gdx.utils.a_2<a_2> actions = this.actions;
        for (int i = 0, n = actions.b; i < n; i++) {
            if (i > 0) buffer.append(", ");
            buffer.append(actions.a(i));
        }
        buffer.append(')');
        return buffer.toString();
    }

    /** Sets the amount of progress to interpolate between actions. */
    public void setInterpolation (g interpolation) {
        this.interpolation = interpolation;
    }

    @Override
    public void b (b_2 stage) {
        super.b(stage);
        Iterator iterator = this.actions.f();
        while (iterator.hasNext()) {
            ((a_2) iterator.next()).b(stage);
        }
    }
}
