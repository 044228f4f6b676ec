import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
    byte[][] asset_DataBufArray = new byte[27][];
    
    int system_nCanvasWidth;
    int system_nCanvasHeight;
    boolean system_bAssetLoading;
    int system_cheatPosition;
    int[] system_cheatKeysPressed = new int[5];
    int scene_nCurrentScene;
    boolean scene_started;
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
    public static TheGame m_g;
    short[][] game_pPickupImageSize;
    short[][] game_pPickupTypes;
    
    final Variables variables = new Variables();
    
    int game_nKeyPressed;
    short game_nTimeKeyHeld;
    int map_dataPointer;
    int game_nMusicTrack;
    String globalI2Str = "";
    int game_mode;
    int game_keysDown;
    int game_currentLevel;
    int game_rewards;
    boolean game_bResortObjs;
    int scroller_xMap;
    int scroller_yMap;
    static short[][] game_map_vertices = new short[778][4];
    static short[][] game_map_lines = new short[128][6];
    static short[][] game_map_entities = new short[650][3];
    static GameObject[] game_objects = new GameObject[190];
    short game_objectCount;
    short game_map_lineCount;
    short game_map_entityCount;
    boolean game_bEntSpawned;
    
    public static MIDlet m_Midlet;
    
    
    int COMMAND_POSITIVE = 8;
    int COMMAND_NEGATIVE = 2;
    
    /**
     * Cheat 3 toggles the FPS counter in any scene. Other cheats go to the game scene (bit 0x2000)
     * or the menu scene (bit 0x1000) and are ignored elsewhere.
     */
    void scene_CheatEntered(int nCheat) throws Exception
    {
        int CHEAT_CASH_AWARDED = 100000;
        if (nCheat == 3)
        {
            scene_FPSshow = !scene_FPSshow;
        }
        else if ((scene_nCurrentScene & 0x2000) != 0)
        {
            game_CheatEntered(nCheat);
        }
        else if ((scene_nCurrentScene & 0x1000) != 0)
        {
            m_menuMgr.CheatEntered(nCheat);
        }
    }
    
    /**
     * Ignored until the scene has started. Scene bits are tested in order, so only the first set
     * bit among 0x2000, 0x1000, 0x4000 and 0x20000 receives the key.
     */
    void scene_KeyPressed(int nGameCode) throws Exception
    {
        if (!scene_started) return;
        // A position of 1 or more means the shared cheatCode prefix has been entered and keys are
        // now being buffered to pick a specific cheat. At position 0 the keys are still being
        // checked against the prefix below.
        if (system_cheatPosition >= 1)
        {
            int index = system_cheatPosition - 1;
            boolean found = false;
            int cheat = -1;
            system_cheatKeysPressed[index] = nGameCode;
            ++system_cheatPosition;
            // Try each of the six cheat sequences against the keys entered so far. A sequence
            // matches only when every entered key agrees and its next slot holds -1, meaning the
            // sequence ends at this length.
            for (int i = 0; i < 6; ++i)
            {
                found = true;
                for (int j = 0; j <= index; ++j)
                {
                    if (variables.cheatSpecificCodes[i][j] != system_cheatKeysPressed[j])
                    {
                        found = false;
                        break;
                    }
                }
                if (found && variables.cheatSpecificCodes[i][index + 1] == -1)
                {
                    cheat = i;
                    break;
                }
                // Cleared after each row so that running out of rows leaves found false; only the
                // break above keeps it true.
                found = false;
            }
            if (found)
            {
                scene_CheatEntered(cheat);
                system_cheatPosition = 0;
                return;
            }
            // Five keys are stored at most (system_cheatKeysPressed has five slots), so the
            // attempt is dropped once the fifth key fails to complete a cheat.
            if (index >= 4)
            {
                system_cheatPosition = 0;
            }
        }
        else if (nGameCode == variables.cheatCode[system_cheatPosition])
        {
            ++system_cheatPosition;
        }
        else
        {
            system_cheatPosition = 0;
        }
        // Keys still reach the active scene while a cheat is being typed; cheat tracking never
        // swallows a key except when it completes a cheat.
        if ((scene_nCurrentScene & 0x2000) != 0)
        {
            game_KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & 0x1000) != 0)
        {
            m_menuMgr.KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & 0x4000) != 0)
        {
            m_splashScreen.KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & 0x20000) != 0)
        {
            m_storyScreen.KeyPressed(nGameCode);
        }
        
        // Code 32 toggles music. The sleep gives a short pause before the toggle, and the toggle
        // is skipped while the splash screen is in state 4, 5 or 6.
        if (nGameCode == 32)
        {
            
            try
            {
                Thread.sleep(300L);
            }
            catch (Exception e)
            {
            }
            
            if (((scene_nCurrentScene & 0x4000) == 0) || ((m_splashScreen.nState != 6) && (m_splashScreen.nState != 5) && (m_splashScreen.nState != 4)))
            {
                // Sound effects are forced off on every path here, so turning music on or off
                // never turns effects back on.
                variables.system_bSfxOn = false;
                if (Variables.system_bMusicOn)
                {
                    game_StopMusic();
                    Variables.system_bMusicOn = false;
                    variables.system_bSfxOn = false;
                }
                else
                {
                    Variables.system_bMusicOn = true;
                    variables.system_bSfxOn = false;
                    game_StartMusic(-1);
                }
                
                // Picks the confirmation text drawn by scene_Render: 1 when music is now on, 3
                // when it is off.
                scene_optionToggle = Variables.system_bMusicOn ? 1 : 3;
                variables.system_bSfxOn = false;
                scene_optionToggleTimer = 0;
            }
        }
        else if (nGameCode == 16)
        {
            if (((scene_nCurrentScene & 0x4000) == 0) || ((m_splashScreen.nState != 6) && (m_splashScreen.nState != 5) && (m_splashScreen.nState != 4)))
            {
                system_toggleVibration();
                scene_optionToggle = (Variables.system_bVibrationOn ? 5 : 6);
                scene_optionToggleTimer = 0;
            }
        }
    }
    
    void scene_KeyReleased(int nGameCode)
    {
        if (!scene_started)
        {
            return;
        }
        if ((scene_nCurrentScene & 0x2000) != 0)
        {
            game_KeyReleased(nGameCode);
        }
        else if ((scene_nCurrentScene & 0x1000) != 0)
        {
            m_menuMgr.KeyReleased(nGameCode);
        }
    }
    
    void scene_Render()
    {
        if (!scene_started)
        {
            return;
        }
        try
        {
            if ((scene_nCurrentScene & 0x2000) != 0)
            {
                game_Render();
            }
            else if ((scene_nCurrentScene & 0x1000) != 0)
            {
                m_menuMgr.Render();
            }
            else if ((scene_nCurrentScene & 0x4000) != 0)
            {
                m_splashScreen.Render();
            }
            else if ((scene_nCurrentScene & 0x20000) != 0)
            {
                m_storyScreen.Render();
            }
            scene_FPSend = System.currentTimeMillis();
            if (scene_FPSshow)
            {
                // The frame time is taken between two consecutive FPS draws and clamped to at
                // least 1 ms to avoid dividing by zero. For example, 40 ms gives 25 FPS.
                scene_FPSndt = scene_FPSend - scene_FPSstart;
                if (scene_FPSndt <= 0L)
                {
                    scene_FPSndt = 1L;
                }
                int realFPS = (int) (1000L / scene_FPSndt);
                int FPS_WIDTH = 32;
                int FPS_HEIGHT = 14;
                int FPS_Y_OFFSET = 8;
                // Black 32x14 box at the top-right corner, 8 px down. The number is drawn at the
                // box's centre, width - 16.
                system_FillRect(system_nCanvasWidth - 32, 8, 32, 14, 0);
                font_text.SetColour(255, 255, 255);
                m_g.globalI2Str = new StringBuffer().append("").append(realFPS).toString();
                font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth - 16, 8, 1);
                scene_FPSstart = System.currentTimeMillis();
            }
        }
        
        catch (Exception e)
        {
        }
        
        // Any positive toggle value shows its text. Values not listed in the switch leave an empty
        // string.
        if (scene_optionToggle > 0)
        {
            String str = new String();
            switch (scene_optionToggle)
            {
                case 1:
                    str = m_gameText.m_Text[36];
                    break;
                case 3:
                    str = m_gameText.m_Text[37];
                    break;
                case 5:
                    str = m_gameText.m_Text[34];
                    break;
                case 6:
                    str = m_gameText.m_Text[35];
                    break;
                case 2:
                    str = m_gameText.m_Text[38];
                    break;
            }
            font_text.SetColour(m_menuMgr.selectedColour);
            // The box starts at one eighth of the width and spans three quarters of it, centred
            // vertically. For example, a width of 240 gives x = 30 and a box width of 180.
            DrawWrappedTextbox(str, 0, str.length(), system_nCanvasWidth >> 3,
            (system_nCanvasHeight - 18) >> 1, (3 * system_nCanvasWidth) >> 2);
        }
    }
    
    /**
     * Returns the resource ID and sets map_dataPointer to the data start; returns -1 if loading
     * throws. The entry at dataID holds the start offset, and the low half of the next entry
     * points to the word whose high half is the ID.
     */
    int scene_binLoad(int dataID)
    {
        try
        {
            asset_LoadData(dataID);
            int nID = (int) 0;
            int nStart = 0;
            int nSize = 0;
            int pCombined = (short) ((m_g.asset_DataArray[(dataID + 1)] & 0xFFFF) >> 0);
            nID = (short) ((m_g.asset_DataArray[(pCombined + 0)] & 0xFFFF0000) >> 16);
            nStart = ((m_g.asset_DataArray[(dataID + 0)] & 0xFFFFFFFF) >> 0);
            nSize = (short) ((m_g.asset_DataArray[(dataID + 1)] & 0xFFFF0000) >> 16);
            map_dataPointer = nStart;
            return nID;
        }
        catch (Exception e)
        {
        }
        return -1;
    }
    
    void scene_binFree(int dataID)
    {
        asset_FreeData(dataID);
    }
    
    /**
     * Reads a little-endian 16-bit value and advances the pointer by 2. For example, the bytes
     * 0x34 then 0x12 give 0x1234.
     */
    short scene_binGetShort(int nID)
    {
        int lowByte = asset_DataBufArray[nID][map_dataPointer];
        int highByte = asset_DataBufArray[nID][(map_dataPointer + 1)];
        if (lowByte < 0)
        {
            lowByte += 256;
        }
        if (highByte < 0)
        {
            highByte += 256;
        }
        map_dataPointer += 2;
        return (short) ((lowByte & 0xFF) | ((highByte & 0xFF) << 8));
    }
    
    /**
     * Reads one unsigned byte in the range 0..255 and advances the pointer by 1.
     */
    char scene_binGetByte(int nID)
    {
        byte rawByte = asset_DataBufArray[nID][map_dataPointer];
        ++map_dataPointer;
        char value = 0;
        if (rawByte < 0)
        {
            value = (char) (rawByte + 256);
        }
        else
        {
            value = (char) rawByte;
        }
        return value;
    }
    
    /**
     * Positions are 24.8 fixed point, so half the image width and the full height are shifted by 8
     * before comparing with the scroll window.
     */
    boolean game_CheckOnScreen(int img, int x, int y)
    {
        int extra_x = game_pPickupImageSize[img][0] >> 1;
        int extra_y = game_pPickupImageSize[img][1];
        if (x + (extra_x << 8) > scroller_xMap && x - (extra_x << 8) < scroller_xMap + (system_nCanvasWidth << 8) && y +
        (extra_y << 8) > scroller_yMap && y - (extra_y << 8) < scroller_yMap + (system_nCanvasHeight << 8))
        {
            return true;
        }
        return false;
    }
    
    /**
     * A positive type marks an entity that can spawn. Once spawned, its type is negated so it is
     * skipped until a despawn restores it.
     */
    void game_CheckSpawning() throws Exception
    {
        for (int i = 0; i < game_map_entityCount; ++i)
        {
            if (game_map_entities[i][1] > 0)
            {
                int type = game_map_entities[i][1];
                int flags = game_pPickupTypes[type - 1][0];
                // Flag 0x4 limits an entity to mode 3.
                if (game_mode != 3 && (flags & 0x4) != 0x0)
                {
                    continue;
                }
                boolean objectIsPresent = (flags & 0x20) != 0x0;
                boolean objectIsCousin = (flags & 0x10) != 0x0;
                int levelRewards = variables.game_levelData[game_currentLevel][7];
                // Level reward value 16 or more means the level has a present; 1 to 4 means a
                // cousin. Presents and cousins are skipped when the level lacks one or the reward
                // bit is already set in game_rewards.
                boolean levelHasPresent = levelRewards >= 16;
                boolean levelHasCousin = levelRewards <= 4 && levelRewards != 0;
                if (objectIsPresent ? (!levelHasPresent || (game_rewards & levelRewards) != 0x0) : (objectIsCousin &&
                (!levelHasCousin || (game_rewards & levelRewards) != 0x0)))
                {
                    continue;
                }
                int img = game_pPickupTypes[type - 1][1];
                int x = game_map_vertices[game_map_entities[i][0]][0];
                int y = game_map_vertices[game_map_entities[i][0]][1];
                if (!game_CheckOnScreen(img, x << 8, y << 8))
                {
                    continue;
                }
                // Cleared first so a failed reservation, such as a full object table, leaves the
                // entity unspawned and able to try again on a later call.
                game_bEntSpawned = false;
                game_CreatePickupEntity(x, y, type, (short) i);
                if (!game_bEntSpawned)
                {
                    continue;
                }
                game_map_entities[i][1] = (short) (-type);
                game_bResortObjs = true;
            }
        }
    }
    
    /**
     * Compacts inactive objects first, then hands out the next slot. Returns -1 when all 190 slots
     * are in use.
     */
    int game_ReserveObjectSpot()
    {
        int ret = -1;
        for (int i = 0; i < game_objectCount; ++i)
        {
            if (!game_objects[i].m_active)
            {
                // Removing shifts later objects down, so the object moved into slot i is not
                // checked on this pass.
                game_RemoveItem(i);
            }
        }
        if (game_objectCount < 190)
        {
            ret = game_objectCount++;
            game_objects[ret].m_id = (byte) ret;
        }
        return ret;
    }
    
    /**
     * Shifts the later objects down one place and renumbers their m_id. The removed object is
     * parked in the last slot so the array never holds null.
     */
    void game_RemoveItem(int index)
    {
        GameObject obj = game_objects[index];
        for (int i = index; i < 189; ++i)
        {
            game_objects[i] = game_objects[i + 1];
            game_objects[i].m_id = (byte) i;
        }
        --game_objectCount;
        game_objects[189] = obj;
        obj.m_id = -67;
        game_bResortObjs = true;
    }
    
    /**
     * Restores the entity's positive type so it can spawn again. Outside mode 2 it may also save
     * the object's current position, converted from fixed point, as the new spawn point, moved
     * down by half the image height.
     */
    void game_DespawnEntity(GameObject obj, boolean storeCurrentPos)
    {
        if (obj.m_spawnpt >= 0)
        {
            if (game_map_entities[obj.m_spawnpt][1] < 0)
            {
                game_map_entities[obj.m_spawnpt][1] = (short) (-game_map_entities[obj.m_spawnpt][1]);
            }
            if (storeCurrentPos && game_mode != 2)
            {
                int imgID = game_pPickupTypes[obj.m_type - 1][1];
                int hHeight = game_pPickupImageSize[imgID][1] >> 1;
                game_map_vertices[game_map_entities[obj.m_spawnpt][0]][0] = (short) (obj.m_x >> 8);
                game_map_vertices[game_map_entities[obj.m_spawnpt][0]][1] = (short) (obj.m_y >> 8);
                short[] array = game_map_vertices[game_map_entities[obj.m_spawnpt][0]];
                int n = 1;
                array[n] += hHeight;
            }
            obj.m_active = false;
        }
        else
        {
            obj.m_active = false;
        }
        game_bResortObjs = true;
    }
    
    /**
     * Outside mode 2, a non-zero entity tag binds the object to the first map line carrying that
     * tag. The path runs until a line of type 102 (loop to start) or 103 (no loop).
     */
    void game_CreatePickupEntity(int x, int y, int type, short spawnPoint)
    {
        int newPickup = game_ReserveObjectSpot();
        if (newPickup >= 0)
        {
            game_objects[newPickup].Init(type, newPickup, 0, x, y);
            GameObject newObject = game_objects[newPickup];
            int entityTag = game_map_entities[spawnPoint][2];
            if (game_mode != 2)
            {
                if (entityTag != 0)
                {
                    int tag = game_map_entities[spawnPoint][2];
                    for (int i = 0; i < game_map_lineCount; ++i)
                    {
                        if (game_map_lines[i][3] == entityTag)
                        {
                            newObject.m_pathCurrentIndex = i;
                            newObject.m_pathStartIndex = i;
                            int mag = Integer.MAX_VALUE;
                            for (; i < game_map_lineCount; ++i)
                            {
                                if (game_map_lines[i][2] == 102)
                                {
                                    newObject.m_pathLoopToStart = true;
                                    break;
                                }
                                if (game_map_lines[i][2] == 103)
                                {
                                    newObject.m_pathLoopToStart = false;
                                    break;
                                }
                                if (i >= game_map_lineCount)
                                {
                                }
                                int vertexX = game_map_vertices[game_map_lines[i][0]][0];
                                int vertexY = game_map_vertices[game_map_lines[i][0]][1];
                                int dx = vertexX - x;
                                int dy = vertexY - y;
                                int len;
                                // Cheap distance estimate: the larger axis plus half the smaller.
                                if (Math.abs(dx) > Math.abs(dy))
                                {
                                    len = Math.abs(dx) + (Math.abs(dy) >> 1);
                                }
                                else
                                {
                                    len = Math.abs(dy) + (Math.abs(dx) >> 1);
                                }
                                if (len < mag)
                                {
                                    mag = len;
                                    // Records the line before the nearest vertex. This is clamped
                                    // to the path start below.
                                    newObject.m_pathCurrentIndex = i - 1;
                                }
                            }
                            if (newObject.m_pathCurrentIndex < newObject.m_pathStartIndex)
                            {
                                newObject.m_pathCurrentIndex = newObject.m_pathStartIndex;
                            }
                            newObject.m_pathEndIndex = i;
                            newObject.m_pathLoopingForward = true;
                            break;
                        }
                    }
                }
                // If no path was set up, the tag is cleared so later spawns skip the search.
                if (newObject.m_pathStartIndex < 0 || newObject.m_pathEndIndex < 0)
                {
                    game_map_entities[spawnPoint][2] = 0;
                }
            }
            if (spawnPoint >= 0)
            {
                game_objects[newPickup].m_spawnpt = spawnPoint;
            }
            else
            {
                game_objects[newPickup].m_spawnpt = -1;
            }
            game_bEntSpawned = true;
        }
    }
    public boolean m_bPaintHourglass = false;
    boolean m_bNeedsRepaint = false;
    boolean m_bWait = false;
    public static TheGame instance;
    
    /**
     * Registers a key listener and key-up events with the application so key releases are
     * reported.
     */
    public TheGame(final Katamari midlet)
    {
        instance = this;
        Application.getApplication().addKeyListener(instance);
        Application.getApplication().enableKeyUpEvents(true);
        
        m_Midlet = midlet;
        system_bAssetLoading = false;
        m_g = this;
        this.setFullScreenMode(true);
    }
    
    static boolean posPressed = false;
    static boolean negPressed = false;
    static boolean okPressed = false;
    
    /**
     * Command types map to key codes: type 4 to OK (-5), the negative type to -7, and the positive
     * type to -6.
     */
    public synchronized void commandAction(final Command c, final Displayable d)
    {
        if (c.getCommandType() == 4)
        {
            keyPressed(-5);
        }
        else if (c.getCommandType() == COMMAND_NEGATIVE)
        {
            keyPressed(-7);
        }
        else if (c.getCommandType() == COMMAND_POSITIVE)
        {
            keyPressed(-6);
        }
    }
    
    public synchronized void _showNotify()
    {
        instance = this;
        Application.getApplication().addKeyListener(instance);
        Application.getApplication().enableKeyUpEvents(true);
        
        hideNotifyCalled = false;
        system_Show();
        if (m_bNeedsRepaint)
        {
            m_bNeedsRepaint = false;
            repaint();
        }
    }
    
    public static boolean hideNotifyCalled = false;
    
    /**
     * Stops sounds and clears held keys so no key stays pressed after the canvas is hidden. Music
     * is stopped even if an earlier step throws.
     */
    public synchronized void _hideNotify()
    {
        try
        {
            if (m_splashScreen != null && m_splashScreen.nState > 3)
            {
                variables.soundPlayer.StopAllSounds();
                game_nMusicTrack = -1;
            }
            hideNotifyCalled = true;
            asset_StopAllSounds();
            releaseAllKeys();
            system_Hide();
        }
        catch (Throwable ex)
        {
        }
        game_StopMusic();
    }
    
    public void releaseAllKeys()
    {
        game_keysDown = 0;
        game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
        m_menuMgr.nKeyFlags = 0;
        m_menuMgr.KeyReleased(0);
    }
    
    public synchronized void End()
    {
        system_End();
    }
    
    /**
     * Maps phone key codes to single-bit game codes so they can be combined as flags. Unmapped
     * keys give 0.
     */
    private int FMTranslateKey(final int nKeyCode)
    {
        final int PHONE_KEYCODE_NUM0 = 48;
        final int PHONE_KEYCODE_NUM1 = 49;
        final int PHONE_KEYCODE_NUM2 = 50;
        final int PHONE_KEYCODE_NUM3 = 51;
        final int PHONE_KEYCODE_NUM4 = 52;
        final int PHONE_KEYCODE_NUM5 = 53;
        final int PHONE_KEYCODE_NUM6 = 54;
        final int PHONE_KEYCODE_NUM7 = 55;
        final int PHONE_KEYCODE_NUM8 = 56;
        final int PHONE_KEYCODE_NUM9 = 57;
        final int PHONE_KEYCODE_C = -8;
        final int PHONE_KEYCODE_STAR = 42;
        final int PHONE_KEYCODE_POUND = 35;
        final int PHONE_KEYCODE_DPAD_UP = -1;
        final int PHONE_KEYCODE_DPAD_DOWN = -2;
        final int PHONE_KEYCODE_DPAD_LEFT = -3;
        final int PHONE_KEYCODE_DPAD_RIGHT = -4;
        final int PHONE_KEYCODE_OK = -5;
        final int PHONE_KEYCODE_SOFTKEY1 = -6;
        final int PHONE_KEYCODE_SOFTKEY2 = -7;
        final int PHONE_KEYCODE_SEND = -10;
        if (nKeyCode == PHONE_KEYCODE_NUM0)
        {
            return 65536;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM1)
        {
            return 131072;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM2)
        {
            return 262144;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM3)
        {
            return 524288;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM4)
        {
            return 1048576;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM5)
        {
            return 2097152;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM6)
        {
            return 4194304;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM7)
        {
            return 8388608;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM8)
        {
            return 16777216;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM9)
        {
            return 33554432;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_UP)
        {
            return 1;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_DOWN)
        {
            return 2;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_LEFT)
        {
            return 4;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_RIGHT)
        {
            return 8;
        }
        if (nKeyCode == PHONE_KEYCODE_SOFTKEY1)
        {
            return 128;
        }
        if (nKeyCode == PHONE_KEYCODE_SOFTKEY2)
        {
            return 64;
        }
        if (nKeyCode == PHONE_KEYCODE_STAR)
        {
            return 32;
        }
        if (nKeyCode == PHONE_KEYCODE_POUND)
        {
            return 16;
        }
        if (nKeyCode == PHONE_KEYCODE_OK)
        {
            return 256;
        }
        if (nKeyCode == PHONE_KEYCODE_C)
        {
            return 1024;
        }
        if(nKeyCode == PHONE_KEYCODE_SEND)
        {
            return 2048;
        }
        return 0;
    }
    
    public static int storedBlackberryKey = -1;
    static final int MENU_BUTTON = 268566528;
    static final int BACK_BUTTON = 1769472;
    static final int GREEN_BUTTON = 1114112;
    static final int RED_BUTTON = 1179648;
    static final int KEY_PLUS = 268435456;
    static final int KEY_MINUS = 268500992;
    static final int SIDE_LEFT_BUTTON = 1376256;
    static final int CENTER_BUTTON = 1245184;
    static final int TRACKWHEEL_CLICK = 17039360;
}
