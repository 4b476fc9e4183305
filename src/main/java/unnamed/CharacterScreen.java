/*
 * Runs the game's map and battle loop and draws its character menus. A constructor loads the
 * shared sprites and the off-screen banner buffer, then calls init() to build the GameMap and
 * CommandCursor. It then either loads the first map or restores the map, flags, counters and party
 * from a record store. run() then builds one MainMenu or BattleScene per pass, runs it, and
 * afterwards heals the party and clears caches. The drawing helpers paint character cards and the
 * five character panels with the sprites held here. The camera methods turn pixel positions into
 * clamped values in the static cameraX/cameraY and pace frames to about 30 ms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class CharacterScreen
{

    // Cursor / viewport
    public CommandCursor cursor; // cursor position within the battle map
    public GameMap board; // map

    // Camera offsets
    public static int cameraX; // horizontal camera offset
    public static int cameraY; // vertical camera offset
    /**
     * Margin used by every camera clamp; while it is 0 the camera stops exactly at the map's
     * edges.
     */
    public int cameraLimit; // camera clamp margin

    // Menu & display
    public Graphics graphics; // drawing context
    /**
     * Scene for the current pass when the map is not a boss map; run() sets it back to null after
     * the scene returns, so the next pass chooses afresh.
     */
    public BattleScene entries;
    public Vector canvas;
    public Sprite barSprite; // HP/MP bar sprite
    public Sprite attHitSprite; // attack/hit sprite

    // Layout dimensions
    public int panelHeight; // height of menu panels

    public Sprite infoCursor = GameUtil.loadSprite("/images/title/info_cursor.png", 1, 1); // list cursor arrow

    // Canvas
    public GameScreen canvas2;
    public static String uploadStoreName = "uprms";
    public Sprite attDefSprite; // attack/def sprite
    public Image moveIcon = GameUtil.loadImage("/images/title/move.png"); // move icon
    public Sprite battleState = GameUtil.loadSprite("/images/title/command.png", 16, 1); // command icons
    // Digit sprites
    public Sprite whiteNumberSmall = GameUtil.loadSprite("/images/title/white_number_s.png", 10, 1); // small white digits
    /**
     * Like entries, it is set to null after its run() returns.
     */
    public MainMenu battleMenu; // scene used when the map is a boss map
    // Timing
    public long frameTime; // last frame time that overran 30 ms
    /**
     * Its width is the 176-pixel panel width, and its height is one text line plus 8 pixels;
     * MenuDraw.drawScrollingBanner draws into it through bufferGraphics.
     */
    public Image buffer; // scrolling banner off-screen image
    public Graphics bufferGraphics;
    public Sprite statusIcon = GameUtil.loadSprite("/images/title/status.png", 12, 1); // status label icons
    public Sprite moneyBar; // money bar
    public Sprite plusMinusIcon; // +/- modifier icons
    public Sprite elementIcon = GameUtil.loadSprite("/images/title/element.png", 3, 1); // element type icons
    public Sprite noIcon = GameUtil.loadSprite("/images/title/no_icon.png", 3, 1);
    public Sprite standSprite = GameUtil.loadSprite("/images/title/stand.png", 4, 1); // stand marker drawn under a unit

    public PartyData party; // party data
    /**
     * Set by init() to the most recently built screen, before the map and cursor are built, so
     * code reached from those constructors can already use it.
     */
    public static CharacterScreen instance2;
    /**
     * Vertical step between stacked character cards; a card is 67 pixels tall, so 68 leaves a
     * 1-pixel gap. It is also the offset from the card to the panel in runCharacterMenu.
     */
    public int itemSpacing;
    /**
     * Ends the run() loop; the loading constructor sets it when the save cannot be read.
     */
    public boolean quitToTitle;
    /**
     * False only between a successful save load and the first scene that run() builds; that scene
     * calls loadGame() and then sets it back to true.
     */
    public boolean newGame;

    /**
     * Starts a new game: loads the sprites and banner buffer, builds the map and cursor, loads the
     * map named by gamecanvas.firstMapName and creates an empty PartyData.
     */
    public CharacterScreen(GameScreen gamecanvas, Graphics graphics)
    {
        GameUtil.loadSprite("/images/title/white_number_m.png",10,1);
        barSprite=GameUtil.loadSprite("/images/title/bar.png",1,2);
        attDefSprite = GameUtil.loadSprite("/images/title/att_def.png", 2, 1);
        attHitSprite = GameUtil.loadSprite("/images/title/att_hit.png", 2, 1);
        moneyBar = GameUtil.loadSprite("/images/title/money_bar.png", 1, 1);
        plusMinusIcon = GameUtil.loadSprite("/images/title/+-.png", 2, 1);
        canvas = new Vector();
        // The buffer must exist before init(), because init() sets the font on bufferGraphics.
        buffer = Image.createImage(176, GameUtil.fontHeight() + 8);
        bufferGraphics = buffer.getGraphics();
        itemSpacing = 68;
        panelHeight = 98;
        frameTime = 30L;
        newGame = true;
        canvas2 = gamecanvas;
        this.graphics = graphics;
        // init() creates board, so it has to come before board.load below.
        init();
        // The map is loaded before the party is created; in the loading constructor,
        // PartyData.fromBytes is given this screen after the map is already loaded.
        board.load(gamecanvas.firstMapName);
        party = new PartyData();
    }
    /**
     * Restores a saved game from the record store named saveName, after the same resource and map
     * set-up as the new-game constructor.
     */
    public CharacterScreen(GameScreen gamecanvas, Graphics graphics, String saveName)
    {
        GameUtil.loadSprite("/images/title/white_number_m.png",10,1);
        barSprite=GameUtil.loadSprite("/images/title/bar.png",1,2);
        attDefSprite = GameUtil.loadSprite("/images/title/att_def.png", 2, 1);
        attHitSprite = GameUtil.loadSprite("/images/title/att_hit.png", 2, 1);
        moneyBar = GameUtil.loadSprite("/images/title/money_bar.png", 1, 1);
        plusMinusIcon = GameUtil.loadSprite("/images/title/+-.png", 2, 1);
        canvas = new Vector();
        buffer = Image.createImage(176, GameUtil.fontHeight() + 8);
        bufferGraphics = buffer.getGraphics();
        itemSpacing = 68;
        panelHeight = 98;
        frameTime = 30L;
        newGame = true;
        canvas2 = gamecanvas;
        this.graphics = graphics;
        init();
        
        // Records 1 to 4 hold, in order: the map name, the flag table, the counter table
        // and the party.
        RecordStore recordstore = GameUtil.openRecordStore(saveName);
        try
        {
            try
            {
        	// Builds the map name from the record bytes using the platform's default character
        	// encoding.
        	board.load(new String (recordstore.getRecord(1)));
            GameScreen.instance.flagTable = recordstore.getRecord(2);
            GameScreen.instance.counterTable = recordstore.getRecord(3);
            party = new PartyData();
            party.fromBytes(recordstore.getRecord(4),this);
            }
            finally
            {
                // The finally block closes the store whether or not a record read or
                // PartyData.fromBytes threw.
                recordstore.closeRecordStore();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // A save that cannot be read is reported, and run() then ends at once.
            MenuDraw.showMessage(exception.toString());
            quitToTitle = true;
        }
        // newGame is cleared even after a failed read; in that case quitToTitle is already true,
        // so run() never builds a scene that would call loadGame().
        newGame = false;

    }

    /**
     * Shared set-up for both constructors; it relies on bufferGraphics already existing and on
     * GameScreen.instance having a font.
     */
    private void init()
    {
        instance2 = this;
        bufferGraphics.setFont(GameScreen.instance.font);
        // The map and the cursor both get this screen; the cursor also gets the map, so the map is
        // built first.
        board = new GameMap(this, graphics);
        cursor = new CommandCursor(graphics, board, this);

        // Places the money bar at the bottom centre of the screen once; drawMoneyBar() then paints
        // it there, with the digits placed relative to that position.
        moneyBar.setPosition(GameUtil.centerX(moneyBar.getWidth()), GameScreen.screenHeight - moneyBar.getHeight());
    }

    /**
     * Runs one scene per pass until quitToTitle is set; each pass resets the cursor to cell (0,0) on
     * its top layer before choosing the scene.
     */
    public final void run()
    {
        while (!quitToTitle)
        {
            // Each pass starts the cursor at cell (0,0), on the topmost layer of that cell.
            cursor.offsetX = 0;
            cursor.maxRange = 0;
            cursor.layer = board.getTopLayer(cursor.offsetX, cursor.maxRange);
            // board.bossMap, set by the map just loaded, decides whether this pass runs a MainMenu
            // or a BattleScene.
            if(board.bossMap)
            {
            	battleMenu = new MainMenu(this);
                // After a save load, only the first scene restores its state, because newGame is
                // set back to true right away.
                if(!newGame)
                {
                	battleMenu.loadGame();
                	newGame=true;
                }
            }
            else
            {
                entries = new BattleScene(this);
                if(!newGame)
                {
                	entries.loadGame();
                	newGame=true;
                }
            }
            // Music, fade-in and garbage collection run after the scene is built and before it
            // runs.
            board.playMusic();
            MenuDraw.fadeFromBlack(10);
            System.gc();
            // At most one of the two scenes was created in this pass; each is set to null after it
            // returns, so the next pass starts with neither.
            if(battleMenu!=null)
            {
            	battleMenu.run();
            	battleMenu=null;
            }
            else if(entries!=null)
            {
            	entries.run();
            	entries=null;
            }
            // Between scenes, every party member is restored to full HP and MP and its derived
            // values are recalculated.
            for(int i=0;i<party.objects.size();i++)
            {
                BattleCanvas battlecharacter=(BattleCanvas)party.objects.elementAt(i);
                battlecharacter.character.setCurHp(battlecharacter.character.getMaxHp());
                battlecharacter.character.setCurMp(battlecharacter.character.getMaxMp());
                battlecharacter.character.recalculate();
            }
            canvas2.database.clearCaches();
            MenuDraw.fadeToBlack(10);
        }
        // Music is closed only once the loop ends.
        GameUtil.closeMusic();
    }
    /**
     * Draws the card at index centred vertically over the map, with up to two neighbours above and
     * two below, each itemSpacing apart. For example, index 0 in a list of 5 draws cards 0, 1 and
     * 2, with none above. Neighbours outside the list are skipped, but the up and down arrows
     * beside the centred card are always drawn.
     */
    public final void drawCardList(Vector unitList, int index)
    {
        // y of the centred card: the screen position that centres a block itemSpacing tall.
        int itemY = GameUtil.centerY(itemSpacing);
        // The map is painted first, so the cards are drawn on top of it.
        updateFrame();
        drawCharacterCard((BattleCanvas)unitList.elementAt(index), GameScreen.offsetX2, itemY , true);
        for (int i = 1; i < 3; i++)
        {
            if(index - i >= 0)
            {
                drawCharacterCard((BattleCanvas)unitList.elementAt(index - i), GameScreen.offsetX2, itemY - (itemSpacing * i), false);
            }
        }
        for (int i = 1; i < 3; i++)
        {
            if(index + i < unitList.size())
            {
                drawCharacterCard((BattleCanvas)unitList.elementAt(index + i), GameScreen.offsetX2, itemY + (itemSpacing * i), false);
            }
        }
        MenuDraw.drawSoftKeys();
       MenuDraw.drawArrow(0, GameScreen.offsetX2 + 83, itemY - 5);
       MenuDraw.drawArrow(1, GameScreen.offsetX2 + 83, itemY + itemSpacing - 1);
    }

    /**
     * Modal loop showing one character's card and one of five tabbed panels; it returns only on
     * key -7. Left and right change tab and wrap from 0 to 4 and back; up and down move through
     * the list on tabs 2 to 4. Each loop iteration draws a frame, handles at most one key and then
     * pauses 30 ms.
     */
    public final void runCharacterMenu(BattleCanvas battlecharacter)
    {
        int tabIndex = 0; // tabIndex - active panel tab
        int itemIndex = 0; // itemIndex - cursor position inside panel
        int listSize = 0; // listSize - total scrollable items
        // Rows that fit below the 28-pixel panel header; for example, a 14-pixel font gives (98 -
        // 28) / 14 = 5 rows.
        int visibleRows = (panelHeight - 28) / GameUtil.fontHeight(); // visibleRows - rows visible per panel page
        int panelScroll = 0; // panelScroll - first visible row offset
        int topPanel = GameScreen.offsetX2;
        // The panel sits directly under the card, which is drawn at GameScreen.offsetY.
        int panelY = itemSpacing + GameScreen.offsetY;
        do
        {
            updateFrame();
            drawCharacterCard(battlecharacter, GameScreen.offsetX2, GameScreen.offsetY, true);  //选中span
            switch (tabIndex)
            {
                case 0: // Abilities
                    drawAbilityPanel(battlecharacter.character,topPanel,panelY);
                    break;

                case 1: // Status
                    drawPlayerStatus(battlecharacter.character,topPanel,panelY);
                    MenuDraw.drawScrollingBanner(buffer, bufferGraphics, battlecharacter.character.job.label, GameScreen.offsetX2, itemSpacing + GameScreen.offsetY + panelHeight);
                    break;

                case 2: // Equipment
                    drawEquipmentPanel(battlecharacter.character,topPanel,panelY,itemIndex,visibleRows,panelScroll);
                    // Only the list tabs set listSize; on tabs 0 and 1 it keeps the value from the
                    // last list tab shown, or 0.
                    listSize = 6;
                    break;

                case 3: // Talents
                    drawTalentPanel(battlecharacter.character,topPanel,panelY,itemIndex,visibleRows,panelScroll);
                    listSize = battlecharacter.character.learnedSpells.size();
                    break;

                case 4: // Skills
                    drawSkillPanel(battlecharacter.character,topPanel,panelY,itemIndex,visibleRows,panelScroll);
                    listSize = battlecharacter.character.items.size();
                    break;
            }
               MenuDraw.drawArrow(2, topPanel, panelY + 40);
               MenuDraw.drawArrow(3, topPanel + 176 - 10, panelY + 40);
               MenuDraw.drawSoftKeys();
            canvas2.flushGraphics();
            // Only one key is handled per frame, and only when pollKey() reports one.
            if (canvas2.pollKey())
            {
                switch (canvas2.getKeyStates())
                {
                    default:
                        break;

                    case -3: // previous tab
                        // Moving to another tab resets the list cursor and scroll; wrapping from
                        // the first tab to the last does not reset them.
                        if (--tabIndex < 0)
                        {
                            tabIndex = 4;
                        }
                        else
                        {
                            panelScroll = 0;
                            itemIndex = 0;
                        }
                        break;

                    case -4: // next tab
                        if (++tabIndex > 4)
                        {
                            tabIndex = 0;
                        }
                        else
                        {
                            panelScroll = 0;
                            itemIndex = 0;
                        }
                        break;

                    case -7: // close panel
                        return;

                    case -1: // Up
                        // The cursor stops at 0, and the scroll follows it up when it moves above
                        // the first visible row.
                        if (--itemIndex <= 0)
                        {
                            itemIndex = 0;
                        }
                        if (itemIndex < panelScroll)
                        {
                            panelScroll = itemIndex;
                        }
                        // In debug mode, Up on tab 0 levels the character up, and on tab 1 it
                        // raises job.imageName up to a limit of 7.
                        if (GameScreen.debugEnabled)
                        {
                            if (tabIndex == 0) battlecharacter.character.levelUp(false);
                            else if(tabIndex==1)
                            {
                            	battlecharacter.character.job.imageName++;
                        		if(battlecharacter.character.job.imageName>7) battlecharacter.character.job.imageName=7;
                            }
                        }
                        break;
                    case -2: // Down
                        // The cursor stops at listSize - 1, which is -1 when the list is empty.
                        if (++itemIndex >= listSize)
                        {
                            itemIndex = listSize - 1;
                        }
                        // Scrolls so that the cursor becomes the last visible row; for example,
                        // with 5 visible rows and the cursor moving to 5, panelScroll becomes 1
                        // and rows 1 to 5 are shown.
                        if (itemIndex >= panelScroll + visibleRows)
                        {
                            panelScroll = (itemIndex - visibleRows) + 1;
                        }
                        // In debug mode, Down on tab 0 undoes a level-up, and on tab 1 it lowers
                        // job.imageName down to a limit of 1.
                        if (GameScreen.debugEnabled)
                        {
                            if (tabIndex == 0) battlecharacter.character.undoLevelUp();
                            else if(tabIndex==1)
                            {
                            	battlecharacter.character.job.imageName--;
                            	if(battlecharacter.character.job.imageName<1) battlecharacter.character.job.imageName=1;
                            }
                        }
                        break;
                    // In debug mode this adds 99999 money to the party.
                    case 55:
                    	 if (GameScreen.debugEnabled)
                         {
                    		 party.addMoney(99999);
                         }
                    	break;
                    case 49: // Debug - restore HP
                        if (GameScreen.debugEnabled)
                        {
                             battlecharacter.character.setCurHp(battlecharacter.character.getMaxHp());
                        }
                        break;
                    case 51: // Debug - restore MP
                        if (GameScreen.debugEnabled)
                        {
                             battlecharacter.character.setCurMp(battlecharacter.character.getMaxMp());
                        }
                        break;
                    case 57: // Debug - stock up items and equipment
                        if (GameScreen.debugEnabled)
                        {
                        	// Calls addItem and addEquipment with the first byte of each owned
                        	// entry and a count of 50.
                        	for(int i=0;i<party.items.size();i++)
                        	{
                        		byte[] item = (byte[])party.items.elementAt(i);
                        		party.addItem(item[0], (byte)50);
                        	}
                        	for(int i=0;i<party.equipments.size();i++)
                        	{
                        		byte[] equipment = (byte[])party.equipments.elementAt(i);
                        		party.addEquipment(equipment[0], (byte)50);
                        	}
                        }
                        break;
                }
            }
            // Caps the loop at roughly one frame per 30 ms on top of the drawing time.
            GameUtil.pause(30);
        }
        while(true);
    }

    /**
     * Draws a plus icon (frame 0) for positive values and a minus icon (frame 1) with the absolute
     * value for negative ones, with the icon 21 pixels left of the digits; zero draws nothing at
     * all.
     */
    private void drawSignedNumber(int s, int x, int y)
    {
        if(s > 0)
        {
            drawPlusMinus(0, x - 21, y);
           MenuDraw.drawDigits(whiteNumberSmall, s, x, y);
        }
        else if (s < 0)
        {
           drawPlusMinus(1, x - 21, y);
           MenuDraw.drawDigits(whiteNumberSmall, Math.abs(s), x, y);
        }
    }

    /**
     * Panel for tab 0. The header lists the character's recentActions as Hazard icons after the
     * label. Below, four status rows and three element rows each show a base value plus an
     * equipment sum, paired as the code pairs them, and beside each row a signed number from the
     * matching sumAction total.
     */
    private void drawAbilityPanel(CharacterData playercharacter, int x, int y)
    {
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, x, y, 176, panelHeight);
        drawCommandIcon(5, x + 2, y + 4);
        graphics.setColor(68,52,50);
        graphics.drawString("能力", x + 2 + battleState.getWidth(), y + 4, 0);
        // Each Hazard icon is placed one icon width further right, starting just after the label
        // text.
        for (int i = 0; i < playercharacter.recentActions.size(); i++)
        {
            Hazard hazard = (Hazard)playercharacter.recentActions.elementAt(i);
            int strWidth = 2 + battleState.getWidth() + GameUtil.stringWidth("能力");
            hazard.paint(graphics, x + strWidth + (i * Hazard.icon.getWidth()), y + 4);
        }
        drawStatusIcon(0, x + 7, y + 23);
        drawStatusIcon(1, x + 7, y + 36);
        drawStatusIcon(2, x + 7, y + 49);
        drawStatusIcon(3, x + 7, y + 62);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.strength + playercharacter.sumEquipAttack(), x + 49, y + 26);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.magic + playercharacter.sumEquipDefense(), x + 49, y + 39);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.skill  + playercharacter.sumEquipAgility(), x + 49, y + 52);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.speed + playercharacter.sumEquipMagic(), x + 49, y + 63);

        drawElement(0, x + 99, y + 24);
        drawElement(1, x + 99, y + 37);
        drawElement(2, x + 99, y + 50);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.fireResist + playercharacter.sumEquipSkill(), x + 123, y + 27);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.iceResist + playercharacter.sumEquipSpeed(), x + 123, y + 40);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.thunderResist + playercharacter.sumEquipTrait(), x + 123, y + 53);
        // These signed values draw nothing when zero, so a row with no action bonus shows no sign
        // icon.
        drawSignedNumber(playercharacter.sumActionAttack(), x + 78, y + 26);
        drawSignedNumber(playercharacter.sumActionDefense(), x + 78, y + 39);
        drawSignedNumber(playercharacter.sumActionAgility(), x + 78, y + 52);
        drawSignedNumber(playercharacter.sumActionMagic(), x + 78, y + 63);
        drawSignedNumber(playercharacter.sumActionSkill(), x + 159, y + 26);
        drawSignedNumber(playercharacter.sumActionSpeed(), x + 159, y + 39);
        drawSignedNumber(playercharacter.sumActionTrait(), x + 159, y + 52);
    }

    /**
     * Panel for tab 1, showing the character's job values: job.imageName and job.usageCount next
     * to the two level/exp icons, and eight job fields under status icons 4 to 11.
     */
    public final void drawPlayerStatus(CharacterData playercharacter, int i, int y)
    {
        // When BattleCanvas.enableCriticalTargeting() returns true, nothing is drawn, not even the
        // panel frame.
        if(BattleCanvas.enableCriticalTargeting()) return;
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, i, y, 176, panelHeight);
        drawCommandIcon(1, i + 2, y + 4);
        graphics.setColor(0);
        graphics.drawString(playercharacter.job.name, i + 2 + battleState.getWidth(), y + 4, 0);
        drawLevelExp(0, i + 115, y + 10);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.imageName, i + 135, y + 14);
        drawLevelExp(1,  i + 144, y + 10);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.usageCount, i + 164, y + 14);
        drawStatusIcon(4, i + 7, y + 23);
        drawStatusIcon(5, i + 7, y + 36);
        drawStatusIcon(8, i + 7, y + 49);
        drawStatusIcon(9, i + 7, y + 62);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.effectKey2, i + 49, y + 26);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.armor, i + 49, y + 39);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.intellect, i + 49, y + 52);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.charm, i + 49, y + 63);
        drawStatusIcon(6, i + 88, y + 23);
        drawStatusIcon(7, i + 88, y + 36);
        drawStatusIcon(10, i + 88, y + 49);
        drawStatusIcon(11, i + 88, y + 62);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.agility, i + 130, y + 26);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.speed, i + 130, y + 39);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.spirit, i + 130, y + 52);
        MenuDraw.drawDigits(whiteNumberSmall, playercharacter.job.statH, i + 130, y + 63);
    }

    /**
     * Panel for tab 2, showing six fixed equipment slots taken from playercharacter.equipped; this
     * needs at least six elements there, because every slot in the visible range is read with
     * elementAt.
     */
    public final void drawEquipmentPanel(CharacterData playercharacter, int x, int y,  int itemIndex, int visibleRows, int panelScroll)
    {
        int fontHeight = GameUtil.fontHeight();
        String s4 = null;
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, x, y, 176, panelHeight);  // 绘制面板
        drawCommandIcon(6, x + 2, y + 4);  //绘制装备图标
        graphics.setColor(68, 52, 50);
        graphics.drawString("防具", x + 2 + battleState.getWidth(), y + 4, 0);
        int drawnRows = 0;
        for(int row = 0; row < visibleRows; row++) {
            // Rows whose slot falls outside 0 to 5 are skipped, so the slot count is fixed at 6 no
            // matter how many rows fit.
            if(panelScroll + row < 0 || panelScroll + row >= 6) continue;
            Object item = playercharacter.equipped.elementAt(row + panelScroll);
            int textY = y + 24 + (row * fontHeight);
            // The selected row gets a dark fill 2 pixels above the text, with white text on it.
            if(panelScroll + row == itemIndex)
            {
                graphics.setColor(68, 52, 50);
                graphics.fillRect(x + 4, textY - 2, 168, fontHeight);
                graphics.setColor(0xffffff);
            }
            else
            {
                graphics.setColor(68, 52, 50);
            }
            s4 = null;
            // A slot can hold an Item or an ObjectDef; any other non-null object draws nothing and
            // leaves the description null.
            if(item != null)
            {
                if(item instanceof Item)
                {
                    Item equipment = (Item)item;
                    equipment.drawIcon(graphics, x + 7, textY);
                    graphics.drawString(equipment.name, x + 22, textY, 0);
                    s4 = equipment.description;
                }
                else if(item instanceof ObjectDef)
                {
                    ObjectDef rule = (ObjectDef)item;
                    rule.draw(graphics, x + 7, textY);
                    graphics.drawString(rule.label, x + 22, textY, 0);
                    s4 = rule.description;
                }
            }
            else
            {
                // An empty slot shows a "no item carried" label.
                graphics.drawString("未携帶任何物品", x + 22, textY, 0);
            }
            if(panelScroll + row == itemIndex)
            {
                // The selected slot's description scrolls below the panel, or "無" when there is
                // none.
                MenuDraw.drawScrollingBanner(buffer, bufferGraphics, s4 != null ? s4 : "無", GameScreen.offsetX2, y + panelHeight);
            }
        }
        // An up arrow appears when rows are scrolled away above, and a down arrow when slots
        // remain below the last visible row.
        if(panelScroll > 0)
        {
            MenuDraw.drawArrow(0,x + 163,y);
        }
        if(panelScroll + visibleRows < 6)
        {
            MenuDraw.drawArrow(1,x + 163,y + panelHeight - 10);
        }
    }

    // 绘制天赋界面
    private void drawTalentPanel(CharacterData playercharacter, int i, int j, int k, int l,int y)
    {
        // Panel for tab 3. The arguments after x and y are, in order, the selected index, the
        // number of visible rows and the scroll offset. It lists the keys of the StringPair
        // entries in learnedSpells, starting at the scroll offset.
        int fontHeight = GameUtil.fontHeight();
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, i, j, 176, panelHeight);
        drawCommandIcon(7, i + 2, j + 4);
        graphics.setColor(68,52,50);
        graphics.drawString("天賦", i + 2 + battleState.getWidth(), j + 4, 0);
        graphics.setColor(68, 52, 50);
        int row = 0;
        String description;
        for(int i1 = 0; i1 < l; i1++)
        {
            // Indices outside the list are skipped; row counts only the lines actually drawn, and
            // it sets their y positions.
            if(y + i1 < 0 || y + i1 >= playercharacter.learnedSpells.size())
            {
                continue;
            }
            StringPair pair = (StringPair)playercharacter.learnedSpells.elementAt(y + i1);
            graphics.drawString(pair.key,i + 22,j +24 + row * fontHeight,0);
            // The selected entry gets the cursor arrow beside it, and its value is shown in the
            // scrolling banner below the panel.
            if(y + i1 == k)
            {
                // Passing true sets transform 2, Sprite.TRANS_MIRROR, so the arrow is drawn
                // flipped horizontally.
                drawCursor(true, i + 52, j + 24+ (row * fontHeight));
                description = pair.value;
                MenuDraw.drawScrollingBanner(buffer, bufferGraphics, description, i, j + panelHeight);
            }
            row++;
        }

        // If no row was drawn, a "（空）" placeholder is shown and the scroll arrows are not drawn.
        if(row == 0)
        {
            graphics.drawString("（空）", i + 22, j + 24, 0);
            return;
        }
        if(y > 0)
        {
            MenuDraw.drawArrow(0, i + 163, j+ 80);
        }
        if(y + l < playercharacter.learnedSpells.size())
        {
            MenuDraw.drawArrow(1, i + 163, j+ panelHeight);
        }
    }

    // 绘制技能界面
    private void drawSkillPanel(CharacterData playercharacter, int i, int j,int k, int l,int y)
    {
        // Panel for tab 4, using the same argument order as drawTalentPanel; each SkillData in the
        // character's items list gets one row with its icon, name, an optional element icon and
        // its range.
        int fontHeight = GameUtil.fontHeight();
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, i, j, 176, panelHeight);
        drawCommandIcon(2, i + 2, j + 4);
        graphics.setColor(68,52,50);
        graphics.drawString("技能", i + 2 + battleState.getWidth(), j + 4, 0);
        int row = 0;
        for(int i1 = 0; i1 < l; i1++)
        {
            if((y + i1) < 0 || (y + i1) >= playercharacter.items.size())
            {
                continue;
            }
            SkillData skill = (SkillData)playercharacter.items.elementAt(y + i1);
            int textY = j +24 + (row * fontHeight);
            graphics.setColor(68,52,50);
            // The selected row is filled from the text's own y, without the 2-pixel lift used on
            // the equipment tab, and its name is drawn in white; its description then scrolls
            // below the panel.
            if(y + i1 == k)
            {
                graphics.fillRect(i + 4, textY, 168, fontHeight);
                graphics.setColor(0xffffff);
                graphics.drawString(skill.name, i + 30, textY, 0);
                MenuDraw.drawScrollingBanner(buffer, bufferGraphics, skill.description, i, j + panelHeight);
            }
            else
            {
                graphics.drawString(skill.name, i + 30, textY, 0);
            }
            skill.drawIcon(graphics, i + 6, textY);
           byte statIndex;
            // getBestStatIndex() returns -1 when there is no element icon to show; any other value
            // is used as the elementIcon frame.
            if((statIndex = skill.getBestStatIndex()) != -1)
            {
                drawElement(statIndex, i + 20, textY);
            }
            // Range digits are right-aligned near the panel edge, at x + 157.
            MenuDraw.drawDigits(whiteNumberSmall, skill.range, i + 157, textY);
            row++;
        }
        if(row == 0)
        {
            graphics.drawString("（空）", i + 22, j + 24, 0);
            return;
        }
        if(y > 0)
        {
            MenuDraw.drawArrow(0, i + 163, j+ 80);
        }
        if(y + l < playercharacter.items.size())
        {
            MenuDraw.drawArrow(1, i + 163, j+ panelHeight);
        }
    }

    /**
     * Draws one 176 by 67 unit card: the face, the name and growth.learnTable text, the unit
     * sprite in pose 1, level and exp, HP and MP bars with current and maximum values, and the
     * getTotalTrait value beside the move icon. When flag is true the card uses menuFrame1 (the
     * selected style), otherwise menuFrame2.
     */
    public final void drawCharacterCard(BattleCanvas battleCharacter, int x, int y, boolean flag)
    {
        MenuDraw.drawSpriteAt(flag ? MenuDraw.menuFrame1 : MenuDraw.menuFrame2, x, y, 176, 67);
        graphics.drawImage(battleCharacter.loadFace(), 3 + x, 6 + y, 0);
        // The name and job are drawn in red when isAlive() is false.
        if(!battleCharacter.isAlive()) {
            graphics.setColor(0xFF, 0, 0);
        } else {
            graphics.setColor(68, 52, 50);
        }
        graphics.drawString(battleCharacter.character.name, 3 + 50 + x, 5 + y, 0);
        graphics.drawString(battleCharacter.character.growth.learnTable, 3 + 60 + 50 + x, 5 + y, 0);
        // The sprite is moved onto the card and painted in pose 1. setDirection with its own
        // direction is then applied, so after the card is drawn the sprite again has a frame that
        // matches the direction the unit faces.
        battleCharacter.sprite.setPosition(118 + x, 17 + y);
        battleCharacter.setPose((byte)1);
        battleCharacter.sprite.paint(graphics);
        battleCharacter.setDirection(battleCharacter.direction);
        // A single sprite draws both labels: frame 0 for level and frame 1 for exp, placed 29
        // pixels apart.
        levelExpIcon.setFrame(0);
        levelExpIcon.setPosition(52 + x, 52 + y);
        levelExpIcon.paint(graphics);
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.level, 20 + 52 + x, 3 + 52 + y);
        levelExpIcon.setFrame(1);
        levelExpIcon.setPosition(29 + x + 52, 52 + y);
        levelExpIcon.paint(graphics);
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.exp, 20 + 29 + 52 + x, 3 + 52 + y);
        // Bar type 0 is HP and type 1 is MP; each value pair is drawn over its bar, with the
        // maximum 32 pixels right of the current value.
        drawBar(0, x + 52, y + 27, battleCharacter.character.curHp, battleCharacter.character.getMaxHp());
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.curHp, 14 + x + 52, (y + 27) - 1);
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.getMaxHp(), 14 + x + 52 + 32, (y + 27) - 1);
        drawBar(1, x + 52, y + 40, battleCharacter.character.curMp, battleCharacter.character.getMaxMp());
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.curMp, 14 + x + 52, (y+ 40) - 1);
        MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.getMaxMp(), 14 + x + 52 + 32, (y + 40) - 1);
        graphics.drawImage(moveIcon, x + 100 + 52, y + 57, 0);
       MenuDraw.drawDigits(whiteNumberSmall, battleCharacter.character.getTotalTrait(), x + 114 + 52, y + 57);
    }

    // icon - 指令图标
    public final void drawCommandIcon(int i, int j, int k)
    {
       // Sets the frame and position before painting; this shared sprite keeps those settings
       // until the next call.
       battleState.setFrame(i);
       battleState.setPosition(j, k);
       battleState.paint(graphics);
    }

    // noIcon
    public final void drawNoIcon(int i, int j, int k)
    {
       noIcon.setFrame(i);
       noIcon.setPosition(j, k);
       noIcon.paint(graphics);
    }

    // statusIcon - 状态图标
    public final void drawStatusIcon(int i, int j, int k)
    {
       statusIcon.setFrame(i);
       statusIcon.setPosition(j, k);
       statusIcon.paint(graphics);
    }

    // elementIcon - 元素
    public final void drawElement(int i, int j, int k)
    {
       elementIcon.setFrame(i);
       elementIcon.setPosition(j, k);
       elementIcon.paint(graphics);
    }

    //barSprite - HP - MP
    public final void drawBar(int i, int j, int k, int l, int i1)
    {
        // Draws the frame for bar type i at (j, k), then fills it in proportion to l out of i1 on
        // a 52-pixel track. For example, 30 out of 120 fills 30 * 52 / 120 = 13 pixels.
        barSprite.setFrame(i);
        barSprite.setPosition(j, k);
        barSprite.paint(graphics);
        int j1 = 0;
        // A maximum of 0 gives an empty bar instead of a division by zero.
        if(i1 != 0)
        {
            j1 = (l * 52) / i1;
        }
        // Type 0 is filled reddish and any other type bluish, always 3 pixels tall and 7 pixels
        // below the frame's top.
        if(i == 0)
        {
            graphics.setColor(0xff, 0x64, 0x64);
        }
        else
        {
            graphics.setColor(110, 160, 0xff);
        }
        graphics.fillRect(j + 1, k + 7, j1, 3);
    }

    //attHitSprite - attack/hit icons
    public final void drawAttackHit(int i, int j, int k)
    {
       attHitSprite.setFrame(i);
       attHitSprite.setPosition(j, k);
       attHitSprite.paint(graphics);
    }

    // attDefSprite - attack/defense icons
    public final void drawAttackDef(int i, int j, int k)
    {
        // When BattleCanvas.clearTargeting() returns true, nothing is drawn.
        if(BattleCanvas.clearTargeting()) return;
       attDefSprite.setFrame(i);
       attDefSprite.setPosition(j, k);
       attDefSprite.paint(graphics);
    }

    // +/- number
    public final void drawPlusMinus(int i, int j, int k)
    {
       plusMinusIcon.setFrame(i);
       plusMinusIcon.setPosition(j, k);
       plusMinusIcon.paint(graphics);
    }

    // levelExpIcon - level / exp labels
    public final void drawLevelExp(int i, int j, int k)
    {
       levelExpIcon.setFrame(i);
       levelExpIcon.setPosition(j, k);
       levelExpIcon.paint(graphics);
    }

    /**
     * Although it is declared after the methods, this field's initializer runs with the other
     * field initializers, before either constructor body.
     */
    public Sprite levelExpIcon = GameUtil.loadSprite("/images/title/lv_exp.png", 2, 1); //level and exp icon

    private void drawCursor(boolean flag, int x, int y)
    {
        infoCursor.setTransform(flag ? 2 : 0);
        infoCursor.setPosition(x,y);
        infoCursor.paint(graphics);
    }

    /**
     * Paints the bar at the position set in init(), then the party's money at a fixed offset
     * inside it.
     */
    public final void drawMoneyBar()
    {
        moneyBar.paint(graphics);
       // Money digits are drawn at a fixed offset inside the money bar.
       MenuDraw.drawDigits(whiteNumberSmall, party.money, 54 + moneyBar.getX(), 2 + moneyBar.getY());
    }

    /**
     * Draws the stand marker at the unit sprite's current position, using the unit's direction as
     * the frame, so callers draw it before the unit to keep it underneath.
     */
    public final void drawStandSprite(BattleCanvas characterRenderer)
    {
        standSprite.setPosition(characterRenderer.sprite.getX(), characterRenderer.sprite.getY());
        standSprite.setFrame(characterRenderer.direction);
        standSprite.paint(graphics);
    }

    /**
     * Selects the unit cell under the screen position (i, j) and snaps the camera to it without
     * easing, then draws and pads the frame to 30 ms. If the frame took less than 30 ms, it pauses
     * for the rest and returns that pause, for example 18 after 12 ms of work. Otherwise it
     * records the time in frameTime and returns it, for example 45.
     */
    public final int moveCursorTo(int i, int j)
    {
        long l = BattleCanvas.now();
        selectCellAt(i, j);
        cameraX = clampX(i);
        cameraY = clampY(j);
        updateFrame();
        canvas2.flushGraphics();
        long l1;
        if((l1 = BattleCanvas.now() - l) < 30L)
        {
            int k2;
            GameUtil.pause(k2 = (int)(30L - l1));
            return k2;
        }
        else
        {
            frameTime = l1;
            return (int)l1;
        }
    }

    /**
     * The same 30 ms pacing as moveCursorTo, without moving the cursor or camera first.
     */
    public final int syncFrame()
    {
        long l = BattleCanvas.now();
        updateFrame();
        canvas2.flushGraphics();
        long l1;
        if((l1 = BattleCanvas.now() - l) < 30L)
        {
            int k2;
            GameUtil.pause(k2 = (int)(30L - l1));
            return k2;
        }
        else
        {
            frameTime = l1;
            return (int)l1;
        }
    }

    /**
     * Paints the map, then eases the camera, so a camera change first shows up in the next frame's
     * paint. It returns the milliseconds spent, without pausing.
     */
    public final int updateFrame()
    {
        long l = BattleCanvas.now();
        board.paint();
        easeCamera();
        MenuDraw.drawSoftKeys();
        return (int)(BattleCanvas.now() - l);
    }

    // moves the camera a tenth of the way towards the cursor each frame
    private void easeCamera()
    {
        // Target camera values for the cursor's current cell, clamped to the map in the same way
        // as clampX and clampY.
        int j = clampX(cursor.computeX(board));
        int k = clampY(cursor.computeY(board));
        // Integer division moves the camera a tenth of the remaining distance, rounding toward
        // zero. For example, from 0 toward -28 the steps are -2, -2, -2 and so on; once the gap is
        // under 10 pixels the step is 0 and the camera stops short.
        cameraX += (j - cameraX) / 10;
        cameraY += (k - cameraY) / 10;
    }

    /**
     * Writes the clamped camera values directly from pixel coordinates, with no easing.
     */
    private void centerCameraOn(int x, int y)
    {
        applyCameraY(y);
        applyCameraX(x);
    }

    /**
     * Slides the cursor and camera from the cursor's current pixel position to cell (x, y) over
     * the given number of frames of about 30 ms each. Each frame selects the unit cell under the
     * point it has reached. The cursor is then set exactly to the target cell, whether or not a
     * unit stands there.
     */
    private void animateCursorMove(byte x, byte y, int steps)
    {
        int targetX = GameMap.isoX(x, y);
        int targetY = board.toScreenY(x, y, (int)board.getTopLayer(x, y));
        int currentX = cursor.getCellValue();
        int currentY = cursor.getCellInfo();
        // Per-frame steps use integer division, so frames stop at current + step * (steps - 1).
        // For example, from 40 to 145 in 10 steps the step is 10 and the frames run from 40 to
        // 130; the final centerCameraOn covers the rest.
        int numXXX = (targetX - currentX) / steps;
        int numYYY = (targetY - currentY) / steps;
        // The map highlight is turned off for the slide and is not turned back on here.
        board.highlight = false;
        for (int n = 0; n < steps; n++)
        {
            centerCameraOn(currentX + numXXX * n, currentY + numYYY * n);
            selectCellAt(currentX + numXXX * n, currentY + numYYY * n);
            updateFrame();
            canvas2.flushGraphics();
            GameUtil.pause(30);
        }
        // Sets the cell and layer directly, because the last loop frame stops short of the target
        // and the cell selected there can differ from it.
        cursor.offsetX = x;
        cursor.maxRange = y;
        cursor.layer = board.getTopLayer(x, y);
        centerCameraOn(targetX, targetY);
    }

    // 移动光标
    public final void moveCursor(byte x, byte y)
    {
        // When BattleCanvas.clearTargeting() returns true, the cursor does not move.
        if(BattleCanvas.clearTargeting()) return;
        animateCursorMove(x, y, 10);
    }

    // picks the topmost occupied cell under the given screen position
    private void selectCellAt(int x, int y)
    {
        // Tries layers from the top down and keeps the first cell that both holds a unit and has
        // this layer as its top; if none matches, the cursor is left unchanged.
        for (int y1 = board.layers - 1; y1 >= 0; y1--)
        {
            int x1 = x;
            byte xx = (byte)cellX(x1, y, y1);
            byte yy = (byte)cellY(x1, y, y1);
            // Checking the top layer rejects a screen hit on a layer below a cell's real surface,
            // where another cell's higher ground covers the point.
            if (board.hasUnit((int)xx, (int)yy) && board.getTopLayer((int)xx, (int)yy) == y1 )
            {
                    cursor.offsetX = xx;
                    cursor.maxRange = yy;
                    cursor.layer = board.getTopLayer(xx, yy);
                    return;
            }
        }
    }

    // screen position on the given layer to map column
    private int cellX(int x, int y, int layer)
    {
        // Adds the layer's height offset back to y before inverting the projection.
        y += GameMap.LAYER_OFFSET * layer;
        // Adding tileWidth * size before dividing and subtracting size afterwards keeps the
        // dividend non-negative, so points left of the origin floor correctly. For example, a raw
        // value of -10 with tileWidth 32 and size 8 gives (-10 + 256) / 32 - 8 = 7 - 8 = -1, where
        // plain division would give 0.
        return (((x - ((y - ((GameMap.TILE_HEIGHT * board.size) / 2)) * 2))+ GameMap.tileWidth* board.size) / GameMap.tileWidth) - board.size;
    }

    // screen position on the given layer to map row
    private int cellY(int x, int y, int layer)
    {
        y += (GameMap.LAYER_OFFSET * layer);
        // Same as cellX with the y term added instead of subtracted; the pair inverts the diamond
        // projection into row and column.
        return (((x + ((y - ((GameMap.TILE_HEIGHT * board.size) / 2)) * 2))+ (GameMap.tileWidth* board.size)) / GameMap.tileWidth) - board.size;
    }

    /**
     * Stores the camera value that puts pixel x i at the screen centre, clamped like clampX.
     */
    private void applyCameraX(int i)
    {
        cameraX = (GameScreen.screenWidth / 2) - i - (GameMap.tileWidth / 2);
        cameraX = Math.min(cameraX, cameraLimit);
        // The lower bound is applied last, so on a map narrower than the screen it wins and pins
        // the map to the right edge of the allowed range.
        cameraX = Math.max(cameraX, (GameScreen.screenWidth - cameraLimit) - board.getPixelWidth());
    }

    private void applyCameraY(int j)
    {
        cameraY = (GameScreen.screenHeight / 2) - j - GameMap.TILE_HEIGHT;
        cameraY = Math.min(cameraY, cameraLimit);
        cameraY = Math.max(cameraY, (GameScreen.screenHeight - cameraLimit) - board.getPixelHeight());
    }

    /**
     * Turns a pixel x into the camera value that centres it, then clamps it to the map. For
     * example, with a 176-wide screen, 32-wide tiles, a limit of 0 and a 400-wide map: x = 100
     * gives 88 - 100 - 16 = -28, which lies inside [-224, 0] and is kept; x = 10 gives 62, which
     * is clamped to 0.
     */
    public final int clampX(int i)
    {
        i = (GameScreen.screenWidth / 2) - i - (GameMap.tileWidth / 2);
        i = Math.min(i, cameraLimit);
        i = Math.max(i, (GameScreen.screenWidth - cameraLimit) - board.getPixelWidth());
        return i;
    }

    /**
     * Vertical version of clampX; it subtracts a whole TILE_HEIGHT rather than half a tile and
     * bounds the value by the map's pixel height.
     */
    public final int clampY(int j)
    {
        j = (GameScreen.screenHeight / 2) - j - GameMap.TILE_HEIGHT;
        j = Math.min(j, cameraLimit);
        j = Math.max(j, (GameScreen.screenHeight - cameraLimit) - board.getPixelHeight());
        return j;
    }
}
