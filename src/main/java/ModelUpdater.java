/**
 * Model updater callback.
 */
public class ModelUpdater implements Callback {	
	public final Model model;

	public ModelUpdater(Model model) {
		this.model = model;
	}

	/**
	 * Stores the response code, then passes it again with the body to the model's setResult.
	 */
	public void onComplete(HttpTransaction transaction) {
		model.responseCode = transaction.getResponseCode();
		model.setResult(transaction.getResponseCode(), transaction.getBody());
	}

}
