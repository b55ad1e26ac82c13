package unnamed;

/** Declared by GameScreen fields only; no member of it is used. */
public final class Widget {
}
