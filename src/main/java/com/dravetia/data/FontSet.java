/*
 * Holds six font assets by use: button, score and big text, some in red or green variants; only
 * the button font passes true to FontAsset.
 */
package com.dravetia.data;

public class FontSet {
	public FontAsset buttonFont = new FontAsset("font_button", true);
	public FontAsset scoreFont = new FontAsset("font_score", false);
	public FontAsset scoreRedFont = new FontAsset("font_score_red", false);
	public FontAsset bigFont = new FontAsset("font_big", false);
	public FontAsset bigRedFont = new FontAsset("font_big_red", false);
	public FontAsset bigGreenFont = new FontAsset("font_big_green", false);
}
