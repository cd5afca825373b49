/*
 * Drives the game's top level on one canvas. At startup it reads app properties, builds the
 * helpers and loads the strings; after that, each frame updateFrame polls keys and runs scene
 * logic, and render draws the scene chosen by currentScene. currentScene is the shared state
 * machine, and the helpers that receive this canvas read or set its public fields. Key presses are
 * latched into keyStates slots by handlePressedKeys and read back by the is...Pressed methods,
 * while keyReleased and clearInput wipe them. System events pause, resume or tear down audio and
 * timers, and a canvas size other than 320 by 240 parks play in scene 9 until that size returns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainGameCanvas extends BaseCanvas
  implements ConfigTable, TextConstants
{
  /**
   * Set from the Moto-Keys property by checkMotoKeys; it changes which keyStates slot each
   * soft-key reader uses.
   */
  public boolean motoKeysEnabled = false;

  public RecordStoreHelper recordStore;

  public HttpClient httpClient;
  /**
   * Set by loadSavedGame when slot 1 holds a record whose level is below the cut-off.
   */
  public boolean hasSavedGame = false;
  public MenuView menuView;
  public FontLoader fontLoader;
  public TitlePage titlePage;
  public GameScreen sceneRenderer;
  public LogoScreen logoScreen;
  public LevelDirector levelDirector;
  public SaveSlot savedGameData;
  /**
   * Text read by parseMidn; afterwards hasMidn tells whether anything followed the colon.
   */
  public String midn = null;
  public String playerName = "sandy";
  public boolean requestPending = false;
  public boolean hasMidn = false;
  public int requestType = 0;
  public int resultTextId;
  public String appVersion = null;

  public String leaderboardUrl = null;
  public String midnUrl = null;
  public String gameId = null;
  public boolean promptFlag = false;
  public String promptText = null;

  /**
   * Raised by updateTimeLeft when timer slot 0 reaches zero; nothing in this class clears it.
   */
  public boolean timeUp;

  public int frameDelta = 0;

  public StringTable strings;
  /**
   * One latched flag per key slot, 42 in all. It stays null until system event 0 creates it, so
   * the key readers need startup to have run.
   */
  public boolean[] keyStates;
  /**
   * Stays -99 until handlePressedKeys records the last slot it latched.
   */
  public byte lastKeySlot = -99;
  public long startTime = 0L;

  public long pauseTime = 0L;

  /**
   * Sub-state read together with scene 10. Phase 2 is the one in which interrupts and resizes send
   * play to scene 8 and several keys latch per frame.
   */
  public int playPhase;
  public int dialogId = 0;
  public MessageBox messageBox;
  public long lastUpdateTime = 0L;

  public long lastPaintTime = 0L;

  public int tickCount = 0;
  public SoundPlayer audioPlayer;
  public int timeLeft = 0;

  /**
   * A value of 0 means no timed wait has started. hasIntroElapsed stamps the clock on its first
   * call, and setting this back to 0 restarts the 2.5 second wait.
   */
  public long introStartMillis = 0L;

  public long messageTime = 0L;
  public long actionTime = 0L;
  /**
   * Counter for tickMusicStart; after a reset to 0, the level music starts on the second
   * tickMusicStart call.
   */
  public int screenFrames = 0;

  public Image levelBackground;
  /**
   * The scene number that both updateState and render switch on; it starts at 6.
   */
  public int currentScene = 6;

  /**
   * Field initializers run in order, so both copies start as 6.
   */
  public int initialScene = this.currentScene;
  /**
   * Holds the scene to return to after updateLayout parks play in scene 9.
   */
  public int previousScene = this.currentScene;
  public int screenWidth = 0;
  public int screenHeight = 0;
  public int scrollOffset = 0;
  public int localeIndex = 0;

  public int messageX = 0;
  public int messageY = 0;

  public int panelWidth = 0;
  public int panelHeight = 0;
  public int panelX = 0;
  public int panelY = 0;
  public int panelMaxHeight = 40;
  public boolean enterNameEnabled = false;
  public boolean zapakLogoEnabled;

  public boolean startNoteEnabled;
  public String moreGameName;

  public String startNoteText;

  public String upsellUrl;

  public boolean cheatEnabled = false;

  public int savedLevel = 0;

  public DecayCounter timerHelper;

  /**
   * True while updateLayout has play parked in scene 9 because of a wrong canvas size.
   */
  public boolean resizePaused = false;

  public boolean timerRunning = false;

  /**
   * Set by the interrupt event and cleared by event 5; pauseIfInterrupted checks it on every
   * paint.
   */
  public boolean interruptedFlag = false;
  /**
   * A value of 0 means canFire has not fired yet.
   */
  public long lastRepeatMillis = 0L;

  public MainGameCanvas(MIDlet midlet)
  {
    super(midlet);
  }

  /**
   * Handles system events by number: 0 builds everything, 1 interrupts, 2 and 5 resume, 3 exits
   * and 4 only logs a size change. The base class handler runs after each one.
   */
  public void onSystemEvent(int event)
  {
    // Creation order matters: screen size is read before computeLayout, menuView exists before
    // fontLoader, and the string table loads only after localeIndex is settled.
    if (event == 0) {
      this.screenWidth = getScreenWidth();
      this.screenHeight = getScreenHeight();

      this.timerHelper = new DecayCounter(70, 3);
      this.messageBox = new MessageBox(this);
      computeLayout();
      this.keyStates = new boolean[42];
      this.recordStore = new RecordStoreHelper(this);
      this.audioPlayer = new SoundPlayer(this);
      this.menuView = new MenuView(this);
      this.fontLoader = new FontLoader(this.menuView);
      this.fontLoader.init();

      this.savedGameData = new SaveSlot(this);
      this.appVersion = super.midlet.getAppProperty("MIDlet-Version");
      if (this.appVersion == null) {
        this.appVersion = "0.0.1";
      }
      this.menuView.setLeaderboardEnabled(false);

      // Upsell turns on only when Upsell-Enabled is "true" in any case, Wap-Type is exactly "2"
      // and Upsell-URL is not blank. The game name property is read only in that case.
      String str = super.midlet.getAppProperty("Upsell-Enabled");
      if (str != null) {
        if (str.toLowerCase().equals("true")) {
          str = super.midlet.getAppProperty("Wap-Type");
          if ((str != null) && (str.equals("2"))) {
             this.upsellUrl = super.midlet.getAppProperty("Upsell-URL");
            if ((this.upsellUrl != null) && (!this.upsellUrl.trim().equals(""))) {
              this.menuView.upsellEnabled = true;
               this.moreGameName = super.midlet.getAppProperty("More-Game-Name");
            }
          }
        }
      }
      else {
        str = super.midlet.getAppProperty("Upsell-Enabled");
        if ((str != null) && (str.toLowerCase().equals("true"))) {
          str = super.midlet.getAppProperty("Wap-Type");
          if ((str != null) && (str.equals("2"))) {
             this.upsellUrl = super.midlet.getAppProperty("Upsell-URL");
            if ((this.upsellUrl != null) && (!this.upsellUrl.trim().equals(""))) {
              this.menuView.upsellEnabled = true;
               this.moreGameName = super.midlet.getAppProperty("More-Games-Name");
            }
          }
        }

      }

      // A non-blank name sets hasMoreGameName and is stored in upper case for display.
      if ((this.moreGameName != null) && (!this.moreGameName.trim().equals(""))) {
        this.menuView.hasMoreGameName = true;
         this.moreGameName = this.moreGameName.toUpperCase();
      }
      else {
        this.menuView.hasMoreGameName = false;
      }

      this.httpClient = new HttpClient(this);

      // The renderer is built here so that its auxText can be assigned once loadStrings has run
      // below.
      this.sceneRenderer = new GameScreen(this);
      this.sceneRenderer.initResources();
      log("Loading Loading Gobs");
      this.sceneRenderer.initStrip();

      this.titlePage = new TitlePage(this);
      this.logoScreen = new LogoScreen(this);
      // If the property is absent or equals "false", enterNameEnabled becomes true; any other value
      // leaves it false.
      str = super.midlet.getAppProperty("Bypass-Enter-Name");
      if (str != null) {
        if (str.toLowerCase().equals("false")) {
           this.enterNameEnabled = true; }
      }
      else this.enterNameEnabled = true;

      // Reads Moto-Keys once at startup; nothing here turns the flag back off.
      checkMotoKeys();
      // "multi" shows the language chooser. Any other value must equal an entry of
      // languageCodes, in any case. A value with no match leaves localeIndex at its prior value.
      str = super.midlet.getAppProperty("Locale");
      if (str == null) {
        str = super.midlet.getAppProperty("Locale");
      }
      if ((str != null) && (str.toLowerCase().equals("multi"))) {
        this.menuView.setMultiLocale(true);
         this.localeIndex = 0;
      }
      else if (str != null) {
        for (int i = 0; i < TextConstants.languageCodes.length; i++) {
          if (str.equalsIgnoreCase(TextConstants.languageCodes[i])) {
             this.localeIndex = i;
            break;
          }
        }
      }
      else
         this.localeIndex = 0;

      loadStrings(this.localeIndex);
      // Entry 96 can only be read after loadStrings has filled strings.
      this.sceneRenderer.auxText = this.strings.getText(96);
      // The logo flag decides, in showFirstScreen, whether scene 0 shows before the first dialog.
      str = super.midlet.getAppProperty("Zapak-Logo-Enabled");
      if ((str != null) && (str.toLowerCase().equals("true"))) {
         this.zapakLogoEnabled = true;
      }
      // Start-Note must be exactly "true", and the note is enabled only when Start-Note-Text is
      // also present.
      str = super.midlet.getAppProperty("Start-Note");
      if ((str != null) && (str.equals("true"))) {
         this.startNoteText = super.midlet.getAppProperty("Start-Note-Text");
        if (this.startNoteText != null) {
           this.startNoteEnabled = true;
        }
      }
      // Unlike Upsell-Enabled, this check and the Start-Note check are case-sensitive, so "TRUE"
      // leaves them off.
      str = super.midlet.getAppProperty("Cheat-Enabled");
      if ((str != null) && (str.equals("true"))) {
         this.cheatEnabled = true;
      }

      // Built last. The resume branch (event 2) reads levelDirector.battleScreen, so it relies on this
      // having run first.
      this.levelDirector = new LevelDirector(this);
    }
    else if (event == 1) {
      // The interrupt silences the audio of the current scene and pauses timerHelper.
      if (this.currentScene == 2) {
        this.sceneRenderer.pauseMusic();
      }
      if (this.currentScene == 10) {
        this.audioPlayer.stop();
      }
      this.timerHelper.pause();

      log("System event Interrupt");
       this.interruptedFlag = true;
      // In state 10 with play phase 2, an interrupt also drops to state 8 and wipes all held
      // keys, so no key survives the interruption.
      if ((this.currentScene == 10) && (this.playPhase == 2)) {
        this.audioPlayer.stop();
         this.currentScene = 8;
        clearInput(10);
      }
    }
    else if (event == 2) {
      log("System event RESUME");
      // Zeroing introStartMillis restarts the hasIntroElapsed wait. Column 0 of each battle timer
      // row is zeroed too; that step is skipped when timers is null.
      this.introStartMillis = 0L;
      if (this.levelDirector.battleScreen.timers != null)
        for (int i = 0; i < this.levelDirector.battleScreen.timers.length; i++)
          this.levelDirector.battleScreen.timers[i][0] = 0L;
    }
    else if (event == 5) {
       this.interruptedFlag = false;
      // Resetting screenFrames in play phase 2 makes tickMusicStart start the level music again.
      if (this.playPhase == 2) {
         this.screenFrames = 0;
      }
      log("System event Resume audio");
      // Menu music restarts only in scene 1, and only when the player exists and is enabled.
      if ((this.audioPlayer != null) && (this.audioPlayer.isEnabled()) && (this.currentScene == 1))
      {
        this.audioPlayer.menuMusic(1);
      }
      if (this.currentScene == 2)
        this.sceneRenderer.pauseMusic(); 
    }
    else if (event == 3) {
      log("System event Exit");
      this.timerHelper.dispose();
    } else if (event == 4) {
      log("System event Canvas size changed");
    }

    // Runs last for every event, after this class has updated its own state.
    super.onSystemEvent(event);
  }

  /**
   * Called at the start of each render. It compares the live canvas size with 320 by 240 on every
   * paint, so parking and restoring follow a rotation or resize on the very next frame.
   */
  public void updateLayout()
  {
    int i = getCanvasWidth();
    int j = getCanvasHeight();

    // Any canvas size other than 320x240 parks the game in state 9 until the size returns.
    if ((240 != j) || (320 != i)) {
      this.screenWidth = i;
       this.screenHeight = j;

      // The switch into scene 9 happens once; later paints at a wrong size only refresh the stored
      // width and height.
      if (this.currentScene != 9) {
        if (this.currentScene == 2) {
          this.sceneRenderer.pauseMusic();
        }
        this.timerHelper.pause();

        this.resizePaused = true;
         // The scene is saved before it is overwritten, so the restore branch can return to it.
         this.previousScene = this.currentScene;
         this.currentScene = 9;
         this.screenFrames = 0;
         this.scrollOffset = 0;
        this.sceneRenderer.showSceneText();

        if ((this.audioPlayer != null) && (this.audioPlayer.isEnabled()))
        {
          this.audioPlayer.stop();
        }
      }
    }
    else {
       this.screenWidth = 320;
       this.screenHeight = 240;

      // Restores the scene saved when the game was parked. State 10 in play phase 2 comes back as
      // state 8 instead of 10.
      if (this.resizePaused) {
         this.resizePaused = false;
         this.currentScene = this.previousScene;

        if ((this.currentScene == 10) && (this.playPhase == 2))
           this.currentScene = 8;
        else if ((this.currentScene == 5) || (this.currentScene == 6)) {
          // In the loading scenes the gauge is placed at 90 percent of the height, which is 216 at
          // 240 high. The marker is centred on the first part of the gauge sprite: gaugeY plus
          // that part's y plus half its height.
          this.sceneRenderer.gaugeY = (this.screenHeight * 90 / 100);
          this.sceneRenderer.gaugeLayer.setY(this.sceneRenderer.gaugeY);

          Rect[] arrayOfFrame = Rect.create(null, 5);
          this.sceneRenderer.gaugeSprite.collectParts(8, 0, arrayOfFrame, 0);

          this.sceneRenderer.markerY = (this.sceneRenderer.gaugeY + arrayOfFrame[0].y + (arrayOfFrame[0].height >> 1));
        }
        if ((this.audioPlayer != null) && (this.audioPlayer.isEnabled()) && (this.currentScene == 1))
        {
          this.audioPlayer.menuMusic(1);
        }
        // Soft-key labels are set for the restored scene, and the scroll is reset because
        // showSceneText runs again for it.
        configureSoftKeys();
         this.scrollOffset = 0;
        this.sceneRenderer.showSceneText();
      }
    }
  }

  /**
   * The check ignores case, and it can only turn the flag on.
   */
  public void checkMotoKeys()
  {
    String str = super.midlet.getAppProperty("Moto-Keys");

    if ((str != null) && (str.equalsIgnoreCase("true")))
    {
      this.motoKeysEnabled = true; }  }

  /**
   * Sizes a centred panel from the current screen size. At 320 by 240 this gives width 278, height
   * 187, x 160-139=21 and y 120-93=27. It runs at startup, and updateLayout changes screenWidth
   * without calling it.
   */
  public void computeLayout() {
    this.panelWidth = (this.screenWidth * 87 / 100);
    this.panelHeight = (this.screenHeight * 78 / 100);
    this.panelX = ((this.screenWidth >> 1) - (this.panelWidth >> 1));
    this.panelY = ((this.screenHeight >> 1) - (this.panelHeight >> 1));
  }

  /**
   * Per-frame update: keys are polled and latched into keyStates before the scene logic runs, so
   * updateState sees this frame's presses.
   */
  public void updateFrame() {
    setFrameDelay(70);
     this.frameDelta = getFrameDelta();

    updateKeys();
    handlePressedKeys();
    updateState();
  }

  /**
   * Only scenes 1, 11, 17, 18 and 19 have logic in this step; other scenes do nothing here.
   */
  public void updateState() {
    switch (this.currentScene) {
    case 1:
      this.titlePage.update();
      break;
    case 19:
      this.sceneRenderer.updateState19();
      break;
    case 11:
      this.sceneRenderer.updateState11();
      break;
    case 17:
      this.sceneRenderer.updateState17();
      break;
    case 18:
      this.sceneRenderer.updateState18();
    }
  }

  public void log(String message)
  {
    System.out.println(message);
  }

  /**
   * updateLayout and pauseIfInterrupted run before the switch, so a resize or an interrupt changes
   * the scene drawn in the same paint.
   */
  public void render(Graphics g) {
    updateLayout();
    pauseIfInterrupted();

    switch (this.currentScene) {
    case 19:
      this.sceneRenderer.drawScoreList(g);
      break;
    case 20:
      this.sceneRenderer.drawScoreRequest(g);
      break;
    case 11:
      this.sceneRenderer.drawGameComplete(g);
      break;
    case 15:
      this.sceneRenderer.drawOptionsMenu(g);
      break;
    case 16:
      this.sceneRenderer.drawScoresMenu(g);
      break;
    case 13:
      this.sceneRenderer.nameEntry.show();
      break;
    case 18:
      this.sceneRenderer.drawDialog(g);
      break;
    case 2:
      this.sceneRenderer.drawMainMenu(g);
      break;
    case 22:
      this.sceneRenderer.drawRequestResult(g);
      break;
    case 5:
      this.sceneRenderer.runLevelLoading(g);
      break;
    case 6:
      this.sceneRenderer.runLoading(g);
      break;
    case 7:
      this.sceneRenderer.drawAboutScreen(g);
      break;
    case 21:
      this.sceneRenderer.drawLanguageMenu(g);
      break;
    case 8:
      this.sceneRenderer.drawPauseMenu(g);
      break;
    case 9:
      this.sceneRenderer.drawScreenSizeNotice(g);
      break;
    case 12:
      this.sceneRenderer.drawHelpScreen(g);
      break;
    case 23:
      this.sceneRenderer.drawStartNote(g);
      break;
    case 10:
      this.levelDirector.paint(g);
      break;
    case 1:
      this.titlePage.paint(g);
      break;
    case 17:
      this.sceneRenderer.drawScoreList(g);
      break;
    case 3:
      this.sceneRenderer.drawHelpText(g);
      break;
    // The logo shows for 2.5 seconds as measured by hasIntroElapsed. Then its images are released
    // and play moves to dialog 0 in scene 18, the same target showFirstScreen uses without the
    // logo. introStartMillis is zeroed so the next timed wait starts fresh.
    case 0:
      this.logoScreen.paint(g, this.currentScene);
      if (hasIntroElapsed()) {
        this.logoScreen.unload(0);
         System.gc();
         this.currentScene = 18;
        setDialog(0);
         this.scrollOffset = 0;

        this.sceneRenderer.showSceneText();
        this.introStartMillis = 0L;
      }
    }
    // Every scene except 10 gets the soft-key labels drawn over it.
    if (this.currentScene != 10)
      this.sceneRenderer.drawSoftKeys(g);
  }

  /**
   * Returns false until 2500 ms have passed since the first call after introStartMillis was
   * zeroed. Example: a first call at t=1000 stamps 1000; a call at 3400 gives 2400 and returns
   * false; a call at 3500 returns true.
   */
  public boolean hasIntroElapsed()
  {
    long l = System.currentTimeMillis();
    if (this.introStartMillis == 0L) {
      this.introStartMillis = l;
    }

    if (l - this.introStartMillis < 2500L) {
      return false;
    }

    return true;
  }

  /**
   * Sets soft-key label indices for the current scene; -1 hides a label. State 10 depends on
   * playPhase as well.
   */
  public void configureSoftKeys() {
    switch (this.currentScene) {
    case 3:
    case 19:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = 2;
      break;
    case 7:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = 2;
      break;
    // A play phase outside 0 to 4 matches no inner case and leaves the previous labels in place.
    case 10:
      switch (this.playPhase) {
      case 0:
        this.sceneRenderer.leftButtonIndex = -1;
         this.sceneRenderer.rightButtonIndex = 5;
        break;
      case 1:
        this.sceneRenderer.leftButtonIndex = -1;
         this.sceneRenderer.rightButtonIndex = 5;
        break;
      case 2:
        this.sceneRenderer.leftButtonIndex = -1;
         this.sceneRenderer.rightButtonIndex = 3;
        break;
      case 3:
        this.sceneRenderer.leftButtonIndex = -1;
         this.sceneRenderer.rightButtonIndex = 5;
        break;
      case 4:
        this.sceneRenderer.leftButtonIndex = 4;
         this.sceneRenderer.rightButtonIndex = 7;
      }
      break;
    case 15:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = 2;
      break;
    case 16:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = 2;
      break;
    case 13:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = 1;
      break;
    case 17:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = 1;
      break;
    case 2:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = 0;
      break;
    case 5:
    case 6:
    case 9:
    case 14:
    case 24:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = -1;
      break;
    case 8:
    case 12:
    case 21:
    case 22:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = -1;
      break;
    // These scenes, and any scene with no case, hide both labels.
    case 1:
    case 4:
    case 25:
    default:
       this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = -1;
      break;
    case 11:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = 5;
      break;
    case 18:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = 7;
      break;
    case 23:
      this.sceneRenderer.leftButtonIndex = 4;
       this.sceneRenderer.rightButtonIndex = -1;
      break;
    case 20:
      this.sceneRenderer.leftButtonIndex = -1;
       this.sceneRenderer.rightButtonIndex = 7;
    }
  }

  /**
   * The result is truncated to an integer: percentOf(240, 90) is 216 and percentOf(10, 33) is 3.
   */
  public int percentOf(int value, int percent)
  {
    return value * percent / 100;
  }

  /**
   * Picks the opening screen. With the logo flag set it goes to scene 0, which render later moves
   * to scene 18 itself; otherwise it goes straight to scene 18 with dialog 0.
   */
  public void showFirstScreen() {
    if (this.zapakLogoEnabled) {
       this.currentScene = 0;
    }
    else
    {
       this.currentScene = 18;
      setDialog(0);
       this.scrollOffset = 0;

      this.sceneRenderer.showSceneText();
    }
  }

  /**
   * Three raw key codes also latch slots 21, 20 and 22 directly, before the base class handles the
   * press.
   */
  public void keyPressed(int keyCode) {
    if (keyCode == 103) {
       this.keyStates[21] = true;
    }

    if (keyCode == 102) {
       this.keyStates[20] = true;
    }

    if (keyCode == 104) {
       this.keyStates[22] = true;
    }

    super.keyPressed(keyCode);
  }

  /**
   * Any release clears every latched slot and the base key buffer, not only the released key; then
   * the base class records the release.
   */
  public void keyReleased(int keyCode) {
    clearInput(0);
    super.keyReleased(keyCode);
  }

  public void setDialog(int dialogId)
  {
     this.dialogId = dialogId;
  }

  /**
   * Keeps only the trimmed text after the first colon. If there is no colon, or the colon is last,
   * the flag is cleared and midn is left unchanged.
   */
  public void parseMidn() {
    // A null midn makes indexOf throw, so midn must be set first. Example: "id: 42 " has its colon
    // at index 2 and becomes "42".
    int i = midn.indexOf(':', 0);
    if ((i == -1) || (i == midn.length() - 1))
    {
       this.hasMidn = false;
    }
    else {
       this.midn = midn.substring(i + 1).trim();
       this.hasMidn = true;
    }
  }

  /**
   * Returns the text before the first '#' (all of it if there is none). Null or empty input
   * yields "NULL", the same marker loadSavedGame checks for.
   */
  public String extractBeforeHash(String text)
  {
    // Example: "AB#CD" gives "AB", while "#CD" gives an empty string, not "NULL".
    if ((text != null) && (text.length() > 0)) {
      int i = text.indexOf('#');
      return i == -1 ? text : text.substring(0, i);
    }
    return "NULL";
  }

  /**
   * Timer slot 0 reaching zero ends the level (timeUp); the timer is stopped so expiry is handled
   * only once.
   */
  public void updateTimeLeft() {
     // After each call timeLeft mirrors slot 0, and the slot is cleared once it reads zero.
     this.timeLeft = this.timerHelper.getValue(0);
    if (this.timeLeft == 0) {
       this.timeUp = true;
       this.timerRunning = false;
      this.timerHelper.clearValue(0);
    }
  }

  /**
   * Mirrors timer slot 1 into the director's shieldCountdown; depleting is set at zero but never
   * cleared here.
   */
  public void updateShieldCountdown() {
     this.levelDirector.shieldCountdown = this.timerHelper.getValue(1);

    if (this.levelDirector.shieldCountdown == 0)
      this.levelDirector.depleting = true;
  }

  /**
   * Also called every paint: an interrupted state 10 in play phase 2 is moved to state 8 with the
   * timer paused.
   */
  public void pauseIfInterrupted()
  {
    if ((this.currentScene == 10) && (this.playPhase == 2) && (this.interruptedFlag))
    {
       this.screenFrames = 0;
      this.timerHelper.pause();

       this.currentScene = 8;
    }
  }

  /**
   * Resumes the timers and zeroes the intro and phase start stamps. Each battle timer row gets
   * column 0 zeroed and column 2 reset from column 3. timers must be non-null, since the loop
   * reads its length directly.
   */
  public void resumeGame() {
    this.timerHelper.resume();
     this.introStartMillis = 0L;
     this.levelDirector.phaseStart = 0L;
    for (int i = 0; i < this.levelDirector.battleScreen.timers.length; i++) {
      this.levelDirector.battleScreen.timers[i][0] = 0L;
      this.levelDirector.battleScreen.timers[i][2] = this.levelDirector.battleScreen.timers[i][3];
    }

     this.pauseTime = 0L;
  }

  /**
   * This is the ceiling of value/4 for non-negative input. Example: 7*10>>2 = 17, remainder 7 >
   * 0, so 1 becomes 2.
   */
  public int quarterRoundedUp(int value)
  {
    // Multiplying by 10 and shifting right twice gives floor(value*10/4), whose last digit holds
    // the fraction. An exact multiple such as 8 gives 20 with remainder 0, so 2 is kept; a value
    // of 1 gives 2, so 0 becomes 1.
    int i = value * 10 >> 1 >> 1;
    int j = i % 10;
    int k = i / 10;

    if (j > 0) {
      k++;
    }

    return k;
  }

  /**
   * screenFrames climbs 0, 1, 2 and then stays at 2. The level music starts exactly once, on the call
   * that finds it at 1.
   */
  public void tickMusicStart()
  {
    if (this.screenFrames == 1) {
      this.audioPlayer.levelMusic(1, this.savedLevel);
    }
    if (this.screenFrames <= 1)
      this.screenFrames += 1;
  }

  /**
   * Works as a rate limiter: true on the first call and then at most once per 400 ms. Example:
   * true at t=1000, false at 1300, true at 1400, which becomes the new base.
   */
  public boolean canFire()
  {
    long l = System.currentTimeMillis();

    if (this.lastRepeatMillis == 0L) {
      this.lastRepeatMillis = l;
      return true;
    }

    if (l - this.lastRepeatMillis >= 400L) {
      this.lastRepeatMillis = l;
      return true;
    }

    return false;
  }

  /**
   * Loads the text into messageBox with the given font and width, then sets its mode to 3;
   * paintTextPanel later reads the resulting line count.
   */
  public void showMessage(String text, int width, Font font)
  {
    this.messageBox.setText(font, text, width);
    this.messageBox.setMode(3);
  }

  public void loadLevelBackground()
  {
    // The background cycles through three images by level. Example: savedLevel 4 gives 4 % 3 = 1,
    // the second image. A negative level gives a negative remainder in Java, matches no case and
    // keeps the previous image.
    switch (this.savedLevel % 3) {
    case 0:
       this.levelBackground = ResourceLoader.loadImage(18432);
      break;
    case 1:
       this.levelBackground = ResourceLoader.loadImage(18433);
      break;
    case 2:
       this.levelBackground = ResourceLoader.loadImage(18434);
    }
  }

  /**
   * The language menu's choice: its string table from now on.
   */
  public void applyLanguage(int locale) {
    this.localeIndex = locale;
    loadStrings(locale);
    this.sceneRenderer.auxText = this.strings.getText(96);
  }

  /**
   * Each index from 0 to 6 selects one string table, and the ids are not in index order. Any other
   * index keeps the current table, and release is called either way.
   */
  public void loadStrings(int locale) {
    switch (locale) {
    case 0:
       this.strings = ResourceLoader.loadStringTable(16384);
      break;
    case 1:
       this.strings = ResourceLoader.loadStringTable(16385);
      break;
    case 2:
       this.strings = ResourceLoader.loadStringTable(16387);
      break;
    case 3:
       this.strings = ResourceLoader.loadStringTable(16386);
      break;
    case 4:
       this.strings = ResourceLoader.loadStringTable(16390);
      break;
    case 5:
       this.strings = ResourceLoader.loadStringTable(16388);
      break;
    case 6:
       this.strings = ResourceLoader.loadStringTable(16389);
    }

    ResourceLoader.release();
  }

  public void paintBackground(Graphics g) {
    paintBackdrop(g, 0);
  }

  /**
   * Picks a title text id per scene; a scene with no case uses id 0.
   */
  public void paintTitle(Graphics g) {
    int i = 0;

    switch (this.currentScene) {
    case 21:
      i = 87;
      break;
    case 8:
      i = 26;
      break;
    case 16:
      i = 88;
      break;
    case 15:
      i = 89;
      break;
    case 2:
      i = 24;
    }

    if (this.currentScene != 21)
    {
      // The title is drawn centred on half the width and an eighth of the height down, so y is 30
      // at 240 high.
      this.menuView.smallFont.drawString(g, this.strings.getText(i), this.screenWidth >> 1, this.screenHeight >> 3, 17);
    }
    else {
      this.menuView.smallFont.drawString(g, this.strings.getText(i), this.screenWidth >> 1, this.screenHeight >> 3, 17);
    }
  }

  public void showMessageAndWait(String text, int width, Font font)
  {
    showMessage(text, width, font);
    this.messageBox.setMode(3);
  }

  /**
   * Lays out a scrolling text box centred on the given area. Visible rows are capped at 5 percent
   * of the height (12 at 240), plus two rows for a heading. The frame adds 1.5 line heights above
   * and below, and the clip covers just the text rows.
   */
  public void paintTextPanel(Graphics g, int x, int y, int width, int height, int margin, boolean hasHeading, String heading, boolean withPanel)
  {
    int i = this.messageBox.getLineCount();
    int j = this.messageBox.getLineHeight();
    int k = height * 5 / 100;
    int l = k < i ? k : i;
    if (hasHeading) {
      l += 2;
    }
    int i1 = l * j;
    // Example without a heading: height 240 with 20 lines of 10 px gives l=12, i1=120, m=y+45,
    // n=150, clip top y+60 and messageY=y+62.
    int m = y + ((height >> 1) - (i1 >> 1)) - (j + (j >> 1));
    int n = i1 + ((j + (j >> 1)) * 2);
    int i3 = m + (j + (j >> 1));
    int i4 = n - (j + (j >> 1)) * 2;
    this.messageY = (y + (height >> 1) - (i1 >> 1) + (j >> 1 >> 1));

    if (withPanel) {
      this.sceneRenderer.drawPanel(g, 0, 0, this.screenWidth, this.screenHeight);
    }
    this.messageX = (x + (margin >> 1));
    // i5 is the largest scroll offset, which is the number of lines that do not fit.
    int i5 = i - l;
    // The two heading rows added to l are given back to i5, and the text and the clip move down by
    // two lines.
    if (hasHeading) {
      if (heading != null) {
        this.menuView.smallFont.drawString(g, heading, x + (width >> 1), m + ((j + (j >> 1)) + (j << 1) >> 1) - (this.menuView.smallFont.getLineHeight() >> 1 >> 1), 17);
      }

      this.messageY += j << 1;
      i3 += j << 1;
      i4 -= j << 1;
      i5 += 2;
    }
    // When lines overflow, one row of the clip is kept free and one more scroll step is allowed.
    // In the example the clip becomes 110 high and i5 becomes 9.
    if (l < i) {
      i4 -= j;
      i5++;
    }
    // Text outside the window is clipped, and the clip is reset to the full screen right after so
    // that later drawing is not cut.
    g.setClip(this.messageX, i3, width, i4);

    this.messageBox.paint(g, this.messageX, this.messageY - this.scrollOffset * j, 17);

    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    // Each press is cleared after use, so one press scrolls one line, and the offset stays within
    // 0 to i5.
    if ((isDownPressed()) || (isNum8Pressed())) {
      clearInput(3);
      if (this.scrollOffset < i5) {
         this.scrollOffset += 1;
      }
    }
    else if ((isUpPressed()) || (isNum2Pressed())) {
      clearInput(3);
      if (this.scrollOffset > 0) {
         this.scrollOffset -= 1;
      }
    }
    // Frame 0 of bgSprite marks more text below and frame 1 marks text above; both are drawn at
    // the same spot near the bottom of the frame.
    if (this.scrollOffset < i5) {
      this.sceneRenderer.bgSprite.draw(g, 0, this.screenWidth >> 1, m + n - this.sceneRenderer.bgSprite.getFrame(0).height - 2, 0);
    }

    if (this.scrollOffset > 0)
      this.sceneRenderer.bgSprite.draw(g, 1, this.screenWidth >> 1, m + n - this.sceneRenderer.bgSprite.getFrame(0).height - 2, 0);
  }

  /**
   * Reads slot 1, which gives "NULL" when empty, and fills savedLevel and savedGameData. Each call
   * either restores a record or resets to fresh-game defaults.
   */
  public void loadSavedGame()
  {
    // The record holds five comma-separated fields: level, last score, health, lives, and
    // dirty flag (1 means true). Every field but the last must end with a comma.
    String str = this.recordStore.readSlot(1);
    if (str.equals("NULL")) {
      log("****************************************** No Previous Game");
       this.hasSavedGame = false;
      log("No record Present as saved game");
       this.savedLevel = 0;
      this.savedGameData.lastScore = 0;
      // Fresh-game defaults; levelStartHealth always mirrors health.
      this.savedGameData.health = 200;
      this.savedGameData.lives = 2;
      this.savedGameData.levelStartHealth = this.savedGameData.health;
      this.savedGameData.dirty = false;
    }
    else {
      // Example: "3,1500,180,1,0" gives savedLevel 4, lastScore 1500, health 180, lives 1 and
      // dirty false. A missing comma makes indexOf return -1, and then substring throws.
      int i = 0;
       int j = str.indexOf(',', i);
      String str1 = str.substring(i, j);
       this.savedLevel = (BaseCanvas.parseInt(str1, 0) + 1);
      // A stored level of 11 or more (savedLevel 12 or more) counts as no saved game: the slot is
      // deleted and the defaults are restored.
      if (this.savedLevel < 12) {
         this.hasSavedGame = true;
        log("************************* User has saved game please continue with that.");

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.lastScore = BaseCanvas.parseInt(str1, 0);

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.health = BaseCanvas.parseInt(str1, 0);

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.lives = BaseCanvas.parseInt(str1, 0);

         j += 1;
         i = j;
         str1 = str.substring(i, str.length());
         this.savedGameData.dirty = (BaseCanvas.parseInt(str1, 0) == 1);

         this.savedGameData.levelStartHealth = this.savedGameData.health;
      }
      else {
         this.recordStore.deleteSlot(1);
         this.hasSavedGame = false;
         this.savedLevel = 0;
         this.savedGameData.lastScore = 0;
         this.savedGameData.health = 200;
         this.savedGameData.lives = 2;
         this.savedGameData.dirty = false;
         this.savedGameData.levelStartHealth = this.savedGameData.health;
      }
    }
    log("done checking prev game");
  }

  /**
   * Fills the whole screen with one RGB colour; paintBackground passes 0, which is black.
   */
  public void paintBackdrop(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Scans slots 0 to 41 in order. Outside play phase 2 of scene 10, only the lowest pressed slot
   * latches per frame. In that phase every pressed slot latches, and lastKeySlot ends on the
   * highest one.
   */
  public void handlePressedKeys() {
    if (hasKeyPressed())
    {
      for (byte b = 0; b < 42; b++) {
        if (wasKeyPressed(b)) {
           this.lastKeySlot = b;
           this.keyStates[b] = true;
          // Only in state 10 in play phase 2 are several keys collected per frame.
          if ((this.currentScene != 10) || (this.playPhase != 2))
            break;
        }
      }
    }
  }

  /**
   * Clears only the latched flags; clearInput also clears the base key buffer.
   */
  public void clearKeys()
  {
    for (byte b = 0; b < 42; b++)
       this.keyStates[b] = false;
  }

  /**
   * Wipes both the base key buffer and every latched slot, so nothing pressed before the call is
   * seen after it.
   */
  public void clearInput(int scene)
  {
    clearKeyBuffer();
    clearKeys();
  }

  public void releaseNum5() {
     this.keyStates[21] = false;
  }

  /**
   * Clears all three slots that isSelectPressed reads, so a select press is used up whichever key
   * made it.
   */
  public void releaseConfirm() {
     this.keyStates[8] = false;
     this.keyStates[28] = false;
     this.keyStates[34] = false;
  }

  public void releaseLeft() {
     this.keyStates[2] = false;
  }

  public void releaseNum4() {
     this.keyStates[20] = false;
  }

  public void releaseRight() {
     this.keyStates[5] = false;
  }

  public void releaseNum6() {
     this.keyStates[22] = false;
  }

  /**
   * The Held readers ask the base class whether a key is still down, while the Pressed readers
   * return the latched keyStates flags.
   */
  public boolean isNum5Held() {
    if (isKeyHeld((byte)21)) {
      return true;
    }
    return false;
  }

  public boolean isConfirmHeld()
  {
    if ((isKeyHeld((byte)28)) || (isKeyHeld((byte)8)) || (isKeyHeld((byte)34)))
    {
      return true;
    }
    return false;
  }

  public boolean isLeftHeld() {
    if (isKeyHeld((byte)2)) {
      return true;
    }
    return false;
  }

  public boolean isRightHeld() {
    if (isKeyHeld((byte)5)) {
      return true;
    }
    return false;
  }

  public boolean isNum4Held() {
    if (isKeyHeld((byte)20)) {
      return true;
    }
    return false;
  }

  public boolean isNum6Held() {
    if (isKeyHeld((byte)22)) {
      return true;
    }
    return false;
  }

  public boolean isPoundPressed() {
    return this.keyStates[3];
  }

  public boolean isStarPressed() {
    return this.keyStates[4];
  }

  /**
   * With Moto keys, the left and right soft keys swap slots 27 and 29. In state 10 in play
   * phase 2, the right soft key always reads 29.
   */
  public boolean isLeftSoftKeyPressed()
  {
    if (this.motoKeysEnabled) {
      return this.keyStates[29];
    }

    return this.keyStates[27];
  }

  /**
   * With Moto keys, this also reads slot 29 in scene 10 phase 2, the same slot as the left soft
   * key, so one press reports both.
   */
  public boolean isRightSoftKeyPressed()
  {
    if ((!this.motoKeysEnabled) || ((this.currentScene == 10) && (this.playPhase == 2)))
    {
      return this.keyStates[29];
    }

    return this.keyStates[27];
  }

  /**
   * True when any of slots 28, 8 or 34 is latched, the same slots that isConfirmHeld checks as
   * held.
   */
  public boolean isSelectPressed()
  {
    if ((this.keyStates[28]) || (this.keyStates[8]) || (this.keyStates[34]))
    {
      return true;
    }
    return false;
  }

  /**
   * Each direction accepts two slots: left 2 or 32, right 5 or 33, up 1 or 30, down 6 or 31.
   */
  public boolean isLeftPressed()
  {
    if ((this.keyStates[2]) || (this.keyStates[32]))
    {
      return true;
    }
    return false;
  }

  public boolean isRightPressed()
  {
    if ((this.keyStates[5]) || (this.keyStates[33]))
    {
      return true;
    }
    return false;
  }

  public boolean isUpPressed()
  {
    if ((this.keyStates[1]) || (this.keyStates[30]))
    {
      return true;
    }
    return false;
  }

  public boolean isDownPressed()
  {
    if ((this.keyStates[6]) || (this.keyStates[31]))
    {
      return true;
    }
    return false;
  }

  public boolean isNum5Pressed() {
    return this.keyStates[21];
  }

  public boolean isNum1Pressed() {
    return this.keyStates[17];
  }

  /**
   * Reads slot 22, the same slot that keyPressed sets for one raw code and that isNum6Held checks.
   */
  public boolean isAltRightPressed() {
    return this.keyStates[22];
  }

  public boolean isAltLeftPressed() {
    return this.keyStates[20];
  }

  public boolean isNum2Pressed() {
    return this.keyStates[18];
  }

  public boolean isNum8Pressed() {
    return this.keyStates[24];
  }

  public boolean isNum3Pressed() {
    return this.keyStates[19];
  }

  public boolean isNum7Pressed() {
    return this.keyStates[23];
  }

  public boolean isNum9Pressed() {
    return this.keyStates[25];
  }

  /**
   * Cheat keys, read only with Cheat-Enabled: 0 ends the level as lost, 9 as won.
   */
  public boolean isCheatLosePressed() {
    return this.keyStates[16];
  }

  /**
   * Shares slot 25 with isNum9Pressed, so one press reports both.
   */
  public boolean isCheatWinPressed() {
    return this.keyStates[25];
  }

  // The battle's number-key hooks: no key has an action of its own in this build.
  public void onNum1() {
  }

  public void onNum3() {
  }

  public void onNum7() {
  }

  public void onNum9() {
  }

  public void onPound() {
  }

  public void onStar() {
  }

  /**
   * Returns the position of the lowest latched slot between 16 and 25 as a number from 1 to 10:
   * slot 16 gives 1 and slot 25 gives 10. It returns -1 when none is set.
   */
  public int firstHeldKeyIndex() {
    for (int i = 16; i <= 25; i++) {
      if (this.keyStates[i]) {
        return i - 15;
      }
    }
    return -1;
  }
}
