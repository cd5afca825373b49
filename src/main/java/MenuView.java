/*
 * Draws the main menu: the backdrop image, a centred panel, then one text row per slot of the rows
 * table that setRange fills. Each row's kind picks how it is drawn: with a suffix text, underlined
 * in red, blinking, or plain. The row at menuIndex is drawn in the small font with the shared
 * sceneRenderer.highlight flag set, and every other row in the large font. loadFonts, load and
 * setRange must run before drawMenu, because it reads the fonts, the background and the rows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuView implements ConfigTable , TextConstants
{
    /**
     * Resource ids passed to ResourceLoader.loadSprites in loadFonts; each yields the glyph
     * sprites of one font.
     */
    private static final int smallFontId = 14343;
    private static final int largeFontId = 14342;
    private static final int menuBackgroundId = 19456;
    /**
     * Share of screen width given to the panel, e.g. a 240-pixel screen gives a 192-pixel panel
     * starting at x 24.
     */
    private static final int menuAreaPercent = 80;
    private static final int rowSpacing = 2;
    /**
     * blinkTick runs 1..10 and then wraps to 0, an 11-call cycle. With blinkPeriod 10 and 5
     * on-frames, a blinking row shows on ticks 0 to 4 and 10, which is 6 of every 11 calls.
     */
    private static final int menuBlinkFrames = 10;
    private static final int menuBlinkOnFrames = 5;

    /**
     * While set, the blinking kind 3 row draws game.moreGameName in place of its text id.
     */
    public boolean hasMoreGameName = false;
    /**
     * Each entry holds a text id and a kind. Kind 0 or 1 appends text 21 or 22, kind 2 is
     * underlined in red, kind 3 blinks, and any other kind draws plainly.
     */
    public int[][] rows;
    public int menuCount;
    public Font smallFont;
    public Sprite[] smallFontGlyphs;
    public Font largeFont;
    public Sprite[] largeFontGlyphs;
    /**
     * Slot, not text id, of the row drawn as selected; it is compared with the loop index in
     * drawMenu.
     */
    public int menuIndex = 0;
    public boolean leaderboardEnabled = false;
    public boolean multiLocale;
    public boolean eraseEnabled = false;
    public boolean upsellEnabled;
    /**
     * Advanced once per drawMenu call, so the blink speed follows the frame rate.
     */
    public int blinkTick = 0;
    public int blinkPeriod = menuBlinkFrames;
    public Image background;
    public MainGameCanvas game;
    
    public MenuView(MainGameCanvas game) {
    	this.game = game;
    }

    public void setLeaderboardEnabled(boolean leaderboardEnabled) {
        this.leaderboardEnabled = leaderboardEnabled;
    }

    public boolean isLeaderboardEnabled() {
        return leaderboardEnabled;
    }

    public boolean isMultiLocale() {
        return multiLocale;
    }

    public void setMultiLocale(boolean multiLocale) {
        this.multiLocale = multiLocale;
    }

    public void setEraseEnabled(boolean eraseEnabled) {
        this.eraseEnabled = eraseEnabled;
    }

    /**
     * Must run before drawMenu, which reads smallFont's line height and draws with both fonts.
     */
    public void loadFonts() {
        smallFontGlyphs = ResourceLoader.loadSprites(smallFontId);
        smallFont = Font.fromSprites(smallFontGlyphs);
        largeFontGlyphs = ResourceLoader.loadSprites(largeFontId);
        largeFont = Font.fromSprites(largeFontGlyphs);
    }
    
    /**
     * Loading step: the menu background. The fonts are loaded at start-up, by FontLoader.
     */
    public void load() {
    	background = ResourceLoader.loadImage(menuBackgroundId);
    }
    
    public void drawMenuBackdrop(Graphics graphics) {
    	// Anchors the image's bottom-centre at the middle of the screen's bottom edge, so any
    	// excess height is clipped at the top.
    	graphics.drawImage(background, (game.screenWidth>>1), 
        		(game.screenHeight), Graphics.BOTTOM | Graphics.HCENTER);    	
    }

    public void drawMenu(Graphics graphics) {
    	drawMenuBackdrop(graphics);
    	int fontHeight = this.smallFont.getLineHeight();
    	int menuAreaWidth = (game.screenWidth*menuAreaPercent)/100;
    	int menuAreaX = (game.screenWidth-menuAreaWidth)>>1;
    	int titleBarY = game.titlePage.titleSheet.getFrame(0).y;
    	int titleBarHeight = game.titlePage.titleSheet.getFrame(0).height;
    	int titleGap = 10;
    	// Room kept for soft keys: one and a half strip-tile heights, e.g. a 20-pixel tile
    	// reserves 30 pixels.
    	int softKeyReserve = game.sceneRenderer.stripTiles[1].height + (game.sceneRenderer.stripTiles[1].height>>1);
    	// Vertical space left for rows after the title, the gap, the soft-key reserve and the
    	// panel frames 9 and 14.
    	int textAreaHeight = 
    		game.screenHeight-titleBarY-titleBarHeight-titleGap-softKeyReserve-game.sceneRenderer.bgSprite.getFrame(9).height-game.sceneRenderer.bgSprite.getFrame(14).height;
    	// Every row takes its line height plus 2 pixels, e.g. 5 rows of a 12-pixel font need 70
    	// pixels.
    	int menuHeight = (fontHeight+rowSpacing)*menuCount;
    	// The rows start below the title bar, the fixed 10-pixel gap and the height of panel
    	// frame 9.
    	int menuStartY = titleBarY+titleBarHeight+titleGap+game.sceneRenderer.bgSprite.getFrame(9).height;

    	// center the rows vertically in the free text area
    	int yOffset = 1;
        // With a 150-pixel text area, 70 pixels of rows and a 12-pixel font, the offset is
        // (150-70+6)>>1 = 43, minus 1, so rows start 42 pixels below menuStartY. A menu taller
        // than the area gives a negative offset and moves the rows up.
        int menuStartY2 = menuStartY + ((textAreaHeight - menuHeight + (fontHeight>>1))>>1) - yOffset;
        
    	this.blinkTick++;

        // Wraps the counter after 10, giving the 11-tick cycle that the kind 3 rows test against
        // blinkPeriod.
        if (this.blinkTick > menuBlinkFrames) {
            this.blinkTick = 0;
        }        
        // The panel spans the full screen height at the menu area's x and width; it is drawn
        // before the rows so the text lands on top.
        game.sceneRenderer.drawPanel(graphics, menuAreaX, 0, 
        		menuAreaWidth, game.screenHeight );
        for (int i = 0; i < this.menuCount; i++) {        	
            // Rows step by fontHeight + rowSpacing, e.g. 14 pixels apart for a 12-pixel font.
            int y = menuStartY2 + i * (rowSpacing + fontHeight) + (((fontHeight-this.smallFont.getLineHeight())<<1));
            // The flag is shared renderer state, so it is cleared on every row and set again only
            // for the selected one.
            game.sceneRenderer.highlight = false;
            if (i == this.menuIndex) {
            	game.sceneRenderer.highlight = true;
            	
                // Selected rows use the small font, except kind 2, which keeps the large font for
                // its text and underline.
                switch (kindAt(i)) {
                    case 0:
                        // Kind 0 joins the label and text 21 with a space; setRange gives this
                        // kind when audio is enabled.
                        String s = game.strings.getText(rowId(i));
                        s = s + " " + game.strings.getText(21);
                        this.smallFont.drawString(graphics, s, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        break;

                    case 1:
                        // Kind 1 does the same with text 22; setRange gives it when audio is
                        // disabled.
                        String s1 = game.strings.getText(rowId(i));
                        s1 = s1 + " " + game.strings.getText(22);
                        this.smallFont.drawString(graphics, s1, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        break;
                        
                    case 2:
                    	// The height and width set the underline's placement: two 1-pixel red
                    	// lines at mid-height, centred and as wide as the text.
                    	int titleHeight = this.largeFont.stringHeight(game.strings.getText(rowId(i)));
                    	int titleWidth = this.largeFont.stringWidth(game.strings.getText(rowId(i)));
                    	this.largeFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        // The colour stays red on the Graphics afterwards; later draws that depend
                        // on the current colour will see it.
                        graphics.setColor(0xFF0000);
                        int h = y + (titleHeight>>1);
                        graphics.drawLine((game.screenWidth>>1)-(titleWidth>>1), h,(game.screenWidth>>1)+(titleWidth>>1),h);
                        graphics.drawLine((game.screenWidth>>1)-(titleWidth>>1), h+1,(game.screenWidth>>1)+(titleWidth>>1),h+1);
                    	break;     
                    case 3:                    	
                        // blinking entry
                        if ((this.blinkTick % this.blinkPeriod) < menuBlinkOnFrames) {
                        	if(hasMoreGameName) {
                        		// While hasMoreGameName is set, the blinking row shows game.moreGameName
                        		// instead of its own label.
                        		this.smallFont.drawString(graphics, game.moreGameName, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        	} else {
                            this.smallFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        	}
                    	} 
                		break;
                    default:
                        this.smallFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                        break;
                }
            } else {
            	// Unselected rows follow the same kinds, drawn in the large font.
            	switch (kindAt(i)) {
                case 0:
                    String s = game.strings.getText(rowId(i));
                    s = s + " " + game.strings.getText(21);
                    this.largeFont.drawString(graphics, s, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    break;

                case 1:
                    String s1 = game.strings.getText(rowId(i));
                    s1 = s1 + " " + game.strings.getText(22);
                    this.largeFont.drawString(graphics, s1, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    break;
                    
                case 2:
                	int titleHeight = this.largeFont.stringHeight(game.strings.getText(rowId(i)));
                	int titleWidth = this.largeFont.stringWidth(game.strings.getText(rowId(i)));
                	this.largeFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    graphics.setColor(0xFF0000);
                    int h = y + (titleHeight>>1);
                    graphics.drawLine((game.screenWidth>>1)-(titleWidth>>1), h,(game.screenWidth>>1)+(titleWidth>>1),h);
                    graphics.drawLine((game.screenWidth>>1)-(titleWidth>>1), h+1,(game.screenWidth>>1)+(titleWidth>>1),h+1);
                	break;     
                case 3:
                    // blinking entry
                    if ((this.blinkTick % this.blinkPeriod) < menuBlinkOnFrames) {
                    	if(hasMoreGameName) {
                    		this.largeFont.drawString(graphics, game.moreGameName, (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    	} else {
                    		this.largeFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    	}
                	} 
            		break;
                default:
                    this.largeFont.drawString(graphics, game.strings.getText(rowId(i)), (game.screenWidth>>1), y, Graphics.TOP|Graphics.HCENTER);
                    break;
        		}
            }
        }
    }

    /**
     * Drawing entry point; it only delegates to drawMenu.
     */
    public void render(Graphics graphics) {
        drawMenu(graphics);
    }

    /**
     * Fills rows for ids start..end inclusive; each entry holds {text id, row type}. Skipped ids
     * shrink menuCount, so the trailing slots of rows stay allocated but unused.
     */
    public void setRange(int start, int end) {
        // Slot i maps to id i + start. Skipping an id raises start, steps i back and lowers
        // menuCount, so the same slot takes the next id. Trace setRange(9, 12) with multiLocale
        // and erase off: id 9 fills slot 0, id 10 is skipped, id 11 fills slot 1 as kind 2, id 12
        // is skipped, leaving menuCount 2.
        this.menuCount = end - start + 1;
        this.rows = new int[this.menuCount][2];

        for (int i = 0; i < this.menuCount; i++) {
            // Switches on the text id, not the slot.
            switch (i + start) {
                case 9:
                case 15:
                    rows[i][0] = i + start;
                    // check music enable
                    if (game.audioPlayer.isEnabled()) {
                        rows[i][1] = 0; // on
                    } else {
                        rows[i][1] = 1; // off
                    }
                    break;

                // Ids 10 and 16 are always skipped.
                case 10:
                case 16:
                    start++;
                    i--;
                    menuCount--;
                    break;                   
                    
                case 11:
                    // Id 11 is kind 2 (underlined) while erase is disabled, plain kind 4
                    // otherwise.
                    if (!this.eraseEnabled) {
                        rows[i][0] = i + start;
                        rows[i][1] = 2;
                    } else {
                        rows[i][0] = i + start;
                        rows[i][1] = 4;
                    }
                    break;

                case 12:
                    // Id 12 appears only with multiLocale set; id 63 likewise needs
                    // leaderboardEnabled.
                    if (!this.multiLocale) {
                        start++;
                        i--;
                        menuCount--;
                        break;
                    }

                    rows[i][0] = i + start; //num of row
                    rows[i][1] = 4; //type of row

                    break;

                case 63:
                    if (!this.leaderboardEnabled) {
                        start++;
                        i--;
                        menuCount--;
                        break;
                    }

                    rows[i][0] = i + start; //num of row
                    rows[i][1] = 4; //type of row

                    break;
            
                case 3:
                    // This row only appears once upsellEnabled is set, and then as the blinking
                    // type 3.
                    if (!upsellEnabled) {
                        start++;
                        i--;
                        menuCount--;
                        break;
                    }

                    rows[i][0] = i + start; //num of row
                    rows[i][1] = 3; //type of row

                    break;
                    
                case 5:
                	rows[i][0] = i + start; //num of row
                    rows[i][1] = 4; //type of row

                                
            break;

                // The default label shares this branch, so any id not matched above becomes a
                // plain kind 4 row.
                default:
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 13:
                case 14:
                case 17:
                case 18:                
                	rows[i][0] = i + start; //num of row
                    rows[i][1] = 4; //type of row
                    
                    break;
            }
        }
    }

    /**
     * The index is a row slot, 0..menuCount-1, not a text id.
     */
    public int rowId(int y) {
        return rows[y][0];
    }

    public int kindAt(int y) {
        // Kind of the row in slot y; drawMenu's switches branch on it.
        return rows[y][1];
    }
}
