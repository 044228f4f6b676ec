import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {
  Image bb_app_key = null;
  Image bb_back_key = null;
  int softkeyRightID = 0;
  int softkeyLeftID = 0;

  byte[][] asset_DataBufArray = new byte[27][];
  int system_nCanvasWidth;
  int system_nCanvasHeight;
  int system_xClip;
  int system_yClip;
  int system_nClipWidth;
  int system_nClipHeight;


  int system_nSysVolume;
  CFont font_text;
  GameText m_gameText;
  MenuManager m_menuMgr;
  public static TheGame m_g;
  Image game_imageMapBuffer;
  Graphics game_gMapBuffer;
  Image game_pPickupImages[];
  short game_pPickupImageSize[][];


  final Variables variables = new Variables();


  // --------------------------------------------------------------------------
  // Game specific data
  // --------------------------------------------------------------------------
  int game_language;


  // Temporary structures
  int map_dataPointer;


  // Temporary string built by game_createTimeString
  String globalI2Str = "";


  int game_levelsUnlocked;
  int game_levelsCompleted;
  int game_rewards;
  int reward_order;
  int game_highScores[][];
  int game_tutorialsCompleted;
  String game_kingSpeechString;
  int game_unlockedCutscenes;
  int game_controlScheme;

  int scroller_maxMapRows;
  int scroller_maxMapCols;


  public static MIDlet m_Midlet;


  // ----------------------------------------------------------------------------------
  // Drawing functions
  // ----------------------------------------------------------------------------------
  
  static Graphics m_CurrentGraphics;

  void system_FillRect(int x, int y, int cx, int cy, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.fillRect(x, y, cx, cy);
  }


  void system_DrawCircle(int x, int y, int rad, int r, int g, int b) {
    // r, g and b are each expected in 0..255. Larger values spill into the neighbouring channel.
    int colour = (r << 16) | (g << 8) | b;
    int rad2 = (rad << 1);
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    // fillArc takes the bounding box, so the centre (x, y) is shifted by the radius and the
    // diameter is passed.
    m_CurrentGraphics.fillArc(x - rad, y - rad, rad2, rad2, 0, 360);
  }


  void system_DrawEllipse(int x, int y, int radX, int radY, int r, int g, int b) {
    int colour = (r << 16) | (g << 8) | b;
    int radX2 = (radX << 1);
    int radY2 = (radY << 1);
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.fillArc(x - radX, y - radY, radX2, radY2, 0, 360);
  }


  void system_DrawRect(int x, int y, int cx, int cy, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.drawRect(x, y, cx, cy);
  }

  void system_DrawLine(int x1, int y1, int x2, int y2, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.drawLine(x1, y1, x2, y2);
  }

  // Utility
  synchronized int system_FindFirst(String text, int nStartOffset, int nEndOffset, char ch) {
    // Returns nEndOffset when ch does not occur in the range.
    for (; nStartOffset < nEndOffset; nStartOffset++) {
      if (text.charAt(nStartOffset) == ch) {
        break;
      }
    }
    return nStartOffset;
  }

  // Replaces up to four "%d" / "%s" markers in inString and stores the result in game_kingSpeechString
   void system_sprintf(String outString, String inString, String value1, String value2, String value3, String value4) {
	    StringBuffer buffer = new StringBuffer();

	    String[] vars = new String[] {value1, value2, value3, value4};

	    // Starting at -2 makes the first search begin at index 0, since each search starts two
	    // past the last marker.
	    int  lastIndex  = -2;
	    int  thisIndex  = -1;

	    for (int i = 0; i < 4; i++) {
	        thisIndex = inString.indexOf("%d", lastIndex + 2);

	        // When only "%s" occurs, indexOf("%d") is -1, so the "%s" position is taken instead.
	        int otherIndex = inString.indexOf("%s", lastIndex + 2);

	        if (thisIndex == -1)
	            thisIndex = otherIndex;

	        // Whichever of "%d" and "%s" comes first is used, so mixed markers are filled in order
	        // of appearance.
	        if (otherIndex < thisIndex && otherIndex != -1)
	            thisIndex = otherIndex;

	        if (thisIndex != -1) {
	            buffer.append(inString.substring(lastIndex + 2, thisIndex));
	            buffer.append(vars[i]);
	            lastIndex = thisIndex;
	        }
	    }
	    // Copies the tail after the last replaced marker, or the whole input if no marker was
	    // found.
	    buffer.append(inString.substring(lastIndex + 2));
	    game_kingSpeechString = buffer.toString();
	}


  void system_SetClip(int x, int y, int nWidth, int nHeight) {
    system_xClip = x;
    system_yClip = y;
    system_nClipWidth = nWidth;
    system_nClipHeight = nHeight;
  }


  // ----------------------------------------------------------------------------------

  void system_Construct() {
    variables.system_bInitialised = false;
    variables.system_bAppPaused = true;
    variables.system_bExit = false;
    variables.system_bCheat = false;
    variables.system_cheatPosition = 0;
    variables.system_bFirstLaunch = true;
    variables.system_nLastSound = -1;
    variables.system_nLastSoundPriority = 666;

  }


  void system_Destroy() {
  }

  public boolean firstRun = true;
  // ----------------------------------------------------------------------------------

  void system_Start() throws Exception {
    if (!variables.system_bInitialised) {
    	
        m_menuMgr = new MenuManager(this);
        system_nCanvasWidth = getWidth();
        system_nCanvasHeight = getHeight();
        try {
			bb_app_key = Image.createImage(Resources.loadImage(279));
			bb_back_key = Image.createImage(Resources.loadImage(280));
		} 
        catch (Exception e) {
			System.out.println("error during loading bb images");
		};
        
        system_xClip = 0;
        system_yClip = 0;
        system_nClipWidth = system_nCanvasWidth;
        system_nClipHeight = system_nCanvasHeight;

        asset_InitSoundEngine();
        asset_LoadData();
        system_LoadAllConfigs();
        system_SetVolume(system_nSysVolume);

        scene_Construct();

        // The volume is set only after system_LoadAllConfigs, so the loaded system_nSysVolume is
        // the one used.
        setFullScreenMode(true);
        Display.getDisplay(m_Midlet).setCurrent(this);

        // The size is read again after setFullScreenMode, because the usable canvas can grow once
        // full screen is on. The clip is reset to match.
        system_nCanvasWidth = getWidth();
        system_nCanvasHeight = getHeight();
        system_xClip = 0;
        system_yClip = 0;
        system_nClipWidth = system_nCanvasWidth;
        system_nClipHeight = system_nCanvasHeight;
                
        variables.system_bInitialised = true;
        
    }
  }


  void system_End() {
    variables.system_bAppPaused = true;
    // Teardown runs only after a completed start, so calling this twice is harmless. The pause
    // flag is set either way.
    if (variables.system_bInitialised) {
      scene_End();
      scene_Destroy();
      asset_FreeData();
      variables.system_bInitialised = false;
      m_menuMgr = null;
    }
  }


  // ----------------------------------------------------------------------------------
  // System Save / Load
  // ----------------------------------------------------------------------------------
  void system_InitSaveGame(boolean bClearSys) {
    int i;

    // The table is allocated once and reused on later resets. Each of the 31 rows is reset to 0,
    // 999000, 0.
    if (game_highScores == null) {
      game_highScores = new int[31][3];
    }

    if (bClearSys) {
      variables.system_bFirstLaunch = true;
      variables.system_bMusicOn = false;
      variables.system_bVibrationOn = false;
      game_language = 0;
    }

    game_rewards = 0;
    reward_order = 0;
    game_levelsUnlocked = 0;
    game_levelsCompleted = 0;
    game_tutorialsCompleted = 0;
    game_unlockedCutscenes = 0;
    game_controlScheme = 1;

    for (i = 0; i < 31; i++) {
      game_highScores[i][0] = 0;
      game_highScores[i][1] = 999000;
      game_highScores[i][2] = 0;
    }

    // m_menuMgr must already exist. system_Start creates it, and system_End sets it to null.
    m_menuMgr.menu_numPacks = 0;
    m_menuMgr.menu_currentPack = -1;
  }


  int system_Abs(int n) {
    if (n < 0) {
      return -n;
    }
    return n;
  }


  void system_toggleVibration() {
    variables.system_bVibrationOn = !variables.system_bVibrationOn;
    variables.system_nVibrateTime = 0;
    system_StartVibrate(100);
  }

  void system_toggleMusic() {
    variables.system_bMusicOn = !variables.system_bMusicOn;
    game_StartMusic(-1);
  }

  boolean doAddCommandPos = false;
  boolean doAddCommandNeg = false;

  void system_drawSoftKey(int textID, int location) {
    font_text.SetColour(0xFFFFFF);
	
    if (location == 0) {
      softkeyLeftID = textID;
      font_text.DrawSubstring(m_gameText.m_Text[textID], 0, m_gameText.m_Text[textID].length(), 22, system_nCanvasHeight - 17, 0);
    }
    else {
      softkeyRightID = textID;
      font_text.DrawSubstring(m_gameText.m_Text[textID], 0, m_gameText.m_Text[textID].length(), system_nCanvasWidth - 22, system_nCanvasHeight - 17, 2);
    }
    
    
  }


  void system_drawSoftKeyBG() {
    int y = system_nCanvasHeight - 19;
    system_FillRect(0, y, system_nCanvasWidth, 1, 0xFFFFFF);
    y++;
    system_FillRect(0, y, system_nCanvasWidth, 1, 0x80D2E7);
    y++;
    system_FillRect(0, y, system_nCanvasWidth, system_nCanvasHeight - y, 0x067BB8);
  }


  void system_clearSoftKey(int location) {
  }


  void game_CreateBuffer() {
    // Each map cell is 16 pixels, plus one extra cell each way. Example: 20 columns give a width
    // of 336.
    int w = ((scroller_maxMapCols << 4) + 16) ;
    int h = ((scroller_maxMapRows << 4) + 16) ;
    game_imageMapBuffer = Image.createImage(w, h);
    game_gMapBuffer = game_imageMapBuffer.getGraphics();
  }

  void game_FreeBuffer() {
    m_CurrentGraphics = null;
    game_gMapBuffer = null;
    game_imageMapBuffer = null;
  }


  void game_drawPickupImg(int id, int x, int y) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    m_CurrentGraphics.setClip(x, y, width, height);
    m_CurrentGraphics.drawImage(game_pPickupImages[id], x, y, Graphics.TOP | Graphics.LEFT);
  }


  void game_drawPickupImgCentered(int id, int x, int y) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    // Shifting by half the size centres the image on (x, y). Example: a 16x10 image at (50, 50) is
    // drawn at (42, 45).
    x -= width >> 1;
    y -= height >> 1;
    m_CurrentGraphics.setClip(x, y, width, height);
    m_CurrentGraphics.drawImage(game_pPickupImages[id], x, y, Graphics.TOP | Graphics.LEFT);
  }


  void game_drawPickupImgRotated(int id, int x, int y, int rotation) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    x -= width >> 1;
    y -= height >> 1;
    m_CurrentGraphics.setClip(x, y, width, height);
    // The whole image is used as the region. For 90-degree transforms the drawn size swaps width
    // and height, but the clip does not.
    m_CurrentGraphics.drawRegion(game_pPickupImages[id], 0, 0, width, height, rotation, x, y, Graphics.TOP | Graphics.LEFT);
  }


  int lastGoodnID = 0;
  // --------------------------------------------------------------------------
  int game_GetByteAsInteger(int nID) {
    int output = 0;

    // Convert to positive if necessary
    int retVal = (int)asset_DataBufArray[nID][map_dataPointer++];
    // Java bytes are signed, so 0x80..0xFF are read as -128..-1. Adding 256 maps them to 128..255.
    if(retVal < 0)
      retVal += 256;

    output = retVal;
    lastGoodnID = retVal;

    return output;
  }

  // --------------------------------------------------------------------------
  // Reads a little-endian 32-bit value
  int game_GetInteger(int nID) {
    // Each call advances map_dataPointer, and Java evaluates the operands left to right, so the
    // bytes are read lowest first. Example: bytes 0x10 0x27 0 0 give 10000.
    int n = game_GetByteAsInteger(nID) + (game_GetByteAsInteger(nID) << 8) +
    (game_GetByteAsInteger(nID) << 16) + (game_GetByteAsInteger(nID) << 24);
    return n;
  }

  // --------------------------------------------------------------------------
  byte game_GetChar(int nID) {
    byte c;
    c = asset_DataBufArray[nID][map_dataPointer++];
    return c;
  }

  // --------------------------------------------------------------------------
  short game_GetShort(int nID) {
    // Little-endian as well. The sum is cast back to short, so a high byte of 0x80 or more gives a
    // negative value.
    short n = (short)game_GetByteAsInteger(nID);
    n += (game_GetByteAsInteger(nID) << 8);
    return n;
  }

  // --------------------------------------------------------------------------
  void DrawSelection(int y, boolean fullWidth) {

    int ch = font_text.GetHeight() + 9;
    int x = 0;
    int w = system_nCanvasWidth;

    if(fullWidth == false) {
      // In the narrow form, 57 pixels are left free on each side.
      w -= (57 << 1);
      x += 57;
    }

    // Three stacked bands: white at y-3, light blue 2px lower, and dark blue 1px lower again. Each
    // is shorter, so a lighter edge shows along the top and bottom.
    y -= 3;
    system_FillRect(x, y, w, ch, 0xFFFFFF);

    y += 2;
    ch -= 4;
    system_FillRect(x, y, w, ch, 0x80D2E7);

    y++;
    ch -= 2;
    system_FillRect(x, y, w, ch, 0x067BB8);
  }
  
  // --------------------------------------------------------------------------
  void game_DrawNextIcon(int x, int y) {
	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,255,255);
	  m_CurrentGraphics.drawLine(x,y - 4,x + 0,y - 4);
	  m_CurrentGraphics.drawLine(x,y - 3,x + 1,y - 3);
	  m_CurrentGraphics.drawLine(x,y - 2,x + 2,y - 2);
	  m_CurrentGraphics.drawLine(x,y - 1,x + 3,y - 1);
	  m_CurrentGraphics.drawLine(x,y + 0,x + 4,y + 0);
	  m_CurrentGraphics.drawLine(x,y + 1,x + 3,y + 1);
	  m_CurrentGraphics.drawLine(x,y + 2,x + 2,y + 2);
	  m_CurrentGraphics.drawLine(x,y + 3,x + 1,y + 3);
	  m_CurrentGraphics.drawLine(x,y + 4,x + 0,y + 4);
  }


  void game_DrawPrevIcon(int x, int y) {
	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,255,255);
	  m_CurrentGraphics.drawLine(x + 4,y - 4,x + 4,y - 4);
	  m_CurrentGraphics.drawLine(x + 3,y - 3,x + 4,y - 3);
	  m_CurrentGraphics.drawLine(x + 2,y - 2,x + 4,y - 2);
	  m_CurrentGraphics.drawLine(x + 1,y - 1,x + 4,y - 1);
	  m_CurrentGraphics.drawLine(x + 0,y + 0,x + 4,y + 0);
	  m_CurrentGraphics.drawLine(x + 1,y + 1,x + 4,y + 1);
	  m_CurrentGraphics.drawLine(x + 2,y + 2,x + 4,y + 2);
	  m_CurrentGraphics.drawLine(x + 3,y + 3,x + 4,y + 3);
	  m_CurrentGraphics.drawLine(x + 4,y + 4,x + 4,y + 4);

  }
  
  void game_DrawDownIcon(int x, int y) {

	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,174,64);
	  m_CurrentGraphics.drawLine(x - 2,y,x + 2,y);
	  m_CurrentGraphics.drawLine(x - 2,y,x,y + 3);
	  m_CurrentGraphics.drawLine(x + 2,y,x,y + 3);
	  m_CurrentGraphics.drawLine(x,y + 1,x,y + 2);
  }


  void game_DrawUpIcon(int x, int y) {

	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,174,64);
	  m_CurrentGraphics.drawLine(x - 2,y,x + 2,y);
	  m_CurrentGraphics.drawLine(x - 2,y,x,y - 3);
	  m_CurrentGraphics.drawLine(x + 2,y,x,y - 3);
	  m_CurrentGraphics.drawLine(x,y - 1,x,y - 2);
  }


  // --------------------------------------------------------------------------
  String game_translateString(String str) {
    int i, len = str.length();
    char[] chars = str.toCharArray();
    for(i=0;i<len;i++) {
      chars[i] = (char)game_translateChar(chars[i]);
    }
    str = new String(chars);

    return str;

  }

  // --------------------------------------------------------------------------
  int game_translateChar(int c) {
    // Convert to positive if necessary
    if(c < 0)
      c += 256;

    final int ASCII_SPACE = 32; // ' '
    final int ASCII_ZLOWER = 122; // 'z'

    // The '<' and '>' codes are remapped before the ASCII range test. Otherwise 60 and 62 would
    // pass through unchanged.
    if(c == 60) // '<'
      return 124;
    if(c == 62) // '>'
      return 123;

    // Ascii
    if(c >= ASCII_SPACE && c <= ASCII_ZLOWER)
      return c;

    // Unicode
    final int UNICODE_CHAR_COUNT = 3;
    // Only the third entry can match a real char, and that gives 125. The sentinel entries never
    // equal a char code.
    int chars[] = {
      9999999, 9999999,  124
    };

    for(int i=0;i<UNICODE_CHAR_COUNT;i++){
      // Correct unicode
      if(chars[i] < 0)
        chars[i] += 256;


      // Check for match (convert result to suitable font look-up value)
      if(c == chars[i])
        return 123+i;
    }

    // otherwise, return ?
    return game_translateChar('?');
  }

  // --------------------------------------------------------------------------
  int game_LoadText(String tArray[], int rawId, int stringCount) throws Exception {
    // Returns -1 on failure, else the number of lines read ('\n' separated file)


    boolean done = false;
    int strID = 0;
    int ch_n;
    char c;
    InputStream inStream = null;
    DataInputStream dataStream = null;
    InputStreamReader isr = null;

    // Set count to 0
    for(int i=0;i<stringCount;i++) {
      tArray[i] = null;
    }

    try {
      dataStream = new DataInputStream(Resources.getStream(rawId));
      isr = new InputStreamReader(dataStream, "UTF-8");

      boolean more = true;
      // Reads the stream one char at a time. The loop stops at end of file or once stringCount
      // strings are filled.
      while(!done) {

        if (tArray[strID] == null)
          tArray[strID] = "";

        // At the start of the string .. if there is more to read..
        if(more) {

        // Read..
          ch_n = isr.read();
          c = (char)ch_n;
          if(ch_n <= -1) // EOF
          {
            done = true;
            more = false;
          }
          else //Not End of file
          if(c == '\n' || c == '\r')
          {
        		if(c == '\n')
        		{
        			if(tArray[strID].equals("Selecting More Example Games will exit the game. Do you want to Continue?")){
        				tArray[strID] = "Are you sure you want to Continue?";
        			}
        			
        			// Move on to the next string
        			strID++;
        			 // The guard stops a write past the array when the final line ends in '\n'.
        			 if(strID < stringCount){
                     	tArray[strID] = "";
                     }
        		}
        		
        		//Do nothing for \r
            
          }
          else 
          {
            // Append character onto string and store
        	c = (char)ch_n;
          	tArray[strID] = tArray[strID] +c ;
          }
        }
        else
        {
          // Previous string is the end, but increase ID and fill with an error msg as default

          tArray[strID++] = "String Missing!";

        }

        // Stop once all requested strings have been read

        if(strID >= stringCount)
          done = true;
      }
    }
    catch(Exception e) {
      // On any failure the result is -1, even if some strings were already read.
      strID = -1;
      e.printStackTrace();
    }
    catch (Error e ){
    	strID = -1;
    }
      finally {
      if (isr != null) {
        isr.close();
      }
    }

    // On success this is stringCount, because the loop only ends once strID reaches stringCount.
    // Strings that were not in the file hold the placeholder.
    return strID;

  }

  // --------------------------------------------------------------------------
  void game_createTimeString(int time) {
    int h, m, s;

    // A negative time is shown as zero.
    if(time < 0)
      time = 0;

    // The time is in milliseconds. This field is hundredths of a second. Example: 83450 gives m=1,
    // s=23, h=45, so the text is "01: 23.45".
    h = (time / 10) % 100;
    s = (time / 1000) % 60;
    // Minutes are not wrapped, so an hour or more shows three or more digits.
    m = (time / (1000 * 60));

    //Additional zeros after minutes.
    if(m < 10){
    	m_g.globalI2Str = "0";
    	m_g.globalI2Str = m_g.globalI2Str + m;
    }else{
    	m_g.globalI2Str = "" + m;
    }

    m_g.globalI2Str = m_g.globalI2Str + ": ";
    if(s < 10)
      m_g.globalI2Str = m_g.globalI2Str + 0;
    m_g.globalI2Str = m_g.globalI2Str + s;
    m_g.globalI2Str = m_g.globalI2Str + ".";
    if(h < 10)
      m_g.globalI2Str = m_g.globalI2Str + 0;
    m_g.globalI2Str = m_g.globalI2Str + h;
  }

  // --------------------------------------------------------------------------
  int game_reduceVal(int val, int delta) {
    // Moves val toward zero by delta and never past zero. Example: (5, 8) gives 0, and (-5, 3)
    // gives -2.
    if(val > 0) {
      val -= delta;
      if(val < 0)
        val = 0;
    } else if(val < 0) {
      val += delta;
      if(val > 0)
        val = 0;
    }

    return val;
  }

  // --------------------------------------------------------------------------
  int floorLog2(int in) {
    int i, out;
    out = 0;
    i = 16;

    // Binary search over bit positions: halves of 16, 8, 4, 2 and 1. Example: 1000 gives 9, since
    // 512 <= 1000 < 1024. Inputs of 1 or less, including 0 and negatives, return 0.
    if(in >= 65536) {
      in >>= i;
      out += i;
    }
    i = 8;
    if(in >= 256) {
      in >>= i;
      out += i;
    }
    i = 4;
    if(in >= 16) {
      in >>= i;
      out += i;
    }
    i = 2;
    if(in >= 4) {
      in >>= i;
      out += i;
    }
    i = 1;
    if(in >= 2) {
      in >>= i;
      out += i;
    }

    return out;
  }
}
