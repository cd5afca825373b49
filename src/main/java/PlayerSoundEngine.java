/*
 * Plays MIDI sound resources through MIDP Players, one Player per slot, with at most one of them
 * tracked as playing. load reads the resource bytes through ResourceLoader, then realizes and
 * prefetches a Player and stores it in its slot. play restarts a slot's Player and records it in
 * playing, which stop and unload both consult. All four entry points are synchronized on the
 * engine, so changes to slots and to playing from different threads do not interleave.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One MIDP Player per sound slot; an empty slot is a no-op and media errors are swallowed, so the
 * game plays on without sound.
 */
public class PlayerSoundEngine implements SoundEngine {

   private final Player[] players;
   /**
    * The Player last started by play, or null after stop; unload compares against it to decide
    * whether to stop first.
    */
   private Player playing;

   public PlayerSoundEngine(BaseCanvas owner, int slots) {
      this.players = new Player[slots];
   }

   /**
    * The Player is stopped first when it is the one playing, so playing never refers to a closed
    * Player. An empty slot is left alone, and a slot outside the array throws.
    */
   public synchronized void unload(int slot) {
      if (this.players[slot] != null) {
         if (this.playing == this.players[slot]) {
            this.stop(0);
         }
         this.players[slot].close();
         this.players[slot] = null;
      }
   }

   /**
    * unload runs before anything is read, so a missing resource or a failed createPlayer leaves
    * the slot empty rather than holding the old sound, because the assignment to the slot comes
    * last.
    */
   public synchronized void load(int slot, int resId, int loopCount, int unused) {
      this.unload(slot);
      try {
         byte[] data = ResourceLoader.readBytes(resId);
         Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
         player.realize();
         player.prefetch();
         player.setLoopCount(loopCount);
         this.players[slot] = player;
      } catch (Exception e) {
         // no such sound, or the phone cannot play it
      }
   }

   public synchronized void play(int channel, int slot) {
      Player player = this.players[slot];
      if (player != null) {
         try {
            // stop and setMediaTime(0) rewind a Player that may still be running, so each play
            // starts from the beginning; a MediaException leaves playing unchanged.
            player.stop();
            player.setMediaTime(0L);
            player.start();
            this.playing = player;
         } catch (MediaException e) {
         }
      }
   }

   public synchronized void stop(int channel) {
      if (this.playing != null) {
         try {
            this.playing.stop();
         } catch (MediaException e) {
         }
         this.playing = null;
      }
   }
}
