/*
 * Runs the menu, loading, dialog, score and network scenes for the game canvas. Each draw method
 * paints one scene and then calls a handler that reads keys, sets canvas.currentScene and related
 * fields, and calls configureSoftKeys. The two loading scenes increase loadTick by one per call
 * and start resource loads at fixed ticks, while drawGauge animates a sliding gauge and a moving
 * marker. showSceneText picks its message from currentScene, playPhase, dialogId, requestType or
 * resultTextId, so callers set those fields before calling it. Score records pass through
 * loadScores into canvas.savedGameData, and layoutScoreTable and drawScoreRows then draw them
 * scrolled by scrollLine.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen
implements ConfigTable, TextConstants {
    /**
     * Sprites from sheet 6145; initResources binds them to gaugeSprite as textures before any
     * gauge layer uses that sheet.
     */
    public Sprite[] gaugeImages;
    public AnimationSheet gaugeSprite;
    /**
     * Gauge layer. It plays animation 0 while sliding in, animation 1 once it reaches
     * gaugeTargetX, and animation 2 after drawGauge sees animation 1 end.
     */
    public Layer gaugeLayer;
    /**
     * Border tiles for drawFrame. 7, 9, 12 and 14 are drawn at the four corners, 8 and 13 along
     * the top and bottom, and 10 and 11 down the left and right sides. drawPanel draws 19 and 20
     * beside the title.
     */
    public Sprite[] borderTiles;
    public Layer menuLayer;
    public AnimationSheet bgSprite;
    /**
     * Loaded in initStrip. initLayout and drawPanel read stripTiles[1].height for the soft-key
     * reserve, so initStrip must run before either of them.
     */
    public Sprite[] stripTiles;
    public Layer stripLayer;
    public AnimationSheet stripSprite;
    /**
     * Size of frame 2 of stripSprite plus 2 pixels. loadScores reserves two arrowHeights below the
     * score list for the scroll arrows.
     */
    public int arrowHeight;
    public int arrowWidth;
    /**
     * stripSprite frame drawn as the left soft key, or -1 for none. drawSoftKeys adds 8 to a frame
     * that is not -1 when motoKeysEnabled is set.
     */
    public int leftButtonIndex = -1;
    public int rightButtonIndex = -1;
    /**
     * Tick counter shared by runLoading and runLevelLoading and reset to 0 after tick 40.
     * updateGauge also reads it to spread the marker movement over the ticks left before 21.
     */
    public int loadTick = 0;
    // 3 while the gauge slides in, 4 while its animation runs, 0 afterwards
    public int gaugeState = 0;
    /**
     * Left edge of the gauge. It starts at 0 and grows by 5 on each updateGauge call in state 3
     * until it passes gaugeTargetX.
     */
    public int gaugeX = 0;
    public int gaugeY = 0;
    /**
     * Equal to screenWidth minus 80% of it, so 20% of the width: a 240-pixel screen gives 240 -
     * 192 = 48.
     */
    public int gaugeTargetX = 0;
    /**
     * Marker position. initGauge sets it to the centre of part 0 of frame 8, placed at the gauge's
     * final position. After the slide, updateGauge moves markerX by markerStep on each call.
     */
    public int markerX = 0;
    public int markerY = 0;
    public int markerStep = 0;
    /**
     * Main-menu index saved on entering options and restored when options is left with the right
     * soft key.
     */
    public int optionsReturnIndex;
    /**
     * Options-menu index saved before opening the language menu and restored when returning to
     * options.
     */
    public int languageReturnIndex;
    /**
     * Main-menu index saved before opening the scores menu and restored by its back key.
     */
    public int scoresReturnIndex;
    /**
     * Scene seen on the previous menu draw. drawMainMenu, drawLanguageMenu and drawScoresMenu call
     * setRange only when currentScene differs from it, so the cursor is not reset on every frame.
     */
    public int lastScene = 1;
    /**
     * Scroll offset of the score list, counted in text lines. drawScoreRows moves rows up by
     * scrollLine times the line height.
     */
    public int scrollLine;
    public int visibleLines;
    public int scoreColumnX;
    public int nameColumnX;
    /**
     * True when the last loadScores call got a record other than null or "NULL" and parsed it into
     * savedGameData.
     */
    public boolean hasScores;
    /**
     * Last language confirmed in the language menu. drawLanguageMenu puts the cursor back on it
     * when the menu is entered.
     */
    public int languageMenuIndex = 0;
    public MainGameCanvas canvas;
    public ScoreFormatter scoreFormatter;
    /**
     * Top of the text panel, set by initLayout and passed to paintTextPanel by the dialog, help,
     * about and request screens.
     */
    public int panelY = 0;
    public int panelHeight = 0;
    public int auxValue = 0;
    public int auxOffset = 0;
    public int auxCount = 0;
    public int auxIndex = 0;
    public String auxText;
    public int auxState = 0;
    public boolean auxFlag = false;
    /**
     * Score list rectangle computed by loadScores from the screen size, the title frame, the arrow
     * height and border tile 13.
     */
    public int listLeft = 0;
    public int listTop = 0;
    public int listWidth = 0;
    public int listHeight = 0;
    /**
     * Set by loadScores only when there are more names than visibleLines. maxScroll then holds the
     * count of names that do not fit.
     */
    public boolean scrollable = false;
    public int separatorX = 0;
    public int headerY = 0;
    public int rowY = 0;
    public int maxScroll = 0;
    /**
     * True after pauseMusic or handleMainNav has stopped the audio. drawMainMenu clears it and
     * restarts menu music once audio is enabled.
     */
    public boolean musicStopped = false;
    /**
     * Main-menu index saved when Scores is chosen. handleBoardScrollNav restores it when leaving
     * the board.
     */
    public int scoresMenuIndex = 0;
    public boolean highlight;
    public TextInputScreen nameEntry;

    /**
     * Builds the score formatter and the name entry screen. The sprite and layer fields stay null
     * until initResources, initStrip and initLayout run.
     */
    public GameScreen(MainGameCanvas mainGameCanvas) {
        this.canvas = mainGameCanvas;
        this.scoreFormatter = new ScoreFormatter(this.canvas, this);
        this.nameEntry = new TextInputScreen(this.canvas, this.canvas.recordStore);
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

    /**
     * Loads the gauge sheet and its animation sheet, calls ResourceLoader.release, binds the
     * sprites as textures, and then builds and places the gauge layer through initGauge.
     */
    public void initResources() {
        this.gaugeImages = ResourceLoader.loadSheet(6145).getSprites();
        this.gaugeSprite = ResourceLoader.loadAnimationSheet(6144);
        ResourceLoader.release();
        this.gaugeSprite.setTextures(this.gaugeImages);
        this.gaugeLayer = new Layer();
        this.initGauge();
    }

    /**
     * Resets the gauge to slide in from the left at 90% of the screen height. For a 240x320
     * screen, n is 192, gaugeY is 288, gaugeTargetX is 48 and gaugeState becomes 3.
     */
    public void initGauge() {
        this.gaugeLayer.setSheet(this.gaugeSprite);
        this.gaugeLayer.setAnimation(0);
        int n = this.canvas.screenWidth * 80 / 100;
        this.gaugeX = 0;
        this.gaugeY = this.canvas.screenHeight * 90 / 100;
        this.gaugeLayer.setX(this.gaugeX);
        this.gaugeLayer.setY(this.gaugeY);
        this.gaugeTargetX = this.canvas.screenWidth - n;
        this.gaugeState = 3;
        // Five rects are requested from Rect.create, and collectParts fills them from frame 8 of
        // gaugeSprite. Only element 0 is read below.
        Rect[] frame2Array = Rect.create(null, 5);
        this.gaugeSprite.collectParts(8, 0, frame2Array, 0);
        // The marker starts at the centre of part 0, using the target x rather than the current
        // gaugeX. Halving is done with >> 1.
        this.markerX = this.gaugeTargetX + frame2Array[0].x + (frame2Array[0].width >> 1);
        this.markerY = this.gaugeY + frame2Array[0].y + (frame2Array[0].height >> 1);
    }

    /**
     * Builds the menu border sheet and the layer, then derives panelY and panelHeight from the
     * title frame and the border frames. It reads titlePage.titleSheet and stripTiles, so the
     * title page and initStrip must load first.
     */
    public void initLayout() {
        this.borderTiles = ResourceLoader.loadSprites(7169);
        this.bgSprite = ResourceLoader.loadAnimationSheet(7168);
        ResourceLoader.release();
        this.bgSprite.setTextures(this.borderTiles);
        this.menuLayer = new Layer();
        this.menuLayer.setSheet(this.bgSprite);
        short titleY = this.canvas.titlePage.titleSheet.getFrame(0).y;
        short titleHeight = this.canvas.titlePage.titleSheet.getFrame(0).height;
        int titleGap = 10;
        // Reserve of one and a half strip tiles for the soft keys: a 16-pixel tile gives 16 + 8 =
        // 24.
        int softKeyReserve = this.stripTiles[1].height + (this.stripTiles[1].height >> 1);
        // For example, with titleY 5, title height 40, gap 10 and frame 8 height 8, panelY is 63.
        // If frame 10 is also 8 high, the reserve is 24 and the screen is 320 high, panelHeight is
        // 320 - 5 - 40 - 10 - 24 - 8 - 8 = 225.
        this.panelY = titleY + titleHeight + titleGap + this.bgSprite.getFrame(8).height;
        this.panelHeight = this.canvas.screenHeight - titleY - titleHeight - titleGap - softKeyReserve - this.bgSprite.getFrame(8).height - this.bgSprite.getFrame(10).height;
    }

    /**
     * Loads the soft-key strip sheet and its sprites. It derives the arrow size from frame 2 plus
     * a 2-pixel margin and builds stripLayer on the sheet.
     */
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
    public String aboutText() {
        String string = this.canvas.strings.getText(51);
        int index = string.indexOf("#");
        // Text before the '#', then appVersion, then the text after it, so "v#" with appVersion
        // "1.0" gives "v1.0".
        return string.substring(0, index) + this.canvas.appVersion + string.substring(index + 1, string.length());
    }

    /**
     * Clears the HUD hint buffer and then shows the message for the current scene. Most scenes
     * wrap text to screenWidth minus percentOf(screenWidth, 34); scene 9 uses 17%. A scene with no
     * case here only gets the cleared buffer.
     */
    public void showSceneText() {
        this.canvas.levelDirector.battleScreen.hintText.setLength(0);
        switch (this.canvas.currentScene) {
            case 3: {
                // The width passed to showMessageAndWait is the screen width less a percentage of
                // it. percentOf is applied to screenWidth, not to the panel.
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                this.canvas.showMessageAndWait(this.canvas.strings.getText(19), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 7: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                this.canvas.showMessageAndWait(this.aboutText(), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 9: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 17);
                this.canvas.showMessageAndWait(this.canvas.strings.getText(71), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 10: {
                // In scene 10, the HUD buffers are filled as well as the message shown.
                // playPhase 2 has no case, so it only gets a cleared buffer.
                switch (this.canvas.playPhase) {
                    case 0: {
                        this.canvas.levelDirector.battleScreen.hintText.insert(0, this.canvas.strings.getText(49));
                        // In scene 10 the wrap width comes from battleScreen.panelWidth minus half
                        // of its 34% share. The formatted score is then written into typedText
                        // after the message has been shown.
                        int n = this.canvas.percentOf(this.canvas.levelDirector.battleScreen.panelWidth, 34);
                        this.canvas.showMessageAndWait(this.canvas.strings.getText(49), this.canvas.levelDirector.battleScreen.panelWidth - (n >> 1), this.canvas.fontLoader.textFont);
                        this.canvas.levelDirector.battleScreen.typedText.insert(0, this.scoreFormatter.formatScore());
                        break;
                    }
                    case 1: {
                        // The level text id is 35 plus savedLevel, so level 0 uses text 35 and
                        // level 2 uses text 37.
                        this.canvas.levelDirector.battleScreen.hintText.insert(0, this.canvas.strings.getText(35 + this.canvas.savedLevel));
                        int n = this.canvas.percentOf(this.canvas.levelDirector.battleScreen.panelWidth, 34);
                        this.canvas.showMessageAndWait(this.canvas.strings.getText(35 + this.canvas.savedLevel), this.canvas.levelDirector.battleScreen.panelWidth - (n >> 1), this.canvas.fontLoader.textFont);
                        this.canvas.levelDirector.battleScreen.typedText.insert(0, this.scoreFormatter.formatScore());
                        break;
                    }
                    case 3: {
                        this.canvas.levelDirector.battleScreen.hintText.insert(0, this.canvas.strings.getText(66));
                        int n = this.canvas.percentOf(this.canvas.levelDirector.battleScreen.panelWidth, 34);
                        this.canvas.showMessageAndWait(this.canvas.strings.getText(66), this.canvas.levelDirector.battleScreen.panelWidth - (n >> 1), this.canvas.fontLoader.textFont);
                        this.canvas.levelDirector.battleScreen.typedText.insert(0, this.scoreFormatter.formatScore());
                        break;
                    }
                    case 4: {
                        this.canvas.levelDirector.battleScreen.hintText.insert(0, this.canvas.strings.getText(30));
                        int n = this.canvas.percentOf(this.canvas.levelDirector.battleScreen.panelWidth, 34);
                        this.canvas.showMessageAndWait(this.canvas.strings.getText(30), this.canvas.levelDirector.battleScreen.panelWidth - (n >> 1), this.canvas.fontLoader.textFont);
                        this.canvas.levelDirector.battleScreen.typedText.insert(0, this.scoreFormatter.formatScore());
                        break;
                    }
                }
                break;
            }
            case 11: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                this.canvas.showMessageAndWait(this.canvas.strings.getText(33), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 18: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                // The dialog text id is 53 plus dialogId; setDialog is called before this
                // scene is entered.
                this.canvas.showMessageAndWait(this.canvas.strings.getText(53 + this.canvas.dialogId), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 20: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                // requestType 0 picks text 93 and any other value picks 94, matching the submit
                // and board requests in drawScoreRequest.
                this.canvas.showMessageAndWait(this.canvas.strings.getText(this.canvas.requestType == 0 ? 93 : 94), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 22: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                // resultTextId holds a text id here (75, 76 or 77), set from the server reply in
                // drawScoreRequest.
                this.canvas.showMessageAndWait(this.canvas.strings.getText(this.canvas.resultTextId), this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
            case 23: {
                int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
                this.canvas.showMessageAndWait(this.canvas.startNoteText, this.canvas.screenWidth - n, this.canvas.fontLoader.textFont);
                break;
            }
        }
    }

    /**
     * Draws each soft-key label that is not -1. When motoKeysEnabled, the two positions are
     * swapped (except in scene 10 with playPhase 2) and frames 8 further on are used.
     */
    public void drawSoftKeys(Graphics graphics) {
        // Defaults put the left key at (0, screenHeight) and the right key at (screenWidth,
        // screenHeight). drawSoftKeys passes 0 as the last argument to stripSprite.draw.
        int n = 0;
        int n2 = this.canvas.screenHeight;
        int n3 = this.canvas.screenWidth;
        int n4 = this.canvas.screenHeight;
        int n5 = this.leftButtonIndex;
        int n6 = this.rightButtonIndex;
        if (this.canvas.motoKeysEnabled) {
            // The sides are swapped in every scene except scene 10 with playPhase 2. The frame
            // offset of 8 still applies in that case.
            if (this.canvas.currentScene != 10 || this.canvas.playPhase != 2) {
                n3 = 0;
                n4 = this.canvas.screenHeight;
                n = this.canvas.screenWidth;
                n2 = this.canvas.screenHeight;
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

    /**
     * Advances the gauge animation by one step. In state 3 it slides the gauge 5 pixels; when it
     * passes the target, it snaps to the target, switches to animation 1 and works out the marker
     * step.
     */
    public void updateGauge() {
        if (this.gaugeState == 3) {
            this.gaugeX += 5;
            this.gaugeLayer.setX(this.gaugeX);
            if (this.gaugeX > this.gaugeTargetX) {
                this.gaugeLayer.setAnimation(1);
                this.gaugeX = this.gaugeTargetX;
                this.gaugeLayer.setX(this.gaugeX);
                this.gaugeState = 4;
                // Subtraction runs before >> 1 here. With a 240 screen, n is 144; markerX 100
                // gives (144 - (100 - 96)) >> 1 = 70, and a loadTick of 7 gives 70 / 14 = 5 pixels
                // per call. The divisor is 21 minus loadTick at the moment the slide ends.
                int n = this.canvas.screenWidth * 60 / 100;
                this.markerStep = (n - (this.markerX - (this.canvas.screenWidth - n)) >> 1) / (21 - this.loadTick);
            }
        } else if (this.gaugeState == 4 || this.gaugeState == 0) {
            this.markerX += this.markerStep;
        }
    }

    /**
     * Advances the layer animation by canvas.frameDelta. When nextFrame returns false in state 4,
     * it switches to animation 2 and sets gaugeState to 0. The marker is hidden only while the
     * gauge is still sliding (state 3).
     */
    public void drawGauge(Graphics graphics) {
        if (!this.gaugeLayer.nextFrame(this.canvas.frameDelta) && this.gaugeState == 4) {
            this.gaugeLayer.setAnimation(2);
            this.gaugeLayer.setX(this.gaugeX);
            this.gaugeState = 0;
        }
        this.gaugeLayer.draw(graphics);
        if (this.gaugeState != 3) {
            this.gaugeSprite.draw(graphics, 10, this.markerX, this.markerY, 0);
        }
        // The red line spans the centred 80% of the width at 90% of the height: on a 240x320
        // screen it runs from x 24 to 216 at y 288.
        int n = this.canvas.screenWidth * 80 / 100;
        graphics.setColor(0xFF0000);
        graphics.drawLine(this.canvas.screenWidth - n >> 1, this.canvas.screenHeight * 90 / 100, (this.canvas.screenWidth - n >> 1) + n, this.canvas.screenHeight * 90 / 100);
        // The position update runs after drawing, so each frame shows the position from the
        // previous update.
        this.updateGauge();
    }

    /**
     * Runs one intro step per frame, keyed on loadTick. Audio is primed at 19 and 21, the level
     * background is loaded at 21, stage levels advance on ticks 22 to 34, the stage is set up at 37 and the HUD
     * at 38. After tick 40 the counter returns to 0 and scene 10 begins.
     */
    public void runLevelLoading(Graphics graphics) {
        // drawGauge runs before loadTick is increased. The tick checks below therefore see the new
        // value while the drawn gauge reflects the old one.
        this.canvas.paintBackdrop(graphics, 0);
        this.drawGauge(graphics);
        this.loadTick = this.loadTick + 1;
        // The audio player is called with 2 at tick 19 and with 0 at tick 21 for the same level
        // music and jingles, so the two steps must stay in this order.
        if (this.loadTick == 19) {
            this.canvas.audioPlayer.levelMusic(2, this.canvas.savedLevel);
            this.canvas.audioPlayer.winJingle(2);
            this.canvas.audioPlayer.loseJingle(2);
        }
        if (this.loadTick == 21) {
            this.canvas.audioPlayer.levelMusic(0, this.canvas.savedLevel);
            this.canvas.audioPlayer.winJingle(0);
            this.canvas.audioPlayer.loseJingle(0);
            this.canvas.loadLevelBackground();
        } else if (this.loadTick >= 22 && this.loadTick <= 34) {
            // loadStage receives the tick itself, so it is called with 22 through 34: thirteen
            // calls.
            this.canvas.levelDirector.loadStage(this.loadTick);
        } else if (this.loadTick == 37) {
            // initialize, resetLevel and initLanes run in this order here, as they do in the
            // restart dialog (dialog 8) in handleDialogAnswer.
            this.canvas.levelDirector.initialize();
            this.canvas.levelDirector.resetLevel();
            this.canvas.levelDirector.initLanes();
        } else if (this.loadTick == 38) {
            this.canvas.levelDirector.battleScreen.load();
        } else if (this.loadTick > 40) {
            this.loadTick = 0;
            this.canvas.currentScene = 10;
            this.canvas.levelDirector.battleScreen.charsShown = 0;
            this.canvas.scrollOffset = 0;
            this.canvas.levelDirector.battleScreen.textComplete = false;
            // showSceneText switches on currentScene, so scene 10 must be set before this call.
            this.showSceneText();
            this.canvas.configureSoftKeys();
        }
        // clearInput(5) runs on every loading call, so key presses during loading are not carried
        // into the level.
        this.canvas.clearInput(5);
    }

    /**
     * Draws a bordered box at (x, y), width wide and height high. The fill comes first, then the
     * edges, then the corners, so the corners are painted on top of the edge tiles.
     */
    public void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        // One extra tile is added so the last partial tile covers the remainder, and the clip
        // trims what overflows. A height of 200 with 16-pixel side tiles draws 13 tiles covering
        // 208 pixels.
        int sideTiles = height / this.borderTiles[10].height + 1;
        int edgeTiles = width / this.borderTiles[8].width + 1;
        // The fill is clipped to the inside of the border, inset by the side tile width and the
        // top tile height on each side. Frame 16 is then painted from (x, y) under that clip.
        graphics.setClip(x + this.borderTiles[10].width, y + this.borderTiles[8].height, width - (this.borderTiles[10].width << 1), height - (this.borderTiles[8].height << 1));
        this.bgSprite.getFrame(16).paintTransformed(graphics, x, y, 0);
        // The side clip leaves out the corner rows at the top and bottom, so the side tiles stop
        // where the corners start.
        graphics.setClip(x, y + this.borderTiles[7].height, width, height - (this.borderTiles[7].height << 1));
        int i = 0;
        while (i < sideTiles) {
            this.borderTiles[10].paintTransformed(graphics, x, y + this.borderTiles[7].height + i * this.borderTiles[10].height, 0);
            this.borderTiles[11].paintTransformed(graphics, x + width, y + this.borderTiles[9].height + i * this.borderTiles[11].height, 0);
            ++i;
        }
        // The top and bottom edges are clipped between the corner widths, using tile 7 width on
        // both ends.
        graphics.setClip(x + this.borderTiles[7].width, y, width - (this.borderTiles[7].width << 1), height);
        i = 0;
        while (i < edgeTiles) {
            this.borderTiles[8].paintTransformed(graphics, x + i * this.borderTiles[8].width + this.borderTiles[7].width, y, 0);
            this.borderTiles[13].paintTransformed(graphics, x + this.borderTiles[9].width + i * this.borderTiles[13].width, y + height, 0);
            ++i;
        }
        graphics.setClip(x, y, width, height);
        this.borderTiles[7].paintTransformed(graphics, x, y, 0);
        this.borderTiles[9].paintTransformed(graphics, x + width, y, 0);
        this.borderTiles[12].paintTransformed(graphics, x, y + height, 0);
        this.borderTiles[14].paintTransformed(graphics, x + width, y + height, 0);
        // Resets the clip to the full screen so later drawing is not cut to the frame.
        graphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    }

    /**
     * Draws the title, two ornaments and a bordered frame from the title frame and the screen
     * size. The x, y, width and height arguments are not read.
     */
    public void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        short titleY = this.canvas.titlePage.titleSheet.getFrame(0).y;
        short titleHeight = this.canvas.titlePage.titleSheet.getFrame(0).height;
        int titleGap = 10;
        int softKeyReserve = this.stripTiles[1].height + (this.stripTiles[1].height >> 1);
        // The frame keeps a 10% margin on each side: sideMargin is half of 20% of the width.
        int sideMargin = this.canvas.percentOf(this.canvas.screenWidth, 20) >> 1;
        int frameWidth = this.canvas.screenWidth - (sideMargin << 1);
        int frameHeight = this.canvas.screenHeight - titleY - titleHeight - titleGap - softKeyReserve;
        // The ornaments sit 20 pixels either side of the screen centre, halfway down the gap below
        // the title.
        this.borderTiles[19].paintTransformed(graphics, (this.canvas.screenWidth >> 1) - 20, titleY + titleHeight + (titleGap >> 1), 0);
        this.borderTiles[20].paintTransformed(graphics, (this.canvas.screenWidth >> 1) + 20, titleY + titleHeight + (titleGap >> 1), 0);
        this.canvas.titlePage.titleSheet.draw(graphics, 0, this.canvas.screenWidth >> 1, 0, 0);
        this.drawFrame(graphics, sideMargin, titleY + titleHeight + titleGap, frameWidth, frameHeight);
        graphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    }

    /**
     * Loading steps run in tick order, not in source order: 15 helper, 20 title bar, 21 layout, 22
     * audio and preload, 30 HUD. initLayout at 21 reads titlePage and stripTiles, so the title bar
     * reset at 20 and initStrip must come first.
     */
    public void runLoading(Graphics graphics) {
        // Paints the backdrop and gauge, then runs one startup step. drawGauge runs before the
        // increment, as in runLevelLoading.
        this.canvas.paintBackdrop(graphics, 0);
        this.drawGauge(graphics);
        this.loadTick = this.loadTick + 1;
        if (this.loadTick == 22) {
            this.canvas.audioPlayer.reset();
            if (this.canvas.zapakLogoEnabled) {
                this.canvas.logoScreen.load();
            }
        } else if (this.loadTick == 15) {
            this.canvas.menuView.load();
        } else if (this.loadTick == 20) {
            this.canvas.titlePage.load();
        } else if (this.loadTick == 21) {
            this.initLayout();
        } else if (this.loadTick == 30) {
            this.canvas.levelDirector.battleScreen.load();
        } else if (this.loadTick > 40) {
            this.loadTick = 0;
            // previousScene keeps the scene that was current during loading, so the language menu
            // and other screens can later check where they came from.
            this.canvas.previousScene = this.canvas.currentScene;
            // The start note takes priority over the language menu, and the language menu takes
            // priority over the main menu.
            if (this.canvas.startNoteEnabled) {
                this.canvas.currentScene = 23;
                this.showSceneText();
            } else if (this.canvas.menuView.isMultiLocale()) {
                this.canvas.currentScene = 21;
            } else {
                this.canvas.showFirstScreen();
            }
            // configureSoftKeys runs after the next scene is chosen, so the labels match that
            // scene.
            this.canvas.configureSoftKeys();
        }
    }

    /**
     * Paints the dialog message set by showSceneText with no title. handleDialogAnswer then acts
     * on the key pressed for canvas.dialogId.
     */
    public void drawDialog(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, false, null, true);
        this.handleDialogAnswer();
    }

    public void drawMainMenu(Graphics graphics) {
        // Music is restarted only when audio is enabled. If audio is disabled, musicStopped stays
        // true and restarting is tried again on the next call.
        if (this.musicStopped && this.canvas.audioPlayer.isEnabled()) {
            this.musicStopped = false;
            this.canvas.audioPlayer.menuMusic(1);
        }
        this.canvas.paintBackground(graphics);
        this.canvas.paintTitle(graphics);
        if (this.lastScene != this.canvas.currentScene) {
            // Main menu rows come from ids 2 to 7. handleMainNav switches on those ids through
            // rowId.
            this.canvas.menuView.setRange(2, 7);
            this.lastScene = this.canvas.currentScene;
        }
        this.canvas.menuView.drawMenu(graphics);
        this.handleMainNav();
    }

    public void drawLanguageMenu(Graphics graphics) {
        this.canvas.paintBackground(graphics);
        this.canvas.paintTitle(graphics);
        if (this.lastScene != this.canvas.currentScene) {
            // Language rows come from ids 80 to 86. The cursor is restored to the last confirmed
            // language only on entry.
            this.canvas.menuView.setRange(80, 86);
            this.canvas.menuView.menuIndex = this.languageMenuIndex;
            this.lastScene = this.canvas.currentScene;
        }
        this.canvas.menuView.drawMenu(graphics);
        this.handleLanguageNav();
    }

    public void drawOptionsMenu(Graphics graphics) {
        this.canvas.paintBackground(graphics);
        this.canvas.paintTitle(graphics);
        // Unlike the main menu, options calls setRange with 9 to 12 on every call, not only on
        // entry.
        this.lastScene = this.canvas.currentScene;
        this.canvas.menuView.setRange(9, 12);
        this.canvas.menuView.drawMenu(graphics);
        this.handleOptionsNav();
    }

    public void drawScoresMenu(Graphics graphics) {
        this.canvas.paintBackground(graphics);
        this.canvas.paintTitle(graphics);
        if (this.lastScene != this.canvas.currentScene) {
            // Score menu rows 62 and 63 pick the local list and the online board in
            // handleScoresNav.
            this.canvas.menuView.setRange(62, 63);
            this.lastScene = this.canvas.currentScene;
        }
        this.canvas.menuView.drawMenu(graphics);
        this.handleScoresNav();
    }

    public void drawPauseMenu(Graphics graphics) {
        this.canvas.paintBackground(graphics);
        this.canvas.paintTitle(graphics);
        // Pause rows come from ids 13 to 18, which handlePauseNav matches. setRange is called on
        // every call.
        this.canvas.menuView.setRange(13, 18);
        this.lastScene = this.canvas.currentScene;
        this.canvas.menuView.drawMenu(graphics);
        this.handlePauseNav();
    }

    public void drawHelpScreen(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        // Shows text 52 with a title in the panel. handleHelpScreenInput lets the player start the
        // level or go back to the main menu.
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, true, this.canvas.strings.getText(52), true);
        this.handleHelpScreenInput();
    }

    public void drawAboutScreen(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        // Shows text 50 with a title. Only the right soft key is handled, and it returns to the
        // main menu.
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, true, this.canvas.strings.getText(50), true);
        this.handleBackTransition();
    }

    public void drawHelpText(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        // Uses the same text 52 as drawHelpScreen, but the back key returns to previousScene
        // instead of the main menu.
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, true, this.canvas.strings.getText(52), true);
        this.handleHelpBack();
    }

    public void showScores(String string) {
        this.loadScores(string);
    }

    public void drawScoreList(Graphics graphics) {
        this.drawScoreTable(graphics);
    }

    /**
     * Right soft key leaves the board for the main menu with the Scores row selected again. Up and
     * down keep scrollLine between 0 and names.length - visibleLines: 12 names with 8 visible
     * lines allow offsets 0 to 4.
     */
    public void handleBoardScrollNav() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.menuView.menuIndex = this.scoresMenuIndex;
            this.canvas.currentScene = 2;
            this.canvas.configureSoftKeys();
            this.canvas.clearInput(17);
        } else if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            if (this.scrollLine > 0) {
                --this.scrollLine;
            }
            this.canvas.clearInput(17);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            if (this.scrollLine < this.canvas.savedGameData.names.length - this.visibleLines) {
                ++this.scrollLine;
            }
            this.canvas.clearInput(17);
        }
    }

    /**
     * Lays out the score list rectangle and resets scrolling, then parses the record into
     * savedGameData unless it is null or the empty-slot value "NULL". For a 240x320 screen,
     * listWidth is 192 and listLeft is 24.
     */
    public void loadScores(String string) {
        this.listWidth = this.canvas.screenWidth * 80 / 100;
        this.listLeft = this.canvas.screenWidth - this.listWidth >> 1;
        short s = this.canvas.titlePage.titleSheet.getFrame(0).height;
        this.listTop = this.canvas.titlePage.titleSheet.getFrame(0).y + s + 10;
        // Space is reserved below the list for two arrow heights and the bottom border tile. For
        // example, 320 - 55 - 24 - 8 gives a listHeight of 233.
        this.listHeight = this.canvas.screenHeight - this.listTop - (this.arrowHeight << 1) - this.borderTiles[13].height;
        // The first line count uses two line heights per row minus 5; layoutScoreTable later works
        // it out again each frame.
        this.visibleLines = this.listHeight / (this.canvas.fontLoader.textFont.getLineHeight() + this.canvas.fontLoader.textFont.getLineHeight()) - 5;
        this.scrollLine = 0;
        if (string != null && !string.equals("NULL")) {
            this.canvas.savedGameData.parseRecord(string);
            this.hasScores = true;
        } else {
            this.hasScores = false;
        }
        // maxScroll is the count of names that do not fit: 10 names with 3 visible lines give 7.
        if (this.canvas.savedGameData.names != null && this.visibleLines < this.canvas.savedGameData.names.length) {
            this.scrollable = true;
            this.maxScroll = this.canvas.savedGameData.names.length - this.visibleLines;
        }
    }

    /**
     * Draws the backdrop and panel and sets the column and header positions. It also works out
     * visibleLines again from the current font. It is called on every drawScoreTable call, so
     * these fields reflect the latest frame.
     */
    public void layoutScoreTable(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        this.drawPanel(graphics, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // Name and score columns are centred a quarter of the list width in from each side:
        // listLeft 24 and listWidth 192 give 72 and 168.
        this.nameColumnX = this.listLeft + (this.listWidth >> 2);
        this.scoreColumnX = this.canvas.screenWidth - (this.listLeft + (this.listWidth >> 2));
        this.headerY = this.listTop;
        // Half the screen width minus half the list width gives listLeft; adding the right border
        // tile width moves the separator start inside the frame.
        this.separatorX = (this.canvas.screenWidth >> 1) - (this.listWidth >> 1) + this.borderTiles[11].width;
        // Example: a listHeight of 200 with a 12-pixel line height gives 16 - 5 = 11 lines.
        this.visibleLines = this.listHeight / this.canvas.fontLoader.textFont.getLineHeight() - 5;
        // When the list at least fills the view, the lines that two border-tile heights would take
        // are subtracted as well.
        if (this.hasScores && this.visibleLines <= this.canvas.savedGameData.names.length) {
            this.visibleLines -= (this.borderTiles[0].height << 1) / this.canvas.fontLoader.textFont.getLineHeight();
        }
    }

    public void drawScoreTable(Graphics graphics) {
        this.layoutScoreTable(graphics);
        // Headers use texts 28 and 29, drawn one line below headerY with anchor 17, which matches
        // Graphics.HCENTER | Graphics.TOP.
        this.canvas.fontLoader.textFont.drawString(graphics, this.canvas.strings.getText(28), this.nameColumnX, this.headerY + this.canvas.fontLoader.textFont.getLineHeight(), 17);
        this.canvas.fontLoader.textFont.drawString(graphics, this.canvas.strings.getText(29), this.scoreColumnX, this.headerY + this.canvas.fontLoader.textFont.getLineHeight(), 17);
        // The separator is inset by 3% of the list width at each end: 5 pixels for a 192-pixel
        // list.
        int n = 3 * this.listWidth / 100;
        graphics.setColor(237, 231, 230);
        graphics.drawLine(this.separatorX + n, this.headerY + (this.canvas.fontLoader.textFont.getLineHeight() << 1), this.canvas.screenWidth - this.separatorX - n, this.headerY + (this.canvas.fontLoader.textFont.getLineHeight() << 1));
        // Rows start at the separator line; drawScoreRows then moves down from there.
        this.rowY = this.headerY + (this.canvas.fontLoader.textFont.getLineHeight() << 1);
        // Without scores, text 69 is drawn centred in the list area in place of rows.
        if (this.hasScores) {
            this.drawScoreRows(graphics, 0, this.canvas.savedGameData.names.length);
        } else {
            this.canvas.fontLoader.textFont.drawString(graphics, this.canvas.strings.getText(69), this.canvas.screenWidth >> 1, (this.listHeight >> 1) + this.listTop, 17);
        }
        // Scene 19 is the local score list and uses handleLocalScoresNav; other scenes scroll through
        // handleBoardScrollNav.
        if (this.canvas.currentScene == 19) {
            this.handleLocalScoresNav();
        } else {
            this.handleBoardScrollNav();
        }
    }

    public void handleLocalScoresNav() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.currentScene = 2;
            this.canvas.configureSoftKeys();
            this.canvas.clearInput(19);
        } else if (this.hasScores) {
            if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
                if (this.scrollLine > 0) {
                    --this.scrollLine;
                }
                this.canvas.clearInput(19);
            } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
                // This bound uses <=, so scrolling can go one line further than in
                // handleBoardScrollNav.
                if (this.scrollLine <= this.canvas.savedGameData.names.length - this.visibleLines) {
                    ++this.scrollLine;
                }
                this.canvas.clearInput(19);
            }
        }
    }

    /**
     * Draws every name and score, using rowY from drawScoreTable as the start. The first and count
     * arguments are not read. The clip is set before scrolling, so rows above the separator are
     * hidden.
     */
    public void drawScoreRows(Graphics graphics, int first, int count) {
        if (!this.hasScores) return;
        graphics.setClip(0, this.rowY + (this.canvas.fontLoader.textFont.getLineHeight() >> 1), this.canvas.screenWidth, this.listHeight - this.rowY + this.listTop);
        // scrollLine counts text lines, while each row takes one and a half lines. With a 12-pixel
        // line height and scrollLine 2, the rows move up 24 pixels, less than the two 18-pixel
        // rows.
        this.rowY = this.rowY + this.scrollLine * -this.canvas.fontLoader.textFont.getLineHeight();
        for (int i = 0; i < this.canvas.savedGameData.names.length; i++) {
            this.rowY = this.rowY + this.canvas.fontLoader.textFont.getLineHeight();
            // Each name is followed by its 1-based rank, so names[0] "ANN" is drawn as "ANN1".
            this.canvas.fontLoader.textFont.drawString(graphics, String.valueOf(this.canvas.savedGameData.names[i]) + (i + 1), this.nameColumnX, this.rowY, 17);
            this.canvas.fontLoader.textFont.drawString(graphics, new StringBuffer().append(this.canvas.savedGameData.scores[i]).toString(), this.scoreColumnX, this.rowY, 17);
            this.rowY = this.rowY + (this.canvas.fontLoader.textFont.getLineHeight() >> 1);
        }
        // The clip is reset before the arrows are drawn so they are not cut by the list clip.
        graphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        // Frame 0 of bgSprite appears while the list can scroll further, and frame 1 while
        // scrollLine is above 0. Both are drawn at the same spot below the list.
        if (this.scrollLine <= this.canvas.savedGameData.names.length - this.visibleLines) {
            this.bgSprite.draw(graphics, 0, this.canvas.screenWidth >> 1, this.listTop + (this.borderTiles[13].height << 1) + this.listHeight, 0);
        }
        if (this.scrollLine > 0) {
            this.bgSprite.draw(graphics, 1, this.canvas.screenWidth >> 1, this.listTop + (this.borderTiles[13].height << 1) + this.listHeight, 0);
        }
    }

    /**
     * Paints a full-screen text panel with no title and sets the soft keys. No input is handled
     * here.
     */
    public void drawScreenSizeNotice(Graphics graphics) {
        this.canvas.paintBackdrop(graphics, 0);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 17);
        this.canvas.paintTextPanel(graphics, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight, n, false, null, false);
        this.canvas.configureSoftKeys();
    }

    /**
     * Runs one step of the network exchange per frame. If there is no status yet, it is requested
     * and parsed first. After that, requestType 0 submits the score and 1 fetches the board.
     * requestPending marks that a request is in flight, so it is sent only once and later frames
     * poll httpClient.ready.
     */
    public void drawScoreRequest(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, false, null, true);
        // The score exchange starts only once a midn is known and parseMidn has set hasMidn.
        // Otherwise the else branches below fetch the midn first.
        if (this.canvas.midn != null && this.canvas.hasMidn) {
            if (!this.canvas.requestPending) {
                this.canvas.requestPending = true;
                this.canvas.playerName = this.canvas.savedGameData.playerName;
                String string = this.canvas.leaderboardUrl;
                if (this.canvas.requestType == 0) {
                    // The query carries the midn, the game id, the player name and the final
                    // score.
                    string = new StringBuffer(String.valueOf(string)).append("?ac=SubmitScore&midn=").append(this.canvas.midn).append("&gameid=").append(this.canvas.gameId).append("&name=").append(this.canvas.playerName).append("&score=").append(this.canvas.savedGameData.finalScore).toString();
                } else if (this.canvas.requestType == 1) {
                    string = new StringBuffer(String.valueOf(string)).append("?ac=ScoreBoard&midn=").append(this.canvas.midn).append("&gameid=").append(this.canvas.gameId).toString();
                }
                this.canvas.httpClient.request(string, null, 0);
            } else if (this.canvas.httpClient.ready) {
                // requestPending is cleared before the reply is handled, so the next step can send
                // a new request.
                this.canvas.requestPending = false;
                String string = this.canvas.httpClient.readResponse();
                if (string != null) {
                    string = string.trim();
                    if (this.canvas.requestType == 0) {
                        // The reply is cut by extractBeforeHash and compared without case: YES
                        // picks text 75, NO picks 76, and anything else picks 77. showSceneText
                        // then shows that text in scene 22.
                        string = this.canvas.extractBeforeHash(string);
                        if (string.equalsIgnoreCase("YES")) {
                            this.canvas.resultTextId = 75;
                        } else if (string.equalsIgnoreCase("NO")) {
                            this.canvas.resultTextId = 76;
                        } else {
                            this.canvas.resultTextId = 77;
                        }
                        this.canvas.currentScene = 22;
                        this.canvas.scrollOffset = 0;
                        this.showSceneText();
                        this.canvas.configureSoftKeys();
                    } else if (this.canvas.requestType == 1) {
                        // The board reply goes through loadScores, so a reply of "NULL" shows the
                        // empty-list text.
                        this.showScores(string);
                        this.canvas.currentScene = 17;
                    }
                    // For a board reply this sets the soft keys for scene 17. After a submit it
                    // runs a second time.
                    this.canvas.configureSoftKeys();
                } else {
                    // A null reply is handled like a failed submit: text 77 in scene 22.
                    this.canvas.resultTextId = 77;
                    this.canvas.currentScene = 22;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                }
            }
        } else if (!this.canvas.requestPending) {
            this.canvas.requestPending = true;
            this.canvas.httpClient.request(this.canvas.midnUrl, null, 0);
        } else if (this.canvas.httpClient.ready) {
            String string = this.canvas.httpClient.readResponse();
            // A null midn reply becomes an empty string before parseMidn. If parseMidn leaves
            // hasMidn false, scene 22 shows text 77.
            this.canvas.midn = string == null ? "" : string.trim();
            this.canvas.parseMidn();
            this.canvas.requestPending = false;
            if (!this.canvas.hasMidn) {
                this.canvas.resultTextId = 77;
                this.canvas.currentScene = 22;
                this.canvas.scrollOffset = 0;
                this.showSceneText();
                this.canvas.configureSoftKeys();
            }
        }
        // The cancel check runs at every step, so the right soft key can leave while a request is
        // still pending.
        this.handleRequestCancel();
    }

    /**
     * Paints the result text and waits for the left soft key. That key picks the next scene from
     * requestType, resultTextId and previousScene.
     */
    public void drawRequestResult(Graphics graphics) {
        this.canvas.menuView.drawMenuBackdrop(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, false, null, true);
        if (this.canvas.isLeftSoftKeyPressed()) {
            this.canvas.clearInput(22);
            if (this.canvas.requestType == 0) {
                // Text 77 marks a failed submit, so the player goes back to the main menu without
                // a board request.
                if (this.canvas.resultTextId == 77) {
                    this.canvas.currentScene = 2;
                } else if (this.canvas.menuView.isLeaderboardEnabled()) {
                    // After a successful submit the board request follows (requestType 1), if the
                    // online board is enabled.
                    this.canvas.requestType = 1;
                    this.canvas.currentScene = 20;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                } else {
                    this.canvas.currentScene = 2;
                }
            } else if (this.canvas.requestType == 1) {
                // A board opened from scene 16 returns there; in any other case the player goes to
                // the main menu.
                if (this.canvas.previousScene == 16) {
                    this.canvas.currentScene = 16;
                } else {
                    this.canvas.currentScene = 2;
                }
            }
            this.canvas.configureSoftKeys();
        }
    }

    /**
     * screenFrames counts calls to this screen, so the win jingle starts only on the first call,
     * and only when audio is enabled or paused.
     */
    public void drawGameComplete(Graphics graphics) {
        this.canvas.screenFrames = this.canvas.screenFrames + 1;
        if (this.canvas.screenFrames == 1 && (this.canvas.audioPlayer.isEnabled() || this.canvas.audioPlayer.isPaused())) {
            this.canvas.audioPlayer.winJingle(1);
        }
        this.canvas.paintBackdrop(graphics, 0);
        this.canvas.levelDirector.drawBackground(graphics);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        this.canvas.paintTextPanel(graphics, 0, this.panelY, this.canvas.screenWidth, this.panelHeight, n, false, null, true);
        this.handleGameCompleteInput();
    }

    /**
     * Confirming ends the run. It releases the level, stops audio and deletes slot 1 so no saved
     * game is offered. It then repeats the audio calls with 2 from loading tick 19 and moves on to
     * the name entry offer.
     */
    public void handleGameCompleteInput() {
        if (this.canvas.isRightSoftKeyPressed() || this.canvas.isNum5Pressed() || this.canvas.isSelectPressed()) {
            this.canvas.levelDirector.releaseAll();
            this.canvas.audioPlayer.stop();
            this.canvas.clearInput(11);
            this.canvas.recordStore.deleteSlot(1);
            this.canvas.log("Delete RMS_SLOT_GAME_INSTANCE::All level Completion");
            this.canvas.hasSavedGame = false;
            this.canvas.audioPlayer.levelMusic(2, this.canvas.savedLevel);
            this.canvas.audioPlayer.winJingle(2);
            this.canvas.audioPlayer.loseJingle(2);
            this.canvas.savedGameData.offerNameEntry();
        }
    }

    /**
     * Right soft key leaves the request screen for scene 16 when it was opened from there,
     * otherwise for the main menu.
     */
    public void handleRequestCancel() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.clearInput(20);
            if (this.canvas.previousScene == 16) {
                this.canvas.currentScene = 16;
            } else {
                this.canvas.currentScene = 2;
            }
        }
    }

    /**
     * Left soft key, select or 5 accept the dialog and right soft key declines it, each acting on
     * canvas.dialogId. Dialog 3 and other ids without a case only clear input. configureSoftKeys
     * runs at the end of every call, pressed or not.
     */
    public void handleDialogAnswer() {
        if (this.canvas.isLeftSoftKeyPressed() || this.canvas.isSelectPressed() || this.canvas.isNum5Pressed()) {
            this.canvas.clearInput(18);
            switch (this.canvas.dialogId) {
                case 0: {
                    // Dialog 0 decides sound: both answers load the title page and go to scene 1,
                    // but only accepting enables audio and starts menu music.
                    this.canvas.titlePage.load();
                    this.canvas.audioPlayer.setEnabled(true);
                    this.canvas.audioPlayer.menuMusic(1);
                    this.canvas.currentScene = 1;
                    break;
                }
                case 1: {
                    // Scene 10 is set only so showSceneText picks the level text; the scene then
                    // changes to 5 (loading) and the gauge restarts.
                    this.canvas.currentScene = 10;
                    this.canvas.playPhase = 1;
                    this.canvas.levelDirector.battleScreen.charsShown = 0;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    this.canvas.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 2: {
                    // Accepting dialog 2 submits the score: requestType 0 and scene 20 start
                    // drawScoreRequest.
                    this.canvas.requestType = 0;
                    this.canvas.currentScene = 20;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    break;
                }
                case 4: {
                    // Accepting dialog 4 leaves the level for the main menu with the first row
                    // selected and the timer cleared.
                    this.canvas.levelDirector.releaseAll();
                    this.canvas.currentScene = 2;
                    this.canvas.menuView.menuIndex = 0;
                    this.canvas.timerRunning = false;
                    this.canvas.timerHelper.clearValue(0);
                    break;
                }
                case 5: {
                    // Accepting dialog 5 erases both record slots. It disables the erase row and
                    // returns to options (scene 15).
                    this.canvas.recordStore.deleteSlot(1);
                    this.canvas.recordStore.deleteSlot(0);
                    this.canvas.log("Delete RMS_SLOT_GAME_INSTANCE::COnfirmation erase data");
                    this.canvas.menuView.setEraseEnabled(false);
                    this.canvas.currentScene = 15;
                    this.canvas.menuView.menuIndex = 0;
                    break;
                }
                case 6: {
                    // Accepting dialog 6 calls quit with 3. Declining it returns to the main menu.
                    this.canvas.quit(3);
                    this.canvas.configureSoftKeys();
                    break;
                }
                case 7: {
                    // Accepting dialog 7 opens upsellUrl and returns to the main menu.
                    this.canvas.openLink(this.canvas.upsellUrl);
                    this.canvas.currentScene = 2;
                    break;
                }
                case 8: {
                    // Accepting dialog 8 restarts the current level in place without the loading
                    // gauge. The level text for playPhase 1 is shown, then the director is set up
                    // again.
                    this.canvas.timerRunning = false;
                    this.canvas.timerHelper.clearValue(0);
                    this.canvas.currentScene = 10;
                    this.canvas.playPhase = 1;
                    this.canvas.levelDirector.battleScreen.charsShown = 0;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    this.canvas.levelDirector.initialize();
                    this.canvas.levelDirector.resetLevel();
                    this.canvas.levelDirector.initLanes();
                    // Restarting the level brings health back to its value at the start of the
                    // level.
                    this.canvas.savedGameData.health = this.canvas.savedGameData.levelStartHealth;
                    break;
                }
            }
        } else if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.clearInput(18);
            switch (this.canvas.dialogId) {
                case 0: {
                    this.canvas.titlePage.load();
                    this.canvas.audioPlayer.setEnabled(false);
                    this.canvas.currentScene = 1;
                    break;
                }
                case 1: {
                    // A new game resets level, health (200), shield and lives (2), and clears slot 1
                    // before loading.
                    this.canvas.savedLevel = 0;
                    this.canvas.savedGameData.lastScore = 0;
                    this.canvas.savedGameData.dirty = false;
                    this.canvas.savedGameData.health = 200;
                    this.canvas.savedGameData.levelStartHealth = 200;
                    this.canvas.savedGameData.shield = 0;
                    this.canvas.savedGameData.lives = 2;
                    this.canvas.recordStore.deleteSlot(1);
                    this.canvas.log("Delete RMS_SLOT_GAME_INSTANCE level continue confirmation");
                    this.canvas.currentScene = 10;
                    this.canvas.playPhase = 0;
                    this.canvas.levelDirector.battleScreen.charsShown = 0;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    this.canvas.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 2: {
                    // Declining dialogs 2, 6 and 7 returns to the main menu; declining 4 or 8
                    // returns to scene 8; declining 5 returns to options.
                    this.canvas.currentScene = 2;
                    break;
                }
                case 4: {
                    this.canvas.currentScene = 8;
                    break;
                }
                case 5: {
                    this.canvas.currentScene = 15;
                    break;
                }
                case 6: {
                    this.canvas.currentScene = 2;
                    break;
                }
                case 7: {
                    this.canvas.currentScene = 2;
                    break;
                }
                case 8: {
                    this.canvas.currentScene = 8;
                    break;
                }
            }
            this.canvas.configureSoftKeys();
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Right soft key returns to the main menu. Left soft key or 5 start play with playPhase 1,
     * which shows the level text 35 + savedLevel.
     */
    public void handleHelpScreenInput() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.clearInput(10);
            this.canvas.currentScene = 2;
            this.canvas.configureSoftKeys();
        } else if (this.canvas.isLeftSoftKeyPressed() || this.canvas.isNum5Pressed()) {
            this.canvas.clearInput(10);
            this.canvas.currentScene = 10;
            this.canvas.playPhase = 1;
            this.canvas.levelDirector.battleScreen.charsShown = 0;
            this.canvas.scrollOffset = 0;
            this.showSceneText();
            this.canvas.configureSoftKeys();
        }
    }

    /**
     * Up and down wrap the cursor around menuCount. Unlike the other menus, rows of kind 2 are not
     * skipped here.
     */
    public void handleLanguageNav() {
        if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
            if (this.canvas.menuView.menuIndex < 0) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
            if (this.canvas.menuView.menuIndex > this.canvas.menuView.menuCount - 1) {
                this.canvas.menuView.menuIndex = 0;
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isLeftSoftKeyPressed() || this.canvas.isNum5Pressed() || this.canvas.isSelectPressed()) {
            // The chosen index is kept in languageMenuIndex and passed to applyLanguage. From
            // scene 6 the first screen follows; in any other case options reopens on
            // languageReturnIndex.
            this.languageMenuIndex = this.canvas.menuView.menuIndex;
            this.canvas.clearInput(21);
            this.canvas.applyLanguage(this.canvas.menuView.menuIndex);
            if (this.canvas.previousScene == 6) {
                this.canvas.showFirstScreen();
            } else {
                this.canvas.currentScene = 15;
                this.canvas.menuView.menuIndex = this.languageReturnIndex;
            }
        } else if (this.rightButtonIndex != -1 && this.canvas.isRightSoftKeyPressed()) {
            this.canvas.menuView.menuIndex = this.languageReturnIndex;
            this.canvas.currentScene = 15;
            this.canvas.configureSoftKeys();
            this.canvas.clearInput(7);
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Up and down wrap around menuCount and step over one row of kind 2. Two kind-2 rows in a row
     * would leave the cursor on the second. Selection switches on the row id of the cursor row,
     * and the right soft key opens the quit dialog 6.
     */
    public void handleMainNav() {
        if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
            if (this.canvas.menuView.menuIndex < 0) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
            }
            // entries of kind 2 are skipped
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
                if (this.canvas.menuView.menuIndex < 0) {
                    this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
            if (this.canvas.menuView.menuIndex > this.canvas.menuView.menuCount - 1) {
                this.canvas.menuView.menuIndex = 0;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
                if (this.canvas.menuView.menuIndex > this.canvas.menuView.menuCount - 1) {
                    this.canvas.menuView.menuIndex = 0;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isNum5Pressed() || this.canvas.isSelectPressed() || this.canvas.isLeftSoftKeyPressed()) {
            this.canvas.clearInput(2);
            switch (this.canvas.menuView.rowId(this.canvas.menuView.menuIndex)) {
                // Row 2 stops the music and loads the saved game. If one exists, dialog 1 asks
                // whether to continue it; if not, the level text for playPhase 0 is shown and
                // loading scene 5 starts with a fresh gauge.
                case 2: {
                    if (!this.musicStopped) {
                        this.canvas.audioPlayer.stop();
                        this.musicStopped = true;
                    }
                    this.canvas.loadSavedGame();
                    if (this.canvas.hasSavedGame) {
                        this.canvas.scrollOffset = 0;
                        this.canvas.currentScene = 18;
                        this.canvas.setDialog(1);
                        this.showSceneText();
                        break;
                    }
                    this.canvas.currentScene = 10;
                    this.canvas.playPhase = 0;
                    this.canvas.levelDirector.battleScreen.charsShown = 0;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    // Scene 10 was set only for showSceneText and configureSoftKeys; the scene
                    // then becomes 5 so runLevelLoading can run.
                    this.canvas.currentScene = 5;
                    this.initGauge();
                    break;
                }
                case 3: {
                    // Row 3 opens dialog 7 after stopping music.
                    this.pauseMusic();
                    this.canvas.scrollOffset = 0;
                    this.canvas.currentScene = 18;
                    this.canvas.setDialog(7);
                    this.showSceneText();
                    break;
                }
                case 4: {
                    // Row 4 goes to the scores menu (scene 16) when the online board is enabled;
                    // otherwise it shows the local list from slot 0 directly in scene 19.
                    this.scoresMenuIndex = this.canvas.menuView.menuIndex;
                    this.pauseMusic();
                    if (this.canvas.menuView.leaderboardEnabled) {
                        this.scoresReturnIndex = this.canvas.menuView.menuIndex;
                        this.canvas.currentScene = 16;
                        this.canvas.menuView.menuIndex = 0;
                        break;
                    }
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.loadScores(this.canvas.recordStore.readSlot(0));
                    this.canvas.currentScene = 19;
                    this.canvas.configureSoftKeys();
                    break;
                }
                case 5: {
                    this.pauseMusic();
                    this.optionsReturnIndex = this.canvas.menuView.menuIndex;
                    this.canvas.menuView.menuIndex = 0;
                    // The erase row is enabled when either slot holds data, that is when at least
                    // one readSlot result is not "NULL".
                    if (this.canvas.recordStore.readSlot(1).equals("NULL") && this.canvas.recordStore.readSlot(0).equals("NULL")) {
                        this.canvas.menuView.setEraseEnabled(false);
                    } else {
                        this.canvas.menuView.setEraseEnabled(true);
                    }
                    this.canvas.currentScene = 15;
                    break;
                }
                case 6: {
                    // Rows 6 and 7 open scenes 3 and 7 and record the main menu as previousScene
                    // so the back key can return.
                    this.pauseMusic();
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.currentScene = 3;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    break;
                }
                case 7: {
                    this.pauseMusic();
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.currentScene = 7;
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    break;
                }
            }
        } else if (this.canvas.isRightSoftKeyPressed()) {
            this.pauseMusic();
            this.canvas.clearInput(2);
            this.canvas.currentScene = 18;
            this.canvas.setDialog(6);
            this.showSceneText();
            this.canvas.scrollOffset = 0;
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Uses the same cursor wrapping and kind-2 skip as the main menu. Select switches on the pause
     * row ids 13 to 18. This handler has no right soft key branch.
     */
    public void handlePauseNav() {
        if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
            if (this.canvas.menuView.menuIndex < 0) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
                if (this.canvas.menuView.menuIndex < 0) {
                    this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
            if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                this.canvas.menuView.menuIndex = 0;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
                if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                    this.canvas.menuView.menuIndex = 0;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isNum5Pressed() || this.canvas.isSelectPressed() || this.canvas.isLeftSoftKeyPressed()) {
            this.canvas.clearInput(8);
            switch (this.canvas.menuView.rowId(this.canvas.menuView.menuIndex)) {
                case 13: {
                    // Row 13 resumes play: scene 10 with playPhase 2, then resumeGame.
                    this.canvas.currentScene = 10;
                    this.canvas.playPhase = 2;
                    this.canvas.resumeGame();
                    break;
                }
                case 14: {
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.scrollOffset = 0;
                    this.canvas.currentScene = 18;
                    this.canvas.setDialog(8);
                    this.canvas.scrollOffset = 0;
                    this.showSceneText();
                    this.canvas.menuView.menuIndex = 0;
                    break;
                }
                case 15: {
                    // Row 15 toggles sound. Turning it on also clears the paused flag and plays
                    // the sound-on effect.
                    if (!this.canvas.audioPlayer.isEnabled()) {
                        this.canvas.audioPlayer.setEnabled(true);
                        this.canvas.audioPlayer.setPaused(false);
                        this.canvas.audioPlayer.soundOnEffect(1);
                        break;
                    }
                    this.canvas.audioPlayer.setEnabled(false);
                    break;
                }
                case 17: {
                    // Row 17 opens scene 3 with previousScene set, so handleHelpBack returns to
                    // this menu.
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.currentScene = 3;
                    this.showSceneText();
                    this.canvas.scrollOffset = 0;
                    break;
                }
                case 18: {
                    // Row 18 asks through dialog 4 before leaving the level.
                    this.canvas.log("PAGE LEVEL DATA CONFRMATION TEXT");
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.scrollOffset = 0;
                    this.canvas.currentScene = 18;
                    this.canvas.setDialog(4);
                    this.showSceneText();
                    break;
                }
            }
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Select switches on option rows 9, 11 and 12; the right soft key returns to the main menu on
     * optionsReturnIndex.
     */
    public void handleOptionsNav() {
        if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
            if (this.canvas.menuView.menuIndex < 0) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
                if (this.canvas.menuView.menuIndex < 0) {
                    this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
            if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                this.canvas.menuView.menuIndex = 0;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
                if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                    this.canvas.menuView.menuIndex = 0;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isNum5Pressed() || this.canvas.isSelectPressed() || this.canvas.isLeftSoftKeyPressed()) {
            this.canvas.clearInput(15);
            switch (this.canvas.menuView.rowId(this.canvas.menuView.menuIndex)) {
                case 9: {
                    // Row 9 toggles sound the same way as pause row 15.
                    if (!this.canvas.audioPlayer.isEnabled()) {
                        this.canvas.audioPlayer.setEnabled(true);
                        this.canvas.audioPlayer.setPaused(false);
                        this.canvas.audioPlayer.soundOnEffect(1);
                        break;
                    }
                    this.canvas.audioPlayer.setEnabled(false);
                    break;
                }
                case 11: {
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.scrollOffset = 0;
                    this.canvas.currentScene = 18;
                    this.canvas.setDialog(5);
                    this.showSceneText();
                    break;
                }
                case 12: {
                    // Row 12 opens the language menu at index 0 and saves the options index to
                    // return to.
                    this.languageReturnIndex = this.canvas.menuView.menuIndex;
                    this.canvas.previousScene = this.canvas.currentScene;
                    this.canvas.currentScene = 21;
                    this.canvas.menuView.menuIndex = 0;
                    break;
                }
            }
        } else if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.menuView.menuIndex = this.optionsReturnIndex;
            this.canvas.currentScene = 2;
            this.canvas.clearInput(15);
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Stops audio only once. musicStopped blocks repeat stops until drawMainMenu restarts the
     * music.
     */
    public void pauseMusic() {
        if (!this.musicStopped) {
            this.musicStopped = true;
            this.canvas.audioPlayer.stop();
        }
    }

    /**
     * Select switches on rows 62 and 63. previousScene is recorded before the switch so the
     * request screens, which check for scene 16, can return here.
     */
    public void handleScoresNav() {
        if (this.canvas.isUpPressed() || this.canvas.isNum2Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
            if (this.canvas.menuView.menuIndex < 0) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex - 1;
                if (this.canvas.menuView.menuIndex < 0) {
                    this.canvas.menuView.menuIndex = this.canvas.menuView.menuCount - 1;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isDownPressed() || this.canvas.isNum8Pressed()) {
            this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
            if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                this.canvas.menuView.menuIndex = 0;
            }
            if (this.canvas.menuView.kindAt(this.canvas.menuView.menuIndex) == 2) {
                this.canvas.menuView.menuIndex = this.canvas.menuView.menuIndex + 1;
                if (this.canvas.menuView.menuIndex >= this.canvas.menuView.menuCount) {
                    this.canvas.menuView.menuIndex = 0;
                }
            }
            this.canvas.menuView.blinkTick = 0;
            this.canvas.clearInput(2);
        } else if (this.canvas.isNum5Pressed() || this.canvas.isSelectPressed() || this.canvas.isLeftSoftKeyPressed()) {
            this.canvas.clearInput(16);
            this.canvas.previousScene = this.canvas.currentScene;
            switch (this.canvas.menuView.rowId(this.canvas.menuView.menuIndex)) {
                case 62: {
                    // Row 62 shows the local scores from slot 0 in scene 19.
                    this.loadScores(this.canvas.recordStore.readSlot(0));
                    this.canvas.currentScene = 19;
                    this.canvas.configureSoftKeys();
                    break;
                }
                case 63: {
                    this.canvas.scrollOffset = 0;
                    // Row 63 requests the online board: requestType 1 in scene 20.
                    this.canvas.requestType = 1;
                    this.canvas.currentScene = 20;
                    this.showSceneText();
                    this.canvas.configureSoftKeys();
                    break;
                }
            }
        } else if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.menuView.menuIndex = this.scoresReturnIndex;
            this.canvas.currentScene = 2;
            this.canvas.clearInput(16);
        }
        this.canvas.configureSoftKeys();
    }

    /**
     * Returns to previousScene, which the main and pause menus set before opening help.
     */
    public void handleHelpBack() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.currentScene = this.canvas.previousScene;
            this.canvas.configureSoftKeys();
            this.canvas.clearInput(3);
        }
    }

    /**
     * Right soft key always returns to the main menu.
     */
    public void handleBackTransition() {
        if (this.canvas.isRightSoftKeyPressed()) {
            this.canvas.currentScene = 2;
            this.canvas.configureSoftKeys();
            this.canvas.clearInput(7);
        }
    }

    /**
     * Paints a full-screen panel for the start note. Its text comes from startNoteText, which
     * showSceneText shows in scene 23.
     */
    public void drawStartNote(Graphics graphics) {
        this.canvas.paintBackdrop(graphics, 0);
        int n = this.canvas.percentOf(this.canvas.screenWidth, 34);
        this.canvas.paintTextPanel(graphics, 0, 0, this.canvas.screenWidth, this.canvas.screenHeight, n, false, "", false);
        this.handleStartNoteInput();
    }

    public void handleStartNoteInput() {
        if (this.canvas.isLeftSoftKeyPressed() || this.canvas.isNum5Pressed() || this.canvas.isSelectPressed()) {
            this.canvas.clearInput(23);
            // With Locale=multi the language menu opens on the current language; otherwise the
            // main menu opens.
            if (this.canvas.menuView.isMultiLocale()) {
                this.canvas.menuView.menuIndex = this.canvas.localeIndex;
                this.canvas.currentScene = 21;
            } else {
                this.canvas.showFirstScreen();
            }
            this.canvas.configureSoftKeys();
        }
    }
}
