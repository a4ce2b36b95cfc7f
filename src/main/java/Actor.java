/*
 * Abstract base for an animated sprite on a tile map. It keeps frame tables, pixel position,
 * energy and stun state, and leaves decisions and tile reactions to subclasses through think,
 * canStep, resolveTile and noticeTarget. initialize must run first: it loads the frames and ends
 * with saveAnchor, which sets lastFrame for the first collision sweep. Each tick either drains
 * energy while stunned, or does all of the following: applies any queued animation, steps to the
 * next frame with its offset, runs think when hasPower is set, sweeps chosen box points from the
 * old box to the new one, clamps to the map and saves the anchor.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public abstract class Actor
{
  public Cel[][] frames;
  public byte[] drawModes;
  public Cel currentFrame;
  public Cel lastFrame;
  public Level tileMap;
  public TitleScreen trig;
  public Random random;
  public GameCanvas renderer;
  public Image[] frameImages;
  public Image[] overlayImages;
  public byte type;
  public byte targetKind;
  public byte direction;
  public byte team;
  /**
   * Set in initialize when level is above 0; tick calls think only while it is true.
   */
  public boolean hasPower;
  public byte[][] actions;
  public byte phase;
  public boolean hasTarget;
  public int targetX;
  public int targetY;
  public int posX;
  public int posY;
  public int centerX;
  public int centerY;
  public int anchorX;
  public int anchorY;
  /**
   * A value of -1 means unlocked; a non-negative value makes alignToFrame put the actor exactly
   * there instead of keeping the pivot.
   */
  public int lockX;
  public int lockY;
  public int energy;
  public int maxEnergy;
  public byte initialAction;
  public byte frameTimer;
  /**
   * Index into the current animation's frame row; -1 means no frame has been shown yet, so the
   * next advanceFrame lands on frame 0.
   */
  public int frameIndex;
  public byte animation;
  public byte nextAnimation;
  public boolean initialized;
  public boolean stunned;
  public byte stunTimer;
  public short evadeStep;
  public short evadeFloor;
  public byte evadeTimer;
  /**
   * One packed short per animation that chooses the box points moveCorners sweeps. Bits 6-7, 4-5,
   * 2-3 and 0-1 name the first four points, bits 8-9 give how many more follow, and two bits each
   * from bit 10 upward name those extra points, offset into the range 4 to 7.
   */
  public short[] testedCorners;
  /**
   * Scratch tables reused on every sweep: corners holds the previous box's points and targets the
   * new box's, indexed 0 left middle, 1 top middle, 2 right middle, 3 bottom middle, 4 top left, 5
   * top right, 6 bottom right, 7 bottom left.
   */
  int[][] corners = new int[8][2];
  int[][] targets = new int[8][2];

  public Actor()
  {
    random = new Random();
    testedCorners = null;
    initialized = false;
    stunned = false;
    hasTarget = false;
  }

  abstract void think();

  abstract boolean canStep(int side, int tileX, int tileY);

  abstract void resolveTile(int side, int tileX, int tileY);

  abstract void noticeTarget(int tm, byte kind, int x, int y, byte w, byte h);

  void initialize(byte kind, Cel[][] cels, byte[] modes, Image[] images, Image[] overlays, byte teamId, int energy,
                  byte initAction, int x, int y, byte anim, byte level, short[] cornerTable)
  {
    type = kind;
    frames = cels;
    drawModes = modes;
    frameImages = images;
    overlayImages = overlays;
    team = teamId;
    initEnergy(energy);

    evadeTimer = 0;
    switch (type)
    {
      case 0:
      case 1:
        // Types 0 and 1 get a third of the energy at any level. Other types get all of it below
        // level 5, half below level 9 and a third after that. For example, energy 90 at level 6
        // gives evadeStep 45 and evadeFloor 45.
        evadeStep = (short)(energy / 3);
        break;

      default:
        if (level < 5)
          evadeStep = (short)energy;
        else if (level < 9)
          evadeStep = (short)(energy >> 1);
        else
          evadeStep = (short)(energy / 3);
    }
    evadeFloor = (short)(energy - evadeStep);
    initialAction = initAction;
    posX = x;
    posY = y;
    if (level > 0)
      hasPower = true;
    else
      hasPower = false;
    testedCorners = cornerTable;
    // setAnimation leaves frameIndex at -1, so currentFrame is filled directly here to give
    // saveAnchor a frame to measure.
    setAnimation(anim);
    currentFrame = frames[remapAnimation(anim)][0];
    phase = 0;
    initialized = true;
    saveAnchor();
  }

  final void setAnimation(byte anim)
  {
    frameIndex = -1;
    animation = anim;
    nextAnimation = -1;
    lockX = -1;
    lockY = -1;
  }

  void changeAnimation(byte anim)
  {
    // Aligning before setAnimation clears the locks lets a lock set for the outgoing animation
    // still apply to this switch.
    alignToFrame(remapAnimation(anim));
    setAnimation(anim);
    frameTimer = -1;
  }

  void tick()
  {
    if (stunned)
    {
      // While stunned, nothing animates or moves. Energy drops by 2 on every third tick, and
      // spendEnergy clears the stun at 0, so energy 10 ends the stun after 15 ticks.
      frameTimer++;
      if (frameTimer % 3 == 0)
        spendEnergy(2);
      return;
    }
    prepareFrame();
    if (hasPower)
      think();
    updateMotion();
    saveAnchor();
  }

  void prepareFrame()
  {
    // A queued animation takes effect at the start of a tick; the -1 reset makes the increment
    // below leave frameTimer at 0 on the new animation's first frame.
    if (nextAnimation != -1)
    {
      changeAnimation(nextAnimation);
      frameTimer = -1;
    }
    frameTimer++;
    advanceFrame();
  }

  final void advanceFrame()
  {
    // After the last frame, onAnimationEnd has to bring frameIndex back to -1, or the increment
    // runs past the row; the default does this through setAnimation, which loops the animation.
    if (frameIndex + 1 == frames[remapAnimation(animation)].length)
      onAnimationEnd();
    frameIndex++;
    currentFrame = frames[remapAnimation(animation)][frameIndex];
    // Each frame's offset moves the actor, so the animation data itself carries motion.
    posX += frames[remapAnimation(animation)][frameIndex].offsetX;
    posY += frames[remapAnimation(animation)][frameIndex].offsetY;
  }

  final void forgetTarget()
  { hasTarget = false; }

  /**
   * Subclasses may override this to map several animation numbers onto one frame row; every lookup
   * into frames and drawModes goes through it.
   */
  byte remapAnimation(byte anim)
  { return anim; }

  void queueAnimation(byte anim)
  { nextAnimation = anim; }

  void onAnimationEnd()
  { setAnimation(animation); }

  final void alignToFrame(byte anim)
  {
    // Keeps the outgoing frame's pivot fixed on screen: if the current pivotX is 10 and the new
    // animation's first frame has 6, posX grows by 4.
    if (lockX == -1)
      posX += (currentFrame.pivotX - frames[remapAnimation(anim)][0].pivotX);
    else
      posX = lockX;
    if (lockY == -1)
      posY += (currentFrame.pivotY - frames[remapAnimation(anim)][0].pivotY);
    else
      posY = lockY;
  }

  void updateMotion()
  {
    moveCorners();
    clampToScreen();
  }

  // Moves each tested corner from the last frame's box towards the new one, stopping at blocking tiles
  final void moveCorners()
  {
    // Old box points come from the anchor and lastFrame saved at the end of the last tick; the
    // targets below use the new position and currentFrame.
    corners[0][0] = anchorX;
    corners[0][1] = anchorY + (lastFrame.height >> 1);
    corners[1][0] = anchorX + (lastFrame.width >> 1);
    corners[1][1] = anchorY;
    corners[2][0] = anchorX + lastFrame.width;
    corners[2][1] = anchorY + (lastFrame.height >> 1);
    corners[3][0] = anchorX + (lastFrame.width >> 1);
    corners[3][1] = anchorY + lastFrame.height;
    corners[4][0] = anchorX;
    corners[4][1] = anchorY;
    corners[5][0] = anchorX + lastFrame.width;
    corners[5][1] = anchorY;
    corners[6][0] = anchorX + lastFrame.width;
    corners[6][1] = anchorY + lastFrame.height;
    corners[7][0] = anchorX;
    corners[7][1] = anchorY + lastFrame.height;
    // rot is the number of extra points, 0 to 3, so each sweep handles between 4 and 7 points.
    int rot = (testedCorners[animation] & 0x300) >> 8;
    int corner = 0;
    while (corner < 4 + rot)
    {
      int i;
      if (corner < 4)
        i = testedCorners[animation] >> 6 - (corner << 1) & 0x3;
      else
        i = 4 + (testedCorners[animation] >> 10 + (corner - 4 << 1) & 0x3);
      switch (i)
      {
        case 0:
          targets[i][0] = posX;
          targets[i][1] = posY + (currentFrame.height >> 1);
          break;

        case 1:
          targets[i][0] = posX + (currentFrame.width >> 1);
          targets[i][1] = posY;
          break;

        case 2:
          targets[i][0] = posX + currentFrame.width;
          targets[i][1] = posY + (currentFrame.height >> 1);
          break;

        case 3:
          targets[i][0] = posX + (currentFrame.width >> 1);
          targets[i][1] = posY + currentFrame.height;
          break;

        case 4:
          targets[i][0] = posX + 0;
          targets[i][1] = posY + 0;
          break;

        case 5:
          targets[i][0] = posX + currentFrame.width;
          targets[i][1] = posY + 0;
          break;

        case 6:
          targets[i][0] = posX + currentFrame.width;
          targets[i][1] = posY + currentFrame.height;
          break;

        case 7:
          targets[i][0] = posX + 0;
          targets[i][1] = posY + currentFrame.height;
      }
      int corX = corners[i][0];
      int corY = corners[i][1];
      int xDiff = targets[i][0] - corners[i][0];
      int yDiff = targets[i][1] - corners[i][1];
      // The point moves up to 15 pixels per axis on each pass and is clamped to its target, so a
      // move from x 10 to 40 visits 25 and then 40. A zero difference counts as positive and is
      // clamped at once.
      do
      {
        if (xDiff < 0)
        {
          corX -= 15;
          if (corX < targets[i][0])
            corX = targets[i][0];
        }
        else
        {
          corX += 15;
          if (corX > targets[i][0])
            corX = targets[i][0];
        }
        if (yDiff < 0)
        {
          corY -= 15;
          if (corY < targets[i][1])
            corY = targets[i][1];
        }
        else
        {
          corY += 15;
          if (corY > targets[i][1])
            corY = targets[i][1];
        }
        int x = corX;
        int y = corY;
        // Tiles are 16 pixels square, so shifting right and then left by 4 gives the pixel origin
        // of the tile under the point.
        byte ri = tileMap.getTile(x, y);
        int tx = x >> 4;
        int ty = y >> 4;
        // Tile value 0 passes the tile to resolveTile and ends this point's sweep. For any other
        // value the sweep ends when canStep accepts the tile or the point has reached its target;
        // otherwise it keeps stepping.
        if (ri == 0)
        {
          resolveTile(i, tx << 4, ty << 4);
        }
        else if (!canStep(i, tx << 4, ty << 4) && (corX != targets[i][0] || corY !=
                 targets[i][1]))
          continue;
        corner++;
        break;
      }
      while (true);
    }
  }

  //Draws the current frame and its overlays
  void paintSprite()
  {
    // Overlays are drawn before the frame image, so the frame covers them. For both, the
    // animation's draw mode chooses between drawImageWithMode with mode 2 and drawImageOffset.
    if (currentFrame.hasPlatforms)
      for (int i = 0; i < currentFrame.platformCount; i++)
        if (drawModes[remapAnimation(animation)] == 0)
          renderer.drawImageWithMode(overlayImages[currentFrame.platformImage[i]], posX + currentFrame.platformX[i],
                                     posY + currentFrame.platformY[i], 2);
        else
          renderer.drawImageOffset(overlayImages[currentFrame.platformImage[i]], posX + currentFrame.platformX[i],
                                   posY + currentFrame.platformY[i]);
    if (drawModes[remapAnimation(animation)] == 0)
      renderer.drawImageWithMode(frameImages[currentFrame.imageIndex], posX, posY, 2);
    else
      renderer.drawImageOffset(frameImages[currentFrame.imageIndex], posX, posY);
  }

  //Pushes the actor out of the tile hit on the given side
  final void snapToSide(int side, int rx, int ry)
  {
    // Side numbers match the sweep point indices. Points 0 and 2 move posX, the top points 1, 4
    // and 5 put posY below the tile, and the bottom points 3, 6 and 7 put the box above it. For
    // example, a left hit on a tile at rx 32 gives posX 47.
    switch (side)
    {
      case 0:
        posX = rx + 15;
        break;

      case 2:
        posX = rx - currentFrame.width;
        break;

      case 1:
      case 4:
      case 5:
        posY = ry + 15;
        break;

      case 3:
      case 6:
      case 7:
        posY = ry - currentFrame.height;
    }
  }

  //Keeps the actor inside the map
  void clampToScreen()
  {
    // Pixel position plus frame size is compared with the map's width and height, so the whole
    // frame box stays inside.
    if (posY < 0)
      posY = 0;
    else if (posY + currentFrame.height > tileMap.height)
      posY = tileMap.height - currentFrame.height;
    if (posX < 0)
      posX = 0;
    else if (posX + currentFrame.width > tileMap.width)
      posX = tileMap.width - currentFrame.width;
  }

  final byte checkHit(int tm, int m, int x, int y, int w, int h)
  {
    // Only an actor whose team equals tm is tested. Each hit box of the current frame is offset by
    // the position; on overlap the result is sideOf(m), otherwise -1.
    if (initialized && tm == team && currentFrame.hasHitBoxes)
      for (int i = 0; i < currentFrame.hitCount; i++)
        if (renderer.rectsOverlap(x, y, w, h, posX + currentFrame.hitX[i],
                                  posY + currentFrame.hitY[i], currentFrame.hitW[i], currentFrame.hitH[i]))
          return sideOf(m);
    return -1;
  }

  final byte checkHitBox(byte t, int tm, int x, int y, int w, int h)
  {
    if (initialized && tm == team && renderer.rectsOverlap(x, y, w, h, posX, posY, currentFrame.width,
        currentFrame.height))
      return sideOf(x);
    return -1;
  }

  final byte sideOf(int m)
  {
    // Returns 0 when m lies right of the center saved by the last saveAnchor, and 2 otherwise.
    if (centerX < m)
      return 0;
    else
      return 2;
  }

  final void initEnergy(int e)
  {
    energy = e;
    maxEnergy = energy;
  }

  void gainEnergy(int gain)
  {
    energy += gain;
    if (energy > maxEnergy)
      energy = maxEnergy;
  }

  final void spendEnergy(int spend)
  {
    energy -= spend;
    // Reaching 0 also ends a stun, which is how the stun drain in tick finishes.
    if (energy < 0)
    {
      energy = 0;
      stunned = false;
    }
  }

  final void setStunned(boolean value)
  {
    stunned = value;
    stunTimer = 0;
  }

  //Save last frame for later calculations
  void saveAnchor()
  {
    // Taken after movement on each tick: the next moveCorners sweeps from this box, and sideOf
    // compares against this center.
    lastFrame = currentFrame;
    anchorX = posX;
    anchorY = posY;
    centerX = posX + (currentFrame.width >> 1);
    centerY = posY + (currentFrame.height >> 1);
  }
}
