/**
 * Looks up values by int key in chained buckets chosen by the sign-cleared key modulo bucket
 * count, and gives null when the key is absent.
 */
public class IntHashtable {

	private HashEntry[] buckets = new HashEntry[16];

	public Object get(int key) {
		int hash = (key & 0x7FFFFFFF) % buckets.length;

		for (HashEntry e = buckets[hash]; e != null; e = e.next) {
			if (e.key == key)
				return e.value;
		}

		return null;
	}

}
