/*
 * Represents one piece on the match board as a scene2d group that carries a stack of coating
 * actors, flags for its swap, fall and explosion state, and the animations that drive that state.
 * A swap runs through startMoveTo, which leaves the tile arrived, and then returnToGrid, which
 * brings it back and clears the state. Each finished animation stamps the screen time and calls
 * the grid's requestUpdate, which is how the grid learns that a step is done. Falls are queued
 * with addPendingMove and replayed by animateFalldown as one sequence whose side steps act on
 * getOwner(), so after transferTo hands this tile's place and actions to a replacement, those
 * steps reach the replacement. Hits go through explodeCoatings, which lets coatings absorb them
 * before explode shrinks the tile and hands it to the grid for removal, and createTile builds the
 * concrete subclass from a type code.
 */
package com.dravetia.game.tile;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.dravetia.actions.ActionFactory;
import com.dravetia.actions.WeightedSequenceAction;
import com.dravetia.app.PixelGame;
import com.dravetia.board.OrderedGroup;
import com.dravetia.data.GestureListener;
import com.dravetia.data.InputListener;
import com.dravetia.data.Movement;
import com.dravetia.data.PathActions;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.game.indicator.TagIndicator;
import com.dravetia.cell.PaintShop;
import com.dravetia.game.underlay.SlingshotCoating;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import com.badlogic.gdx.utils.Align;

public class Tile extends OrderedGroup implements GestureListener {

   /**
    * The main picture; the clip, ghost, scale and width methods use it without a null check, so it
    * has to be set before any of them runs.
    */
   protected com.dravetia.graphics.TextureActor image;

   /**
    * Optional second picture; every method that touches it checks for null first, so a tile
    * without it simply skips those steps.
    */
   protected com.dravetia.graphics.TextureActor glow;

   /**
    * The code returned by both getTypeCode and getLabel.
    */
   protected String typeCode;

   /**
    * Uniform scale set by setSize; the explosion ring and star, the Joker swapped in by
    * applyPendingSpecial and animateBounceTo all size themselves from it.
    */
   float size;

   /**
    * True as soon as any coating anywhere in the stack reports isDestructible; false with no stack
    * or an empty one. isMovable uses it to refuse a swap.
    */
   public boolean hasBlockingCoating() {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile coating = iterator.next();
            if (coating.isDestructible()) {
               return true;
            }
         }
      }

      return false;
   }

   public String getPendingType() {
      return this.pendingType;
   }

   public void setPendingType(String value) {
      this.pendingType = value;
   }

   public boolean isInteractive() {
      return this.interactive;
   }

   /**
    * A swap may move the jewel: it is interactive and no chain or ice holds it.
    */
   public boolean isMovable() {
      return this.interactive && !this.hasBlockingCoating();
   }

   public void setInteractive(boolean value) {
      this.interactive = value;
   }

   public boolean isExploding() {
      return this.exploding;
   }

   public boolean isExploded() {
      return this.exploded;
   }

   boolean claimed;

   public boolean isActivationDue() {
      return this.activationDue;
   }

   public void setActivationDue(boolean value) {
      this.activationDue = value;
   }

   public void setSettled(boolean value) {
      this.settled = value;
   }

   /**
    * Returns this tile unless transferTo has pointed it at a replacement.
    */
   public Tile getOwner() {
      return this.owner;
   }

   public void setOwner(Tile other) {
      this.owner = other;
   }

   public boolean isSettled() {
      return this.settled;
   }

   /**
    * A spare grid position kept through setOriginColumn and setOriginRow; reset() puts both back
    * to 0.
    */
   int originColumn;

   int originRow;

   public int getOriginColumn() {
      return this.originColumn;
   }

   public void setOriginColumn(int value) {
      this.originColumn = value;
   }

   public int getOriginRow() {
      return this.originRow;
   }

   public void setOriginRow(int value) {
      this.originRow = value;
   }

   public String getTypeCode() {
      return this.typeCode;
   }

   public String getLabel() {
      return this.typeCode;
   }

   /**
    * Scales only the image and glow inside the group, unlike setSize, which scales the whole group
    * together with its coatings.
    */
   public void setImageScale(float value) {
      this.image.setScale(value);
      if (this.glow != null) {
         this.glow.setScale(value);
      }

   }

   /**
    * Swap state: moving while startMoveTo runs, arrived once that move ends, and returning while
    * returnToGrid runs; reset clears all three.
    */
   boolean moving;

   boolean returning;

   boolean arrived;

   /**
    * The swap partner given to startMoveTo; reset and a completed return both set it back to null.
    */
   Tile target;

   /**
    * exploding lasts for the 0.3 s shrink in explode; exploded stays set afterwards, so
    * isAvailable, isStill and isReadyForAction stay false from then on.
    */
   boolean exploding;

   boolean exploded;

   /**
    * The screen's elapsed time, stamped by updateTimestamp whenever a swap move, return, fall or
    * diagonal fall finishes.
    */
   float timestamp;

   boolean activated;

   boolean activationDue;

   /**
    * Set for the length of an animateFalldown sequence and cleared by that sequence's last step.
    */
   boolean falling;

   public boolean isFalling() {
      return this.falling;
   }

   /**
    * Set by animateDiagonalFall and cleared when its move ends.
    */
   boolean fallingDiagonally;

   public boolean isFallingDiagonally() {
      return this.fallingDiagonally;
   }

   /**
    * The value is stored and also applied as the group's scale, so coatings and both pictures
    * scale with it.
    */
   public void setSize(float value) {
      this.size = value;
      this.setScale(this.size);
   }

   public boolean isClaimed() {
      return this.claimed;
   }

   public void setClaimed(boolean value) {
      this.claimed = value;
   }

   public float getTimestamp() {
      return this.timestamp;
   }

   /**
    * Cleared by explode; while it is false, isMovable is false too.
    */
   boolean interactive;

   /**
    * Starts at 1 in the constructor, and nothing in this class changes it.
    */
   int weight;

   /**
    * Coating actors stacked on the tile, created lazily by addCoating. The top, which is the last
    * one added, is what peekCoating, removeTopCoating and explodeCoatings act on first.
    */
   Stack<com.dravetia.game.indicator.Tile> coatings;

   /**
    * Returns null both when no stack exists yet and when the stack is empty, so callers need only
    * one check.
    */
   public com.dravetia.game.indicator.Tile peekCoating() {
      if (this.coatings == null) {
         return null;
      } else {
         return this.coatings.empty() ? null : this.coatings.peek();
      }
   }

   /**
    * Takes the top coating off the stack only; unlike removeCoating, it does not call removeActor.
    */
   com.dravetia.game.indicator.Tile popCoating() {
      if (this.coatings == null) {
         return null;
      } else {
         return this.coatings.empty() ? null : this.coatings.pop();
      }
   }

   /**
    * Cleared by animateFalldown when it replays pendingMoves, and set again on the owner by an
    * ENABLE_UPDATE_TARGET_POSITION step.
    */
   protected boolean settled;

   /**
    * Uses instanceof, so subclasses of the five listed coating classes also count, unlike
    * getCoatingOfClass, which needs the exact class.
    */
   public boolean hasSpecialCoating() {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile coating = iterator.next();
            if (coating instanceof com.dravetia.game.indicator.ChainTile || coating instanceof com.dravetia.game.indicator.FireTile || coating instanceof com.dravetia.game.indicator.FlashTile || coating instanceof com.dravetia.game.indicator.TimeBonusIndicator || coating instanceof com.dravetia.game.indicator.ArrowTile) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Positions count from the bottom of the stack, so index 0 is the first coating added; an index
    * at or past the size, or a missing stack, gives null.
    */
   public com.dravetia.game.indicator.Tile getCoating(int index) {
      return this.coatings != null && index < this.coatings.size() ? this.coatings.get(index) : null;
   }

   public int getCoatingCount() {
      return this.coatings != null ? this.coatings.size() : 0;
   }

   /**
    * Empties the stack but keeps the instance, so getCoatings stays non-null afterwards; the
    * coating actors are not removed from the group here.
    */
   public void clearCoatings() {
      if (this.coatings != null) {
         this.coatings.clear();
      }

   }

   /**
    * A null coating is only reported through reportError and nothing is added. Stack.add appends
    * at the top, the same as push, so the new coating becomes the one that peekCoating returns.
    */
   public void addCoating(com.dravetia.game.indicator.Tile coating) {
      if (coating == null) {
         PixelGame.getInstance().reportError("Trying to set null coating.");
      } else {
         if (this.coatings == null) {
            this.coatings = new Stack<>();
         }

         this.coatings.add(coating);
         // As a child actor the coating draws and scales with the tile; it is centred on its own
         // offset inside the group.
         this.addActor(coating);
         coating.setPosition(coating.getOffsetX(), coating.getOffsetY(), Align.center);

         // Every TimeBonusIndicator is moved aside again each time any coating is added while a
         // MultiplierIndicator is present.
         for(int i = 0; i < this.getCoatingCount(); ++i) {
            if (this.getCoating(i) instanceof com.dravetia.game.indicator.TimeBonusIndicator && this.getCoatingOfClass(com.dravetia.game.indicator.MultiplierIndicator.class) != null) {
               ((com.dravetia.game.indicator.TimeBonusIndicator)this.getCoating(i)).moveAside();
            }
         }

      }
   }

   public int getWeight() {
      return this.weight;
   }

   /**
    * Looks at the top coating only and returns false when there is none, unlike
    * hasBreakableCoating, which searches the whole stack.
    */
   public boolean hasExplodingTopCoating() {
      com.dravetia.game.indicator.Tile top = this.peekCoating();
      return top != null ? top.isBreakable() : false;
   }

   /**
    * Turning the flag off only clears it. Turning it on also sends a multiplier coating's value to
    * the score HUD and raises the grid's score factor when a TagIndicator coating is present; both
    * lookups need the exact class.
    */
   public void setActivated(boolean value) {
      this.activated = value;
      if (value) {
         com.dravetia.game.indicator.MultiplierIndicator multiplier = (com.dravetia.game.indicator.MultiplierIndicator)this.getCoatingOfClass(com.dravetia.game.indicator.MultiplierIndicator.class);
         if (multiplier != null) {
            PixelGame.getInstance().getCurrentScreen().getScoreHud().setMultiplier(multiplier.getMultiplier());
         }

         TagIndicator tag = (TagIndicator)this.getCoatingOfClass(TagIndicator.class);
         if (tag != null) {
            int scoreFactor = PixelGame.getInstance().getCurrentScreen().getGrid().getScoreFactor();
            // A score factor of 1 jumps to 10 rather than 11; any other factor gains 10, so 10 becomes 20.
            if (scoreFactor == 1) {
               PixelGame.getInstance().getCurrentScreen().getGrid().setScoreFactor(10);
            } else {
               PixelGame.getInstance().getCurrentScreen().getGrid().setScoreFactor(scoreFactor + 10);
            }
         }
      }

   }

   public boolean isActivated() {
      return this.activated;
   }

   int column;

   public void setColumn(int value) {
      this.column = value;
   }

   public int getColumn() {
      return this.column;
   }

   int row;

   public void setRow(int value) {
      this.row = value;
   }

   public int getRow() {
      return this.row;
   }

   public Tile getTarget() {
      return this.target;
   }

   /**
    * Clears the swap state and the origin only; exploding, falling, coatings and pending moves are
    * left untouched.
    */
   public void reset() {
      this.returning = this.moving = this.arrived = false;
      this.target = null;
      this.originColumn = 0;
      this.originRow = 0;
   }

   /**
    * isIdle ignores the explosion flags, isAvailable ignores moving and returning, and isStill
    * needs all five flags to be clear.
    */
   public boolean isIdle() {
      return !this.arrived && !this.moving && !this.returning;
   }

   public boolean isMoving() {
      return this.moving;
   }

   public boolean isReturning() {
      return this.returning;
   }

   public boolean hasArrived() {
      return this.arrived;
   }

   /**
    * A tile that is still on its way out (moving) counts as available; only an arrived, exploding
    * or exploded tile does not.
    */
   public boolean isAvailable() {
      return !this.arrived && !this.exploding && !this.exploded;
   }

   /**
    * Moves the group to x, y over moveDuration (0.15 s) and records partner as the target. When
    * the move ends, arrived is set, the time is stamped and the grid is asked to update, so
    * callers watch hasArrived instead of getting a callback.
    */
   public void startMoveTo(final float x, float y, Tile partner) {
      this.moving = true;
      this.target = partner;
      Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(x, y, this.moveDuration), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            Tile.this.moving = false;
            Tile.this.arrived = true;
            Tile.this.updateTimestamp();
            PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
         }
      }));
      this.addAction(sequence);
   }

   public void returnToGrid() {
      // Calls while already returning are ignored, so a running return is not restarted. On
      // completion every movement flag and the target are cleared. With no cell there, the tile
      // stays where it is.
      if (!this.returning) {
         this.moving = false;
         this.arrived = false;
         this.returning = true;
         // The destination is the centre of the cell sprite at this tile's current column and row,
         // so setColumn and setRow must already name the slot the tile belongs to.
         final ScalableSprite cell = PixelGame.getInstance().getCurrentScreen().getGrid().getCellSprite(this.getColumn(), this.getRow());
         // moving and arrived were cleared just above, so after this early exit the tile counts as
         // idle.
         if (cell == null) {
            PixelGame.getInstance().reportError("Debug: cell is null for col " + this.getColumn() + " and row " + this.getRow());
            this.returning = false;
            return;
         }

         Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(cell.getX() + cell.getWidth() * 0.5F, cell.getY() + cell.getHeight() * 0.5F, this.moveDuration), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            public void run() {
               Tile.this.moving = false;
               Tile.this.arrived = false;
               Tile.this.returning = false;
               Tile.this.target = null;
               Tile.this.updateTimestamp();
               PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
            }
         }));
         this.addAction(sequence);
      }
   }

   /**
    * False while any of the four motion or explosion flags is set, and also while an IceTile
    * coating of exactly that class is attached.
    */
   public boolean isReadyForAction() {
      return this.moving || this.returning || this.exploding || this.exploded ? false : this.getCoatingOfClass(com.dravetia.game.indicator.IceTile.class) == null;
   }

   public boolean isStill() {
      return !this.moving && !this.arrived && !this.returning && !this.exploding && !this.exploded;
   }

   public void updateTimestamp() {
      this.timestamp = PixelGame.getInstance().getCurrentScreen().getElapsedTime();
   }

   /**
    * Unlike explodeCoatings, the top coating is popped after one onHit even if it is still alive,
    * and the tile itself never explodes here.
    */
   public void removeTopCoating() {
      if (this.coatings != null) {
         com.dravetia.game.indicator.Tile top = this.peekCoating();
         if (top != null) {
            top.onHit();
            this.popCoating();
         }
      }

   }

   /**
    * A breakable top coating absorbs the hit: it gets one onHit, is popped only once isAlive is
    * false, and the tile survives. With no coatings the tile explodes at once. For example, with a
    * stack of breakable B at the bottom and plain P on top, P is hit and popped, B stops the loop,
    * and there is no explosion.
    */
   public void explodeCoatings() {
      if (this.coatings != null) {
         com.dravetia.game.indicator.Tile top = this.peekCoating();
         if (top != null) {
            if (top.isBreakable()) {
               top.onHit();
               if (!top.isAlive()) {
                  this.popCoating();
               }

               return;
            }

            // Strip coatings from the top until a breakable one shields the tile
            while(!this.coatings.empty()) {
               com.dravetia.game.indicator.Tile coating = this.coatings.peek();
               if (coating.isBreakable()) {
                  return;
               }

               coating.onHit();
               this.popCoating();
            }
         }
      }

      this.explode();
   }

   protected void explode() {
      // Interactivity is dropped and exploding set at once; exploded is set and removeAfterDelay
      // runs only when the queued step finishes.
      this.setInteractive(false);
      this.exploding = true;
      // The shrink to zero takes 0.3 s; the ring and star started below run on the grid on their
      // own timing.
      Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.0F, 0.0F, 0.3F), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            Tile.this.exploding = false;
            Tile.this.exploded = true;
            PixelGame.getInstance().getCurrentScreen().getGrid().removeAfterDelay(Tile.this);
         }
      }));
      this.addAction(sequence);
      this.spawnExplosionRing();
      this.spawnExplosionStar();
   }

   /**
    * The ring goes on the grid at z-index 29, centred on getX/getY. It starts at half of size and
    * grows to 1.2 times size over 0.5 s with pow5Out, while fading out over the last 0.3 s, so
    * both branches of the parallel end together at 0.5 s; it then removes itself from its parent.
    */
   protected void spawnExplosionRing() {
      final com.dravetia.graphics.TextureActor ring = new com.dravetia.graphics.TextureActor("explosion_ring");
      PixelGame.getInstance().getCurrentScreen().getGrid().insertAtZIndex(ring, 29);
      ring.setPosition(this.getX(), this.getY(), Align.center);
      ring.setScale(this.size * 0.5F);
      Action ringAnim = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(this.size * 1.2F, this.size * 1.2F, 0.5F, com.badlogic.gdx.math.Interpolation.pow5Out)), com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.2F), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3F))), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            ring.getParent().removeActor(ring);
         }
      }));
      ring.addAction(ringAnim);
   }

   /**
    * The star grows from half of size to twice size over 0.5 s and fades over the final 0.2 s
    * after a 0.3 s delay; it then removes itself from its parent.
    */
   protected void spawnExplosionStar() {
      final com.dravetia.graphics.TextureActor star = new com.dravetia.graphics.TextureActor("explosion_star");
      PixelGame.getInstance().getCurrentScreen().getGrid().insertAtZIndex(star, 29);
      star.setPosition(this.getX(), this.getY(), Align.center);
      star.setScale(this.size * 0.5F);
      Action starAnim = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(this.size * 2.0F, this.size * 2.0F, 0.5F), com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.3F), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2F))), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            star.getParent().removeActor(star);
         }
      }));
      star.addAction(starAnim);
   }

   /**
    * The class is picked from the first character of the code. Subtracting 48, the character code
    * of '0', from the second character gives the number, so "S3" builds Stone(3, "S3"). "J0" is
    * the only code compared whole; it gives a marked ColorJewel of number 0, and every other J
    * code is unmarked. K and Y codes do not read the second character, and an unknown first
    * character gives null.
    */
   public static Tile createTile(String typeCode) {
      if (typeCode.equals("J0")) {
         ColorJewel jewel = new ColorJewel(0, typeCode);
         jewel.setMarked(true);
         return jewel;
      } else if (typeCode.charAt(0) == 'J') {
         int num = typeCode.charAt(1) - 48;
         ColorJewel jewel = new ColorJewel(num, typeCode);
         jewel.setMarked(false);
         return jewel;
      } else if (typeCode.charAt(0) == 'S') {
         int num = typeCode.charAt(1) - 48;
         return new Stone(num, typeCode);
      } else if (typeCode.charAt(0) == 's') {
         int num = typeCode.charAt(1) - 48;
         return new CloneableStone(num, typeCode);
      } else if (typeCode.charAt(0) == 'K') {
         return new Joker(typeCode);
      } else if (typeCode.charAt(0) == 'Y') {
         return new Key(typeCode);
      } else {
         return null;
      }
   }

   /**
    * Builds a coating through the indicator factory with this tile as the second argument. Only a
    * non-null result is attached, but the result is returned either way, so callers must handle
    * null.
    */
   public com.dravetia.game.indicator.Tile addCoatingByCode(String typeCode) {
      com.dravetia.game.indicator.Tile tile = com.dravetia.game.indicator.Tile.create(typeCode, this);
      if (tile != null) {
         this.addCoating(tile);
      }

      return tile;
   }

   /**
    * Duration grows linearly with the distance in pixels over the board's height: 0 gives 0.2 s,
    * and a fall over the whole board height gives 1.0 s.
    */
   protected float scaleDuration(float distance) {
      float normalized = distance / PixelGame.getInstance().getCurrentScreen().getGrid().getAreaHeight();
      return 0.8F * normalized + 0.2F;
   }

   /**
    * Stops and forgets the sequence started by the last animateFalldown, so that a new fall does
    * not run alongside the old one.
    */
   public void detachSequence() {
      this.removeAction(this.currentSequence);
      this.currentSequence = null;
   }

   /**
    * Handle on the running fall sequence so that detachSequence can cancel it before the next fall
    * starts.
    */
   Action currentSequence;

   /**
    * Builds one sequence from the queued pendingMoves plus a final FALL to targetX, targetY, or a
    * single drop when nothing is queued. Calling it while the tile is unsettled only reports an
    * error; the old sequence is still removed and replaced. The queue stays as it is after this
    * call, and clearPendingMoves drops it.
    */
   public void animateFalldown(float targetX, float targetY, float originX, float originY) {
      if (!this.isSettled()) {
         PixelGame.getInstance().reportError("Cannot call new animateFalldown if old sequence is not finished yet.");
      }

      this.detachSequence();
      this.falling = true;
      WeightedSequenceAction sequence = ActionFactory.action(WeightedSequenceAction.class);
      float lastX = this.getX(Align.center);
      float lastY = this.getY(Align.center);
      if (this.pendingMoves != null) {
         this.pendingMoves.add(new Movement(Movement.MovementKind.FALL, targetX, targetY));
         this.settled = false;
         // The total fall distance is shared out over the fall segments
         Iterator<Movement> iterator = this.pendingMoves.iterator();
         float y = lastY;
         float x = lastX;
         float totalDistance = 0.0F;

         while(iterator.hasNext()) {
            Movement move = iterator.next();
            if (move.kind == Movement.MovementKind.FALL) {
               // Each FALL segment adds |dy - dx| measured from the previous point, so a straight
               // drop from y 400 to y 320 adds 80. IMMEDIATE_MOVE points move the reference point
               // but add nothing, so a jump is not timed.
               totalDistance += Math.abs(move.originY - y + x - move.originX);
            }

            if (move.kind == Movement.MovementKind.FALL || move.kind == Movement.MovementKind.IMMEDIATE_MOVE) {
               y = move.originY;
               x = move.originX;
            }
         }

         // The whole fall gets one duration and each FALL segment takes its share of it. A total
         // of half the board height gives 0.8 * 0.5 + 0.2 = 0.6 s, so a quarter of it lasts 0.15 s;
         // IMMEDIATE_MOVE segments take 0 s.
         float duration = this.scaleDuration(totalDistance);

         for(final Movement move : this.pendingMoves) {
            if (move.kind == Movement.MovementKind.FALL || move.kind == Movement.MovementKind.IMMEDIATE_MOVE) {
               float segmentDuration;
               if (move.kind == Movement.MovementKind.FALL) {
                  // The same |dy - dx| measure as above, divided by totalDistance, gives this
                  // segment's share of the whole duration.
                  segmentDuration = Math.abs(lastY - move.originY - lastX + move.originX);
                  float dt = segmentDuration / totalDistance;
                  segmentDuration = dt * duration;
               } else {
                  segmentDuration = 0.0F;
               }

               sequence.addAction(ActionFactory.moveTo(move.originX, move.originY, segmentDuration));
               // Updating lastX and lastY here makes the next segment measure from this point.
               lastX = move.originX;
               lastY = move.originY;
            }

            // Ghost and scissor steps replay GestureListener methods on the owner: SHOW_GHOST to showGhost,
            // HIDE_GHOST to hideGhost, SET_SCISSORS to setScissors, SET_SCISSORS_FOR_GHOST to
            // setGhostScissors and REMOVE_ALL_SCISSORS to removeAllScissors. They go through getOwner(), which
            // transferTo points at the replacement, so they reach whichever tile stands in this
            // one's place.
            if (move.kind == Movement.MovementKind.SHOW_GHOST) {
               final float ghostX = move.originX;
               final float ghostY = move.originY;
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().showGhost(ghostX, ghostY);
                  }
               }));
            }

            if (move.kind == Movement.MovementKind.HIDE_GHOST) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().hideGhost();
                  }
               }));
            }

            if (move.kind == Movement.MovementKind.SET_SCISSORS) {
               // Rectangle takes x, y, width and height, so in scissor steps originX and originY
               // give the corner, and targetX and targetY give the width and height.
               final Rectangle scissor = new Rectangle(move.originX, move.originY, move.targetX, move.targetY);
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().setScissors(scissor);
                  }
               }));
            }

            if (move.kind == Movement.MovementKind.SET_SCISSORS_FOR_GHOST) {
               final Rectangle scissor = new Rectangle(move.originX, move.originY, move.targetX, move.targetY);
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().setGhostScissors(scissor);
                  }
               }));
            }

            if (move.kind == Movement.MovementKind.REMOVE_ALL_SCISSORS) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().removeAllScissors();
                  }
               }));
            }

            // Marks the owner settled partway through the sequence and asks the grid to update,
            // which lets the next animateFalldown on that tile run without an error report.
            if (move.kind == Movement.MovementKind.ENABLE_UPDATE_TARGET_POSITION) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.getOwner().setSettled(true);
                     PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
                  }
               }));
            }

            // In paint shop and slingshot steps, originX and originY are cast to int and used as
            // map coordinates rather than pixel positions.
            if (move.kind == Movement.MovementKind.APPLY_PAINTSHOP_EFFECT) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     // The cell at originX/originY must hold a PaintShop. applyTo may hand back a
                     // different tile, which is then swapped in through replaceTile.
                     PaintShop paint = (PaintShop)PixelGame.getInstance().getCurrentScreen().getGrid().getMapItem((int)move.originX, (int)move.originY).getOverlay();
                     Tile painted = paint.paint(Tile.this);
                     if (painted != Tile.this) {
                        PixelGame.getInstance().getCurrentScreen().getGrid().replaceTile(Tile.this, painted);
                     }

                  }
               }));
            }

            if (move.kind == Movement.MovementKind.ANIMATE_PAINTSHOP) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     // The exact-class test means only plain ColorJewel tiles make the paint shop
                     // bounce.
                     if (Tile.this.getClass() == ColorJewel.class) {
                        ((PaintShop)PixelGame.getInstance().getCurrentScreen().getGrid().getMapItem((int)move.originX, (int)move.originY).getOverlay()).bounce();
                     }

                  }
               }));
            }

            // The Stone test runs while the sequence is being built, so for any other tile these
            // slingshot steps are left out of the sequence entirely.
            if (move.kind == Movement.MovementKind.ANIMATE_SLINGSHOT && this instanceof Stone) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     ((SlingshotCoating)PixelGame.getInstance().getCurrentScreen().getGrid().getMapItem((int)move.originX, (int)move.originY).getUnderlay()).charge();
                  }
               }));
            }

            if (move.kind == Movement.MovementKind.SHOOT_FROM_SLINGSHOT && this instanceof Stone) {
               sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                  public void run() {
                     Tile.this.remove();
                     // The stone leaves the board before the slingshot underlay launches it.
                     PixelGame.getInstance().getCurrentScreen().getGrid().removeItem(Tile.this);
                     ((SlingshotCoating)PixelGame.getInstance().getCurrentScreen().getGrid().getMapItem((int)move.originX, (int)move.originY).getUnderlay()).launch(Tile.this);
                  }
               }));
            }
         }
      } else {
         // With no queue the tile makes one move straight to the target, timed by the vertical
         // distance only.
         sequence.addAction(ActionFactory.moveTo(targetX, targetY, this.scaleDuration(Math.abs(lastY - targetY))));
      }

      // The last step clears falling, stamps the time, asks the grid to update and plays the
      // landing bounce.
      sequence.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            Tile.this.falling = false;
            Tile.this.updateTimestamp();
            PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
            Tile.this.playBounce();
         }
      }));
      // pow2In is set once on the whole weighted sequence, not on each move.
      sequence.setInterpolation(com.badlogic.gdx.math.Interpolation.pow2In);
      this.currentSequence = sequence;
      this.addAction(this.currentSequence);
   }

   /**
    * Clears both the normal and the ghost clip on the image, the glow and every coating, undoing
    * setScissors and setGhostScissors together.
    */
   @Override
   public void removeAllScissors() {
      this.image.setClipArea(null);
      this.image.setShadowClipArea(null);
      if (this.glow != null) {
         this.glow.setClipArea(null);
         this.glow.setShadowClipArea(null);
      }

      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            tile.setScissors(null);
            tile.setGhostScissors(null);
         }
      }

   }

   /**
    * Sets only the normal clip area on the image, the glow and each coating; the ghost clip is
    * left as it is.
    */
   @Override
   public void setScissors(Rectangle scissor) {
      this.image.setClipArea(scissor);
      if (this.glow != null) {
         this.glow.setClipArea(scissor);
      }

      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            tile.setScissors(scissor);
         }
      }

   }

   /**
    * Sets only the shadow, or ghost, clip area; it is the counterpart of setScissors.
    */
   @Override
   public void setGhostScissors(Rectangle scissor) {
      this.image.setShadowClipArea(scissor);
      if (this.glow != null) {
         this.glow.setShadowClipArea(scissor);
      }

      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            tile.setGhostScissors(scissor);
         }
      }

   }

   /**
    * Turns on the shadow copy of the image and glow at offset x, y, and makes every coating
    * visible with the same ghost offset.
    */
   @Override
   public void showGhost(float x, float y) {
      this.image.setShadowEnabled(true);
      this.image.setOffsetX(x);
      this.image.setOffsetY(y);
      if (this.glow != null) {
         this.glow.setShadowEnabled(true);
         this.glow.setOffsetX(x);
         this.glow.setOffsetY(y);
      }

      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            tile.setVisible(true);
            tile.setGhostOffsetX(x);
            tile.setGhostOffsetY(y);
         }
      }

   }

   /**
    * Turns the shadows off and hides every coating outright; the coatings show again only on the
    * next showGhost.
    */
   @Override
   public void hideGhost() {
      this.image.setShadowEnabled(false);
      if (this.glow != null) {
         this.glow.setShadowEnabled(false);
      }

      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            tile.setVisible(false);
         }
      }

   }

   @Override
   public void centerAt(float x, float y) {
      this.setPosition(x, y, Align.center);
   }

   /**
    * Hops up by 5% of the grid cell size over 0.1 s and comes back over another 0.1 s. The start
    * point is read at the time of the call, which is why animateFalldown calls it only after the
    * landing.
    */
   public void playBounce() {
      Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(this.getX(), this.getY() + PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize() * 0.05F, 0.1F, com.badlogic.gdx.math.Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(this.getX(), this.getY(), 0.1F, com.badlogic.gdx.math.Interpolation.pow2In));
      this.addAction(sequence);
   }

   /**
    * Overshoots past the destination and settles back, and does nothing while any action is
    * running. fromX and fromY give only the direction and distance; the tile is not moved to them
    * first. With a move from (0,0) to (100,0), a screen width of 800, a cell size of 80 and a
    * factor of 0.01: speed = 800/50 × 80 × 0.01 = 12.8, so the tile jumps to (112.8, 0) in 0.05 s
    * and then returns to (100, 0) in 0.2 s.
    */
   public void animateSlide(float fromX, float fromY, float x, float y, float factor) {
      if (this.getActions().size == 0) {
         float dx = x - fromX;
         float dy = y - fromY;
         float adx = Math.abs(dx);
         float ady = Math.abs(dy);
         float speed = Gdx.graphics.getWidth() / ((adx + ady) * 0.5F);
         speed *= PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize();
         speed *= factor;
         float factorX = dx / Math.max(adx, ady);
         float factorY = dy / Math.max(adx, ady);
         Action slide = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(factorX * speed + x, factorY * speed + y, 0.05F), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(x, y, 0.2F));
         this.addAction(slide);
      }

   }

   /**
    * Only the vertical distance counts toward the timing. Unlike animateFalldown, it ends without
    * a landing bounce and does not touch settled.
    */
   public void animateDiagonalFall(float targetX, float targetY, float originX, float originY) {
      this.fallingDiagonally = true;
      // A diagonal fall is timed on 1.3 times the distance, so it is slower than a fall. Half the board
      // height takes 0.8 * 0.65 + 0.2 = 0.72 s instead of 0.6 s.
      Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(targetX, targetY, this.scaleDuration(Math.abs(this.getY(Align.center) - targetY) * 1.3F)), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
         public void run() {
            Tile.this.fallingDiagonally = false;
            Tile.this.updateTimestamp();
            PixelGame.getInstance().getCurrentScreen().getGrid().requestUpdate();
         }
      }));
      this.addAction(sequence);
   }

   /**
    * Swings through -25, 20, -15, 10 and -5 degrees before coming back to 0, in six steps of 0.08
    * s each, 0.48 s in all.
    */
   public void shake() {
      float duration = 0.08F;
      Action sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-25.0F, duration, com.badlogic.gdx.math.Interpolation.pow2Out), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(20.0F, duration, com.badlogic.gdx.math.Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-15.0F, duration, com.badlogic.gdx.math.Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(10.0F, duration, com.badlogic.gdx.math.Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-5.0F, duration, com.badlogic.gdx.math.Interpolation.pow2), com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(0.0F, duration, com.badlogic.gdx.math.Interpolation.pow2));
      this.addAction(sequence);
   }

   /**
    * Steps recorded by addPendingMove for the next animateFalldown to replay in order. The list is
    * null until the first step, and clearPendingMoves sets it back to null rather than emptying
    * it.
    */
   ArrayList<Movement> pendingMoves;

   public void addPendingMove(Movement move) {
      if (this.pendingMoves == null) {
         this.pendingMoves = new ArrayList<>();
      }

      this.pendingMoves.add(move);
   }

   public void clearPendingMoves() {
      this.pendingMoves = null;
   }

   /**
    * Duration of both the swap move and the return, set to 0.15 s in the constructor.
    */
   final float moveDuration;

   /**
    * A new tile is interactive and settled, has weight 1, has no coatings, and is its own owner.
    */
   public Tile() {
      this.moveDuration = 0.15F;
      this.moving = false;
      this.returning = false;
      this.arrived = false;
      this.target = null;
      this.exploding = false;
      this.exploded = false;
      this.timestamp = 0.0F;
      this.activated = false;
      this.activationDue = false;
      this.falling = false;
      this.fallingDiagonally = false;
      this.interactive = true;
      this.weight = 1;
      this.coatings = null;
      this.settled = true;
      this.shrinkScale = 0.2F;
      this.fullScale = 1.0F;
      // owner starts as this tile so that queued fall steps act on it until transferTo hands them
      // on.
      this.owner = this;
      this.pendingType = null;
   }

   final float shrinkScale;

   // Puts the given tile in this tile's place and hands over its running actions
   public void transferTo(Tile replacement) {
      // The replacement takes this tile's centre position, its x scale as a uniform scale, and its
      // column and row.
      replacement.setPosition(this.getX(Align.center), this.getY(Align.center), Align.center);
      replacement.setScale(this.getScaleX());
      replacement.setColumn(this.getColumn());
      replacement.setRow(this.getRow());
      // Pointing owner at the replacement redirects the queued animateFalldown runnables, since
      // they all call getOwner().
      this.setOwner(replacement);
      // addActorBefore places the replacement at this tile's spot in the parent's child order, so
      // it draws at the same depth; this tile must still have a parent here.
      this.getParent().addActorBefore(this, replacement);
      // The action array is read before this tile leaves its parent. Each action is then added to
      // the replacement and retargeted to it, so running moves carry on with the replacement.
      com.badlogic.gdx.utils.Array<Action> actions = this.getActions();
      this.getParent().removeActor(this);
      Iterator iter = actions.iterator();

      while(iter.hasNext()) {
         Action action = (Action)iter.next();
         replacement.addAction(action);
         action.setTarget(replacement);
      }

   }

   final float fullScale;

   /**
    * The tile that queued fall steps act on.
    */
   private Tile owner;

   /**
    * A coating code for applyPendingSpecial to add, or "K" to swap in a Joker; null means nothing
    * is pending.
    */
   private String pendingType;

   public void applyPendingSpecial() {
      if (this.pendingType != null) {
         // Re-roll the special while the tile already carries it, giving up after a few tries
         int count;
         // Each re-roll picks "F", "Lh" or "Lv" with about equal chance, since the floor of random
         // × 2.999 is 0, 1 or 2. count starts at 10 and drops after each re-roll that does not
         // give up; the pass on which count has reached 0 gives up, so at most ten re-rolled codes
         // are tried before the special is dropped.
         for(count = 10; this.findCoatingByType(this.pendingType) != null; count = count - 1) {
            switch ((int)Math.floor(Math.random() * 2.999000072479248D)) {
            case 0:
               this.pendingType = "F";
               break;
            case 1:
               this.pendingType = "Lh";
               break;
            case 2:
               this.pendingType = "Lv";
            }

            if (count == 0) {
               this.pendingType = null;
               return;
            }
         }

         // "K" is not a coating: a Joker with z-order 30 is put on layer 30 at this tile's column
         // and row and swapped in through replaceTile.
         if (this.pendingType.equals("K")) {
            Joker joker = new Joker("K");
            joker.setPosition(this.getX(), this.getY(), Align.center);
            joker.setZOrder(30);
            PixelGame.getInstance().getCurrentScreen().getGrid().insertAtZIndex(joker, 30);
            joker.setColumn(this.getColumn());
            joker.setRow(this.getRow());
            joker.setScale(this.size);
            // This tile is scheduled for removal, and the grid puts the joker in its place.
            PixelGame.getInstance().getCurrentScreen().getGrid().removeAfterDelay(this);
            PixelGame.getInstance().getCurrentScreen().getGrid().replaceTile(this, joker);
         } else {
            // The coating pops in: it starts at scale 0, overshoots to 1.5 over 0.3 s, then
            // bounces back to 1 over 0.5 s.
            com.dravetia.game.indicator.Tile coating = this.addCoatingByCode(this.pendingType);
            coating.setScale(0.0F, 0.0F);
            coating.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.5F, 1.5F, 0.3F), com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0F, 1.0F, 0.5F, com.badlogic.gdx.math.Interpolation.bounceOut)));
         }
      }

      // pendingType is cleared on every path that reaches this line, so a special is applied only
      // once.
      this.pendingType = null;
   }

   /**
    * Returns the first coating, counting from the bottom, whose key equals type exactly; it is the
    * same lookup as getCoatingByType.
    */
   private com.dravetia.game.indicator.Tile findCoatingByType(String type) {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile coating = iterator.next();
            if (coating.getKey().equals(type)) {
               return coating;
            }
         }
      }

      return null;
   }

   public boolean isEnabled() {
      return true;
   }

   public float getSpriteWidth() {
      return this.image.getWidth();
   }

   /**
    * Pops the tile in from 30% of size: it grows back to size while rising 0.8 of a cell above its
    * start over 0.2 s, then follows the curve that PathActions.buildCurve builds from that high
    * point to x, y.
    */
   public void animateBounceTo(float x, float y) {
      this.setScale(this.size * 0.3F);
      float startX = this.getX();
      float startY = this.getY();
      float hillHeight = startY + PixelGame.getInstance().getCurrentScreen().getGrid().getCellSize() * 0.8F;
      Action path = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(this.size, this.size, 0.2F), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(startX, hillHeight, 0.2F, com.badlogic.gdx.math.Interpolation.exp5In)), PathActions.buildCurve(startX, hillHeight, x, y, 3.0F, 0.5F));
      this.addAction(path);
   }

   /**
    * Adds the swing path from the current position; no flags are touched and no grid update is
    * requested.
    */
   public void animateTo(float x, float y) {
      this.addAction(PathActions.buildSwingMove(this.getX(), this.getY(), x, y));
   }

   /**
    * Compares getClass() by identity, so a subclass of cls does not match; the search runs from
    * the bottom, so the lowest match wins.
    */
   public com.dravetia.game.indicator.Tile getCoatingOfClass(Class cls) {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (tile.getClass() == cls) {
               return tile;
            }
         }
      }

      return null;
   }

   /**
    * Exact key match, searched from the bottom, so with duplicates the lowest coating wins.
    */
   public com.dravetia.game.indicator.Tile getCoatingByType(String typeCode) {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (tile.getKey().equals(typeCode)) {
               return tile;
            }
         }
      }

      return null;
   }

   /**
    * Matches on the key's first character only, so 'L' finds either "Lh" or "Lv", whichever is
    * lower in the stack.
    */
   public com.dravetia.game.indicator.Tile getCoatingByChar(char theChar) {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (tile.getKey().charAt(0) == theChar) {
               return tile;
            }
         }
      }

      return null;
   }

   public void removeCoating(com.dravetia.game.indicator.Tile coating) {
      if (this.coatings != null) {
         // Stack.search gives a 1-based distance from the top, or -1 when the coating is absent,
         // and size minus that distance is the Vector index. With three coatings, the top one has
         // a search result of 1 and an index of 2.
         int index = this.coatings.search(coating);
         if (index >= 0) {
            this.coatings.remove(this.coatings.size() - index);
            // Unlike popCoating, this also detaches the coating actor from the group.
            this.removeActor(coating);
         }
      }

   }

   /**
    * Returns the first coating, counting from the bottom, that implements InputListener, or null.
    */
   public InputListener getInputListener() {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (tile instanceof InputListener) {
               return (InputListener)tile;
            }
         }
      }

      return null;
   }

   /**
    * Searches the whole stack, unlike hasExplodingTopCoating, which looks at the top only.
    */
   public boolean hasBreakableCoating() {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (tile.isBreakable()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns the first coating, counting from the bottom, whose isInteractive is false.
    */
   public com.dravetia.game.indicator.Tile getFirstNonInteractiveCoating() {
      if (this.coatings != null) {
         Iterator<com.dravetia.game.indicator.Tile> iterator = this.coatings.iterator();

         while(iterator.hasNext()) {
            com.dravetia.game.indicator.Tile tile = iterator.next();
            if (!tile.isInteractive()) {
               return tile;
            }
         }
      }

      return null;
   }

   /**
    * Returns the field itself, so it is null before any coating has been added, and changes made
    * to it change this tile's coatings.
    */
   public Stack<com.dravetia.game.indicator.Tile> getCoatings() {
      return this.coatings;
   }
}
