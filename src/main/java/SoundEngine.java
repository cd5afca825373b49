/**
 * The sound engine behind SoundChannel: numbered sound slots played on one channel.
 */
public interface SoundEngine {

   /** Unloads slot. */
   void unload(int slot);

   /** Loads slot from sound resource resId with the given loop count (-1 loops forever). */
   void load(int slot, int resId, int loopCount, int unused);

   /** Plays slot from its start on channel. */
   void play(int channel, int slot);

   /** Stops what channel plays. */
   void stop(int channel);
}
