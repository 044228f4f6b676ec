import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
	int system_nCanvasWidth;
	int system_nCanvasHeight;
	public static TheGame m_g;
	
	short[][] game_pPickupTypes;
	
	final Variables variables = new Variables();
		
	int game_state;
	int game_Time;
	
	CapturedPoint stuckObjs[] = new CapturedPoint[75];
	
	Vec3 game_worldPos = new Vec3(); 
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel = new Vec3();
	
	Vec3 axis = new Vec3();						// katamari up-vec (points forward)
	Quat currRot = new Quat();
	
	Vec3 vecRotateTo = new Vec3();				// popular destination for katamari turning
	Vec3 displacement = new Vec3();
	
	int game_kataScreenSize;
	int game_kataInitSize;
	int game_kataTurnTimer;
	int game_kataDashTimeoutTimer;
	int game_kataDashTimer;
	int game_kataDashCounter;
	int game_kataDashSpeed;
	int game_nKadaVel;
	
	int nStuckObjs;
	
	int game_kataColour_R;
	int game_kataColour_G;
	int game_kataColour_B;
	
	boolean game_resized;
	
	int game_keysDown;			// used for direction
	
	int game_currentLevel;
	
	int game_rainbowInc;
	
	Anim game_animPrince;
	Anim game_animPrinceHUD;
	int game_animPrinceType;
	boolean game_princeFlipped;
	int game_princeSize;
	boolean game_princePuffed;
	
	int game_lastDash;
	int game_dashStrikes;
	boolean game_playAddOn;
	
	boolean game_tutorialMode;					//should we be using the tutorial system?
	int game_tutorialStage;
	boolean game_kingSpeech;
	boolean game_briefObjectives;
	boolean game_drawDirArrow;
	boolean game_tutorialStageComplete;		// set once the current tutorial stage is done
	int game_controlScheme;
	int game_maxSpeed;
	int game_maxTurnrate;
	short[] game_addonColours;
	
	int scroller_xMap;
	int scroller_yMap;
	
	static Graphics m_CurrentGraphics;
	
	void UpdateKatamari(int nDT)
	{
		int strafeVel = 0;
		game_worldVel.val[0] = game_worldVel.val[1] = 0;
		
		if (((game_tutorialStage != 0) && (game_tutorialStage != 666)) && (game_kingSpeech == false) && (game_briefObjectives == false)) {
		// input affects katamari
			if (game_controlScheme == 1) {	//ME1 controls
				// handle left/right turning/steering
				if ((((game_keysDown & 4) == 4) || ((game_keysDown & 1048576) == 1048576))) {
					int turn = -game_maxTurnrate * nDT;
					axis.rotateZ(turn);
					axis.normalise();
				} else if ((((game_keysDown & 8) == 8) || ((game_keysDown & 4194304) == 4194304))) {
					int turn = game_maxTurnrate * nDT;
					axis.rotateZ(turn);
					axis.normalise();
				}
				
				// handle forward and back
				if ((((game_keysDown & 1) == 1) || ((game_keysDown & 262144) == 262144))) {
					// forward
					game_nKadaVel += 64 * nDT;
					if (game_nKadaVel > game_maxSpeed) {
						game_nKadaVel = game_maxSpeed;
					}
				} else if ((((game_keysDown & 2) == 2) || ((game_keysDown & 16777216) == 16777216))) {
					// back
					game_nKadaVel -= 64 * nDT;
					if (game_nKadaVel < -game_maxSpeed) {
						game_nKadaVel = -game_maxSpeed;
					}
				} else {
					// With no forward or back key, speed decays toward zero, more slowly while
					// dashing (dash speed above 1).
					game_nKadaVel = (game_kataDashSpeed > 1) ? game_reduceVal(game_nKadaVel, (1 + (nDT >> 1))) : game_reduceVal(game_nKadaVel, (1 + (nDT << 1)));
				}
			} else {	// ME2 controls
				if ((((game_keysDown & 1) == 1) || ((game_keysDown & 262144) == 262144))) {
					// turn to face "up"
					vecRotateTo.val[0] = 256;
					vecRotateTo.val[1] = 0;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					// Within a few units of the target heading, snap exactly to it so the turn
					// does not oscillate around the goal.
					if (axis.val[0] >= 250) {
						axis.val[0] = 256;
						axis.val[1] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKadaVel += 64 * nDT;
				} else if ((((game_keysDown & 2) == 2) || ((game_keysDown & 16777216) == 16777216))) {
					// turn to face "down"
					vecRotateTo.val[0] = -256;
					vecRotateTo.val[1] = 0;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[0] <= -250) {
						axis.val[0] = -256;
						axis.val[1] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKadaVel += 64 * nDT;
				} else if ((((game_keysDown & 4) == 4) || ((game_keysDown & 1048576) == 1048576))) {
					// turn to face "left"
					vecRotateTo.val[0] = 0;
					vecRotateTo.val[1] = -256;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[1] <= -250) {
						axis.val[1] = -256;
						axis.val[0] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKadaVel += 64 * nDT;
				} else if ((((game_keysDown & 8) == 8) || ((game_keysDown & 4194304) == 4194304))) {
					// turn to face "right"
					vecRotateTo.val[0] = 0;
					vecRotateTo.val[1] = 256;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[1] >= 250) {
						axis.val[1] = 256;
						axis.val[0] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKadaVel += 64 * nDT;
				}
				// ensure we're not exceeding our speed limit...
				if (game_nKadaVel > game_maxSpeed) {
					game_nKadaVel = game_maxSpeed;
				}
				// Clearing z keeps the heading flat so later rotateZ and normalise calls stay in
				// the ground plane.
				axis.val[2] = 0;	// ensure our katamari doesn't roll!
			}
			displacement.val[0] = displacement.val[1] = 0;
			if (game_nKadaVel != 0) {
				displacement.val[0] += axis.val[0];
				displacement.val[1] += axis.val[1];
			}
			// Strafing adds a sideways component perpendicular to the heading; the side flips when
			// moving backward so the key keeps its screen direction.
			if ((game_keysDown & 131072) == 131072) {
				if (game_nKadaVel < 0) {
					displacement.val[0] += -axis.val[1];
					displacement.val[1] += axis.val[0];
					strafeVel = -game_maxSpeed;
				} else {
					displacement.val[0] += axis.val[1];
					displacement.val[1] += -axis.val[0];
					strafeVel = game_maxSpeed;
				}
			} else if ((game_keysDown & 524288) == 524288) {
				if (game_nKadaVel < 0) {
					displacement.val[0] += axis.val[1];
					displacement.val[1] += -axis.val[0];
					strafeVel = -game_maxSpeed;
				} else {
					displacement.val[0] += -axis.val[1];
					displacement.val[1] += axis.val[0];
					strafeVel = game_maxSpeed;
				}
			}
			// The turn key spins the heading by a fixed angle at most once per 1000 of turn timer.
			if (((game_keysDown & 256) == 256) || ((game_keysDown & 2097152) == 2097152)) {
				if (game_kataTurnTimer > 1000) {
					axis.rotateZ(360448);
					game_kataTurnTimer = 0;
					axis.normalise();
				}
				if (game_controlScheme == 2) {
					if (game_tutorialMode && ((game_tutorialStage == 674) || (game_tutorialStage == 673))) {
						game_tutorialStageComplete = true;
					}
					// In control scheme 2 the key state is cleared so a held turn key fires only
					// once.
					game_keysDown = 0;
				}
			}
			game_kataTurnTimer += nDT;
			
			if (game_kataDashTimer > 0) {
				game_kataDashTimer += nDT;
				// Dash multiplier decays over the dash: timer 200 gives 5, 600 gives 3, 1000 gives
				// 1, and the dash ends once the timer passes 1000.
				game_kataDashSpeed = ((1200 - game_kataDashTimer) / 200);
				if (game_kataDashTimer > 1000) {
					game_kataDashSpeed = 1;
					game_kataDashTimer = 0;
					game_kataDashCounter = 0;
					game_kataDashTimeoutTimer = 0;
				}
			} else {
				game_kataDashSpeed = 1;
			}
			// Dash timeout only runs while strikes are at most 3; once puffed, no new dash can
			// start until the 10 second reset clears the strikes.
			if ((game_kataDashTimeoutTimer > 0) && (game_dashStrikes <= 3)) {
				game_kataDashTimeoutTimer += nDT;
				if (game_kataDashTimeoutTimer > 800) {	//timed out
					game_kataDashTimeoutTimer = 0;
				} else if (game_kataDashCounter > 2) {
					game_kataDashTimeoutTimer = 0;
					// A dash within 3000 of the previous one counts as a strike; the fourth such
					// strike puffs the prince and starts the puff HUD anim.
					if (game_Time < (game_lastDash + 3000)) {
						game_dashStrikes += 1;
						if (game_dashStrikes > 3) {
						// puff!
							game_animPrinceHUD.Start(1121, true, true);
							game_princePuffed = true;
						}
					}
					game_lastDash = game_Time;
					game_kataDashTimer = 1;
					game_kataDashSpeed = game_resized ? 2 : 4;
				}
			}
			// After 10000 with no dash the strikes and counter reset, and setting
			// game_animPrinceType to 666 forces the facing anim below to restart on this frame.
			if (game_Time > (game_lastDash + 10000)) {
				game_dashStrikes = 0;
				game_kataDashCounter = 0;
				game_lastDash = game_Time;
				game_animPrinceType = 666;
			}
			
			if (game_dashStrikes <= 3) {
				game_princePuffed = false;
			}
		}

		int newVel = game_nKadaVel + strafeVel;
		
		int zoomScale = 3;
		if ((game_currentLevel >= 26) && (game_currentLevel <= 29)) {
			zoomScale = 4;
		}
		// When resized, the speed cap is scaled down by the zoom, e.g. game_maxSpeed 3000 gives
		// 2000 at zoom 3 and 1500 at zoom 4.
		int maxSpeed = game_resized ? ((game_maxSpeed * 2) / zoomScale) : game_maxSpeed;
		if (newVel > maxSpeed)
			newVel = maxSpeed;
		else if (newVel < -maxSpeed)
			newVel = -maxSpeed;

		// Velocity is scaled from 8.8 fixed point by nDT and by the dash multiplier; e.g. newVel
		// 1024, nDT 50, dash speed 1 gives (4 * 50 * 1000 * 1) >> 8 = 781.
		newVel = (((newVel >> 8) * nDT * 1000) * game_kataDashSpeed) >> 8;
		
		if (newVel != 0) {
			displacement.normalise();
			// The multiplier is zero, so speedScale is always 0 here and the clamp below forces it
			// to 1; the division by it is then a no-op.
			int speedScale = ((game_kataScreenSize * 0) / game_kataInitSize);
			speedScale = (speedScale < 1) ? 1 : speedScale;
			game_worldVel.val[0] += (((displacement.val[1] * newVel) / speedScale) >> 8) >> 2;
			game_worldVel.val[1] += (((displacement.val[0] * -newVel) / speedScale) >> 8) >> 2;
			
			// Roll angle grows with travel and shrinks with katamari size; game_kataScreenSize
			// below 16 makes the divisor zero and throws.
			int rot = ((newVel << 8) / (game_kataScreenSize >> 4));
			Quat newRot = new Quat(m_g, displacement, rot);
			newRot.rotate(currRot);
			currRot.set(newRot);

			game_animPrince.Update(nDT, false);
			game_animPrinceHUD.Update(nDT, false);
		}

		// handle knockback objs?
		game_worldVel.val[0] += game_worldImpulse.val[0];
		game_worldVel.val[1] += game_worldImpulse.val[1];
		game_worldImpulse.val[0] = game_reduceVal(game_worldImpulse.val[0], nDT << 3);
		game_worldImpulse.val[1] = game_reduceVal(game_worldImpulse.val[1], nDT << 3);
		
		// World velocity is clamped to plus or minus 2100 on each axis, after impulse, so
		// knockback cannot exceed the cap either.
		if (game_worldVel.val[0] > 2100)
			game_worldVel.val[0] = 2100;
		if (game_worldVel.val[0] < -2100)
			game_worldVel.val[0] = -2100;
		if (game_worldVel.val[1] > 2100)
			game_worldVel.val[1] = 2100;
		if (game_worldVel.val[1] < -2100)
			game_worldVel.val[1] = -2100;
		
		//apply the velocities
		game_worldPos.val[0] += game_worldVel.val[0];
		game_worldPos.val[1] += game_worldVel.val[1];
		
		// see which direction the katamari is facing and thus which direction the prince should be facing
		Vec3 xaxis = new Vec3(m_g);
		xaxis.val[0] = 1;
		xaxis.val[1] = 0;
		xaxis.val[2] = 0;
		Vec3 yaxis = new Vec3(m_g);
		yaxis.val[0] = 0;
		yaxis.val[1] = 1;
		yaxis.val[2] = 0;
		// The names are crossed on purpose: dotX uses the y axis (sideways, picks the flip) and
		// dotY uses the x axis (forward, picks the facing anim).
		int dotX = axis.dot(yaxis);
		int dotY = axis.dot(xaxis);
		
		if (dotX < 0) {
			game_princeFlipped = true;
		} else {
			game_princeFlipped = false;
		}
		
		boolean small_prince = (game_princeSize == 1);
		// we might need to change direction!
		if (dotY > 192) {	// 256 == facing AWAY from camera
			// An anim restarts only when the type changes, so it is not reset every frame; the HUD
			// prince keeps the puff anim while puffed.
			if (game_animPrinceType != (small_prince ? 1355 : 1331)) {
				game_animPrinceType = (small_prince ? 1355 : 1331);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(1331, true, game_princeFlipped);	//face away HUD prince
				}
			}
		} else if (dotY > 64) {
			if (game_animPrinceType != (small_prince ? 1307 : 1283)) {
				game_animPrinceType = (small_prince ? 1307 : 1283);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(1283, true, game_princeFlipped);	//diag away HUD prince
				}
			}
		} else if (dotY > -64) {
			if (game_animPrinceType != (small_prince ? 1259 : 1235)) {
				game_animPrinceType = (small_prince ? 1259 : 1235);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(1235, true, game_princeFlipped);	//side HUD prince
				}
			}
		} else if (dotY > -192) {
			if (game_animPrinceType != (small_prince ? 1211 : 1187)) {
				game_animPrinceType = (small_prince ? 1211 : 1187);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(1187, true, game_princeFlipped);	//diag toward HUD prince
				}
			}
		} else {
			if (game_animPrinceType != (small_prince ? 1163 : 1139)) {
				game_animPrinceType = (small_prince ? 1163 : 1139);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(1139, true, game_princeFlipped);	//face toward HUD prince
				}
			}
		}
	}
	
	void DrawPrinceAndKatamari()
	{
		// In state 4 a negative game_rainbowInc hides the prince and katamari entirely.
		if (((game_state == 4)) && (game_rainbowInc < 0)) {
			return;
		}
		
		int px = (game_worldPos.val[0] >> 8) - (scroller_xMap >> 8);
		int py = (game_worldPos.val[1] >> 8) - (scroller_yMap >> 8);
		int shadowHeight = (game_kataScreenSize >> 8) >> 1;
		system_DrawEllipse(px, py + ((game_kataScreenSize >> 8)) - (shadowHeight >> 1), game_kataScreenSize >> 8, shadowHeight, 64, 64, 64);	//draw a shadow
		// Sideways offset is scaled by 1.5 so the prince sits visibly beside the ball; e.g. axis y
		// 256 and size 20 gives -30.
		int xOffset = -axis.val[1] * (game_kataScreenSize >> 8) * 3 >> 8 >> 1;
		int yOffset = (axis.val[0] * (game_kataScreenSize >> 8)) >> 8;
		int hKata = (game_kataScreenSize >> 8);
		// The prince is drawn before the katamari when behind it (yOffset at most 0) and after it
		// when in front, giving simple depth order.
		if ((yOffset <= 0) && (game_princeSize != 0)) {
			system_DrawEllipse(px + xOffset, py + yOffset + hKata, game_princeSize << 1, game_princeSize << 1, 64, 64, 64);	//draw shadow
			game_animPrince.Draw(px + xOffset, py + yOffset + hKata, game_princeFlipped);
		}
		DrawKatamari(px, py);
		if ((yOffset > 0) && (game_princeSize != 0)) {	//prince in front of katamari
			system_DrawEllipse(px + xOffset, py + yOffset + hKata, game_princeSize << 1, game_princeSize << 1, 64, 64, 64);	//draw shadow
			game_animPrince.Draw(px + xOffset, py + yOffset + hKata, game_princeFlipped);
		}
	}
	
	/**
	 * Stuck objects are expected in ascending z order; the ball body is drawn once, at the first
	 * object with z at least 0, so those behind it are covered.
	 */
	void DrawKatamari(int x, int y)
	{
		int lastZ = -1;
		int localSize = (game_kataScreenSize >> 8);
		for (int i = 0; i < this.nStuckObjs; i++) {
			if ((lastZ < 0) && (stuckObjs[i].worldPos.val[2] >= 0)) {
				system_DrawCircle(x, y, localSize, game_kataColour_R, game_kataColour_G, game_kataColour_B);
			}

			int axisX = (stuckObjs[i].worldPos.val[0] >> 8) +  x;
			int axisY = (stuckObjs[i].worldPos.val[1] >> 8) +  y;
			
			// Height lifts the object on screen by half its z, giving a simple tilted view.
			axisY -= stuckObjs[i].worldPos.val[2] >> 1 >> 8;
			
			int nipple1size = game_resized ? 4 : 8;
			int nipple2size = game_resized ? 2 : 4;
			
			// Image ids 666 and 1337 are plain dots in the dark and light level colours; any other
			// id indexes game_pPickupTypes for its graphic.
			if (stuckObjs[i].img == 666) {
				system_DrawCircle(axisX, axisY, nipple1size, game_playAddOn ? game_addonColours[3] : variables.game_kataColours[game_currentLevel][3], game_playAddOn ? game_addonColours[4] : variables.game_kataColours[game_currentLevel][4], game_playAddOn ? game_addonColours[5] : variables.game_kataColours[game_currentLevel][5]);
			} else if (stuckObjs[i].img == 1337) {
				system_DrawCircle(axisX, axisY, nipple2size, game_playAddOn ? game_addonColours[6] : variables.game_kataColours[game_currentLevel][6], game_playAddOn ? game_addonColours[7] : variables.game_kataColours[game_currentLevel][7], game_playAddOn ? game_addonColours[8] : variables.game_kataColours[game_currentLevel][8]);
			}
			
			if ((stuckObjs[i].img != 666) && (stuckObjs[i].img != 1337)) {
				int img = game_pPickupTypes[stuckObjs[i].img][1];			//gfxImg
				game_drawPickupImgCentered(img, axisX, axisY);
			}
			lastZ = stuckObjs[i].worldPos.val[2];
		}
		// draw inner circle here if no stuck object was drawn in front of it (z-value in this instance is just a drawing index)
		if (lastZ < 0) {
			system_DrawCircle(x, y, localSize, game_kataColour_R, game_kataColour_G, game_kataColour_B);
		}
		
		// draw arrow indicating current heading
		if (game_drawDirArrow && game_state == 1) {
			int triWidth = 9;
			
			int forwardX = (axis.val[1] * triWidth) >> 8;
			int forwardY = (-axis.val[0] * triWidth) >> 8;
			int rightX = (axis.val[0] * triWidth) >> 8;
			int rightY = (axis.val[1] * triWidth) >> 8;
			
			// The arrow sits 1.5 ball radii out along the heading, with a 9 pixel half-width.
			int offsetX = x + (((axis.val[1] * (localSize + (localSize >> 1))) >> 8));
			int offsetY = y + ((-axis.val[0] * (localSize + (localSize >> 1))) >> 8);
			
			int x0 = offsetX + rightX;
			int y0 = offsetY + rightY;
			int x1 = offsetX + forwardX;
			int y1 = offsetY + forwardY;
			int x2 = offsetX + -rightX;
			int y2 = offsetY + -rightY;
			
			int darkR = game_playAddOn ? game_addonColours[3] : variables.game_kataColours[game_currentLevel][3];	
			int darkG = game_playAddOn ? game_addonColours[4] : variables.game_kataColours[game_currentLevel][4];
			int darkB = game_playAddOn ? game_addonColours[5] : variables.game_kataColours[game_currentLevel][5];
			
			int lightR = game_playAddOn ? game_addonColours[6] : variables.game_kataColours[game_currentLevel][6];
			int lightG = game_playAddOn ? game_addonColours[7] : variables.game_kataColours[game_currentLevel][7];
			int lightB = game_playAddOn ? game_addonColours[8] : variables.game_kataColours[game_currentLevel][8];
			
			// The clip is reset to the full canvas so the arrow is not cut by an earlier clip.
			m_CurrentGraphics.setClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
			m_CurrentGraphics.setColor(lightR, lightG, lightB);
			m_CurrentGraphics.fillTriangle(x0, y0, x1, y1, x2, y2);
			
			// The second, dark triangle is drawn 3 pixels higher over the light one, so the light
			// one shows as its lower edge.
			y0 -= 3;
			y1 -= 3;
			y2 -= 3;
			
			m_CurrentGraphics.setColor(darkR, darkG, darkB);
			m_CurrentGraphics.fillTriangle(x0, y0, x1, y1, x2, y2);
		}
	}
	
	/**
	 * Corner images are assumed 8 by 8; the two rects fill the cross between them, so width and
	 * height must be at least 16.
	 */
	void DrawRoundedBox(int x, int y, int width, int height)
	{
		//corners
		asset_DrawImage(510, x, y);									// TOP_LEFT
		asset_DrawImage(506, x + width - 8, y);						// TOP_RIGHT
		asset_DrawImage(514, x + width - 8, y + height - 8);		// BOTTOM_RIGHT
		asset_DrawImage(518, x, y + height - 8);					// BOTTOM_LEFT
		//fill region
		system_FillRect(x + 8, y, width - 16, height, 0x1C264C);
		system_FillRect(x, y + 8, width, height - 16, 0x1C264C);
	}

}
