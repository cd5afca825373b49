/**
 * The sound engine behind StateSwitcher: numbered sound slots played on one channel.
 */
public interface StateHandler {

   /** Unloads slot. */
   void select(int slot);

   /** Loads slot from sound resource resId with the given loop count (-1 loops forever). */
   void setRange(int slot, int resId, int loopCount, int unused);

   /** Plays slot from its start on channel. */
   void moveTo(int channel, int slot);

   /** Stops what channel plays. */
   void clear(int channel);
}
