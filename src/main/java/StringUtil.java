/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * The last index of ch in s from index from to index to, both included; -1 if none.
	 */
	public static int lastIndexOf(String s, char ch, int from, int to) {
		for (int i = to; i >= from; i--) {
			if (s.charAt(i) == ch) {
				return i;
			}
		}
		return -1;
	}
}
