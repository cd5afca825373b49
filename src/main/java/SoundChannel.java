public class SoundChannel {

   public BaseCanvas owner;
   public SoundEngine engine;


   public SoundChannel(BaseCanvas owner) {
      this.owner = owner;
   }

   /**
    * Every call replaces the engine, dropping any sounds the previous one held.
    */
   public void createEngine(int slots) {
      this.engine = new PlayerSoundEngine(this.owner, slots);
   }

   /**
    * All calls need createEngine to have run first, because engine starts out null.
    */
   public void unload(int slot) {
      this.engine.unload(slot);
   }

   public void load(int slot, int resId, int loopCount) {
      this.engine.load(slot, resId, loopCount, 0);
   }

   public void play(int slot) {
      this.engine.play(0, slot);
   }

   public void stop() {
      this.engine.stop(0);
   }
}
