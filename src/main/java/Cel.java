// One frame of a sprite, as MapLoader reads it from a sprite file
public final class Cel
{
  public byte flags;
  public boolean hasPlatforms;
  public boolean hasHitBoxes;
  public boolean hasAttacks;
  public boolean hasAttributes;
  public byte offsetX;
  public byte offsetY;
  public byte imageIndex;
  public byte pivotX;
  public byte pivotY;
  public byte width;
  public byte height;
  public byte hitCount;
  /**
   * The X, Y, W and H arrays run in parallel: index k of each describes the same box, for k below
   * the matching count.
   */
  public short[] hitX;
  public short[] hitY;
  public short[] hitW;
  public short[] hitH;
  public byte attackCount;
  public short[] attackX;
  public short[] attackY;
  public short[] attackW;
  public short[] attackH;
  public byte platformCount;
  public short[] platformX;
  public short[] platformY;
  public byte[] platformImage;
  public byte attrCount;
  // the point a hero's line leaves from: x, y
  public byte[] anchor;

  /**
   * Only the flags are set here; the counts and box arrays are filled in afterwards.
   */
  public Cel(byte flags)
  {
    this.flags = flags;
  }
}
