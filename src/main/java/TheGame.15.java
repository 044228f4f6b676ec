import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {

    int system_nCanvasHeight;
    boolean system_bMoreGames;
    String system_sMoreGamesURL;

    /*
	 * 	GAME STATE MODE
	 */
    int scene_nCurrentScene;
    int scene_timer;
    boolean scene_timerUpdate;
    boolean scene_started;
    boolean scene_soundStopped;

    /*
	 *  ADDITIONNAL MODEL MANAGERS
	 */
    CFont font_text;
    boolean scene_FPSshow;
    long scene_FPSstart;
    long scene_FPSend;
    long scene_FPSndt;

    int scene_optionToggle;
    int scene_optionToggleTimer;

    GameText m_gameText;
    SplashScreen m_splashScreen;
    MenuManager m_menuMgr;
    StoryScreen m_storyScreen;

    /*
     * OUR SELF REFERENCED SINGLETON
     */
    public static TheGame m_g;

    /*
     * OUR MIDLET POINTER
     */
    public static MIDlet m_Midlet;
    /*
	 *  CURRENT GRAPHICS CONTEXT
	 */
    static Graphics m_CurrentGraphics;

    /*
	 * 	INGAME OBJECTS
	 */

    Image game_imageMapBuffer;
    Graphics game_gMapBuffer;
    Image game_pTileMapImage;
    byte[] game_pTileMapArray;
    final Variables variables = new Variables();


    /*
	 * 	GAME ONLY VARIABLES
	 */
    int game_state;
    int game_nKeyPressed;
    short game_nTimeKeyHeld;

    int game_nLevelPackFile;
    int game_levelsCompleted;

    /*
     * 	GAME SCROLLING
     *  Positions and sizes are kept in 8-bit fixed point, tiles are 16x16
     */
    int scroller_yOffset;  // indicates where to start drawing on the canvas
    int scroller_rowsToDraw; // indicates the number of tiles on y direction
    int scroller_colsToDraw; // indicates the number of tiles on x direction
    int scroller_preferWidth; // indicates the preferred size of the device at startup
    int scroller_xMap,  scroller_yMap,scroller_cxMap;
    // [0,0] windows, to [cxWin1, cyWin1]
    int game_xWin1,  game_cxWin1,  game_xWin2,  game_cxWin2;
    int game_yWin1,  game_cyWin1,  game_yWin2,  game_cyWin2;

    /**
     * Draws the map buffer to the screen as up to four clipped pieces, because the buffer wraps
     * around in both directions. Win1 is the part before the wrap seam and Win2 the part after it;
     * x/cx pick the column and y/cy pick the row of each piece. All window values are 8-bit fixed
     * point, so >> 8 gives pixels and (v + 255) >> 8 rounds up, so a part-pixel edge still gets
     * drawn.
     */
    void scroller_Render() {
        int height = system_nCanvasHeight;
        if (game_cxWin1 >> 8 > 0) {
            if (game_cyWin1 >> 8 > 0) {
                int cyClip = (game_cyWin1 + 255) >> 8;
                int y = scroller_yOffset + (((game_yWin1 + 255) >> 8));
                if (y < height) {
                    // The clip height is cut so the piece ends at the canvas bottom. For example,
                    // a height of 320, y = 300 and cyClip = 40 give a clip of 20.
                    if (y + cyClip > height) {
                        cyClip = height - y;
                    }
                    m_CurrentGraphics.setClip(((game_xWin1 + 255) >> 8),
                            y,
                            ((game_cxWin1 + 255) >> 8),
                            cyClip);
                    m_CurrentGraphics.drawImage(game_imageMapBuffer,
                            ((game_xWin1 + 255) >> 8),
                            scroller_yOffset + (((game_yWin1 + 255) >> 8)),
                            Graphics.TOP | Graphics.LEFT);
                }

            }
            if (game_cyWin2 >> 8 > 0) {
                int cyClip = (game_cyWin2 + 255) >> 8;
                if (scroller_yOffset + cyClip > height) {
                    cyClip = height - scroller_yOffset;
                }
                m_CurrentGraphics.setClip(((game_xWin1 + 255) >> 8),
                        scroller_yOffset,
                        ((game_cxWin1 + 255) >> 8),
                        cyClip);
                // The buffer is drawn shifted up by yWin2, so the rows after the wrap seam start
                // at scroller_yOffset.
                m_CurrentGraphics.drawImage(game_imageMapBuffer,
                        ((game_xWin1 + 255) >> 8),
                        scroller_yOffset - (game_yWin2 >> 8),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        if (game_cxWin2 >> 8 > 0) {
            if (game_cyWin1 >> 8 > 0) {
                int cyClip = (game_cyWin1 + 255) >> 8;
                int y = scroller_yOffset + (((game_yWin1 + 255) >> 8));
                if (y < height) {
                    if (y + cyClip > height) {
                        // This equals height - y, written out in full.
                        cyClip = height - scroller_yOffset - (((game_yWin1 + 255) >> 8));
                    }
                    m_CurrentGraphics.setClip(0, y,
                            ((game_cxWin2 + 255) >> 8),
                            cyClip);
                    // A negative x shifts the buffer left so the columns after the horizontal seam
                    // start at screen x 0.
                    m_CurrentGraphics.drawImage(game_imageMapBuffer,
                            -(game_xWin2 >> 8),
                            scroller_yOffset + (((game_yWin1 + 255) >> 8)),
                            Graphics.TOP | Graphics.LEFT);
                }

            }
            if (game_cyWin2 >> 8 > 0) {
                int cyClip = (game_cyWin2 + 255) >> 8;
                if (scroller_yOffset + cyClip > height) {
                    cyClip = height - scroller_yOffset;
                }
                m_CurrentGraphics.setClip(0, scroller_yOffset, ((game_cxWin2 + 255) >> 8), cyClip);
                m_CurrentGraphics.drawImage(game_imageMapBuffer, -(game_xWin2 >> 8),
                        scroller_yOffset - (game_yWin2 >> 8),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Scrolls right by a fixed-point velocity (pixels << 8). Win1 shrinks from the left as Win2
     * grows. A new tile column is drawn only when the map position crosses a 16-pixel boundary.
     */
    void scroller_MapToRight(int xVelocity) {
        // variables used for scroll
        int oldCol = (scroller_xMap >> 8) >> 4;
        scroller_xMap += xVelocity;
        // Two shifts: >> 8 leaves fixed point and >> 4 turns pixels into a 16-pixel tile index.
        boolean drawCol = oldCol != (scroller_xMap >> 8) >> 4;

        game_xWin1 -= xVelocity;
        game_cxWin1 += xVelocity;
        game_xWin2 += xVelocity;
        if (game_cxWin1 >> 8 > 0) {
            // Win2 takes up whatever width Win1 leaves out of the preferred screen width.
            game_cxWin2 = (scroller_preferWidth << 8) - game_cxWin1;
            // Once Win2 is a full tile or more negative, the buffer has wrapped. 1 << 12 is one
            // 16-pixel tile in fixed point. Win1 then restarts at the far end, carrying the
            // leftover delta, and the target column goes back to 0.
            if (game_cxWin2 >> 8 <= -16) {
                // Wraparound the map
                int delta = -(game_cxWin2 + (1 << 12));
                game_xWin1 = (scroller_preferWidth << 8) - delta;
                game_cxWin1 = delta;
                game_xWin2 = (1 << 12) + delta;
                game_cxWin2 = (scroller_preferWidth << 8) - delta;
                variables.game_currentTargetColumn = 0;
            }
        }

        if (game_cxWin1 >> 8 >= 0 && drawCol) {
            if (game_cyWin1 >> 8 >= 0 && game_yWin1 >> 8 >= 0) {
                // The column is split at the vertical wrap row: firstCount rows run from firstRow
                // to the end of the buffer, and secondCount rows start again at buffer row 0.
                // Together they always make rowsToDraw + 1.
                int firstRow = (game_yWin2 >> 8) >> 4;
                firstRow = firstRow << 4;
                int firstCount = (scroller_rowsToDraw + 1) - (firstRow >> 4);
                int secondCount = (scroller_rowsToDraw + 1) - firstCount;
                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, firstRow,
                        (scroller_xMap >> 8)
                        + ((scroller_colsToDraw) << 4),
                        scroller_yMap >> 8,
                        1, firstCount);
                // The second part continues in the map firstCount tiles lower, but is written at
                // the top of the buffer.
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8)
                        + ((scroller_colsToDraw) << 4),
                        (scroller_yMap >> 8) + (firstCount << 4),
                        1, secondCount);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8) + scroller_preferWidth,
                        scroller_yMap >> 8,
                        1, scroller_rowsToDraw + 1);
            }
            // The next column to fill moves on by one tile (16 pixels).
            variables.game_currentTargetColumn += (1 << 4);
        }
    }

    /**
     * This mirrors scroll right. Win2 grows from the left up to the preferred width, and the wrap
     * happens when xWin2 reaches 0 or below.
     */
    void scroller_MapToLeft(int xVelocity) {
        // variables used for scroll
        int oldCol = (scroller_xMap >> 8) >> 4;
        scroller_xMap -= xVelocity;
        boolean drawCol = oldCol != (scroller_xMap >> 8) >> 4;
        // The old xWin2 is kept because the column to fill is the one just before the old seam.
        int old_xWin2 = game_xWin2;

        game_xWin1 += xVelocity;
        game_cxWin1 -= xVelocity;
        game_xWin2 -= xVelocity;
        if (game_cxWin2 < (scroller_preferWidth << 8)) {
            game_cxWin2 += xVelocity;
        }
        if (game_xWin2 >> 8 <= 0) {
            // Wraparound the map
            int delta = -game_xWin2;
            game_xWin1 = delta;
            game_cxWin1 = (scroller_preferWidth << 8) - delta;
            // After wrapping, Win2 restarts one tile past the preferred width, because the buffer
            // holds one extra column.
            game_xWin2 = ((scroller_preferWidth + 16)
                    << 8) - delta;
            game_cxWin2 = delta;
            variables.game_currentTargetColumn = scroller_preferWidth;
        }
        if (drawCol) {
            // The value is snapped to a 16-pixel boundary, then moved back one tile. If it goes
            // below 0, it wraps to the last buffer column (colsToDraw << 4).
            variables.game_currentTargetColumn = (old_xWin2
                    >> 8) >> 4 << 4;
            variables.game_currentTargetColumn = variables.game_currentTargetColumn
                    - (1 << 4);
            if (variables.game_currentTargetColumn < 0) {
                variables.game_currentTargetColumn = scroller_colsToDraw
                        << 4;
            }
            if (game_cyWin1 >> 8 >= 0 && game_yWin1 >> 8 >= 0) {
                int firstRow = (game_yWin2 >> 8) >> 4;
                firstRow = firstRow << 4;
                int firstCount = (scroller_rowsToDraw + 1) - (firstRow >> 4);
                int secondCount = (scroller_rowsToDraw + 1) - firstCount;

                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, firstRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        1, firstCount);
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8),
                        (scroller_yMap >> 8) + (firstCount << 4),
                        1, secondCount);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        1,
                        scroller_rowsToDraw + 1);
            }
        }
    }

    /**
     * Vertical version of scroll right. Heights use rowsToDraw << 12, which is rows × 16 pixels in
     * fixed point.
     */
    void scroller_MapToDown(int yVelocity) {
        // variables used for scroll
        int oldRow = (scroller_yMap >> 8) >> 4;
        scroller_yMap += yVelocity;
        boolean drawRow = oldRow != ((scroller_yMap >> 8) >> 4);

        game_yWin1 -= yVelocity;
        game_cyWin1 += yVelocity;
        game_yWin2 += yVelocity;
        if (game_cyWin1 >> 8 > 0) {
            game_cyWin2 = (scroller_rowsToDraw << 12) - game_cyWin1;
            if (game_cyWin2 >> 8 <= -16) {
                // Wraparound the map
                int delta = -(game_cyWin2 + (1 << 12));
                game_yWin1 = (scroller_rowsToDraw << 12) - delta;
                game_cyWin1 = delta;
                game_yWin2 = (1 << 12) + delta;
                game_cyWin2 = (scroller_rowsToDraw << 12) - delta;
                variables.game_currentTargetRow = 0;
            }
        }

        if (game_cyWin1 >> 8 >= 0 && drawRow) {
            if (game_cxWin1 >> 8 >= 0 && game_xWin1 >> 8 >= 0) {
                // The row is split at the horizontal wrap column: firstCount tiles start at
                // firstCol, and the rest start again at buffer column 0.
                int firstCol = (game_xWin2 >> 8) >> 4;
                firstCol = firstCol << 4;
                int firstCount = (scroller_colsToDraw + 1) - (firstCol >> 4);
                int secondCount = (scroller_colsToDraw + 1) - firstCount;
                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        firstCol, variables.game_currentTargetRow,
                        (scroller_xMap >> 8),
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        firstCount, 1);
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        (scroller_xMap >> 8) + (firstCount << 4),
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        secondCount, 1);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        scroller_colsToDraw + 1, 1);
            }
            variables.game_currentTargetRow += (1 << 4);
        }
    }

    /**
     * Vertical version of scroll left, keeping the old yWin2 to find the row to refill.
     */
    void scroller_MapToUp(int yVelocity) {
        int oldRow = (scroller_yMap >> 8) >> 4;
        scroller_yMap -= yVelocity;
        boolean drawRow = oldRow != ((scroller_yMap >> 8) >> 4);
        int old_yWin2 = game_yWin2;

        game_yWin1 += yVelocity;
        game_cyWin1 -= yVelocity;
        game_yWin2 -= yVelocity;
        if (game_cyWin2 < (scroller_rowsToDraw << 12)) {
            game_cyWin2 += yVelocity;
        }
        if (game_yWin2 >> 8 <= 0) {
            // Wraparound the map
            int delta = -game_yWin2;
            game_yWin1 = delta;
            game_cyWin1 = (scroller_rowsToDraw << 12) - delta;
            game_yWin2 = ((scroller_rowsToDraw + 1)
                    << 12) - delta;
            game_cyWin2 = delta;
            variables.game_currentTargetRow = scroller_rowsToDraw << 4;
        }
        // The row just before the old seam, on a 16-pixel boundary, is refilled. It wraps to the
        // last buffer row when it goes below 0.
        if (drawRow) {
            variables.game_currentTargetRow = ((old_yWin2
                    >> 8) >> 4 << 4) - (1 << 4);
            if (variables.game_currentTargetRow < 0) {
                variables.game_currentTargetRow = scroller_rowsToDraw << 4;
            }
            if (game_cxWin1 >> 8 >= 0 && game_xWin1 >> 8 >= 0) {
                int firstCol = (game_xWin2 >> 8) >> 4;
                firstCol = firstCol << 4;
                int firstCount = (scroller_colsToDraw + 1) - (firstCol >> 4);
                int secondCount = (scroller_colsToDraw + 1) - firstCount;

                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        firstCol, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        firstCount, 1);
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        (scroller_xMap >> 8) + (firstCount << 4),
                        (scroller_yMap >> 8),
                        secondCount, 1);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        scroller_colsToDraw + 1, 1);
            }
        }
    }

    /**
     * Copies a block of tiles from the tile map into the map buffer at pixel (xDest, yDest). Here
     * x and y are map pixel positions; the column wraps modulo scroller_cxMap and the row does
     * not. Each tile is 16×16 pixels.
     */
    void scroller_DrawTileMap(int pTileMap,
            int xDest, int yDest,
            int x, int y,
            int colsToDraw, int rowsToDraw) {
        // Set source tile map
        byte[] TileMapData = game_pTileMapArray;

        int col = (x >> 4) % scroller_cxMap;
        int row = (y >> 4);
        int nRow = col + (row * scroller_cxMap);
        int nCol;
        int sLeft, sTop;
        int nIndex, nFlip;
        int oldX = xDest;

        for (int i = 0; i < rowsToDraw; i++) {
            nCol = 0;
            xDest = oldX;
            for (int j = 0; j < colsToDraw; j++) {
                // An index outside the map array gives -1, and that tile is skipped. Stored bytes
                // are signed, so 256 is added to read them as 0–255; for example, the byte -1
                // becomes tile 255.
                nIndex = (nRow + nCol < 0
                        || nRow + nCol >= TileMapData.length) ? -1 : TileMapData[nRow + nCol] < 0 ? TileMapData[nRow + nCol] + 256 : TileMapData[nRow + nCol];
                nFlip = 0;

                if ((nIndex) != -1) {
                    // Source tile column in the tile set (8 tiles per row)
                    sLeft = ((nIndex & ((1 << 3) - 1)) << 4);
                    // Source tile row in the tile set
                    sTop = (((nIndex >> 3) << 4));
                    // The clip limits the whole tile-set image to one 16×16 cell.
                    game_gMapBuffer.setClip(xDest, yDest,
                            16, 16);
                    game_gMapBuffer.drawImage(game_pTileMapImage,
                            xDest - (sLeft),
                            yDest - (sTop),
                            Graphics.TOP | Graphics.LEFT);
                }
                xDest += (1 << 4);
                nCol++;
            }
            yDest += (1 << 4);
            // Moves to the same column in the next map row.
            nRow += scroller_cxMap;
        }
    }


    /*
     * 	SCENE MANAGEMENT
     */
    void scene_Construct() throws Exception {
        scene_started = false;
        scene_soundStopped = false;
        game_LoadSineTable();
        game_LoadSineTable();
        system_bMoreGames = false;
        system_sMoreGamesURL = null;
        // More games is enabled from the JAD properties
        if (TheGame.m_Midlet.getAppProperty("Mg-navigation") != null && TheGame.m_Midlet.getAppProperty("Mg-Impl") != null) {
            if (!TheGame.m_Midlet.getAppProperty("Mg-Impl").equals("Off")) {
                system_bMoreGames = true;
            }
        }
        font_text = new CFont(this);
        font_text.Construct();
        font_text.SetCustom(936);
        m_menuMgr.Construct();
        game_Construct();
        // The game starts on the splash screen scene.
        scene_nCurrentScene = 0x4000; // splash screen
        scene_timer = 0;
        scene_timerUpdate = true;
        scene_Start();

        scene_FPSstart = System.currentTimeMillis();
        scene_FPSend = 0;
        // Starts at 1, not 0, so any later division by the frame delta stays non-zero.
        scene_FPSndt = 1;
        scene_FPSshow = false;

        scene_optionToggle = -1;
        scene_optionToggleTimer = 0;

    }

    void scene_Destroy() {
        m_g.game_language = 0;
        // Configs are saved only when bit 31 of game_levelsCompleted is clear.
        if ((game_levelsCompleted & (1 << 31)) == 0) {
            system_SaveAllConfigs();
        }



        font_text.Free();
        m_gameText.freeLanguage();

        game_Destroy();
        m_menuMgr.Destroy();
    }

    // Scene bits: 0x2000 in game, 0x1000 menu, 0x4000 splash screen, 0x20000 story screen
    void scene_Start() throws Exception {
        try {
            if ((scene_nCurrentScene & 0x2000) != 0) {
                game_Start();
            } else if ((scene_nCurrentScene & 0x1000) != 0) {
                m_menuMgr.Start();
            } else if ((scene_nCurrentScene & 0x4000) != 0) {
                m_splashScreen.Start();
            } else if ((scene_nCurrentScene & 0x20000) != 0) {
                m_storyScreen.Start();
            }
            scene_started = true;
        } catch (Exception e) {
        }
    }

    void scene_End() {
        // Updates are stopped before ending, so scene_Update skips the scene while it is torn
        // down.
        scene_started = false;
        try {
            if ((scene_nCurrentScene & 0x2000) != 0) {
                game_End();
            } else if ((scene_nCurrentScene & 0x1000) != 0) {
                m_menuMgr.End();
            } else if ((scene_nCurrentScene & 0x4000) != 0) {
                m_splashScreen.End();
            } else if ((scene_nCurrentScene & 0x20000) != 0) {
                m_storyScreen.End();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holding a key is cleared so a key held when pausing does not repeat on resume. In game, the
     * game's own pause handles the rest; in other scenes, all audio is stopped and sound 841 is
     * silenced and freed.
     */
    void scene_Pause(boolean bPause) {
        if (Variables.system_bExit) {
            return;
        }

        try {
            game_nKeyPressed = 0;
            game_nTimeKeyHeld = 0;
            if ((scene_nCurrentScene & 0x2000) != 0) {
                if (bPause) {
                    game_Pause();
                }
            } else {
                if (bPause) {
                    game_StopMusic();
                    asset_StopAllSounds();
                    scene_soundStopped = true;
                    asset_SetVolume(841, 0);
                    asset_FreeSound(841);
                }
            }
        } catch (Exception e) {
        }

    }

    void scene_Show(boolean bShow) {
        game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
        if (m_g != null) {
            if (m_menuMgr != null) {
                m_menuMgr.nKeyFlags = 0;
            }
        }

        if (bShow == false) {
            try {
                scene_Pause(true);
            } catch (Exception e) {
            }
        } else {
            // Game state 2 is re-initialised when the game is shown again
            if (((scene_nCurrentScene & 0x2000) != 0) && game_state == 2) {
                game_InitState(2);
            }
        }

    }

    void scene_Transition(int nNewScene) throws Exception {
        // When bits 11 and 12 are both set in the current scene, End is skipped and the new scene
        // starts straight over it.
        if ((scene_nCurrentScene & ((1 << 11) | (1 << 12))) != (1 << 11 | 1 << 12)) {
            scene_End();
        }
        // The old scene's resources are collected before the new scene loads its own.
        System.gc();
        scene_nCurrentScene = nNewScene;
        scene_Start();
    }

    void scene_Update(int nDT) throws Exception {
        if (scene_started == false) {
            return;
        }

        // The scene timer runs only while scene_timerUpdate is true.
        if (scene_timerUpdate) {
            scene_timer += nDT;
        }

        try {
            if ((scene_nCurrentScene & 0x2000) != 0) {
                game_Update(nDT);
            } else if ((scene_nCurrentScene & 0x1000) != 0) {
                m_menuMgr.Update(nDT);
            } else if ((scene_nCurrentScene & 0x4000) != 0) {
                m_splashScreen.Update(nDT);
            } else if ((scene_nCurrentScene & 0x20000) != 0) {
                m_storyScreen.Update(nDT);
            }
        } catch (Exception e) {
        }

        // An option toggle resets to -1 after more than 1.5 s in total delta time.
        if (scene_optionToggle > 0) {
            scene_optionToggleTimer += nDT;
            if (scene_optionToggleTimer > 1500) {
                scene_optionToggle = -1;
                scene_optionToggleTimer = 0;
            }
        }

        // Menu text auto-scrolls one character every 200 ms or so while an item is selected for
        // auto-scroll (index >= 0).
        if (m_menuMgr.menu_autoScrollItem >= 0) {
            m_menuMgr.menu_autoScrollTimer += nDT;
            if (m_menuMgr.menu_autoScrollTimer > 200) {

                if (m_menuMgr.menu_autoScrollLeft2Right) {
                    m_menuMgr.menu_charOffset++;
                } else {
                    m_menuMgr.menu_charOffset--;
                }
                m_menuMgr.menu_autoScrollTimer = 0;
            }

        }
    }
}
