/*
 * Plays stage 0, so the player is Spider-Man in slot 0, by feeding key events to a freshly loaded
 * canvas and stepping it by hand. Each test strips the stage down to him and one thug. It then
 * checks animation states, positions, energy, power and drawn pixels after presses of keypad
 * digits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

// Stage 1 played as Spider-Man with the phone's keys
@RunWith(MidletRunner.class)
public class SpiderManTest
{
  private GameCanvas canvas;
  private Enemy spiderMan;

  @Before
  public void open() throws Exception
  {
    canvas = GameFixture.stage(0);
    spiderMan = (Enemy)canvas.player;
  }

  // Spider-Man at x with one far thug left on the stage
  private void standAlone(int x)
  {
    // Slot 2 is a Hero-pool thug, placed at 600 with hasPower off.
    GameFixture.alone(canvas, 2, 600, false);
    spiderMan.posX = x;
    spiderMan.saveAnchor();
  }

  /**
   * Steps until his animation matches or the tick budget runs out, and reports whether it matched.
   */
  private boolean reaches(int animation, int ticks)
  {
    for (int i = 0; i < ticks && spiderMan.animation != animation; i++)
      canvas.step();
    return spiderMan.animation == animation;
  }

  @Test
  public void keysWalkRunTurnAndJump()
  {
    GameFixture.alone(canvas, 2, 600, false);
    // '6' is the right action and walking is state 1; 304 is where he stands on the floor.
    GameFixture.press(canvas, '6');
    GameFixture.ticks(canvas, 4);
    assertEquals(1, spiderMan.animation);
    assertTrue(spiderMan.posX > 48);
    GameFixture.release(canvas, '6');
    assertTrue(reaches(0, 20));
    GameFixture.press(canvas, '6');
    GameFixture.release(canvas, '6');
    GameFixture.press(canvas, '6');
    assertEquals("pressed twice quickly he runs", 2, spiderMan.animation);
    GameFixture.release(canvas, '6');
    assertTrue(reaches(0, 20));
    GameFixture.press(canvas, '4');
    // 29 is Spider-Man's left-facing state in leftStates.
    assertTrue("turns to face left", reaches(29, 10));
    GameFixture.release(canvas, '4');
    GameFixture.press(canvas, '2');
    GameFixture.ticks(canvas, 3);
    assertTrue(spiderMan.posY < 304);
    assertTrue(reaches(29, 20));
    assertEquals(304, spiderMan.posY);
  }

  @Test
  public void hangsFromACeilingDropsAndClingsToAWallToClimbIt()
  {
    standAlone(150);
    GameFixture.press(canvas, '2');
    assertTrue(reaches(3, 10));
    // 17 * 16 + 15 = 287.
    assertEquals(17 * 16 + 15, spiderMan.posY);
    GameFixture.release(canvas, '2');
    GameFixture.press(canvas, '8');
    assertTrue(reaches(0, 10));
    assertEquals(304, spiderMan.posY);

    // Two up presses here carry him to 17 * 16 - 32 = 240.
    spiderMan.posX = 460;
    spiderMan.saveAnchor();
    GameFixture.press(canvas, '2');
    assertTrue(reaches(7, 5));
    GameFixture.press(canvas, '2');
    assertTrue(reaches(0, 40));
    assertEquals("on top of the block", 17 * 16 - 32, spiderMan.posY);
  }

  @Test
  public void webLinesZipAndSwingHimUpToATile() throws Exception
  {
    standAlone(150);
    GameFixture.press(canvas, '9');
    assertTrue(reaches(17, 10));
    assertTrue(reaches(3, 10));
    GameFixture.release(canvas, '9');

    // Reloads so the second line starts from a fresh stage.
    canvas = GameFixture.stage(0);
    spiderMan = (Enemy)canvas.player;
    standAlone(100);
    GameFixture.press(canvas, '3');
    assertTrue(reaches(15, 10));
    assertTrue(reaches(32, 10));
    assertTrue(spiderMan.posX > 100 && spiderMan.posY < 304);
  }

  @Test
  public void aLongFallCostsEnergy()
  {
    GameFixture.alone(canvas, 2, 600, false);
    spiderMan.posX = 300;
    spiderMan.posY = 16;
    spiderMan.saveAnchor();
    // State 3 high up, then '8', drops him all the way to the floor.
    spiderMan.changeAnimation((byte)3);
    GameFixture.press(canvas, '8');
    assertTrue(reaches(0, 40));
    assertTrue(spiderMan.energy < 96);
  }

  @Test
  public void aPunchCostsAThugEnergyAndHurtsIt()
  {
    // 48 + 14 puts the thug just right of his start; hurtStates[2][1] is 6, and 30 - 8 leaves 22.
    Actor thug = GameFixture.alone(canvas, 2, 48 + 14, false);
    GameFixture.press(canvas, '5');
    GameFixture.ticks(canvas, 4);
    assertEquals(30 - GameCanvas.HIT_DAMAGE, thug.energy);
    assertEquals("hurt facing left, towards him", 6, thug.animation);
  }

  @Test
  public void theWebShotWebsAThug()
  {
    // webbedStates[2][1] is 12, and the shot takes 6 of his 28 power.
    Actor thug = GameFixture.alone(canvas, 2, 48 + 50, false);
    GameFixture.press(canvas, '7');
    for (int i = 0; i < 6 && thug.animation != 12; i++)
      canvas.step();
    assertEquals("webbed facing left, towards him", 12, thug.animation);
    assertEquals("a web costs power", 28 - 6, spiderMan.power);
    // with no power left the web moves do not start
    GameFixture.release(canvas, '7');
    assertTrue(reaches(0, 20));
    spiderMan.power = 2;
    // '7', '1', '3' and '9' map to actions 6, 7, 8 and 9.
    for (char key : "7139".toCharArray())
    {
      GameFixture.press(canvas, key);
      assertEquals(0, spiderMan.animation);
      GameFixture.release(canvas, key);
    }
  }

  @Test
  public void theStageDrawsBackgroundTilesActorsTheWebAndTheHud()
  {
    standAlone(400);
    GameFixture.press(canvas, '7');
    GameFixture.ticks(canvas, 1);
    assertEquals("the camera follows him", spiderMan.centerX - canvas.screenWidth / 2, canvas.cameraX);
    // Tile row 21 begins at world y 336. Each check looks for one colour in a thin band of screen
    // rows, so a layer counts as drawn if any pixel of its colour is there.
    int floor = 21 * 16 - canvas.cameraY;
    assertNotNull(GameFixture.extent(canvas.backBuffer, 30, 4, 0x5078C8));
    assertNotNull(GameFixture.extent(canvas.backBuffer, floor + 2, 4, 0x806040));
    assertNotNull(GameFixture.extent(canvas.backBuffer, spiderMan.posY - canvas.cameraY + 20, 2, 0xD02020));
    assertNotNull("the web line", GameFixture.extent(canvas.backBuffer, spiderMan.posY - canvas.cameraY + 6, 1, 0xFFFFFF));
    assertNotNull("the HP bar", GameFixture.extent(canvas.backBuffer, 5, 3, 0xFF0000));
  }
}
