/*
 * Plays its child actions in order as one action. Its progress is the elapsed time divided by the
 * summed MoveToAction durations, optionally eased by an interpolation. On the first act,
 * computeTimings turns each child's share into a start and end slot within that 0 to 1 progress.
 * Each act then drives only the child whose slot holds the current progress; once progress passes
 * that slot's end, it finishes the child and moves on to the next. Children follow this action's
 * actor and target.
 */
package com.dravetia.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

/** Runs actions one after another, sharing the overall progress between them by their durations. */
public class WeightedSequenceAction extends Action {
    /**
     * The four arrays are parallel by index: startTimes, endTimes and actionStarted hold the slot
     * bounds and begun flag of the child at the same position in actions.
     */
    com.badlogic.gdx.utils.Array<Action> actions = new com.badlogic.gdx.utils.Array<Action>(4);
    com.badlogic.gdx.utils.Array<Float> startTimes = new com.badlogic.gdx.utils.Array<Float>(4);
    com.badlogic.gdx.utils.Array<Float> endTimes = new com.badlogic.gdx.utils.Array<Float>(4);
    com.badlogic.gdx.utils.Array<Boolean> actionStarted = new com.badlogic.gdx.utils.Array<Boolean>(4);
    private boolean started;
    private float elapsed;
    private int index;
    private Interpolation interpolation;
    private boolean finished;
    private float totalWeight = 0;

    @Override
    public boolean act (float delta) {
        if (this.index >= this.actions.size) {
            return true;
        }
        // The pool is detached while children act and restored in finally, so a child removing
        // this action from its actor does not free it back to the pool mid-step.
        Pool pool = getPool();
        setPool(null);
        try {
            if (!this.started) {
                computeTimings();
                this.started = true;
            }
            this.elapsed += delta;
            float percent;
            if (this.elapsed >= this.totalWeight) {
                // 1.1 lies past every slot end, even one that rounding left just above 1, so once
                // time is up every remaining child is finished in this call.
                percent = 1.1f;
            } else {
                percent = this.elapsed / this.totalWeight;
                if (this.interpolation != null) {
                    // The easing bends the whole sequence's progress, not each child's; with a
                    // slow-start curve, for example, the first slot takes more than its share of
                    // time.
                    percent = this.interpolation.apply(percent);
                }
            }
            final Action action = this.actions.get(this.index);
            float start = this.startTimes.get(this.index);
            float end = this.endTimes.get(this.index);
            if (!this.actionStarted.get(this.index)) {
                // First time this action is reached: begin it
                if (action.getClass() == MoveToAction.class) {
                    // Restarting a MoveToAction clears its begun state, so it reads its start
                    // position from the actor when its slot is first reached, after the earlier
                    // moves have placed it.
                    action.restart();
                }
                this.actionStarted.set(this.index, true);
            }
            if (end <= percent) {
                // At end
                if (action.getClass() == MoveToAction.class) {
                    ((MoveToAction)action).finish();
                    action.act(0);
                } else {
                    action.act(0);
                }
                this.index++;
                // Recursing with zero delta keeps elapsed and hands the same progress to the next
                // child, so several short or zero-width slots can pass in one frame.
                return act(0);
            }
            // Weighted percentage
            float weightedPercentage = (percent - start) / (end - start);
            // Example: moves of 1 s and 3 s give slots [0, 0.25] and [0.25, 1]; at 2 s elapsed
            // progress is 0.5, so the second move gets (0.5 - 0.25) / 0.75, about 0.333, i.e. time
            // 1 s of its 3.
            if (action.getClass() == MoveToAction.class) {
                ((MoveToAction)action).setTime(weightedPercentage * ((MoveToAction)action).getDuration());
                action.act(0);
            }

            // With no actor left, for example after a child removed this action, it reports itself
            // done.
            if (this.actor == null) return true;
            if (this.index >= this.actions.size) {
                return true;
            }
            return false;
        } finally {
            setPool(pool);
        }
    }

    /**
     * Only MoveToAction durations add weight. Any other action gets a zero-width slot and finishes
     * as soon as it is reached.
     */
    public void computeTimings() {
        this.totalWeight = 0;
        Iterator iterator = this.actions.iterator();
        while (iterator.hasNext()) {
            Action action = (Action) iterator.next();
            if (action.getClass() == MoveToAction.class) {
                totalWeight += ((MoveToAction)action).getDuration();
            }
        }
        this.startTimes.clear();
        this.endTimes.clear();
        this.actionStarted.clear();
        float start = 0;
        float end = 0;
        Iterator timingIterator = this.actions.iterator();
        while (timingIterator.hasNext()) {
            Action action = (Action) timingIterator.next();
            float duration = 0;
            if (action.getClass() == MoveToAction.class) {
                duration += ((MoveToAction)action).getDuration();
            }
            this.startTimes.add(start);
            // Ends are fractions of the total, so the last end is 1 (up to rounding), or 0 when
            // no action adds weight.
            end = start + (duration == 0 ? 0 : duration / this.totalWeight);
            start = end;
            this.endTimes.add(end);
            this.actionStarted.add(false);
        }
    }

    @Override
    public void restart () {
        // Clearing started and totalWeight makes the next act rerun computeTimings, so children
        // added or changed since then are re-timed.
        finished = false;
        com.badlogic.gdx.utils.Array<Action> actions = this.actions;
        for (int i = 0, n = actions.size; i < n; i++)
            actions.get(i).restart();
        this.index = 0;
        this.elapsed = 0;
        started = false;
        totalWeight = 0;
    }

    @Override
    public void reset () {
        // Empties the sequence for reuse; the interpolation is dropped too, so a reused instance
        // runs linearly until setInterpolation is called.
        super.reset();
        // actionStarted is rebuilt by computeTimings() at the next start.
        this.actions.clear();
        this.startTimes.clear();
        this.endTimes.clear();
        this.interpolation = null;
    }

    /**
     * A child added after this action is attached gets the actor at once; earlier ones receive it
     * through setActor.
     */
    public void addAction (Action action) {
        this.actions.add(action);
        if (actor != null) action.setActor(actor);
    }

    @Override
    public void setActor (Actor actor) {
        com.badlogic.gdx.utils.Array<Action> actions = this.actions;
        for (int i = 0, n = actions.size; i < n; i++)
            actions.get(i).setActor(actor);
        super.setActor(actor);
    }

    @Override
    public String toString () {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append(super.toString());
        buffer.append('(');
        com.badlogic.gdx.utils.Array<Action> actions = this.actions;
        for (int i = 0, n = actions.size; i < n; i++) {
            if (i > 0) buffer.append(", ");
            buffer.append(actions.get(i));
        }
        buffer.append(')');
        return buffer.toString();
    }

    /** Sets the amount of progress to interpolate between actions. */
    public void setInterpolation (Interpolation interpolation) {
        this.interpolation = interpolation;
    }

    @Override
    public void setTarget (Actor target) {
        super.setTarget(target);
        Iterator iterator = this.actions.iterator();
        while (iterator.hasNext()) {
            ((Action) iterator.next()).setTarget(target);
        }
    }
}
