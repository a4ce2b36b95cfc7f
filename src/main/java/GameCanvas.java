/*
 * Drives the whole game from one thread. startGameLoop loads every resource and the fixed pool of
 * eight actors, and run then calls step about every 80 ms. Key events are queued by the input
 * callbacks and drained at the start of each step. Step then updates and draws the current mode
 * into a back buffer, which paint only copies to the screen. The mode moves from title to briefing
 * to stage, and a timed message screen leads to the next briefing or back to the title. During a
 * stage, playTick moves the actors, resolves attacks and line strikes, and ends the stage, while
 * drawStage and the offset helpers turn world coordinates into screen ones by subtracting the
 * camera.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The game's screen: loads the data, runs title, briefing and stages, and draws in world coordinates
public final class GameCanvas extends FullCn implements Runnable
{
  /**
   * Set by the constructor so code holding no reference, such as the test fixture, can reach the
   * canvas.
   */
  public static GameCanvas instance;
  public static final int imageAnchor = Graphics.TOP | Graphics.LEFT;

  static final byte TITLE = 0;
  static final byte BRIEFING = 1;
  static final byte STAGE = 2;
  static final byte MESSAGE = 3;
  /**
   * Key codes of the two soft keys; handleKey tests them before any action, and actionOf never
   * maps them to one.
   */
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;
  /**
   * Energy lost per landed attack; a thug starting at 30 is left with 22.
   */
  static final int HIT_DAMAGE = 8;
  // per kind (0 Spider-Man, 1 Venom, 2 Hero, 3 to 5 Enemy2): hurt and webbed states, right-facing then left-facing
  static final byte[][] hurtStates = { { 26, 55 }, { 25, 54 }, { 2, 6 }, { 3, 8 }, { 3, 8 }, { 3, 8 } };
  static final byte[][] webbedStates = { { 60, 64 }, { 59, 62 }, { 9, 12 }, { 11, 15 }, { 11, 15 }, { 11, 15 } };
  // the state each kind starts in when it faces left
  static final byte[] leftStates = { 29, 29, 4, 5, 5, 5 };
  // the actions of the keys '0' to '9'
  static final byte[] keyActions = { -1, 7, 2, 8, 1, 5, 0, 6, 3, 9 };
  // the sprite kind of each actor in the pool: 0 Enemy, 1 Fighter, 2 Hero, 3 Enemy2
  static final byte[] poolKinds = { 0, 1, 2, 2, 2, 3, 3, 3 };

  SpiderMan midlet;
  Image backBuffer;
  Graphics backGraphics;
  /**
   * Read once when the canvas is made; the back buffer and every layout below use these sizes.
   */
  int screenWidth = getWidth();
  int screenHeight = getHeight();
  byte[] fontImageBytes;
  Level level;
  TitleScreen trig;
  MapLoader mapLoader;
  /**
   * Rows of 10 entries, one per key action, all set to -1 in startGameLoop before use.
   */
  byte[][] heroActions = new byte[14][10];
  byte[][] enemy2Actions = new byte[18][10];
  byte[][] drawModes = new byte[4][];
  Cel[][][] sprites = new Cel[4][][];
  Image[][] spriteImages = new Image[4][];
  Image[] overlayImages = new Image[0];
  Image tileImage;
  Image attackEffectImage;
  Image[] webImages = new Image[2];
  Animation[] spawns = new Animation[6];
  TextPager pager;
  int currentStage;
  int tick;
  Actor[] actors;
  /**
   * The attacking cel each actor showed on the last tick it attacked, so a cel held over several
   * ticks hits only once.
   */
  Cel[] lastAttacks;
  // where each hero's line ended the tick before
  int[] lineEndX;
  int[] lineEndY;
  Entity player;
  /**
   * World position of the screen's top-left corner, set each stage frame by drawStage.
   */
  int cameraX;
  int cameraY;
  byte mode;
  byte nextMode;
  /**
   * Ticks left on the message screen before nextMode takes over.
   */
  int modeTimer;
  short scrollSpeed;
  boolean running;
  Thread thread;
  /**
   * A queue of up to 16 packed key events: the key code shifted left by one, with the low bit set
   * for a release.
   */
  private final int[] keys = new int[16];
  private int keyCount;

  public GameCanvas(SpiderMan midlet)
  {
    instance = this;
    this.midlet = midlet;
    backBuffer = Image.createImage(screenWidth, screenHeight);
    backGraphics = backBuffer.getGraphics();
  }

  // Loads font, words, map, AI tables, sprites and images, makes the actors and starts the game thread
  public final void startGameLoop()
  {
    // The font bytes are read whole so the image can be built from the array.
    fontImageBytes = readBytes("/font.png");
    new BitmapFont(Image.createImage(fontImageBytes, 0, fontImageBytes.length));
    new Babble().loadWords(0);
    pager = new TextPager();
    level = new Level();
    trig = new TitleScreen();
    mapLoader = new MapLoader();
    // One spawn list per stage, each with room for as many entries as the pool has slots.
    for (int i = 0; i < spawns.length; i++)
      spawns[i] = new Animation((byte)i, poolKinds.length);
    mapLoader.loadMapEntries(spawns, level);
    // -1 marks an empty cell in the AI tables; the loop covers the 18 rows of the larger table and
    // guards the 14-row one.
    for (int row = 0; row < enemy2Actions.length; row++)
      for (int column = 0; column < 10; column++)
      {
        enemy2Actions[row][column] = -1;
        if (row < heroActions.length)
          heroActions[row][column] = -1;
      }
    // One try covers all images, so a failure leaves that image and every later one null.
    try
    {
      tileImage = Image.createImage("/tiles.png");
      attackEffectImage = Image.createImage("/effect.png");
      webImages[0] = Image.createImage("/web0.png");
      webImages[1] = Image.createImage("/web1.png");
      for (byte kind = 0; kind < 4; kind++)
        spriteImages[kind] = new Image[] { Image.createImage("/actor" + kind + ".png") };
    }
    catch (IOException e)
    {
      System.out.println("Couldn't load images " + e);
    }
    // Sprites come after images because each kind's frames are loaded against that kind's image
    // array.
    for (byte kind = 0; kind < 4; kind++)
      sprites[kind] = mapLoader.loadSprites("/actor" + kind + ".spr", spriteImages[kind], overlayImages, this, kind);
    actors = new Actor[poolKinds.length];
    lastAttacks = new Cel[poolKinds.length];
    lineEndX = new int[poolKinds.length];
    lineEndY = new int[poolKinds.length];
    // Slot i gets the class of poolKinds[i]: slot 0 Enemy, 1 Fighter, 2 to 4 Hero, 5 to 7 Enemy2.
    for (int i = 0; i < actors.length; i++)
      switch (poolKinds[i])
      {
        case 0:
          actors[i] = new Enemy(this);
          break;
        case 1:
          actors[i] = new Fighter(this);
          break;
        case 2:
          actors[i] = new Hero(this);
          break;
        default:
          actors[i] = new Enemy2(this);
      }
    // The mode and running flag are set before the thread starts, so its first loop shows the
    // title.
    mode = TITLE;
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  private byte[] readBytes(String name)
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try
    {
      InputStream input = getClass().getResourceAsStream(name);
      // Copies byte by byte until end of stream; on an IOException whatever was read so far is
      // returned, possibly an empty array.
      for (int data = input.read(); data >= 0; data = input.read())
        output.write(data);
      input.close();
    }
    catch (IOException e)
    {
      System.out.println("Couldn't load " + name + " " + e);
    }
    return output.toByteArray();
  }

  public final void run()
  {
    while (running)
    {
      long start = System.currentTimeMillis();
      step();
      repaint();
      serviceRepaints();
      // Sleeps the rest of an 80 ms frame, about 12 steps a second; a step that took 80 ms or more
      // is followed at once by the next.
      long wait = 80 - (System.currentTimeMillis() - start);
      if (wait > 0)
        try
        {
          Thread.sleep(wait);
        }
        catch (InterruptedException ignore)
        {
        }
    }
  }

  // One tick of what is shown: keys, then update and draw into the back buffer
  final void step()
  {
    // Every queued event is handled before the update, in arrival order. The packed value is split
    // back: the left soft key pressed is -12, and -12 >> 1 = -6 with bit 0 clear; released it is
    // -11, giving -6 with bit 0 set.
    for (int key = popKey(); key != 0; key = popKey())
      handleKey(key >> 1, (key & 1) == 1);
    backGraphics.setClip(0, 0, screenWidth, screenHeight);
    switch (mode)
    {
      case TITLE:
        clear();
        BitmapFont.instance.drawText(Babble.getWord(3), screenWidth >> 1, screenHeight / 3, (byte)2, 9633792);
        drawSoftKeys();
        break;
      case BRIEFING:
        if (scrollSpeed != 0)
          pager.scrollByFraction(scrollSpeed);
        clear();
        pager.drawPage(4, 4);
        drawSoftKeys();
        break;
      case STAGE:
        playTick();
        // playTick may have switched to the message screen; skipping the draw then keeps the
        // message written over the last stage frame.
        if (mode == STAGE)
          drawStage();
        break;
      // The message screen draws nothing, so the frame showMessage left stays up for 25 ticks,
      // about two seconds, before the next briefing or the title.
      default:
        if (--modeTimer <= 0)
          if (nextMode == BRIEFING)
            openBriefing();
          else
            mode = TITLE;
    }
  }

  private void clear()
  {
    backGraphics.setColor(0);
    backGraphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  private void drawSoftKeys()
  {
    int y = screenHeight - BitmapFont.instance.getLineAdvance();
    BitmapFont.instance.drawText(Babble.getWord(1), 2, y, (byte)0, 16777215);
    BitmapFont.instance.drawText(Babble.getWord(2), screenWidth - 2, y, (byte)1, 16777215);
  }

  private void openBriefing()
  {
    // The page is drawn at 4,4, so taking 8 off each size keeps a 4-pixel margin, and two more
    // lines stay free at the bottom for the soft-key labels.
    pager.setup(pager.readResource("/stage" + currentStage + ".txt"), (short)(screenWidth - 8),
                (short)(screenHeight - 8 - BitmapFont.instance.getLineAdvance() * 2), (byte)0);
    scrollSpeed = 0;
    mode = BRIEFING;
  }

  private void showMessage(int word, byte next)
  {
    BitmapFont.instance.drawText(Babble.getWord(word), screenWidth >> 1, screenHeight >> 1, (byte)2, 9633792);
    nextMode = next;
    modeTimer = 25;
    mode = MESSAGE;
  }

  /**
   * Presses and releases are packed the same way and queued for the game thread.
   */
  public final void KEYPRESSED(int keyCode)
  { pushKey(keyCode << 1); }

  protected final void keyReleased(int keyCode)
  { pushKey(keyCode << 1 | 1); }

  private synchronized void pushKey(int key)
  {
    // Events past the 16th waiting one are dropped.
    if (keyCount < keys.length)
      keys[keyCount++] = key;
  }

  private synchronized int popKey()
  {
    if (keyCount == 0)
      return 0;
    int key = keys[0];
    // Shifts the rest down one so the queue stays first in, first out.
    System.arraycopy(keys, 1, keys, 0, --keyCount);
    return key;
  }

  private byte actionOf(int keyCode)
  {
    // Digit keys use the keypad table: '6' right (0), '4' left (1), '2' up (2), '8' down (3), '5'
    // fire (5), and '0' nothing.
    if (keyCode >= '0' && keyCode <= '9')
      return keyActions[keyCode - '0'];
    // Soft keys are checked first so they never turn into a move.
    if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT)
      return -1;
    switch (getGameAction(keyCode))
    {
      case RIGHT:
        return 0;
      case LEFT:
        return 1;
      case UP:
        return 2;
      case DOWN:
        return 3;
      case FIRE:
        return 5;
    }
    return -1;
  }

  final void handleKey(int keyCode, boolean released)
  {
    byte action = actionOf(keyCode);
    switch (mode)
    {
      case TITLE:
        if (released)
          return;
        if (keyCode == SOFT_RIGHT)
        {
          running = false;
          midlet.destroyApp(true);
        }
        else if (keyCode == SOFT_LEFT || action == 5)
        {
          currentStage = 0;
          openBriefing();
        }
        break;
      case BRIEFING:
        // Any event stops the scroll, so up or down scrolls only from its press until the next
        // event, usually its release.
        scrollSpeed = 0;
        if (released)
          return;
        if (action == 2)
          scrollSpeed = 4;
        else if (action == 3)
          scrollSpeed = -4;
        else if (keyCode == SOFT_LEFT || action == 5)
          startStage();
        else if (keyCode == SOFT_RIGHT)
          mode = TITLE;
        break;
      case STAGE:
        // The right soft key quits to the title at any time. Otherwise events go to whichever hero
        // is the player: a release only clears the held flag, and a press of a mapped key also
        // sets the new action.
        if (keyCode == SOFT_RIGHT)
          mode = TITLE;
        else if (player instanceof Enemy)
        {
          Enemy spiderMan = (Enemy)player;
          spiderMan.acted = !released;
          if (!released && action != -1)
          {
            spiderMan.action = action;
            spiderMan.decideAction();
          }
        }
        else
        {
          Fighter venom = (Fighter)player;
          venom.actionHeld = !released;
          if (!released && action != -1)
          {
            venom.command = action;
            venom.updateTransitions();
          }
        }
    }
  }

  // Loads the current stage: the player (Spider-Man on even stages, Venom on odd ones) and the spawn list
  final void startStage()
  {
    mapLoader.loadLevel(level, (byte)currentStage);
    for (int i = 0; i < actors.length; i++)
    {
      actors[i].initialized = false;
      lastAttacks[i] = null;
    }
    // Even stages give slot 0 and odd stages slot 1; the kind equals the slot, so stage 3 plays
    // slot 1 as kind 1.
    int playerKind = currentStage % 2;
    player = (Entity)actors[playerKind];
    spawn(player, playerKind, 0, level.startX, level.startY, (byte)0, 0);
    Animation list = spawns[currentStage];
    for (int i = 0; i < list.filled; i++)
    {
      int kind = list.actorKinds[i];
      // Kinds 3 to 5 share the pool kind 3 slots, so kind 4 looks in slots 5, 6 and 7. Each entry
      // takes the first free slot of its pool kind, and an entry with no free slot is not spawned.
      int poolKind = kind < 3 ? kind : 3;
      for (int slot = 0; slot < actors.length; slot++)
        if (poolKinds[slot] == poolKind && !actors[slot].initialized)
        {
          // Kinds 0 and 1 join team 2, the rest join team 1, and the player is team 0; spawned
          // actors start facing left with an AI level one above the stage index.
          spawn(actors[slot], kind, kind < 2 ? 2 : 1, list.xPos[i], list.yPos[i], leftStates[kind], currentStage + 1);
          break;
        }
    }
    tick = 0;
    mode = STAGE;
  }

  private void spawn(Actor actor, int kind, int team, int x, int y, byte state, int aiLevel)
  {
    int poolKind = kind < 3 ? kind : 3;
    // Only the two hero classes get 96 energy and 28 power or stamina; every other actor starts
    // with 30.
    int energy = 30;
    short[] corners;
    if (actor instanceof Enemy)
    {
      ((Enemy)actor).power = 28;
      corners = ((Enemy)actor).cornerTable;
      energy = 96;
    }
    else if (actor instanceof Fighter)
    {
      ((Fighter)actor).reset();
      ((Fighter)actor).stamina = 28;
      corners = ((Fighter)actor).cornerTable;
      energy = 96;
    }
    else if (actor instanceof Hero)
      corners = ((Hero)actor).cornerTable;
    else
      corners = ((Enemy2)actor).cornerTable;
    actor.setStunned(false);
    actor.initialize((byte)kind, sprites[poolKind], drawModes[poolKind], spriteImages[poolKind], overlayImages,
                     (byte)team, energy, state, x, y, state, (byte)aiLevel, corners);
  }

  // One tick of play: noticing, moving, hits, lines, then the end of the stage
  final void playTick()
  {
    tick++;
    for (int i = 0; i < actors.length; i++)
    {
      Actor actor = actors[i];
      if (!actor.initialized)
        continue;
      // Each live actor rebuilds its target from every live actor of another team before it moves;
      // actors later in the pool see the positions earlier ones reached this tick.
      actor.forgetTarget();
      for (int j = 0; j < actors.length; j++)
      {
        Actor other = actors[j];
        if (other.initialized && other.team != actor.team)
          actor.noticeTarget(actor.team, other.type, other.posX, other.posY, other.currentFrame.width,
                             other.currentFrame.height);
      }
      actor.tick();
      // An actor that falls below the level's floor line leaves the stage.
      if (actor.posY > level.floorY)
        actor.initialized = false;
    }
    for (int i = 0; i < actors.length; i++)
    {
      Actor actor = actors[i];
      if (!actor.initialized)
        continue;
      Cel cel = actor.currentFrame;
      // Attack boxes are tested only on a tick whose attacking cel differs from the last one
      // recorded for this actor.
      if (cel.hasAttacks && cel != lastAttacks[i])
        for (int j = 0; j < actors.length; j++)
        {
          Actor other = actors[j];
          if (!other.initialized || other.team == actor.team || other.energy == 0)
            continue;
          for (int k = 0; k < cel.attackCount; k++)
          {
            // The first box that lands ends this target's check, so one cel costs a target at most
            // HIT_DAMAGE. side >> 1 picks the column of hurtStates: a thug of kind 2 hit with side
            // 2 or 3 takes state 6.
            byte side = other.checkHit(other.team, actor.centerX, actor.posX + cel.attackX[k], actor.posY + cel.attackY[k],
                                       cel.attackW[k], cel.attackH[k]);
            if (side != -1)
            {
              other.spendEnergy(HIT_DAMAGE);
              other.queueAnimation(hurtStates[other.type][side >> 1]);
              break;
            }
          }
        }
      // Cleared when the cel has no attacks, so the same attacking cel can hit again only after a
      // frame without attacks.
      lastAttacks[i] = cel.hasAttacks ? cel : null;
      if (actor instanceof Entity)
      {
        Entity hero = (Entity)actor;
        // The strike covers the stretch from where the line ended last tick to where it is now.
        // When the line is not striking, the center is stored, so a new strike sweeps out from the
        // hero's center.
        if (hero.lineStriking)
          strike(hero, lineEndX[i], lineEndY[i]);
        lineEndX[i] = hero.lineStriking ? hero.goalX : hero.centerX;
        lineEndY[i] = hero.lineStriking ? hero.goalY : hero.centerY;
      }
    }
    // The player's loss ends the stage with message 5 and then the title; otherwise any other live
    // actor keeps the stage going.
    if (!player.initialized)
      showMessage(5, TITLE);
    else
    {
      for (int i = 0; i < actors.length; i++)
        if (actors[i] != player && actors[i].initialized)
          return;
      // Clearing every other actor moves on to the next stage, or to the title after the last one
      // the level lists.
      currentStage++;
      showMessage(4, currentStage < level.entryCount ? BRIEFING : TITLE);
    }
  }

  // The end of a striking line, over the stretch it covered this tick: Spider-Man's web webs an actor,
  // Venom's tentacle grabs it to feed
  private void strike(Entity hero, int fromX, int fromY)
  {
    for (int j = 0; j < actors.length; j++)
    {
      Actor other = actors[j];
      // Actors already stunned are skipped, so a held target is not caught again.
      if (!other.initialized || other.team == hero.team || other.stunned)
        continue;
      // The box spans both ends plus one pixel, so even a still line covers its end point: from
      // 100,50 to 130,50 it is 31 by 1 at 100,50.
      byte side = other.checkHitBox(hero.type, other.team, Math.min(fromX, hero.goalX), Math.min(fromY, hero.goalY),
                                    Math.abs(hero.goalX - fromX) + 1, Math.abs(hero.goalY - fromY) + 1);
      if (side == -1)
        continue;
      if (hero instanceof Enemy)
        other.queueAnimation(webbedStates[other.type][side >> 1]);
      else if (!((Fighter)hero).grabbed)
      {
        ((Fighter)hero).grab(other.type, side, (byte)j);
        other.setStunned(true);
        hero.queueAnimation(hero.drawModes[hero.remapAnimation(hero.animation)] == 2 ? (byte)27 : (byte)56);
      }
    }
  }

  private void drawStage()
  {
    // The camera centers on the player but stops at the level's edges; on a 240-wide screen, a
    // centerX of 100 gives 100 - 120 = -20, clamped to 0.
    cameraX = Math.max(0, Math.min(player.centerX - (screenWidth >> 1), level.width - screenWidth));
    cameraY = Math.max(0, Math.min(player.centerY - (screenHeight >> 1), level.height - screenHeight));
    backGraphics.setColor(level.backgroundColor);
    backGraphics.fillRect(0, 0, screenWidth, screenHeight);
    // Only the 16-pixel tiles the screen overlaps are drawn, including one past each edge for
    // partly shown tiles. Tile image n is taken from x = n * 16 of the tile strip, and 63 means no
    // image.
    for (int row = cameraY >> 4; row <= (cameraY + screenHeight) >> 4 && row < level.rows(); row++)
      for (int column = cameraX >> 4; column <= (cameraX + screenWidth) >> 4 && column < level.cols(); column++)
      {
        int tile = level.cellFlags[row][column] & 63;
        if (tile != 63)
          backGraphics.drawRegion(tileImage, tile << 4, 0, 16, 16, Sprite.TRANS_NONE, (column << 4) - cameraX,
                                  (row << 4) - cameraY, imageAnchor);
      }
    for (int i = 0; i < actors.length; i++)
      if (actors[i].initialized)
        actors[i].paintSprite();
    if (player instanceof Enemy)
      ((Enemy)player).paintStatusBars(backGraphics);
    else
      ((Fighter)player).drawHud(backGraphics);
  }

  protected final void paint(Graphics g)
  {
    // All drawing happens on the game thread into the back buffer; paint only copies it.
    g.drawImage(backBuffer, 0, 0, imageAnchor);
  }

  /**
   * This and the helpers below take world coordinates and subtract the camera.
   */
  final void drawImageOffset(Image image, int x, int y)
  {
    backGraphics.drawImage(image, x - cameraX, y - cameraY, imageAnchor);
  }

  // mode 2 draws the image mirrored
  final void drawImageWithMode(Image image, int x, int y, int mode)
  {
    backGraphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mode == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                            x - cameraX, y - cameraY, imageAnchor);
  }

  final void fillRectOffset(int x, int y, int width, int height, int color)
  {
    backGraphics.setColor(color);
    backGraphics.fillRect(x - cameraX, y - cameraY, width, height);
  }

  final void drawRectOffset(int x, int y, int width, int height, int color)
  {
    backGraphics.setColor(color);
    backGraphics.drawRect(x - cameraX, y - cameraY, width, height);
  }

  // a hero's line, web or tentacle
  final void drawLineOffset(int x1, int y1, int x2, int y2, int color)
  {
    backGraphics.setColor(color);
    backGraphics.drawLine(x1 - cameraX, y1 - cameraY, x2 - cameraX, y2 - cameraY);
  }

  // Venom's jump charge gauge, charge of 8
  final void drawChargeGauge(int x, int y, int charge)
  {
    fillRectOffset(x, y, 18, 4, 0);
    // The bar is 2 pixels per unit inside a 1-pixel border, so a charge of 8 fills the 16 pixels
    // inside the 18-wide box.
    fillRectOffset(x + 1, y + 1, charge << 1, 2, 16771113);
  }

  final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // The comparisons are strict: rectangles that only touch, such as 0 to 10 and 10 to 20, do not
    // overlap, and a zero-size one overlaps nothing.
    return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
  }
}
