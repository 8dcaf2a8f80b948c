/*
 * Moves an actor along a vector path over a set duration, centering the actor on the point sampled
 * for each percent of progress. Instances come from a shared pool through obtain, and reset clears
 * the path before the action is reused.
 */
package com.dravetia.data;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class InterpolatedMoveAction extends com.badlogic.gdx.scenes.scene2d.actions.TemporalAction {

	private Path<Vector2> path;

	private boolean rotateAlongPath;

	private Vector2 position = new Vector2();

	/** Sets the path to move along. */
	public void setPath (Path<Vector2> path) {
		this.path = path;
	}

	@Override
	protected void update (float percent) {
		// Progress is clamped to 0.999, so a final percent of 1.0 samples the path at 0.999 rather
		// than at its exact end.
		if (percent >= 1.0f)
			percent = 0.999f;
		path.valueAt(position, percent);
		actor.setPosition(position.x, position.y, Align.center);
		if (rotateAlongPath) {
			// derivativeAt writes into position, overwriting the point already applied to the
			// actor; only the angle of the result is used.
			Vector2 tangent = path.derivativeAt(this.position, percent);
			actor.setRotation(tangent.angleDeg());
		}
	}

	@Override
	protected void begin () {
	}

	@Override
	public void reset () {
		super.reset();
		path = null;
	}

	public static InterpolatedMoveAction obtain(Path<Vector2> path, float duration) {
		Pool pool = Pools.get(InterpolatedMoveAction.class);
		InterpolatedMoveAction action = (InterpolatedMoveAction)pool.obtain();
		action.setDuration(duration);
		action.setPath(path);
		// With the pool set, the action can go back to this pool when it is done; obtain sets the
		// duration and path before handing it out.
		action.setPool(pool);
		return action;
	}
}
