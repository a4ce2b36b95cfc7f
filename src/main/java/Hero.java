/*
 * Drives one hero actor as a state machine over animation numbers 0 to 13, on top of Actor. On
 * each tick prepareFrame applies a death switch or the queued animation and decides from
 * frameTimer whether to step the frame. think queues animations from a target check and from the
 * actions table at random intervals, and canStep and resolveTile queue transitions from the codes
 * passed to them. onAnimationEnd chooses what follows a finished cycle, and animations 8 to 13
 * reuse the frame sets of 0, 3, 4 and 7 through remapAnimation.
 */
import javax.microedition.lcdui.Image;

public final class Hero extends Actor
{
  short[] cornerTable = new short[] { 15076, 15073, 2529, 2520, 11974, 11977, 3529, 3538, 177, 2520, 2520, 57, 3538, 3538 };
  byte state;
  /**
   * Counts down by one per prepareFrame; setState(1) is refused until it reaches 0.
   */
  byte cooldown;
  boolean jumping;
  
  /**
   * Shares the canvas's level, trig object and heroActions table rather than holding its own.
   */
  public Hero(GameCanvas objGameCanvas)
  {
    this.renderer = objGameCanvas;
    this.tileMap = this.renderer.level;
    this.trig = this.renderer.trig;
    this.actions = this.renderer.heroActions;
    this.renderer.mapLoader.loadActionTable(this, 2);
  }
  
  final void initialize(byte kind, Cel[][] cels, byte[] modes, Image[] images, Image[] overlays, byte teamId, int energy, byte initAction, int x, int y, byte anim, byte level, short[] cornerTable)
  {
    setState((byte)0);
    this.jumping = false;
    super.initialize(kind, cels, modes, images, overlays, teamId, energy, initAction, x, y, anim, level, cornerTable);
  }
  
  final void gainEnergy(int energyDelta)
  {
    this.energy += energyDelta;
  }
  
  /**
   * 0 returns to the initial action and clears jumping; 1 is ignored while cooldown is above 0;
   * any other value is stored as it is.
   */
  final void setState(byte byState)
  {
    if (byState == 0)
    {
      changeAnimation(initialAction);
      this.jumping = false;
      this.state = 0;
    }
    else if (byState == 1)
    {
      if (this.cooldown == 0)
      {
        this.state = (byte)1;
      }
    }
    else
    {
      this.state = byState;
    }
  }
  
  final void think()
  {
    // With a target, queues 1 or 5 at even odds: when the target lies left of centerX and the
    // animation is 4 or 5, or when it lies right (or level) and the animation is 0 or 1.
    if (this.hasTarget)
    {
      if (this.centerX > this.targetX)
      {
        if ((this.animation == 4) || (this.animation == 5))
        {
          if (Math.abs(this.random.nextInt()) % 10 < 5) {
            queueAnimation((byte)1);
          } else {
            queueAnimation((byte)5);
          }
        }
      }
      else if ((this.animation == 0) || (this.animation == 1))
      {
        if (Math.abs(this.random.nextInt()) % 10 < 5) {
          queueAnimation((byte)5);
        } else {
          queueAnimation((byte)1);
        }
      }
    }
    // phase counts calls until the next random pick; a new value is 0 to 9 raised to at least 5,
    // so picks come every 6 to 10 calls.
    if (this.phase > 0)
    {
      this.phase -= 1;
      return;
    }
    this.phase = ((byte)(Math.abs(this.random.nextInt() % 10)));
    // Math.abs of a remainder mod 10 is 0 to 9, a column of the current animation's actions row,
    // where -1 means do nothing.
    byte byLookDir = (byte)(Math.abs(this.random.nextInt() % 10));
    if (this.phase < 5) {
      this.phase = 5;
    }
    byte byAction;
    if ((byAction = this.actions[this.animation][byLookDir]) != -1) {
      queueAnimation(byAction);
    }
  }
  
  final void prepareFrame()
  {
    
    // With zero energy the hero switches once to death animation 3 or 7, chosen by the draw mode
    // of its current frame set; otherwise a queued animation takes effect.
    if (this.energy == 0)
    {
      if ((this.animation != 3) && (this.animation != 7)) {
        if (this.drawModes[remapAnimation(this.animation)] == 2) {
          changeAnimation((byte)3);
        } else {
          changeAnimation((byte)7);
        }
      }
    }
    else if (this.nextAnimation != -1) {
      changeAnimation(this.nextAnimation);
    }
    if (this.cooldown > 0) {
      this.cooldown = ((byte)(this.cooldown - 1));
    }
    // changeAnimation sets frameTimer to -1, so the first tick of a new animation sees 0 and steps
    // at once.
    this.frameTimer += 1;
    boolean advance = true;
    switch (this.animation)
    {
    case 0: 
    case 4: 
      advance = this.frameTimer % 2 == 0;
      break;
    case 2: 
    case 6: 
      advance = this.frameTimer % 2 == 0;
      break;
    case 3: 
    case 7: 
      // Death steps every second tick until its last frame and then holds; from tick 20 it steps
      // every tick, and after tick 20 the actor is marked not initialized.
      advance = (this.frameTimer >= 20) || ((this.frameTimer % 2 == 0) && (this.frameIndex + 1 < this.frames[remapAnimation(this.animation)].length));
      if (this.frameTimer > 20) {
        this.initialized = false;
      }
      break;
    case 8: 
    case 11: 
      // Falling moves 15 pixels down per tick and steps every tick.
      this.posY += 15;
      break;
    case 9: 
      // Holds its frame and returns to 0 after 16 ticks, as case 12 does to 4.
      if (this.frameTimer > 16) {
        queueAnimation((byte)0);
      }
      advance = false;
      break;
    case 10: 
    case 13: 
      // Plays through once at every second tick and returns to 0 or 4 after 20 ticks.
      if (this.frameTimer > 20)
      {
        if (this.animation == 10) {
          queueAnimation((byte)0);
        } else {
          queueAnimation((byte)4);
        }
      }
      advance = (this.frameTimer % 2 == 0) && (this.frameIndex + 1 < this.frames[remapAnimation(this.animation)].length);
      break;
    case 12: 
      if (this.frameTimer > 16) {
        queueAnimation((byte)4);
      }
      advance = false;
    }
    // frameIndex -1 forces the first frame even when the timing says to wait.
    if (advance || (this.frameIndex == -1)) {
      advanceFrame();
    }
  }
  
  /**
   * Returns true only when an event queued a new animation. In 0 or 1, event 3 or 6 turns to 4 and
   * pins posX at tileCode minus the width of 4's first frame minus 2, while 7 starts 8. In 4 or 5,
   * event 3 or 7 turns to 0 and pins posX 18 past tileCode, while 6 starts 11. In 3 or 7, event 3
   * only sets lockY 10 below posY.
   */
  final boolean canStep(int eventFlags, int tileCode, int movedAxis)
  {
    int nextAnimation = -1;
    switch (this.animation)
    {
    case 0: 
    case 1: 
      if ((eventFlags == 3) || (eventFlags == 6))
      {
        nextAnimation = 4;
        this.lockX = (tileCode - this.frames[remapAnimation((byte)4)][0].width - 2);
        this.posX = this.lockX;
      }
      else if (eventFlags == 7)
      {
        nextAnimation = 8;
      }
      break;
    case 4: 
    case 5: 
      if ((eventFlags == 3) || (eventFlags == 7))
      {
        nextAnimation = 0;
        this.lockX = (tileCode + 16 + 2);
        this.posX = this.lockX;
      }
      else if (eventFlags == 6)
      {
        nextAnimation = 11;
      }
      break;
    case 3: 
    case 7: 
      if (eventFlags == 3) {
        this.lockY = (this.posY + 10);
      }
      break;
    }
    if (nextAnimation != -1)
    {
      queueAnimation((byte)nextAnimation);
      return true;
    }
    return false;
  }
  
  /**
   * Queues the transition that matches the tile code, then always calls snapToSide with the same
   * arguments.
   */
  final void resolveTile(int tileCode, int moveX, int oldPosX)
  {
    int nextAnimation = -1;
    switch (this.animation)
    {
    case 1: 
      if (tileCode == 2) {
        nextAnimation = 5;
      }
      break;
    case 5: 
      if (tileCode == 0) {
        nextAnimation = 1;
      }
      break;
    case 8: 
      if (tileCode == 3) {
        nextAnimation = 0;
      }
      break;
    case 9: 
      if (tileCode == 2) {
        nextAnimation = 0;
      }
      break;
    case 11: 
      if (tileCode == 3) {
        nextAnimation = 4;
      }
      break;
    case 12: 
      if (tileCode == 0) {
        nextAnimation = 4;
      }
      break;
    }
    if (nextAnimation != -1) {
      queueAnimation((byte)nextAnimation);
    }
    snapToSide(tileCode, moveX, oldPosX);
  }
  
  /**
   * 8 and 9 use frame set 0, 10 uses 3, 11 and 12 use 4, 13 uses 7; 0 to 7 pass through.
   */
  final byte remapAnimation(byte byFrameIndex)
  {
    switch (byFrameIndex)
    {
    case 8: 
    case 9: 
      byFrameIndex = 0;
      break;
    case 10: 
      byFrameIndex = 3;
      break;
    case 11: 
    case 12: 
      byFrameIndex = 4;
      break;
    case 13: 
      byFrameIndex = 7;
    }
    return byFrameIndex;
  }
  
  /**
   * Unlike the restart in onAnimationEnd, this resets frameTimer to -1.
   */
  final void changeAnimation(byte byIndex)
  {
    alignToFrame(byIndex);
    setAnimation(byIndex);
    this.frameTimer = -1;
  }
  
  /**
   * 1 and 5 shift posX by +5 and -5, 2 and 6 return to 0 and 4, and others restart. A queued
   * animation still overrides nextAnim, and the position shift applies either way.
   */
  final void onAnimationEnd()
  {
    byte nextAnim = this.animation;
    switch (this.animation)
    {
    case 1: 
      this.posX += 5;
      break;
    case 2: 
      nextAnim = 0;
      break;
    case 5: 
      this.posX -= 5;
      break;
    case 6: 
      nextAnim = 4;
    }
    if (this.nextAnimation != -1)
    {
      changeAnimation(this.nextAnimation);
      return;
    }
    alignToFrame(nextAnim);
    setAnimation(nextAnim);
  }
  
  /**
   * Uses the target's centre, for example x 100 and width 10 give 105, and records it only for the
   * same team within 64 pixels across and less than the current frame's height up or down.
   */
  final void noticeTarget(int targetTeam, byte kind, int x, int y, byte width, byte height)
  {
    int targetX = x + (width >> 1);
    int targetY = y + (height >> 1);
    if ((this.team == targetTeam) && (Math.abs(targetX - this.centerX) < 64) && (Math.abs(targetY - this.centerY) < this.currentFrame.height))
    {
      this.hasTarget = true;
      this.targetKind = kind;
      this.targetX = targetX;
      this.targetY = targetY;
    }
  }
  
  /**
   * Once stunned, stunTimer counts calls, and nothing is painted from the fourth call on.
   */
  final void paintSprite()
  {
    if (this.stunned)
    {
      this.stunTimer += 1;
      if (this.stunTimer > 3) {
        return;
      }
    }
    switch (this.animation)
    {
    case 2: 
      super.paintSprite();
      // The attack effect appears on frame 0 only, 7 pixels left of and 15 above the centre;
      // animation 6 draws it with mode 2.
      if (this.frameIndex == 0) {
        this.renderer.drawImageOffset(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15);
      }
      break;
    case 6: 
      super.paintSprite();
      if (this.frameIndex == 0) {
        this.renderer.drawImageWithMode(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15, 2);
      }
      break;
    case 3: 
    case 7: 
      // blinks after the first frames
      if ((this.frameTimer < 5) || (this.frameTimer % 3 < 2)) {
        super.paintSprite();
      }
      break;
    default: 
      super.paintSprite();
    }
  }
}
