package unnamed;

/**
 * One row of a ranking list.
 */
public final class RankEntry {
    public int rank;
    public String name;
    public int score;
}
