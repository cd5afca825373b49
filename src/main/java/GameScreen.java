import javax.microedition.lcdui.Graphics;

public class GameScreen
implements ConfigTable, TextConstants {
    public Sprite[] gaugeImages;
    public AnimationSheet gaugeSprite;
    public Layer gaugeLayer;
    public Sprite[] borderTiles;
    public Layer menuLayer;
    public AnimationSheet bgSprite;
    public Sprite[] stripTiles;
    public Layer stripLayer;
    public AnimationSheet stripSprite;
    public int arrowHeight;
    public int arrowWidth;
    public int leftButtonIndex = -1;
    public int rightButtonIndex = -1;
    public int loadTick = 0;
    // 3 while the gauge slides in, 4 while its animation runs, 0 afterwards
    public int gaugeState = 0;
    public int gaugeX = 0;
    public int gaugeY = 0;
    public int gaugeTargetX = 0;
    public int markerX = 0;
    public int markerY = 0;
    public int markerStep = 0;
    public int optionsReturnIndex;
    public int selectReturnIndex;
    public int scoresReturnIndex;
    public int lastScene = 1;
    public int scrollLine;
    public int visibleLines;
    public int scoreColumnX;
    public int nameColumnX;
    public boolean hasScores;
    public int selectMenuIndex = 0;
    public MainGameCanvas gameScreen;
    public SaveStore gameScreenLoader;
    public int panelY = 0;
    public int panelHeight = 0;
    public int auxValue = 0;
    public int auxOffset = 0;
    public int auxCount = 0;
    public int auxIndex = 0;
    public String auxText;
    public int auxState = 0;
    public boolean auxFlag = false;
    public int listLeft = 0;
    public int listTop = 0;
    public int listWidth = 0;
    public int listHeight = 0;
    public boolean scrollable = false;
    public int separatorX = 0;
    public int headerY = 0;
    public int rowY = 0;
    public int maxScroll = 0;
    public boolean musicStopped = false;
    public int scoresMenuIndex = 0;
    public boolean highlight;
    public TextInputScreen messageBox;

    public GameScreen(MainGameCanvas mainGameCanvas) {
        this.gameScreen = mainGameCanvas;
        this.gameScreenLoader = new SaveStore(this.gameScreen, this);
        this.messageBox = new TextInputScreen(this.gameScreen, this.gameScreen.recordStore);
    }

    // The keypad screens handle their keys in their paint methods, so these have nothing to do.
    public void updateState11() {
    }

    public void updateState17() {
    }

    public void updateState18() {
    }

    public void updateState19() {
    }

    public void initResources() {
        this.gaugeImages = ResourceLoader.loadSheet(6145).getSprites();
        this.gaugeSprite = ResourceLoader.loadAnimationSheet(6144);
        ResourceLoader.release();
        this.gaugeSprite.setTextures(this.gaugeImages);
        this.gaugeLayer = new Layer();
        this.initGauge();
    }

    public void initGauge() {
        this.gaugeLayer.setSheet(this.gaugeSprite);
        this.gaugeLayer.setAnimation(0);
        int n = this.gameScreen.screenWidth * 80 / 100;
        this.gaugeX = 0;
        this.gaugeY = this.gameScreen.screenHeight * 90 / 100;
        this.gaugeLayer.setX(this.gaugeX);
        this.gaugeLayer.setY(this.gaugeY);
        // With n at 80% of the width, the gauge stops at x = 20% of the screen width; on a
        // 240-wide screen it stops at x 48.
        this.gaugeTargetX = this.gameScreen.screenWidth - n;
        // State 3 starts the slide-in that updateGauge moves forward each frame.
        this.gaugeState = 3;
        Rect[] frame2Array = Rect.create(null, 5);
        this.gaugeSprite.collectParts(8, 0, frame2Array, 0);
        // The marker starts at the centre of the first part collected from sprite frame 8,
        // measured from where the gauge will stop (gaugeTargetX), not from where it starts (x 0).
        this.markerX = this.gaugeTargetX + frame2Array[0].x + (frame2Array[0].width >> 1);
        this.markerY = this.gaugeY + frame2Array[0].y + (frame2Array[0].height >> 1);
    }

    public void initLayout() {
        this.borderTiles = ResourceLoader.loadSprites(7169);
        this.bgSprite = ResourceLoader.loadAnimationSheet(7168);
        ResourceLoader.release();
        this.bgSprite.setTextures(this.borderTiles);
        this.menuLayer = new Layer();
        this.menuLayer.setSheet(this.bgSprite);
        short s = this.gameScreen.titlePage.titleSheet.getFrame(0).y;
        short s2 = this.gameScreen.titlePage.titleSheet.getFrame(0).height;
        int n = 10;
        // The bottom reserve is 1.5 times the height of strip tile 1, which leaves room for the
        // soft-key strip.
        int n2 = this.stripTiles[1].height + (this.stripTiles[1].height >> 1);
        // panelY sits below the title bar, a 10-pixel gap and the top border (frame 8). Example:
        // title y 0, height 30 and border 6 give panelY = 46.
        this.panelY = s + s2 + n + this.bgSprite.getFrame(8).height;
        // panelHeight is what remains after the top items, the strip reserve and the bottom border
        // (frame 10). It can become negative on very short screens.
        this.panelHeight = this.gameScreen.screenHeight - s - s2 - n - n2 - this.bgSprite.getFrame(8).height - this.bgSprite.getFrame(10).height;
    }

    public void initStrip() {
        this.stripTiles = ResourceLoader.loadSprites(15361);
        this.stripSprite = ResourceLoader.loadAnimationSheet(15360);
        ResourceLoader.release();
        this.stripSprite.setTextures(this.stripTiles);
        Frame frame = this.stripSprite.getFrame(2);
        this.arrowWidth = frame.width + 2;
        this.arrowHeight = frame.height + 2;
        this.stripLayer = new Layer();
        this.stripLayer.setSheet(this.stripSprite);
    }

    /**
     * Returns text 51 with its first '#' replaced by appVersion. The text must contain '#':
     * otherwise indexOf returns -1 and substring(0, -1) throws.
     */
    public String showTextLine() {
        String string = this.gameScreen.strings.getText(51);
        int index = string.indexOf("#");
        return string.substring(0, index) + this.gameScreen.appVersion + string.substring(index + 1, string.length());
    }

    /**
     * Clears the HUD text buffer, then shows the message that belongs to currentScene. Callers
     * must set currentScene before calling. Scenes with no case here show nothing.
     */
    public void drawStateText() {
        this.gameScreen.levelDirector.mathHelper.hintText.setLength(0);
        switch (this.gameScreen.currentScene) {
            case 3: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(19), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 7: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                this.gameScreen.showMessageAndWait(this.showTextLine(), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 9: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 17);
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(71), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 10: {
                // In scene 10, the HUD buffers are filled as well as the message shown.
                // playPhase 2 has no case, so it only gets a cleared buffer.
                switch (this.gameScreen.playPhase) {
                    case 0: {
                        this.gameScreen.levelDirector.mathHelper.hintText.insert(0, this.gameScreen.strings.getText(49));
                        int n = this.gameScreen.percentOf(this.gameScreen.levelDirector.mathHelper.panelWidth, 34);
                        this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(49), this.gameScreen.levelDirector.mathHelper.panelWidth - (n >> 1), this.gameScreen.fontLoader.textFont);
                        this.gameScreen.levelDirector.mathHelper.typedText.insert(0, this.gameScreenLoader.formatScore());
                        break;
                    }
                    case 1: {
                        // The level text id is 35 plus savedLevel, so the level texts must sit in
                        // order from id 35.
                        this.gameScreen.levelDirector.mathHelper.hintText.insert(0, this.gameScreen.strings.getText(35 + this.gameScreen.savedLevel));
                        int n = this.gameScreen.percentOf(this.gameScreen.levelDirector.mathHelper.panelWidth, 34);
                        this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(35 + this.gameScreen.savedLevel), this.gameScreen.levelDirector.mathHelper.panelWidth - (n >> 1), this.gameScreen.fontLoader.textFont);
                        this.gameScreen.levelDirector.mathHelper.typedText.insert(0, this.gameScreenLoader.formatScore());
                        break;
                    }
                    case 3: {
                        this.gameScreen.levelDirector.mathHelper.hintText.insert(0, this.gameScreen.strings.getText(66));
                        int n = this.gameScreen.percentOf(this.gameScreen.levelDirector.mathHelper.panelWidth, 34);
                        this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(66), this.gameScreen.levelDirector.mathHelper.panelWidth - (n >> 1), this.gameScreen.fontLoader.textFont);
                        this.gameScreen.levelDirector.mathHelper.typedText.insert(0, this.gameScreenLoader.formatScore());
                        break;
                    }
                    case 4: {
                        this.gameScreen.levelDirector.mathHelper.hintText.insert(0, this.gameScreen.strings.getText(30));
                        int n = this.gameScreen.percentOf(this.gameScreen.levelDirector.mathHelper.panelWidth, 34);
                        this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(30), this.gameScreen.levelDirector.mathHelper.panelWidth - (n >> 1), this.gameScreen.fontLoader.textFont);
                        this.gameScreen.levelDirector.mathHelper.typedText.insert(0, this.gameScreenLoader.formatScore());
                        break;
                    }
                }
                break;
            }
            case 11: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(33), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 18: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                // The dialog text id is 53 plus dialogId; setDialog is called before this
                // scene is entered.
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(53 + this.gameScreen.dialogId), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 20: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                // requestType 0 picks text 93 and any other value picks 94, matching the submit
                // and board requests in drawResultScreen.
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(this.gameScreen.requestType == 0 ? 93 : 94), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 22: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                // resultTextId holds a text id here (75, 76 or 77), set from the server reply in
                // drawResultScreen.
                this.gameScreen.showMessageAndWait(this.gameScreen.strings.getText(this.gameScreen.resultTextId), this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
            case 23: {
                int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
                this.gameScreen.showMessageAndWait(this.gameScreen.startNoteText, this.gameScreen.screenWidth - n, this.gameScreen.fontLoader.textFont);
                break;
            }
        }
    }

    /**
     * Draws each soft-key label that is not -1. When motoKeysEnabled, the two positions are
     * swapped (except in scene 10 with playPhase 2) and frames 8 further on are used.
     */
    public void drawOverlay(Graphics graphics) {
        int n = 0;
        int n2 = this.gameScreen.screenHeight;
        int n3 = this.gameScreen.screenWidth;
        int n4 = this.gameScreen.screenHeight;
        int n5 = this.leftButtonIndex;
        int n6 = this.rightButtonIndex;
        if (this.gameScreen.motoKeysEnabled) {
            // Only the position values are swapped; the left key keeps frame n5 and the right key
            // keeps frame n6.
            if (this.gameScreen.currentScene != 10 || this.gameScreen.playPhase != 2) {
                n3 = 0;
                n4 = this.gameScreen.screenHeight;
                n = this.gameScreen.screenWidth;
                n2 = this.gameScreen.screenHeight;
            }
            if (this.leftButtonIndex != -1) {
                n5 += 8;
            }
            if (this.rightButtonIndex != -1) {
                n6 += 8;
            }
        }
        if (this.leftButtonIndex != -1) {
            this.stripSprite.draw(graphics, n5, n, n2, 0);
        }
        if (this.rightButtonIndex != -1) {
            this.stripSprite.draw(graphics, n6, n3, n4, 0);
        }
    }

    public void updateGauge() {
        if (this.gaugeState == 3) {
            this.gaugeX += 5;
            this.gaugeLayer.setX(this.gaugeX);
            // The gauge moves 5 pixels per frame and may overshoot, so it is snapped back to
            // gaugeTargetX before state 4 starts. Without the snap the layer would rest up to 4
            // pixels past the target.
            if (this.gaugeX > this.gaugeTargetX) {
                this.gaugeLayer.setAnimation(1);
                this.gaugeX = this.gaugeTargetX;
                this.gaugeLayer.setX(this.gaugeX);
                this.gaugeState = 4;
                int n = this.gameScreen.screenWidth * 60 / 100;
                // The marker step is half the distance left to cover, divided by the ticks left
                // before tick 21. Example: on a 240-wide screen n is 144; with markerX 58 and
                // loadTick 5 this gives (144 - (58 - 96)) >> 1 = 91, and 91 / 16 = 5 pixels per
                // frame.
                this.markerStep = (n - (this.markerX - (this.gameScreen.screenWidth - n)) >> 1) / (21 - this.loadTick);
            }
        } else if (this.gaugeState == 4 || this.gaugeState == 0) {
            this.markerX += this.markerStep;
        }
    }

    public void drawGauge(Graphics graphics) {
        // State 4 ends only once the layer reports its animation is over. After that the layer
        // goes to state 2 and the marker keeps moving in state 0.
        if (!this.gaugeLayer.nextFrame(this.gameScreen.frameDelta) && this.gaugeState == 4) {
            this.gaugeLayer.setAnimation(2);
            this.gaugeLayer.setX(this.gaugeX);
            this.gaugeState = 0;
        }
        this.gaugeLayer.draw(graphics);
        // The marker is hidden during the slide-in (state 3), because markerX was computed for the
        // final gauge position, not the moving one.
        if (this.gaugeState != 3) {
            this.gaugeSprite.draw(graphics, 10, this.markerX, this.markerY, 0);
        }
        int n = this.gameScreen.screenWidth * 80 / 100;
        int n2 = this.loadTick * n / 40;
        // The gauge line spans the middle 80% of the screen width at 90% of its height; on a
        // 240-pixel-wide screen it runs from x 24 to x 216.
        graphics.setColor(0xFF0000);
        graphics.drawLine(this.gameScreen.screenWidth - n >> 1, this.gameScreen.screenHeight * 90 / 100, (this.gameScreen.screenWidth - n >> 1) + n, this.gameScreen.screenHeight * 90 / 100);
        // updateGauge runs after painting, so each frame shows the position from the previous
        // update.
        this.updateGauge();
    }

    /**
     * Runs one intro step per frame, keyed on loadTick. Audio is primed at 19 and 21, the level
     * background is loaded at 21, stage levels advance on ticks 22 to 34, the stage is set up at 37 and the HUD
     * at 38. After tick 40 the counter returns to 0 and scene 10 begins.
     */
    public void runIntro(Graphics graphics) {
        this.gameScreen.paintBackdrop(graphics, 0);
        this.drawGauge(graphics);
        this.loadTick = this.loadTick + 1;
        // Each track is started, then stopped, then paused right away. This sequence is kept as is
        // for tracks 2 and 0.
        if (this.loadTick == 19) {
            this.gameScreen.audioPlayer.levelMusic(2, this.gameScreen.savedLevel);
            this.gameScreen.audioPlayer.winJingle(2);
            this.gameScreen.audioPlayer.loseJingle(2);
        }
        if (this.loadTick == 21) {
            this.gameScreen.audioPlayer.levelMusic(0, this.gameScreen.savedLevel);
            this.gameScreen.audioPlayer.winJingle(0);
            this.gameScreen.audioPlayer.loseJingle(0);
            this.gameScreen.loadLevelBackground();
        } else if (this.loadTick >= 22 && this.loadTick <= 34) {
            this.gameScreen.levelDirector.advanceLevel(this.loadTick);
        } else if (this.loadTick == 37) {
            this.gameScreen.levelDirector.initialize();
            this.gameScreen.levelDirector.resetLaneCounts();
            this.gameScreen.levelDirector.initLanes();
        } else if (this.loadTick == 38) {
            this.gameScreen.levelDirector.mathHelper.load();
        } else if (this.loadTick > 40) {
            this.loadTick = 0;
            this.gameScreen.currentScene = 10;
            this.gameScreen.levelDirector.mathHelper.charsShown = 0;
            this.gameScreen.scrollOffset = 0;
            this.gameScreen.levelDirector.mathHelper.textComplete = false;
            // drawStateText switches on currentScene, so scene 10 must be set before this call.
            this.drawStateText();
            this.gameScreen.configureSoftKeys();
        }
        // Input is cleared every frame, so key presses made during the intro are dropped.
        this.gameScreen.clearInput(5);
    }

    /**
     * Draws a bordered box at (n, n2), n3 wide and n4 high. The fill comes first, then the edges,
     * then the corners, so the corners are painted on top of the edge tiles.
     */
    public void drawFrame(Graphics graphics, int n, int n2, int n3, int n4) {
        // One extra tile covers the leftover part of the division; the clip set for each pass
        // trims the overflow.
        int n5 = n4 / this.borderTiles[10].height + 1;
        int n6 = n3 / this.borderTiles[8].width + 1;
        graphics.setClip(n + this.borderTiles[10].width, n2 + this.borderTiles[8].height, n3 - (this.borderTiles[10].width << 1), n4 - (this.borderTiles[8].height << 1));
        this.bgSprite.getFrame(16).paintTransformed(graphics, n, n2, 0);
        // The clip keeps the side tiles clear of the corner areas at the top and bottom.
        graphics.setClip(n, n2 + this.borderTiles[7].height, n3, n4 - (this.borderTiles[7].height << 1));
        int n7 = 0;
        while (n7 < n5) {
            this.borderTiles[10].paintTransformed(graphics, n, n2 + this.borderTiles[7].height + n7 * this.borderTiles[10].height, 0);
            this.borderTiles[11].paintTransformed(graphics, n + n3, n2 + this.borderTiles[9].height + n7 * this.borderTiles[11].height, 0);
            ++n7;
        }
        graphics.setClip(n + this.borderTiles[7].width, n2, n3 - (this.borderTiles[7].width << 1), n4);
        n7 = 0;
        while (n7 < n6) {
            this.borderTiles[8].paintTransformed(graphics, n + n7 * this.borderTiles[8].width + this.borderTiles[7].width, n2, 0);
            this.borderTiles[13].paintTransformed(graphics, n + this.borderTiles[9].width + n7 * this.borderTiles[13].width, n2 + n4, 0);
            ++n7;
        }
        graphics.setClip(n, n2, n3, n4);
        this.borderTiles[7].paintTransformed(graphics, n, n2, 0);
        this.borderTiles[9].paintTransformed(graphics, n + n3, n2, 0);
        this.borderTiles[12].paintTransformed(graphics, n, n2 + n4, 0);
        this.borderTiles[14].paintTransformed(graphics, n + n3, n2 + n4, 0);
        // The clip is reset to the full screen so later drawing is not cut off.
        graphics.setClip(0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight);
    }

    public void drawPanel(Graphics graphics, int n, int n2, int n3, int n4) {
        short s = this.gameScreen.titlePage.titleSheet.getFrame(0).y;
        short s2 = this.gameScreen.titlePage.titleSheet.getFrame(0).height;
        int n5 = 10;
        int n6 = this.stripTiles[1].height + (this.stripTiles[1].height >> 1);
        // The frame keeps a 10% margin on each side: n7 is half of 20% of the width.
        int n7 = this.gameScreen.percentOf(this.gameScreen.screenWidth, 20) >> 1;
        int n8 = this.gameScreen.screenWidth - (n7 << 1);
        // The frame height uses the same top and bottom reserves as initLayout, but not the border
        // heights.
        int n9 = this.gameScreen.screenHeight - s - s2 - n5 - n6;
        // The two tiles are placed 20 pixels on each side of the screen centre, halfway down the
        // 10-pixel gap.
        this.borderTiles[19].paintTransformed(graphics, (this.gameScreen.screenWidth >> 1) - 20, s + s2 + (n5 >> 1), 0);
        this.borderTiles[20].paintTransformed(graphics, (this.gameScreen.screenWidth >> 1) + 20, s + s2 + (n5 >> 1), 0);
        this.gameScreen.titlePage.titleSheet.draw(graphics, 0, this.gameScreen.screenWidth >> 1, 0, 0);
        this.drawFrame(graphics, n7, s + s2 + n5, n8, n9);
        graphics.setClip(0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight);
    }

    /**
     * Loading steps run in tick order, not in source order: 15 helper, 20 title bar, 21 layout, 22
     * audio and preload, 30 HUD. initLayout at 21 reads titlePage and stripTiles, so the title bar
     * reset at 20 and initStrip must come first.
     */
    public void runLoading(Graphics graphics) {
        this.gameScreen.paintBackdrop(graphics, 0);
        this.drawGauge(graphics);
        this.loadTick = this.loadTick + 1;
        if (this.loadTick == 22) {
            this.gameScreen.audioPlayer.reset();
            if (this.gameScreen.zapakLogoEnabled) {
                this.gameScreen.logoScreen.load();
            }
        } else if (this.loadTick == 15) {
            this.gameScreen.menuView.load();
        } else if (this.loadTick == 20) {
            this.gameScreen.titlePage.load();
        } else if (this.loadTick == 21) {
            this.initLayout();
        } else if (this.loadTick == 30) {
            this.gameScreen.levelDirector.mathHelper.load();
        } else if (this.loadTick > 40) {
            this.loadTick = 0;
            // previousScene keeps the loading scene, so later screens that return to previousScene
            // come back here.
            this.gameScreen.previousScene = this.gameScreen.currentScene;
            // The start note takes priority over the helper list, and the helper list takes
            // priority over the main menu.
            if (this.gameScreen.startNoteEnabled) {
                this.gameScreen.currentScene = 23;
                this.drawStateText();
            } else if (this.gameScreen.menuView.hasItems()) {
                this.gameScreen.currentScene = 21;
            } else {
                this.gameScreen.showFirstScreen();
            }
            this.gameScreen.configureSoftKeys();
        }
    }

    public void drawMenuPanel(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, false, null, true);
        this.handleExitToMenu();
    }

    public void drawMainMenu(Graphics graphics) {
        // Music that pauseMusic stopped is resumed with effect 1 only after the player reports
        // playing again. The flag is cleared first, so this happens only once.
        if (this.musicStopped && this.gameScreen.audioPlayer.isEnabled()) {
            this.musicStopped = false;
            this.gameScreen.audioPlayer.menuMusic(1);
        }
        this.gameScreen.paintBackground(graphics);
        this.gameScreen.paintTitle(graphics);
        // The range is set only when the scene changes, so the cursor keeps its position from
        // frame to frame.
        if (this.lastScene != this.gameScreen.currentScene) {
            this.gameScreen.menuView.setRange(2, 7);
            this.lastScene = this.gameScreen.currentScene;
        }
        this.gameScreen.menuView.drawMenu(graphics);
        this.handleMainNav();
    }

    public void drawSelectMenu(Graphics graphics) {
        this.gameScreen.paintBackground(graphics);
        this.gameScreen.paintTitle(graphics);
        if (this.lastScene != this.gameScreen.currentScene) {
            this.gameScreen.menuView.setRange(80, 86);
            // The select menu reopens on the entry chosen last time.
            this.gameScreen.menuView.menuIndex = this.selectMenuIndex;
            this.lastScene = this.gameScreen.currentScene;
        }
        this.gameScreen.menuView.drawMenu(graphics);
        this.handleSelectNav();
    }

    public void drawResultMenu(Graphics graphics) {
        this.gameScreen.paintBackground(graphics);
        this.gameScreen.paintTitle(graphics);
        // Unlike the other menus, this one resets its range every frame.
        this.lastScene = this.gameScreen.currentScene;
        this.gameScreen.menuView.setRange(9, 12);
        this.gameScreen.menuView.drawMenu(graphics);
        this.handleRecordNav();
    }

    public void drawOptionsMenu(Graphics graphics) {
        this.gameScreen.paintBackground(graphics);
        this.gameScreen.paintTitle(graphics);
        if (this.lastScene != this.gameScreen.currentScene) {
            this.gameScreen.menuView.setRange(62, 63);
            this.lastScene = this.gameScreen.currentScene;
        }
        this.gameScreen.menuView.drawMenu(graphics);
        this.handleScoresNav();
    }

    public void drawInfoMenu(Graphics graphics) {
        this.gameScreen.paintBackground(graphics);
        this.gameScreen.paintTitle(graphics);
        this.gameScreen.menuView.setRange(13, 18);
        this.lastScene = this.gameScreen.currentScene;
        this.gameScreen.menuView.drawMenu(graphics);
        this.handleExtraNav();
    }

    public void drawHelpScreen(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, true, this.gameScreen.strings.getText(52), true);
        this.handleDialogChoice();
    }

    public void drawWarningScreen(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, true, this.gameScreen.strings.getText(50), true);
        this.handleBackTransition();
    }

    public void drawConfirmScreen(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, true, this.gameScreen.strings.getText(52), true);
        this.handleDetailScroll();
    }

    public void showText(String string) {
        this.layoutText(string);
    }

    public void drawPageScreen(Graphics graphics) {
        this.drawTextPage(graphics);
    }

    /**
     * The scroll position stays between 0 and names.length - visibleLines. With 12 names and 8
     * visible lines, scrollLine runs from 0 to 4.
     */
    public void handleScrollInput() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            // The back key returns to scene 2 with the cursor on the entry that opened the scores.
            this.gameScreen.menuView.menuIndex = this.scoresMenuIndex;
            this.gameScreen.currentScene = 2;
            this.gameScreen.configureSoftKeys();
            this.gameScreen.clearInput(17);
        } else if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            if (this.scrollLine > 0) {
                --this.scrollLine;
            }
            this.gameScreen.clearInput(17);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            // names must not be null here; only lines that have scores reach this path.
            if (this.scrollLine < this.gameScreen.savedGameData.names.length - this.visibleLines) {
                ++this.scrollLine;
            }
            this.gameScreen.clearInput(17);
        }
    }

    /**
     * Sets the list geometry, then reads the record. The string "NULL" stands for an empty slot,
     * so null and "NULL" both mean there are no scores.
     */
    public void layoutText(String string) {
        this.listWidth = this.gameScreen.screenWidth * 80 / 100;
        this.listLeft = this.gameScreen.screenWidth - this.listWidth >> 1;
        short s = this.gameScreen.titlePage.titleSheet.getFrame(0).height;
        this.listTop = this.gameScreen.titlePage.titleSheet.getFrame(0).y + s + 10;
        this.listHeight = this.gameScreen.screenHeight - this.listTop - (this.arrowHeight << 1) - this.borderTiles[13].height;
        // The first line count uses two line heights per row minus 5; prepareTextPage later works
        // it out again each frame.
        this.visibleLines = this.listHeight / (this.gameScreen.fontLoader.textFont.getLineHeight() + this.gameScreen.fontLoader.textFont.getLineHeight()) - 5;
        this.scrollLine = 0;
        if (string != null && !string.equals("NULL")) {
            this.gameScreen.savedGameData.parseRecord(string);
            this.hasScores = true;
        } else {
            this.hasScores = false;
        }
        // scrollable and maxScroll are set only here, so they keep their old values when the list
        // fits.
        if (this.gameScreen.savedGameData.names != null && this.visibleLines < this.gameScreen.savedGameData.names.length) {
            this.scrollable = true;
            this.maxScroll = this.gameScreen.savedGameData.names.length - this.visibleLines;
        }
    }

    /**
     * Rebuilt every frame: the column positions, and a visible line count shrunk by the border
     * height when the list fills the panel.
     */
    public void prepareTextPage(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        this.drawPanel(graphics, 0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight);
        this.nameColumnX = this.listLeft + (this.listWidth >> 2);
        // The score column mirrors the name column around the screen centre, one quarter of the
        // list width in from each edge.
        this.scoreColumnX = this.gameScreen.screenWidth - (this.listLeft + (this.listWidth >> 2));
        this.headerY = this.listTop;
        this.separatorX = (this.gameScreen.screenWidth >> 1) - (this.listWidth >> 1) + this.borderTiles[11].width;
        this.visibleLines = this.listHeight / this.gameScreen.fontLoader.textFont.getLineHeight() - 5;
        if (this.hasScores && this.visibleLines <= this.gameScreen.savedGameData.names.length) {
            this.visibleLines -= (this.borderTiles[0].height << 1) / this.gameScreen.fontLoader.textFont.getLineHeight();
        }
    }

    public void drawTextPage(Graphics graphics) {
        this.prepareTextPage(graphics);
        this.gameScreen.fontLoader.textFont.drawString(graphics, this.gameScreen.strings.getText(28), this.nameColumnX, this.headerY + this.gameScreen.fontLoader.textFont.getLineHeight(), 17);
        this.gameScreen.fontLoader.textFont.drawString(graphics, this.gameScreen.strings.getText(29), this.scoreColumnX, this.headerY + this.gameScreen.fontLoader.textFont.getLineHeight(), 17);
        // The separator is pulled in by 3% of the list width at each end.
        int n = 3 * this.listWidth / 100;
        graphics.setColor(237, 231, 230);
        graphics.drawLine(this.separatorX + n, this.headerY + (this.gameScreen.fontLoader.textFont.getLineHeight() << 1), this.gameScreen.screenWidth - this.separatorX - n, this.headerY + (this.gameScreen.fontLoader.textFont.getLineHeight() << 1));
        // Rows start at the separator line; drawTextLines then moves down from there.
        this.rowY = this.headerY + (this.gameScreen.fontLoader.textFont.getLineHeight() << 1);
        if (this.hasScores) {
            this.drawTextLines(graphics, 0, this.gameScreen.savedGameData.names.length);
        } else {
            this.gameScreen.fontLoader.textFont.drawString(graphics, this.gameScreen.strings.getText(69), this.gameScreen.screenWidth >> 1, (this.listHeight >> 1) + this.listTop, 17);
        }
        // Scene 19 is the local score list and uses handleLevelNav; other scenes scroll through
        // handleScrollInput.
        if (this.gameScreen.currentScene == 19) {
            this.handleLevelNav();
        } else {
            this.handleScrollInput();
        }
    }

    public void handleLevelNav() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.currentScene = 2;
            this.gameScreen.configureSoftKeys();
            this.gameScreen.clearInput(19);
        } else if (this.hasScores) {
            if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
                if (this.scrollLine > 0) {
                    --this.scrollLine;
                }
                this.gameScreen.clearInput(19);
            } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
                // This bound uses <=, so scrolling can go one line further than in
                // handleScrollInput.
                if (this.scrollLine <= this.gameScreen.savedGameData.names.length - this.visibleLines) {
                    ++this.scrollLine;
                }
                this.gameScreen.clearInput(19);
            }
        }
    }

    /**
     * first and count are not used; all names are drawn and the clip hides any rows outside the
     * list.
     */
    public void drawTextLines(Graphics graphics, int first, int count) {
        if (!this.hasScores) return;
        graphics.setClip(0, this.rowY + (this.gameScreen.fontLoader.textFont.getLineHeight() >> 1), this.gameScreen.screenWidth, this.listHeight - this.rowY + this.listTop);
        // Scrolling moves the starting row up by scrollLine line heights; it does not skip names.
        this.rowY = this.rowY + this.scrollLine * -this.gameScreen.fontLoader.textFont.getLineHeight();
        for (int i = 0; i < this.gameScreen.savedGameData.names.length; i++) {
            // Each row takes 1.5 line heights: one line before the text and half a line after it.
            this.rowY = this.rowY + this.gameScreen.fontLoader.textFont.getLineHeight();
            // The row number follows the name, starting at 1.
            this.gameScreen.fontLoader.textFont.drawString(graphics, String.valueOf(this.gameScreen.savedGameData.names[i]) + (i + 1), this.nameColumnX, this.rowY, 17);
            this.gameScreen.fontLoader.textFont.drawString(graphics, new StringBuffer().append(this.gameScreen.savedGameData.scores[i]).toString(), this.scoreColumnX, this.rowY, 17);
            this.rowY = this.rowY + (this.gameScreen.fontLoader.textFont.getLineHeight() >> 1);
        }
        graphics.setClip(0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight);
        // Arrow frames 0 and 1 show whether the list can move further down or up.
        if (this.scrollLine <= this.gameScreen.savedGameData.names.length - this.visibleLines) {
            this.bgSprite.draw(graphics, 0, this.gameScreen.screenWidth >> 1, this.listTop + (this.borderTiles[13].height << 1) + this.listHeight, 0);
        }
        if (this.scrollLine > 0) {
            this.bgSprite.draw(graphics, 1, this.gameScreen.screenWidth >> 1, this.listTop + (this.borderTiles[13].height << 1) + this.listHeight, 0);
        }
    }

    public void drawBlankScreen(Graphics graphics) {
        this.gameScreen.paintBackdrop(graphics, 0);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 17);
        this.gameScreen.paintTextPanel(graphics, 0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight, n, false, null, false);
        this.gameScreen.configureSoftKeys();
    }

    /**
     * Runs one step of the network exchange per frame. If there is no status yet, it is requested
     * and parsed first. After that, requestType 0 submits the score and 1 fetches the board.
     * requestPending marks that a request is in flight, so it is sent only once and later frames
     * poll httpClient.ready.
     */
    public void drawResultScreen(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, false, null, true);
        if (this.gameScreen.midn != null && this.gameScreen.hasMidn) {
            if (!this.gameScreen.requestPending) {
                this.gameScreen.requestPending = true;
                this.gameScreen.playerName = this.gameScreen.savedGameData.label;
                String string = this.gameScreen.leaderboardUrl;
                if (this.gameScreen.requestType == 0) {
                    // The query carries the status text, the game id, the player name and the hit
                    // count.
                    string = new StringBuffer(String.valueOf(string)).append("?ac=SubmitScore&midn=").append(this.gameScreen.midn).append("&gameid=").append(this.gameScreen.gameId).append("&name=").append(this.gameScreen.playerName).append("&score=").append(this.gameScreen.savedGameData.hitCount).toString();
                } else if (this.gameScreen.requestType == 1) {
                    string = new StringBuffer(String.valueOf(string)).append("?ac=ScoreBoard&midn=").append(this.gameScreen.midn).append("&gameid=").append(this.gameScreen.gameId).toString();
                }
                this.gameScreen.httpClient.request(string, null, 0);
            } else if (this.gameScreen.httpClient.ready) {
                this.gameScreen.requestPending = false;
                String string = this.gameScreen.httpClient.readResponse();
                if (string != null) {
                    string = string.trim();
                    if (this.gameScreen.requestType == 0) {
                        // Only the part before the hash mark is compared. YES maps to text 75, NO
                        // to 76 and any other reply to 77.
                        string = this.gameScreen.extractBeforeHash(string);
                        if (string.equalsIgnoreCase("YES")) {
                            this.gameScreen.resultTextId = 75;
                        } else if (string.equalsIgnoreCase("NO")) {
                            this.gameScreen.resultTextId = 76;
                        } else {
                            this.gameScreen.resultTextId = 77;
                        }
                        this.gameScreen.currentScene = 22;
                        this.gameScreen.scrollOffset = 0;
                        this.drawStateText();
                        this.gameScreen.configureSoftKeys();
                    } else if (this.gameScreen.requestType == 1) {
                        // The board reply goes through layoutText, so a reply of "NULL" shows the
                        // empty-list text.
                        this.showText(string);
                        this.gameScreen.currentScene = 17;
                    }
                    this.gameScreen.configureSoftKeys();
                } else {
                    this.gameScreen.resultTextId = 77;
                    this.gameScreen.currentScene = 22;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                }
            }
        } else if (!this.gameScreen.requestPending) {
            this.gameScreen.requestPending = true;
            this.gameScreen.httpClient.request(this.gameScreen.midnUrl, null, 0);
        } else if (this.gameScreen.httpClient.ready) {
            String string = this.gameScreen.httpClient.readResponse();
            this.gameScreen.midn = string == null ? "" : string.trim();
            this.gameScreen.parseMidn();
            this.gameScreen.requestPending = false;
            // If there is still no status text after parsing, scene 22 shows text 77.
            if (!this.gameScreen.hasMidn) {
                this.gameScreen.resultTextId = 77;
                this.gameScreen.currentScene = 22;
                this.gameScreen.scrollOffset = 0;
                this.drawStateText();
                this.gameScreen.configureSoftKeys();
            }
        }
        // The back key works at every step, including while a request is pending.
        this.handleReturn();
    }

    public void drawExitScreen(Graphics graphics) {
        this.gameScreen.menuView.drawMenuBackdrop(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, false, null, true);
        if (this.gameScreen.isLeftSoftKeyPressed()) {
            this.gameScreen.clearInput(22);
            if (this.gameScreen.requestType == 0) {
                // Text 77 means the submit failed, so the board is skipped and the game goes back
                // to scene 2.
                if (this.gameScreen.resultTextId == 77) {
                    this.gameScreen.currentScene = 2;
                } else if (this.gameScreen.menuView.hasSelection()) {
                    // After a successful submit the board request follows (requestType 1), if the
                    // helper has a selection.
                    this.gameScreen.requestType = 1;
                    this.gameScreen.currentScene = 20;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                } else {
                    this.gameScreen.currentScene = 2;
                }
            } else if (this.gameScreen.requestType == 1) {
                if (this.gameScreen.previousScene == 16) {
                    this.gameScreen.currentScene = 16;
                } else {
                    this.gameScreen.currentScene = 2;
                }
            }
            this.gameScreen.configureSoftKeys();
        }
    }

    public void drawGameScreen(Graphics graphics) {
        // The audio is stopped only on the first frame of this overlay; later frames leave it
        // alone.
        this.gameScreen.screenFrames = this.gameScreen.screenFrames + 1;
        if (this.gameScreen.screenFrames == 1 && (this.gameScreen.audioPlayer.isEnabled() || this.gameScreen.audioPlayer.isPaused())) {
            this.gameScreen.audioPlayer.winJingle(1);
        }
        this.gameScreen.paintBackdrop(graphics, 0);
        this.gameScreen.levelDirector.drawBackground(graphics);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, this.panelY, this.gameScreen.screenWidth, this.panelHeight, n, false, null, true);
        this.handleSaveChoice();
    }

    public void handleSaveChoice() {
        // Stops the stage and audio, clears slot 1 and the saved-game flag, primes track 2 in the
        // same way the intro does, and commits the slot.
        if (this.gameScreen.isRightSoftKeyPressed() || this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed()) {
            this.gameScreen.levelDirector.releaseAll();
            this.gameScreen.audioPlayer.stop();
            this.gameScreen.clearInput(11);
            this.gameScreen.recordStore.deleteSlot(1);
            this.gameScreen.log("Delete RMS_SLOT_GAME_INSTANCE::All level Completion");
            this.gameScreen.hasSavedGame = false;
            this.gameScreen.audioPlayer.levelMusic(2, this.gameScreen.savedLevel);
            this.gameScreen.audioPlayer.winJingle(2);
            this.gameScreen.audioPlayer.loseJingle(2);
            this.gameScreen.savedGameData.commitSlot();
        }
    }

    public void handleReturn() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.clearInput(20);
            if (this.gameScreen.previousScene == 16) {
                this.gameScreen.currentScene = 16;
            } else {
                this.gameScreen.currentScene = 2;
            }
        }
    }

    /**
     * Fire or confirm applies the pending dialog action; the back key takes the cancel path
     * instead. configureSoftKeys runs on every frame either way.
     */
    public void handleExitToMenu() {
        if (this.gameScreen.isLeftSoftKeyPressed() || this.gameScreen.isSelectPressed() || this.gameScreen.isNum5Pressed()) {
            this.gameScreen.clearInput(18);
            switch (this.gameScreen.dialogId) {
                case 0: {
                    this.gameScreen.titlePage.load();
                    this.gameScreen.audioPlayer.setEnabled(true);
                    this.gameScreen.audioPlayer.menuMusic(1);
                    this.gameScreen.currentScene = 1;
                    break;
                }
                case 1: {
                    // Scene 10 is set only so drawStateText picks the level text; the scene then
                    // changes to 5 (loading) and the gauge restarts.
                    this.gameScreen.currentScene = 10;
                    this.gameScreen.playPhase = 1;
                    this.gameScreen.levelDirector.mathHelper.charsShown = 0;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    this.gameScreen.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 2: {
                    this.gameScreen.requestType = 0;
                    this.gameScreen.currentScene = 20;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    break;
                }
                case 4: {
                    this.gameScreen.levelDirector.releaseAll();
                    this.gameScreen.currentScene = 2;
                    this.gameScreen.menuView.menuIndex = 0;
                    this.gameScreen.timerRunning = false;
                    this.gameScreen.timerHelper.clearValue(0);
                    break;
                }
                case 5: {
                    this.gameScreen.recordStore.deleteSlot(1);
                    // Slot 1 and then slot 0 are selected; the erase menu is then disabled because
                    // both slots are now empty.
                    this.gameScreen.recordStore.deleteSlot(0);
                    this.gameScreen.log("Delete RMS_SLOT_GAME_INSTANCE::COnfirmation erase data");
                    this.gameScreen.menuView.setEnabled(false);
                    this.gameScreen.currentScene = 15;
                    this.gameScreen.menuView.menuIndex = 0;
                    break;
                }
                case 6: {
                    ((BaseCanvas)this.gameScreen).quit(3);
                    this.gameScreen.configureSoftKeys();
                    break;
                }
                case 7: {
                    ((BaseCanvas)this.gameScreen).openLink(this.gameScreen.upsellUrl);
                    this.gameScreen.currentScene = 2;
                    break;
                }
                case 8: {
                    this.gameScreen.timerRunning = false;
                    this.gameScreen.timerHelper.clearValue(0);
                    this.gameScreen.currentScene = 10;
                    this.gameScreen.playPhase = 1;
                    this.gameScreen.levelDirector.mathHelper.charsShown = 0;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    this.gameScreen.levelDirector.initialize();
                    this.gameScreen.levelDirector.resetLaneCounts();
                    this.gameScreen.levelDirector.initLanes();
                    // Restarting the level brings the meter back to its value at the start of the
                    // level.
                    this.gameScreen.savedGameData.health = this.gameScreen.savedGameData.savedScore;
                    break;
                }
            }
        } else if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.clearInput(18);
            switch (this.gameScreen.dialogId) {
                case 0: {
                    this.gameScreen.titlePage.load();
                    this.gameScreen.audioPlayer.setEnabled(false);
                    this.gameScreen.currentScene = 1;
                    break;
                }
                case 1: {
                    // A new game resets level, meter (200), bonus and lives (2), and clears slot 1
                    // before loading.
                    this.gameScreen.savedLevel = 0;
                    this.gameScreen.savedGameData.lastScore = 0;
                    this.gameScreen.savedGameData.dirty = false;
                    this.gameScreen.savedGameData.health = 200;
                    this.gameScreen.savedGameData.savedScore = 200;
                    this.gameScreen.savedGameData.shield = 0;
                    this.gameScreen.savedGameData.lives = 2;
                    this.gameScreen.recordStore.deleteSlot(1);
                    this.gameScreen.log("Delete RMS_SLOT_GAME_INSTANCE level continue confirmation");
                    this.gameScreen.currentScene = 10;
                    this.gameScreen.playPhase = 0;
                    this.gameScreen.levelDirector.mathHelper.charsShown = 0;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    this.gameScreen.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 2: {
                    this.gameScreen.currentScene = 2;
                    break;
                }
                case 4: {
                    this.gameScreen.currentScene = 8;
                    break;
                }
                case 5: {
                    this.gameScreen.currentScene = 15;
                    break;
                }
                case 6: {
                    this.gameScreen.currentScene = 2;
                    break;
                }
                case 7: {
                    this.gameScreen.currentScene = 2;
                    break;
                }
                case 8: {
                    this.gameScreen.currentScene = 8;
                    break;
                }
            }
            this.gameScreen.configureSoftKeys();
        }
        this.gameScreen.configureSoftKeys();
    }

    public void handleDialogChoice() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.clearInput(10);
            this.gameScreen.currentScene = 2;
            this.gameScreen.configureSoftKeys();
        } else if (this.gameScreen.isLeftSoftKeyPressed() || this.gameScreen.isNum5Pressed()) {
            this.gameScreen.clearInput(10);
            this.gameScreen.currentScene = 10;
            this.gameScreen.playPhase = 1;
            this.gameScreen.levelDirector.mathHelper.charsShown = 0;
            this.gameScreen.scrollOffset = 0;
            this.drawStateText();
            this.gameScreen.configureSoftKeys();
        }
    }

    public void handleSelectNav() {
        if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            // The cursor wraps: moving up from 0 goes to the last entry, and moving down from the
            // last entry goes to 0.
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
            if (this.gameScreen.menuView.menuIndex < 0) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
            if (this.gameScreen.menuView.menuIndex > this.gameScreen.menuView.menuCount - 1) {
                this.gameScreen.menuView.menuIndex = 0;
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isLeftSoftKeyPressed() || this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed()) {
            this.selectMenuIndex = this.gameScreen.menuView.menuIndex;
            this.gameScreen.clearInput(21);
            this.gameScreen.applyLanguage(this.gameScreen.menuView.menuIndex);
            // A selection made from scene 6 goes to the main menu; otherwise the options scene
            // (15) opens again on the same entry.
            if (this.gameScreen.previousScene == 6) {
                this.gameScreen.showFirstScreen();
            } else {
                this.gameScreen.currentScene = 15;
                this.gameScreen.menuView.menuIndex = this.selectReturnIndex;
            }
        } else if (this.rightButtonIndex != -1 && this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.menuView.menuIndex = this.selectReturnIndex;
            this.gameScreen.currentScene = 15;
            this.gameScreen.configureSoftKeys();
            this.gameScreen.clearInput(7);
        }
        this.gameScreen.configureSoftKeys();
    }

    public void handleMainNav() {
        if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
            if (this.gameScreen.menuView.menuIndex < 0) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
            }
            // entries of kind 2 are skipped
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
                if (this.gameScreen.menuView.menuIndex < 0) {
                    this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
            if (this.gameScreen.menuView.menuIndex > this.gameScreen.menuView.menuCount - 1) {
                this.gameScreen.menuView.menuIndex = 0;
            }
            // Only one entry is skipped, so two kind-2 entries in a row would still leave the
            // cursor on one of them.
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
                if (this.gameScreen.menuView.menuIndex > this.gameScreen.menuView.menuCount - 1) {
                    this.gameScreen.menuView.menuIndex = 0;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed() || this.gameScreen.isLeftSoftKeyPressed()) {
            this.gameScreen.clearInput(2);
            switch (this.gameScreen.menuView.rowId(this.gameScreen.menuView.menuIndex)) {
                case 2: {
                    // Music is stopped only once; musicStopped lets drawMainMenu resume it later.
                    if (!this.musicStopped) {
                        this.gameScreen.audioPlayer.stop();
                        this.musicStopped = true;
                    }
                    this.gameScreen.loadSavedGame();
                    // With a saved game, dialog 1 asks first; otherwise a new game loads at once
                    // through scene 5.
                    if (this.gameScreen.hasSavedGame) {
                        this.gameScreen.scrollOffset = 0;
                        this.gameScreen.currentScene = 18;
                        this.gameScreen.setDialog(1);
                        this.drawStateText();
                        break;
                    }
                    this.gameScreen.currentScene = 10;
                    this.gameScreen.playPhase = 0;
                    this.gameScreen.levelDirector.mathHelper.charsShown = 0;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    this.gameScreen.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 3: {
                    this.pauseMusic();
                    this.gameScreen.scrollOffset = 0;
                    this.gameScreen.currentScene = 18;
                    this.gameScreen.setDialog(7);
                    this.drawStateText();
                    break;
                }
                case 4: {
                    this.scoresMenuIndex = this.gameScreen.menuView.menuIndex;
                    this.pauseMusic();
                    // With online play enabled, the scores submenu (16) opens; otherwise the local
                    // slot 0 list (scene 19) opens.
                    if (this.gameScreen.menuView.unlocked) {
                        this.scoresReturnIndex = this.gameScreen.menuView.menuIndex;
                        this.gameScreen.currentScene = 16;
                        this.gameScreen.menuView.menuIndex = 0;
                        break;
                    }
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.layoutText(this.gameScreen.recordStore.readSlot(0));
                    this.gameScreen.currentScene = 19;
                    this.gameScreen.configureSoftKeys();
                    break;
                }
                case 5: {
                    this.pauseMusic();
                    this.optionsReturnIndex = this.gameScreen.menuView.menuIndex;
                    this.gameScreen.menuView.menuIndex = 0;
                    // The erase entry is enabled only when at least one of the two slots holds
                    // data other than "NULL".
                    if (this.gameScreen.recordStore.readSlot(1).equals("NULL") && this.gameScreen.recordStore.readSlot(0).equals("NULL")) {
                        this.gameScreen.menuView.setEnabled(false);
                    } else {
                        this.gameScreen.menuView.setEnabled(true);
                    }
                    this.gameScreen.currentScene = 15;
                    break;
                }
                case 6: {
                    this.pauseMusic();
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.currentScene = 3;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    break;
                }
                case 7: {
                    this.pauseMusic();
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.currentScene = 7;
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    break;
                }
            }
        } else if (this.gameScreen.isRightSoftKeyPressed()) {
            // The back key on the main menu opens dialog 6.
            this.pauseMusic();
            this.gameScreen.clearInput(2);
            this.gameScreen.currentScene = 18;
            this.gameScreen.setDialog(6);
            this.drawStateText();
            this.gameScreen.scrollOffset = 0;
        }
        this.gameScreen.configureSoftKeys();
    }

    public void handleExtraNav() {
        if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
            if (this.gameScreen.menuView.menuIndex < 0) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
                if (this.gameScreen.menuView.menuIndex < 0) {
                    this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
            if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                this.gameScreen.menuView.menuIndex = 0;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
                if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                    this.gameScreen.menuView.menuIndex = 0;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed() || this.gameScreen.isLeftSoftKeyPressed()) {
            this.gameScreen.clearInput(8);
            switch (this.gameScreen.menuView.rowId(this.gameScreen.menuView.menuIndex)) {
                case 13: {
                    this.gameScreen.currentScene = 10;
                    this.gameScreen.playPhase = 2;
                    this.gameScreen.resumeGame();
                    break;
                }
                case 14: {
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.scrollOffset = 0;
                    this.gameScreen.currentScene = 18;
                    this.gameScreen.setDialog(8);
                    this.gameScreen.scrollOffset = 0;
                    this.drawStateText();
                    this.gameScreen.menuView.menuIndex = 0;
                    break;
                }
                case 15: {
                    // This toggles sound: if nothing is playing, playback starts unmuted and
                    // looping; otherwise it is turned off.
                    if (!this.gameScreen.audioPlayer.isEnabled()) {
                        this.gameScreen.audioPlayer.setEnabled(true);
                        this.gameScreen.audioPlayer.setPaused(false);
                        this.gameScreen.audioPlayer.soundOnEffect(1);
                        break;
                    }
                    this.gameScreen.audioPlayer.setEnabled(false);
                    break;
                }
                case 17: {
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.currentScene = 3;
                    this.drawStateText();
                    this.gameScreen.scrollOffset = 0;
                    break;
                }
                case 18: {
                    this.gameScreen.log("PAGE LEVEL DATA CONFRMATION TEXT");
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.scrollOffset = 0;
                    this.gameScreen.currentScene = 18;
                    this.gameScreen.setDialog(4);
                    this.drawStateText();
                    break;
                }
            }
        }
        this.gameScreen.configureSoftKeys();
    }

    public void handleRecordNav() {
        if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
            if (this.gameScreen.menuView.menuIndex < 0) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
                if (this.gameScreen.menuView.menuIndex < 0) {
                    this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
            if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                this.gameScreen.menuView.menuIndex = 0;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
                if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                    this.gameScreen.menuView.menuIndex = 0;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed() || this.gameScreen.isLeftSoftKeyPressed()) {
            this.gameScreen.clearInput(15);
            switch (this.gameScreen.menuView.rowId(this.gameScreen.menuView.menuIndex)) {
                case 9: {
                    if (!this.gameScreen.audioPlayer.isEnabled()) {
                        this.gameScreen.audioPlayer.setEnabled(true);
                        this.gameScreen.audioPlayer.setPaused(false);
                        this.gameScreen.audioPlayer.soundOnEffect(1);
                        break;
                    }
                    this.gameScreen.audioPlayer.setEnabled(false);
                    break;
                }
                case 11: {
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.scrollOffset = 0;
                    this.gameScreen.currentScene = 18;
                    this.gameScreen.setDialog(5);
                    this.drawStateText();
                    break;
                }
                case 12: {
                    this.selectReturnIndex = this.gameScreen.menuView.menuIndex;
                    this.gameScreen.previousScene = this.gameScreen.currentScene;
                    this.gameScreen.currentScene = 21;
                    this.gameScreen.menuView.menuIndex = 0;
                    break;
                }
            }
        } else if (this.gameScreen.isRightSoftKeyPressed()) {
            // Going back restores the main menu cursor saved when options were opened.
            this.gameScreen.menuView.menuIndex = this.optionsReturnIndex;
            this.gameScreen.currentScene = 2;
            this.gameScreen.clearInput(15);
        }
        this.gameScreen.configureSoftKeys();
    }

    /**
     * Only stops the music; the flag keeps repeat calls from stopping it again and tells
     * drawMainMenu to resume it.
     */
    public void pauseMusic() {
        if (!this.musicStopped) {
            this.musicStopped = true;
            this.gameScreen.audioPlayer.stop();
        }
    }

    public void handleScoresNav() {
        if (this.gameScreen.isUpPressed() || this.gameScreen.isNum2Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
            if (this.gameScreen.menuView.menuIndex < 0) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex - 1;
                if (this.gameScreen.menuView.menuIndex < 0) {
                    this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuCount - 1;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isDownPressed() || this.gameScreen.isNum8Pressed()) {
            this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
            if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                this.gameScreen.menuView.menuIndex = 0;
            }
            if (this.gameScreen.menuView.kindAt(this.gameScreen.menuView.menuIndex) == 2) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.menuView.menuIndex + 1;
                if (this.gameScreen.menuView.menuIndex >= this.gameScreen.menuView.menuCount) {
                    this.gameScreen.menuView.menuIndex = 0;
                }
            }
            this.gameScreen.menuView.menuScroll = 0;
            this.gameScreen.clearInput(2);
        } else if (this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed() || this.gameScreen.isLeftSoftKeyPressed()) {
            this.gameScreen.clearInput(16);
            // previousScene is recorded before the switch, so scenes 19 and 20 can return here.
            this.gameScreen.previousScene = this.gameScreen.currentScene;
            switch (this.gameScreen.menuView.rowId(this.gameScreen.menuView.menuIndex)) {
                case 62: {
                    this.layoutText(this.gameScreen.recordStore.readSlot(0));
                    this.gameScreen.currentScene = 19;
                    this.gameScreen.configureSoftKeys();
                    break;
                }
                case 63: {
                    this.gameScreen.scrollOffset = 0;
                    this.gameScreen.requestType = 1;
                    this.gameScreen.currentScene = 20;
                    this.drawStateText();
                    this.gameScreen.configureSoftKeys();
                    break;
                }
            }
        } else if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.menuView.menuIndex = this.scoresReturnIndex;
            this.gameScreen.currentScene = 2;
            this.gameScreen.clearInput(16);
        }
        this.gameScreen.configureSoftKeys();
    }

    public void handleDetailScroll() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            // Goes back to the scene that opened this screen; callers must set previousScene
            // first.
            this.gameScreen.currentScene = this.gameScreen.previousScene;
            this.gameScreen.configureSoftKeys();
            this.gameScreen.clearInput(3);
        }
    }

    public void handleBackTransition() {
        if (this.gameScreen.isRightSoftKeyPressed()) {
            this.gameScreen.currentScene = 2;
            this.gameScreen.configureSoftKeys();
            this.gameScreen.clearInput(7);
        }
    }

    public void drawMenuPanelPlaceholder(Graphics graphics) {
        this.gameScreen.paintBackdrop(graphics, 0);
        int n = this.gameScreen.percentOf(this.gameScreen.screenWidth, 34);
        this.gameScreen.paintTextPanel(graphics, 0, 0, this.gameScreen.screenWidth, this.gameScreen.screenHeight, n, false, "", false);
        this.handleStartNoteInput();
    }

    public void handleStartNoteInput() {
        if (this.gameScreen.isLeftSoftKeyPressed() || this.gameScreen.isNum5Pressed() || this.gameScreen.isSelectPressed()) {
            this.gameScreen.clearInput(23);
            // The helper list opens at the saved index if it has items; otherwise the main menu
            // opens.
            if (this.gameScreen.menuView.hasItems()) {
                this.gameScreen.menuView.menuIndex = this.gameScreen.localeIndex;
                this.gameScreen.currentScene = 21;
            } else {
                this.gameScreen.showFirstScreen();
            }
            this.gameScreen.configureSoftKeys();
        }
    }
}
