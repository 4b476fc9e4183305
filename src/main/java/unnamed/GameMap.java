/*
 * Loads an isometric battle map from resources and draws it each frame. load reads the map file
 * (grid size, layer count, style id, per-cell layer bytes, background colours, optional music
 * name, three action groups and triggers), then the style file that fills the tile sprite table,
 * then the shared object-name list, then allocates per-cell flags; this order matters because
 * loadStyle needs styleId and paint needs everything. paint walks cells from the highest x down
 * and each y upward, stacking tile layers, objects, range markers, the cursor and units, then
 * advances tile animation and the map effect. Other classes read heights and walkability through
 * the public helpers and mark ranges in tileFlags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class GameMap {
	/**
	 * isoX uses half of this (20) as the x step per cell, matching the 20-pixel step in the paint
	 * loops.
	 */
	public static byte tileWidth = 40;      //每個tile的寬
    public static byte TILE_HEIGHT = 20;        //每個tile的高
    public static byte SPRITE_HEIGHT = 32;   //人物sprite的大小
    /**
     * Each stacked layer raises a tile by this many pixels.
     */
    public static byte LAYER_OFFSET = 10;    //每個tile層數的高度
    /**
     * Filled from the map file with exactly 32 colours, each painted as one horizontal band by
     * paintBackdrop.
     */
    public int[] bgColors; //背景顏色
    public String floorLayer;      //地圖檔名
    public byte size;      //地圖大小
    public byte layers;     //地圖層數
    public byte styleId;       //地圖風格
    public StatRowSprite[] mapName;    //地圖素材
    /**
     * One row per cell, indexed size*y+x. Each row holds layers tile bytes (0 or less means empty,
     * otherwise an index into mapName), then the top layer at index layers, then the object index
     * at layers+1 (negative means no object).
     */
    public byte[][] player;      //地圖的tile
    public String[] thingNames;
    /**
     * Image cache parallel to thingNames; entries stay null until paintThing first draws that
     * object.
     */
    public Image[] palette;
    public boolean thingNames2;
    public boolean highlight;
    /**
     * Horizontal half-width of the visible window in cells around the cursor; see isVisible.
     */
    public int game;
    public int viewRangeY;
    /**
     * Frame shown for tileFlags index 5; it advances once per visible cell in paint, wrapping at
     * the sprite's frame-sequence length.
     */
    public int frameIndex;
    public MapEvent[] triggers;
    public MapEffect effectData;
    public CharacterScreen game2;
    public String eventScript;     //背景音樂名稱
    /**
     * Remaining repeat count for effectData: decremented each time the effect's update returns
     * true, with -2 meaning never decrement; at 0 the effect is dropped.
     */
    public int objectLayer;
    public Sprite rangeCursor;
    public Graphics graphics2;
    /**
     * Indexed [y][x][k] in paint. k 0 is drawn with frame 1 and k 1 with frame 2 while the cursor
     * state is 2, k 4 with frame 0 while highlighted in cursor state 1, and k 5 with the cycling
     * frame in any state; values above 0 count as set.
     */
    public short[][][] tileFlags;
    public ActionGroup startEvents;
    public ActionGroup stepEvents;
    public ActionGroup endEvents;
    /**
     * True when the map file name starts with "b"; then paint shows trigger messages for the
     * cursor cell.
     */
    public boolean bossMap;
    public byte animTick;
    public boolean moveRangeVisible;
    public boolean blinkUp;
    /**
     * Bounces between 0 and 10 to bob the cursor image up and down.
     */
    public int blinkOffset;

    public GameMap(CharacterScreen game_in, Graphics graphics_in) {
        this.bgColors = new int[32];
        this.thingNames2 = true;
        this.highlight = false;
        this.eventScript = "";
        // Each range frame is tileWidth by SPRITE_HEIGHT, 40 by 32 pixels.
        this.rangeCursor = new Sprite(GameUtil.loadImage("/images/title/range.png"), GameMap.tileWidth, GameMap.SPRITE_HEIGHT);
        // Example: a 240-pixel-wide screen gives 240 / 20 / 2 + 6 = 12 cells either side of the
        // cursor.
        this.game = GameScreen.screenWidth / (GameMap.tileWidth / 2) / 2 + 6;
        // Example: a 320-pixel-high screen gives 320 / 16 / 2 + 6 = 16 cells.
        this.viewRangeY = GameScreen.screenHeight / (GameMap.SPRITE_HEIGHT / 2) / 2 + 6;
        this.moveRangeVisible = true;
        this.blinkOffset = 0;
        this.game2 = game_in;
        this.graphics2 = graphics_in;
    }

    public final void load(String floorLayer) {
        this.floorLayer = floorLayer;
        // floorLayer must not be empty; substring(0, 1) throws on an empty name.
        this.bossMap = this.floorLayer.substring(0, 1).equals("b");
        this.loadMap();
        this.loadStyle();
        this.loadThings();
        // Allocated after loadMap because size comes from the map file; a fresh array per load
        // leaves no flags from the previous map.
        this.tileFlags = new short[this.size][this.size][6];
        // Example: 4 layers give a camera limit of 4 * 10 + 50 = 90.
        this.game2.cameraLimit = this.layers * GameMap.LAYER_OFFSET + 50;
    }

    public final void playMusic() {
        // An empty name means the map file had no music flag set, so any playing music is stopped
        // instead.
        if(!this.eventScript.equals("")) {
        	GameUtil.playMusic(this.eventScript, -1);
        } else {
            GameUtil.closeMusic();
        }
    }

    //載入地圖資料
    private void loadMap() {
        try {
            Class cls = this.getClass();
            String path = new StringBuffer().append("/file/map/").append(this.floorLayer).toString();
            DataInputStream stream = new DataInputStream(BattleCanvas.openResource(cls, path));
            this.size = stream.readByte();
            this.layers = stream.readByte();
            this.styleId = stream.readByte();
            // Each cell row is layers + 2 bytes: the tile layers plus the top-layer and object
            // bytes.
            this.player = new byte[this.size * this.size][this.layers + 2];
            int i;
            for(i = 0; i < this.player.length; ++i) {
                stream.readFully(this.player[i]);
            }

            for(i = 0; i < this.bgColors.length; ++i) {
                this.bgColors[i] = stream.readInt();
            }

            // The music name is present only when this flag is true.
            if(stream.readBoolean()) {
                this.eventScript = stream.readUTF();
            }

            // The three action groups and the trigger list follow in this order; each constructor
            // consumes its own part of the stream, so the order must match the file.
            this.startEvents = new ActionGroup(stream);
            this.stepEvents = new ActionGroup(stream);
            this.endEvents = new ActionGroup(stream);
            this.triggers = new MapEvent[stream.readByte()];
            for(i = 0; i < this.triggers.length; ++i) {
                this.triggers[i] = new MapEvent(stream);
            }

            // Last field of the file; when false the cursor graphics are not drawn.
            this.thingNames2 = stream.readBoolean();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //載入地圖素材
    private void loadStyle() {
        Class cls = this.getClass();
        String path = new StringBuffer().append("/file/mapstyle/").append(this.styleId).toString();
        //讀檔 (地圖style編號)
        DataInputStream stream = new DataInputStream(BattleCanvas.openResource(cls, path));
        try {
        	//素材種類
            this.mapName = new StatRowSprite[stream.readByte() + 1];
            for(int i = 1; i < this.mapName.length; ++i){
            	//素材Id ---> Terrain
                this.mapName[i] = GameScreen.instance.database.loadMapContent(stream.readInt()).loadTiles();
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //載入地圖物件名稱
    private void loadThings() {
        try {
            Class cls = this.getClass();
            String path = "/file/mapthing";
            DataInputStream stream = new DataInputStream(BattleCanvas.openResource(cls, path));
            // The object count is one byte; palette gets the same length so object indices address
            // both arrays.
            this.thingNames = new String[stream.readByte()];
            for(int i = 0; i < this.thingNames.length; ++i) {
                this.thingNames[i] = stream.readUTF();
            }

            this.palette = new Image[this.thingNames.length];
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //繪製地圖、範圍標示及角色
    public final void paint() {
        // Background first so every later draw covers it.
        this.paintBackdrop(this.game2.graphics);
        int posY = 0;
        // Painter's order: larger x sits higher on screen (toScreenY uses size - x), so it is
        // drawn first and nearer cells overlap it. Example with size 8: cell (7, 0) starts at x
        // 140, y 10 before the camera offset.
        for(int x = this.size - 1; x >= 0; --x) {
            int screenX = isoX(x, 0) + CharacterScreen.cameraX;
            int screenY = this.toScreenY(x, 0, 0) + CharacterScreen.cameraY;
            for(int y = 0; y < this.size; ++y) {
                if(this.isVisible(x, y)) {
                    int index = this.size * y + x;
                    // Draws layers 0 up to the cell's top layer, capped at the map's layer count.
                    for(int layer = 0; layer < Math.min(this.layers, this.getTopLayer(x, y) + 1); ++layer) {
                        if(this.player[index][layer] > 0) {
                            StatRowSprite tile = this.mapName[this.player[index][layer]];
                            // posY ends as the y of the highest tile drawn, so objects, markers
                            // and units placed with it sit on top of the stack.
                            posY = screenY - layer * LAYER_OFFSET - tile.yOffset;
                            ((Layer)tile).setPosition(screenX, posY);
                            ((Sprite)tile).paint(this.graphics2);
                        }
                    }

                    this.paintThing(this.graphics2, x, y, screenX, posY);
                    if(this.tileFlags[y][x][5] > 0) {
                        this.rangeCursor.setFrame(this.frameIndex);
                        ((Layer)this.rangeCursor).setPosition(screenX, posY);
                        this.rangeCursor.paint(this.graphics2);
                    }

                    // Advanced per visible cell rather than per frame, so neighbouring cells show
                    // different frames.
                    this.frameIndex = (this.frameIndex + 1) % this.rangeCursor.getFrameSequenceLength();
                    if(this.highlight && this.game2.cursor.cursorState == 1 && this.tileFlags[y][x][4] > 0) {
                        this.rangeCursor.setFrame(0);
                        ((Layer)this.rangeCursor).setPosition(screenX, posY);
                        this.rangeCursor.paint(this.graphics2);
                    }

                    // The cursor cell is the one where offsetX equals x and maxRange equals y;
                    // there the minRange sprite is drawn, and on boss maps any trigger whose row
                    // and col match shows its message.
                    if(this.thingNames2 && this.highlight && this.game2.cursor.offsetX == x && this.game2.cursor.maxRange == y) {
                        this.game2.cursor.minRange.setPosition(screenX, posY);
                        this.game2.cursor.minRange.paint(this.graphics2);
                        if(this.bossMap) {
                            for(int i = 0; i < this.triggers.length; ++i) {
                                if(x == this.triggers[i].row && y == this.triggers[i].col) {
                                    MenuDraw.drawTextPanel(this.triggers[i].message, 0, true);
                                }
                            }
                        }
                    }

                    if(this.game2.cursor.cursorState == 2) {
                        if(this.moveRangeVisible && this.tileFlags[y][x][0] > 0) {
                            this.rangeCursor.setFrame(1);
                            ((Layer)this.rangeCursor).setPosition(screenX, posY);
                            this.rangeCursor.paint(this.graphics2);
                        }

                        if(this.tileFlags[y][x][1] > 0) {
                            this.rangeCursor.setFrame(2);
                            ((Layer)this.rangeCursor).setPosition(screenX, posY);
                            this.rangeCursor.paint(this.graphics2);
                        }
                    }

                    // Units are drawn after the markers so they appear above them.
                    this.paintUnitsAt(this.game2.canvas, x, y, screenX, posY);
                }

                // Moving to y + 1 adds 20 to x and 10 to y, the same as isoX(x, y + 1) and
                // toScreenY(x, y + 1, 0).
                screenX += 20;
                screenY += 10;
            }
        }

        // After the grid, every unit's own paint and unhidden overlay are drawn once more, on top
        // of all tiles.
        for(int i = 0; i < this.game2.canvas.size(); ++i) {
            BattleCanvas unit = (BattleCanvas)this.game2.canvas.elementAt(i);
            unit.paint(this.graphics2);
            if(!unit.overlayHidden) {
                unit.paintOverlay(this.graphics2);
            }
        }

        // Tile animation and the map effect advance once per paint call.
        this.animateTiles();
        this.updateEffect();
    }

    //只繪製地圖
    public final void paintTerrain(Graphics graphics) {
        // Same traversal as paint but onto the given graphics, drawing only tiles and objects,
        // with no markers, units or animation step.
        this.paintBackdrop(graphics);
        int posY = 0;
        for(int x = this.size - 1; x >= 0; --x) {
            int screenX = isoX(x, 0) + CharacterScreen.cameraX;
            int screenY = this.toScreenY(x, 0, 0) + CharacterScreen.cameraY;
            for(int y = 0; y < this.size; ++y) {
                if(this.isVisible(x, y)) {
                    int index = this.size * y + x;
                    for(int layer = 0; layer < Math.min(this.layers, this.getTopLayer(x, y) + 1); ++layer) {
                        if(this.player[index][layer] > 0) {
                            StatRowSprite tile = this.mapName[this.player[index][layer]];
                            posY = screenY - layer * LAYER_OFFSET - tile.yOffset;
                            ((Layer)tile).setPosition(screenX, posY);
                            ((Sprite)tile).paint(graphics);
                        }
                    }

                    this.paintThing(graphics, x, y, screenX, posY);
                }

                screenX += 20;
                screenY += 10;
            }
        }
    }

    /**
     * Draws each unit at its own map position, visiting cells in paint order so nearer units
     * overlap farther ones; every cell scans the whole unit list.
     */
    public final void paintUnits() {
        for(int x = this.size - 1; x >= 0; --x) {
            for(int y = 0; y < this.size; ++y) {
                for(int i = 0; i < this.game2.canvas.size(); ++i) {
                    BattleCanvas unit = (BattleCanvas)this.game2.canvas.elementAt(i);
                    if((unit.gridX == x) && (unit.gridY == y)) {
                        int posX = unit.getMapX() + CharacterScreen.cameraX;
                        int posY = unit.getMapY() + CharacterScreen.cameraY;
                        unit.draw(this.graphics2, posX, posY);
                        unit.paint(this.graphics2);
                        if(!unit.overlayHidden) {
                            unit.paintOverlay(this.graphics2);
                        }
                    }
                }
            }
        }
    }

    //更新地圖特效 (次數為-2時不遞減)
    private void updateEffect() {
        if(this.effectData != null) {
            // A count of 0 ends the effect before it updates again.
            if(this.objectLayer == 0) {
                this.effectData = null;
                return;
            }

            if((this.effectData.update()) && (this.objectLayer != -2)) {
                --this.objectLayer;
            }
        }
    }

    //是否在游標周圍的可視範圍內
    private boolean isVisible(int x, int y) {
        // The window covers [cursor - game, cursor + game) on x and [cursor - viewRangeY, cursor +
        // viewRangeY) on y, clipped to the grid. Example: cursor x 3, game 12 and size 10 give x
        // from 0 to 9.
        return x >= Math.max(this.game2.cursor.offsetX - this.game, 0) && x < Math.min(this.game2.cursor.offsetX + this.game, this.size)
                && y >= Math.max(this.game2.cursor.maxRange - this.viewRangeY, 0) && y < Math.min(this.game2.cursor.maxRange + this.viewRangeY, this.size);
    }

    private void paintUnitsAt(Vector units, int x, int y, int posX, int posY) {
        int found = 0;
        for(int i = 0; i < units.size(); ++i) {
            BattleCanvas unit = (BattleCanvas)units.elementAt(i);
            if((unit.gridX == x) && (unit.gridY == y)) {
                // Lifts the sprite so its base sits on the tile: a 48-pixel sprite is drawn at
                // posY - (48 - 32 + 11) = posY - 27.
                int unitY = posY - (unit.sprite.getHeight() - GameMap.SPRITE_HEIGHT + 11);
                unit.draw(this.graphics2, posX, unitY);
                found = 1;
            }
        }

        if((this.highlight) && (this.game2.cursor.offsetX == x) && (this.game2.cursor.maxRange == y)) {
            // The cursor is raised 20 more pixels when a unit stands on the cell.
            int offset = (found != 0 ? 20 : 0) + this.blinkOffset;
            // Flipping direction at 10 and at 0 makes the offset run 0, 1 … 10, 9 … 0 across
            // successive calls; starting at 0 with blinkUp false it flips to rising first.
            if(this.blinkOffset == 10) {
                this.blinkUp = !this.blinkUp;
            }
            else if(this.blinkOffset == 0) {
                this.blinkUp = !this.blinkUp;
            }

            if(this.blinkUp) {
                ++this.blinkOffset;
            }
            else {
                --this.blinkOffset;
            }

            if((this.thingNames2) && (this.highlight)) {
                // Drawn 12 pixels right of the cell's x, with its bottom edge offset pixels above
                // posY.
                this.graphics2.drawImage(this.game2.cursor.cursorImage, posX + 12, posY - offset - this.game2.cursor.cursorImage.getHeight(), 0);
            }
        }

    }

    //繪製素材
    private void paintThing(Graphics graphics, int x, int y, int posX, int posY) {
        // A negative object byte means no object in this cell.
        if((this.player[(y * this.size) + x][this.layers + 1]) >= 0)
        {
        	//是否有Image
            if((this.palette[this.player[(y * this.size) + x][this.layers + 1]]) == null)
            {
                // The image is loaded once from /images/mapthing/ plus the object name and kept in
                // palette; a load error is only printed.
                try
                {
                	//建立Image
                    Image image = Image.createImage(new StringBuffer().append("/images/mapthing/").append(this.thingNames[this.player[(y * this.size) + x][this.layers + 1]]).toString());
                    //紀錄
                    this.palette[this.player[(y * this.size) + x][this.layers + 1]] = image;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            //繪製
            posX = posX - (this.palette[this.player[(y * this.size) + x][this.layers + 1]].getWidth() - tileWidth) / 2;
            posY = posY - ((this.palette[this.player[(y * this.size) + x][this.layers + 1]].getHeight() - SPRITE_HEIGHT));
            graphics.drawImage(this.palette[this.player[(y * this.size) + x][this.layers + 1]], posX, posY, 0);
        }
    }

    //該處是否有物件
    private boolean hasThing(int x, int y) {
        if((this.player[(y * this.size) + x][this.layers + 1]) >= 0) {
            return true;
        }

        return false;
    }

    //每4次呼叫推進一次素材動畫
    private void animateTiles() {
        // animTick runs 0, 1, 2, 3 and then resets, so every tile sprite steps one frame every
        // fourth call; index 0 is skipped because it is null.
        if(this.animTick >= 3) {
            this.animTick = 0;
            for(int i = 1; i < this.mapName.length; ++i) {
                ((Sprite)this.mapName[i]).nextFrame();
            }

        } else {
            ++this.animTick;
        }
    }

    //取得該處素材
    public final StatRowSprite getUnitAt(int x, int y, int tileMaxHeight) {
        // Searches downward from layer tileMaxHeight to 0 and returns the first layer whose byte
        // is above 0 and whose mapName entry exists, or null. tileMaxHeight must be below the row
        // length of layers + 2; the parameter y is reused as the layer index.
        StatRowSprite tile = null;
        int index = y * this.size + x;
        y = tileMaxHeight;
        do {
            if(y < 0) {
                break;
            }
            
            if(this.player[index][y] <= 0) {
                --y;
                continue;
            }

            tile = this.mapName[this.player[index][y]];
            if(tile == null) {
                --y;
                continue;
            }

            //取得素材
            break;
        } while(true);

        return tile;
    }

    //繪製背景
    private void paintBackdrop(Graphics graphics) {
        // The + 1 keeps integer division from leaving a gap: a 320-pixel screen gives bands 11
        // high, and 32 of them cover 352 pixels.
        int bandHeight = GameScreen.screenHeight / this.bgColors.length + 1;
        for(int i = 0; i < this.bgColors.length; ++i) {
            graphics.setColor(this.bgColors[i]);
            graphics.fillRect(0, i * bandHeight, GameScreen.screenWidth, bandHeight);
        }
    }

    //將座標轉為螢幕上的x
    public static int isoX(int x, int y) {
        // Example: isoX(3, 2) = 5 * 20 = 100.
        return (x + y) * (GameMap.tileWidth / 2);
    }

    //將座標、高度 -> 螢幕上的y
    public final int toScreenY(int x, int y, int height) {
        // Example with size 8: toScreenY(3, 2, 1) = (8 - 3 + 2) * 10 - 1 * 10 = 60.
        return (size - x + y) * (TILE_HEIGHT / 2) - height * LAYER_OFFSET;
    }

    //取得該位置的tile總數(高)
    public final byte getTopLayer(int row, int col) {
        // row is the x coordinate and col the y coordinate, matching player's size*y+x layout.
        return player[col*size+row][layers]; //取得最上層
    }

    //地圖的實際寬度
    public final int getPixelWidth() {
        return tileWidth * size;
    }

    //地圖的實際高度
    public final int getPixelHeight() {
        // Example: size 8 gives 50 + 20 * 8 = 210 pixels, while getPixelWidth gives 320.
        return 50 + (TILE_HEIGHT) * this.size; 
    }
    
    //清除地圖旗標
    public final void clearFlags() {
        // Resets flags 0 to 4 of every cell to -1 and leaves flag 5; the same length serves both
        // dimensions because the grid is square.
        for(int x = 0; x < this.tileFlags.length; ++x) {
            for(int y = 0; y < this.tileFlags.length; ++y) {
                for(int z = 0; z < 5; ++z) {
                    tileFlags[x][y][z] = -1;
                }
            }
        }
    }

    //是否有素材
    public final boolean hasUnit(int row, int col) {
        boolean result;
        // Coordinates outside the grid return false instead of indexing the arrays.
        if((row >= 0) && (row < this.size) && (col >= 0) && (col < this.size)) {
            byte top = this.getTopLayer(row, col);
            StatRowSprite tile = this.getUnitAt(row, col, top);
            if(tile != null) {
                result = true;
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }

        return result;
    }

    public final boolean isBossTile(int row, int col) {
        // tileFlags is indexed [col][row] here, the same cell as paint's [y][x] when row is x.
        if((this.hasUnit(row, col)) && (this.tileFlags[col][row][4] > 0)) {
            return true;
        }

        return false;
    }

    public final int heightDiff(int col, int row1, int col2, int row2) {
        // Positive when the second cell stands higher: top layers 2 and 5 give 3.
        return this.getTopLayer(col2, row2) - this.getTopLayer(col, row1);
    }

    /**
     * Returns null when the cell has no tile, holds an object, or its tile reports a negative slot
     * count; otherwise the topmost tile.
     */
    public final StatRowSprite getWalkableTile(int col, int row) {
        byte top = this.getTopLayer(col, row);
        StatRowSprite tile = this.getUnitAt(col, row, top);
        if(tile == null) {
            return null;
        }

        if(this.hasThing(col, row)) {
            return null;
        }

        if(tile.getSlotCount() < 0) {
            return null;
        }

        return tile;
    }
}
