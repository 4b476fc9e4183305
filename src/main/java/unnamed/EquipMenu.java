/*
 * Runs the equipment screen for one party member. pickItem moves a cursor over six slots and, on
 * select, calls pickItem2 to choose a replacement from the bag, which is shown under three tabs. A
 * chosen item must pass applyChange before equip removes it from the party's stock and the slot is
 * set, and any item taken out of a slot goes back through canEquip. Both stock methods rebuild
 * weaponList, armorList and bagItems from the party, so the lists pickItem2 shows stay in step
 * with the stock. Each loop draws through the parent screen's Graphics and the tab sprite, flushes
 * once and pauses 30 ms per frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class EquipMenu {

    public BattleCanvas owner;
    public CharacterScreen canvas;
    public Vector currentList;
    public Vector weaponList = new Vector();
    public Vector armorList = new Vector();
    public int listTop;
    public int lineHeight;
    public int cursorIndex;
    /**
     * Number of rows shown by the bag list in pickItem2 and drawList; pickItem uses its own,
     * smaller count for the slot panel.
     */
    public int visibleRows;

    // selected tab: 0 and 1 split the item list by type, 2 shows the bag
    public int bookmarkSprite;

    public Vector bagItems;

    /**
     * Holds the parent's Graphics, through which all list text and highlight bars are drawn; the
     * field named graphics below holds the tab sprite.
     */
    public Graphics gameCanvas;
    public Sprite graphics;

    public EquipMenu(CharacterScreen parent, BattleCanvas owner) {
        this.listTop = 68;
        this.lineHeight = GameUtil.fontHeight();
        this.cursorIndex = 0;
        this.graphics = GameUtil.loadSprite("/images/title/bookmark.png", 4, 1);
        this.owner = owner;
        this.canvas = parent;
        this.gameCanvas = parent.graphics;
        // initLayout reads canvas.panelHeight, so canvas must be assigned before it runs.
        initLayout();
    }

    private void initLayout() {
        // For example, a panelHeight of 120 with 16-pixel lines gives (120 - 8) / 16 = 7 rows.
        this.visibleRows = (int)((this.canvas.panelHeight - 8) / this.lineHeight);
        splitByType(CharacterScreen.instance2.party.getThings());
        this.bagItems = CharacterScreen.instance2.party.getEquipments();
    }

    public final void pickItem() {
        int mouseKeyStatus;
        Object licensedItemDef;
        int displayStart = 0;
        this.canvas.canvas2.clearKey();
        // The slot panel subtracts 28 pixels instead of 8, so it shows fewer rows than the bag
        // list.
        int visibleRows = (this.canvas.panelHeight - 28) / GameUtil.fontHeight();
        while (true) {
            this.canvas.updateFrame();
            this.canvas.drawCharacterCard(this.owner, GameScreen.offsetX2, GameScreen.offsetY, true);
            this.canvas.drawEquipmentPanel(this.owner.character, GameScreen.offsetX2, this.listTop + GameScreen.offsetY, this.cursorIndex, visibleRows, displayStart);
            MenuDraw.drawSoftKeys();
            ((GameCanvas)this.canvas.canvas2).flushGraphics();
            if (this.canvas.canvas2.pollKey()) {
                mouseKeyStatus = this.canvas.canvas2.getKeyStates();
                switch (mouseKeyStatus) {
                    case -7:
                        return;
                    case -2:
                        this.cursorIndex += 1;
                        // Slots run from 0 to 5, and the cursor stops at either end instead of
                        // wrapping.
                        if (this.cursorIndex >= 6) {
                            this.cursorIndex = 5;
                        }
                        // This scrolls so the cursor becomes the last visible row: with 4 rows,
                        // moving to slot 4 sets displayStart to 1.
                        if (this.cursorIndex >= displayStart + visibleRows) {
                            displayStart = (int)((this.cursorIndex - visibleRows) + 1);
                        }
                        break;
                    case -1:
                        this.cursorIndex--;
                        if (this.cursorIndex <= 0) {
                            this.cursorIndex = 0;
                        }
                        if (this.cursorIndex < displayStart) {
                            displayStart = (int)this.cursorIndex;
                        }
                        break;
                    case -5:
                        Object equippedItemDef;
                        // An empty slot goes straight to the bag, while a filled slot first asks
                        // whether to swap or remove.
                        equippedItemDef = this.owner.character.equipped.elementAt(this.cursorIndex);
                        if (equippedItemDef == null) {
                            // A null pick (cancel, or select on an empty tab) or a rejected item
                            // leaves both the slot and the bag unchanged.
                            if ((licensedItemDef = this.pickItem2()) != null && this.applyChange(licensedItemDef)) {
                                this.equip(licensedItemDef);
                                this.owner.character.equipped.setElementAt(licensedItemDef, this.cursorIndex);
                            }
                            break;
                        }
                        // The first choice swaps: the new item leaves the bag, then the old item
                        // returns to it. The other choice clears the slot through owner.clearItem
                        // and returns the old item to the bag.
                        if (MenuDraw.showChoiceDialog("\u63db\u88dd", "\u5378\u4e0b")) {
                            if ((licensedItemDef = this.pickItem2()) != null && this.applyChange(licensedItemDef)) {
                                this.equip(licensedItemDef);
                                this.canEquip(equippedItemDef);
                                this.owner.character.equipped.setElementAt(licensedItemDef, this.cursorIndex);
                            }
                        } else {
                            this.owner.clearItem(this.cursorIndex);
                            this.canEquip(equippedItemDef);
                        }
                        // HP and MP are clamped to the new maxima after every change to a slot,
                        // including a cancelled swap.
                        this.owner.character.addHp(0);
                        this.owner.character.addMp(0);
                        break;
                }
            }
            GameUtil.pause(30);
        }
    }

    private boolean applyChange(Object object) {
        // Only ObjectDef picks are checked, so Item picks always pass. Both checks run, which
        // means a pick failing both shows two messages in turn.
        boolean applicable = true;
        if (object instanceof ObjectDef) {
            if (this.hasSameSlot((ObjectDef)object)) {
                applicable = false;
                MenuDraw.showMessage("\u88dd\u5099\u7a2e\u985e\u91cd\u8986");
            }
            // countCharms() reflects the slots before this pick, less a charm that the pick
            // replaces, so a count of 4 already refuses a fifth.
            if (this.owner.countCharms() - (this.owner.character.equipped.elementAt(this.cursorIndex) instanceof ObjectDef ? 1 : 0) > 3) {
                applicable = false;
                MenuDraw.showMessage("\u88dd\u5099\u4e0d\u80fd\u8d85\u904e\u56db\u500b");
            }
        }
        return applicable;
    }

    /**
     * Two ObjectDefs clash when they share a label, compared by reference. Non-ObjectDef slots,
     * null slots and the slot being replaced are ignored.
     */
    private boolean hasSameSlot(ObjectDef objectDef) {
        ObjectDef existingObjectDef2;
        // While BattleCanvas.isFlagSet() holds, every pick passes this check.
        if (BattleCanvas.isFlagSet()) return false;
        for (int i = 0; i < this.owner.character.equipped.size(); ++i) {
            Object slotItem = this.owner.character.equipped.elementAt(i);
            if (i == this.cursorIndex || !(slotItem instanceof ObjectDef) || (existingObjectDef2 = (ObjectDef)slotItem).label != objectDef.label) continue;
            return true;
        }
        return false;
    }

    // puts a removed item back into the bag
    private void canEquip(Object object) {
        Item item;
        // While BattleCanvas.isFlagGSet() holds, nothing returns to the party and the lists are
        // not rebuilt.
        if (BattleCanvas.isFlagGSet()) return;
        if (object instanceof Item) {
            item = (Item)object;
            CharacterScreen.instance2.party.addItem(item.elementType, (byte)1);
        } else if (object instanceof ObjectDef) {
            ObjectDef def = (ObjectDef)object;
            CharacterScreen.instance2.party.addEquipment(def.index, (byte)1);
        }
        // Rebuilding here makes the next pickItem2 list include the returned item.
        this.splitByType(CharacterScreen.instance2.party.getThings());
        this.bagItems = CharacterScreen.instance2.party.getEquipments();
    }

    // takes an equipped item out of the bag
    private void equip(Object object) {
        Item item;
        if (object instanceof Item) {
            item = (Item)object;
            // Items are counted by elementType and ObjectDefs by index, the same keys canEquip
            // uses to give them back.
            CharacterScreen.instance2.party.removeItem(item.elementType, (byte)1);
        } else if (object instanceof ObjectDef) {
            ObjectDef def = (ObjectDef)object;
            CharacterScreen.instance2.party.removeEquipment(def.index, (byte)1);
        }
        this.splitByType(CharacterScreen.instance2.party.getThings());
        this.bagItems = CharacterScreen.instance2.party.getEquipments();
    }

    private Object pickItem2() {
        int cursor = 0;
        // Here mouseKeyStatus is the index of the first visible row, not a key value, and cursor
        // is an index into currentList.
        int mouseKeyStatus = 0;
        this.canvas.canvas2.clearKey();
        do {
            // currentList is chosen again every frame because the tab can change and because equip
            // and canEquip replace bagItems with a new Vector.
            switch (this.bookmarkSprite) {
                case 0: {
                    this.currentList = this.weaponList;
                    break;
                }
                case 1: {
                    this.currentList = this.armorList;
                    break;
                }
                case 2: {
                    this.currentList = this.bagItems;
                }
            }
            this.canvas.updateFrame();
            this.canvas.drawCharacterCard(this.owner, GameScreen.offsetX2, GameScreen.offsetY, true);
            this.drawList(mouseKeyStatus, cursor);
            ((GameCanvas)this.canvas.canvas2).flushGraphics();
            if (this.canvas.canvas2.pollKey()) {
                switch (this.canvas.canvas2.getKeyStates()) {
                    case -7: {
                        return null;
                    }
                    case -4: {
                        // Moving past the last or first tab clamps without resetting the cursor,
                        // while a real tab change puts the cursor on row 0.
                        ++this.bookmarkSprite;
                        if (this.bookmarkSprite <= 2) {
                            cursor = 0;
                            break;
                        }
                        this.bookmarkSprite = 2;
                        break;
                    }
                    case -3: {
                        --this.bookmarkSprite;
                        if (this.bookmarkSprite >= 0) {
                            cursor = 0;
                            break;
                        }
                        this.bookmarkSprite = 0;
                        break;
                    }
                    case -2: {
                        ++cursor;
                        // On an empty list this leaves cursor at -1; the scroll step below then
                        // sets the offset to -1, and drawList2 skips such rows with its >= 0 test.
                        if (cursor >= this.currentList.size()) {
                            cursor = this.currentList.size() - 1;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        if (--cursor < 0) {
                            cursor = 0;
                            break;
                        }
                        break;
                    }
                    case -5: {
                        // Select on an empty list returns null, which pickItem handles the same
                        // way as cancel.
                        Object object = this.currentList.size() != 0 ? this.currentList.elementAt(cursor) : null;
                        return object;
                    }
                }
                // This keeps the cursor on screen after any handled key; after a tab switch the
                // cursor is 0, so the offset falls back to 0 as well.
                if (cursor < mouseKeyStatus) {
                    mouseKeyStatus = (int)cursor;
                } else if (cursor >= mouseKeyStatus + this.visibleRows) {
                    mouseKeyStatus = (int)(cursor - this.visibleRows + 1);
                }
            }
            GameUtil.pause(30);
        } while (true);
    }

    private void drawList(int mouseKeyStatus, int keyStates) {
        // Tabs start 4 pixels below listTop and so overlap the panel's top edge by 4 pixels. The
        // selected tab is painted after the panel so it covers that edge, while the other tabs are
        // painted before the panel and sit under it.
        this.drawTabs();
        this.drawList2(mouseKeyStatus, keyStates);
        this.drawSelectedTab();
        this.canvas.drawMoneyBar();
        // The up arrow shows when rows are hidden above, and the down arrow when the list runs
        // past the last visible row.
        if (mouseKeyStatus > 0) {
            MenuDraw.drawArrow(0, GameScreen.offsetX2 + 163, GameScreen.offsetY + this.listTop + this.graphics.getHeight());
        }
        if (mouseKeyStatus + this.visibleRows < this.currentList.size()) {
            MenuDraw.drawArrow(1, GameScreen.offsetX2 + 163, GameScreen.offsetY + this.listTop + this.graphics.getHeight() + this.canvas.panelHeight - 10);
        }
        MenuDraw.drawSoftKeys();
    }

    /**
     * mouseKeyStatus is the first visible index and keyStates is the cursor index.
     */
    private void drawList2(int mouseKeyStatus, int keyStates) {
        String descriptionText = null;
        int top = GameScreen.offsetY + this.listTop + this.graphics.getHeight();
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, GameScreen.offsetX2, top, 176, this.canvas.panelHeight);
        int i = 0;
        int currentRow = 0;
        while (i < this.visibleRows) {
            if (mouseKeyStatus + i >= 0 && mouseKeyStatus + i < this.currentList.size()) {
                Object object = this.currentList.elementAt(i + mouseKeyStatus);
                // Rows are placed by currentRow, which counts only non-null entries, so a null
                // element leaves no gap on screen.
                int rowY = top + 8 + currentRow * GameUtil.fontHeight();
                if (object != null) {
                    if (i + mouseKeyStatus == keyStates) {
                        this.gameCanvas.setColor(68, 52, 50);
                        this.gameCanvas.fillRect(4 + GameScreen.offsetX2, rowY - 2, 172, this.lineHeight);
                        this.gameCanvas.setColor(0xFFFFFF);
                    } else {
                        this.gameCanvas.setColor(68, 52, 50);
                    }
                    if (object instanceof Item) {
                        Item item = (Item)object;
                        item.drawIcon(CharacterScreen.instance2.graphics, 4 + GameScreen.offsetX2, rowY);
                        this.gameCanvas.drawString(item.name, GameScreen.offsetX2 + 15, rowY - 2, 0);
                        descriptionText = item.description;
                    } else if (object instanceof ObjectDef) {
                        ObjectDef objectDef = (ObjectDef)object;
                        objectDef.draw(CharacterScreen.instance2.graphics, 4 + GameScreen.offsetX2, rowY);
                        this.gameCanvas.drawString(objectDef.label, GameScreen.offsetX2 + 15, rowY - 2, 0);
                        descriptionText = objectDef.description;
                    }
                    // The party's stock count for the entry is drawn 35 pixels in from the panel's
                    // right edge.
                    MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, CharacterScreen.instance2.party.getAmount(object), GameScreen.offsetX2 + 176 - 35, rowY + 5);
                    if (i + mouseKeyStatus == keyStates) {
                        // Only the cursor row shows its description, in the scrolling banner under
                        // the panel.
                        MenuDraw.drawScrollingBanner(this.canvas.buffer, this.canvas.bufferGraphics, descriptionText, GameScreen.offsetX2, top + this.canvas.panelHeight);
                    }
                    ++currentRow;
                }
            }
            ++i;
        }
        // When this page drew no rows, because the list is empty or its rows are null, a
        // placeholder is shown instead.
        if (currentRow == 0) {
            this.gameCanvas.setColor(68, 52, 50);
            this.gameCanvas.drawString("\uff08\u7a7a\uff09", GameScreen.offsetX2 + 22, top + 24, 0);
        }
    }

    private void drawTabs() {
        int top = GameScreen.offsetY + this.listTop + 4;
        for (int i = 0; i < 3; ++i) {
            int left = GameScreen.offsetX2 + i * this.graphics.getWidth();
            if (this.bookmarkSprite == i) continue;
            this.setBookmarkFrame(i);
            this.graphics.setPosition(left, top);
            this.graphics.paint(this.gameCanvas);
        }
    }

    private void drawSelectedTab() {
        int top = GameScreen.offsetY + this.listTop + 4;
        int left = GameScreen.offsetX2 + this.bookmarkSprite * this.graphics.getWidth();
        this.setBookmarkFrame(this.bookmarkSprite);
        this.graphics.setPosition(left, top);
        this.graphics.paint(this.gameCanvas);
    }

    private void setBookmarkFrame(int i) {
        switch (i) {
            case 0: {
                this.graphics.setFrame(i);
                break;
            }
            case 1: {
                this.graphics.setFrame(i);
                break;
            }
            case 2: {
                // Tab 2 uses frame 3, so frame 2 of the sprite is never shown by the tabs.
                this.graphics.setFrame(i + 1);
                break;
            }
        }
    }

    /**
     * Sorts bag items by their iconFrame: 0 goes to weaponList, 1 to armorList, and any other
     * value is dropped. Every element must be an Item, or the cast throws.
     */
    private void splitByType(Vector vector) {
        Item item;
        Vector targetList;
        // The lists are cleared in place rather than replaced, so currentList, when it refers to
        // one of them, sees the new contents.
        this.weaponList.removeAllElements();
        this.armorList.removeAllElements();
        int level = 0;
        for (int i = 0; i < vector.size(); ++i) {
            item = (Item)vector.elementAt(i);
            level = item.iconFrame;
            switch (level) {
                case 0: {
                    targetList = this.weaponList;
                    break;
                }
                case 1: {
                    targetList = this.armorList;
                    break;
                } default: {
                    continue;
                }
            }
            targetList.addElement(item);
        }
    }
}
