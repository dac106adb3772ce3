/*
 * Holds a sprite's position, frame size, sprite-sheet image and movement bookkeeping, and draws
 * single frames from the sheet. drawFrame narrows the clip to one frame cell and then draws the
 * whole sheet shifted, so only the chosen frame shows. moveTo, computeDelta and accumulateDelta
 * keep prevX and prevY as a reference point and deltaX and deltaY as the movement measured against
 * it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite2 {
   public int x = 0;
   public int y = 0;
   public int frameWidth;
   public int frameHeight;
   public Image image;
   public boolean visible = true;
   public boolean dirty = true;
   public int deltaX;
   public int deltaY;
   public int prevX;
   public int prevY;
   public boolean flipped = false;
   public boolean consumeDirty = false;
   public int width;
   public int height;

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      // Marks the sprite for redraw whenever it is placed.
      this.dirty = true;
   }

   // Draws one frame of a sprite sheet laid out in rows of equally sized frames.
   public static void drawFrame(int x, int y, int frame, int frameWidth, int frameHeight, Image image, Graphics graphics, boolean restoreClip) {
      int clipX = 0;
      int clipY = 0;
      int clipWidth = 0;
      int clipHeight = 0;
      // clipRect below only narrows the current clip, so the old clip is saved here when the
      // caller wants it restored.
      if (restoreClip) {
         clipX = graphics.getClipX();
         clipY = graphics.getClipY();
         clipWidth = graphics.getClipWidth();
         clipHeight = graphics.getClipHeight();
      }

      int width = frameWidth;
      int height = frameHeight;
      int left = x;
      int top = y;
      // A frame partly off the left or top edge is clipped from 0. At x -5 with a 16-pixel frame,
      // the clip starts at 0 and is 11 pixels wide.
      if (x < 0) {
         width = frameWidth + x;
         left = 0;
      }

      if (y < 0) {
         height = frameHeight + y;
         top = 0;
      }

      graphics.clipRect(left, top, width, height);
      // A 64-pixel-wide sheet with 16-pixel frames holds 4 per row. Frame 6 is column 2, row 1, so
      // the sheet is drawn at x - 32, y - frameHeight.
      graphics.drawImage(image, x - frame % (image.getWidth() / frameWidth) * frameWidth, y - frame / (image.getWidth() / frameWidth) * frameHeight, Graphics.TOP | Graphics.LEFT);
      if (restoreClip) {
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   public final void draw(int drawX, int drawY, int frame, Graphics graphics, boolean restoreClip) {
      drawFrame(drawX, drawY, frame, this.frameWidth, this.frameHeight, this.image, graphics, restoreClip);
   }

   public final void setOrigin(int originX, int originY) {
      this.prevX = originX;
      this.prevY = originY;
   }

   public final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public final void moveTo(int newX, int newY) {
      // Adds the distance moved back toward the old point: moving from prevX 10 to 4 adds 6 to
      // deltaX.
      this.accumulateDelta(this.prevX - newX, this.prevY - newY);
      this.prevX = newX;
      this.prevY = newY;
   }

   public final void computeDelta(int targetX, int targetY) {
      // Replaces any accumulated delta with the offset from the reference point, which has the
      // opposite sign to what moveTo adds.
      this.deltaX = targetX - this.prevX;
      this.deltaY = targetY - this.prevY;
   }

   public final void accumulateDelta(int dx, int dy) {
      this.deltaX += dx;
      this.deltaY += dy;
   }
}
