import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {
	int system_nCanvasWidth;
	int system_nCanvasHeight;
	
	CFont font_text;
	
	GameText m_gameText;
	
	public static TheGame m_g;
	
	String[] game_pPickupNames;
	
	Anim game_starAnim;
	
	final Variables variables = new Variables();
	
	int game_gameOverStage;
	
	String globalI2Str = "";
	
	int game_mode;
	int game_score;
	
	int game_timeCompleted;
	boolean game_bVictory;
	int game_goalSize;
	int game_currentLevel;
	int game_rainbowSize;
	
	Anim game_animPrinceHUD;
	
	boolean game_kingSpeech;
	String game_kingSpeechString;
	boolean game_gameOverSpeech;
	
	String[] game_levelScript;
	
	int game_unlockedCutscenes;
	
	boolean game_gameOverWait;
	int game_gameOverSlideY;
	int game_gameOverMakeStarTimer;
	
	int game_numObjects;
	
	boolean game_newBestScore;
	boolean game_newBestTime;
	boolean game_newBestNumObjects;
	
	int game_biggestCowBearId;
	
	/**
	 * Draws the game-over screen for the current game_gameOverStage (0 to 3); any other stage
	 * draws nothing. Each stage sets its own full-canvas clip first, so it never depends on a clip
	 * left by earlier drawing.
	 */
	void game_RenderGameOver()
	{
		switch(game_gameOverStage)
		{
		// rainbow stage
		case 0:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			if(game_bVictory == false)
			{
				int rainbowX = system_nCanvasWidth >> 1;
				int rainbowY = system_nCanvasHeight >> 2;
				
				if(game_rainbowSize > 0)
				{	
					// Rings whose radius reaches the canvas height are skipped. Each ring is a
					// fixed fraction of game_rainbowSize, so the outer ring drops out first as the
					// size grows, and the inner ones later (the innermost only once the size
					// reaches six canvas heights).
					int maxRainbowRadius = system_nCanvasHeight;
					
					// Rings go from largest to smallest, so each smaller circle is painted over
					// the bigger one before it. Example: game_rainbowSize 120 gives radii 120,
					// 100, 80, 60, 40, 20.
					int s = game_rainbowSize;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 180, 180, 180);
					s = game_rainbowSize * 5 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 150, 150, 150);
					s = game_rainbowSize * 4 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 120, 120, 120);
					s = game_rainbowSize * 3 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 90, 90, 90);
					s = game_rainbowSize * 2 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 60, 60, 60);
					s = game_rainbowSize  / 6;
					if(s < maxRainbowRadius)
					{
						system_DrawCircle(rainbowX, rainbowY, s, 30, 30, 30);
						
						int nImgWidth = asset_GetImageWidth(502);
						int nImgHeight = asset_GetImageHeight(502);
					}
					
					// Only a positive rainbow size clears the wait flag here. Until then the soft
					// keys below are not drawn.
					game_gameOverWait = false;
					
					if(game_gameOverSpeech == true && game_bVictory == false)
					{
						// The top nibble of game_unlockedCutscenes is tested only on level 21.
						// When those bits are all clear, text 414 is used in place of the level
						// script line.
						if(game_currentLevel == 21 && (game_unlockedCutscenes & 0xf0000000) == 0)
							game_kingSpeechString = m_gameText.m_Text[414];
						else
							TheGame.m_g.system_sprintf(game_kingSpeechString, game_levelScript[6], ""+m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], ""+m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1");
						
						// The speech is placed a quarter of the canvas height below the king's
						// centre and is 10 pixels narrower than the canvas.
						TriggerKingSpeech("", 5, rainbowY + (system_nCanvasHeight >> 2), system_nCanvasWidth - 10);
						
						// Cleared so the speech text is built and triggered once, not on every
						// frame.
						game_gameOverSpeech = false;
					}
				}
				
				// draw the king
				int nImgWidth = asset_GetImageWidth(502);
				int nImgHeight = asset_GetImageHeight(502);
				// Centred horizontally, with the image's vertical centre on a quarter of the
				// canvas height, the same point as the rainbow centre.
				asset_DrawImage(502, (system_nCanvasWidth - nImgWidth) >> 1, (system_nCanvasHeight >> 2) - (nImgHeight >> 1));
				
				// draw the king's speech, if necessary
				if(game_kingSpeech)
				{
					DrawKingSpeech(false);
				}
				
				// HUD prince
				game_animPrinceHUD.Draw(system_nCanvasWidth - 30, system_nCanvasHeight - 35, true);
			}
			else
			{
				// show the level they just completed
				game_RenderPlay(false);
				
				// On victory the finished level is drawn first, so the speech appears on top of
				// it.
				if(game_kingSpeech)
				{
					DrawKingSpeech(true);
				}
			}
			
			if(!game_gameOverWait)
			{
				// draw the soft keys
				system_drawSoftKeyBG();
				// While the king is speaking, or after a win, only soft key 0 is offered and slot
				// 1 is cleared. Otherwise both keys are shown.
				if(game_bVictory || game_kingSpeech)
				{
					system_clearSoftKey(1);
					system_drawSoftKey(50, 0);
				}
				else
				{
					system_drawSoftKey(24, 1);
					system_drawSoftKey(22, 0);
				}
			}
			
			break;
		}
		case 1:
		{
			font_text.SetColour(255,255,255);

			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			game_RenderPlay(false);
			
			int nImgHeight = asset_GetImageHeight(502) >> 1;
			// The king's centre sits an eighth of the canvas height down plus half the image
			// height, so the top of the image lands at height/8.
			int kingX = system_nCanvasWidth >> 1, kingY = (system_nCanvasHeight >> 3) + nImgHeight;
			
			// The coloured rings are drawn before the king, so the image covers their centre.
			// These rings have no size cap, unlike the grey ones in stage 0.
			if(game_rainbowSize > 0 && game_bVictory)
			{
				int s = game_rainbowSize;
				system_DrawCircle(kingX, kingY, s, 255, 0, 0);
				s = game_rainbowSize * 5 / 6;
				system_DrawCircle(kingX, kingY, s, 255, 128, 64);
				s = game_rainbowSize * 4 / 6;
				system_DrawCircle(kingX, kingY, s, 255, 255, 0);
				s = game_rainbowSize * 3 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 255, 64);
				s = game_rainbowSize * 2 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 128, 92);
				s = game_rainbowSize * 1 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 0, 255);
			}
			
			// draw the king
			int nImgWidth = asset_GetImageWidth(502) >> 1;
			asset_DrawImage(502, kingX - nImgWidth, kingY - nImgHeight);
			
			font_text.DrawSubstring(m_gameText.m_Text[356]+"!", 0, (m_gameText.m_Text[356]+"!").length(), system_nCanvasWidth >> 1, system_nCanvasHeight >> 1, 1);
			
			// draw the soft keys
			system_drawSoftKeyBG();
			system_clearSoftKey(1);
			system_drawSoftKey(50, 0);
			
			break;
		}
		case 2:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);
			
			// draw the ground and the house
			int y = system_nCanvasHeight - 19 - asset_GetImageHeight(474);
			int x = system_nCanvasWidth - asset_GetImageWidth(474);
			y += 20;
			asset_DrawImage(474, x, y);
			
			y = system_nCanvasHeight - asset_GetImageHeight(470);
			y -= 19;
			asset_DrawImage(470, 0, y);
			
			// render the katamari sat looking forlorn
			x = (system_nCanvasWidth << 1) / 3;
			y = system_nCanvasHeight / 3;
			DrawKatamari(x, y);
			
			int nNumLines = 6;
			int nCurrentLine = 0;
			int nLineSpacing = 18;
			int nScoreBoxBorder = 6;
			
			// The score box is three quarters of the width and starts at one eighth, so it is
			// centred. It is 144 pixels tall and centred in the height above the bottom 19 pixels.
			int nScoreBoxX = system_nCanvasWidth >> 3;
			int nScoreBoxWidth = (system_nCanvasWidth * 3) >> 2;
			int nScoreBoxHeight = 144;
			
			int nScoreBoxY = ((system_nCanvasHeight - nScoreBoxHeight - 19) >> 1);
			

			// draw the king's speech, if necessary
			if(game_kingSpeech)
			{
				DrawKingSpeech(false);
				
				// draw the soft keys
				system_drawSoftKeyBG();
				system_clearSoftKey(1);
				system_drawSoftKey(50, 0);
				
				// While the king speaks, the score box is left out and the case ends early.
				break;
			}
			
			if(!game_gameOverSpeech)	
			{
				// nScoreBoxY is at most (height - 163) / 2, which is below height for any height
				// that is not negative, so this test only guards odd sizes.
				if(nScoreBoxY < system_nCanvasHeight)
				{
					DrawRoundedBox(nScoreBoxX, nScoreBoxY, nScoreBoxWidth, nScoreBoxHeight);
					
					m_g.globalI2Str = "";
					switch(game_mode)
					{
					case 0:
					case 4:
						
						m_g.globalI2Str += m_gameText.m_Text[209];
						
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						PrintKatamariSize(system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1, false, 0);
						nCurrentLine++;
						
						break;
					case 1:
					case 2:
						
						m_g.globalI2Str += m_gameText.m_Text[299];
						m_g.globalI2Str += ": ";
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						
						m_g.globalI2Str = "";
						// A goal size below 1 shows the name of the largest object picked up
						// instead of the score. game_biggestCowBearId must then be a valid index
						// into game_pPickupNames.
						if(game_goalSize < 1)
						{
							// show the name of the biggest object instead
							m_g.globalI2Str += game_pPickupNames[game_biggestCowBearId];
							
							font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
							nCurrentLine++;
						}
						else
						{
							m_g.globalI2Str += game_score;
							m_g.globalI2Str += " ";
							m_g.globalI2Str += m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
							
							font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
							nCurrentLine++;
						}

						break;
					case 3:
						
						m_g.globalI2Str += "Checkpoints: ";
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						
						m_g.globalI2Str = "";
						m_g.globalI2Str += game_goalSize;
						m_g.globalI2Str += " checkpoints";
						
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						break;
					}
					
					m_g.globalI2Str = "";
					m_g.globalI2Str += m_gameText.m_Text[212];
					m_g.globalI2Str += ": ";
					// The time, object and count rows add 12 and 24 pixels of extra offset, which
					// widens the gap between the groups beyond the plain line spacing.
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 12 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// if the player beat their best time then let them know
					if(game_newBestTime)
						asset_DrawImage(460, nScoreBoxX + 6, nScoreBoxY + nScoreBoxBorder + 6 + nCurrentLine*nLineSpacing);
					
					m_g.globalI2Str = "";
					// game_timeCompleted is in milliseconds and is shown in whole seconds, rounded
					// down. For example 65400 shows as 65.
					m_g.globalI2Str += (game_timeCompleted / 1000);
					m_g.globalI2Str += " ";
					m_g.globalI2Str += m_gameText.m_Text[363];
					
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 12 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// number of objects
					m_g.globalI2Str = "";
					m_g.globalI2Str += m_gameText.m_Text[211];
					m_g.globalI2Str += ": ";
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 24 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// if the player beat their best #objects then let them know
					if(game_newBestNumObjects)
						asset_DrawImage(460, nScoreBoxX + 6, nScoreBoxY + nScoreBoxBorder + 18 + nCurrentLine*nLineSpacing);
					
					m_g.globalI2Str = "";
					m_g.globalI2Str += game_numObjects;

					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 24 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// draw the soft keys
					system_drawSoftKeyBG();
					system_clearSoftKey(1);
					system_drawSoftKey(50, 0);
				}
			}
			
			break;
		}
		case 3:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);
			
			
			/*
			 * Show the new katamari growing over the background
			 */
			
			// draw the ground and the house
			int y = system_nCanvasHeight - 19 - asset_GetImageHeight(474);
			int x = system_nCanvasWidth - asset_GetImageWidth(474);
			// game_gameOverSlideY shifts both background images together, so they slide as one.
			asset_DrawImage(474, x, y + game_gameOverSlideY);
			
			y = system_nCanvasHeight - asset_GetImageHeight(470);
			y -= 19;
			asset_DrawImage(470, 0, y + game_gameOverSlideY);
			
			x = (system_nCanvasWidth << 1) / 3;
			y = system_nCanvasHeight / 3;
			
			// Below 5250 the katamari is drawn. From 5250 on, the star and the result text replace
			// it. Between 5000 and 5250 the screen is filled white, which hides the katamari, so
			// the swap is covered by a flash.
			if(game_gameOverMakeStarTimer < 5250)
			{
				DrawKatamari(x, y);
			}
			else
			{
				game_starAnim.Draw(x, y, false);
			
				m_g.globalI2Str = "";
				
				if(game_newBestScore)
				{
					// The text index is offset by the level number, so text 102 + level must exist
					// for every level that can set a new best score.
					m_g.globalI2Str += m_gameText.m_Text[102 + game_currentLevel];
					m_g.globalI2Str += " ";
					m_g.globalI2Str += m_gameText.m_Text[210];
					m_g.globalI2Str += "!";
				}
				else
					m_g.globalI2Str += m_gameText.m_Text[378] + ".";
				
				int boxW = (system_nCanvasWidth * 3) >> 2;
				int boxY = (9*system_nCanvasHeight) >> 4;
				
				// One line is added to the wrapped count to leave room for the size line drawn
				// under the text.
				int numLines = font_text.GetSubstringWrappedNumLines(globalI2Str, 0, globalI2Str.length(), boxW, system_nCanvasWidth >> 1, boxY, 1, 2) + 1;
				
				// The box is one more line tall than numLines, plus 12 pixels of padding, and it
				// starts 6 pixels above the text.
				DrawRoundedBox(5, boxY - 6, system_nCanvasWidth-5-5, (numLines+1) * (font_text.GetHeight() + 2) + 12);
				
				font_text.DrawSubstringWrapped(globalI2Str, 0, globalI2Str.length(), boxW, system_nCanvasWidth >> 1, boxY, 1, 2, -1, -1);
				
				PrintKatamariSize(system_nCanvasWidth >> 1, boxY + numLines * (font_text.GetHeight() + 2), 1, false, 0);
			}
			
			// flash the background
			if(game_gameOverMakeStarTimer > 5000 && game_gameOverMakeStarTimer < 5250)
				system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0xffffff);
			
			system_drawSoftKeyBG();
			system_clearSoftKey(1);
			system_drawSoftKey(50, 0);
			break;
		}
		}
	}
	
}
