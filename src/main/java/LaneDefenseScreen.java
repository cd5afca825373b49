/*
 * Runs one gameplay screen: it turns key presses into turret aiming and firing, shows message
 * panels whose text types out over several frames, draws the top status bar, and handles the moves
 * between rounds. It also holds helpers for table-based sine and cosine, rectangle and circle
 * tests, random choices, per-unit timers, lane layout and unit ordering. All state is shared
 * through the GameCanvas in display and the GameState in gameState. paintByState picks a panel
 * painter from display.subState. Each painter calls paintTextBox and then checks keys to change
 * subState. tryStartRound moves play into subState 3 after a win or 4 after a loss.
 */
import javax.microedition.lcdui.Graphics;

public class LaneDefenseScreen implements MathTables, UnitTable {

    public void initLayout() {
        // The layer loads before finishLoading and setTiles. The tiles are handed to it only after
        // both loads are done.
        this.tiles = Tiles.loadTiles(1026);
        this.tileLayer = Tiles.loadTileLayer(1024);
        Tiles.finishLoading();
        this.tileLayer.setTiles(this.tiles);
        this.mapLayer = new TileMap();
        this.mapLayer.setLayer(this.tileLayer);
        this.mapLayer.setAction(0);
        Sprite firstSprite = this.tileLayer.getSprite(0);
        // originX centres the first sprite of the layer horizontally. For example, a 240-pixel
        // screen and a 32-pixel sprite give 120 - 16 = 104. paintTextBox later replaces both
        // origins.
        this.originY = 1;
        this.originX = (this.display.screenWidth >> 1) - (firstSprite.width >> 1);
        this.mapLayer.setX(this.originX);
        this.mapLayer.setY(this.originY);
        this.mapLayer.setFrame(0);
        short headerHeight = this.display.hud.icons.getSprite(7).height;
        // The panel takes 80% of the width and 90% of the height, less the header and bottom bar.
        // It sits centred under the header. For example, with a 240x320 screen, a 20-pixel header
        // and a 16-pixel bar, width is 192 and height is 288 - 20 - 16 = 252. panelY is 20 + ((320
        // - 20 - 252) >> 1) = 44 and panelX is 24, because >> binds looser than minus.
        this.panelWidth = this.display.screenWidth * 80 / 100;
        this.panelHeight = this.display.screenHeight * 90 / 100 - headerHeight - this.display.hud.bottomBarHeight;
        this.panelY = headerHeight + (this.display.screenHeight - headerHeight - this.panelHeight >> 1);
        this.panelX = this.display.screenWidth - this.panelWidth >> 1;
    }

    public void paintPanel(Graphics g) {
        // Shown while subState is 0. The margin is scaled from the panel width and passed to
        // paintTextBox, which uses a quarter of it as left inset.
        int margin = this.display.scaledMargin(this.panelWidth, 30);

        this.paintTextBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, margin);
        this.restartLevel();
    }

    /**
     * step, delta, offset, index and the second canvas assignment are never read.
     */
    public void updateInput() {
        int step = 0;
        int delta = 0;
        GameCanvas canvas = this.display;
        int offset = 0;
        canvas = this.display;
        int index = 0;
        if (this.display.isLeftPressed() || this.display.isKey4Pressed()) {
            this.display.leftKeyHeld = false;
            // Each press moves the angle 3 degrees, clamped to 0..90. For example, an angle of 88
            // moving right jumps to 90 instead of 91, and 2 moving left becomes 0.
            if (this.gameState.turretAngle >= 3) {
                this.gameState.turretAngle -= 3;
            } else {
                this.gameState.turretAngle = 0;
            }
        }

        // A shot fires only when canFire agrees and the turret unit's state in column 10 is below
        // 5. shotIndex is passed before it is incremented, so each shot gets the next index.
        if ((this.display.isFirePressed() || this.display.isKey5Pressed()) && this.display.canFire() && this.gameState.units[0][10] < 5) {
            this.gameState.fireShot(this.gameState.shotIndex);
            ++this.gameState.shotIndex;
            if (this.display.sound.isEffectsOn()) {
                this.display.sound.playEffect(7, 1);
            }
        }

        if (this.display.isRightPressed() || this.display.isKey6Pressed()) {
            this.display.rightKeyHeld = false;
            if (this.gameState.turretAngle < 87) {
                this.gameState.turretAngle += 3;
            } else {
                this.gameState.turretAngle = 90;
            }
        }

        // Leaving through the left soft key silences output and resets frameCount, so the painters
        // that act on frame 1 replay their sound when shown again.
        if (this.display.isLeftSoftKeyPressed()) {
            this.display.vibrator.stop();
            this.display.sound.stop();
            this.display.frameCount = 0;

            // Each timer's pending carry in column 2 is copied into column 3 before the screen
            // changes.
            for (int timer = 0; timer < this.tickTimers.length; ++timer) {
                this.tickTimers[timer][3] = this.tickTimers[timer][2];
            }

            this.display.nextScreen = 8;
            this.display.requestScreen(10);
        }

        if (this.display.cheatsEnabled) {
            // Cheat lose zeroes health, shield and lives, so hasAmmo becomes false and
            // tryStartRound takes the loss branch to subState 4. Cheat win keeps 2 lives, so
            // hasAmmo is true and the win branch to subState 3 runs.
            if (this.display.isCheatLosePressed()) {
                this.display.player.health = 0;
                this.display.player.shield = 0;
                this.display.player.lives = 0;
                this.display.score = 0;
                this.display.roundEnded = true;
            }

            if (this.display.isCheatWinPressed()) {
                this.display.player.lives = 2;
                this.display.score = 0;
                this.display.roundEnded = true;
            }
        }

        if (this.display.isUpPressed()) {
            this.display.onUpKey();
        }

        if (this.display.isDownPressed()) {
            this.display.onDownKey();
        }

        if (this.display.isStarPressed()) {
            this.display.onStarKey();
        }

        if (this.display.isPoundPressed()) {
            this.display.onPoundKey();
        }

        if (this.display.isKeyZeroPressed()) {
            this.display.onKeyZero();
        }

        if (this.display.isKeyOnePressed()) {
            this.display.onKeyOne();
        }

    }

    /**
     * Closes the subState 0 panel. It moves to subState 1, puts the turret back at 45 degrees and
     * clears the typing progress and scroll, so the next panel types out from its first character.
     */
    public void restartLevel() {
        if (this.display.isLeftSoftKeyPressed() || this.display.isFirePressed() || this.display.isKey5Pressed()) {
            this.display.requestScreen(10);
            this.display.nextScreen = 10;
            this.display.subState = 1;
            this.gameState.turretAngle = 45;
            this.visibleChars = 0;
            this.display.scrollLine = 0;
            this.display.hud.resetScroll();
            this.display.refresh();
            this.textFullyShown = false;
        }

    }

    public void paintStateTwo(Graphics g) {
        int margin = this.display.scaledMargin(this.panelWidth, 30);

        this.paintTextBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, margin);
        this.enterStateTwo();
    }

    /**
     * Closes the subState 1 panel by moving to subState 2. paintByState draws no panel for that
     * state, only the tiles.
     */
    public void enterStateTwo() {
        if (this.display.isLeftSoftKeyPressed() || this.display.isKey5Pressed() || this.display.isFirePressed()) {
            this.display.requestScreen(10);
            this.display.subState = 2;
            this.display.refresh();
            this.textFullyShown = false;
        }

    }

    public void paintStateThree(Graphics g) {
        // frameCount counts frames since the last reset. The sound is started on frame 1 only, so
        // it plays once per entry into this state.
        ++this.display.frameCount;
        if (this.display.frameCount == 1 && (this.display.sound.isMusicOn() || this.display.sound.isEffectsOn())) {
            this.display.sound.playOnce(1);
        }

        // For the first five frames after shotCount is cleared, screen 10 is requested again.
        // advanceRound clears the counter once the player continues.
        if (this.shotCount < 5) {
            this.display.requestScreen(10);
            ++this.shotCount;
        }

        int margin = this.display.scaledMargin(this.panelWidth, 30);

        this.paintTextBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, margin);
        this.advanceRound();
    }

    /**
     * The level counter goes up on every confirm. For example, going from level 10 to 11 stays
     * below 12, so the next round is prepared. Going from 11 to 12 moves to screen 11 instead.
     */
    public void advanceRound() {
        if (this.display.isLeftSoftKeyPressed() || this.display.isKey5Pressed() || this.display.isFirePressed()) {
            this.shotCount = 0;
            this.display.sound.stop();
            this.display.requestScreen(10);
            this.display.sound.playOnce(2);
            ++this.display.level;
            if (this.display.level < 12) {
                // nextScreen is set to 10 and then to 5 further down. The later write wins, so
                // this branch always leaves it at 5.
                this.display.nextScreen = 10;
                this.display.subState = 1;
                this.visibleChars = 0;
                this.display.scrollLine = 0;
                this.display.hud.resetScroll();
                this.display.refresh();
                this.textFullyShown = false;
                this.display.nextScreen = 5;
                this.display.hud.prepareLevel();
                this.gameState.prepareRound();
            } else {
                this.display.nextScreen = 11;
                this.visibleChars = 0;
                this.display.scrollLine = 0;
                this.display.hud.resetScroll();
                this.display.refresh();
                this.textFullyShown = false;
            }
        }

        // refresh runs every frame, whether or not a key was pressed.
        this.display.refresh();
    }

    public void paintStateFour(Graphics g) {
        ++this.display.frameCount;
        if (this.display.frameCount == 1 && (this.display.sound.isMusicOn() || this.display.sound.isEffectsOn())) {
            // The loss panel loops its sound from the first frame. Keys are ignored until the
            // whole message has typed out. Until then the current nextScreen is requested on every
            // frame.
            this.display.sound.playLoop(1);
        }

        int margin = this.display.scaledMargin(this.panelWidth, 30);

        this.paintTextBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, margin);
        if (this.textFullyShown) {
            this.finishBattle();
        } else {
            this.display.requestScreen(this.display.nextScreen);
        }

    }

    /**
     * Draws the status bar sprite centred at the top. Its cells, read by slot, give rectangles
     * measured from the screen centre, and each slot draws one readout. Slots past 8 draw nothing.
     */
    public void paintStats(Graphics g) {
        if (this.display.subState == 2) {
            this.display.paintPausedHint();
        }

        if (this.gameState.powerUpActive) {
            this.display.paintPowerUpHint();
        }

        // Cell x values are relative to the screen's horizontal centre, because the bar sprite is
        // drawn at that centre.
        int centerX = this.display.screenWidth >> 1;
        int top = 0;
        Object spare = null;
        this.display.hud.icons.drawSprite(g, 7, this.display.screenWidth >> 1, top, 0);
        Sprite statusBar = this.display.hud.icons.getSprite(7);
        int cellCount = statusBar.getCellCount();
        Cell[] reuse = null;
        Cell[] cells = Cell.allocate(reuse, 5);

        Cell cell;
        int fontHeight;
        for (int slot = 0; slot < cellCount; ++slot) {
            statusBar.getCellRects(0, cells, slot);
            cell = cells[0];
            switch (slot) {
                case 0:
                    fontHeight = this.display.fonts.titleFont.height();
                    int levelOffset = this.display.textBaseline(fontHeight);
                    // Text is placed at the vertical middle of its cell, raised by the baseline
                    // offset that textBaseline returns for the font height.
                    int levelY = top + cell.y + (cell.height >> 1) - levelOffset;
                    // The level is stored counting from zero and shown counting from one. For
                    // example, level 0 shows as the label followed by 1.
                    this.display.fonts.titleFont.drawString(g, (new StringBuffer(String.valueOf(this.display.texts.get(23)))).append(this.display.level + 1).toString(), centerX + cell.x + (cell.width >> 1), levelY, 17);
                    break;
                case 1:
                    fontHeight = this.display.fonts.smallFont.height();
                    int scoreOffset = this.display.textBaseline(fontHeight);
                    int scoreY = top + cell.y + (cell.height >> 1) - scoreOffset;
                    this.display.fonts.smallFont.drawString(g, (new StringBuffer()).append(this.display.score).toString(), centerX + cell.x + (cell.width >> 1), scoreY, 17);
                    break;
                case 2:
                    int fill;
                    // Shield is scaled against 100 and health against 200. For example, a 40-pixel
                    // cell with health 150 fills 40 * 150 / 200 = 30 pixels.
                    if (this.display.player.shield > 0) {
                        fill = cell.width * this.display.player.shield / 100;
                        g.setColor(65280);
                        g.fillRect(centerX + cell.x, top + cell.y, cell.width, cell.height);
                        g.setColor(255);
                        // A small positive value still shows a 1-pixel sliver. For example, health
                        // 3 in a 40-pixel cell gives 120 / 200 = 0, so one pixel is drawn instead.
                        if (fill == 0 && this.display.player.shield > 0) {
                            g.fillRect(centerX + cell.x, top + cell.y, 1, cell.height);
                        } else {
                            g.fillRect(centerX + cell.x, top + cell.y, fill, cell.height);
                        }
                    } else {
                        fill = cell.width * this.display.player.health / 200;
                        g.setColor(16711680);
                        g.fillRect(centerX + cell.x, top + cell.y, cell.width, cell.height);
                        g.setColor(65280);
                        if (fill == 0 && this.display.player.health > 0) {
                            g.fillRect(centerX + cell.x, top + cell.y, 1, cell.height);
                        } else {
                            g.fillRect(centerX + cell.x, top + cell.y, fill, cell.height);
                        }
                    }
                    break;
                case 3:
                    int countFontHeight = this.display.fonts.titleFont.height();
                    int countOffset = this.display.textBaseline(countFontHeight);
                    int countY = top + cell.y + (cell.height >> 1) - countOffset;
                    // The number shown is the sum of all laneCounts entries.
                    int total = 0;

                    int lane;
                    for (lane = 0; lane < this.laneCounts.length; ++lane) {
                        total += this.laneCounts[lane];
                    }

                    this.display.fonts.titleFont.drawString(g, (new StringBuffer()).append(total).toString(), centerX + cell.x + (cell.width >> 1), countY, 17);
                    break;
                case 4:
                    if (this.display.player.shield > 0) {
                        this.display.hud.icons.drawSprite(g, 3, centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 1), 0);
                    } else {
                        this.display.hud.icons.drawSprite(g, 4, centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 1), 0);
                    }
                    break;
                case 5:
                    fontHeight = this.display.fonts.titleFont.height();
                    int valueOffset = this.display.textBaseline(fontHeight);
                    int valueY = top + cell.y + (cell.height >> 1) - valueOffset;
                    if (this.display.nextScreen == 10 && this.display.subState == 1) {
                        // The round score is shown while the subState 1 panel on screen 10 is up.
                        // The running total is shown otherwise.
                        this.display.fonts.titleFont.drawString(g, (new StringBuffer()).append(this.display.player.roundScore).toString(), centerX + cell.x + (cell.width >> 1), valueY, 17);
                    } else {
                        this.display.fonts.titleFont.drawString(g, (new StringBuffer()).append(this.display.player.totalScore).toString(), centerX + cell.x + (cell.width >> 1), valueY, 17);
                    }
                    break;
                case 6:
                    short lifeWidth;
                    int life;
                    if (this.display.nextScreen == 10 && this.display.subState != 4) {
                        lifeWidth = this.display.hud.icons.getSprite(2).width;
                        // The loop runs while life <= lives, so lives + 1 icons are drawn, each
                        // the icon width plus 2 pixels apart. For example, 2 lives draw 3 icons.
                        for (life = 0; life <= this.display.player.lives; ++life) {
                            this.display.hud.icons.drawSprite(g, 2, centerX + cell.x + life * (lifeWidth + 2), top + cell.y + (cell.height >> 1), 0);
                        }
                    }
                    break;
                case 7:
                    // An active power-up shows icon 6 and a ready one shows icon 5. With neither,
                    // the cell is left empty.
                    if (this.gameState.powerUpActive) {
                        this.display.hud.icons.drawSprite(g, 6, centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 1), 0);
                    } else if (this.gameState.powerUpReady) {
                        this.display.hud.icons.drawSprite(g, 5, centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 1), 0);
                    }
                    break;
                case 8:
                    if (this.gameState.powerUpActive) {
                        this.display.fonts.smallFont.drawString(g, (new StringBuffer()).append(this.gameState.powerUpTime).toString(), centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 2), 17);
                    } else {
                        this.display.fonts.smallFont.drawString(g, "---", centerX + cell.x + (cell.width >> 1), top + cell.y + (cell.height >> 2), 17);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void finishBattle() {
        // Right soft key, 5 or fire restarts the same level from the briefing in subState 1.
        // Units, turret and enemies are reset and health is refilled to maxHealth. The left soft
        // key instead clears level data, resets the player, reloads the current level's sound and
        // requests nextScreen, leaving subState unchanged.
        if (!this.display.isRightSoftKeyPressed() && !this.display.isKey5Pressed() && !this.display.isFirePressed()) {
            if (this.display.isLeftSoftKeyPressed()) {
                this.display.levelData.clear();
                this.display.sound.stop();
                this.display.player.reset();
                this.display.sound.load(2, this.display.level);
                this.display.sound.playOnce(2);
                this.display.sound.playLoop(2);
                this.display.sound.playEffect(-1, 2);
                this.textFullyShown = false;
                this.gameState.prepareRound();
                this.display.requestScreen(this.display.nextScreen);
            }

        } else {
            this.display.sound.stop();
            this.display.requestScreen(10);
            this.display.nextScreen = 10;
            this.display.subState = 1;
            this.visibleChars = 0;
            this.display.scrollLine = 0;
            this.display.hud.resetScroll();
            this.display.refresh();
            this.gameState.resetUnits();
            this.gameState.resetTurret();
            this.gameState.resetEnemies();
            this.display.player.health = this.display.player.maxHealth;
            this.textFullyShown = false;
        }
    }

    public void paintTiles(Graphics g) {
        // The map animates only while text is still typing out. Once the message is complete it
        // stays on its current frame but is still painted.
        if (!this.textFullyShown) {
            this.mapLayer.update(this.display.frameTime);
        }

        this.mapLayer.paint(g);
    }

    /**
     * Draws a framed message box centred on the screen and reveals its text one character per
     * call, scrolling up a line each time the bottom visible line fills. The y parameter feeds
     * only the first clip calculation; the box position comes from centring.
     */
    public void paintTextBox(Graphics g, int x, int y, int width, int height, int margin) {
        byte hiddenLine = 0;
        int lineCount = this.display.textBox.lineCount();
        int lineHeight = this.display.textBox.lineHeight();
        int rowHeight = lineHeight;
        if (!this.isAnimating) {
            // hiddenLine is 1 when not animating. It adds one more line to the scroll limit and
            // shifts which line end decides the next scroll.
            hiddenLine = 1;
        }

        // The text clip is inset by a quarter of the margin on the left and is half the margin
        // narrower. Its top sits below one text line plus the first tile sprite. Its height also
        // leaves out the bottom bar and the icon 13 height.
        this.clipX = x + (margin >> 1 >> 1);
        this.clipWidth = width - (margin >> 1);
        this.clipY = y + lineHeight + this.tileLayer.getSprite(0).height;
        this.clipHeight = height - (lineHeight + this.display.hud.bottomBarHeight + this.tileLayer.getSprite(0).height) - this.display.hud.icons.getSprite(13).height;
        int fitLines = this.clipHeight / lineHeight;
        int shownLines = fitLines;
        // A short message shrinks the box to its text lines plus three more lines and the tile
        // height. For example, 3 lines of 12 pixels with a 16-pixel tile give 36 + 24 + 12 + 16 =
        // 88.
        if (lineCount < fitLines) {
            shownLines = lineCount;
            height = lineHeight * lineCount + (lineHeight << 1) + lineHeight + this.tileLayer.getSprite(0).height;
        }

        short headerHeight = this.display.hud.icons.getSprite(7).height;
        // the box is centred vertically on the screen
        int boxY = (this.display.screenHeight >> 1) - (height >> 1);
        this.clipY = boxY + lineHeight + this.tileLayer.getSprite(0).height;
        // The animated map is pinned inside the frame's top-left corner, offset by the sizes of
        // frame parts 8 and 10.
        this.originY = boxY + this.display.hud.frameParts[8].height;
        this.mapLayer.setY(this.originY);
        this.mapLayer.setX(x + this.display.hud.frameParts[10].width);
        int visibleLines = shownLines;
        this.display.hud.drawPanel(g, x, boxY, width, height);
        this.display.textX = this.clipX;
        this.display.textY = this.clipY;
        // scrollLimit is how many lines the text must scroll so its last line shows. For example,
        // 6 lines in a 4-line window with hiddenLine 0 give 2.
        int scrollLimit = lineCount - visibleLines;
        if (visibleLines < lineCount) {
            scrollLimit += hiddenLine;
        }

        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int lastScrollLine = scrollLimit;
        // The full text is put at the front of the buffer and then cut to visibleChars, which
        // leaves exactly the first visibleChars characters.
        this.textBuffer.insert(0, this.display.textBox.text());
        // reveal one more character per frame until the visible lines are filled
        if (this.display.scrollLine <= lineCount - visibleLines + hiddenLine) {
            if ((this.display.scrollLine == lastScrollLine || this.visibleChars < this.display.textBox.lineEnd(visibleLines + this.display.scrollLine - hiddenLine)) && this.visibleChars < this.display.textBox.text().length()) {
                ++this.visibleChars;
            }
        } else if (this.isAnimating && this.visibleChars < this.display.textBox.text().length()) {
            ++this.visibleChars;
        }

        this.textBuffer.setLength(this.visibleChars);
        this.display.layoutText(this.textBuffer.toString(), this.clipWidth, this.display.fonts.bodyFont);
        // Text is drawn higher by scrollLine lines. The clip hides the lines that have scrolled
        // past the top.
        this.display.textBox.paint(g, this.display.textX, this.display.textY - this.display.scrollLine * lineHeight, 17);
        this.display.layoutText(this.hintBuffer.toString(), this.clipWidth, this.display.fonts.bodyFont);
        // The clip is reset to the full screen so the continue prompt and later drawing are not
        // cut to the text area.
        g.setClip(0, 0, this.display.screenWidth, this.display.screenHeight);
        if (this.display.scrollLine < lastScrollLine + visibleLines) {
            if (this.display.scrollLine < lastScrollLine && this.visibleChars == this.display.textBox.lineEnd(visibleLines + this.display.scrollLine - hiddenLine)) {
                ++this.display.scrollLine;
            }

            if (this.display.scrollLine >= lastScrollLine) {
            }
        }

        // When every character is visible the prompt is drawn and textFullyShown is set. That flag
        // lets paintStateFour accept keys and stops paintTiles animating.
        if (this.visibleChars == this.display.textBox.text().length()) {
            this.display.hud.drawContinuePrompt(g, x + this.display.hud.frameParts[10].width, boxY + height - this.display.hud.frameParts[12].height, x + width - this.display.hud.frameParts[11].width, boxY + height - this.display.hud.frameParts[14].height);
            this.textFullyShown = true;
        }

        // In subStates 0, 1 and 3 the prompt is drawn even while text is still typing. Only the
        // loss panel waits for the full text.
        if (this.display.subState == 0 || this.display.subState == 1 || this.display.subState == 3) {
            this.display.hud.drawContinuePrompt(g, x + this.display.hud.frameParts[10].width, boxY + height - this.display.hud.frameParts[12].height, x + width - this.display.hud.frameParts[11].width, boxY + height - this.display.hud.frameParts[14].height);
        }

    }

    public void paintByState(Graphics g) {
        // subState 2 draws no panel, and any value outside 0..4 falls to the same empty case. The
        // tile map is painted after every case.
        switch (this.display.subState) {
            case 0:
                this.paintPanel(g);
                break;
            case 1:
                this.paintStateTwo(g);
                break;
            case 2:
            default:
                break;
            case 3:
                this.paintStateThree(g);
                break;
            case 4:
                this.paintStateFour(g);
        }

        this.paintTiles(g);
    }

    /**
     * Returns the first rectangle of the given action and cell index from the layer.
     * readRectFromLayer does the same using the map's current action.
     */
    public Cell readRect(TileLayer layer, int action, int index) {
        Cell[] reuse = null;
        Cell[] cells = Cell.allocate(reuse, 5);
        layer.getCellRects(action, 0, cells, index);
        return cells[0];
    }

    public Cell readRectFromLayer(TileMap map, int index) {
        Cell[] reuse = null;
        Cell[] cells = Cell.allocate(reuse, 5);
        map.getCellRects(map.getAction(), cells, index);
        return cells[0];
    }

    /**
     * The angle is folded into a 0..90 index for the SIN table. It is mirrored in odd quadrants
     * and negated in quadrants 2 and 3. For example, 120 gives remainder 30, quadrant 1, so
     * SIN[60]. -30 becomes 330, remainder 60, quadrant 3, so -SIN[30]. Only one 360 is added, so
     * inputs must not be below -360.
     */
    public int sinDeg(int angle) {
        int remainder = 0;
        int quadrant = 0;
        if (angle < 0) {
            angle += 360;
        }

        remainder = angle % 90;
        quadrant = angle / 90;
        if (quadrant % 2 != 0) {
            remainder = 90 - remainder;
        }

        if (quadrant > 1) {
            return -1 * SIN[remainder];
        } else {
            return SIN[remainder];
        }
    }

    /**
     * The angle is folded the same way as in sinDeg, and the COS entry is negated in quadrants 1
     * and 2. For example, 120 reads COS[30] and negates it.
     */
    public int cosDeg(int angle) {
        int remainder = 0;
        int quadrant = 0;
        if (angle < 0) {
            angle += 360;
        }

        remainder = angle % 90;
        quadrant = angle / 90;
        if (quadrant % 2 != 0) {
            remainder = 90 - remainder;
        }

        if (quadrant > 0 && quadrant < 3) {
            return -1 * COS[remainder];
        } else {
            return COS[remainder];
        }
    }

    /**
     * The slope is fixed-point, scaled by 10000. For example, (0,0) to (4,2) gives 2 * 10000 / 4 =
     * 5000. Equal x values make the integer division throw.
     */
    public int slope(int x1, int y1, int x2, int y2) {
        return (y2 - y1) * 10000 / (x2 - x1);
    }

    /**
     * Takes the slope in the same 10000 scale. For example, point (4,2) with slope 5000 gives 2 -
     * 4 * 5000 / 10000 = 0.
     */
    public int yIntercept(int x, int slopeValue, int y) {
        return y - x * slopeValue / 10000;
    }

    /**
     * Both x edges count as inside, but the bottom y edge does not. For example, with x 0 and
     * width 10, pointX 10 is inside; with y 0 and height 10, pointY 10 is outside.
     */
    public boolean rectContains(int x, int y, int width, int height, int pointX, int pointY) {
        return pointX >= x && pointX <= x + width && pointY >= y && pointY < y + height;
    }

    /**
     * Compares the gap from a to b on each axis with a limit chosen by direction. reachRight is
     * used when b is right of or level with a, and reachLeft otherwise. reachDown is used when b
     * is below or level with a, and reachUp otherwise. For example, a at (10,10), b at (4,20),
     * reachLeft 6 and reachDown 10 give true.
     */
    public boolean rectsOverlap(int ax, int ay, int reachRight, int reachDown, int bx, int by, int reachLeft, int reachUp) {
        if (ax <= bx) {
            if (bx - ax <= reachRight) {
                if (ay <= by) {
                    if (by - ay <= reachDown) {
                        return true;
                    }
                } else if (ay - by <= reachUp) {
                    return true;
                }
            }
        } else if (ax - bx <= reachLeft) {
            if (ay <= by) {
                if (by - ay <= reachDown) {
                    return true;
                }
            } else if (ay - by <= reachUp) {
                return true;
            }
        }

        return false;
    }

    /**
     * A bound of zero or less gives 0. Otherwise the remainder is made non-negative, giving
     * 0..bound-1. For example, a draw of -17 with bound 5 gives -2, then 2.
     */
    public int randomBelow(int bound) {
        int value = 0;
        GameRandom random = new GameRandom();
        if (bound <= 0) {
            value = 0;
        } else {
            value = random.nextInt() % bound;
        }

        if (value < 0) {
            value *= -1;
        }

        return value;
    }

    /**
     * True while any health or lives remain. tryStartRound uses this to tell a win from a loss.
     */
    public boolean hasAmmo() {
        return this.display.player.health > 0 || this.display.player.lives > 0;
    }

    public void tryStartRound() {
        // Runs when the round is flagged over, or when the player is out of lives and health and
        // the turret unit has reached state 7.
        if (this.display.roundEnded || this.display.player.lives == 0 && this.display.player.health == 0 && this.gameState.units[0][10] == 7) {
            if (this.display.vibrating) {
                this.display.vibrating = false;
                this.display.vibrator.vibrate(0);
            }

            this.display.sound.stop();
            if (this.hasAmmo()) {
                this.display.sound.load(2, this.display.level);
            }

            this.gameState.powerUpActive = false;
            this.gameState.powerUpReady = false;
            // The turret unit goes back to state 0 and action 1 in both outcomes, before the
            // branch.
            this.gameState.units[0][10] = 0;
            this.gameState.unitMaps[0].setAction(1);
            if (this.hasAmmo()) {
                // A win records the round, saves stats, moves to the next level and shows the
                // subState 3 panel with the earned score as the round score. A loss saves stats
                // and shows the subState 4 panel. Both restart typing and scrolling from zero.
                this.display.player.finishRound(true);
                this.display.player.saveStats();
                this.display.player.nextLevel();
                this.display.nextScreen = 10;
                this.display.subState = 3;
                this.display.requestScreen(10);
                this.visibleChars = 0;
                this.display.player.roundScore = this.display.player.earnedScore;
                this.display.frameCount = 0;
                this.display.scrollLine = 0;
                this.display.hud.resetScroll();
                this.display.refresh();
            } else {
                this.display.player.finishRound(false);
                this.display.player.saveStats();
                this.display.nextScreen = 10;
                this.display.subState = 4;
                this.display.requestScreen(10);
                this.visibleChars = 0;
                this.display.frameCount = 0;
                this.display.scrollLine = 0;
                this.display.hud.resetScroll();
                this.display.refresh();
            }
        }
    }

    /**
     * Puts the turret unit back at x 0 and turretY. Zeroing its timer row makes the next
     * updateTimer(0) call only record the time, without reporting a tick.
     */
    public void resetTurretState() {
        this.gameState.units[0][10] = 0;
        this.gameState.unitMaps[0].setAction(1);
        // The rectangle read here is not stored.
        this.gameState.laneScreen.readRect(this.gameState.unitLayers[0], 7, 0);
        TileMap turretMap = this.gameState.unitMaps[0];
        GameState state = this.gameState;
        turretMap.setX(0);
        this.gameState.unitMaps[0].setY(this.gameState.turretY);
        this.gameState.laneScreen.tickTimers[0][0] = 0L;
        this.gameState.laneScreen.tickTimers[0][1] = 0L;
        this.gameState.laneScreen.tickTimers[0][2] = 0L;
        this.gameState.laneScreen.tickTimers[0][3] = 0L;
    }

    /**
     * Trades one life for a full health of 200, which matches the scale used by the health bar in
     * paintStats.
     */
    public void consumeAmmoBurst() {
        this.display.player.lives = this.display.player.lives - 1;
        this.display.player.health = 200;
    }

    /**
     * Tests each corner of the rectangle against a circle centred at the screen's bottom-left
     * corner (0, screenHeight). It returns true as soon as one corner is within radius. For
     * example, on a 320-high screen, a rectangle at (30,280) sized 10 with radius 50 has its first
     * corner at 900 + 1600 = 2500, within 2500.
     */
    public boolean inCircleOrCorners(int x, int y, int width, int height, int radius) {
        int distanceSquared = x * x + (y - this.display.screenHeight) * (y - this.display.screenHeight);
        int radiusSquared = radius * radius;
        if (distanceSquared <= radiusSquared) {
            return true;
        } else {
            distanceSquared = (x + width) * (x + width) + (y - this.display.screenHeight) * (y - this.display.screenHeight);
            if (distanceSquared <= radiusSquared) {
                return true;
            } else {
                distanceSquared = x * x + (y + height - this.display.screenHeight) * (y + height - this.display.screenHeight);
                if (distanceSquared <= radiusSquared) {
                    return true;
                } else {
                    distanceSquared = (x + width) * (x + width) + (y + height - this.display.screenHeight) * (y + height - this.display.screenHeight);
                    if (distanceSquared <= radiusSquared) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    public int randomInRange(int min, int max) {
        int value = 0;
        GameRandom random = new GameRandom();
        // Equal bounds return min without drawing, so nextInt is never given a zero span.
        if (max != min) {
            value = random.nextInt(max - min) + min;
        } else {
            value = min;
        }

        return value;
    }

    /**
     * Damage is UNIT_STATS[unitType][1]. The shield takes it first, and any overflow goes into
     * health, clamped at 0. With no shield left before the hit, the damage comes off health while
     * health is positive.
     */
    public void applyDamage(int unitType) {
        if (this.display.player.shield > 0) {
            this.display.player.shield = this.display.player.shield - UNIT_STATS[unitType][1];
            if (this.display.player.shield < 0) {
                this.display.player.health = this.display.player.health + this.display.player.shield;
                this.display.player.shield = 0;
                if (this.display.player.health < 0) {
                    this.display.player.health = 0;
                }
            }
        }

        else if (this.display.player.shield == 0 && this.display.player.health > 0) {
            this.display.player.health = this.display.player.health - UNIT_STATS[unitType][1];
            if (this.display.player.health < 0) {
                this.display.player.health = 0;
            }
        }

    }

    /**
     * Picks a type number for kind 0 or 1, then returns the index of the entry of that number
     * among the UNIT_KINDS entries of the same kind. If none match, it returns 0, and an index of
     * 1 is also changed to 0.
     */
    public int pickRandomType(int kind) {
        int picked = 0;
        int matches = 0;
        int wanted = 0;
        int index = 0;

        switch (kind) {
            case 0:
                if (this.gameState.totalGroundUnitEnemy > 1) {
                    // A ground pick is 1..totalGroundUnitEnemy. It repeats the last pick only when
                    // there is a single type, because a repeat is bumped up by one and wraps to 1.
                    // For example, with 3 types, a repeat of 3 becomes 1.
                    wanted = this.gameState.laneScreen.randomBelow(this.gameState.totalGroundUnitEnemy) + 1;
                    if (this.gameState.lastGroundType == wanted) {
                        ++wanted;
                        if (wanted > this.gameState.totalGroundUnitEnemy) {
                            wanted = 1;
                        }
                    }
                } else {
                    wanted = 1;
                }

                // Type 4 is drawn again from one fewer type while two or more heavy attackers are
                // counted. heavyGroundCount is refreshed by countGroundAttackers.
                if (wanted == 4 && this.gameState.heavyGroundCount >= 2) {
                    wanted = this.gameState.laneScreen.randomBelow(this.gameState.totalGroundUnitEnemy - 1) + 1;
                }

                this.gameState.lastGroundType = wanted;
                break;
            case 1:
                wanted = this.gameState.laneScreen.randomInRange(1, this.gameState.totalAirUnitEnemy) + 1;
                // For air, a repeat is bumped only when there are more than 2 types, and it wraps
                // to 2 rather than 1.
                if (this.gameState.totalAirUnitEnemy > 2 && this.gameState.lastAirType == wanted) {
                    ++wanted;
                    if (wanted > this.gameState.totalAirUnitEnemy) {
                        wanted = 2;
                    }
                }

                this.gameState.lastAirType = wanted;
        }

        // find the n-th unit type of the requested kind
        for (index = 0; index < UNIT_KINDS.length; ++index) {
            if (UNIT_KINDS[index] == kind) {
                ++matches;
                if (matches == wanted) {
                    picked = index;
                    break;
                }
            }
        }

        if (picked == 1) {
            picked = 0;
        }

        return picked;
    }

    /**
     * Time is added up per unit in column 1 against an interval of 200 ms for unit 0, or the unit
     * type's UNIT_STATS column 2. It reports at most one tick per call and keeps the overshoot.
     * For example, 100 ms stored plus 150 ms elapsed beats 200, leaving 50 and returning true.
     */
    public boolean updateTimer(int unit) {
        boolean elapsed = false;
        long interval = 0L;
        if (unit == 0) {
            interval = 200L;
        } else {
            interval = UNIT_STATS[this.gameState.units[unit][1]][2];
        }

        long now = System.currentTimeMillis();
        // The first call only stores a timestamp, because a zero timestamp means timing has not
        // started.
        if (this.tickTimers[unit][0] != 0L) {
            long delta = now - this.tickTimers[unit][0];
            this.tickTimers[unit][1] = this.tickTimers[unit][1] + delta;
            // Column 2 is a one-time carry added to the check and then cleared after each measured
            // call.
            if (this.tickTimers[unit][1] + this.tickTimers[unit][2] > interval) {
                this.tickTimers[unit][1] = this.tickTimers[unit][1] + this.tickTimers[unit][2] - interval;
                elapsed = true;
            }

            this.tickTimers[unit][0] = now;
            this.tickTimers[unit][2] = 0L;
        } else {
            this.tickTimers[unit][0] = now;
        }

        return elapsed;
    }

    /**
     * Collects live units (column 10 at most 6, skipping unit 0) as rows of unit index and column
     * 3 value. It splits them into kinds 2 and 4 versus kinds 1, 3 and 5, sorts each group
     * ascending by that value, and returns the first group followed by the second. Units of other
     * kinds are left out.
     */
    public int[][] buildSortedLists() {
        int groundCount = 0;
        int otherCount = 0;
        int groundIndex = 0;
        int otherIndex = 0;

        for (int unit = 1; unit < this.gameState.units.length; ++unit) {
            if (this.gameState.units[unit][10] <= 6) {
                if (this.gameState.units[unit][0] == 2 || this.gameState.units[unit][0] == 4) {
                    ++groundCount;
                }

                if (this.gameState.units[unit][0] == 3 || this.gameState.units[unit][0] == 5 || this.gameState.units[unit][0] == 1) {
                    ++otherCount;
                }
            }
        }

        int[][] ground = new int[groundCount][2];
        int[][] others = new int[otherCount][2];
        int[][] merged = new int[groundCount + otherCount][2];

        int pass;
        for (pass = 1; pass < this.gameState.units.length; ++pass) {
            if (this.gameState.units[pass][10] <= 6) {
                if (this.gameState.units[pass][0] == 2 || this.gameState.units[pass][0] == 4) {
                    ground[groundIndex][0] = pass;
                    ground[groundIndex][1] = this.gameState.units[pass][3];
                    ++groundIndex;
                }

                if (this.gameState.units[pass][0] == 3 || this.gameState.units[pass][0] == 5 || this.gameState.units[pass][0] == 1) {
                    others[otherIndex][0] = pass;
                    others[otherIndex][1] = this.gameState.units[pass][3];
                    ++otherIndex;
                }
            }
        }

        groundIndex = 0;
        otherIndex = 0;

        int pos;
        int swapId;
        int swapKey;
        // A bubble sort: each pass moves the largest remaining key to the end of the unsorted
        // part.
        for (pass = 0; pass < groundCount; ++pass) {
            for (pos = 1; pos < groundCount - pass; ++pos) {
                if (ground[pos - 1][1] > ground[pos][1]) {
                    swapId = ground[pos - 1][0];
                    swapKey = ground[pos - 1][1];
                    ground[pos - 1][0] = ground[pos][0];
                    ground[pos - 1][1] = ground[pos][1];
                    ground[pos][0] = swapId;
                    ground[pos][1] = swapKey;
                } else if (ground[pos - 1][1] == ground[pos][1] && this.gameState.units[ground[pos - 1][0]][20] > this.gameState.units[ground[pos][0]][20]) {
                    swapId = ground[pos - 1][0];
                    swapKey = ground[pos - 1][1];
                    ground[pos - 1][0] = ground[pos][0];
                    ground[pos - 1][1] = ground[pos][1];
                    ground[pos][0] = swapId;
                    ground[pos][1] = swapKey;
                }
            }
        }

        for (pass = 0; pass < otherCount; ++pass) {
            for (pos = 1; pos < otherCount - pass; ++pos) {
                if (others[pos - 1][1] > others[pos][1]) {
                    swapId = others[pos - 1][0];
                    swapKey = others[pos - 1][1];
                    others[pos - 1][0] = others[pos][0];
                    others[pos - 1][1] = others[pos][1];
                    others[pos][0] = swapId;
                    others[pos][1] = swapKey;
                } else if (others[pos - 1][1] == others[pos][1] && this.gameState.units[others[pos - 1][0]][20] > this.gameState.units[others[pos][0]][20]) {
                    swapId = others[pos - 1][0];
                    swapKey = others[pos - 1][1];
                    others[pos - 1][0] = others[pos][0];
                    others[pos - 1][1] = others[pos][1];
                    others[pos][0] = swapId;
                    others[pos][1] = swapKey;
                }
            }
        }

        for (pass = 0; pass < ground.length; ++pass) {
            for (pos = 0; pos < 2; ++pos) {
                merged[pass][pos] = ground[pass][pos];
            }
        }

        // otherIndex was reset to 0 above, so the second group is copied in order after the first.
        for (pass = ground.length; pass < others.length + ground.length; ++pass) {
            for (pos = 0; pos < 2; ++pos) {
                merged[pass][pos] = others[otherIndex][pos];
            }

            ++otherIndex;
        }

        return merged;
    }

    /**
     * The squared length is computed in int before the root, so 3 and 4 give 25.
     */
    public int distanceTo(int dx, int dy) {
        int squaredLength = dx * dx + dy * dy;
        return (int) MathUtil.sqrt(squaredLength);
    }

    /**
     * Types 0, 1 and 5 map to 0. Types 2, 3, 4, 6 and 8 map to 1. Type 7 and any other value give
     * -1.
     */
    public int typeCategory(int type) {
        int category = -1;
        switch (type) {
            case 0:
                category = 0;
                break;
            case 1:
                category = 0;
                break;
            case 2:
                category = 1;
                break;
            case 3:
                category = 1;
                break;
            case 4:
                category = 1;
                break;
            case 5:
                category = 0;
                break;
            case 6:
                category = 1;
                break;
            case 8:
                category = 1;
        }

        return category;
    }

    /**
     * Types 1 and 8 map to 2. Types 2, 3, 4 and 6 map to 0. Type 5 maps to 1. Types 0 and 7 and
     * any other value give -1.
     */
    public int typeCategoryAlt(int type) {
        int category = -1;
        switch (type) {
            case 0:
            default:
                break;
            case 1:
                category = 2;
                break;
            case 2:
                category = 0;
                break;
            case 3:
                category = 0;
                break;
            case 4:
                category = 0;
                break;
            case 5:
                category = 1;
                break;
            case 6:
                category = 0;
                break;
            case 7:
                break;
            case 8:
                category = 2;
        }

        return category;
    }

    public void layoutEnemyLanes(int turretWidth, int laneTop, int offsetBase, int offsetStep) {
        // fixedWidth is 10.48% of the screen width. For example, 240 gives 251520 / 10000 = 25.
        // With a 40-pixel turret the lane width is 240 - 40 - 25 - 35 = 140.
        this.fixedWidth = 1048 * this.display.screenWidth / 10000;
        byte gap = 35;
        int laneWidth = this.display.screenWidth - turretWidth - this.fixedWidth - gap;
        this.display.debugLog("enemiesLane.length::" + this.enemyLanes.length + "ingame.totalGroundUnitEnemy::" + this.gameState.totalGroundUnitEnemy + "turretWidth::" + turretWidth);

        // Each enemyLanes row gets a start x, a y measured up from the screen bottom, a width and
        // a fourth value of 50 or 25. Ground type counts other than 1 to 4 leave the rows
        // untouched.
        for (int lane = 0; lane < this.enemyLanes.length; ++lane) {
            switch (this.gameState.totalGroundUnitEnemy) {
                case 1:
                case 2:
                    this.enemyLanes[lane][0] = turretWidth + this.fixedWidth;
                    this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 50;
                    this.enemyLanes[lane][2] = laneWidth;
                    this.enemyLanes[lane][3] = 50;
                    break;
                case 3:
                    if (lane == 0) {
                        this.enemyLanes[lane][0] = turretWidth + this.fixedWidth;
                        this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 50;
                        this.enemyLanes[lane][2] = laneWidth;
                        this.enemyLanes[lane][3] = 50;
                    } else {
                        this.enemyLanes[lane][0] = turretWidth + this.fixedWidth;
                        this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 75;
                        this.enemyLanes[lane][2] = laneWidth;
                        this.enemyLanes[lane][3] = 50;
                    }
                    break;
                case 4:
                    // With four ground types, lane 0 is shortened by the tail cell width. Lane 2
                    // covers that tail plus the gap at the far end. Lane 1 sits 25 pixels higher
                    // with a fourth value of 25.
                    int tailWidth = this.gameState.unitLayers[7].getSprite(1).getCellWidth(0);
                    if (lane == 0) {
                        this.enemyLanes[lane][0] = turretWidth + this.fixedWidth;
                        this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 50;
                        this.enemyLanes[lane][2] = laneWidth - tailWidth;
                        this.enemyLanes[lane][3] = 50;
                    }

                    if (lane == 1) {
                        this.enemyLanes[lane][0] = turretWidth + this.fixedWidth;
                        this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 75;
                        this.enemyLanes[lane][2] = laneWidth;
                        this.enemyLanes[lane][3] = 25;
                    }

                    if (lane == 2) {
                        this.enemyLanes[lane][0] = turretWidth + this.fixedWidth + laneWidth - tailWidth - gap;
                        this.enemyLanes[lane][1] = this.display.screenHeight - this.display.hud.groundTiles.getSprite(2).height - 50;
                        this.enemyLanes[lane][2] = tailWidth + gap;
                        this.enemyLanes[lane][3] = 50;
                    }
            }
        }

        // Only two offsets are written. For example, base 10 and step 5 give 15 and 20.
        for (int slot = 0; slot < 2; ++slot) {
            this.laneOffsets[slot] = offsetBase + offsetStep + offsetStep * slot;
        }

    }

    /**
     * Counts kind 2 units with a state below 6, including unit 0. While doing so it recounts those
     * of type 6 into heavyGroundCount, which pickRandomType reads to limit type 4.
     */
    public int countGroundAttackers() {
        int count = 0;
        this.gameState.heavyGroundCount = 0;

        for (int unit = 0; unit < this.gameState.units.length; ++unit) {
            if (this.gameState.units[unit][0] == 2 && this.gameState.units[unit][10] < 6) {
                ++count;
                if (this.gameState.units[unit][1] == 6) {
                    ++this.gameState.heavyGroundCount;
                }
            }
        }

        return count;
    }

    /**
     * Gives a fresh array of seven zeros. The status bar sums it for its count readout.
     */
    public void resetLaneCounts() {
        this.laneCounts = new int[7];

        for (int lane = 0; lane < 7; ++lane) {
            this.laneCounts[lane] = 0;
        }

    }

    Tile[] tiles;
    TileMap mapLayer;
    TileLayer tileLayer;
    int originX;
    int originY;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int leftPad = 0;
    int rightPad = 0;
    int topPad = 0;
    /**
     * Rows filled by layoutEnemyLanes, four values per lane.
     */
    int[][] enemyLanes;
    int[] laneOffsets;
    /**
     * Per-unit rows: column 0 is the last timestamp, 1 is accumulated milliseconds, 2 is a carry
     * used once by updateTimer, and 3 receives a copy of column 2 when leaving the screen.
     */
    long[][] tickTimers;
    int[] laneCounts;
    int[][] spareTable;
    final GameState gameState;
    final GameCanvas display;
    int shotCount = 0;
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    /**
     * Rebuilt on every paintTextBox call to hold the revealed prefix of the message.
     */
    StringBuffer textBuffer;
    StringBuffer hintBuffer;
    /**
     * Number of message characters shown so far. It grows by one per paintTextBox call and is
     * reset to 0 whenever a new panel starts.
     */
    int visibleChars = 0;
    boolean isAnimating = true;
    boolean waitingForInput = false;
    int counter = 0;
    /**
     * Set once the whole message is visible. It is cleared on every panel change.
     */
    boolean textFullyShown;
    int fixedWidth = 0;

    /**
     * Only the two text buffers are created here. enemyLanes, laneOffsets and tickTimers are not
     * allocated in this class, so they must be assigned before the methods that index them run.
     */
    LaneDefenseScreen(GameCanvas display, GameState gameState) {
        this.display = display;
        this.gameState = gameState;
        this.textBuffer = new StringBuffer();
        this.hintBuffer = new StringBuffer();
    }

}
