/*
 * Draws a rectangular grid of tiles from one image of equal-sized cells, redrawing only the cells
 * whose dirty flags are set. tiles and dirtyFlags are parallel row-major arrays indexed by column
 * + row * columns. setTile and fillTiles write tiles and mark their cells and the layer dirty. The
 * two paint methods draw dirty cells, either the whole grid or only those inside a view window.
 * The inherited consumeDirty decides whether painting clears the flags or leaves them set for the
 * next paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Sprite2
{
    public final int columns;
    public final int rows;
    /**
     * One flag per cell, at the same index as in tiles; a set flag means the cell is drawn on the
     * next paint.
     */
    public boolean[] dirtyFlags;
    /**
     * Zero is an empty cell that is never drawn, and a positive value n draws frame n - 1. A
     * negative value -k is replaced by tileLookup[k - 1] at paint time.
     */
    public short[]   tiles;
    /**
     * Must be assigned before any negative tile is painted; changing an entry does not mark any
     * cell dirty.
     */
    public short[]   tileLookup;

    public TileLayer(final int columns, final int rows, final Image image, final int cellWidth, final int cellHeight)
    {
        // columns, rows and dirtyFlags must be in place before setTileImage, whose markAllDirty
        // loops over the grid and writes the flags.
        tiles = new short[columns * rows];
        this.columns = columns;
        this.rows = rows;
        dirtyFlags = new boolean[columns * rows];
        setTileImage(image, cellWidth, cellHeight);
        setPosition(0, 0);
        setOrigin(0, 0);
    }

    private void markAllDirty()
    {
        for (int column = 0; column < columns; column++)
        {
            for (int row = 0; row < rows; row++)
            {
                dirtyFlags[column + row * columns] = true;
            }
        }
        super.dirty = true;
    }

    private void setTileImage(final Image image, final int cellWidth, final int cellHeight)
    {
        // The layer's size is the grid in pixels: 10 columns of 16-pixel cells give a width of
        // 160.
        setSize(columns * cellWidth, rows * cellHeight);
        super.image = image;
        super.frameWidth = cellWidth;
        super.frameHeight = cellHeight;
        markAllDirty();
    }

    /**
     * The rectangle is not clamped, so startColumn + columnCount must not exceed columns and
     * startRow + rowCount must not exceed rows.
     */
    public final void fillTiles(final int startColumn, final int startRow, final int columnCount, final int rowCount, final short tileIndex)
    {
        for (int column = startColumn; column < startColumn + columnCount; column++)
        {
            for (int row = startRow; row < startRow + rowCount; row++)
            {
                tiles[column + columns * row] = tileIndex;
                dirtyFlags[column + row * columns] = true;
            }
        }
        super.dirty = true;
    }

    public final void setTile(final int column, final int row, final short tileIndex)
    {
        tiles[column + columns * row] = tileIndex;
        dirtyFlags[column + row * columns] = true;
        super.dirty = true;
    }

    public final void paintTiles(final Graphics graphics, final int x, final int y)
    {
        // Nothing is drawn unless the layer is both visible and marked dirty.
        if (!visible || !super.dirty)
        {
            return;
        }
        // With consumeDirty false, the layer and its cells stay dirty, so every nonempty cell is
        // redrawn on each paint.
        super.dirty = !consumeDirty;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipW = graphics.getClipWidth();
        final int clipH = graphics.getClipHeight();
        for (int column = 0; column < columns; column++)
        {
            for (int row = 0; row < rows; row++)
            {
                if (dirtyFlags[column + row * columns])
                {
                    dirtyFlags[column + row * columns] = !consumeDirty;
                    short tileIndex;
                    // Negative entries refer to the lookup table
                    if ((tileIndex = tiles[column + columns * row]) < 0)
                    {
                        tileIndex = tileLookup[-tileIndex - 1];
                    }
                    if (tileIndex != 0)
                    {
                        draw(this.x + column * frameWidth + x, this.y + row * frameHeight + y, tileIndex - 1, graphics, false);
                        // The caller's clip is restored after each tile, so every tile is drawn
                        // against that clip.
                        graphics.setClip(clipX, clipY, clipW, clipH);
                    }
                }
            }
        }
    }

    /**
     * Draws only the dirty cells that overlap a viewW by viewH window at viewX, viewY, in the same
     * space as the layer's position. The window's top-left is placed at x, y, and drawing is
     * clipped to the window within the caller's clip.
     */
    public final void paintVisibleTiles(final Graphics graphics, final int x, final int y, final int viewX, final int viewY, final int viewW, final int viewH)
    {
        if (!visible || !super.dirty)
        {
            return;
        }
        super.dirty = !consumeDirty;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipW = graphics.getClipWidth();
        final int clipH = graphics.getClipHeight();
        // Worked example: this.x 32, viewX 48, viewW 64 and frameWidth 16 give viewLeft 16 and
        // viewRight 79, so columns 1 to 4 are visited.
        final int viewLeft = -this.x + viewX;
        final int viewTop = -this.y + viewY;
        final int viewRight = viewLeft + viewW - 1;
        final int viewBottom = viewTop + viewH - 1;
        int startColumn = viewLeft / frameWidth;
        int startRow = viewTop / frameHeight;
        int endColumn = viewRight / frameWidth;
        int endRow = viewBottom / frameHeight;
        // Division truncates toward zero, so a window starting left of or above the layer can give
        // a negative start, which is clamped to zero; ends past the grid are clamped to the last
        // column or row.
        if (startColumn < 0)
        {
            startColumn = 0;
        }
        if (startRow < 0)
        {
            startRow = 0;
        }
        if (endColumn >= columns)
        {
            endColumn = columns - 1;
        }
        if (endRow >= rows)
        {
            endRow = rows - 1;
        }
        // Cells outside the view keep their dirty flags, so the layer stays dirty until a view
        // covers them all.
        if (startColumn > 0 || startRow > 0 || endColumn < columns - 1 || endRow < rows - 1)
        {
            super.dirty = true;
        }
        final int right = x + viewW;
        final int bottom = y + viewH;
        // The clip is the intersection of the caller's clip with the window at x, y. When the two
        // don't overlap, the width or height comes out negative and is clamped to zero, so tiles
        // leave nothing visible.
        final int clipLeft = (x < clipX) ? clipX : x;
        final int clipTop = (y < clipY) ? clipY : y;
        int clipWidth = ((right > clipX + clipW) ? (clipX + clipW) : right) - clipLeft;
        int clipHeight = ((bottom > clipY + clipH) ? (clipY + clipH) : bottom) - clipTop;
        if (clipWidth < 0)
        {
            clipWidth = 0;
        }
        if (clipHeight < 0)
        {
            clipHeight = 0;
        }
        boolean tilesDrawn = false;
        // Screen position of the layer's origin, shifted by how far the window sits inside the
        // layer.
        final int drawX = this.x - viewX + x;
        final int drawY = this.y - viewY + y;
        for (int column = startColumn; column <= endColumn; column++)
        {
            for (int row = startRow; row <= endRow; row++)
            {
                if (dirtyFlags[column + row * columns])
                {
                    dirtyFlags[column + row * columns] = !consumeDirty;
                    short tileIndex = tiles[column + columns * row];
                    if (tileIndex < 0)
                    {
                        tileIndex = tileLookup[-tileIndex - 1];
                    }
                    if (tileIndex != 0)
                    {
                        // The clip is set before every tile, replacing any clip left by the
                        // previous draw.
                        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
                        draw(drawX + column * frameWidth, drawY + row * frameHeight, tileIndex - 1, graphics, false);
                        tilesDrawn = true;
                    }
                }
            }
        }
        // The caller's clip is changed only when a tile is drawn, so it needs restoring only in
        // that case.
        if (tilesDrawn)
        {
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }
}
