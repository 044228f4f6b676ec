/**
 * Holds the game's shared tuning values, identifiers and layout offsets as compile-time int and
 * boolean constants, with no methods or mutable state. The values follow a few patterns. Plain
 * enumerations count up from 0 and end with a count or MAX that is one past the last id.
 * Single-bit flags are ORed into masks and tested with &. Packed fields are split by shift and
 * mask pairs, and millisecond durations are built from SECONDS. Some groups line up with each
 * other, such as the reward bits with the cousin and present menu ids, so changing one group can
 * need a matching change in another.
 */
class DefaultDevice
{
	static final boolean SWAP_SOFTKEYS = false;
	
	/**
	 * Shared sentinel meaning no value; -1 lies outside all the 0-based enumerations here, so it
	 * cannot be mistaken for a real entry.
	 */
	static final int	NONE = -1;
	
	static final int SAVE_FILE_VERSION = 37;
	
	static final int GAME_MAX_FPS = 60;
	static final int GAME_MAX_NDT = 100;
	/**
	 * Integer division: (1000/1)/60 gives 16, the whole milliseconds of one frame at GAME_MAX_FPS,
	 * with the 0.67 ms remainder dropped; with GAME_MAX_NDT it bounds a 16 to 100 range.
	 */
	static final int GAME_MIN_NDT = (1000/1) / GAME_MAX_FPS;
	
	static final int SOFTKEY_FLIP	= 0;
	static final int SOFTKEY_LEFT	= 0;
	static final int SOFTKEY_RIGHT	= 1;
	
	static final int SYSTEM_MIN_VOLUME	= 0;
	/**
	 * Volume levels run from 0 to 5 inclusive, six steps in all.
	 */
	static final int SYSTEM_MAX_VOLUME	= 5;
	
	///////////////////////////////////////////////////////////
	//	Common constants
	///////////////////////////////////////////////////////////
	
	// timing
	
	static final int SECONDS = 1000;	// millis in a second
	
	// Int shift value for 8.8 fixed point maths
	// i.e 0x00000100 = 1.0 0x00000080 = 0.5
	
	static final int MATHS_SHIFT	= 8;
	/**
	 * In the 8.8 format MATHS_ONE is 256 and MATHS_TWO is 512; 3.5 is 896 (3*256 + 128). A product
	 * of two such values carries 16 fraction bits and needs a right shift by MATHS_SHIFT to return
	 * to 8.8.
	 */
	static final int MATHS_ONE		= (1<<MATHS_SHIFT);
	static final int MATHS_TWO		= (2<<MATHS_SHIFT);
	/**
	 * Half is 128, derived by shifting MATHS_ONE down one bit, so it follows any change to
	 * MATHS_SHIFT.
	 */
	static final int MATHS_HALF		= (MATHS_ONE>>1);
	
	/**
	 * 500000000 stays under Java's int limit of 2147483647 with room to spare, so adding two
	 * values capped at MAX_INT cannot overflow.
	 */
	static final int MAX_INT = 500000000;
	/**
	 * 1<<16 is 65536, the count of distinct 16-bit values, one more than the largest unsigned
	 * 16-bit value.
	 */
	static final int MAX_SHORT = 1<<16;
	
	//	multiplier for TrigTables.SIN_COS[]
	
	static final int TABLE_SHIFT_VAL		= 8;
	/**
	 * Both shifts scale by powers of two: 8 gives 256, matching MATHS_SHIFT, while 12 gives 4096
	 * with four more fraction bits; shifting a 12-bit-scaled value right by 4 brings it to the
	 * 8-bit scale.
	 */
	static final int TABLE_SHIFT_VAL_BIG	= 12;
	
	// Screen dimension array indexes
	
	static final int WIDTH	= 0;
	/**
	 * WIDTH and HEIGHT are the two indexes of a two-element screen dimension array.
	 */
	static final int HEIGHT	= 1;
	
	// Standard game colours
	
	static final int COLOUR_BG_R		= 6;
	static final int COLOUR_BG_G		= 123;
	static final int COLOUR_BG_B		= 184;
	/**
	 * Packs the channels as 0xRRGGBB with no alpha byte: 6<<16 | 123<<8 | 184 gives 0x00067BB8.
	 */
	static final int COLOUR_BG			= COLOUR_BG_B | (COLOUR_BG_G<<8) | (COLOUR_BG_R<<16);
	
	/**
	 * Border and highlight colours use the same 0x00RRGGBB layout as COLOUR_BG, with the top byte
	 * zero.
	 */
	static final int COLOUR_BORDER1		= 0x00FFFFFF;
	static final int COLOUR_BORDER2		= 0x0080D2E7;
	static final int COLOUR_BORDER3		= 0x000000B9;
	static final int COLOUR_HIGHLIGHT	= 0x00808080;
	
	// Height of BG used on normal, non title screens
	
	static final int TWOBG_HEIGHT		= 128;
	
	// Global scene constants. Scene ID's.
	
	static final int SCENE_MENU					= 0x1000;
	/**
	 * Every menu scene carries the 0x1000 bit (0x1001, 0x1002, and 0x1800 = 0x1000|0x800), so an &
	 * test against SCENE_MENU matches the whole menu family.
	 */
	static final int SCENE_MENU_MAIN			= 0x1001;
	static final int SCENE_MENU_CREDITS			= 0x1002;
	static final int SCENE_MENU_PAUSED			= 0x1800;
	/**
	 * The remaining scene ids are each a distinct single bit from 0x2000 to 0x40000, overlapping
	 * neither the menu bit nor each other.
	 */
	static final int SCENE_GAME					= 0x2000;
	static final int SCENE_SPLASH				= 0x4000;
	static final int SCENE_TRANSITION			= 0x8000;
	static final int SCENE_CUTSCENE				= 0x10000;
	static final int SCENE_STORY				= 0x20000;
	static final int SCENE_LOGIN				= 0x40000;
	
	
	/**
	 * Measured against SECONDS (1000), 400 is two fifths of a second, and the document repeat of
	 * 100 steps four times faster than KEY_REPEAT_TIME.
	 */
	static final int MIN_KEYPRESS_TIME	= 400;
	static final int KEY_REPEAT_TIME	= 400;
	static final int DOC_KEY_REPEAT_TIME= 100;
	
	///////////////////////////////////////////////////////////
	//	Base constants
	///////////////////////////////////////////////////////////
	
	//	Game state constants
	
	static final int GAME_STATE_PLAY		= 0x01;
	/**
	 * With GAME_STATE_PLAY the states run 1 to 4, so a zeroed state field matches none of them.
	 */
	static final int GAME_STATE_LEVEL_LOADING	= 0x02;
	static final int GAME_STATE_PAUSED		= 0x03;
	static final int GAME_STATE_LEVEL_COMPLETE	= 0x04;
	
	//	Game mode constants
	
	static final int GAME_MODE_SIZE				= 0;
	/**
	 * Modes are plain ids, not flags; 5 is unused between GAME_MODE_DONT_TOUCH and
	 * GAME_MODE_TUTORIAL.
	 */
	static final int GAME_MODE_OBJECT			= 1;
	static final int GAME_MODE_OBJECT_PAIRS		= 2;
	static final int GAME_MODE_CHECKPOINTS		= 3;
	static final int GAME_MODE_DONT_TOUCH		= 4;
	static final int GAME_MODE_TUTORIAL			= 6;
	
	// Contants used whilst in the story interface
	
	static final int STORY_MODE_LEVEL_START		= 0;
	static final int STORY_MODE_LEVEL_END		= 1;
	
	//	Level loading stages
	
	static final int LOAD_STATE_INIT	= 0;
	/**
	 * Each loading stage is numbered one above its suffix: LOAD_STATE_0 is 1 and LOAD_STATE_13 is
	 * 14, leaving 0 for LOAD_STATE_INIT.
	 */
	static final int LOAD_STATE_0		= 1;
	static final int LOAD_STATE_1		= 2;
	static final int LOAD_STATE_2		= 3;
	static final int LOAD_STATE_3		= 4;
	static final int LOAD_STATE_4		= 5;
	static final int LOAD_STATE_5		= 6;
	static final int LOAD_STATE_6		= 7;
	static final int LOAD_STATE_7		= 8;
	static final int LOAD_STATE_8		= 9;
	static final int LOAD_STATE_9		= 10;
	static final int LOAD_STATE_10		= 11;
	static final int LOAD_STATE_11		= 12;
	static final int LOAD_STATE_12		= 13;
	static final int LOAD_STATE_13		= 14;
	/**
	 * One past the last stage: values 0 to 14 are 15 stages, so a loop running while the stage is
	 * below LOAD_STATE_MAX visits INIT and all fourteen numbered stages.
	 */
	static final int LOAD_STATE_MAX		= 15;

	///////////////////////////////////////////////////////////
	//	Display and UI constants
	///////////////////////////////////////////////////////////
	static final int GAME_TEXT_YPOS_O					= 10;
	/**
	 * 1500 is one and a half times SECONDS.
	 */
	static final int POPUP_TEXT_TIMEOUT					= 1500;
	
	/**
	 * Exclusive choices for what the pause screen overlays, not flags (3 equals 1|2); 0 shows
	 * nothing.
	 */
	static final int PAUSED_SHOW_NOTHING				= 0;
	static final int PAUSED_SHOW_EXIT_CONFIRMATION		= 1;
	static final int PAUSED_SHOW_RESTART_CONFIRMATION	= 2;
	static final int PAUSED_SHOW_HELP_MENU				= 3;
	
	/**
	 * 1000*10 is 10000, ten seconds, the same as GAME_LOADING_TIMEOUT.
	 */
	static final int GAME_OVER_OVERLAY_TIMEOUT			= 1000*10;
	static final int GAME_LOADING_TIMEOUT				= 10000;
	static final int HUD_LAST_STUCK_TIMEOUT				= 3000;
	
	// Dash parameters

	static final int GAME_DASH_SPEED		= 4;
	/**
	 * SECONDS*8/10 multiplies first, giving 8000/10 = 800; written as SECONDS*(8/10) it would be
	 * 0, because 8/10 truncates in integer maths.
	 */
	static final int GAME_DASH_TIMEOUT		= SECONDS*8/10;
	/**
	 * 3000, three seconds, nearly four times GAME_DASH_TIMEOUT.
	 */
	static final int GAME_DASH_COOLDOWN 	= SECONDS*3;
	static final int GAME_DASH_MAX_STRIKES	= 3;
	
	// SoftKey position constants
	
	static final int SOFTKEY_LEFT_POS	= 0;
	/**
	 * Positions 0 and 1 have the same values as SOFTKEY_LEFT and SOFTKEY_RIGHT.
	 */
	static final int SOFTKEY_RIGHT_POS	= 1;
	
	// Heights of menu text and soft key text
	
	static final int SOFTKEY_HEIGHT 		= 14+5;
	/**
	 * SOFTKEY_HEIGHT above is 14+5 = 19, two more than this text height of 17.
	 */
	static final int SOFTKEY_TEXT_HEIGHT	= 17;
	static final int SOFTKEY_OFFSET 		= 3;
	
	//	Offsets of elements in the menu GUI
	
	static final int MENU_TEXT_HEIGHT	 	= 18;
	static final int MENU_ITEM_OFFSET 		= 66;
	static final int SELECTION_BUFFER		= 57;
	static final int MENU_AUTOSCROOLL_SPEED	= 200;
	/**
	 * The negative offsets (SELECTION_OFFSET, MENU_ICON_OFFSET, MENU_ARROW_OFFSET_UP) move an
	 * element toward smaller coordinates from its base position.
	 */
	static final int SELECTION_OFFSET		= -3;
	static final int SELECTION_BORDER		= 9;
	static final int MENU_ITEM_SIZE			= 142;
	static final int MENU_POS_ITEM_GAP		= 21;	
	static final int MENU_ICON_OFFSET		= -2;	
	static final int MENU_ARROW_OFFSET_UP 	= -11;	
	static final int MENU_ARROW_OFFSET_DN 	= 0;	
	static final int MENU_VOLUME_ARROW_OFFSET = 7;
	static final int MENU_TITLE_YPOS		= 0;

	static final int SPLASH_NAMCO_OFFSET	= 90;	
	static final int TEXT_Y_OFFSET			= 1;	
	
	//	Menu background type constants
	
	static final int MENU_BACKGROUND_PLAIN	= 0;
	/**
	 * Background kinds are plain ids 0 to 4, not flags.
	 */
	static final int MENU_BACKGROUND_COSMOS	= 1;
	static final int MENU_BACKGROUND_COUSINS	= 2;
	static final int MENU_BACKGROUND_PRESENTS	= 3;
	
	static final int MENU_BACKGROUND_DOWNLOAD_PROGRESS	= 4;
	
	// Different menu types for different menus
	
	static final int MENU_TYPE_NONE			= 0;
	/**
	 * Menu types are single-bit flags that can be ORed onto one menu. The values 1, 2, 4 and 8 use
	 * bits 0 to 3, and the rest run from 1<<14 (16384) to 1<<26 (67108864), leaving bits 4 to 13
	 * and bit 15 unused.
	 */
	static final int MENU_TYPE_EXIT			= 1;
	static final int MENU_TYPE_BACK			= 2;
	static final int MENU_TYPE_SUBMENU		= 4;
	static final int MENU_TYPE_START		= 8;
	static final int MENU_TYPE_LANGUAGE		= 16384;
	static final int MENU_TYPE_COSMOS		= 65536;
	static final int MENU_TYPE_OPTION		= 131072;
	static final int MENU_TYPE_DOC			= 262144;
	static final int MENU_TYPE_DOWNLOADPLAY		= 524288;
	static final int MENU_TYPE_DOWNLOADPACK		= 1048576;
	static final int MENU_TYPE_DOWNLOADBROWSE	= 2097152;
	static final int MENU_TYPE_SCROLL_LR	= 4194304;  // scrolling menu?
	static final int MENU_TYPE_CUTSCENE		= 8388608;
	static final int MENU_TYPE_REWARD		= 16777216;
	static final int MENU_TYPE_MOREGAMES	= 33554432;
	static final int MENU_TYPE_TESTLEVELPACK= 67108864;
	
	// Constant for noe line explanation in menu_doc
	
	static final int MENU_MAX_LINES_NML	= 128;
	
	static final int PROFILE_NAME_CHARS = 15;
	
	// heigh of the launch progress bars
	
	static final int BAR_HEIGHT_MARGIN = 7;
	
	/**
	 * Menu overlay modes 0 to 6 are exclusive ids; MENU_SHOW_NOTHING is 0, so a zeroed value shows
	 * no overlay.
	 */
	static final int MENU_SHOW_NOTHING				= 0;
	static final int MENU_SHOW_DOC						= 1;
	static final int MENU_SHOW_MSG						= 2;
	static final int MENU_SHOW_DIALOG_CONFIRM			= 3;
	static final int MENU_SHOW_DIALOG_MESSAGE			= 4;
	static final int MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE = 5;
	static final int MENU_SHOW_PAUSED_EXIT_CONFIRMATION	= 6;
	
	static final int MENU_LEFT_MARGIN = 3;
	static final int MENU_HEADING_Y		= 1;
	static final int HEADING_HEIGHT		= 0;
	
	/**
	 * 3*1024 = 3072.
	 */
	static final int MENU_DEFAULT_SCROLL_SPEED = 3*1024;
	
	/**
	 * Document line words keep a value in the low byte (0 to 255, read with & DOC_NLINE_BITS) and
	 * attribute bits in bits 8 to 10. For example, 0x503 is DOC_ATTR_HEADERC plus 3: 0x503 & 0xFF
	 * = 3, and 0x503 & DOC_ATTR_CENTER is non-zero.
	 */
	static final int DOC_NLINE_BITS		= 0xFF;
	static final int DOC_ATTR_CENTER	= 0x100;
	static final int DOC_ATTR_LEFT		= 0x200;
	static final int DOC_ATTR_HEADER	= 0x400;
	/**
	 * 0x400|0x100 = 0x500, so a line marked HEADERC also passes an & test for DOC_ATTR_HEADER
	 * alone.
	 */
	static final int DOC_ATTR_HEADERC	= DOC_ATTR_HEADER |
	DOC_ATTR_CENTER;
	
	static final int MENU_ROOT_UNSUBSCRIBE = 100;
	
	/**
	 * Document ids 0 to 5; PAUSED_MENU_HELP_* lists the same topics in a different order.
	 */
	static final int DOC_ABOUT		= 0;
	static final int DOC_CONTROLS	= 1;
	static final int DOC_HINTS		= 2;
	static final int DOC_INTRO		= 3;
	static final int DOC_OPTIONS	= 4;
	static final int DOC_RULES		= 5;
	
	static final int GAME_MAX_TEXT	= 64;
	
	///////////////////////////////////////////////////////////
	//	Asset loading constants
	///////////////////////////////////////////////////////////
	

	static final int ASSET_TYPE_IMAGE			= (1<<24);
	/**
	 * Asset type flags sit in bits 24 to 26, above the low 24 bits, so they can be ORed onto any
	 * value below 1<<24 (16777216) without overlapping it.
	 */
	static final int ASSET_TYPE_IMAGE_FLIPPED	= (1<<25);
	static final int ASSET_TYPE_SOUND			= (1<<26);
	
	///////////////////////////////////////////////////////////
	//	Cheat Constants
	///////////////////////////////////////////////////////////
	
	static final int CHEAT_OPEN		= 0;
	static final int CHEAT_WIN		= 1;
	static final int CHEAT_LOSE		= 2;
	static final int CHEAT_FPS		= 3;
	static final int CHEAT_REWARDS	= 4;
	static final int CHEAT_TIME		= 5;
	/**
	 * One past the last cheat id, so it equals the number of cheats, 6.
	 */
	static final int CHEAT_NUM		= 6;
	
	static final int CHEAT_CODE_LENGTH = 1;
	static final int MAX_CHEAT_LENGTH = 5;

	///////////////////////////////////////////////////////////
	//	Menu Constants
	///////////////////////////////////////////////////////////
	
	
	static final int MENU_ROOT_ITEMCOUNT		= 6;
	/**
	 * 33 matches the id range 0 to 32, which covers GAME_LEVEL_01 to GAME_LEVEL_31 plus the
	 * tutorial ids 31 and 32.
	 */
	static final int MENU_LEVELSELECT_ITEMCOUNT	= 33;
	static final int MENU_COSMOS_ITEMCOUNT		= 32;	// Should be * 16 to allign to 4x4 grid
	static final int MENU_DOWNLOADS_ITEMCOUNT		= 2;

	static final int MENU_VIEW_ITEMCOUNT			= 4;

	/**
	 * Eight entries, matching the eight option ids from MENU_OPTIONS_VIBRATION (90) to
	 * MENU_OPTIONS_LANGUAGE (97).
	 */
	static final int MENU_OPTIONS_ITEMCOUNT		= 8;
	
	static final int MENU_HELP_ITEMCOUNT		= 6;
	/**
	 * Four cousin entries match ids 0 to 3 (MENU_COUSIN_*), and eleven present entries match ids 4
	 * to 14 (MENU_PRESENT_*).
	 */
	static final int MENU_COUSINS_ITEMCOUNT		= 4;
	static final int MENU_PRESENTS_ITEMCOUNT	= 11;
	
	static final int MENU_CUTSCENES_ITEMCOUNT	= 6;
	
	
	/**
	 * The cousin ids continue into the present ids, forming one 0 to 14 range. Shifting 1 left by
	 * an id gives the matching reward bit: 1<<MENU_PRESENT_DUCKY (6) is 64, which is
	 * GAME_REWARD_PRESENT_DUCKY.
	 */
	static final int MENU_COUSIN_MARNY	= 0;
	static final int MENU_COUSIN_ODEKO	= 1;
	static final int MENU_COUSIN_DIPP	= 2;
	static final int MENU_COUSIN_NONE	= 3;
	
	static final int MENU_PRESENT_MOBILE_PHONE	= 4;
	static final int MENU_PRESENT_CHEF_HAT		= 5;
	static final int MENU_PRESENT_DUCKY			= 6;
	static final int MENU_PRESENT_RED_CROWN		= 7;
	static final int MENU_PRESENT_HEADPHONES	= 8;
	static final int MENU_PRESENT_GRASS_SKIRT	= 9;
	static final int MENU_PRESENT_HERO_SCARF	= 10;
	static final int MENU_PRESENT_WHITE_GUITAR	= 11;
	static final int MENU_PRESENT_WHITE_APRON	= 12;
	static final int MENU_PRESENT_COOL_MASK		= 13;
	static final int MENU_PRESENT_NONE			= 14;
	
	static final int MENU_OPTIONS_VIBRATION		= 90;
	static final int MENU_OPTIONS_MUSIC			= 91;
	static final int MENU_OPTIONS_SFX			= 92;
	static final int MENU_OPTIONS_RESET_PROFILE	= 93;
	static final int MENU_OPTIONS_ARROW			= 94;
	static final int MENU_OPTIONS_DIFFICULTY	= 95;
	static final int MENU_OPTIONS_CONTROLSCHEME	= 96;
	static final int MENU_OPTIONS_LANGUAGE		= 97;
	
	/**
	 * Cosmos item ids start at 100, clear of the option ids 90 to 97; with 32 cosmos items they
	 * span 100 to 131.
	 */
	static final int MENU_COSMOS_ITEMS_OFFSET	= 100;
	
	///////////////////////////////////////////////////////////
	//	Splash states
	///////////////////////////////////////////////////////////
	
	static final int SPLASH_MINTIME		= SECONDS*4;
	/**
	 * SPLASH_MINTIME is SECONDS*4 = 4000, which is 500 below SPLASH_TIMEOUT.
	 */
	static final int SPLASH_TIMEOUT		= 4500;
	
	/**
	 * Splash states run 0 to 7 in sequence; SPLASH_MAX_STATE is one past the last.
	 */
	static final int	SPLASH_STATE_FIRST			= 0;
	static final int	SPLASH_STATE_INIT			= 1;
	static final int	SPLASH_STATE_FIRSTLAUNCH	= 2;
	static final int	SPLASH_STATE_SOUND			= 3;
	static final int 	SPLASH_STATE_BANDAI			= 4;
	static final int	SPLASH_STATE_NAMCO			= 5;
	static final int	SPLASH_STATE_KATAMARI		= 6;
	static final int	SPLASH_STATE_KATAMARI_OUT	= 7;
	static final int	SPLASH_MAX_STATE			= 8;
	
	static final int SPLASH_SOUND_NONE	= 0;
	static final int SPLASH_SOUND_MUSIC	= 1;
	static final int SPLASH_SOUND_SFX	= 2;
	/**
	 * Sound choices are bit flags, 1 for music and 2 for effects, so BOTH is 1|2 = 3 and each part
	 * can be tested alone with &.
	 */
	static final int SPLASH_SOUND_BOTH	= (SPLASH_SOUND_MUSIC|SPLASH_SOUND_SFX);
	static final int SPLASH_SOUND_MAX	= 1;
	
	//	Keys
	
	static final int GAME_KEY_UNKNOWN 		= 0x00000000;
	/**
	 * Key codes are single bits, so several held keys fit in one int. Navigation and soft keys use
	 * bits 0 to 11, and digit n uses bit 16+n, so GAME_KEY_NUM3 is 1<<19 = 0x80000. Bits 12 to 15
	 * are unused, and GAME_KEY_UNKNOWN is 0, which matches no & test.
	 */
	static final int GAME_KEY_NUM0 			= 0x00010000;
	static final int GAME_KEY_NUM1 			= 0x00020000;
	static final int GAME_KEY_NUM2 			= 0x00040000;
	static final int GAME_KEY_NUM3 			= 0x00080000;
	static final int GAME_KEY_NUM4 			= 0x00100000;
	static final int GAME_KEY_NUM5 			= 0x00200000;
	static final int GAME_KEY_NUM6 			= 0x00400000;
	static final int GAME_KEY_NUM7 			= 0x00800000;
	static final int GAME_KEY_NUM8 			= 0x01000000;
	static final int GAME_KEY_NUM9 			= 0x02000000;
	static final int GAME_KEY_DPAD_UP 		= 0x00000001;
	static final int GAME_KEY_DPAD_DOWN 	= 0x00000002;
	static final int GAME_KEY_DPAD_LEFT 	= 0x00000004;
	static final int GAME_KEY_DPAD_RIGHT 	= 0x00000008;
	static final int GAME_KEY_POUND 		= 0x00000010;
	static final int GAME_KEY_STAR 			= 0x00000020;
	static final int GAME_KEY_NEGATIVE_SOFTKEY 	= 0x00000040;
	static final int GAME_KEY_POSITIVE_SOFTKEY 	= 0x00000080;
	static final int GAME_KEY_OK 			= 0x00000100;
	static final int GAME_KEY_CANCEL 		= 0x00000200;
	static final int GAME_KEY_C 			= 0x00000400;
	static final int GAME_KEY_SEND 			= 0x00000800;
	

	
	//	Stages in the level complete cutscene
	
	static final int GAME_OVER_STAGE_KING_HEAD		= 0;
	/**
	 * Stages of the level complete sequence, numbered 0 to 4 in order.
	 */
	static final int GAME_OVER_STAGE_RAINBOW		= 1;
	static final int GAME_OVER_STAGE_STATS			= 2;
	static final int GAME_OVER_STAGE_STAR_TRANSITION= 3;
	static final int GAME_OVER_STAGE_STAR			= 4;
	
	// OverlayID's for royal rainbow and SFX's
	
	static final int GAME_OVERLAY_ROYAL_RAINBOW	= 2;
	
	static final int GAME_OVERLAY_SFX_TIMEOUT	= 1000;
	
	// Level ID constants
	
	static final int GAME_LEVEL_01	= 0;
	/**
	 * Level ids are 0-based, each one less than its suffix: GAME_LEVEL_01 is 0 and GAME_LEVEL_31
	 * is 30.
	 */
	static final int GAME_LEVEL_02	= 1;
	static final int GAME_LEVEL_03	= 2;
	static final int GAME_LEVEL_04	= 3;
	static final int GAME_LEVEL_05	= 4;
	static final int GAME_LEVEL_06	= 5;
	static final int GAME_LEVEL_07	= 6;
	static final int GAME_LEVEL_08	= 7;
	static final int GAME_LEVEL_09	= 8;
	static final int GAME_LEVEL_10	= 9;
	static final int GAME_LEVEL_11	= 10;
	static final int GAME_LEVEL_12	= 11;
	static final int GAME_LEVEL_13	= 12;
	static final int GAME_LEVEL_14	= 13;
	static final int GAME_LEVEL_15	= 14;
	static final int GAME_LEVEL_16	= 15;
	static final int GAME_LEVEL_17	= 16;
	static final int GAME_LEVEL_18	= 17;
	static final int GAME_LEVEL_19	= 18;
	static final int GAME_LEVEL_20	= 19;
	static final int GAME_LEVEL_21	= 20;
	static final int GAME_LEVEL_22	= 21;
	static final int GAME_LEVEL_23	= 22;
	static final int GAME_LEVEL_24	= 23;
	static final int GAME_LEVEL_25	= 24;
	static final int GAME_LEVEL_26	= 25;
	static final int GAME_LEVEL_27	= 26;
	static final int GAME_LEVEL_28	= 27;
	static final int GAME_LEVEL_29	= 28;
	static final int GAME_LEVEL_30	= 29;
	static final int GAME_LEVEL_31	= 30;
	
	/**
	 * These are counts, not ids: the low end count of 30 stops before GAME_LEVEL_31 (id 30), while
	 * the high end count of 31 includes it.
	 */
	static final int GAME_LEVEL_COUNT_LOW_END	= 30;
	static final int GAME_LEVEL_COUNT_HIGH_END  = 31;
	
	/**
	 * Tutorial ids 31 and 32 follow the highest level id, so they never clash with level ids 0 to
	 * 30.
	 */
	static final int GAME_TUTORIAL_01 = 31;
	static final int GAME_TUTORIAL_02 = 32;
	
	// Level bits used to unlock different difficulties etc
	// when adding a new batch increase the
	// GAME_LEVEL_BATCH_COUNT and ADD a new GAME_LEVEL_BATCH_%d
	
	static final int GAME_LEVEL_BATCH_01 = (1<<0);
	static final int GAME_LEVEL_BATCH_02 = (1<<1);
	static final int GAME_LEVEL_BATCH_03 = (15<<2);
	static final int GAME_LEVEL_BATCH_04 = (15<<6);
	/**
	 * 60 is 0b111100, so 60<<8 sets bits 10 to 13, directly after GAME_LEVEL_BATCH_04 (15<<6, bits
	 * 6 to 9).
	 */
	static final int GAME_LEVEL_BATCH_05 = (60<<8);
	static final int GAME_LEVEL_BATCH_06	= (15<<14);  
	static final int GAME_LEVEL_BATCH_07	= (7<<18);
	static final int GAME_LEVEL_BATCH_08	= (1<<21);
	static final int GAME_LEVEL_BATCH_09	= (15<<22);
	static final int GAME_LEVEL_BATCH_10	= (7<<26);
	static final int GAME_LEVEL_BATCH_11	= (1<<29);
	static final int GAME_LEVEL_BATCH_12	= (1<<30);
	
	/**
	 * The twelve masks cover bits 0 to 30 with no gaps or overlaps. They hold 1, 1, 4, 4, 4, 4, 3,
	 * 1, 4, 3, 1 and 1 bits, 31 in all, equal to GAME_LEVEL_COUNT_HIGH_END. Bit 31, the int sign
	 * bit, is left free.
	 */
	static final int GAME_LEVEL_BATCH_COUNT = 12; // increase this when a new batch is ADDED
	
	/**
	 * Offsets 0 to 8 for one group of per-level fields.
	 */
	static final int INDEX_LEVEL_PACKFILE			= 0;
	static final int INDEX_LEVEL_MAP				= 1;
	static final int INDEX_LEVEL_GAMEMODE			= 2;
	static final int INDEX_LEVEL_SHRINK_PACKFILE	= 3;
	static final int INDEX_LEVEL_SHRINK_MAP			= 4;
	static final int INDEX_LEVEL_PRINCESIZE			= 5;
	static final int INDEX_LEVEL_PICKUPFLAGS		= 6;
	static final int INDEX_LEVEL_REWARDS			= 7;
	static final int INDEX_LEVEL_GOALTEXT			= 8;
	
	/**
	 * This second group reuses the values 0 to 8, so an offset on its own does not say which group
	 * it belongs to.
	 */
	static final int INDEX_LEVEL_GOAL_TIME			= 0;
	static final int INDEX_LEVEL_GOAL_SIZE			= 1;
	static final int INDEX_LEVEL_INITSIZE			= 2;
	static final int INDEX_LEVEL_INITSCREENSIZE 	= 3;
	static final int INDEX_LEVEL_DELTASCREENSIZE	= 4;
	static final int INDEX_LEVEL_SHRINK_SIZE		= 5;
	static final int INDEX_LEVEL_START_X			= 6;
	static final int INDEX_LEVEL_START_Y			= 7;
	static final int INDEX_LEVEL_SIZEMOD			= 8;
	
	/**
	 * SECONDS*10 = 10000.
	 */
	static final int TUTORIAL_TIMEOUT 				= DefaultDevice.SECONDS*10;
	
	/**
	 * Cousin rewards hold bits 0 to 3 and present rewards bits 4 to 14, each at 1 shifted by the
	 * matching MENU_COUSIN_* or MENU_PRESENT_* id; GAME_REWARD_COUSINS ORs the four cousin bits
	 * into 0xF.
	 */
	static final int GAME_REWARD_COUSIN_MARNY	= (1<<0);
	static final int GAME_REWARD_COUSIN_ODEKO	= (1<<1);
	static final int GAME_REWARD_COUSIN_DIPP	= (1<<2);
	static final int GAME_REWARD_COUSIN_NONE	= (1<<3);
	static final int GAME_REWARD_COUSINS		= (GAME_REWARD_COUSIN_MARNY|
												GAME_REWARD_COUSIN_ODEKO|
												GAME_REWARD_COUSIN_DIPP|
												GAME_REWARD_COUSIN_NONE);
	
	static final int GAME_REWARD_PRESENT_MOBILE_PHONE	= (1<<4);
	static final int GAME_REWARD_PRESENT_CHEF_HAT		= (1<<5);
	static final int GAME_REWARD_PRESENT_DUCKY			= (1<<6);
	static final int GAME_REWARD_PRESENT_RED_CROWN		= (1<<7);
	static final int GAME_REWARD_PRESENT_HEADPHONES		= (1<<8);
	static final int GAME_REWARD_PRESENT_GRASS_SKIRT	= (1<<9);
	static final int GAME_REWARD_PRESENT_HERO_SCARF		= (1<<10);
	static final int GAME_REWARD_PRESENT_WHITE_GUITAR	= (1<<11);
	static final int GAME_REWARD_PRESENT_WHITE_APRON	= (1<<12);
	static final int GAME_REWARD_PRESENT_COOL_MASK		= (1<<13);
	static final int GAME_REWARD_PRESENT_NONE			= (1<<14);
	
	/**
	 * ~0xF sets every bit except bits 0 to 3. That covers the present bits 4 to 14 and also all
	 * unused higher bits, including the sign bit, so its value is -16.
	 */
	static final int GAME_REWARD_PRESENTS		= (~GAME_REWARD_COUSINS);

	/**
	 * Prince sizes 0 to 2, with 0 as the NULL value.
	 */
	static final int GAME_PRINCE_SIZE_NULL		= 0;
	static final int GAME_PRINCE_SIZE_SMALL		= 1;
	static final int GAME_PRINCE_SIZE_LARGE		= 2;
	
	///////////////////////////////////////////////////////////
	//	Pause action
	///////////////////////////////////////////////////////////

	static final int PAUSED_ACTION_NONE		= 0;
	static final int PAUSED_ACTION_CANCEL	= 1;
	static final int PAUSED_ACTION_SELECT	= 2;
	
	///////////////////////////////////////////////////////////
	//	Pause menu
	///////////////////////////////////////////////////////////
	
	static final int PAUSED_MENU_RESUME		= 0;
	/**
	 * Main pause entries 0 to 8; PAUSED_MENU_NUM is their count.
	 */
	static final int PAUSED_MENU_RESTART	= 1;
	static final int PAUSED_MENU_OBJECTIVES	= 2;
	static final int PAUSED_MENU_MUSIC		= 3;
	static final int PAUSED_MENU_VIBRATION	= 4;
	static final int PAUSED_MENU_ARROWS		= 5;
	static final int PAUSED_MENU_CONTROLS	= 6;
	static final int PAUSED_MENU_HELP		= 7;
	static final int PAUSED_MENU_EXIT		= 8;
	static final int PAUSED_MENU_NUM		= 9;
	
	//	Pause menu help items
	
	static final int PAUSED_MENU_HELP_INTRO		= 9;
	/**
	 * Help entries run 9 to 14, after PAUSED_MENU_NUM, so they never equal a main pause entry.
	 * Their topic order differs from DOC_ABOUT to DOC_RULES, so subtracting 9 does not give the
	 * matching DOC_ id: PAUSED_MENU_HELP_INTRO - 9 is 0, which is DOC_ABOUT.
	 */
	static final int PAUSED_MENU_HELP_RULES		= 10;
	static final int PAUSED_MENU_HELP_CONTROLS	= 11;
	static final int PAUSED_MENU_HELP_OPTIONS	= 12;
	static final int PAUSED_MENU_HELP_HINTS		= 13;
	static final int PAUSED_MENU_HELP_ABOUT		= 14;
	static final int PAUSED_MENU_HELP_NUM		= 15;
	
	///////////////////////////////////////////////////////////
	//	Console constants
	///////////////////////////////////////////////////////////
	
	//	Console vars
	
	static final int CONSOLE_VAR_SIZEINIT	= 0xf<<8;
	/**
	 * CONSOLE_VAR_SIZEINIT is 0xf<<8 = 3840, which reads as 15.0 in the 8.8 format of MATHS_SHIFT,
	 * while CONSOLE_VAR_SIZECUR holds the raw 15.
	 */
	static final int CONSOLE_VAR_SIZECUR	= 0xf;
	static final int CONSOLE_VAR_SIZEDELTA	= 0;
	static final int CONSOLE_VAR_SPEEDMAX	= 4000;
	static final int CONSOLE_VAR_ACCEL		= 5;
	
	static final int CONSOLE_VAR_TURNRATE 	= 0x23;
	static final int CONSOLE_VAR_CAMLOOK	= 0x20;
	
	static final int CONSOLE_VAR_CONTROLMODE = 0;
	static final int CONSOLE_VAR_SCALEKATA	= 1;
	static final int CONSOLE_VAR_SPEEDSCALE	= 0;
	static final int CONSOLE_VAR_TIME		= 30;
	
	/**
	 * 10*SECONDS = 10000.
	 */
	static final int GAME_SIREN_DURATION	= 10*SECONDS;
	
	///////////////////////////////////////////////////////////
	//	Game Language
	///////////////////////////////////////////////////////////
	
	static final int LANG_ENGLISH		= 0;
	/**
	 * One past the only language id, so it is the language count.
	 */
	static final int LANG_MAX			= 1;
	/**
	 * 0x800 = 2048.
	 */
	static final int MAX_STRING_LENGTH	= 0x800;
	
	// Web connection/download constants
	
	static final int WEB_STATUS_BUSY		= 0;
	/**
	 * Web statuses are exclusive ids with BUSY at 0, so a zeroed status reads as busy.
	 */
	static final int WEB_STATUS_SUCCESS		= 1;
	static final int WEB_STATUS_BADURL		= 2;
	static final int WEB_STATUS_TIMEDOUT	= 3;
	static final int WEB_STATUS_HTTPERROR	= 4;
	static final int WEB_STATUS_OKAY		= 5;
	static final int WEB_STATUS_CANCELLED	= 6;
	
	static final int WEB_ACTION_DOWNLOAD_PACK	= 0;
	static final int WEB_ACTION_UPDATE_PACKS	= 1;
	
	/**
	 * Anchors pack the horizontal choice in bits 0 to 1 and the vertical choice in bits 2 to 3, so
	 * one of each can be ORed together. For example, HCENTER|BOTTOM = 1|8 = 9; then 9 & X_MASK = 1
	 * and 9 & Y_MASK = 8. LEFT and TOP are both 0, so an anchor of 0 means left and top.
	 */
	static final int CFONT_ANCHOR_LEFT	= 0;
	static final int CFONT_ANCHOR_HCENTER	= 1;
	static final int CFONT_ANCHOR_RIGHT	= 2;
	static final int CFONT_ANCHOR_X_MASK	= 3;
	static final int CFONT_ANCHOR_TOP	= 0;
	static final int CFONT_ANCHOR_VCENTER	= (1<<2);
	static final int CFONT_ANCHOR_BOTTOM	= (2<<2);
	static final int CFONT_ANCHOR_Y_MASK	= (3<<2);
	
	/**
	 * FONT_LINEFEED_ID 0x0a and FONT_SPACE_ID 0x20 equal the ASCII line feed and space codes.
	 * FONT_ZWSP_ID and FONT_BPH_ID have different values from ASCII_U_ZWSP and ASCII_U_BPH, which
	 * are the Unicode zero width space (U+200B) and break permitted here (U+0082) codes.
	 */
	static final int FONT_NEWLINE_ID	= 0x0001;
	static final int FONT_LINEFEED_ID	= 0x000a;
	static final int FONT_SPACE_ID		= 0x0020;
	static final int FONT_ZWSP_ID		= 0x007d;
	static final int FONT_BPH_ID		= 0x00a2;
	
	/**
	 * 0xa0 is the Unicode no-break space.
	 */
	static final int ASCII_U_NBS	= 0xa0;
	static final int ASCII_U_ZWSP	= 0x200b;
	static final int ASCII_U_BPH	= 0x82;
	
	/**
	 * Font data starts with a 6-unit header, followed by 10-unit records. The record offsets give
	 * sizes of 2 each for code, x and y, 1 each for width and height, and 2 for the image y at
	 * offset 8, which fills the 10. If records follow the header back to back, the width field of
	 * record 3 sits at 6 + 3*10 + 6 = 42.
	 */
	static final int FONT_DATA_HEADER_SIZE	= 6;
	static final int FONT_DATA_REC_SIZE		= 10;
	
	static final int FONT_DATA_CHAR_CODE		= 0;
	static final int FONT_DATA_CHAR_POSX		= 2;
	static final int FONT_DATA_CHAR_POSY		= 4;
	static final int FONT_DATA_WIDTH_OFFSET		= 6;
	static final int FONT_DATA_HEIGHT_OFFSET	= 7;
	static final int FONT_DATA_IMGY_OFFSET		= 8;
	
	static final int FONT_CHAR_SPACE_GAP	= 3;
	static final int FONT_CHAR_GAP			= 0;
	/**
	 * 0x90 = 144.
	 */
	static final int FONT_NUM_CHARS			= 0x90;
	
	/**
	 * Script slots 0 to 6: brief, interrupt and win, then three rating slots, then lose;
	 * LEVEL_SCRIPT_LINES counts them.
	 */
	static final int INDEX_LEVEL_SCRIPT_BRIEF	= 0;
	static final int INDEX_LEVEL_SCRIPT_INTERRUPT = 1;
	static final int INDEX_LEVEL_SCRIPT_WIN		= 2;
	
	static final int INDEX_LEVEL_SCRIPT_RATING_LOW	= 3;
	static final int INDEX_LEVEL_SCRIPT_RATING_MID	= 4;
	static final int INDEX_LEVEL_SCRIPT_RATING_HIGH	= 5;
	
	static final int INDEX_LEVEL_SCRIPT_LOSE	= 6;
	
	static final int LEVEL_SCRIPT_LINES			= 7;
	
	///////////////////////////////////////////////////////////
	//	Pickup flag constants
	///////////////////////////////////////////////////////////
	
	static final int PICKUP_FLAG_CHASE		= (1<<0);
	/**
	 * Flags use bits 0 to 9, and the one-hot ids ID_01 to ID_06 use bits 10 to 15 (1024 up to
	 * 32768).
	 */
	static final int PICKUP_FLAG_SCREAM		= (1<<1);
	static final int PICKUP_FLAG_CHECKPOINT	= (1<<2);
	static final int PICKUP_FLAG_GOALOBJ		= (1<<3);
	static final int PICKUP_FLAG_COUSIN		= (1<<4);
	static final int PICKUP_FLAG_PRESANT		= (1<<5);
	static final int PICKUP_FLAG_NOTOUCH	= (1<<6);
	static final int PICKUP_FLAG_BACKOBJ	= (1<<7);
	static final int PICKUP_FLAG_ROLLOVER	= (1<<8);
	static final int PICKUP_FLAG_GOALSPECIAL	= (1<<9);
	/**
	 * Shifting right by this value and masking with 63 recovers the id bits:
	 * PICKUP_FLAG_CHASE|PICKUP_FLAG_ID_02 = 1|2048 = 2049, and 2049>>10 = 2.
	 */
	static final int PICKUP_FLAG_ID_SHIFT	= 10;
	static final int PICKUP_FLAG_ID_01	= (1<<PICKUP_FLAG_ID_SHIFT);
	static final int PICKUP_FLAG_ID_02	= (2<<PICKUP_FLAG_ID_SHIFT);
	static final int PICKUP_FLAG_ID_03	= (4<<PICKUP_FLAG_ID_SHIFT);
	static final int PICKUP_FLAG_ID_04	= (8<<PICKUP_FLAG_ID_SHIFT);
	static final int PICKUP_FLAG_ID_05	= (16<<PICKUP_FLAG_ID_SHIFT);
	static final int PICKUP_FLAG_ID_06	= (32<<PICKUP_FLAG_ID_SHIFT);
	///////////////////////////////////////////////////////////
	//	Vertex lookup fields
	///////////////////////////////////////////////////////////
	
	static final int INDEX_VERTEX_X			= 0;
	static final int INDEX_VERTEX_Y			= 1;
	static final int INDEX_VERTEX_PROPERTY 	= 2;
	static final int INDEX_VERTEX_TAG 		= 3;
	
	/**
	 * Line fields use offsets 0 to 5; INDEX_LINE_NUM_ITEMS is one past the last, the number of
	 * fields per line.
	 */
	static final int INDEX_LINE_VERTEXA		= 0;
	static final int INDEX_LINE_VERTEXB		= 1;
	static final int INDEX_LINE_PROPERTY	= 2;
	static final int INDEX_LINE_TAG			= 3;
	static final int INDEX_LINE_NORMX		= 4;
	static final int INDEX_LINE_NORMY		= 5;
	static final int INDEX_LINE_NUM_ITEMS	= 6;
	
	/**
	 * A line word keeps its property in the low byte and flags in bits 8 to 11. For example, 0x305
	 * & LINE_PROP_MASK = 5, and 0x305 & LINE_PROP_LEVEL_MASK = 4 because 0xfe clears bit 0. 0x305
	 * & LINE_FLAG_MASK = 0x300, which is LINE_FLAG_TOUCHING|LINE_FLAG_FRONT.
	 */
	static final int LINE_FLAG_MASK		= 0xff00;
	static final int LINE_PROP_MASK		= 0xff;
	static final int LINE_PROP_LEVEL_MASK	= 0xfe;
	
	static final int LINE_FLAG_TOUCHING	= (1<<8);
	static final int LINE_FLAG_FRONT	= (1<<9);
	static final int LINE_FLAG_BACK		= (1<<10);
	static final int LINE_FLAG_INSIDE	= (1<<11);

	///////////////////////////////////////////////////////////
	//	Collision similification
	///////////////////////////////////////////////////////////
	
	static final int COL_NONE	= 0;
	/**
	 * Collision results 0 to 2, with COL_NONE at 0.
	 */
	static final int COL_EDGE	= 1;
	static final int COL_VERT	= 2;
	
	///////////////////////////////////////////////////////////
	//	Buffer positions
	///////////////////////////////////////////////////////////
	
	static final int PRINCE_BUFFER	= 0;
	
	///////////////////////////////////////////////////////////
	//	Entity offsets
	///////////////////////////////////////////////////////////
	
	static final int INDEX_ENTITY_VERTEX 	= 0;
	static final int INDEX_ENTITY			= 1;
	static final int INDEX_ENTITY_TAG		= 2;
	
	///////////////////////////////////////////////////////////
	//	Entity data
	///////////////////////////////////////////////////////////
	
	static final int ENTITY_NO_PATH				= 0;
	/**
	 * Path markers start at 100, well clear of ENTITY_NO_PATH (0).
	 */
	static final int PATH_START					= 100;
	static final int PATH_BODY					= 101;
	static final int PATH_END_LOOP_START		= 102;
	static final int PATH_END_LOOP_BACK			= 103;
	
	///////////////////////////////////////////////////////////
	//	Various game parameters
	//	These are generic defaults, can be overiden in level parser
	///////////////////////////////////////////////////////////
	
	static final int SPAWN_X 				= 12;
	static final int SPAWN_Y 				= 12;
	static final int GAME_MAX_PACKS			= 10;
	static final int MAX_KATA_VEL			= 2100;
	static final int GAME_MAX_OBJECTS		= 190;
	static final int MAX_STUCK_OBJS			= 75;
	static final int MAX_LINES				= 128;
	static final int MAX_ENTITIES			= 650;
	static final int MAX_VERTICES			= 778;
	/**
	 * GRID_NUM_SECTIONS times GRID_MAX_LINES is 256, twice MAX_LINES (128).
	 */
	static final int GRID_NUM_SECTIONS		= 16;
	static final int GRID_MAX_LINES			= 16;

	///////////////////////////////////////////////////////////
	//	Data parsing
	///////////////////////////////////////////////////////////
	
	static final int DATA_MAGIC_NUMER		= 3754235;
	static final int MAX_PICKUP_FRAMES		= 4;
	/**
	 * Data types are exclusive ids 0 to 4.
	 */
	static final int DATA_TYPE_TILE_IMG			= 0;
	static final int DATA_TYPE_PICKUP_DATA 		= 1;
	static final int DATA_TYPE_PICKUP_IMG 		= 2;
	static final int DATA_TYPE_LAYOUT_TILE 		= 3;
	static final int DATA_TYPE_LAYOUT_VERTS 	= 4;
	static final int MAX_PICKUP_NAME_LENGTH		= 31;
	
	static final int PICKUPTYPE_INDEX_FLAGS	= 0;
	static final int PICKUPTYPE_INDEX_FRAME1	= 1;
	static final int PICKUPTYPE_INDEX_FRAME2	= 2;
	static final int PICKUPTYPE_INDEX_FRAME3	= 3;
	static final int PICKUPTYPE_INDEX_FRAME4	= 4;
	
	/**
	 * Slot 0 holds the flags and slots 1 to 4 the frames, so the size is 4+1 = 5, one more than
	 * MAX_PICKUP_FRAMES.
	 */
	static final int PICKUPTYPE_SIZE					= (PICKUPTYPE_INDEX_FRAME4+1);
}
