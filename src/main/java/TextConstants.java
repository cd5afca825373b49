/**
 * Shared constant tables that implementing classes see as their own fields: language codes, phone
 * keypad letters, sine and cosine for whole degrees scaled by 10000, shield bonus points, a
 * per-kind flag table and three per-level tables with 12 rows each. sinTable and airKindFlags are
 * filled by static helpers when the interface is initialised; the other tables are literals.
 */
public interface TextConstants {
	/**
	 * Seven codes; code that picks a language by index depends on this order.
	 */
	String[] languageCodes = { "en", "fr", "it", "de", "es", "pt", "ptbr" };

	// phone keypad letters, indexed by key digit
	char[][] KEYPAD_CHARS = {
		{ '0' },
		{ '1' },
		{ 'A', 'B', 'C', '2' },
		{ 'D', 'E', 'F', '3' },
		{ 'G', 'H', 'I', '4' },
		{ 'J', 'K', 'L', '5' },
		{ 'M', 'N', 'O', '6' },
		{ 'P', 'Q', 'R', 'S', '7' },
		{ 'T', 'U', 'V', '8' },
		{ 'W', 'X', 'Y', 'Z', '9' },
	};

	// sine of 0..90 degrees, scaled by 10000
	int[] sinTable = buildSinTable();

	// cosine of 0..90 degrees, scaled by 10000
	int[] cosTable = {
		10000, 9998, 9994, 9986, 9976, 9962, 9945, 9926, 9903, 9877, 9848, 9816, 9782, 9744, 9703, 9660, 9613,
		9563, 9511, 9456, 9398, 9336, 9273, 9206, 9136, 9064, 8989, 8911, 8831, 8747, 8662, 8573, 8482, 8388, 8292,
		8193, 8092, 7988, 7882, 7774, 7663, 7549, 7434, 7316, 7196, 7074, 6950, 6823, 6694, 6564, 6431, 6297, 6160,
		6022, 5882, 5740, 5596, 5451, 5304, 5155, 5005, 4853, 4700, 4545, 4389, 4231, 4073, 3913, 3752, 3589, 3426,
		3262, 3096, 2930, 2763, 2595, 2426, 2256, 2086, 1915, 1743, 1571, 1399, 1226, 1053, 879, 705, 531, 357, 182,
		8
	};

	/**
	 * Four values, so valid indexes are 0 to 3.
	 */
	int[] shieldBonusPoints = { 5, 10, 15, 20 };

	/**
	 * Seven entries, the same as the rows of ConfigTable.unitStats: 1 for kinds 0, 4 and 5, and 0
	 * for the rest.
	 */
	int[] airKindFlags = buildAirKindFlags();

	/**
	 * Twelve rows, one per level; each row repeats the previous row's ids and may add a pair, so
	 * rows grow from 4 to 14 ids.
	 */
	int[][] unitSheetIds = {
		{ 8198, 8194, 4097, 4096 },
		{ 8198, 8194, 4097, 4096, 5121, 5120 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192, 2049, 2048 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192, 2049, 2048 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192, 2049, 2048 },
		{ 8198, 8194, 4097, 4096, 5121, 5120, 8199, 8195, 3073, 3072, 8196, 8192, 2049, 2048 },
	};

	/**
	 * Rows parallel unitSheetIds and levelDurations, 12 rows each; each row holds 2 to 4 rising
	 * pickup times, in seconds after the level starts.
	 */
	int[][] pickupTimes = {
		{ 5, 10 }, { 5, 10 }, { 10, 18 }, { 10, 18 }, { 10, 18, 25 }, { 10, 20, 30 }, { 10, 20, 30 }, { 10, 20, 30 },
		{ 10, 20, 30 }, { 10, 20, 30, 40 }, { 10, 20, 30, 40 }, { 10, 20, 30, 40 },
	};

	/**
	 * Level durations in seconds rise by 5 per row, from 15 to 70.
	 */
	int[][] levelDurations = {
		{ 15 }, { 20 }, { 25 }, { 30 }, { 35 }, { 40 }, { 45 }, { 50 }, { 55 }, { 60 }, { 65 }, { 70 },
	};

	/**
	 * Index is a whole degree from 0 to 90; entry 0 keeps Java's default 0. E.g. sinTable[30] is
	 * 4998, so value * sinTable[30] / 10000 gives about half the value. An index above 90 throws.
	 */
	static int[] buildSinTable() {
		int[] table = new int[91];
		table[1] = 174;
		table[2] = 349;
		table[3] = 523;
		table[4] = 697;
		table[5] = 871;
		table[6] = 1045;
		table[7] = 1218;
		table[8] = 1391;
		table[9] = 1564;
		table[10] = 1736;
		table[11] = 1907;
		table[12] = 2078;
		table[13] = 2248;
		table[14] = 2418;
		table[15] = 2587;
		table[16] = 2755;
		table[17] = 2922;
		table[18] = 3089;
		table[19] = 3254;
		table[20] = 3419;
		table[21] = 3582;
		table[22] = 3744;
		table[23] = 3905;
		table[24] = 4065;
		table[25] = 4224;
		table[26] = 4382;
		table[27] = 4538;
		table[28] = 4693;
		table[29] = 4846;
		table[30] = 4998;
		table[31] = 5148;
		table[32] = 5297;
		table[33] = 5444;
		table[34] = 5589;
		table[35] = 5733;
		table[36] = 5875;
		table[37] = 6016;
		table[38] = 6154;
		table[39] = 6291;
		table[40] = 6425;
		table[41] = 6558;
		table[42] = 6689;
		table[43] = 6817;
		table[44] = 6944;
		table[45] = 7068;
		table[46] = 7191;
		table[47] = 7311;
		table[48] = 7429;
		table[49] = 7544;
		table[50] = 7658;
		table[51] = 7769;
		table[52] = 7877;
		table[53] = 7984;
		table[54] = 8087;
		table[55] = 8189;
		table[56] = 8288;
		table[57] = 8384;
		table[58] = 8478;
		table[59] = 8569;
		table[60] = 8658;
		table[61] = 8744;
		table[62] = 8827;
		table[63] = 8908;
		table[64] = 8985;
		table[65] = 9061;
		table[66] = 9133;
		table[67] = 9203;
		table[68] = 9270;
		table[69] = 9334;
		table[70] = 9395;
		table[71] = 9453;
		table[72] = 9509;
		table[73] = 9561;
		table[74] = 9611;
		table[75] = 9658;
		table[76] = 9701;
		table[77] = 9742;
		table[78] = 9780;
		table[79] = 9815;
		table[80] = 9847;
		table[81] = 9876;
		table[82] = 9902;
		table[83] = 9925;
		table[84] = 9944;
		table[85] = 9961;
		table[86] = 9975;
		table[87] = 9986;
		table[88] = 9994;
		table[89] = 9998;
		table[90] = 10000;
		return table;
	}

	/**
	 * A new int array starts at zero, so only the three kinds set here read as 1.
	 */
	static int[] buildAirKindFlags() {
		int[] table = new int[7];
		table[0] = 1;
		table[4] = 1;
		table[5] = 1;
		return table;
	}
}
