import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas
	implements Runnable,
	CommandListener,
	KeyListener
{
	int scene_timer;

	public static TheGame	m_g;

	final Variables variables = new Variables();

	//Game globals
	int game_prevState;
	int game_Time;
	long game_TimeUpdate;
	int game_frameCount;
	CapturedPoint stuckObjs[] = new CapturedPoint[75];

	//Objects
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel = new Vec3();

	//Camera
	Vec3	axis = new Vec3();
	Quat	currRot = new Quat();
	Vec3	displacement = new Vec3();

 	int 	game_kataSize;
	int		game_kataLastSize;
	int 	game_kataScreenSize;
	int		game_kataInitSize;
	int		game_kataJumpState;
	int		game_kataTurnTimer;
	int		game_kataDashCounter;
	int		game_kataDashSpeed;
	int		game_nKadaVel;

	int		nStuckObjs;

	int		game_kataColour_R;
	int		game_kataColour_G;
	int		game_kataColour_B;

	int     game_mode;
	boolean	game_bVictory;
	boolean game_resized;
	int		game_keysDown;

	int		game_lastPickupTime;
	int		game_lastPickupImg;

	int		game_currentLevel;
	boolean		game_overlayRender;
	int		game_overlayStage;

	Anim game_animPrince;
	Anim game_animPrinceHUD;
	int game_animPrinceType;
	boolean   game_princeFlipped;
	boolean game_over;

	int	 	game_lastDash;
	int 	game_dashStrikes;
	boolean game_bResortObjs;
	boolean game_playAddOn;
	int		game_tutorialLastStageTime;
	boolean	game_tutorialContinue;
	boolean game_kingSpeech;
	boolean game_princeCollided;
	int		game_kingSpeechSkipContinueTimer;
	boolean game_briefObjectives;
	
	int game_waitKeyTimer;
	boolean game_waitKeyTriggered;
	int game_waitKeyCode;

	boolean game_kingInterrupted;

	char[] game_pairs; //one entry for each of the 256 character codes
	int   	game_nCutscene; 
	boolean	game_difficultyHard;
	int		game_numObjects;
	
	boolean game_newBestScore;
	boolean game_newBestTime;
	boolean game_newBestNumObjects;
	boolean	game_tutorialSkipVibration;

	int		game_maxSpeed;
	int		game_maxTurnrate;

	int		game_biggestCowBearId;
	
	int		game_sirenTimer;

	int		game_addonTweakables[];
	short	game_addonColours[];

	int		game_nGridSizeX;

	boolean LineIntersectLine(final Vec3 v1, final Vec3 v2, final Vec3 v3, final Vec3 v4) { 
		int denominator = ((v4.val[1] - v3.val[1]) * (v2.val[0] - v1.val[0])) - ((v4.val[0] - v3.val[0]) * (v2.val[1] - v1.val[1]));
		// The cross product is shifted down by 8 so that dividing the numerators by it leaves ua
		// and ub scaled so that 256 means 1.0. For example, a crossing halfway along a segment
		// gives 128.
		denominator >>= 8;
	
		int ua = ((v4.val[0] - v3.val[0]) * (v1.val[1] - v3.val[1])) - ((v4.val[1] - v3.val[1]) * (v1.val[0] - v3.val[0]));
		int ub = ((v2.val[0] - v1.val[0]) * (v1.val[1] - v3.val[1])) - ((v2.val[1] - v1.val[1]) * (v1.val[0] - v3.val[0]));
	
		// Lines are parallel
		if (denominator == 0)
			return false;
	
		ua /= denominator;
		ub /= denominator;
	
		// is the intersection along the segments
		return ua >= 0 && ua <= 256 && ub >= 0 && ub <= 256;
	}

	boolean LineIntersectsRect(final Vec3 v1, final Vec3 v2, final Vec3 vTL, final Vec3 vBR) {
		// detect if either end of the line lies inside the rect
		// point 1 in rect
		if (v1.val[0] > vTL.val[0] && v1.val[0] < vBR.val[0] && v1.val[1] > vTL.val[1] && v1.val[1] < vBR.val[1])
			return true;

		// point 2 in rect
		if (v2.val[0] > vTL.val[0] && v2.val[0] < vBR.val[0] && v2.val[1] > vTL.val[1] && v2.val[1] < vBR.val[1])
			return true;
	
		// generate remaining two corners of the rect
		Vec3 vBL = new Vec3(m_g);
		Vec3 vTR = new Vec3(m_g);
		vBL.val[0] = vTL.val[0];
		// The missing corners use game_nGridSizeX for both width and height, so the rectangle is
		// treated as a square grid cell anchored at vTL.
		vBL.val[1] = vTL.val[1]+game_nGridSizeX;

		vTR.val[0] = vTL.val[0]+game_nGridSizeX;
		vTR.val[1] = vTL.val[1];

		// now test for lines x-ing all four sides of the rect
		if (LineIntersectLine(v1, v2, vTL, vBL))
			return true;
	
		if (LineIntersectLine(v1, v2, vBL, vBR))
			return true;
	
		if (LineIntersectLine(v1, v2, vTL, vTR))
			return true;
	
		if (LineIntersectLine(v1, v2, vTR, vBR))
			return true;

		return false;
	}

	void game_InitStatePlay( ) throws Exception
	{

		//Initialise play state
		if (game_playAddOn) game_InitLevel(0);

		game_keysDown = 0;
		game_frameCount = 0;
		// This uses the old game_Time before it is reset to 0 below.
		game_TimeUpdate = game_Time-1000;
		game_clearPopupText();
		game_waitKeyTimer = 0;

		game_tutorialLastStageTime = 0;

		game_Time = 0;
		scene_timer = 0;

		game_over = false;

		game_briefObjectives = false;

		//Camera
		axis.val[0] = 256;
		axis.val[1] = 0;
		axis.val[2] = 0;
		axis.normalise();

		game_sirenTimer = 0;

		displacement.m_g = this;

		game_animPrinceType = 1139;
		game_princeFlipped = false;
		game_resized = false;

		// Kata
		game_nKadaVel = 0;

		game_kataTurnTimer = 0;
		game_kataDashCounter = 0;
		game_kataDashSpeed = 1;
		game_lastDash = 0;
		game_dashStrikes = 0;
		game_bResortObjs = true;

		game_numObjects = 0;
		
		game_newBestScore = false;
		game_newBestTime = false;
		game_newBestNumObjects = false;

		game_lastPickupTime = -48000;
		game_lastPickupImg = 0;

		nStuckObjs = 0;
		// A zero initial size falls back to 240<<4 = 3840. Any other value carries over between
		// plays, and the last size starts equal to it.
		game_kataInitSize = game_kataLastSize = game_kataInitSize==0?(240<<4):game_kataInitSize;
		game_kataScreenSize = game_playAddOn?game_addonTweakables[3]:variables.game_levelTweakables[game_currentLevel][3];

		game_kataSize = game_kataInitSize;
		game_kataJumpState = 0;
		game_bVictory = false;

		game_overlayRender	= false;
		game_overlayStage		= 0;

		game_worldImpulse.val[0] = game_worldImpulse.val[1] = game_worldImpulse.val[2] = 0;
		game_worldVel.val[0] = game_worldVel.val[1] = game_worldVel.val[2] = 0;

		for (int i=0; i<75; ++i)
		{
			stuckObjs[i].active = false;
			stuckObjs[i].img = 0;
		}

		game_kataColour_R = game_playAddOn?game_addonColours[0]:variables.game_kataColours[game_currentLevel][0];
		game_kataColour_G = game_playAddOn?game_addonColours[1]:variables.game_kataColours[game_currentLevel][1];
		game_kataColour_B = game_playAddOn?game_addonColours[2]:variables.game_kataColours[game_currentLevel][2];

		currRot.val[0] = currRot.val[1] = currRot.val[2] = 0;
		currRot.val[3] = 1;

		// This divides by game_kataScreenSize>>4, so the screen size tweakable must be at least
		// 16. For example, a value of 64 gives 256/4 = 64.
		int rot = (256 / (game_kataScreenSize>>4));

		Quat newRot = new Quat( m_g, displacement, rot );
		newRot.rotate( currRot );
		currRot.set(newRot);

		game_animPrince.Start(1259, true, true);
		game_animPrinceHUD.Start(1235, true, true);
		game_kingSpeech	= false;
		game_kingSpeechSkipContinueTimer = 0;
		game_kingInterrupted	= false;
		game_princeCollided = false;

		game_tutorialContinue = false;

		game_waitKeyTriggered = false;
		game_waitKeyCode = -1;

		// the 12 objects added below are not counted
		game_numObjects -= 12;

		Vec3 t1 = new Vec3(m_g);
		
		t1.val[0] = 0;
		t1.val[1] = game_kataScreenSize;
		t1.val[2] = 0;

		// Objects 666 and 1337 are placed in pairs at plus and minus game_kataScreenSize on each
		// of the three axes. t1 is reused between calls, so the order of the sign flips and resets
		// matters.
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		t1.val[1] *= -1;
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		t1.val[0] = game_kataScreenSize;
		t1.val[1] = 0;
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		t1.val[0] *= -1;
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		t1.val[0] = 0;
		t1.val[2] = game_kataScreenSize;
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		t1.val[2] *= -1;
		game_AddObj(t1,666,0,0);
		game_AddObj(t1,1337,0,0);

		// This undoes the 12 * 5 = 60 size added by the 12 calls above, because size 0 gives zero
		// growth.
		game_kataSize -= 60;

		if (game_mode == 2) {
			// clear out the pairs array
			game_pairs = new char[256];
			for (int i = 0; i < 256; i++)
				game_pairs[i] = 0x00;
		}

		// cutscene initialisations
		game_nCutscene = 0;
		
		game_tutorialSkipVibration	= false;
		
		game_biggestCowBearId = -1;
		
		if (game_difficultyHard)
		{
			game_maxSpeed = 5000;
			game_maxTurnrate = 43;
		}
		else
		{
			game_maxSpeed = 4000;
			game_maxTurnrate = 35;
		}

		game_prevState = 1;

		// One step of 1000/60 = 16 ms runs at once, so the first frame is drawn from an updated
		// state.
		game_UpdatePlay((1000/60));


	}

	void game_AddObj(Vec3 vPoint, int img, int size, int flags )
	{
		// Any stuck object whose ball position magnitude is below half the current screen size is
		// replaced first.
		int minSize = game_kataScreenSize * 50/100;
		int minMag = 0x0fffffff;
		int minObj = 0;
		int nObj;
		int tmpMag = 0x0fffffff;

		game_numObjects++;

		for (nObj=0; nObj<nStuckObjs; ++nObj)
		{
			//Get smallest mag, or 1st overlapping object
			tmpMag = stuckObjs[nObj].ballPos.mag();
			if (tmpMag < minSize)
			{
				minObj = nObj;
				break;
			}

			if (tmpMag < minMag)
			{
				minMag  = tmpMag;
				minObj = nObj;
			}
		}

		// If there is no free slot, reuse the smallest one
		if (nObj == 74)
		{
			nObj = minObj;
		}

		// Transform position in world space to local space
		int mat[] = new int[16];
		Quat tmp = new Quat();
		tmp.set(currRot);
		tmp.inverse();
		tmp.getMatrix(mat);
		vPoint.transform3(mat);

		stuckObjs[nObj].active = true;
		stuckObjs[nObj].img = img;
		stuckObjs[nObj].ballPos.set(vPoint);
		
		// Growth scales the size (in sixteenths) by tweakable 8, divided by 5. The size is also
		// raised by a fixed 5 per object.
		int growth = ((size>>4) * (game_playAddOn?game_addonTweakables[8]:variables.game_levelTweakables[game_currentLevel][8]))/5; // increase kaja size
		game_kataSize += 5+growth;		
		if (game_resized)
		{
			// After a resize, levels 26 to 29 grow the screen size by half of tweakable 4, and
			// other levels by two thirds of it.
			if (game_currentLevel >=26 && game_currentLevel <= 29)
			game_kataScreenSize += (((game_playAddOn?game_addonTweakables[4]:variables.game_levelTweakables[game_currentLevel][4]) >> 1)); // increase kaja size
			else
				game_kataScreenSize += ((((game_playAddOn?game_addonTweakables[4]:variables.game_levelTweakables[game_currentLevel][4]) << 1) / 3));
		}
		else
		{
			game_kataScreenSize += (game_playAddOn?game_addonTweakables[4]:variables.game_levelTweakables[game_currentLevel][4]); // increase kaja size
		}

		// The count grows only when the object went into the next unused slot. It is capped at 74,
		// so index 74 of the 75-entry array is never counted as used.
		if ((nObj == nStuckObjs) && (nStuckObjs < 74))
		{
			nStuckObjs++;
		}

		game_bResortObjs = true;


	}

	// rotates vCross by 90 degrees in place, then tests which side of it vDir lies on
	boolean CalculateTurnDir( Vec3 vDir, Vec3 vCross )
	{
		int temp	= vCross.val[0];
			vCross.val[0]	= -vCross.val[1];
			vCross.val[1]	= temp;

		// A dot product of exactly zero, meaning vDir is parallel to vCross before rotation,
		// counts as counter clockwise.
		if (vDir.dot(vCross)>0)
			return false;	// clockwise
		else
			return true;	// counter clockwise
	}
}
