/**
 * Turns mode-specific requests into calls on a StateSwitcher; a mode of 0 sends a keyTable entry,
 * 1 sends only while running or paused, 2 selects directly, and any other mode does nothing.
 */
public class KeyController {

   public Blitter game;
   private StateSwitcher stateSwitcher;
   private boolean running = false;
   private boolean paused = false;
   /**
    * Each row is {value, direction} and is passed unchanged to forwardRange; the row index is the
    * same index the mode methods use, 0 to 6.
    */
   private static int[][] keyTable;


   public KeyController(Blitter game) {
      this.game = game;
      this.stateSwitcher = new StateSwitcher(game);
   }

   public void initHandler() {
      this.stateSwitcher.setHandler(7);
   }

   /**
    * The handler is rebuilt first so that the reset to entry 0 goes to a fresh handler.
    */
   public void stop() {
      this.initHandler();
      this.applyMode(0);
   }

   /**
    * step % 3 cycles through entries 4, 5 and 6, so step 7 gives 4 + 1 = 5; a negative step gives
    * a negative index and fails on the table.
    */
   public void dispatch(int mode, int step) {
      switch (mode) {
      case 0:
         this.sendTable(4 + step % 3);
         return;
      case 1:
         this.sendIfActive(4 + step % 3);
         return;
      case 2:
         this.sendDirect(4 + step % 3);
      default:
      }
   }

   public void applyMode(int mode) {
      switch (mode) {
      case 0:
         this.sendTable(0);
         return;
      case 1:
         this.sendIfActive(0);
         return;
      case 2:
         this.sendDirect(0);
      default:
      }
   }

   public void applyVariant(int mode) {
      switch (mode) {
      case 0:
         this.sendTable(1);
         return;
      case 1:
         this.sendIfActive(1);
         return;
      case 2:
         this.sendDirect(1);
      default:
      }
   }

   /**
    * In mode 1 the handler is cleared before sendIfActive, so it is cleared even while neither
    * running nor paused.
    */
   public void applyShift(int mode) {
      switch (mode) {
      case 0:
         this.sendTable(3);
         return;
      case 1:
         this.flush();
         this.sendIfActive(3);
         return;
      case 2:
         this.sendDirect(3);
      default:
      }
   }

   public void applyTurn(int mode) {
      switch (mode) {
      case 0:
         this.sendTable(2);
         return;
      case 1:
         this.flush();
         this.sendIfActive(2);
         return;
      case 2:
         this.sendDirect(2);
      default:
      }
   }

   public void sendTable(int index) {
      // An index outside 0..6 throws here, before anything is forwarded.
      this.stateSwitcher.forwardRange(index, keyTable[index][0], keyTable[index][1]);
   }

   public void sendIfActive(int index) {
      // Nothing is sent unless running or paused is set; the clear comes before the move.
      if(this.running || this.paused) {
         this.stateSwitcher.forwardClear();
         this.stateSwitcher.forwardTo(index);
      }

   }

   public void flush() {
      this.stateSwitcher.forwardClear();
   }

   public boolean isRunning() {
      return this.running;
   }

   public void setRunning(boolean running) {
      this.running = running;
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   public void sendDirect(int index) {
      this.stateSwitcher.forwardSelect(index);
   }

   static {
      int[][] table = new int[7][];
      table[0] = new int[] {41984, -1};
      table[1] = new int[] {47104, 1};
      table[2] = new int[] {48128, 1};
      table[3] = new int[] {48129, 1};
      table[4] = new int[] {41985, -1};
      table[5] = new int[] {41986, -1};
      table[6] = new int[] {41987, -1};
      keyTable = table;
   }

}
