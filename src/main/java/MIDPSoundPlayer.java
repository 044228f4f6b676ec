/*
 * Keeps each sound's raw bytes in a Hashtable, copied out of the game's asset arrays the first
 * time the sound is used, and plays them through a single MMAPI Player held in currentPlayer.
 * PlaySound and PlaySoundLooped load the sound if needed, tear down the current player with
 * StopAllSounds, then build a new Player from a ByteArrayInputStream over the stored bytes,
 * realize it, set its volume and start it. last_soundID and looped record the latest play request,
 * and StopSound or StopAllSounds release the player and clear looped.
 */
import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class MIDPSoundPlayer implements PlayerListener
{
	static final int MAX_NR_OF_SOUNDS				= 24;
	static final int SYSTEM_MIN_VOLUME					= 0;
	static final int SYSTEM_MAX_VOLUME					= 5;

	static final int SOUND_TYPE_AMR					= 0;		
	static final int SOUND_TYPE_MIDI					= 1;	

	/**
	 * Holds two entries per sound: the decimal sound ID string maps to its byte[] data, and the
	 * same string plus "-type" maps to the MIME type later passed to Manager.createPlayer.
	 */
	Hashtable MIDPSoundHash;
	int lastSnd; 
	int lastTime;
	TheGame tg;

	MIDPSoundPlayer(TheGame game)
	{
		tg = game;

		MIDPSoundHash = new Hashtable();
	}

	void DisposeAllSounds()
	{

	}

	void FreeSound(int soundID)
	{

	}



	
	/**
	 * Maps a sound ID to its base name; an ID that matches no case leaves name as it was
	 * initialised.
	 */
	String getSndFileName(int soundID)
	{
		String name = "";
		switch (soundID)
		{

		case RESGLOBALS.GB_SND_MUSIC_MENU:
			name = "music_menu";

			break;
		case RESGLOBALS.GB_SND_THEME:
			name = "theme";

			break;
		case RESGLOBALS.GB_SND_BRAKE:
			name = "brake";

			break;
		case RESGLOBALS.GB_SND_DASH:
			name = "dash";

			break;
		case RESGLOBALS.GB_SND_HIT_BIG:
			name = "hit_big";

			break;
		case RESGLOBALS.GB_SND_HIT_SMALL:
			name = "hit_small";

			break;
		case RESGLOBALS.GB_SND_JUMP:
			name = "jump";
			break;
		case RESGLOBALS.GB_SND_KING_TALK:
			name = "king_talk";

			break;
		case RESGLOBALS.GB_SND_PICKUP_01:
			name = "pickup_01";
			break;
		case RESGLOBALS.GB_SND_PICKUP_02:
			name = "pickup_02";
			break;
		case RESGLOBALS.GB_SND_PICKUP_03:
			name = "pickup_03";
			break;
		case RESGLOBALS.GB_SND_SCALE:
			name = "scale";

			break;
		case RESGLOBALS.GB_SND_STARBIRTH:
			name = "starbirth";
			break;
		case RESGLOBALS.GB_SND_TIME:
			name = "time";
			break;
		}

		return name;
	}


	// mime types handed to the player for the stored sound data
	String mimeType_SFX = "audio/amr";
	String mimeType_Music = "audio/midi";

	Player currentPlayer;

	// copies the sound data out of the asset buffers into the hash table
	void LoadSound(int soundID)
	{
		boolean isSFX = false;
		
		
		// has this MIDP sound been loaded before?
		if (MIDPSoundHash.containsKey(""+soundID)) return;

		// sounds will be stored in a hashtable until needed by the player

		try
		{
			// get the data
			tg.asset_LoadData(soundID);

			// Entry soundID+1 packs two 16-bit fields: its low half is an index into
			// asset_DataArray (pCombined) and its high half is the byte count (nSize). The short
			// casts sign-extend, so a half of 0x8000 or more turns negative; for 0x04000012, nSize
			// is 1024 and pCombined is 18.
			int pCombined = (short)((tg.asset_DataArray[soundID+1] & 0xffff) >> 0);

			// The high half of the entry at pCombined selects which row of asset_DataBufArray the
			// bytes are copied from.
			int nID  = (short)((tg.asset_DataArray[pCombined+0]          & ~0xffff)      >> 16);
			// Masking with ~0 and shifting by 0 keep the whole int, so the start offset is a full
			// 32-bit value.
			int nStart   = (tg.asset_DataArray[soundID+0]         & ~0)      >> 0;
			int nSize = (short)((tg.asset_DataArray[soundID+1]     & ~0xffff)   >> 16);

			byte[] soundData = new byte[nSize];

			for (int j=0;j<nSize;j++)
			{
				soundData[j] = tg.asset_DataBufArray[nID][j+nStart];
			}

			// put the loaded data in the sound hash table
			MIDPSoundHash.put(""+soundID,soundData);
			MIDPSoundHash.put(""+soundID+"-type",isSFX?mimeType_SFX:mimeType_Music);

			// Any exception skips both puts, so the key stays absent and the next play request
			// retries the load; the play call that triggered it then reads null data and ends in
			// its own catch without sound.
			tg.asset_FreeData(soundID);
		}
		catch (Exception e)
		{
		}

		return;
	}

	/**
	 * Stays -1 until the first play; PlaySoundLooped(-1) replays whatever ID was recorded here.
	 */
	int last_soundID = -1;
	void PlaySound(int soundID, boolean force)
	{
		if (!MIDPSoundHash.containsKey(""+soundID)) LoadSound(soundID);
		StopAllSounds();
		
		if (currentPlayer != null)
		{
			// checking if the same sound is already issued for play
			if ((currentPlayer.getState() == Player.STARTED) && (last_soundID == soundID))
			{
				return;
			}
			// close the old player
			try
			{
				currentPlayer.stop();
				currentPlayer.deallocate();
			}
			catch (Exception e) {}
		}
		last_soundID = soundID;
		looped = false;

		try
		{
			byte[] soundData = (byte[])MIDPSoundHash.get(""+soundID);
			ByteArrayInputStream is = new ByteArrayInputStream(soundData, 0, soundData.length);
			currentPlayer = Manager.createPlayer(is, (String)MIDPSoundHash.get(""+soundID+"-type"));
			// realize comes before getControl because MMAPI hands out controls only once a player
			// is realized. VolumeControl levels run from 0 to 100, so 50 is half volume; any
			// failure here is swallowed and nothing plays.
			currentPlayer.realize();

			VolumeControl vc = (VolumeControl)currentPlayer.getControl("VolumeControl");
			vc.setLevel(50);
			currentPlayer.start();
		}
		catch (Exception e)
		{}


	}
	boolean looped = false;

	void PlaySoundLooped(int soundID)
	{
		if (soundID == -1) soundID = last_soundID;
		if (!MIDPSoundHash.containsKey(""+soundID)) LoadSound(soundID);
		StopAllSounds();
		
		if (currentPlayer != null)
		{
			// checking if the same sound is already issued for play
			if ((currentPlayer.getState() == Player.STARTED) && (last_soundID == soundID))
			{
				return;
			}
			// close the old player
			try
			{
				currentPlayer.stop();
				currentPlayer.deallocate();
			}
			catch (Exception e) {}
		}
		last_soundID = soundID;
		looped = true;

		try
		{
			byte[] soundData = (byte[])MIDPSoundHash.get(""+soundID);
			ByteArrayInputStream is = new ByteArrayInputStream(soundData, 0, soundData.length);
			currentPlayer = Manager.createPlayer(is, (String)MIDPSoundHash.get(""+soundID+"-type"));
			// A loop count of -1 repeats playback indefinitely; it has to be set before start.
			currentPlayer.setLoopCount(-1);
			currentPlayer.realize();

			VolumeControl vc = (VolumeControl)currentPlayer.getControl("VolumeControl");
			vc.setLevel(50);
			currentPlayer.start();
		}
		catch (Exception e)
		{}
	}

	/**
	 * soundID is not read; whichever player is current gets stopped and dropped.
	 */
	void StopSound(int soundID)
	{
		looped = false;
		StopAllSounds();

		if (currentPlayer != null)
		{
			try
			{
				currentPlayer.stop();
				currentPlayer.deallocate();
				currentPlayer = null;

			}
			catch (Exception e) 
			{
			}
			finally
			{
				currentPlayer = null;
			}

		}

	}

	void StopAllSounds()
	{
		// stop, close and deallocate each sit in their own try, so one failing call does not skip
		// the others, and the reference is cleared either way.
		try 
		{
			if ( currentPlayer != null )
				currentPlayer.stop();
		}
		catch (MediaException me) {}

		try  { if(currentPlayer != null)currentPlayer.close();} catch (Exception e) {}
		try  {if(currentPlayer != null)currentPlayer.deallocate();} catch (Exception e) {}
		  

		currentPlayer = null;
		
		looped = false;
		if (currentPlayer != null)
		{
			try
			{
				currentPlayer.stop();
				currentPlayer.deallocate();
				currentPlayer = null;

			}
			catch (Exception e) 
			{
			}
			finally
			{
				currentPlayer = null;
			}

		}

	}

	void UpdateVolume(boolean testVolume)
	{
	}

	boolean IsAnotherSoundPlaying()
		{
			return false;
		}

	void AddNewSound(int soundID, Player sound)
	{
	}

	public void playerUpdate(Player player, String event, Object eventData)
	{
	}

	
	/**
	 * Acts only when sound is STARTED; StopAllSounds then also releases currentPlayer, which need
	 * not be the same player as sound.
	 */
	void StopAndResetSoundIfStarted(Player sound)
	{
		try
		{
			if ((sound.getState() == Player.STARTED))
			{
				StopAllSounds();
				sound.stop();
			}
		}
		catch (MediaException mex) 
		{
		}
	}
	void SetVolume(int SoundID, int newVolume)
	{
	}



}
