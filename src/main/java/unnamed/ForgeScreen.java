/*
 * Runs the weapon-forging screen for one battle unit as nested blocking loops, each of which
 * redraws, flushes and polls keys. run shows the unit card and weapon label; on -5 it checks the
 * weapon's use count and level, then enters selectMaterial. That list offers the party's type-2
 * materials and accepts only one whose quality equals the weapon level, passing it to
 * confirmFusion. confirmFusion previews the bonuses and, after a yes, plays the animation, takes
 * one material from the party and applies it to the weapon. Key -7 leaves each loop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class ForgeScreen{

    /**
     * The owning screen. Its canvas, graphics, number sprites and party are used for all drawing,
     * input and item counts.
     */
    public CharacterScreen faceImage;
    public BattleCanvas unit;

    /**
     * The materials shown in the list, rebuilt by refreshItems from the party's items.
     */
    public Vector game;
    public Sprite bookmark;
    public Image backdropImage;
    /**
     * Top edge of the list area. The bookmark sprite sits 4 px below it, and the list frame starts
     * below the bookmark.
     */
    public int listTop;
    /**
     * Height of the list frame: what remains of the screen after the header, one text row plus 4
     * px, the soft-key bar and the description strip.
     */
    public int listBottom;
    /**
     * Number of list rows that fit. It serves as the scroll window size.
     */
    public int bookmarkSprite;
    public int rowHeight;

    /**
     * Off-screen strip, full screen width and one text row plus 8 px tall, in which the selected
     * material's description scrolls.
     */
    public Image buffer;
    public Graphics bufferGraphics;
    public Graphics canvasGraphics;

    public ForgeScreen(CharacterScreen face, BattleCanvas unit){
        this.game = new Vector();
        this.rowHeight = GameUtil.fontHeight();
        this.buffer = Image.createImage(GameScreen.screenWidth, GameUtil.fontHeight() + 8);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bookmark = GameUtil.loadSprite("/images/title/bookmark.png", 4, 1);
        this.unit = unit;
        this.faceImage = face;
        this.canvasGraphics = face.graphics;
        this.layout();
    }

    private void layout(){
        this.bufferGraphics.setFont(GameScreen.instance.font);
        this.listTop = MenuDraw.measureWidth(3);
        // Worked example: with a 320 px screen, listTop 30, rowHeight 16, a 20 px soft-key bar and
        // a 24 px strip, listBottom is 320 - 50 - 20 - 24 = 226. That gives (226 - 8) / 16 = 13
        // visible rows.
        this.listBottom =
            (GameScreen.screenHeight -
                (this.listTop + this.rowHeight + 4)) -
            ((Layer) MenuDraw.softKeySprite).getHeight() -
            this.buffer.getHeight();
        this.bookmarkSprite = (this.listBottom - 8) / this.rowHeight;
        Level level;
        // The backdrop and material list load only when an active level is found. Otherwise the
        // list stays empty and backdropImage stays null.
        if((level = GameUtil.findActiveTransaction()) != null){
            this.backdropImage =
                GameUtil.loadImage(
                        new StringBuffer()
                        .append("/images/face/")
                        .append(level.name)
                        .toString());
            this.refreshItems(
                    CharacterScreen.instance2.party.getThings());
        }
    }

    // 只保留類型為 2 的素材
    private void refreshItems(Vector vector){
        this.game.removeAllElements();
        for(int i = 0; i < vector.size(); i++){
            Item item;
            switch((item = (Item) vector.elementAt(i)).iconFrame){
                case 2:
                    this.game.addElement(item);
                    break;
            }
        }
    }

    /**
     * Blocks until -7 is read. Each frame is paced with a 30 ms pause.
     */
    public final void run(){
        this.faceImage.canvas2.clearKey();
        while(true){
            this.faceImage.updateFrame();
            this.faceImage.drawCharacterCard(
                    this.unit,
                    GameScreen.offsetX2,
                    GameScreen.offsetY,
                    true);
            this.faceImage.drawPlayerStatus(
                    this.unit.character,
                    GameScreen.offsetX2,
                    GameScreen.offsetY + 64);
            MenuDraw.drawScrollingBanner(
                    this.faceImage.buffer,
                    this.faceImage.bufferGraphics,
                    this.unit.character.job.label,
                    GameScreen.offsetX2,
                    (GameScreen.offsetY +
                        64) +
                    this.faceImage.panelHeight);
            MenuDraw.drawSoftKeys();
            this.faceImage.canvas2.flushGraphics();
            GameUtil.pause(30);
            if(this.faceImage.canvas2.pollKey()){
                switch(this.faceImage.canvas2.getKeyStates()){
                    case -7:
                        return;
                    case -5:{
                                // Both checks run, so both messages can appear. The material list
                                // opens only when the weapon is under its use limit and its level
                                // is within 1..7.
                                boolean canForge = true;
                                if(!this.unit.character.job.canUse()){
                                    canForge = false;
                                    MenuDraw.showMessage("超過鍛造次數");
                                }
                                if(!this.unit.character.job.isLeveled()){
                                    canForge = false;
                                    MenuDraw.showMessage("超過等級上限");
                                }
                                if(canForge){
                                    this.selectMaterial();
                                }
                            }
                            break;
                }
            }
        }
    }

    /**
     * selectedIndex and scrollPos are local, so the list always reopens at the top. The method
     * returns after any confirmFusion call, whether the fusion was done or cancelled.
     */
    private void selectMaterial(){
        int selectedIndex = 0;
        int scrollPos = 0;
        this.faceImage.canvas2.clearKey();
        while(true){
            this.faceImage.updateFrame();
            MenuDraw.drawBackdrop(this.backdropImage);
            this.drawItems(scrollPos, selectedIndex);
            this.drawBookmark();
            MenuDraw.drawTextPair("【煉武】", "請選擇煉武要使用的素材");
            this.faceImage.canvas2.flushGraphics();
            if(this.faceImage.canvas2.pollKey()){
                switch(this.faceImage.canvas2.getKeyStates()){
                    case -7:
                        return;
                    case -5:{
                            // On an empty list, a -2 press can leave the index at -1; this size
                            // check keeps that index from being used.
                            if(this.game.size() > 0){
                                Item item = (Item) this.game.elementAt(selectedIndex);
                                // A material fits only when its quality equals the weapon's
                                // current level.
                                if(this.unit.character.job.imageName == item.quality){
                                    this.confirmFusion(item);
                                    return;
                                }
                                MenuDraw.showMessage("素材等級不合");
                            }
                        }
                        break;
                    case -2:
                        // -2 moves the selection one row down, clamped to the last item, and
                        // scrolls so the row stays in the window. For example, with 5 rows, moving
                        // to index 5 from scrollPos 0 sets scrollPos to 1, showing items 1..5.
                        selectedIndex++;
                        if(selectedIndex >= this.game.size()){
                            selectedIndex =
                                this.game.size() - 1;
                        }
                        if(selectedIndex >= scrollPos + this.bookmarkSprite){
                            scrollPos = selectedIndex - this.bookmarkSprite + 1;
                        }
                        break;
                    case -1:
                        // -1 moves the selection one row up, clamped at 0, and scrolls up when the
                        // row leaves the top of the window.
                        selectedIndex--;
                        if(selectedIndex < 0){
                            selectedIndex = 0;
                        }
                        if(selectedIndex < scrollPos){
                            scrollPos = selectedIndex;
                        }
                }
            }
            GameUtil.pause(30);
        }
    }

    /**
     * Shows the material preview over the unit card until -7. A -5 opens the confirmation, and the
     * method returns on either answer.
     */
    private void confirmFusion(Item item){
        this.faceImage.canvas2.clearKey();
        while(true){
            this.faceImage.updateFrame();
            this.faceImage.drawCharacterCard(
                    this.unit,
                    GameScreen.offsetX2,
                    GameScreen.offsetY,
                    true);
            this.faceImage.drawPlayerStatus(
                    this.unit.character,
                    GameScreen.offsetX2,
                    GameScreen.offsetY + 68);
            this.drawStats(item, GameScreen.offsetY + 68);
            this.faceImage.canvas2.flushGraphics();
            if(this.faceImage.canvas2.pollKey()){
                switch(this.faceImage.canvas2.getKeyStates()){
                    case -7:
                        return;
                    case -5:
                        if(MenuDraw.showConfirm("是否進行煉武?")){
                            // The order is fixed: the animation plays, one material is removed
                            // from the party, the list is rebuilt from the party's current items,
                            // and only then is the material applied to the weapon. Applying it
                            // adds to the use count and may raise the level.
                            this.playFusionAnimation();
                            CharacterScreen.instance2.party.removeItem(item.elementType, (byte)1);
                            this.refreshItems(
                                    CharacterScreen.instance2.party.getThings());
                            this.unit.character.job.applyMaterial(item);
                            return;
                        }
                        return;
                }
            }
            GameUtil.pause(30);
        }
    }

    private void playFusionAnimation(){
        // Shows the first frame centred and fills a progress bar over 20 steps of 30 ms each. The
        // steps run 0, 5 … 95 percent, because i*100/20 stops at i = 19. Then the second frame
        // stays up until a key is pressed.
        Image image = GameUtil.loadImage("/images/title/fusion01.png");
        Image image2 = GameUtil.loadImage("/images/title/fusion02.png");
        int width = GameUtil.centerX(image.getWidth());
        int height = GameUtil.centerY(image.getHeight());
        this.canvasGraphics.drawImage(image, width, height, 0);
        this.faceImage.canvas2.flushGraphics();
        for(int i = 0; i < 20; i++){
            MenuDraw.drawProgressBar(
                    (i * 100) / 20,
                    width,
                    height);
            this.faceImage.canvas2.flushGraphics();
            GameUtil.pause(30);
        }
        MenuDraw.drawImageUntilKey(image2, width, height);
    }

    private void drawBookmark(){
        int y = this.listTop + 4;
        this.bookmark.setFrame(2);
        ((Layer) this.bookmark).setPosition(0, y);
        this.bookmark.paint(this.canvasGraphics);
    }

    /**
     * Draws the eight bonuses the material would add, in two columns 81 px apart with rows at
     * y+26, 39, 52 and 63. Nothing is drawn when BattleCanvas.enableCriticalTargeting() returns
     * true.
     */
    private void drawStats(Item item, int y){
        if(BattleCanvas.enableCriticalTargeting()){
            return;
        }
        this.drawGauge(item.level, GameScreen.offsetX2 + 78, y + 26);
        this.drawGauge(item.attackBonus, GameScreen.offsetX2 + 78, y + 39);
        this.drawGauge(item.dodgeBonus, GameScreen.offsetX2 + 78, y + 52);
        this.drawGauge(item.subtype, GameScreen.offsetX2 + 78, y + 63);
        this.drawGauge(item.defenseBonus, GameScreen.offsetX2 + 159, y + 26);
        this.drawGauge(item.agility, GameScreen.offsetX2 + 159, y + 39);
        this.drawGauge(item.rarity, GameScreen.offsetX2 + 159, y + 52);
        this.drawGauge(item.slot, GameScreen.offsetX2 + 159, y + 63);
    }

    // 依正負畫出符號與數字，零則不畫
    private void drawGauge(int x, int y, int value){
        Sprite sprite;
        int num;
        if(x > 0){
            this.faceImage.drawPlusMinus(0, y - 21, value);
            sprite = this.faceImage.whiteNumberSmall;
            num = x;
        }else{
            if(x >= 0){
                return;
            }
            this.faceImage.drawPlusMinus(1, y - 21, value);
            sprite = this.faceImage.whiteNumberSmall;
            num = Math.abs(x);
        }
        MenuDraw.drawDigits(sprite, num, y, value);
    }

    /**
     * Draws the visible window of materials starting at scrollPos, one rowHeight per row, below
     * the bookmark. The selected row gets a filled bar with white text, and its description
     * scrolls in the strip under the list frame.
     */
    private void drawItems(int scrollPos, int selectedIndex){
        int y = this.listTop + this.bookmark.getHeight();
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, y, GameScreen.screenWidth, this.listBottom);
        int itemCount = 0;
        for(int i = 0; i < this.bookmarkSprite; i++){
            if((scrollPos + i) >= 0 &&
                    (scrollPos + i) < this.game.size()){
                // itemCount, not i, sets the row offset, so rows stack only for elements actually
                // drawn.
                int itemY =
                    y +
                    8 +
                    (itemCount * GameUtil.fontHeight());
                Object obj = this.game.elementAt(i + scrollPos);
                if(obj != null){
                    if((scrollPos + i) == selectedIndex){
                        this.canvasGraphics.setColor(68, 52, 50);
                        this.canvasGraphics.fillRect(4, (itemY - 2), GameScreen.screenWidth - 8, this.rowHeight);
                        this.canvasGraphics.setColor(0xffffff);
                    }else{
                        this.canvasGraphics.setColor(68, 52, 50);
                    }
                    // The icon is drawn through CharacterScreen.instance2's graphics, while the
                    // name uses this screen's canvas graphics.
                    Item item;
                    (item = (Item) obj).drawIcon(CharacterScreen.instance2.graphics, 4, itemY);
                    this.canvasGraphics.drawString(item.name, 15, (itemY - 2), 0);
                    byte equipment;
                    equipment = 0;
                    byte[] item2;
                    // The owned count is the second byte of the party entry for this item's type,
                    // or 0 when the party has no entry.
                    item2 = CharacterScreen.instance2.party.findItem(item.elementType);
                    if(item2 != null){
                        equipment = item2[1];
                    }
                    MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall,
                        equipment, GameScreen.screenWidth - 35,
                        itemY + 5);
                    String desc = item.description;
                    if((scrollPos + i) == selectedIndex){
                        MenuDraw.drawScrollingBanner(this.buffer, this.bufferGraphics, desc, 0, (y + this.listBottom));
                    }
                    itemCount++;
                }
            }
        }
        // An empty list shows a placeholder label instead of rows.
        if(this.game.size() == 0){
            this.canvasGraphics.drawString("（空）", 22, y + 24, 0);
        }
    }

}
