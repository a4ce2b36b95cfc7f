/*
 * Plays stage 0's thugs and its rival Venom: walking that turns at a gap's edge or at a wall,
 * noticing and punching the player, harmless contact while walking, dying while the player keeps
 * punching, and Venom fighting the thugs. Seeded Random objects make the AI's choices repeat from
 * run to run, and step limits end each wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

// The thugs and the rival Venom of stage 1
@RunWith(MidletRunner.class)
public class ThugTest
{
  private GameCanvas canvas;

  @Before
  public void open() throws Exception
  {
    canvas = GameFixture.stage(0);
  }

  @Test
  public void thugsTurnAtTheEdgeOfAGapAndAtAWall()
  {
    // Starting at 272 and walking right, the hero must stop before the gap at column 20, which
    // begins at 320, stand facing left (animation 4) and stay on the floor at 304.
    Actor hero = GameFixture.alone(canvas, 2, 17 * 16, false);
    hero.queueAnimation((byte)1);
    GameFixture.ticks(canvas, 30);
    assertEquals("stands facing left", 4, hero.animation);
    assertTrue(hero.posX + hero.currentFrame.width <= 20 * 16);
    assertEquals(304, hero.posY);

    // Starting at 432, this thug reaches the wall at column 30, 480, and turns to walk left
    // (animation 6).
    Actor thug = GameFixture.alone(canvas, 5, 27 * 16, false);
    thug.queueAnimation((byte)1);
    for (int i = 0; i < 40 && thug.animation != 6; i++)
      canvas.step();
    assertEquals("walks back left", 6, thug.animation);
    assertTrue(thug.posX + thug.currentFrame.width <= 30 * 16);
  }

  @Test
  public void aThugNoticesAnActorOfAnotherTeamAndPunchesTowardsIt()
  {
    // The thug is placed 20 pixels from the player, who starts at 48, so one step is enough for it
    // to take the player's centre as its target.
    Actor thug = GameFixture.alone(canvas, 6, 48 + 20, true);
    thug.random = new Random(1);
    canvas.step();
    assertTrue(thug.hasTarget);
    assertEquals(canvas.player.centerX, thug.targetX);
    // Waits up to 400 steps for the first damage to the player's energy of 96.
    for (int i = 0; i < 400 && canvas.player.energy == 96; i++)
      canvas.step();
    assertTrue(canvas.player.energy < 96);
    // on either side of the player, the punch goes towards him
    for (int side = 0; side < 2; side++)
    {
      canvas.player.posX = 120;
      canvas.player.saveAnchor();
      GameFixture.alone(canvas, 6, side == 0 ? 100 : 140, true);
      // With the player at 120, the thug at 100 must punch with animation 2 and the thug at 140
      // with animation 7, each towards the player.
      for (int i = 0; i < 400 && thug.animation != 2 && thug.animation != 7; i++)
        canvas.step();
      assertEquals(side == 0 ? 2 : 7, thug.animation);
    }
  }

  @Test
  public void aWalkingHeroDoesNotHurtByTouch()
  {
    Actor hero = GameFixture.alone(canvas, 2, 48 + 16, false);
    // Animation 5 walks the hero through the player's spot. 40 ticks later the player still has
    // all 96 points.
    hero.queueAnimation((byte)5);
    GameFixture.ticks(canvas, 40);
    assertEquals(96, canvas.player.energy);
  }

  @Test
  public void aThugWithoutEnergyDiesBlinksAndIsGoneEvenWhilePunched()
  {
    Actor thug = GameFixture.alone(canvas, 2, 48 + 14, false);
    // Spending 30 empties the thug's energy, and the next step starts animation 7.
    thug.spendEnergy(30);
    canvas.step();
    assertEquals(7, thug.animation);
    for (int i = 0; i < 30 && thug.initialized; i++)
      if (i % 3 == 0)
        GameFixture.press(canvas, '5');
      else
        canvas.step();
    assertFalse(thug.initialized);
  }

  @Test
  public void theRivalVenomFightsTheThugs()
  {
    // The player is moved far to the left, so Venom's only target is the thug near 600.
    canvas.player.posX = 16;
    canvas.player.saveAnchor();
    Actor thug = canvas.actors[2];
    Actor venom = canvas.actors[1];
    GameFixture.alone(canvas, 2, 600, false);
    venom.initialized = true;
    venom.random = new Random(1);
    venom.posX = 620;
    venom.saveAnchor();
    for (int i = 0; i < 400 && thug.energy == 30; i++)
      canvas.step();
    assertTrue(venom.hasTarget);
    // Venom's target kind is 2 while it fights the thug.
    assertEquals(2, ((Fighter)venom).targetKind);
    assertTrue(thug.energy < 30);
  }
}
