/*
 * Plays stage 1 as Venom, a Fighter: the energy drain that grows with the stage number, the jump
 * whose height comes from how long the key is held, jumps that carry the walking direction, the
 * tentacle grab that feeds on a thug, and the rival Spider-Man's webbing, evading and web line.
 * Each test places the actors it needs, seeds the rival's Random, then measures through key
 * presses, ticks and step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

// Stage 2 played as Venom, against the rival Spider-Man
@RunWith(MidletRunner.class)
public class VenomTest
{
  private GameCanvas canvas;
  private Fighter venom;

  @Before
  public void open() throws Exception
  {
    canvas = GameFixture.stage(1);
    venom = (Fighter)canvas.player;
  }

  @Test
  public void venomsEnergyDrainsByItselfMoreInLaterStages()
  {
    GameFixture.alone(canvas, 2, 600, false);
    // Over 80 ticks the drain costs 2 points. With currentStage set to 6, the same 2 points go in
    // only 40 ticks.
    GameFixture.ticks(canvas, 80);
    assertEquals(94, venom.energy);
    canvas.currentStage = 6;
    GameFixture.ticks(canvas, 40);
    assertEquals(92, venom.energy);
  }

  private int jumpHeight(int held)
  {
    // Pressing '2' from standing starts the charge (animation 12). The number of ticks held sets
    // the height.
    GameFixture.press(canvas, '2');
    assertEquals(12, venom.animation);
    GameFixture.ticks(canvas, held);
    GameFixture.release(canvas, '2');
    int top = venom.posY;
    // Tracks the highest point, the smallest y, over 40 steps. Venom must be back on the floor at
    // 304, and the rise is 304 minus that top.
    for (int i = 0; i < 40; i++)
    {
      canvas.step();
      top = Math.min(top, venom.posY);
    }
    assertEquals(304, venom.posY);
    return 304 - top;
  }

  @Test
  public void aLongerHoldOfTheJumpKeyJumpsHigher()
  {
    GameFixture.alone(canvas, 2, 600, false);
    GameFixture.press(canvas, '2');
    GameFixture.ticks(canvas, 3);
    // The charge gauge is drawn 35 pixels below Venom's screen y, which is posY - cameraY.
    assertNotNull("the charge gauge", GameFixture.extent(canvas.backBuffer, venom.posY - canvas.cameraY + 35, 1, 16771113));
    GameFixture.release(canvas, '2');
    GameFixture.ticks(canvas, 40);
    int low = jumpHeight(1);
    int high = jumpHeight(10);
    assertTrue(high > low + 40);
    // A 40-tick hold jumps exactly as high as a 10-tick one, so the charge is full by then.
    assertEquals("the charge stops at a full gauge", high, jumpHeight(40));
  }

  @Test
  public void aJumpFromAWalkGoesTheWayHeWalks()
  {
    GameFixture.alone(canvas, 2, 600, false);
    venom.posX = 380;
    venom.saveAnchor();
    // Walking right for two ticks and then pressing '2' gives the moving jump (animation 10),
    // which goes right and up at once.
    GameFixture.press(canvas, '6');
    GameFixture.ticks(canvas, 2);
    GameFixture.press(canvas, '2');
    assertEquals(10, venom.animation);
    int x = venom.posX;
    GameFixture.ticks(canvas, 4);
    assertTrue(venom.posX > x && venom.posY < 304);
    GameFixture.release(canvas, '2');
    for (int i = 0; i < 40 && venom.animation != 0; i++)
      canvas.step();

    // Walking left until animation 29, then '4' with '2', gives the leftward jump (animation 39).
    GameFixture.press(canvas, '4');
    for (int i = 0; i < 20 && venom.animation != 29; i++)
      canvas.step();
    GameFixture.press(canvas, '4');
    GameFixture.press(canvas, '2');
    assertEquals(39, venom.animation);
    x = venom.posX;
    GameFixture.ticks(canvas, 4);
    assertTrue(venom.posX < x && venom.posY < 304);
  }

  @Test
  public void theTentacleGrabsAThugAndVenomFeedsOnItUntilTheKeyIsLetGo()
  {
    Actor thug = GameFixture.alone(canvas, 2, 48 + 50, false);
    // After spending 40, energy must climb above 56, which shows the feed adds energy.
    venom.spendEnergy(40);
    GameFixture.press(canvas, '7');
    // '7' reaches the grab (animation 27) within four steps and stuns the thug.
    for (int i = 0; i < 4 && venom.animation != 27; i++)
      canvas.step();
    assertEquals(27, venom.animation);
    assertTrue(thug.stunned);
    GameFixture.ticks(canvas, 12);
    assertTrue(thug.energy < 30);
    assertTrue(venom.energy > 56);
    // The grabbed thug's energy bar is drawn one row, 8 pixels above Venom.
    assertNotNull("the thug's bar over Venom", GameFixture.extent(canvas.backBuffer, venom.posY - canvas.cameraY - 8, 1, 16771113));
    GameFixture.release(canvas, '7');
    GameFixture.ticks(canvas, 3);
    assertEquals(0, venom.animation);
  }

  @Test
  public void theRivalSpiderManNoticesVenomAndWebsHim()
  {
    Enemy rival = (Enemy)canvas.actors[0];
    GameFixture.alone(canvas, 0, 620, true);
    rival.random = new Random(1);
    venom.posX = 560;
    venom.saveAnchor();
    canvas.step();
    assertTrue(rival.hasTarget);
    assertEquals(1, rival.targetKind);
    // Venom's energy is reset each step so the wait can run up to 1000 steps without him dying.
    // Animation 59 or 62 means he has been webbed.
    for (int i = 0; i < 1000 && venom.animation != 59 && venom.animation != 62; i++)
    {
      canvas.step();
      venom.energy = 96;
    }
    assertTrue(venom.animation == 59 || venom.animation == 62);
    canvas.step();
    assertNotNull("the cocoon", GameFixture.extent(canvas.backBuffer, venom.posY - canvas.cameraY, 4, 0xD0D0D0));
  }

  @Test
  public void theRivalSpiderManKeepsHisDistanceOnceHurt()
  {
    Enemy rival = (Enemy)canvas.actors[0];
    GameFixture.alone(canvas, 0, 70, true);
    rival.random = new Random(1);
    // After losing 40, the rival's evadeFloor becomes 32 and evadeTimer starts. Within 20 ticks he
    // must be more than 40 pixels further from Venom.
    rival.spendEnergy(40);
    canvas.step();
    assertEquals(64 - 32, rival.evadeFloor);
    assertTrue(rival.evadeTimer > 0);
    int distance = rival.centerX - venom.centerX;
    GameFixture.ticks(canvas, 20);
    assertTrue("jumps away from Venom", rival.centerX - venom.centerX > distance + 40);
  }

  @Test
  public void aGrabbedHerosLineStrikesNoMore()
  {
    Enemy rival = (Enemy)canvas.actors[0];
    Actor thug = GameFixture.alone(canvas, 2, 600, false);
    rival.initialized = true;
    rival.hasPower = false;
    rival.posX = 400;
    rival.saveAnchor();
    canvas.step();
    // Animation 25 starts the web line. Two ticks later it is striking, and then the rival is
    // stunned.
    rival.changeAnimation((byte)25);
    GameFixture.ticks(canvas, 2);
    assertTrue(rival.lineStriking);
    rival.setStunned(true);
    // a thug steps under the end of his web
    thug.posX = rival.goalX - 8;
    thug.saveAnchor();
    GameFixture.ticks(canvas, 3);
    assertEquals(4, thug.animation);
  }
}
