/*
 * Builds scene2d actions for tile animations: a three-phase hopping wobble, Bezier flights along a
 * computed or random curve, a swinging move and a pulse. Curve sizes come from the current
 * screen's grid, so the curve builders need a screen with a grid.
 */
package com.dravetia.data;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.dravetia.app.PixelGame;

public class PathActions {

	static public com.badlogic.gdx.scenes.scene2d.actions.SequenceAction buildWobble(float wobbleFactor) {
		com.badlogic.gdx.scenes.scene2d.actions.SequenceAction moves = Actions.sequence();
		
		int phase = 1;
		float speed = 0.3f;
		Interpolation inner = Interpolation.linear;
		Interpolation outer = Interpolation.linear;
		
		for (int i = phase; i < 4; i++) {
			speed = 0.3f; inner = Interpolation.linear; outer = Interpolation.linear;
			switch (i) {
			case 1: 
				inner = Interpolation.exp5Out;
				outer = Interpolation.exp5In;
				break;
			case 2: 
				speed = 0.3f / 2f;
				inner = Interpolation.exp5Out;
				outer = Interpolation.exp5In;
				break;
			case 3: 
				speed = 0.3f / 6f;
				inner = Interpolation.linear;
				outer = Interpolation.linear;
				break;
			default:
				break;
			}
			// Each hop lasts three times speed, so each phase runs about 2 seconds: speed 0.3
			// gives round(2.22) = 2 hops, 0.15 gives 4 and 0.05 gives 13.
			int repeats = Math.round( 2f / (3*speed) );

			// The sound bank is looked up when the action runs, not when it is built, so it reaches
			// whichever sound bank is current then.
			RunnableAction callAction = Actions.run(new Runnable() {
				@Override
				public void run() {			    
					PixelGame.getInstance().getSounds().stoneCloneableBoingSound.play();
				}
			});
			Action hop, squash, hopAndSquash, repeatedHops;
			// moveTo is absolute: each hop rises from (-0.5w, -0.5w) to (-0.5w, -0.3w) and back, w
			// being wobbleFactor, while the squash runs alongside for the same 3*speed.
			hop = Actions.sequence(
					callAction,
					Actions.moveTo(-0.5f*wobbleFactor, 0.2f*wobbleFactor - 0.5f*wobbleFactor, speed, inner), 
					Actions.moveTo(-0.5f*wobbleFactor, -0.5f*wobbleFactor, speed, outer), 
					Actions.delay(speed));
			squash = Actions.sequence( 
					Actions.scaleTo(0.9f, 1.15f, speed, inner),
					Actions.scaleTo(1f, 0.9f, speed, outer),
					Actions.scaleTo(1f, 1f, speed, outer));
			hopAndSquash = Actions.parallel(hop, squash);
			repeatedHops = Actions.repeat( 
					repeats,
					hopAndSquash);
			
			moves.addAction(repeatedHops);
		}

		return moves;
	}
	
	
	static public Action buildCurve(float x1, float y1, float x2, float y2, float arcHeightRatio, float time) {
        float arcHeight = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize() * arcHeightRatio;
        // Both branches give the midpoint of x1 and x2.
        float controlX1 = (x1<x2) ? x1+((x2-x1)*0.5f) : x2+((x1-x2)*0.5f) ;
        // The control point sits arcHeight above the end, doubled when the end is lower: with cell
        // size 50 and ratio 1, a drop from y 300 to 100 gets control y 200.
        float controlY1 = (y2<y1) ? y2+(arcHeight*2) : y2+(arcHeight);
	    Vector2[] path = { 
	    		new Vector2(x1, y1),
	            new Vector2(controlX1, controlY1), 
	            new Vector2(x2, y2) };
	    Bezier bezier = new Bezier(path);

	    return InterpolatedMoveAction.obtain(bezier, time);
	}

	
	static public Action buildArc(float x1, float y1, float x2, float y2, float time) {
        // The control point lands randomly between 30% and 70% of the grid's width and height, so
        // each arc bends differently.
        float randomX = (float)Math.random()*0.4f + 0.3f;
        float randomY = (float)Math.random()*0.4f + 0.3f;
	    Vector2[] path = { 
	    		new Vector2(x1, y1),
	            new Vector2(randomX*PixelGame.getInstance().getCurrentScreen().getGrid().getWidth(), randomY*PixelGame.getInstance().getCurrentScreen().getGrid().getHeight()), 
	            new Vector2(x2, y2) };
	    Bezier bezier = new Bezier(path);

	    return InterpolatedMoveAction.obtain(bezier, time);
	}
	
	
	static public Action buildSwingMove(float x1, float y1, float x2, float y2) {
		return Actions.moveTo(x2, y2, 0.5f, Interpolation.swingOut);
	}
	
	/**
	 * Scales to three times scaleSize and back over 1 second in total while moving to (x1, y1)
	 * over the same second.
	 */
	static public Action buildPulse(float x1, float y1, float scaleSize) {

		return 
				Actions.parallel(
					Actions.sequence(
						Actions.scaleTo(scaleSize*3f, scaleSize*3f, 0.5f, Interpolation.pow2Out),
						Actions.scaleTo(scaleSize, scaleSize, 0.5f, Interpolation.pow2In)
					),
					Actions.moveTo(x1, y1, 1f)					
				);
	}	
}
