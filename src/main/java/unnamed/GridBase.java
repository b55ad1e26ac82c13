package unnamed;

/** Superclass of TileGrid; it declares nothing that TileGrid uses. */
public class GridBase {
}
