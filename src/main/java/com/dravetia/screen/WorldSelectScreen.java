package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.LevelSelectMenu;
import com.dravetia.board.OrderedGroup;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.PageListener;
import com.dravetia.graphics.PagedScroller;
import com.dravetia.graphics.TextureActor;

/**
 * Pages through worlds numbered from 1. Tapping the centred world enters it, or shows the locked-world dialog
 * if it is locked. Tapping another world scrolls to it.
 */
public class WorldSelectScreen extends BaseScreen implements PageListener {
	PagedScroller worldPager;
	LevelSelectMenu lockedDialog;
	int startWorld = 0;
	
	public WorldSelectScreen(int world) {
		super();
		startWorld = world;
	}

	public WorldSelectScreen() {
		// Open on world that player is in
		this(PixelGame.getInstance().getLevelLoader().getWorldNumber());
	}
	
	@Override
	public void show() {
		super.setUpScreen(PixelGame.getInstance().getBackgrounds().backgroundMain.getSprite());

		// Worlds list
		WorldButton first = new WorldButton(1);
		// The first button is built before the pager so its height can size and vertically centre
		// it. It is reused for world 1.
		first.setScale(scale);
		final float h = first.getHeight();
		float offsetY = bottomInset + topInset + (contentHeight - h) * 0.5f;
		
		worldPager = new PagedScroller(stage, offsetY, h);
		worldPager.setListener(this);
		worldPager.setPageScale(0.6f);
		worldPager.setPosition(0, offsetY);
		stage.addActor(worldPager);

		for (int i = 1; i <= PixelGame.getInstance().getLevelLoader().getWorldCount(); i++) {
			WorldButton worldButton;
			if (i == 1) worldButton = first;
			else worldButton = new WorldButton(i);
			worldPager.layoutPage(worldButton);
		}
		// Page indices are compared directly with world numbers in onPageTouched.
		worldPager.setCurrentPage(startWorld);
		
		{
			// Back button
			TextureActor backButton = new TextureActor("button_back");
			backButton.setPosition(backButton.getTexture().getRegionWidth() * scale,
				bottomInset + topInset + backButton.getTexture().getRegionHeight() * scale,
				Align.center);
			stage.addActor(backButton);
			backButton.setScale(scale);
			backButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onBack();
				}
			});
		}
	}
	
	private class WorldButton extends OrderedGroup {
		int worldNumber;
		
		public WorldButton(int world) {
			worldNumber = world;
			// loadWorld(world) runs before getIcon and getWorldName, which take no world
			// argument. Each button built changes the selection, so the last one built is left
			// selected.
			PixelGame.getInstance().getWorldLoader().loadWorld(world);
			
			TextureActor paper = new TextureActor("icon_world_paper");
			float w = paper.getWidth();
			setWidth(w * scale);
			setHeight(w * scale);
			setScale(scale);
			addActor(paper);
			
			paper.setPosition(w*0.5f, w*0.5f, Align.center);
			
			TextureActor icon = new TextureActor(PixelGame.getInstance().getWorldLoader().getIcon());
			addActor(icon);
			icon.setPosition(w*0.5f, w*0.57f, Align.center);
			icon.setScale(1.1f);

			// The lock is shown only when lockable_worlds is on.
			if (PixelGame.getInstance().getGameData().getSettings().lockable_worlds
				&& PixelGame.getInstance().getGameData().isWorldLocked(world)) {
				icon.setColor(1, 1, 1, 0.1f);

				TextureActor padlock = new TextureActor("padlock");
				addActor(padlock);
				padlock.setPosition(w*0.5f, w*0.57f, Align.center);
				padlock.setScale(1.1f);
			}
			
			FontLabel label = new FontLabel(PixelGame.getInstance().getFonts().scoreFont);
			label.setText(PixelGame.getInstance().getWorldLoader().getWorldName());
			label.setPosition(w*0.5f, w*0.1f, Align.center);
			addActor(label);
		}
		
		public int getWorldNumber() {
			return worldNumber;
		}
	}
	
	@Override
	public void onPageChanged(int index) {
	}

	@Override
	public void onPageTouched(Actor target) {
		// If the touched actor is not a WorldButton, its getParent() is tried once; deeper nesting is not
		// searched.
		if (!(target instanceof WorldButton) && target.getParent() != null) {
			target = target.getParent();
		}
		if (target instanceof WorldButton) {
			int worldOnScreen = worldPager.getCurrentPage();
			int buttonClicked = ((WorldButton) target).getWorldNumber();
			System.out.println("Touch on button of world " + buttonClicked + "  World on screen " + worldOnScreen);
			
			if (buttonClicked == worldOnScreen) {
				PixelGame.getInstance().getSounds().clickSound.play();
				System.out.println("Enter world " + buttonClicked);
				if (!PixelGame.getInstance().getGameData().getSettings().lockable_worlds
					|| !PixelGame.getInstance().getGameData().isWorldLocked(buttonClicked)) {
					transitionTo(new LevelPageScreen(buttonClicked));
				}
				else {
					// World is locked: show level select

					lockedDialog = new LevelSelectMenu(
						Gdx.graphics.getWidth(), contentHeight,
						(buttonClicked - 1 - 0) * 100 + 1,
						this, null
					);
					lockedDialog.setOrigin(Align.bottomLeft);
					lockedDialog.setPosition(0, bottomInset + topInset, Align.bottomLeft);
					stage.addActor(lockedDialog);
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
		PixelGame.getInstance().getSounds().clickSound.play();

		// An open dialog is closed first; a second back goes to the main menu.
		if (lockedDialog != null) {
			dismissDialog();
		}
		else {
			// No levels menu shown. Act like back button.
			transitionTo(new MainMenuScreen());
		}
	}

	public void dismissDialog() {
		// Does nothing when no dialog is open.
		if (lockedDialog != null) {
			lockedDialog.remove();
			lockedDialog = null;
		}
	}
}
