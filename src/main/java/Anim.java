/**
 * Plays a frame sequence stored in the asset data. Start points the object at an animation's frame
 * array and resets timing. Update adds elapsed time and steps frames once a frame's duration is
 * reached. Draw renders the current frame, optionally flipped. Construct leaves it idle with
 * m_segDisabled at -1.
 */
class Anim
{
    TheGame m_g;
    boolean m_bReverse;
    boolean m_bLoop;
    boolean m_bAnimating;
    short m_pFrameArray;
    byte m_nCurrentFrame;
    short m_nTimeInFrame;
    byte m_segDisabled;
    public void Construct()
    {
        m_bAnimating = false;
        m_segDisabled = -1;
    }

    void Draw (int x, int y, boolean bFlipped)
    {
        int pCurrentFrame = m_g.asset_GetArrayElement(m_pFrameArray, m_nCurrentFrame);
        if (bFlipped)
            m_g.asset_DrawFrameFlipped(pCurrentFrame, x, y, m_segDisabled);
        else
            m_g.asset_DrawFrame(pCurrentFrame, x, y, m_segDisabled);
    }
    void Start(int pAnim, boolean bLoop, boolean bReverse)
    {
        // The frame array's address is the high 16 bits of the animation's first data word.
        m_pFrameArray =(short)((m_g.asset_DataArray[pAnim + 0] & 0xFFFF0000 )>>16);
        m_bLoop = bLoop;
        m_bReverse = bReverse;
        m_bAnimating = true;
        m_nTimeInFrame = 0;
        m_nCurrentFrame = 0;
        if (m_bReverse) {
            // Reverse playback begins on the last frame; the frame count is the high 16 bits of
            // the frame array's first word.
            m_nCurrentFrame =(byte)(((short)((m_g.asset_DataArray[m_pFrameArray + 0] & 0xFFFF0000 )>>16)) - 1);
        }
    }
    /**
     * With bSkipTo, every frame whose time has fully elapsed is consumed in one call; otherwise at
     * most one frame advances per call. Example with 100 ms frames and nDt 250: skipping moves two
     * frames with 50 left, otherwise one frame with 150 left.
     */
    void Update(int nDt, boolean bSkipTo) {
        if (m_bAnimating) {
            int nTotalFrames = (short)((m_g.asset_DataArray[m_pFrameArray + 0] & 0xFFFF0000 )>>16);
            m_nTimeInFrame += nDt;
            do {
                // A non-looping play can stop inside the skip loop, so the flag is rechecked on
                // each pass.
                if (m_bAnimating == false)
                    return;
                int pCurrentFrame = m_g.asset_GetArrayElement(m_pFrameArray, m_nCurrentFrame);
                // The full first word of the frame record is its duration.
                int nFrameTime = (m_g.asset_DataArray[pCurrentFrame + 0] & 0xFFFFFFFF )>>0;
                if (m_nTimeInFrame < nFrameTime)
                    return;
                m_nTimeInFrame -= nFrameTime;
                //Cap the time carried over to the next frame
                if (bSkipTo == false && m_nTimeInFrame > 500) {
                    m_nTimeInFrame = 500;
                }
                if (m_bReverse) {
                    --m_nCurrentFrame;
                    if (m_nCurrentFrame < 0) {
                        m_nCurrentFrame = (byte)(nTotalFrames - 1);
                        if (m_bLoop == false) {
                            // A non-looping reverse play stops on frame 0.
                            m_nCurrentFrame = 0;
                            m_bAnimating = false;
                        }
                    }

                } else {
                    ++m_nCurrentFrame;
                    if (m_nCurrentFrame >= nTotalFrames) {
                        m_nCurrentFrame = 0;
                        if (m_bLoop == false) {
                            // A non-looping forward play stops on the last frame.
                            m_nCurrentFrame =(byte)(nTotalFrames - 1);
                            m_bAnimating = false;
                        }
                    }
                }
            } while (bSkipTo);
        } else
            m_nTimeInFrame = 0;
    }
}
