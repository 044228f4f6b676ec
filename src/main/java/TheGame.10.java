import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import net.rim.device.api.system.KeyListener;

/**
 * HUD drawing for the game canvas; RenderHUD and DrawObjectives build their text in the shared
 * globalI2Str field, so each text block resets it before appending.
 */
public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {
    int system_nCanvasWidth;
    int system_nCanvasHeight;
    CFont font_text;
    GameText m_gameText;
    public static TheGame m_g;
    short[][] game_pPickupTypes;
    String[] game_pPickupNames;

    final Variables variables = new Variables();
    
    int game_Time;
    boolean game_bIniting;
    String globalI2Str = "";
    Vec3 game_worldPos = new Vec3();
    Vec3 axis = new Vec3();
    int game_kataSize;
    int game_kataLastSize;
    int game_mode;
    int game_score;
    boolean game_resized;
    boolean game_paused;
    int game_keysDown;
    int game_elapsedTime;
    int game_goalSize;
    int game_goalTime;
    int game_lastPickupTime;
    int game_lastPickupImg;
    int game_currentLevel;
    int game_rainbowSize;
    int game_rainbowInc;
    boolean game_overlayRender;
    int game_overlayTimer;
    int game_overlayStage;
    Anim game_animPrinceHUD;
    boolean game_princeFlipped;
    boolean game_princePuffed;
    boolean game_playAddOn;
    boolean game_tutorialMode;
    int game_tutorialStage;
    boolean game_tutorialContinue;
    boolean game_kingSpeech;
    boolean game_missionBrief;
    boolean game_briefObjectives;
    int game_biggestCowBearId;
    boolean game_skipKingSpeech;
    short[] game_addonColours;
    int scroller_xMap;
    int scroller_yMap;
    static Graphics m_CurrentGraphics;

    /**
     * Also advances overlay state each frame: it sets game_paused, moves game_rainbowSize and can
     * reset the map, so skipping this call while the overlay runs stalls that sequence.
     */
    void RenderHUD(boolean bDrawSoftKeys) {
        // Smoothly animate size increase on the kata indicator
        if (game_kataLastSize < game_kataSize)
            game_kataLastSize += (game_kataSize - game_kataLastSize) / 10;

        // Draw size indicator
        if (!game_tutorialMode && !game_missionBrief) {
            // Base radius is a quarter of the shorter screen side, e.g. 240x320 gives 60.
            int nRadius = ((system_nCanvasWidth < system_nCanvasHeight) ? system_nCanvasWidth >> 2
                    : system_nCanvasHeight >> 2);

            {
                ////////////////////////////////////
                final int game_rectX = 0;
                final int game_rectY = 0;

                // Draw Progress Bar
                system_DrawCircle(game_rectX, game_rectY, nRadius, 70, 70, 70);
                system_DrawCircle(game_rectX, game_rectY, nRadius - 3, 0, 0, 0);
                {
                    {
                        // Radius in 8.8 fixed point so the divide below keeps a fraction; 60
                        // becomes 15360.
                        int nTopRadius = nRadius << 8;

                        int nDenom;
                        if (game_mode == 1 || game_mode == 2) {
                            // Collect modes scale against 1.25 times the goal. With goal 8 and
                            // score 4, nDenom = (10<<8)/5 = 512, so the inner circle is half the
                            // outer one. The +1 keeps a zero score from dividing by zero.
                            nDenom = ((game_goalSize + (game_goalSize >> 2)) << 8) / (game_score + 1);
                        } else if (game_mode == 3) {
                            // Checkpoint mode measures progress by the bit position
                            // game_findFirstBit returns for game_score; a result of zero or less
                            // falls back to nDenom = nTopRadius, which draws a one-pixel circle.
                            int num = game_findFirstBit(game_score);
                            if (num > 0)
                                nDenom = (game_goalSize << 8) / num;
                            else
                                nDenom = nTopRadius;
                        } else {
                            // Size mode takes the whole part of the 8.8 animated size; a size
                            // below 256 makes the divisor zero and throws.
                            nDenom = (game_goalSize << 8) / (game_kataLastSize >> 8);
                        }
                        // Clamping to 256 (1.0) keeps the filled circle from ever growing past the
                        // outer ring.
                        if (nDenom < 256)
                            nDenom = 256;
                        nRadius = (nTopRadius / nDenom);
                    }

                    // The filled circle is split into quarter-radius bands drawn from largest to
                    // smallest, so each smaller circle paints over the middle of the one before
                    // it.
                    int nSlice1 = (1 * nRadius) >> 2;
                    int nSlice2 = nSlice1 * 2;
                    int nSlice3 = nSlice1 * 3;

                    // Colour rows hold three RGB triples: entries 0-2, 3-5 and 6-8. Add-on play
                    // reads game_addonColours in place of the level row.
                    system_DrawCircle(game_rectX, game_rectY, nRadius,
                            (game_playAddOn ? game_addonColours[6]
                                    : variables.game_kataColours[game_currentLevel][6]),
                            (game_playAddOn ? game_addonColours[7]
                                    : variables.game_kataColours[game_currentLevel][7]),
                            (game_playAddOn ? game_addonColours[8]
                                    : variables.game_kataColours[game_currentLevel][8]));
                    system_DrawCircle(game_rectX, game_rectY, nRadius - 2,
                            (game_playAddOn ? game_addonColours[3]
                                    : variables.game_kataColours[game_currentLevel][3]),
                            (game_playAddOn ? game_addonColours[4]
                                    : variables.game_kataColours[game_currentLevel][4]),
                            (game_playAddOn ? game_addonColours[5]
                                    : variables.game_kataColours[game_currentLevel][5]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice3,
                            (game_playAddOn ? game_addonColours[0]
                                    : variables.game_kataColours[game_currentLevel][0]),
                            (game_playAddOn ? game_addonColours[1]
                                    : variables.game_kataColours[game_currentLevel][1]),
                            (game_playAddOn ? game_addonColours[2]
                                    : variables.game_kataColours[game_currentLevel][2]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice2,
                            (game_playAddOn ? game_addonColours[6]
                                    : variables.game_kataColours[game_currentLevel][6]),
                            (game_playAddOn ? game_addonColours[7]
                                    : variables.game_kataColours[game_currentLevel][7]),
                            (game_playAddOn ? game_addonColours[8]
                                    : variables.game_kataColours[game_currentLevel][8]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice1,
                            (game_playAddOn ? game_addonColours[0]
                                    : variables.game_kataColours[game_currentLevel][0]),
                            (game_playAddOn ? game_addonColours[1]
                                    : variables.game_kataColours[game_currentLevel][1]),
                            (game_playAddOn ? game_addonColours[2]
                                    : variables.game_kataColours[game_currentLevel][2]));
                    PrintKatamariSize(game_rectX, game_rectY, 0, false, game_kataLastSize);
                }

                // Draw Goal Text
                if (game_mode == 1) {
                    // A goal size of zero or less means the level tracks its biggest item rather
                    // than a count.
                    if (game_goalSize > 0) {
                        TheGame.m_g.globalI2Str = "";
                        TheGame.m_g.globalI2Str += game_score;
                        TheGame.m_g.globalI2Str += " ";
                        TheGame.m_g.globalI2Str += m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];

                        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                    } else {
                        TheGame.m_g.globalI2Str = "";
                        {
                            // A negative id means nothing has been picked up yet, so "No" plus the
                            // objective name is shown instead.
                            if (game_biggestCowBearId >= 0) {
                                TheGame.m_g.globalI2Str += game_pPickupNames[game_biggestCowBearId];
                            } else {
                                TheGame.m_g.globalI2Str += "No ";
                                String objective = m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
                                TheGame.m_g.globalI2Str += objective;
                            }
                        }
                        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                    }
                } else if (game_mode == 2) {
                    TheGame.m_g.globalI2Str = "";
                    TheGame.m_g.globalI2Str += game_score;
                    TheGame.m_g.globalI2Str += " pairs";

                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                }
                if (game_goalTime > 0) {
                    {
                        TheGame.m_g.globalI2Str = "";
                        // Remaining time in milliseconds, clamped at zero once the limit passes.
                        int time = game_goalTime - game_Time;
                        if (time < 0) {
                            time = 0;
                        }
                        // Converts to whole seconds; 125400 ms becomes 125, shown as "2: 05".
                        time /= 1000;
                        int minutes = time / 60;
                        int seconds = time - (minutes * 60);
                        TheGame.m_g.globalI2Str += minutes;
                        TheGame.m_g.globalI2Str += ": ";
                        // Pads single-digit seconds with a leading zero.
                        if (seconds < 10) {
                            TheGame.m_g.globalI2Str += 0;
                            TheGame.m_g.globalI2Str += seconds;
                        } else {
                            TheGame.m_g.globalI2Str += seconds;
                        }
                    }
                    int nCenterX = system_nCanvasWidth;
                    int nCenterY = 0;
                    int nRadiusPie = 30;

                    // Elapsed fraction of the time limit in 8.8; half the time gives 128.
                    // game_goalTime is known to be positive here.
                    int nProgress = (game_Time << 8) / game_goalTime;
                    // Sweep angle in 8.8 fixed point, up to 90 degrees
                    int nAngle = 90 * nProgress;

                    int r1 = (game_playAddOn ? game_addonColours[3]
                            : variables.game_kataColours[game_currentLevel][3]);
                    int g1 = (game_playAddOn ? game_addonColours[4]
                            : variables.game_kataColours[game_currentLevel][4]);
                    int b1 = (game_playAddOn ? game_addonColours[5]
                            : variables.game_kataColours[game_currentLevel][5]);

                    int r = (game_playAddOn ? game_addonColours[6]
                            : variables.game_kataColours[game_currentLevel][6]);
                    int g = (game_playAddOn ? game_addonColours[7]
                            : variables.game_kataColours[game_currentLevel][7]);
                    int b = (game_playAddOn ? game_addonColours[8]
                            : variables.game_kataColours[game_currentLevel][8]);

                    // fillArc takes a bounding box, so the diameter is doubled from the radius and
                    // the box is centred on the top-right corner, leaving a quarter pie visible.
                    nRadiusPie <<= 1;
                    m_CurrentGraphics.setClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
                    m_CurrentGraphics.setColor(r1, g1, b1);
                    m_CurrentGraphics.fillArc(nCenterX - (nRadiusPie >> 1),
                            nCenterY - (nRadiusPie >> 1), nRadiusPie, nRadiusPie, -90, -90);
                    m_CurrentGraphics.setColor(r, g, b);
                    // The arc starts at -90 degrees like the background and sweeps by nAngle >> 8,
                    // at most 90 degrees when nProgress reaches 256.
                    m_CurrentGraphics.fillArc(nCenterX - (nRadiusPie >> 1),
                            nCenterY - (nRadiusPie >> 1), nRadiusPie, nRadiusPie, -90, -nAngle >> 8);

                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth - 1, 0, 2);
                }
            }
        }
        ////////////////////////////////////////////////////////////////////////
        // Last picked-up item
        {
            // Shows the last pickup for three seconds after it is collected.
            if (game_Time < game_lastPickupTime + 3000) {
                {
                    {
                        final int game_rectX = 25;
                        final int game_rectY = 15;
                        final int game_rectWidth = game_rectX;
                        final int game_rectHeight = game_rectY;

                        final int x = (game_rectX + 1);
                        final int y = (system_nCanvasHeight - game_rectHeight - 19 - 5);

                        system_DrawEllipse(x, y, game_rectWidth, game_rectHeight, 25, 152, 40);
                        // Column 1 of a pickup type row is the image id drawn in the bubble.
                        int imgID = game_pPickupTypes[game_lastPickupImg][1];
                        game_drawPickupImgCentered(imgID, x, y - 3);
                        font_text.DrawSubstring(game_pPickupNames[game_lastPickupImg], 0,
                                game_pPickupNames[game_lastPickupImg].length(), 3, y + 3, 0);
                    }
                }
            }
        }
        ////////////////////////////////////////////////////////////////////////
        // prince draw
        final int hud_world_width = asset_GetImageWidth(182);
        final int hud_world_height = asset_GetImageHeight(182);
        asset_DrawImage(182, system_nCanvasWidth - hud_world_width, system_nCanvasHeight - hud_world_height);

        boolean flip;
        // A puffed prince is always drawn flipped, whatever game_princeFlipped says.
        if (game_princePuffed) {
            flip = true;
        } else {
            flip = game_princeFlipped;
        }
        game_animPrinceHUD.Draw(system_nCanvasWidth - (hud_world_width >> 1), system_nCanvasHeight - (hud_world_height >> 1), flip);

        // Update rainbow?
        if (game_overlayRender) {
            // The game stays paused for as long as the overlay runs; it is unpaused only when the
            // rainbow has shrunk below zero.
            game_paused = true;
            game_overlayTimer += game_elapsedTime;

            // The rainbow grows by at least one pixel per frame, faster on slow frames;
            // game_rainbowInc holds the direction.
            game_rainbowSize += (1 + (game_elapsedTime >> 2)) * game_rainbowInc;
            // Once the circles cover the screen height the growth reverses, and the level is
            // rebuilt while the view is hidden.
            if (game_rainbowSize >= system_nCanvasHeight) {
                game_rainbowInc = -1;

                // Reset level and camera, set values and render
                game_bIniting = true;
                game_resizeMap();
                // Clears held-key bits so no movement carries over into the rebuilt level.
                game_keysDown &= ~0x50000c;

                // Camera pos, we slide dependent on axis movement
                int new_x_cam = game_worldPos.val[0] + (axis.val[1] * 32);
                int new_z_cam = game_worldPos.val[1] - (axis.val[0] * 32);

                camera_SetTarget(new_x_cam, new_z_cam);

                // Fast forward blocks till stable
                for (int t = 0; t < 100; t++)
                    camera_Update(40);
                game_bIniting = false;
                // Signals that the map has been resized.
                game_resized = true;
            }

            // Screen position of the player: world and scroll positions are 8.8 fixed point.
            int nRainbowX = (game_worldPos.val[0] >> 8) - (scroller_xMap >> 8);
            int nRainbowY = (game_worldPos.val[1] >> 8) - (scroller_yMap >> 8);

            // Six circles from full size down to one sixth, each darker than the last, drawn
            // outermost first.
            if (game_rainbowSize > 0) {
                int nSize = game_rainbowSize;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 255);
                nSize = (game_rainbowSize * 5) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 200);
                nSize = (game_rainbowSize * 4) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 170);
                nSize = (game_rainbowSize * 3) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 130);
                nSize = (game_rainbowSize * 2) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 92);
                nSize = (game_rainbowSize * 1) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 30);
            } else if (game_rainbowSize < 0) {
                game_overlayRender = false;
                // Bit 2 of game_overlayStage records that the overlay has finished.
                game_overlayStage |= 2;
                game_paused = false;
            }
        }
        // king draw
        if (game_kingSpeech) {
            DrawKingSpeech(true);
        }
        // Objectives wait until the king's speech is over and keep the game paused while they
        // show.
        if (game_briefObjectives && !game_kingSpeech) {
            game_paused = true;
            DrawObjectives();
        }

        //////////////////////////////////////
        // Soft Key Text
        if (bDrawSoftKeys) {
            // Objectives and tutorial pauses show only a continue key, with the second key
            // cleared.
            if (game_tutorialContinue || (game_briefObjectives && !game_kingSpeech)) {
                {
                    system_clearSoftKey(1);
                    system_drawSoftKey(50, 0);
                }
            } else if (game_kingSpeech) {
                {
                    system_drawSoftKey(50, 0);
                    if (game_skipKingSpeech) {
                        // The skip key appears only when game_skipKingSpeech allows it.
                        system_drawSoftKey(52, 1);
                    } else {
                        system_clearSoftKey(1);
                    }
                }
            } else if (game_tutorialMode) {
                {
                    system_clearSoftKey(1);
                    // Tutorial stages 0 and 666 show no soft keys at all.
                    if (game_tutorialStage == 0 || game_tutorialStage == 666) {
                        system_clearSoftKey(0);
                    } else {
                        system_drawSoftKey(21, 0);
                    }
                }
            } else if (!game_missionBrief) {
                {
                    system_clearSoftKey(1);
                    system_drawSoftKey(21, 0);
                }
            }
        }
        //////////////////////////////////////
    }

    /**
     * Draws the mission brief box centred below mid-screen: a header, one or two goal lines and a
     * time line.
     */
    void DrawObjectives() {
        final int game_rectX = 4;
        final int game_rectY = system_nCanvasHeight >> 1;

        final int game_rectWidth = system_nCanvasWidth - (game_rectX << 1);

        final int nBorder = 4;
        final int nFontYSpace = 5;

        // How many lines?
        int nLineCount = 3;
        // Mode 4 and level 21 each draw an extra goal line, so the box gets one more row.
        if (game_mode == 4 || game_currentLevel == 21) {
            nLineCount++;
        }
        // Height is rows times (font height plus 5) plus a 4-pixel border top and bottom.
        final int game_rectHeight = ((font_text.GetHeight() + nFontYSpace) * nLineCount) + (nBorder << 1);

        DrawRoundedBox(game_rectX, game_rectY, game_rectWidth, game_rectHeight);

        int nCurLine = 0;
        int nYOffset = (font_text.GetHeight() + nFontYSpace);

        TheGame.m_g.globalI2Str = "";
        TheGame.m_g.globalI2Str += m_gameText.m_Text[418];
        TheGame.m_g.globalI2Str += " ";

        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                nBorder, 1);
        nCurLine++;
        TheGame.m_g.globalI2Str = "";
        switch(game_mode) {
            case 0:
                // Level 21 adds its own line above the size goal.
                if (game_currentLevel == 21) {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[432];
                    TheGame.m_g.globalI2Str += " Michiru";
                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                            nBorder + (nCurLine * nYOffset), 1);
                    TheGame.m_g.globalI2Str = "";
                    nCurLine++;
                }
                {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[209];
                    TheGame.m_g.globalI2Str += ": ";
                    String basis = SizeToString((game_goalSize));
                    TheGame.m_g.globalI2Str += basis;
                }
                break;
            case 1:
            case 2:
                // Both branches build the same text, so the goal count does not change this line.
                if (game_goalSize < 1) {
                    TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[426] + " ");
                } else {
                    TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[426] + " ");
                }
                {
                    int objName = variables.game_levelData[game_currentLevel][8];
                    String k = m_gameText.m_Text[objName];
                    TheGame.m_g.globalI2Str += k;
                }
                break;
            case 3:
                TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[433] + " ");
                TheGame.m_g.globalI2Str += game_goalSize;
                TheGame.m_g.globalI2Str += " checkpoints";
                break;
            case 4:
                TheGame.m_g.globalI2Str += (m_gameText.m_Text[430] + " ");
                String objectiveName = m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
                TheGame.m_g.globalI2Str += objectiveName;
                // Mode 4 draws its first goal line here and leaves the size line to the shared
                // draw below.
                font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                        nBorder + (nCurLine * nYOffset), 1);
                nCurLine++;
                TheGame.m_g.globalI2Str = "";
                {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[431];
                    TheGame.m_g.globalI2Str += " ";
                    String size = SizeToString(game_goalSize);
                    TheGame.m_g.globalI2Str += size;
                }
                break;
        }
        // Draws the last goal line built by the switch; a mode with no case draws an empty line.
        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY + nBorder +
                (nCurLine * nYOffset), 1);

        nCurLine++;
        TheGame.m_g.globalI2Str = "";
        {
            TheGame.m_g.globalI2Str += m_gameText.m_Text[212];
            TheGame.m_g.globalI2Str += ": ";
            String basis = TimeToString(game_goalTime);
            TheGame.m_g.globalI2Str += basis;
        }

        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY + nBorder +
                (nCurLine * nYOffset), 1);
    }
}
