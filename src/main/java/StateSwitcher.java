public class StateSwitcher {

   public Blitter owner;
   public StateHandler handler;


   public StateSwitcher(Blitter owner) {
      this.owner = owner;
   }

   /**
    * Every call replaces the handler, dropping any state the previous one held.
    */
   public void setHandler(int mode) {
      this.handler = new ModeHandler(this.owner, mode);
   }

   /**
    * All forward calls need setHandler to have run first, because handler starts out null.
    */
   public void forwardSelect(int index) {
      this.handler.select(index);
   }

   public void forwardRange(int index, int value, int direction) {
      this.handler.setRange(index, value, direction, 0);
   }

   public void forwardTo(int index) {
      this.handler.moveTo(0, index);
   }

   public void forwardClear() {
      this.handler.clear(0);
   }
}
