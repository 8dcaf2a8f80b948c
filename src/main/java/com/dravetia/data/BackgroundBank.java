/*
 * Creates eleven sprite assets once, in the constructor, and keeps them in public fields: five
 * backgrounds and six world icons. Only backgroundMain is built with true as its second
 * constructor argument. getBackground turns a level's background number into one of the five
 * backgrounds.
 */
package com.dravetia.data;

public class BackgroundBank {
	
	public SpriteAsset backgroundMain;
	public SpriteAsset background1;
	public SpriteAsset background2;
	public SpriteAsset background3;
	public SpriteAsset background4;
	
	public SpriteAsset worldIcon1;
	public SpriteAsset worldIcon2;
	public SpriteAsset worldIcon3;
	public SpriteAsset worldIcon4;
	public SpriteAsset worldIcon5;
	public SpriteAsset worldIcon6;
	
	public BackgroundBank() {
		// background0.jpg is the fallback that getBackground returns for every index outside 1 to
		// 4.
		backgroundMain = new SpriteAsset("background0.jpg", true);
		background1 = new SpriteAsset("background1.jpg", false);
		background2 = new SpriteAsset("background2.jpg", false);
		background3 = new SpriteAsset("background3.jpg", false);
		background4 = new SpriteAsset("background4.jpg", false);
		
		worldIcon1 = new SpriteAsset("icon_world1_generic.jpg", false);
		worldIcon2 = new SpriteAsset("icon_world2_generic.jpg", false);
		worldIcon3 = new SpriteAsset("icon_world3_generic.jpg", false);
		worldIcon4 = new SpriteAsset("icon_world4_generic.jpg", false);
		worldIcon5 = new SpriteAsset("icon_world5_generic.jpg", false);
		worldIcon6 = new SpriteAsset("icon_world6_generic.jpg", false);
	}
	
	/**
	 * Indexes 1 to 4 select the numbered backgrounds. Any other value, including 0 and negatives,
	 * falls back to backgroundMain.
	 */
	public SpriteAsset getBackground(int index) {
		switch (index) {
			case 1: return background1;
			case 2: return background2;
			case 3: return background3;
			case 4: return background4;
			default: return backgroundMain;
		}
	}
}
