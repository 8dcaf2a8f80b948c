/*
 * Turns a game board into a level editor: each touch applies the palette's current kind and code
 * to one cell, serializes the whole grid into comma-separated sections, stores that text as the
 * current level's override, reloads the level and rebuilds the board. Building also ticks every
 * underlay whose class is exactly Blocker, shows uncoloured ColorJewels as small coloured tiles
 * and adds semi-transparent key and chest markers whose positions come from the level loader.
 * Random activation, dragging, release and per-frame acting are empty overrides, so the board
 * stays still while it is edited. saveLevel writes the same serialized text through LevelSaver.
 */
package com.dravetia.board;

import com.dravetia.app.PixelGame;
import com.dravetia.graphics.TextureActor;
import com.dravetia.data.LevelSaver;
import com.dravetia.data.MapItem;
import com.dravetia.data.ReusablePoint;
import com.dravetia.screen.EditorScreen;
import com.dravetia.app.game.sprite.ScalableSprite;
import com.dravetia.app.game.barrier.Barrier;
import com.dravetia.game.tile.ColorJewel;
import com.dravetia.game.tile.Tile;
import com.dravetia.cell.SmallWall;
import com.dravetia.cell.PaintShop;
import com.dravetia.cell.Wall;
import com.dravetia.cell.Teleport;
import com.dravetia.game.underlay.Block;
import com.dravetia.game.underlay.Blocker;
import com.dravetia.game.underlay.BlockerTile;
import com.dravetia.game.underlay.SlingshotCoating;
import com.badlogic.gdx.utils.Align;

public class BoardLevel extends Board {
  public BoardLevel(boolean restored) {
    super(restored);
  }

  // Applies the selected editor tool to the touched cell, stores the level and rebuilds the board.
  @Override
  public boolean touchDown( int screenX, int screenY, int pointer, int mouseButton) {
    // Screen y grows downward and board y grows upward, so y is flipped against screenHeight.
    float x = screenX - getX();
    float y = screenHeight - screenY - getY();
    // Touches at or below the board's bottom edge (y <= 0) are ignored.
    if (y > 0) {
      ReusablePoint cell = cellAt(x, y);
      applyTool(cell.getX(), cell.getY());
      // The serialized text is set as the override for the current level number before loadLevel
      // runs for that same number.
      String data = serializeLevel();
      PixelGame.getInstance().getLevelLoader().setLevelOverride(PixelGame.getInstance().getLevelLoader().getLevelNumber(), data);
      // Old children are removed so build does not add a second set of actors on top of the
      // previous ones.
      clearChildren();
      PixelGame.getInstance().getLevelLoader().loadLevel(PixelGame.getInstance().getLevelLoader().getLevelNumber());
      build();
    }
    // Returning false reports the touch as unhandled, even after an edit.
    return false;
  }

  @Override
  public void build() {
    super.build();
    for (int i = 0; i < columns; ++i)
      for (int j = 0; j < rows; ++j) {
        Block underlay = cells[i][j].getUnderlay();
        if (underlay != null) {
          // getClass is compared rather than instanceof, so subclasses of Blocker are not ticked.
          if (underlay.getClass() == Blocker.class) {
            Blocker blocker = (Blocker) underlay;
            blocker.tick();
          }
        }
      }
    // Markers are added after the board is built, so they come after the cell actors in child
    // order.
    placeMarkers();
  }

  /**
   * Centres the named texture on the cell's position, scales it by the board zoom and makes it 60%
   * opaque.
   */
  private void addMarker(String name, int logicalX, int logicalY) {
    TextureActor image = new TextureActor(name);
    MapItem space = cells[logicalX][logicalY];
    image.setPosition(space.getX(), space.getY(), Align.center);
    addActor(image);
    image.setScale(zoom);
    image.setColor(1f, 1f, 1f, 0.6f);
  }

  private void placeMarkers() {
    int keyColumn = PixelGame.getInstance().getLevelLoader().getKeyColumn();
    int keyRow = PixelGame.getInstance().getLevelLoader().getKeyRow();
    int chestColumn = PixelGame.getInstance().getLevelLoader().getChestColumn();
    int chestRow = PixelGame.getInstance().getLevelLoader().getChestRow();
    // A column of -1 or less means no marker; the row is not checked.
    if (keyColumn > -1) addMarker("key", keyColumn, keyRow);
    if (chestColumn > -1) addMarker("chest1", chestColumn, chestRow);
  }

  @Override
  public void fillJewels() {
    super.fillJewels();
    for (int i = 0; i < columns; ++i)
      for (int j = 0; j < rows; ++j) {
        Tile jewel = cells[i][j].getJewel();
        if (jewel != null) {
          if (jewel.getClass() == ColorJewel.class) {
            ColorJewel cj = (ColorJewel) jewel;
            // A ColorJewel whose original colour is 0 gets colour id 1 and is drawn at 30% scale.
            if (cj.getOriginalColor() == 0) {
              cj.setColorId(1);
              jewel.setScale(0.3f);
            }
          }
        }
      }
  }

  /**
   * Empty, so the editor board never activates a random tile.
   */
  @Override
  protected void activateRandomTile() {

  }

  /**
   * The layer comes from the palette's kind and the item from its resolved code, both read from
   * EditorScreen's board; a null code changes nothing. x and y are used as grid indexes and are
   * not range-checked here.
   */
  public void applyTool(int x, int y) {

    String field = EditorScreen.getInstance().getBoard().getKind();
    String code = EditorScreen.getInstance().getBoard().getResolvedCode();
    if (code == null) return;
    // A jewel gives an empty cell a background sprite, replaces any existing jewel, and removes a
    // Wall, SmallWall, PaintShop or Teleport overlay and a SlingshotCoating underlay.
    if (field == "J") {
      if (cells[x][y].getCell() == null) {
        cells[x][y].setCell(new ScalableSprite("cell_bg_a"));
      }
      cells[x][y].setJewel(null, 0);
      cells[x][y].setJewel(Tile.createTile(code), 0);
      com.dravetia.cell.Cell overlay = cells[x][y].getOverlay();
      if (overlay instanceof Wall || overlay instanceof SmallWall || overlay instanceof PaintShop || overlay instanceof Teleport) {
        cells[x][y].setOverlay(null);
      }
      if (cells[x][y].getUnderlay() instanceof SlingshotCoating) {
        cells[x][y].setUnderlay(null);
      }
    }
    // A fixed overlay gets a J0 jewel if the cell has none; a non-fixed one removes the jewel and,
    // unless hidden, any underlay whose class is not exactly Blocker. A null overlay puts back a
    // J0 jewel when the cell has none.
    if (field == "O") {
      com.dravetia.cell.Cell newCell = com.dravetia.cell.Cell.fromCode(code);
      cells[x][y].setOverlay(newCell);
      if (newCell != null) {
        if (newCell.isFixed()) {
          if (cells[x][y].getJewel() == null)
            cells[x][y].setJewel(Tile.createTile("J0"), 0);
        } else {
          cells[x][y].setJewel(null, 0);
          if (!newCell.isHidden() && cells[x][y].getUnderlay() != null) {
            if (cells[x][y].getUnderlay().getClass() != Blocker.class)
              cells[x][y].setUnderlay(null);
          }
        }
      } else
      if (cells[x][y].getJewel() == null) cells[x][y].setJewel(Tile.createTile("J0"), 0);
    }
    if (field=="U") {
      // A non-null underlay gives an empty cell a background; a BlockerTile adds a J0 jewel when
      // there is none and the overlay is absent or fixed, while a Blocker or SlingshotCoating
      // removes the jewel.
      Block newBlock = Block.fromCode(code);
      com.dravetia.cell.Cell cover = cells[x][y].getOverlay();
      cells[x][y].setUnderlay(newBlock);
      if (newBlock != null) {
        if (cells[x][y].getCell() == null) {
          cells[x][y].setCell(new ScalableSprite("cell_bg_a"));
        }
        if (newBlock.getClass() == BlockerTile.class) {
          if (cells[x][y].getJewel() == null && (cover==null || cover.isFixed())) cells[x][y].setJewel(Tile.createTile("J0"), 0);
        }
        if (newBlock instanceof Blocker || newBlock instanceof SlingshotCoating) {
          if (cells[x][y].getJewel() != null) cells[x][y].setJewel(null, 0);
        }
      }
    }
    // Barrier codes are parsed onto the cell's bottom or right edge.
    if (field == "BB") {
      cells[x][y].setBarrierBottom(Barrier.parse(code));
    }
    if (field == "BR") {
      cells[x][y].setBarrierRight(Barrier.parse(code));
    }
    // Coatings apply only to a cell that has a jewel; the code "null" removes all of them.
    if (field == "C") {
      Tile jewel = cells[x][y].getJewel();
      if (jewel != null) {
        if (!code.equals("null")) {
          // This instance is only used for its class in the check below; addCoatingByCode creates
          // the coating that is stored.
          com.dravetia.game.indicator.Tile coating = com.dravetia.game.indicator.Tile.create(code, jewel);
          int i = 0;
          boolean nonOverride = false;
          // A jewel holds at most one coating of each type.
          while (true) {
            // Coatings are indexed from 0 and the first null ends the list.
            com.dravetia.game.indicator.Tile coatingInJewel = jewel.getCoating(i);
            if (coatingInJewel == null) break;
            if (coatingInJewel.getClass() == coating.getClass()) nonOverride = true;
            ++i;
          }
          if (!nonOverride)
            jewel.addCoatingByCode(code);
        } else {
          jewel.clearCoatings();
        }
      }
    }
    if (field=="CELL") {
      // "null" removes the cell and everything on it, background, jewel, overlay, underlay and
      // both barriers; "add" gives it a background sprite.
      if (code == "null") {
        cells[x][y].setCell(null);
        cells[x][y].setJewel(null, 0);
        cells[x][y].setOverlay(null);
        cells[x][y].setUnderlay(null);
        cells[x][y].setBarrierBottom(null);
        cells[x][y].setBarrierRight(null);
      }
      if (code == "add") cells[x][y].setCell(new ScalableSprite(PixelGame.getInstance().getAtlas().findRegion("cell_bg_a")));
    }
    if (field=="E") {
      // K and C move the key or chest marker to this cell; the position lives on the level loader,
      // not on the cell.
      if (code=="K") {
        PixelGame.getInstance().getLevelLoader().setKeyColumn(x);
        PixelGame.getInstance().getLevelLoader().setKeyRow(y);
      }
      if (code=="C") {
        PixelGame.getInstance().getLevelLoader().setChestColumn(x);
        PixelGame.getInstance().getLevelLoader().setChestRow(y);
      }
    }
  }

  /**
   * One two-character field per cell, column by column with rows inside each column: the underlay
   * code, ".." for a cell with a background but no underlay, or two spaces for no cell. This
   * section is always written. Example: a 2x1 grid whose first cell exists and second does not
   * gives "U:..  ,".
   */
  private String underlaySection() {
    String ps = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        Block bl = cells[j][i].getUnderlay();
        if (bl != null)
          ps += bl.getCode();
        else {
          if (cells[j][i].getCell() != null) {
            ps += "..";
          } else ps += "  ";
        }

      }
    }
    return "U:" + ps + ",";
  }

  /**
   * Overlay fields are three characters wide: a two-character code gets a trailing space and a
   * cell without an overlay gets three spaces.
   */
  private String overlaySection() {
    String bs = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        com.dravetia.cell.Cell cl = cells[j][i].getOverlay();
        if (cl != null) {
          bs += cl.getCode();
          if (cl.getCode().length() == 2) bs += " ";
        } else
          bs += "   ";
      }
    }
    // Blank sections are left out; coatingSection, barrierBottomSection and barrierRightSection do the same.
    if (bs.trim().length() > 0) {
      return "O:" + bs + ",";
    } else return "";
  }

  /**
   * Jewel type codes in the same column-major order, two spaces where there is no jewel.
   */
  private String jewelSection() {
    String ts = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        Tile jw = cells[j][i].getJewel();
        if (jw != null)
          ts += jw.getTypeCode();
        else ts += "  ";
      }
    }
    if (ts.trim().length() > 0)
      return "J:" + ts + ",";
    else
      return "";
  }

  /**
   * Writes coating layer index: each jewel's coating at that index adds its key, other cells two
   * spaces, tagged "C" plus the index, as C0 or C1.
   */
  private String coatingSection(int index) {
    String subs = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        Tile jw = cells[j][i].getJewel();
        String cc = null;
        if (jw != null) {
          com.dravetia.game.indicator.Tile aw = jw.getCoating(index);
          if (aw != null) cc = aw.getKey();
        }
        if (cc == null) cc = "  ";
        subs += cc;
      }
    }
    if (subs.trim().length() > 0) {
      return "C" + index + ":" + subs + ",";
    } else return "";
  }

  // Appends coating layers until the first empty one.
  private String coatingSections() {
    String slice = "";
    String p;
    int i = 0;
    // Example: if no jewel has more than two coatings, C0 and C1 are appended and the blank C2
    // returns "", which adds nothing and ends the loop.
    do {
      slice += (p = coatingSection(i++));
    } while (p.length() > 0);
    return slice;
  }

  /**
   * Bottom-edge barrier ids in column-major order, two spaces where there is none.
   */
  private String barrierBottomSection() {
    String ba = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        Barrier br = cells[j][i].getBarrierBottom();
        if (br != null) ba += br.getId(); else ba += "  ";
      }
    }
    if (ba.trim().length() > 0) {
      return "BB:" + ba + ",";
    } else return "";
  }

  /**
   * Right-edge barrier ids, laid out like barrierBottomSection.
   */
  private String barrierRightSection() {
    String ba = "";
    for (int j = 0; j < columns; j++) {
      for (int i = 0; i < rows; i++) {
        Barrier br = cells[j][i].getBarrierRight();
        if (br != null) ba += br.getId(); else ba += "  ";
      }
    }
    if (ba.trim().length() > 0) {
      return "BR:" + ba + ",";
    } else return "";
  }

  /**
   * Key and chest positions are written as KC/KR and TC/TR pairs only when their column is above
   * -1, the same check placeMarkers uses.
   */
  private String markerSection() {
    int keyColumn = PixelGame.getInstance().getLevelLoader().getKeyColumn();
    int keyRow = PixelGame.getInstance().getLevelLoader().getKeyRow();
    int chestColumn = PixelGame.getInstance().getLevelLoader().getChestColumn();
    int chestRow = PixelGame.getInstance().getLevelLoader().getChestRow();
    String markers = "";
    if (keyColumn > -1) {
      markers += "KC:" + keyColumn + ",";
      markers += "KR:" + keyRow + ",";
    }
    if (chestColumn > -1) {
      markers += "TC:" + chestColumn + ",";
      markers += "TR:" + chestRow + ",";
    }

    return markers;
  }

  // Serializes the edited level into its text form.
  private String serializeLevel() {
    // Sections follow a fixed order, each ending with a comma; e.g. level 3 with a key at column
    // 1, row 2 ends with "KC:1,KR:2,".
    String text = "L:"+PixelGame.getInstance().getLevelLoader().getLevelNumber() + ",";
    text += underlaySection();
    text += overlaySection();
    text += jewelSection();
    text += coatingSections();
    text += barrierBottomSection();
    text += barrierRightSection();
    text += markerSection();

    return text;
  }

  public void saveLevel() {
    // Local levels are saved before this text is saved through LevelSaver.
    PixelGame.getInstance().getLevelLoader().saveLocalLevels();
    String data = serializeLevel();
    // The text is stored under the current level number.
    LevelSaver.getInstance().save(PixelGame.getInstance().getLevelLoader().getLevelNumber(), data);
  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {
    // Drags are not handled; false leaves them unclaimed.
    return false;
  }

  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {
    // Releases are not handled either.
    return false;
  }

  /**
   * Empty, so super.act is never called and the board does nothing per frame.
   */
  @Override
  public void act(float delta) {

  }
}
