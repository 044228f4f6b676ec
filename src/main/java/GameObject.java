// Gameplay Classes.
class GameObject {
	TheGame m_g;
	final Variables variables = new Variables();

	public void SetGlobal(TheGame pGlobal)
	{
		m_g=pGlobal;
	}

	// vars
	byte			m_type;					// type of world object
	byte			m_id;
	boolean			m_active;				// is this object active
	int				m_x, m_y;				// position in world units (8.8 fixed point)
	int				m_sortY;
	int				m_dx, m_dy;				// delta x,y position in world units
	int				m_size;
	int				m_animFrame;			// current animation frame
	short			m_cxBoundingBox, m_cyBoundingBox;
	short			m_spawnpt;				// the entity that this object was generated from
	int				m_pathStartIndex, m_pathCurrentIndex, m_pathEndIndex;
	boolean			m_pathLoopToStart;
	boolean			m_pathLoopingForward;
	int				m_wobbleTimer, m_lastWobble;	// wobble timer
	boolean			m_bAnimating;			// is object animating

	void SetBoundingBox(int cx, int cy) {
		m_cxBoundingBox = (short)cx;
		m_cyBoundingBox = (short)cy;
	}

	// interface
	void Construct() {
		m_type = 0;
		m_active = false;
		m_wobbleTimer = 0;
	}

	void Init(int type, int id, int amt, int x, int y) {
		int imgID;
		int cx;
		int cy;
		m_type = (byte)type;
		m_id = (byte)id;
		m_x = x << 8;
		m_y = y << 8;
		m_active = true;
		m_pathEndIndex = -1;
		m_pathCurrentIndex = -1;
		m_pathStartIndex = -1;
		imgID = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FRAME1];

		cx = m_g.game_pPickupImageSize[imgID][0];
		cy = m_g.game_pPickupImageSize[imgID][1];

		// Size in 8.8 is the average of width and height, halved. For example, cx=16 and cy=16
		// gives 32<<8>>2 = 2048, which is 8.0.
		m_size = (((cx + cy) << 8) >> 2);
		// Position is given at the base; shift y up by half the image height so m_y is the centre.
		m_y -= ((cy << 8) >> 1);
		m_sortY = m_y;
		// Flag 0x80 negates the sort key, which changes where this object falls in the draw
		// ordering.
		if ((m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FLAGS] & Device.PICKUP_FLAG_BACKOBJ) != 0)
		{
			m_sortY = -m_sortY;
		}

		m_spawnpt = -1;
		m_animFrame = 0;

		SetBoundingBox(cx, cy);

		m_g.game_bResortObjs = true;

		m_bAnimating = true;
	}

	void Draw() {
		int imgID;
		int x = (m_x >> 8) - (m_g.scroller_xMap >> 8);
		int y = (m_y >> 8) - (m_g.scroller_yMap >> 8);
		// Wobble only shifts x every time the timer has dropped more than 200 below the last
		// shift, alternating direction on the timer's parity. The amplitude shrinks as the timer
		// runs down.
		if (m_wobbleTimer > 0 && (m_wobbleTimer < (m_lastWobble - 200))) {
			int wobbleAmount = m_lastWobble/500;
			if ((m_wobbleTimer % 2) == 0)
				x -= wobbleAmount;
			else
				x += wobbleAmount;
			m_lastWobble = m_wobbleTimer;
		}
		
		imgID = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FRAME1 + m_animFrame];
		if ( m_dx < 0 )
		{
			// objects listed for the current map are drawn flipped when moving left
			boolean bFlipped = false;
			for ( int i=0; i<variables.flippedLen*2; i+=2 )
			{
				if ( m_g.currMapID == variables.movingObjects[ i ] &&
					 m_type == variables.movingObjects[ i + 1 ] )
				{
					bFlipped = true;				
					m_g.game_drawPickupImgRotated(imgID, x, y, 2);
					break;
				}
			}
			if ( !bFlipped )
				m_g.game_drawPickupImgCentered(imgID, x, y);
		}
		else
		{
			m_g.game_drawPickupImgCentered(imgID, x, y);
		}
	}

	void Update(int nDT) throws Exception {
		int img;
		int flags;
		img = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FRAME1];

		// make sure we're on screen
		if (m_g.game_CheckOnScreen(img, m_x, m_y) == false) {
			// Off-screen objects are despawned. m_spawnpt must index a valid entity here, though
			// Init sets it to -1.
			int entityTag = m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_TAG];
			m_g.game_DespawnEntity(this, entityTag != 0);
			return;
		}

		if (m_bAnimating) {
			// update animation frame
			m_animFrame++;
			// Up to four animation frames; a negative image id ends the sequence early.
			if (m_animFrame >= Device.MAX_PICKUP_FRAMES || m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FRAME1 + m_animFrame] < 0) {
				m_animFrame = 0;
			}
		}

		// get pickup flags
		flags = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FLAGS];

		// update behaviour
		if ((flags & Device.PICKUP_FLAG_CHASE) != 0)
			chase_Update(nDT);
		else
			pickup_Update(nDT);
	}

	void chase_Update(int nDT) throws Exception {
		int home_x;
		int home_y;
		// object is following the player
		int mag;
		int img;
		int r = 96 << 8;

		m_bAnimating = false;

		home_x = m_g.game_map_vertices[m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_VERTEX]][Device.INDEX_VERTEX_X] << 8;
		home_y = m_g.game_map_vertices[m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_VERTEX]][Device.INDEX_VERTEX_Y] << 8;
		Vec3 diff = new Vec3( m_g );
		
		diff.val[0] = home_x;
		diff.val[1] = home_y;
		// Fixed depth of -1.0 for the object before subtracting the player's position.
		diff.val[2] = -(1 << 8);
		diff.val[0] -= m_g.game_worldPos.val[0];
		diff.val[1] -= m_g.game_worldPos.val[1];
		diff.val[2] -= m_g.game_worldPos.val[2];

		// Only chase while the player is within 96 units of the spawn point on every axis;
		// otherwise the object drifts home.
		if (Math.abs(diff.val[0]) < r && Math.abs(diff.val[1]) < r && Math.abs(diff.val[2]) < r) {
			// player is near the spawnpoint: measure from the object itself
			diff.val[0] = m_x;
			diff.val[1] = m_y;
			diff.val[2] = -(1<<8);
			diff.val[0] -= m_g.game_worldPos.val[0];
			diff.val[1] -= m_g.game_worldPos.val[1];
			diff.val[2] -= m_g.game_worldPos.val[2];
			mag = diff.mag();
			if (mag < (m_g.game_kataScreenSize + (m_size >> 1))) {
				// do the same instant pickup scaled by object size
				if (m_size < (m_g.game_kataScreenSize >> 1)) {
					img = (m_type - 1);

					// grab it
					m_g.game_AddObj(diff, img, m_size, 0);
					m_g.game_lastPickupTime = m_g.game_Time;
					m_g.game_lastPickupImg = img;

					// release it from the entity
					m_active = false;

				} else {
					// larger than our ball! apply impulsed instead
					diff.normalise();
					m_g.game_worldImpulse.val[0] -= ((diff.val[0] * (m_g.game_kataScreenSize >> 8)) >> 1);
					m_g.game_worldImpulse.val[1] -= ((diff.val[1] * (m_g.game_kataScreenSize >> 8)) >> 1);
				}
			} else {
				if (m_size > (m_g.game_kataScreenSize >> 1)) {
					// move the object slowly toward the player
					diff.normalise();
					// Move toward the player: the normalised diff points from player to object, so
					// subtracting steps closer; the speed scales with nDT and with 5/128 of each
					// unit component.
					m_x -= (5 * ((nDT * (diff.val[0] >> 2)))) >> 5;
					m_y -= (5 * ((nDT * (diff.val[1] >> 2)))) >> 5;
					m_bAnimating = true;
				}
			}
		} else {
			// otherwise: object will just return to its spawnpoint
			Vec3 vecHome = new Vec3( m_g );
			vecHome.val[0] = home_x - m_x;
			vecHome.val[1] = home_y - m_y;
			// It moves while either axis is more than one world unit off home.
			if (Math.abs(vecHome.val[0]) > (1 << 8) || Math.abs(vecHome.val[1]) > (1 << 8)) {
				int length;
				// Approximate length of vecHome as the larger plus half the smaller; the larger axis
				// is over one unit, so it is at least one after the shift.
				int ax = Math.abs(vecHome.val[0]), ay = Math.abs(vecHome.val[1]);
				if (ax > ay)
					length = ax + (ay >> 1);
				else
					length = ay + (ax >> 1);
				length = length >> 8;
				// Unit direction in 8.8 times nDT, stepped at the path code's speed
				m_x += (((vecHome.val[0] / length) * nDT) >> 5);
				m_y += (((vecHome.val[1] / length) * nDT) >> 5);
				m_bAnimating = true;
			}
		}
	}

	void pickup_Update(int nDT) throws Exception {
		int entityTag;
		m_wobbleTimer -= nDT;
		
		Vec3 diff = new Vec3( m_g );
		diff.val[0] = (m_x );
		diff.val[1] = (m_y );
		diff.val[2] = -(1<<8);
		diff.val[0] -= m_g.game_worldPos.val[0];
		diff.val[1] -= m_g.game_worldPos.val[1];
		diff.val[2] -= m_g.game_worldPos.val[2];

		// grab it?
		int r = m_g.game_kataScreenSize + (m_size >> 1);
		// Cheap box test on each axis before the costlier magnitude.
		if (Math.abs(diff.val[0]) < r && Math.abs(diff.val[1]) < r && Math.abs(diff.val[2]) < r) {
			int mag = diff.mag();
			if (mag < r) {
				int img;
				boolean pickup = true;
				int f = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FLAGS];

				if (m_g.game_mode == Device.GAME_MODE_DONT_TOUCH && (f & Device.PICKUP_FLAG_NOTOUCH) != 0)
				{
					// In mode 4, touching a flag-0x40 object sets the score to -1 whatever happens
					// next.
					m_g.game_score = -1;
				}
				
				// instant grab if ball is twice as big as object!
				int kataSize = m_g.game_kataScreenSize >> 1;
				// On level 30 the grab threshold is doubled to the full ball size.
				if ( m_g.game_currentLevel == 30 )
				{
					kataSize *= 2;
				}

				if (m_size < kataSize) {
					// different scoring systems depending on mode
					if (m_g.game_mode == Device.GAME_MODE_OBJECT) {
						int goalObj = Device.PICKUP_FLAG_GOALOBJ;
						goalObj |= variables.game_levelData[m_g.game_currentLevel][Device.INDEX_LEVEL_PICKUPFLAGS];

						if (m_g.game_currentLevel == 15) {
							// goal flags without the 0x200 bit
							if ((f & goalObj) == (goalObj & ~Device.PICKUP_FLAG_GOALSPECIAL))
								m_g.game_score++;
						}
						// the score keeps the flags of the collected goal objects,
						// the size is held in the bits from 10 up
						else if ((goalObj & Device.PICKUP_FLAG_GOALSPECIAL) != 0) {
							if ((f & Device.PICKUP_FLAG_GOALSPECIAL) != 0) {
								int objSize = (f >> Device.PICKUP_FLAG_ID_SHIFT);
								int lastObjSize = (m_g.game_score >> Device.PICKUP_FLAG_ID_SHIFT);
								// Bits 10 and up hold the size; a bigger one records this type as
								// the biggest. ORing the flags into score keeps the largest size
								// bits only when sizes nest as bit patterns.
								if (Math.abs(objSize) > Math.abs(lastObjSize))
									m_g.game_biggestCowBearId = m_type - 1;

								m_g.game_score |= f;
							}
						}
						else if ((f & goalObj) == goalObj)
							m_g.game_score++;
					} else if (m_g.game_mode == Device.GAME_MODE_CHECKPOINTS ) {
						// checkpoints must be collected in order
						if ((f & Device.PICKUP_FLAG_CHECKPOINT) != 0 )
						{
							// The score holds the next expected checkpoint id in bits 10 and up,
							// and doubling it advances to the next one. A checkpoint taken out of
							// order pushes the ball away and is not picked up.
							if (m_g.game_score == (f >> Device.PICKUP_FLAG_ID_SHIFT))
								m_g.game_score <<= 1;
								else
								{
									diff.normalise();
									m_g.game_worldImpulse.val[0] -= diff.val[0] * (m_g.game_kataScreenSize >> 8>>2);
									m_g.game_worldImpulse.val[1] -= diff.val[1] * (m_g.game_kataScreenSize >> 8>>2);
									pickup = false;
								}
							}
					} else if (m_g.game_mode == Device.GAME_MODE_OBJECT_PAIRS ) {
						entityTag = m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_TAG];
						if (entityTag > 0) {
							// Tagged objects are counted per tag, and every pickup after the first
							// of a tag scores.
							m_g.game_pairs[entityTag]++;
							if (m_g.game_pairs[entityTag] > 1)
								m_g.game_score++;
						}
					}

					// do we really want to pickup?
					if (pickup) {
						img = (m_type - 1);

						// grab it
						m_g.game_AddObj(diff, img, m_size, f);

						// check if we opened the crate
						if ((f & Device.PICKUP_FLAG_COUSIN) != 0) {
							int cousin = variables.game_levelData[m_g.game_currentLevel][Device.INDEX_LEVEL_REWARDS];
							
							m_g.game_rewards |= cousin;
							
							m_g.reward_order = cousin;
							int text = 203;
							// Reward 1 and reward 4 get their own speech lines; any other value
							// uses the default.
							switch (cousin)
							{
							case Device.GAME_REWARD_COUSIN_MARNY:
								text = 201;
								break;
							case Device.GAME_REWARD_COUSIN_DIPP:
								text = 202;
								break;
							}
							
							m_g.TriggerKingSpeech(m_g.m_gameText.m_Text[text], 5, m_g.system_nCanvasHeight >> 1, m_g.system_nCanvasWidth - 10);
							m_g.game_timedPause = 1000;

						}
						else if ( ( f & Device.PICKUP_FLAG_PRESANT ) != 0 )
						{
							if ( ( f & Device.PICKUP_FLAG_GOALSPECIAL ) != 0 )
							{
								// A collectible that also has 0x200 unlocks the cutscene bits
								// instead of the level reward.
								m_g.game_unlockedCutscenes |= 0xF0000000;
								m_g.TriggerKingSpeech( m_g.m_gameText.m_Text[ 204 ], 5, m_g.system_nCanvasHeight >> 1, m_g.system_nCanvasWidth - 10 );
							}
							else
							{
								m_g.game_rewards |= variables.game_levelData[m_g.game_currentLevel][Device.INDEX_LEVEL_REWARDS];
								m_g.TriggerKingSpeech( m_g.m_gameText.m_Text[ 200 ], 5, m_g.system_nCanvasHeight >> 1, m_g.system_nCanvasWidth - 10 );								
							}
							m_g.game_timedPause = 1000;
						}

						m_g.game_lastPickupTime = m_g.game_Time;
						m_g.game_lastPickupImg = img;

						// release it from the entity
						m_active = false;
					}
				} else {
					boolean bRollover = (f & Device.PICKUP_FLAG_ROLLOVER) != 0;
				if ( !bRollover )
				{
					{
						// larger than our ball! apply force instead
						diff.normalise();

							if (m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_TAG] == 0 )
							{
						m_g.game_worldImpulse.val[0] -= diff.val[0] * (m_g.game_kataScreenSize >> 8>>2);
						m_g.game_worldImpulse.val[1] -= diff.val[1] * (m_g.game_kataScreenSize >> 8>>2);
							}
							else
							{
								m_g.game_worldImpulse.val[0] -= diff.val[0] * (m_g.game_kataScreenSize >> 8>>2);
						m_g.game_worldImpulse.val[1] -= diff.val[1] * (m_g.game_kataScreenSize >> 8>>2);
							}

						m_g.system_StartVibrate(50);
					}
				}

				// set object to wobble
				if (m_size < (3 * (m_g.game_kataScreenSize >> 2))) {
					// 1500 of wobble; m_lastWobble starts 200 above it so the first shift happens
					// once the timer drops below 1300.
					m_wobbleTimer = (10 * 100) + (5 * 100);
					m_lastWobble = m_wobbleTimer + 200;
				}
				}
			}
		}

		// follow the path lines of the entity
		entityTag = m_g.game_map_entities[m_spawnpt][Device.INDEX_ENTITY_TAG];
		if (entityTag != 0 && m_g.game_mode != Device.GAME_MODE_OBJECT_PAIRS ) {
			int p2x, p2y, p1x, p1y, pathx, pathy, dx, dy, length;
			int nextVert;
			// Running past the last segment either wraps to the start or reverses. Running before
			// the first segment always turns forward again, so non-looping paths ping-pong.
			if (m_pathCurrentIndex > m_pathEndIndex) {
				if (m_pathLoopToStart) {
					m_pathCurrentIndex = m_pathStartIndex;
				} else {
					m_pathLoopingForward = false;
					m_pathCurrentIndex = m_pathEndIndex;
				}
			}
			if (m_pathCurrentIndex < m_pathStartIndex) {
				m_pathLoopingForward = true;
				m_pathCurrentIndex = m_pathStartIndex;
			}

			p1x = m_x >> 8;
			p1y = m_y >> 8;

			if (m_pathLoopingForward) {
				// Forward travel heads for a segment's second vertex, backward travel for its
				// first.
				nextVert = m_g.game_map_lines[m_pathCurrentIndex][Device.INDEX_LINE_VERTEXB];
			} else {
				nextVert = m_g.game_map_lines[m_pathCurrentIndex][Device.INDEX_LINE_VERTEXA];
			}

			p2x = m_g.game_map_vertices[nextVert][Device.INDEX_VERTEX_X];
			p2y = m_g.game_map_vertices[nextVert][Device.INDEX_VERTEX_Y];
			pathx = p2x - p1x;
			pathy = p2y - p1y;
			// Cheap distance estimate: larger axis plus half the smaller. For example, pathx=10
			// and pathy=4 gives 12 against a true length of about 10.8.
			if (Math.abs(pathx) > Math.abs(pathy))
                length = (pathx + (pathy >> 1));
			else
				length =(pathy + (pathx >> 1));
			
			length = Math.abs(length);
			// Within one pixel of the target vertex, snap onto it and move to the next line
			// segment this frame, rather than stepping.
			if (length <= 1) {
				// align to ends
				m_x = (p2x << 8);
				m_y = (p2y << 8);

				// next segment
				if (m_pathLoopingForward) {
					m_pathCurrentIndex++;
				} else {
					m_pathCurrentIndex--;
				}
				return;
			}
			
			int speedShift = 5; 
			// slower movement when resized
			if ( m_g.game_resized ) speedShift += 2;
			
			int f = m_g.game_pPickupTypes[m_type - 1][Device.PICKUPTYPE_INDEX_FLAGS];
			if ( m_g.game_mode == Device.GAME_MODE_DONT_TOUCH &&
				 ( f & Device.PICKUP_FLAG_NOTOUCH ) != 0 )
			{
				speedShift++;
			}
			
			// Keeps the shift positive; with the values set above it is always at least 5.
			if ( speedShift < 1 ) {
				speedShift = 1;
			}

			// Unit direction in 8.8 times nDT; the shift below turns it into the per-frame step.
			// Here length is at least 2, so the division is safe.
			dx = (((pathx << 8) / length) * nDT);
			dy = (((pathy << 8) / length) * nDT);
			
			m_dx = dx;
			m_dy = dy;
			
			m_x += (dx >> speedShift);
			m_y += (dy >> speedShift);			
		}
	}

	public GameObject(TheGame pGlobal) {
		m_g = pGlobal;
	}
}
