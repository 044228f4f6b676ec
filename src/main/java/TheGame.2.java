import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
	// Game Application Data Structures
	Image asset_ImageArray[] = new Image[30];
	byte[][] asset_DataBufArray = new byte[27][];
	//-------------------------------------------------------------------------------------------------------
	// Copies of the images in flipped orientation
	Image 		asset_FlippedImageArray[]  = new Image[30];

	// ---------------------------
	// System/Global
	long	system_nLastTime;
	int		system_xClip;
	int		system_yClip;
	int		system_nClipWidth;
	int		system_nClipHeight;

	int		system_nSysVolume;

	long 	system_nTimeStart;
	Thread	system_ThreadRunner;

	int scene_timer;

	public static TheGame m_g;

	final Variables variables = new Variables();

	// ----------------------------
	// Game Variables and Arrays
	int game_language;
	int game_levelsUnlocked;
	
	int game_levelsCompleted;
	int game_rewards;
	int reward_order;
	int[][] game_highScores;
	int game_tutorialsCompleted;
	boolean game_drawDirArrow;
	boolean game_difficultyHard;
	int game_unlockedCutscenes;
	int	game_controlScheme;

	public static MIDlet	m_Midlet;

	static Graphics 	m_CurrentGraphics;

	public boolean		m_bPaintHourglass = false;
	boolean				m_bNeedsRepaint = false; //use for repainting after the hourglass is shown 

	// Programming Assets Interface
	
	void asset_DrawClipped( int nID, int dx, int dy, int x, int y, int nWidth, int nHeight, boolean bTransparent, boolean bFlipped )
	{
	// Clip
	if ( x < system_xClip )
	{
		nWidth -= ( system_xClip - x );									// Lessen the width by amount of x length clipped
		x = system_xClip;
	}

	if ( x + nWidth > system_xClip + system_nClipWidth )
	{
		nWidth = ( system_xClip + system_nClipWidth - x );
	}

	if ( y < system_yClip )
	{
		nHeight -= ( system_yClip - y );
		y = system_yClip;
	}

	if ( y + nHeight > system_yClip + system_nClipHeight )
	{
		nHeight = ( system_yClip + system_nClipHeight - y );
	}

	if ( ( nWidth <= 0 ) ||  ( nHeight <= 0 ) )
	{
		return;
	}

		m_CurrentGraphics.setClip( x, y, nWidth, nHeight );

	// The clip set above is left on the Graphics object, so the sheet drawn next shows only the
	// sub-rectangle at x,y.
	if ( asset_ImageArray[ nID ] == null )
	{
		// Image not loaded - nothing to draw
		return;
	}

	if ( bFlipped && ( asset_FlippedImageArray[ nID ] == null ) )
	{
		// No flipped copy of this image - nothing to draw
		return;
	}

	if ( bFlipped )
	{
		m_CurrentGraphics.drawImage( asset_FlippedImageArray[ nID ], dx, dy, Graphics.TOP|Graphics.LEFT );
	}
	else
	{
		m_CurrentGraphics.drawImage( asset_ImageArray[ nID ], dx, dy, Graphics.TOP|Graphics.LEFT );
	}
	}

	void asset_LoadCombinedData( int pCombinedData ) throws Exception
	{
	// Each word of asset_DataArray packs two 16-bit fields. The high half holds the data ID and
	// the low half holds the reference count, and the short cast sign-extends each half.
	int nRefCount  = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	// Only load if ref count is zero
	if ( 0 == nRefCount++ )
	{
		int nID = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0xFFFF0000) ) >> 0x00000010);

		StringBuffer sb = new StringBuffer();
		sb.append("/").append(Integer.toString(nID)).append(".dat").toString();

		DataInputStream dataStream = (DataInputStream) new DataInputStream(Resources.getStream(0 + nID));

		// read the length of the buffer...
		int nDataSize = dataStream.readInt();

		// Allocate buffer
		asset_DataBufArray[ nID ] = new byte[nDataSize];

		// read the contents into the buffer
		dataStream.readFully( asset_DataBufArray[ nID ] );

		dataStream.close();
		}

	int intVal = ( m_g.asset_DataArray[ pCombinedData + 0 ] );
	// Only the low half is rewritten, which keeps the ID in the high half intact.
	intVal = ((intVal & 0xFFFF0000) | ( nRefCount << 0x00000000));
	 m_g.asset_DataArray[ pCombinedData + 0 ] = intVal;
	}

	void asset_FreeCombinedData( int pCombinedData )
	{
	int nRefCount  = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0x0000FFFF) ) >> 0x00000000);
	// The buffer is dropped only when the last user releases it. Every free must match an earlier
	// load, or the count goes out of step with the buffer.
	nRefCount--;

	// Only free if ref count is zero
	if ( 0 == nRefCount )
	{
		int nID = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0xFFFF0000) ) >> 0x00000010);
		asset_DataBufArray[ nID ] = null;
		System.gc();
	}

	int intVal = ( m_g.asset_DataArray[ pCombinedData + 0 ] );
	intVal = ((intVal & 0xFFFF0000) | ( nRefCount << 0x00000000));
	 m_g.asset_DataArray[ pCombinedData + 0 ] = intVal;
	}

	void asset_LoadData( int pData ) throws Exception
	{
	asset_LoadCombinedData( ( short )((( m_g.asset_DataArray[ pData + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_FreeData( int pData )
	{
	asset_FreeCombinedData( ( short )((( m_g.asset_DataArray[ pData + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_LoadDocument( int pDocument ) throws Exception
	{
	int pPageArray  =  ( short )((( m_g.asset_DataArray[ pDocument + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nPages  =  ( short )((( m_g.asset_DataArray[ pPageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	// The first word of a page array holds the element count in its high half.
	for ( int i = 0; i < nPages; i++ )
	{
		asset_LoadData( asset_GetArrayElement( pPageArray, i ) );
	}
	}

	void asset_FreeDocument( int pDocument )
	{
	int pPageArray  =  ( short )((( m_g.asset_DataArray[ pDocument + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nPages  =  ( short )((( m_g.asset_DataArray[ pPageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nPages; i++ )
	{
		asset_FreeData( asset_GetArrayElement( pPageArray, i ) );
	}
	}

	void asset_LoadImage( int pImage, boolean bFlipable ) throws Exception
	{
	// The high half of the image's third word points to the combined sheet entry, whose reference
	// count governs loading.
	asset_LoadCombinedImage( ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010), bFlipable );
	}

	void asset_FreeImage( int pImage )
	{
	asset_FreeCombinedImage( ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010) );
	}

	void asset_DrawImage( int pImage, int x, int y )
	{
	// Modify x/y with offset from image recording
	x += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	y += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	int nWidth  = asset_GetImageWidth( pImage );
	int nHeight = asset_GetImageHeight( pImage );

	int xOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0x0000FFFF) ) >> 0x00000000);
	int yOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 3 ] & 0xFFFF0000) ) >> 0x00000010);
	boolean bTransparent =  ( short )((( m_g.asset_DataArray[ pImage + 4 ] & 0x0000FFFF) ) >> 0x00000000) != 0;
	int pCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010);
	int nID =  ( short )((( m_g.asset_DataArray[ pCombined + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	// The whole combined sheet is drawn shifted back by the sub-image's offset inside it, and the
	// clip shows only that sub-image. For example, a sub-image at 40,10 in the sheet drawn at
	// 100,50 puts the sheet at 60,40.
	asset_DrawClipped( nID, x - xOffsetInCombined, y - yOffsetInCombined, x, y, nWidth, nHeight, bTransparent, false );
	}

	int asset_GetImageWidth( int imageID )
	{
	return  ( short )((( m_g.asset_DataArray[ imageID + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	}

	int asset_GetImageHeight( int imageID )
	{
	return  ( short )((( m_g.asset_DataArray[ imageID + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	}

	void asset_DrawImageFlipped( int pImage, int x, int y )
	{
	// Modify x/y with offset from image recording
	x -= ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	y += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	int nWidth  = asset_GetImageWidth( pImage );
	int nHeight = asset_GetImageHeight( pImage );

	int xOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0x0000FFFF) ) >> 0x00000000);
	int yOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 3 ] & 0xFFFF0000) ) >> 0x00000010);
	boolean bTransparent =  ( short )((( m_g.asset_DataArray[ pImage + 4 ] & 0x0000FFFF) ) >> 0x00000000) != 0;
	int pCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010);
	int nID =  ( short )((( m_g.asset_DataArray[ pCombined + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	// The flipped sheet is mirrored, so the sub-image's offset is measured from the sheet's right
	// edge. The sheet is moved left by its full width, and the clip rectangle starts at x - nWidth
	// so the image extends leftwards from x.
	asset_DrawClipped( nID, ( x + xOffsetInCombined - asset_ImageArray[ nID ].getWidth() ), y - yOffsetInCombined, ( x - nWidth ), y, nWidth, nHeight, bTransparent, true );
	}

	void asset_LoadFrame( int pFrame, boolean bFlipable ) throws Exception
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nImages; i++ )
	{
		asset_LoadImage( asset_GetArrayElement( pImageArray, i ), bFlipable );
	}
	}

	void asset_FreeFrame( int pFrame )
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nImages; i++ )
	{
		asset_FreeImage( asset_GetArrayElement( pImageArray, i ) );
	}
	}

	void asset_ReplaceChildImage( int pAnim, int oldChild, int newChild )
	{
	int m_pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nTotalFrames  =  ( short )((( m_g.asset_DataArray[ m_pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nTotalFrames; i++ )
	{
		int pFrame  = asset_GetArrayElement( m_pFrameArray, i );
		int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
		int pOffsetArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000FFFF) ) >> 0x00000000);
		int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

		// Replace every use of the old child image in this frame
		for ( int j = 0; j < nImages; j++ )
		{
			int n =  asset_GetArrayElement( pImageArray, j );
			if ( n == oldChild )
			{
				// This edits the shared frame table, so every later draw of any frame of this
				// animation uses newChild.
				asset_SetArrayElement( pImageArray, j, newChild );
			}
		}
	}
	}

	void asset_DrawFrame( int pFrame, int x, int y )
	{
	// -1 matches no segment index, so every image in the frame is drawn.
	asset_DrawFrame( pFrame, x, y, -1 );
	}

	void asset_DrawFrame( int pFrame, int x, int y, int nAnimSegDisable )
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xffff0000) ) >> 0x00000010);
	int pOffsetArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000ffff) ) >> 0x00000000);

	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xffff0000) ) >> 0x00000010);
	for ( int i = 0; i < nImages; i++ )
	{
		// nAnimSegDisable skips one image of the frame by its index.
		if ( i != nAnimSegDisable )
		{
			int pOffset  =  asset_GetArrayElement( pOffsetArray, i );
			// Each offset entry packs x in its high half and y in its low half, both signed.
			asset_DrawImage( asset_GetArrayElement( pImageArray, i ), x + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0xffff0000) ) >> 0x00000010), y + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0x0000ffff) ) >> 0x00000000 ));
		}
	}
	}

	void asset_DrawFrameFlipped( int pFrame, int x, int y )
	{
	asset_DrawFrameFlipped( pFrame, x, y, -1 );
	}

	void asset_DrawFrameFlipped( int pFrame, int x, int y, int nAnimSegDisable )
	{
	int pImageArray =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xffff0000) ) >> 0x00000010);
	int pOffsetArray =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000ffff) ) >> 0x00000000);

	int nImages =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xffff0000) ) >> 0x00000010);
	for ( int i = 0; i < nImages; i++ )
	{
		if ( i != nAnimSegDisable )
		{
			int pOffset =  asset_GetArrayElement( pOffsetArray, i );
			// The frame offset is subtracted in x because the frame is mirrored about x.
			asset_DrawImageFlipped( asset_GetArrayElement( pImageArray, i ), x - ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0xffff0000) ) >> 0x00000010), y + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0x0000ffff) ) >> 0x00000000 ));
		}
	}
	}

	void asset_LoadAnim( int pAnim, boolean bFlipable ) throws Exception
	{
	int pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nFrames  =  ( short )((( m_g.asset_DataArray[ pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFrames; i++ )
	{
		asset_LoadFrame( asset_GetArrayElement( pFrameArray, i ), bFlipable );
	}
	}

	void asset_FreeAnim( int pAnim )
	{
	int pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nFrames  =  ( short )((( m_g.asset_DataArray[ pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFrames; i++ )
	{
		asset_FreeFrame( asset_GetArrayElement( pFrameArray, i ) );
	}
	}

	void asset_LoadFixedFontColor( int pFixedFontColor ) throws Exception
	{
	asset_LoadImage( ( short )((( m_g.asset_DataArray[ pFixedFontColor + 1 ] & 0x0000FFFF) ) >> 0x00000000), false );
	}

	void asset_FreeFixedFontColor( int pFixedFontColor )
	{
	asset_FreeImage( ( short )((( m_g.asset_DataArray[ pFixedFontColor + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_LoadFixedFont( int pFixedFont ) throws Exception
	{
	int pFixedFontColorArray  =  ( short )((( m_g.asset_DataArray[ pFixedFont + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	int nFixedFontColors  =  ( short )((( m_g.asset_DataArray[ pFixedFontColorArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFixedFontColors; i++ )
	{
		int pFixedFontColor  =  asset_GetArrayElement( pFixedFontColorArray, i );
		asset_LoadFixedFontColor( pFixedFontColor );
	}
	}

	void asset_FreeFixedFont( int pFixedFont )
	{
	int pFixedFontColorArray  =  ( short )((( m_g.asset_DataArray[ pFixedFont + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	int nFixedFontColors  =  ( short )((( m_g.asset_DataArray[ pFixedFontColorArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFixedFontColors; i++ )
	{
		int pFixedFontColor  =  asset_GetArrayElement( pFixedFontColorArray, i );
		asset_FreeFixedFontColor( pFixedFontColor );
	}
	}

	// System Helper Functions
	void system_SeedRandom( int seed )
	{
	variables.system_Random.setSeed( seed );
	}

	int system_GetRandom()
	{
	return variables.system_Random.nextInt();
	}

	void system_Hide()
	{
	scene_Show( false );

	Variables.system_bAppPaused = true;
	}

	void system_Show()
	{
	// The pause flag is cleared and the clock is reset before the scene restarts, so the first
	// frame's time step does not include the time spent hidden.
	Variables.system_bAppPaused = false;

	// Reset last time
	system_nLastTime = System.currentTimeMillis();

	// Game Scene Start...
	scene_Show( true );

	system_nTimeStart = system_nLastTime;

	// Start thread runner
	system_ThreadRunner = new Thread(this);
	system_ThreadRunner.start();
	}

	void system_SetVolume( int nVolume )
	{
	system_nSysVolume = nVolume;
	}

	int system_GetVolume( )
	{
	return system_nSysVolume;
	}

	synchronized void system_StopSound()
	{
	}

	public void system_ShowHourglass()
	{
	m_bPaintHourglass = true;
	}

	public void system_HideHourglass()
	{
	m_bPaintHourglass = false;
	}

	void system_StartDelay()
	{
	// repaint only queues a paint, so the flag may already be cleared when the paint runs.
	// m_bNeedsRepaint asks for a later full repaint.
	m_bPaintHourglass = true;
	repaint();
	m_bPaintHourglass = false;
	m_bNeedsRepaint = true;
	}

	// ***************************************
	// Vibration trigger and vibration stop
	// ***************************************
	//
	void system_StartVibrate( int nDuration_MS )
	{
		if ( Variables.system_bVibrationOn == true )
		{
			//only vibrate if enough time has lapsed
			int dif = scene_timer - Variables.system_nVibrateTime;

			// A positive dif means the last vibration plus its 200 ms gap has passed. A dif below
			// -5000 means the stored end time lies well ahead of scene_timer, which also allows a
			// new vibration, so a stale value cannot block vibration for long.
			if (( dif > 0 ) || ( dif < -5*1000 ))
			{
				// The next vibration is blocked until this one ends plus 200 ms. For example, at
				// scene_timer 1000 with 300 ms the block lasts until 1500.
				Variables.system_nVibrateTime = scene_timer + nDuration_MS + 200;
				Display.getDisplay( m_Midlet ).vibrate( nDuration_MS );
			}
		}
	}

	//for vibrating every time, need to stop vibrate
	void system_StopVibrate()
	{
		if ( Variables.system_bVibrationOn == true )
		{
			// A zero duration stops any vibration in progress.
			Display.getDisplay( m_Midlet ).vibrate( 0 );
		}
	}

	// System Support Interface
	void system_SaveAllConfigs()
	{
	// The buffer holds up to 432 ints. This layout fills 15 header values plus 31*3 scores, which
	// is 108 ints or 432 bytes, and each field must keep its position for the loader.
	int data[] = new int[ 432 ];
	int nData = 0;

	// 37 is the layout version the loader checks before trusting the stored values.
	data[ nData++ ] = 37;
	data[ nData++ ] = Variables.system_bMusicOn ? 1 : 0;
	data[ nData++ ] = Variables.system_bVibrationOn ? 1 : 0;
	data[ nData++ ] = game_language;
	data[ nData++ ] = Variables.system_bFirstLaunch ? 1 : 0;
	data[ nData++ ] = SplashScreen.langSelectedNumber;
	data[ nData++ ] = game_levelsUnlocked;
	data[ nData++ ] = game_levelsCompleted;
	data[ nData++ ] = game_tutorialsCompleted;
	data[ nData++ ] = game_rewards;
	data[ nData++ ] = reward_order;
	data[ nData++ ] = game_unlockedCutscenes;
	data[ nData++ ] = game_drawDirArrow ? 1 : 0;
	data[ nData++ ] = game_difficultyHard ? 1 : 0;
	data[ nData++ ] = game_controlScheme;

	for (int i = 0; i < 31; i++){
		data[ nData++ ] = game_highScores[i][0];
		data[ nData++ ] = game_highScores[i][1];
		data[ nData++ ] = game_highScores[i][2];
	}

	byte[] byteData  = new byte[ nData<<2 ];

	for ( int i = 0; i < nData; i++ )
	{
		int n = data[i];
		int bi= i<<2;
		// Each int is stored big-endian. Shifting left and then arithmetically right by 24
		// isolates one byte, so 0x01020304 becomes 1,2,3,4.
		byteData[bi]		=(byte)( n      >>24);
		byteData[bi+1]	=(byte)((n<<8 ) >>24);
		byteData[bi+2]	=(byte)((n<<16) >>24);
		byteData[bi+3]	=(byte)((n<<24) >>24);
	}

	try {
		RecordStore store = RecordStore.openRecordStore( "config", true );

		if ( store.getNumRecords() == 0 ) {
			store.addRecord( byteData, 0, byteData.length );
		} else {
			// Record IDs start at 1, so record 1 is the one added on the first save and is
			// overwritten from then on.
			store.setRecord( 1, byteData, 0, byteData.length );
		}

		store.closeRecordStore();
	} catch ( Exception e ) {
		//ignore
	}
	}

	void system_LoadAllConfigs()
	{
		system_InitSaveGame( true );

		{
		int[] data = null;
		int nData     = 432;
		byte[] byteData = new byte[nData<<2];	//each int is 4 bytes
		data = new int[nData];

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "config", true );

			if ( store == null ) {
				system_SaveAllConfigs();
				return;
			}

			// If the store is new and empty, this throws, and the catch writes the defaults set by
			// system_InitSaveGame.
			store.getRecord( 1, byteData, 0 );
		} catch ( Throwable e ) {
			system_InitSaveGame( true );
			system_SaveAllConfigs();
			return;
		} finally {
			try {
				// store is still null if openRecordStore threw. The exception this causes is
				// swallowed here.
				store.closeRecordStore();
			} catch ( Exception e ) {
				/*ignore*/
			}
		}

		for ( int i = 0; i < nData; i++ ) {
			int bi = i<<2;
			// Only the first byte is left unmasked, because shifting it by 24 keeps its sign as
			// the sign of the int. The other bytes are masked with 0xff so sign extension cannot
			// set the upper bits. Bytes 0xFF,0xFF,0xFF,0xFE give -2.
			data[i] = 0x00000000
								|   byteData[bi]  << 24
								| ( byteData[bi+1] & 0xff ) << 16
								| ( byteData[bi+2] & 0xff ) <<  8
								| ( byteData[bi+3] & 0xff );
		}

		nData = 0;

		// If version number doesn't match - write the default configs
		int version = data[ nData++ ];

		// On a version mismatch the stored values are not used. The defaults already set by
		// system_InitSaveGame are saved over the old record.
		if ( version != 37 )
		{
			system_SaveAllConfigs();
			return;
		}

		Variables.system_bMusicOn					= (data[nData++]) == 0 ? false : true;
		Variables.system_bVibrationOn			= (data[nData++]) == 0 ? false : true;
		game_language                   = (byte)(data[nData++]);
		Variables.system_bFirstLaunch     				= (data[nData++]) == 0 ? false : true;
		SplashScreen.langSelectedNumber       = data[nData++];
		game_levelsUnlocked         = data[nData++];
		if (game_levelsUnlocked < 0){
			game_levelsUnlocked = 0;
		}
		game_levelsCompleted						= data[nData++];
		if (game_levelsCompleted < 0){
			game_levelsCompleted = 0;
		}
		game_tutorialsCompleted			= data[nData++];
		if (game_levelsCompleted < 0){
			game_levelsCompleted = 0;
		}
		game_rewards										= data[nData++];
		reward_order										= data[nData++];
		game_unlockedCutscenes					= data[nData++];
		game_drawDirArrow								= (data[nData++]) == 0 ? false : true;
		game_difficultyHard							= (data[nData++]) == 0 ? false : true;
		game_controlScheme								= data[nData++];

		for (int i = 0; i < 31; i++){
			game_highScores[i][0] = data[nData++];
			game_highScores[i][1] = data[nData++];
			game_highScores[i][2] = data[nData++];
		}
	}

	}

}
