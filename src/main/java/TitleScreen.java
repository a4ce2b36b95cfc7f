// Sine and cosine in pixels for the jump and swing arcs, angle in degrees in steps of 15
public final class TitleScreen
{
  private static final byte[] sine =
  { 0, 12, 24, 34, 42, 46, 48, 46, 42, 34, 24, 12, 0, -12, -24, -34, -42, -46, -48, -46, -42, -34, -24, -12 };

  final int groundState(int angle)
  {
    return sine[(angle % 360 + 360) % 360 / 15];
  }

  final int initEnergy(int angle)
  {
    return groundState(angle + 90);
  }
}
