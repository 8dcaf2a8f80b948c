package com.dravetia.data;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Moves the target along a Path. Instances come from a pool through obtain.
 */
public class InterpolatedMoveAction extends com.badlogic.gdx.scenes.scene2d.actions.TemporalAction {

	private Path<Vector2> interpolation;

	private boolean reversed;

	private Vector2 position = new Vector2();

	/** Sets the path to move along. */
	public void setInterpolation (Path<Vector2> interpolation) {
		this.interpolation = interpolation;
	}

	@Override
	protected void update (float percent) {
		// Clamped so the path is never evaluated at exactly 1.
		if (percent >= 1.0f)
			percent = 0.999f;
		interpolation.valueAt(position, percent);
		actor.setPosition(position.x, position.y, 1);
		if (reversed) {
			Vector2 position = interpolation.derivativeAt(this.position, percent);
			actor.setRotation(position.angleDeg());
		}
	}

	@Override
	protected void begin () {
	}

	@Override
	public void reset () {
		super.reset();
		// Drops the path so a reused instance does not keep the previous one.
		interpolation = null;
	}

	public static InterpolatedMoveAction obtain(Path<Vector2> interpolation, float duration) {
		Pool pool = Pools.get(InterpolatedMoveAction.class);
		InterpolatedMoveAction action = (InterpolatedMoveAction)pool.obtain();
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.setPool(pool);
		return action;
	}
}
