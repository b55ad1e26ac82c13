/*
 * Per-key record of its code, repeat delay in milliseconds and last press time.
 */
package unnamed;

final class KeyTiming
{

    public KeyTiming(int i, long l)
    {
        keyCode = i;
        delayMillis = l;
    }

    public int keyCode;
    public long delayMillis;
    public long lastPressed;
}
