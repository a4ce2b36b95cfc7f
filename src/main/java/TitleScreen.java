// Sine and cosine in pixels for the jump and swing arcs, angle in degrees in steps of 15
public final class TitleScreen
{
  private static final byte[] sineTable =
  { 0, 12, 24, 34, 42, 46, 48, 46, 42, 34, 24, 12, 0, -12, -24, -34, -42, -46, -48, -46, -42, -34, -24, -12 };

  final int sin(int angle)
  {
    // Wraps negative angles first, and angles between steps round down: -30 gives 330, index 22,
    // value -24.
    return sineTable[(angle % 360 + 360) % 360 / 15];
  }

  final int cos(int angle)
  {
    return sin(angle + 90);
  }
}
