package unnamed;

/** An equipment row; side and group (1 or 2) pick the page and column it is listed in. */
public final class GearEntry {

    public byte side;

    public byte group;
}
