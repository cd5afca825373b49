/**
 * Marks the owning transaction done, then passes the transaction to its callback, if one is set.
 */
public class ListenerTask implements Runnable {

   public final HttpTransaction owner;


   public ListenerTask(HttpTransaction owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.done = true;
      if(HttpTransaction.getCallback(this.owner) != null) {
         HttpTransaction.getCallback(this.owner).onComplete(this.owner);
      }

   }
}
