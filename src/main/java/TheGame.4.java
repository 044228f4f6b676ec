import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {

   ///////////////////////////////////////////////////////////////
   // Canvas variables
   ///////////////////////////////////////////////////////////////

   int system_nCanvasWidth;
   int system_nCanvasHeight;

   ///////////////////////////////////////////////////////////////
   // Timer variable
   ///////////////////////////////////////////////////////////////    
   int scene_timer;

   ///////////////////////////////////////////////////////////////
   // Font variables
   ///////////////////////////////////////////////////////////////    
      
   CFont font_text;
   GameText m_gameText;
 
   public static TheGame m_g;

   ///////////////////////////////////////////////////////////////
   // Map Variables
   ///////////////////////////////////////////////////////////////  
   
   Image game_pTileMapImage;
   Image[] game_pPickupImages;

   short[][] game_pPickupImageSize;
   short[][] game_pPickupTypes;

   byte[] game_pTileMapArray;

   ///////////////////////////////////////////////////////////////
   // Game Variables
   ///////////////////////////////////////////////////////////////

   final Variables variables = new Variables();

   int game_loadingIndex;
   boolean game_loadingPaused;
   int game_nLevelPackFile;
   int game_nLevelPackID;

   int game_nPickupImgs;

   CapturedPoint[] stuckObjs = new CapturedPoint[75];


   Vec3 game_worldPos = new Vec3();
   Vec3 game_worldImpulse = new Vec3();
   Vec3 game_worldVel = new Vec3();
   Vec3 axis = new Vec3();

   int game_kataScreenSize;

   int nStuckObjs;
   
   boolean game_paused;
   
   int game_keysDown;

   int game_currentLevel;

   Anim game_animPrince;
   Anim game_animPrinceHUD;

   int game_princeSize;
   
   boolean game_playAddOn;
   boolean game_tutorialMode;

   Anim game_kingTalkAnim;
   
   int game_keyPressLoading;

   String[] game_levelScript;
   
   int[] game_addonTweakables;
   
   ///////////////////////////////////////////////////////////////
   // Scroller Variables
   ///////////////////////////////////////////////////////////////  

   int scroller_xMap, scroller_yMap;
   int scroller_cyMap;
   
   

   ///////////////////////////////////////////////////////////////
   // Map Variables
   ///////////////////////////////////////////////////////////////    

   static short[][] game_map_vertices = new short[778][4];
   


   ///////////////////////////////////////////////////////////////
   // Game Object Variables
   ///////////////////////////////////////////////////////////////  

   // Order in which the game objects are handled.
   static int[] game_objectIDs = new int[190];

   static GameObject[] game_objects = new GameObject[190];

   short game_objectCount;
   short game_map_verticeCount;

   ///////////////////////////////////////////////////////////////
   // Global Functions
   ///////////////////////////////////////////////////////////////  
      
   int game_findFirstBit( int bitflag )                                                                                                                
   {                                                                                                                                                           
      // Keep only the lowest set bit.
      bitflag &= -bitflag;                                               
      // -bitflag is the two's complement, so the AND leaves only the lowest set bit; for 12
      // (binary 1100) that gives 4, whose log2 is 2.
      return floorLog2(bitflag);                                
   }                                                                                                                                                           
                                                                                                                                                                  
                                                                                                                                                                  
   int game_findLastBit( int bitflag )                                                                                                                
   {                                                                                                                                                           
      return floorLog2(bitflag);                                            
   } 
   
   void game_InitStateLevelLoading()throws Exception
   {
	  system_StartDelay();
      
      // Starts at -2 so that game_RenderLevelLoading draws two frames, adding one each time,
      // before game_UpdateLevelLoading does any loading work.
      game_loadingIndex = -2;
      game_keyPressLoading = 0;
      game_keysDown = 0;
      game_loadingPaused = false;
      scene_timer = 0;
      
      asset_LoadImage(494,false);
      asset_LoadImage(490,false);
      asset_LoadImage(486,false);
      
   }
   
   void game_KeyPressedLevelLoading(int nGameCode)throws Exception
   {
		// Codes 0x200 and 0x400 pause the loading screen.
		if(((nGameCode & 0x200) == 0x200)||((nGameCode & 0x400) == 0x400))
		{
			game_loadingPaused = true;
		}
		if(((nGameCode & 0x80) == 0x80)||((nGameCode & 0x100) == 0x100)||((nGameCode & 0x200000) == 0x200000))
		{
			// Records the loading step at which a continue key was pressed.
			game_keyPressLoading = game_loadingIndex;
		}
   }
	
   void game_RenderLevelLoading()
   {      
      system_SetClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
      system_FillRect(0,0,system_nCanvasWidth,system_nCanvasHeight,0);

      font_text.SetColour(255,255,255);
      
      int nXPos = (system_nCanvasWidth - asset_GetImageWidth(494) )>> 1;
      // The logo is centred horizontally and placed a quarter of the way down the free vertical
      // space.
      int nYPos = (system_nCanvasHeight - asset_GetImageHeight(494) )>> 2;

      asset_DrawImage(494,nXPos,nYPos);

      final int SUN_OFFSET = 20;

      // Alternate between the two frames on each loading step.
      if((game_loadingIndex & 1) == 0)
      {
      	asset_DrawImage(490,system_nCanvasWidth - SUN_OFFSET,system_nCanvasHeight - SUN_OFFSET);
      }else{
      	asset_DrawImage(486,system_nCanvasWidth - SUN_OFFSET,system_nCanvasHeight - SUN_OFFSET);
      }
      
      nXPos = system_nCanvasWidth>> 1;
      nYPos = system_nCanvasHeight * 3 / 4;

      font_text.DrawSubstringWrapped(
    		  m_gameText.m_Text[20],
    		  0,m_gameText.m_Text[20].length(),
    		  system_nCanvasWidth-10,
    		  nXPos,
    		  nYPos,
    		  1,1,-1,-1);
      
      if(game_loadingIndex<0)
      {
    	  game_loadingIndex++;
      }
     
      system_clearSoftKey(1);
      system_clearSoftKey(0);
   }
   
   void game_UpdateLevelLoading( int nDT )throws Exception
   {
	   
      // While the index is negative, only rendering moves it forward; the update waits here.
      if(game_loadingIndex<0)
      {
         return;
      }else if(game_loadingIndex<15)
      {
    	  int i = 0;    	  
    	  // Each call does one step and then advances the index, so a loading frame is drawn
    	  // between heavy steps. Once the index reaches 15, the else branch ends loading.
    	  switch(game_loadingIndex)
          {
    	  	case (0):

    	  	game_loadingIndex++;

    	  	break;

            case (1):

            game_StartMusic(841);
            
            System.gc();

            game_loadingIndex++;

            break;

            case (2):

            game_loadingIndex++;

            break;

            case (3):
                           
            try
            {
               game_LoadMapData(game_nLevelPackFile,game_nLevelPackID,false);
            }catch(Throwable t)
            {
            	t.printStackTrace();
            }
            
            for(i=0;i<190;i++)
            {
               game_objects[i] = new GameObject(this);
               game_objects[i].Construct();
            }
            System.gc();

            game_loadingIndex++;

            break;

            case (4):

            scroller_Init();
   
            // Create the game display buffers.
            game_CreateBuffer();

            System.gc();

            game_loadingIndex++;

            break;
            case (5):

            
            // Start coordinates are shifted left by 8 into the 8-bit fixed-point form that
            // game_worldPos uses; a tweakable of 100 becomes 25600.
            int startX = (game_playAddOn?
                    	  game_addonTweakables[6]:
                          variables.game_levelTweakables[game_currentLevel][6])<<8;
            int startY = (game_playAddOn?
                    	  game_addonTweakables[7]:
                          variables.game_levelTweakables[game_currentLevel][7])<<8;
            
            // A zero or negative coordinate means the level gives no start. Tutorial mode always
            // uses the default position.
            if(startX>0&&startY>0&&!game_tutorialMode)
            {
            	game_worldPos.val[0] = startX;
            	game_worldPos.val[1] = startY;
            }
            else
            {
			   // Default start position, centred horizontally.
			   game_worldPos.val[0] = (system_nCanvasWidth>>1)<<8;
			   // The Y position is scroller_cyMap times 16, in fixed point, less 10240 (40 << 8).
			   // With scroller_cyMap 20 this is 81920 - 10240 = 71680.
			   game_worldPos.val[1] = ((scroller_cyMap<<4)<<8) - 10240;
            }
            
            try
            {
               scroller_yMap = 0;
               scroller_xMap = 0;
               camera_Start(scroller_xMap,scroller_yMap);
            }catch(Exception e)
            {
               // Game can't start: free the resources and leave the level.
               
               asset_FreeImage(494);
               asset_FreeImage(490);
               asset_FreeImage(486);
                               
               game_Free();
               game_InitState( 2 );
            }

            // The camera leads the prince by the axis turned a quarter turn, scaled by 32 (<< 5).
            int camTargetX = game_worldPos.val[0] + (axis.val[1]<<5);
            int camTargetY = game_worldPos.val[1] - (axis.val[0]<<5);
            camera_SetTarget(camTargetX,camTargetY);
            
            game_loadingIndex++;
            break;

            case (6):
            
            for(i=0;i<75;i++)
            {
               stuckObjs[i] = new CapturedPoint();
               stuckObjs[i].ballPos = new Vec3();
               stuckObjs[i].worldPos = new Vec3();
               stuckObjs[i].m_g = this;
            }
             System.gc();

            game_loadingIndex++;
            break;

            case (7):
               
               asset_LoadImage(182,false);
               game_loadingIndex++;
            break;
            case (8):
              
               asset_LoadAnim(1139,true);
               asset_LoadAnim(1187,true);
               asset_LoadAnim(1235,true);
               asset_LoadAnim(1283,true);
               asset_LoadAnim(1331,true);
               
               asset_LoadAnim(1163,true);
               asset_LoadAnim(1211,true);
               asset_LoadAnim(1259,true);
               asset_LoadAnim(1307,true);
               asset_LoadAnim(1355,true);
                              
               // If either one is missing, both are created again, so the two always come from the
               // same step.
               if(game_animPrince == null || game_animPrinceHUD == null)
               {
                  game_animPrince = new Anim();
                  game_animPrinceHUD = new Anim();
               }

               game_animPrince.m_g = m_g;              
               game_animPrince.Construct();

               game_animPrinceHUD.m_g = m_g;              
               game_animPrinceHUD.Construct();
               
               System.gc();
               game_loadingIndex++;
            break;
            case (9):
              
               System.gc();

               game_loadingIndex++;
            break;
            case (10):

               // Init the game mapping of the objects.
               for(i=0;i<190;i++)
               {
                  // This restores the identity order, so object i is handled i-th until something
                  // reorders the table.
                  game_objectIDs[i] = i;
               }

               System.gc();

               game_loadingIndex++;
            break;
            case (11):
               
               if(!game_tutorialMode)
               {
               
	               if(game_playAddOn)
	               {
	            	   // Add-on levels load no level script.
	            	   game_loadingIndex++;
	                   break;
	               }
	               else
	               {
	            	   game_levelScript = new String[7];
		               
		               // The script text id is 55 plus the level for levels 0 to 30; any other
		               // level falls back to 55.
		               int script = 55;
		               
		                       switch(game_currentLevel)
		                       {
		                             case 0:script = 55;break;
		                             case 1:script = 56;break;
		                             case 2:script = 57;break;
		                             case 3:script = 58;break;
		                             case 4:script = 59;break;
		                             case 5:script = 60;break;
		                             case 6:script = 61;break;
		                             case 7:script = 62;break;
		                             case 8:script = 63;break;
		                             case 9:script = 64;break;
		                             case 10:script = 65;break;
		                             case 11:script = 66;break;
		                             case 12:script = 67;break;
		                             case 13:script = 68;break;
		                             case 14:script = 69;break;
		                             case 15:script = 70;break;
		                             case 16:script = 71;break;
		                             case 17:script = 72;break;
		                             case 18:script = 73;break;
		                             case 19:script = 74;break;
		                             case 20:script = 75;break;
		                             case 21:script = 76;break;
		                             case 22:script = 77;break;
		                             case 23:script = 78;break;
		                             case 24:script = 79;break;
		                             case 25:script = 80;break;
		                             case 26:script = 81;break;
		                             case 27:script = 82;break;
		                             case 28:script = 83;break;
		                             case 29:script = 84;break;
		                             case 30:script = 85;break;
		                             default:script = 55;break;
		                       }
		                       
		                       // Offset into the text of the selected language.
		                       script+=(38*SplashScreen.langSelectedNumber);
		                       
		               // Each language block is 38 texts long. Level 3 in language 2 loads seven
		               // texts starting at 58 + 76 = 134.
		               game_LoadText(game_levelScript,script,7);
	            
	               }
               
               }
               System.gc();
                      
               game_loadingIndex++;
            break;
            case (12):
            	
            game_loadingIndex++;
            break;
              
            case (13):
            	
            	asset_LoadAnim(944,false);
            	
            	if(game_kingTalkAnim == null)
            	{
            		game_kingTalkAnim = new Anim();
            	}
            	
            	game_kingTalkAnim.m_g = m_g;
            	game_kingTalkAnim.Construct();
            	
                System.gc();

                game_loadingIndex++;
             break;
             case (14):
                              
                game_loadingIndex++;
                
                scene_timer = 0;
             
            break;
         }
      }else
      {
    	  // These are the three images loaded in game_InitStateLevelLoading; they are released
    	  // before switching state.
    	  asset_FreeImage(494);
          asset_FreeImage(490);
          asset_FreeImage(486);
          
          System.gc();
    	  
    	  game_InitState(1);
      }     
           
   }


   void game_Free()
   {
      asset_FreeAnim(944);

      // In tutorial mode the script is kept across game_Free.
      if(!game_tutorialMode)game_levelScript = null;
      
      asset_FreeAnim(1355);
      asset_FreeAnim(1307);
      asset_FreeAnim(1259);
      asset_FreeAnim(1211);
      asset_FreeAnim(1163);  
      asset_FreeAnim(1331);
      asset_FreeAnim(1283);
      asset_FreeAnim(1235);
      asset_FreeAnim(1187);
      asset_FreeAnim(1139);
      asset_FreeImage(182);

      int i;

      for(i=0;i<75;i++)
      {
         stuckObjs[i] = null;
      }
      for(i=0;i<190;i++)
      {
         game_objects[i] = null;
      }
   	
      game_pPickupTypes = null;
      
      game_FreeBuffer();

	  game_FreeMap();

      System.gc();
   }

   void game_FreeMap()
   {
      game_pTileMapImage = null;

      // Only the first game_nPickupImgs entries are cleared, so that count must not exceed the
      // array length.
      for(int i=0;i<game_nPickupImgs;i++)
      {
         game_pPickupImages[i] = null;
      }

      game_pPickupImages = null;

      game_pPickupImageSize = null;

      game_pTileMapArray = null;
   }

   void game_resizeMap()
   {
      // The game stays paused while the map is freed and rebuilt; it is unpaused at the end even
      // if reloading throws.
      game_paused = true;

      game_FreeMap();

      int i;
      
      // The world shrinks to 2/3 of its size, or to 2/4 on levels 26 to 29. A coordinate of 300
      // becomes 200, or 150 on those levels.
      int scaleFactor = 3;

      if(game_currentLevel>=26&&game_currentLevel<=29)
      {
         scaleFactor = 4;
      }

      // The prince size steps down by one on each resize and stops at 0.
      game_princeSize--;

      if(game_princeSize<0)game_princeSize = 0;
      
      // resize and repos the vertices.
      for(i=0;i<game_map_verticeCount;i++)
      {
         // The doubled value is cast back to short before the divide, so it must stay within the
         // short range.
         game_map_vertices[i][0] = (short)(game_map_vertices[i][0]<<1);
         game_map_vertices[i][0] = (short)(game_map_vertices[i][0]/scaleFactor);

         game_map_vertices[i][1] = (short)(game_map_vertices[i][1]<<1);
         game_map_vertices[i][1] = (short)(game_map_vertices[i][1]/scaleFactor);
      }

      // resize and repos the objects.
      for(i=0;i<game_objectCount;i++)
      {
         game_objects[i].m_size = (game_objects[i].m_size<<1)/scaleFactor;

         game_objects[i].m_x = (game_objects[i].m_x<<1)/scaleFactor;
         game_objects[i].m_y = (game_objects[i].m_y<<1)/scaleFactor;
      }

      // resize the size and pos of the pinned objects.
      for(i=0;i<nStuckObjs;i++)
      {
         stuckObjs[i].ballPos.val[0] = ((stuckObjs[i].ballPos.val[0]<<1)/scaleFactor);
         stuckObjs[i].ballPos.val[1] = ((stuckObjs[i].ballPos.val[1]<<1)/scaleFactor);
         stuckObjs[i].ballPos.val[2] = ((stuckObjs[i].ballPos.val[2]<<1)/scaleFactor);
      }

      // resize and repos the prince.
      game_worldPos.val[0] = (game_worldPos.val[0]<<1)/scaleFactor;
      game_worldPos.val[1] = (game_worldPos.val[1]<<1)/scaleFactor;

      // Velocity is cleared instead of scaled, so the prince stops after the resize; the impulse
      // is scaled.
      game_worldVel.val[0] = 0;
      game_worldVel.val[1] = 0;
      game_worldImpulse.val[0] = (game_worldImpulse.val[0]<<1)/scaleFactor;
      game_worldImpulse.val[1] = (game_worldImpulse.val[1]<<1)/scaleFactor;

      game_kataScreenSize = (game_kataScreenSize<<1)/scaleFactor;

      try
      {
	      // The map for the current level is reloaded by its pack and map id from the level data.
	      final int pack = variables.game_levelData[game_currentLevel][3];
	      final int mapid = variables.game_levelData[game_currentLevel][4];
	      
	      game_LoadMapData(pack,mapid,true);
	
	      scroller_xMap = 0;
	      scroller_yMap = 0;
			       	      
	      scroller_Init();
	
	      int camTargetX = game_worldPos.val[0] + (axis.val[1]<<5);
	      int camTargetY = game_worldPos.val[1] - (axis.val[0]<<5);
	      
	      camera_Start(0,0);
	      camera_SetTarget(camTargetX,camTargetY);
	       
	      // The camera is run for 50 updates of 100 so it reaches its target before play resumes.
	      for (i=0; i<50; i++)
	      {
	            //Cycle the display for the scroller.
	    	  camera_Update(100);
	      }
      }catch(Exception e)
      {
      }
            
      game_paused = false;
   }
    
}
