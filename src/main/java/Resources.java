/*
 * Locates and reads game data packed into pak resources. An index of global byte offsets gives
 * each file id its start and end, and getPakId picks the pak that holds it, so a read opens that
 * pak and skips to the local offset. Raw bytes and decoded images can be cached in arrays indexed
 * by id, either in one call or through an Init call followed by Step calls until false. It also
 * fills numbered placeholders in strings and swaps a PNG palette by rewriting its PLTE chunk and
 * CRC.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Resources implements ResourceSettings
{
    private Resources()                  
    {
    }        

    /**
     * Global start offset of each file id plus one end entry, so file f spans IDX[f] to IDX[f+1];
     * IDX[3] = 100 and IDX[4] = 160 make file 3 sixty bytes long.
     */
    private static int[] IDX;
    private static String[] FILE;
    /**
     * Global offset where each pak begins; getPakId stops at the first larger value, so these must
     * ascend.
     */
    private static int[] FILE_OFF;
    
    private static String IDX_FILE = "/pak.idx";
    private static String FILE_FILE = "/FILE";
    private static String FILE_OFF_FILE = "/FILE_OFF";   
    
    /**
     * Reads the three tables once, guarded by IDX being null; the index holds FILE_COUNT + 1 ints
     * and the other two start with a short count. IDX is assigned before its ints are read, so an
     * IOException part-way leaves it non-null and later calls do not reread; the error is only
     * printed.
     */
    private static void loadIdx()
    {
        if (IDX == null)
        {
            try 
            {
                DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(IDX_FILE));
                IDX = new int[FILE_COUNT + 1];
                for (int i = 0; i <= FILE_COUNT; i++)
                {
                    IDX[i] = dis.readInt();    
                }                
                dis.close();              
                dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE_FILE));
                FILE = new String[dis.readShort()];
                for (int i = 0; i < FILE.length; i++)
                {
                    FILE[i] = dis.readUTF();    
                }
                dis.close();
                dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE_OFF_FILE));
                FILE_OFF = new int[dis.readShort()];
                for (int i = 0; i < FILE_OFF.length; i++)
                {
                    FILE_OFF[i] = dis.readInt();    
                }
                dis.close();
            } 
            catch(IOException exc)
            {exc.printStackTrace();}
        }
    }
    
    /**
     * Returns the last pak whose start is at or below the file's start; with FILE_OFF {0, 5000,
     * 9000} and IDX[f] = 6200 the result is 1, and callers then use local offset 1200. loadIdx
     * must have run.
     */
    private static int getPakId(int f_id)
    {
        int fileOffset = IDX[f_id];
        int idx = 0;
        for (int i = 0; i < FILE_OFF.length; i++)
        {
              if (fileOffset >= FILE_OFF[i])
              {         
                  idx = i;    
              }
              else 
              {
                  break;  
              }
        }
        return idx;
    }
    
    public static int fileSize(int f_id)
    {
        loadIdx();
        return IDX[f_id+1] - IDX[f_id];    
    }
    
    private static boolean isDataPreloaded;
    private static byte[] preloadedData;
    /**
     * Reads every pak into one buffer at its global offset: each pak but the last fills
     * FILE_OFF[i+1] - FILE_OFF[i] bytes, the last fills up to the size taken from
     * IDX[FILE_COUNT-1]. The flag is set only if every read succeeds.
     */
    private static void preloadData()
    {
        try
        {
            loadIdx();
            int size = IDX[FILE_COUNT-1];
            preloadedData = new byte[size];    
            for (int i = 0; i < FILE.length-1; i++)
            {
                DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE[i]));
                dis.readFully(preloadedData, FILE_OFF[i], FILE_OFF[i+1] - FILE_OFF[i]);
                dis.close();                    
            }   
            DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE[FILE.length-1]));
            dis.readFully(preloadedData, FILE_OFF[FILE.length-1], size - FILE_OFF[FILE.length-1]);
            dis.close();    
            isDataPreloaded = true;       
        }
        catch(IOException exc) 
        {
            exc.printStackTrace();
        }
    }
    
    public static InputStream getStream(int f_id)
    {
        return new ByteArrayInputStream(loadFile(f_id));
    }
    
    /**
     * Returns a pak stream positioned at the file's first byte; the caller reads IDX[f_id+1] -
     * IDX[f_id] bytes and closes it. A zero-size file gives null.
     */
    public static DataInputStream getInternalStream(int f_id)
    {
        DataInputStream dis = null;
        loadIdx();        
        int startOffset = IDX[f_id];
        int pakId = 0;        
        pakId = getPakId(f_id);           
        startOffset -= FILE_OFF[pakId];
        try 
        {
            if (IDX[f_id + 1] - IDX[f_id] > 0)
            {
                dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE[pakId]));
                // skipBytes may skip fewer bytes than asked, so the rest are read one at a time;
                // asking for 1200 and skipping 1024 leaves 176 single reads.
                for (int n = startOffset - dis.skipBytes(startOffset); n > 0; n--)
                    dis.readByte();
            }
        }
        catch(IOException exc)
        {
           exc.printStackTrace();
        }
        return dis;
    }
    
    /**
     * Returns a copy of the cached bytes when present, so callers cannot alter the cache, else
     * reads from the pak. A zero-size file yields an empty array, not null; on an IOException the
     * array comes back only partly filled.
     */
    public static byte[] loadFile(int f_id)
    {
        byte[] data = null;
        loadIdx();     
        if (files[f_id] != null)
        {
            data = new byte[files[f_id].length];
            System.arraycopy(files[f_id], 0, data, 0, data.length);
        }
        else
        {
            int startOffset = IDX[f_id];
            int pakId = 0;
            pakId = getPakId(f_id);            
            startOffset -= FILE_OFF[pakId];
            try
            {       
                data = new byte[IDX[f_id+1] - IDX[f_id]];                       
                if (data.length > 0)
                {
                    DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream(FILE[pakId]));                             

                    for (int n = startOffset - dis.skipBytes(startOffset); n > 0; n--)
                        dis.readByte();
                    dis.readFully(data);                
                    dis.close();
                }
            } 
            catch(IOException exc)
            {exc.printStackTrace();}            
        }
        return data;
    }
    
    /**
     * Loads each listed id not yet cached; with the flag set, cached ids not listed are dropped
     * first. Ids outside 0..FILE_COUNT-1 match no slot and are ignored, and duplicates load once
     * because of the null check.
     */
    public static void loadFiles(int[] resources, boolean unloadUnusedFiles)
    {
        int i, j;
        if (unloadUnusedFiles)
        {            
            for (i = 0; i < files.length; i++)
            {
                boolean needLoad = false;       
                for (j = 0; j < resources.length; j++)
                {
                    if (i == resources[j])
                    {
                        needLoad = true;
                        break;
                    }
                }
                if (!needLoad)
                {
                    files[i] = null;        
                }
            }
        }
        System.gc();
        for (i = 0; i < files.length; i++)
        {    
            boolean needLoad = false;
            for (j = 0; j < resources.length; j++)
            {
                if (i == resources[j])
                {
                    needLoad = true;  
                    if (files[i] == null)
                    {
                        files[i] = loadFile(i);
                    }
                }
            }
        }          
    }
    
    public static void unloadAllFiles()
    {
        files = new byte[ResourceSettings.FILE_COUNT][];
        System.gc();
    }
    
    public static void unloadFiles(int[] resources)
    {
        for (int i = 0; i < resources.length; i++)
        {
            files[resources[i]] = null;
        }
        System.gc();
    }
    
    /**
     * Starts or extends the queue that loadFilesStep works through and returns its length for
     * progress display: 3 pending plus 2 new gives 5, with the step reset to 0 so cached entries
     * are just skipped. An empty queue takes the caller's array itself. Only ids in the new list
     * survive the unload pass, so earlier queued files may be dropped here and reloaded by the
     * steps.
     */
    public static int loadFilesInit(int[] resources, boolean unloadUnusedFiles)
    {
        int i,j;
        if (fileListToLoad == null)
        {
            fileListToLoad = resources;        
        }
        else
        {
            int tmp[] = new int[fileListToLoad.length + resources.length];
            for (i = 0; i < fileListToLoad.length; i++)
            {
                tmp[i] = fileListToLoad[i];                
            }
            for (; i < tmp.length; i++)
            {
                tmp[i] = resources[i-fileListToLoad.length];                
            }
            fileListToLoad = tmp;            
        }

        loadFileStep = 0;
        for (i = 0; i < files.length; i++)
        {    
            boolean needLoad = false;
            for (j = 0; j < resources.length; j++)
            {
                if (i == resources[j])
                {
                    needLoad = true;
                    break;
                }
            }
            if (!needLoad && unloadUnusedFiles)
                files[i] = null;
        }
        System.gc();
        return fileListToLoad.length;                      
    }
    
    /**
     * Loads at most one queued file per call and returns true; past the end it clears the queue
     * and returns false, so callers loop while it returns true.
     */
    public static boolean loadFilesStep()
    {        
        if (fileListToLoad == null || loadFileStep >= fileListToLoad.length)        
        {
            fileListToLoad = null;            
            return false;                 
        }
                    
        if (files[fileListToLoad[loadFileStep]] == null)
        {
            files[fileListToLoad[loadFileStep]] = loadFile(fileListToLoad[loadFileStep]);           
        }
        loadFileStep++;
        return true;
    }
    
    /**
     * Returns a copy of cached bytes, or null when not loaded; it never reads a pak.
     */
    public static byte[] getFile(int f_id)
    {
        byte[] data = null;
        if (files[f_id] != null)
        {
            data = new byte[files[f_id].length];
            System.arraycopy(files[f_id], 0, data, 0, data.length);
        }         
        return data;
    }
    
    /**
     * Decodes the file with the same id; null for a zero-size file or when decoding throws.
     */
    public static Image loadImage(int f_id)
    {
        Image image = null;
        loadIdx();
        byte[] data = loadFile(f_id);           
        if (data.length != 0)
        {
            try 
            {
                image = Image.createImage(data, 0, data.length);                    
            }
            catch(Exception exc)
            {exc.printStackTrace();}
        }
        return image;
    }
    
    /**
     * Image slot i is filled from file id i by loadImage.
     */
    private static Image[] images = new Image[ResourceSettings.IMAGES_COUNT];
    private static byte[][] files = new byte[ResourceSettings.FILE_COUNT][];
         
    /**
     * Works like loadFiles over the image cache, and collects garbage again after decoding.
     */
    public static void loadImages(int[] resources, boolean unloadUnusedImages)
    {
        int i, j;
        if (unloadUnusedImages)
        {            
            for (i = 0; i < images.length; i++)
            {
                boolean needLoad = false;       
                for (j = 0; j < resources.length; j++)
                {
                    if (i == resources[j])
                    {
                        needLoad = true;
                        break;
                    }
                }
                if (!needLoad)
                {
                    images[i] = null;        
                }
            }
        }
        System.gc();
        for (i = 0; i < images.length; i++)
        {    
            boolean needLoad = false;
            for (j = 0; j < resources.length; j++)
            {
                if (i == resources[j])
                {
                    needLoad = true;  
                    if (images[i] == null)
                    {
                        images[i] = loadImage(i);
                    }
                }
            }
        }   
        System.gc();
    }
    
    public static void unloadAllImages()
    {
        for (int i = ResourceSettings.IMAGES_COUNT-1; i >= 0; i--) 
        {
              images[i] = null;
        }
        System.gc();
    }
    
    public static void unloadImages(int[] resources)
    {
        for (int i = 0; i < resources.length; i++)
        {
            images[resources[i]] = null;
        }
        System.gc();
    }
      
    /**
     * Pending file ids and the next index for loadFilesStep; null means no queue.
     */
    private static int[] fileListToLoad;
    private static int loadFileStep;    
    
    private static int[] imageListToLoad;
    private static int loadImageStep;
    
    /**
     * Mirrors loadFilesInit for images: appends to a pending queue, resets the step, optionally
     * drops images not in the new list and returns the queue length.
     */
    public static int loadImagesInit(int[] resources, boolean unloadUnusedImages)
    {
        int i, j;
        if (imageListToLoad == null)
        {
            imageListToLoad = resources;        
        }
        else
        {
            int tmp[] = new int[imageListToLoad.length + resources.length];
            for (i = 0; i < imageListToLoad.length; i++)
            {
                tmp[i] = imageListToLoad[i];                
            }
            for (; i < tmp.length; i++)
            {
                tmp[i] = resources[i-imageListToLoad.length];                
            }
            imageListToLoad = tmp;            
        }
                
        loadImageStep = 0;
        for (i = 0; i < images.length; i++)
        {    
            boolean needLoad = false;
            for (j = 0; j < resources.length; j++)
            {
                if (i == resources[j])
                {
                    needLoad = true;
                    break;
                }
            }
            if (!needLoad && unloadUnusedImages)
                images[i] = null;
        }
        System.gc();
        return imageListToLoad.length;                      
    }
    
    /**
     * Decodes at most one queued image per call; returns false and clears the queue when done.
     */
    public static boolean loadImagesStep()
    {        
        if (imageListToLoad == null || loadImageStep >= imageListToLoad.length)        
        {
            imageListToLoad = null;
            return false;                 
        }
                    
        if (images[imageListToLoad[loadImageStep]] == null)
        {
            images[imageListToLoad[loadImageStep]] = loadImage(imageListToLoad[loadImageStep]);           
        }
        loadImageStep++;
        return true;
    }
    
    public static Image getImage(int index)
    {
        return(images[index]);
    }  
    
    /**
     * Replaces each '%' followed by a digit d with params[d], removing three characters: with
     * "Score: %0; lives" and params {"42"}, "%0;" goes and the result is "Score: 42 lives". A '%'
     * not followed by a digit also skips the next character, so "%%0" stays unchanged; a
     * placeholder at the very end loses only two characters because delete clamps to the length.
     */
    public static String formatString(String source, String[] params)
    {
        StringBuffer sourceBuffer = new StringBuffer(source);
        for (int c = 0; c < sourceBuffer.length(); c++)
        {
            if ((sourceBuffer.charAt(c) == '%') && (c < sourceBuffer.length() - 1))
            {
                c++;
                if ((sourceBuffer.charAt(c) >= '0') && (sourceBuffer.charAt(c) <= '9'))
                {
                    int id = sourceBuffer.charAt(c)-'0';
                    // replace '%', the digit and the following character
                    c--;
                    sourceBuffer.delete(c, c + 3);
                    // Resuming right after the inserted text, which is not scanned for "%".
                    sourceBuffer.insert(c, params[id]);                    
                    c += params[id].length() - 1;
                }
            }    
        } 
        return sourceBuffer.toString();                
    }
    
    /**
     * Copies the palette file's bytes over the start of the image file's PLTE chunk data,
     * recomputes the chunk CRC and decodes the result. Returns null when the chunk is shorter than
     * the palette; a shorter palette leaves the remaining entries unchanged. Both byte arrays come
     * from loadFile copies, so the cache is untouched.
     */
    public static Image replaceImagePalette(int img, int palette)
    {
        byte[] pal = Resources.loadFile(palette); 
        byte[]data = Resources.loadFile(img);
        int idx = getPLTEStartLocation(data);  
        // Big-endian four-byte chunk length read from the four bytes before the type. Each byte is
        // masked to 0..255 before shifting, so a byte of 0x80 or above keeps its value.
        int len = (((data[idx] & 0xff)<<24)+((data[idx + 1] & 0xff)<<16)+((data[idx + 2] & 0xff)<<8)+(data[idx+3] & 0xff));   
        if (len < pal.length)
        {
            return null;
        }
        // Steps past the four-byte length and four-byte type to the data, so idx-4 is the type;
        // the CRC covers type plus data, len + 4 bytes, and goes right after the data.
        idx += 8;
        System.arraycopy( pal, 0, data, idx, pal.length);
        long crc = calculateCrc(data, idx-4, len+4);
        writeInt(data, idx + len, crc);
        Image image = null;
        if (data.length != 0)
        {
            try 
            {
                image = Image.createImage(data, 0, data.length);                    
            }
            catch(Exception exc)
            {exc.printStackTrace();}
        }
        return image;           
    }
    
    /**
     * Returns the offset of the PLTE chunk's length field, four bytes before its type. The fast
     * path checks offset 37, where the type lies when PLTE follows the 8-byte signature and the
     * 25-byte IHDR chunk, giving 33; otherwise it scans and returns -1 if nothing matches.
     */
    private static int getPLTEStartLocation(byte[] data)
    {
        //search for PLTE
        if ((data[37] == 80) &&
            (data[38] == 76) && 
            (data[39] == 84) &&
            (data[40] == 69))
        {
            return 33;
        }
        for (int i = 0; i < data.length-3; i++)
        {
            if ((data[i] == 80) &&
                (data[i+1] == 76) &&
                (data[i+2] == 84) &&
                (data[i+3] == 69))
            {
                return i-4;
            }        
        }
        return -1;
    }
    
    /**
     * Table-driven CRC-32 as used for PNG chunks: starts from all ones, inverts at the end and
     * returns the 32 bits as a non-negative long.
     */
    private static long calculateCrc(byte []buf, int off, int len)
    {       
        if (crcTable == null)
        {
            crcTable = createCrcTable();
        }
        int c = 0xffffffff;        
        while (--len >= 0)
        {
            // The byte is sign-extended before the xor, but the mask keeps only its low eight bits
            // for the index.
            c = crcTable[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);            
        }
        return ~c & 0xffffffffL;        
    }
    
    private static int[]crcTable = null;
    /**
     * Builds the 256 entries with the reflected polynomial 0xedb88320, shifting each index eight
     * times; assigns crcTable itself and returns it.
     */
    private static int[] createCrcTable()
    {        
        crcTable = new int[256];
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            int k = 8;
            while (--k >= 0) 
            {
                if ((c & 1) != 0)
                {
                    c = 0xedb88320 ^ (c >>> 1);
                }
                else
                {
                    c = c >>> 1;
                }
            }
            crcTable[n] = c;
        }
        return crcTable;
    }
    
    /**
     * Writes the low 32 bits as four big-endian bytes, the byte order of a PNG CRC field.
     */
    private static void writeInt(byte[] data, int offset, long crc) 
    {
                   data[offset++] = (byte)((crc >>> 24) & 0xFF);
                   data[offset++] = (byte)((crc >>> 16) & 0xFF);
                   data[offset++] = (byte)((crc >>>  8) & 0xFF);
                   data[offset++] = (byte)((crc       ) & 0xFF);
    }
}
