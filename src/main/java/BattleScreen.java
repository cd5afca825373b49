/*
 * Runs the battle screen of a level. paintByState picks a message box by canvas.playPhase (0
 * briefing, 1 battle message, 3 victory, 4 defeat). paintStats draws the header with level, time,
 * health or shield, kills, score, lives and power-up state, and processInput turns keys into
 * turret angle changes and shots. The message box types text out through charsShown and
 * canvas.scrollOffset and sets textComplete, which each handler resets when it moves to another
 * phase or scene. checkLevelEnd enters phase 3 or 4, and the victory and defeat handlers leave
 * them. Other methods serve play logic: degree lookups, rectangle and radius tests, random picks,
 * shield-first damage, spawn lanes, fire timers, target order and lane layout.
 */
import javax.microedition.lcdui.Graphics;

public class BattleScreen implements ConfigTable , TextConstants {

    /**
     * Owning canvas; this class reads and writes its screen size, input state, scene and phase
     * numbers, audio player, message box and saved game directly.
     */
    public final MainGameCanvas canvas;

    /**
     * Level state shared with play code: the units table, turret angle, launch counter, power-up
     * flags and the spawn bookkeeping read by chooseSpawn and buildTargetOrder.
     */
    public final LevelDirector gameState;

    /**
     * Images from resource 1026, attached in load() as the textures of indicatorSheet.
     */
    public Sprite[] indicatorImages;

    /**
     * Animated marker drawn by paintIndicator; paintMessageBox moves it to the box's top-left
     * border corner on every call.
     */
    public Layer indicator;

    public AnimationSheet indicatorSheet;

    /**
     * centerX centers frame 0 on screen and is set once in load(); paintMessageBox later overrides
     * the layer's X and replaces indicatorY.
     */
    public int centerX;
    public int indicatorY;

    /**
     * Message box bounds computed once in load() and passed to paintMessageBox by every phase
     * painter; paintMessageBox may shrink and re-center the box it draws, but these fields keep
     * the load() values.
     */
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int scrollX = 0;
    public int scrollY = 0;

    public int counterX = 0;

    /**
     * One row per lane as {x, y, width, height}, written by layoutLanes for the lane counts it
     * handles.
     */
    public int[][]enemyLanes;
    /**
     * Two vertical offsets filled by layoutLanes.
     */
    public int[] laneOffsets;

    /**
     * Per-entity fire timing: [0] last timestamp in ms (0 means not started), [1] accumulated ms,
     * [2] extra ms folded in on the next updateTimer call and then cleared, [3] a copy of [2]
     * taken when the right soft key leaves the battle. This class reads the array but never
     * creates it, so it must be assigned before use.
     */
    public long [][] timers;

    /**
     * Seven counters; paintStats shows their sum in header part 3, and resetKillCounts replaces
     * the array.
     */
    public int[] killCounts;

    public int[][] hitList;

    /**
     * Counts victory-screen frames with input swallowed, up to 5; set back to 0 when the victory
     * is dismissed.
     */
    public int frameCounter = 0;
    /**
     * Text clip rectangle recomputed by paintMessageBox each call; clipX and clipY are also copied
     * to canvas.messageX and messageY.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;

    /**
     * Holds the revealed prefix of the message text, rebuilt on every paintMessageBox call.
     */
    public StringBuffer typedText;
    /**
     * Passed to showMessageAndWait after the message box is painted, with the same width and font
     * as the typed text.
     */
    public StringBuffer hintText;

    /**
     * Number of message characters revealed; it grows by at most one per paintMessageBox call and
     * never past the text length. Every handler that shows new scene text sets it back to 0.
     */
    public int charsShown = 0;
    /**
     * While typing is true clipOffsetY is 0, otherwise 1, which shifts the overflow count by one
     * line. skipTyping matters only once the scroll has passed its overflow range, where it stops
     * further reveal.
     */
    public boolean typing = true;
    public boolean skipTyping = false;
    /**
     * paintMessageBox scrolls one line past the overflow only when this reaches 6 and then zeroes
     * it; nothing in this class counts it up.
     */
    public int typeCooldown = 0;

    /**
     * Set once the whole message is revealed. It stops the indicator animation and lets
     * paintDefeat accept keys; each handler that changes phase clears it.
     */
    public boolean textComplete;
    /**
     * Set by layoutLanes to 10.48% of screen width.
     */
    public int lanePadding = 0;


    /**
     * Only the text buffers are made here; load() must run before the message box or indicator is
     * painted, since it builds the indicator and the panel geometry.
     */
    public BattleScreen(MainGameCanvas canvas, LevelDirector gameState) {
        this.canvas = canvas;
        this.gameState = gameState;
        this.typedText = new StringBuffer();
        this.hintText = new StringBuffer();
    }

    public void load() {

        // Both resources are loaded before ResourceLoader.release() is called, and then the
        // sprites become the sheet's textures.
        indicatorImages = ResourceLoader.loadSprites(1026);
        indicatorSheet = ResourceLoader.loadAnimationSheet(1024);
        ResourceLoader.release();
        indicatorSheet.setTextures(indicatorImages);
        indicator = new Layer();
        indicator.setSheet(indicatorSheet);
        indicator.setAnimation(0);
        Frame centerFrame = indicatorSheet.getFrame(0);
        indicatorY = 1;
        // Centers frame 0 of the indicator sheet horizontally. For example, a 240 px screen and a
        // 40 px frame give 120 - 20 = 100.
        centerX = (canvas.screenWidth >> 1) - (centerFrame.width >> 1);
        indicator.setX(centerX);
        indicator.setY(indicatorY);
        indicator.setFlipMode(0);

        // The header label height is taken from sprite frame 7, the same frame paintStats draws on
        // narrow screens.
        short labelHeight = canvas.sceneRenderer.bgSprite.getFrame(7).height;
        // The panel is 80% of screen width and 90% of height less the header label and
        // arrowHeight, centered in the space below the label. For a 240x320 screen, a 20 px label
        // and a 10 px arrow, width is 192 and height 288 - 20 - 10 = 258, so panelY = 20 + ((320 -
        // 20 - 258) >> 1) = 41 and panelX = (240 - 192) >> 1 = 24.
        panelWidth = (canvas.screenWidth * 80) / 100;
        panelHeight = ((canvas.screenHeight * 90) / 100) - labelHeight - canvas.sceneRenderer.arrowHeight;
        panelY = labelHeight + ((canvas.screenHeight - labelHeight - panelHeight) >> 1);
        panelX = (canvas.screenWidth - panelWidth) >> 1;
    }

    /**
     * Draws the phase 0 box, then polls the keys that leave it; canvas.percentOf(panelWidth, 34)
     * is the margin that paintMessageBox splits into insets.
     */
    public void paintBriefing(Graphics g) {
        int maxTextWidth = canvas.percentOf(panelWidth, 34);

        paintMessageBox(g, panelX, panelY, panelWidth, panelHeight, maxTextWidth);
        handleBriefingInput();

    }

    /**
     * Polled once per frame during play. Each key check is independent, so left and right can both
     * apply in one frame, left first.
     */
    public void processInput() {
        // The turret angle moves in steps of 3 and is clamped to 0..90. Going left from 2 gives 0,
        // and going right from 88 gives 90, because only values below 87 step by 3.
        if (canvas.isLeftPressed() || canvas.isAltLeftPressed()) {
            if (gameState.turretAngle >= 3) {
                gameState.turretAngle = gameState.turretAngle - 3;
            } else {
                gameState.turretAngle = 0;
            }
        }

        // A shot needs a fire key, canvas.canFire() and entity 0's state units[0][10] below 5;
        // each shot uses the current launchCounter, which is then advanced.
        if ((canvas.isSelectPressed() || canvas.isNum5Pressed()) && canvas.canFire()) {
            if (gameState.units[0][10] < 5) {
                gameState.spawnBullet(gameState.launchCounter);
                gameState.launchCounter++;
            }
        }

        if (canvas.isRightPressed() || canvas.isAltRightPressed()) {

            if (gameState.turretAngle < 87) {
                gameState.turretAngle = gameState.turretAngle + 3;
            } else {
                gameState.turretAngle = 90;
            }

        }

        // Before leaving for scene 8, each pending carry in timers[i][2] is copied to [3].
        // updateTimer clears [2] on every call.
        if (canvas.isRightSoftKeyPressed()) {
            canvas.timerHelper.pause();
            canvas.audioPlayer.stop();
            canvas.screenFrames = 0;
            for (int i = 0; i < this.timers.length; ++i) {
                this.timers[i][3] = this.timers[i][2];
            }
            canvas.currentScene = 8;
            canvas.clearInput(10);
        }

        // Debug keys only. The reset key zeroes health, shield and lives and raises timeUp, so the
        // next checkLevelEnd ends the level as a loss.
        if (canvas.cheatEnabled) {
            if (canvas.isCheatLosePressed()) {
                canvas.savedGameData.health = 0;
                canvas.savedGameData.shield = 0;
                canvas.savedGameData.lives = 0;
                canvas.timeLeft = 0;
                canvas.timeUp = true;
            }

            if (canvas.isCheatWinPressed()) {
                canvas.savedGameData.lives = 2;
                canvas.timeLeft = 0;
                canvas.timeUp = true;
            }

        }

        // Number, star and pound keys go straight to the canvas handlers, in this order, on each
        // frame they read as pressed.
        if (canvas.isNum1Pressed()) {
            canvas.onNum1();
        }

        if (canvas.isNum3Pressed()) {
            canvas.onNum3();
        }
        if (canvas.isNum9Pressed()) {
            canvas.onNum9();
        }

        if (canvas.isPoundPressed()) {
            canvas.onPound();
        }

        if (canvas.isNum7Pressed()) {
            canvas.onNum7();
        }

        if (canvas.isStarPressed()) {
            canvas.onStar();
        }
    }


    /**
     * Confirm moves from the briefing to the battle message (scene 10, phase 1) with the turret at
     * 45. charsShown and scrollOffset are zeroed before showSceneText, so the next box types from
     * its first character at the top, and clearing textComplete lets the indicator animate again.
     */
    public void handleBriefingInput() {
        if (canvas.isRightSoftKeyPressed() || canvas.isSelectPressed() || canvas.isNum5Pressed()) {
            canvas.clearInput(10);
            canvas.currentScene = 10;
            canvas.playPhase = 1;
            gameState.turretAngle = 45;
            charsShown = 0;
            canvas.scrollOffset = 0;
            canvas.sceneRenderer.showSceneText();
            canvas.configureSoftKeys();
            textComplete = false;
        }
    }

    public void paintBattleMessage(Graphics g) {
        int maxTextWidth = canvas.percentOf(panelWidth, 34);
        paintMessageBox(g, panelX, panelY, panelWidth, panelHeight, maxTextWidth);
        handleBattleMessageInput();
    }

    /**
     * paintByState has no case for phase 2, so after this call it draws only the indicator, and
     * paintStats starts calling updateTimeLeft.
     */
    public void handleBattleMessageInput() {
        if (canvas.isRightSoftKeyPressed() || canvas.isNum5Pressed() || canvas.isSelectPressed()) {
            canvas.clearInput(10);
            canvas.playPhase = 2;
            canvas.configureSoftKeys();
            textComplete = false;
        }
    }

    public void paintVictory(Graphics g) {
        canvas.screenFrames++;

        // Music is stopped only on the first frame of this screen. screenFrames is zeroed by
        // checkLevelEnd before the screen opens.
        if (canvas.screenFrames == 1) {
            // winJingle(1) is called only when the audio player reports enabled or paused.
            if (canvas.audioPlayer.isEnabled() || canvas.audioPlayer.isPaused()) {

                canvas.audioPlayer.winJingle(1);
            }
        }

        // swallow input for the first few frames
        if (this.frameCounter < 5) {
            // Input is cleared on the first five frames, so handleVictoryInput, called below in
            // the same frame, cannot act on a key still held from battle.
            canvas.clearInput(10);

            this.frameCounter++;
        }

        int maxTextWidth = canvas.percentOf(panelWidth, 34);
        paintMessageBox(g, panelX, panelY, panelWidth, panelHeight, maxTextWidth);
        handleVictoryInput();
    }

    /**
     * Confirm ends the victory screen: frameCounter is reset so the next victory swallows input
     * again, audio is stopped, winJingle(2) is called, and savedLevel moves on before the branch
     * below reads it.
     */
    public void handleVictoryInput() {
        if (canvas.isRightSoftKeyPressed() || canvas.isNum5Pressed() || canvas.isSelectPressed()) {
            this.frameCounter = 0;
            canvas.audioPlayer.stop();
            canvas.clearInput(10);

            canvas.audioPlayer.winJingle(2);
            canvas.savedLevel++;

            // Level indexes run 0..11. Passing the last one goes to scene 11 instead of the next
            // round. currentScene is set to 10 and then overwritten with 5, so 5 is what remains.
            if (canvas.savedLevel < 12) {
                canvas.currentScene = 10;
                canvas.playPhase = 1;
                charsShown = 0;
                canvas.scrollOffset = 0;
                canvas.sceneRenderer.showSceneText();
                canvas.configureSoftKeys();
                textComplete = false;
                canvas.currentScene = 5;
                canvas.sceneRenderer.initGauge();
                gameState.releaseAll();
            } else {
                canvas.currentScene = 11;
                charsShown = 0;
                canvas.scrollOffset = 0;
                canvas.sceneRenderer.showSceneText();
                canvas.configureSoftKeys();
                textComplete = false;
            }
        }
        // configureSoftKeys runs on every call, whether a key was pressed or not.
        canvas.configureSoftKeys();
    }

    public void paintDefeat(Graphics g) {
        canvas.screenFrames++;

        // As in paintVictory, loseJingle(1) is called on the first frame after checkLevelEnd
        // zeroed screenFrames.
        if (canvas.screenFrames == 1) {
            if (canvas.audioPlayer.isEnabled() || canvas.audioPlayer.isPaused()) {
                canvas.audioPlayer.loseJingle(1);
            }
        }

        int maxTextWidth = canvas.percentOf(panelWidth, 34);
        paintMessageBox(g, panelX, panelY, panelWidth, panelHeight, maxTextWidth);

        // Keys count only once the message is fully typed; before that they are cleared each
        // frame, so an early press is dropped, not queued.
        if (textComplete) {
            handleDefeatInput();
        } else {
            canvas.clearInput(canvas.currentScene);
        }

    }

    /**
     * Draws the header and fills each part of its frame. Part rectangles are relative to the point
     * where the header is drawn, so every x adds screenWidth >> 1 and every y adds custCenterY,
     * which is 0.
     */
    public void paintStats(Graphics g) {

        // updateTimeLeft runs only in phase 2, and updateShieldCountdown only while the shield
        // boost is active.
        if (canvas.playPhase == 2) {
            canvas.updateTimeLeft();
        }

        if (gameState.shieldBoostActive) {
            canvas.updateShieldCountdown();
        }
        int row = 0;

        final int custCenterX = (canvas.screenWidth >> 1);
        final int custCenterY = 0;

        Frame headerFrame;
        Rect part;
        int partCount;

        // Scratch array; collectParts writes part p into index row, which stays 0, so only
        // pInfo[0] is read.
        Rect[] pInfo = Rect.create(null, 5);
        int modx;
        int mody;

        // Screens narrower than 320 px use header frame 7, the frame load() measures for the label
        // height; wider screens use frame 17.
        if (canvas.screenWidth < 320) {
            canvas.sceneRenderer.bgSprite.draw(g, 7, canvas.screenWidth >> 1, 0, 0);
            headerFrame = canvas.sceneRenderer.bgSprite.getFrame(7);
        } else {
            canvas.sceneRenderer.bgSprite.draw(g, 17, canvas.screenWidth >> 1, 0, 0);
            headerFrame = canvas.sceneRenderer.bgSprite.getFrame(17);
        }


        partCount = headerFrame.getPartCount();

        for (int p = 0; p < partCount; ++p) {

            headerFrame.collectParts(row, pInfo, p);
            part = pInfo[row];

            // Part index picks the content: 0 level, 1 time left, 2 shield or health bar, 3 total
            // kills, 4 icon frame 3 or 4, 5 score, 6 lives, 7 power-up icon, 8 boost countdown.
            // Parts beyond 8 draw nothing.
            switch (p) {
                case 1: {
                    int hintY = canvas.fontLoader.smallFont.getLineHeight();
                    hintY = canvas.quarterRoundedUp(hintY);
                    modx = (canvas.screenWidth >> 1);
                    mody = (custCenterY + part.y + (part.height >> 1) - hintY);
                    // The part is drawn in the header's coordinates, raised by the font height
                    // rounded through quarterRoundedUp.
                    canvas.fontLoader.smallFont.drawString(g, new StringBuffer().append(canvas.timeLeft).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                }
                break;

                case 0: {

                    int levelY = canvas.fontLoader.largeFont.getLineHeight();
                    levelY = canvas.quarterRoundedUp(levelY);

                    modx = (canvas.screenWidth >> 1);
                    mody = (custCenterY + part.y + (part.height >> 1) - levelY);

                    // savedLevel is 0-based, so level index 0 shows as 1.
                    canvas.fontLoader.largeFont.drawString(g, new StringBuffer().append(canvas.savedLevel + 1).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                }
                break;

                // With any shield left, the bar shows shield over green at part.width * shield /
                // 100; otherwise it shows health over red at part.width * health / 200. A non-zero
                // value that rounds to 0 px still gets a 1 px sliver: width 60 and health 3 give
                // 180 / 200 = 0, so 1 px is drawn.
                case 2:
                  if(canvas.savedGameData.shield > 0){
                     final int shieldFill = (part.width * canvas.savedGameData.shield) / 100;

                  g.setColor(0x00FF00);
                  g.fillRect(modx = (canvas.screenWidth >> 1) + part.x, custCenterY + part.y, part.width, part.height);
                  //shield bar
                  g.setColor(0x0000FF);
                    if (shieldFill == 0 && canvas.savedGameData.shield > 0) {
                        g.fillRect(modx, custCenterY + part.y, 1, part.height);
                    } else {
                        g.fillRect(modx, custCenterY + part.y, shieldFill, part.height);
                    }
                  }
                  else{
                   // Health is scaled by 200, the value loseLife refills to, so 200 fills the bar;
                   // width 60 and health 150 give 45 px.
                   final int healthFill = (part.width * canvas.savedGameData.health) / 200;

                  g.setColor(0xFF0000);
                  g.fillRect(modx = (custCenterX) + part.x, custCenterY + part.y, part.width, part.height);
                  //health bar
                  g.setColor(0x00FF00);
                    if (healthFill == 0 && canvas.savedGameData.health > 0) {
                        g.fillRect(modx, custCenterY + part.y, 1, part.height);
                    } else {
                        g.fillRect(modx, custCenterY + part.y, healthFill, part.height);
                    }

                  }

                    break;

                case 3: {
                    int scoreY = canvas.fontLoader.largeFont.getLineHeight();
                    scoreY = canvas.quarterRoundedUp(scoreY);

                    modx = (canvas.screenWidth >> 1);
                    mody = (custCenterY + part.y + (part.height >> 1) - scoreY);

                    // All killCounts entries are summed into one number.
                    int unitCount = 0;

                    for (int i = 0; i < killCounts.length; i++) {
                        unitCount += killCounts[i];
                    }


                    canvas.fontLoader.largeFont.drawString(g, new StringBuffer().append(unitCount).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                }
                break;

                case 4:
                // Icon frame 3 while any shield remains, frame 4 otherwise, centered in the part.
                if(canvas.savedGameData.shield > 0){
                  canvas.sceneRenderer.bgSprite.draw(g, 3, modx = (canvas.screenWidth >> 1) + part.x + (part.width >> 1), custCenterY + part.y + (part.height >> 1), 0);

                }
                else{
                canvas.sceneRenderer.bgSprite.draw(g, 4, modx = (canvas.screenWidth >> 1) + part.x + (part.width >> 1), custCenterY + part.y + (part.height >> 1), 0);
                }
                break;

                case 5: {

                    int levelY = canvas.fontLoader.largeFont.getLineHeight();
                    levelY = canvas.quarterRoundedUp(levelY);
                    modx = (canvas.screenWidth >> 1);
                    mody = (custCenterY + part.y + (part.height >> 1) - levelY);

                    // During the battle message of scene 10 the part shows lastScore, which
                    // checkLevelEnd sets on a win; in every other case it shows the running
                    // points.
                    if (canvas.currentScene == 10 && canvas.playPhase == 1) {
                        canvas.fontLoader.largeFont.drawString(g, new StringBuffer().append(canvas.savedGameData.lastScore).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        canvas.fontLoader.largeFont.drawString(g, new StringBuffer().append(canvas.savedGameData.points).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                    }
                }


                break;

                case 6: {

                    // Hearts are drawn in scene 10 except in the defeat phase. The loop runs from
                    // 0 to lives inclusive, so lives + 1 hearts appear: lives 2 gives three hearts
                    // at offsets 0, heartW + 2 and 2 * (heartW + 2) from part.x.
                    if (canvas.currentScene == 10 && canvas.playPhase != 4) {
                        short heartW = canvas.sceneRenderer.bgSprite.getFrame(2).width;
                        for (int s = 0; s <= canvas.savedGameData.lives; s++) {
                            canvas.sceneRenderer.bgSprite.draw(g, 2, modx = (canvas.screenWidth >> 1) + part.x + (s * (heartW + 2)), custCenterY + part.y + (part.height >> 1), 0);
                        }
                    }

                }


                break;

                case 7: {
                    // The shield boost icon takes priority; the screen-clear icon shows only
                    // without it, and with neither flag set the part stays empty.
                    if (gameState.shieldBoostActive) {
                        canvas.sceneRenderer.bgSprite.draw(g, 6, modx = (canvas.screenWidth >> 1) + part.x + (part.width >> 1), custCenterY + part.y + (part.height >> 1), 0);

                    } else {
                        if (gameState.screenClearActive) {
                            canvas.sceneRenderer.bgSprite.draw(g, 5, modx = (canvas.screenWidth >> 1) + part.x + (part.width >> 1), custCenterY + part.y + (part.height >> 1), 0);

                        }
                    }
                }
                break;


                case 8: {


                    // Shows shieldCountdown while the boost is on and "---" otherwise, placed a
                    // quarter of the part height below its top.
                    if (gameState.shieldBoostActive) {
                        modx = (canvas.screenWidth >> 1);
                        mody = (custCenterY + part.y + (part.height >> 2));
                        canvas.fontLoader.smallFont.drawString(g, new StringBuffer().append(gameState.shieldCountdown).toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                    } else {

                        modx = (canvas.screenWidth >> 1);
                        mody = (custCenterY + part.y + (part.height >> 2));
                        canvas.fontLoader.smallFont.drawString(g, new StringBuffer().append("---").toString(), modx + part.x + (part.width >> 1), mody, Graphics.HCENTER | Graphics.TOP);
                    }

                }
                break;

            }
        }

    }

    public void handleDefeatInput() {
        // Left soft key, select or fire retry the same level with player health back to
        // levelStartHealth. The right soft key calls the saved game's offerNameEntry and resets the stage
        // state instead.
        if (canvas.isLeftSoftKeyPressed() || canvas.isNum5Pressed() || canvas.isSelectPressed()) {

            canvas.audioPlayer.stop();
            canvas.clearInput(10);
            canvas.currentScene = 10;
            canvas.playPhase = 1;
            charsShown = 0;
            canvas.scrollOffset = 0;
            canvas.sceneRenderer.showSceneText();
            canvas.configureSoftKeys();
            // initialize, resetLevel and initLanes rebuild the stage in this order, and health is
            // set to levelStartHealth after these calls.
            gameState.initialize();
            gameState.resetLevel();
            gameState.initLanes();
            canvas.savedGameData.health = canvas.savedGameData.levelStartHealth;
            textComplete = false;
        } else if (canvas.isRightSoftKeyPressed()) {
            // This branch clears units, stops audio, calls offerNameEntry and releases the stage,
            // but sets neither currentScene nor playPhase itself.
            canvas.levelDirector.clearUnits();
            canvas.audioPlayer.stop();
            canvas.savedGameData.offerNameEntry();
            canvas.audioPlayer.levelMusic(2, canvas.savedLevel);
            canvas.audioPlayer.winJingle(2);
            canvas.audioPlayer.loseJingle(2);
            textComplete = false;
            gameState.releaseAll();
            canvas.clearInput(canvas.currentScene);
        }
    }


    public void paintIndicator(Graphics g) {
        // The animation advances by frameDelta only until the text is complete, then holds its
        // frame; it is drawn on every call either way.
        if (!textComplete) {
            indicator.nextFrame(canvas.frameDelta);
        }
        indicator.draw(g);
    }

    /**
     * Draws one framed, typed-out message. It computes the text clip, shrinks and vertically
     * centers the box when the text is short, reveals at most one more character, paints the
     * revealed text raised by scrollOffset lines, then advances the scroll and sets textComplete
     * once every character is shown. Reveal and scroll advance per call, so it must run once per
     * frame. The box's final y is always recomputed from the screen height.
     */
    public void paintMessageBox(Graphics g, int x, int y, int width, int height, int textMargin) {
        int TOTAL_LINES;

        final int LINE_HEIGHT;
        final int PORTRAIT_PAD_X;
        int clipOffsetY;

        clipOffsetY = 0;
        TOTAL_LINES = canvas.messageBox.getLineCount();
        LINE_HEIGHT = canvas.messageBox.getLineHeight();
        PORTRAIT_PAD_X = LINE_HEIGHT;
        // clipOffsetY shifts the overflow count and the line-end lookups below by one line when
        // typing is off.
        clipOffsetY = typing ? 0 : 1;

        // Text is inset a quarter of textMargin on the left and narrowed by half of it; textMargin
        // 65 gives clipX = x + 16 and clipW = width - 32. The clip starts one line height plus the
        // indicator frame height below the box top and loses bgSprite frame 13's height at the
        // bottom.
        clipX = x + (textMargin >> 1 >> 1);
        clipW = width - (textMargin >> 1);
        clipY = y + PORTRAIT_PAD_X + indicatorSheet.getFrame(0).height;
        clipH = height - (LINE_HEIGHT + indicatorSheet.getFrame(0).height) - canvas.sceneRenderer.bgSprite.getFrame(13).height;
        // Whole lines that fit the clip. Line height 12, an indicator frame of 16 and frame 13 of
        // 20 in a 258 px box give clipH = 258 - 28 - 20 = 210 and a limit of 17 lines.
        final int VISIBLE_LINES_LIMIT = clipH / LINE_HEIGHT;

        int visibleLines = VISIBLE_LINES_LIMIT;
        // shrink the box when the text needs fewer lines than fit
        if (TOTAL_LINES < VISIBLE_LINES_LIMIT) {
            visibleLines = TOTAL_LINES;
            // The shrunk height is the text lines plus two line heights of padding, one more line
            // and the indicator frame: 5 lines at 12 px with a 16 px frame give 60 + 24 + 12 + 16
            // = 112. clipH keeps its unshrunk value.
            height = (LINE_HEIGHT * visibleLines) + (PORTRAIT_PAD_X << 1) + LINE_HEIGHT + indicatorSheet.getFrame(0).height;
        }


        // The box is centered on the screen, not on panelY: a 112 px box on a 320 px screen gets y
        // = 160 - 56 = 104, and clipY becomes 104 + 12 + 16 = 132.
        y = (canvas.screenHeight >> 1) - (height >> 1);

        clipY = y + PORTRAIT_PAD_X + indicatorSheet.getFrame(0).height;


        // The indicator sits inside the border, down by the height of border tile 8 and across by
        // the width of border tile 10.
        indicatorY = y + canvas.sceneRenderer.borderTiles[8].height;
        indicator.setY(indicatorY);

        indicator.setX(x + canvas.sceneRenderer.borderTiles[10].width);

        int actualLinesToDraw = visibleLines;


        canvas.sceneRenderer.drawFrame(g, x, y, width, height);
        canvas.messageX = clipX;
        canvas.messageY = clipY;

        // Lines that must scroll into view; when the text overflows, clipOffsetY adds one more. 20
        // lines in a 17-line clip give 3 while typing and 4 otherwise.
        int scrollbarLinesShown = TOTAL_LINES - actualLinesToDraw;
        if (actualLinesToDraw < TOTAL_LINES) {
            scrollbarLinesShown += clipOffsetY;
        }

        // The clip is set before painting so lines scrolled above the box are cut off; it is reset
        // to the full screen before the soft keys are drawn.
        g.setClip(clipX, clipY, clipW, clipH);
        int resultLines = scrollbarLinesShown;

        // Inserting the full text at the front and then truncating to charsShown leaves exactly
        // the first charsShown characters, whatever the buffer held before.
        typedText.insert(0, canvas.messageBox.getText());

        // reveal one more character per frame while the visible page is not yet full
        if (canvas.scrollOffset <= TOTAL_LINES - actualLinesToDraw + clipOffsetY) {

            // Inside the overflow range a character is revealed when the scroll has reached
            // resultLines or the reveal is short of the end of the last visible line. When the
            // reveal reaches that line end it pauses for one frame while the scroll code below
            // moves down a line. Past the range it continues only while typing is on and
            // skipTyping is off.
            if (canvas.scrollOffset == resultLines || charsShown < canvas.messageBox.getLineEnd(actualLinesToDraw + canvas.scrollOffset - clipOffsetY)) {
                if (charsShown < canvas.messageBox.getText().length()) {
                    charsShown++;
                }
            }

        } else {

            if (!skipTyping && typing) {
                if (charsShown < canvas.messageBox.getText().length()) {
                    charsShown++;
                }

            }
        }

        typedText.setLength(charsShown);

        // The revealed prefix goes to showMessageAndWait with clipW and the text font before the
        // message box is painted. The paint is raised by scrollOffset line heights, so earlier
        // lines leave the clip at the top.
        canvas.showMessageAndWait(typedText.toString(), clipW, canvas.fontLoader.textFont);
        canvas.messageBox.paint(g, canvas.messageX, canvas.messageY - (canvas.scrollOffset * LINE_HEIGHT), Graphics.HCENTER | Graphics.TOP);
        canvas.showMessageAndWait(hintText.toString(), clipW, canvas.fontLoader.textFont);

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        // Scrolling happens only while scrollOffset is below resultLines plus the visible lines.
        // Below resultLines it moves one line each time the reveal reaches the end of the last
        // visible line; from resultLines on it moves only when typeCooldown has reached 6, which
        // is then zeroed.
        if (canvas.scrollOffset < (resultLines + actualLinesToDraw)) {

            if (canvas.scrollOffset < resultLines) {
                if (charsShown == canvas.messageBox.getLineEnd(actualLinesToDraw + canvas.scrollOffset - clipOffsetY)) {
                    canvas.scrollOffset++;
                }
            }


            if (canvas.scrollOffset >= resultLines) {
                if (this.typeCooldown >= 6) {
                    this.typeCooldown = 0;
                    canvas.scrollOffset++;
                }
            }
        }


        // Phases 0, 1 and 3 also draw the soft keys every frame before the text is done, so phase
        // 4 is where they stay hidden until the whole text is revealed.
        if (charsShown == canvas.messageBox.getText().length()) {

            canvas.sceneRenderer.drawSoftKeys(g);
            textComplete = true;
        }

        if (canvas.playPhase == 0 || canvas.playPhase == 1
                || canvas.playPhase == 3) {
            canvas.sceneRenderer.drawSoftKeys(g);
        }
    }

    /**
     * Phase 2 and any other value outside the four cases draw no box; the indicator is drawn after
     * every case.
     */
    public void paintByState(Graphics g) {

        switch (canvas.playPhase) {

            case 0: {
                paintBriefing(g);
            }
            break;

            case 4: {
                paintDefeat(g);
            }
            break;

            case 1: {
                paintBattleMessage(g);
            }
            break;

            case 3: {
                paintVictory(g);
            }
            break;
        }

        paintIndicator(g);

    }


    /**
     * Collects the parts of frame frameIndex of the sheet into a new five-entry array from
     * Rect.create and returns entry 0.
     */
    public Rect loadRectFromTable(AnimationSheet sheet, int frameIndex, int row) {

        Rect[] tR = Rect.create(null, 5);

        sheet.collectParts(frameIndex, 0, tR, row);
        return tR[0];

    }

    /**
     * Same as loadRectFromTable, but reads through Layer.fillRects.
     */
    public Rect loadRectFromLayer(Layer lay, int row) {

        Rect[] tR = Rect.create(null, 5);

        lay.fillRects(0, tR, row);
        return tR[0];

    }


    // angle in degrees, looked up in a quarter-wave table
    public int sinDegrees(int inS) {
        if (inS < 0) {
            inS += 360;
        }

        // The quadrant S picks the mirror and the sign: 150 gives modS 60, S 1, calS 30 and a
        // positive sinTable[30]; 210 gives modS 30, S 2, calS 30, negated. The index reaches 90 at
        // odd quadrant starts (90 reads sinTable[90]), so the table needs entries 0..90. Correct
        // quadrants need inS in -360..359, since 360 is added only once.
        int modS = inS % 90;
        int S = inS / 90;
        int calS = S % 2 == 0 ? modS : 90 - modS;

        return S > 1 ? -1 * TextConstants.sinTable[calS] : TextConstants.sinTable[calS];
    }

    public int cosDegrees(int inC) {
        if (inC < 0) {
            inC += 360;
        }

        int modC = inC % 90;
        int C = inC / 90;
        // Cosine is negated in quadrants 1 and 2: 120 gives modC 30, C 1, calC 60 and returns the
        // negated cosTable[60], while 300 gives C 3, calC 60 and a positive value. Table and input
        // ranges are the same as in sinDegrees.
        int calC = C % 2 == 0 ? modC : 90 - modC;

        return C > 0 && C < 3 ? -1 * TextConstants.cosTable[calC] : TextConstants.cosTable[calC];
    }

    /**
     * Rise over run times 10000, truncated toward zero: (0,0) to (4,3) gives 30000 / 4 = 7500.
     * Equal x values divide by zero and throw ArithmeticException.
     */
    public int slope(int x0, int y0, int x1, int y1) {
        return ((y1 - y0) * 10000) / (x1 - x0);
    }

    public int intercept(int slope, int x, int y) {
        // Uses the same 10000 scale as slope. With slope 7500, x 4 and y 10, the result is 10 -
        // 3 = 7.
        return y - ((slope * x) / 10000);
    }

    /**
     * Each axis compares the gap with the size of the rectangle that starts first: horizontally
     * the one with the smaller x, vertically the one with the smaller y. A gap equal to that size
     * passes, so edges that just touch intersect: x0 0, w0 10 and x1 10 pass. Sizes are taken as
     * non-negative.
     */
    public boolean doRectanglesIntersect(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {

        if (x0 <= x1) {
            if ((x1 - x0) <= w0) {

                if (y0 <= y1) {
                    if ((y1 - y0) <= h0) {

                        return true;
                    }

                } else {

                    if ((y0 - y1) <= h1) {

                        return true;
                    }

                }

            }

        } else {
            if ((x0 - x1) <= w1) {

                if (y0 <= y1) {
                    if ((y1 - y0) <= h0) {

                        return true;
                    }

                } else {

                    if ((y0 - y1) <= h1) {

                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * Takes the remainder of a fresh generator's nextInt() and its magnitude, giving 0..range-1;
     * range 0 or negative returns 0. The remainder's magnitude is below range, so negating it
     * cannot overflow.
     */
    public int nextInt(int range) {
        XorShiftRandom sR = new XorShiftRandom();

        int rm = (range <= 0) ? 0 : sR.nextInt() % range;

        return (rm < 0) ? (rm * -1) : rm;
    }


    /**
     * The player counts as dead only when health and lives are both at or below 0; health 0 with
     * one life left is still alive.
     */
    public boolean isPlayerAlive() {
        if (canvas.savedGameData.health <= 0 && canvas.savedGameData.lives <= 0) {
            return false;
        }

        return true;
    }

    public void checkLevelEnd() {
        // The level ends when timeUp is raised, or when the player is out of lives and health and
        // its entity state has reached 7.
        if ((canvas.timeUp)
        || (canvas.savedGameData.lives == 0 && canvas.savedGameData.health == 0
            && (gameState.units[0][10] == 7)) ) {
            // The level timer is stopped and timerHelper slot 0 cleared only if it was running.
            if (canvas.timerRunning) {
                canvas.timerRunning = false;
                canvas.timerHelper.clearValue(0);
            }

            canvas.audioPlayer.stop();
            // levelMusic(2, savedLevel) is called only for a win, before the state reset below.
            if (isPlayerAlive()) {
                canvas.audioPlayer.levelMusic(2, canvas.savedLevel);
            }


            gameState.shieldBoostActive = false;
            gameState.screenClearActive = false;
            // For both outcomes entity 0's state goes back to 0 and shield sprite 0 to animation
            // 1.
            gameState.units[0][10] = 0;
            gameState.shieldSprites[0].setAnimation(1);

            if (isPlayerAlive()) {
                // A win calls finishLevel(true), recordFinalScore and saveProgress, then copies
                // finalScore into lastScore, which paintStats shows in the next battle message.
                // screenFrames is zeroed so paintVictory's first-frame check runs, and charsShown
                // and scrollOffset restart the text.
                canvas.savedGameData.finishLevel(true);
                canvas.savedGameData.recordFinalScore();
                canvas.savedGameData.saveProgress();
                canvas.currentScene = 10;
                canvas.playPhase = 3;
                canvas.clearInput(10);
                charsShown = 0;
                canvas.savedGameData.lastScore = canvas.savedGameData.finalScore;
                canvas.screenFrames = 0;
                canvas.scrollOffset = 0;
                canvas.sceneRenderer.showSceneText();
                canvas.configureSoftKeys();
            } else {
                // A loss takes the same path without saveProgress or the lastScore copy and ends
                // in phase 4, the defeat screen.
                canvas.savedGameData.finishLevel(false);
                canvas.savedGameData.recordFinalScore();
                canvas.currentScene = 10;
                canvas.playPhase = 4;
                canvas.clearInput(10);
                charsShown = 0;
                canvas.screenFrames = 0;
                canvas.scrollOffset = 0;
                canvas.sceneRenderer.showSceneText();
                canvas.configureSoftKeys();
            }

        }
    }

    /**
     * Puts entity 0 back at its base: state 0, shield sprite animation 1 at (baseX, baseY), and
     * all four of its timer slots zeroed, so its next updateTimer call only stamps the time.
     */
    public void resetRoundState() {
        gameState.units[0][10] = 0;
        gameState.shieldSprites[0].setAnimation(1);

        loadRectFromTable(gameState.animations[0], 7, 0);

        gameState.shieldSprites[0].setX(gameState.baseX);
        gameState.shieldSprites[0].setY(gameState.baseY);

        timers[0][0] = 0;
        timers[0][1] = 0;
        timers[0][2] = 0;
        timers[0][3] = 0;
    }

    /**
     * Takes one life and refills health to 200, the full mark of the paintStats health bar; lives
     * has no lower clamp here.
     */
    public void loseLife() {
        canvas.savedGameData.lives = canvas.savedGameData.lives - 1;
        canvas.savedGameData.health = 200;

    }

    // true if any corner of the rectangle lies within radius er of the bottom-left screen corner
    public boolean isInsideRadius(int ex, int ey, int pw, int ph, int er) {

        // Squared distances are compared, so no square root is taken, with each corner measured
        // from (0, screenHeight). With screen height 320, a rectangle at (30, 280) and er 50, the
        // first corner gives 900 + 1600 = 2500 <= 2500, so the result is true.
        if (((ex * ex) + (ey - canvas.screenHeight) * (ey - canvas.screenHeight)) <= er * er) {
            return true;
        }

        if (((ex + pw) * (ex + pw) + (ey - canvas.screenHeight) * (ey - canvas.screenHeight)) <= er * er) {
            return true;
        }
        if (((ex * ex) + (ey + ph - canvas.screenHeight) * (ey + ph - canvas.screenHeight)) <= er * er) {
            return true;
        }

        if (((ex + pw) * (ex + pw) + (ey + ph - canvas.screenHeight) * (ey + ph - canvas.screenHeight)) <= er * er) {
            return true;
        }

        return false;
    }

    /**
     * Equal bounds return r0 without using the generator; otherwise the result is r0 plus
     * sR.nextInt(r1 - r0) from a new XorShiftRandom.
     */
    public int randomRange(int r0, int r1) {
        XorShiftRandom sR = new XorShiftRandom();
        int retVal = 0;
        if (r1 != r0) {
            retVal = sR.nextInt(r1 - r0) + r0;
        } else {
            retVal = r0;
        }

        return retVal;
    }


    // damage hits the shield first, the overflow goes to health
    public void applyDamage(int kind) {

        // When a hit empties the shield, the excess comes off health. For example, shield 10 and
        // damage 25 leave the shield at 0 and health reduced by 15. Health is never below 0.
        if (canvas.savedGameData.shield > 0) {
            // unitStats[kind][1] is the damage amount in both branches.
            canvas.savedGameData.shield -= unitStats[kind][1];

            if (canvas.savedGameData.shield < 0) {
                canvas.savedGameData.health += canvas.savedGameData.shield;
                canvas.savedGameData.shield = 0;

                if (canvas.savedGameData.health < 0) {
                    canvas.savedGameData.health = 0;

                }
            }
        }

        else if (canvas.savedGameData.shield == 0) {
            // With no shield, damage comes off health only while health is still positive.
            if (canvas.savedGameData.health > 0) {
                canvas.savedGameData.health -= unitStats[kind][1];
                if (canvas.savedGameData.health < 0) {
                    canvas.savedGameData.health = 0;

                }
            }
        }
    }

    // picks a lane for the unit type, avoiding the last one used, and maps it to a table index
    public int chooseSpawn(int type) {
        // slot is 1-based; for types other than 0 and 1 it stays 0, which no match count can
        // equal, so the result is 0.
        int slot = 0;

        int result = 0;
        final int[] array = TextConstants.airKindFlags;
        switch (type) {
            case 0:
                // Slot is 1-based among lanes of this type. A repeat of the previous ground slot
                // moves on by one and wraps to 1.
                if (gameState.groundKindCount > 1) {
                    // With groundKindCount 3, nextInt gives 0..2 and slot 1..3; if slot equals a
                    // lastGroundSlot of 3 it becomes 4, exceeds 3 and wraps to 1.
                    slot = 1 + nextInt(gameState.groundKindCount);
                    if (gameState.lastGroundSlot == slot) {
                        ++slot;
                        if (slot > gameState.groundKindCount) {
                            slot = 1;
                        }
                    }
                } else {
                    slot = 1;
                }

                // Slot 4 is avoided while any type-6 flyer is alive, as counted by countAliveEnemies.
                if (slot == 4 && gameState.liveKind6Count >= 1) {
                    // The reroll draws 1..groundKindCount-1, so with four ground kinds it cannot
                    // land on slot 4 again.
                    slot = 1 + nextInt(gameState.groundKindCount - 1);
                }

                gameState.lastGroundSlot = slot;
                break;

            case 1:
                // A repeated air slot is moved on and wraps to 2, but only when there are more
                // than two air kinds.
                slot = 1 + randomRange(1, gameState.airKindCount);
                // The air slot is 1 + randomRange(1, airKindCount), and the repeat check runs only
                // with more than two air kinds.
                if (gameState.airKindCount > 2 && gameState.lastAirSlot == slot) {
                    ++slot;
                    if (slot > gameState.airKindCount) {
                        slot = 2;
                    }
                }

                gameState.lastAirSlot = slot;
                break;
        }

        // If entries equal to type sit at indexes 0, 3 and 5, slot 2 selects 3.
        int matches = 0;
        // Maps the slot to the index of the slot-th airKindFlags entry equal to type. If there is
        // no such entry, the result stays 0. Index 1 is folded to 0 as well.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == type) {
                if (++matches == slot) {
                    result = i;
                    break;
                }
            }
        }

        if (result == 1) {
            result = 0;
        }
        return result;
    }


    // accumulates elapsed time per unit and reports when its fire interval has passed
    public boolean updateTimer(int i) {

        // Fires at most once per call even when several intervals have passed; the leftover stays
        // in [1]. With rate 400, 300 ms held and 150 ms since the last call, 450 > 400, so [1]
        // becomes 50 and the call fires. The first call only stamps the time.
        boolean fired = false;
        // Entity 0 fires every 400 ms. Others use the interval in their unitStats row.
        long FireRate = (i == 0) ? 400 : unitStats[gameState.units[i][1]][2];

        long now = System.currentTimeMillis();
        if (this.timers[i][0] != 0) {

            final long elapsed = now - this.timers[i][0];
            this.timers[i][1] += elapsed;

            if (this.timers[i][1] + this.timers[i][2] > FireRate) {
                this.timers[i][1] += this.timers[i][2];
                this.timers[i][1] -= FireRate;
                fired = true;
            }

            // Once timing has started, every call stamps the time and clears the carry in [2],
            // fired or not.
            this.timers[i][0] = now;
            this.timers[i][2] = 0;

        } else {
            this.timers[i][0] = now;
        }

        return fired;
    }

    // returns [entity index, position] of live enemies, flyers first, each group sorted by position
    public int[][] buildTargetOrder() {
        // Units whose state [10] is at most 6 count as alive here, while countAliveEnemies needs
        // below 6. Types 2 and 4 are flyers and 1, 3 and 5 ground; other types and entity 0 are
        // left out. A first pass sizes the arrays and a second fills them with {index,
        // units[h][3]}.
        int groundCount = 0;
        int birdCount = 0;

        for (int h = 1; h < gameState.units.length; ++h) {
            if (gameState.units[h][10] <= 6) {
                int eX = gameState.units[h][0];
                if (eX == 2 || eX == 4) {
                    ++birdCount;
                }
                if (eX == 3 || eX == 5 || eX == 1) {
                    ++groundCount;
                }
            }
        }


        int[][] actualBird = new int[birdCount][2];
        int[][] actualGround = new int[groundCount][2];
        final int[][] array = new int[birdCount + groundCount][2];

        int birdIdx = 0;
        int groundIdx = 0;

        for (int h = 1; h < gameState.units.length; ++h) {
            if (gameState.units[h][10] <= 6) {
                int l = gameState.units[h][0];

                // Same split as the counting loop, so the fill indexes never pass the counts.
                if (l != 2 && l != 4) {

                    if (l == 3 || l == 5 || l == 1) {

                        actualGround[groundIdx][0] = h;
                        actualGround[groundIdx][1] = gameState.units[h][3];
                        ++groundIdx;
                    }

                }

                else {

                    actualBird[birdIdx][0] = h;
                    actualBird[birdIdx][1] = gameState.units[h][3];
                    ++birdIdx;
                }

            }
        }

        int swapIndex;
        int swapValue;

        // Bubble sort by position. On ties the unit spawned earlier (lower units[][20]) comes first.
        for (int pass = 0; pass < birdCount; ++pass) {
            for (int l = 1; l < birdCount - pass; ++l) {
                if (actualBird[l - 1][1] > actualBird[l][1]) {

                    swapIndex = actualBird[l - 1][0];
                    swapValue = actualBird[l - 1][1];
                    actualBird[l - 1][0] = actualBird[l][0];
                    actualBird[l - 1][1] = actualBird[l][1];
                    actualBird[l][0] = swapIndex;
                    actualBird[l][1] = swapValue;
                } else if (actualBird[l - 1][1] == actualBird[l][1]) {
                    if (gameState.units[actualBird[l - 1][0]][20] > gameState.units[actualBird[l][0]][20]) {

                        swapIndex = actualBird[l - 1][0];
                        swapValue = actualBird[l - 1][1];
                        actualBird[l - 1][0] = actualBird[l][0];
                        actualBird[l - 1][1] = actualBird[l][1];
                        actualBird[l][0] = swapIndex;
                        actualBird[l][1] = swapValue;
                    }
                }
            }
        }

        // Ground entries are sorted the same way: ascending position, earlier spawn first on ties.
        for (int pass = 0; pass < groundCount; ++pass) {
            for (int l = 1; l < groundCount - pass; ++l) {
                if (actualGround[l - 1][1] > actualGround[l][1]) {

                    swapIndex = actualGround[l - 1][0];
                    swapValue = actualGround[l - 1][1];
                    actualGround[l - 1][0] = actualGround[l][0];
                    actualGround[l - 1][1] = actualGround[l][1];
                    actualGround[l][0] = swapIndex;
                    actualGround[l][1] = swapValue;
                } else if (actualGround[l - 1][1] == actualGround[l][1]) {
                    if (gameState.units[actualGround[l - 1][0]][20] > gameState.units[actualGround[l][0]][20]) {

                        swapIndex = actualGround[l - 1][0];
                        swapValue = actualGround[l - 1][1];
                        actualGround[l - 1][0] = actualGround[l][0];
                        actualGround[l - 1][1] = actualGround[l][1];
                        actualGround[l][0] = swapIndex;
                        actualGround[l][1] = swapValue;
                    }
                }
            }
        }

        // Flyers fill the front of the result and ground units follow from index birdCount.
        for (int h = 0; h < actualBird.length; ++h) {


            for (int g = 0; g < 2; ++g) {
                array[h][g] = actualBird[h][g];
            }
        }

        int h = 0;
        for (int k = actualBird.length; k < actualGround.length + actualBird.length; ++k, ++h) {


            for (int g = 0; g < 2; ++g) {
                array[k][g] = actualGround[h][g];
            }
        }

        return array;
    }

    /**
     * x * x + y * y must fit in an int; above 46340 on one axis it overflows before MathUtil.sqrt
     * sees it.
     */
    public int hypotenuse(final int x, final int y) {
        return MathUtil.sqrt(x * x + y * y);
    }

    /**
     * Maps a type code to 0 or 1; type 7 and any value outside 0..6 and 8 return -1.
     */
    public int getBodyFrame(int SX) {
        int retV = -1;
        switch (SX) {
            case 0:
                retV = 0;
                break;

            case 1:
                retV = 0;
                break;

            case 2:
                retV = 1;
                break;

            case 3:
                retV = 1;
                break;

            case 4:
                retV = 1;
                break;

            case 5:
                retV = 0;
                break;

            case 6:
                retV = 1;
                break;

            case 8:
                retV = 0;
                break;
        }

        return retV;
    }

    /**
     * Types 1 to 6 and 8 map to 2, 0 or 1; types 0, 7 and any other value return -1.
     */
    public int getShotFrame(int SX) {
        int retV = -1;
        switch (SX) {
            case 1:
                retV = 2;
                break;

            case 2:
                retV = 0;
                break;

            case 3:
                retV = 0;
                break;

            case 4:
                retV = 0;
                break;

            case 5:
                retV = 1;
                break;

            case 6:
                retV = 0;
                break;

            case 8:
                retV = 1;
                break;
        }

        return retV;
    }


    /**
     * Lanes depend on groundKindCount. With 1 or 2, every lane is the same 30 px strip ending at
     * the top of stripSprite frame 2; with 3, lane 0 is that strip and the others sit 15 px
     * higher. With 4, lane 0 is shortened by buildW, lane 1 is 15 px tall and 45 px up, and lane 2
     * covers buildW plus endMargin at the far end. Other counts leave enemyLanes unchanged.
     */
    public void layoutLanes(int baseWidth, int baseHeight, int headerHeight, int unitHeight) {
        // 10.48% of screen width, truncated: 240 px gives 251520 / 10000 = 25. laneWidth is what
        // remains after the base, this padding and endMargin, e.g. 240 - 40 - 25 - 5 = 170 with a
        // 40 px base.
        lanePadding = (1048 * canvas.screenWidth) / 10000;

        final int endMargin = 5;
        int laneWidth = canvas.screenWidth - baseWidth - lanePadding - endMargin;


        canvas.log(new StringBuffer().append("enemiesLane.length::").append(enemyLanes.length).append("ingame.totalGroundUnitEnemy::").append(gameState.groundKindCount).append("turretWidth::").append(baseWidth).toString());

        for (int k = 0; k < enemyLanes.length; ++k) {
            switch (gameState.groundKindCount) {


                case 1: {
                    enemyLanes[k][0] = baseWidth + lanePadding;

                    enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 30;

                    enemyLanes[k][2] = laneWidth;

                    enemyLanes[k][3] = 30;
                }
                break;

                case 2: {
                    enemyLanes[k][0] = baseWidth + lanePadding;

                    enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 30;

                    enemyLanes[k][2] = laneWidth;
                    enemyLanes[k][3] = 30;

                }
                break;

                case 3: {
                    if (k == 0) {
                        enemyLanes[k][0] = baseWidth + lanePadding;

                        enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 30;

                        enemyLanes[k][2] = laneWidth;
                        enemyLanes[k][3] = 30;
                    } else {
                        enemyLanes[k][0] = baseWidth + lanePadding;

                        enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 45;

                        enemyLanes[k][2] = laneWidth;
                        enemyLanes[k][3] = 30;
                    }
                }
                break;

                case 4: {

                    // buildW is the width of part 0 of frame 1 of animations[7].
                    int buildW = gameState.animations[7].getFrame(1).getWidth(0);
                    if (k == 0) {
                        enemyLanes[k][0] = baseWidth + lanePadding;

                        enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 30;

                        enemyLanes[k][2] = laneWidth - buildW;

                        enemyLanes[k][3] = 30;
                    }

                    if (k == 1) {
                        enemyLanes[k][0] = baseWidth + lanePadding;

                        enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 45;

                        enemyLanes[k][2] = laneWidth;
                        enemyLanes[k][3] = 15;
                    }
                    if (k == 2) {
                        // Lane 2 starts endMargin before lane 0 ends, so the two overlap by 5 px.
                        enemyLanes[k][0] = baseWidth + lanePadding + laneWidth - buildW - endMargin;

                        enemyLanes[k][1] = canvas.screenHeight - canvas.sceneRenderer.stripSprite.getFrame(2).height - 30;

                        enemyLanes[k][2] = buildW + endMargin;
                        enemyLanes[k][3] = 30;
                    }

                }
                break;
            }
        }

        for (int i = 0; i < 2; ++i) {
            // Offset i is headerHeight + unitHeight * (i + 1).
            laneOffsets[i] = headerHeight + unitHeight + (unitHeight * i);
        }

    }

    public int countAliveEnemies() {
        int v = 0;
        // Side effect: gameState.liveKind6Count is rebuilt as the count of live type-2 entities with
        // subtype 6. chooseSpawn reads it.
        gameState.liveKind6Count = 0;
        for (int i = 0; i < gameState.units.length; ++i) {

            // Only type 2 with state below 6 counts, index 0 included.
            if (gameState.units[i][0] == 2 && gameState.units[i][10] < 6) {
                ++v;

                if (gameState.units[i][1] == 6) {
                    ++gameState.liveKind6Count;
                }
            }
        }

        return v;
    }

    /**
     * A fresh seven-entry array replaces the old one, so any reference to the old array keeps the
     * old counts.
     */
    public void resetKillCounts() {
        killCounts = new int[7];
        for (int i = 0; i < 7; ++i) {
            killCounts[i] = 0;
        }
    }

}
