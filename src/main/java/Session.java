/**
 * The owner of HttpTransactions: names them and says whether they are logged.
 */
public interface Session {
	boolean isLoggingEnabled();

	String getName();
}
