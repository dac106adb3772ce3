import javax.microedition.lcdui.Graphics;

/**
 * Base for screens driven by Renderer. The hooks do nothing unless overridden, and the screen size
 * always comes from the display.
 */
public abstract class GameScreen {
   public int offsetX = 100;
   public int focusIndex = -1;
   public int columns = -1;
   public boolean enabled = true;

   public void tick() {
   }

   public void update() {
   }

   public void invalidate() {
   }

   public void queueKey(int keyCode, boolean pressed) {
      handleKey(keyCode, pressed);
   }

   public void handleKey(int keyCode, boolean pressed) {
   }

   public abstract void paint(Graphics graphics);

   public static void beginFrame() {
      Renderer.repaintCanvas();
   }

   public static int getWidth() {
      return Renderer.getDisplayWidth();
   }

   public static int getHeight() {
      return Renderer.getDisplayHeight();
   }
}
