/**
 * HTTP header helpers.
 */
public class HeaderUtil {

	/**
	 * Header names compare without regard to case.
	 */
	public static boolean namesMatch(String a, String b) {
		return a.equalsIgnoreCase(b);
	}
}
