import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener {

	/////////////////////////////////////////////////////
	// Level data for currently loaded level
	String[] game_levelScript;
	int[] game_addonTweakables;
	short game_addonColours[];
	boolean game_playAddOn;
	int game_princeSize;
	int scroller_cyMap;
	int scroller_cxMap;
	byte[] game_pTileMapArray;
	Image game_pTileMapImage;
	String[] game_pPickupNames;
	Image[] game_pPickupImages;
	short[][] game_pPickupTypes;
	short[][] game_pPickupImageSize;
	int game_nPickupImgs;
	int map_dataPointer;	
	GameText m_gameText;
	
	static short[][]    game_map_vertices           = new short[778][4];  // (x,y,flags,type)
	static short[][]    game_map_lines              = new short[128][6];  // (vertex a:vertex b:flags:type:normal x:normal y)
	static short[][]    game_map_entities           = new short[650][3];  // (ent vertex:flags:type)
	public static TheGame 	m_g;
	short		        game_map_verticeCount;
	short		        game_map_lineCount;
	short		        game_map_initialLineCount;
	short		        game_map_entityCount;
	int 		        game_nGridSizeX;
	int 		        game_nGridSizeY;
	static short[][][]  game_nGridLines = new short[16][16][16];
	MenuManager m_menuMgr;
	byte[][] asset_DataBufArray = new byte[27][];
	
	int currMapID;
	int game_mode;
	
	void game_LoadMapData(int nMapDataID, int nPackID, boolean bResizing) throws Exception {
    	// Remember current map
		currMapID = nMapDataID;

        // Initialise counts
        if (bResizing == false) {
            game_map_verticeCount   = 0;
            game_map_lineCount      = 0;
            game_map_entityCount    = 0;
        }
		int bufIndex = 0;
		int dataStart = 0; // start of the map data in the buffer
		// If playing add-on level data load from record store
		if( game_playAddOn )
		{
			RecordStore rec = null;
			try {
				// Open record store
				rec = RecordStore.openRecordStore( "download", false );
			
				// Get map data for referenced ID
				int map = (short)((m_g.asset_DataArray[ 902 ] & 0x0000FFFF ) >> 0 );

				// Get data buffer for existing loaded map data
				bufIndex = (short)((m_g.asset_DataArray[ map+0 ] & 0xFFFF0000 ) >> 16 );
			
				// If addon we know the data pointer
				dataStart = (m_g.asset_DataArray[ 901 ]&0xFFFFFFFF)>>0;			

				// Load map data into data buffer
				asset_DataBufArray[ bufIndex ] = new byte[ rec.getRecordSize(1)];
				rec.getRecord(1, asset_DataBufArray[ bufIndex ],0);
			
			}
			catch( Exception e )
			{
			}
			finally {
				try {
					if(rec != null ) rec.closeRecordStore();
				}
				catch( Exception e ){ }
			}
		}
		else {
			asset_LoadData( nMapDataID );
			
			// Get data buffer for existing loaded map data
			int map = (short)((m_g.asset_DataArray[ nMapDataID+1 ] & 0x0000FFFF ) >> 0 );
			
			// Get data buffer that is currently in-use for this map data
			bufIndex = (short)((m_g.asset_DataArray[ map+0 ] & 0xFFFF0000 ) >> 16 );

			// Get asset yield data pointer for map data
			dataStart = m_g.asset_DataArray[nMapDataID] & 0xFFFFFFFF;
			dataStart >>= 0;
		}
		
			
		map_dataPointer = dataStart;
        int nHeader = game_GetInteger( bufIndex ); // magic number
        if( nHeader != 3754235 ) {
            scene_Transition( 4096 );
            m_menuMgr.ShowMessageDlg( 170 );
            return;
        }
        
        int nFiles = game_GetInteger( bufIndex ); // number of files
        game_nPickupImgs = game_GetInteger( bufIndex ); // num of images supplied
        int nCurPickup = 0;

        if(null != game_pPickupImages){
        	game_pPickupImages = null;
        	game_pPickupImageSize = (short[][])null;
        }
        
        game_pPickupImages = new Image[game_nPickupImgs];
        game_pPickupImageSize = new short[game_nPickupImgs][2];
        
        // Check file IDs
        boolean bFoundMap       = false;
        int nMapTileID          = -1;
        int nMapID              = -1;

        if( bResizing ) {
            bFoundMap       = true;
            nMapTileID      = nPackID;
        }
        
		for (int i = 0; i < nFiles; i++) {
			int nAssetID = game_GetShort( bufIndex );
			int nLinkID = game_GetShort( bufIndex );
			int nAssetType = game_GetByteAsInteger( bufIndex );
			int nAssetOffset = game_GetInteger( bufIndex );
			int nAssetSize = game_GetInteger( bufIndex );
			
			if( bFoundMap == true ) {

				if( nAssetType == 0 ) {
                	game_pTileMapImage = Image.createImage( asset_DataBufArray[bufIndex], dataStart+nAssetOffset, nAssetSize );
	            }
	            else if( nAssetType == 1 ) {
	                // Remember cur pointer so we can continue to read data
	                
	            	if(!bResizing)
					{
		            	int nBackupMapPtr = map_dataPointer;

	            		map_dataPointer = dataStart + nAssetOffset;
		                
	                    int nNumPickups = game_GetShort( bufIndex );
	                    game_pPickupTypes = new short[nNumPickups][5];
	                    game_pPickupNames = new String[nNumPickups];
	                    byte[] szName1 = new byte[32];
	                    int nPos = 0;
	                    
	                    Hashtable elementsHash = new Hashtable();
	                    elementsHash.put("Africa", m_gameText.m_Text[227]);
	                    elementsHash.put("Africa - Egypt", m_gameText.m_Text[228]);
	                    elementsHash.put("Alaska", m_gameText.m_Text[229]);
	                    elementsHash.put("Angry Sumo Wrestler", m_gameText.m_Text[230]);
	                    elementsHash.put("Apartment Block", m_gameText.m_Text[231]);
	                    elementsHash.put("Argentina", m_gameText.m_Text[232]);
	                    elementsHash.put("Asia", m_gameText.m_Text[233]);
	                    elementsHash.put("Australia", m_gameText.m_Text[234]);
	                    elementsHash.put("Baby Bear", m_gameText.m_Text[235]);
	                    elementsHash.put("Baseball", m_gameText.m_Text[236]);
	                    elementsHash.put("Battery", m_gameText.m_Text[237]);
	                    elementsHash.put("Bed", m_gameText.m_Text[238]);
	                    elementsHash.put("Bench", m_gameText.m_Text[239]);
	                    elementsHash.put("Big Cow", m_gameText.m_Text[240]);
	                    elementsHash.put("Big Scary Dog", m_gameText.m_Text[241]);
	                    elementsHash.put("Big Tree", m_gameText.m_Text[242]);
	                    elementsHash.put("Bigger Cow", m_gameText.m_Text[243]);
	                    elementsHash.put("Bikini Billboard", m_gameText.m_Text[244]);
	                    elementsHash.put("Bin", m_gameText.m_Text[245]);
	                    elementsHash.put("Blue Car", m_gameText.m_Text[246]);
	                    elementsHash.put("Blue Flower", m_gameText.m_Text[247]);
	                    elementsHash.put("Blue Graffiti", m_gameText.m_Text[248]);
	                    elementsHash.put("Boat", m_gameText.m_Text[249]);
	                    elementsHash.put("Brazil", m_gameText.m_Text[250]);
	                    elementsHash.put("Breadboard", m_gameText.m_Text[251]);
	                    elementsHash.put("Breadcrumb", m_gameText.m_Text[252]);
	                    elementsHash.put("Bucket", m_gameText.m_Text[253]);
	                    elementsHash.put("Building", m_gameText.m_Text[254]);
	                    elementsHash.put("Cabinet", m_gameText.m_Text[255]);
	                    elementsHash.put("Canada", m_gameText.m_Text[256]);
	                    elementsHash.put("Capacitor", m_gameText.m_Text[257]);
	                    elementsHash.put("Cargo", m_gameText.m_Text[258]);
	                    elementsHash.put("Cat", m_gameText.m_Text[259]);
	                    elementsHash.put("Chair", m_gameText.m_Text[260]);
	                    elementsHash.put("Checkpoint Four", m_gameText.m_Text[261]);
	                    elementsHash.put("Checkpoint One", m_gameText.m_Text[262]);
	                    elementsHash.put("Checkpoint Three", m_gameText.m_Text[263]);
	                    elementsHash.put("Checkpoint Two", m_gameText.m_Text[264]);
	                    elementsHash.put("Cherry", m_gameText.m_Text[265]);
	                    elementsHash.put("Chile", m_gameText.m_Text[266]);
	                    elementsHash.put("China", m_gameText.m_Text[267]);
	                    elementsHash.put("Cockroach", m_gameText.m_Text[268]);
	                    elementsHash.put("Colombia - Venezuela", m_gameText.m_Text[269]);
	                    elementsHash.put("Corrupt Politician", m_gameText.m_Text[270]);
	                    elementsHash.put("Couch", m_gameText.m_Text[271]);
	                    elementsHash.put("Cousin Dipp", m_gameText.m_Text[272]);
	                    elementsHash.put("Cousin Marny", m_gameText.m_Text[273]);
	                    elementsHash.put("Cousin Odeko", m_gameText.m_Text[274]);
	                    elementsHash.put("Cow", m_gameText.m_Text[275]);
	                    elementsHash.put("CPU", m_gameText.m_Text[276]);
	                    elementsHash.put("Crab", m_gameText.m_Text[277]);
	                    elementsHash.put("Cup", m_gameText.m_Text[278]);
	                    elementsHash.put("Cup Cake", m_gameText.m_Text[279]);
	                    elementsHash.put("Cupboard", m_gameText.m_Text[280]);
	                    elementsHash.put("Cutting Board", m_gameText.m_Text[281]);
	                    elementsHash.put("Diode", m_gameText.m_Text[282]);
	                    elementsHash.put("Dog Bowl", m_gameText.m_Text[283]);
	                    elementsHash.put("Dog House", m_gameText.m_Text[284]);
	                    elementsHash.put("Don't cry", m_gameText.m_Text[285]);
	                    elementsHash.put("Drawers", m_gameText.m_Text[286]);
	                    elementsHash.put("Eiffel Tower", m_gameText.m_Text[287]);
	                    elementsHash.put("Europe", m_gameText.m_Text[288]);
	                    elementsHash.put("Even Bigger Cow", m_gameText.m_Text[289]);
	                    elementsHash.put("Female Dog", m_gameText.m_Text[290]);
	                    elementsHash.put("Fence", m_gameText.m_Text[291]);
	                    elementsHash.put("Flappy Fish", m_gameText.m_Text[292]);
	                    elementsHash.put("Flower", m_gameText.m_Text[293]);
	                    elementsHash.put("Football", m_gameText.m_Text[294]);
	                    elementsHash.put("Frog", m_gameText.m_Text[295]);
	                    elementsHash.put("Game Board", m_gameText.m_Text[296]);
	                    elementsHash.put("Gigantic Crown", m_gameText.m_Text[297]);
	                    elementsHash.put("Gnome", m_gameText.m_Text[298]);
	                    elementsHash.put("goal object", m_gameText.m_Text[299]);
	                    elementsHash.put("Grape", m_gameText.m_Text[300]);
	                    elementsHash.put("Grape bunch", m_gameText.m_Text[301]);
	                    elementsHash.put("Grape Juice", m_gameText.m_Text[302]);
	                    elementsHash.put("Grape Juice Carton", m_gameText.m_Text[303]);
	                    elementsHash.put("Green Graffiti", m_gameText.m_Text[304]);
	                    elementsHash.put("Greenland", m_gameText.m_Text[305]);
	                    elementsHash.put("Hamburger", m_gameText.m_Text[306]);
	                    elementsHash.put("Handbag Billboard", m_gameText.m_Text[307]);
	                    elementsHash.put("House", m_gameText.m_Text[308]);
	                    elementsHash.put("Iceland", m_gameText.m_Text[309]);
	                    elementsHash.put("India", m_gameText.m_Text[310]);
	                    elementsHash.put("Indonesia", m_gameText.m_Text[311]);
	                    elementsHash.put("Iran", m_gameText.m_Text[312]);
	                    elementsHash.put("Japan", m_gameText.m_Text[313]);
	                    elementsHash.put("Kazakhstan", m_gameText.m_Text[314]);
	                    elementsHash.put("King Crab", m_gameText.m_Text[315]);
	                    elementsHash.put("Korea", m_gameText.m_Text[316]);
	                    elementsHash.put("Large Boat", m_gameText.m_Text[317]);
	                    elementsHash.put("Large Crown", m_gameText.m_Text[318]);
	                    elementsHash.put("Large House", m_gameText.m_Text[319]);
	                    elementsHash.put("Large Swan", m_gameText.m_Text[320]);
	                    elementsHash.put("Lipstick Billboard", m_gameText.m_Text[321]);
	                    elementsHash.put("Madagascar", m_gameText.m_Text[322]);
	                    elementsHash.put("Malaysia", m_gameText.m_Text[323]);
	                    elementsHash.put("Mama Bear", m_gameText.m_Text[324]);
	                    elementsHash.put("Man", m_gameText.m_Text[325]);
	                    elementsHash.put("Manhole Cover", m_gameText.m_Text[326]);
	                    elementsHash.put("Medium Crown", m_gameText.m_Text[327]);
	                    elementsHash.put("Medium Tree", m_gameText.m_Text[328]);
	                    elementsHash.put("Mexico", m_gameText.m_Text[329]);
	                    elementsHash.put("Milk Carton", m_gameText.m_Text[330]);
	                    elementsHash.put("min", m_gameText.m_Text[331]);
	                    elementsHash.put("Mongolia", m_gameText.m_Text[332]);
	                    elementsHash.put("Mouse", m_gameText.m_Text[333]);
	                    elementsHash.put("Mushroom", m_gameText.m_Text[334]);
	                    elementsHash.put("New Zealand", m_gameText.m_Text[335]);
	                    elementsHash.put("Octopus", m_gameText.m_Text[336]);
	                    elementsHash.put("Office Block", m_gameText.m_Text[337]);
	                    elementsHash.put("Pakistan - Afghanistan", m_gameText.m_Text[338]);
	                    elementsHash.put("Papa Bear", m_gameText.m_Text[339]);
	                    elementsHash.put("Paraguay", m_gameText.m_Text[340]);
	                    elementsHash.put("Peru - Bolivia", m_gameText.m_Text[341]);
	                    elementsHash.put("Philippines", m_gameText.m_Text[342]);
	                    elementsHash.put("Phone", m_gameText.m_Text[343]);
	                    elementsHash.put("Pillow", m_gameText.m_Text[344]);
	                    elementsHash.put("Pineapple", m_gameText.m_Text[345]);
	                    elementsHash.put("Pink Billboard", m_gameText.m_Text[346]);
	                    elementsHash.put("Pink Car", m_gameText.m_Text[347]);
	                    elementsHash.put("Pink Graffiti", m_gameText.m_Text[348]);
	                    elementsHash.put("Pink Jeep", m_gameText.m_Text[349]);
	                    elementsHash.put("Pink Van", m_gameText.m_Text[350]);
	                    elementsHash.put("Potted Plant", m_gameText.m_Text[351]);
	                    elementsHash.put("Potted Plant", m_gameText.m_Text[352]);
	                    elementsHash.put("Present", m_gameText.m_Text[353]);
	                    elementsHash.put("pyramid", m_gameText.m_Text[354]);
	                    elementsHash.put("Raisin", m_gameText.m_Text[355]);
	                    elementsHash.put("Royal Rainbow", m_gameText.m_Text[356]);
	                    elementsHash.put("Russia", m_gameText.m_Text[357]);
	                    elementsHash.put("Sailboat", m_gameText.m_Text[358]);
	                    elementsHash.put("Saucer", m_gameText.m_Text[359]);
	                    elementsHash.put("Saudi Arabia", m_gameText.m_Text[360]);
	                    elementsHash.put("Say Cheese", m_gameText.m_Text[361]);
	                    elementsHash.put("Scandinavia", m_gameText.m_Text[362]);
	                    elementsHash.put("secs", m_gameText.m_Text[363]);
	                    elementsHash.put("Shark Fin", m_gameText.m_Text[364]);
	                    elementsHash.put("Shoe Billboard", m_gameText.m_Text[365]);
	                    elementsHash.put("Sky Scraper", m_gameText.m_Text[366]);
	                    elementsHash.put("Small Crab", m_gameText.m_Text[367]);
	                    elementsHash.put("Small Crown", m_gameText.m_Text[368]);
	                    elementsHash.put("Small Cute Dog", m_gameText.m_Text[369]);
	                    elementsHash.put("small island", m_gameText.m_Text[370]);
	                    elementsHash.put("Small Swan", m_gameText.m_Text[371]);
	                    elementsHash.put("Small Table", m_gameText.m_Text[372]);
	                    elementsHash.put("Small Tree", m_gameText.m_Text[373]);
	                    elementsHash.put("Socket", m_gameText.m_Text[374]);
	                    elementsHash.put("Solder", m_gameText.m_Text[375]);
	                    elementsHash.put("South Africa", m_gameText.m_Text[376]);
	                    elementsHash.put("Spoon", m_gameText.m_Text[377]);
	                    elementsHash.put("Stardust is born", m_gameText.m_Text[378]);
	                    elementsHash.put("Statue of Liberty", m_gameText.m_Text[379]);
	                    elementsHash.put("Stingray", m_gameText.m_Text[380]);
	                    elementsHash.put("Sugar", m_gameText.m_Text[381]);
	                    elementsHash.put("Sushi", m_gameText.m_Text[382]);
	                    elementsHash.put("Swan", m_gameText.m_Text[383]);
	                    elementsHash.put("Sydney Opera House", m_gameText.m_Text[384]);
	                    elementsHash.put("Table", m_gameText.m_Text[385]);
	                    elementsHash.put("Taiwan", m_gameText.m_Text[386]);
	                    elementsHash.put("Teenage Bear", m_gameText.m_Text[387]);
	                    elementsHash.put("Teeny Crab", m_gameText.m_Text[388]);
	                    elementsHash.put("Teeny Weeny Crab", m_gameText.m_Text[389]);
	                    elementsHash.put("The Bahamas", m_gameText.m_Text[390]);
	                    elementsHash.put("The Cow King", m_gameText.m_Text[391]);
	                    elementsHash.put("Tiny Crown", m_gameText.m_Text[392]);
	                    elementsHash.put("tiny island", m_gameText.m_Text[393]);
	                    elementsHash.put("Toaster", m_gameText.m_Text[394]);
	                    elementsHash.put("Toddler Bear", m_gameText.m_Text[395]);
	                    elementsHash.put("Toilet", m_gameText.m_Text[396]);
	                    elementsHash.put("Traffic Light", m_gameText.m_Text[397]);
	                    elementsHash.put("Transistor", m_gameText.m_Text[398]);
	                    elementsHash.put("Truck", m_gameText.m_Text[399]);
	                    elementsHash.put("Tug Boat", m_gameText.m_Text[400]);
	                    elementsHash.put("Turky - Syria - Iraq", m_gameText.m_Text[401]);
	                    elementsHash.put("TV", m_gameText.m_Text[402]);
	                    elementsHash.put("UK", m_gameText.m_Text[403]);
	                    elementsHash.put("Umbrella", m_gameText.m_Text[404]);
	                    elementsHash.put("Uruguay", m_gameText.m_Text[405]);
	                    elementsHash.put("USA", m_gameText.m_Text[406]);
	                    elementsHash.put("Warehouse", m_gameText.m_Text[407]);
	                    elementsHash.put("White House", m_gameText.m_Text[408]);
	                    elementsHash.put("Woman", m_gameText.m_Text[409]);
	                    elementsHash.put("Yellow Car", m_gameText.m_Text[410]);
	                    elementsHash.put("Basketball", m_gameText.m_Text[427]);
	                    elementsHash.put("Football", m_gameText.m_Text[428]);
	                    elementsHash.put("Baseball", m_gameText.m_Text[429]);
	                    

	                    for( int j = 0; j < nNumPickups; ++j ) {
	                        game_pPickupTypes[j][0] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][1] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][2] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][3] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][4] = game_GetShort( bufIndex );
	                        
	                        // Read the zero-terminated name, at most 31 characters
	                        nPos = 0;
	                        byte nCurChar = game_GetChar( bufIndex );
	                        
	                        while( nCurChar != 0 && nPos < 31) {
	                            szName1[nPos++] = nCurChar;
	                            nCurChar = game_GetChar( bufIndex );
	                        }
	                        
	                        game_pPickupNames[j] = new String(szName1,0,nPos);
	                        
	                        // Use the localised name where one exists
	                        if(elementsHash.get(game_pPickupNames[j]) != null)
	                        	 game_pPickupNames[j] = (String) elementsHash.get(game_pPickupNames[j]);
	                    }
		                
		                //
		                // Restore level pointer
		                //
		                
		                map_dataPointer = nBackupMapPtr;

		            }
	            }
	            else if( nAssetType == 2 ) {
	                game_pPickupImages[nCurPickup] = Image.createImage( asset_DataBufArray[bufIndex], dataStart+nAssetOffset, nAssetSize );
					
	                game_pPickupImageSize[nCurPickup][0] = (short)game_pPickupImages[nCurPickup].getWidth();
	                game_pPickupImageSize[nCurPickup][1] = (short)game_pPickupImages[nCurPickup].getHeight();

	                ++nCurPickup;
	            }
	            else if( nAssetType == 3 ) {
	                // TILE MAP
	                // the 8 byte asset header needs to be stripped
	                if( nAssetID == nMapTileID ) {

	                	// Read map size from file header
	                	int nBackupPtr = map_dataPointer;
	                	map_dataPointer = dataStart + nAssetOffset;
	                	scroller_cxMap = game_GetShort( bufIndex );
	                	scroller_cyMap = game_GetShort( bufIndex );
	                	map_dataPointer = nBackupPtr;

	                	nAssetSize -= 4;
						nAssetOffset += 8;

						game_pTileMapArray = new byte[nAssetSize];
						for( int p = 0; p < nAssetSize; ++p )
							game_pTileMapArray[p] = asset_DataBufArray[bufIndex][dataStart + nAssetOffset + p];
					}

	            }
	               
	            
			}
	        else {
	            // Look for the level pack; once found, scan the file table again from the start
	        	if( nAssetType == 4 ) {
	                if( nAssetID == nPackID || game_playAddOn ) {
	                    bFoundMap = true;
	                    nMapID = dataStart + nAssetOffset;
	                    nMapTileID = nLinkID;
	                    nPackID = nAssetID;
	                    map_dataPointer = dataStart + 12;
	                    i = -1;
	                }
	            }
	        }
		}
        
		map_dataPointer = nMapID;
	        
		if (bResizing == false) {

			// Game mode
			short nGameMode = game_GetShort( bufIndex );
			if( game_playAddOn )
			{
				game_mode = nGameMode;
			}
        
			// Add-on tweakables
			if( game_addonTweakables == null ) game_addonTweakables = new int[9];
			if( game_addonColours == null ) game_addonColours = new short[9];	
		
			game_addonTweakables[ 0 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 1 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 2 ]= (int)game_GetShort( bufIndex );
			game_addonTweakables[ 8 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 3 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 4 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 6 ] = (int)game_GetShort( bufIndex );
			game_addonTweakables[ 7 ] = (int)game_GetShort( bufIndex );

        	short nSize = game_GetShort( bufIndex ); 						// Prince Size
			
			if( game_playAddOn )
			{
				if (nSize < 0 || nSize > 2)
					game_princeSize = 2;
				else 
					game_princeSize = nSize;
			}
		
			// Add-on colours
        
			game_addonColours[ 0 ] = game_GetShort( bufIndex );
			game_addonColours[ 1 ] = game_GetShort( bufIndex );
			game_addonColours[ 2 ] = game_GetShort( bufIndex );
			game_addonColours[ 3 ] = game_GetShort( bufIndex );
			game_addonColours[ 4 ] = game_GetShort( bufIndex );
			game_addonColours[ 5 ] = game_GetShort( bufIndex );
			game_addonColours[ 6 ] = game_GetShort( bufIndex );
			game_addonColours[ 7 ] = game_GetShort( bufIndex );
			game_addonColours[ 8 ] = game_GetShort( bufIndex );
		
			// Get number of lines in this level
			
			game_map_lineCount = game_GetShort( bufIndex );
			if (game_map_lineCount < 0 || game_map_lineCount > 128) {
				game_RejectMapData();
				return;
			}
			game_map_initialLineCount = game_map_lineCount;
			
			for( int i = 0; i < game_map_lineCount; ++i ) {
				int x;
				int y;
				int flags;
				int type;
				x     = (int)game_GetShort( bufIndex );
				y     = (int)game_GetShort( bufIndex );
				flags = (int)game_GetByteAsInteger( bufIndex );
				type  = (int)game_GetShort( bufIndex ) ;
			
				game_map_lines[i][0] = (short)x;
				game_map_lines[i][1] = (short)y;
				game_map_lines[i][2] = (short)flags;
				game_map_lines[i][3] = (short)type;
			}
        
			int countIndex;
        
			// Add level vertices after the existing ones
			countIndex = game_GetShort( bufIndex );
			if (countIndex < 0 || game_map_verticeCount + countIndex > 778) {
				game_RejectMapData();
				return;
			}
			
			for( int i = 0; i < countIndex; ++i ) {
                int x;
                int y;
                int flags;
                int type;
                
                x     = (int)game_GetShort( bufIndex );
                y     = (int)game_GetShort( bufIndex );
                flags = (int)game_GetByteAsInteger( bufIndex );
                type  = (int)game_GetShort( bufIndex );

				game_map_vertices[game_map_verticeCount][0] = (short)x;
				game_map_vertices[game_map_verticeCount][1] = (short)y;
				game_map_vertices[game_map_verticeCount][2] = (short)flags;
				game_map_vertices[game_map_verticeCount][3] = (short)type;
            
				// Increase vertices
				game_map_verticeCount++;
			}
			
			
			// Get number of entities in this level
			game_map_entityCount = game_GetShort( bufIndex );

			// Too many entities or vertices
			if (game_map_entityCount < 0 || game_map_entityCount > 650 || game_map_entityCount + game_map_verticeCount > 778) {
				game_RejectMapData();
				return;
			}
			
			// For each entity
			for( int i = 0; i < game_map_entityCount; ++i ) {
                int x;
                int y;
                int flags;
                int type;
                
                x     = (int)game_GetShort( bufIndex );
                y     = (int)game_GetShort( bufIndex );
                flags = (int)game_GetByteAsInteger( bufIndex );
                type  = (int)game_GetShort( bufIndex );
				
				// Add entity vertex
				game_map_vertices[game_map_verticeCount][0] = (short)x;
				game_map_vertices[game_map_verticeCount][1] = (short)y;
				
				// Add entity
				game_map_entities[i][0] = (short)game_map_verticeCount;
				game_map_entities[i][1] = (short)flags;
				game_map_entities[i][2] = (short)type;
            
				// Increase vertices
				game_map_verticeCount++;
			}
			
		}
		
		// Calculate grid cell area
        game_nGridSizeX = ( ( scroller_cxMap << 4 ) / 16 );
        game_nGridSizeY = ( ( scroller_cyMap << 4 ) / 16 );

        // Create grid
		Vec3 vNorm = new Vec3(m_g);
		Vec3 vTL = new Vec3(m_g);
		Vec3 vBR = new Vec3(m_g);
		Vec3 vA = new Vec3(m_g);
		Vec3 vB = new Vec3(m_g);

		for (int nX = 0; nX < 16; nX++) {
			for (int nY = 0; nY < 16; nY++) {
				for (int i = 0; i < 16; i++)
					game_nGridLines[nX][nY][i] = -1;
                int nIndex = 0;
                
                // Calculate grid cell area
				vTL.val[0] = nX * game_nGridSizeX;
				vTL.val[1] = nY * game_nGridSizeY;
				vBR.val[0] = vTL.val[0] + game_nGridSizeX;
				vBR.val[1] = vTL.val[1] + game_nGridSizeY;
                				
				// For each line
				for (int i = 0; i < game_map_lineCount; ++i) {
					// Only lines with a property below 100
					int lineProperty = game_map_lines[i][2] & 0xFF;
					if (lineProperty < 100) {
						int n1 = game_map_lines[i][0];
						int n2 = game_map_lines[i][1];
						vA.val[0] = game_map_vertices[n1][0];
						vA.val[1] = game_map_vertices[n1][1];
						vB.val[0] = game_map_vertices[n2][0];
						vB.val[1] = game_map_vertices[n2][1];
					
						// Calculate normalised vector
						vNorm.val[0] = vB.val[1] - vA.val[1];
						vNorm.val[1] = vA.val[0] - vB.val[0];
						vNorm.val[2] = 0;
						vNorm.normalise();
						game_map_lines[i][4] = (short)vNorm.val[0];
						game_map_lines[i][5] = (short)vNorm.val[1];
						
						// Record the line in this cell if it crosses it
						boolean t = LineIntersectsRect(vA, vB, vTL, vBR);
						if (t && nIndex < 16) {
							game_nGridLines[nX][nY][nIndex++] = (short)i;
						}
					}
				}
			}
		}

        if (bResizing == false) {

			// Initialise level scripts
        	short nLevelScripts = game_GetShort( bufIndex );
		
			if( game_playAddOn )
			{
				if( nLevelScripts != 0 )
				{
	        		int MAX_LINE_LENGTH = 512;

					// Initialise level script
					if( game_levelScript == null )
	    	        	game_levelScript = new String[7];
				
					byte[] scriptLine = new byte[512];

					int j = 0;
					int len = game_GetShort( bufIndex );
					int k = 0;
					for ( int i = 0; i < len; i++ ) {

						scriptLine[k] = game_GetChar( bufIndex );
						
						// Force a line break when the buffer is full
						if (k >= 512) {
							k--;
							scriptLine[k] = 0x0A;
						}

						// If we found a new line
						if ( scriptLine[k] == 0x0A ) {
							// Terminate the line
							scriptLine[k] = 0;

							// Store script in levelscript array
							game_levelScript[j] = new String(scriptLine, 0, k-1);

							// Next script line
							++j;

							// Normalise string index
							k = -1;

							// If we are out of buffer
							if ( j >= 7 )
								break;
						}
						
						// Next string character
						++k;
					}
				}
				else
				{
					game_levelScript = new String[7];
					game_LoadText( game_levelScript, 56, 7 );
				}
			}

        }

        if (!game_playAddOn)
            asset_FreeData( nMapDataID );
        else
            asset_DataBufArray[bufIndex] = null;

	}

	private void game_RejectMapData() {
		game_map_verticeCount = 0;
		game_map_lineCount    = 0;
		game_map_entityCount  = 0;
		scene_Transition( 4096 );
		m_menuMgr.ShowMessageDlg( 170 );
	}
 
}
