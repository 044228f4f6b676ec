import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {

	public static TheGame m_g; // === Current Instance Reference ===

    final Variables variables = new Variables();

	GameText m_gameText;
	SplashScreen m_splashScreen;
	MenuManager m_menuMgr;

	// -----------------------------------------------
	// GAME

	// *** Global Game State Data ***
	int game_state;
	int game_prevState;
	int game_nKeyPressed;
	short game_nTimeKeyHeld;
	int game_Time;
	int game_loadingIndex; // Loading Index
	int game_nMusicTrack;
	int game_nMusicLastTrack;
	int game_nLevelPackFile; // Actual Object File ID for next Level Pack File
	int game_nLevelPackID; // Actual Object ID for Level Pack ID
	
	// Scene
	int scene_nCurrentScene; // Current Scene
	int scene_timer; // Scene Timer

	// Paused Status
	int game_paused_action;
	int game_paused_arrow_movement;
	int game_state_before_pause;

	int pause_topItem;
	int pause_curSelection;
	int pause_curShowMode;

	// Game Text Popups
	int game_popupTimer; // Popup Timer
	int game_popupImg; // Image Popup ID
	boolean game_popupPriority; // Priority Popup
	String game_popupString; // String To Show

	// Katamari
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel = new Vec3();

	// Katamari Definition
	int game_kataSize;
	int game_kataInitSize; // Initial given size at start of level
	int game_kataDashTimeoutTimer; // Timeout Timer, if 0 then a new dash
									// sequence starts
	int game_kataDashCounter;
	int game_kataDashKey;

	// Level specifics
	int game_mode; // Objective Type
	int game_score; // Score. Depends on objective type
	int game_timeCompleted; // Time completed in 1/1000 sec.
	boolean game_bVictory; // Player completed the objective

	boolean game_paused; // Pause Update during mission briefing

	int game_keysDown; // Holds bitmask for the keys currently being pressed

	int game_goalSize; // Additional Goal Size
	int game_goalTime; // Goal Time in 1/1000 sec.

	// Levels Unlocked
	int game_currentLevel; // Current Level
	int game_levelsUnlocked; // Bitmask of levels unlocked
	int game_levelsCompleted; // Bitmask of completed levels
	int game_princeSize; // Current Size Of Prince

	// High Scores
	int[][] game_highScores; // 2D Array of Scores -> Size, Time, Number Of Objects

	// Boolean Game Tests
	boolean game_playAddOn;
	boolean game_tutorialMode;
	int game_tutorialStage; // Tutorial Stage
	boolean game_tutorialContinue; // Continue button pressed
	boolean game_kingSpeech; // Game Flag - King Speaking
	boolean game_missionBrief; // Get Ready Screen
	boolean game_briefObjectives; // Show Level Objectives
	boolean game_drawObjectives; // Show Level Objectives -> Normal Display
	int game_waitKeyTimer; // Wait for key timer
	boolean game_waitKeyTriggered; // double tap protection
	int game_waitKeyCode; // Key Code That Triggers Stage End
	boolean game_drawDirArrow; // Tell King to Show Arrow to Exit
	int game_nCutscene; // -1 - none
	boolean game_difficultyHard; // Hard Mode
	int game_unlockedCutscenes; // Bitmask of cutscenes unlocked

	int game_numObjects; // Number of Objects Collected
	boolean game_newBestScore; // New Best Score for game_currentLevel
	boolean game_newBestTime; // New Best Time For game_currentLevel
	boolean game_newBestNumObjects; // New Maximum # of objects collected for
									// game_currentLevel

	// -----------------------------------------------
	// GAME KEY CONTROL

	int game_keysBeforePause;
	int game_controlScheme;
	int game_timedPause;
	int[] game_addonTweakables;

	boolean keyForDash = false;

	void game_KeyPressedPlay(int nGameCode) throws Exception {
		int i;

		if (game_timedPause > 0 || game_missionBrief)
			return;
		game_nTimeKeyHeld = 0;
		// In Tutorial Mode, no pausing on the welcome screen or after the lesson is finished
		if ((nGameCode & 0x80) == 0x80 && !game_kingSpeech
				&& !game_tutorialContinue && !game_briefObjectives
				&& (!game_tutorialMode || game_tutorialStage != 0 && game_tutorialStage != 666)) {
			system_StartDelay();
			game_Pause();
			return;
		}
		// Softkeys also pause the game
		if ((nGameCode & 0x200) == 0x200
                || (nGameCode & 0x400) == 0x400) {
			system_StartDelay();
			game_Pause();
			return;
		}

		// Process Game Key
		// UP
		if ((nGameCode & 1) == 1 || (nGameCode & 0x40000) == 0x40000) {
			// Ignore UP while DOWN is held
			if (game_controlScheme == 1
					&& ((game_keysDown & 2) == 2 || (game_keysDown & 0x1000000) == 0x1000000)) {
				// Under control scheme 1, an UP press arriving while DOWN is still held is dropped
				// from the code before it is merged into game_keysDown.
				nGameCode &= ~1;
				nGameCode &= ~0x40000;
			}
			// A new UP press always cancels any held DOWN, so game_keysDown never carries both
			// vertical directions at once.
			game_keysDown &= ~2;
			game_keysDown &= ~0x1000000;
			// Scheme 2 keeps a single direction active, so an UP press also clears LEFT and RIGHT.
			if (game_controlScheme == 2) {
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			}
			// DOWN
		} else if ((nGameCode & 2) == 2 || (nGameCode & 0x1000000) == 0x1000000) {
			// Ignore DOWN while UP is held
			if (game_controlScheme == 1
					&& ((game_keysDown & 1) == 1 || (game_keysDown & 0x40000) == 0x40000)) {
				// Mirror of the UP case: under scheme 1, a DOWN press is dropped while UP is held.
				nGameCode &= ~2;
				nGameCode &= ~0x1000000;
			}
			game_keysDown &= ~1;
			game_keysDown &= ~0x40000;
			if (game_controlScheme == 2) {
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			}
			// Control Scheme 2 - only one direction key held at a time
		} else if (game_controlScheme == 2) {
			// Scheme 2 allows one direction at a time, so a sideways press clears both vertical
			// bits and the opposite sideways bit.
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				game_keysDown &= ~1;
				game_keysDown &= ~0x40000;
				game_keysDown &= ~2;
				game_keysDown &= ~0x1000000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				game_keysDown &= ~1;
				game_keysDown &= ~0x40000;
				game_keysDown &= ~2;
				game_keysDown &= ~0x1000000;
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
			}
		} else {
			// Other schemes let a sideways key combine with a vertical one; only the opposite
			// sideways bit is cleared, and only its low bit, not the 0x100000/0x400000 alias.
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				game_keysDown &= ~8;
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				game_keysDown &= ~4;
			}
		}

        // Merge happens after the clearing above, so the pressed bits always survive even if they
        // were cleared as opposites.
        game_keysDown |= nGameCode;

		// Check If Player Responding To Tutorial
		if (game_waitKeyCode > 0) {
			if ((nGameCode & game_waitKeyCode) != 0) {
				// Ignore Double Taps
				if (game_waitKeyTimer < (scene_timer - 250)
						&& !game_tutorialContinue) {
					game_waitKeyTriggered = true;
					game_waitKeyTimer = scene_timer;
				}
			}
		}

		// Check if continuing from level objective
		if (((nGameCode & 0x80) == 0x80 || (nGameCode & 0x100) == 0x100 || (nGameCode & 0x200000) == 0x200000)
				&& game_briefObjectives && !game_kingSpeech) {
			// Override Game Paused. Its Just Effectively The Same Thing
			// Roll Camera To its Position
			for (i = 0; i < 400; i++)
				camera_Update(20);
			game_briefObjectives = false;
			game_paused = false;
			// Zero Katamari Key State
			game_keysDown = 0;
			game_kataDashCounter = 1;
			game_kataDashTimeoutTimer = 1;
			game_worldVel.val[0] = 0;
			game_worldVel.val[1] = 0;
			game_worldImpulse.val[0] = 0;
			game_worldImpulse.val[1] = 0;
		}
	}

	void game_KeyReleasedPlay(int nGameCode) {
		if (game_missionBrief)
			return;

		if (game_controlScheme == 1) {
			boolean clearKeys = false;
			// clearKeys is always true here, so the switch below has no effect and every release
			// in scheme 1 rebuilds the key state.
			clearKeys = true;
			switch (nGameCode) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 131072:
                case 262144:
                case 524288:
                case 1048576:
                case 2097152:
                case 4194304:
                case 8388608:
                case 16777216:
                case 33554432:
                    clearKeys = true;
                    break;
			default:
				break;
			}

			if (clearKeys) {
				// Direction Released Override
				int direction = 0;

				// UP
                if ((game_keysDown & 1) == 1
                        || (game_keysDown & 0x40000) == 0x40000) {
					direction = 1;
                    // DOWN
				} else if ((game_keysDown & 2) == 2
						|| (game_keysDown & 0x1000000) == 0x1000000) {
					direction = -1;
				}

				// Zero the key state
				game_keysDown = 0;

				// Keep only the held direction
				game_keysDown = (direction == 0) ? 0
						: (direction == 1) ? 1 : 2;
			}

			// Clear Released Keys
			if ((nGameCode & 1) != 1
                    && (nGameCode & 0x40000) != 0x40000
                    && (nGameCode & 2) != 2
                    && (nGameCode & 0x1000000) != 0x1000000) {
				game_keysDown &= ~nGameCode;
			}
			// Control Scheme 2 - Dual Action Directional Keys
		} else if (game_controlScheme == 2) {
			// In scheme 2 only non-directional releases clear bits. A released direction stays in
			// game_keysDown until another direction press clears it.
			if ((nGameCode & 1) != 1
                    && (nGameCode & 0x40000) != 0x40000
                    && (nGameCode & 2) != 2
                    && (nGameCode & 0x1000000) != 0x1000000
                    && (nGameCode & 4) != 4
                    && (nGameCode & 0x100000) != 0x100000
                    && (nGameCode & 8) != 8
                    && (nGameCode & 0x400000) != 0x400000) {
				game_keysDown &= ~nGameCode;
			}
		}

		// A pending keyForDash turns this release into an UP release with game_kataDashKey already
		// set to 1, so the block below counts it as a repeat.
		if (keyForDash) {
			nGameCode = 1;
			game_kataDashKey = 1;
			keyForDash = false;
		}

		// Key To Be Used For Katamari Dash Manipulation
		if ((nGameCode & 1) == 1 || (nGameCode & 0x40000) == 0x40000) {
            // Player still pressing the same key, increment # presses in a row
			if ((game_kataDashKey == 1 || (game_kataDashKey == 0x40000))
					&& game_kataDashTimeoutTimer > 0) {
				game_kataDashCounter++;
				// Record First Press With Timer
			} else {
                // The stored key is always the low bit, even when the 0x40000 alias was released.
                game_kataDashKey = 1;
				game_kataDashCounter = 1;
				game_kataDashTimeoutTimer = 1;
			}
		}

		// Other directions only count outside Control Scheme 1
		if (game_controlScheme != 1) {
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 4 || (game_kataDashKey == 0x100000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 4;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 8 || (game_kataDashKey == 0x400000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 8;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
				// DOWN
			} else if ((nGameCode & 2) == 2 || (nGameCode & 0x1000000) == 0x1000000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 2 || (game_kataDashKey == 0x1000000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 2;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
			}
		}

		game_nKeyPressed = 0;
		game_nTimeKeyHeld = 0;
	}

	// Level End
	void game_EndLevel() {
		// Add-on play skips progress saving. game_InitState(4) is expected to set game_state to 4,
		// so the block below is skipped.
		if (game_playAddOn) {
			game_InitState(4);
		}

		if (game_state != 4) {
			// Level 21 only counts once the 0xF0000000 cutscene bits are set
			if (game_currentLevel == 21) {
				// Victory on level 21 is revoked unless at least one of the top four cutscene bits
				// has been set.
				if ((game_unlockedCutscenes & 0xF0000000) == 0)
					game_bVictory = false;
			}
			// Successful Completion Of Level
			if (game_bVictory) {
				// Save progress
				game_levelsCompleted |= (1 << game_currentLevel);
				// Unlock Next Objective Group if Level group complete
				for (int i = 0; i < 12; i++) {
					if ((variables.game_levelBatches[i] & (1 << game_currentLevel)) > 0) {
						if ((variables.game_levelBatches[i] & game_levelsCompleted) == variables.game_levelBatches[i]) {
							// Level 30 doesn't unlock the next group
							if (game_currentLevel != 30) {
								// Indexes batch i + 1, so a fully completed batch at index 11
								// would read past a 12-entry table.
								game_levelsUnlocked |= variables.game_levelBatches[i + 1];

								// Set Cutscene ID
								switch (i) {
									case 1:
										game_nCutscene = 1;
										break;
									case 3:
										game_nCutscene = 2;
										break;
									case 5:
										game_nCutscene = 3;
										break;
									case 7:
										game_nCutscene = 4;
										break;
									case 10:
										game_nCutscene = 5;
										break;
								}

								// Setup Cutscene For End Level If Not Yet
								// Viewed
								if ((game_unlockedCutscenes & (1 << (game_nCutscene - 1))) != 0)
									game_nCutscene = -1;
								else
									game_unlockedCutscenes |= (1 << (game_nCutscene - 1));
								break;
							}
						}
					}
				}

				// Save High Score/Best Time
				if (game_kataSize > game_highScores[game_currentLevel][0]) {
					game_highScores[game_currentLevel][0] = game_kataSize;
					game_newBestScore = true;
				}
				// A lower time counts as better, so the stored best time must start high for the
				// first completion to register.
				if (game_timeCompleted < game_highScores[game_currentLevel][1]) {
					game_highScores[game_currentLevel][1] = game_timeCompleted;
					game_newBestTime = true;
				}
				if (game_numObjects > game_highScores[game_currentLevel][2]) {
					game_highScores[game_currentLevel][2] = game_numObjects;
					game_newBestNumObjects = true;
				}

				system_SaveAllConfigs();
			}
			game_InitState(4);
		}
	}

	// -----------------------------------------------
	// GAME MISC

	boolean requestSoundPlayerStart = false;
	boolean requestSoundPlayerStop = false;

    public static MIDlet m_Midlet;

    static Graphics m_CurrentGraphics = null;

	// "-1" if you want last track to be resumed
	public void game_StartMusic(int song) {

		try {
			if (song < 0)
				song = game_nMusicLastTrack;
			else
				game_nMusicLastTrack = song;

			// A negative song resumes game_nMusicLastTrack. A non-negative song is remembered even
			// when music ends up not playing.
			boolean bPlayMusic = variables.system_bMusicOn;

			if ((scene_nCurrentScene & 0x2000) != 0 && game_state == 3)
				bPlayMusic = false;

            // Sound effects are switched off here
            variables.system_bSfxOn = false;

			if ((scene_nCurrentScene & 0x4000) != 0 && m_splashScreen.nState < 6)
				bPlayMusic = false;
			if ((scene_nCurrentScene & 0x2000) != 0 && game_state == 4)
				bPlayMusic = false;

            if (variables.system_bSfxOn && (scene_nCurrentScene & 0x2000) == 0)
                bPlayMusic = true;

			if ((scene_nCurrentScene & 0x4000) != 0 && m_splashScreen.nState < 6)
				bPlayMusic = false;

			if (!bPlayMusic) {
				game_StopMusic();
				return;
			}

			// Play The Song
			if (game_nMusicTrack == song)
				return;
			game_StopMusic();
			asset_LoadSound(song);
			m_g.asset_PlaySoundLooped(song);
			game_nMusicTrack = song;
		} catch (Exception e) {
		}
	}

	// Stop music if it is playing
	public void game_StopMusic() {
		// When game_nMusicTrack is -1, nothing is playing and the stop and free calls are skipped.
		if (game_nMusicTrack < 0)
			return;
		asset_StopSound(841);
		asset_StopSound(838);
		asset_StopSound(835);
		asset_StopSound(844);
		asset_StopAllSounds();
		asset_FreeSound(841);
		asset_FreeSound(838);
		asset_FreeSound(835);
		asset_FreeSound(844);
		game_nMusicTrack = -1;
	}

	// Popup Message
	void game_popupTextID(int msg, boolean highPriority) {
		game_popupText(m_gameText.m_Text[msg], highPriority);
	}

	void game_popupText(String msg, boolean highPriority) {
		// A high-priority popup cannot be replaced by a normal one until game_clearPopupText
		// resets the priority flag.
		if (game_popupPriority && !highPriority)
			return;

		game_popupPriority = highPriority;
		// Popups last 1500 game-time units from now. game_popupImage does not reset
		// game_popupPriority.
		game_popupTimer = game_Time + 1500;
		game_popupImg = -1;
		game_popupString = msg;
	}

	void game_clearPopupText() {
		game_popupTimer = 0;
		game_popupImg = -1;
		game_popupPriority = false;
		game_popupString = null;
	}

	void game_popupImage(int id) {
		game_popupTimer = game_Time + 1500;
		game_popupImg = id;
		game_popupString = null;
	}

	// Initialize Level Specifics
	void game_InitLevel(int level_id) {
		game_nLevelPackFile = variables.game_levelData[level_id][0];
		game_nLevelPackID = variables.game_levelData[level_id][1];

		// Don't Update These During Play
		if (!game_playAddOn) {
			game_mode = variables.game_levelData[level_id][2];
			game_princeSize = variables.game_levelData[level_id][5];
		}

		game_goalSize = game_playAddOn ? game_addonTweakables[1] : variables.game_levelTweakables[level_id][1];
		// Tweakable times are in seconds and converted to 1/1000 sec. For example, 90 becomes
		// 90000.
		game_goalTime = (game_playAddOn ? game_addonTweakables[0] : variables.game_levelTweakables[level_id][0]) * 1000;

		// Hard Mode cuts a quarter off the goal time
		if (game_difficultyHard)
			game_goalTime -= (game_goalTime >> 2);

		// Init Katamari Defaults
		game_kataInitSize = (game_playAddOn ? game_addonTweakables[2] : variables.game_levelTweakables[level_id][2]) << 8;

		// Update Game State Vars
		game_currentLevel = level_id;
		game_score = 0;
		// Objective type 3 starts its score at 1 instead of 0.
		if (game_mode == 3) {
			game_score = 1;
		}
	}

	// Game Paused -> Sets Up Screen
	void game_InitStatePaused() throws Exception {
		releaseAllKeys();

		game_paused_action = 0;
		game_paused_arrow_movement = 0;

		game_StopMusic();
		asset_StopAllSounds();

		pause_topItem = 0;
		pause_curSelection = 0;
		pause_curShowMode = 0;

		game_drawObjectives = false;

		// Paused Menu
		asset_LoadImage(400, false);
		asset_LoadImage(436, false);
	}

	void game_UpdatePaused(int nDT) throws Exception {
		GameText gameText = m_gameText;

		// Update Sparkle Icon Animations
		m_menuMgr.menu_sparkleAnim.Update(nDT, false);

		// Process Paused Action
		if (game_paused_action != 0) {
			// TOP MENU DESELECTION
			if (game_paused_action == 1) {
				// Deselecting from a confirm or help sub-screen (modes 1 and 2) returns to the
				// main pause list; otherwise it becomes selection 0, which resumes play.
				if (pause_curShowMode == 1 || pause_curShowMode == 2) {
					pause_curShowMode = 0;
				} else {
					pause_curSelection = 0;
					game_paused_action = 2;
				}
			}

			// TOP MENU SELECTION
			if (game_paused_action == 2) {
				// Quit Level
				if (pause_curShowMode == 1) {
					// Level data and the pause images 400 and 436 must be freed before leaving for
					// another scene.
					game_Free();
					// Free Pause Menu
					asset_FreeImage(400);
					asset_FreeImage(436);
					system_StartDelay();
					scene_Transition(4097);
					game_prevState = 3;
				} else if (pause_curShowMode == 2) {
					// Retry Level
					game_Free();
					// Free Pause Menu
					asset_FreeImage(400);
					asset_FreeImage(436);
					if (game_tutorialMode) {
						// In tutorial mode, retry goes back to stage 0 for level 0 and to stage
						// 666 otherwise, instead of reloading the level definition.
						game_tutorialStage = (game_currentLevel == 0) ? 0 : 666;
					} else {
						game_missionBrief = true;
						game_InitLevel(game_currentLevel);
					}
					game_loadingIndex = 0;
					game_InitState(2);
					game_prevState = 3;
				} else if (pause_curShowMode == 3) {
					switch (pause_curSelection) {
						case 9:
							system_StartDelay();
							m_menuMgr.InitDoc(54, true);
							break;
						case 10:
							system_StartDelay();
							m_menuMgr.InitDoc(87, true);
							break;
						case 11:
							system_StartDelay();
							m_menuMgr.InitDoc(52, true);
							break;
						case 12:
							system_StartDelay();
							m_menuMgr.InitDoc(86, true);
							break;
						case 13:
							system_StartDelay();
							m_menuMgr.InitDoc(53, true);
							break;
						case 14:
							system_StartDelay();
							m_menuMgr.InitDoc(51, true);
							break;
						default:
							break;
					}
				} else { // Pause Window
					switch (pause_curSelection) {
						// RESUME PLAY
						case 0:
							// Free Pause Menu
							asset_FreeImage(400);
							asset_FreeImage(436);
							// Resume restores the key mask saved before pausing, then clears it so
							// a later resume cannot reuse it.
							game_state = game_state_before_pause;
							game_keysDown = game_keysBeforePause;
							game_keysBeforePause = 0;
							// Start Music, If It Was Playing
							game_StartMusic(-1);
							game_prevState = 3;
							break;
						// RETRY PLAY
						case 1:
							// Retry is not offered while the game was still loading (state 2).
							if (game_state_before_pause != 2)
								pause_curShowMode = 2;
							break;
						// SHOW/HIDE LEVEL OBJECTIVES
						case 2:
							// Toggle Drawing System Objectives
							game_drawObjectives = !game_drawObjectives;
							break;
						// MUSIC TOGGLE
						case 3:
							system_toggleMusic();
							break;
						case 4:
							system_toggleVibration();
							break;
							// ARROW TOGGLE
						case 5:
							// Toggle Drawing King Directional Arrow
							game_drawDirArrow = !game_drawDirArrow;
							break;
							// CONTROL TOGGLE
						case 6:
							if (game_controlScheme == 1)
								game_controlScheme = 2;
							else
								game_controlScheme = 1;
							break;
							// HELP LIST - Set Page Mode To Options
						case 7:
							pause_curShowMode = 3;
							pause_curSelection = 9;
							break;
							// QUIT LEVEL
						case 8:
							pause_curShowMode = 1;
							break;
						default:
							break;
					}
				}

				// Reset Action Selection
				game_paused_action = 0;
			} else
				game_paused_action = 0;
		}

		// Update game engine if is scrolling window
		if (m_menuMgr.m_show_mode == 1) {
			game_nTimeKeyHeld += nDT;
			if (game_nTimeKeyHeld > 100) {
				game_nTimeKeyHeld = 0;

				// UP
				if ((game_nKeyPressed & 1) == 1
						|| (game_nKeyPressed & 0x40000) == 0x40000) {
					if (m_menuMgr.yDocStart > 0) {
						// The following check for a value below 0 cannot trigger after the guard
						// above.
						m_menuMgr.yDocStart--;
						if (m_menuMgr.yDocStart < 0)
							m_menuMgr.yDocStart = 0;
					}
					// DOWN
				} else if ((game_nKeyPressed & 2) == 2
						|| (game_nKeyPressed & 0x1000000) == 0x1000000) {
					// Scrolls down only while lines remain below the visible rows minus two. Other
					// shown code does not set a scroll interval; 100 ms here gives about 10 rows
					// per second.
					if (m_menuMgr.yDocStart + (m_menuMgr.canvasHeight / m_menuMgr.rowHeight) - 2 < m_menuMgr.docLineCount)
						m_menuMgr.yDocStart++;
				}
			}
		}

	}

}
