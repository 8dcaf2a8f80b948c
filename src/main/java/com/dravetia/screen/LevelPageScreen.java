/*
 * Builds a paged level picker for one world: five pages, each with a reward header and a 4-by-5
 * grid of level buttons, plus page indicators, a back button and an optional info bubble. The
 * screen registers itself as the PagedScroller's listener, so touches come back through
 * onPageTouched and page changes through onPageChanged. A touched level either starts at once or
 * opens a locked-level dialog held in lockedDialog, which onBack closes before it ever leaves the
 * screen. Page numbers passed to the scroller and indicators are 1-based, while the page-building
 * loop counts from 0.
 */
package com.dravetia.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.app.PixelGame;
import com.dravetia.board.LevelSelectMenu;
import com.dravetia.board.OrderedGroup;
import com.dravetia.cell.Cell;
import com.dravetia.graphics.FontLabel;
import com.dravetia.graphics.PageListener;
import com.dravetia.graphics.PagedScroller;
import com.dravetia.graphics.TextureActor;

import java.util.ArrayList;

public class LevelPageScreen extends BaseScreen implements PageListener {

    /**
     * Created in show; it stays null until then and is read by the indicator and bubble click
     * handlers.
     */
    PagedScroller pageView;
    /**
     * Non-null only while the locked-level dialog is on the stage; dismissDialog clears it again.
     */
    LevelSelectMenu lockedDialog;

    /**
     * One indicator per page, in page order; updateIndicators treats list position k (counted from
     * 1) as page k.
     */
    ArrayList<TextureActor> pageIndicators = new ArrayList<TextureActor>();
    /**
     * Stays null unless show decides to display the bubble, which onPageChanged checks before
     * fading it out.
     */
    TextureActor infoBubble = null;
    /**
     * columns times rows gives the 20 buttons per page; rows also sets how many pages show builds.
     */
    final int columns = 4;
    final int rows = 5;
    /**
     * Fraction of the icon size added on each side of an icon to make one grid cell.
     */
    final float padding = 0.1f;
    /**
     * 1-based world number; world 1 covers levels 1 to 100, world 2 covers levels 101 to 200.
     */
    int world;

    public LevelPageScreen() {
        this(PixelGame.getInstance().getLevelLoader().getWorldNumber());
    }

    public LevelPageScreen(int world) {
        this.world = world;
    }


    @Override
    public void show() {

        setUpScreen( PixelGame.getInstance().getBackgrounds().getBackground( world ).getSprite() );

        float scale = PixelGame.getInstance().getScale();

        float iconSize = PixelGame.getInstance().getAtlas().findRegion("level_icon1").getRegionHeight();
        float headerHeight = PixelGame.getInstance().getAtlas().findRegion("new-items").getRegionHeight();
        // Each cell is the icon plus padding on both sides, e.g. a 100 px icon gives 100 + 0.1 *
        // 100 * 2 = 120.
        float cellSize = iconSize + padding * iconSize * 2;
        float gridHeight = cellSize * rows;

        // The content height must hold the header, the grid and one extra cell-high strip at the
        // bottom for indicators and the back button. For example, a 100 px header, a 600 px grid
        // and a 120 px cell against an 820 px content height give a scale of 1.
        float fitScale = contentHeight / ( headerHeight + gridHeight + cellSize );

        float scaledHeaderHeight = headerHeight * fitScale;
        float scaledGridHeight = gridHeight * fitScale;
        float scaledCellSize = cellSize * fitScale;

        PixelGame.getInstance().getAtlas().findRegion("new-items");

        float pageHeight = scaledGridHeight + scaledHeaderHeight;
        float pageWidth = this.screenWidth;
        // The scroller starts above the bottom strip, the same offset the indicators and back
        // button are centred within.
        float y = bottomInset + topInset + scaledCellSize;
        pageView = new PagedScroller(stage, y, pageHeight);


        pageView.setListener(this);

        pageView.setPosition( 0, y );
        stage.addActor(pageView);

        int userLevel = PixelGame.getInstance().getLevelLoader().getUnlockedLevel();
        // Defaults to page 1 when the unlocked level lies outside this world; in that case
        // setCurrentPage is not called.
        int activePage = 1;

        // Each world holds 100 levels
        if ( userLevel > (world - 1 ) * 100 && userLevel <= world * 100 ) {
            // Maps the unlocked level to its page within the world. For world 2 and level 145:
            // (145 - 1 - 100) / 20 + 1 = 2 + 1 = 3.
            activePage = ( userLevel - 1 - ( world - 1 ) * 100 ) / ( columns * rows ) + 1;
            pageView.setCurrentPage(activePage);
        }

        // Layout page
        float scalePage = Math.min( pageWidth / ( cellSize * columns ), scaledGridHeight / gridHeight );
        float slotSize = cellSize * scalePage;
        // Leftover width and height are split evenly so the grid is centred on the page.
        float leftPadding = ( pageWidth - columns * slotSize ) * 0.5f;
        float topPadding = ( scaledGridHeight - rows * slotSize ) * 0.5f;

        // First level number of this world. It keeps counting across pages, so page 2 starts with
        // the world's 21st level.
        int startingLevel = 1 + ( world - 1 ) * 100;

        // Inside this loop `page` is the local page index 0..rows-1.
        // This builds 5 pages of 20, matching the 100 levels per world.
        for (int page = 0; page < rows; page++ ) {

            OrderedGroup pageGroup = new OrderedGroup();
            pageGroup.setWidth(pageWidth);
            pageGroup.setHeight(pageHeight);

            Actor header = new RewardGroup(page);
            pageGroup.addActor(header);
            header.setPosition(screenWidth * 0.5f, scaledGridHeight + scaledHeaderHeight * 0.5f, Align.center);
            header.setScale(Math.min(screenWidth / header.getWidth(), scaledHeaderHeight / header.getHeight()));

            // Rows run from top to bottom, because y grows upward, so the lowest numbers fill the
            // top row from left to right.
            for (int row = rows - 1; row >= 0; row-- ) {
                for ( int col = 0 ; col < columns; col++ ) {
                    Actor levelButton = new LevelButton(startingLevel);
                    pageGroup.addActor(levelButton);
                    levelButton.setPosition( ( col + 0.5f ) * slotSize + leftPadding, ( row + 0.5f ) * slotSize + topPadding, Align.center);
                    levelButton.setScale(scalePage);
                    startingLevel++;
                }
            }
            pageView.layoutPage(pageGroup);
        }

        // load page indicators

        for ( int i = 0; i < pageView.getPageCount() ; ) {
            TextureActor pageIndicator = new TextureActor("page_indicator1");
            pageIndicator.setScale(scale);
            stage.addActor(pageIndicator);
            float buttonSize = pageIndicator.getTexture().getRegionWidth() * scale;
            pageIndicator.setPosition( Gdx.app.getGraphics().getWidth() / 2 - ( pageView.getPageCount() * buttonSize * 0.5f) + ( i + 0.5f ) * buttonSize , bottomInset + topInset  + ( scaledCellSize * 0.5f), Align.center );
            pageIndicator.setFrameIndex(++i);

            pageIndicator.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The frame index stored on the indicator doubles as its 1-based page number.
                    pageView.scrollToPage( ( (TextureActor) event.getTarget() ).getFrameIndex() );
                }
            });

            pageIndicators.add(pageIndicator);
        }

        // Highlights the page the scroller was set to, or page 1.
        updateIndicators(activePage);

        TextureActor backButton = new TextureActor("button_back");
        // The back button takes the horizontal position of the leftmost grid column, inside the
        // bottom strip.
        backButton.setPosition(leftPadding + slotSize * 0.5f, bottomInset  + topInset +  ( scaledCellSize * 0.5f ), Align.center );
        stage.addActor(backButton);
        // Uses the smaller of the global scale and fitScale, so the button shrinks along with the
        // page on short screens.
        backButton.setScale( Math.min(scale, fitScale) );
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });

        /* Info bubble */

        if ( PixelGame.getInstance().getGameData().getSettings().new_level_info_bubble && ! PixelGame.getInstance().getGameData().isLevelLocked(21) ) {
            infoBubble = new TextureActor("info_bubble");
            float xx = Gdx.graphics.getWidth() * 0.75f;
            float yy = bottomInset + topInset + contentHeight * 0.5f;
            infoBubble.setPosition(xx, yy, Align.center);
            stage.addActor(infoBubble);
            infoBubble.setScale(scale);

            infoBubble.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    pageView.scrollToPage(2);
                }
            });
        }

    }

    /**
     * Only one substitution is tried. If the target is not a LevelButton and getParent() is non-null, that
     * result is tested instead; any other target is ignored.
     */
    @Override
    public void onPageTouched(Actor target) {
    /* Find level */
        if (! (target instanceof LevelButton)) {
            if (target.getParent() != null) {
                target = target.getParent();
            }
        }

        if ( target instanceof LevelButton ) {

            // Touches that do not resolve to a level button make no sound and do nothing.
            PixelGame.getInstance().getSounds().clickSound.play();

            int level = ((LevelButton) target).getLevel();

            // Locked levels open the locked-level dialog; any other level starts right away.
            if (PixelGame.getInstance().getGameData().isLevelLocked(level)) {
                // The dialog fills the full screen width and the content height, and it receives
                // this screen.
                lockedDialog = new LevelSelectMenu( Gdx.graphics.getWidth(), contentHeight, level, null, this );
                lockedDialog.setOrigin(Align.bottomLeft);
                // The dialog covers the whole content area above the insets. It is kept in
                // lockedDialog so onBack closes it before leaving the screen.
                lockedDialog.setPosition(0, bottomInset + topInset, Align.bottomLeft);
                stage.addActor(lockedDialog);
            }
            else {
                startLevel(level);
            }
        }
    }

    /**
     * Loads the level into the shared level loader and then switches to LevelScreen with false.
     * The main menu's resume path passes true after it loads a saved level.
     */
    public void startLevel( int level ) {
        PixelGame.getInstance().getSounds().playNextTrack();
        PixelGame.getInstance().getLevelLoader().loadLevel(level);
        transitionTo(new LevelScreen(false));
    }

    @Override
    public void onPageChanged(int page) {
        // The page is the scroller's 1-based page number, matching the indicator positions.
        updateIndicators( page );

        if ( infoBubble != null ) {
            // Fades the bubble out over a quarter second and then removes it from the stage.
            infoBubble.addAction(Actions.sequence(
                    Actions.fadeOut(0.25f),
                    Actions.run( new Runnable() {
                        @Override
                        public void run() {
                            infoBubble.remove();
                        }
                    } )
            ));
            // show only creates the bubble while this flag is true, so the first page
            // change retires it.
            PixelGame.getInstance().getGameData().getSettings().new_level_info_bubble = false;
        }
    }

    /**
     * Swaps in the highlighted texture for the indicator whose 1-based position equals page. A
     * page outside 1 to the indicator count leaves every indicator plain.
     */
    private void updateIndicators( int page ) {
        int i = 1;
        for (TextureActor actor : pageIndicators) {
            if ( page == i ) {
                actor.setTextureName("page_indicator2");
            }
            else {
                actor.setTextureName("page_indicator1");
            }
            i++;
        };
    }

    @Override
    public void onBack() {
        // A back press closes an open locked dialog first; only when no dialog is open does it
        // return to this world's world-select screen.
        PixelGame.getInstance().getSounds().clickSound.play();
        if ( lockedDialog != null ) {
            dismissDialog();
        }
        else {
            transitionTo( new WorldSelectScreen(world) );
        }
    }

    public void dismissDialog() {
        // Calling this when no dialog is open does nothing.
        if ( lockedDialog != null ) {
            lockedDialog.remove();
            lockedDialog = null;
        }
    }

    /**
     * A square button sized from its icon's region width, with its origin at the centre so the
     * scale set in show shrinks it around that centre.
     */
    private class LevelButton extends OrderedGroup {

        int level;

        public LevelButton( int level ) {

            this.level = level;
            int stars = PixelGame.getInstance().getGameData().getStarsForLevel(level);
            boolean locked = PixelGame.getInstance().getGameData().isLevelLocked(level);
            // Locked gives icon 2; unlocked with no stars gives icon 3; unlocked with stars
            // gives icon 1.
            String icon = "level_icon" + ( locked ? "2": ( stars == 0 ? "3": "1" ) );

            TextureActor levelIcon = new TextureActor(icon);
            addActor(levelIcon);

            float size = levelIcon.getTexture().getRegionWidth();
            float width = size;
            float height = size;

            setWidth(width);
            setHeight(height);

            levelIcon.setPosition( width * 0.5f, width * 0.5f, Align.center);
            setOrigin(width * 0.5f, height * 0.5f);

            // Locked levels show no number, only their icon and stars.
            if ( ! locked ) {
                FontLabel levelNumber = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
                levelNumber.setText(Integer.toString(level));
                levelNumber.setScale(0.8f);
                // The number sits slightly above centre, leaving the lower quarter for the star
                // icon.
                levelNumber.setPosition(size * 0.5f, height * 0.55f, Align.center);
                levelNumber.setOrigin(Align.center);
                addActor(levelNumber);
            }

            if (stars > 0) {
                // The texture name ends in the star count, e.g. two stars give "icon_stars2".
                TextureActor starIcon = new TextureActor("icon_stars" + stars);
                addActor(starIcon);
                starIcon.setPosition( size * 0.5f, size * 0.25f, Align.center );
            }
        }

        public int getLevel() {
            return level;
        }
    }

    private class RewardGroup extends OrderedGroup {

        /**
         * pageIndex is the page index 0..4 from show.
         */
        public RewardGroup( int pageIndex ) {
            // The group takes the size of the "new-items" background, which show then scales to
            // fit the header area.
            TextureActor bg = new TextureActor("new-items");
            addActor(bg);
            float w = bg.getTexture().getRegionWidth();
            float h = bg.getTexture().getRegionHeight();
            setWidth(w);
            setHeight(h);
            bg.setPosition( w * 0.5f , h * 0.5f, Align.center);
            setOrigin( w * 0.5f, h * 0.5f );

            // Used only for its width and height when sizing cell items; it is never added to the
            // group.
            TextureActor jewel = new TextureActor("jewel_green");

            // Selects one theme per page. For world 2 and page index 0: (2 - 1) * 5 + 0 + 1 = 6.
            PixelGame.getInstance().getThemeLoader().loadTheme((world - 1) * 5 + pageIndex + 1);

            ArrayList<String> items = PixelGame.getInstance().getThemeLoader().getThemes();
            int itemCount = items.size();
            if ( itemCount > 0 ) {
                int i = 1;
                for ( String item: items ) {
                    // Each item has the form kind/name with an optional third field. Kind "S" is a
                    // sprite texture name and kind "O" is a cell code.
                    String[] fields = item.split("/");
                    Actor itemActor = null;
                    if ( fields[0].equals("S") ) {
                        TextureActor sprite = new TextureActor(fields[1]);
                        itemActor = sprite;
                        sprite.setScale(0.8f);
                    }
                    if ( fields[0].equals("O") ) {
                        OrderedGroup group = new OrderedGroup();
                        itemActor = group;
                        Cell cell = Cell.fromCode(fields[1]);
                        group.addActor(cell);
                        cell.setScale(0.8f);
                        // Each cell gets a box the size of a jewel and is centred inside it.
                        group.setBounds( cell.getX(), cell.getY(), jewel.getWidth(), jewel.getHeight() );
                        cell.setPosition(jewel.getWidth() * 0.5f, jewel.getHeight() * 0.5f, Align.center );
                    }

                    // The optional third field is a rotation in whole degrees.
                    if ( fields.length >= 3 ) {
                        itemActor.setRotation(Integer.parseInt( fields[2] ));
                    }

                    // Positions are fractions of the header size. Four items sit at x 0.26, 0.42,
                    // 0.58 and 0.74, with the middle two raised to y 0.55. Three items sit at
                    // 0.34, 0.50 and 0.66, with the middle one raised. Two sit at 0.42 and 0.58,
                    // and one is centred; both of these cases use y 0.525. With five or more
                    // items, every item stays at 0.5, 0.5.
                    float posX = 0.5f;
                    float posY = ( itemCount == 4 && ( i == 2 || i == 3 )) ? 0.55f : 0.5f;
                    posY = (itemCount == 3 && i == 2)? 0.55f : posY;
                    posY = (itemCount == 3 && ( i == 1 || i == 3) ) ? 0.5f : posY;
                    posY = ( itemCount == 2 ) ? 0.525f : posY;
                    posY = ( itemCount == 1 ) ? 0.525f : posY;

                    posX = (itemCount == 2) ? ( i == 1 ) ? 0.42f : 0.5f: posX;
                    posX = (itemCount == 2) ? ( i == 2 ) ? 0.58f : posX: posX;
                    posX = (itemCount == 3) ? ( i == 1 ) ? 0.34f: posX : posX;
                    posX = (itemCount == 3) ? ( i == 2 ) ? 0.50f: posX : posX;
                    posX = (itemCount == 3) ? ( i == 3 ) ? 0.66f: posX : posX;

                    posX = (itemCount == 4) ? ( i == 1 )? 0.26f : posX : posX;
                    posX = (itemCount == 4) ? ( i == 2 )? 0.42f : posX: posX;
                    posX = (itemCount == 4) ? ( i == 3 )? 0.58f : posX: posX;
                    posX = (itemCount == 4) ? ( i == 4 )? 0.74f : posX: posX;

                    addActor(itemActor);
                    itemActor.setPosition( posX * getWidth(), posY * getHeight(), Align.center );
                    i++;
                }
            }
            else {
                // When the theme lists no items, its name is shown centred instead.
                FontLabel rewardLabel = new FontLabel(PixelGame.getInstance().getFonts().buttonFont);
                rewardLabel.setText(PixelGame.getInstance().getThemeLoader().getThemeName());
                rewardLabel.setPosition( getWidth() * 0.5f, getHeight() * 0.5f, Align.center );
                addActor(rewardLabel);
            }
        }
    }
}
