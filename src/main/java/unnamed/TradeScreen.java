/*
 * Builds a buy list from the active transaction record and runs it as a blocking loop that redraws
 * the whole screen on each pass. The constructor sizes the list from the font height and the money
 * bar's position, so screen.moneyBar must already be placed when it runs. After that, run reads
 * one key per pass, drawStock paints only the window of rows around the selection, and buy checks
 * the party's money before spending it and adding the goods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop of the field menu. The stock is the first available record of /file/transaction, items
 * first, then equipment; each purchase is paid from the party's money.
 */
public final class TradeScreen {
    public CharacterScreen screen;
    public Graphics graphics;
    public Image faceImage;
    public Vector stock = new Vector();
    public int listTop;
    public int listHeight;
    public int rowHeight;
    public int visibleRows;

    public TradeScreen(CharacterScreen screen, Graphics g) {
        this.screen = screen;
        this.graphics = g;
        this.rowHeight = GameUtil.fontHeight();
        this.listTop = MenuDraw.measureWidth(3);
        // The list fills the space between the face panel and the money bar.
        this.listHeight = screen.moneyBar.getY() - this.listTop;
        // The 8 pixels left out match the top padding drawStock gives the first row; with
        // listHeight 100 and rowHeight 14, (100 - 8) / 14 gives 6 rows.
        this.visibleRows = (this.listHeight - 8) / this.rowHeight;
        // With no active transaction the stock stays empty and faceImage stays null, which run
        // takes as the shop being unavailable.
        Level level = GameUtil.findActiveTransaction();
        if (level != null) {
            this.faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(level.name).toString());
            for (int i = 0; i < level.items.size(); i++) {
                this.stock.addElement(level.items.elementAt(i));
            }
            for (int i = 0; i < level.extras.size(); i++) {
                this.stock.addElement(level.extras.elementAt(i));
            }
        }
    }

    // Items are priced by price; equipment by its last short, which nothing else reads.
    private static int priceOf(Object goods) {
        if (goods instanceof Item) {
            return ((Item) goods).price;
        }
        return ((ObjectDef) goods).delay;
    }

    /**
     * Blocks until the back key (-7). Fire asks to buy the selected entry for its price.
     */
    public final void run() {
        if (this.faceImage == null) {
            MenuDraw.showMessage("目前無法使用");
            return;
        }
        int selectedIndex = 0;
        // Drops any key still pending when the shop opens, so the first pass does not act on it.
        this.screen.canvas2.clearKey();
        while (true) {
            this.screen.updateFrame();
            MenuDraw.drawBackdrop(this.faceImage);
            MenuDraw.drawTextPair("【交易】", "請選擇要購買的物品");
            this.drawStock(selectedIndex);
            this.screen.drawMoneyBar();
            MenuDraw.drawSoftKeys();
            this.screen.canvas2.flushGraphics();
            if (this.screen.canvas2.pollKey()) {
                switch (this.screen.canvas2.getKeyStates()) {
                    case -7:
                        return;
                    case -5:
                        if (this.stock.size() > 0) {
                            this.buy(this.stock.elementAt(selectedIndex));
                        }
                        break;
                    // -2 moves one row later and -1 one row earlier, each clamped to the list.
                    // With an empty stock, -2 leaves the index at -1, but fire checks the size and
                    // drawStock then draws no rows.
                    case -2:
                        selectedIndex++;
                        if (selectedIndex >= this.stock.size()) {
                            selectedIndex = this.stock.size() - 1;
                        }
                        break;
                    case -1:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                }
            }
            GameUtil.pause(30);
        }
    }

    private void buy(Object goods) {
        // The price is read before the confirm dialog, and money is compared only after the player
        // agrees; money equal to the price is enough.
        int price = priceOf(goods);
        if (MenuDraw.showConfirm(new StringBuffer().append("是否購買").append(goods.toString()).append("?").toString())) {
            if (this.screen.party.money < price) {
                MenuDraw.showMessage("金錢不足");
            } else {
                this.screen.party.spendMoney(price);
                this.screen.party.addItem(goods);
            }
        }
        // Runs whether or not anything was bought, so the key that closed the dialogs is not seen
        // again by the list loop.
        this.screen.canvas2.clearKey();
    }

    private void drawStock(int selectedIndex) {
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, this.listTop, GameScreen.screenWidth, this.listHeight);
        // The list scrolls only as far as needed to keep the selected row visible.
        int first = Math.max(0, selectedIndex - this.visibleRows + 1);
        // With visibleRows 6 and selectedIndex 7, first is 2, so rows 2 to 7 are drawn with the
        // selection on the bottom row; while selectedIndex is below 6, first stays 0.
        for (int i = 0; i < this.visibleRows && first + i < this.stock.size(); i++) {
            int rowY = this.listTop + 8 + i * this.rowHeight;
            Object goods = this.stock.elementAt(first + i);
            // The selected row gets a filled bar in the list colour and white text; other rows use
            // that colour for their text.
            if (first + i == selectedIndex) {
                this.graphics.setColor(68, 52, 50);
                this.graphics.fillRect(4, rowY - 2, GameScreen.screenWidth - 8, this.rowHeight);
                this.graphics.setColor(0xffffff);
            } else {
                this.graphics.setColor(68, 52, 50);
            }
            if (goods instanceof Item) {
                ((Item) goods).drawIcon(this.graphics, 4, rowY);
            } else {
                ((ObjectDef) goods).draw(this.graphics, 4, rowY);
            }
            this.graphics.drawString(goods.toString(), 15, rowY - 2, 0);
            MenuDraw.drawDigits(this.screen.whiteNumberSmall, priceOf(goods), GameScreen.screenWidth - 20, rowY);
        }
    }
}
