import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {
	int system_nCanvasWidth;
	int system_nCanvasHeight;
	int scene_timer;
	GameText m_gameText;
	
	public static 		TheGame m_g;
	final Variables variables = new Variables();
	int game_state;
	int game_Time;

	CapturedPoint[] stuckObjs = new CapturedPoint[75];

	Vec3 game_worldPos 	 = new Vec3();
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel 	 = new Vec3();
	Vec3 axis 	 = new Vec3();
	/** Rotation */
	Quat currRot = new Quat();
	
	Vec3 AB = new Vec3();
	Vec3 AC = new Vec3();
	Vec3 H = new Vec3();
	int [] currMatrix = new int[16];

	
	int game_kataSize;
	int game_kataLastSize;
	int game_kataScreenSize;

	int nStuckObjs;

	int game_mode;
	int game_score;
	int game_timeCompleted;
	boolean game_bVictory;

	boolean game_resized;
	boolean game_paused;

	int game_keysDown;
	int game_elapsedTime = 0;

	int game_goalSize;
	int game_goalTime;

	int game_currentLevel;

	int game_rainbowSize;
	int game_rainbowInc;
	boolean game_overlayRender;
	int game_overlayTimer;
	boolean game_over;

	boolean game_bResortObjs;
	boolean game_playAddOn;
	boolean game_tutorialMode;

	boolean game_kingSpeech;
	String game_kingSpeechString;
	boolean game_princeCollided;
	boolean game_missionBrief;
	boolean game_briefObjectives;
	String game_levelScript[];
	boolean game_kingInterrupted;

	int game_numObjects;

	int game_timedPause;

	int game_sirenTimer;

	int[] game_addonTweakables;

	int scroller_cxMap;
	int scroller_cyMap;


	static short game_map_vertices[][] = new short[778][4];
	static short game_map_lines[][] = new short[128][6];
	static int game_objectIDs[] = new int[190];
	static GameObject[] game_objects = new GameObject[190];

	static short game_nGridLines[][][] = new short[16][16][16];	
	short game_objectCount;
	
	int game_nGridSizeX;
	int game_nGridSizeY;
	
	/** Games asks the level whether we've beaten it */
	void CheckVictoryConditions() {
		switch(game_mode) {
		case 0:
			// If we have no goalTime we must want it "at least" and never ends until we get it
			if (game_goalTime < 1) {
				// Size is stored with 8 extra fractional bits, so it is shifted down before
				// comparison with the goal size.
				if ((game_kataSize>>8) >= game_goalSize) {
					game_score = game_kataSize>>8;
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			} else {
				if (game_Time > game_goalTime) {
					game_score = game_kataSize>>8;
					game_EndLevel();
				} else if (((game_kataLastSize>>8) >= game_goalSize) && !game_kingInterrupted) {
					String size = SizeToString(game_goalSize);
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[1], "" + size, "-1", "-1", "-1");
					TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);
					game_kingInterrupted = true;
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_timedPause = 500;
				}
			}
			break;

		case 1:
			if (game_goalSize < 0) {
				if (game_Time > game_goalTime) {
					game_timeCompleted = game_Time;
					if (game_score != 0) {
						game_bVictory = true;
					} else {
						game_bVictory = false;
					}
					game_EndLevel();
				} else if ((game_score & 0x8000) != 0) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			} else {
				if (game_Time > game_goalTime) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				} else if(variables.game_levelData[game_currentLevel][6] == 0 && game_score >= 60) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			}
			break;

		case 2:
			if (game_Time > game_goalTime) {
				game_timeCompleted = game_Time;
				game_numObjects = game_score;
				game_bVictory = true;
				game_EndLevel();
			}
			break;

		case 3:
			if (game_Time > game_goalTime) {
				// time up
				game_bVictory = false;
				game_EndLevel();
			} else if (game_score == (1<<(game_goalSize))) {
				game_timeCompleted = game_Time;
				// Example: goal time 60000 and finish at 20000 give 100000, so finishing sooner
				// scores more.
				game_score = (game_goalTime<<1)-game_Time;	// score grows with the time left
				game_bVictory = true;
				game_EndLevel();
			}
			break;

		case 4:
			if (game_Time > game_goalTime) {
				game_score = game_kataSize>>8;
				game_EndLevel();
			} else if (((game_kataLastSize>>8) >= game_goalSize) && !game_kingInterrupted) {
				String size = SizeToString(game_goalSize);
				m_g.system_sprintf(game_kingSpeechString, game_levelScript[1], "" + size, "-1", "-1", "-1");
				TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);
				game_timeCompleted = game_Time;
				game_bVictory = true;
				game_kingInterrupted = true;
				game_timedPause = 500;
			}
			// A negative score ends the level as a loss even after the goal was reached in this
			// update.
			if (game_score < 0) {
				game_bVictory = false;
				game_EndLevel();
			}
			break;
		}
	}
	

	/** 
	 * Function handles the game loop grunt work
	 * Things like collision detection, object updates ect.
	 */
	void game_UpdatePlay(final int nDT) throws Exception {
		if(game_over)
			return;
		
		if (game_kingSpeech) {
			UpdateKingSpeech();
		}
		
		// While a timed pause runs, nothing else in the update advances, including the game clock
		// and objects.
		if (game_timedPause > 0) {
			game_timedPause -= nDT;
			return;
		}

		// The siren timer is reset every frame once less than 10 seconds remain, so it never
		// accumulates.
		if(game_goalTime - game_Time < 10000)
		{
			game_sirenTimer += nDT;
			game_sirenTimer = 0;
		}
		if (!game_paused && (game_state != 4) && !game_kingSpeech) {
			game_Time += nDT;
			game_elapsedTime = nDT;
			UpdateKatamari(nDT);
			game_collidePlayer();
		}
		game_CheckSpawning();

		if (!game_paused || game_kingSpeech) {
			for (int i = 0; i < game_objectCount; i++) {
				if (game_objects[i].m_active)
					game_objects[i].Update(nDT);
			}
		}

		// The camera aims 32 units ahead along the direction perpendicular to the rotation axis,
		// that is the direction of travel.
		int camTargetX = game_worldPos.val[0] + (axis.val[1] * 32);
		int camTargetY = game_worldPos.val[1] - (axis.val[0] * 32);

		camera_SetTarget(camTargetX, camTargetY);

		camera_Update(nDT);

		currRot.getMatrix(currMatrix);

		// Depth sort the stuck objects...
		int i;
		for(i = 0; i < nStuckObjs; i++) {
			stuckObjs[i].worldPos.set(stuckObjs[i].ballPos);
			stuckObjs[i].worldPos.transform3(currMatrix);
		}

		CapturedPoint tmp;
		int j;
		for(i = 1; i < nStuckObjs; i++) {
			tmp = stuckObjs[i];
			// Insertion sort by rotated depth (z) so stuck objects are drawn back to front; equal
			// depths keep their previous order.
			for(j = i - 1; j >= 0 && stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]; j--) {
				stuckObjs[j + 1] = stuckObjs[j];
			}
			stuckObjs[j + 1] = tmp;
		}

		int currLevel = game_currentLevel;

		// The tweak value is in whole size units, so it is shifted up 8 bits to compare with the
		// fixed-point katamari size.
		if (game_kataSize > ((game_playAddOn ? game_addonTweakables[5] : variables.game_levelTweakables[currLevel][5]) << 8)) {
			if(		!game_playAddOn 
					&& 	!game_resized 
					&& !game_overlayRender
					&&	variables.game_levelData[currLevel][3] > 0) {
				game_TriggerOverlay(2);
			}
		}

			
		if (game_tutorialMode) {
			UpdateTutorial();
		} else {
			CheckVictoryConditions();
		}
		
		if (game_missionBrief) {
			// hold 1 sec before showing the mission briefing
			if (scene_timer > 1000) {
				if (game_playAddOn) {
					String time = TimeToString(game_goalTime);
					String size = SizeToString(game_goalSize);
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "-1", "-1");
				} else {
					String time = TimeToString(game_goalTime);
					String size = SizeToString(game_goalSize);
					// Each level's briefing text takes its fill-in values in its own order; a
					// level not listed gets no text formatted.
					switch (game_currentLevel) {
					case 0:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + time, "" + size, "-1", "-1");
						break;
					case 1:
					case 4:
					case 7:
					case 8:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "" + time, "-1");
						break;
					case 2:
					case 3:
					case 5:
					case 6:
					case 9:
					case 10:
					case 12:
					case 13:
					case 15:
					case 18:
					case 19:
					case 20:
					case 22:
					case 25:
					case 27:
					case 28:
					case 30:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + time, "" + time, "-1", "-1");
						break;
					case 11:
					case 14:
					case 16:
					case 17:
					case 21:
					case 23:
					case 24:
					case 26:
					case 29:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "" + time, "-1");
						break;
					}
				}

				TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);

				game_missionBrief = false;
				// Starting the clock slightly negative gives a short grace period once the
				// briefing ends.
				game_Time = -100;
				game_elapsedTime = -100;
				game_briefObjectives = true;

				game_keysDown = 0;
			}
		}		// if (game_missionBrief)
	}


	String SizeToString(int cmSize) {
		StringBuffer sizeString = new StringBuffer();

		// Example: 250 cm gives "2m 50cm", 200 gives "2m", and 40 gives "40cm".
		int metres = cmSize / 100;
		int cm = cmSize - (metres*100);

		if (metres > 0) {
			sizeString.append("" + metres + "m");
			if (cm > 0)
				sizeString.append(" " + cm + "cm");
		} else {
			sizeString.append("" + cm + "cm");
		}

		return sizeString.toString();
	}



	String TimeToString(int ms) {
		StringBuffer timeString = new StringBuffer();

		// Example: 90000 ms gives 1 minute and 30 seconds; the minute and second units come from
		// the game's text table.
		int seconds = ms / 1000;
		int minutes = seconds / 60;
		seconds = seconds - (minutes*60);

		if (minutes > 0) {
			timeString.append("" + minutes);
			if (minutes > 1)
				timeString.append(m_gameText.m_Text[331] + " ");
			else
				timeString.append(m_gameText.m_Text[331] + " ");
			if (seconds > 0)
				timeString.append(" " + seconds + m_gameText.m_Text[363] + " ");
		} else {
			timeString.append("" + seconds + m_gameText.m_Text[363] + " ");
		}

		return timeString.toString();
	}

	void game_TriggerOverlay(int overlayID) {
		game_rainbowSize = 0;
		game_rainbowInc = 1;

		// Start the overlay
		game_overlayTimer = 0;
		game_overlayRender = true;
	}
	int CircleSegmentIntersect(Vec3 C, int r, Vec3 A, Vec3 B, Vec3 P) {
		int ret = 1;

		AC.set(C);
		AC.val[0] -= A.val[0];
		AC.val[1] -= A.val[1];
		AC.val[2] -= A.val[2];

		AB.set(B);
		AB.val[0] -= A.val[0];
		AB.val[1] -= A.val[1];
		AB.val[2] -= A.val[2];

		int ab2 = (AB.dot(AB));
		// A zero-length segment cannot be projected onto, so it counts as no hit rather than
		// dividing by zero.
		if(ab2 == 0)
			return 0;

		int acab = (AC.dot(AB));
		// t is the projection of C onto AB as a fraction in 8.8 fixed point: 0 is A, 256 is B.
		// Example: AC.AB = 50 and AB.AB = 100 give t = 128, the midpoint.
		int t = (acab << 8) / ab2;

		// A projection outside the segment is clamped to its nearer end and reported as 2, an
		// end-point hit, rather than 1, a hit along the segment.
		if(t < 0) {
			t = 0;
			ret = 2;
		} else if(t > 256) {
			t = 256;
			ret = 2;
		}

		P.set(A);
		P.val[0] += ((t * AB.val[0]) >> 8);
		P.val[1] += ((t * AB.val[1]) >> 8);
		P.val[2] += ((t * AB.val[2]) >> 8);

		H.set(P);
		H.val[0] -= C.val[0];
		H.val[1] -= C.val[1];
		H.val[2] -= C.val[2];

		int h2 = (H.dot(H));
		int r2 = r * r;

		// Squared distances are compared to avoid a square root; returns 0 for no hit, otherwise 1
		// or 2, with P holding the closest point on the segment.
		return h2 > r2 ? 0 : ret;
	}
	void game_collidePlayer() {
		// Clamps the player inside the map edges, inset by the katamari size; the map size in
		// tiles is shifted up 12 bits to world units.
		if(game_worldPos.val[0] < game_kataScreenSize) {
			game_worldPos.val[0] = game_kataScreenSize;
			game_worldImpulse.val[0] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[1] < game_kataScreenSize) {
			game_worldPos.val[1] = game_kataScreenSize;
			game_worldImpulse.val[1] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[0] > (scroller_cxMap << 12) - game_kataScreenSize) {
			game_worldPos.val[0] = (scroller_cxMap << 12) - game_kataScreenSize;
			game_worldImpulse.val[0] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[1] > (scroller_cyMap << 12) - game_kataScreenSize) {
			game_worldPos.val[1] = (scroller_cyMap << 12) - game_kataScreenSize;
			game_worldImpulse.val[1] = 0;
			game_princeCollided = true;
		}


		Vec3 col = new Vec3(m_g); 
		Vec3 norm = new Vec3(m_g); 
		Vec3 A = new Vec3(m_g);
		Vec3 B = new Vec3(m_g);
		Vec3 wp   = new Vec3(m_g);
		Vec3 wpTmp   = new Vec3(m_g);
		Vec3 wpDiff = new Vec3(m_g);
		Vec3 toKata = new Vec3(m_g);

		int colType;
		int dot, mag;
		int nX;
		int nY;
		int nI;
		int nStartX;
		int nStartY;		
		int nEndX;
		int nEndY;	
		int wSize;		
		int wSizeDiff;

		B.val[2] = A.val[2] = col.val[2] = 0;

		// World position is kept 8 bits finer than map vertices, so it is shifted down to map
		// units before testing against lines.
		wp.val[0] = (game_worldPos.val[0]>>8);
		wp.val[1] = (game_worldPos.val[1]>>8);
		wpTmp.val[2] = wpDiff.val[2] = wp.val[2] = 0;
		
		// Query the grid to find all possible lines to collide with.
		wSize = (game_kataScreenSize>>8);
		wSize >>= 1;
		
		// The test circle's centre is offset by half the katamari size from the stored position.
		wp.val[0] += wSize;
		wp.val[1] += wSize;
				
		// Grid cells covered by the circle's bounding box; the indices must stay within the 16 by
		// 16 grid.
		nStartX = (wp.val[0]-wSize)/game_nGridSizeX;
		nEndX = (wp.val[0]+wSize)/game_nGridSizeX;
		nStartY = (wp.val[1]-wSize)/game_nGridSizeY;
		nEndY = (wp.val[1]+wSize)/game_nGridSizeY;

		// Extra reach of the test circle, taken from the speed
		wSizeDiff = (game_worldVel.normalise()>>6);

				
		for(nX = nStartX; nX <= nEndX; nX++) {
			for(nY = nStartY; nY <= nEndY; nY++) {
				
				for(nI=0; nI < 16; nI++) {
					int i = game_nGridLines[nX][nY][nI];
					if(i < 0)
						break;
									
					int v1 = game_map_lines[i][0];
					int v2 = game_map_lines[i][1];
	
					A.val[0] = game_map_vertices[v1][0];
					A.val[1] = game_map_vertices[v1][1];
					B.val[0] = game_map_vertices[v2][0];
					B.val[1] = game_map_vertices[v2][1];
					
					// adjust for the diff
					wpDiff.val[0] = (wSizeDiff*game_map_lines[i][4])>>8;
					wpDiff.val[1] = (wSizeDiff*game_map_lines[i][5])>>8;
					
					wpTmp.val[0] = wp.val[0] + wpDiff.val[0];
					wpTmp.val[1] = wp.val[1] + wpDiff.val[1];
					
					colType = CircleSegmentIntersect(wpTmp, wSize+wSizeDiff, A, B, col);
					if(colType != 0) { 
						toKata.val[0] = wpTmp.val[0] - A.val[0];
						toKata.val[1] = wpTmp.val[1] - A.val[1];
						toKata.val[2] = 0;

						norm.val[0] = game_map_lines[i][4];
						norm.val[1] = game_map_lines[i][5];
						norm.val[2] = 0;
						dot = (toKata.dot(norm)); 
						
						// Only pushes out when the circle centre lies on the normal's side of the
						// line, so lines are one-sided.
						if(dot > 0) {
							col.val[0] -= wpTmp.val[0];
							col.val[1] -= wpTmp.val[1];
							col.val[2] = 0; 

							// The offset to the contact point is scaled up by 8 bits before
							// normalising so the push-out stays in world-position units.
							col.val[0]<<=8; 
							col.val[1]<<=8;
	
							mag = col.normalise();
							
							// mag becomes contact distance minus radius, which is negative or zero
							// when overlapping; scaling the direction by it moves the player back
							// out to the circle's edge.
							mag -= (wSize+wSizeDiff)<<8; 
	
							col.val[0] = (col.val[0] * mag) >> 8; 
							col.val[1] = (col.val[1] * mag) >> 8;
	
							game_worldPos.val[0] += col.val[0]; 
							game_worldPos.val[1] += col.val[1];
	
							game_worldImpulse.val[0] = 0; 
							game_worldImpulse.val[1] = 0; 
							game_worldImpulse.val[2] = 0;
						}
					}
				}
			}
		}
	}

	
	boolean game_ObjInfront(int obj, int test) {		
		// Sort on the stored sort Y, then on X
		if (game_objects[obj].m_sortY > game_objects[test].m_sortY) {
			return true;
		} else if (game_objects[obj].m_sortY == game_objects[test].m_sortY) {
			if(game_objects[obj].m_x > game_objects[test].m_x)
				return true;
		}
		return false;
	}
	
	/** Game play rendering functions */
	void game_RenderPlay(final boolean bDrawSoftKeys) {
		if(game_over)
			return;

		// Clip to the whole canvas
		system_SetClip(0,0,system_nCanvasWidth,system_nCanvasHeight);

		// Render the local landscape,trees and that
		scroller_Render();

		// re-sort the objects
		int i;
		int j;
		int tmpID;

		if(game_bResortObjs) {
			for(i = 0; i < 190; i++) {
				TheGame.game_objectIDs[i] = i;
			}
			game_bResortObjs = false;
		}

		for(i = 1; i < game_objectCount; i++) {
			tmpID = TheGame.game_objectIDs[i];

			// Insertion sort of draw order: an object moves behind earlier ones while
			// game_ObjInfront says they lie in front, ordering by sort Y then X. Only the first
			// game_objectCount IDs are sorted.
			for(j = i - 1; j >= 0 && game_ObjInfront(TheGame.game_objectIDs[j], tmpID); j--) {
				TheGame.game_objectIDs[j + 1] = TheGame.game_objectIDs[j];
			}
			TheGame.game_objectIDs[j + 1] = tmpID;
		}

		boolean kataDrawn = false;
		for(i = 0; i < game_objectCount; i++) {
			// The prince and katamari are drawn once, just before the first object whose sort Y
			// lies below the player, so nearer objects overlap them; the check runs whether or not
			// that object is active.
			if(!kataDrawn && game_objects[TheGame.game_objectIDs[i]].m_sortY > game_worldPos.val[1]) {
				DrawPrinceAndKatamari();
				kataDrawn = true;
			}

			if(game_objects[TheGame.game_objectIDs[i]].m_active) {
				game_objects[TheGame.game_objectIDs[i]].Draw();
			}
		}

		// If no object lies below the player, or there are no objects, the player is drawn last on
		// top.
		if(!kataDrawn) {
			DrawPrinceAndKatamari();
			kataDrawn = true;
		}

		if (game_state == 1) {
			RenderHUD(bDrawSoftKeys);
		}
	}
}
