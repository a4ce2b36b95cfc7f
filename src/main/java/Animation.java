// One stage's spawn list, as MapLoader.loadMapEntries fills it
public final class Animation
{
  public byte typeCount;
  public byte[] entryTypes;
  public int filled;
  // the kind of actor to spawn
  public byte[] actorKinds;
  public int[] xPos;
  public int[] yPos;
  public byte[] entityTypes;

  /**
   * Holds one entry type; each array has room for size spawns, and filled counts how many are in
   * use.
   */
  public Animation(byte entryType, int size)
  {
    typeCount = 1;
    entryTypes = new byte[] { entryType };
    actorKinds = new byte[size];
    xPos = new int[size];
    yPos = new int[size];
    entityTypes = new byte[size];
  }
}
