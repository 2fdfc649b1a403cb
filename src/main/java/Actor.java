/*
 * Runs one game actor: the player (kind 0), the kinds 1 to 6 that attack it, or a pickup (kind 7),
 * as a per-tick state machine over fixed-point positions with 8 fraction bits. Each update moves
 * the actor with wall and ground probes through isBlocked, flies its bullet slots, runs the kind's
 * action transitions, checks hits both ways through tryHitPlayer and checkBulletHit, and ends with
 * advanceFrame, whose step and atStepEnd drive the next tick's transitions. setAction switches
 * actions and reloads per-action motion from the shared SpriteFrames table, and drawAnimation
 * renders the current frame and live bullets. Every non-player kind reads and changes the static
 * player actor directly, so initKind must have run on a kind-0 actor before any other actor
 * updates. loadState and saveState read and write the same record layout in a shared byte array.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
    /**
     * Of these bits only FLAG_BIT_0 is tested, in loadState; saveState builds the same values 1,
     * 2, 4 and 8 from stateFlags[0] to [3] by adding literals.
     */
    static final int FLAG_BIT_0 = 0x1;
    static final int FLAG_BIT_1 = 0x2;
    static final int FLAG_BIT_2 = 0x4;
    static final int FLAG_BIT_3 = 0x8;
    static final byte STATE_V8 = 8;
    static final byte STATE_V2 = 2;
    static final byte STATE_V4 = 4;
    static final byte STATE_V1 = 1;
    static final byte STATE_V9 = 9;
    static final byte STATE_V3 = 3;
    static final byte STATE_V12 = 12;
    static final byte STATE_V6 = 6;
    static final byte MODE_0 = 0;
    static final byte MODE_1 = 1;
    static final byte MODE_2 = 2;
    static final byte KIND_0 = 0;
    static final byte KIND_1 = 1;
    static final byte KIND_2 = 2;
    /**
     * Set only by initKind for kind 0. update, rangeBand, tryHitPlayer and checkBulletHit
     * dereference it for every other kind, so a kind-0 actor has to be initialized before any
     * other actor updates.
     */
    static Actor player;
    public static final short PHASE_0 = 0;
    public static final short PHASE_1 = 1;
    public static final short PHASE_2 = 2;
    public static final short PHASE_3 = 3;
    public static final short PHASE_4 = 4;
    public static final short PHASE_5 = 5;
    public static final short PHASE_6 = 6;
    public static final short PHASE_7 = 7;
    static final byte ANIM_0 = 0;
    static final byte ANIM_1 = 1;
    static final byte ANIM_2 = 2;
    static final byte ANIM_3 = 3;
    static final byte ANIM_4 = 4;
    static final byte ANIM_5 = 5;
    static final byte ANIM_6 = 6;
    static final byte ANIM_7 = 7;
    static final byte ANIM_8 = 8;
    static final byte ANIM_9 = 9;
    static final byte ANIM_10 = 10;
    static final byte ANIM_11 = 11;
    static final byte SLOT_0 = 0;
    static final byte SLOT_1 = 1;
    static final byte SLOT_2 = 2;
    static final byte SLOT_3 = 3;
    static final byte SLOT_4 = 4;
    static final byte SLOT_5 = 5;
    static final byte SLOT_6 = 6;
    static final byte SLOT_7 = 7;
    static final byte SLOT_8 = 8;
    static final byte SLOT_9 = 9;
    static final byte SLOT_10 = 10;
    static final byte SLOT_11 = 11;
    static final byte POSE_0 = 0;
    static final byte POSE_1 = 1;
    static final byte POSE_2 = 2;
    static final byte POSE_3 = 3;
    static final byte POSE_4 = 4;
    static final byte POSE_5 = 5;
    static final byte POSE_6 = 6;
    static final byte POSE_7 = 7;
    static final byte POSE_8 = 8;
    static final byte POSE_9 = 9;
    static final byte POSE_10 = 10;
    static final byte POSE_11 = 11;
    static final byte POSE_12 = 12;
    static final byte POSE_13 = 13;
    static final byte POSE_14 = 14;
    static final byte POSE_15 = 15;
    static final byte EVENT_0 = 0;
    static final byte EVENT_1 = 1;
    static final byte EVENT_2 = 2;
    static final byte EVENT_3 = 3;
    static final byte EVENT_4 = 4;
    static final byte EVENT_5 = 5;
    static final byte EVENT_6 = 6;
    static final byte EVENT_7 = 7;
    static final byte EVENT_8 = 8;
    static final byte EVENT_9 = 9;
    static final byte EVENT_10 = 10;
    static final byte EVENT_11 = 11;
    static final byte EVENT_12 = 12;
    static final byte EVENT_13 = 13;
    static final byte EVENT_14 = 14;
    static final byte EVENT_15 = 15;
    static final byte EVENT_16 = 16;
    static final byte EVENT_17 = 17;
    static final byte SOUND_0 = 0;
    static final byte SOUND_1 = 1;
    static final byte SOUND_2 = 2;
    static final byte SOUND_3 = 3;
    static final byte SOUND_4 = 4;
    static final byte SOUND_5 = 5;
    static final byte SOUND_6 = 6;
    static final byte SOUND_7 = 7;
    static final byte SOUND_8 = 8;
    static final byte SOUND_9 = 9;
    static final byte SOUND_10 = 10;
    static final byte SOUND_11 = 11;
    static final byte SOUND_12 = 12;
    static final byte SOUND_13 = 13;
    static final byte PATH_0 = 0;
    static final byte PATH_1 = 1;
    static final byte PATH_2 = 2;
    static final byte PATH_3 = 3;
    static final byte PATH_4 = 4;
    static final byte PATH_5 = 5;
    static final byte PATH_6 = 6;
    static final byte PATH_7 = 7;
    static final byte PATH_8 = 8;
    static final byte PATH_9 = 9;
    static final byte LEVEL_0 = 0;
    static final byte LEVEL_1 = 1;
    static final byte LEVEL_2 = 2;
    /**
     * Indexed by kind 0 to 6. Gives how far in pixels a bullet may travel horizontally from its
     * spawn point before its slot is freed. Kind 7 has no entry and never fills a bullet slot, so
     * update's bullet loop never looks it up.
     */
    static final int[] PROJECTILE_RANGE = { 100, 176, 140, 120, 130, 0, 176 };
    /**
     * Pixels a live bullet of this kind moves per tick, also used for kind 0's own bullets. Kind 5
     * has 0 here and never fires.
     */
    static final int[] ENEMY_STEP_SPEED = { 20, 22, 18, 21, 20, 0, 23 };
    /**
     * Equal to the hp initKind assigns for kinds 0 to 6. Kinds 3, 4 and 5 compare hp with half
     * their entry (15, 25 and 10) to pick a heavier reaction when a hurt animation ends.
     */
    static final int[] MAX_HEALTH_BY_KIND = { 200, 200, 100, 30, 50, 20, 300 };
    /**
     * Shared world reached through its canvas for the player's fade, applyResult on a defeat, the
     * title screen's selectedIndex and removeSprite in finish.
     */
    static GameWorld context;
    /**
     * Fixed-point world coordinates with 8 fraction bits: posX >> 8 is the pixel column. posY is
     * the point the wall probes, bullet spawns and hit boxes measure from, and the point update
     * settles onto the ground.
     */
    int posX;
    int posY;
    /**
     * Copied from posY in initKind. After that it follows only baseVelocityY and the one-pixel
     * ground settling, not velocityY, gravity or the 17 px fall cap, so it can drift from posY.
     */
    int worldY;
    public static int instanceCount;
    public static int nextSerial;
    /**
     * Set per kind by initKind, lowered by hits and, for the player, raised by pickups. Only the
     * player's hp is clamped at 0; other kinds can go negative, and each checks hp <= 0 only at
     * set points of its state machine.
     */
    int hp;
    /**
     * Used on the player only. It is set to 240 by initKind, drained one per tick in actions 18 to
     * 33, 40 and 41, raised by 5 for each player bullet that hits an actor and refilled by
     * pickups. It is capped at 240 wherever it is raised.
     */
    int cooldown;
    /**
     * Positions in slots 2 to 5 use posX's fixed-point format. Ten slots cap how many bullets one
     * actor has in flight; a spawn attempt made while all ten are live is dropped.
     */
    int[][] bullets = new int[10][6];  // per slot: active, direction (0 right, 1 left), start x, start y, x, y
    int pendingA;
    int pendingB;
    int pendingC;
    int pendingD;
    int velocityX;           // horizontal velocity added each tick
    int velocityY;           // vertical velocity, changed by gravity each tick
    int baseVelocityY;       // constant vertical velocity added to velocityY
    int gravity;             // added to velocityY each tick
    public static int lastActionCode;
    /**
     * Four flags: [0] comes from bit 0 of the loaded flags byte and is handed to drawFrame; [1]
     * and [3] are set opposite to each other by setPaused; [3] is also forced true by loadState.
     * saveState packs all four back into one byte.
     */
    boolean[] stateFlags;
    /**
     * Up to five bytes copied from the record by loadState, and filled with -1 by reset.
     */
    byte[] extraData;
    /**
     * Index into GameWorld.frames and the per-kind tables above. It picks the branch of initKind,
     * update's state machine, the bullet look in drawAnimation and the fall-out handling.
     */
    int kind;
    /**
     * Frame id from animTable.frameAt for the current action and step. It is refreshed on every
     * step change and on every action switch, and is the only frame value drawAnimation uses.
     */
    int frameIndex;
    /**
     * Current action index. It selects the motion params, the clip timings and the frame counts in
     * animTable, and it is the state of each kind's machine in update. reset sets it to -1.
     */
    int action;
    /**
     * Position within the action's frames, from 0 to frameCounts[action] - 1. Several attacks
     * spawn bullets or strike only while step holds one given value, so they act on every tick of
     * that step.
     */
    int step;
    /**
     * Ticks spent on the current step. advanceFrame compares it with the step's duration, and both
     * a step change and setAction put it back to 0.
     */
    byte frameTick;
    boolean atStepEnd;       // set once the animation has reached its last frame
    /**
     * Each path in update that sets finished also clears running. The pair makes update return at
     * once on later ticks and makes drawAnimation draw nothing.
     */
    boolean finished = false;
    boolean running = true;
    /**
     * Per-kind animation and motion table taken from GameWorld.frames[kind]. All actors of one
     * kind share it, so nothing here writes to it.
     */
    SpriteFrames animTable;
    /**
     * Compared with 9 only when the player's cooldown runs out, to pick between actions 36 and 37.
     * In this class it is otherwise only cleared by reset.
     */
    byte facing;
    byte variantB;
    /**
     * Ticks since the last action switch. update raises it only on ticks where the actor is
     * neither culled nor already removed.
     */
    int ticks;
    int sceneId;
    short poolSlot;
    boolean disabled;
    public boolean hidden = false;

    /**
     * Only the buffers are allocated here. animTable is left null until loadState sets it, so
     * setAction, update and drawAnimation must not run before a load.
     */
    public Actor() {
        extraData = new byte[5];
        stateFlags = new boolean[4];
        int i, j;
        for (i = 0; i < bullets.length; i = i + 1) {
            for (j = 0; j < bullets[i].length; j = j + 1) {
                bullets[i][j] = 0;
            }
        }
    }

    /**
     * Reads one record starting at pos: kind at +2, action at +3, flags at +4, extra-data count at
     * +5, and the x and y pixel values as shorts at +6 and +8. Extra bytes start at +18, and the
     * coordinates are shifted into fixed point. Only the action number is stored; no setAction
     * runs here, so step, frame and motion are set up later by the forced setAction in initKind.
     */
    void loadState(byte[] data, int pos) {
        pos += 2;
        kind = data[pos++];
        animTable = GameWorld.frames[kind];
        action = data[pos++];
        byte flags = data[pos++];
        stateFlags[0] = (flags & FLAG_BIT_0) != 0;
        // Whatever the record holds, stateFlags[3] is true after a load. Bits 1 to 3 of the flags
        // byte are not read, and stateFlags[1] and [2] keep their earlier values.
        if (!stateFlags[3]) {
            stateFlags[3] = true;
        }
        // count must not exceed 5, the length of extraData, or System.arraycopy throws. A zero or
        // negative count skips the copy and leaves extraData as it was.
        byte count = data[pos++];
        posX = GameWorld.readShort(data, pos) << 8;
        pos += 2;
        posY = GameWorld.readShort(data, pos) << 8;
        // Skips past the y short and eight more bytes, so the extra bytes are taken from offset
        // +18 of the record.
        pos += 10;
        if (count > 0) {
            System.arraycopy(data, pos, extraData, 0, count);
        }
        int i, j;
        // Clears every slot so that a reloaded actor starts with no live bullets from an earlier
        // use.
        for (i = 0; i < bullets.length; i = i + 1) {
            for (j = 0; j < bullets[i].length; j = j + 1) {
                bullets[i][j] = 0;
            }
        }
    }

    /**
     * Switches when the action differs or force is set: it restarts at step 0, clears atStepEnd,
     * ticks and frameTick, records the code and loads motion, then returns false. With the same
     * action it only reloads motion and returns true, leaving step and frame running. update calls
     * it every tick for enemies in range choice, so the animation is not restarted each tick, but
     * velocityY is reset to the table value each time, which undoes gravity built up since the
     * last call.
     */
    boolean setAction(int action, boolean force) {
        if (action != this.action || force) {
            ticks = 0;
            atStepEnd = false;
            this.action = action;
            step = 0;
            frameTick = 0;
            // Shows the first frame of the new action at once, without waiting for advanceFrame.
            frameIndex = animTable.frameAt(this.action, step);
            // Static and shared, so it holds the last switch made by any actor, not by this one.
            lastActionCode = action;
            loadActionParams();
            return false;
        } else {
            loadActionParams();
            return true;
        }
    }

    /**
     * motionParams holds four ints per action, in the order velocityX, baseVelocityY, velocityY,
     * gravity; action 3 reads entries 12 to 15.
     */
    void loadActionParams() {
        velocityX     = animTable.motionParams[(action << 2) + 0];
        baseVelocityY = animTable.motionParams[(action << 2) + 1];
        velocityY     = animTable.motionParams[(action << 2) + 2];
        gravity       = animTable.motionParams[(action << 2) + 3];
    }

    /**
     * Positions become screen pixels by >> 8 minus the camera. An exception while drawing skips
     * the rest of this actor's drawing for this call, and is logged only when Draw.visible
     * is set.
     */
    void drawAnimation(int cameraX, int cameraY) {
        if (running) {
            try {
                // World pixels minus the camera give screen pixels; the same conversion is used
                // for each bullet below.
                int sx = (posX >> 8) - cameraX;
                int sy = (posY >> 8) - cameraY;
                // stateFlags[0] from the loaded flags byte is handed through to drawFrame,
                // together with a constant false and the current frameIndex.
                animTable.drawFrame(Draw.graphics, sx, sy, stateFlags[0], false, frameIndex);
                for (int slot = 0; slot < bullets.length; slot++) {
                    if (bullets[slot][0] == 1) {
                        int bulletX = (bullets[slot][4] >> 8) - cameraX;
                        int bulletY = (bullets[slot][5] >> 8) - cameraY;
                        // Kinds 0, 1, 3 and 4 show a 5 by 5 window of the shared bullet image:
                        // drawing it 9 px left and 4 px up under a clip at the bullet shows its
                        // area from x 9 to 13 and y 4 to 8. Kinds 2 and 6 show its top-left 9 by 9
                        // area. Kinds 5 and 7 never fill a slot and have no case.
                        switch (kind) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                                Draw.graphics.setClip(bulletX, bulletY, 5, 5);
                                Draw.graphics.drawImage(MainMenu.bulletSprite.image, bulletX - 9, bulletY - 4, Graphics.TOP | Graphics.LEFT);
                                // Puts the clip back to the full screen so that later draws on the
                                // shared Draw.graphics are not limited to the bullet's window.
                                Draw.graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
                                break;
                            case 2:
                            case 6:
                                Draw.graphics.setClip(bulletX, bulletY, 9, 9);
                                Draw.graphics.drawImage(MainMenu.bulletSprite.image, bulletX, bulletY, Graphics.TOP | Graphics.LEFT);
                                Draw.graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                if (Draw.visible) {
                    Draw.logError("animType : " + kind, ex);
                }
            }
        }
    }

    /**
     * Meant to run after loadState. The forced setAction is needed because loadState already
     * stored the action, so an unforced call would return without building step, frame and motion.
     * hp per kind matches MAX_HEALTH_BY_KIND, and kind 0 also becomes the static player and the
     * tile map's target with a full cooldown of 240. Kind 7 and any other kind keep whatever hp
     * they had.
     */
    void initKind() {
        setAction(action, true);
        worldY = posY;
        switch(kind) {
            case 0:
                GameWorld.tileMap.setTarget(this);
                player = this;
                hp = 200;
                cooldown = 240;
                break;
            case 1:
                hp = 200;
                cooldown = 0;
                break;
            case 2:
                hp = 100;
                cooldown = 0;
                break;
            case 3:
                hp = 30;
                cooldown = 0;
                break;
            case 4:
                hp = 50;
                cooldown = 0;
                break;
            case 5:
                hp = 20;
                cooldown = 0;
                break;
            case 6:
                hp = 300;
                cooldown = 0;
                break;
        }
    }

    /**
     * One simulation tick, in a fixed order: movement and collision, bullet flight, the kind's
     * transitions, the fall-out check, removal and then advanceFrame. Transitions read moveDy from
     * this tick and step and atStepEnd from the previous advanceFrame. A switch made here resets
     * step to 0, and advanceFrame then counts this same tick as the new action's first tick.
     */
    void update() {
        // Non-player actors outside the window from 50 px left of and above the camera to 226 px
        // right and 258 px below it skip the whole tick: no movement, bullet flight, hits or
        // animation. Example: camX 100 and an actor at pixel x 330 gives 230, which is at least
        // 226, so the actor waits until the camera comes closer.
        if (kind != 0 && ((posX >> 8) - TileMap.camX <= -50 || (posX >> 8) - TileMap.camX >= 226 || (posY >> 8) - TileMap.camY <= -50 || (posY >> 8) - TileMap.camY >= 258)) {
            return;
        }
        // Actors removed by finish on an earlier tick stop here, which keeps finish from running
        // again.
        if (finished && !running) {
            return;
        }
        int moveDx = 0;  // horizontal wall collision flag
        int moveDy = 0;  // vertical ground collision flag
        ticks++;
        // The horizontal step is applied first and undone below if the new column is solid at any
        // probed height.
        posX += velocityX;
        int fi;
        // Probes the new x at 0, 15, 30 and 45 px above posY, and undoes the x move at the first
        // solid one. Each shift pair rounds posY down to a whole pixel, so posY leaves this loop
        // with no fraction bits.
        for (fi = 0; fi < 4; fi = fi + 1) {
            posY = (posY >> 8) - fi * 15 << 8;
            if (isBlocked()) {
                posX -= velocityX;
                posY = (posY >> 8) + fi * 15 << 8;
                moveDx = 1;
                break;
            }
            posY = (posY >> 8) + fi * 15 << 8;
        }
        // Gravity builds up in velocityY, while baseVelocityY is added on top each tick unchanged;
        // their sum is the vertical step used below.
        velocityY += gravity;
        // While moving upward, the probe point is lifted 40 px for the vertical move and lowered
        // again afterwards, so upward collisions are tested 40 px above posY instead of at posY.
        if (velocityY + baseVelocityY >> 8 < 0) {
            posY = (posY >> 8) - 40 << 8;
        }
        // The position step is capped at 17 px downward, since 4352 is 17 << 8, while velocityY
        // itself keeps growing. Example: a combined velocity of 20 px per tick moves the actor 17
        // px, and one of 17.5 px moves it 17.5 px.
        if (velocityY + baseVelocityY >> 8 > 17) {
            posY += 4352;
        } else {
            posY += velocityY + baseVelocityY;
        }
        // worldY follows only the constant part of the vertical motion, so gravity and the cap do
        // not reach it.
        worldY += baseVelocityY;
        if (isBlocked()) {  // vertical collision: undo the move, then settle onto the ground
            posY -= velocityY + baseVelocityY;
            worldY -= baseVelocityY;
            if (velocityY + baseVelocityY >> 8 > 0) {  // falling: step down one pixel at a time until blocked
                // The full move was blocked, so stepping down one whole pixel at a time reaches
                // the blocking tile again; backing up one pixel then leaves posY on the last free
                // pixel above it.
                while (!isBlocked()) {
                    posY += 256;
                    worldY += 256;
                }
                posY -= 256;
                worldY -= 256;
            }
            // Set both on landing and on meeting something while moving up. The transitions treat
            // moveDy == 0 as airborne and moveDy != 0 as a landing.
            moveDy = 1;
        }
        // Undoes the 40 px lift made above, so posY returns to its own reference point after the
        // upward probe.
        if (velocityY + baseVelocityY >> 8 < 0) {
            posY = (posY >> 8) + 40 << 8;
        }
        // Flies the live bullets. Each first checks its distance from its spawn point against the
        // range, then moves. Example for kind 0 (range 100, speed 20): after five moves it is 100
        // px out, not past the range, so it moves to 120 and is freed on the next tick. Bullets
        // spawned later in this tick first move on the next tick.
        for (fi = 0; fi < bullets.length; fi = fi + 1) {
            if (bullets[fi][0] == 1) {
                if (Draw.abs(bullets[fi][2] - bullets[fi][4] >> 8) > PROJECTILE_RANGE[kind]) {
                    bullets[fi][0] = 0;
                } else if (bullets[fi][1] == 0) {
                    bullets[fi][4] += ENEMY_STEP_SPEED[kind] << 8;
                } else if (bullets[fi][1] == 1) {
                    bullets[fi][4] -= ENEMY_STEP_SPEED[kind] << 8;
                }
            }
        }
        switch(kind) {
            case 0:
                // Actions 18 to 33, 40 and 41 drain cooldown by one per tick, so a full 240 lasts
                // 240 ticks. At zero the player switches to 37 if facing is 9 (left), otherwise to
                // 36, and the action switch below runs on that new action in the same tick.
                if (action >= 18 && action <= 33 || action == 40 || action == 41) {
                    cooldown--;
                    if (cooldown <= 0) {
                        if (facing == 9) {
                            player.setAction(37, false);
                        } else {
                            player.setAction(36, false);
                        }
                    }
                }
                // The player's actions as this switch uses them: 0 to 8 fire with direction 0,
                // toward larger x, and 9 to 17 with direction 1. Actions 18 to 33 drain cooldown
                // and split into 18 with 20 to 26 and 19 with 27 to 33. Actions 34 to 41 are
                // recoveries and hit reactions that lead back into those groups.
                switch(action) {
                    // Standing actions fall into 6 as soon as a tick's vertical move is not
                    // blocked, and 6 returns to 0 on landing. Action 1 follows the same rule as 0.
                    case 0:
                        if (moveDy == 0) {
                            this.setAction(6, false);
                        }
                        break;
                    case 1:
                        if (moveDy == 0) {
                            this.setAction(6, false);
                        }
                        break;
                    // Hit reaction set by tryHitPlayer when a bullet lands in the first group. It
                    // returns to 0 as soon as its last frame begins.
                    case 2:
                        if (atStepEnd) {
                            this.setAction(0, false);
                        }
                        break;
                    // Entered when the player's hp is spent. It changes only on a tick whose
                    // vertical move is not blocked: to the death action 8 if hp is 0 or below,
                    // otherwise to the recovery 34.
                    case 3:
                        if (moveDy == 0) {
                            if (hp <= 0) {
                                this.setAction(8, false);
                            } else {
                                this.setAction(34, false);
                            }
                        }
                        break;
                    // A shot from the first group, which returns to 0 when its last frame begins.
                    // The spawn test checks the value of step, not a change of step, so one bullet
                    // starts on each tick that step 1 lasts while a slot is free. A step-1
                    // duration of 3 in clipData sends three bullets out on three consecutive
                    // ticks.
                    case 4:
                        if (atStepEnd) {
                            this.setAction(0, false);
                        }
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    // Spawn point 36 px ahead of posX in the firing direction and
                                    // 40 px above posY, in fixed point. The moving position in [4]
                                    // and [5] starts at the spawn point, so range is measured from
                                    // here.
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    // Rising action: it becomes the fall action 6 once the combined vertical
                    // velocity is zero or downward, or once the vertical move was blocked.
                    case 5:
                        if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                            this.setAction(6, false);
                        }
                        break;
                    case 6:
                        if (moveDy != 0) {
                            this.setAction(0, false);
                        }
                        break;
                    // An air shot that spawns like action 4 but hands over to the fall action 6
                    // when it ends.
                    case 7:
                        if (atStepEnd) {
                            this.setAction(6, false);
                        }
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    // Death animations. From the moment the last frame begins, startFade is called
                    // on every tick, because atStepEnd stays true until some later setAction
                    // clears it.
                    case 8:
                    case 17:
                        if (atStepEnd) {
                            context.canvas.playScreen.startFade();
                        }
                        break;
                    // Standing actions of the second group, which fall into 15; they mirror 0 and
                    // 1.
                    case 9:
                        if (moveDy == 0) {
                            this.setAction(15, false);
                        }
                        break;
                    case 10:
                        if (moveDy == 0) {
                            this.setAction(15, false);
                        }
                        break;
                    // Hit reaction for the second group, set by tryHitPlayer; it returns to 9.
                    case 11:
                        if (atStepEnd) {
                            this.setAction(9, false);
                        }
                        break;
                    // Mirrors action 3 for the second group: the death action 17 if hp is spent,
                    // otherwise the recovery 35.
                    case 12:
                        if (moveDy == 0) {
                            if (hp <= 0) {
                                this.setAction(17, false);
                            } else {
                                this.setAction(35, false);
                            }
                        }
                        break;
                    // Mirrors action 4 with direction 1: the bullet spawns 36 px toward smaller x
                    // and moves that way.
                    case 13:
                        if (atStepEnd) {
                            this.setAction(9, false);
                        }
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    // Rising and falling for the second group (14 and 15), and an air shot (16),
                    // mirroring 5, 6 and 7.
                    case 14:
                        if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                            this.setAction(15, false);
                        }
                        break;
                    case 15:
                        if (moveDy != 0) {
                            this.setAction(9, false);
                        }
                        break;
                    case 16:
                        if (atStepEnd) {
                            this.setAction(15, false);
                        }
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    // Entry actions of the two cooldown groups. Once their last frame begins they
                    // settle into 20 and 27, which start those groups' normal cycles.
                    case 18:
                        if (atStepEnd) {
                            this.setAction(20, false);
                        }
                        break;
                    case 19:
                        if (atStepEnd) {
                            this.setAction(27, false);
                        }
                        break;
                    // Cooldown-group standing actions fall into 25 when airborne, and 25 returns
                    // to 20 on landing.
                    case 20:
                        if (moveDy == 0) {
                            this.setAction(25, false);
                        }
                        break;
                    case 21:
                        if (moveDy == 0) {
                            this.setAction(25, false);
                        }
                        break;
                    // Set by tryHitPlayer for a bullet that lands in 20 to 26 or 40. At its end it
                    // goes to the exit action 36 if hp is spent, and 36 then leads on to death
                    // action 8.
                    case 22:
                        if (atStepEnd) {
                            if (hp <= 0) {
                                this.setAction(36, false);
                            } else {
                                this.setAction(20, false);
                            }
                        }
                        break;
                    // Ground melee action of this group. checkBulletHit reads it on steps 3 to 9
                    // as a strike on actors at larger x.
                    case 23:
                        if (atStepEnd) {
                            this.setAction(20, false);
                        }
                        break;
                    // 24 rises into the fall action 25, and 26 is the air melee that
                    // checkBulletHit reads on steps 4 to 10.
                    case 24:
                        if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                            this.setAction(25, false);
                        }
                        break;
                    case 25:
                        if (moveDy != 0) {
                            this.setAction(20, false);
                        }
                        break;
                    case 26:
                        if (atStepEnd) {
                            this.setAction(25, false);
                        }
                        break;
                    // Actions 27 to 33 mirror 20 to 26 for the other cooldown group. 30 and 33 are
                    // its melee actions, and they strike actors at smaller x.
                    case 27:
                        if (moveDy == 0) {
                            this.setAction(32, false);
                        }
                        break;
                    case 28:
                        if (moveDy == 0) {
                            this.setAction(32, false);
                        }
                        break;
                    case 29:
                        if (atStepEnd) {
                            if (hp <= 0) {
                                this.setAction(37, false);
                            } else {
                                this.setAction(27, false);
                            }
                        }
                        break;
                    case 30:
                        if (atStepEnd) {
                            this.setAction(27, false);
                        }
                        break;
                    case 31:
                        if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                            this.setAction(32, false);
                        }
                        break;
                    case 32:
                        if (moveDy != 0) {
                            this.setAction(27, false);
                        }
                        break;
                    case 33:
                        if (atStepEnd) {
                            this.setAction(32, false);
                        }
                        break;
                    // Recovery actions after the first knock-down actions 3 and 12; they return to
                    // the plain group actions 0 and 9.
                    case 34:
                        if (atStepEnd) {
                            this.setAction(0, false);
                        }
                        break;
                    case 35:
                        if (atStepEnd) {
                            this.setAction(9, false);
                        }
                        break;
                    // Exits from the cooldown groups, set when cooldown reaches 0 or by a fatal
                    // hit in those groups. hp then decides between the death action and the plain
                    // group action.
                    case 36:
                        if (atStepEnd) {
                            if (hp <= 0) {
                                this.setAction(8, false);
                            } else {
                                this.setAction(0, false);
                            }
                        }
                        break;
                    case 37:
                        if (atStepEnd) {
                            if (hp <= 0) {
                                this.setAction(17, false);
                            } else {
                                this.setAction(9, false);
                            }
                        }
                        break;
                    // Hit reactions set by kind 5's melee. player is this same actor here, so the
                    // check reads its own hp: a spent player goes to 3 or 12 and on through the
                    // death path, otherwise back to 0, 9, 20 or 27.
                    case 38:
                        if (atStepEnd) {
                            if (player.hp <= 0) {
                                player.setAction(3, false);
                            } else {
                                this.setAction(0, false);
                            }
                        }
                        break;
                    case 39:
                        if (atStepEnd) {
                            if (player.hp <= 0) {
                                player.setAction(12, false);
                            } else {
                                this.setAction(9, false);
                            }
                        }
                        break;
                    case 40:
                        if (atStepEnd) {
                            if (player.hp <= 0) {
                                player.setAction(3, false);
                            } else {
                                this.setAction(20, false);
                            }
                        }
                        break;
                    case 41:
                        if (atStepEnd) {
                            if (player.hp <= 0) {
                                player.setAction(12, false);
                            } else {
                                this.setAction(27, false);
                            }
                        }
                        break;
                }
                break;
            // Kind 1 each tick: fire on odd steps of attacks 4 and 9, test its bullets against the
            // player for 6 damage, take player hits, then on ticks with no hit handle falling and
            // choose an action by range. Actions 0 to 4 and 10 form the group used when the player
            // is at a smaller or equal x, and 5 to 9 and 11 the other.
            case 1:
                switch (action) {
                    case 4:
                        // Bullets come in bursts: one per tick during each of steps 1, 3, 5, 7 and
                        // 9, for as long as free slots last.
                        if (step == 1 || step == 3 || step == 5 || step == 7 || step == 9) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    case 9:
                        if (step == 1 || step == 3 || step == 5 || step == 7 || step == 9) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                }
                // Runs before this actor's own damage handling, so within one tick its bullet can
                // hurt the player while the player's attack hurts it.
                tryHitPlayer(6);
                // 0 means no hit, 1 a player bullet and 2 a player melee strike.
                byte hitResult = checkBulletHit();
                // A bullet costs 11 hp and always plays the hurt action 2 or 7, leaving the death
                // check to the end of that action; a melee strike costs 4 and can go straight to 3
                // or 8. Hits during 2 or 7 do not restart them, since setAction skips an unchanged
                // action. Example: at hp 15 a bullet leaves 4 and plays 2, and a later melee
                // strike leaves 0 and goes to 3.
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 10:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(2, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(3, false);
                                } else {
                                    setAction(2, false);
                                }
                                break;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(7, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(7, false);
                                }
                                break;
                        }
                        break;
                }
                // Skipped on any tick the actor was hit, so falling and range choice wait until a
                // tick with no hit.
                if (hitResult == 0) {
                    // Actions 0, 1, 5 and 6 become the fall actions 10 and 11 when the vertical
                    // move was not blocked. Those return to 0 and 5 on landing.
                    switch (action) {
                        case 0:
                        case 1:
                            if (moveDy == 0) {
                                setAction(10, false);
                            }
                            break;
                        case 5:
                        case 6:
                            if (moveDy == 0) {
                                setAction(11, false);
                            }
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                            // With (176, 110), band 2 (within 110 px) starts attack 9 or 4, band 1
                            // (111 to 176 px) picks 6 or 1, and band 0 (farther, or 70 px or more
                            // apart vertically) picks 5 or 0. Example: the player 150 px away at
                            // larger x and 10 px apart vertically gives band 1 and action 6.
                            switch (rangeBand(176, 110)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(6, false);
                                        break;
                                    } else {
                                        setAction(1, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(9, false);
                                        break;
                                    } else {
                                        setAction(4, false);
                                        break;
                                    }
                            }
                            break;
                        // End of the hurt action: the hp check here settles the bullet damage that
                        // was left unchecked when the hit landed.
                        case 2:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(3, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        // Death: once the last frame begins the actor is marked for removal.
                        // applyResult runs only while the title screen's selectedIndex is 0 or 1.
                        case 3:
                        case 8:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                                if (context.canvas.titleScreen.selectedIndex == 0 || context.canvas.titleScreen.selectedIndex == 1) {
                                    context.canvas.playScreen.applyResult();
                                }
                            }
                            break;
                        // Attack 4 returns to 0, and attack 9 to 5. The hurt action 7 goes to 8 if
                        // hp is spent, otherwise to 5.
                        case 4:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 7:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 9:
                            if (atStepEnd) {
                                setAction(5, false);
                            }
                            break;
                        case 10:
                            if (moveDy != 0) {
                                setAction(0, false);
                            }
                            break;
                        case 11:
                            if (moveDy != 0) {
                                setAction(5, false);
                            }
                            break;
                    }
                }
                break;
            // Kind 2 uses kind 1's scheme with its own numbers: shots on step 3 from 35 px above
            // posY, 21 damage to the player, and groups 0, 1, 2, 6, 10 and 3, 4, 5, 8, 11. Its
            // hurt actions are 6 and 8, and its death actions are 7 and 9.
            case 2:
                switch (action) {
                    case 2:
                        // One bullet per tick while step 3 lasts and slots are free, as with the
                        // other shooting kinds.
                        if (step == 3) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 35 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                        if (step == 3) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 35 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                }
                tryHitPlayer(21);
                hitResult = checkBulletHit();
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                    case 10:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(6, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(7, false);
                                } else {
                                    setAction(6, false);
                                }
                                break;
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 11:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(8, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(9, false);
                                } else {
                                    setAction(8, false);
                                }
                                break;
                        }
                        break;
                }
                if (hitResult == 0) {
                    switch (action) {
                        case 0:
                        case 1:
                            if (moveDy == 0) {
                                setAction(10, false);
                            }
                            break;
                        case 3:
                        case 4:
                            if (moveDy == 0) {
                                setAction(11, false);
                            }
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            // With (120, 30), band 0 picks 3 or 0 and band 1 (31 to 120 px) starts
                            // attack 5 or 2. Band 2 (30 px or less) picks 1 or 4, each from the
                            // group opposite to the one bands 0 and 1 use for the same side.
                            // Example: the player 20 px away at smaller x gives band 2 and action
                            // 4.
                            switch (rangeBand(120, 30)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(3, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(2, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(1, false);
                                        break;
                                    } else {
                                        setAction(4, false);
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 5:
                            if (atStepEnd) {
                                setAction(3, false);
                            }
                            break;
                        case 6:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(7, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        // Death of kind 2: it is removed when the last frame begins, and
                        // applyResult runs only while selectedIndex is 2.
                        case 7:
                        case 9:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                                if (context.canvas.titleScreen.selectedIndex == 2) {
                                    context.canvas.playScreen.applyResult();
                                }
                            }
                            break;
                        case 8:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    this.setAction(9, false);
                                } else {
                                    this.setAction(3, false);
                                }
                            }
                            break;
                        case 10:
                            if (moveDy != 0) {
                                this.setAction(0, false);
                            }
                            break;
                        case 11:
                            if (moveDy != 0) {
                                this.setAction(3, false);
                            }
                            break;
                    }
                }
                break;
            // Kind 3 fires once per tick of step 1 in attacks 4 and 9 and deals 12 to the player.
            // When a hurt animation ends it picks a knock-back action if hp is under 15, half of
            // its 30.
            case 3:
                switch (action) {
                    case 4:
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    case 9:
                        if (step == 1) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                }
                tryHitPlayer(12);
                hitResult = checkBulletHit();
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 14:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(2, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(3, false);
                                } else {
                                    setAction(2, false);
                                }
                                break;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 15:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(7, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(7, false);
                                }
                                break;
                        }
                        break;
                }
                if (hitResult == 0) {
                    switch (action) {
                        case 0:
                        case 1:
                            if (moveDy == 0) {
                                setAction(14, false);
                            }
                            break;
                        case 5:
                        case 6:
                            if (moveDy == 0) {
                                setAction(15, false);
                            }
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                            // With (120, 90), band 1 (91 to 120 px) picks 6 or 1, and band 2 (90
                            // px or less) starts attack 9 or 4.
                            switch (rangeBand(120, 90)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(6, false);
                                        break;
                                    } else {
                                        setAction(1, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(9, false);
                                        break;
                                    } else {
                                        setAction(4, false);
                                        break;
                                    }
                            }
                            break;
                        // Example: hp 30 takes a bullet, leaving 19, not under 15, so back to 0. A
                        // second bullet leaves 8, so action 3, which waits for a blocked vertical
                        // move and then goes to 10, or to 11 if hp is spent.
                        case 2:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[3] / 2) {
                                    setAction(3, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        // Knock-back actions 3 and 8 wait for a landing and then choose between a
                        // recovery action (10 or 12) and a death action (11 or 13).
                        case 3:
                            if (moveDy != 0) {
                                if (hp <= 0) {
                                    setAction(11, false);
                                } else {
                                    setAction(10, false);
                                }
                            }
                            break;
                        case 4:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 7:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[3] / 2) {
                                    setAction(8, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 8:
                            if (moveDy != 0) {
                                if (hp <= 0) {
                                    setAction(13, false);
                                } else {
                                    setAction(12, false);
                                }
                            }
                            break;
                        case 9:
                            if (atStepEnd) {
                                setAction(5, false);
                            }
                            break;
                        case 10:
                            if (moveDy != 0) {
                                setAction(0, false);
                            }
                            break;
                        // Death of kind 3 removes the actor without calling applyResult.
                        case 11:
                        case 13:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                            }
                            break;
                        case 12:
                            if (moveDy != 0) {
                                setAction(5, false);
                            }
                            break;
                        case 14:
                            if (moveDy != 0) {
                                setAction(0, false);
                            }
                            break;
                        case 15:
                            if (moveDy != 0) {
                                setAction(5, false);
                            }
                            break;
                    }
                }
                break;
            // Kind 4 fires on step 5, deals 18 to the player and knocks back below hp 25. Its
            // knock-back rises in 3 or 8 until the vertical velocity stops being negative, waits
            // for a landing in 10 or 13, then plays 11 or 14, which decide between recovery and
            // death.
            case 4:
                switch (action) {
                    case 4:
                        if (step == 5) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    case 9:
                        if (step == 5) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 36 << 8;
                                    bullets[slot][3] = (posY >> 8) - 40 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                }
                tryHitPlayer(18);
                hitResult = checkBulletHit();
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 16:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(2, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(3, false);
                                } else {
                                    setAction(2, false);
                                }
                                break;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 17:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(7, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(7, false);
                                }
                                break;
                        }
                        break;
                }
                if (hitResult == 0) {
                    switch (action) {
                        case 0:
                        case 1:
                            if (moveDy == 0) {
                                setAction(16, false);
                            }
                            break;
                        case 5:
                        case 6:
                            if (moveDy == 0) {
                                setAction(17, false);
                            }
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                            // With (100, 70), band 1 (71 to 100 px) starts attack 9 or 4. Band 2
                            // (70 px or less) picks 1 or 6, each from the group opposite to the
                            // one band 0 uses for the same side.
                            switch (rangeBand(100, 70)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(9, false);
                                        break;
                                    } else {
                                        setAction(4, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(1, false);
                                        break;
                                    } else {
                                        setAction(6, false);
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[4] / 2) {
                                    setAction(3, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        case 3:
                            if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                                setAction(10, false);
                            }
                            break;
                        case 4:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 7:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[4] / 2) {
                                    setAction(8, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 8:
                            if (velocityY + baseVelocityY >> 8 >= 0 || moveDy != 0) {
                                setAction(13, false);
                            }
                            break;
                        case 9:
                            if (atStepEnd) {
                                setAction(5, false);
                            }
                            break;
                        case 10:
                            if (moveDy != 0) {
                                setAction(11, false);
                            }
                            break;
                        case 11:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(12, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        // Death of kind 4: it is removed when the last frame begins, and
                        // applyResult runs only while selectedIndex is 3.
                        case 12:
                        case 15:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                                if (context.canvas.titleScreen.selectedIndex == 3) {
                                    context.canvas.playScreen.applyResult();
                                }
                            }
                            break;
                        case 13:
                            if (moveDy != 0) {
                                setAction(14, false);
                            }
                            break;
                        case 14:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(15, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 16:
                            if (moveDy != 0) {
                                setAction(0, false);
                            }
                            break;
                        case 17:
                            if (moveDy != 0) {
                                setAction(5, false);
                            }
                            break;
                    }
                }
                break;
            // Kind 5 has no bullets. It strikes the player directly during attacks 4 and 9, and
            // hits against it are handled like kind 1's.
            case 5:
                switch (action) {
                    case 4:
                    case 9:
                        // Strikes on every tick of steps 2, 4 and 6 when the player's posY is
                        // within -4 to 39 px of this actor's and its x within 25 px, on either
                        // side of the actor.
                        if ((step == 2 || step == 4 || step == 6) && (player.posY - posY >> 8) < 40 && (player.posY - posY >> 8) > -5 && (player.posX - posX >> 8) <= 25 && (player.posX - posX >> 8) >= -25) {
                            // Damage depends on the player's action: 5 in 0 to 7, 9 to 16, 38 and
                            // 39, and 3 in the cooldown groups and 40 and 41. hp is clamped at 0,
                            // and a fatal strike goes straight to that group's death entry. Player
                            // actions not listed, such as 3, 8, 18 or 34 to 37, take no damage.
                            switch (player.action) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 38:
                                    player.hp -= 5;
                                    if (player.hp <= 0) {
                                        player.hp = 0;
                                        player.setAction(3, false);
                                    } else {
                                        player.setAction(38, false);
                                    }
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 39:
                                    player.hp -= 5;
                                    if (player.hp <= 0) {
                                        player.hp = 0;
                                        player.setAction(12, false);
                                    } else {
                                        player.setAction(39, false);
                                    }
                                    break;
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 40:
                                    player.hp -= 3;
                                    if (player.hp <= 0) {
                                        player.hp = 0;
                                        player.setAction(36, false);
                                    } else {
                                        player.setAction(40, false);
                                    }
                                    break;
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 41:
                                    player.hp -= 3;
                                    if (player.hp <= 0) {
                                        player.hp = 0;
                                        player.setAction(37, false);
                                    } else {
                                        player.setAction(41, false);
                                    }
                                    break;
                            }
                        }
                        break;
                }
                // No tryHitPlayer call for this kind, since it never fills a bullet slot.
                hitResult = checkBulletHit();
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 12:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(2, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(3, false);
                                } else {
                                    setAction(2, false);
                                }
                                break;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 13:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(7, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(7, false);
                                }
                                break;
                        }
                        break;
                }
                if (hitResult == 0) {
                    switch (action) {
                        case 0:
                        case 1:
                            if (moveDy == 0) {
                                setAction(12, false);
                            }
                            break;
                        case 5:
                        case 6:
                            if (moveDy == 0) {
                                setAction(13, false);
                            }
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                            // With (70, 20), band 1 (21 to 70 px) picks 6 or 1, and band 2 (20 px
                            // or less) starts attack 9 or 4.
                            switch (rangeBand(70, 20)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(6, false);
                                        break;
                                    } else {
                                        setAction(1, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(9, false);
                                        break;
                                    } else {
                                        setAction(4, false);
                                        break;
                                    }
                            }
                            break;
                        // Knock-back below hp 10, half of kind 5's 20. The knock-back actions 3
                        // and 8 end in a death action if hp is spent, otherwise in a return to 0
                        // or 5.
                        case 2:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[5] / 2) {
                                    setAction(3, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        case 3:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(10, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        case 4:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 7:
                            if (atStepEnd) {
                                if (hp < MAX_HEALTH_BY_KIND[5] / 2) {
                                    setAction(8, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 8:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(11, false);
                                } else {
                                    setAction(5, false);
                                }
                            }
                            break;
                        case 9:
                            if (atStepEnd) {
                                setAction(5, false);
                            }
                            break;
                        // Death of kind 5 removes the actor without calling applyResult.
                        case 10:
                        case 11:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                            }
                            break;
                        case 12:
                            if (moveDy != 0) {
                                setAction(0, false);
                            }
                            break;
                        case 13:
                            if (moveDy != 0) {
                                setAction(5, false);
                            }
                            break;
                    }
                }
                break;
            // Kind 6 fires on step 7 of attacks 3 and 7, from 24 px out and 24 px up, and deals 35
            // to the player. It has no airborne actions; its groups are 0 to 3 and 4 to 7.
            case 6:
                switch (action) {
                    case 3:
                        if (step == 7) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 1;
                                    bullets[slot][2] = (posX >> 8) - 24 << 8;
                                    bullets[slot][3] = (posY >> 8) - 24 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (step == 7) {
                            for (int slot = 0; slot < bullets.length; slot++) {
                                if (bullets[slot][0] == 0) {
                                    bullets[slot][0] = 1;
                                    bullets[slot][1] = 0;
                                    bullets[slot][2] = (posX >> 8) + 24 << 8;
                                    bullets[slot][3] = (posY >> 8) - 24 << 8;
                                    bullets[slot][4] = bullets[slot][2];
                                    bullets[slot][5] = bullets[slot][3];
                                    break;
                                }
                            }
                        }
                        break;
                }
                tryHitPlayer(35);
                hitResult = checkBulletHit();
                // As with the other kinds, a bullet hit here only plays the hurt action 2 or 6,
                // and the hp check waits for that action's end.
                switch (action) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(2, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(2, false);
                                }
                                break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        switch (hitResult) {
                            case 1:
                                hp -= 11;
                                setAction(6, false);
                                break;
                            case 2:
                                hp -= 4;
                                if (hp <= 0) {
                                    setAction(9, false);
                                } else {
                                    setAction(6, false);
                                }
                                break;
                        }
                        break;
                }
                if (hitResult == 0) {
                    switch (action) {
                        case 0:
                        case 1:
                        case 4:
                        case 5:
                            // With (176, 130), band 1 (131 to 176 px) picks 5 or 1, and band 2
                            // (130 px or less) starts attack 7 or 3.
                            switch (rangeBand(176, 130)) {
                                case 0:
                                    if (player.posX - posX > 0) {
                                        setAction(4, false);
                                        break;
                                    } else {
                                        setAction(0, false);
                                        break;
                                    }
                                case 1:
                                    if (player.posX - posX > 0) {
                                        setAction(5, false);
                                        break;
                                    } else {
                                        setAction(1, false);
                                        break;
                                    }
                                case 2:
                                    if (player.posX - posX > 0) {
                                        setAction(7, false);
                                        break;
                                    } else {
                                        setAction(3, false);
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(8, false);
                                } else {
                                    setAction(0, false);
                                }
                            }
                            break;
                        case 3:
                            if (atStepEnd) {
                                setAction(0, false);
                            }
                            break;
                        case 6:
                            if (atStepEnd) {
                                if (hp <= 0) {
                                    setAction(9, false);
                                } else {
                                    setAction(4, false);
                                }
                            }
                            break;
                        case 7:
                            if (atStepEnd) {
                                setAction(4, false);
                            }
                            break;
                        // Death of kind 6: it is removed when the last frame begins, and
                        // applyResult runs only while selectedIndex is 4.
                        case 8:
                        case 9:
                            if (atStepEnd) {
                                finished = true;
                                running = false;
                                if (context.canvas.titleScreen.selectedIndex == 4) {
                                    context.canvas.playScreen.applyResult();
                                }
                            }
                            break;
                    }
                }
                break;
            case 7: // pickup: applied once when the player touches it
                // Touch box: the player's posY within -19 to 39 px of the pickup's and its x
                // within 20 px. Any action outside 0 to 2 still removes the pickup, with no effect
                // on the player.
                if ((player.posY - posY >> 8) < 40 && (player.posY - posY >> 8) > -20 && (player.posX - posX >> 8) <= 20 && (player.posX - posX >> 8) >= -20) {
                    switch (action) {
                        case 0: // +100 hp, capped at 200
                            player.hp += 100;
                            if (player.hp > 200) {
                                player.hp = 200;
                            }
                            break;
                        case 1: // refills the cooldown
                            player.cooldown = 240;
                            break;
                        case 2: // refills hp and cooldown
                            player.hp = 200;
                            player.cooldown = 240;
                            break;
                    }
                    finished = true;
                    running = false;
                }
                break;
        }
        // Fall-out test against layerRows * 18 + 20 px. Example: layerRows 12 gives 236, so a
        // pixel y of 237 triggers it. Kinds 1, 6 and 7 have no case here and stay in play.
        if (posY >> 8 > TileMap.layerRows * 18 + 20) {
            switch(kind) {
                // Called again on every tick the player stays below the limit.
                case 0:
                    context.canvas.playScreen.startFade();
                    break;
                case 2:
                    finished = true;
                    running = false;
                    break;
                case 3:
                    finished = true;
                    running = false;
                    break;
                case 4:
                    finished = true;
                    running = false;
                    if (context.canvas.titleScreen.selectedIndex == 3) {
                        context.canvas.playScreen.applyResult();
                    }
                    break;
                case 5:
                    finished = true;
                    running = false;
                    break;
            }
        }
        // Each path that sets finished also clears running, so the early return at the top skips
        // later ticks and finish runs only on the tick of removal.
        if (finished) {
            finish(false);
        }
        // Animation advances only after this tick's transitions, so a new action's first tick is
        // counted here.
        if (running) {
            advanceFrame();
        }
    }

    /**
     * Counts ticks on the current step against its duration at clipData[action][2 * step + 1]. A
     * duration d shows the step for d ticks, since frameTick runs 1 to d, and durations of 0 or 1
     * move on every tick. atStepEnd turns true when the last step begins and stays true through
     * the wrap to 0 until setAction clears it. Example: with 4 frames it is set on entering step
     * 3, and after step 3 step goes back to 0.
     */
    void advanceFrame() {
        frameTick++;
        if (frameTick < animTable.clipData[action][(step << 1) + 1]) {
            return;
        }
        step++;
        if (step == animTable.frameCounts[action] - 1) {
            atStepEnd = true;
        }
        // A one-frame action has no later step to enter, so its atStepEnd is set by this wrap
        // instead.
        if (step > animTable.frameCounts[action] - 1) {
            atStepEnd = true;
            step = 0;
        }
        frameIndex = animTable.frameAt(action, step);
        frameTick = 0;
    }

    /**
     * Solid only where tileAt returns 1 or -1 at the actor's fixed-point position; 0 and every
     * other value count as free. update calls it after temporarily shifting posY, so the test
     * point is whatever posY holds at that moment.
     */
    public boolean isBlocked() {
        boolean result = false;
        int tile = GameWorld.tileMap.tileAt(posX, posY);
        if (tile == 0) return false;
        if (tile == 1 || tile == -1) return true;
        return result;
    }

    /**
     * Returns 0 whenever the player and this actor are 70 px or more apart vertically. Otherwise
     * it gives 2 for a horizontal distance up to far, 1 for more than far up to near, and 0 beyond
     * near. Callers pass near greater than far; with near at or below far, band 1 could not occur.
     */
    public byte rangeBand(int near, int far) {
        if (Draw.abs(player.posY - posY >> 8) < 70) {
            if (Draw.abs(player.posX - posX >> 8) <= near && Draw.abs(player.posX - posX >> 8) > far) {
                return 1;
            } else if (Draw.abs(player.posX - posX >> 8) <= far) {
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Tests this actor's live bullets in slot order against the player. The first one inside the
     * box is consumed and the method returns 1, so at most one bullet lands per call. The box
     * covers bullet y from 45 px smaller than the player's posY up to posY, x within 13 px, and a
     * pixel x strictly inside the screen from camX. While the player is in an action not listed
     * (3, 8, 12, 17, 18, 19, 34 to 37) bullets pass through and stay live.
     */
    public byte tryHitPlayer(int dmg) {
        for (int slot = 0; slot < bullets.length; slot++) {
            if (bullets[slot][0] == 1) {
                switch (player.action) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 38:
                        // First group: full damage, then hurt action 2, or 3 once hp reaches 0.
                        if (bullets[slot][5] - player.posY >> 8 <= 0 && bullets[slot][5] - player.posY >> 8 >= -45 && bullets[slot][4] - player.posX >> 8 <= 13 && bullets[slot][4] - player.posX >> 8 >= -13 && (bullets[slot][4] >> 8) - TileMap.camX > 0 && (bullets[slot][4] >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                            bullets[slot][0] = 0;
                            player.hp -= dmg;
                            if (player.hp <= 0) {
                                player.hp = 0;
                                player.setAction(3, false);
                            } else {
                                player.setAction(2, false);
                            }
                            return 1;
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 39:
                        // Second group: full damage, then hurt action 11, or 12 once hp reaches 0.
                        if (bullets[slot][5] - player.posY >> 8 <= 0 && bullets[slot][5] - player.posY >> 8 >= -45 && bullets[slot][4] - player.posX >> 8 <= 13 && bullets[slot][4] - player.posX >> 8 >= -13 && (bullets[slot][4] >> 8) - TileMap.camX > 0 && (bullets[slot][4] >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                            bullets[slot][0] = 0;
                            player.hp -= dmg;
                            if (player.hp <= 0) {
                                player.hp = 0;
                                player.setAction(12, false);
                            } else {
                                player.setAction(11, false);
                            }
                            return 1;
                        }
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 40:
                        if (bullets[slot][5] - player.posY >> 8 <= 0 && bullets[slot][5] - player.posY >> 8 >= -45 && bullets[slot][4] - player.posX >> 8 <= 13 && bullets[slot][4] - player.posX >> 8 >= -13 && (bullets[slot][4] >> 8) - TileMap.camX > 0 && (bullets[slot][4] >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                            bullets[slot][0] = 0;
                            // Cooldown groups take three quarters of the damage, rounded down: 6
                            // becomes 4, 21 becomes 15 and 35 becomes 26. A fatal hit goes to the
                            // exit action 36 (37 in the other group) instead of a death action.
                            player.hp -= 3 * dmg / 4;
                            if (player.hp <= 0) {
                                player.hp = 0;
                                player.setAction(36, false);
                            } else {
                                player.setAction(22, false);
                            }
                            return 1;
                        }
                        break;
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 41:
                        if (bullets[slot][5] - player.posY >> 8 <= 0 && bullets[slot][5] - player.posY >> 8 >= -45 && bullets[slot][4] - player.posX >> 8 <= 13 && bullets[slot][4] - player.posX >> 8 >= -13 && (bullets[slot][4] >> 8) - TileMap.camX > 0 && (bullets[slot][4] >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                            bullets[slot][0] = 0;
                            player.hp -= 3 * dmg / 4;
                            if (player.hp <= 0) {
                                player.hp = 0;
                                player.setAction(37, false);
                            } else {
                                player.setAction(29, false);
                            }
                            return 1;
                        }
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Checks the player's attacks against this actor, melee first, so a matching strike returns 2
     * before any bullet is tested. Melee keeps no memory of earlier hits and returns 2 on every
     * tick its window holds; each such tick costs the caller 4 hp. A melee action whose box or
     * side does not match falls through to the bullet test.
     */
    public byte checkBulletHit() {
        // Ground melee 23 and 30 counts on steps 3 to 9 with the player's posY -4 to 39 px from
        // this actor's. 23 only hits an actor at larger x than the player, and 30 one at smaller
        // x.
        if (player.action == 23 || player.action == 30) {
            if (player.posY - posY >> 8 < 40 && player.posY - posY >> 8 > -5 && player.step > 2 && player.step < 10) {
                if ((posX >> 8) - TileMap.camX > 0 && (posX >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                    if (player.action == 23) {
                        if (player.posX < posX) {
                            return 2;
                        }
                    } else if (player.action == 30) {
                        if (player.posX > posX) {
                            return 2;
                        }
                    }
                }
            }
        } else if ((player.action == 26 || player.action == 33) && player.posY - posY >> 8 < 48 && player.posY - posY >> 8 > 3 && player.step > 3 && player.step < 11) {
            if ((posX >> 8) - TileMap.camX > 0 && (posX >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                if (player.action == 26) {
                    if (player.posX < posX) {
                        return 2;
                    }
                } else if (player.action == 33) {
                    if (player.posX > posX) {
                        return 2;
                    }
                }
            }
        }
        // Uses the same box as tryHitPlayer, with the roles swapped: the player's bullets against
        // this actor's posX and posY.
        for (int i = 0; i < bullets.length; i++) {
            if (player.bullets[i][0] == 1) {
                if (player.bullets[i][5] - posY >> 8 <= 0 && player.bullets[i][5] - posY >> 8 >= -45 && player.bullets[i][4] - posX >> 8 <= 13 && player.bullets[i][4] - posX >> 8 >= -13 && (player.bullets[i][4] >> 8) - TileMap.camX > 0 && (player.bullets[i][4] >> 8) - TileMap.camX < Draw.SCREEN_WIDTH) {
                    player.bullets[i][0] = 0;
                    // Each bullet that lands refills the player's cooldown by 5. Example: 237 + 5
                    // = 242, which is cut back to 240.
                    player.cooldown += 5;
                    if (player.cooldown >= 240) {
                        player.cooldown = 240;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * A narrower window than update's culling: true when the pixel x is 20 px or more left of camX
     * or 196 px or more right of it, or when y is 240 px or more below camY. Nothing above the
     * camera counts as off-screen.
     */
    boolean isOffscreen() {
        if ((posX >> 8) - TileMap.camX <= -20 || (posX >> 8) - TileMap.camX >= 196 || (posY >> 8) - TileMap.camY >= 240) {
            return true;
        }
        return false;
    }

    /**
     * keep false pauses the actor (stateFlags[1] false, [3] true) before the context takes it out
     * of its sprite list. update always passes false.
     */
    public void finish(boolean keep) {
        setPaused(!keep);
        context.removeSprite(this);
    }

    /**
     * Keeps stateFlags[1] and [3] opposite to each other; saveState stores them as bits with
     * values 2 and 8.
     */
    void setPaused(boolean paused) {
        stateFlags[1] = !paused;
        stateFlags[3] = paused;
    }

    /**
     * Writes into the record loadState reads: action at +3, the four flags at +4, and x and y as
     * 16-bit pixel values, high byte first, at +6 and +8. Fraction bits are dropped, and pixel
     * values wider than 16 bits lose their upper bits. Example: with stateFlags[0] and [3] true
     * the flags byte is 1 + 8 = 9.
     */
    void saveState(byte[] data, int pos) {
        pos += 3;  // the kind byte at offset +2 is left as is
        data[pos++] = (byte) action;
        byte flags = 0;
        if (stateFlags[0]) {
            flags++;
        }
        if (stateFlags[1]) {
            flags += 2;
        }
        if (stateFlags[2]) {
            flags += 4;
        }
        if (stateFlags[3]) {
            flags += 8;
        }
        data[pos++] = flags;
        pos++;       // the extra-data count byte is left as is
        int x = posX >> 8;
        data[pos++] = (byte) (x >> 8);
        data[pos++] = (byte) x;
        int y = posY >> 8;
        data[pos++] = (byte) (y >> 8);
        data[pos++] = (byte) y;
    }

    /**
     * Prepares the actor for reuse. Action -1 makes the next setAction(n, false) for any n >= 0
     * count as a switch. extraData bytes and poolSlot become -1. hp, cooldown, position, kind and
     * the frame fields are left as they were.
     */
    void reset() {
        for (int i = 0; i < 4; i++) {
            stateFlags[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            extraData[i] = -1;
        }
        velocityX     = 0;
        velocityY     = 0;
        baseVelocityY = 0;
        gravity       = 0;
        action        = -1;
        ticks         = 0;
        facing        = 0;
        poolSlot      = -1;
        disabled      = false;
        // Clearing every slot keeps any bullets from before the reset from being drawn, flown or
        // tested for hits after reuse.
        for (int i = 0; i < bullets.length; i++) {
            for (int j = 0; j < bullets[i].length; j++) {
                bullets[i][j] = 0;
            }
        }
    }
}
