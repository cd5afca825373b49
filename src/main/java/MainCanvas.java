/*
 * Runs a screen state machine for a MIDlet game. tick() handles per-frame input and state updates,
 * and render() checks screen size and interruption before painting the screen chosen by gameState.
 * onSystemEvent builds every helper object on event 0 from application properties, then handles
 * interrupt, resume and exit. Touch and key input both end up in keyFlags and in the leftPressed,
 * rightPressed and actionPressed flags, which the query methods read until resetInput or a clear
 * method drops them. drawTextPanel writes scrollRange and the arrow geometry while painting, and
 * the next frame's pointer handling reads them, so a panel must be drawn before taps on it take
 * effect.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * gameState picks the screen: render paints state 0 with titleScreen, 1 with fontSet, 10 with
 * overlayScreen and the rest through spriteLoader. Inside state 10, stateTimer picks a sub-state,
 * and sub-state 2 is the only one that takes aiming drags and several keys per frame. The helpers
 * built in onSystemEvent are given this canvas and read or write its public fields.
 */
public final class MainCanvas extends BaseCanvas implements TextTables, GameListener {

    /** Swaps the soft key codes for handsets that report them the other way round. */
    public boolean motoKeys = false;

    /** Saved-game slot storage. */
    public SaveStore recordStore;

    /**
     * Built during system event 0 after the property checks, so it is null until that event has
     * run.
     */
    public MenuRenderer menuRenderer;

    /** True when a saved game was found. */
    public boolean hasSavedGame = false;

    /**
     * Holds flags set from properties here (leaderboardEnabled, upsellEnabled, moreGamesEnabled,
     * multiLocale), plus the menu font, selection and item count that findTappedRow uses.
     */
    public PanelState panelState;
    public FontLoader fontLoader;
    public FontSet fontSet;
    public SpriteLoader spriteLoader;
    public TitleScreen titleScreen;
    public OverlayScreen overlayScreen;
    public PlayerStats playerStats;
    /**
     * parseValueAfterColon trims this to the text after its first colon and needs it to be
     * non-null when called.
     */
    public String leaderboardValue = null;
    public String appName = "sandy";
    public boolean showHelp = false;
    /**
     * Result flag of parseValueAfterColon: true only when some text followed the colon.
     */
    public boolean hasValue = false;
    public int language = 0;
    public int selectedMode;
    /**
     * Read from MIDlet-Version, with "0.0.1" when the property is absent.
     */
    public String version = null;
    /**
     * leaderboardUrl, midnUrl and gameId stay null unless Leaderboard-Enabled is "true".
     */
    public String leaderboardUrl = null;
    public String midnUrl = null;
    public String gameId = null;

    /** Set once the countdown timer has run out. */
    public boolean timeUp;

    /**
     * Copy of BaseCanvas.lastFrameTime, taken at the start of each tick.
     */
    public int frameDelta = 0;
    /**
     * Loaded by loadStrings for the chosen locale; strings.get ids index into it.
     */
    public StringTable strings;
    /**
     * One latch per key code 0..41. pollKeys and checkButtonTaps set entries, and an entry stays
     * set until resetInput or one of the clear methods.
     */
    public boolean[] keyFlags;

    /** Sub-state of the game screen (state 10). */
    public int stateTimer;

    /**
     * Reset to 0 whenever state 18 is entered from showFirstScreen or from the splash.
     */
    public int menuIndex = 0;
    public TextBox textBox;
    public SoundPlayer soundPlayer;
    /**
     * Remaining value of timer 0, copied by updateTimeLeft.
     */
    public int timeLeft = 0;
    /**
     * Zero means the splash wait has not started. splashElapsed stamps it, and the resume event
     * and resumeTimers set it back to zero so the wait restarts.
     */
    public long splashStartMillis = 0L;
    public long lastInputMillis = 0L;
    public long lastTickMillis = 0L;

    /** Frames counted before the level music starts. */
    public int musicStartCounter = 0;

    /**
     * Chosen by loadBackground from level modulo 3.
     */
    public Image backgroundImage;

    /** Current game state. */
    public int gameState = 6;
    /**
     * Field initialisers run in order, so this and previousState both start at 6, the initial
     * gameState.
     */
    public int startState = gameState;

    /** State to return to after the screen size is valid again. */
    public int previousState = gameState;

    /**
     * Set from BaseCanvas on event 0, then kept equal to the canvas size by handleResize on every
     * render; the layout math here assumes 240x400.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    /** First visible line of the scrolling text panel. */
    public int scrollLine = 0;

    /**
     * Index into TextTables.LOCALES chosen from the Locale property; it stays 0 for "multi", for a
     * missing property or when nothing matches.
     */
    public int localeIndex = 0;
    /**
     * textTop and textLeft hold the text origin that drawTextPanel last used.
     */
    public int textTop = 0;
    public int textLeft = 0;
    /**
     * Set by computePanelSize to 87% of the width and 78% of the height.
     */
    public int panelWidth = 0;
    public int panelHeight = 0;
    /**
     * True when Bypass-Enter-Name is missing or equals "false" in any letter case.
     */
    public boolean enterNameEnabled = false;

    /** Shows the publisher logo splash before the first menu. */
    public boolean showPublisherLogo;

    /**
     * Set only when Start-Note is "true" and Start-Note-Text exists.
     */
    public boolean showStartNote;
    public String moreGamesName;
    public String startNoteText;
    /**
     * Read only when upsell is on and Wap-Type is "2"; a blank value leaves upsell disabled.
     */
    public String upsellUrl;
    /**
     * Set only when Cheat-Enabled is exactly "true".
     */
    public boolean cheatsEnabled = false;
    /**
     * Level number starting at 0; loadSavedGame sets it to the saved value plus one.
     */
    public int level = 0;
    /**
     * Built with 70, the same value tick passes to setFrameDelay. Timer 0 feeds updateTimeLeft and
     * timer 1 feeds updateBonusTimer.
     */
    public TimerSet timers;

    /** Set while the game is paused because of an unsupported screen size. */
    public boolean resizePaused = false;

    /** Top-left corners of the on-screen keypad buttons. */
    public int[][] buttonHitBoxes;
    /**
     * Button size and grid positions are all computed by layoutGrid; after the loop, buttonGridX
     * and buttonGridY hold the position of the last button placed.
     */
    public int buttonHeight;
    public int buttonWidth;
    public int buttonGridX;
    public int buttonGridY;
    public int gridAreaWidth;
    public int gridAreaTop;
    public int gridMarginX;
    public int buttonGap;
    /**
     * Must stay 11, because layoutGrid's loops fill exactly 4 + 4 + 3 boxes of an array this long.
     */
    public int buttonCount = 11;

    /**
     * Touch equivalents of keys: handlePress and hitTestButtons set them, the soft key and select
     * queries read them, and resetActionFlags clears the first three.
     */
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    public boolean actionPressed = false;
    public boolean backPressed = false;
    public boolean menuPressed = false;

    /**
     * How many pixels the finger moved up since the last pointer event; zeroed on press and on
     * release.
     */
    public int scrollDelta = 0;
    public int dragDeltaX = 0;
    public int touchX = 0;
    public int touchY = 0;
    public int lastTouchX = 0;
    public int lastTouchY = 0;
    /**
     * Pixel scroll of the text panel, kept within [-scrollRange, 0] after every change; 0 is the
     * top.
     */
    public int scrollOffset = 0;
    /**
     * Hidden part of the panel in pixels, written by drawTextPanel as hidden lines times line
     * height.
     */
    public int scrollRange = 0;
    /**
     * Arrow geometry from drawTextPanel's last paint. The left tap box ends at the screen centre
     * and the right one starts there.
     */
    public int arrowY;
    public int arrowWidth;
    public int arrowHeight;
    /**
     * Touch offset from the cannon, with y flipped so that up is positive.
     */
    public int aimDeltaX = 0;
    public int aimDeltaY = 0;
    /**
     * Cleared by updateTimeLeft when timer 0 reaches zero.
     */
    public boolean timerRunning = false;
    /**
     * Set by system event 1 and cleared only by event 5; while it is set and the game is aiming,
     * render switches to state 8.
     */
    public boolean interrupted = false;
    /**
     * Zero means repeatElapsed has not fired yet.
     */
    public long lastRepeatMillis = 0L;

    /**
     * Only passes the MIDlet up. tick and render use objects that are built on system event 0, so
     * they need that event to have run first.
     */
    public MainCanvas(MIDlet midlet) {
        super(midlet);
    }

    /**
     * Event 0 initializes, 1 interrupts, 2 resumes, 5 clears the interrupt flag, 3 stops the
     * timers and 4 only logs; every event is then passed on to BaseCanvas.
     */
    public final void onSystemEvent(int event) {
        if (event == 0) {
            // The size is read before computePanelSize, which derives the panel size from it.
            screenWidth = BaseCanvas.getScreenWidth();
            screenHeight = BaseCanvas.getScreenHeight();
            timers = new TimerSet(70, 3);
            EventQueue.setEnabled(true);
            textBox = new TextBox(this);
            computePanelSize();
            // Matches the 0..41 loops of pollKeys and clearKeys.
            keyFlags = new boolean[42];
            recordStore = new SaveStore(this);
            soundPlayer = new SoundPlayer(this);
            // panelState must exist before FontLoader, which is constructed from it, and before
            // the property checks below write its flags.
            panelState = new PanelState(this);
            fontLoader = new FontLoader(panelState);
            fontLoader.load();
            playerStats = new PlayerStats(this);
            version = super.midlet.getAppProperty("MIDlet-Version");
            if (version == null) {
                version = "0.0.1";
            }
            String leaderboardEnabled;
            // A case-insensitive "true" enables the leaderboard and reads its URLs and game id.
            if ((leaderboardEnabled = super.midlet.getAppProperty("Leaderboard-Enabled")) != null
                    && leaderboardEnabled.toLowerCase().equals("true")) {
                panelState.leaderboardEnabled = true;
                leaderboardUrl = super.midlet.getAppProperty("Leaderboard-URL");
                midnUrl = super.midlet.getAppProperty("MIDN-url");
                gameId = super.midlet.getAppProperty("gameid");
            }
            String upsellEnabled;
            // Upsell needs three things: Upsell-Enabled "true" in any letter case, Wap-Type
            // exactly "2" and a non-blank Upsell-URL. Only then is the more-games name read.
            if ((upsellEnabled = super.midlet.getAppProperty("Upsell-Enabled")) != null) {
                String wapType;
                if (upsellEnabled.toLowerCase().equals("true")
                        && (wapType = super.midlet.getAppProperty("Wap-Type")) != null && wapType.equals("2")) {
                    upsellUrl = super.midlet.getAppProperty("Upsell-URL");
                    if (upsellUrl != null && !upsellUrl.trim().equals("")) {
                        panelState.upsellEnabled = true;
                        moreGamesName = super.midlet.getAppProperty("More-Game-Name");
                    }
                }
            } else {
                String upsellEnabledAgain;
                String wapType;
                if ((upsellEnabledAgain = super.midlet.getAppProperty("Upsell-Enabled")) != null
                        && upsellEnabledAgain.toLowerCase().equals("true")
                        && (wapType = super.midlet.getAppProperty("Wap-Type")) != null && wapType.equals("2")) {
                    upsellUrl = super.midlet.getAppProperty("Upsell-URL");
                    if (upsellUrl != null && !upsellUrl.trim().equals("")) {
                        panelState.upsellEnabled = true;
                        moreGamesName = super.midlet.getAppProperty("More-Games-Name");
                    }
                }
            }
            // More-games is shown only when a non-blank name was read, and the name is
            // upper-cased; otherwise the flag is cleared explicitly.
            if (moreGamesName != null && !moreGamesName.trim().equals("")) {
                panelState.moreGamesEnabled = true;
                moreGamesName = moreGamesName.toUpperCase();
            } else {
                panelState.moreGamesEnabled = false;
            }
            menuRenderer = new MenuRenderer(this);
            spriteLoader = new SpriteLoader(this);
            spriteLoader.init();
            log("Loading Loading Gobs");
            spriteLoader.loadImages();
            fontSet = new FontSet(this);
            titleScreen = new TitleScreen(this);
            String bypassEnterName;
            // A missing property or "false" enables name entry; any other value leaves it off.
            if ((bypassEnterName = super.midlet.getAppProperty("Bypass-Enter-Name")) == null
                    || bypassEnterName.toLowerCase().equals("false")) {
                enterNameEnabled = true;
            }
            readMotoKeys();
            String locale;
            if ((locale = super.midlet.getAppProperty("Locale")) == null) {
                locale = super.midlet.getAppProperty("Locale");
            }
            // "multi" picks index 0 and marks multi-locale. Other values are matched
            // case-insensitively against LOCALES, and an unknown code keeps index 0.
            if (locale != null && locale.toLowerCase().equals("multi")) {
                panelState.multiLocale = true;
                localeIndex = 0;
            } else if (locale != null) {
                for (int index = 0; index < TextTables.LOCALES.length; index++) {
                    if (locale.equalsIgnoreCase(TextTables.LOCALES[index])) {
                        localeIndex = index;
                        break;
                    }
                }
            } else {
                localeIndex = 0;
            }
            // Strings are loaded only after the locale index is settled.
            loadStrings(localeIndex);
            strings.get(96);
            String logoEnabled;
            // A case-insensitive "true" turns on the logo splash that showFirstScreen checks.
            if ((logoEnabled = super.midlet.getAppProperty("Zapak-Logo-Enabled")) != null
                    && logoEnabled.toLowerCase().equals("true")) {
                showPublisherLogo = true;
            }
            String startNote;
            // Unlike most checks here, this test is case-sensitive, and the note also needs its
            // text property to be present.
            if ((startNote = super.midlet.getAppProperty("Start-Note")) != null && startNote.equals("true")) {
                startNoteText = super.midlet.getAppProperty("Start-Note-Text");
                if (startNoteText != null) {
                    showStartNote = true;
                }
            }
            String cheatEnabled;
            if ((cheatEnabled = super.midlet.getAppProperty("Cheat-Enabled")) != null && cheatEnabled.equals("true")) {
                cheatsEnabled = true;
            }
            // Created last. The resume event and resumeTimers dereference overlayScreen.spawner,
            // so they rely on this having run.
            overlayScreen = new OverlayScreen(this);
        } else if (event == 1) {
            // On interrupt, the state 2 animation and the state 10 sound stop, and all timers
            // pause.
            if (gameState == 2) {
                spriteLoader.stopAnimation();
            }
            if (gameState == 10) {
                soundPlayer.stop();
            }
            timers.pauseAll();
            log("System event Interrupt");
            interrupted = true;
            // An interrupt while aiming moves the game to state 8. It also resets the music
            // counter, so tickMusicStart plays the music again later, and clears all input.
            if (gameState == 10 && stateTimer == 2) {
                soundPlayer.stop();
                gameState = 8;
                musicStartCounter = 0;
                resetInput();
            }
        } else if (event == 2) {
            log("System event RESUME");
            // Restarts the splash wait and zeroes the first column of each spawner timer; the null
            // check lets a resume arrive before the spawner has timers.
            splashStartMillis = 0L;
            if (overlayScreen.spawner.timers != null) {
                for (int index = 0; index < overlayScreen.spawner.timers.length; index++) {
                    overlayScreen.spawner.timers[index][0] = 0L;
                }
            }
        } else if (event == 5) {
            interrupted = false;
        } else if (event == 3) {
            log("System event Exit");
            timers.stop();
        } else if (event == 4) {
            log("System event Canvas size changed");
        }
        // BaseCanvas sees every event, after the local handling.
        super.onSystemEvent(event);
    }

    /**
     * Pauses on any screen size other than 240x400 and restores the previous
     * state once that size is back.
     */
    private void handleResize() {
        // Uses the canvas size from BaseCanvas rather than screenWidth, which this method itself
        // overwrites.
        int width = super.canvasWidth;
        int height = super.canvasHeight;
        // Any size other than exactly 240 wide by 400 high counts as wrong.
        if (400 != height || 240 != width) {
            screenWidth = width;
            screenHeight = height;
            // Only the first wrong-size frame saves previousState. While in state 9, later frames
            // just track the size, so the saved state is never overwritten with 9.
            if (gameState != 9) {
                if (gameState == 2) {
                    spriteLoader.stopAnimation();
                }
                timers.pauseAll();
                resizePaused = true;
                previousState = gameState;
                gameState = 9;
                musicStartCounter = 0;
                scrollLine = 0;
                spriteLoader.resetScroll();
                // Sound stops only when the player is enabled; the return ends the method either
                // way.
                if (soundPlayer != null && soundPlayer.enabled) {
                    soundPlayer.stop();
                    return;
                }
            }
        } else {
            // Back at 240x400 the screen fields are restored; nothing else happens unless a resize
            // pause is pending.
            screenWidth = 240;
            screenHeight = 400;
            if (resizePaused) {
                resizePaused = false;
                gameState = previousState;
                // A game that was aiming returns to state 8 instead of live play; the timers
                // paused above are not resumed here.
                if (gameState == 10 && stateTimer == 2) {
                    gameState = 8;
                } else if (gameState == 5 || gameState == 6) {
                    spriteLoader.rMessageOffset = screenHeight * 90 / 100;
                    spriteLoader.messageState.setY(spriteLoader.rMessageOffset);
                    LayoutBox[] boxes = LayoutBox.create(null, 5);
                    spriteLoader.textRenderer.layout(8, 0, boxes, 0);
                    spriteLoader.messageY = spriteLoader.rMessageOffset + boxes[0].y + (boxes[0].height >> 1);
                }
                // Music restarts only when the restored state is 1.
                if (soundPlayer != null && soundPlayer.enabled && gameState == 1) {
                    soundPlayer.play(1);
                }
                // Soft key labels are rebuilt for the restored state, and the text scroll goes
                // back to the top.
                updateSoftKeys();
                scrollLine = 0;
                spriteLoader.resetScroll();
            }
        }
    }

    private void readMotoKeys() {
        String motoKeysProperty;
        // Only ever sets the flag and never clears it. The flag swaps which of keyFlags 27 and 29
        // the soft key queries read.
        if ((motoKeysProperty = super.midlet.getAppProperty("Moto-Keys")) != null
                && motoKeysProperty.equalsIgnoreCase("true")) {
            motoKeys = true;
        }
    }

    private void computePanelSize() {
        // On 240x400 this gives 240*87/100 = 208 and 400*78/100 = 312, with integer division
        // truncating.
        panelWidth = screenWidth * 87 / 100;
        panelHeight = screenHeight * 78 / 100;
    }

    /**
     * Runs once per frame: pointer input first, then key polling and the
     * update of the current state.
     */
    public final void tick() {
        ((BaseCanvas) this).setFrameDelay(70);
        // lastFrameTime comes from BaseCanvas; the 70 passed just above is the same figure
        // TimerSet was given.
        frameDelta = super.lastFrameTime;
        // Pointer input runs before the key state update and pollKeys, so a tap's flags and the
        // polled keys are both set by the time updateForState runs.
        handlePointerInput();
        ((BaseCanvas) this).updateKeyStates();
        pollKeys();
        updateForState();
    }

    private void resetActionFlags() {
        // Clears only the three flags that taps set; backPressed and menuPressed are left as they
        // are.
        leftPressed = false;
        rightPressed = false;
        actionPressed = false;
    }

    /**
     * Polls the pointer event queue and handles presses, drags and releases.
     */
    private void handlePointerInput() {
        // Type 1 runs handlePress and the arrow checks, then, like type 2, continues to the drag
        // code after the switch. Type 3 records the position and returns; any other type only
        // resets the queue.
        EventQueue.poll();
        switch (EventQueue.getLastType()) {
            case 1:
                // The position is stored before handlePress because every hit test there reads
                // touchX and touchY.
                touchX = EventQueue.getLastX();
                touchY = EventQueue.getLastY();
                handlePress();
                // A new press starts with no drag distance.
                scrollDelta = 0;
                dragDeltaX = 0;
                switch (gameState) {
                    case 3:
                    case 7:
                    case 11:
                    case 12:
                    case 17:
                    case 19:
                        // On text screens, a tap in the box left of centre moves the text one font
                        // line further and the box right of centre one line back, then the offset
                        // is clamped. Example: font 20, scrollRange 60, offset -50: a left tap
                        // gives -70, clamped to -60.
                        if (HitTester.contains((screenWidth >> 1) - arrowWidth, arrowY, arrowWidth, arrowHeight, touchX, touchY)) {
                            scrollOffset -= fontLoader.font.getHeight();
                        } else if (HitTester.contains(screenWidth >> 1, arrowY, arrowWidth, arrowHeight, touchX, touchY)) {
                            scrollOffset += fontLoader.font.getHeight();
                        }
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                        }
                        if (scrollOffset < -scrollRange) {
                            scrollOffset = -scrollRange;
                        }
                        // Storing the press position here makes the drag code below see zero
                        // movement for this same event.
                        lastTouchY = touchY;
                        lastTouchX = touchX;
                        break;
                    // Game sub-states other than aiming scroll their panel with the same arrow
                    // boxes and clamp.
                    case 10:
                        switch (stateTimer) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                                if (HitTester.contains((screenWidth >> 1) - arrowWidth, arrowY, arrowWidth, arrowHeight, touchX, touchY)) {
                                    scrollOffset -= fontLoader.font.getHeight();
                                } else if (HitTester.contains(screenWidth >> 1, arrowY, arrowWidth, arrowHeight, touchX, touchY)) {
                                    scrollOffset += fontLoader.font.getHeight();
                                }
                                if (scrollOffset > 0) {
                                    scrollOffset = 0;
                                }
                                if (scrollOffset < -scrollRange) {
                                    scrollOffset = -scrollRange;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 13:
                        // In the keypad state, taps become key flags through checkButtonTaps.
                        checkButtonTaps();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                break;
            // On release, the position becomes the new reference and the deltas are zeroed, so the
            // next drag starts fresh.
            case 3:
                touchX = EventQueue.getLastX();
                touchY = EventQueue.getLastY();
                lastTouchX = touchX;
                lastTouchY = touchY;
                scrollDelta = 0;
                dragDeltaX = 0;
                EventQueue.reset();
                return;
            default:
                EventQueue.reset();
                return;
        }
        // Reached for type 1 and type 2 events; the position is read again here.
        touchX = EventQueue.getLastX();
        touchY = EventQueue.getLastY();
        switch (gameState) {
            case 3:
            case 7:
            case 11:
            case 12:
            case 17:
            case 19:
                // Drag scrolling: moving the finger up 15 px gives scrollDelta 15 and shifts
                // scrollOffset by -15, then clamps it to [-scrollRange, 0].
                scrollDelta = lastTouchY - touchY;
                scrollOffset -= scrollDelta;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < -scrollRange) {
                    scrollOffset = -scrollRange;
                }
                lastTouchY = touchY;
                lastTouchX = touchX;
                break;
            case 10:
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        scrollDelta = lastTouchY - touchY;
                        scrollOffset -= scrollDelta;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                        }
                        if (scrollOffset < -scrollRange) {
                            scrollOffset = -scrollRange;
                        }
                        lastTouchY = touchY;
                        lastTouchX = touchX;
                        EventQueue.reset();
                        return;
                    case 2:
                        // Dragging outside the fire button aims from the cannon position
                        if (touchX > overlayScreen.fireButtonWidth && touchY < screenHeight - overlayScreen.fireButtonHeight) {
                            // dragDeltaX is positive for a leftward drag. A drag outside the fire
                            // area also counts as an action press, just as a tap does.
                            dragDeltaX = lastTouchX - touchX;
                            actionPressed = true;
                            aimDeltaX = touchX - overlayScreen.cannonX;
                            aimDeltaY = overlayScreen.cannonY - touchY;
                            // The atan2 result is taken as radians, scaled to degrees by
                            // 57.295776, multiplied by 10000, truncated to int and divided back,
                            // leaving whole degrees. Example: a touch 50 px right of and 50 px
                            // above the cannon gives 45.
                            int angle = (int) (AngleMath.atan2(aimDeltaY, aimDeltaX) * 57.295776F * 10000.0F);
                            overlayScreen.aimAngle = angle / 10000;
                            // Negative angles are mirrored to positive. Values above 90 and below
                            // 225 then clamp to 90, and values above 225 and below 360 clamp to 0,
                            // so a touch up and to the left of the cannon aims at 90.
                            if (overlayScreen.aimAngle < 0) {
                                overlayScreen.aimAngle *= -1;
                            }
                            if (overlayScreen.aimAngle > 90 && overlayScreen.aimAngle < 225) {
                                overlayScreen.aimAngle = 90;
                            } else if (overlayScreen.aimAngle < 360 && overlayScreen.aimAngle > 225) {
                                overlayScreen.aimAngle = 0;
                            }
                        }
                        lastTouchY = touchY;
                        lastTouchX = touchX;
                        EventQueue.reset();
                        return;
                    default:
                        // Other game sub-states only update the reference position.
                        lastTouchY = touchY;
                        lastTouchX = touchX;
                        EventQueue.reset();
                        return;
                }
            default:
                break;
        }
        // States outside the scrolling and game lists only keep the reference position current.
        lastTouchY = touchY;
        lastTouchX = touchX;
        EventQueue.reset();
    }

    /**
     * Sets the key flag of every on-screen keypad button that was touched.
     */
    private void checkButtonTaps() {
        // Requires layoutGrid to have run, since it creates buttonHitBoxes. Buttons 0 to 8 set
        // keyFlags 17 to 25 (button 1 sets 18, which isNum2Set reads), button 9 sets 16 and button
        // 10 sets 3. The loop does not stop at a hit, so every box containing the point fires.
        for (int index = 0; index < buttonHitBoxes.length; index++) {
            if (HitTester.contains(buttonHitBoxes[index][0], buttonHitBoxes[index][1], buttonWidth, buttonHeight, touchX, touchY)) {
                if (index == 9) {
                    keyFlags[16] = true;
                } else if (index == 10) {
                    keyFlags[3] = true;
                } else {
                    keyFlags[index + 17] = true;
                }
            }
        }
    }

    private void handlePress() {
        // A soft key hit takes priority; the state handling below runs only when hitTestButtons
        // returns false.
        if (!hitTestButtons(touchX, touchY)) {
            switch (gameState) {
                // Any tap on this state counts as an action press.
                case 1:
                    actionPressed = true;
                    return;
                case 2:
                case 8:
                case 15:
                case 16:
                case 21:
                    {
                        int row;
                        // A tapped row becomes the selection and raises leftPressed, so menu code
                        // sees it as a left soft key press.
                        if ((row = findTappedRow()) != -99) {
                            panelState.selectedIndex = row;
                            leftPressed = true;
                        }
                        break;
                    }
                case 10:
                    {
                        // In the game, taps are ignored outside aiming and inside the bottom-left
                        // zone, which is one and a half fire buttons wide and one fire button
                        // high.
                        if (touchX <= overlayScreen.fireButtonWidth + (overlayScreen.fireButtonWidth >> 1)
                                && touchY >= screenHeight - overlayScreen.fireButtonHeight || stateTimer != 2) {
                            break;
                        }
                        // A tap inside the fire button rectangle only sets action. Any other tap
                        // first aims at the touch point with the same angle math as dragging, then
                        // sets action.
                        if (HitTester.contains(overlayScreen.fireButtonX, overlayScreen.fireButtonY,
                                overlayScreen.fireButtonX + overlayScreen.fireButtonWidth,
                                overlayScreen.fireButtonY + overlayScreen.fireButtonHeight, touchX, touchY)) {
                            actionPressed = true;
                            return;
                        }
                        aimDeltaX = touchX - overlayScreen.cannonX;
                        aimDeltaY = overlayScreen.cannonY - touchY;
                        int angle = (int) (AngleMath.atan2(aimDeltaY, aimDeltaX) * 57.295776F * 10000.0F);
                        overlayScreen.aimAngle = angle / 10000;
                        if (overlayScreen.aimAngle < 0) {
                            overlayScreen.aimAngle *= -1;
                        }
                        if (overlayScreen.aimAngle > 90 && overlayScreen.aimAngle < 225) {
                            overlayScreen.aimAngle = 90;
                        } else if (overlayScreen.aimAngle < 360 && overlayScreen.aimAngle > 225) {
                            overlayScreen.aimAngle = 0;
                        }
                        actionPressed = true;
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Returns true if the touch hit a soft key, setting its flag.
     */
    private boolean hitTestButtons(int x, int y) {
        // A true result means the tap was taken as a soft key press and leftPressed or
        // rightPressed was set.
        switch (gameState) {
            case 10:
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 3:
                        // Here the whole screen is the button: it is the left key when a left
                        // label is shown, else the right key, so any on-screen tap returns true.
                        if (HitTester.contains(0, 0, screenWidth, screenHeight, x, y) && spriteLoader.leftSoftKey != -1) {
                            leftPressed = true;
                            return leftPressed;
                        }
                        if (HitTester.contains(0, 0, screenWidth, screenHeight, x, y)) {
                            rightPressed = true;
                            return rightPressed;
                        }
                        return false;
                    case 2:
                        // While aiming, only the bottom-left and bottom-right boxes count, each
                        // softKeyWidth by softKeyHeight, and only while their labels are shown.
                        if (spriteLoader.leftSoftKey != -1 && HitTester.contains(0, screenHeight - spriteLoader.softKeyHeight,
                                spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                            leftPressed = true;
                            return leftPressed;
                        }
                        if (spriteLoader.rightSoftKey != -1 && HitTester.contains(screenWidth - spriteLoader.softKeyWidth,
                                screenHeight - spriteLoader.softKeyHeight, spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                            rightPressed = true;
                            return rightPressed;
                        }
                        return false;
                    case 4:
                        // Sub-state 4 places the keys at the bottom corners of the dialog, using
                        // spriteLoader's dialog edges instead of the screen's.
                        if (spriteLoader.leftSoftKey != -1 && HitTester.contains(spriteLoader.dialogLeft,
                                spriteLoader.dialogLeftBottom - spriteLoader.softKeyHeight, spriteLoader.softKeyWidth,
                                spriteLoader.softKeyHeight, x, y)) {
                            leftPressed = true;
                            return leftPressed;
                        }
                        if (spriteLoader.rightSoftKey != -1 && HitTester.contains(spriteLoader.dialogRight - spriteLoader.softKeyWidth,
                                spriteLoader.dialogRightBottom - spriteLoader.softKeyHeight, spriteLoader.softKeyWidth,
                                spriteLoader.softKeyHeight, x, y)) {
                            rightPressed = true;
                            return rightPressed;
                        }
                        return false;
                    default:
                        return false;
                }
            case 11:
                // Same whole-screen rule as game sub-states 0, 1 and 3.
                if (HitTester.contains(0, 0, screenWidth, screenHeight, x, y) && spriteLoader.leftSoftKey != -1) {
                    leftPressed = true;
                    return leftPressed;
                }
                if (HitTester.contains(0, 0, screenWidth, screenHeight, x, y)) {
                    rightPressed = true;
                    return rightPressed;
                }
                break;
            default:
                // State 18 keys sit on either side of the screen centre at popupKeyY, values that
                // drawTextPanel stored when painting that state. A miss still falls through to the
                // usual corner checks.
                if (gameState == 18) {
                    // Example: screenWidth 240, popupKeyOffsetX 50 and icon width 30 give leftX =
                    // 120 - 80 = 40, and rightX = 200, whose box extends left to 200 -
                    // softKeyWidth.
                    int leftX = (screenWidth >> 1) - (spriteLoader.popupKeyOffsetX + spriteLoader.softKeyIcons[10].width);
                    int leftY = spriteLoader.popupKeyY;
                    int rightX = (screenWidth >> 1) + (spriteLoader.popupKeyOffsetX + spriteLoader.softKeyIcons[11].width);
                    int rightY = spriteLoader.popupKeyY;
                    if (spriteLoader.leftSoftKey != -1 && HitTester.contains(leftX, leftY - spriteLoader.softKeyHeight,
                            spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                        leftPressed = true;
                        return leftPressed;
                    }
                    if (spriteLoader.rightSoftKey != -1 && HitTester.contains(rightX - spriteLoader.softKeyWidth,
                            rightY - spriteLoader.softKeyHeight, spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                        rightPressed = true;
                        return rightPressed;
                    }
                }
                // Right label 2 gets a double-size corner box: with softKeyWidth 40 and
                // softKeyHeight 30 it covers 80x60 from (W-80, H-60).
                if (spriteLoader.rightSoftKey == 2 && spriteLoader.rightSoftKey != -1
                        && HitTester.contains(screenWidth - (spriteLoader.softKeyWidth << 1),
                        screenHeight - (spriteLoader.softKeyHeight << 1), spriteLoader.softKeyWidth << 1,
                        spriteLoader.softKeyHeight << 1, x, y)) {
                    rightPressed = true;
                    return rightPressed;
                }
                if (spriteLoader.leftSoftKey != -1 && HitTester.contains(0, screenHeight - spriteLoader.softKeyHeight,
                        spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                    leftPressed = true;
                    return leftPressed;
                }
                if (spriteLoader.rightSoftKey != -1 && HitTester.contains(screenWidth - spriteLoader.softKeyWidth,
                        screenHeight - spriteLoader.softKeyHeight, spriteLoader.softKeyWidth, spriteLoader.softKeyHeight, x, y)) {
                    rightPressed = true;
                    return rightPressed;
                }
                break;
        }
        return false;
    }

    /**
     * Returns the touched menu row, or -99 if no row was hit.
     */
    private int findTappedRow() {
        // Rebuilds the list layout from the header frame, header icon and UI frame heights to find
        // each row's top; rows are rowHeight + 6 apart.
        int rowHeight = panelState.font.getHeight();
        int rowWidth = screenWidth * 80 / 100;
        short headerY = fontSet.sprites.getFrame(0).y;
        short headerHeight = fontSet.sprites.getFrame(0).height;
        // iconSpace is one and a half times the header icon's height.
        int iconSpace = spriteLoader.headerIcons[1].height + (spriteLoader.headerIcons[1].height >> 1);
        int listArea = screenHeight - headerY - headerHeight - 10 - iconSpace
                - spriteLoader.uiSprites.getFrame(9).height - spriteLoader.uiSprites.getFrame(14).height;
        // The shift binds after + and -, so the whole remainder is halved. With listArea 200,
        // rowHeight 20 and 4 items: (200 - 104 + 10) >> 1 = 53, and the list starts 53 - 1 px
        // below the fixed top part.
        int listTop = headerY + headerHeight + 10 + spriteLoader.uiSprites.getFrame(9).height
                + (listArea - (rowHeight + 6) * panelState.itemCount + (rowHeight >> 1) >> 1) - 1;
        // Counts every call, whether or not a row is hit.
        panelState.tapCount++;
        int matched = 0;
        for (int row = 0; row < panelState.itemCount; row++) {
            // The last term is zero while rowHeight equals the font height read again here.
            int rowY = listTop + row * (rowHeight + 6) + (rowHeight - panelState.font.getHeight() << 1);
            // (screenWidth - rowWidth) >> 1 centres the box: on a 240 px screen rowWidth is 192
            // and x is 24. The box starts 6 px above rowY, and the first row hit wins.
            if (HitTester.contains(screenWidth - rowWidth >> 1, rowY - 6, rowWidth, rowHeight, touchX, touchY)) {
                return row;
            }
        }
        // -99 is the no-hit value that handlePress tests for.
        return -99;
    }

    private void updateForState() {
        // Only states 1, 11, 17, 18 and 19 update anything here; every other state does nothing.
        switch (gameState) {
            case 1:
                fontSet.update();
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                spriteLoader.updateStory();
                break;
            case 17:
                spriteLoader.updateLeaderboard();
                return;
            case 18:
                spriteLoader.updateSoundPrompt();
                return;
            case 19:
                spriteLoader.updateInstructions();
                return;
            default:
                break;
        }
    }

    public static void log(String text) {
        // Writes the text to standard output.
        System.out.println(text);
    }

    public final void render(Graphics graphics) {
        // The size check runs first, so a wrong size switches to state 9 before anything is
        // painted. The interrupt check can then move an aiming game to state 8 in the same frame.
        handleResize();
        handleInterruptTimeout();
        switch (gameState) {
            case 0:
                titleScreen.paint(graphics);
                // After 2.5 s the splash images are unloaded and garbage collection is requested.
                // State 18 then starts with the menu and scroll reset, and splashStartMillis goes
                // back to zero for the next wait.
                if (splashElapsed()) {
                    titleScreen.unload(0);
                    System.gc();
                    gameState = 18;
                    menuIndex = 0;
                    scrollLine = 0;
                    spriteLoader.resetScroll();
                    splashStartMillis = 0L;
                }
                break;
            case 1:
                fontSet.paint(graphics);
                break;
            case 2:
                spriteLoader.paintMainMenu(graphics);
                break;
            case 3:
                spriteLoader.paintHelp(graphics);
                break;
            case 5:
                spriteLoader.paintLevelLoading(graphics);
                break;
            case 6:
                spriteLoader.paintLoading(graphics);
                break;
            case 7:
                spriteLoader.paintAbout(graphics);
                break;
            case 8:
                spriteLoader.paintPauseMenu(graphics);
                break;
            case 9:
                spriteLoader.paintRotateNotice(graphics);
                break;
            case 10:
                overlayScreen.paint(graphics);
                break;
            case 11:
                spriteLoader.paintStory(graphics);
                break;
            case 12:
                spriteLoader.paintScores(graphics);
                break;
            case 13:
                // This state only refreshes the keypad and does not draw with graphics here.
                spriteLoader.keypad.refresh();
                break;
            case 15:
                spriteLoader.paintOptionsMenu(graphics);
                break;
            case 16:
                spriteLoader.paintSubMenu(graphics);
                break;
            case 17:
                spriteLoader.paintLeaderboard(graphics);
                break;
            case 18:
                spriteLoader.paintSoundPrompt(graphics);
                break;
            case 19:
                spriteLoader.paintInstructions(graphics);
                break;
            case 20:
                spriteLoader.paintGameOver(graphics);
                break;
            case 21:
                spriteLoader.paintLanguageMenu(graphics);
                break;
            case 22:
                spriteLoader.paintNotice(graphics);
                break;
            case 23:
                spriteLoader.paintUpsell(graphics);
                break;
            // States without a case paint nothing except the soft keys below.
            default:
                break;
        }
        // Soft keys are painted over every state except 10.
        if (gameState != 10) {
            spriteLoader.paintSoftKeys(graphics);
        }
    }

    /**
     * @return true once the splash screen has been shown for 2.5 seconds.
     */
    private boolean splashElapsed() {
        long now = System.currentTimeMillis();
        // The first call stamps the start. Example: started at t, a call at t + 2499 ms returns
        // false and one at t + 2500 ms returns true.
        if (splashStartMillis == 0L) {
            splashStartMillis = now;
        }
        if (now - splashStartMillis >= 2500L) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the soft key labels for the current state.
     */
    public final void updateSoftKeys() {
        // Label ids go to spriteLoader, and -1 hides a key. The first switch sets defaults and the
        // rules after it adjust them.
        switch (gameState) {
            case 2:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 0;
                break;
            case 3:
            case 19:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 2;
                break;
            case 7:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 2;
                break;
            case 8:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 2;
                break;
            case 10:
                switch (stateTimer) {
                    case 0:
                        spriteLoader.leftSoftKey = -1;
                        spriteLoader.rightSoftKey = 5;
                        break;
                    case 1:
                        spriteLoader.leftSoftKey = -1;
                        spriteLoader.rightSoftKey = 5;
                        break;
                    case 2:
                        spriteLoader.leftSoftKey = -1;
                        spriteLoader.rightSoftKey = 3;
                        break;
                    case 3:
                        spriteLoader.leftSoftKey = -1;
                        spriteLoader.rightSoftKey = 5;
                        break;
                    case 4:
                        spriteLoader.leftSoftKey = 4;
                        spriteLoader.rightSoftKey = 7;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 5;
                break;
            case 12:
            case 21:
            case 22:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = -1;
                break;
            case 13:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = 1;
                break;
            case 15:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = 2;
                break;
            case 16:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = 2;
                break;
            case 17:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 1;
                break;
            case 18:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = 7;
                break;
            case 20:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = 7;
                break;
            case 23:
                spriteLoader.leftSoftKey = 4;
                spriteLoader.rightSoftKey = -1;
                break;
            default:
                spriteLoader.leftSoftKey = -1;
                spriteLoader.rightSoftKey = -1;
                break;
        }
        // If the left label is 4 or 6 in states 2, 8, 12, 15, 16, 21 or 23, the left key is
        // hidden. For example, state 15 keeps only right label 2, and states 12 and 23 end with
        // both keys hidden.
        if (spriteLoader.leftSoftKey != 4 && spriteLoader.leftSoftKey != 6
                || gameState != 2 && gameState != 21 && gameState != 16 && gameState != 15
                && gameState != 8 && gameState != 23 && gameState != 12) {
            // Otherwise a lone left key outside state 10 is hidden, and a lone right label 5 is
            // hidden too. So state 11 and game sub-states 0, 1 and 3 end with no soft keys, while
            // sub-state 4 keeps 4 and 7.
            if (spriteLoader.leftSoftKey != -1 && spriteLoader.rightSoftKey == -1 && gameState != 10) {
                spriteLoader.leftSoftKey = -1;
            } else if (spriteLoader.leftSoftKey == -1 && spriteLoader.rightSoftKey == 5) {
                spriteLoader.rightSoftKey = -1;
            }
        } else {
            spriteLoader.leftSoftKey = -1;
        }
        // State 22 loses its left key to the rule above, so its labels are set again here: left 4
        // only.
        if (gameState == 22) {
            spriteLoader.leftSoftKey = 4;
            spriteLoader.rightSoftKey = -1;
        }
    }

    /**
     * @return (value * percent) / 100 in integer arithmetic
     */
    public static int percentOf(int value, int percent) {
        // Example: percentOf(240, 87) = 20880 / 100 = 208. The product is computed first, so it
        // must fit in an int.
        return value * percent / 100;
    }

    /**
     * Shows the logo splash if enabled, otherwise goes straight to state 18.
     */
    public final void showFirstScreen() {
        // With the logo enabled, render's state 0 shows it and does the menu and scroll reset
        // itself when it moves on to 18.
        if (showPublisherLogo) {
            gameState = 0;
            return;
        }
        gameState = 18;
        menuIndex = 0;
        scrollLine = 0;
        spriteLoader.resetScroll();
    }

    /**
     * Lays out the 11 on-screen keypad buttons in the lower half of the
     * screen: two rows of four and a centred last row of three.
     */
    public final void layoutGrid() {
        // Needs fontLoader loaded, because a font line sits between the screen middle and the
        // first row. On 240x400 with font height 20: margin 19, gap 4, width (240 - 50) / 4 = 47,
        // height (200 - 40) / 3 = 53, and the first row at y = 200 + 8 + 20 = 228.
        int fontHeight = fontLoader.font.getHeight();
        int index = 0;
        gridAreaWidth = screenWidth;
        gridAreaTop = screenHeight >> 1;
        gridMarginX = screenWidth * 8 / 100;
        buttonGap = screenWidth * 2 / 100;
        // The width leaves room for both margins and three gaps across four columns; the height
        // leaves room for the font line and five gaps across three rows.
        buttonWidth = (gridAreaWidth - ((gridMarginX << 1) + 3 * buttonGap)) / 4;
        buttonHeight = (gridAreaTop - (fontHeight + 5 * buttonGap)) / 3;
        buttonHitBoxes = new int[buttonCount][2];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                buttonGridX = gridMarginX + (buttonGap + buttonWidth) * column;
                buttonGridY = gridAreaTop + (buttonGap << 1) + fontHeight + (buttonGap + buttonHeight) * row;
                // Row 2 shifts right by half a button and half a gap so its three buttons sit
                // centred under the four above, e.g. by 23 + 2 = 25 px.
                if (row == 2) {
                    buttonGridX += (buttonWidth >> 1) + (buttonGap >> 1);
                }
                // The fourth slot of the last row is skipped, giving 11 boxes indexed row by row.
                if (row == 2 && column == 3) {
                    break;
                }
                buttonHitBoxes[index][0] = buttonGridX;
                buttonHitBoxes[index][1] = buttonGridY;
                index++;
            }
        }
    }

    /**
     * Keeps the part of leaderboardValue after the first ':'.
     */
    public final void parseValueAfterColon() {
        int pos;
        // 58 is ':'. "Rank: 12" becomes "12" with hasValue true. No colon, or a colon as the last
        // character, leaves the text as it is and sets hasValue false; "Rank:  " gives an empty
        // string with hasValue true.
        if ((pos = leaderboardValue.indexOf(58, 0)) != -1 && pos != leaderboardValue.length() - 1) {
            leaderboardValue = leaderboardValue.substring(pos + 1).trim();
            hasValue = true;
            return;
        }
        hasValue = false;
    }

    /**
     * Returns the part of the input before the first '#' (all of it if there is none), or "NULL"
     * if the input is null or empty.
     */
    public static String stripFragment(String input) {
        if (input != null && input.length() > 0) {
            // 35 is '#'. "abc#x" gives "abc", "#x" gives "", and a string without '#' comes back
            // unchanged. "NULL" is the same marker text that loadSavedGame compares against.
            int hash = input.indexOf(35);
            return hash == -1 ? input : input.substring(0, hash);
        }
        return "NULL";
    }

    public final void updateTimeLeft() {
        // At zero the countdown is flagged, marked not running and timer 0 is reset; timeUp is
        // never cleared in this method.
        timeLeft = timers.remaining(0);
        if (timeLeft == 0) {
            timeUp = true;
            timerRunning = false;
            timers.reset(0);
        }
    }

    public final void updateBonusTimer() {
        // Copies timer 1 into the overlay on each call; bonusExpired is only set here, never
        // cleared.
        overlayScreen.bonusTime = timers.remaining(1);
        if (overlayScreen.bonusTime == 0) {
            overlayScreen.bonusExpired = true;
        }
    }

    /**
     * Switches from aiming to the pause menu after an interruption.
     */
    private void handleInterruptTimeout() {
        // Runs on each render. Once the state is 8 it stops matching, even though interrupted
        // stays true until event 5.
        if (gameState == 10 && stateTimer == 2 && interrupted) {
            musicStartCounter = 0;
            timers.pauseAll();
            gameState = 8;
        }
    }

    public final void resumeTimers() {
        // Unlike the resume event, this assumes spawner.timers is non-null. For each spawner row
        // it zeroes column 0 and copies column 3 into column 2.
        timers.resumeAll();
        splashStartMillis = 0L;
        for (int index = 0; index < overlayScreen.spawner.timers.length; index++) {
            overlayScreen.spawner.timers[index][0] = 0L;
            overlayScreen.spawner.timers[index][2] = overlayScreen.spawner.timers[index][3];
        }
    }

    /**
     * Divides by four, rounding a remainder up.
     */
    public static int quarterRoundedUp(int value) {
        int scaled;
        // value * 10 >> 2 is value * 2.5 truncated; its last digit is non-zero exactly when value
        // is not a multiple of four. Example 7: 70 >> 2 = 17, remainder 7, 17 / 10 = 1, rounded up
        // to 2; 8 gives 20, remainder 0, result 2. This holds for non-negative values small enough
        // that value * 10 fits in an int.
        int remainder = (scaled = value * 10 >> 1 >> 1) % 10;
        int result = scaled / 10;
        if (remainder > 0) {
            result++;
        }
        return result;
    }

    /**
     * Starts the level music on the second call.
     */
    public final void tickMusicStart() {
        // At counter 0 the call only advances it to 1. At 1 the music plays and the counter
        // becomes 2, after which calls do nothing until the counter is reset to 0.
        if (musicStartCounter == 1) {
            soundPlayer.play(1, level);
        }
        if (musicStartCounter <= 1) {
            musicStartCounter++;
        }
    }

    /**
     * @return true at most once every 400 ms
     */
    public final boolean repeatElapsed() {
        long now = System.currentTimeMillis();
        // The first call fires at once. After that, calls at t, t + 399 and t + 400 return true,
        // false, true, and each true result restarts the 400 ms window.
        if (lastRepeatMillis == 0L) {
            lastRepeatMillis = now;
            return true;
        }
        if (now - lastRepeatMillis >= 400L) {
            lastRepeatMillis = now;
            return true;
        }
        return false;
    }

    private void setTextInternal(String text, int maxWidth, GameFont font) {
        // Wraps the text to maxWidth with the given font and puts the box in mode 3.
        textBox.setText(font, text, maxWidth);
        textBox.mode = 3;
    }

    public final void loadBackground() {
        // Levels cycle through three images, so levels 0, 3, 6 and 9 use the first. A negative
        // level matches no case and leaves the previous image.
        switch (level % 3) {
            case 0:
                backgroundImage = ResourceLoader.loadImage(18432);
                return;
            case 1:
                backgroundImage = ResourceLoader.loadImage(18433);
                return;
            case 2:
                backgroundImage = ResourceLoader.loadImage(18434);
                break;
            default:
                break;
        }
    }

    public final void loadStrings(int locale) {
        // Locale indices 0 to 6 each select a string resource; any other index leaves strings as
        // it was. The loader is closed in every case.
        switch (locale) {
            case 0:
                strings = ResourceLoader.loadStrings(16384);
                break;
            case 1:
                strings = ResourceLoader.loadStrings(16385);
                break;
            case 2:
                strings = ResourceLoader.loadStrings(16387);
                break;
            case 3:
                strings = ResourceLoader.loadStrings(16386);
                break;
            case 4:
                strings = ResourceLoader.loadStrings(16390);
                break;
            case 5:
                strings = ResourceLoader.loadStrings(16388);
                break;
            case 6:
                strings = ResourceLoader.loadStrings(16389);
                break;
            default:
                break;
        }
        ResourceLoader.close();
    }

    public final void clearScreen(Graphics graphics) {
        // Colour 0 is black.
        fillScreen(graphics, 0);
    }

    public final void drawMenuTitle(Graphics graphics) {
        // States without a title case draw string 0. The title is centred horizontally at an
        // eighth of the height, 50 px on a 400 px screen; anchor 17 is HCENTER | TOP.
        int titleId = 0;
        switch (gameState) {
            case 2:
                titleId = 24;
                break;
            case 8:
                titleId = 26;
                break;
            case 15:
                titleId = 89;
                break;
            case 16:
                titleId = 88;
                break;
            case 21:
                titleId = 87;
                break;
            default:
                break;
        }
        if (gameState != 21) {
            int titleY = screenHeight >> 3;
            panelState.font.drawString(graphics, strings.get(titleId), screenWidth >> 1, titleY, 17);
            return;
        }
        panelState.font.drawString(graphics, strings.get(titleId), screenWidth >> 1, screenHeight >> 3, 17);
    }

    public final void setText(String text, int maxWidth, GameFont font) {
        // Public entry to setTextInternal; the box ends in mode 3.
        setTextInternal(text, maxWidth, font);
        textBox.mode = 3;
    }

    /**
     * Draws the text box as a scrolling panel with an optional title, a
     * scroll bar and up/down arrows.
     */
    public final void drawTextPanel(Graphics graphics, int x, int y, int width, int height, int margin,
            boolean hasTitle, String title, boolean drawFrame) {
        // Shows at most 5% of the height in lines, plus two for a title. Example: height 312 and
        // 20 lines of 16 px with a title: 15 shown + 2 = 17, hidden 20 - 17 + 2 + 1 = 6, so
        // scrollRange = 96 px.
        int lineCount = textBox.getLineCount();
        int lineHeight = textBox.getLineHeight();
        int maxLines;
        int visibleLines = maxLines = height * 5 / 100;
        if (lineCount < maxLines) {
            visibleLines = lineCount;
        }
        if (hasTitle) {
            visibleLines += 2;
        }
        int shownLines = visibleLines;
        int textHeight = visibleLines * lineHeight;
        int padding = lineHeight + (lineHeight >> 1);
        // The text block is centred vertically in the area and padded by one and a half lines
        // above and below.
        int boxTop = y + ((height >> 1) - (textHeight >> 1)) - padding;
        int barLeft = x + (margin >> 1 >> 1);
        int barWidth = width - (margin >> 1);
        int boxHeight = textHeight + (padding << 1);
        int clipTop = boxTop + padding;
        int clipHeight = boxHeight - (padding << 1);
        textTop = y + ((height >> 1) - (textHeight >> 1)) + (lineHeight >> 1 >> 1);
        // For state 18 the panel grows by one soft key height, and the popup key positions used by
        // hitTestButtons are stored.
        if (gameState == 18) {
            boxHeight += spriteLoader.softKeyHeight;
            spriteLoader.popupKeyOffsetX = barLeft + spriteLoader.softKeyWidth;
            spriteLoader.popupKeyY = boxTop + (height + clipHeight >> 1);
        }
        if (drawFrame) {
            spriteLoader.paintPanelFrame(graphics);
        }
        textLeft = x + (margin >> 1);
        int hiddenLines = lineCount - shownLines;
        // A title takes two lines at the top, so the text, the clip and the hidden-line count all
        // move by two lines.
        if (hasTitle) {
            if (title != null) {
                panelState.font.drawString(graphics, title, x + (width >> 1),
                        boxTop + (padding + (lineHeight << 1) >> 1) - (panelState.font.getHeight() >> 1 >> 1), 17);
            }
            textTop += lineHeight << 1;
            clipTop += lineHeight << 1;
            clipHeight -= lineHeight << 1;
            hiddenLines += 2;
        }
        // When not all lines fit, one more line is reserved below the clip for the arrows.
        if (shownLines < lineCount) {
            clipHeight -= lineHeight;
            hiddenLines++;
        }
        graphics.setClip(textLeft, clipTop, width, clipHeight);
        scrollRange = hiddenLines * lineHeight;
        // The text is drawn clipped and moved up by whole lines scrolled with keys and by
        // scrollOffset pixels scrolled with touch.
        textBox.paint(graphics, textLeft, textTop - scrollLine * lineHeight + scrollOffset, 17);
        int maxScroll = hiddenLines;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Down or num 8 scrolls one line down, and up or num 2 one line up, capped at 0 and at the
        // hidden-line count. resetInput makes one press move one line, but it also drops every
        // other latched key and touch flag.
        if (!isDownPressed() && !isNum8Set()) {
            if (isUpPressed() || isNum2Set()) {
                resetInput();
                if (scrollLine > 0) {
                    scrollLine--;
                }
            }
        } else {
            resetInput();
            if (scrollLine < maxScroll) {
                scrollLine++;
            }
        }
        int barX = barLeft + barWidth - 14;
        int contentHeight = lineCount * lineHeight;
        // The bar's position and length scale by clip height over content height, so lineCount
        // must be non-zero. Example: clip 224, content 320, offset -32 gives the bar at clipTop +
        // 22, 156 px long.
        int barY = clipTop - scrollOffset * clipHeight / contentHeight;
        int barHeight = clipHeight * clipHeight / contentHeight;
        // The bar is skipped only when scrollOffset is 0 and scrollRange is 0 or less, that is,
        // when there is nothing to scroll.
        if (scrollOffset > -scrollRange || scrollOffset < 0) {
            graphics.setColor(16777215);
            graphics.fillRect(barX, barY, 1, barHeight);
        }
        FrameRect arrow = spriteLoader.uiSprites.getFrame(0);
        arrowWidth = arrow.width;
        arrowHeight = arrow.height;
        // arrowY feeds the pointer hit boxes of the next frame; it sits one arrow height above
        // where the arrows are drawn.
        arrowY = boxTop + boxHeight - spriteLoader.uiSprites.getFrame(0).height - 2 - arrowHeight;
        // Frame 0 is drawn while more text lies below, and frame 1 while the text is scrolled away
        // from the top.
        if (scrollOffset > -scrollRange) {
            spriteLoader.uiSprites.drawFrame(graphics, 0, screenWidth >> 1,
                    boxTop + boxHeight - spriteLoader.uiSprites.getFrame(0).height - 2, 0);
        }
        if (scrollOffset < 0) {
            spriteLoader.uiSprites.drawFrame(graphics, 1, screenWidth >> 1,
                    boxTop + boxHeight - spriteLoader.uiSprites.getFrame(0).height - 2, 0);
        }
    }

    /**
     * Reads the saved game ("level,score,energy,lives,flag") from slot 1,
     * falling back to a new game when there is none or it is finished.
     */
    public final void loadSavedGame() {
        String saved;
        // The slot text "NULL" means there is no save: a new game starts at level 0 with 200
        // energy and 2 lives.
        if ((saved = recordStore.load(1)).equals("NULL")) {
            log("****************************************** No Previous Game");
            hasSavedGame = false;
            log("No record Present as saved game");
            level = 0;
            playerStats.score = 0;
            playerStats.energy = 200;
            playerStats.lives = 2;
            playerStats.currentEnergy = playerStats.energy;
            playerStats.bonusUnlocked = false;
        } else {
            int comma = saved.indexOf(44, 0);
            // The stored level is advanced by one. For example, "3,1500,180,2,1" gives level 4,
            // score 1500, energy 180, lives 2 and the bonus unlocked.
            level = BaseCanvas.parseInt(saved.substring(0, comma), 0) + 1;
            // A level of 12 or more counts as finished: the slot is deleted and new-game values
            // are used.
            if (level < 12) {
                hasSavedGame = true;
                log("************************* User has saved game please continue with that.");
                int start = comma + 1;
                int comma1 = saved.indexOf(44, start);
                String scoreText = saved.substring(start, comma1);
                playerStats.score = BaseCanvas.parseInt(scoreText, 0);
                int start2 = comma1 + 1;
                int comma2 = saved.indexOf(44, start2);
                String energyText = saved.substring(start2, comma2);
                playerStats.energy = BaseCanvas.parseInt(energyText, 0);
                int start3 = comma2 + 1;
                int comma3 = saved.indexOf(44, start3);
                String livesText = saved.substring(start3, comma3);
                playerStats.lives = BaseCanvas.parseInt(livesText, 0);
                String flagText;
                int flag = BaseCanvas.parseInt(flagText = saved.substring(comma3 + 1, saved.length()), 0);
                // Only a flag of 1 unlocks the bonus.
                playerStats.bonusUnlocked = flag == 1;
                playerStats.currentEnergy = playerStats.energy;
            } else {
                recordStore.delete(1);
                hasSavedGame = false;
                level = 0;
                playerStats.score = 0;
                playerStats.energy = 200;
                playerStats.lives = 2;
                playerStats.bonusUnlocked = false;
                playerStats.currentEnergy = playerStats.energy;
            }
        }
        log("done checking prev game");
    }

    public final void fillScreen(Graphics graphics, int color) {
        // Covers the logical screen size rather than the canvas, and leaves the colour set on the
        // graphics.
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Copies pressed keys into keyFlags; only while aiming are several keys
     * taken in one frame.
     */
    private void pollKeys() {
        // Nothing happens without a pending key event. Keys are scanned from 0 upward and only the
        // lowest pressed code is latched, except while aiming, when every pressed key is. Earlier
        // latches are not cleared here.
        if (super.keyEventPending) {
            for (byte key = 0; key < 42; key++) {
                if (((BaseCanvas) this).wasKeyPressed(key)) {
                    keyFlags[key] = true;
                    if (gameState != 10 || stateTimer != 2) {
                        return;
                    }
                }
            }
            return;
        }
    }

    private void clearKeys() {
        // Clears the latches only; BaseCanvas key state and touch flags are untouched.
        for (byte key = 0; key < 42; key++) {
            keyFlags[key] = false;
        }
    }

    public final void resetInput() {
        ((BaseCanvas) this).clearKeyStates();
        clearKeys();
        resetActionFlags();
    }

    public final void clearFireKey() {
        // Key 21 is also what isNum5Set and isFireKeyDown read.
        actionPressed = false;
        keyFlags[21] = false;
    }

    public final void clearSelectKeys() {
        // Clears the three codes that isSelectPressed reads, plus the touch action.
        actionPressed = false;
        keyFlags[8] = false;
        keyFlags[28] = false;
        keyFlags[34] = false;
    }

    public final void clearLeftKey() {
        // Clears code 2 only; isLeftPressed also accepts 32, which stays set.
        keyFlags[2] = false;
    }

    public final void clearNum4Key() {
        keyFlags[20] = false;
    }

    public final void clearRightKey() {
        // Clears code 5 only; isRightPressed also accepts 33, which stays set.
        keyFlags[5] = false;
    }

    public final void clearNum6Key() {
        keyFlags[22] = false;
    }

    public final boolean isFireKeyDown() {
        // Reads live key state rather than latches, plus the touch action.
        if (actionPressed) {
            return true;
        }
        if (((BaseCanvas) this).isKeyDown((byte) 21)) {
            return true;
        }
        return false;
    }

    public final boolean isSelectKeyDown() {
        // Live state of codes 28, 8 and 34, the same codes isSelectPressed reads from latches.
        if (actionPressed) {
            return true;
        }
        if (!((BaseCanvas) this).isKeyDown((byte) 28) && !((BaseCanvas) this).isKeyDown((byte) 8)
                && !((BaseCanvas) this).isKeyDown((byte) 34)) {
            return false;
        }
        return true;
    }

    public final boolean isLeftKeyDown() {
        // Live state of code 2 only, unlike isLeftPressed, which reads latches 2 and 32.
        if (((BaseCanvas) this).isKeyDown((byte) 2)) {
            return true;
        }
        return false;
    }

    public final boolean isRightKeyDown() {
        if (((BaseCanvas) this).isKeyDown((byte) 5)) {
            return true;
        }
        return false;
    }

    public final boolean isNum4KeyDown() {
        if (((BaseCanvas) this).isKeyDown((byte) 20)) {
            return true;
        }
        return false;
    }

    public final boolean isNum6KeyDown() {
        if (((BaseCanvas) this).isKeyDown((byte) 22)) {
            return true;
        }
        return false;
    }

    public final boolean isLeftSoftKeyPressed() {
        // The touch flag is checked first; otherwise latch 27 is read, or 29 when motoKeys swaps
        // the soft keys.
        if (!leftPressed) {
            if (motoKeys) {
                return keyFlags[29];
            }
            return keyFlags[27];
        }
        return leftPressed;
    }

    public final boolean isRightSoftKeyPressed() {
        if (!rightPressed) {
            // Latch 29 is read, or 27 with motoKeys, but the swap is not applied while aiming.
            if (motoKeys && (gameState != 10 || stateTimer != 2)) {
                return keyFlags[27];
            }
            return keyFlags[29];
        }
        return rightPressed;
    }

    public final boolean isSelectPressed() {
        // Same codes as isSelectKeyDown, read from the latches set by pollKeys.
        if (actionPressed) {
            return true;
        }
        if (!keyFlags[28] && !keyFlags[8] && !keyFlags[34]) {
            return false;
        }
        return true;
    }

    public final boolean isLeftPressed() {
        // Either code 2 or code 32 counts; isUpPressed uses 1 and 30, and isDownPressed uses 6 and
        // 31.
        if (!keyFlags[2] && !keyFlags[32]) {
            return false;
        }
        return true;
    }

    public final boolean isRightPressed() {
        if (!keyFlags[5] && !keyFlags[33]) {
            return false;
        }
        return true;
    }

    public final boolean isUpPressed() {
        if (!keyFlags[1] && !keyFlags[30]) {
            return false;
        }
        return true;
    }

    public final boolean isDownPressed() {
        if (!keyFlags[6] && !keyFlags[31]) {
            return false;
        }
        return true;
    }

    public final boolean isNum5Set() {
        // Latched flags only. Keypad buttons 4, 0, 5, 3, 1 and 7 set flags 21, 17, 22, 20, 18 and
        // 24, which these six queries read.
        return keyFlags[21];
    }

    public final boolean isNum1Set() {
        return keyFlags[17];
    }

    public final boolean isNum6Set() {
        return keyFlags[22];
    }

    public final boolean isNum4Set() {
        return keyFlags[20];
    }

    public final boolean isNum2Set() {
        return keyFlags[18];
    }

    public final boolean isNum8Set() {
        return keyFlags[24];
    }
}
