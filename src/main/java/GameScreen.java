import javax.microedition.lcdui.Graphics;

/**
 * Base for screens driven by Renderer. The hooks do nothing unless overridden, and the screen size
 * always comes from the display.
 */
public abstract class GameScreen {
   /** Milliseconds between two ticks. */
   public int updateInterval = 100;
   /** Frames of the soft key icons drawn at the lower left and right, or -1 for none. */
   public int leftIcon = -1;
   public int rightIcon = -1;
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
