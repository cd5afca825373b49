/**
 * The game's sounds, one slot each, played through a SoundChannel; a mode of 0 loads a soundTable
 * entry, 1 plays it only while enabled or paused, 2 unloads it, and any other mode does nothing.
 */
public class SoundPlayer {

   public BaseCanvas game;
   private SoundChannel channel;
   private boolean enabled = false;
   private boolean paused = false;
   /**
    * Each row is {resourceId, loopCount} and is passed unchanged to SoundChannel.load; the row
    * index is the slot the mode methods use, 0 to 6.
    */
   private static int[][] soundTable;


   public SoundPlayer(BaseCanvas game) {
      this.game = game;
      this.channel = new SoundChannel(game);
   }

   public void createEngine() {
      this.channel.createEngine(7);
   }

   /**
    * The engine is rebuilt first so that the menu music (slot 0) loads into a fresh engine.
    */
   public void reset() {
      this.createEngine();
      this.menuMusic(0);
   }

   /**
    * level % 3 cycles through slots 4, 5 and 6, so level 7 gives 4 + 1 = 5; a negative level gives
    * a negative slot and fails on the table.
    */
   public void levelMusic(int mode, int level) {
      switch (mode) {
      case 0:
         this.load(4 + level % 3);
         return;
      case 1:
         this.play(4 + level % 3);
         return;
      case 2:
         this.unload(4 + level % 3);
      default:
      }
   }

   public void menuMusic(int mode) {
      switch (mode) {
      case 0:
         this.load(0);
         return;
      case 1:
         this.play(0);
         return;
      case 2:
         this.unload(0);
      default:
      }
   }

   public void soundOnEffect(int mode) {
      switch (mode) {
      case 0:
         this.load(1);
         return;
      case 1:
         this.play(1);
         return;
      case 2:
         this.unload(1);
      default:
      }
   }

   /**
    * In mode 1 the channel is stopped before play, so it is stopped even while neither enabled nor
    * paused.
    */
   public void loseJingle(int mode) {
      switch (mode) {
      case 0:
         this.load(3);
         return;
      case 1:
         this.stop();
         this.play(3);
         return;
      case 2:
         this.unload(3);
      default:
      }
   }

   public void winJingle(int mode) {
      switch (mode) {
      case 0:
         this.load(2);
         return;
      case 1:
         this.stop();
         this.play(2);
         return;
      case 2:
         this.unload(2);
      default:
      }
   }

   public void load(int slot) {
      // A slot outside 0..6 throws here, before anything is forwarded.
      this.channel.load(slot, soundTable[slot][0], soundTable[slot][1]);
   }

   public void play(int slot) {
      // Nothing plays unless enabled or paused is set; the stop comes before the play.
      if(this.enabled || this.paused) {
         this.channel.stop();
         this.channel.play(slot);
      }

   }

   public void stop() {
      this.channel.stop();
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   public void unload(int slot) {
      this.channel.unload(slot);
   }

   static {
      soundTable = new int[7][];
      soundTable[0] = new int[] {41984, -1};
      soundTable[1] = new int[] {47104, 1};
      soundTable[2] = new int[] {48128, 1};
      soundTable[3] = new int[] {48129, 1};
      soundTable[4] = new int[] {41985, -1};
      soundTable[5] = new int[] {41986, -1};
      soundTable[6] = new int[] {41987, -1};
   }

}
