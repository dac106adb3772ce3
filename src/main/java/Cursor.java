/**
 * The board field picked for the next press.
 */
public final class Cursor {
   /**
    * There is one cursor for the whole game. Scores.newBoard puts it back to 0, 0 for each level.
    */
   public static int row = 0;
   public static int column = 0;
}
