/*
 * Scrolls a row of equally spaced pages horizontally, with 1-based page numbers. scrollOffset is
 * the single scroll position: each act moves the content group by it and culls to one page-wide
 * window. Stage gestures change it in two ways: pan edits it directly, and fling calls
 * scrollToPage, which sets targetOffset, the speed and notifies the listener. While no pan is
 * active, act eases scrollOffset toward targetOffset.
 */
package com.dravetia.graphics;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

public class PagedScroller extends Group {
	PageListener listener;
	private float scrollOffset = 0;
	private int scrollDirection = 0; //1 forward, -1 back
	private float targetOffset = 0;
	/**
	 * Offsets advance in pixels per second of delta, starting at 2.5 screen widths per second.
	 */
	private float baseSpeed = Gdx.app.getGraphics().getWidth() * 2.5f;
	private float currentSpeed = baseSpeed;
	private int currentPage = 1;
	private float anchorOffset = 0;
	private float pageScale = 1; //scale to be used on pages
	private float dragThreshold = Gdx.app.getGraphics().getWidth() * .2f; //how far past either end the content can be dragged
	private Rectangle cullingArea = new Rectangle();
	private Group content = new Group(); //container for pages
	private float pageWidth;
	private float pageHeight;
	float positionY;
	private com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener gestureListener;

	public PagedScroller (Stage stage, float positionY, float pageHeight) {
		this.addActor(content);
		pageWidth = Gdx.app.getGraphics().getWidth();
		this.pageHeight = pageHeight;
		this.positionY = positionY;

		gestureListener = new com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener() {

			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				if (listener != null) {
					Actor target = event.getTarget();
					listener.onPageTouched(target);
				}
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// The bound is checked before deltaX is subtracted, so a single pan event can
				// carry the offset past dragThreshold.
				if (PagedScroller.this.scrollOffset < -dragThreshold) {
					return;
				}
				// The last page starts at (count - 1) * pageWidth * pageScale, so this is
				// dragThreshold beyond that page.
				if (PagedScroller.this.scrollOffset > (((PagedScroller.this.content.getChildren().size - 1) * pageWidth) * pageScale) + dragThreshold) {
					return;
				}
				PagedScroller.this.scrollOffset -= deltaX;
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// The fling starts from targetOffset, the last chosen page, rather than from where
				// the drag left off. For example, with targetOffset = 2 * pageWidth * pageScale
				// the page is 3, and a rightward fling (velocityX > 0) calls scrollToPage(2).
				int page = Math.round(targetOffset / (pageWidth * pageScale)) + 1;
				if (velocityX > 0) {
					scrollToPage(--page);
				} else {
					scrollToPage(++page);
				}
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {

			}
		};

		// The listener is attached to the stage rather than to this group, so gestures over other
		// actors on the stage also drive this scroller.
		stage.addListener(gestureListener);
	}


	public void setListener (PageListener listener) {
		this.listener = listener;
	}

	public void layoutPage(Actor page){

		// Each page is centered in the slot numbered by the current child count, so pages must be
		// added in order. For pageWidth 1000, a page 800 wide, two existing pages and scale 1, x =
		// 100 + 2000 = 2100.
		page.setX((pageWidth-page.getWidth())*.5f + (content.getChildren().size * pageWidth * pageScale));
		page.setY(0);
		content.addActor(page);
	}

	public int getCurrentPage () {
		// The offset is rounded to the nearest page and clamped to 1..count. With no pages, the
		// first branch returns 0.
		int page = Math.round(scrollOffset / (pageWidth * pageScale)) + 1;
		if (page > content.getChildren().size) {
			return content.getChildren().size;
		} else if (page < 1) {
			return 1;
		}
		return page;
	}

	public int getPageCount () {
		return content.getChildren().size;
	}

	public void scrollToPage(int page){
		int index = page - 1;
		if (index < 0) {
			index = 0;
		}
		// The requested page is clamped first to the low end and then to the high end, so
		// out-of-range requests land on the first or last page.
		if (index > getPageCount() - 1) {
			index = getPageCount() - 1;
		}

		targetOffset =  index * pageWidth * pageScale;
		if (scrollOffset < targetOffset) {
			scrollDirection = 1;
		} else {
			scrollDirection = -1;
		}

		// The listener hears about the clamped page at once, before the animation begins.
		if (listener != null) {
			listener.onPageChanged(index + 1);
		}

		//if we have a large jump between pages, speed up scroller
		float distance = Math.abs(currentPage - page);
		// The distance uses the unclamped request. A jump from page 1 to 4 gives 3 * baseSpeed,
		// and a zero distance still gives baseSpeed, so the speed never drops to zero.
		distance = (distance == 0) ? 1 : distance;
		currentSpeed = baseSpeed * distance;
	}

	/**
	 * Jumps with no animation, no clamping and no listener call.
	 */
	public void setCurrentPage (int page) {
		currentPage = page;
		scrollOffset = (currentPage-1) * pageWidth * pageScale;
		targetOffset = scrollOffset;
	}

	private void animateScroll (float delta) {
		if (scrollOffset == targetOffset) {
			return;
		}
		// Within 20% of a page width of the target, speed scales with the remaining distance, with
		// a floor of 0.1. For pageWidth 1000, 100 px left gives 0.5 and 5 px left gives 0.1.
		float easing = 1;
		float easingRange = pageWidth * .2f;
		if (Math.abs(scrollOffset - targetOffset) < easingRange) {
			easing = Math.abs(scrollOffset - targetOffset) / easingRange;
			if (easing < 0.1f) {
				easing = 0.1f;
			}
		}

		if (scrollOffset < targetOffset) {
			scrollOffset += (currentSpeed * easing) * delta;
			// An overshoot snaps to the target, and currentPage is only refreshed on arrival.
			if (scrollOffset > targetOffset) {
				scrollOffset = targetOffset;
				currentPage = getCurrentPage();
			}
		} else if (scrollOffset > targetOffset) {
			scrollOffset -= (currentSpeed * easing) * delta;
			if (scrollOffset < targetOffset) {
				scrollOffset = targetOffset;
				currentPage = getCurrentPage();
			}
		}
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		content.setX(-scrollOffset);
		// The culling rectangle is in content coordinates, so it covers the one page-wide window
		// now visible.
		cullingArea.set(-content.getX(), content.getY(), pageWidth, pageHeight);
		content.setCullingArea(cullingArea);

		// While a pan is active, the offset follows the finger. After a pan with no fling,
		// targetOffset is unchanged, so the content eases back to the previous page.
		if (gestureListener.getGestureDetector().isPanning()) {

		} else if (scrollOffset != targetOffset){
			animateScroll(delta);
		}
	}

	/**
	 * layoutPage reads pageScale as each page is added, so pages added before a change keep the
	 * old spacing.
	 */
	public void setPageScale (float pageScale) {
		this.pageScale = pageScale;
	}
}
