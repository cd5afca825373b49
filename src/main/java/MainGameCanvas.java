import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Top-level canvas that owns every screen helper, routes update and paint by currentScene, and
 * keeps the per-frame key table of 42 entries.
 */
public class MainGameCanvas extends Blitter
  implements ConfigTable, TextConstants
{
  public boolean mottoKeysEnabled = false;

  public RecordStoreHelper tileBatch;

  public HttpClient httpClient;
  public boolean hasSavedGame = false;
  public MenuView displayHelper;
  public KeyBinder keyBinder;
  public PlayScreen titleBar;
  public GameScreen sceneRenderer;
  public LogoScreen menuRenderer;
  public LevelDirector stageState;
  public SaveSlot savedGameData;
  public String statusText = null;
  public String playerName = "sandy";
  public boolean requestPending = false;
  public boolean hasStatusText = false;
  public int frameCounter = 0;
  public int bottomMargin;
  public String appVersion = null;

  public String upsellUrlText = null;
  public String upsellName = null;
  public String moreGamesText = null;
  public boolean promptFlag = false;
  public String promptText = null;

  public boolean flagX;

  public int frameDelta = 0;

  public StringTable spriteSheet;
  public boolean[] keyStates;
  public byte lastKeyCode = -99;
  public long startTime = 0L;

  public long pauseTime = 0L;

  public int platformType;
  public int pendingScene = 0;
  public MessageBox messageBox;
  public long lastUpdateTime = 0L;

  public long lastPaintTime = 0L;

  public int tickCount = 0;
  public SoundPlayer audioPlayer;
  public int connectionState = 0;

  public long introStartMillis = 0L;

  public long messageTime = 0L;
  public long actionTime = 0L;
  public int pauseFrames = 0;

  public Image animFrame;
  public int currentScene = 6;

  public int initialScene = this.currentScene;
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
  public boolean bypassEnterName = false;
  public boolean zapakLogoEnabled;

  public boolean startNoteEnabled;
  public String moreGameName;

  public String startNoteText;

  public String upsellUrl;

  public boolean cheatEnabled = false;

  public int savedLevel = 0;

  public DecayCounter timerHelper;

  public boolean pausedFlag = false;

  public boolean waitingFlag = false;

  public boolean interruptedFlag = false;
  public long lastRepeatMillis = 0L;

  /**
   * Helpers are not built here; they are created when onSystemEvent receives event 0, so no other
   * event may arrive before that one.
   */
  public MainGameCanvas(MIDlet paramMIDlet)
  {
    super(paramMIDlet);
  }

  public void onSystemEvent(int paramInt)
  {
    // Creation order matters: screen size is read before computeLayout, menuRenderer exists before
    // keyBinder, and the string table loads only after localeIndex is settled.
    if (paramInt == 0) {
      this.screenWidth = getScreenWidth();
      this.screenHeight = getScreenHeight();

      this.timerHelper = new DecayCounter(70, 3);
      this.messageBox = new MessageBox(this);
      computeLayout();
      this.keyStates = new boolean[42];
      this.tileBatch = new RecordStoreHelper(this);
      this.audioPlayer = new SoundPlayer(this);
      this.displayHelper = new MenuView(this);
      this.keyBinder = new KeyBinder(this.displayHelper);
      this.keyBinder.init();

      this.savedGameData = new SaveSlot(this);
      this.appVersion = super.midlet.getAppProperty("MIDlet-Version");
      if (this.appVersion == null) {
        this.appVersion = "0.0.1";
      }
      this.displayHelper.setUnlocked(false);

      String str = super.midlet.getAppProperty("Upsell-Enabled");
      if (str != null) {
        if (str.toLowerCase().equals("true")) {
          str = super.midlet.getAppProperty("Wap-Type");
          if ((str != null) && (str.equals("2"))) {
             this.upsellUrl = super.midlet.getAppProperty("Upsell-URL");
            if ((this.upsellUrl != null) && (!this.upsellUrl.trim().equals(""))) {
              this.displayHelper.tutorialDone = true;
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
              this.displayHelper.tutorialDone = true;
               this.moreGameName = super.midlet.getAppProperty("More-Games-Name");
            }
          }
        }

      }

      // A non-blank name enables the focus flag and is stored in upper case for display.
      if ((this.moreGameName != null) && (!this.moreGameName.trim().equals(""))) {
        this.displayHelper.hasFocus = true;
         this.moreGameName = this.moreGameName.toUpperCase();
      }
      else {
        this.displayHelper.hasFocus = false;
      }

      this.httpClient = new HttpClient(this);

      this.sceneRenderer = new GameScreen(this);
      this.sceneRenderer.initResources();
      log("Loading Loading Gobs");
      this.sceneRenderer.initStrip();

      this.titleBar = new PlayScreen(this);
      this.menuRenderer = new LogoScreen(this);
      // If the property is absent or equals "false", bypassEnterName becomes true; any other value
      // leaves it false.
      str = super.midlet.getAppProperty("Bypass-Enter-Name");
      if (str != null) {
        if (str.toLowerCase().equals("false")) {
           this.bypassEnterName = true; }
      }
      else this.bypassEnterName = true;

      checkMotoKeys();
      // "multi" shows the language chooser. Any other value must equal an entry of
      // languageCodes, in any case. A value with no match leaves localeIndex at its prior value.
      str = super.midlet.getAppProperty("Locale");
      if (str == null) {
        str = super.midlet.getAppProperty("Locale");
      }
      if ((str != null) && (str.toLowerCase().equals("multi"))) {
        this.displayHelper.setVisible(true);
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

      loadSpriteSheet(this.localeIndex);
      // Entry 96 can only be read after loadSpriteSheet has filled spriteSheet.
      this.sceneRenderer.auxText = this.spriteSheet.getText(96);
      str = super.midlet.getAppProperty("Zapak-Logo-Enabled");
      if ((str != null) && (str.toLowerCase().equals("true"))) {
         this.zapakLogoEnabled = true;
      }
      str = super.midlet.getAppProperty("Start-Note");
      if ((str != null) && (str.equals("true"))) {
         this.startNoteText = super.midlet.getAppProperty("Start-Note-Text");
        if (this.startNoteText != null) {
           this.startNoteEnabled = true;
        }
      }
      str = super.midlet.getAppProperty("Cheat-Enabled");
      if ((str != null) && (str.equals("true"))) {
         this.cheatEnabled = true;
      }

      // Built last. The resume branch (event 2) reads stageState.mathHelper, so it relies on this
      // having run first.
      this.stageState = new LevelDirector(this);
    }
    else if (paramInt == 1) {
      if (this.currentScene == 2) {
        this.sceneRenderer.pauseMusic();
      }
      if (this.currentScene == 10) {
        this.audioPlayer.stop();
      }
      this.timerHelper.pause();

      log("System event Interrupt");
       this.interruptedFlag = true;
      // In state 10 with platform mode 2, an interrupt also drops to state 8 and wipes all held
      // keys, so no key survives the interruption.
      if ((this.currentScene == 10) && (this.platformType == 2)) {
        this.audioPlayer.stop();
         this.currentScene = 8;
        clearInput(10);
      }
    }
    else if (paramInt == 2) {
      log("System event RESUME");
      // Zeroing the intro start makes hasIntroElapsed restart its 2500 ms wait after a resume.
      this.introStartMillis = 0L;
      if (this.stageState.mathHelper.timers != null)
        for (int i = 0; i < this.stageState.mathHelper.timers.length; i++)
          this.stageState.mathHelper.timers[i][0] = 0L;
    }
    else if (paramInt == 5) {
       this.interruptedFlag = false;
      if (this.platformType == 2) {
         this.pauseFrames = 0;
      }
      log("System event Resume audio");
      if ((this.audioPlayer != null) && (this.audioPlayer.isEnabled()) && (this.currentScene == 1))
      {
        this.audioPlayer.menuMusic(1);
      }
      if (this.currentScene == 2)
        this.sceneRenderer.pauseMusic(); 
    }
    else if (paramInt == 3) {
      log("System event Exit");
      this.timerHelper.dispose();
    } else if (paramInt == 4) {
      log("System event Canvas size changed");
    }

    super.onSystemEvent(paramInt);
  }

  public void updateLayout()
  {
    int i = getCanvasWidth();
    int j = getCanvasHeight();

    // Any canvas size other than 320x240 parks the game in state 9 until the size returns.
    if ((240 != j) || (320 != i)) {
      this.screenWidth = i;
       this.screenHeight = j;

      if (this.currentScene != 9) {
        if (this.currentScene == 2) {
          this.sceneRenderer.pauseMusic();
        }
        this.timerHelper.pause();

        this.pausedFlag = true;
         this.previousScene = this.currentScene;
         this.currentScene = 9;
         this.pauseFrames = 0;
         this.scrollOffset = 0;
        this.sceneRenderer.drawStateText();

        if ((this.audioPlayer != null) && (this.audioPlayer.isEnabled()))
        {
          this.audioPlayer.stop();
        }
      }
    }
    else {
       this.screenWidth = 320;
       this.screenHeight = 240;

      // Restores the scene saved when the game was parked. State 10 under mode 2 comes back as
      // state 8 instead of 10.
      if (this.pausedFlag) {
         this.pausedFlag = false;
         this.currentScene = this.previousScene;

        if ((this.currentScene == 10) && (this.platformType == 2))
           this.currentScene = 8;
        else if ((this.currentScene == 5) || (this.currentScene == 6)) {
          // At 240 pixels high, the track sits at 240*90/100 = 216. The needle is then centred on
          // the first gauge frame placed at that height.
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
        configureSoftKeys();
         this.scrollOffset = 0;
        this.sceneRenderer.drawStateText();
      }
    }
  }

  public void checkMotoKeys()
  {
    String str = super.midlet.getAppProperty("Moto-Keys");

    if ((str != null) && (str.equalsIgnoreCase("true")))
    {
      this.mottoKeysEnabled = true; }  }

  /**
   * Centres a panel 87% wide and 78% high. At 320x240 this gives 278x187 at (21, 27).
   */
  public void computeLayout() {
    this.panelWidth = (this.screenWidth * 87 / 100);
    this.panelHeight = (this.screenHeight * 78 / 100);
    this.panelX = ((this.screenWidth >> 1) - (this.panelWidth >> 1));
    this.panelY = ((this.screenHeight >> 1) - (this.panelHeight >> 1));
  }

  /**
   * Keys are latched before the scene update, so the update sees this frame's presses.
   */
  public void updateFrame() {
    setFrameDelay(70);
     this.frameDelta = getFrameDelta();

    updateKeys();
    handlePressedKeys();
    updateState();
  }

  public void updateState() {
    switch (this.currentScene) {
    case 1:
      this.titleBar.update();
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

  public void log(String paramString)
  {
    System.out.println(paramString);
  }

  /**
   * Layout is checked first so that a size change parks the game in state 9 before anything is
   * painted this frame.
   */
  public void render(Graphics paramGraphics) {
    updateLayout();
    resumeIfPaused();

    switch (this.currentScene) {
    case 19:
      this.sceneRenderer.drawPageScreen(paramGraphics);
      break;
    case 20:
      this.sceneRenderer.drawResultScreen(paramGraphics);
      break;
    case 11:
      this.sceneRenderer.drawGameScreen(paramGraphics);
      break;
    case 15:
      this.sceneRenderer.drawResultMenu(paramGraphics);
      break;
    case 16:
      this.sceneRenderer.drawOptionsMenu(paramGraphics);
      break;
    case 13:
      this.sceneRenderer.messageBox.show();
      break;
    case 18:
      this.sceneRenderer.drawMenuPanel(paramGraphics);
      break;
    case 2:
      this.sceneRenderer.drawMainMenu(paramGraphics);
      break;
    case 22:
      this.sceneRenderer.drawExitScreen(paramGraphics);
      break;
    case 5:
      this.sceneRenderer.runIntro(paramGraphics);
      break;
    case 6:
      this.sceneRenderer.runLoading(paramGraphics);
      break;
    case 7:
      this.sceneRenderer.drawWarningScreen(paramGraphics);
      break;
    case 21:
      this.sceneRenderer.drawSelectMenu(paramGraphics);
      break;
    case 8:
      this.sceneRenderer.drawInfoMenu(paramGraphics);
      break;
    case 9:
      this.sceneRenderer.drawBlankScreen(paramGraphics);
      break;
    case 12:
      this.sceneRenderer.drawHelpScreen(paramGraphics);
      break;
    case 23:
      this.sceneRenderer.drawMenuPanelPlaceholder(paramGraphics);
      break;
    case 10:
      this.stageState.paint(paramGraphics);
      break;
    case 1:
      this.titleBar.paint(paramGraphics);
      break;
    case 17:
      this.sceneRenderer.drawPageScreen(paramGraphics);
      break;
    case 3:
      this.sceneRenderer.drawConfirmScreen(paramGraphics);
      break;
    case 0:
      this.menuRenderer.paint(paramGraphics, this.currentScene);
      // After the intro has shown for 2500 ms, its resources are unloaded and play moves on to
      // state 18.
      if (hasIntroElapsed()) {
        this.menuRenderer.unload(0);
         System.gc();
         this.currentScene = 18;
        setDialog(0);
         this.scrollOffset = 0;

        this.sceneRenderer.drawStateText();
        this.introStartMillis = 0L;
      }
    }
    // Every state except 10 gets the shared overlay painted on top.
    if (this.currentScene != 10)
      this.sceneRenderer.drawOverlay(paramGraphics);
  }

  /**
   * The first call starts the clock, so the 2500 ms count begins at the first paint of the intro,
   * not when the scene was entered.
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
   * platformType as well.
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
    case 10:
      switch (this.platformType) {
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

  public int percentOf(int paramInt1, int paramInt2)
  {
    return paramInt1 * paramInt2 / 100;
  }

  /**
   * With the logo enabled, play begins at the logo scene 0; otherwise it goes straight to state
   * 18, as if the logo had finished.
   */
  public void enterMainMenu() {
    if (this.zapakLogoEnabled) {
       this.currentScene = 0;
    }
    else
    {
       this.currentScene = 18;
      setDialog(0);
       this.scrollOffset = 0;

      this.sceneRenderer.drawStateText();
    }
  }

  /**
   * Raw codes 103, 102 and 104 also set slots 21, 20 and 22 directly, in addition to the base
   * class's own handling.
   */
  public void keyPressed(int paramInt) {
    if (paramInt == 103) {
       this.keyStates[21] = true;
    }

    if (paramInt == 102) {
       this.keyStates[20] = true;
    }

    if (paramInt == 104) {
       this.keyStates[22] = true;
    }

    super.keyPressed(paramInt);
  }

  /**
   * Releasing any key clears the whole key table and buffer, not only the key that was released.
   */
  public void keyReleased(int paramInt) {
    clearInput(0);
    super.keyReleased(paramInt);
  }

  public void setDialog(int paramInt)
  {
     this.pendingScene = paramInt;
  }

  /**
   * Keeps only the trimmed text after the first colon. If there is no colon, or the colon is last,
   * the flag is cleared and statusText is left unchanged.
   */
  public void parseStatusText() {
    int i = statusText.indexOf(':', 0);
    if ((i == -1) || (i == statusText.length() - 1))
    {
       this.hasStatusText = false;
    }
    else {
       this.statusText = statusText.substring(i + 1).trim();
       this.hasStatusText = true;
    }
  }

  /**
   * Returns the text before the first '#' (all of it if there is none). Null or empty input
   * yields "NULL", the same marker prepareNewGame checks for.
   */
  public String extractBeforeHash(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0)) {
      int i = paramString.indexOf('#');
      return i == -1 ? paramString : paramString.substring(0, i);
    }
    return "NULL";
  }

  /**
   * Timer slot 0 reaching zero ends the wait; the timer is stopped so expiry is handled only once.
   */
  public void checkConnection() {
     this.connectionState = this.timerHelper.getValue(0);
    if (this.connectionState == 0) {
       this.flagX = true;
       this.waitingFlag = false;
      this.timerHelper.clearValue(0);
    }
  }

  public void checkSecondaryConnection() {
     this.stageState.shieldCountdown = this.timerHelper.getValue(1);

    if (this.stageState.shieldCountdown == 0)
      this.stageState.depleting = true;
  }

  /**
   * Also called every paint: an interrupted state 10 under mode 2 is moved to state 8 with the
   * timer paused.
   */
  public void resumeIfPaused()
  {
    if ((this.currentScene == 10) && (this.platformType == 2) && (this.interruptedFlag))
    {
       this.pauseFrames = 0;
      this.timerHelper.pause();

       this.currentScene = 8;
    }
  }

  public void resumeGame() {
    this.timerHelper.resume();
     this.introStartMillis = 0L;
     this.stageState.phaseStart = 0L;
    // Each timer row: slot 0 is zeroed and slot 2 is reloaded from slot 3.
    for (int i = 0; i < this.stageState.mathHelper.timers.length; i++) {
      this.stageState.mathHelper.timers[i][0] = 0L;
      this.stageState.mathHelper.timers[i][2] = this.stageState.mathHelper.timers[i][3];
    }

     this.pauseTime = 0L;
  }

  /**
   * This is the ceiling of paramInt/4 for non-negative input. Example: 7*10>>2 = 17, remainder 7 >
   * 0, so 1 becomes 2.
   */
  public int roundUpTenth(int paramInt)
  {
    int i = paramInt * 10 >> 1 >> 1;
    int j = i % 10;
    int k = i / 10;

    if (j > 0) {
      k++;
    }

    return k;
  }

  /**
   * pauseFrames climbs 0, 1, 2 and then stays at 2. The level music starts exactly once, on the call
   * that finds it at 1.
   */
  public void tickCounter()
  {
    if (this.pauseFrames == 1) {
      this.audioPlayer.levelMusic(1, this.savedLevel);
    }
    if (this.pauseFrames <= 1)
      this.pauseFrames += 1;
  }

  /**
   * The first call passes; after that, at most one call passes in any 400 ms window.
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

  public void showMessage(String paramString, int paramInt, Font paramFont)
  {
    this.messageBox.setText(paramFont, paramString, paramInt);
    this.messageBox.setMode(3);
  }

  public void loadAnimFrame()
  {
    // The level picks one of three images in rotation, so levels 0, 3, 6 and so on share one
    // image.
    switch (this.savedLevel % 3) {
    case 0:
       this.animFrame = ResourceLoader.loadImage(18432);
      break;
    case 1:
       this.animFrame = ResourceLoader.loadImage(18433);
      break;
    case 2:
       this.animFrame = ResourceLoader.loadImage(18434);
    }
  }

  /**
   * The language menu's choice: its string table from now on.
   */
  public void applySelection(int paramInt) {
    this.localeIndex = paramInt;
    loadSpriteSheet(paramInt);
    this.sceneRenderer.auxText = this.spriteSheet.getText(96);
  }

  public void loadSpriteSheet(int paramInt) {
    // Resource ids do not follow locale order; for example, locale 2 uses 16387 and locale 3 uses
    // 16386. An unknown index keeps the previous table, but the cache is released anyway.
    switch (paramInt) {
    case 0:
       this.spriteSheet = ResourceLoader.loadStringTable(16384);
      break;
    case 1:
       this.spriteSheet = ResourceLoader.loadStringTable(16385);
      break;
    case 2:
       this.spriteSheet = ResourceLoader.loadStringTable(16387);
      break;
    case 3:
       this.spriteSheet = ResourceLoader.loadStringTable(16386);
      break;
    case 4:
       this.spriteSheet = ResourceLoader.loadStringTable(16390);
      break;
    case 5:
       this.spriteSheet = ResourceLoader.loadStringTable(16388);
      break;
    case 6:
       this.spriteSheet = ResourceLoader.loadStringTable(16389);
    }

    ResourceLoader.release();
  }

  public void paintBackground(Graphics paramGraphics) {
    paintBackdrop(paramGraphics, 0);
  }

  public void paintTitle(Graphics paramGraphics) {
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

    // Both branches draw the title centred at one eighth of the screen height.
    if (this.currentScene != 21)
    {
      int j = this.screenHeight >> 3;
      this.displayHelper.smallFont.drawString(paramGraphics, this.spriteSheet.getText(i), this.screenWidth >> 1, j, 17);
    }
    else {
      this.displayHelper.smallFont.drawString(paramGraphics, this.spriteSheet.getText(i), this.screenWidth >> 1, this.screenHeight >> 3, 17);
    }
  }

  public void showMessageAndWait(String paramString, int paramInt, Font paramFont)
  {
    showMessage(paramString, paramInt, paramFont);
    this.messageBox.setMode(3);
  }

  public void paintProgressBar(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean1, String paramString, boolean paramBoolean2)
  {
    // Visible lines are capped at 5% of the box height. Example: height 200 gives at most 10
    // lines, or fewer if the text is shorter. A heading adds two line slots.
    int i = this.messageBox.getLineCount();
    int j = this.messageBox.getLineHeight();
    int k = paramInt4 * 5 / 100;
    int l = k < i ? k : i;
    if (paramBoolean1) {
      l += 2;
    }
    int i2 = l;
    int i1 = l * j;
    int m = paramInt2 + ((paramInt4 >> 1) - (i1 >> 1)) - (j + (j >> 1));
    int n = i1 + ((j + (j >> 1)) * 2);
    int i3 = m + (j + (j >> 1));
    int i4 = n - (j + (j >> 1)) * 2;
    this.messageY = (paramInt2 + (paramInt4 >> 1) - (i1 >> 1) + (j >> 1 >> 1));

    if (paramBoolean2) {
      this.sceneRenderer.drawPanel(paramGraphics, 0, 0, this.screenWidth, this.screenHeight);
    }
    this.messageX = (paramInt1 + (paramInt5 >> 1));
    // i5 is the largest scroll offset: the hidden line count, grown by the heading's two lines and
    // by one more when the text overflows.
    int i5 = i - i2;
    if (paramBoolean1) {
      if (paramString != null) {
        this.displayHelper.smallFont.drawString(paramGraphics, paramString, paramInt1 + (paramInt3 >> 1), m + ((j + (j >> 1)) + (j << 1) >> 1) - (this.displayHelper.smallFont.getLineHeight() >> 1 >> 1), 17);
      }

      this.messageY += j << 1;
      i3 += j << 1;
      i4 -= j << 1;
      i5 += 2;
    }
    if (i2 < i) {
      i4 -= j;
      i5++;
    }
    // The clip keeps scrolled text inside the box; the full screen clip is restored right after
    // painting.
    paramGraphics.setClip(this.messageX, i3, paramInt3, i4);

    this.messageBox.paint(paramGraphics, this.messageX, this.messageY - this.scrollOffset * j, 17);

    paramGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if ((isLeftKeysHeld()) || (isKey24Held())) {
      clearInput(3);
      if (this.scrollOffset < i5) {
         this.scrollOffset += 1;
      }
    }
    else if ((isDirectionalHeld()) || (isKey18Held())) {
      clearInput(3);
      if (this.scrollOffset > 0) {
         this.scrollOffset -= 1;
      }
    }
    // Frame 0 marks more text below and frame 1 marks more text above. Both may show at once.
    if (this.scrollOffset < i5) {
      this.sceneRenderer.bgSprite.draw(paramGraphics, 0, this.screenWidth >> 1, m + n - this.sceneRenderer.bgSprite.getFrame(0).height - 2, 0);
    }

    if (this.scrollOffset > 0)
      this.sceneRenderer.bgSprite.draw(paramGraphics, 1, this.screenWidth >> 1, m + n - this.sceneRenderer.bgSprite.getFrame(0).height - 2, 0);
  }

  public void prepareNewGame()
  {
    // The record holds five comma-separated fields: level, last score, level value, bonus, and
    // dirty flag (1 means true). Every field but the last must end with a comma.
    String str = this.tileBatch.readSlot(1);
    if (str.equals("NULL")) {
      log("****************************************** No Previous Game");
       this.hasSavedGame = false;
      log("No record Present as saved game");
       this.savedLevel = 0;
      this.savedGameData.lastScore = 0;
      // Fresh-game defaults; savedScore always mirrors health.
      this.savedGameData.health = 200;
      this.savedGameData.lives = 2;
      this.savedGameData.savedScore = this.savedGameData.health;
      this.savedGameData.dirty = false;
    }
    else {
      int i = 0;
      int j = 0;
       j = str.indexOf(',', i);
      String str1 = str.substring(i, j);
       // The stored level is zero-based; a value of 12 or more after the +1 is treated as
       // finished, and the record is deleted.
       this.savedLevel = (Blitter.parseInt(str1, 0) + 1);
      if (this.savedLevel < 12) {
         this.hasSavedGame = true;
        log("************************* User has saved game please continue with that.");

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.lastScore = Blitter.parseInt(str1, 0);

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.health = Blitter.parseInt(str1, 0);

         j += 1;
         i = j;
         j = str.indexOf(',', i);
        str1 = str.substring(i, j);
         this.savedGameData.lives = Blitter.parseInt(str1, 0);

         j += 1;
         i = j;
         str1 = str.substring(i, str.length());
        int k = Blitter.parseInt(str1, 0);
         this.savedGameData.dirty = (k == 1);

         this.savedGameData.savedScore = this.savedGameData.health;
      }
      else {
         this.tileBatch.selectSlot(1);
         this.hasSavedGame = false;
         this.savedLevel = 0;
         this.savedGameData.lastScore = 0;
         this.savedGameData.health = 200;
         this.savedGameData.lives = 2;
         this.savedGameData.dirty = false;
         this.savedGameData.savedScore = this.savedGameData.health;
      }
    }
    log("done checking prev game");
  }

  public void paintBackdrop(Graphics paramGraphics, int paramInt) {
    paramGraphics.setColor(paramInt);
    paramGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  public void handlePressedKeys() {
    if (hasKeyPressed())
    {
      // Scans from index 0, so when several keys are pressed, the lowest index is latched.
      for (byte b = 0; b < 42; b = (byte)(b + 1)) {
        if (wasKeyPressed(b)) {
           this.lastKeyCode = b;
           this.keyStates[b] = true;
          // Only in state 10 with mode 2 are several keys collected per frame.
          if ((this.currentScene != 10) || (this.platformType != 2))
            break;
        }
      }
    }
  }

  public void clearKeys()
  {
    for (byte b = 0; b < 42; b = (byte)(b + 1))
       this.keyStates[b] = false;
  }

  public void clearInput(int paramInt)
  {
    clearKeyBuffer();
    clearKeys();
  }

  public void releaseFire() {
     this.keyStates[21] = false;
  }

  public void releaseConfirm() {
     this.keyStates[8] = false;
     this.keyStates[28] = false;
     this.keyStates[34] = false;
  }

  public void releaseUp() {
     this.keyStates[2] = false;
  }

  public void releaseLeft() {
     this.keyStates[20] = false;
  }

  public void releaseSelect() {
     this.keyStates[5] = false;
  }

  public void releaseRight() {
     this.keyStates[22] = false;
  }

  public boolean isSoftLeftHeld() {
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

  public boolean isUpHeld() {
    if (isKeyHeld((byte)2)) {
      return true;
    }
    return false;
  }

  public boolean isSelectHeld() {
    if (isKeyHeld((byte)5)) {
      return true;
    }
    return false;
  }

  public boolean isBackHeld() {
    if (isKeyHeld((byte)20)) {
      return true;
    }
    return false;
  }

  public boolean isRightHeld() {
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
   * With Moto keys, fire and alt-fire swap slots 27 and 29. In state 10 under mode 2, alt-fire
   * always reads 29.
   */
  public boolean isFireHeld()
  {
    if (this.mottoKeysEnabled) {
      return this.keyStates[29];
    }

    return this.keyStates[27];
  }

  public boolean isAltFireHeld()
  {
    if ((!this.mottoKeysEnabled) || ((this.currentScene == 10) && (this.platformType == 2)))
    {
      return this.keyStates[29];
    }

    return this.keyStates[27];
  }

  public boolean isConfirmKeysHeld()
  {
    if ((this.keyStates[28]) || (this.keyStates[8]) || (this.keyStates[34]))
    {
      return true;
    }
    return false;
  }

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

  public boolean isDirectionalHeld()
  {
    if ((this.keyStates[1]) || (this.keyStates[30]))
    {
      return true;
    }
    return false;
  }

  public boolean isLeftKeysHeld()
  {
    if ((this.keyStates[6]) || (this.keyStates[31]))
    {
      return true;
    }
    return false;
  }

  public boolean isKey21Held() {
    return this.keyStates[21];
  }

  public boolean isNum1Pressed() {
    return this.keyStates[17];
  }

  public boolean isAltRightPressed() {
    return this.keyStates[22];
  }

  public boolean isAltLeftPressed() {
    return this.keyStates[20];
  }

  public boolean isKey18Held() {
    return this.keyStates[18];
  }

  public boolean isKey24Held() {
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
  public boolean isCheatResetPressed() {
    return this.keyStates[16];
  }

  public boolean isCheatLivesPressed() {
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
   * Slots 16 to 25 map to 1 to 10; the lowest held slot wins, and -1 means none is held.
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
