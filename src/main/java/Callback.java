/**
 * Hears once from an HttpTransaction, on the game thread, when it has ended.
 */
public interface Callback {
	void onComplete(HttpTransaction transaction);
}
