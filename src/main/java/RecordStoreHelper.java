import javax.microedition.rms.RecordStore;

/**
 * The game's saved data: one record store per slot (0 the top-ten list, 1 the game in progress),
 * each holding one text record. An empty or missing slot reads as "NULL".
 */
public class RecordStoreHelper {

  public MainGameCanvas canvas;

  public RecordStoreHelper(MainGameCanvas canvas) {
    this.canvas = canvas;
  }

  public String readSlot(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore("slot" + slot, false);
      try {
        byte[] data = store.getRecord(1);
        if (data != null && data.length > 0) {
          return new String(data, "UTF-8");
        }
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      // no such store or record yet
    }
    return "NULL";
  }

  public void storeSlot(int slot, String text) {
    try {
      RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
      byte[] data = text.getBytes("UTF-8");
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      this.canvas.log("Slot " + slot + " not written: " + e);
    }
  }

  public void deleteSlot(int slot) {
    try {
      RecordStore.deleteRecordStore("slot" + slot);
    } catch (Exception e) {
      // already empty
    }
  }
}
