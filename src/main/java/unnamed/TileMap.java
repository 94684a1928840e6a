/*
 * Loads a tiled map from a binary resource and draws it with its sprites. The loader slices tile
 * sheets into one image per tile and fills a layered tile grid, a passability grid, block, enemy
 * and item sprite arrays, the actor list and background animations, all in a fixed field order.
 * Between stages it raises GameScreen.transitionTarget and repaints to move a loading screen.
 * clearCache drops every image and sets disposed; rebuildImages reloads them only after that, and
 * dispose releases the rest. paint copies tiles from a wrap-around buffer a tile or two larger
 * than the screen, drawing only newly exposed tiles when the camera moves, then layers heroes,
 * blocks, actors and enemies merged by bottom edge, items, effects and floating scores.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends ImageCache, whose loadImage supplies sprite images and whose clearCache runs inside this
 * class's own clearCache.
 */
public final class TileMap extends ImageCache
{
    /**
     * Map size in tiles, set by readMapData; tiles and passable are indexed [row][col] although
     * the stream stores cells column by column.
     */
    public int columns;
    public int rows;
    /**
     * Read as a byte; drawToBuffer paints layers in ascending order, so higher layers overdraw
     * lower ones in each buffer cell.
     */
    private int layers;
    /**
     * Off-screen ring of tiles: map tile (col, row) lands at cell (col % bufCols, row % bufRows),
     * and drawTiles copies the view out of it in up to four pieces.
     */
    private Image buffer;
    /**
     * Created once by createBuffer, played and drawn each frame by paint at a fixed layout
     * position, and released by clearCache.
     */
    private Animation effect;
    private Graphics bufferGraphics;
    /**
     * Indexed [layer][row][col]; a cell stays null where the stream gave a negative tile index.
     */
    private Tile[][][] tiles;
    /**
     * Static and overwritten by every map read, so all instances and the static getters see the
     * tile height of the last map loaded.
     */
    public static int tileSize = 16;
    public int widthPx;
    public int heightPx;
    private Vector tempItems = new Vector(10, 10);
    /**
     * One flag per cell, indexed [row][col], read straight from the stream; canStandAt and
     * isPassable answer from it.
     */
    private boolean[][] passable;
    public String mapName;
    private GameScene engine;
    /**
     * readMapData sets this to an empty array and discards the friend records, so drawing it in
     * paint draws nothing.
     */
    private Sprite[] friends;
    private Sprite[] blocks;
    private Sprite[] enemies;
    private Sprite[] items;
    public RoleList actors = new RoleList();
    private Vector tempSprites = new Vector(4, 4);
    /**
     * Items whose sprite reports an attack zone for their type; visibleBlocks below gets those
     * reporting a defense zone, and one item can be in both.
     */
    public Vector visibleItems = new Vector(8, 8);
    private Vector visibleBlocks = new Vector(8, 8);
    /**
     * Two slots filled by setTextBoxes; advanceText tests only slot 1.
     */
    private TextBox[] textBoxes = new TextBox[2];
    /**
     * Filled by readAnimations; drawAnimations paints entries with enabled set before the tiles
     * and the rest after everything else.
     */
    private Cell[] animations;
    /**
     * When set, paint draws only the party and actors and skips tiles, sprites and effects.
     */
    public boolean started;
    public static boolean showText = false;
    private int drawCount = 0;
    /**
     * Cursor into tileData[0], advanced once per image load; both loadMap and rebuildImages reset
     * it so the reload walks the same slots in the same order as the first load (tile sheets, then
     * block, enemy and item image sprites).
     */
    private int imageIndex;
    /**
     * Set by clearCache and cleared at the end of rebuildImages, which does nothing unless it is
     * set.
     */
    private boolean disposed;
    /**
     * Background fill for paint; readActors sets it to 0 but readAnimations runs after it and
     * reads the final value from the stream.
     */
    public int clearColor = 0;
    private byte[][] tileData;
    private String[] imageNames;

    // Camera clipping
    public int camX, camY;
    /**
     * Inclusive tile range currently held in the buffer, kept by updateVisible and paint so a
     * camera move only draws the tiles that became visible.
     */
    private int cacheLeft, cacheTop; // visible tile range
    /**
     * Set by centerCamera; the next paint clamps the camera, draws the newly exposed tiles and
     * clears it.
     */
    public boolean cameraDirty;
    private int cacheRight, cacheBottom;
    /**
     * Pixel size of the buffer from createBuffer, always a whole number of tiles so pixel and
     * column modulo agree.
     */
    private int bufferWidth, bufferHeight;
    /**
     * When true, paint re-sorts actors and rebuilds drawOrder while drawing; otherwise it replays
     * drawOrder as cached.
     */
    public boolean orderDirty = true;
    /**
     * Sized actors.count + enemies.length; drawOrderCount below is how many entries the last
     * rebuild filled.
     */
    private Sprite[] drawOrder;
    private int drawOrderCount;
    /**
     * centerCamera acts only while this is true and clears it.
     */
    public boolean cameraPending = true;

    /**
     * Keeps the scene whose tasks, friends, heroes, queues and start point the map reads and
     * changes; no map exists until loadMap runs.
     */
    public TileMap(GameScene engine)
    {
        this.engine = engine;
    }

    // -------------------------------------------------------------------------
    public final void clearCache()
    {
        // Releases images while keeping the grid and sprite layout: the buffer, every tile image,
        // sprite state through reset, ImageCache's images, the frame effect and every pending
        // attack effect, then sets disposed so rebuildImages can restore them.
        this.buffer = null;

        // Before any map has been read tiles is null, and so are the sprite arrays reset below, so
        // the whole block is skipped.
        if (this.tiles != null)
        {
            for (int layer = 0; layer < this.layers; layer++)
                for (int row = 0; row < this.rows; row++)
                    for (int col = 0; col < this.columns; col++)
                    {
                        if (this.tiles[layer][row][col] != null)
                            this.tiles[layer][row][col].image = null;
                    }

            // The block, enemy and item arrays are allocated in the same read as tiles, so they
            // are expected non-null once tiles is.
            for (int i = 0; i < this.blocks.length; i++)
                this.blocks[i].reset();

            for (int i = 0; i < this.enemies.length; i++)
                this.enemies[i].reset();

            for (int i = 0; i < this.items.length; i++)
                this.items[i].reset();

            for (Actor a = this.actors.head; a != null; a = a.next)
                a.reset();
        }

        super.clearCache();

        if (this.effect != null)
        {
            this.effect.release();
            this.effect = null;
        }

        // Removes from the front until empty, casting each entry to AttackEffect, so the scene's
        // tasks list must hold only those while this runs.
        while (0 < engine.tasks.size())
        {
            ((AttackEffect) engine.tasks.elementAt(0)).releaseAnimation();
            engine.tasks.removeElementAt(0);
        }

        this.disposed = true;
    }

    // -------------------------------------------------------------------------
    public final void dispose()
    {
        // clearCache runs first so images and effects are released before the arrays holding them
        // are dropped.
        clearCache();

        // Inner rows are nulled before the outer array; afterwards tiles, passable, tileData and
        // actors are null.
        for (int i = 0; i < this.tiles.length; i++)
            this.tiles[i] = null;
        this.tiles = null;

        for (int i = 0; i < this.passable.length; i++)
            this.passable[i] = null;
        this.passable = null;

        this.friends  = null;
        this.blocks   = null;
        this.enemies  = null;
        this.items    = null;

        this.actors.clear();
        this.actors = null;

        this.textBoxes  = null;
        this.animations = null;

        for (int i = 0; i < this.tileData.length; i++)
            this.tileData[i] = null;
        this.tileData = null;
    }

    // -------------------------------------------------------------------------
    public final void rebuildImages()
    {
        // The cursor is reset even on the early return so the next real rebuild starts from slot
        // 0.
        this.imageIndex = 0;

        // Only runs after clearCache; a second call without an intervening clearCache returns
        // here.
        if (!this.disposed)
            return;

        // Recomputes each sheet's tile range as readMapData does. Example with 16-pixel tiles: a
        // 64x32 sheet gives 4*2 = 8 tiles, so imageEnds[0] is 8; a following 32x32 sheet adds 4,
        // so imageEnds[1] is 12.
        Image[] images       = new Image[this.imageNames.length];
        int[]   imageEnds = new int[this.imageNames.length];
        int     totalTiles    = 0;

        for (int n = 0; n < images.length; n++)
        {
            // The size argument is taken from tileData in load order, which is why imageIndex must
            // advance identically here and in readMapData.
            images[n] = Util.loadImageSized("/" + this.imageNames[n],
                                                   this.tileData[0][this.imageIndex++]);
            int count = (images[n].getWidth()  / tileSize) *
                        (images[n].getHeight() / tileSize);
            if (n == 0) imageEnds[n] = count;
            else        imageEnds[n] = imageEnds[n - 1] + count;
            totalTiles += count;
        }

        // One image per global tile index; tiles store that index, which is how their images are
        // found again below.
        Image[] slices = new Image[totalTiles];

        for (int n = 0; n < imageEnds.length; n++)
        {
            int tilesWide = images[n].getWidth() / tileSize;
            int start     = (n == 0) ? 0 : imageEnds[n - 1];
            for (int k = start; k < imageEnds[n]; k++)
            {
                // Row-major position inside the sheet. Example: tilesWide 4, tileSize 16, k -
                // start = 5 gives sx 16 and sy 16, the second tile of the second row.
                int sx = ((k - start) % tilesWide) * tileSize;
                int sy = ((k - start) / tilesWide) * tileSize;
                // MIDP's region overload of createImage; transform 0 means no rotation or
                // mirroring.
                slices[k] = Image.createImage(images[n], sx, sy, tileSize, tileSize, 0);
            }
        }

        // Reattaches images by each tile's stored index; cells with a negative index keep no
        // image.
        for (int layer = 0; layer < this.layers; layer++)
            for (int col = 0; col < this.columns; col++)
                for (int row = 0; row < this.rows; row++)
                    if (this.tiles[layer][row][col] != null &&
                        this.tiles[layer][row][col].imageIndex >= 0)
                        this.tiles[layer][row][col].image =
                            slices[this.tiles[layer][row][col].imageIndex];

        // clearCache nulled the buffer, so this allocates a new one and clears it before
        // updateVisible fills it.
        createBuffer();

        // Tiles hold their own references, so the lookup array can be dropped.
        for (int n = 0; n < totalTiles; n++) slices[n] = null;

        // Image sprites reload their picture through ImageCache with the next size slot; other
        // sprites rebuild themselves through update.
        for (int n = 0; n < this.blocks.length; n++)
        {
            if (this.blocks[n] instanceof ImageSprite)
            {
                ImageSprite sprite = (ImageSprite) this.blocks[n];
                sprite.image = loadImage(sprite.imageName,
                                         this.tileData[0][this.imageIndex++]);
            }
            else
                this.blocks[n].update();
        }

        for (int n = 0; n < this.enemies.length; n++)
        {
            if (this.enemies[n] instanceof ImageSprite)
            {
                ImageSprite sprite = (ImageSprite) this.enemies[n];
                sprite.image = loadImage(sprite.imageName,
                                         this.tileData[0][this.imageIndex++]);
            }
            else
                this.enemies[n].update();
        }

        for (int n = 0; n < this.items.length; n++)
        {
            if (this.items[n] instanceof ImageSprite)
            {
                ImageSprite sprite = (ImageSprite) this.items[n];
                sprite.image = loadImage(sprite.imageName,
                                         this.tileData[0][this.imageIndex++]);
            }
            else
                this.items[n].update();
        }

        for (Actor a = this.actors.head; a != null; a = a.next)
            a.update();

        // startPoint[2] is a facing 0..3 mapped to the direction codes used by setDirection and
        // play. Example: facing 2 gives hero 42 and party 33; any other value keeps heroFacing as
        // read and the party at 0.
        int[] startPoint  = engine.getStartPoint();
        int   heroFacing  = startPoint[2];
        int   partyFacing = 0;
        switch (heroFacing)
        {
            case 0: heroFacing = 0;  partyFacing = 11; break;
            case 1: heroFacing = 21; partyFacing = 0;  break;
            case 2: heroFacing = 42; partyFacing = 33; break;
            case 3: heroFacing = 63; partyFacing = 22; break;
            default: break;
        }

        engine.getSelectedActor().setDirection(heroFacing);
        engine.getSelectedActor().visible = true;
        if (engine.getSelectedActor().walkSprite != null)
            engine.getSelectedActor().walkSprite.play(heroFacing, 1);

        // The party comes from the scene's friends, not from this map's empty friends array.
        if (engine.friends != null)
        {
            for (int i = 0; i < engine.friends.length; i++)
            {
                engine.friends[i].setDirection(partyFacing);
                if (engine.friends[i].walkSprite != null)
                    engine.friends[i].walkSprite.play(partyFacing, 1);
            }
        }

        // Clamps the camera and redraws the whole visible range into the fresh buffer; disposed is
        // cleared only after everything is rebuilt.
        updateVisible();
        this.disposed = false;
    }

    // -------------------------------------------------------------------------
    public final void loadMap(String mapFile, int posX, int posY, boolean skipActors)
    {
        this.imageIndex = 0;
        // Adds the extension when missing, so "town" and "town.map" open the same resource.
        if (!mapFile.endsWith(".map"))
            mapFile = mapFile + ".map";
        this.mapName = mapFile;

        DataInputStream stream = Util.openResource("/" + mapFile);

        // Resets the loading bar to zero and repaints so it shows empty before reading starts.
        GameScreen.transitionProgress = 0;
        GameScreen.transitionTarget   = 0;
        engine.game.repaintNow();
        // A fresh slot table for each load; more than 512 image loads in one map would index past
        // it.
        this.tileData = new byte[1][512];
        // Always passes false, so readMapData reads actor records through readActors.
        readMapData(stream, posX, posY, false);
        try
        {
            stream.close();
        }
        catch (IOException ex) {}
    }

    private void pumpLoading()
    {
        // Repaints once per step between the two statics, re-reading both each pass, so a repaint
        // that moves transitionProgress shortens the loop.
        for (int i = GameScreen.transitionProgress;
             i < GameScreen.transitionTarget; i++)
            engine.game.repaintNow();
    }

    // -------------------------------------------------------------------------
    private void readMapData(DataInputStream stream, int posX, int posY,
                              boolean skipActors)
    {
        // Lists, images and actors are cleared before reading so nothing from the previous map
        // survives; the loading screen is pumped between steps.
        pumpLoading();

        this.tempSprites.removeAllElements();
        this.visibleItems.removeAllElements();
        this.visibleBlocks.removeAllElements();

        clearCache();
        pumpLoading();

        this.tempItems.removeAllElements();
        this.actors.clear();
        pumpLoading();

        // Any IOException abandons the read where it happened and falls through to setting the
        // loading target to 100, leaving whatever was already assigned.
        try
        {
            // Image table
            this.imageNames = new String[stream.readByte()];
            for (int n = 0; n < this.imageNames.length; n++)
                this.imageNames[n] = stream.readUTF();

            // A string field that is read and discarded to keep the stream aligned.
            stream.readUTF();
            int tileWidth  = stream.readInt();
            int tileHeight = stream.readInt();
            // tileSize ends up as the tile height; the counts below divide by tileWidth and
            // tileHeight while slicing uses tileSize on both axes, so sheets are cut consistently
            // when the two are equal.
            tileSize  = tileWidth;
            tileSize  = tileHeight;

            Image[] images        = new Image[this.imageNames.length];
            int[]   imageEnds  = new int[this.imageNames.length];
            int     totalTiles    = 0;

            for (int n = 0; n < images.length; n++)
            {
                // The size argument comes from the next tileData slot, the same slot rebuildImages
                // uses for this sheet.
                images[n] = Util.loadImageSized("/" + this.imageNames[n],
                                                       this.tileData[0][this.imageIndex++]);
                int tilesWide = images[n].getWidth()  / tileWidth;
                int tilesHigh = images[n].getHeight() / tileHeight;
                // imageEnds[n] holds the end (exclusive) of image n's range in the global tile
                // index. Example: a 4x3 sheet followed by a 2x2 sheet gives offsets 12 and 16, so
                // indices 12..15 come from the second sheet.
                imageEnds[n] = totalTiles + tilesWide * tilesHigh;
                totalTiles += tilesWide * tilesHigh;
            }

            // Tile dimensions
            this.columns  = stream.readInt();
            this.rows     = stream.readInt();
            this.layers   = stream.readByte();
            // Pixel extent used for camera clamping and animation wrapping.
            this.widthPx  = tileSize * this.columns;
            this.heightPx = tileSize * this.rows;
            this.tiles    = new Tile[this.layers][this.rows][this.columns];

            // Slice all source images into individual tiles
            Image[] slices = new Image[totalTiles];

            for (int n = 0; n < imageEnds.length; n++)
            {
                int tilesWide = images[n].getWidth() / tileSize;
                int start     = (n == 0) ? 0 : imageEnds[n - 1];
                for (int k = start; k < imageEnds[n]; k++)
                {
                    int sx = ((k - start) % tilesWide) * tileSize;
                    int sy = ((k - start) / tilesWide) * tileSize;
                    slices[k] = Image.createImage(images[n], sx, sy, tileSize, tileSize, 0);
                }
            }

            // Place tiles into grid
            for (int layer = 0; layer < this.layers; layer++)
            {
                // Cells are read layer by layer, column by column. Example: a 2-column, 3-row
                // layer reads (col 0, rows 0..2) then (col 1, rows 0..2).
                for (int col = 0; col < this.columns; col++)
                {
                    for (int row = 0; row < this.rows; row++)
                    {
                        // A negative index leaves the cell empty; an index at or above totalTiles
                        // throws ArrayIndexOutOfBoundsException, which the IOException handler
                        // does not catch.
                        int tileIndex = stream.readInt();
                        if (tileIndex >= 0)
                            this.tiles[layer][row][col] =
                                new Tile(slices[tileIndex], tileIndex);
                    }
                }
            }

            // Tiles keep their images, so only the lookup references are dropped.
            for (int n = 0; n < totalTiles; n++) slices[n] = null;

            // Tile flags
            for (int layer = 0; layer < this.layers; layer++)
                for (int col = 0; col < this.columns; col++)
                    for (int row = 0; row < this.rows; row++)
                    {
                        // A flag byte is read for every cell, empty or not, so the stream stays
                        // aligned.
                        byte flags = stream.readByte();
                        if (this.tiles[layer][row][col] != null)
                            this.tiles[layer][row][col].setFlags(flags);
                    }

            // Passability grid
            this.passable = new boolean[this.rows][this.columns];
            // Passability is also stored column by column, one boolean per cell.
            for (int col = 0; col < this.columns; col++)
                for (int row = 0; row < this.rows; row++)
                    this.passable[row][col] = stream.readBoolean();

            // Optional block of unused records
            if (stream.readBoolean())
            {
                // Each record is three ints, twelve bytes, read and dropped.
                int triggerCount = stream.readInt();
                for (int n = 0; n < triggerCount; n++)
                {
                    stream.readInt();
                    stream.readInt();
                    stream.readInt();
                }
            }

            // Block sprites
            int blockCount  = stream.readInt();
            this.blocks     = null;
            this.blocks     = new Sprite[blockCount];

            for (int n = 0; n < blockCount; n++)
            {
                boolean isItem = stream.readBoolean();
                Sprite  block  = null;
                if (isItem)
                {
                    int    itemType = stream.readInt();
                    String itemId   = stream.readUTF();
                    Item   item     = new Item();
                    item.start(itemId, itemType);
                    // Zone membership depends on the item type passed to start, and an item can
                    // join both lists.
                    if (item.sprite.hasAttackZone(itemType))
                        this.visibleItems.addElement(item);
                    if (item.sprite.hasDefenseZone(itemType))
                        this.visibleBlocks.addElement(item);
                    block = item;
                }
                else
                {
                    block = new ImageSprite();
                    ((ImageSprite) block).kind = stream.readByte();
                    ((ImageSprite) block).imageName =
                        stream.readUTF();
                    ((ImageSprite) block).image =
                        loadImage(((ImageSprite) block).imageName,
                                  this.tileData[0][this.imageIndex++]);
                }

                // state records the sprite's index within its array.
                block.state  = n;
                block.x = stream.readInt();
                block.y = stream.readInt();
                block.width = stream.readInt();
                block.height = stream.readInt();
                block.priority = stream.readInt();

                this.blocks[n] = block;
                // The cast means a non-zero priority is only valid on item records; an image
                // sprite with one would throw ClassCastException.
                if (block.priority != 0)
                    addItemLayer((Item) block, 0);
            }

            // Enemy sprites
            int enemyCount = stream.readInt();
            this.enemies   = null;
            this.enemies   = new Sprite[enemyCount];

            for (int n = 0; n < enemyCount; n++)
            {
                boolean isItem = stream.readBoolean();
                Sprite  enemy  = null;
                if (isItem)
                {
                    int    itemType = stream.readInt();
                    String itemId   = stream.readUTF();
                    Item   item     = new Item();
                    item.start(itemId, itemType);
                    if (item.sprite.hasAttackZone(itemType))
                        this.visibleItems.addElement(item);
                    if (item.sprite.hasDefenseZone(itemType))
                        this.visibleBlocks.addElement(item);
                    enemy = item;
                }
                else
                {
                    enemy = new ImageSprite();
                    ((ImageSprite) enemy).kind = stream.readByte();
                    ((ImageSprite) enemy).imageName =
                        stream.readUTF();
                    ((ImageSprite) enemy).image =
                        loadImage(((ImageSprite) enemy).imageName,
                                  this.tileData[0][this.imageIndex++]);
                }

                enemy.state  = n;
                enemy.x = stream.readInt();
                enemy.y = stream.readInt();
                enemy.width = stream.readInt();
                enemy.height = stream.readInt();
                enemy.priority = stream.readInt();

                this.enemies[n] = enemy;
                if (enemy.priority != 0)
                    addItemLayer((Item) enemy, 1);
            }

            // Item sprites
            int itemCount = stream.readInt();
            this.items    = null;
            this.items    = new Sprite[itemCount];

            for (int n = 0; n < itemCount; n++)
            {
                boolean isItem = stream.readBoolean();
                Sprite  item   = null;
                if (isItem)
                {
                    int    itemType = stream.readInt();
                    String itemId   = stream.readUTF();
                    Item   newItem  = new Item();
                    newItem.start(itemId, itemType);
                    item = newItem;
                }
                else
                {
                    item = new ImageSprite();
                    ((ImageSprite) item).kind = stream.readByte();
                    ((ImageSprite) item).imageName =
                        stream.readUTF();
                    ((ImageSprite) item).image =
                        loadImage(((ImageSprite) item).imageName,
                                  this.tileData[0][this.imageIndex++]);
                }

                item.state  = n;
                item.x = stream.readInt();
                item.y = stream.readInt();
                item.width = stream.readInt();
                item.height = stream.readInt();
                item.priority = stream.readInt();

                this.items[n] = item;
                if (item.priority != 0)
                    addItemLayer((Item) item, 2);
            }

            GameScreen.transitionTarget = 96;
            boolean loadedFromSave = false;
            pumpLoading();

            // With skipActors the actor records are skipped and the hero counts as already placed,
            // so posX and posY are not applied below.
            if (skipActors)
            {
                loadedFromSave = true;
                // Actor records are fixed at 14 bytes: three ints and two bytes, the layout
                // readActors reads.
                stream.skip(stream.readInt() * 14);
                skipRecords(stream);
            }
            else
                loadedFromSave = readActors(stream);

            pumpLoading();
            GameScreen.transitionTarget = 97;
            pumpLoading();

            // Friend records (a string and four ints each) are read and dropped; friends stays
            // empty.
            int friendCount = stream.readByte();
            this.friends    = new Sprite[0];
            for (int n = 0; n < friendCount; n++)
            {
                stream.readUTF();
                stream.readInt();
                stream.readInt();
                stream.readInt();
                stream.readInt();
            }

            pumpLoading();
            // Reads animations and then the background colour, which is the last field consumed
            // here.
            readAnimations(stream);
            GameScreen.transitionTarget = 98;

            // Places the party in the centre of the requested tile. Example with 16-pixel tiles:
            // posX 3 gives 3*16 + 8 = 56.
            if (!loadedFromSave)
                engine.setAllPositions(posX * tileSize + tileSize / 2,
                                       posY * tileSize + tileSize / 2);

            pumpLoading();
            engine.resetHeroes();
            pumpLoading();

            // Sized for the merge in paint, which writes every actor and enemy once.
            this.drawOrder     = new Sprite[actors.count + this.enemies.length];
            this.orderDirty    = true;
            pumpLoading();
            
            // clearCache at the top nulled the buffer, so this allocates one sized for the new
            // tileSize.
            if (this.buffer == null) createBuffer();
            pumpLoading();
            
            // Re-arms centring; when actors are skipped the camera is left where it was until
            // centerCamera is called again.
            this.cameraPending = true;
            if (!skipActors) centerCamera();
            pumpLoading();
            
            GameScreen.transitionTarget = 99;
            // Clamps the camera and fills the buffer for the current view.
            updateVisible();
            pumpLoading();
        }
        catch (IOException ex) {}

        // Reached on success and after an IOException alike, so the loading screen always
        // finishes.
        GameScreen.transitionTarget = 100;
    }

    // -------------------------------------------------------------------------
    private void readAnimations(DataInputStream stream)
        throws IOException
    {
        // Count is a byte; each entry has an image name, a start position as two shorts, two byte
        // step intervals and a flag choosing the before-tiles or after-everything pass.
        int animCount = stream.readByte();
        this.animations = new Cell[animCount];

        for (int n = 0; n < animCount; n++)
        {
            this.animations[n] = new Cell(this);
            this.animations[n].name = stream.readUTF();
            this.animations[n].icon = Util.loadImage(
                "/" + this.animations[n].name);
            // drawAnimations uses row as the pixel x and col as the pixel y in map coordinates.
            this.animations[n].row     = stream.readShort();
            this.animations[n].col     = stream.readShort();
            this.animations[n].width   = stream.readByte();
            this.animations[n].height  = stream.readByte();
            this.animations[n].enabled = stream.readBoolean();
        }
        clearColor = stream.readInt();
    }

    // -------------------------------------------------------------------------
    private static void skipRecords(DataInputStream stream)
        throws IOException
    {
        // Each record is 12 bytes, a boolean, a variable-length string, 4 bytes and a boolean; the
        // string must be read because its length is not known in advance.
        int recordCount = stream.readInt();
        for (int n = 0; n < recordCount; n++)
        {
            stream.skip(12L);
            stream.readBoolean();
            stream.readUTF();
            stream.skip(4L);
            stream.readBoolean();
        }
    }

    // -------------------------------------------------------------------------
    private boolean readActors(DataInputStream stream)
        throws IOException
    {
        boolean heroPlaced = false;
        // The scene gets the actor list before any record is read.
        engine.visitHeroes(this.actors);

        // Each record is x, y and id ints followed by kind and mode bytes, 14 bytes in all.
        int actorCount = stream.readInt();
        for (int n = 0; n < actorCount; n++)
        {
            int             posX    = stream.readInt();
            int             posY    = stream.readInt();
            int             actorId = stream.readInt();
            byte            kind    = stream.readByte();
            byte            mode    = stream.readByte();
            Actor           actor;

            // A record whose id matches the selected actor's state moves that actor and the whole
            // party instead of creating a new actor, and marks the hero as placed.
            if (actorId == engine.getSelectedActor().state)
            {
                actor = engine.getSelectedActor();
                engine.setAllPositions(posX, posY);
                heroPlaced = true;
            }
            else
            {
                actor = new Actor(actorId, engine.getSelectedActor(), engine.pathFinder);
                this.actors.addRole(actor);
            }

            actor.setPosition(posX, posY);
            actor.setKind(kind);
            actor.setMode(mode);
        }

        // After the records, the selected actor alone is moved to the scene's start point,
        // replacing the position its record gave it.
        engine.buildSpawnTable();
        int[] startPoint = engine.getStartPoint();
        engine.getSelectedActor().setPosition(startPoint[0], startPoint[1]);

        // startStage runs before the per-stage resets; the cast below requires the selected actor
        // to be a Hero.
        engine.startStage();
        this.clearColor = 0;
        ((Hero) engine.getSelectedActor()).rageMode = false;
        if (engine.messages != null)
            engine.messages.removeAllElements();
        engine.activeUnits.removeAllElements();

        // The last stage in stageOrder gets state 5, every other stage 1.
        engine.state = (GameScene.stageIndex == GameScene.stageOrder.length - 1)
                       ? (byte) 5 : (byte) 1;
        engine.dialogStep = 0;
        engine.actorManager.queue.removeAllElements();
        engine.actorManager.actors.removeAllElements();
        engine.bubbleQueue.removeAllElements();

        if (GameScene.tipsOn)
        {
            // Two tips per stage at indices 2*stage and 2*stage+1. Example with six tips: stage 2
            // uses 4 and 5, while stage 3 gives 6, past the last index, so no bubbles are queued.
            int overlayIndex = GameScene.stageIndex * 2;
            if (overlayIndex > engine.hud.tutorialTips.length - 1)
                overlayIndex = -1;
            if (overlayIndex >= 0)
            {
                Bubble panel = new Bubble(
                    engine.hud.tutorialTips[overlayIndex], 4);
                Bubble       panel2 = new Bubble(
                    engine.hud.tutorialTips[overlayIndex + 1], 5);
                engine.bubbleQueue.addElement(panel);
                engine.bubbleQueue.addElement(panel2);
            }
        }

        // Tells readMapData whether a record already placed the party, which decides whether posX
        // and posY are applied.
        return heroPlaced;
    }

    // -------------------------------------------------------------------------
    private void addItemLayer(Item item, int zOrder)
    {
        // Registers a moving sprite at the item's x and bottom edge with the item's priority, its
        // sprite and frame, and the given z-order.
        if (item.priority != 0)
            engine.actorManager.add(new MovingSprite(
                item.getX(),
                item.getBottom(),
                0, 0, 0, 0,
                item.priority, 3, zOrder,
                true, false,
                item.sprite, item.frame), false);
    }

    // -------------------------------------------------------------------------
    private static void sortByBottom(Sprite[] sprites)
    {
        // Exchange sort ascending by bottom edge, in place. Example: bottoms 30, 10, 20 become 10,
        // 30, 20 after i = 0 and 10, 20, 30 after i = 1.
        for (int i = 0; i < sprites.length; i++)
            for (int j = i + 1; j < sprites.length; j++)
            {
                Sprite a = sprites[i];
                Sprite b = sprites[j];
                if (a.getBottom() > b.getBottom())
                {
                    sprites[i] = b;
                    sprites[j] = a;
                }
            }
    }

    // -------------------------------------------------------------------------
    public final void addSprite(Sprite sprite, int layer)
    {
        // Layers 0, 1 and 2 select blocks, enemies and items; any other value leaves existing null
        // and fails on its length.
        Sprite[] existing = null;
        switch (layer)
        {
            case 0: existing = this.blocks;  break;
            case 1: existing = this.enemies; break;
            case 2: existing = this.items;   break;
        }

        // Builds a new array one longer holding the old entries and the new sprite.
        Vector newList = new Vector(existing.length + 1);
        for (int i = 0; i < existing.length; i++)
            newList.addElement(existing[i]);
        newList.addElement(sprite);

        Sprite[] updated = new Sprite[newList.size()];
        newList.copyInto(updated);

        switch (layer)
        {
            case 0: this.blocks = updated; break;
            case 1:
                this.enemies    = updated;
                // Enemies take part in the depth merge in paint, so drawOrder is resized and
                // marked for rebuild.
                this.drawOrder  = new Sprite[actors.count + this.enemies.length];
                this.orderDirty = true;
                break;
            case 2: this.items = updated; break;
        }

        // The stored array is sorted in place after assignment, so the layer ends ordered by
        // bottom edge, which the merge in paint relies on for enemies.
        sortByBottom(updated);
    }

    // -------------------------------------------------------------------------
    public final void removeSprite(Sprite sprite, int layer)
    {
        Sprite[] existing = null;
        switch (layer)
        {
            case 0:
                existing = this.blocks;
                break;
            case 1:
                existing = this.enemies;
                break;
            case 2:
                existing = this.items;
                break;
        }

        // Capacity is at least 1 so removing from a one-element array still builds a Vector.
        Vector filtered = new Vector(
            (existing.length - 1 > 0) ? existing.length - 1 : 1);
        for (int i = 0; i < existing.length; i++)
        {
            Sprite current = existing[i];
            // Every entry equal to the sprite is dropped, so duplicates go together; an absent
            // sprite leaves the array unchanged apart from the sort.
            if (!current.equals(sprite))
                filtered.addElement(current);
        }

        // The sprite is reset whether or not it was in the layer.
        sprite.reset();
        Sprite[] updated = new Sprite[filtered.size()];
        filtered.copyInto(updated);

        switch (layer)
        {
            case 0:
                this.blocks = updated;
                break;
            case 1:
                this.enemies    = updated;
                this.drawOrder  = new Sprite[actors.count + this.enemies.length];
                this.orderDirty = true;
                break;
            case 2:
                this.items = updated;
                break;
        }

        sortByBottom(updated);
    }

    // -------------------------------------------------------------------------
    // Draws tiles using modulo buffer + split rect approach.
    // Handles all four wrap cases: both fit, one wraps, both wrap.
    // -------------------------------------------------------------------------
    private void drawTiles(Graphics g)
    {
        // Start and end of the view within the ring buffer on each axis. Example: buffer 192 wide,
        // screen 176, camX 100 gives sx 100 and ex 276 % 192 = 84, so the view wraps on X.
        int bw = this.bufferWidth;
        int bh = this.bufferHeight;
        int sx = camX % bw;
        int sy = camY % bh;
        int ex = (camX + GameUtil.screenWidth)  % bw;
        int ey = (camY + GameUtil.screenHeight) % bh;

        // No wrap inside the buffer on this axis
        boolean xFits = (sx <= ex);
        boolean yFits = (sy <= ey);

        if (xFits && yFits)
        {
            // Everything fits in one block
            drawTileRegion(g, sx, sy,
                           GameUtil.screenWidth, GameUtil.screenHeight, 0, 0);
        }
        else if (yFits)
        {
            // Wraps on X only
            int w1 = bw - sx;
            drawTileRegion(g, sx, sy, w1, GameUtil.screenHeight, 0, 0);
            // Continuing the example: w1 = 92, buffer columns 100..191 fill screen 0..91 and
            // columns 0..83 fill screen 92..175, 176 pixels in all.
            drawTileRegion(g, 0, sy, ex, GameUtil.screenHeight, w1, 0);
        }
        else if (xFits)
        {
            // Wraps on Y only
            int h1 = bh - sy;
            drawTileRegion(g, sx, sy, GameUtil.screenWidth, h1, 0, 0);
            drawTileRegion(g, sx, 0, GameUtil.screenWidth,  ey, 0, h1);
        }
        else
        {
            // Wraps on both X and Y — draw all 4 corners
            int w1 = bw - sx;
            int h1 = bh - sy;
            // Four pieces: top-left from (sx, sy), top-right from (0, sy), bottom-left from (sx,
            // 0), bottom-right from (0, 0), each placed after the widths and heights of the pieces
            // before it.
            drawTileRegion(g, sx, sy, w1, h1, 0,  0);
            drawTileRegion(g, 0,  sy, ex, h1, w1, 0);
            drawTileRegion(g, sx, 0,  w1, ey, 0,  h1);
            drawTileRegion(g, 0,  0,  ex, ey, w1, h1);
        }
    }

    private final void drawTileRegion(Graphics g,
                                       int bufX, int bufY, int w, int h,
                                       int destX, int destY)
    {
        // Saves the clip, narrows it to the destination rectangle and draws the whole buffer
        // shifted so buffer point (bufX, bufY) lands on (destX, destY), then restores the clip.
        // Example: bufX 100 at destX 0 draws the buffer at x -100.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the caller's clip, so a piece never draws outside it.
        g.clipRect(destX, destY, w, h);
        if (this.buffer != null)
            g.drawImage(this.buffer, destX - bufX, destY - bufY, 0);
        g.setClip(cx, cy, cw, ch);
    }

    // -------------------------------------------------------------------------
    // Allocates and clears the tile buffer.
    // -------------------------------------------------------------------------
    private final void createBuffer()
    {
        // The buffer must hold every tile the view can touch: a whole-tile screen needs one extra
        // tile, otherwise round down and add two. Example with 16-pixel tiles: 176 gives 192, 180
        // gives 11*16 + 32 = 208.
        this.bufferWidth  = GameUtil.screenWidth + tileSize;
        this.bufferHeight = GameUtil.screenHeight + tileSize;
        if (GameUtil.screenWidth  % tileSize != 0)
            this.bufferWidth  = (GameUtil.screenWidth  / tileSize) * tileSize +
                                tileSize + tileSize;
        if (GameUtil.screenHeight % tileSize != 0)
            this.bufferHeight = (GameUtil.screenHeight / tileSize) * tileSize +
                                tileSize + tileSize;

        // Reuses an existing buffer and only clears it; clearCache nulls it when a new size may be
        // needed.
        if (this.buffer == null)
        {
            this.buffer         = Image.createImage(this.bufferWidth,
                                                     this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
        }

        // MIDP's setColor ignores the top byte, so this clears to black.
        this.bufferGraphics.setColor(0xFF000000);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);

        if (this.effect == null)
            this.effect = new Animation("/s09");
    }

    // -------------------------------------------------------------------------
    // Updates the visible tile region (cacheLeft, cacheTop,
    // cacheRight, cacheBottom) and draws it into the buffer.
    // -------------------------------------------------------------------------
    private final void updateVisible()
    {
        // Clamps the camera to the map before deriving the tile range.
        if (this.camX < 0) this.camX = 0;
        if (this.camY < 0) this.camY = 0;
        if (this.camX > this.widthPx  - GameUtil.screenWidth)
            this.camX = this.widthPx  - GameUtil.screenWidth;
        if (this.camY > this.heightPx - GameUtil.screenHeight)
            this.camY = this.heightPx - GameUtil.screenHeight;

        // Inclusive range of tiles the view touches. Example with 16-pixel tiles and a 176-pixel
        // screen: camX 100 gives columns 6 through 276 / 16 = 17.
        this.cacheLeft   = this.camX / tileSize;
        this.cacheTop    = this.camY / tileSize;
        this.cacheRight  = (this.camX + GameUtil.screenWidth)  / tileSize;
        this.cacheBottom = (this.camY + GameUtil.screenHeight) / tileSize;
        this.drawToBuffer(this.cacheLeft, this.cacheTop,
                          this.cacheRight, this.cacheBottom);
    }

    // -------------------------------------------------------------------------
    private final void drawToBuffer(int col0, int row0, int col1, int row1)
    {
        // Buffer size in tiles; map tile (col, row) goes to cell (col % bufCols, row % bufRows),
        // the same wrap drawTiles applies in pixels. Example: bufCols 12 puts column 13 at buffer
        // x 16.
        int bufCols = this.bufferWidth  / tileSize;
        int bufRows = this.bufferHeight / tileSize;

        for (int layer = 0; layer < this.layers; layer++)
            for (int row = row0; row <= row1 && row < this.rows; row++)
                for (int col = col0; col <= col1 && col < this.columns; col++)
                {
                    int bx = (col % bufCols) * tileSize;
                    int by = (row % bufRows) * tileSize;
                    if (this.tiles[layer][row][col] != null)
                        this.tiles[layer][row][col].draw(
                            this.bufferGraphics, bx, by);
                }
    }

    // -------------------------------------------------------------------------
    public final void paint(Graphics g, int mouseX, int mouseY,
                             boolean flipped)
    {
        // Fills the screen with the map's background colour before anything else.
        g.setColor(this.clearColor);
        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.translate(0, 0);

        // Once started is set, only friends, heroes and actors are drawn; tiles, blocks, enemies,
        // items and effects are skipped.
        if (this.started)
        {
            if (engine.friends != null)
                for (int i = 0; i < engine.friends.length; i++)
                    if (engine.friends[i].visible)
                        engine.friends[i].draw(g, this.camX, this.camY);

            if (engine.heroUnits != null)
                for (int i = 0; i < engine.heroUnits.length; i++)
                    if (engine.heroUnits[i].visible)
                        engine.heroUnits[i].draw(g, this.camX, this.camY);

            // Actors are culled with onScreen, which treats y as their bottom edge.
            for (Actor a = this.actors.head; a != null; a = a.next)
                if (onScreen(a.x, a.y, a.width, a.height))
                    a.draw(g, this.camX, this.camY);

            g.translate(0, 0);
            return;
        }

        // Animations flagged for the back pass go under the tiles.
        drawAnimations(g, true);

        // Clamp the camera and draw only newly exposed tiles into the buffer
        if (this.cameraDirty)
        {
            // camX and camY are public, so they are clamped again before use.
            if (this.camX < 0) this.camX = 0;
            if (this.camY < 0) this.camY = 0;
            if (this.camX > this.widthPx  - GameUtil.screenWidth)
                this.camX = this.widthPx  - GameUtil.screenWidth;
            if (this.camY > this.heightPx - GameUtil.screenHeight)
                this.camY = this.heightPx - GameUtil.screenHeight;

            // Inclusive tile range for the clamped camera.
            int newLeft   = this.camX / tileSize;
            int newTop    = this.camY / tileSize;
            int newRight  = (this.camX + GameUtil.screenWidth)  / tileSize;
            int newBottom = (this.camY + GameUtil.screenHeight) / tileSize;

            // Draws only the columns that entered the view; rows use the new top and bottom so the
            // corner strip is drawn as well. Example: right edge 17 to 18 draws just column 18.
            if (newLeft != this.cacheLeft || newRight != this.cacheRight)
            {
                if (newRight > this.cacheRight)
                    drawToBuffer(this.cacheRight + 1, newTop, newRight, newBottom);
                else if (newLeft < this.cacheLeft)
                    drawToBuffer(newLeft, newTop, this.cacheLeft - 1, newBottom);
                this.cacheLeft  = newLeft;
                this.cacheRight = newRight;
            }
            // Same for rows, spanning the new left and right columns.
            if (newTop != this.cacheTop || newBottom != this.cacheBottom)
            {
                if (newBottom > this.cacheBottom)
                    drawToBuffer(newLeft, this.cacheBottom + 1, newRight, newBottom);
                else if (newTop < this.cacheTop)
                    drawToBuffer(newLeft, newTop, newRight, this.cacheTop - 1);
                this.cacheTop    = newTop;
                this.cacheBottom = newBottom;
            }

            // The buffer is now current for the view, so the copy can be made.
            drawTiles(g);
            cameraDirty = false;
        }
        else
        {
            drawTiles(g);
        }

        // Friends and heroes are drawn before blocks and are not part of the depth merge.
        if (engine.friends != null)
            for (int i = 0; i < engine.friends.length; i++)
                if (engine.friends[i].visible)
                    engine.friends[i].draw(g, this.camX, this.camY);

        if (engine.heroUnits != null)
            for (int i = 0; i < engine.heroUnits.length; i++)
                if (engine.heroUnits[i].visible)
                    engine.heroUnits[i].draw(g, this.camX, this.camY);

        drawSprites(this.blocks,  g, this.camX, this.camY);
        drawSprites(this.friends, g, this.camX, this.camY);

        // Draw actors + enemies interleaved by Y
        RoleList  actorList    = this.actors;
        Sprite[]  enemyList    = this.enemies;
        int       offsetX      = this.camX;
        int       offsetY      = this.camY;
        // Always true here, so the merge path is the one taken.
        boolean   depthSort    = true;

        // Rebuilds the depth order while drawing: sort the actor list by bottom edge, then merge
        // it with the enemy array, which addSprite and removeSprite keep sorted.
        if (this.orderDirty)
        {
            // Resized when actors or enemies were added or removed since drawOrder was sized.
            if (this.drawOrder.length != this.actors.count + enemyList.length)
                this.drawOrder = new Sprite[this.actors.count + enemyList.length];

            // Selection sort of the actor list by bottom edge
            if (actorList.head != null)
            {
                // Selection sort on the singly linked list by relinking nodes. Example: A(30),
                // B(10), C(20) becomes B, A, C after the first pass and B, C, A after the second.
                Actor actor      = actorList.head;
                Actor lastPlaced = null;
                Actor prevMin    = null;
                Actor minSoFar   = null;
                // Stops when one node remains; an empty or single-node list is left as it is.
                while (actor.next != null)
                {
                    minSoFar = actor;
                    Actor node = actor;
                    while (node.next != null)
                    {
                        // Strict comparison, so actors with equal bottoms keep their order
                        // relative to the current front.
                        if (minSoFar.getBottom() > node.next.getBottom())
                        {
                            prevMin  = node;
                            minSoFar = node.next;
                        }
                        node = node.next;
                    }
                    if (actor != minSoFar)
                    {
                        // The minimum takes the current node's place, either as the new head or
                        // after the last placed node.
                        if (actor == actorList.head)
                            actorList.head = minSoFar;
                        else
                            lastPlaced.next = minSoFar;

                        Actor afterMin = minSoFar.next;
                        // When the minimum directly follows the current node the two just swap;
                        // otherwise each takes the other's place and both predecessors are
                        // relinked.
                        if (actor.next == minSoFar)
                        {
                            minSoFar.next = actor;
                            actor.next    = afterMin;
                        }
                        else
                        {
                            minSoFar.next = actor.next;
                            prevMin.next  = actor;
                            actor.next    = afterMin;
                        }
                    }
                    // The minimum now occupies this position, so the next pass starts right after
                    // it.
                    lastPlaced = minSoFar;
                    actor      = minSoFar.next;
                }
            }

            // Merge by bottom edge: before each enemy, actors with a lower bottom are emitted and
            // i-- retries the same enemy. Example: actors 10 and 40 with enemies 20 and 30 emit
            // 10, 20, 30, 40; on a tie the enemy goes first.
            this.orderDirty     = false;
            this.drawOrderCount = 0;
            Actor nextActor = actorList.head;
            if (enemyList != null && enemyList.length != 0)
            {
                for (int i = 0; i < enemyList.length; i++)
                {
                    Sprite enemy = enemyList[i];
                    if (depthSort)
                    {
                        if (nextActor != null)
                        {
                            int actorGroundY = nextActor.getBottom();
                            if (enemy.getBottom() > actorGroundY)
                            {
                                this.drawOrder[this.drawOrderCount++] = nextActor;
                                // Actors are culled with onScreen and enemies with overlapsScreen.
                                if (onScreen(nextActor.x, nextActor.y,
                                             nextActor.width, nextActor.height))
                                    nextActor.draw(g, offsetX, offsetY);
                                nextActor = nextActor.next;
                                i--;
                            }
                            else
                            {
                                this.drawOrder[this.drawOrderCount++] = enemy;
                                if (overlapsScreen(enemy.x, enemy.y,
                                                   enemy.width, enemy.height))
                                    enemy.draw(g, offsetX, offsetY);
                            }
                        }
                        else
                        {
                            this.drawOrder[this.drawOrderCount++] = enemy;
                            if (overlapsScreen(enemy.x, enemy.y,
                                               enemy.width, enemy.height))
                                enemy.draw(g, offsetX, offsetY);
                        }
                    }
                    else
                    {
                        this.drawOrder[this.drawOrderCount++] = enemy;
                        if (overlapsScreen(enemy.x, enemy.y,
                                           enemy.width, enemy.height))
                            enemy.draw(g, offsetX, offsetY);
                    }
                }

                // Actors below every enemy are emitted after the last enemy.
                if (depthSort && nextActor != null)
                {
                    this.drawOrder[this.drawOrderCount++] = nextActor;
                    if (onScreen(nextActor.x, nextActor.y,
                                 nextActor.width, nextActor.height))
                        nextActor.draw(g, offsetX, offsetY);
                    while (nextActor.next != null)
                    {
                        nextActor = nextActor.next;
                        this.drawOrder[this.drawOrderCount++] = nextActor;
                        if (onScreen(nextActor.x, nextActor.y,
                                     nextActor.width, nextActor.height))
                            nextActor.draw(g, offsetX, offsetY);
                    }
                }
            }
            else if (depthSort && this.drawOrder.length != 0)
            {
                this.drawOrder[this.drawOrderCount++] = nextActor;
                if (onScreen(nextActor.x, nextActor.y,
                             nextActor.width, nextActor.height))
                    nextActor.draw(g, offsetX, offsetY);
                while (nextActor.next != null)
                {
                    nextActor = nextActor.next;
                    this.drawOrder[this.drawOrderCount++] = nextActor;
                    if (onScreen(nextActor.x, nextActor.y,
                                 nextActor.width, nextActor.height))
                        nextActor.draw(g, offsetX, offsetY);
                }
            }
        }
        else
        {
            // Replays the last order without re-sorting, so positions changed since then do not
            // change layering until orderDirty is set.
            for (int i = 0; i < this.drawOrderCount; i++)
            {
                Sprite entry = this.drawOrder[i];
                // The entry's type picks which visibility test applies.
                if (entry instanceof Actor)
                {
                    if (onScreen(entry.x, entry.y, entry.width, entry.height))
                        entry.draw(g, offsetX, offsetY);
                }
                else
                {
                    if (overlapsScreen(entry.x, entry.y,
                                       entry.width, entry.height))
                        entry.draw(g, offsetX, offsetY);
                }
            }
        }

        // Items are drawn after actors and enemies, uncued, in array order.
        drawSprites(this.items, g, offsetX, offsetY);

        if (this.effect != null)
        {
            this.effect.play(0, -1);
            this.effect.draw(g, LayoutConstants.effectX, LayoutConstants.effectY);
        }

        // Effects are updated and drawn; finished ones are removed only while more than two
        // remain, so the last two stay in the list, and i-- keeps the loop on the element that
        // shifted into place.
        for (int i = 0; i < engine.tasks.size(); i++)
        {
            AttackEffect effect = (AttackEffect) engine.tasks.elementAt(i);
            effect.update();
            effect.draw(g);
            if (effect.isFinished() && engine.tasks.size() > 2)
            {
                effect.releaseAnimation();
                engine.tasks.removeElement(effect);
                i--;
            }
        }

        // Dead scores are removed after their final render; i-- keeps the index on the shifted
        // element.
        for (int i = 0; i < engine.floatingTexts.size(); i++)
        {
            FloatingScore score = (FloatingScore)
                engine.floatingTexts.elementAt(i);
            score.update();
            score.render(g);
            if (!score.isAlive())
            {
                engine.floatingTexts.removeElementAt(i);
                i--;
            }
        }

        // While flashes are pending the game background is painted over the scene and on-screen
        // actors are drawn again above it.
        if (GameScreen.pendingFlashes > 0)
        {
            engine.game.paintBackground(g);
            for (Actor a = this.actors.head; a != null; a = a.next)
                if (onScreen(a.x, a.y, a.width, a.height))
                    a.draw(g, this.camX, this.camY);
        }

        // Animations not flagged for the back pass go on top of everything.
        drawAnimations(g, false);
        g.translate(0, 0);
    }

    // -------------------------------------------------------------------------
    private void drawAnimations(Graphics g, boolean behind)
    {
        // Only entries matching the pass are handled; each is drawn relative to its owner's camera
        // and then stepped.
        for (int i = 0; i < this.animations.length; i++)
        {
            if (this.animations[i].enabled != behind)
                continue;

            Cell anim = this.animations[i];
            // Example: an entry at x 300 with camX 250 draws at screen x 50.
            int drawX = anim.row - anim.owner.camX;
            int drawY = anim.col - anim.owner.camY;
            // Culled when the icon lies fully outside the screen; edges are inclusive.
            if (drawX + anim.icon.getWidth()  >= 0 &&
                drawX <= GameUtil.screenWidth &&
                drawY + anim.icon.getHeight() >= 0 &&
                drawY <= GameUtil.screenHeight)
            {
                // Anchor 20 is MIDP's TOP | LEFT.
                g.drawImage(anim.icon, drawX, drawY, 20);
            }

            // Two frame counters: every width frames x moves right by one pixel, and every height
            // frames y moves down by one. Example: width 3 moves one pixel every third frame; a
            // zero interval stops movement on that axis.
            anim.sortKey++;
            anim.cost++;
            if (anim.width  != 0 && anim.sortKey == anim.width)
            {
                anim.sortKey = 0; anim.row++;
            }
            if (anim.height != 0 && anim.cost     == anim.height)
            {
                anim.cost = 0;   anim.col++;
            }
            // Wraps around the map: an icon wholly left of 0 re-enters at the right edge and one
            // past the right edge restarts at 0; y wraps the same way.
            if (anim.row + anim.icon.getWidth() < 0)
                anim.row = anim.owner.widthPx;
            else if (anim.row > anim.owner.widthPx)
                anim.row = 0;
            if (anim.col + anim.icon.getHeight() < 0)
                anim.col = anim.owner.heightPx;
            else if (anim.col > anim.owner.heightPx)
                anim.col = 0;
        }
    }

    // -------------------------------------------------------------------------
    private static void drawSprites(Sprite[] sprites, Graphics g,
                                     int offsetX, int offsetY)
    {
        // Draws every sprite in order with no culling; each sprite handles its own camera offset.
        for (int k = 0; k < sprites.length; k++)
            sprites[k].draw(g, offsetX, offsetY);
    }

    private boolean onScreen(int x, int y, int width, int height)
    {
        // Treats y as the bottom edge with the box extending height upward. Example: camY 100, y
        // 120, height 40 covers 80..120 and is drawn.
        if (x + width >= this.camX &&
            x <= this.camX + GameUtil.screenWidth &&
            y >= this.camY &&
            y - height <= this.camY + GameUtil.screenHeight)
            return true;
        return false;
    }

    private boolean overlapsScreen(int x, int y, int width, int height)
    {
        // Treats y as the top edge with the box extending height downward; all edges inclusive.
        if (x + width >= this.camX &&
            x <= this.camX + GameUtil.screenWidth &&
            y + height >= this.camY &&
            y <= this.camY + GameUtil.screenHeight)
            return true;
        return false;
    }

    // -------------------------------------------------------------------------
    public final boolean canStandAt(Actor actor, int tileX, int tileY)
    {
        // An actor may always stay on its own cell, even one marked impassable.
        if (actor != null && actor.cellX == tileX && actor.cellY == tileY)
            return true;
        if (tileX < 0 || tileY < 0 ||
            tileX >= this.passable[0].length ||
            tileY >= this.passable.length)
            return false;

        // A solid actor blocks the tile containing its pixel position. Example with 16-pixel
        // tiles: x 40 and y 20 block tile (2, 1); the asking actor never blocks itself.
        for (Actor a = this.actors.head; a != null; a = a.next)
            if (a.isSolid() && !a.equals(actor) &&
                a.x / tileSize == tileX && a.y / tileSize == tileY)
                return false;

        // With no blocking actor, the stored flag decides.
        return this.passable[tileY][tileX];
    }

    // -------------------------------------------------------------------------
    public final boolean isPassable(int tileX, int tileY)
    {
        // Cells outside the grid are impassable; passable[0].length is the column count.
        if (tileX < 0 || tileY < 0 ||
            tileX >= this.passable[0].length ||
            tileY >= this.passable.length)
            return false;
        return this.passable[tileY][tileX];
    }

    /**
     * Both static getters return the shared tileSize, which the last map read set.
     */
    public static int getTileSize()
    {
        return tileSize;
    }

    public static int tileSize()
    {
        return tileSize;
    }

    public final int getRows()
    {
        return this.rows;
    }

    public final int getColumns()
    {
        return this.columns;
    }

    /**
     * Runs only once per cameraPending. It centres on the GameUtil.cameraActorId actor, clamped so
     * the view stays inside the map, with 0 as the lower bound. Example: hero.x 50 on a 176-wide
     * screen gives 50 - 88 < 0, so camX is 0.
     */
    public final void centerCamera()
    {
        if (!this.cameraPending)
            return;

        // findRole locates the camera actor by the id GameUtil.cameraActorId holds.
        Actor hero     = this.actors.findRole(GameUtil.cameraActorId);
        int   centerX  = (hero.x - (GameUtil.screenWidth  >> 1) > 0)
                         ? hero.x - (GameUtil.screenWidth  >> 1) : 0;
        int   centerY  = (hero.y - (GameUtil.screenHeight >> 1) > 0)
                         ? hero.y - (GameUtil.screenHeight >> 1) : 0;
        // The upper clamp keeps the view's right and bottom edges inside the map.
        int   clampedX = (centerX < this.widthPx  - GameUtil.screenWidth)
                         ? centerX : this.widthPx  - GameUtil.screenWidth;
        int   clampedY = (centerY < this.heightPx - GameUtil.screenHeight)
                         ? centerY : this.heightPx - GameUtil.screenHeight;

        // A map smaller than the screen makes the upper bound negative, so this final step pins it
        // to 0. Example: widthPx 160 with a 176-wide screen gives -16, and camX becomes 0.
        this.camX          = (clampedX > 0) ? clampedX : 0;
        this.camY          = (clampedY > 0) ? clampedY : 0;
        // paint will clamp again and draw the tiles newly exposed at this position.
        this.cameraDirty   = true;
        this.cameraPending = false;
    }

    // -------------------------------------------------------------------------
    public final void setTextBoxes(String msgA, Rect rectA,
                                    int markerXA, int markerYA,
                                    String msgB, Rect rectB,
                                    int markerXB, int markerYB)
    {
        this.textBoxes[0] = new TextBox(msgA, rectA, 100, 100);
        // Slot 1 holds the target map name and entry position that advanceText uses when it is
        // hit.
        this.textBoxes[1] = new TextBox(msgB, rectB, markerXB, markerYB);
    }

    // -------------------------------------------------------------------------
    public final void advanceText(int posX, int posY)
    {
        // Does nothing unless text is enabled and slot 1 has a box.
        if (this.textBoxes == null || this.textBoxes[1] == null ||
            !showText)
            return;

        TextBox textBox = this.textBoxes[1];
        Rect    rect = textBox.rect;
        int     rw   = rect.width;
        int     rh   = rect.height;
        boolean hit;

        // Overflow-safe test whether the 1x1 area at (posX, posY) lies inside rect
        if ((rw | rh | 1 | 1) < 0)
            hit = false;
        else
        {
            int rx = rect.x;
            int ry = rect.y;
            if (posX < rx || posY < ry)
                hit = false;
            else
            {
                // Right and bottom edges of the rectangle and of the one-pixel probe; the
                // ternaries also cover sums that overflow.
                int rx2 = rw + rx;
                int px2 = posX + 1;
                int ry2 = rh + ry;
                int py2 = posY + 1;
                // Without overflow this misses when posX + 1 > rx + rw. Example: x 10, width 20
                // gives a hit for posX 29 and a miss for posX 30, so x 10..29 counts.
                if (px2 <= posX ? (rx2 >= rx || px2 > rx2)
                                : (rx2 >= rx && px2 > rx2))
                    hit = false;
                else if (py2 <= posY ? (ry2 >= ry || py2 > ry2)
                                     : (ry2 >= ry && py2 > ry2))
                    hit = false;
                else
                    hit = true;
            }
        }

        // A hit before the last stage advances the stage and loads the map named by the box text
        // at the box's stored position; on the last stage nothing happens.
        if (hit && GameScene.stageIndex < GameScene.stageOrder.length - 1)
        {
            GameScene.stageIndex++;
            ScreenEffects.loadStageMap(engine.game, textBox.text, textBox.x, textBox.y);
        }
    }

    // -------------------------------------------------------------------------
    public final void requestRedraw()
    {
        // Forces paint to re-sort actors and rebuild drawOrder next frame, needed after actors or
        // enemies move relative to each other.
        this.orderDirty = true;
    }
}
