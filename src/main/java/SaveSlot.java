/**
 * Holds a game's score, health, shield and lives, and keeps a high-score table in slot 0 and game
 * progress in slot 1 of the parent's record store. The high-score record is a string of name,score
 * pairs, each closed by '#', which parseRecord splits into the parallel names and scores arrays.
 * rankIndex and insertRank read those arrays without parsing, so parseRecord must first run on the
 * current record; offerNameEntry does that before saveHighScore uses them. finishLevel folds the
 * shield bonus into points, and recordFinalScore copies the resulting pendingPoints into
 * finalScore.
 */
public class SaveSlot implements ConfigTable, TextConstants {

   public int finalScore = 0;
   public MainGameCanvas parent;
   public int score = 0;
   public int lastScore = 0;
   public boolean dirty = false;
   public String[] names;
   public int[] scores;
   public String playerName = "";
   public int pendingPoints = 0;
   public int points = 0;
   public int levelStartHealth = 0;
   public int savedLevel = 0;
   public int health = 0;
   public int shield = 0;
   public int lives = 0;


   public SaveSlot(MainGameCanvas parent) {
      this.parent = parent;
   }

   // parses "#name,score#name,score#..." into names and scores
   public void parseRecord(String record) {
      // The first pass counts '#' (35) after the leading one, one per entry, to size both arrays;
      // "#a,5#b,3#" gives 2.
      int count = 0;
      int length = record.length();
      if(length > 1) {
         int pos;
         for(pos = 1; pos < length; ++pos) {
            if(record.charAt(pos) == 35) {
               ++count;
            }
         }

         this.names = new String[count];
         this.scores = new int[count];
         pos = 1;
         String token = "";
         int entry = 0;

         while(true) {
            if(pos < length) {
               char ch = record.charAt(pos);
               if(ch != 44 && ch != 35) {
                  token = new StringBuffer(String.valueOf(token)).append(ch).toString();
                  ++pos;
                  continue;
               }

               // A ',' (44) ends a name and the following '#' ends its score, which moves entry to
               // the next slot; the loop returns once pos reaches the end.
               if(ch == 44) {
                  this.names[entry] = token;
                  token = "";
                  ++pos;
                  continue;
               }

               if(ch == 35) {
                  this.scores[entry] = BaseCanvas.parseInt(token, 0);
                  token = "";
                  ++pos;
                  ++entry;
                  continue;
               }
            }

            return;
         }
      }
   }

   public void offerNameEntry() {
      String record = this.parent.recordStore.readSlot(0);
      // The literal "NULL" means slot 0 has no table yet, so a positive finalScore leads to scene
      // 13 with the name entry reset, and anything else to scene 2.
      if(record.equals("NULL")) {
         if(this.parent.enterNameEnabled && this.finalScore > 0) {
            this.parent.sceneRenderer.nameEntry.reset();
            this.parent.currentScene = 13;
         } else {
            this.parent.currentScene = 2;
         }

         // Soft keys and input are set for whichever scene was just chosen, so these calls must
         // follow the scene assignment.
         this.parent.configureSoftKeys();
         this.parent.clearInput(this.parent.currentScene);
      } else {
         this.parseRecord(record);
         // The table is full and the last score is no lower than finalScore, so nothing is saved and
         // scene 2 follows.
         if(this.scores[this.scores.length - 1] >= this.finalScore && this.scores.length >= 10) {
            this.parent.currentScene = 2;
            this.parent.configureSoftKeys();
            this.parent.clearInput(this.parent.currentScene);
            return;
         }

         if(this.parent.enterNameEnabled) {
            this.parent.sceneRenderer.nameEntry.reset();
            this.parent.currentScene = 13;
         } else {
            this.parent.currentScene = 2;
         }

         this.parent.configureSoftKeys();
         this.parent.clearInput(this.parent.currentScene);
      }

   }

   public void recordFinalScore() {
      this.finalScore = this.pendingPoints;
   }

   /**
    * flag is not read. shield of exactly 100 gives tier 3, 76 to 99 gives tier 2, 26 to 75
    * gives tier 1 and 1 to 25 gives tier 0; 0 adds nothing.
    */
   public void finishLevel(boolean flag) {
      int tier = 0;
      if(this.shield != 0) {
         if(this.shield == 100) {
            tier = 3;
         } else if(this.shield > 75) {
            tier = 2;
         } else if(this.shield > 25) {
            tier = 1;
         } else if(this.shield > 0) {
            tier = 0;
         }

         // tier indexes shieldBonusPoints; a shield of 80 gives tier 2 and adds
         // shieldBonusPoints[2].
         this.points += shieldBonusPoints[tier];
      }

      // pendingPoints takes the running total whether or not a bonus was added.
      this.pendingPoints = this.points;
   }

   /**
    * The index returned is one past the first score lower than finalScore, so it is 1-based; when no
    * score is lower it equals scores.length.
    */
   public int rankIndex() {
      int index;
      // With scores {90, 70, 50} and finalScore 60, index 2 matches, is raised to 3 and returned.
      for(index = 0; index < this.scores.length; ++index) {
         if(this.scores[index] < this.finalScore) {
            ++index;
            break;
         }
      }

      return index;
   }

   public void saveHighScore() {
      this.playerName = this.parent.sceneRenderer.nameEntry.text.toString();
      String record = this.parent.recordStore.readSlot(0);
      int rank;
      if(record.equals("NULL")) {
         // A first save builds a one-entry table, for example "#name,60#".
         record = new StringBuffer("#").append(this.playerName).append(",").append(this.finalScore).append("#").toString();
         this.parent.recordStore.storeSlot(0, record);
      } else {
         // rankIndex and insertRank work on the arrays left by the last parseRecord call.
         rank = this.rankIndex();
         if(rank <= 10) {
            String updated = this.insertRank(record, this.playerName, this.finalScore, rank);
            this.parent.recordStore.storeSlot(0, updated);
         }
      }

      // The first save below level 11 sets dirty and clears pendingPoints; later saves leave both
      // alone.
      if(!this.dirty && this.parent.savedLevel < 11) {
         this.dirty = true;
         this.pendingPoints = 0;
      }

   }

   public void saveProgress() {
      // Slot 1 stores level, score, health, lives and the dirty flag as 1 or 0, comma separated,
      // for example "3,1200,80,2,1".
      String record = new StringBuffer().append(this.parent.savedLevel).append(",").append(this.finalScore).append(",").append(this.health).append(",").append(this.lives).append(",").append(this.dirty?1:0).toString();
      this.parent.recordStore.storeSlot(1, record);
      this.parent.log(new StringBuffer("Write RMS_SLOT_GAME_INSTANCE::").append(this.parent.dialogId).toString());
      this.parent.menuView.setEraseEnabled(true);
      this.levelStartHealth = this.health;
      this.lastScore = this.finalScore;
   }

   public String insertRank(String record, String name, int value, int rank) {
      // A value above the table's last score shifts entries from rank onward down by one, puts the
      // new pair at rank - 1, then rebuilds the record from the arrays.
      if(value > this.scores[this.scores.length - 1]) {
         String droppedName = this.names[this.names.length - 1];
         int droppedScore = this.scores[this.names.length - 1];

         for(int i = this.names.length - 1; i >= rank; --i) {
            this.names[i] = this.names[i - 1];
            this.scores[i] = this.scores[i - 1];
         }

         this.names[rank - 1] = name;
         this.scores[rank - 1] = value;
         record = "#";

         for(int i = 0; i < this.names.length; ++i) {
            record = new StringBuffer(String.valueOf(record)).append(this.names[i]).append(",").append(this.scores[i]).append("#").toString();
         }

         // A table of fewer than 10 entries keeps the pushed-out last pair by appending it; a full
         // table drops it.
         if(this.names.length < 10) {
            record = new StringBuffer(String.valueOf(record)).append(droppedName).append(",").append(droppedScore).append("#").toString();
         }
      } else if(rank <= 10) {
         // A value not above the last score but with rank within 10 is appended to the end of the
         // existing record.
         record = new StringBuffer(String.valueOf(record)).append(name).append(",").append(value).append("#").toString();
      }

      return record;
   }
}
