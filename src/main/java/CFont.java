import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text either through a platform Font or through a fixed font asset plus a per-character
 * table loaded from a binary resource; only one of the two is active at a time.
 */
class CFont
{

    TheGame m_tg;
    TheGame   m_g;
    //Text is stored either using a system font or a custom font loaded from a fixedfont asset
    Font             m_SystemFont; //If you're using a system font, this will not be NULL
    //This stores the address of the colour version of the font that we are using (example: a font with red text).
    //FindBestColourMatch() figures out what m_pCustomFontColour is when the text colour is changed (SetColour()).
    //m_pCustomFontColour should be a fixedfontcolour
    int    m_pCustomFont; //If you're using a fixed font, it'll be here
    int    m_pCustomFontColour;
    //We keep a copy of the proportional font data. The number of characters is stored as
    //a 16 bit value at offset 2 of this data
    int m_nCustomChars;
    int m_propDataSize;

    char[] m_propDataArray;

    //Hashtable version of the data, organized as such:
    //  key = the character / value = an array of ints that contain
    //  0 xpos
    //  1 ypos
    //  2 width
    //  3 height
    //  4 y offset (for letters that start above or below the normal text area)
    //
    Hashtable charTable;

    //Storage of the color of the text (always storing 24bit rgb color)
    int  m_red;
    int  m_green;
    int  m_blue;
    int  m_nMaxWidth;

    /**
     * m_tg and m_g are both set to the same game object.
     */
    public CFont(TheGame tg) {
        m_tg = tg;
        m_g = tg;
    }

    /**
     * -1 marks that no custom font or colour is loaded; callers check m_pCustomFont >= 0 before
     * freeing or matching colours.
     */
    void Construct()
    {
        m_SystemFont = null;
        m_pCustomFont = -1;
        m_pCustomFontColour = -1;
        m_red = 0; m_green = 0; m_blue = 0;
        m_nMaxWidth = 0;
    }

    /**
     * Switching to a system font frees any loaded fixed font first so it is not left held.
     */
    void SetSystem(Font font)
    {
        if (m_pCustomFont >= 0)
        {
            m_g.asset_FreeFixedFont(m_pCustomFont);
        }
        m_pCustomFont = -1;
        m_SystemFont = font;
    }
    /**
     * The previous fixed font is freed before the new one is loaded, and the colour match is
     * redone because colour entries belong to each font.
     */
    void SetCustom(int pFixedFont) throws Exception {
        if (m_pCustomFont >= 0) {
            m_g.asset_FreeFixedFont(m_pCustomFont);
        }
        m_SystemFont = null;
        m_pCustomFont = pFixedFont;
        m_g.asset_LoadFixedFont(m_pCustomFont);
        FindBestColourMatch();
        // Load the proportional data file.
        int fileID = RESGLOBALS.GB_MISC_FONT_DATA;
        // The per-character data is read byte by byte from resource 892 into m_propDataArray, then
        // the resource is freed once the table is built.
        int nID = m_g.scene_binLoad(fileID);
        int nSize = (short)((m_g.asset_DataArray[fileID + 1] & 0xFFFF0000 )>>16);
        m_propDataArray = new char[nSize];
        for(int i = 0; i < nSize; i++){
            m_propDataArray[i] = m_g.scene_binGetByte(nID);
        }
        // Header values are read as little-endian 16 bit values, with no version checking
        m_nCustomChars =((m_propDataArray[3] & 0xff) << 8) |
        ((m_propDataArray[2] & 0xff));
        m_propDataSize = nSize;
        BinArrayToHashTable();
        m_g.scene_binFree(fileID);
    }

    /* prop font data is hard-coded to be organized like this:
    offset    size(bytes)    description
    2            2              num chars
    then from offset 6, one 10 byte record per character:
    6            2                    char code
    8            2                    x position
    10            2                    y position
    12            1                    width
    13            1                    height
    14            2                    y offset 
    */
    void BinArrayToHashTable() {
        // 6 for title information, 10 per element in array i.e. table-table-table...
        // the ints in the array are:
        // 0 ascii code
        // 2 x position
        // 4 y position
        // next bytes are 1 byte each and are for the width/ height.
        int recOffset = Device.FONT_DATA_HEADER_SIZE;
        charTable =    new Hashtable();
        for (recOffset = Device.FONT_DATA_HEADER_SIZE;
            recOffset < m_propDataArray.length;
            recOffset += Device.FONT_DATA_REC_SIZE) {
            int charCode = (((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_CODE + 1] & 0xff) << 8) |
            ((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_CODE + 0] & 0xff)));
            int charPosX = (((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_POSX + 1] & 0xff) << 8) |
            ((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_POSX + 0] & 0xff)));
            int charPosY = (((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_POSY + 1] & 0xff) << 8) |
            ((m_propDataArray[recOffset + Device.FONT_DATA_CHAR_POSY + 0] & 0xff)));
            // Width and height are single bytes, read without the 0xff mask used for the 16 bit
            // fields.
            int charWidth = m_propDataArray[recOffset + Device.FONT_DATA_WIDTH_OFFSET];
            int charHeight = m_propDataArray[recOffset + Device.FONT_DATA_HEIGHT_OFFSET];
            // The stored y offset has 3 subtracted, so a stored 5 places the glyph 2 pixels below
            // the line top.
            int charOffsetY = ((((m_propDataArray[recOffset + Device.FONT_DATA_IMGY_OFFSET + 1] & 0xff) << 8) |
                ((m_propDataArray[recOffset + Device.FONT_DATA_IMGY_OFFSET + 0] & 0xff))) - 3);
            // A repeated char code replaces the earlier record, so the last record for a character
            // wins.
            charTable.put(
                new Character((char)charCode),
                new int[] {
                    charPosX,
                    charPosY,
                    charWidth,
                    charHeight,
                    charOffsetY
                }
            );
        }

    }

    /**
     * Releases the table bytes and any fixed font; m_pCustomFont is reset to -1 so a second Free
     * does not free the font again.
     */
    void Free()
    {
         if (m_propDataArray != null)
        {
            m_propDataArray = null;
        }
        if (m_pCustomFont >= 0)
        {
            m_g.asset_FreeFixedFont(m_pCustomFont);
        }
        m_pCustomFont = -1;
        m_SystemFont = null;
    }

    /**
     * Colour matching only happens with a custom font; a system font uses the stored RGB directly
     * at draw time.
     */
    void SetColour(int r, int g, int b)
    {
   
        m_red = r; m_green = g; m_blue = b;   
   
        if (m_pCustomFont >= 0)
        {
            FindBestColourMatch();
        }
    }
    /**
     * Takes a packed 0xRRGGBB value, e.g. 0x336699 gives red 51, green 102, blue 153.
     */
    void SetColour(int systemRGB)
    {
        m_red = (systemRGB >> 16) & 0xff;
        m_green = (systemRGB >> 8) & 0xff;
        m_blue = (systemRGB) & 0xff;
        if (m_pCustomFont >= 0)
        {
            FindBestColourMatch();
        }
    }

    /**
     * Picks the font colour with the smallest squared RGB distance; e.g. wanting (255,0,0) against
     * (200,0,0) gives 3025. Entries with red above 255 are only kept when nothing has been chosen
     * yet, and a later real colour still replaces them. With no entries m_pCustomFontColour
     * becomes -1.
     */
    void FindBestColourMatch()
    {
        //Scans through the color options for this font and finds the one that is closest to what's currently selected
        int pBestFixedFontColour = -1;
        int nBestDistance = Integer.MAX_VALUE;
        // The low 16 bits of the font's second word point at its colour array, whose first word
        // holds the count in its top 16 bits.
        int pFixedFontColourArray =(short)((m_g.asset_DataArray[m_pCustomFont + 1] & 0x0000FFFF )>>0);
        //number of colors
        int nFixedFontColours = (short)((m_g.asset_DataArray[pFixedFontColourArray + 0] & 0xFFFF0000 )>>16);
        for(int i = 0; i < nFixedFontColours; i++){
            int pFixedFontColour  = m_g.asset_GetArrayElement(pFixedFontColourArray, i);
            int nRed   = (short)((m_g.asset_DataArray[pFixedFontColour + 0] & 0xFFFF0000 )>>16);
            int nGreen =(short)((m_g.asset_DataArray[pFixedFontColour + 0] & 0x0000FFFF )>>0);
            int nBlue  = (short)((m_g.asset_DataArray[pFixedFontColour + 1] & 0xFFFF0000 )>>16);
            //A red value above 255 marks an entry that is only used if nothing else has been picked
            if (nRed > 255)
            {
                if (pBestFixedFontColour == -1)
                    pBestFixedFontColour = pFixedFontColour;
            }
            else{
                //If the difference between this and the desired color is smaller than any other, we go with this
                int nDistance = (((nRed -  m_red)*(nRed - m_red)) +  ((nGreen - m_green)*(nGreen -  m_green)) + (((nBlue - m_blue)*(nBlue -  m_blue))));
                if (nDistance < nBestDistance) {
                    nBestDistance = nDistance;
                    pBestFixedFontColour = pFixedFontColour;
                }}
        }
        //We now have our best match.
        m_pCustomFontColour = pBestFixedFontColour;
    }
    /**
     * Line height comes from the system font, or from the low 16 bits of the fixed font's first
     * word.
     */
    int GetHeight()
{
    if (m_SystemFont != null)
        return m_SystemFont.getHeight();
    return (short)((m_g.asset_DataArray[m_pCustomFont + 0] & 0x0000FFFF )>>0);
}
    /**
     * Breaks lines as DrawSubstringWrapped does, and records the widest line in m_nMaxWidth as a
     * side effect. Returns 0 for empty or all-space text; each line adds GetHeight() + ySpacing,
     * so three lines of height 10 with spacing 2 give 36.
     */
    int GetSubstringWrappedHeight(String str, int nFirstChar, int nChars, int nWidth, int ySpacing)
    {
        int nStartOfLine = nFirstChar;
        int nLength = nFirstChar + nChars;
        int nHeight = 0;
        //Measure the text line by line, stopping when the text is all used
        m_nMaxWidth = 0;
        while (true)
        {
            //At the start of the line, skip one line break, then gobble up any whitespace or '}'.
            //
            if ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == '\1' || str.charAt(nStartOfLine) == '\n'))
            {
                nStartOfLine++;
            }
            while ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == ' ' || str.charAt(nStartOfLine) == '}'))
            {
                nStartOfLine++;
            }
            //If we hit the end while we were in the while loop, we can stop
            if (nStartOfLine >= nLength)
            {
                break;
            }
            //We can determine that a line at least begins with *something* (probably a word)
            //so we know there's at least one line here.
            //determine the word-wrapped end of the current line (if adding a whole word pushes us
            //over the edge, we subtract off a word and consider the line done)

            int nEndOfLine = FindBreak(str, nStartOfLine, nLength);
            //Don't end sentences on the endlines
            if ((nEndOfLine+1 < nLength) && (str.charAt(nEndOfLine+1) == '!' || str.charAt(nEndOfLine+1) == '.' || str.charAt(nEndOfLine+1) == '?'))
                nEndOfLine = FindBreak(str, nEndOfLine+1, nLength);
            // Keeps the line start moving even if the shortening loop below never finds a fit.
            int nEndOfLineNoSpaces = nEndOfLine;
            while ((nEndOfLine < (nLength - 1)) && (str.charAt(nEndOfLine) != '\1') && (str.charAt(nEndOfLine) != '\n'))
            {
                int nEndOfNextWord = FindBreak(str, nEndOfLine + 1, nLength);
                //Don't end sentences on the endlines
                if ((nEndOfNextWord+1 < nLength) && (str.charAt(nEndOfNextWord+1) == '!' || str.charAt(nEndOfNextWord+1) == '.' || str.charAt(nEndOfNextWord+1) == '?'))
                    nEndOfNextWord = FindBreak(str, nEndOfNextWord+1, nLength);
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfNextWord - nStartOfLine));
                if (nLineWidth > nWidth)
                {
                    //We're too long. Adding this word makes it not fit! So we've reached the end
                    //of what we're going to render for this line
                    break;
                }
                nEndOfLine = nEndOfNextWord;
            }
            //There might not be enough space for a word and the trailing space, so now that we know
            //what we *do* need to fit, we need to test for it, shortening the line until it fits.

            while (true)
            {
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfLine - nStartOfLine));
                if (nLineWidth <= nWidth)
                {
                    //We found something that fits! That's the best we're going to get, so use it.
                    if (m_nMaxWidth < nLineWidth)
                        m_nMaxWidth = nLineWidth;
                    //We found something, so store the EndOfLine back and jump out
                    nEndOfLineNoSpaces = nEndOfLine;
                    break;
                }
                --nEndOfLine;
            }

            //Move on to the next line and add its height
            nStartOfLine = nEndOfLineNoSpaces;
            nHeight += (GetHeight() + ySpacing);
        }
        return nHeight;
    }

    /**
     * Follows the same line breaking as DrawSubstringWrapped without drawing, so the count matches
     * the drawn lines; x, y and the anchor adjustments do not affect the result.
     */
    int GetSubstringWrappedNumLines(String str, int nFirstChar, int nChars, int nWidth, int x,int y,int nAnchor, int ySpacing)
    {
        int nStartOfLine = nFirstChar;
        int nLength = nFirstChar + nChars;
        int nCurrentLine = 0;

        //If we're anchored along the y, shift by the total height before we start moving down lines
        if ((nAnchor & Device.CFONT_ANCHOR_Y_MASK)!=0)
        {
            int nHeight = GetSubstringWrappedHeight(str, nFirstChar, nChars, nWidth, ySpacing);
            if ((nAnchor & Device.CFONT_ANCHOR_VCENTER)!=0)
            {
                y -= (nHeight >> 1); //y -= (height /2);
            }
            else if ((nAnchor & Device.CFONT_ANCHOR_BOTTOM)!=0)
            {
                y -= (nHeight);
            }
            nAnchor = nAnchor & Device.CFONT_ANCHOR_X_MASK;
        }

        //Count the lines, stopping when the text is all used
        while (true)
        {
            //At the start of the line, skip one line break, then gobble up any whitespace or '}'.
            //
            if ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == '\1' || str.charAt(nStartOfLine) == '\n'))
            {
                nStartOfLine++;
            }
            while ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == ' ' || str.charAt(nStartOfLine) == '}'))
            {
                nStartOfLine++;
            }
            //If we hit the end while we were in the while loop, we can stop
            if (nStartOfLine >= nLength)
            {
                break;
            }
            //We can determine that a line at least begins with *something* (probably a word)
            //so we know there's at least one line here.
            //determine the word-wrapped end of the current line (if adding a whole word pushes us
            //over the edge, we subtract off a word and consider the line done)

            int nEndOfLine = FindBreak(str, nStartOfLine, nLength);

            //Don't end sentences on the endlines
            if (nEndOfLine+1 < nLength && (str.charAt(nEndOfLine+1) == '!' || str.charAt(nEndOfLine+1) == '.' || str.charAt(nEndOfLine+1) == '?'))
                nEndOfLine = FindBreak(str, nEndOfLine+1, nLength);

            // Stops extending once the line ends on an explicit break character.
            while ((nEndOfLine < (nLength - 1)) && (str.charAt(nEndOfLine) != '\1') && (str.charAt(nEndOfLine) != '\n'))
            {
                int nEndOfNextWord = FindBreak(str, nEndOfLine + 1, nLength);
                //Don't end sentences on the endlines
                if (nEndOfNextWord+1 < nLength && (str.charAt(nEndOfNextWord+1) == '!' || str.charAt(nEndOfNextWord+1) == '.' || str.charAt(nEndOfNextWord+1) == '?'))
                    nEndOfNextWord = FindBreak(str, nEndOfNextWord+1, nLength);
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfNextWord - nStartOfLine));
                if (nLineWidth > nWidth)
                {
                    //We're too long. Adding this word makes it not fit! So we've reached the end
                    //of what we're going to render for this line
                    break;
                }
                nEndOfLine = nEndOfNextWord;
            }
            //There might not be enough space for a word and the trailing space, so now that we know
            //what we *do* need to fit, we need to test for it, shortening the line until it fits.
            while (true)
            {
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfLine - nStartOfLine));
                if (nLineWidth <= nWidth)
                {
                    //We found something that fits! That's the best we're going to get, so use it.
                    break;
                }
                --nEndOfLine;
            }

            //We just lose trailing whitespace for the draw.
            int nLast = nEndOfLine;
            while ((nLast > nStartOfLine) && (str.charAt(nLast - 1) == ' '))
            {
                --nLast;
            }
                y += GetHeight() + ySpacing;
                ++nCurrentLine;
            //Move on to the next line
            nStartOfLine = nEndOfLine;
        }

        return nCurrentLine;
    }

    int GetSubstringWrappedWidth(String str, int nFirstChar, int nChars, int nWidth, int x, int y, int nAnchor, int ySpacing)
    {
        int nStartOfLine = nFirstChar;
        int nLength = nFirstChar + nChars;
        int nNumberOfLines = 0;

        //If we're anchored along the y, shift by the total height before we start moving down lines
        int nMinWidth= 0;
        if ((nAnchor & Device.CFONT_ANCHOR_Y_MASK)!=0)
        {
            int nHeight = GetSubstringWrappedHeight(str, nFirstChar, nChars, nWidth, ySpacing);
            if ((nAnchor & Device.CFONT_ANCHOR_VCENTER)!=0)
            {
                y -= (nHeight >> 1); //y -= (height /2);
            }
            else if ((nAnchor & Device.CFONT_ANCHOR_BOTTOM)!=0)
            {
                y -= (nHeight);
            }
            nAnchor = nAnchor & Device.CFONT_ANCHOR_X_MASK;
        }

        //Measure the text line by line, stopping when the text is all used
        int nEndOfLine;
        while (true)
        {
            //At the start of the line, we just gobble up any whitespace.
            //
            while ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == ' ' || str.charAt(nStartOfLine) == '}' || str.charAt(nStartOfLine) == '\u00a2'))
            {
                nStartOfLine++;
            }
            //If we hit the end while we were in the while loop, we can stop
            if (nStartOfLine >= nLength)
            {
                break;
            }
            //We can determine that a line at least begins with *something* (probably a word)
            //so we know there's at least one line here.
            //determine the word-wrapped end of the current line (if adding a whole word pushes us
            //over the edge, we subtract off a word and consider the line done)

            nEndOfLine = FindBreak(str, nStartOfLine, nLength);
            while (nEndOfLine < (nLength - 1))
            {
                int nEndOfNextWord = m_g.system_FindFirst(str, nEndOfLine + 1, nLength, ' ');
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfNextWord - nStartOfLine));
                // nMinWidth also grows from candidate lines that end up too wide, before the break
                // below.
                if (nMinWidth < nLineWidth) nMinWidth = nLineWidth;
                if (nLineWidth > nWidth)
                {
                    //We're too long. Adding this word makes it not fit! So we've reached the end
                    //of what we're going to render for this line
                    break;
                }
                nEndOfLine = nEndOfNextWord;
            }
            //There might not be enough space for a word and the trailing space, so now that we know
            //what we *do* need to fit, we need to test for it, shortening the line until it fits.
            while (true)
            {
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfLine - nStartOfLine));
                if (nLineWidth <= nWidth)
                {
                    //We found something that fits! That's the best we're going to get, so use it.
                    break;
                }
                nMinWidth = nWidth;
                --nEndOfLine;
            }

            //We just lose trailing whitespace for the draw.
            int nLast = nEndOfLine;
            while ((nLast > nStartOfLine) && (str.charAt(nLast - 1) == ' '))
            {
                --nLast;
            }
            // Stops once a line is empty after trimming trailing spaces.
            if (nStartOfLine >= nLast)
                break;
            //Move on to the next line
            ++nNumberOfLines;

            nStartOfLine = nEndOfLine;
            y += GetHeight() + ySpacing;
        }

        //Fall back to the plain width if no line set a width
        if (nMinWidth == 0)
            nMinWidth = GetSubstringWidth(str,nFirstChar,nChars);

        return nMinWidth;
    }

    /**
     * Returns the nearest of space, '\1', '\n' or '}' at or after startIdx, taking the smallest of
     * the four indices returned by system_FindFirst.
     */
    int FindBreak(String str, int startIdx, int length) {
        int nSpace = m_g.system_FindFirst(str, startIdx, length, ' ');
        int nNewline = m_g.system_FindFirst(str, startIdx, length, '\1');
        int nLinefeed = m_g.system_FindFirst(str, startIdx, length, '\n');
        int nZwsp = m_g.system_FindFirst(str, startIdx, length, '}');
        return nSpace < (nNewline < (nLinefeed < nZwsp ? nLinefeed : nZwsp) ? nNewline : (nLinefeed < nZwsp ? nLinefeed : nZwsp))
            ? nSpace : (nNewline < (nLinefeed < nZwsp ? nLinefeed : nZwsp) ? nNewline : (nLinefeed < nZwsp ? nLinefeed : nZwsp));
    }

    /**
     * startLine and endLine limit drawing to that range of line indices, inclusive; -1 in either
     * draws every line. Drawing stops after endLine or once y passes the canvas height.
     */
    void DrawSubstringWrapped(String str, int nFirstChar, int nChars, int nWidth, int x, int y, int nAnchor, int ySpacing, int startLine, int endLine)
    {
        int nStartOfLine = nFirstChar;
        int nLength = nFirstChar + nChars;
        int nCurrentLine = 0;

        //If we're anchored along the y, shift by the total height before we start moving down lines
        if ((nAnchor & Device.CFONT_ANCHOR_Y_MASK)!=0)
        {
            int nHeight = GetSubstringWrappedHeight(str, nFirstChar, nChars, nWidth, ySpacing);
            if ((nAnchor & Device.CFONT_ANCHOR_VCENTER)!=0)
            {
                y -= (nHeight >> 1); //y -= (height /2);
            }
            else if ((nAnchor & Device.CFONT_ANCHOR_BOTTOM)!=0)
            {
                y -= (nHeight);
            }
            nAnchor = nAnchor & Device.CFONT_ANCHOR_X_MASK;
        }

        //Draw the text that fits, stopping when:
        // 1) the text is all drawn
        // 2) the line after endLine is reached, or we are below the bottom of the canvas
        while (true)
        {
            //At the start of the line, skip one line break, then gobble up any whitespace or '}'.
            //
            if ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == '\1' || str.charAt(nStartOfLine) == '\n'))
            {
                nStartOfLine++;
            }
            while ((nStartOfLine < nLength) && (str.charAt(nStartOfLine) == ' ' || str.charAt(nStartOfLine) == '}'))
            {
                nStartOfLine++;
            }
            //If we hit the end while we were in the while loop, we can stop
            if (nStartOfLine >= nLength)
            {
                break;
            }
            //We can determine that a line at least begins with *something* (probably a word)
            //so we know there's at least one line here.
            //determine the word-wrapped end of the current line (if adding a whole word pushes us
            //over the edge, we subtract off a word and consider the line done)

            int nEndOfLine = FindBreak(str, nStartOfLine, nLength);
            //Don't end sentences on the endlines
            if ((nEndOfLine+1 < nLength) && (str.charAt(nEndOfLine+1) == '!' || str.charAt(nEndOfLine+1) == '.' || str.charAt(nEndOfLine+1) == '?'))
                nEndOfLine = FindBreak(str, nEndOfLine+1, nLength);

            while ((nEndOfLine < (nLength - 1)) && (str.charAt(nEndOfLine) != '\1') && (str.charAt(nEndOfLine) != '\n'))
            {
                int nEndOfNextWord = FindBreak(str, nEndOfLine + 1, nLength);
                //Don't end sentences on the endlines
                if ((nEndOfNextWord+1 < nLength) && (str.charAt(nEndOfNextWord+1) == '!' || str.charAt(nEndOfNextWord+1) == '.' || str.charAt(nEndOfNextWord+1) == '?'))
                    nEndOfNextWord = FindBreak(str, nEndOfNextWord+1, nLength);

                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfNextWord - nStartOfLine));
                if (nLineWidth > nWidth)
                {
                    //We're too long. Adding this word makes it not fit! So we've reached the end
                    //of what we're going to render for this line
                    break;
                }
                nEndOfLine = nEndOfNextWord;
            }
            //There might not be enough space for a word and the trailing space, so now that we know
            //what we *do* need to fit, we need to test for it, shortening the line until it fits.
            while (true)
            {
                int nLineWidth = GetSubstringWidth(str, nStartOfLine, (nEndOfLine - nStartOfLine));
                if (nLineWidth <= nWidth)
                {
                    //We found something that fits! That's the best we're going to get, so use it.
                    break;
                }
                --nEndOfLine;
            }

            //We just lose trailing whitespace for the draw.
            int nLast = nEndOfLine;
            while ((nLast > nStartOfLine) && (str.charAt(nLast - 1) == ' '))
            {
                --nLast;
            }

            // Lines fully above the top edge are skipped but still advance y and the line count.
            if ((y + GetHeight()) < 0)
            {
                y += GetHeight() + ySpacing;
                }
            else{
                // Lines outside the requested range do not advance y, so the first drawn line sits
                // at the starting y.
                if (startLine == -1 || endLine == -1 || (nCurrentLine >= startLine && nCurrentLine <= endLine)){
                    DrawSubstring(str, nStartOfLine, (nLast - nStartOfLine), x, y, nAnchor);
                    y += GetHeight() + ySpacing;
                }
            }
            ++nCurrentLine;

            if ((endLine != -1 && nCurrentLine > endLine) || y > m_g.system_nCanvasHeight)
                break;

            //Move on to the next line
            nStartOfLine = nEndOfLine;
        }
    }

    /**
     * Glyphs come from one combined image; source coordinates are shifted by the glyph's position
     * in the table so only that glyph's rectangle is drawn at x, y plus its y offset.
     */
    void DrawSubstringCustom(int pFixedFont, int pFixedFontColour, String str, int nFirstChar, int nChars, int x, int y) {

        int nFontHeight =(short)((m_g.asset_DataArray[pFixedFont + 0] & 0x0000FFFF )>>0);
        //Get the image from the fixed font colour, so we can get the subblocks
        int pImage = (short)((m_g.asset_DataArray[pFixedFontColour + 1] & 0x0000FFFF )>>0);
        //get the offset from this
        int xOffset = (short)((m_g.asset_DataArray[pImage + 0] & 0xFFFF0000 )>>16);
        int yOffset = (short)((m_g.asset_DataArray[pImage + 0] & 0x0000FFFF )>>0) - (short)((m_g.asset_DataArray[pImage + 3] & 0xFFFF0000 )>>16);
        //and the combined texture
        int pCombined =(short)((m_g.asset_DataArray[pImage + 2] & 0xFFFF0000 )>>16);
        //from this, we can get the asset ID
        int nID = (short)((m_g.asset_DataArray[pCombined + 0] & 0xFFFF0000 )>>16);
        char c;
        int[] coord;
        int nEnd = nFirstChar + nChars;
        for (int i = nFirstChar; i < nEnd; i++) {
            c = str.charAt(i);
            // A space always advances 3 pixels, matching GetSubstringWidth.
            if (c == ' ' ) {
                x += Device.FONT_CHAR_SPACE_GAP;
                continue;
            }
            if(charTable.containsKey(new Character(c))) {
                coord = (int[])charTable.get(new Character(c));
                m_g.asset_DrawClipped(
                    nID,
                    x-coord[0],
                    y-coord[1]+coord[4],
                    x,
                    y+coord[4],
                    coord[2],
                    coord[3],
                    true,
                    false
                );
                x+=coord[2];
            }else{
                //Draw something so we know we need to get the data
                m_g.m_CurrentGraphics.setColor(0xFF0000);
                m_g.m_CurrentGraphics.fillRect(x, y, 10,10);
                x+=10;
            }
        }
    }

    /**
     * The custom path sums table widths plus 3 per space; characters missing from the table add
     * nothing.
     */
    int GetSubstringWidth(String str, int nFirstChar, int nChars) {
        if (m_SystemFont != null){
            return m_SystemFont.substringWidth(str, nFirstChar, nChars);
        }
        int w = 0;
        int end = nFirstChar + nChars;
        char c;
        int[] coord;
        for (int i = nFirstChar; i < end; i++) {
            c = str.charAt(i);
            if (c == ' ' ) {
                w+=Device.FONT_CHAR_SPACE_GAP;
                continue;
            }
            if(charTable.containsKey(new Character(c))) {
                coord = (int[])charTable.get(new Character(c));
                w+=coord[2];
            }
        }
        return w;

    }

    /**
     * Anchor bits 1 and 2 are horizontal centre and right, 4 and 8 vertical centre and bottom; the
     * text is then drawn from the adjusted top-left.
     */
    void DrawSubstring(String str, int nFirstChar, int nChars, int x, int y, int nAnchor)
    {
        int nWidth = GetSubstringWidth(str, nFirstChar, nChars);
        int nHeight = GetHeight();

        //Shift x for horizontal centring (1) or right alignment (2)
        if ((nAnchor & Device.CFONT_ANCHOR_HCENTER)!=0)
        {
            x -= (nWidth >> 1); //x -= (nWidth /2);
        }
        else if ((nAnchor & Device.CFONT_ANCHOR_RIGHT)!=0)
        {
            x -= nWidth;
        }
        //Shift y for vertical centring (4) or bottom alignment (8); the text is then drawn pinned to the top
        if ((nAnchor & Device.CFONT_ANCHOR_VCENTER)!=0)
        {
            y -= (nHeight >> 1); //y -= (height /2);
        }
        else if ((nAnchor & Device.CFONT_ANCHOR_BOTTOM)!=0)
        {
            y -= (nHeight);
        }
        if (m_SystemFont != null)
        {
            m_g.m_CurrentGraphics.setFont(m_SystemFont);
            // The clip is reset to the game's clip rectangle before each system-font draw.
            m_g.m_CurrentGraphics.setClip(m_g.system_xClip, m_g.system_yClip, m_g.system_nClipWidth, m_g.system_nClipHeight);
            m_g.m_CurrentGraphics.setColor(m_red, m_green, m_blue);
            m_g.m_CurrentGraphics.drawSubstring(str, nFirstChar, nChars, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            DrawSubstringCustom(m_pCustomFont, m_pCustomFontColour, str, nFirstChar, nChars, x, y);
        }
    }
}
