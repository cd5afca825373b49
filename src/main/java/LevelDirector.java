/*
 * Runs the battle phase of one level. Every actor is a row in the shared units table, with a
 * matching hit box in rects and a drawing Layer in sprites at the same index. Row 0 is the base.
 * Other rows are claimed by scanning for the first row in state 7. Column 0 gives the actor type:
 * 0 base, 1 player bullet, 2 enemy, 3 enemy shot, 4 pickup ship, 5 dropped pickup. Column 10 gives
 * the state, where values below 5 are live, 5 is dying and 7 is free. initialize allocates the
 * tables, loadStage fills animations and initLanes places the base, and all three must run before
 * paint. In play phase 2, paint spawns, moves, draws and collides units, then rescores the level
 * every frame.
 */
import javax.microedition.lcdui.Graphics;

public class LevelDirector implements ConfigTable, TextConstants
{
    /**
     * Canvas that supplies screen size, current level, saved data, timers and frame delta to every
     * method here.
     */
    public final MainGameCanvas game;

    /**
     * Sprite images for each loaded stage, filled by loadStage at the same index as animations.
     */
    public Sprite imageFrames[][];
    /**
     * Last sheet loaded by loadStage. Its sprites are copied out before ResourceLoader.release is
     * called.
     */
    public SpriteSheet currentSheet;
    /**
     * One Layer per unit row. It is used for animated states such as firing, dying and pickup
     * drops.
     */
    public Layer sprites[];
    /**
     * Holds one Layer drawn over the base, used for the force field animations.
     */
    public Layer shieldSprites[];
    /**
     * Indexed by stage. Index 0 is the base and bullet sheet, 1 + kind is each enemy kind's sheet,
     * 1 + tile count is the kind 8 sheet, and the entry after that is the shared death and
     * explosion sheet.
     */
    public AnimationSheet animations[];
    // per unit: 0 type, 1 kind, 2/3 position, 4/5 start, 6/7 previous position, 8/9 target, 10 state,
    // 11 speed, 12 angle, 13 health, 14 direction, 15 flight time, 16 counter, 18 intercept, 19 slope, 20 order
    public int units[][];
    /**
     * Per unit, the hit box as x and y offsets from the unit position plus width and height. Row 0
     * holds the base glyph box.
     */
    public int rects[][];
    /**
     * Up to five volleys of kind 5 enemies. Column 0 is the shooter row, column 1 the last shot
     * number, and columns 2 to 4 the shot rows. -1 marks an empty cell.
     */
    public int volleys[][];
    /**
     * Base origin, set by initLanes to the left edge at the bottom of the screen. Targets and the
     * turret pivot are offsets from it.
     */
    public int baseX = 0;
    public int baseY = 0;
    public int baseWidth = 0;
    public int baseHeight = 0;
    /**
     * Turret angle in degrees. Values up to 90 and values above 270 map onto turret frames through
     * the 26 - angle/5 rule.
     */
    public int turretAngle = 0;
    /**
     * Number of stages loaded before the per-level tile pairs. It also offsets the death sheet
     * index.
     */
    public int fixedSpriteCount = 1;
    public int mode = 0;
    /**
     * True while the force field is up. checkBaseHits skips damage while it is set, and
     * activatePickup turns a further pickup into a pulse.
     */
    public boolean shieldBoostActive = false;
    /**
     * True while the expanding pulse is drawn. It replaces bullet collisions with checkPulseHits
     * and pauses spawnWave.
     */
    public boolean screenClearActive = false;
    public boolean forceFieldUsed = false;
    public boolean blastUsed = false;
    /**
     * Number of pickup ships spawned this level. It is the next index into pickupTimes for the
     * current level.
     */
    public int pickupCount = 0;
    /**
     * Ring counter of the pulse. drawPulse draws rings up to this count and adds 2 each frame.
     */
    public int pulseCount = 0;
    public int pulseRadius = 0;
    public int pulseRadiusStep = 0;
    /**
     * Picks one of the two entries of battleScreen.laneOffsets as the flight height of horizontal
     * fliers.
     */
    public int laneIndex = 0;
    public long phaseStart = 0L;
    public boolean depleting = false;
    public long phaseElapsed = 0L;
    /**
     * Starts at 5 in resetShield and is handed to timer slot 1. drawBase switches the force field
     * animation when it reads 3.
     */
    public int shieldCountdown = 0;
    /**
     * Scratch copy of column 15 used by moveBallistic.
     */
    public int flightTime = 0;
    /**
     * Spawn type chosen last time. spawnWave avoids repeating it, and drawPulse uses it to set the
     * spawn timer.
     */
    public int prevSpawnType = 0;
    public int laneOffset = 0;
    public int pickY = 0;
    public int pickMinX = 0;
    public int pickMaxX = 0;
    /**
     * Frame counts spawnWave waits between spawns of type 1 (fast) and type 0 (slow). resetLevel
     * rescales both to the screen width.
     */
    public int prewarmDelayFast = 30;
    public int prewarmDelaySlow = 40;
    /**
     * Travel direction of the latest horizontal spawn, -1 leftward and 1 rightward. spawnEnemy
     * never repeats lastDirection.
     */
    public int direction;
    public int lastDirection = 0;
    /**
     * Drop point and heading left by a kind 0 carrier for the kind 1 unit that spawnEnemy creates
     * next.
     */
    public int dropX;
    public int dropDirection;
    public int dropY;
    /**
     * Running counters copied into column 20 as spawn order. damageHit uses that order to pick the
     * oldest target.
     */
    public int spawnCounter = 0;
    public int shotCounter = 0;
    public int launchCounter = 0;
    public int lastGroundSlot = 0;
    public int lastAirSlot = 0;
    public int liveKind6Count = 0;
    /**
     * Frames counted since the last spawn. spawnWave compares it with the prewarm delays.
     */
    public int spawnTimer;
    /**
     * Number of occupied rows at the front of volleys.
     */
    public int volleyCount = 0;
    /**
     * Number of valid entries in battleScreen.hitList for the bullet being swept.
     */
    public int hitListSize = 0;
    /**
     * Counts of ground and air unit kinds for the level, derived in resetLevel from airKindFlags.
     */
    public int groundKindCount = 0;
    public int airKindCount = 0;
    public final BattleScreen battleScreen;
    /**
     * Distance a player bullet moves per frame, set in resetLevel.
     */
    public int turretSpeed = 0;
    /**
     * Y of the last kind 6 target. -1 disables the spacing nudge in pickTarget.
     */
    public int lastLaneY = -1;
    public int voltageIndex = 0;
    /**
     * Set by spawnBullet and cleared by drawBase after one muzzle flash frame is drawn.
     */
    public boolean muzzleFlash = false;
    /**
     * Screen position of the turret pivot, recomputed from the base mount rect by spawnBullet and
     * drawBase.
     */
    public int turretX = 0;
    public int turretY = 0;
    /**
     * Screen rect of the base's rect 2, set by initLanes.
     */
    public int shieldX;
    public int shieldY;
    public int shieldWidth;
    public int shieldHeight;

    public LevelDirector(MainGameCanvas canvas)
    {
        // The BattleScreen is built with a back reference to this director and shares its tables.
        game = canvas;
        battleScreen = new BattleScreen(canvas, this);
    }

    public void resetLevel()
    {
        // Resets all per-level counters and flags. It does not touch the unit table, which
        // initLanes and clearUnits handle.
        game.log("Level::" + game.savedLevel);
        // The bullet step is 4% of the screen measure returned by hypotenuse.
        turretSpeed = battleScreen.hypotenuse(game.screenWidth, game.screenHeight) * 4 / 100;
        log("turretFireElementSpeed::" + turretSpeed);
        battleScreen.laneOffsets = new int[2];
        // Column 0 of levelDurations is the level length that timeLeft counts down from.
        game.timeLeft = TextConstants.levelDurations[game.savedLevel][0];
        turretAngle = 45;
        // Levels 4 and later start with a shield of 100, earlier ones with none.
        game.savedGameData.shield = 0;
        if (game.savedLevel >= 4)
            game.savedGameData.shield = 100;
        airKindCount = 0;
        groundKindCount = 0;
        // Each tile pair whose enabled flag is 1 counts as an air kind and the rest as ground kinds.
        // The flags are read by position, not per level.
        for (int i = 0; i < TextConstants.unitSheetIds[game.savedLevel].length / 2; i++)
            if (TextConstants.airKindFlags[i] == 1)
                airKindCount++;
            else
                groundKindCount++;

        // From level 1 on, one ground lane fewer is laid out.
        int laneCount = game.savedLevel < 1 ? groundKindCount : groundKindCount - 1;
        // Each lane stores x, y, width and height, as read by pickTarget.
        battleScreen.enemyLanes = new int[laneCount][4];
        volleyCount = 0;
        game.introStartMillis = 0L;
        game.pauseTime = 0L;
        game.timeUp = false;
        shotCounter = 0;
        spawnCounter = 0;
        // On a 240 pixel wide screen these give 1042*240/10000 = 25 frames and 1666*240/10000 = 39
        // frames.
        prewarmDelayFast = 1042 * game.screenWidth / 10000;
        prewarmDelaySlow = 1666 * game.screenWidth / 10000;
        game.screenFrames = 0;
        game.savedGameData.points = 0;
        shieldBoostActive = false;
        screenClearActive = false;
        forceFieldUsed = false;
        blastUsed = false;
        pickupCount = 0;
        // pulseCount starts at 9 so the first drawPulse call has nine rings to draw.
        pulseCount = 9;
        // The first ring's radius is 17% of the screen measure, and each later ring adds 3%.
        pulseRadius = battleScreen.hypotenuse(game.screenHeight, game.screenWidth) * 17 / 100;
        pulseRadiusStep = battleScreen.hypotenuse(game.screenHeight, game.screenWidth) * 3 / 100;
        resetShield();
        shieldCountdown = 0;
        battleScreen.resetKillCounts();
        // A small starting value, so spawnWave still waits out a delay unless no enemy is alive.
        spawnTimer = 2;
    }

    /**
     * Moves a straight-flying enemy shot one step along its aimed line y = slope*x/10000 +
     * intercept, after saving the old position in columns 6 and 7. For example, slope 5000,
     * intercept 100, x 200, speed 4 and direction -1 give x 196 and y 5000*196/10000 + 100 = 198.
     */
    public void moveLinear(int index)
    {
        units[index][6] = units[index][2];
        units[index][7] = units[index][3];
        int slope = units[index][19];
        int intercept = units[index][18];
        if (slope != 0)
        {
            // Kinds 4 and 5 fire from fliers above the base, so they step in y and solve the line
            // for x. A steep line stepped in x would jump many pixels in y each frame.
            if (units[index][1] == 5 || units[index][1] == 4)
            {
                // Direction is -1 for shots, so the extra -1 makes y grow and the shot fall.
                units[index][3] = units[index][3] + units[index][11] * units[index][14] * -1;
                units[index][2] = (units[index][3] - intercept) * 10000 / slope;
            } else
            {
                units[index][2] = units[index][2] + units[index][11] * units[index][14];
                units[index][3] = slope * units[index][2] / 10000 + intercept;
            }
        } else
        if (units[index][1] != 5 && units[index][1] != 4)
        {
            units[index][2] = units[index][2] + units[index][11] * units[index][14];
        } else
        {
            units[index][3] = units[index][3] + units[index][11] * units[index][14];
        }
        // Shots leaving through the bottom or the left edge free their row.
        if (units[index][3] > game.screenHeight || units[index][2] < 0)
            units[index][10] = 7;
    }

    /**
     * Deletes the volley row of the given shooter and shifts later rows up one place, so rows 0 to
     * volleyCount-1 stay packed. Nothing happens if the shooter has no row.
     */
    public void removeVolley(int shooter)
    {
        int row = -1;
        for (int i = 0; i < 5; i++)
        {
            if (volleys[i][0] == shooter)
            {
                row = i;
                break;
            }
        }

        if (row == -1)
            return;
        volleys[row][1] = 0;
        for (int i = 0; i < 5; i++)
            volleys[row][i] = -1;

        // Compacting keeps fireVolley's volleys[volleyCount] append pointing at the first empty
        // row.
        if (row < volleyCount - 1)
            for (int i = row; i < volleyCount - 1; i++)
            {
                for (int k = 0; k < 5; k++)
                    volleys[i][k] = volleys[i + 1][k];

            }

        volleyCount--;
    }

    /**
     * Fires shot number shotNumber (1 to 3) of a kind 5 volley and records it in volleys. slot
     * comes in as the shot order, and the row actually used is the first free one. From the second
     * shot on, the earlier shots are re-aimed and repositioned so the volley lands together on the
     * base.
     */
    public void fireVolley(int shooter, int slot, int shotNumber)
    {
        int order = slot;
        // take the first free unit slot
        for (int i = 1; i < units.length; i++)
        {
            if (units[i][10] == 7)
            {
                slot = i;
                break;
            }
        }

        units[slot][1] = units[shooter][1];
        units[slot][0] = 3;
        units[slot][20] = order;
        int frameSet = 1 + units[shooter][1];
        // The shot hit box comes from frame set 1 + kind, using that kind's shot frame.
        Rect shotRect = battleScreen.loadRectFromTable(animations[frameSet], battleScreen.getShotFrame(units[shooter][1]), 0);
        rects[slot][0] = shotRect.x;
        rects[slot][1] = shotRect.y;
        rects[slot][2] = shotRect.width;
        rects[slot][3] = shotRect.height;
        // Rect 2 of the shooter's current layer frame is the muzzle. The shot starts at its
        // centre, lowered by half the shot height.
        Rect muzzle = battleScreen.loadRectFromLayer(sprites[shooter], 2);
        units[slot][2] = units[shooter][2] + muzzle.x + (muzzle.width >> 1);
        units[slot][3] = units[shooter][3] + muzzle.y + (muzzle.height >> 1) + (shotRect.height >> 1);
        // Shot speed is unitStats[kind][5] scaled by the screen measure, divided by 100000.
        units[slot][11] = ConfigTable.unitStats[units[shooter][1]][5] * battleScreen.hypotenuse(game.screenWidth, game.screenHeight) / 100000;
        units[slot][10] = 4;
        units[slot][4] = units[slot][2];
        units[slot][5] = units[slot][3];
        units[slot][6] = units[slot][2];
        units[slot][7] = units[slot][3];
        units[slot][15] = 0;
        units[slot][14] = -1;
        // Column 16 is set to 1 on every volley shot.
        units[slot][16] = 1;
        aimAtBase(slot);
        // Shot 1 opens a new row at volleyCount. Later shots look up the shooter's existing row,
        // which the loop below assumes is present.
        if (shotNumber != 1)
        {
            int i;
            for (i = 0; i < 5 && volleys[i][0] != shooter; i++);

            volleys[i][1 + shotNumber] = slot;
            volleys[i][1] = shotNumber;
        } else
        {
            volleys[volleyCount][0] = shooter;
            volleys[volleyCount][1] = shotNumber;
            volleys[volleyCount][1 + shotNumber] = slot;
            volleyCount++;
        }
        if (shotNumber > 1)
        {
            int row = -1;
            for (int i = 0; i < 5; i++)
            {
                if (volleys[i][0] == shooter)
                {
                    row = i;
                    break;
                }
            }

            Frame baseGlyph = animations[0].getFrame(7);
            int targetX = baseGlyph.x + baseX + (baseWidth >> 1);
            int targetY = baseGlyph.y + baseY + (baseHeight >> 1);
            // re-aim the earlier shots of the volley so they fan out above the newest one
            for (int i = 1; i < shotNumber; i++)
            {
                int shot = volleys[row][1 + i];
                int startX = units[shot][4];
                int startY = units[shot][5];
                int slope = battleScreen.slope(startX, startY, targetX, targetY);
                int intercept = battleScreen.intercept(slope, targetX, targetY);
                units[shot][19] = slope;
                units[shot][18] = intercept;
                // Shots with a zero slope keep their position, because the x solve would divide by
                // zero.
                if (slope != 0)
                {
                    units[shot][3] = units[slot][3] + 15 * (shotNumber - i);
                    units[shot][2] = (units[shot][3] - intercept) * 10000 / slope;
                    units[shot][6] = units[shot][2];
                    units[shot][7] = units[shot][3];
                    aimAtBase(shot);
                }
            }

            // After the third shot the volley row is released, but the shots keep flying as
            // ordinary units.
            if (shotNumber == 3)
                removeVolley(shooter);
        }
    }

    /**
     * Stores in columns 18 and 19 the line from the unit's current position to the centre of the
     * base rect 3. moveLinear and the volley re-aim depend on this line.
     */
    public void aimAtBase(int index)
    {
        int x = units[index][2];
        int y = units[index][3];
        Rect baseRect = battleScreen.loadRectFromTable(animations[0], 7, 3);
        int targetX = baseX + baseRect.x + (baseRect.width >> 1);
        int targetY = baseY + baseRect.y + (baseRect.height >> 1);
        int slope = battleScreen.slope(x, y, targetX, targetY);
        int intercept = battleScreen.intercept(slope, targetX, targetY);
        units[index][18] = intercept;
        units[index][19] = slope;
    }

    /**
     * Spawns one enemy shot from shooter. Its start point, speed and path depend on the shooter's
     * kind. slot comes in as the shot order and is replaced by the first free row. Kinds outside
     * the listed cases only claim and label the row.
     */
    public void fireShot(int shooter, int slot)
    {
        int order = slot;
        // take the first free unit slot
        for (int i = 1; i < units.length; i++)
        {
            if (units[i][10] == 7)
            {
                slot = i;
                break;
            }
        }

        units[slot][1] = units[shooter][1];
        units[slot][0] = 3;
        units[slot][20] = order;
        switch (units[shooter][1])
        {
        case 1:
        case 2:
        case 6:
        {
            Rect muzzle = battleScreen.loadRectFromTable(animations[1 + units[shooter][1]], sprites[shooter].getFrame(), 2);
            units[slot][2] = units[shooter][2] + muzzle.x + (muzzle.width >> 1);
            units[slot][3] = units[shooter][3] + muzzle.y + (muzzle.height >> 1);
            units[slot][11] = ConfigTable.unitStats[units[shooter][1]][5] * battleScreen.hypotenuse(game.screenWidth, game.screenHeight) / 100000;
            units[slot][10] = 4;
            units[slot][4] = units[slot][2];
            units[slot][5] = units[slot][3];
            units[slot][6] = units[slot][2];
            units[slot][7] = units[slot][3];
            units[slot][15] = 0;
            units[slot][14] = -1;
            Rect shotRect = battleScreen.loadRectFromTable(animations[1 + units[shooter][1]], battleScreen.getShotFrame(units[shooter][1]), 0);
            rects[slot][0] = shotRect.x;
            rects[slot][1] = shotRect.y;
            rects[slot][2] = shotRect.width;
            rects[slot][3] = shotRect.height;
            sprites[shooter].setX(units[shooter][2]);
            sprites[shooter].setY(units[shooter][3]);
            units[shooter][10] = 4;
            setAnimState(shooter, units[shooter][1], 4);
            sprites[shooter].setFlipMode(0);
            aimAtBase(slot);
            break;
        }

        // Kind 3 lobs a shell at a fixed 70 degree angle along a parabola with gravity term 980.
        // Its flight path is computed in moveBallistic.
        case 3:
        {
            Rect muzzle = battleScreen.loadRectFromTable(animations[1 + units[shooter][1]], sprites[shooter].getFrame(), 2);
            units[slot][2] = units[shooter][2] + muzzle.x;
            units[slot][3] = units[shooter][3] + muzzle.y;
            units[slot][11] = ConfigTable.unitStats[units[shooter][1]][5] * battleScreen.hypotenuse(game.screenWidth, game.screenHeight) / 100000;
            units[slot][10] = 4;
            units[slot][4] = units[slot][2];
            units[slot][5] = units[slot][3];
            units[slot][6] = units[slot][2];
            units[slot][7] = units[slot][3];
            units[slot][12] = 70;
            units[slot][15] = 0;
            int startY = units[slot][3];
            // The landing height is the vertical middle of the base glyph.
            int groundY = baseY + rects[0][1] + (baseHeight >> 1);
            // find the flight time at which the shell falls back to the base level
            int time;
            // Time is stepped by 100 until the parabola's y, measured from startY, is no longer
            // above groundY. The first such time is stored in column 17 as the total flight time.
            for (time = 100; startY - (units[slot][11] * battleScreen.sinDegrees(units[slot][12]) * time / 10000 - 980 * time * time / 2 / 10000) / 100 < groundY; time += 100);
            units[slot][17] = time;
            units[slot][14] = -1;
            Rect shotRect = battleScreen.loadRectFromTable(animations[1 + units[shooter][1]], battleScreen.getShotFrame(units[shooter][1]), 0);
            rects[slot][0] = shotRect.x;
            rects[slot][1] = shotRect.y;
            rects[slot][2] = shotRect.width;
            rects[slot][3] = shotRect.height;
            units[shooter][10] = 4;
            setAnimState(shooter, units[shooter][1], 4);
            break;
        }

        case 4:
        case 5:
        case 8:
        {
            // Kind 8 uses the sheet just after the tile pairs. The other kinds use 1 + kind.
            int frameSet = units[shooter][1] == 8 ? 1 + TextConstants.unitSheetIds[game.savedLevel].length / 2 : 1 + units[shooter][1];
            Rect shotRect = battleScreen.loadRectFromTable(animations[frameSet], battleScreen.getShotFrame(units[shooter][1]), 0);
            rects[slot][0] = shotRect.x;
            rects[slot][1] = shotRect.y;
            rects[slot][2] = shotRect.width;
            rects[slot][3] = shotRect.height;
            Rect muzzle = battleScreen.loadRectFromLayer(sprites[shooter], 2);
            units[slot][2] = units[shooter][2] + muzzle.x + (muzzle.width >> 1);
            units[slot][3] = units[shooter][3] + muzzle.y + (muzzle.height >> 1) + (shotRect.height >> 1);
            // A kind 8 pickup ship releases a type 5 drop instead of a shot. The drop falls at 1%
            // of the screen measure per frame until it reaches base level, which is stored in
            // column 9.
            if (units[shooter][1] == 8)
            {
                units[slot][0] = 5;
                units[slot][11] = 100 * battleScreen.hypotenuse(game.screenWidth, game.screenHeight) / 10000;
                units[slot][9] = baseY + rects[0][1] + (baseHeight >> 1);
            } else
            {
                units[slot][11] = ConfigTable.unitStats[units[shooter][1]][5] * battleScreen.hypotenuse(game.screenWidth, game.screenHeight) / 100000;
            }
            units[slot][10] = 4;
            units[slot][4] = units[slot][2];
            units[slot][5] = units[slot][3];
            units[slot][6] = units[slot][2];
            units[slot][7] = units[slot][3];
            units[slot][15] = 0;
            units[slot][14] = -1;
            units[slot][16] = 1;
            // Only the drop is animated through its layer. Ordinary shots are drawn straight from
            // the frame table in drawProjectile.
            if (units[shooter][1] == 8)
            {
                sprites[slot].setSheet(animations[frameSet]);
                sprites[slot].setX(units[slot][2]);
                sprites[slot].setY(units[slot][3]);
                sprites[slot].setAnimation(1);
            }
            aimAtBase(slot);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Places a kind 3 shell at its current flight time. Time advances by one thirtieth of the
     * total flight time per call, so a shell takes about 30 frames.
     */
    public void moveBallistic(int index)
    {
        units[index][6] = units[index][2];
        units[index][7] = units[index][3];
        flightTime = units[index][15];
        int angle = units[index][12];
        Rect baseRect = battleScreen.loadRectFromTable(animations[0], 7, 3);
        int targetX = baseX + baseRect.x + (baseRect.width >> 1);
        // Horizontal travel is rescaled so the shell covers exactly the distance to the base
        // centre by landing time. Example: distance 200, landing time 1000 and current time 500
        // give 200*500/1000 = 100 pixels travelled.
        int distance = units[index][4] - targetX;
        int speedX = units[index][11] * battleScreen.cosDegrees(angle) / 10000;
        int totalX = speedX * units[index][17] / 100;
        int travelled = speedX * flightTime / 100;
        if (totalX != 0)
            travelled = distance * travelled / totalX;
        int x = units[index][4] - travelled;
        int y = units[index][5] - (units[index][11] * battleScreen.sinDegrees(angle) * flightTime / 10000 - 980 * flightTime * flightTime / 2 / 10000) / 100;
        units[index][15] = flightTime + units[index][17] / 30;
        // The check uses the position from before this step, so the shell is freed one call after
        // it passes the screen bottom.
        if (units[index][3] < game.screenHeight)
        {
            units[index][2] = x;
            units[index][3] = y;
        } else
        {
            units[index][10] = 7;
        }
    }

    /**
     * Advances one enemy shot or drop by kind. Dying and free rows are skipped.
     */
    public void updateProjectile(int index)
    {
        if (units[index][10] == 7 || units[index][10] == 5)
            return;
        switch (units[index][1])
        {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
            moveLinear(index);
            break;

        case 3:
            moveBallistic(index);
            break;

        // A kind 8 drop falls straight down. When it comes within 40 pixels of its landing height,
        // it switches once to landing animation 2, and column 16 records that the switch happened.
        case 8:
        {
            Frame dropGlyph = animations[1 + TextConstants.unitSheetIds[game.savedLevel].length / 2].getFrame(1);
            units[index][7] = units[index][3];
            units[index][3] += units[index][11];
            if (units[index][3] >= units[index][9] - 40)
            {
                if (units[index][16] == 1)
                {
                    sprites[index].setSheet(animations[1 + TextConstants.unitSheetIds[game.savedLevel].length / 2]);
                    sprites[index].setAnimation(2);
                    sprites[index].setX(units[index][2]);
                    sprites[index].setY(units[index][3]);
                    units[index][16] = 0;
                } else
                {
                    sprites[index].setY(units[index][3]);
                }
            }
            if (units[index][1] == 8)
            {
                sprites[index].setX(units[index][2]);
                sprites[index].setY(units[index][3]);
            }
            // Once it has fallen a full drop glyph height past the landing height, the drop is
            // freed without granting anything.
            if (units[index][3] >= units[index][9] + dropGlyph.height)
                units[index][10] = 7;
            break;
        }

        default:
            break;
        }
    }

    /**
     * Draws a shot or drop. Live shots are drawn straight from the frame table, while live drops
     * and dying rows play their layer animations.
     */
    public void drawProjectile(Graphics graphics, int index)
    {
        int frame = battleScreen.getShotFrame(units[index][1]);
        int frameSet = units[index][1] == 8 ? 1 + TextConstants.unitSheetIds[game.savedLevel].length / 2 : 1 + units[index][1];
        if (units[index][0] != 5 && units[index][10] < 5)
        {
            animations[frameSet].draw(graphics, frame, units[index][2], units[index][3], 0);
        } else if (units[index][10] != 5)
        {
            sprites[index].nextFrame(game.frameDelta);
            sprites[index].draw(graphics);
        }
        // When a dying row's animation ends, the row is freed. A drop that was shot down (type 5)
        // then grants its pickup.
        if (units[index][10] == 5)
        {
            if (!sprites[index].nextFrame(game.frameDelta))
            {
                units[index][10] = 7;
                if (units[index][0] == 5)
                    activatePickup();
            }
            sprites[index].draw(graphics);
        }
    }

    /**
     * Advances and draws an enemy's layer animation, using the animation's end as a state change.
     */
    public void drawEnemy(Graphics graphics, int index)
    {
        if (!sprites[index].nextFrame(game.frameDelta))
        {
            // A type 2 enemy that finished its firing animation returns to idle state 0, where
            // updateEnemyFire lets it fire on its timer again.
            if (units[index][10] == 4)
            {
                if (units[index][0] == 2)
                {
                    switch (units[index][1])
                    {
                    case 1:
                        units[index][10] = 0;
                        setAnimState(index, units[index][1], 0);
                        sprites[index].setFlipMode(0);
                        break;

                    case 2:
                    case 3:
                    case 6:
                        units[index][10] = 0;
                        setAnimState(index, units[index][1], 0);
                        break;

                    default:
                        break;
                    }
                }
            } else
            if (units[index][10] == 5)
            {
                units[index][10] = 7;
                if (units[index][1] == 5)
                    removeVolley(index);
            }
        }
        sprites[index].draw(graphics);
    }

    /**
     * Moves enemies in states 1 to 3 by kind. For states 0 and 4 it only refreshes the hit boxes
     * of kinds 1 and 2, whose frame sizes change as they animate.
     */
    public void updateEnemy(int index)
    {
        if (units[index][10] > 0 && units[index][10] <= 3)
        {
            switch (units[index][1])
            {
            // A kind 0 carrier flies across and drops up to three kind 1 units, with column 16
            // counting the drops. Column 8 is the x of the next drop point. The drop fires once
            // the carrier passes that point in its direction of travel.
            case 0:
            {
                Frame glyph = animations[1].getFrame(0);
                units[index][2] = units[index][2] + units[index][11] * units[index][14];
                sprites[index].setX(units[index][2]);
                if (units[index][16] < 3 && (units[index][14] == 1 && units[index][2] > units[index][8] || units[index][14] == -1 && units[index][2] < units[index][8]))
                {
                    // drop a unit at the current target and pick the next drop point
                    Rect dropRect = battleScreen.loadRectFromLayer(sprites[index], 2);
                    dropX = units[index][8] + dropRect.x + (dropRect.width >> 1);
                    dropDirection = units[index][14];
                    dropY = units[index][3];
                    spawnEnemy(spawnCounter, 1);
                    units[index][16]++;
                    spawnCounter++;
                    Frame dropGlyph = animations[1].getFrame(battleScreen.getBodyFrame(units[index][1]));
                    // New drop points are kept between the screen centre plus half a body width
                    // and the right edge minus half a body width.
                    int minX = (game.screenWidth >> 1) + (dropGlyph.width >> 1);
                    int maxX = game.screenWidth - (dropGlyph.width >> 1);
                    int step = dropRect.width;
                    if (units[index][14] == 1)
                    {
                        // The next target moves one carrier width plus a random extra onward.
                        // Reaching the limit sets the count to 3, so no further drops occur.
                        units[index][8] += step + battleScreen.nextInt(maxX - units[index][8] - step);
                        if (units[index][8] >= maxX)
                            units[index][16] = 3;
                    } else
                    {
                        units[index][8] -= battleScreen.nextInt(units[index][8] - minX - step) + step;
                        if (units[index][8] <= minX)
                            units[index][16] = 3;
                    }
                }
                // The carrier is freed once it is fully past the far edge.
                if (units[index][14] == 1 && units[index][2] >= game.screenWidth + glyph.width || units[index][14] == -1 && units[index][2] <= -glyph.width)
                    units[index][10] = 7;
                break;
            }

            // A kind 1 unit plays its drop animation in state 1, then descends in state 2 until it
            // reaches its target height in column 9.
            case 1:
            {
                Rect rect = battleScreen.loadRectFromTable(animations[2], sprites[index].getFrame(), 0);
                rects[index][0] = rect.x;
                rects[index][1] = rect.y;
                rects[index][2] = rect.width;
                rects[index][3] = rect.height;
                if (!sprites[index].nextFrame(game.frameDelta) && units[index][10] == 1)
                {
                    // The first descent step is taken as the drop animation ends.
                    units[index][3] = units[index][3] + units[index][11];
                    units[index][10] = 2;
                    sprites[index].setAnimation(1);
                }
                // State 3 walks left to the x in column 8, then stands idle in state 0.
                if (units[index][10] == 3)
                {
                    units[index][2] = units[index][2] - units[index][11];
                    sprites[index].setX(units[index][2]);
                    if (units[index][2] <= units[index][8])
                    {
                        sprites[index].setAnimation(2);
                        sprites[index].setFlipMode(0);
                        units[index][10] = 0;
                    }
                }
                if (units[index][3] <= units[index][9])
                {
                    if (units[index][10] == 2)
                    {
                        units[index][3] = units[index][3] + units[index][11];
                        sprites[index].setY(units[index][3]);
                    }
                    // On landing inside lane 0 the unit goes straight to idle. Otherwise it picks
                    // a random x inside lane 0 and walks there.
                    if (units[index][3] >= units[index][9])
                    {
                        if (units[index][2] > battleScreen.enemyLanes[0][0] && units[index][2] < battleScreen.enemyLanes[0][0] + battleScreen.enemyLanes[0][2])
                        {
                            sprites[index].setAnimation(2);
                            sprites[index].setFlipMode(0);
                            units[index][10] = 0;
                            break;
                        }
                        sprites[index].setAnimation(4);
                        sprites[index].setFlipMode(0);
                        units[index][10] = 3;
                        units[index][8] = battleScreen.enemyLanes[0][0] + battleScreen.nextInt(battleScreen.enemyLanes[0][2] - rects[index][2]) + (rects[index][2] >> 1);
                    }
                }
                break;
            }

            // Kinds 2, 3 and 6 advance by speed times direction. Spawned with direction -1, they
            // walk left until their x passes the target in column 8, then go idle.
            case 2:
            case 3:
            case 6:
            {
                units[index][2] = units[index][2] + units[index][11] * units[index][14];
                sprites[index].setX(units[index][2]);
                sprites[index].setY(units[index][3]);
                if (units[index][2] < units[index][8] && units[index][10] != 0)
                {
                    units[index][10] = 0;
                    setAnimState(index, units[index][1], 0);
                }
                Rect rect = battleScreen.loadRectFromTable(animations[1 + units[index][1]], sprites[index].getFrame(), 0);
                rects[index][0] = rect.x;
                rects[index][1] = rect.y;
                rects[index][2] = rect.width;
                rects[index][3] = rect.height;
                break;
            }

            // Kinds 4, 5 and 8 cross the screen in state 3 and are freed once they pass the
            // off-screen x in column 8.
            case 4:
            case 5:
            case 8:
                if (units[index][10] == 3)
                {
                    units[index][2] = units[index][2] + units[index][11] * units[index][14];
                    sprites[index].setX(units[index][2]);
                    if (units[index][14] == -1 && units[index][2] <= units[index][8] || units[index][14] == 1 && units[index][2] >= units[index][8])
                    {
                        units[index][10] = 7;
                        if (units[index][1] == 5)
                            removeVolley(index);
                    }
                }
                break;

            default:
                break;
            }
        } else
        if (units[index][10] == 0 || units[index][10] == 4)
        {
            switch (units[index][1])
            {
            case 1:
            {
                Rect rect = battleScreen.loadRectFromTable(animations[2], sprites[index].getFrame(), 0);
                rects[index][0] = rect.x;
                rects[index][1] = rect.y;
                rects[index][2] = rect.width;
                rects[index][3] = rect.height;
                break;
            }

            case 2:
            {
                Rect rect = battleScreen.loadRectFromTable(animations[3], sprites[index].getFrame(), 0);
                rects[index][0] = rect.x;
                rects[index][1] = rect.y;
                rects[index][2] = rect.width;
                rects[index][3] = rect.height;
                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * Puts the unit's layer on its kind's sheet and chooses the animation for state 0 (idle), 3
     * (moving) or 4 (firing). Other states keep the current animation. Flip mode is 0 for
     * direction -1 and 2 otherwise.
     */
    public void setAnimState(int index, int kind, int state)
    {
        int frameSet = kind == 8 ? 1 + TextConstants.unitSheetIds[game.savedLevel].length / 2 : 1 + kind;
        sprites[index].setSheet(animations[frameSet]);
        switch (kind)
        {
        case 0:
            switch (state)
            {
            case 0: sprites[index].setAnimation(0); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(0); break;
            default: break;
            }
            break;

        case 1:
            switch (state)
            {
            case 0: sprites[index].setAnimation(2); break;
            case 3: sprites[index].setAnimation(1); break;
            case 4: sprites[index].setAnimation(0); break;
            default: break;
            }
            break;

        case 2:
            switch (state)
            {
            case 0: sprites[index].setAnimation(2); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(1); break;
            default: break;
            }
            break;

        case 3:
            switch (state)
            {
            case 0: sprites[index].setAnimation(2); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(1); break;
            default: break;
            }
            break;

        case 4:
            switch (state)
            {
            case 0: sprites[index].setAnimation(1); break;
            case 3: sprites[index].setAnimation(1); break;
            case 4: sprites[index].setAnimation(1); break;
            default: break;
            }
            break;

        case 5:
            switch (state)
            {
            case 0: sprites[index].setAnimation(0); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(0); break;
            default: break;
            }
            break;

        case 6:
            switch (state)
            {
            case 0: sprites[index].setAnimation(2); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(1); break;
            default: break;
            }
            break;

        case 8:
            switch (state)
            {
            case 0: sprites[index].setAnimation(0); break;
            case 3: sprites[index].setAnimation(0); break;
            case 4: sprites[index].setAnimation(0); break;
            default: break;
            }
            break;

        default:
            break;
        }
        sprites[index].setFlipMode(units[index][14] == -1 ? 0 : 2);
    }

    /**
     * Picks a random target point inside a lane: lane 0 for kinds 0 to 2, lane 1 for kind 3 and
     * lane 2 for kind 6. x is a unit centre kept inside the lane width, and y is a unit bottom
     * kept inside the lane height.
     */
    public void pickTarget(int index, int kind, int width, int height)
    {
        int targetX = -1;
        int targetY = -1;
        switch (kind)
        {
        case 0:
        case 1:
        case 2:
            targetX = battleScreen.enemyLanes[0][0] + battleScreen.nextInt(battleScreen.enemyLanes[0][2] - width) + (width >> 1);
            targetY = battleScreen.enemyLanes[0][1] + battleScreen.nextInt(battleScreen.enemyLanes[0][3] - height) + height;
            break;

        case 3:
            targetX = battleScreen.enemyLanes[1][0] + battleScreen.nextInt(battleScreen.enemyLanes[1][2] - width) + (width >> 1);
            targetY = battleScreen.enemyLanes[1][1] + battleScreen.nextInt(battleScreen.enemyLanes[1][3] - height) + height;
            break;

        case 6:
            targetX = battleScreen.enemyLanes[2][0] + battleScreen.nextInt(battleScreen.enemyLanes[2][2] - width) + (width >> 1);
            targetY = battleScreen.enemyLanes[2][1] + battleScreen.nextInt(battleScreen.enemyLanes[2][3] - height) + height;
            // For kind 6, when the new y falls within half a unit height of lastLaneY, y is pushed
            // down by half a height if there is room below, then up by half a height if there is
            // room above.
            if (lastLaneY != -1)
            {
                int gap = lastLaneY - targetY;
                if ((gap < 0 ? gap * -1 : gap) < height >> 1)
                {
                    if (targetY + (height >> 1) < (battleScreen.enemyLanes[2][1] + battleScreen.enemyLanes[2][3]) - height)
                        targetY += height >> 1;
                    if (targetY - (height >> 1) > battleScreen.enemyLanes[2][1] + height)
                        targetY -= height >> 1;
                }
            }
            break;

        default:
            break;
        }
        // Kind 0 keeps the point as its first drop target. Kind 1 descends at dropX to the chosen
        // height. Other kinds take the height at once and walk toward the target x.
        if (kind == 0)
        {
            units[index][8] = targetX;
            units[index][9] = targetY;
        } else
        if (kind == 1)
        {
            units[index][8] = dropX;
            units[index][9] = targetY;
        } else
        {
            units[index][8] = targetX;
            units[index][3] = targetY;
        }
    }

    /**
     * Creates an enemy of the given kind in the first free row. It also zeroes that row's four
     * timers. slot comes in as the spawn order.
     */
    public void spawnEnemy(int slot, int kind)
    {
        int order = slot;
        // take the first free unit slot
        for (int i = 1; i < units.length; i++)
        {
            if (units[i][10] == 7)
            {
                slot = i;
                break;
            }
        }

        battleScreen.timers[slot][0] = 0L;
        battleScreen.timers[slot][1] = 0L;
        battleScreen.timers[slot][2] = 0L;
        battleScreen.timers[slot][3] = 0L;
        units[slot][0] = 2;
        units[slot][20] = order;
        switch (kind)
        {
        // Horizontal fliers are kinds 0, 4, 5 and 8. They enter from the side opposite the
        // previous flier and head for an off-screen x past the far edge. A kind 0 instead heads
        // for its first drop point.
        case 0:
        case 4:
        case 5:
        case 8:
        {
            if (kind == 8)
                units[slot][0] = 4;
            int frameSet = kind == 8 ? 1 + TextConstants.unitSheetIds[game.savedLevel].length / 2 : 1 + kind;
            Rect rect = battleScreen.loadRectFromTable(animations[frameSet], battleScreen.getBodyFrame(kind), 0);
            // The direction always differs from lastDirection, so after the first spawn the fliers
            // alternate sides.
            direction = battleScreen.nextInt(100) < 50 ? -1 : 1;
            if (direction == lastDirection)
                direction = -direction;
            lastDirection = direction;
            units[slot][14] = direction;
            units[slot][1] = kind;
            units[slot][2] = direction == -1 ? game.screenWidth : 0;
            if (kind == 0)
                pickTarget(slot, kind, rect.width, rect.height);
            else
                units[slot][8] = direction == -1 ? -rect.width : game.screenWidth + rect.width;
            // Fliers travel at the height of the current entry in laneOffsets, which spawnWave and
            // spawnPickupShip alternate.
            units[slot][3] = battleScreen.laneOffsets[laneIndex];
            units[slot][10] = 3;
            if (kind == 8)
            {
                // Kind 8 has a fixed speed of 1.8% of screen width per frame. It gets no health
                // from unitStats.
                units[slot][11] = 180 * game.screenWidth / 10000;
            } else
            {
                units[slot][11] = ConfigTable.unitStats[kind][4] * game.screenWidth / 10000;
                units[slot][13] = ConfigTable.unitStats[kind][0];
            }
            // Column 16 starts at 1 as the shot number for firing kinds. For a kind 0 carrier it
            // starts at 0 as the drop count.
            if (kind != 0)
                units[slot][16] = 1;
            else
                units[slot][16] = 0;
            if (kind == 4)
                battleScreen.timers[slot][1] = ConfigTable.unitStats[kind][2];
            sprites[slot].setSheet(animations[frameSet]);
            sprites[slot].setX(units[slot][2]);
            sprites[slot].setY(units[slot][3]);
            int flip = units[slot][14] == -1 ? 0 : 2;
            sprites[slot].setFlipMode(flip);
            setAnimState(slot, kind, 3);
            rects[slot][0] = rect.x;
            rects[slot][1] = rect.y;
            rects[slot][2] = rect.width;
            rects[slot][3] = rect.height;
            break;
        }

        // A kind 1 unit appears just below the carrier's drop point, in the drop state 1, facing
        // the carrier's heading.
        case 1:
        {
            Frame dropGlyph = animations[2].getFrame(3);
            Rect rect = battleScreen.loadRectFromTable(animations[1 + kind], battleScreen.getBodyFrame(kind), 0);
            units[slot][1] = 1;
            units[slot][14] = dropDirection;
            units[slot][2] = dropX;
            units[slot][3] = dropGlyph.height + dropY;
            units[slot][10] = 1;
            units[slot][11] = ConfigTable.unitStats[kind][4] * game.screenWidth / 10000;
            pickTarget(slot, kind, rect.width, rect.height);
            units[slot][13] = ConfigTable.unitStats[1][0];
            sprites[slot].setSheet(animations[2]);
            sprites[slot].setAnimation(3);
            sprites[slot].setX(units[slot][2]);
            sprites[slot].setY(units[slot][3]);
            int flip = units[slot][14] == 1 ? 2 : 0;
            sprites[slot].setFlipMode(flip);
            rects[slot][0] = rect.x;
            rects[slot][1] = rect.y;
            rects[slot][2] = rect.width;
            rects[slot][3] = rect.height;
            break;
        }

        // Kinds 2, 3 and 6 enter just past the right edge in moving state 3 with direction -1.
        // Kind 6 measures its hit box from rect 3 rather than rect 0.
        case 2:
        case 3:
        case 6:
        {
            Rect rect;
            if (kind == 6)
                rect = battleScreen.loadRectFromTable(animations[1 + kind], battleScreen.getBodyFrame(kind), 3);
            else
                rect = battleScreen.loadRectFromTable(animations[1 + kind], battleScreen.getBodyFrame(kind), 0);
            pickTarget(slot, kind, rect.width, rect.height);
            units[slot][1] = kind;
            units[slot][2] = game.screenWidth + rect.x + rect.width;
            units[slot][11] = ConfigTable.unitStats[kind][4] * game.screenWidth / 10000;
            units[slot][10] = 3;
            units[slot][13] = ConfigTable.unitStats[kind][0];
            units[slot][14] = -1;
            setAnimState(slot, kind, 3);
            sprites[slot].setX(units[slot][2]);
            sprites[slot].setY(units[slot][3]);
            rects[slot][0] = rect.x;
            rects[slot][1] = rect.y;
            rects[slot][2] = rect.width;
            rects[slot][3] = rect.height;
            if (kind == 6)
                battleScreen.timers[slot][1] = ConfigTable.unitStats[kind][2];
            break;
        }

        default:
            break;
        }
    }

    /**
     * Fires a player bullet from the turret barrel tip at turretAngle. slot comes in as the order
     * and is replaced by the first free row.
     */
    public void spawnBullet(int slot)
    {
        int order = slot;
        // take the first free unit slot
        for (int i = 1; i < units.length; i++)
        {
            if (units[i][10] == 7)
            {
                slot = i;
                break;
            }
        }

        units[slot][20] = order;
        int barrelFrame;
        // One barrel frame covers every 5 degrees. At 45 degrees the frame is 26 - 9 = 17, and at
        // 350 degrees it is 26 + 2 = 28.
        if (turretAngle <= 90)
            barrelFrame = 26 - turretAngle / 5;
        else
            barrelFrame = 26 + (360 - turretAngle) / 5;
        Rect barrel = battleScreen.loadRectFromTable(animations[0], barrelFrame, 0);
        Rect mount = battleScreen.loadRectFromTable(animations[0], 7, 0);
        turretX = mount.x + (mount.width >> 1) + baseX;
        turretY = mount.y + (mount.height >> 1) + baseY;
        units[slot][0] = 1;
        units[slot][14] = 1;
        units[slot][12] = turretAngle;
        units[slot][10] = 4;
        units[slot][2] = turretX + barrel.x + (barrel.width >> 1);
        units[slot][3] = turretY + barrel.y + (barrel.height >> 1);
        // Columns 6 and 7 are first set one step ahead of the start, so the slope can be taken
        // from two points on the path. moveBullet overwrites them with the previous position on
        // the next frame.
        units[slot][6] = units[slot][2] + turretSpeed * battleScreen.cosDegrees(units[slot][12]) / 10000;
        units[slot][7] = units[slot][3] - turretSpeed * battleScreen.sinDegrees(units[slot][12]) / 10000;
        int slope = -1;
        int intercept = -1;
        // A purely vertical shot has equal x values and keeps -1 for slope and intercept.
        // checkBulletHits then sweeps it by y.
        if (units[slot][2] != units[slot][6])
        {
            slope = battleScreen.slope(units[slot][2], units[slot][3], units[slot][6], units[slot][7]);
            intercept = battleScreen.intercept(slope, units[slot][2], units[slot][3]);
        }
        units[slot][18] = intercept;
        units[slot][19] = slope;
        Rect bulletRect = battleScreen.loadRectFromTable(animations[0], 0, 2);
        rects[slot][0] = bulletRect.x;
        rects[slot][1] = bulletRect.y;
        rects[slot][2] = bulletRect.width;
        rects[slot][3] = bulletRect.height;
        muzzleFlash = true;
    }

    /**
     * Draws a live bullet from base frame 0. In state 5 it plays the impact animation that
     * applyHit set, then frees the row.
     */
    public void drawBullet(Graphics graphics, int index)
    {
        if (units[index][10] != 5)
        {
            animations[0].draw(graphics, 0, units[index][2], units[index][3], 0);
        } else
        {
            if (!sprites[index].nextFrame(game.frameDelta))
                units[index][10] = 7;
            sprites[index].draw(graphics);
        }
    }

    /**
     * Moves a bullet one turretSpeed step along its angle, with y decreasing upward. It is freed
     * past the right edge or above the top.
     */
    public void moveBullet(int index)
    {
        units[index][6] = units[index][2];
        units[index][7] = units[index][3];
        if (units[index][10] != 7)
        {
            units[index][2] = units[index][2] + turretSpeed * battleScreen.cosDegrees(units[index][12]) / 10000;
            units[index][3] = units[index][3] - turretSpeed * battleScreen.sinDegrees(units[index][12]) / 10000;
        }
        if (units[index][2] > game.screenWidth || units[index][3] < 0)
            units[index][10] = 7;
    }

    /**
     * Restarts the force field timing. Both resetLevel and every force field activation call it.
     */
    public void resetShield()
    {
        shieldCountdown = 5;
        game.timerHelper.setValue(1, shieldCountdown);
        depleting = false;
        phaseStart = 0L;
        phaseElapsed = 0L;
    }

    /**
     * Grants a power when a shot-down drop finishes exploding. While the force field is up, the
     * drop always triggers the pulse.
     */
    public void activatePickup()
    {
        if (shieldBoostActive)
        {
            screenClearActive = true;
            pulseCount = 9;
            log("********************Activated sonic barrage");
            if (!blastUsed)
                blastUsed = true;
            return;
        }
        boolean activated = false;
        if (pickupCount <= TextConstants.pickupTimes[game.savedLevel].length)
        {
            // the last pickup of a level grants whichever power has not been used yet
            if (pickupCount == TextConstants.pickupTimes[game.savedLevel].length)
            {
                if (!forceFieldUsed)
                {
                    shieldBoostActive = true;
                    resetShield();
                    shieldSprites[0].setAnimation(2);
                    shieldSprites[0].setX(baseX);
                    shieldSprites[0].setY(baseY);
                    forceFieldUsed = true;
                    log("**Activated Force field");
                    activated = true;
                } else
                if (!blastUsed)
                {
                    screenClearActive = true;
                    pulseCount = 9;
                    log("Activated sonic barrage");
                    blastUsed = true;
                    activated = true;
                }
            }
            // Earlier drops, and a last drop after both powers have been used, pick the force
            // field or the pulse at random.
            if (!activated)
            {
                if (battleScreen.nextInt(2) == 0)
                {
                    shieldBoostActive = true;
                    resetShield();
                    shieldSprites[0].setAnimation(2);
                    shieldSprites[0].setX(baseX);
                    shieldSprites[0].setY(baseY);
                    log("****Activated Force field");
                    if (!forceFieldUsed)
                        forceFieldUsed = true;
                } else
                {
                    screenClearActive = true;
                    pulseCount = 9;
                    log("Activated sonic barrage");
                    if (!blastUsed)
                        blastUsed = true;
                }
            }
        }
    }

    /**
     * Reports whether target is already in the first hitListSize entries of the hit list. A
     * bullet's sweep can then record each target only once.
     */
    public boolean isAlreadyHit(int target)
    {
        for (int i = 0; i < hitListSize; i++)
            if (battleScreen.hitList[i][1] == target)
                return true;

        return false;
    }

    /**
     * For every live player bullet, sweeps the line it travelled this frame and collects each
     * enemy, enemy shot or drop its box overlaps. damageHit then applies the bullet to one of
     * them. Pickup ships (type 4) are never hit.
     */
    public void checkBulletHits(Graphics graphics)
    {
        // The hit list is rebuilt on every call and holds at most 10 entries per bullet. hitListSize
        // is reset for each bullet.
        battleScreen.hitList = new int[10][2];
        for (int bullet = 1; bullet < units.length; bullet++)
        {
            if (units[bullet][0] != 1 || units[bullet][10] >= 5)
                continue;
            int dx = units[bullet][6] - units[bullet][2];
            int absDx = dx < 0 ? dx * -1 : dx;
            int dy = units[bullet][7] - units[bullet][3];
            // The sweep steps one pixel in x per step. A vertical bullet steps by its y distance
            // instead.
            int steps = absDx == 0 ? (dy < 0 ? dy * -1 : dy) : absDx;
            int width = rects[bullet][2];
            int height = rects[bullet][3];
            hitListSize = 0;
            // sweep along the path travelled this frame
            for (int step = 0; step <= steps; step++)
            {
                int x = units[bullet][6] + rects[bullet][0] + step;
                // The line equation is solved at the unit x (box x minus offset), and the box y
                // offset is added back.
                int y = units[bullet][19] * (x - rects[bullet][0]) / 10000 + units[bullet][18] + rects[bullet][1];
                if (absDx == 0)
                {
                    x = units[bullet][6] + rects[bullet][0];
                    y = units[bullet][7] + rects[bullet][1] + step * units[bullet][14] * -1;
                }
                for (int target = 1; target < units.length; target++)
                {
                    if ((units[target][0] != 2 && units[target][0] != 3 && units[target][0] != 5) || units[target][10] >= 5 || isAlreadyHit(target))
                        continue;
                    int targetX = units[target][2] + rects[target][0];
                    int targetY = units[target][3] + rects[target][1];
                    int targetWidth = rects[target][2];
                    int targetHeight = rects[target][3];
                    if (battleScreen.doRectanglesIntersect(x, y, width, height, targetX, targetY, targetWidth, targetHeight))
                    {
                        if (units[target][0] == 2)
                        {
                            battleScreen.hitList[hitListSize][0] = bullet;
                            battleScreen.hitList[hitListSize][1] = target;
                            hitListSize++;
                        }
                        if (units[target][0] == 3)
                        {
                            // Shots of kinds 1 and 2 pass through bullets untouched.
                            if (units[target][1] == 2 || units[target][1] == 1)
                                continue;
                            battleScreen.hitList[hitListSize][0] = bullet;
                            battleScreen.hitList[hitListSize][1] = target;
                            // Shots and drops are moved to the meeting point, so their explosion
                            // appears where the bullet met them.
                            units[target][2] = x - rects[bullet][0];
                            units[target][3] = y - rects[bullet][1];
                            hitListSize++;
                        }
                        if (units[target][0] == 5)
                        {
                            battleScreen.hitList[hitListSize][0] = bullet;
                            battleScreen.hitList[hitListSize][1] = target;
                            units[target][2] = x - rects[bullet][0];
                            units[target][3] = y - rects[bullet][1];
                            hitListSize++;
                        }
                    }
                }

            }

            if (hitListSize > 0)
                damageHit(hitListSize);
        }

    }

    public void log(String message)
    {
        System.out.println("" + message);
    }

    /**
     * Picks the hit list entry whose target has the lowest column 20 order. For example, targets
     * with orders 12 and 5 resolve to the target with order 5.
     */
    public void damageHit(int count)
    {
        // Column 20 holds the counter value at spawn time. The lowest value is the oldest unit and
        // gets the hit.
        int lowestOrder = Integer.MAX_VALUE;
        int best = -99;
        // the target spawned earliest takes the hit
        for (int i = 0; i < count; i++)
            if (lowestOrder > units[battleScreen.hitList[i][1]][20])
            {
                lowestOrder = units[battleScreen.hitList[i][1]][20];
                best = i;
            }

        applyHit(battleScreen.hitList[best][0], battleScreen.hitList[best][1]);
    }

    /**
     * Applies one bullet to one target. Enemies lose 5 health per hit, so an enemy with 12 health
     * dies on the third hit. Shots and drops are destroyed at once.
     */
    public void applyHit(int bullet, int target)
    {
        if (units[target][0] == 2)
        {
            units[target][13] = units[target][13] - 5;
            if (units[target][13] <= 0)
            {
                units[target][13] = 0;
                int oldState = units[target][10];
                // The state must be 5 before startDeathAnim is called, because that method does
                // nothing otherwise. The old state is passed on so kind 1 can choose an airborne
                // or a ground death.
                units[target][10] = 5;
                startDeathAnim(target, oldState);
            }
            // A killing bullet simply vanishes. A bullet that only wounds shows impact animation 4
            // of the base sheet.
            if (units[target][13] == 0)
            {
                units[bullet][10] = 7;
            } else
            {
                units[bullet][10] = 5;
                sprites[bullet].setSheet(animations[0]);
                sprites[bullet].setAnimation(4);
                if (units[target][1] == 6)
                {
                    sprites[bullet].setX(units[bullet][2]);
                    sprites[bullet].setY(units[bullet][3]);
                } else
                {
                    int frameWidth = sprites[bullet].getFrameWidth(0);
                    int frameHeight = sprites[bullet].getFrameHeight(0);
                    sprites[bullet].setX(units[bullet][2] + (frameWidth >> 1));
                    sprites[bullet].setY(units[bullet][3] - (frameHeight >> 1));
                }
            }
        } else
        if (units[target][0] == 3 || units[target][0] == 5)
        {
            units[bullet][10] = 7;
            units[target][10] = 5;
            startExplosion(false, target);
        }
    }

    /**
     * Tests every live enemy shot against the base's rect 2. Any shot that touches the base
     * explodes, whether or not damage is dealt.
     */
    public void checkBaseHits()
    {
        for (int index = 1; index < units.length; index++)
        {
            if (units[index][0] != 3 || units[index][10] >= 5)
                continue;
            Rect baseRect = battleScreen.loadRectFromTable(animations[0], 7, 2);
            int baseLeft = baseX + baseRect.x;
            int baseTop = baseY + baseRect.y;
            int width = baseRect.width;
            int height = baseRect.height;
            int shotX = units[index][2] + rects[index][0];
            int shotY = units[index][3] + rects[index][1];
            int shotWidth = rects[index][2];
            int shotHeight = rects[index][3];
            if (battleScreen.doRectanglesIntersect(shotX, shotY, shotWidth, shotHeight, baseLeft, baseTop, width, height))
            {
                int kind = units[index][1];
                // Damage is skipped while the cheat is on, while the force field is up, or once
                // the base is already dying.
                if (!game.cheatEnabled && !shieldBoostActive && units[0][10] < 5)
                {
                    battleScreen.applyDamage(kind);
                    // The base is destroyed only when health has reached 0 after
                    // applyDamage.
                    if (game.savedGameData.health == 0)
                    {
                        units[0][10] = 5;
                        // The level timer stays paused until drawBase finishes the base death
                        // animation and resumes it.
                        game.timerHelper.pause();
                        startBaseDeath();
                    }
                }
                units[index][10] = 5;
                startExplosion(true, index);
            }
        }

    }

    /**
     * While the pulse is active it replaces bullet collisions. Shots still strike the base either
     * way.
     */
    public void checkCollisions(Graphics graphics)
    {
        if (!screenClearActive)
            checkBulletHits(graphics);
        else
            checkPulseHits();
        checkBaseHits();
    }

    /**
     * Destroys every enemy and enemy shot inside the current pulse radius. With pulseRadius 68,
     * step 12 and pulseCount 9, the radius is 68 + 7*12 = 152.
     */
    public void checkPulseHits()
    {
        int radius = pulseRadius + (pulseCount - 2) * pulseRadiusStep;
        for (int index = 0; index < units.length; index++)
        {
            if ((units[index][0] != 2 && units[index][0] != 3) || units[index][10] >= 5)
                continue;
            int x = units[index][2] + rects[index][0];
            int y = units[index][3] + rects[index][1];
            int width = rects[index][2];
            int height = rects[index][3];
            if (battleScreen.isInsideRadius(x, y, width, height, radius))
            {
                // The centre x is taken from the box's near edge toward the direction of travel.
                int centerX = units[index][2] + rects[index][0] - (rects[index][2] >> 1) * units[index][14];
                if (units[index][0] == 2)
                {
                    // Enemies caught off-screen are freed outright, without a death animation or a
                    // kill count.
                    if (centerX < game.screenWidth && centerX > 0)
                    {
                        int oldState = units[index][10];
                        units[index][10] = 5;
                        startDeathAnim(index, oldState);
                    } else
                    {
                        units[index][10] = 7;
                    }
                }
                if (units[index][0] == 3)
                {
                    units[index][10] = 5;
                    startExplosion(false, index);
                }
            }
        }

    }

    /**
     * Switches a unit already in state 5 to its kind's death animation on the shared death sheet.
     * Type 2 enemies add one to their kind's kill count, which updateScore reads.
     */
    public void startDeathAnim(int index, int oldState)
    {
        if (units[index][10] != 5)
            return;
        switch (units[index][1])
        {
        case 0:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(0);
            break;

        case 1:
            // A kind 1 unit still dropping, descending or walking (states 1 to 3) uses death
            // animation 3. One standing idle or firing uses animation 5.
            if (oldState > 0 && oldState <= 3)
            {
                sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
                sprites[index].setAnimation(3);
                break;
            }
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(5);
            break;

        case 2:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(5);
            break;

        case 3:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(5);
            break;

        case 4:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(0);
            break;

        case 5:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(0);
            break;

        case 6:
            sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
            sprites[index].setAnimation(4);
            break;

        default:
            break;
        }
        sprites[index].setX(units[index][2]);
        sprites[index].setY(units[index][3]);
        if (units[index][0] == 2)
        {
            int kind = units[index][1];
            battleScreen.killCounts[kind] = battleScreen.killCounts[kind] + 1;
        }
    }

    /**
     * Starts the explosion of a destroyed shot or drop at its position. Shots of kinds 4 and 5 use
     * animation 2 of the death sheet instead of the base sheet's animation 4.
     */
    public void startExplosion(boolean atBase, int index)
    {
        if (units[index][10] == 5)
        {
            sprites[index].setSheet(animations[0]);
            sprites[index].setAnimation(4);
            if (units[index][1] == 4 || units[index][1] == 5)
            {
                sprites[index].setSheet(animations[fixedSpriteCount + TextConstants.unitSheetIds[game.savedLevel].length / 2 + 1]);
                sprites[index].setAnimation(2);
            }
            sprites[index].setX(units[index][2]);
            sprites[index].setY(units[index][3]);
        }
    }

    /**
     * Starts base death animation 5 at the base origin, but only if checkBaseHits has already set
     * row 0 to state 5.
     */
    public void startBaseDeath()
    {
        if (units[0][10] == 5)
        {
            sprites[0].setSheet(animations[0]);
            sprites[0].setAnimation(5);
            sprites[0].setX(baseX);
            sprites[0].setY(baseY);
        }
    }

    /**
     * Spawns at most one enemy per call once spawnTimer has counted the delay for the chosen spawn
     * type. It returns early while the pulse runs.
     */
    public void spawnWave()
    {
        if (screenClearActive)
            return;
        int alive = battleScreen.countAliveEnemies();
        boolean mixed = airKindCount > 1;
        // With only one air kind, nothing spawns while 5 or more enemies are alive. Mixed levels
        // then allow only type 1.
        if (alive >= 5 && !mixed)
            return;
        int type;
        // On mixed levels spawnWave alternates between type 0 and type 1 whenever fewer than five
        // enemies are alive.
        if (mixed)
        {
            if (alive >= 5)
            {
                type = 1;
            } else
            {
                type = battleScreen.nextInt(2);
                if (prevSpawnType == type)
                    type = type == 0 ? 1 : 0;
            }
        } else
        {
            type = 0;
        }
        // With no enemy alive, the timer is set to the full delay so a spawn happens in this same
        // call.
        if (alive == 0)
        {
            spawnTimer = type == 1 ? prewarmDelayFast : prewarmDelaySlow;
        } else
        {
            // Type 1 waits prewarmDelayFast frames and type 0 waits prewarmDelaySlow frames,
            // counting one per call. With delays of 25 and 39, a type 0 spawn needs 39 calls after
            // the last one.
            if (type == 1 && spawnTimer < prewarmDelayFast)
            {
                spawnTimer++;
                return;
            }
            if (type == 0 && spawnTimer < prewarmDelaySlow)
            {
                spawnTimer++;
                return;
            }
        }
        int kind = battleScreen.chooseSpawn(type);
        // Every type 1 spawn switches between the two flight heights.
        if (type == 1)
            laneIndex = ++laneIndex >= 2 ? 0 : laneIndex;
        spawnEnemy(spawnCounter, kind);
        spawnCounter++;
        prevSpawnType = type;
        // On levels above 2, spawning kind 1 records type 1 regardless of the type picked.
        if (kind == 1 && game.savedLevel > 2)
            prevSpawnType = 1;
        else
            prevSpawnType = type;
        spawnTimer = 0;
    }

    /**
     * Lets enemies and pickup ships fire. Idle enemies fire whenever their timer elapses. Moving
     * fliers fire only while over the band between the base and the right edge.
     */
    public void updateEnemyFire()
    {
        for (int index = 1; index < units.length; index++)
        {
            if (units[index][0] != 2 && units[index][0] != 4)
                continue;
            if (units[index][10] == 0)
            {
                if (battleScreen.updateTimer(index))
                {
                    fireShot(index, shotCounter);
                    shotCounter++;
                }
                continue;
            }
            if (units[index][10] != 3)
                continue;
            int frameSet = units[index][1] == 8 ? 1 + TextConstants.unitSheetIds[game.savedLevel].length / 2 : 1 + units[index][1];
            Frame glyph = animations[frameSet].getFrame(battleScreen.getBodyFrame(units[index][1]));
            // The firing band starts right of the base's width plus padding and ends half a body
            // width before the right edge.
            int minX = baseWidth + rects[0][0] + battleScreen.lanePadding;
            int maxX = game.screenWidth - (glyph.width >> 1);
            switch (units[index][1])
            {
            // Kind 4 fires three timed shots, with column 16 counting 1 to 3.
            case 4:
                if (units[index][16] <= 3 && units[index][2] >= minX && units[index][2] <= maxX && battleScreen.updateTimer(index))
                {
                    fireShot(index, shotCounter);
                    units[index][16] = units[index][16] + 1;
                    shotCounter++;
                }
                break;

            // Kind 5 needs no timer, so its three volley shots go out on consecutive frames. The
            // band shrinks by one pixel per shot number.
            case 5:
                if (units[index][16] <= 3 && units[index][2] >= minX + units[index][16] && units[index][2] <= maxX - units[index][16])
                {
                    fireVolley(index, shotCounter, units[index][16]);
                    units[index][16] = units[index][16] + 1;
                    shotCounter++;
                }
                break;

            // A pickup ship drops once, with about an even chance on each frame it spends over the
            // band.
            case 8:
                if (units[index][16] == 1 && units[index][2] >= minX && units[index][2] <= maxX && battleScreen.nextInt(baseWidth) > baseWidth >> 1)
                {
                    fireShot(index, shotCounter);
                    shotCounter++;
                    units[index][16] = 0;
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Launches the next pickup ship when the elapsed level time equals its entry in pickupTimes.
     * For example, a 90 second level with entries 30 and 60 launches at 60 and 30 seconds left.
     */
    public void spawnPickupShip()
    {
        if (pickupCount < TextConstants.pickupTimes[game.savedLevel].length && game.timeLeft == TextConstants.levelDurations[game.savedLevel][0] - TextConstants.pickupTimes[game.savedLevel][pickupCount])
        {
            // Each pickup ship flies at the opposite height from the last flier.
            laneIndex = laneIndex == 0 ? 1 : 0;
            spawnEnemy(spawnCounter, 8);
            spawnCounter++;
            pickupCount++;
            log("PickupShipGenerated at time::" + game.timeLeft + "pickUpCountInCurrentLevel::" + pickupCount);
        }
    }

    /**
     * Draws nine concentric quarter rings centred on the bottom-left corner, growing two ring
     * steps per frame, then ends the pulse. With a measure of 400, pulseRadius 68 and step 12,
     * maxPulse is 28, so the pulse lasts ten frames.
     */
    public void drawPulse(Graphics graphics)
    {
        int maxPulse = (battleScreen.hypotenuse(game.screenWidth, game.screenHeight) - pulseRadius) / pulseRadiusStep + 1;
        for (int ring = pulseCount - 9; ring < pulseCount; ring++)
        {
            // Ring diameters grow by twice the step per ring. Ring 3 with the numbers above is 136
            // + 72 = 208 pixels across.
            int diameter = (pulseRadius << 1) + ring * (pulseRadiusStep << 1);
            // The colour depends on the distance from the outermost ring. Rings three or more
            // inside share one colour.
            switch (pulseCount - ring - 1)
            {
            case 0:
                graphics.setColor(240812);
                break;

            case 1:
                graphics.setColor(3656651);
                break;

            case 2:
                graphics.setColor(6809832);
                break;

            case 3:
                graphics.setColor(8846331);
                break;

            default:
                graphics.setColor(8846331);
                break;
            }
            int thickness = 9;
            // The outermost ring is drawn 6 pixels thick and the innermost three rings 2 pixels
            // thick.
            switch (9 - (pulseCount - ring))
            {
            case 0:
            case 1:
            case 2:
                thickness = 2;
                break;

            case 3:
            case 4:
            case 5:
                thickness = 3;
                break;

            case 6:
                thickness = 4;
                break;

            case 7:
                thickness = 5;
                break;

            case 8:
                thickness = 6;
                break;

            default:
                break;
            }
            // Thickness comes from repeated one-pixel arcs, each shifted one pixel left and down.
            for (int i = 0; i < thickness; i++)
                graphics.drawArc(0 - (diameter >> 1) - i, game.screenHeight - (diameter >> 1) + i, diameter, diameter, 0, 90);

        }

        pulseCount += 2;
        if (pulseCount > maxPulse)
        {
            pulseCount = 0;
            screenClearActive = false;
            // When the pulse ends, spawnTimer is left two frames short of the delay that matches
            // prevSpawnType, so spawning resumes after a short wait.
            if (prevSpawnType == 1)
                spawnTimer = prewarmDelaySlow - 2;
            else
                spawnTimer = prewarmDelayFast - 2;
        }
    }

    /**
     * Runs once per play frame: new enemies first, then enemy fire, then pickup ships.
     */
    public void updateSpawns()
    {
        spawnWave();
        updateEnemyFire();
        spawnPickupShip();
    }

    /**
     * Moves every live row by type. Dying rows are skipped, so death animations stay in place.
     */
    public void updateUnits()
    {
        for (int index = 0; index < units.length; index++)
        {
            if (units[index][10] >= 5)
                continue;
            switch (units[index][0])
            {
            case 1:
                moveBullet(index);
                break;

            case 2:
            case 4:
                updateEnemy(index);
                break;

            case 3:
            case 5:
                updateProjectile(index);
                break;

            default:
                break;
            }
        }

    }

    /**
     * Draws units in the order BattleScreen supplies, skipping free rows, then draws the pulse on
     * top.
     */
    public void drawUnits(Graphics graphics)
    {
        int order[][] = battleScreen.buildTargetOrder();
        for (int i = 0; i < order.length; i++)
        {
            int index = order[i][0];
            if (units[index][10] > 6)
                continue;
            switch (units[index][0])
            {
            case 1:
                drawBullet(graphics, index);
                break;

            case 2:
            case 4:
                drawEnemy(graphics, index);
                break;

            case 3:
            case 5:
                drawProjectile(graphics, index);
                break;

            default:
                break;
            }
        }

        if (screenClearActive)
            drawPulse(graphics);
    }

    /**
     * Draws the base, shield layer, damage overlays, turret and muzzle flash while the base is
     * alive. It also advances the force field animations.
     */
    public void drawBase(Graphics graphics)
    {
        if (units[0][10] == 0)
        {
            shieldSprites[0].nextFrame(game.frameDelta);
            Rect mount = battleScreen.loadRectFromTable(animations[0], 7, 0);
            turretX = mount.x + (mount.width >> 1) + baseX;
            turretY = mount.y + (mount.height >> 1) + baseY;
            int turretFrame;
            // The force field turret frames sit 20 above the normal ones. While the shield layer
            // is before frame 27, the normal turret is shown.
            if (!shieldBoostActive)
            {
                if (turretAngle <= 90)
                    turretFrame = 26 - turretAngle / 5;
                else
                    turretFrame = 26 + (360 - turretAngle) / 5;
            } else
            {
                if (turretAngle <= 90)
                    turretFrame = 46 - turretAngle / 5;
                else
                    turretFrame = 46 + (360 - turretAngle) / 5;
                if (shieldSprites[0].getFrame() < 27)
                    turretFrame -= 20;
            }
            int flashFrame;
            // Muzzle flash frames follow the same 5 degree rule, starting at 67.
            if (turretAngle <= 90)
                flashFrame = 67 - turretAngle / 5;
            else
                flashFrame = 67 + (360 - turretAngle) / 5;
            shieldSprites[0].draw(graphics);
            // damage overlays, one more for every 40 points lost
            if (game.savedGameData.health < 160 && game.savedGameData.shield <= 0)
            {
                // One damage overlay is drawn for each 40 points below 200. Health 150 draws only
                // frame 75, and health 100 draws frames 75 and 76.
                for (int i = 0; game.savedGameData.health < 200 - 40 * (i + 1); i++)
                    if (!shieldBoostActive)
                        animations[0].draw(graphics, 75 + i, baseX, baseY, 0);

            }
            animations[0].draw(graphics, turretFrame, turretX, turretY, 0);
            if (muzzleFlash)
            {
                // The flash is shown for one frame only per spawnBullet call.
                muzzleFlash = false;
                Rect barrel = battleScreen.loadRectFromTable(animations[0], turretFrame, 0);
                animations[0].draw(graphics, flashFrame, turretX + barrel.x + (barrel.width >> 1), turretY + barrel.y + (barrel.height >> 1), 0);
            }
            // The force field switches to its warning animation when the countdown reads 3, and to
            // its closing animation once depleting is set.
            if (shieldCountdown == 3 && shieldBoostActive)
            {
                shieldSprites[0].setAnimation(3);
                shieldSprites[0].setX(baseX);
                shieldSprites[0].setY(baseY);
            }
            if (depleting && shieldBoostActive)
            {
                shieldBoostActive = false;
                shieldSprites[0].setAnimation(1);
                shieldSprites[0].setX(baseX);
                shieldSprites[0].setY(baseY);
            }
        } else
        if (units[0][10] == 5)
        {
            if (!sprites[0].nextFrame(game.frameDelta))
            {
                units[0][10] = 7;
                // A life is taken and the round reset only while lives is positive. The
                // destroyed notice is sent in all cases.
                if (game.savedGameData.lives > 0)
                {
                    battleScreen.loseLife();
                    battleScreen.resetRoundState();
                }
                game.timerHelper.resume();
            }
            sprites[0].draw(graphics);
        }
    }

    public void drawBackground(Graphics graphics)
    {
        // Anchor 33 combines Graphics.HCENTER and Graphics.BOTTOM, so the background is centred on
        // the bottom edge.
        graphics.drawImage(game.levelBackground, game.screenWidth >> 1, game.screenHeight, 33);
    }

    /**
     * Loads one stage per call, for which values counting up from 22. Call 22 also allocates the
     * arrays. The stage order is the fixed sheet, each tile pair, the kind 8 sheet and the death
     * sheet. With three tile pairs there are six stages, so calls 22 to 27 load them and later
     * calls do nothing.
     */
    public void loadStage(int which)
    {
        int tileCount = TextConstants.unitSheetIds[game.savedLevel].length / 2;
        int totalStages = fixedSpriteCount + tileCount + 1 + 1;
        if (which == 22)
        {
            imageFrames = new Sprite[totalStages][];
            animations = new AnimationSheet[totalStages];
        }
        if (which - 22 < totalStages)
        {
            int stage = which - 22;
            if (stage < fixedSpriteCount)
            {
                // Each stage loads a sprite sheet and an animation sheet, releases the loader,
                // then binds the sprites to the animations as textures.
                currentSheet = ResourceLoader.loadSheet(1027);
                imageFrames[stage] = currentSheet.getSprites();
                animations[stage] = ResourceLoader.loadAnimationSheet(1025);
                ResourceLoader.release();
                animations[stage].setTextures(imageFrames[stage]);
            } else
            if (stage < fixedSpriteCount + tileCount)
            {
                // Tile pairs are stored flat, with the tile set id at even positions and the
                // animation sheet id at the following odd position. This index assumes the fixed
                // stages end at 1.
                int tileId = stage - 1;
                currentSheet = ResourceLoader.loadSheet(TextConstants.unitSheetIds[game.savedLevel][0 + 2 * tileId]);
                imageFrames[stage] = currentSheet.getSprites();
                animations[stage] = ResourceLoader.loadAnimationSheet(TextConstants.unitSheetIds[game.savedLevel][1 + 2 * tileId]);
                ResourceLoader.release();
                animations[stage].setTextures(imageFrames[stage]);
            } else
            if (stage < fixedSpriteCount + tileCount + 1)
            {
                currentSheet = ResourceLoader.loadSheet(8197);
                imageFrames[stage] = currentSheet.getSprites();
                animations[stage] = ResourceLoader.loadAnimationSheet(8193);
                ResourceLoader.release();
                animations[stage].setTextures(imageFrames[stage]);
            } else
            if (stage < fixedSpriteCount + tileCount + 1 + 1)
            {
                currentSheet = ResourceLoader.loadSheet(13313);
                imageFrames[stage] = currentSheet.getSprites();
                animations[stage] = ResourceLoader.loadAnimationSheet(13312);
                ResourceLoader.release();
                animations[stage].setTextures(imageFrames[stage]);
            }
        }
    }

    /**
     * Drops every sheet, sprite and layer reference and requests garbage collection.
     */
    public void releaseAll()
    {
        game.levelBackground = null;
        imageFrames = null;
        animations = null;
        sprites = null;
        shieldSprites = null;
        System.gc();
    }

    /**
     * Allocates all per-unit tables with 67 rows when fixedSpriteCount is 1, marks every row free
     * and clears the volleys. It must run before the first spawn.
     */
    public void initialize()
    {
        int count = fixedSpriteCount + 20 + 15 + 30 + 1;
        sprites = new Layer[count];
        units = new int[count][21];
        rects = new int[count][4];
        battleScreen.timers = new long[count][4];
        volleys = new int[5][5];
        clearUnits();

        for (int i = 0; i < count; i++)
        {
            sprites[i] = new Layer();
            for (int j = 0; j < 4; j++)
                battleScreen.timers[i][j] = 0L;

        }

        shieldSprites = new Layer[1];
        for (int i = 0; i < 1; i++)
            shieldSprites[i] = new Layer();

        for (int j = 0; j < 5; j++)
        {
            for (int i = 0; i < 5; i++)
                volleys[j][i] = -1;

        }

    }

    /**
     * Recomputes the score from scratch each frame as kills of kinds 0 to 6 times each kind's stat
     * 3, plus the score carried in from earlier levels. For example, three kills worth 50 each add
     * 150.
     */
    public void updateScore()
    {
        game.savedGameData.points = 0;
        for (int i = 0; i < 7; i++)
            game.savedGameData.points = game.savedGameData.points + battleScreen.killCounts[i] * ConfigTable.unitStats[i][3];
        game.savedGameData.points = game.savedGameData.points + game.savedGameData.lastScore;
    }

    /**
     * Marks every row free with type and kind -1, so the free-slot scans can claim any row.
     */
    public void clearUnits()
    {
        for (int i = 0; i < units.length; i++)
        {
            units[i][10] = 7;
            units[i][1] = -1;
            units[i][0] = -1;
        }

    }

    /**
     * Places the base at the bottom-left corner, fills row 0 with its glyph box, and has
     * BattleScreen lay out the enemy lanes from the base, shield and glyph sizes. It needs
     * animations loaded and sprites allocated.
     */
    public void initLanes()
    {
        sprites[0].setSheet(animations[0]);
        for (int i = 0; i < 1; i++)
            shieldSprites[i].setSheet(animations[0]);

        baseX = 0;
        baseY = game.screenHeight;
        Frame baseGlyph = animations[0].getFrame(7);
        baseWidth = baseGlyph.width;
        baseHeight = baseGlyph.height;
        units[0][0] = 0;
        units[0][2] = baseX;
        units[0][3] = baseY;
        battleScreen.resetRoundState();
        rects[0][0] = baseGlyph.x;
        rects[0][1] = baseGlyph.y;
        rects[0][2] = baseWidth;
        rects[0][3] = baseHeight;
        Rect shieldRect = battleScreen.loadRectFromTable(animations[0], 7, 2);
        int glyphHeight = animations[1].getFrame(0).getHeight(0);
        Frame rendererGlyph = game.sceneRenderer.bgSprite.getFrame(7);
        battleScreen.layoutLanes(baseGlyph.width + shieldRect.x, baseGlyph.height, rendererGlyph.height, glyphHeight);
        shieldX = baseX + shieldRect.x;
        shieldY = baseY + shieldRect.y;
        shieldWidth = shieldRect.width;
        shieldHeight = shieldRect.height;
    }

    /**
     * Paints one frame. Phases 0, 1, 3 and 4 only draw stats and the current screen state. Phase 2
     * runs the whole simulation step.
     */
    public void paint(Graphics graphics)
    {
        drawBackground(graphics);
        drawBase(graphics);
        switch (game.playPhase)
        {
        case 0:
        case 1:
        case 3:
        case 4:
            battleScreen.paintStats(graphics);
            battleScreen.paintByState(graphics);
            break;

        case 2:
            if (game.audioPlayer.isEnabled())
                game.tickMusicStart();
            game.sceneRenderer.drawSoftKeys(graphics);
            // The countdown timer is started with timeLeft on the first play frame only.
            if (!game.timerRunning)
            {
                game.timerRunning = true;
                game.timerHelper.setValue(0, game.timeLeft);
            }
            // Movement runs before drawing, and collisions run after it, so positions drawn this
            // frame are the ones tested.
            updateSpawns();
            updateUnits();
            drawUnits(graphics);
            checkCollisions(graphics);
            updateScore();
            battleScreen.checkLevelEnd();
            battleScreen.paintStats(graphics);
            battleScreen.processInput();
            break;

        default:
            break;
        }
    }
}
