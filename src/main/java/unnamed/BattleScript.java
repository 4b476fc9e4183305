/*
 * Reads a deployment script from a stream and runs the pre-battle placement screen. Script rows
 * place fixed party members, withhold others and mark free deploy tiles, and then the player fills
 * the marked tiles from the remaining roster. The key loop, moveUnit, pickUnit and commandUnit all
 * work on CharacterScreen.instance2's board, cursor and unit list. freeSlots counts marked tiles
 * minus the units the player has put on them. Placement ends once no slot or no unit is left,
 * after an optional confirmation.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public final class BattleScript {
  /** Whether the player is asked to confirm before the battle starts. */
  public boolean actions2;
  
  /**
   * Each row holds five bytes. Byte 0 is the command; bytes 1 to 4 are an id, x, y and direction
   * as each command uses them.
   */
  public byte[][] actions;
  
  public BattleScript(DataInputStream is) {
    readFrom(is);
  }
  
  private void readFrom(DataInputStream dis) {
    try {
      this.actions2 = dis.readBoolean();
      // The row count is a signed byte, so a value above 127 reads as negative and the array
      // allocation throws. An IOException instead leaves the remaining rows zero-filled.
      this.actions = new byte[dis.readByte()][5];
      for(int i = 0; i < actions.length; ++i)
        dis.readFully(actions[i]);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /** Lets the player place units on the marked deploy tiles before the battle. */
  public final void playTurn() {
    CharacterScreen.instance2.cursor.cursorState = 2;
    CharacterScreen.instance2.board.moveRangeVisible = true;

    // Copy of the roster, so removals made during deployment leave the party's list untouched.
    Vector available = new Vector();
    for (int i = 0; i < CharacterScreen.instance2.party.objects.size(); i++) {
      available.addElement(CharacterScreen.instance2.party.objects.elementAt(i));
    }

    BattleCanvas unit = null;
    int freeSlots = 0;
    for (int i = 0; i < actions.length; i++)
      switch (actions[i][0]) {
      case 0:
        unit = findUnitById(available, actions[i][1]);
        if (unit == null) {
          MenuDraw.showMessage("設定我方出擊，沒有這個人");
          break;
        }
        unit.placeAt(actions[i][2], actions[i][3]);
        unit.setDirection(actions[i][4]);
        CharacterScreen.instance2.canvas.addElement((Object) unit);
        available.removeElement((Object) unit);
        break;
      case 1:
        unit = findUnitById(available, actions[i][1]);
        available.removeElement((Object) unit);
        break;
      case 2:
        // tileFlags is indexed [y][x], which is why the key loop indexes it by cursor.maxRange and
        // then cursor.offsetX.
        CharacterScreen.instance2.board.tileFlags[actions[i][3]][actions[i][2]][0] = 1;
        freeSlots++;
      }
    CharacterScreen.instance2.canvas2.clearKey();
    // Holds the last unit the fire key placed or took back; the decline branch below removes it.
    unit = null;
    while (true) {
      if (CharacterScreen.instance2.canvas2.pollKey())
        switch (CharacterScreen.instance2.canvas2.getKeyStates()) {
        case -5:
          // Fire on a marked tile either takes back the unit standing there, freeing a slot, or
          // lets the player pick and place one. Cancelling the pick leaves freeSlots unchanged.
          if (CharacterScreen.instance2.board.tileFlags[CharacterScreen.instance2.cursor.maxRange][CharacterScreen.instance2.cursor.offsetX][0] == 1) {
            unit = CharacterScreen.instance2.entries.findUnitAt(CharacterScreen.instance2.cursor.offsetX, CharacterScreen.instance2.cursor.maxRange);
            if (unit != null) {
              CharacterScreen.instance2.canvas.removeElement((Object) unit);
              available.addElement((Object) unit);
              freeSlots++;
            } else {
              unit = moveUnit(available, CharacterScreen.instance2.cursor.offsetX, CharacterScreen.instance2.cursor.maxRange);
              if (unit != null)
                freeSlots--;
            }
          }
          break;
        case -4:
          CharacterScreen.instance2.cursor.moveDown(1);
          break;
        case -3:
          CharacterScreen.instance2.cursor.moveUp(1);
          break;
        case -2:
          CharacterScreen.instance2.cursor.moveLeft(1);
          break;
        case -1:
          CharacterScreen.instance2.cursor.moveRight(1);
          break;
        }
      CharacterScreen.instance2.syncFrame();
      GameUtil.pause(30);
      // Keys are cleared so that the press which filled the last slot is not read by the
      // confirmation.
      if (freeSlots == 0 || available.size() == 0)
        CharacterScreen.instance2.canvas2.clearKey();
      // When actions2 is false this exits at once. Otherwise it repeats until the player confirms
      // or the decline branch gets a unit back off the map.
      for (; freeSlots == 0 || available.size() == 0;)
        if (!actions2 || MenuDraw.showConfirm("決定出擊？")) {
          CharacterScreen.instance2.board.clearFlags();
          CharacterScreen.instance2.cursor.cursorState = 0;
          return;
        } else {
          // Declined: take the last placed unit back off the map
          CharacterScreen.instance2.canvas2.clearKey();
          if (CharacterScreen.instance2.canvas.removeElement(unit)) {
            available.addElement(unit);
            freeSlots++;
          }
        }
    }
  }

  /**
   * Returns null, changing nothing, when the player cancels the list. Otherwise the unit moves
   * from the available list onto the map, and then its facing is chosen.
   */
  private BattleCanvas moveUnit(final Vector v, final byte x, final byte y) {
    BattleCanvas unit = pickUnit(v);
    if(unit != null) {
      unit.placeAt(x, y);
      CharacterScreen.instance2.canvas.addElement(unit);
      v.removeElement(unit);
      commandUnit(unit);
    }
    return unit;
  }
  
  /** Lets the player turn a freshly placed unit until fire is pressed. */
  private static void commandUnit(final BattleCanvas unit) {
    // Re-applies the current facing so the unit is drawn in its initial pose before any key is
    // read.
    unit.setDirection(unit.direction);
    CharacterScreen.instance2.syncFrame();
    GameScreen.instance.clearKey();
    while (true) {
      // Keys -4, -3, -2 and -1 set facings 3, 2, 1 and 0; -5 keeps the current facing and returns.
      switch (GameScreen.instance.getKeyStates()) {
      case -5:
        return;
      case -4:
        unit.setDirection((byte) 3);
        break;
      case -3:
        unit.setDirection((byte) 2);
        break;
      case -2:
        unit.setDirection((byte) 1);
        break;
      case -1:
        unit.setDirection((byte) 0);
        break;
      }
      CharacterScreen.instance2.updateFrame();
      CharacterScreen.instance2.drawStandSprite(unit);
      ((GameCanvas) GameScreen.instance).flushGraphics();
      GameUtil.pause(30);
    }
  }
  
  /**
   * Linear search on character.id. Returns the first match, or null.
   */
  private static BattleCanvas findUnitById(Vector v, int id) {
    for(int j = 0; j < v.size(); j++) {
      BattleCanvas unit = (BattleCanvas) v.elementAt(j);
      if (unit.character.id == id)
        return unit;
    }
    return null;
  }
  
  /** Shows a scrollable list of unit cards; returns the chosen unit or null when cancelled. */
  private static BattleCanvas pickUnit(final Vector v) {
    // Centres a 63-pixel card vertically: a 320-pixel screen gives (320-63)/2 = 128. v must be
    // non-empty, since the card at index 0 is drawn first.
    int top = (GameScreen.screenHeight - 63) / 2;
    int index = 0;

    while (true) {
      BattleCanvas unit;
      CharacterScreen.instance2.updateFrame();
      CharacterScreen.instance2.drawCharacterCard(
          (BattleCanvas) v.elementAt(index), GameScreen.offsetX2, top, true);

      // Up to two neighbouring cards are drawn above and below the selected one, each 63 pixels
      // further out.
      for (int k = 1; k < 3; k++)
        if (index - k >= 0) {
          unit = (BattleCanvas) v.elementAt(index - k);
          CharacterScreen.instance2.drawCharacterCard(unit, GameScreen.offsetX2,
              top - 63 * k, false);
        }

      for (int k = 1; k < 3; k++)
        if (index + k < v.size()) {
          unit = (BattleCanvas) v.elementAt(index + k);
          CharacterScreen.instance2.drawCharacterCard(unit, GameScreen.offsetX2,
              top + 63 * k, false);
        }

      MenuDraw.drawSoftKeys();
      MenuDraw.drawArrow(0, 83, top - 5);
      MenuDraw.drawArrow(1, 83, top + 62);
      ((GameCanvas) CharacterScreen.instance2.canvas2).flushGraphics();
      GameUtil.pause(30);
      if (CharacterScreen.instance2.canvas2.pollKey())
        switch (CharacterScreen.instance2.canvas2.getKeyStates()) {
        // -7 cancels with null and -5 picks the highlighted unit. -2 and -1 move the selection,
        // clamped to the list bounds.
        case -7:
          return null;
        case -5:
          return (BattleCanvas) v.elementAt(index);
        case -2:
          index++;
          if (index >= v.size())
            index = v.size() - 1;
          break;
        case -1:
          index--;
          if (index < 0)
            index = 0;
          break;
        }
    }
  }
}
