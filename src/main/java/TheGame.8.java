import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import net.rim.device.api.system.KeyListener;

/**
 * main game class
 */
public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{

	CFont font_text;
	GameText m_gameText;
	MenuManager m_menuMgr;
	

	public static TheGame m_g;
	
	int system_nCanvasWidth;
	int system_nCanvasHeight;

	int scene_timer;

	String globalI2Str = "";
	Vec3 game_worldImpulse = new Vec3();
	int game_elapsedTime;
    boolean game_princeCollided;

		
	// *****************************************************
	// Tutorial info
	// *****************************************************
	int game_tutorialStage;
	int game_tutorialLastStageTime;
	boolean game_tutorialSkipVibration;
	int game_waitKeyTimer;
	boolean game_tutorialStageComplete;
	boolean game_skipKingSpeech;
	// *****************************************************
	// King Info
	// *****************************************************
	Anim game_kingTalkAnim;
	boolean game_kingSpeech;
	int game_kingSpeechStart;
	int game_kingSpeechEnd;
	int game_kingSpeechXPos;
	int game_kingSpeechYPos;
	int game_kingSpeechWidth;
	String game_kingSpeechString;
	boolean game_tutorialContinue;


	
	int game_kataSize;
	int game_kataDashSpeed;

	boolean game_paused;
	int game_keysDown;
	int game_levelsUnlocked;
	int game_tutorialsCompleted;
	boolean game_waitKeyTriggered;
	int game_waitKeyCode;

	/**
	 * Appends a size as "Xm Ycm" or "Xcm Ymm" to globalI2Str, then draws it. nSize of 0 means the
	 * current game_kataSize is used.
	 */
	void PrintKatamariSize( int x, int y, int anchor, boolean bContinue, int nSize )
	{
		// When bContinue is true the text is appended to the existing string, so a caller can
		// build a label and a size into one draw.
		if( !bContinue )
			m_g.globalI2Str = "";
		// Sizes are fixed point with 8 fraction bits, so the integer part is centimetres. For
		// example, 0x1A40 gives 26cm, and 0x40 (64) / 26 gives 2mm.
		int cm = nSize == 0 ? game_kataSize >> 8 : nSize >> 8;
		int m = cm / 100;
		if( m > 0 )
		{
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (m) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("m ") ).toString();
			// At 100m or more only the metre count is shown, without centimetres.
			if( m < 100 )
			{
				m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (cm - (m*100)) ).toString();
				m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("cm") ).toString();
			}
		}
		else
		{
			// The 8-bit fraction (0..255) divided by 26 gives 0..9, read as millimetres.
			int mm =  ((nSize == 0 ? game_kataSize : nSize) & 0xFF) / 26;
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (cm) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("cm ") ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (mm) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("mm") ).toString();
		}

		font_text.DrawSubstring( globalI2Str, 0, globalI2Str.length(), x, y, anchor );
	}
		


	/**
	 * Draws a rounded box sized to fit the wrapped text between nStartChar and nEndChar, then
	 * draws the text centred horizontally.
	 */
	void DrawWrappedTextbox( String pString, int nStartChar, int nEndChar, int xpos, int ypos, int width ) {

		final int BOX_BORDER = 4;
		final int YSPACING = 2;
		final int textXOffset = 5;

		int fHeight = font_text.GetHeight() + YSPACING;

		// The wrap width excludes the left and right text margins. The line count sets the box
		// height, so it must be measured before DrawRoundedBox.
		int numLines = font_text.GetSubstringWrappedNumLines( pString, nStartChar, (nEndChar - nStartChar), width - (textXOffset << 1), xpos + textXOffset,  ypos + 66, 1, 2);
		// For example, 3 lines with a font height of 10 give 3*12 + 8 = 44 pixels.
		int height = ((numLines * fHeight) + (BOX_BORDER << 1));

		DrawRoundedBox( xpos, ypos, width, height);
		font_text.DrawSubstringWrapped( pString, nStartChar, (nEndChar - nStartChar), width - (textXOffset << 1),  xpos + (width >> 1), ypos + YSPACING, 1, 2, 0, numLines );

	}
	
	int currentTextIndex = -1;
	/**
	 * Clears the keys that dismiss speech so a press still held from earlier does not skip the new
	 * text at once, then pauses the game while the box is shown.
	 */
	void initTriggerKingSpeechValues(int xpos, int ypos, int width)
	{
			// This mask is also the set of keys cleared when the speech ends.
			game_waitKeyCode = 0x3FF01BF;
			game_keysDown &= ~(game_waitKeyCode);
			game_keysDown &= ~(0x240);

			game_waitKeyTimer = scene_timer;
			game_kingSpeechStart = 0;
			game_kingSpeechXPos = xpos;
			game_kingSpeechYPos = ypos;
			game_kingSpeechWidth = width;
			game_waitKeyTriggered = false;
			game_kingSpeech = true;
			game_paused = true;

	}
	/**
	 * Starts a speech made of '^'-separated pages. An empty pString reuses the previous
	 * game_kingSpeechString.
	 */
	void TriggerKingSpeech(String pString, int xpos, int ypos, int width)
	{
		currentTextIndex = -1;
		
		// This is a reference comparison. Only the same empty-string instance counts as "keep the
		// previous text".
		if( pString != "" )
		    game_kingSpeechString = pString;

		//Is the string null or empty?
		if( game_kingSpeechString == null || game_kingSpeechString.length() == 0){
	        // With no text, the speech is not started and the game is not paused.
	        return;
		}
		
		//Init speech values
		initTriggerKingSpeechValues( xpos, ypos, width );		
	
		// ***********************************************
		// find the next end position
		// ***********************************************
	    game_kingSpeechEnd = system_FindFirst(game_kingSpeechString, game_kingSpeechStart, game_kingSpeechString.length(), '^');
		// A '^' before the end means there are more pages, so the skip key is allowed.
		if (game_kingSpeechEnd < game_kingSpeechString.length()) {
			game_skipKingSpeech = true;
		}
		else {
			game_skipKingSpeech = false;
		}

		//Animate the king
		game_kingTalkAnim.Start(944, true, false);
		
	}
	/**
	 * Advances the speech by one page each time game_waitKeyTriggered is set. The skip key (0x40)
	 * ends the whole speech, but only when skipping is allowed and the key was pressed more than
	 * 500ms after the last key wait.
	 */
	void UpdateKingSpeech(){

		// *****************************************************
		// King Speech Update
		// *****************************************************
		if (game_kingSpeech) {
			if(game_waitKeyTriggered) {
				int len = 0;
				len =  game_kingSpeechString.length();

				// Moves past the next '^'. Once the start reaches the string length, the last page
				// has been shown.
				game_kingSpeechStart = system_FindFirst(game_kingSpeechString, game_kingSpeechStart+1, game_kingSpeechString.length(), '^') + 1;

				// ***********************************************
				// find the next end position
				// ***********************************************
				game_kingSpeechEnd = system_FindFirst(game_kingSpeechString, game_kingSpeechStart+1, game_kingSpeechString.length(), '^');
                
				// ***********************************************
				// Reached the end of the string
				// ***********************************************
					
				if (game_kingSpeechStart >= len) {
					game_keysDown &= ~game_waitKeyCode;
					game_waitKeyCode = -1;
					game_kingSpeech = false;
					game_paused = false;
				}
				else if (game_kingSpeechEnd >= len){
					// On the final page skipping is disabled, so the last page must be read.
					game_skipKingSpeech = false;
				}
					
				// All held keys are dropped so one press advances only one page.
				game_keysDown = 0;
				game_waitKeyTriggered = false;
			}
			else if ((game_keysDown & 0x40) == 0x40 && game_waitKeyTimer < (scene_timer - 500) && game_skipKingSpeech) {
				game_kingSpeech = false;
				game_paused = false;
				game_waitKeyTimer = scene_timer;
			}
		}
			
		// The world impulse is zeroed every frame while no speech is active.
		if (!game_kingSpeech)
			game_worldImpulse.val[0] = game_worldImpulse.val[1] = game_worldImpulse.val[2] = 0;


	}
	void DrawKingSpeech(boolean drawkingHead ) {
		
		if (drawkingHead)
		{
			game_kingTalkAnim.Update(game_elapsedTime, false);
			// The head is centred using the width of image 502.
			int width = asset_GetImageWidth(502);
			game_kingTalkAnim.Draw((system_nCanvasWidth-width)>>1, system_nCanvasHeight>>3, false);
		}
		
		DrawWrappedTextbox(game_kingSpeechString, game_kingSpeechStart, game_kingSpeechEnd, game_kingSpeechXPos, game_kingSpeechYPos, game_kingSpeechWidth);

	}
	// *****************************************************
	// *****************************************************
	// Core Game Methods
	// *****************************************************
	// *****************************************************

	

	
	void DebugRender()
	{

		return;
	}
	/**
	 * Advances the tutorial and restarts both the stage timer and the key-wait timer from
	 * scene_timer.
	 */
	void NextTutorialStage() {
		game_waitKeyTimer = scene_timer;
		game_tutorialLastStageTime = scene_timer;
		game_tutorialStage++;
	}

	/**
	 * This is the tutorial state machine, run each update. Stages 0..14 form one tutorial and
	 * 666..682 another. Most "do" stages wait for the matching input, show a hint after 10s
	 * without it, and move on. The following stage repeats the hint every 10s until the input is
	 * seen.
	 */
	void UpdateTutorial() {


		int speechXPos = 5;
		int speechYPos = (system_nCanvasHeight>>1);
		int speechWidth = system_nCanvasWidth - 10;




		// Once the skip key is seen, stages 1 and 2 jump past their speeches.
		if ((game_keysDown & 0x40) == 0x40) {
			game_tutorialSkipVibration = true;
		}


		switch (game_tutorialStage) {
		case 0:
			if (scene_timer > 500 + game_tutorialLastStageTime) {
	
				game_tutorialContinue = false;
				
				TriggerKingSpeech(m_gameText.m_Text[148],  speechXPos,  speechYPos,  speechWidth);
	
					
	            NextTutorialStage();
			}
			break;

		case 1:
			if (game_tutorialSkipVibration) {
			
				NextTutorialStage();
			}
			else {
				game_skipKingSpeech = true;
				
				//If kingspeech is false add some
				if( !game_kingSpeech ){
					
					TriggerKingSpeech( m_gameText.m_Text[149],  speechXPos,  speechYPos,  speechWidth );
					
					NextTutorialStage();	
			    }
			}
			break;
		case 2:
			if (game_tutorialSkipVibration ) {
				NextTutorialStage();
				// Ends any speech already shown, so skipping at this point unpauses the game at
				// once.
				game_kingSpeech = false;
				game_paused = false;
			}
			else {
				game_skipKingSpeech = true;
				//If kingspeech is false add some
				if( !game_kingSpeech ){
					
					TriggerKingSpeech(m_gameText.m_Text[150], speechXPos,  speechYPos,  speechWidth);
					
					NextTutorialStage();	
				    game_tutorialStageComplete = false;
				}
			}
			break;
		case 3:
			if (!game_kingSpeech)
			{
				//Let's review
			    NextTutorialStage();
			}
			break;
			

			case 4:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & 1) == 1 || 
			    		 (game_keysDown & 0x40000) == 0x40000 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > 10000 + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[151], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
			    }	
			    break;
			case 5:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & 1) == 1 || 
			    		 (game_keysDown & 0x40000) == 0x40000 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > (10000 + game_tutorialLastStageTime)) {
					TriggerKingSpeech(m_gameText.m_Text[152], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
				}
				break;

			

			case 6:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & 1) == 1 || 
			    		 (game_keysDown & 0x40000) == 0x40000 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > (10000 + game_tutorialLastStageTime)) {
					TriggerKingSpeech(m_gameText.m_Text[153], speechXPos,  speechYPos,  speechWidth);
					// The stage is not advanced here, so the hint repeats every 10s until the
					// input is done.
					game_tutorialLastStageTime = scene_timer;
	            }
				break;
			case 7:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					
					if( scene_timer > (game_tutorialLastStageTime + (10 * 1000) ) ){
						NextTutorialStage();
					}
	
					if ((game_keysDown & 0x80) == 0x80) {
					    NextTutorialStage();
					}
	
				}
	
				break;
			case 8:

		        // Marks 0x80 as pressed so stage 9 is not blocked by a press still held from stage
		        // 7.
		        game_keysDown |= 0x80;
				game_tutorialContinue = false;
				TriggerKingSpeech(m_gameText.m_Text[154], speechXPos,  speechYPos,  speechWidth);

				NextTutorialStage();
				game_tutorialStageComplete = false;
				break;
			case 9:
				if( !game_kingSpeech ){
					//Let's review
				    NextTutorialStage();
				}
				break;
			case 10:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & 4) == 4                 || 
			    		  (game_keysDown & 0x100000) == 0x100000   ||  
			    		  (game_keysDown & 8) == 8                 || 
			    		  (game_keysDown & 0x400000) == 0x400000 )  )

			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > 10000 + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[155], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
			    }
				else if(scene_timer > (5*1000) + game_tutorialLastStageTime) {
					// A collision after 5s backdates the stage timer, so the hint triggers on the
					// next update.
					if( game_princeCollided )
					{
						game_tutorialLastStageTime = scene_timer - 10000;
						game_princeCollided = false;
					}
				}
			    	
					
			    break;
			case 11:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & 4) == 4                 || 
			    		  (game_keysDown & 0x100000) == 0x100000   ||  
			    		  (game_keysDown & 8) == 8                 || 
			    		  (game_keysDown & 0x400000) == 0x400000 )  )

			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > 10000 + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[156], speechXPos,  speechYPos,  speechWidth);
					game_tutorialLastStageTime = scene_timer;
			    }
				else if(scene_timer > 10000 + game_tutorialLastStageTime) {
					if( game_princeCollided )
					{
						game_tutorialLastStageTime = scene_timer - 10000;
						game_princeCollided = false;
					}
				}
					
			    break;
			case 12:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					if( scene_timer > (game_tutorialLastStageTime + (10 * 1000) ) ){
						
						NextTutorialStage();
						
			    	}
					if ((game_keysDown & 0x80) == 0x80) {
					
	
	
					    NextTutorialStage();
					}
				}
				break;
	


			case 13:

				game_tutorialContinue = false;
				TriggerKingSpeech( m_gameText.m_Text[157], speechXPos,  speechYPos, speechWidth );

				NextTutorialStage();
				break;
			
			
			case 14:
				if( !game_kingSpeech ){
					
					// Completion needs 1s of idle time after the speech and then a press of 0x80.
					if( scene_timer > ( game_tutorialLastStageTime + 1000 ) ){
						game_tutorialContinue = true;
						
						if ((game_keysDown & 0x80) == 0x80) {
							
							
							try{
								system_StartDelay();
								
								// This raises the count to at least 1 and unlocks the first level.
								// The config is saved before the game data is freed.
								if( game_tutorialsCompleted < 1 ) 
								{
									game_tutorialsCompleted = 1;
		
								}
								if( game_tutorialsCompleted == 1 ) 
								{
									
									game_levelsUnlocked |= 1;	
									
								}
								system_SaveAllConfigs();
								game_Free();
								scene_Transition( 0x1001 );
								m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
								
							}catch(Exception e){
							}
						}
					}
				}
				// The reminder repeats every 30s while the tutorial waits for its end.
				if( scene_timer >  30000 + game_tutorialLastStageTime) {
					game_tutorialContinue = false;
					TriggerKingSpeech(m_gameText.m_Text[158], speechXPos,  speechYPos,  speechWidth);
					game_tutorialLastStageTime = scene_timer;
				}
				break;
			 

			
			
			case 666:
			    if (scene_timer > 500 + game_tutorialLastStageTime)
			    {
			    	TriggerKingSpeech(m_gameText.m_Text[159], speechXPos,  speechYPos,  speechWidth );
			    	NextTutorialStage();
					game_tutorialStageComplete = false;
			    }
			    break;
			case 667:
				if( !game_kingSpeech ){
					//Let's review
				    NextTutorialStage();
				}
				break;
			case 668:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & 0x20000) == 0x20000)  || 
			    		 ((game_keysDown & 0x80000) == 0x80000))
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer >  10000 + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[160], speechXPos,  speechYPos,  speechWidth  );
					NextTutorialStage();
			    }	
			    break;
			case 669:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & 0x20000) == 0x20000)  || 
			    		 ((game_keysDown & 0x80000) == 0x80000))
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > 10000 + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[161], speechXPos,  speechYPos, speechWidth );
					game_tutorialLastStageTime = scene_timer;
			    }
					
			    break;
			case 670:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					if( scene_timer > (game_tutorialLastStageTime + (10 * 1000) ) ){
						
						NextTutorialStage();
						
						
				    }
	
					if ((game_keysDown & 0x80) == 0x80) {
	
	
	
					    NextTutorialStage();
					}
				}
				break;
		case 671:
			
			game_tutorialContinue = false;
	        TriggerKingSpeech( m_gameText.m_Text[162], speechXPos,  speechYPos,  speechWidth );

	        // Stops the key that advanced to this stage from also counting as input for stage 673.
	        game_keysDown &= ~0x100; //Clear the key just pressed
			NextTutorialStage();
			game_tutorialStageComplete = false;
			break;
		case 672:
			if( !game_kingSpeech ){
				//Let's review
			    if( scene_timer >  250 + game_tutorialLastStageTime )
			    {
			    	NextTutorialStage();
				}
				

			}
			break;
		case 673:
			if (game_tutorialStageComplete) {
				NextTutorialStage();
			} else if ((game_keysDown & 0x100) == 0x100
					|| (game_keysDown & 0x200000) == 0x200000) {
				game_tutorialStageComplete = true;
			} else if (scene_timer > 10000 + game_tutorialLastStageTime) {
				TriggerKingSpeech(
						m_gameText.m_Text[163],
						 speechXPos,
						 speechYPos,  speechWidth);
				NextTutorialStage();
			}
			break;

		case 674:
			if (game_tutorialStageComplete) {
				NextTutorialStage();
			} else if ((game_keysDown & 0x100) == 0x100
					|| (game_keysDown & 0x200000) == 0x200000) {
				game_tutorialStageComplete = true;
			} else if (scene_timer > 10000 + game_tutorialLastStageTime) {
				TriggerKingSpeech(
						m_gameText.m_Text[164], 
						 speechXPos,
						 speechYPos,
						 speechWidth);
				game_tutorialLastStageTime = scene_timer;
			}

			break;
		case 675:
			if (!game_kingSpeech) {
			//Let's review
			game_tutorialContinue = true;
			if( scene_timer > (game_tutorialLastStageTime + (10 * 1000) ) ){
				
				NextTutorialStage();
				
				
			}

			if ((game_keysDown & 0x80) == 0x80) {



			    NextTutorialStage();
			}
			}
			break;
			
		case 676:

			game_tutorialContinue = false;
			TriggerKingSpeech( m_gameText.m_Text[165], speechXPos,  speechYPos,  speechWidth );
			NextTutorialStage();
			game_tutorialStageComplete = false;
			break;
			
		case 677:
			if( !game_kingSpeech ){
				//Let's review
			    NextTutorialStage();
			}
			break;
			
		case 678:
		    if (game_tutorialStageComplete)
		    {
		    	NextTutorialStage();
		    }
		    else if (game_kataDashSpeed > 1)
		    {
		    	game_tutorialStageComplete = true;
		    }
			else if(scene_timer > 10000 + game_tutorialLastStageTime) {
				TriggerKingSpeech( m_gameText.m_Text[166] , speechXPos,  speechYPos, speechWidth );
				NextTutorialStage();
		    }	
		    break;
		case 679:
		    if (game_tutorialStageComplete)
		    {
		    	NextTutorialStage();
		    }
		    else if (game_kataDashSpeed > 1)
		     {
		     	game_tutorialStageComplete = true;
		    }
			else if(scene_timer > 10000 + game_tutorialLastStageTime) {
				TriggerKingSpeech( m_gameText.m_Text[167] , speechXPos,  speechYPos, speechWidth   );
				game_tutorialLastStageTime = scene_timer;
	        }
				
		    break;
		    
		case 680:
			if( !game_kingSpeech ){
				//Let's review
				game_tutorialContinue = true;
				if( scene_timer > (game_tutorialLastStageTime + (10 * 1000) ) ){
					
					NextTutorialStage();
					
		    	}

				if ((game_keysDown & 0x80) == 0x80) {
				    NextTutorialStage();
				}
		    }
			break;
			

			
		case 681:

			game_tutorialContinue = false;
			TriggerKingSpeech(m_gameText.m_Text[168], speechXPos,  speechYPos, speechWidth);
			NextTutorialStage();
			break;

		case 682:

			// This runs once the last speech ends. Here the count is incremented rather than set,
			// and the menu changes even if the transition throws.
			if (!game_kingSpeech ){
				system_StartDelay();
				game_tutorialsCompleted++;
				system_SaveAllConfigs();
				game_Free();
				try{
					scene_Transition( 0x1001 );
				}catch(Exception e){
				}
				m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
			}
			break;
		}
	}

}
