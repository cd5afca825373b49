/*
 * Shows a MIDP form that asks for a name next to the final score, then returns to the game canvas.
 * show builds the form only when none exists, and commandAction handles cancel, OK and the error
 * alert. OK accepts a name that is not blank and not on a refused list read from a resource: it
 * puts the name at the front of buffer, saves the high score and moves the canvas to scene 18 or
 * 2. Otherwise it shows the alert and clears the field. Leaving drops the form, so the next show
 * rebuilds it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen implements TextTables, CommandListener, ConfigTable {
    /**
     * Created by reset, which must run before OK is pressed.
     */
    public StringBuffer buffer;
    public MainGameCanvas host;
    public TextField input;
    public Form form;
    public Command cancelCommand;
    public Command okCommand;
    public StringItem promptItem;
    public StringItem scoreItem;
    public StringItem statusItem;
    public Alert errorAlert;
    public String text;

    public TextInputScreen(MainGameCanvas canvas, RecordStoreHelper recordStore) {
        this.host = canvas;
    }

    /**
     * Splits the resource text on '\n' and compares each line, minus its last character (the '\r'
     * of CRLF endings), with name, ignoring case.
     */
    private static boolean isRefusedName(String name) {
        byte[] data = ResourceLoader.readBytes(17408);
        String content = new String(data);
        String line = "";
        int i = 0;
        while (i < content.length()) {
            char ch;
            if ((ch = content.charAt(i)) != '\n') {
                line = new StringBuffer().append(line).append(ch).toString();
            } else {
                if (line.substring(0, line.length() - 1).equalsIgnoreCase(name)) {
                    return true;
                }
                line = "";
            }
            ++i;
        }
        return false;
    }

    public final void reset() {
        this.buffer = new StringBuffer();
    }

    private void buildForm() {
        this.form = new Form(this.host.strings.getText(101));
        // Holds at most 6 characters, with constraint 0, TextField.ANY.
        this.input = new TextField(this.host.strings.getText(102), "", 6, 0);
        this.promptItem = new StringItem("", this.host.strings.getText(31));
        // Layout 3 is Item.LAYOUT_CENTER; font 64, 1, 0 is proportional, bold, medium.
        this.promptItem.setLayout(3);
        this.promptItem.setFont(Font.getFont(64, 1, 0));
        this.form.append(this.promptItem);
        this.scoreItem = new StringItem("", new StringBuffer().append(this.host.savedGameData.finalScore).toString());
        this.scoreItem.setLayout(3);
        this.scoreItem.setFont(Font.getFont(64, 1, 0));
        this.form.append(this.scoreItem);
        this.form.append(this.input);
        this.input.setLayout(3);
        this.statusItem = new StringItem("", "");
        this.form.append(this.statusItem);
        this.statusItem.setLayout(3);
        this.cancelCommand = new Command(this.host.strings.getText(103), Command.CANCEL, 2);
        this.okCommand = new Command(this.host.strings.getText(104), Command.OK, 1);
        this.form.addCommand(this.cancelCommand);
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);
        this.errorAlert = new Alert("", this.host.strings.getText(65), null, AlertType.ERROR);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Checked first, so any command from the error alert returns to the form.
        if (displayable.equals(this.errorAlert)) {
            Display.getDisplay(this.host.midlet).setCurrent(this.form);
            return;
        }
        if (command.equals(this.cancelCommand)) {
            Display.getDisplay(this.host.midlet).setCurrent(this.host);
            // Clearing form lets the next show build a fresh one.
            this.cancelCommand = null;
            this.input = null;
            this.form = null;
            System.gc();
            this.host.currentScene = 2;
            this.host.configureSoftKeys();
            return;
        }
        if (command.equals(this.okCommand)) {
            this.text = this.input.getString();
            // The untrimmed text is checked against the list, but a name of spaces alone is
            // refused.
            if (!TextInputScreen.isRefusedName(this.text) && this.text.trim().length() >= 1) {
                this.host.dialogId = 2;
                this.buffer.insert(0, this.text);
                this.host.savedGameData.saveHighScore();
                this.host.previousScene = 13;
                // With the leaderboard enabled the canvas goes to scene 18 and shows its text;
                // otherwise it goes to scene 2.
                if (this.host.menuView.leaderboardEnabled) {
                    this.host.currentScene = 18;
                    this.host.dialogId = 2;
                    this.host.sceneRenderer.showSceneText();
                } else {
                    this.host.currentScene = 2;
                }
                this.host.configureSoftKeys();
                Display.getDisplay(this.host.midlet).setCurrent(this.host);
                this.cancelCommand = null;
                this.input = null;
                this.form = null;
                System.gc();
            } else {
                Display.getDisplay(this.host.midlet).setCurrent(this.errorAlert);
                // The field is emptied while the alert is up; dismissing the alert returns to the
                // form.
                this.input.setString("");
            }
            return;
        }
        if (command.equals(Alert.DISMISS_COMMAND)) {
            Display.getDisplay(this.host.midlet).setCurrent(this.form);
        }
    }

    public final void show() {
        // Does nothing while a form exists.
        if (this.form == null) {
            this.buildForm();
            Display.getDisplay(this.host.midlet).setCurrent(this.form);
        }
    }
}
