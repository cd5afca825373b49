/**
 * One entry of an IntHashtable bucket chain.
 */
class HashEntry {
	int key;
	Object value;
	HashEntry next;
}
