package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.g.a.b_2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravetia.app.PixelGame;
import com.dravetia.board.LevelSelectMenu;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.PageListener;
import com.dravetia.graphics.PagedScroller;
import com.dravetia.graphics.TextureActor;

/**
 * Pages through worlds numbered from 1. Tapping the centred world enters it, or shows a level grid
 * if it is locked. Tapping another world scrolls to it.
 */
public class WorldSelectScreen extends BaseScreen implements PageListener {
	PagedScroller worldPager;
	LevelSelectMenu levelGrid;
	int worldIndex = 0;
	
	public WorldSelectScreen(int w) {
		super();
		worldIndex = w;
	}

	public WorldSelectScreen() {
		// Open on world that player is in
		this(PixelGame.getInstance().getStats().getCurrentWorld());
	}
	
	@Override
	public void buildUi() {
		super.loadAtlas(PixelGame.getInstance().getEffects().screenStyle.getValue());

		// Worlds list
		WorldButton first = new WorldButton(1);
		// The first button is built before the pager so its height can size and vertically centre
		// it. It is reused for world 1.
		first.h(scale);
		final float h = first.p();
		float offsetY = bottomInset + topInset + (contentHeight - h) * 0.5f;
		
		worldPager = new PagedScroller(stage, offsetY, h);
		worldPager.setListener(this);
		worldPager.setPageScale(0.6f);
		worldPager.b(0, offsetY);
		stage.b(worldPager);

		for (int i = 1; i <= PixelGame.getInstance().getStats().getWorldCount(); i++) {
			WorldButton worldButton;
			if (i == 1) worldButton = first;
			else worldButton = new WorldButton(i);
			worldPager.layoutPage(worldButton);
		}
		// Page indices are compared directly with world numbers in onPageTouched.
		worldPager.setCurrentPage(worldIndex);
		
		{
			// Back button
			TextureActor backButton = new TextureActor("button_back");
			backButton.a(backButton.S().r() * scale,
				bottomInset + topInset + backButton.S().s() * scale,
				1);
			stage.b(backButton);
			backButton.h(scale);
			backButton.a(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onBack();
				}
			});
		}
	}
	
	private class WorldButton extends OrderedGroup {
		int worldNumber;
		
		public WorldButton(int n) {
			worldNumber = n;
			// selectWorld(n) runs before getWorldIcon and getWorldName, which take no world
			// argument. Each button built changes the selection, so the last one built is left
			// selected.
			PixelGame.getInstance().getPreferences().selectWorld(n);
			
			TextureActor paper = new TextureActor("icon_world_paper");
			float w = paper.o();
			d(w * scale);
			e(w * scale);
			h(scale);
			c(paper);
			
			paper.a(w*0.5f, w*0.5f, 1);
			
			TextureActor icon = new TextureActor(PixelGame.getInstance().getPreferences().getWorldIcon());
			c(icon);
			icon.a(w*0.5f, w*0.57f, 1);
			icon.h(1.1f);

			// The lock is shown only when lockable_worlds is on.
			if (PixelGame.getInstance().getGameData().getSettings().lockable_worlds
				&& PixelGame.getInstance().getGameData().isWorldLocked(n)) {
				icon.b(1, 1, 1, 0.1f);

				TextureActor padlock = new TextureActor("padlock");
				c(padlock);
				padlock.a(w*0.5f, w*0.57f, 1);
				padlock.h(1.1f);
			}
			
			FontLabel label = new FontLabel(PixelGame.getInstance().getAnalytics().labelFont);
			label.setText(PixelGame.getInstance().getPreferences().getWorldName());
			label.setAlignment(w*0.5f, w*0.1f, 1);
			c(label);
		}
		
		public int getWorldNumber() {
			return worldNumber;
		}
	}
	
	@Override
	public void onPageChanged(int index) {
	}

	@Override
	public void onPageTouched(b_2 page) {
		// If the touched actor is not a WorldButton, its h() is tried once; deeper nesting is not
		// searched.
		if (!(page instanceof WorldButton) && page.h() != null) {
			page = page.h();
		}
		if (page instanceof WorldButton) {
			int worldOnScreen = worldPager.getCurrentPage();
			int buttonClicked = ((WorldButton) page).getWorldNumber();
			System.out.println("Touch on button of world " + buttonClicked + "  World on screen " + worldOnScreen);
			
			if (buttonClicked == worldOnScreen) {
				PixelGame.getInstance().getPlayer().clickSound.play();
				System.out.println("Enter world " + buttonClicked);
				if (!PixelGame.getInstance().getGameData().getSettings().lockable_worlds
					|| !PixelGame.getInstance().getGameData().isWorldLocked(buttonClicked)) {
					transitionTo(new LevelPageScreen(buttonClicked));
				}
				else {
					// World is locked: show level select

					levelGrid = new LevelSelectMenu(
						Gdx.b.b(), contentHeight,
						(buttonClicked - 1 - 0) * 100 + 1,
						this, null
					);
					levelGrid.e(12);
					levelGrid.a(0, bottomInset + topInset, 12);
					stage.b(levelGrid);
				}
			}
			
			else {
				// Scroll to clicked page
				worldPager.scrollToPage(buttonClicked);
			}
		}
	}

	// Back button pressed
	@Override
	public void onBack() {
		PixelGame.getInstance().getPlayer().clickSound.play();

		// An open grid is closed first; a second back goes to the main menu.
		if (levelGrid != null) {
			clearLevelGrid();
		}
		else {
			// No levels menu shown. Act like back button.
			transitionTo(new MainMenuScreen());
		}
	}

	public void clearLevelGrid() {
		// Does nothing when no grid is open.
		if (levelGrid != null) {
			levelGrid.a();
			levelGrid = null;
		}
	}
}
