import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

// The game as the MIDlet makes it, loaded by its own startGameLoop, with the loop driven tick by tick by the test
final class GameFixture
{
  static GameCanvas load() throws InterruptedException
  {
    SpiderMan midlet = new SpiderMan();
    MIDletBridge.setCurrentMIDlet(midlet);
    GameCanvas canvas = GameCanvas.instance;
    canvas.startGameLoop();
    // Stops the game thread so only the test calls step; join waits for its last tick to finish.
    canvas.running = false;
    canvas.thread.join();
    return canvas;
  }

  // the stage as Select on the title, then on the briefing, opens it
  static GameCanvas stage(int stage) throws InterruptedException
  {
    GameCanvas canvas = load();
    canvas.currentStage = stage;
    // Opens the briefing directly. Select starts the stage, and the step plays its first tick.
    canvas.mode = GameCanvas.BRIEFING;
    canvas.KEYPRESSED(GameCanvas.SOFT_LEFT);
    canvas.step();
    return canvas;
  }

  // leaves on the stage only the player and the actor of a pool slot, standing as it started, at x
  static Actor alone(GameCanvas canvas, int slot, int x, boolean thinks)
  {
    for (int i = 0; i < canvas.actors.length; i++)
      if (canvas.actors[i] != canvas.player && i != slot)
        canvas.actors[i].initialized = false;
    Actor actor = canvas.actors[slot];
    actor.initialized = true;
    // Back to its first action, as if freshly spawned.
    actor.setAnimation(actor.initialAction);
    actor.posX = x;
    // 304 is the height the tests treat as standing on the floor.
    actor.posY = 304;
    actor.hasPower = thinks;
    // Called after moving, so the anchor matches the new position.
    actor.saveAnchor();
    return actor;
  }

  static void ticks(GameCanvas canvas, int count)
  {
    for (int i = 0; i < count; i++)
      canvas.step();
  }

  static void press(GameCanvas canvas, int key)
  {
    // A key only acts once step drains the queue.
    canvas.KEYPRESSED(key);
    canvas.step();
  }

  static void release(GameCanvas canvas, int key)
  {
    canvas.keyReleased(key);
    canvas.step();
  }

  // the horizontal extent of the pixels of a colour in rows y to y + height, or null
  static int[] extent(Image image, int y, int height, int color)
  {
    int width = image.getWidth();
    int[] pixels = new int[width * height];
    // getRGB returns ARGB; the mask below drops alpha before comparing.
    image.getRGB(pixels, 0, width, 0, y, width, height);
    int[] found = null;
    for (int i = 0; i < pixels.length; i++)
      if ((pixels[i] & 0xFFFFFF) == color)
      {
        int x = i % width;
        if (found == null)
          found = new int[] { x, x };
        found[0] = Math.min(found[0], x);
        found[1] = Math.max(found[1], x);
      }
    return found;
  }
}
