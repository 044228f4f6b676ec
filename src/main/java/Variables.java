/*
 * Holds the program's shared values in one class with no methods, all set by field initialisers.
 * The static fields (back buffer, sound player, random generator, soft-key commands, system flags
 * and camera values) belong to the class, so every reader and writer sees the same copy. The
 * lookup tables are final instance fields, not static, so they are read through a Variables object
 * rather than through the class name. A final array reference cannot be reassigned, but its
 * elements can still be written.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Variables.java
 * Put all your static variables here.
 */
public class Variables
{
    /**
     * Static with no initialiser, so it stays null until some code assigns an image. Any draw
     * through it before then would fail.
     */
    public static Image backBuffer;

    // Sound player.
	public static MIDPSoundPlayer soundPlayer= null;

	// Seed the randomiser for the system
	public static Random system_Random = new Random(System.currentTimeMillis());

	/**
	 * These four commands, like the two m_c commands below, start null. Code that reads them must
	 * run after they are assigned or must allow for null.
	 */
	public static Command myPosCmd= null;
	public static Command myNegCmd= null;
	public static Command newPosCmd= null;
	public static Command newNegCmd= null;

	// Bools to control the state of the system
	public static boolean system_bInitialised; // Initialised
	/**
	 * Static booleans default to false, so at start the application reads as not initialised, not
	 * paused, not flagged for exit and with save memory not marked full, until code sets these.
	 */
	public static boolean system_bAppPaused;	// Application is paused
	public static boolean system_bExit;	// Application has been flagged for exit
	public static boolean system_bSaveMemFull;	// Save data does not fit in phone's memory

	/**
	 * The cheat flag starts false, and the position and flag fields below start at 0, the Java
	 * defaults for static fields with no initialiser.
	 */
	public static boolean system_bCheat; // Cheat management
	public static int system_cheatPosition;
	/**
	 * Holds an int of flags and starts at 0, so no flag reads as set until code writes one.
	 */
	public static int system_nCheatFlags;

	/**
	 * Both fields get explicit starting values rather than the int default of 0: -1 for the last
	 * sound and 666 for its priority. Because they are static, the values carry from one use to
	 * the next until overwritten.
	 */
	public static int system_nLastSound= -1,	// Last sound played
				system_nLastSoundPriority= 666;	// Priority of last sound played

	/**
	 * Defaults to false; nothing in this class sets it to true.
	 */
	public static boolean system_bFirstLaunch;	// Is this the first launch?

	/**
	 * Starts at 0, the default for a static int.
	 */
	public static int system_nVibrateTime;

	/**
	 * A separate field from system_bInitialised, and both start false. Setting one does not change
	 * the other, so code must update whichever one it later reads.
	 */
	public static boolean bAppInitialised;

	/// Text command orientation.
	public static Command m_cPositiveCmd = null;
	/**
	 * Starts null, like m_cPositiveCmd above, and must be assigned before use.
	 */
	public static Command m_cNegativeCmd = null;

	/**
	 * The sound effects, music and vibration flags below all default to false, so each of these
	 * outputs reads as off until code turns it on.
	 */
	public static boolean system_bSfxOn;
	public static boolean system_bMusicOn;
	public static boolean system_bVibrationOn;


	/// GAME specific ///////////////////////
	/// Camera & scroller
	public static int game_currentTargetColumn = 0;
	/**
	 * The target column and row both start at 0. Being static, they keep their last value until
	 * reset.
	 */
	public static int game_currentTargetRow = 0;

	/**
	 * The camera deltas and the scroller target coordinates start at zero, so before any update
	 * the camera has no offset and targets the origin.
	 */
	public static int scroller_dxCamera = 0;
	public static int scroller_dyCamera = 0;
	public static int scroller_xTarget = 0;
	public static int scroller_yTarget = 0;

	// Cheat code definitions
	public final int[]
		cheatCode = new int[] {
							16};

	// Level specific cheat key sequences, each terminated by -1
	public final int[][]
		cheatSpecificCodes = new int[][] {
							{4194304, 8388608, 524288, 4194304, -1},
							{33554432, 1048576, 4194304, 1048576, -1},
							{524288, 524288, 16777216, 1048576, -1},
							{262144, 65536, 65536, 2097152, -1},
							{131072, 524288, 524288, 8388608, -1},
							{16777216, 1048576, 4194304, 524288, -1}
	};

	/**
	 * Static and not final, so this starting value of 18 can be overwritten at run time, and every
	 * reader shares the change.
	 */
	public static int flippedLen = 18;

	// Pairs of values for moving objects
	public static int[] movingObjects = new int[] {
				RESGLOBALS.GB_MISC_TABLE, 2, RESGLOBALS.GB_MISC_HOUSE, 37, RESGLOBALS.GB_MISC_HOUSE, 38, RESGLOBALS.GB_MISC_CITY, 56,
				RESGLOBALS.GB_MISC_CITY, 55, RESGLOBALS.GB_MISC_CITY, 35, RESGLOBALS.GB_MISC_CITY, 26, RESGLOBALS.GB_MISC_CITY, 28,
				RESGLOBALS.GB_MISC_CITY_ZOOM, 16, RESGLOBALS.GB_MISC_CITY_ZOOM, 55, RESGLOBALS.GB_MISC_CITY_ZOOM, 56, RESGLOBALS.GB_MISC_CITY_ZOOM, 26,
				RESGLOBALS.GB_MISC_CITY_ZOOM, 58, RESGLOBALS.GB_MISC_CITY_ZOOM, 24, RESGLOBALS.GB_MISC_CITY_ZOOM, 13, RESGLOBALS.GB_MISC_CITY_ZOOM, 48,
				RESGLOBALS.GB_MISC_CITY_ZOOM, 72, RESGLOBALS.GB_MISC_CITY_ZOOM, 35
	};


	// Per-level tweakable values
	public final int game_levelTweakables[][] = new int[][] {
				{ 90,	 5, 1, 3800, 30, 150,	139, 489,	0},
				{ 240,	40, 2, 3800, 20,  -1,	1965, 409,	2},
				{ 300,	100, 2, 3800, 20,  -1,	1742, 995,	2},
				{ 310,	70, 2, 3800, 24,  -1,	1147, 1708,	2},

				{ 315,	340, 50, 3800, 20,  320,	1295, 1014,	6},
				{ 300,	90, 50, 3800, 20,  150,		1273, 615,	6},
				{ 310,	3, 60, 3800, 20,  300,		472, 935,	6},

				{ 330,	400, 50, 3800, 20,  330,	1206, 443,	9},
				{ 260,	190, 50, 3800, 20,  240,	667, 149,	8},
				{ 320,	140, 50, 3800, 20,  360,	324, 582,	8},
				{ 330,	140, 50, 3800, 20,  280,	572, 1551,	8},

				{ 330,	3600, 150, 3600, 23,  2600,	500, 792,	60},
				{ 340,	110, 150, 3600, 23,  2000,	1401, 301,		53},
				{ 350,	4, 150, 3600, 23,  2000,	2120, 310,		60},
				{ 360,	3800, 150, 3600, 23,  3200,	751, 669,	60},

				{ 400,	55, 200, 3800, 23,  3050,	917, 933,		53},
				{ 430,	4000, 200, 3800, 23,  2900,	941, 369,		56},
				{ 300,	2100, 200, 3800, 23,  1600,	417, 994,		53},
				{ 420,	70, 200, 3800, 23,  3250,	913, 1110,	53},

				{ 430,	-1, 250, 4000, 24,  2500,	713, 704,		54},
				{ 420,	4, 250, 4000, 24,  2500,	1041, 362,		54},
				{ 440,	4200, 250, 4000, 24,  2800,	1585, 586,	58},

				{ 420,	-1, 300, 2600, 15,  9000,	961, 459,	64},
				{ 460,	4500, 300, 2600, 15,  8000,	527, 450,	69},
				{ 360,	2200, 300, 2600, 15,  9000,	950, 220,	64},

				{ 440,	4, 350, 2800, 16,  9000,	573, 630,		74},
				{ 520,	5000, 400, 3200, 14,  4000,	530, 242,		84},
				{ 540,	75, 400, 3200, 15,  3400,	480, 465,		84},
				{ 420,	2500, 400, 3200, 14,  2000,	327, 736,		84},
				{ 660,	6000, 400, 3200, 14,  5900,	853, 806,		89},

				{ 320,	40, 200000, 3000, 24,  150,	565, 544,		10000}

	};

	///////
	/// MATHS FOR UTILITY /////////////////////////////////////////////////////////////////////////////////
	// Square roots of 0..256 in 16.16 fixed point
	public final long[] game_sqrtTable = new long[] {
			0L, 65536L, 92682L, 113512L, 131072L, 146543L, 160530L, 173392L, 185364L,
			196608L, 207243L, 217358L, 227023L, 236293L, 245213L, 253820L, 262144L, 270212L, 278046L, 285665L, 293086L,
			300324L, 307391L, 314300L, 321060L, 327680L, 334169L, 340535L, 346784L, 352922L, 358955L, 364889L, 370728L,
			376476L, 382137L, 387716L, 393216L, 398640L, 403991L, 409272L, 414486L, 419635L, 424722L, 429748L, 434717L,
			439629L, 444487L, 449292L, 454047L, 458752L, 463410L, 468021L, 472587L, 477109L, 481589L, 486028L, 490427L,
			494786L, 499107L, 503392L, 507640L, 511853L, 516031L, 520176L, 524288L, 528368L, 532417L, 536435L, 540424L,
			544383L, 548314L, 552216L, 556091L, 559940L, 563762L, 567558L, 571330L, 575076L, 578798L, 582497L, 586172L,
			589824L, 593454L, 597061L, 600647L, 604212L, 607756L, 611279L, 614782L, 618265L, 621729L, 625174L, 628599L,
			632006L, 635395L, 638766L, 642119L, 645455L, 648773L, 652075L, 655360L, 658629L, 661881L, 665118L, 668339L,
			671544L, 674734L, 677910L, 681070L, 684216L, 687347L, 690465L, 693568L, 696657L, 699733L, 702795L, 705844L,
			708880L, 711903L, 714913L, 717911L, 720896L, 723869L, 726829L, 729778L, 732715L, 735640L, 738553L, 741455L,
			744346L, 747225L, 750094L, 752951L, 755798L, 758634L, 761460L, 764275L, 767079L, 769874L, 772658L, 775432L,
			778197L, 780952L, 783697L, 786432L, 789158L, 791875L, 794582L, 797280L, 799969L, 802649L, 805320L, 807982L,
			810636L, 813280L, 815917L, 818544L, 821164L, 823775L, 826378L, 828972L, 831559L, 834137L, 836708L, 839270L,
			841825L, 844372L, 846912L, 849444L, 851968L, 854485L, 856994L, 859497L, 861991L, 864479L, 866960L, 869433L,
			871900L, 874359L, 876812L, 879258L, 881697L, 884129L, 886555L, 888974L, 891386L, 893792L, 896191L, 898584L,
			900971L, 903351L, 905726L, 908093L, 910455L, 912811L, 915160L, 917504L, 919842L, 922173L, 924499L, 926819L,
			929133L, 931442L, 933744L, 936041L, 938333L, 940619L, 942899L, 945174L, 947443L, 949707L, 951965L, 954219L,
			956466L, 958709L, 960946L, 963179L, 965406L, 967627L, 969844L, 972056L, 974263L, 976464L, 978661L, 980853L,
			983040L, 985222L, 987399L, 989572L, 991740L, 993903L, 996061L, 998215L, 1000364L, 1002508L, 1004648L,
			1006783L, 1008914L, 1011040L, 1013162L, 1015279L, 1017392L, 1019501L, 1021605L, 1023705L, 1025801L,
			1027892L, 1029979L, 1032062L, 1034141L, 1036215L, 1038286L, 1040352L, 1042414L, 1044472L, 1046526L,
			1048576L
	};

	// Game globals
	// Colours
	public final int[][] game_kataColours = new int[][] {
					{0xB3,0x33,0x2A,
					 0xEB,0x76,0x19,
					 0xF6,0xCA,0x54
					}, //BORKULISE
					{0xB3,0x33,0x2A,
					 0xEB,0x76,0x19,
					 0xF6,0xCA,0x54
					}, //BORKULISE ARCANE

					{0xBD,0xCB,0x51,
					 0xDE,0xEF,0x8C,
					 0xFF,0xFF,0xBD
					}, //LIME

					{0x69,0x31,0x52,
					 0x56,0x4B,0x76,
					 0x98,0xC5,0xB9
					}, //ELF FLESH

					{0x51,0x41,0x71,
					 0x9E,0x63,0x24,
					 0xD8,0xD6,0x57
					}, //JELLY BEAN

					{0x0B,0x4C,0xAB,
					 0x2F,0x8B,0xC6,
					 0x72,0xBD,0xEC
					}, //BLUEBERRY ICE CREAM

					{0xFF,0x90,0x90,
					 0xFF,0xD5,0xD5,
					 0xFF,0xA9,0xA9
					}, //STRAWBERRY ICED TEA

					{0x88,0x21,0x14,
					 0xED,0x2C,0x15,
					 0xFF,0xA9,0x90
					}, //DAMANJERUM

					{0xDF,0x5A,0x09,
					 0x71,0x96,0x20,
					 0xEB,0xF7,0xAD
					}, //DANDELION

					{0xCD,0xCD,0xEF,
					 0xD6,0xE9,0xFF,
					 0xF7,0xFF,0xFF
					}, //BLUE VIOLET MIST

					{0xD5,0xE7,0xD8,
					 0x57,0xB5,0xE8,
					 0xFA,0xFF,0xF0
					}, //EDINBURGH MIST

					{0x6E,0x20,0x98,
					 0xCB,0xAB,0xDC,
					 0x55,0x2C,0x71
					}, //A SHADY PLACE

					{0xFB,0xE5,0x8D,
					 0xDF,0xD4,0x48,
					 0x94,0xBA,0x2F
					}, //JELLO SHOTS

					{0xB3,0x33,0x2A,
					 0xEB,0x76,0x19,
					 0xF6,0xCA,0x54
					}, //BORKULISE

					{0xCD,0xBD,0xC0,
					 0xC3,0x4D,0x4D,
					 0xDC,0x9E,0xA2
					}, //UMBERELLA RED

					{0x7E,0x38,0xA4,
					 0xAB,0x78,0xCC,
					 0xC9,0x9B,0xE0
					}, //HONOUR OF KINGS PURPLE

					{0xB5,0x1B,0x12,
					 0xE9,0xB9,0x07,
					 0xED,0xEB,0xD0
					}, //LONG BEACH ISLAND ICED TEA

					{0xD6,0x90,0x90,
					 0xC9,0x57,0x59,
					 0x94,0xBA,0xBD
					}, //SAKURA HAZE

					{0xCA,0x37,0x6E,
					 0xE8,0x73,0x9E,
					 0xEA,0xAE,0xCF
					}, //DRAGON AEGIS PINK

					{0xDC,0xDC,0xDC,
					 0x9B,0x9B,0x9B,
					 0x20,0x20,0x20
					}, //MATTE LIQUORICE

					{0xFB,0x81,0x8D,
					 0xDF,0x0C,0x48,
					 0x94,0xBA,0xBB
					}, //CANDY RED

					{0xB5,0x1B,0x12,
					 0xE9,0xB9,0x07,
					 0xED,0xEB,0xD0
					}, //LONG BEACH ISLAND ICED TEA

					{0xBD,0x3C,0x00,
					 0x80,0x40,0x00,
					 0x64,0x2D,0x00
					}, //Exocarb

					{0x88,0x21,0x14,
					 0xED,0x2C,0x15,
					 0xFF,0xA9,0x90
					}, //DAMANJERUM

					{0xD4,0xB9,0x34,
					 0xF2,0xF6,0xAE,
					 0x90,0x3A,0x27
					}, //MOJITO MINT

					{0x2C,0x96,0xB9,
					 0x86,0xD8,0xD5,
					 0xD3,0xE1,0x73,
					}, //A BIT OF BLUE

					{0xB5,0x1B,0x12,
					 0xE9,0xB9,0x07,
					 0xED,0xEB,0xD0
					}, //LONG BEACH ISLAND ICED TEA

					{0xC9,0x7B,0x33,
					 0x5F,0x48,0x7F,
					 0xD8,0xE4,0xBC
					}, //RASPBERRY BUBBLE GUM PINK

					{0xFB,0x81,0x8D,
					 0xDF,0x0C,0x48,
					 0x94,0xBA,0xBB
					}, //CANDY RED

					{0xCE,0xBD,0x45,
					 0xF9,0xE8,0xBB,
					 0xBF,0x70,0x47
					}, //MOJO FILTER

					{0x0B,0x4C,0xAB,
					 0x2F,0x8B,0xC6,
					 0x72,0xBD,0xEC
					}, //BLUEBERRY ICE CREAM
	};

	/**
	 * Twelve entries taken from Device constants, in batch order 01 to 12. Index 0 gives batch 01,
	 * and index 11 gives batch 12. Index 12 or a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int[] game_levelBatches = new int[] {
				Device.GAME_LEVEL_BATCH_01,Device.GAME_LEVEL_BATCH_02,
				Device.GAME_LEVEL_BATCH_03,Device.GAME_LEVEL_BATCH_04,
				Device.GAME_LEVEL_BATCH_05,Device.GAME_LEVEL_BATCH_06,
				Device.GAME_LEVEL_BATCH_07,Device.GAME_LEVEL_BATCH_08,
				Device.GAME_LEVEL_BATCH_09,Device.GAME_LEVEL_BATCH_10,
				Device.GAME_LEVEL_BATCH_11,Device.GAME_LEVEL_BATCH_12
	};

	/**
	 * Each row holds nine ints. Column 0 is a RESGLOBALS constant. Columns 3 and 4 are either both
	 * -1 or a RESGLOBALS zoom constant paired with a number. Columns 6 and 7 hold 0 or a power of
	 * two. Each non-zero value in column 7 is a different power of two (1 to 8192), so they can be
	 * OR-ed into one int without overlap. The non-zero values in column 8 run from 184 to 199,
	 * each once, in row order.
	 */
	public final int[][] game_levelData = new int[][] {
	{RESGLOBALS.GB_MISC_PHONE,   0,  0, -1,  -1,     2,                0,     0,    0},
	{RESGLOBALS.GB_MISC_TABLE,   1,  0, -1,  -1,     2,                0,     16,   0},
	{RESGLOBALS.GB_MISC_TABLE,   1,  1, -1,  -1,     2,                1024,  0,    184},
	{RESGLOBALS.GB_MISC_TABLE,   2,  1, -1,  -1,     2,                2048,  0,    185},
	{RESGLOBALS.GB_MISC_HOUSE,   3,  0, -1,  -1,     1,                0,     0,    0},
	{RESGLOBALS.GB_MISC_HOUSE,   3,  1, -1,  -1,     1,                1024,  1,    186},
	{RESGLOBALS.GB_MISC_HOUSE,   3,  3, RESGLOBALS.GB_MISC_HOUSE_ZOOM, 603,    1,                0,     0,    0},
	{RESGLOBALS.GB_MISC_HOUSE,   4,  0, RESGLOBALS.GB_MISC_HOUSE_ZOOM, 604,    1,                0,     32,   0},
	{RESGLOBALS.GB_MISC_HOUSE,   4,  4, RESGLOBALS.GB_MISC_HOUSE_ZOOM, 604,    1,                0,     0,    187},
	{RESGLOBALS.GB_MISC_HOUSE,   104,  1, RESGLOBALS.GB_MISC_HOUSE_ZOOM, 604,  1,                2048,  64,   188},
	{RESGLOBALS.GB_MISC_HOUSE,   5,  1, RESGLOBALS.GB_MISC_HOUSE_ZOOM, 605,    1,                4096,  0,    189},
	{RESGLOBALS.GB_MISC_CITY,   106,  0, -1, -1,    0,                0,     0,    0},
	{RESGLOBALS.GB_MISC_CITY,   6,  1, -1, -1,      0,                1024,  128,  190},
	{RESGLOBALS.GB_MISC_CITY,   106,  3, -1, -1 ,   0,                   0,    0,    0 },
	{RESGLOBALS.GB_MISC_CITY,   106,  0, RESGLOBALS.GB_MISC_CITY_ZOOM, 9,    0,                   0,    2,    0 },
	{RESGLOBALS.GB_MISC_CITY, 7,  1, RESGLOBALS.GB_MISC_CITY_ZOOM, 10 ,       0,                  2048,  0, 191 },
	{RESGLOBALS.GB_MISC_CITY, 7,  0, RESGLOBALS.GB_MISC_CITY_ZOOM, 10 ,       0,                  0, 256, 0 },
	{RESGLOBALS.GB_MISC_CITY, 7,  4, RESGLOBALS.GB_MISC_CITY_ZOOM, 10 ,       0,                  0,  0, 192 },
	{RESGLOBALS.GB_MISC_CITY, 7,  1, RESGLOBALS.GB_MISC_CITY_ZOOM, 10 ,       0,                  4096, 0, 193 },
	{RESGLOBALS.GB_MISC_CITY, 8,  1, RESGLOBALS.GB_MISC_CITY_ZOOM, 11 ,       0,                   512, 0, 194 },
	{RESGLOBALS.GB_MISC_CITY, 8,  3, RESGLOBALS.GB_MISC_CITY_ZOOM, 11 ,       0,                   0, 0, 0 },
	{RESGLOBALS.GB_MISC_CITY, 8,  0, RESGLOBALS.GB_MISC_CITY_ZOOM, 11 ,       0,                   0, 512, 0 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 9,  1, -1, -1 ,       0,                   512, 1024, 195 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 109,  0, -1, -1 ,     0,                   0, 2048, 0 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 109,  4, -1, -1 ,     0,                   0, 0, 196 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 10,  3, -1, -1 ,      0,                   0, 4096, 0 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 11,  0, RESGLOBALS.GB_MISC_CITY_ZOOM_ZOOM, 711 ,    0,                   0, 8192, 0 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 11,  2, RESGLOBALS.GB_MISC_CITY_ZOOM_ZOOM, 711 ,    0,                   0, 0, 197 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 111,  4, RESGLOBALS.GB_MISC_CITY_ZOOM_ZOOM, 711 ,   0,                   0, 4, 198 },
	{RESGLOBALS.GB_MISC_CITY_ZOOM, 11,  0, RESGLOBALS.GB_MISC_CITY_ZOOM_ZOOM, 711 ,    0,                   0, 0, 0 },
	{RESGLOBALS.GB_MISC_WORLD, 12,  1, -1, -1 ,      0,                   0, 0, 199 },

	};

	/**
	 * Each row holds five ints, with column 0 running 133 to 135 and then 137 to 146. The first
	 * three rows leave columns 2 to 4 at zero. Every later row pairs an image constant ending in
	 * _H in column 1 with the same name without _H in column 4, with two numbers between them in
	 * columns 2 and 3.
	 */
	public final int[][] game_rewardData = new int[][] {
	{133, RESGLOBALS.GB_IMG_MENU_COUSINS_MARNY1, 0, 0, 0},
	{134, RESGLOBALS.GB_IMG_MENU_COUSINS_ODEKO1, 0, 0, 0},
	{135, RESGLOBALS.GB_IMG_MENU_COUSINS_DIPP1, 0, 0, 0},
	{137, RESGLOBALS.GB_IMG_MENU_PRESENTS_MOBILE_PHONE_H, 143, 133, RESGLOBALS.GB_IMG_MENU_PRESENTS_MOBILE_PHONE},
	{138, RESGLOBALS.GB_IMG_MENU_PRESENTS_CHEF_HAT_H, 100, 18, RESGLOBALS.GB_IMG_MENU_PRESENTS_CHEF_HAT},
	{139, RESGLOBALS.GB_IMG_MENU_PRESENTS_DUCKY_H, 219, 17, RESGLOBALS.GB_IMG_MENU_PRESENTS_DUCKY},
	{140, RESGLOBALS.GB_IMG_MENU_PRESENTS_CROWN_H, 83, 114, RESGLOBALS.GB_IMG_MENU_PRESENTS_CROWN},
	{141, RESGLOBALS.GB_IMG_MENU_PRESENTS_HEADPHONES_H, 19, 22, RESGLOBALS.GB_IMG_MENU_PRESENTS_HEADPHONES},
	{142, RESGLOBALS.GB_IMG_MENU_PRESENTS_GRASS_SKIRT_H, 144, 38, RESGLOBALS.GB_IMG_MENU_PRESENTS_GRASS_SKIRT},
	{143, RESGLOBALS.GB_IMG_MENU_PRESENTS_SCARF_H, 15, 93, RESGLOBALS.GB_IMG_MENU_PRESENTS_SCARF},
	{144, RESGLOBALS.GB_IMG_MENU_PRESENTS_GUITAR_H, 201, 54, RESGLOBALS.GB_IMG_MENU_PRESENTS_GUITAR},
	{145, RESGLOBALS.GB_IMG_MENU_PRESENTS_APRON_H, 230, 143, RESGLOBALS.GB_IMG_MENU_PRESENTS_APRON},
	{146, RESGLOBALS.GB_IMG_MENU_PRESENTS_KINGS_MASK_H, 24, 136, RESGLOBALS.GB_IMG_MENU_PRESENTS_KINGS_MASK},
	};

}
