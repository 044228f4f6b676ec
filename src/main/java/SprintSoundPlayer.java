/**
 * Holds a constant x of zero and a static getter returning it.
 */
public class SprintSoundPlayer {
   
   static final int x = 0;

   static final int getX()
   {
	   return x;
   }
}
