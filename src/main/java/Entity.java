// A hero (Spider-Man or Venom): what both keep beside Actor, and their line (web or tentacle)
public abstract class Entity extends Actor
{
  public byte command;
  public byte comboCounter;
  public byte chainTimer;
  public int stamina;
  public boolean actionHeld;
  public int jumpAngle;
  public int goalX;
  public int goalY;
  public int homeX;
  public int homeY;
  public int curX;
  public int curY;
  public boolean lineExtending;
  public boolean lineStriking;
  public boolean lineActive;

  abstract void startAction(byte action);

  abstract void moveTowardTarget();

  void tick()
  {
    // Runs first, so the line checks below see the state the actor tick leaves.
    super.tick();
    // a stunned hero's line neither strikes nor moves on
    if (stunned)
      lineStriking = lineExtending = false;
    // While the line is active, the current animation is fed back as the action each tick.
    if (lineActive)
      startAction(animation);
    if (lineExtending)
      moveTowardTarget();
  }

  // the attack effect centred on the end of the extending line
  void drawOverlay()
  {
    if (lineExtending)
      renderer.drawImageOffset(renderer.attackEffectImage, goalX - (renderer.attackEffectImage.getWidth() >> 1),
                                goalY - (renderer.attackEffectImage.getHeight() >> 1));
  }
}
