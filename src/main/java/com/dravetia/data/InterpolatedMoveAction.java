package com.dravetia.data;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Moves the target along a Path. Instances come from a pool through obtain.
 */
public class InterpolatedMoveAction extends com.badlogic.gdx.g.a.a.p {

	private Path<Vector2> interpolation;

	private boolean reversed;

	private Vector2 position = new Vector2();

	/** Sets the path to move along. */
	public void setInterpolation (Path<Vector2> interpolation) {
		this.interpolation = interpolation;
	}

	@Override
	protected void b (float percent) {
		// Clamped so the path is never evaluated at exactly 1.
		if (percent >= 1.0f)
			percent = 0.999f;
		interpolation.a(position, percent);
		a.a(position.d, position.e, 1);
		if (reversed) {
			Vector2 position = interpolation.b(this.position, percent);
			a.i(position.c());
		}
	}

	@Override
	protected void d () {
	}

	@Override
	public void h () {
		super.h();
		// Drops the path so a reused instance does not keep the previous one.
		interpolation = null;
	}

	public static InterpolatedMoveAction obtain(Path<Vector2> interpolation, float duration) {
		Pool pool = Pools.a(InterpolatedMoveAction.class);
		InterpolatedMoveAction action = (InterpolatedMoveAction)pool.c();
		action.e(duration);
		action.setInterpolation(interpolation);
		action.a(pool);
		return action;
	}
}
