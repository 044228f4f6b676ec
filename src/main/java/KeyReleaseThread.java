/**
 * After about 300 milliseconds of polling the clock in 10-millisecond sleeps, passes the key code
 * held in TheGame.storedBlackberryKey to keyReleased on TheGame.m_g, then resets that stored code
 * to -1.
 */
class KeyReleaseThread extends Thread
{
    private final TheGame game;

    KeyReleaseThread(TheGame game)
    {
        this.game = game;
    }
    
    public void run()
    {
        long timer_start = System.currentTimeMillis();
        long timer_curr = timer_start;
        while(timer_curr - timer_start < 300)
        {
            timer_curr = System.currentTimeMillis();
            try
            {
                Thread.yield();
                Thread.sleep( 10 );
            } catch ( Exception e ) {}
        }
        TheGame.m_g.keyReleased( TheGame.storedBlackberryKey );
        TheGame.storedBlackberryKey = -1;
    }
}
