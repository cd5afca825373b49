import java.util.Vector;

/**
 * One locale's texts: line n of the resource is text id n.
 */
public class StringTable {
    private Vector texts = new Vector();

    public StringTable(String lines) {
        for (int start = 0, end; start < lines.length(); start = end + 1) {
            end = lines.indexOf('\n', start);
            if (end < 0) {
                end = lines.length();
            }
            texts.addElement(lines.substring(start, end));
        }
    }

    public String getText(int id) {
        return (String) texts.elementAt(id);
    }
}
