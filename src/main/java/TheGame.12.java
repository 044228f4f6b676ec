import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
	int system_nCanvasWidth;
	int system_nCanvasHeight;

	int scene_timer;

	CFont font_text;

	GameText m_gameText;
	MenuManager m_menuMgr;

    public static TheGame m_g;

	Anim game_starAnim;

	final Variables variables = new Variables();

	int game_nKeyPressed;
	short game_nTimeKeyHeld;
	int game_Time;
	int game_gameOverStage;
	int game_paused_action;
	int pause_numDrawnItems;
	int pause_topItem;
	int pause_curSelection;
	int pause_curShowMode;

	CapturedPoint stuckObjs[] = new CapturedPoint[75];
	Vec3				axis = new Vec3();
	Quat				currRot = new Quat();
	int					currMatrix[] = new int[16];
	int nStuckObjs;

    int game_mode;

	int game_score;
	boolean game_bVictory;

	int game_keysDown;
	int game_goalSize;
	int game_goalTime;

	int game_currentLevel;

	int game_rainbowSize;
	int game_rainbowInc;

	Anim game_animPrinceHUD;

	boolean game_kingSpeech;
	String game_kingSpeechString;
	boolean game_drawObjectives;

	boolean game_gameOverSpeech;

	String game_levelScript[];

	boolean game_drawDirArrow;
	boolean game_gameOverWait;
	int game_gameOverSlideY;
	int game_gameOverMakeStarTimer;
	int game_controlScheme;

	void game_RenderPaused()
    {
		GameText gameText = m_gameText;

		if(m_menuMgr.m_show_mode == 1)
		{
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight,
			                0x4C9ED0);
			system_SetClip(0, 0, system_nCanvasWidth, m_menuMgr.canvasHeight);
			int tmpPosY = 0;
			tmpPosY  += m_menuMgr.yOffset;
			m_menuMgr.ShowDocPage(tmpPosY, m_menuMgr.yDocStart, m_menuMgr.canvasHeight / m_menuMgr.rowHeight);

			// scroll bar when the document is taller than the view
			if(m_menuMgr.docLineCount * m_menuMgr.rowHeight > m_menuMgr.canvasHeight)
			{
				tmpPosY = 0;
				int menubar_height = m_menuMgr.canvasHeight - tmpPosY;
				system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
				system_FillRect(system_nCanvasWidth - 5, tmpPosY, 4, menubar_height, 0x2E5065);
				// The thumb offset is proportional to the first shown line; e.g. a 200-pixel bar,
				// yDocStart 10 and 40 lines put it at 50.
				tmpPosY = tmpPosY + (menubar_height * m_menuMgr.yDocStart/m_menuMgr.docLineCount);
				// The thumb length is the visible-row fraction of the document; it is clamped
				// below so it never runs past the bar.
				int lenBar = menubar_height * (menubar_height / m_menuMgr.rowHeight)/(m_menuMgr.docLineCount + 1);
				if((tmpPosY + lenBar - 0) > menubar_height)
				    lenBar = (menubar_height - tmpPosY + 0);
				system_FillRect(system_nCanvasWidth - 4, tmpPosY, 2, lenBar, 0xFFFFFF);
			}
			system_drawSoftKeyBG();
			system_drawSoftKey(13, 1);
		}
		else
		{
			system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);

			if(pause_curShowMode == 1)
			{
				font_text.DrawSubstringWrapped(gameText.m_Text[19], 0, gameText.m_Text[19].length(), system_nCanvasWidth, system_nCanvasWidth>>1, system_nCanvasHeight>>1, 5, 2, -1, -1);
			    system_drawSoftKeyBG();
			    system_drawSoftKey(2, 1);
			    system_drawSoftKey(1, 0);

			}
			else if (pause_curShowMode == 2)
			{
				font_text.DrawSubstringWrapped(gameText.m_Text[18], 0, gameText.m_Text[18].length(), system_nCanvasWidth, system_nCanvasWidth>>1, system_nCanvasHeight>>1, 5, 2, -1, -1);
				system_drawSoftKeyBG();
			    system_drawSoftKey(2, 1);
			    system_drawSoftKey(1, 0);
			}
			else
			{
				int yy = 20;

				DrawDialogBox(yy - 18, 216);

				if (pause_curShowMode != 3)
					font_text.DrawSubstring(gameText.m_Text[21], 0,
					                        (gameText.m_Text[21]).length(), system_nCanvasWidth>>1,
					                        yy - 3,	 5);
				else
					font_text.DrawSubstring(gameText.m_Text[7], 0,
					                        (gameText.m_Text[7]).length(), system_nCanvasWidth>>1,
					                        yy - 3, 5);
				int pauseTitleWidth = font_text.GetSubstringWidth(gameText.m_Text[21], 0, (gameText.m_Text[21]).length()) + 5;
				system_DrawLine((m_g.system_nCanvasWidth - pauseTitleWidth)>>1, yy + (font_text.GetHeight()>>1) - 1,
					(m_g.system_nCanvasWidth + pauseTitleWidth)>>1 , yy + (font_text.GetHeight()>>1) - 1, 0xFFFFFFFF);

				yy += 18;

				// Rows that fit below the title, 18 pixels each, after reserving 18 for the soft
				// key bar and 19 for the margin; e.g. a 320-high canvas gives (320 - 38 - 18 - 19)
				// / 18 = 13.
				pause_numDrawnItems = system_nCanvasHeight - yy - 18;
				pause_numDrawnItems -=  19;
				pause_numDrawnItems /= 18;

				int selectionOffset = 0;

				// the level sub-menu uses items 9..14
				if(pause_curShowMode == 3)
				{
					selectionOffset = 9;
					pause_topItem = 0;
					pause_curSelection -= 9;
				}

				// Keeps the selection inside the visible window by scrolling the top item just far
				// enough up or down.
				if(pause_topItem > pause_curSelection)
				{
					pause_topItem = pause_curSelection;
				}
				else if((pause_curSelection - pause_topItem) > (pause_numDrawnItems - 1) )
				{
					pause_topItem = pause_curSelection - pause_numDrawnItems +1;
				}

				if(((scene_timer >> 9) & 1) == 1)
				{
					// The up arrow means items sit above the visible window; the down arrow below
					// means items remain past pause_topItem + pause_numDrawnItems (9 items in the
					// main menu, 6 in the level sub-menu).
					if(pause_topItem > 0)
					{
						asset_DrawImage(400, (system_nCanvasWidth>>1) - 4, yy - 11);
					}

					int numItems = (pause_curShowMode == 3) ? 6 : 9;
					if((pause_topItem + pause_numDrawnItems) < numItems)
					{
						int yPos = yy + 0 + ((pause_numDrawnItems) * (18));
						asset_DrawImage(436, (system_nCanvasWidth>>1) - 4, yPos);
					}

				}

				int i = pause_curSelection - pause_topItem;
			    if(pause_curShowMode != 3)
			    {
			    }

			    DrawSelection(yy + (18 * i), false);
			    if(		(pause_curSelection == 3 || pause_curSelection == 4 || pause_curSelection == 6 || pause_curSelection == 5)
			    		&& pause_curShowMode != 3 && ((scene_timer >> 9) & 1) == 1)
			    {
			    	game_DrawPrevIcon(60, yy + (18 * i) + 7);
			    	game_DrawNextIcon(system_nCanvasWidth - 60 - 4, yy + (18 * i) + 7);
			    }

				// The loop stops at the end of the window or at the last item of the active list,
				// whichever comes first.
				for (i = selectionOffset; i < selectionOffset + pause_numDrawnItems &&
									     ((pause_curShowMode == 3) ? (i + pause_topItem < 15) : (i + pause_topItem < 9)); i++)
				{
					// yy is nudged down one pixel for the text and back up after it, so each row
					// still advances exactly 18.
					yy++;
					int tmpClipWidth = m_g.system_nCanvasWidth - 114;
					int xx = system_nCanvasWidth>>1;
					String menuBuffer = "";
		            switch(i + pause_topItem)
		            {
						case 0:
							menuBuffer = gameText.m_Text[23];
							break;
						case 1:
		                	menuBuffer = gameText.m_Text[25];
		                	break;

		               case 2:
							menuBuffer = gameText.m_Text[417];
		                	break;
		                case 3:
		                {
		                	int musicTxt = (Variables.system_bMusicOn) ? 36 : 37;
		                	menuBuffer = gameText.m_Text[musicTxt];
		                	// Toggle rows are narrowed by 20 pixels to leave room for the
		                	// prev/next icons drawn beside them.
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 4:
		                {
		                	int vTxt = (Variables.system_bVibrationOn) ? 34 : 35;
		                	menuBuffer = gameText.m_Text[vTxt];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 5:
		                {
		                	int arrowsText = (game_drawDirArrow) ? 41 : 42;
		                	menuBuffer = gameText.m_Text[arrowsText];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 6:
		                {
		                	int controls = (game_controlScheme == 1) ? 43 : 44;
		                	menuBuffer = gameText.m_Text[controls];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;

		                case 7:
		                	menuBuffer = gameText.m_Text[7];
		                	break;

		                case 8:
		                	menuBuffer = gameText.m_Text[24];
		                	break;

		                case 9:
		                	menuBuffer = gameText.m_Text[28];
		                	break;
		                case 10:
		                	menuBuffer = gameText.m_Text[29];
		                	break;
		                case 11:
		                	menuBuffer = gameText.m_Text[30];
		                	break;
		                case 12:
		                	menuBuffer = gameText.m_Text[31];
		                	break;
		                case 13:
		                	menuBuffer = gameText.m_Text[32];
		                	break;
		                case 14:
		                	menuBuffer = gameText.m_Text[33];
		                	break;

		                default:
		                	yy--;
		                    continue;
		           	}
			           	m_menuMgr.auto_scroll_text(menuBuffer, xx, yy, tmpClipWidth, i, pause_curSelection, 0);
			           	yy--;
			           	yy += 18;
		           }

					system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
					system_drawSoftKeyBG();

					if(pause_curShowMode == 3)
					{
						system_drawSoftKey(11, 0);
						system_drawSoftKey(13, 1);
						// Restores the +9 offset removed before drawing, so key handling again
						// sees values 9..14.
						pause_curSelection += 9;
					}
					else
					{
						system_drawSoftKey(23, 1);
						if(game_drawObjectives)
							system_drawSoftKey(12, 0);
						else
							system_drawSoftKey(11, 0);
					}
      	  	}
		}
		if(game_drawObjectives)
        	DrawObjectives();
    }

	void game_KeyPressedPaused(int nGameCode) throws Exception
	{
		// Input is ignored until scene_timer reaches 400, so a held key from before the pause
		// cannot act at once.
		if(scene_timer < 400)
			return;

		if(m_menuMgr.m_show_mode == 1)
		{
			// help text: hold up / down to scroll
			if (!m_menuMgr.scrolling )
			{
				if(	(nGameCode & 0x1) == 0x1 || (nGameCode & 0x40000) == 0x40000)
				{
					game_nKeyPressed = 1;
					// A starting hold time above 100 seeds the scroll timer so that held scrolling
					// starts without the usual delay.
					game_nTimeKeyHeld = 101;
				}
				else if( (nGameCode & 0x2) == 0x2 || (nGameCode & 0x1000000) == 0x1000000)
				{
					game_nKeyPressed = 2;
					game_nTimeKeyHeld = 101;
				}
				else
				{
					game_nKeyPressed = 0;
					game_nTimeKeyHeld = 0;
				}
			}

			// Any back/select key closes the help document and frees it before returning to the
			// pause menu.
			if((nGameCode & 0x40) == 0x40 ||
				(nGameCode & 0x200) == 0x200 ||
				(nGameCode & 0x400) == 0x400)
			{
				m_menuMgr.FreeDoc();
				m_menuMgr.m_show_mode = 0;
			}
		}
		else if((nGameCode & 0x40) == 0x40 || (nGameCode & 0x200) == 0x200 || (nGameCode & 0x400) == 0x400)
		{
			// Back from the level sub-menu returns to the main pause list at the first item rather
			// than leaving the pause.
			if(pause_curShowMode == 3)
			{
				pause_curShowMode = 0;
				pause_curSelection = 0;
			}
			else
				game_paused_action = 1;
		}
		else if(pause_curShowMode == 1 || pause_curShowMode == 2)
		{
			if((nGameCode & 0x80) == 0x80)
				game_paused_action = 2;
		}
		else if((nGameCode & 0x80) == 0x80 ||
				(nGameCode & 0x100) == 0x100 ||
				(nGameCode & 0x200000) == 0x200000 ||
				(nGameCode & 0x200) == 0x200 ||
				(nGameCode & 0x400) == 0x400)
		{
			game_paused_action = 2;
		}
		else if((nGameCode & 0x1) == 0x1 || (nGameCode & 0x40000) == 0x40000)
		{
			// Up wraps within the active list: 9..14 in the level sub-menu, 0..8 otherwise.
			pause_curSelection--;
			if(pause_curShowMode == 3)
			{
				if (pause_curSelection <  9)
	            	pause_curSelection = 14;
			}
			else
			{
				if (pause_curSelection < 0)
	            	pause_curSelection = 8;
			}

		}
		else if( (nGameCode & 0x2) == 0x2 || (nGameCode & 0x1000000) == 0x1000000 )
		{
            pause_curSelection++;
			if(pause_curShowMode == 3)
			{
				if(pause_curSelection >= 15)
					pause_curSelection = 9;
			}
			else
			{
				if (pause_curSelection >= 9)
	            	pause_curSelection = 0;
			}

		}
		else if( (nGameCode & 0x4) == 0x4 ||
					(nGameCode & 0x100000) == 0x100000 ||
					(nGameCode & 0x8) == 0x8 ||
					(nGameCode & 0x400000) == 0x400000 )
		{
			// left / right changes the option on the selected line
			if(pause_curSelection == 3)
			{
				system_toggleMusic();
			}
			else if(pause_curSelection == 4)
			{
				system_toggleVibration();
			}
			else if(pause_curSelection == 5)
			{
				game_drawDirArrow = !game_drawDirArrow;
			}
			else if(pause_curSelection == 6)
			{
				game_controlScheme = (game_controlScheme == 1) ? 2 : 1;
			}
		}

		// Objectives are shown only while row 2 stays selected; any other selection hides them.
		if(pause_curSelection != 2)
			game_drawObjectives = false;
	}

	void game_KeyReleasedPaused(int nGameCode)
    {
    	game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
    }

	void game_InitStateGameOver() throws Exception
	{
		scene_timer = 0;
		game_gameOverStage = 0;
		game_keysDown = 0;
		game_gameOverWait = false;
		game_gameOverSlideY = 0;
		game_gameOverMakeStarTimer = 0;

		asset_LoadImage(470, false);
		asset_LoadImage(474, false);

		game_animPrinceHUD.Start(1121, true, true);
		game_rainbowSize = 0;
		if(game_bVictory == false)
		{
			// A loss grows the rainbow twice as fast as a win.
			game_rainbowInc = 1 << 1;
		}
		else
		{
			game_rainbowInc = 1 << 0;
		}

		game_kingSpeech = false;
		game_gameOverSpeech = true;
		asset_LoadAnim(1379, false);
		game_starAnim.Start(1379, true, false);

		asset_LoadImage(460, false);

		game_StopMusic();

		// Reset again after game_StopMusic, in case any step above changed it.
		game_rainbowSize = 0;
	}

	void game_UpdateGameOver(int nDT) throws Exception
	{
		if(game_kingSpeech)
			UpdateKingSpeech();

		switch (game_gameOverStage)
		{

		case 0:
			if(game_bVictory == false)
			{
				// On a loss the rainbow oscillates between half and three times the canvas height,
				// and this stage never advances on its own.
				if((game_rainbowSize > (system_nCanvasHeight * 3)))
					game_rainbowInc = -1;
				else if(game_rainbowSize < (system_nCanvasHeight >> 1))
					game_rainbowInc = 2;

				// Growth scales with the frame time; e.g. nDT 40 adds (10 + 1) * 2 = 22, and the
				// +1 keeps it moving on very short frames.
				game_rainbowSize += ((nDT >> 2) + 1) * game_rainbowInc;
			}
			else
			{
				if(game_gameOverSpeech)
				{
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[2], "-1", "-1", "-1", "-1");
					TriggerKingSpeech("", 5, (system_nCanvasHeight>>1), system_nCanvasWidth - 10);
					game_gameOverSpeech = false;
				}
				// The win path advances only once the king has finished speaking.
				if(!game_kingSpeech)
				{
					game_gameOverStage++;
					game_rainbowSize = 0;
				}
			}

			game_animPrinceHUD.Update(nDT, false);

			break;
		case 1:
			game_rainbowSize += ((nDT >> 2) + 1) * game_rainbowInc;

			if(game_rainbowSize >= system_nCanvasHeight)
				game_rainbowInc = -1;

			// After 10000 ms the next stage starts, and gameOverSpeech is re-armed for the rating
			// line.
			if(scene_timer > 10000)
			{
				 game_gameOverSpeech = true;
				 game_gameOverStage++;
				 scene_timer = 0;
			}
			break;

		case 2:
			{
				if(game_gameOverSpeech)
				{
					// The rating picks a script line: 3 is the default, 4 and 5 are better
					// results.
					int rating = 3;
					// A negative goal size in mode 1 means the rating comes from bits in the
					// score, not from a target.
					if(game_mode == 1 && game_goalSize < 0)
					{
						if((game_score&49152) != 0)
							rating = 5;
						else if((game_score&12288) != 0)
							rating = 4;
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1", "-1");
						TriggerKingSpeech("", 5, ((9 * system_nCanvasHeight)>>4), system_nCanvasWidth - 10);
						game_gameOverSpeech = false;
					}
					else
					{
						// Above 125% of the goal rates 5 and above 110% rates 4; e.g. goal 400
						// gives thresholds 500 and 440.
						if(game_score > (game_goalSize + (game_goalSize >> 2)))
							rating = 5;
						else if(game_score > (game_goalSize + ((game_goalSize / 10))))
							rating = 4;

						String size = null;
						String time = null;

						if(game_mode == 3)
						{
							// In mode 3 the score becomes whole seconds away from the goal time,
							// in either direction.
							game_score -= game_goalTime;
							game_score = Math.abs(game_score / 1000);
						}

						if(game_mode == 1 || game_mode == 2)
						{
							m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + game_score, "" + m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1");
						}
						else
						{
							if(game_mode == 3)
							{
								time = TimeToString(game_goalTime - game_Time);
								m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + time, "-1", "-1", "-1");
							}
							else
							{
								size = SizeToString(game_score);
								m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + size, "-1", "-1", "-1");
							}
						}

						TriggerKingSpeech("", 5, ((9 * system_nCanvasHeight)>>4), system_nCanvasWidth - 10);
						game_gameOverSpeech = false;
					}

				}

				// spin the ball of stuck objects and sort them back to front
				axis.rotateZ(868);
				Quat newRot = new Quat(m_g, axis, 1024);
				newRot.rotate(currRot);
				currRot.set(newRot);
				currRot.getMatrix(currMatrix);
				// Each stuck object is rotated from its ball position by the current matrix,
				// starting from the stored position every frame so errors do not build up.
				for(int i = 0; i < nStuckObjs; i++)
            	{
	                stuckObjs[i].worldPos.set( stuckObjs[i].ballPos);
                	stuckObjs[i].worldPos.transform3(currMatrix);
            	}
            	// Insertion sort on z so that objects are drawn back to front; it is cheap because
            	// the order barely changes between frames.
            	for(int i = 1; i < nStuckObjs; i++)
           		{
                	CapturedPoint tmp = stuckObjs[ i ];
                	int j;
                	for(j = i - 1; j >= 0 && (stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]); j--)
                    	stuckObjs[ j + 1 ] = stuckObjs[ j ];
                	stuckObjs[ j + 1 ] = tmp;
            	}

            }
            break;

		case 3:
			{
				game_gameOverMakeStarTimer += nDT;
				// A 16.16 fraction of a 4000 ms slide; e.g. 2000 ms gives 32768, half the image
				// height.
				int interp = (game_gameOverMakeStarTimer << 16 ) / 4000;
				game_gameOverSlideY = ((asset_GetImageHeight(470) * interp) >> 16);

				// Past 5000 ms the slide is pinned to the full height, so it stops at its end
				// position after overshoot.
				if ( game_gameOverMakeStarTimer > 5000)
				{
					game_gameOverSlideY = asset_GetImageHeight(470);
				}

				axis.rotateZ(868);
				Quat newRot = new Quat(m_g, axis, 1024);
				newRot.rotate(currRot);
				currRot.set(newRot);
				currRot.getMatrix(currMatrix);
				for(int i = 0; i < nStuckObjs; i++)
				{
		        	stuckObjs[i].worldPos.set( stuckObjs[i].ballPos);
		        	stuckObjs[i].worldPos.transform3(currMatrix);
				}
				for(int i = 1; i < nStuckObjs; i++)
				{
					CapturedPoint tmp = stuckObjs[ i ];
					int j;
					for(j = i - 1; j >= 0 && (stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]); j--)
						stuckObjs[ j + 1 ] = stuckObjs[ j ];
					stuckObjs[ j + 1 ] = tmp;
				}

				game_starAnim.Update(nDT, false);

			}
			break;

		default:
			break;
		}

		// This call runs every frame, so while game_kingSpeech is set UpdateKingSpeech runs twice
		// per frame.
		UpdateKingSpeech();
	}
}
