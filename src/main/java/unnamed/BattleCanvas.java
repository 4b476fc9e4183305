package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import core.GameMIDlet;

/**
 * A unit on the map: its character, its cell (gridX, gridY, gridZ), its facing and its 40x52
 * avatar sprite. The same class also runs the intro that GameMIDlet starts on its first startApp.
 */
public final class BattleCanvas implements Runnable {
    /**
     * -1 until the unit is placed, so unitAt never matches it to a map cell.
     */
    public byte gridX = -1;
    public byte gridY = -1;
    public byte gridZ;
    // 0 +x, 1 -x, 2 -y, 3 +y
    public byte direction;
    // side: -1 for the party, the team file id for every other unit
    public byte team;
    // member index inside the team file
    public byte teamIndex;
    // appear countdown, one step per painted frame
    public byte appearCountdown;
    // 1 when the hit takes damage off, 0 when it is a support value that is added
    public byte hitKind;
    /**
     * Precomputed by the caller before performAttackNoItem or useItem; resolve only applies it.
     */
    public int damage;
    public int hitChance;
    /**
     * Decides in resolve whether the hit lands; when false the target is left untouched.
     */
    public boolean canAttack;
    public boolean bodySprite;
    public boolean willCounter;
    public boolean overlayHidden;
    public CharacterData character;
    public Sprite sprite;
    public SkillData attackSkill;
    public SkillData itemSkill;
    // the steps {x, y} still to walk, shared by all units since only one moves at a time
    public static Vector walkPath = new Vector();
    // digits of a damage and of a healing number
    public static Sprite damageDigits = GameUtil.loadSprite("/images/title/number_damage.png", 10, 1);
    public static Sprite healDigits = GameUtil.loadSprite("/images/title/number_heal.png", 10, 1);
    private CharacterScreen screen;
    private Image face;
    /**
     * Pixel offset added in draw while a step slides; walkStep leaves it at 0 once the step ends.
     */
    private int walkX;
    private int walkY;
    private Sprite effect;
    private Vector effectUnits;
    private ArcMover arrow;
    private GameMIDlet midlet;

    public BattleCanvas(CharacterScreen screen, byte side, byte index, CharacterData character) {
        this.screen = screen;
        this.team = side;
        this.teamIndex = index;
        this.character = character;
        // The sprite must exist before setDirection, which sets its frame.
        this.sprite = new Sprite(character.getAvatar().getImage(), 40, 52);
        this.attackSkill = character.getAttackSkill();
        this.setDirection((byte) 0);
    }

    /**
     * Reads what save wrote: the character id first, so the character can be built from its base
     * data before readFrom restores the saved state.
     */
    public BattleCanvas(CharacterScreen screen, DataInputStream in) throws IOException {
        // Party side and index stay -1 here; the character id is the first int that save wrote.
        this(screen, (byte) -1, (byte) -1, GameScreen.instance.database.loadCharacter(in.readInt()));
        this.readFrom(in);
    }

    /**
     * Only the midlet is kept: sprite, character and screen stay null, so the unit methods cannot
     * run on this instance.
     */
    public BattleCanvas(GameMIDlet midlet, int a, int b, int c, int d) {
        this.midlet = midlet;
    }

    public final void startThread() {
        (new Thread(this)).start();
    }

    /**
     * The intro shows a blank canvas on the MIDlet's own display, then resume builds the
     * GameScreen, which plays the logo and the title.
     */
    public final void run() {
        // The anonymous canvas fills the whole screen in the graphics' current colour.
        Display.getDisplay(this.midlet).setCurrent(new Canvas() {
            protected void paint(Graphics g) {
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
        });
        this.midlet.resume();
    }

    public static InputStream openResource(Class c, String path) {
        // Resolved through this class, so a system class such as String.class still finds the
        // game's resources.
        return BattleCanvas.class.getResourceAsStream(path);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean clearTargeting() {
        return false;
    }

    public static boolean enableCriticalTargeting() {
        return false;
    }

    public static boolean enableTargeting() {
        return false;
    }

    public static boolean isFlagSet() {
        return false;
    }

    public static boolean isFlagGSet() {
        return false;
    }

    public static boolean isInputLocked() {
        return false;
    }

    /**
     * Layout read back by the stream constructor: id int, then gridX, gridY, gridZ and direction
     * bytes, then the character's own data. A failed id write is only printed, and the rest is
     * still written.
     */
    public final void save(DataOutputStream out) {
        try {
            out.writeInt(this.character.id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.writeTo(out);
    }

    public final void writeTo(DataOutputStream out) {
        try {
            out.writeByte(this.gridX);
            out.writeByte(this.gridY);
            out.writeByte(this.gridZ);
            out.writeByte(this.direction);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.character.save(out);
    }

    /**
     * Reads the same order writeTo writes; an IOException is printed and the character data is
     * still read.
     */
    public final void readFrom(DataInputStream in) {
        try {
            this.gridX = in.readByte();
            this.gridY = in.readByte();
            this.gridZ = in.readByte();
            this.setDirection(in.readByte());
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.character.load(in);
    }

    /**
     * The frame is the character's pose (threatLevel: 0, 4 when weak, or a state's startFrame) plus
     * the direction.
     */
    public final void setDirection(byte direction) {
        this.direction = direction;
        // For example, a weak character (pose 4) facing +y (3) shows frame 7.
        this.sprite.setFrame(this.character.threatLevel + direction);
    }

    // Pose 1 is the one the cards show; a later setDirection brings back the map frame.
    public final void setPose(byte pose) {
        this.sprite.setFrame(pose);
    }

    public final Image loadFace() {
        if (this.face == null) {
            this.face = GameUtil.loadImage("/images/face/" + this.character.description);
        }
        return this.face;
    }

    /**
     * Leaves the sprite at (x, y), shifted by the walk offset, so the cards and the command ring
     * can read where the unit was drawn. While the appear countdown runs the unit blinks.
     */
    public final void draw(Graphics g, int x, int y) {
        this.sprite.setPosition(x + this.walkX, y + this.walkY);
        // Odd countdown values skip the paint, so a countdown of 6 shows, hides and shows again as
        // it runs down.
        if (this.appearCountdown % 2 == 0) {
            this.sprite.paint(g);
        }
    }

    // Runs once per frame for every unit after the map, so it also counts the appear countdown.
    public final void paint(Graphics g) {
        if (this.appearCountdown > 0) {
            --this.appearCountdown;
        }
        if (this.effect != null) {
            for (int i = 0; i < this.effectUnits.size(); ++i) {
                BattleCanvas unit = (BattleCanvas) this.effectUnits.elementAt(i);
                // Centres the effect on each unit: a 40-wide sprite under a 24-wide effect shifts
                // it 8 pixels right.
                this.effect.setPosition(unit.getMapX() + CharacterScreen.cameraX + (unit.sprite.getWidth() - this.effect.getWidth()) / 2,
                        unit.getMapY() + CharacterScreen.cameraY + (unit.sprite.getHeight() - this.effect.getHeight()) / 2);
                this.effect.paint(g);
            }
        }
        if (this.arrow != null) {
            this.arrow.moveAndPaint(g);
        }
    }

    // State icons in a row over the unit's head; hidden states are not shown.
    public final void paintOverlay(Graphics g) {
        int x = this.getMapX() + CharacterScreen.cameraX;
        int y = this.getMapY() + CharacterScreen.cameraY;
        for (int i = 0; i < this.character.recentActions.size(); ++i) {
            Hazard state = (Hazard) this.character.recentActions.elementAt(i);
            if (!state.hidden) {
                state.paint(g, x, y);
                // Each shown icon moves the next one right by one icon width; hidden states take
                // no space.
                x += Hazard.icon.getWidth();
            }
        }
    }

    // Map-space pixel x of the sprite, the same place GameMap.paint draws it.
    public final int getMapX() {
        return GameMap.isoX(this.gridX, this.gridY);
    }

    // Map-space pixel y of the sprite top, with the feet on the top tile of the cell.
    public final int getMapY() {
        GameMap board = this.screen.board;
        return board.toScreenY(this.gridX, this.gridY, this.gridZ) - board.getUnitAt(this.gridX, this.gridY, this.gridZ).yOffset
                - (this.sprite.getHeight() - GameMap.SPRITE_HEIGHT + 11);
    }

    /**
     * The side of this unit's cell that (x, y) lies on: 0 +x, 1 -x, 2 -y, 3 +y. The longer axis
     * wins and a tie goes to x.
     */
    public final byte directionTo(int x, int y) {
        int dx = x - this.gridX;
        int dy = y - this.gridY;
        // For example, dx 2 and dy -2 tie and give 0 (+x); the unit's own cell also gives 0.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (byte) (dx >= 0 ? 0 : 1);
        }
        return (byte) (dy < 0 ? 2 : 3);
    }

    public final boolean isAlive() {
        return this.character.curHp > 0;
    }

    public final boolean canAttackNow() {
        return true;
    }

    // Height reach of a skill area: the weapon's range argument.
    public final int getHeightReach(BattleCanvas unit, SkillData skill) {
        return unit.character.job.getHeightReach();
    }

    public final int countCharms() {
        int count = 0;
        for (int i = 0; i < this.character.equipped.size(); ++i) {
            // Empty slots are null and fail instanceof, so they are not counted.
            if (this.character.equipped.elementAt(i) instanceof ObjectDef) {
                ++count;
            }
        }
        return count;
    }

    public final void clearItem(int slot) {
        // A null keeps the slot, so later slots keep their indices.
        this.character.equipped.setElementAt(null, slot);
    }

    // Scripted hit outcomes: a sure hit, a miss, and a sure hit with bodySprite.
    public final void markAttacked() {
        this.canAttack = true;
        this.bodySprite = false;
        this.hitChance = 100;
    }

    public final void markIdle() {
        this.canAttack = false;
        this.hitChance = 0;
    }

    public final void markCountered() {
        this.canAttack = true;
        this.bodySprite = true;
        this.hitChance = 100;
    }

    /**
     * Flood-fills the move costs from (x, y). tileFlags is [y][x][k]: k2 holds the cost to reach
     * the cell, k3 the direction of the step into it and k4 is 1 on cells the unit may stop on.
     * A cell costs its tile's slot count; a step may not climb or drop more than the character's
     * trait in height, and units of another side block the way. Costs are relaxed for at most
     * limit passes, so no path is longer than limit steps.
     */
    public final void spreadCost(short limit, byte move, byte x, byte y) {
        GameMap board = this.screen.board;
        short[][][] flags = board.tileFlags;
        // tileFlags must be square: both loops run to flags.length.
        for (int row = 0; row < flags.length; ++row) {
            for (int col = 0; col < flags.length; ++col) {
                flags[row][col][2] = -1;
                flags[row][col][3] = -1;
                flags[row][col][4] = -1;
            }
        }
        // The start keeps k3 at -1, which is where buildPath stops walking back.
        flags[y][x][2] = 0;
        boolean changed = true;
        // Each pass may relax several steps because cells are visited in row order; the loop also
        // stops as soon as a pass changes nothing.
        for (int pass = 0; pass < limit && changed; ++pass) {
            changed = false;
            for (int row = 0; row < flags.length; ++row) {
                for (int col = 0; col < flags.length; ++col) {
                    if (flags[row][col][2] < 0) {
                        continue;
                    }
                    for (byte side = 0; side < 4; ++side) {
                        int nextCol = col + (side == 0 ? 1 : (side == 1 ? -1 : 0));
                        int nextRow = row + (side == 3 ? 1 : (side == 2 ? -1 : 0));
                        if (nextCol < 0 || nextRow < 0 || nextCol >= flags.length || nextRow >= flags.length) {
                            continue;
                        }
                        StatRowSprite tile = board.getWalkableTile(nextCol, nextRow);
                        // Cells without a walkable tile, or whose height differs by more than
                        // trait up or down, cannot be entered.
                        if (tile == null || Math.abs(board.heightDiff(col, row, nextCol, nextRow)) > this.character.trait) {
                            continue;
                        }
                        BattleCanvas other = this.unitAt(nextCol, nextRow);
                        if (other != null && other.team != this.team) {
                            continue;
                        }
                        // For example, a cell reached at cost 2 next to a tile of slot count 1
                        // costs 3, kept only if move is at least 3 and the cell has no cheaper
                        // cost yet.
                        int cost = flags[row][col][2] + tile.getSlotCount();
                        if (cost <= move && (flags[nextRow][nextCol][2] < 0 || cost < flags[nextRow][nextCol][2])) {
                            flags[nextRow][nextCol][2] = (short) cost;
                            flags[nextRow][nextCol][3] = side;
                            changed = true;
                        }
                    }
                }
            }
        }
        // A unit may pass its own side's units but not stop on them.
        for (int row = 0; row < flags.length; ++row) {
            for (int col = 0; col < flags.length; ++col) {
                if (flags[row][col][2] >= 0) {
                    BattleCanvas other = this.unitAt(col, row);
                    // The unit's own cell stays a stop, so standing still is always allowed.
                    if (other == null || other == this) {
                        flags[row][col][4] = 1;
                    }
                }
            }
        }
    }

    private BattleCanvas unitAt(int x, int y) {
        for (int i = 0; i < this.screen.canvas.size(); ++i) {
            BattleCanvas unit = (BattleCanvas) this.screen.canvas.elementAt(i);
            // Returns the first unit on the cell in list order.
            if (unit.gridX == x && unit.gridY == y) {
                return unit;
            }
        }
        return null;
    }

    public final void prepareMove() {
        // The board size caps the relaxation passes.
        this.spreadCost(this.screen.board.size, this.character.getTotalTrait(), this.gridX, this.gridY);
    }

    /**
     * Fills walkPath with the steps from the unit's cell to (x, y), following the k3
     * directions of the last spreadCost back from the end. A cell the unit may not stop on gives
     * an empty path.
     */
    public final void buildPath(byte x, byte y) {
        short[][][] flags = this.screen.board.tileFlags;
        walkPath.removeAllElements();
        // Covers both unreached cells (-1) and cells only passed through.
        if (flags[y][x][4] <= 0) {
            return;
        }
        while (flags[y][x][3] >= 0) {
            // Inserting at the front orders the path from the first step to (x, y); the start cell
            // itself is never added.
            walkPath.insertElementAt(new byte[]{x, y}, 0);
            switch (flags[y][x][3]) {
                // k3 is the direction of the step into this cell, so the walk back goes the
                // opposite way: a +x step came from x - 1.
                case 0:
                    --x;
                    break;
                case 1:
                    ++x;
                    break;
                case 2:
                    ++y;
                    break;
                case 3:
                    --y;
                    break;
            }
        }
    }

    /**
     * Walks the next step of walkPath: the unit turns toward it, takes the new cell and slides
     * over from the old one in four frames. Returns false when no step is left.
     */
    public final boolean walkStep() {
        if (walkPath.isEmpty()) {
            return false;
        }
        byte[] step = (byte[]) walkPath.elementAt(0);
        walkPath.removeElementAt(0);
        this.setDirection(this.directionTo(step[0], step[1]));
        // Measured before placeAt so the slide starts at the old cell's position.
        int fromX = this.getMapX();
        int fromY = this.getMapY();
        this.placeAt(step[0], step[1]);
        fromX -= this.getMapX();
        fromY -= this.getMapY();
        // Offsets of 3/4, 2/4, 1/4 and 0 of the distance: a 16-pixel gap gives 12, 8, 4, 0, so the
        // last frame sits on the new cell.
        for (int i = 3; i >= 0; --i) {
            this.walkX = fromX * i / 4;
            this.walkY = fromY * i / 4;
            this.screen.syncFrame();
        }
        return true;
    }

    public final void walkTo(byte x, byte y) {
        this.buildPath(x, y);
        // Blocks, syncing frames, until the whole path is walked.
        while (this.walkStep()) {
        }
    }

    // Places the unit without walking.
    public final void placeAt(byte x, byte y) {
        this.gridX = x;
        this.gridY = y;
        this.gridZ = this.screen.board.getTopLayer(x, y);
    }

    // The next step of the unit's path, or its own cell when no step is left.
    public final byte[] nextTile() {
        if (walkPath.isEmpty()) {
            // A new array; otherwise the array stored in walkPath itself is returned.
            return new byte[]{this.gridX, this.gridY};
        }
        return (byte[]) walkPath.elementAt(0);
    }

    // The cell marked by the last spreadCost that lies nearest to the target.
    public final byte[] findNearest(BattleCanvas target, boolean b) {
        return this.nearestCell(target.gridX, target.gridY);
    }

    /**
     * Relies on the k4 marks of the last spreadCost, so prepareMove must run first.
     */
    private byte[] nearestCell(int x, int y) {
        short[][][] flags = this.screen.board.tileFlags;
        byte[] cell = new byte[]{this.gridX, this.gridY};
        // Manhattan distance, with the own cell as the starting best: for a target at (4,3) from
        // (0,1) that is 6.
        int best = Math.abs(x - this.gridX) + Math.abs(y - this.gridY);
        for (int row = 0; row < flags.length; ++row) {
            for (int col = 0; col < flags.length; ++col) {
                // Strictly closer only, so a tie keeps the own cell or the first cell in row
                // order.
                if (flags[row][col][4] > 0 && Math.abs(x - col) + Math.abs(y - row) < best) {
                    best = Math.abs(x - col) + Math.abs(y - row);
                    cell[0] = (byte) col;
                    cell[1] = (byte) row;
                }
            }
        }
        return cell;
    }

    // Moves as far toward (x, y) as this turn's move allows.
    public final void moveToward(int x, int y) {
        this.prepareMove();
        byte[] cell = this.nearestCell(x, y);
        this.walkTo(cell[0], cell[1]);
    }

    public final void runAi() {
        ActionRunner ai = GameScreen.instance.database.getAi(this.character.spellA);
        // With no AI for spellA the unit does nothing on its turn.
        if (ai != null) {
            ai.execute(this);
        }
    }

    /**
     * Attack or skill on the targets, whose hit values the caller has already computed. A null
     * skill is the normal attack.
     */
    public final void performAttackNoItem(SkillData skill, Vector targets, int x, int y) {
        if (skill == null) {
            skill = this.attackSkill;
        }
        this.setDirection(this.directionTo(x, y));
        Sprite weapon = this.character.job.createSprite();
        // A job with id2 1 sends its weapon sprite flying to the target cell; any other job plays
        // it over the attacker.
        if (this.character.job.id2 == 1) {
            this.shoot(weapon, x, y);
        } else {
            Vector self = new Vector();
            self.addElement(this);
            this.playEffect(weapon, self);
        }
        this.playEffect(this.character.job.createEffect(6), targets);
        // Runs only after both effects have finished playing, so numbers and deaths appear after
        // the animation.
        this.resolve(skill, null, targets);
    }

    // Item use through its skill; the caller empties the item's slot.
    public final void useItem(SkillData skill, Vector targets, int x, int y, Item item) {
        this.setDirection(this.directionTo(x, y));
        this.playEffect(item.createEffect(6), targets);
        // skill must still be non-null here: resolve reads its experience.
        this.resolve(skill, item, targets);
    }

    // Shows each frame of the sprite over every unit of the list, one frame per painted frame.
    private void playEffect(Sprite sprite, Vector units) {
        // paint draws the effect over these units while the loop below runs.
        this.effectUnits = units;
        this.effect = sprite;
        // Blocks for one synced frame per frame of the sequence, then clears the effect so paint
        // stops drawing it.
        for (int i = 0; i < sprite.getFrameSequenceLength(); ++i) {
            sprite.setFrame(i);
            this.screen.syncFrame();
        }
        this.effect = null;
    }

    // Flies the weapon sprite along an arc from the unit to the middle of cell (x, y).
    private void shoot(Sprite sprite, int x, int y) {
        GameMap board = this.screen.board;
        // The start is the centre of where draw last placed the sprite.
        int startX = this.sprite.getX() + this.sprite.getWidth() / 2;
        int startY = this.sprite.getY() + this.sprite.getHeight() / 2;
        int endX = GameMap.isoX(x, y) + CharacterScreen.cameraX + GameMap.tileWidth / 2;
        int endY = board.toScreenY(x, y, board.getTopLayer(x, y)) + CharacterScreen.cameraY;
        sprite.setPosition(startX, startY);
        this.arrow = new ArcMover();
        this.arrow.sprite = sprite;
        // The arc's control point sits midway in x and 40 pixels above the higher end: ends at y
        // 100 and 80 give y 40.
        this.arrow.setPath(startX, startY, endX, endY, (startX + endX) / 2, Math.min(startY, endY) - 40);
        this.arrow.active = true;
        // paint advances the mover each frame; this loops until active is false.
        while (this.arrow.active) {
            this.screen.syncFrame();
        }
        this.arrow = null;
    }

    /**
     * Applies the precomputed hits: a damage hit takes HP off, a support hit adds it, each with
     * its number popping up over the target, then the skill's or item's state effects. A miss
     * changes nothing. Dead targets leave the battle, and a party unit still standing gains the
     * skill's experience.
     */
    private void resolve(SkillData skill, Item item, Vector targets) {
        for (int i = 0; i < targets.size(); ++i) {
            BattleCanvas target = (BattleCanvas) targets.elementAt(i);
            if (target.canAttack) {
                if (target.hitKind == 1) {
                    target.character.addHp(-target.damage);
                    MenuDraw.drawNumber(damageDigits, target.damage, target.getMapX() + CharacterScreen.cameraX, target.getMapY() + CharacterScreen.cameraY);
                } else {
                    target.character.addHp(target.damage);
                    MenuDraw.drawNumber(healDigits, target.damage, target.getMapX() + CharacterScreen.cameraX, target.getMapY() + CharacterScreen.cameraY);
                }
                if (item != null) {
                    item.applyEffects(target.character);
                } else {
                    skill.applyEffects(target.character);
                }
            }
            // Cleared on every target, hit or missed.
            target.willCounter = false;
            if (!target.isAlive()) {
                // Removed as soon as it falls, so later targets in the list and later turns no
                // longer see it.
                CharacterScreen.instance2.entries.removeUnit(target);
            }
        }
        // Only party units still standing gain experience, and only when the skill grants some.
        if (this.team == -1 && this.isAlive() && skill.experience > 0) {
            this.character.gainExp(skill.experience, this);
        }
    }
}
