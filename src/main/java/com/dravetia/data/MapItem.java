package com.dravetia.data;

import com.dravetia.app.PixelGame;
import com.dravetia.app.game.barrier.Barrier;
import com.dravetia.game.underlay.Block;
import com.dravetia.game.underlay.BlockerTile;
import com.dravetia.cell.Cage;
import com.dravetia.cell.Cell;
import com.dravetia.cell.Train;
import com.dravetia.cell.Wall;
import com.dravetia.game.indicator.ChainTile;
import com.dravetia.game.indicator.FireTile;
import com.dravetia.game.indicator.FlashTile;
import com.dravetia.game.indicator.IceTile;
import com.dravetia.game.indicator.SpringIndicator;
import com.dravetia.game.indicator.ThermometerIndicator;
import com.dravetia.game.indicator.ThermometerIndicator.ThermometerType;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.game.tile.CloneableStone;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Joker;
import com.dravetia.game.tile.Key;
import com.dravetia.game.tile.Stone;
import com.dravetia.game.tile.Tile;

/**
 * One field of the grid: its cell, the block under it, a covering cell, the jewel, a jewel
 * arriving, and the bottom and right barriers.
 */
public class MapItem {

	/** The grid cell of this field, null where there is none */
	ScalableSprite cell;

	/** The block under the jewel */
	Block underlay;

	/** The cell covering the field, like a cage or a wall */
	Cell overlay;

	/** The jewel in this grid field */
	Tile jewel;

	/** A jewel that's currently moving into this grid field */
	Tile jewelOnTheWay;

	/** BARRIER AT THE BOTTOM SIDE */
	Barrier barrierBottom;

	/** BARRIER AT THE RIGHT SIDE */
	Barrier barrierRight;

	/** Coordinates */
	float x;
	float y;

	boolean filledFromLeft;

	boolean inactive = false;

	boolean marked = false;

	boolean pending = false;

	/**
	 * Added to the result of getPriority except on its early returns (inactive, no cell, key).
	 */
	int priorityBonus = 0;

	public boolean isFilledFromLeft() {
		return filledFromLeft;
	}

	public void setFilledFromLeft(boolean filledFromLeft) {
		this.filledFromLeft = filledFromLeft;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public ScalableSprite getCell() {
		return cell;
	}

	public void setCell(ScalableSprite cell) {
		this.cell = cell;
	}

	public Block getUnderlay() {
		return underlay;
	}

	public void setUnderlay(Block underlay) {
		this.underlay = underlay;
	}

	public Cell getOverlay() {
		return overlay;
	}

	public void setOverlay(Cell overlay) {
		this.overlay = overlay;
	}

	public Tile getJewel() {
		return jewel;
	}

	/**
	 * Sets the jewel, reporting when it has no cell or replaces another jewel.
	 */
	public void setJewel(Tile newJewel, int callId) {
		
		// Only reported. The assignment at the end always happens, and callId only appears in the
		// log text.
		if (cell == null && newJewel != null)
			PixelGame.getInstance().reportError("Trying to set a Jewel on MapItem, which has no Cell, on position (" + x + ", " + y + ")");
		
		// Clearing to null or filling an empty field is never reported, only replacing one jewel
		// with another.
		if ( jewel != null && newJewel != null) {
			String logText = "Setting jewel over another on position (" + x + ", " + y + "). debugCallId: " + callId +
				" Static jewel: " + jewel.getClass().toString() +
				" lastMoveTime: " + jewel.getTimestamp() + 
				" isFDiag: " + jewel.isFallingDiagonally() +
				" isFDown: " + jewel.isFalling() + 
				" isSwapping: " + jewel.isMoving() + 
				" isSwapped: " + jewel.hasArrived() + 
				" isSwappingBack: " + jewel.isReturning() + 
				" isExploded: " + jewel.isExploded() +
				" isExploding: " + jewel.isExploding() +
				
				" New jewel: " + newJewel.getClass().toString() + 
				" lastMoveTime: " + newJewel.getTimestamp() + 
				" isFDiag: " + newJewel.isFallingDiagonally() +
				" isFDown: " + newJewel.isFalling() + 
				" isSwapping: " + newJewel.isMoving() + 
				" isSwapped: " + newJewel.hasArrived() + 
				" isSwappingBack: " + newJewel.isReturning() + 
				" isExploded: " + newJewel.isExploded() +
				" isExploding: " + newJewel.isExploding() +
				
				" Cur. time: " + PixelGame.getInstance().getCurrentScreen().getElapsedTime() + 

				" jewelOnTheWay: " + (jewelOnTheWay == null ? "null" : jewelOnTheWay.getClass().toString()) ;
			System.out.println(logText);
			PixelGame.getInstance().reportError(logText);
		}
		
		jewel = newJewel;
	}

	public Barrier getBarrierBottom() {
		return barrierBottom;
	}

	public void setBarrierBottom(Barrier barrierBottom) {
		this.barrierBottom = barrierBottom;
	}

	public Barrier getBarrierRight() {
		return barrierRight;
	}

	public void setBarrierRight(Barrier barrierRight) {
		this.barrierRight = barrierRight;
	}

	public Tile getJewelOnTheWay() {
		return jewelOnTheWay;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	/** Lets go of the tile if it is the one on its way into this field; the jewel is kept. */
	public void releaseTile(Tile tile) {
		if (jewelOnTheWay == tile)
			jewelOnTheWay = null;
	}

	public void setJewelOnTheWay(Tile newJewel) {
		// As in setJewel: reported only when an arriving jewel replaces another, and the new value
		// is still stored.
		if ( jewelOnTheWay != null && newJewel != null) {
			String logText = "Setting jewelOnTheWAY over another on position (" + x + ", " + y + ").  Old jewelOnTheWay: " + jewelOnTheWay.getClass().toString() +
				" lastMoveTime: " + jewelOnTheWay.getTimestamp() + 
				" isFDiag: " + jewelOnTheWay.isFallingDiagonally() +
				" isFDown: " + jewelOnTheWay.isFalling() + 
				" isSwapping: " + jewelOnTheWay.isMoving() + 
				" isSwapped: " + jewelOnTheWay.hasArrived() + 
				" isSwappingBack: " + jewelOnTheWay.isReturning() + 
				" isExploded: " + jewelOnTheWay.isExploded() +
				" isExploding: " + jewelOnTheWay.isExploding() +
				
				" New jewelOnTheWay: " + newJewel.getClass().toString() + 
				" lastMoveTime: " + newJewel.getTimestamp() + 
				" isFDiag: " + newJewel.isFallingDiagonally() +
				" isFDown: " + newJewel.isFalling() + 
				" isSwapping: " + newJewel.isMoving() + 
				" isSwapped: " + newJewel.hasArrived() + 
				" isSwappingBack: " + newJewel.isReturning() + 
				" isExploded: " + newJewel.isExploded() +
				" isExploding: " + newJewel.isExploding() +
				
				" Cur. time: " + PixelGame.getInstance().getCurrentScreen().getElapsedTime();
			System.out.println(logText);
			PixelGame.getInstance().reportError(logText);
		}
		jewelOnTheWay = newJewel;
	}

	/** Using with Jewel and Barrier & Wall to tell whether a jewel can move to it or not. */
	public boolean isFreeToMove() {
		if (overlay != null && !overlay.canMove()) 
			return false;
		// A bottom barrier blocks whatever the overlay is. Any exploded coating on the jewel also
		// blocks.
		if (barrierBottom != null)
			return false;

		if (jewel != null) {
			for (int i = 0; i < jewel.getCoatingCount(); i++) {
				if (!jewel.getCoating(i).isAlive())
					return false;
			}
		}
			
		return true;
	}

	/**
	 * Whether the field has a cell and neither its overlay nor its underlay keeps it out of play.
	 */
	public boolean isPlayable() {
		// An impassable underlay is still playable under a fixed overlay of exactly class Train,
		// not a subclass.
		return cell != null && (overlay == null || overlay.isFixed()) && (underlay == null || underlay.isPassable()
			|| (overlay != null && overlay.getClass() == Train.class && overlay.isFixed()));
	}

	public boolean isFillable() {
		// Unlike isPlayable, the underlay is not checked here.
		return cell != null && (overlay == null || overlay.canMove());
	}

	public int getPriority() {
		// Checked before the cell, so an inactive field with no cell gets 0, not -1000.
		if (inactive)
			return 0;

		if (cell == null)
			return -1000;

		// Keys: lowest priority
		if (jewel != null && jewel.getClass() == Key.class ||
			jewelOnTheWay != null && jewelOnTheWay.getClass() == Key.class)
			return -1000;

		// Example: a Stone with ice in a cage, with no hint shown or pending, gets 10 + 100 + 100
		// + 100 = 310, plus the bonus.
		int priority = 0;

		if (jewel != null) {
			priority += 10;
		}

		// Blocker tiles: high priority
		if (underlay instanceof BlockerTile) {
			// A weight of 3 adds 30.
			priority += ((BlockerTile) underlay).getTier() * 10;
		}

		// Cage, wall: high priority
		if (overlay instanceof Cage || overlay instanceof Wall) {
			priority += 100;
		}

		// Stones: higher priority, unless a hint is shown; lower while a hint is pending
		if (jewel instanceof Stone && !PixelGame.getInstance().getCurrentScreen().getGrid().isHintShown()) {
			if (!PixelGame.getInstance().getCurrentScreen().getGrid().isHintPending())
				priority += 100;
			else
				priority += 5;
		}

		// Coatings: higher priority
		if (jewel != null && jewel.getCoatingCount() > 0) {
			if (jewel.getCoatingOfClass(ChainTile.class) != null)
				priority += 100;
			if (jewel.getCoatingOfClass(IceTile.class) != null)
				priority += 100;
			if (jewel.getCoatingOfClass(ThermometerIndicator.class) != null) {
				// A hot thermometer lowers the priority by one instead of raising it.
				if (((ThermometerIndicator) jewel.getCoatingOfClass(ThermometerIndicator.class)).isHot())
					priority--;
				else
					priority += 100;
			}
		}

		return priority + priorityBonus;
	}


	public void setPriorityBonus(int bonus) {
		this.priorityBonus = bonus;
	}

	/**
	 * Locks a removable overlay and activates a jewel with an exploding top coating that is not moving or exploding.
	 */
	public void activate() {
		if (overlay != null && overlay.isRemoved()) {
			overlay.setLocked(true);
		}
		if (jewel != null && jewel.hasExplodingTopCoating()
			&& !(jewel.isMoving() || jewel.isReturning() || jewel.isExploding() || jewel.isExploded()))
			jewel.setActivated(true);
	}

	public boolean isObjective() {
		if (overlay != null && overlay instanceof InputListener) {
			return true;
		}

		if (jewel != null && jewel instanceof InputListener) {
			return true;
		}

		// The jewel's top coating is its input listener
		return jewel != null && jewel.getInputListener() != null && jewel.getInputListener() == jewel.peekCoating();
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isMovable() {

		// Blocked, activated or exploding jewels cannot move
		if (jewel != null && jewel.hasBlockingCoating())
			return false;
		if (jewel != null && (jewel.isActivated() || jewel.isExploding() || jewel.isExploded()))
			return false;

		// Trains can always move
		if (overlay instanceof Train) {
			return true;
		}

		// Overlays that can't be teleported keep the jewel in place
		if (overlay != null && !overlay.isTeleportable())
			return false;

		// With no overlay or a teleportable one, an underlay must be absent or clear.
		return underlay == null || underlay.isClear();
	}

	public boolean isSwapReady() {

		if (jewelOnTheWay != null) {
			return false;
		}

		if (!isPlayable()) {
			return false;
		}

		// Only no overlay or a wall passes here. The empty-field case below also needs no overlay,
		// so an empty field under a wall is not ready.
		if (overlay != null && !overlay.isWall()) {
			return false;
		}

		if (jewel != null && (jewel instanceof ColorJewel || jewel instanceof Stone || jewel instanceof Joker) && !(jewel instanceof CloneableStone)
			&& !jewel.isExploding()
			&& !jewel.isExploded() && !jewel.isMoving()
			&& !jewel.hasArrived() && !jewel.isReturning()) {
			return true;
		}

		if (jewel == null && overlay == null && cell != null) // Empty grid field without overlay
		{
			return true;
		}

		return false;
	}

	/** A color jewel without a top coating that is not moving or exploding */
	public boolean isUncoatedColorJewel() {

		if (jewelOnTheWay != null) {
			return false;
		}

		// Exact class match, so ColorJewel subclasses are excluded.
		return jewel != null && jewel.getClass() == ColorJewel.class && !jewel.isExploding() && !jewel.isExploded()
			&& !jewel.isMoving() && !jewel.hasArrived() && !jewel.isReturning() && jewel.peekCoating() == null;
	}


	public boolean isEmptyOrBasic() {

		if (jewelOnTheWay != null) {
			return false;
		}

		if (overlay != null) {
			return false;
		}

		// Unlike isPlainJewel, moving, arriving or returning jewels still count here, and
		// subclasses of ColorJewel do not.
		if (jewel != null && jewel.getClass() == ColorJewel.class && !jewel.isExploding()
			&& !jewel.isExploded()) {
			return true;
		}

		if (jewel == null && overlay == null && cell != null) // Empty grid field without overlay
		{
			return true;
		}

		return false;
	}


	public boolean isPlainJewel() {

		if (jewelOnTheWay != null) {
			return false;
		}

		if (jewel != null && jewel.hasBlockingCoating()) {
			return false;
		}

		// instanceof is false for null, so an empty field is not plain.
		if (jewel instanceof ColorJewel && !jewel.isExploding() && !jewel.isExploded() && !jewel.isMoving()
			&& !jewel.hasArrived() && !jewel.isReturning()) {
			return true;
		}

		return false;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean canAcceptJewel(boolean spring) {
		// Without spring, a plain jewel is needed. With spring, a jewel whose top coating is a
		// SpringIndicator is needed. Either way, a jewel with a non-interactive coating is refused.
		return !((!spring && !isPlainJewel()) || (spring && !(getJewel() != null && getJewel().peekCoating() instanceof SpringIndicator)))
			&& !(getJewel() != null && getJewel().getFirstNonInteractiveCoating() != null);
	}

	/**
	 * Has thermometer effect for specified type
	 */
	public boolean hasEffect(ThermometerType type) {
		if ((type == ThermometerType.STONE || type == ThermometerType.STONE2) && jewel instanceof Stone) {

			// STONE matches weight 1 only and STONE2 weight 2 only. Other weights never match, and
			// the same holds for wall levels and ice layers.
			int weight = ((Stone) jewel).getWeight();
			if (type == ThermometerType.STONE && weight == 1)
				return true;

			return type == ThermometerType.STONE2 && weight == 2;
		} else if (type == ThermometerType.JOKER) {
			return jewel instanceof Joker;
		} else if ((type == ThermometerType.WALL || type == ThermometerType.WALL2) && overlay instanceof Wall) {

			int level = ((Wall) overlay).getLevel();
			if (type == ThermometerType.WALL && level == 1)
				return true;

			return type == ThermometerType.WALL2 && level == 2;
		}
		else if ((type == ThermometerType.ICE || type == ThermometerType.ICE2
			|| type == ThermometerType.FIRE_CIRCLE || type == ThermometerType.FLASH)) {

			if (jewel == null)
				return false;

			if (type == ThermometerType.ICE || type == ThermometerType.ICE2) {
				com.dravetia.game.indicator.Tile iceTile = jewel.getCoatingOfClass(IceTile.class);

				if (iceTile == null) {
					return false;
				}

				int layers = ((IceTile) iceTile).getLayers();
				if (type == ThermometerType.ICE && layers == 1)
					return true;

				return type == ThermometerType.ICE2 && layers == 2;
			} else if (type == ThermometerType.FIRE_CIRCLE) {
				return jewel.getCoatingOfClass(FireTile.class) != null;
			} else if (type == ThermometerType.FLASH) {
				return jewel.getCoatingOfClass(FlashTile.class) != null;
			}
		}

		return false;
	}

	/**
	 * Builds the definition used to persist this field
	 */
	public MapItemDefinition toDefinition() {
		MapItemDefinition definition = new MapItemDefinition();

		if (jewel != null) {
			definition.jewelDef = jewel.getLabel();
			if (jewel.getCoatings() != null) {
				// Sized by getCoatingCount, so that count must equal the number of items
				// getCoatings yields.
				definition.coatingDefs = new String[jewel.getCoatingCount()];

				int index = 0;
				for (com.dravetia.game.indicator.Tile tile : jewel.getCoatings()) {
					definition.coatingDefs[index] = tile.getName();
					index++;
				}
			}
		}

		if (underlay != null)
			definition.underlayDef = underlay.getName();
        else if (cell != null)
            definition.underlayDef = "..";

		if (overlay != null)
			definition.overlayDef = overlay.getKey();

		if (barrierBottom != null)
			definition.barrierBottomDef = barrierBottom.getKey();

		if (barrierRight != null)
			definition.barrierRightDef = barrierRight.getKey();

		return definition;
	}
}
