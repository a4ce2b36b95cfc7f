/*
 * Tests the stage flow: the briefing pager, what stage 0 loads from its files, mirrored cels,
 * collision with solid tiles and the gap, checkHit's side result, and how clearing, losing or
 * quitting a stage changes the mode. Each test builds its canvas through GameFixture, then either
 * drives it with key presses and ticks or calls step directly. Some tests change actor fields
 * first, such as posX followed by saveAnchor, or initialized set to false, so that one case is
 * forced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

// Stages as the shipped files describe them, the briefing before them, and how they end
@RunWith(MidletRunner.class)
public class StageTest
{
  @Test
  public void theBriefingIsReadScrolledAndLeadsToTheStage() throws Exception
  {
    // The left soft key on the loaded game opens the briefing, which the test expects to show
    // white text near the top left.
    GameCanvas canvas = GameFixture.load();
    GameFixture.press(canvas, GameCanvas.SOFT_LEFT);
    assertEquals(GameCanvas.BRIEFING, canvas.mode);
    assertNotNull(GameFixture.extent(canvas.backBuffer, 4, 8, 0xFFFFFF));
    // Holding this key for 80 ticks scrolls to the end. The scroll must stop at lineCount -
    // visibleLines + 1 and not go past it.
    GameFixture.press(canvas, -2);
    GameFixture.ticks(canvas, 80);
    assertEquals("stops at the last line", canvas.pager.lineCount - canvas.pager.visibleLines + 1, canvas.pager.scroll);
    // The down key is released before up is pressed, so only one direction is held at a time.
    GameFixture.release(canvas, -2);
    GameFixture.press(canvas, -1);
    GameFixture.ticks(canvas, 80);
    assertEquals(0, canvas.pager.scroll);
    GameFixture.press(canvas, GameCanvas.SOFT_LEFT);
    assertEquals(GameCanvas.STAGE, canvas.mode);
  }

  @Test
  public void aStageLoadsItsTilesColourSpawnsSpritesAndAiTables() throws Exception
  {
    // Stage 0 is loaded and playing.
    GameCanvas canvas = GameFixture.stage(0);
    Level level = canvas.level;
    assertEquals(0x5078C8, level.backgroundColor);
    // getTile takes pixel coordinates at 16 pixels per tile, so (80, 336) is column 5, row 21.
    // cellFlags is indexed row first, and its low six bits are 0 on an empty tile and 63 on a
    // solid one.
    assertEquals(0, level.getTile(5 * 16, 21 * 16));
    assertEquals(0, level.cellFlags[21][5] & 63);
    assertEquals(3, level.getTile(5 * 16, 10 * 16));
    assertEquals(63, level.cellFlags[10][5] & 63);
    assertEquals(3, level.getTile(21 * 16, 22 * 16));
    // the player, then the rival and the thugs of the spawn list
    assertTrue(canvas.player instanceof Enemy);
    assertEquals(48, canvas.player.posX);
    assertEquals(0, canvas.player.team);
    assertFalse(canvas.player.hasPower);
    // Five entries in the first spawn list: the rival and the four thugs counted below.
    assertEquals(5, canvas.spawns[0].filled);
    assertEquals(2, canvas.actors[1].team);
    assertTrue(canvas.actors[1].initialized && canvas.actors[1].hasPower);
    int thugs = 0;
    for (int i = 2; i < canvas.actors.length; i++)
      if (canvas.actors[i].initialized && canvas.actors[i].team == 1)
        thugs++;
    assertEquals(4, thugs);
    // each sprite's groups, then their mirrored copies
    assertEquals(58, canvas.sprites[0].length);
    assertEquals(8, canvas.sprites[2].length);
    assertEquals(2, canvas.drawModes[0][0]);
    assertEquals(0, canvas.drawModes[0][29]);
    // AI tables as run lengths from the file, -1 where it has none
    assertEquals(1, canvas.heroActions[0][0]);
    assertEquals(4, canvas.heroActions[0][5]);
    assertEquals(-1, canvas.heroActions[0][9]);
    assertEquals(-1, canvas.heroActions[2][0]);
    // The player's actor sees the same hero table through its actions field.
    assertEquals(1, canvas.actors[0].actions[0][0]);
  }

  @Test
  public void mirroredCelsMirrorTheirBoxesAndAnchors() throws Exception
  {
    GameCanvas canvas = GameFixture.load();
    // Group 18 is the punch. Its mirror is group 47.
    Cel cel = canvas.sprites[0][18][1];
    Cel mirrored = canvas.sprites[0][18 + 29][1];
    // the punch's lunge: off-centre box, pivot and step
    assertEquals(2, cel.width - cel.hitX[0] - cel.hitW[0]);
    assertEquals(cel.width - cel.hitX[0] - cel.hitW[0], mirrored.hitX[0]);
    assertEquals(cel.width - cel.attackX[0] - cel.attackW[0], mirrored.attackX[0]);
    assertEquals(cel.width - cel.anchor[0], mirrored.anchor[0]);
    assertEquals(cel.anchor[1], mirrored.anchor[1]);
    assertEquals(6, cel.pivotX);
    assertEquals(cel.width - cel.pivotX, mirrored.pivotX);
    assertEquals(2, cel.offsetX);
    // The lunge step also changes sign, from +2 to -2.
    assertEquals(-2, mirrored.offsetX);
  }

  @Test
  public void cornersStopAnActorAtSolidTiles() throws Exception
  {
    GameCanvas canvas = GameFixture.stage(0);
    Actor player = canvas.player;
    // walking into the block at column 30
    player.posX = 440;
    GameFixture.press(canvas, '6');
    for (int i = 0; i < 20; i++)
    {
      canvas.step();
      // Checked on every step, so the frame never overlaps the block even for one frame.
      assertTrue(player.posX + player.currentFrame.width <= 30 * 16);
    }
    // 480 - 16 = 464. The player ends flush against the block and stays on the floor at y 304.
    assertEquals(30 * 16 - 16, player.posX);
    assertEquals(304, player.posY);
  }

  @Test
  public void anActorThatFallsIntoTheGapIsGone() throws Exception
  {
    GameCanvas canvas = GameFixture.stage(0);
    Actor player = canvas.player;
    player.posX = 300;
    // saveAnchor is called after posX is moved, so the new position is the one the actor keeps.
    player.saveAnchor();
    GameFixture.press(canvas, '6');
    // The step limit ends the loop if the player never falls.
    for (int i = 0; i < 40 && player.initialized; i++)
      canvas.step();
    assertFalse(player.initialized);
    // A fall removes the player and switches to the message screen, as losing does.
    assertEquals(GameCanvas.MESSAGE, canvas.mode);
  }

  @Test
  public void checkHitTellsOnWhichSideTheAttackerStands() throws Exception
  {
    GameCanvas canvas = GameFixture.stage(0);
    Actor thug = canvas.actors[2];
    int x = thug.posX;
    int y = thug.posY;
    // The attacker's centre 10 pixels right of the thug gives side 0, and 10 pixels left gives
    // side 2. A box 40 pixels to the right, a box above or below the frame, or a first argument
    // other than the thug's own team all give -1.
    assertEquals(0, thug.checkHit(thug.team, thug.centerX + 10, x + 4, y + 4, 8, 8));
    assertEquals(2, thug.checkHit(thug.team, thug.centerX - 10, x + 4, y + 4, 8, 8));
    assertEquals(-1, thug.checkHit(thug.team, thug.centerX + 10, x + 40, y + 4, 8, 8));
    assertEquals(-1, thug.checkHit(thug.team + 1, thug.centerX + 10, x + 4, y + 4, 8, 8));
    assertEquals("above", -1, thug.checkHit(thug.team, thug.centerX + 10, x + 4, y - 10, 8, 8));
    assertEquals("below", -1, thug.checkHit(thug.team, thug.centerX + 10, x + 4, y + thug.currentFrame.height + 2, 8, 8));
  }

  @Test
  public void clearingAStageLeadsToTheNextBriefingAndLosingToTheTitle() throws Exception
  {
    GameCanvas canvas = GameFixture.stage(0);
    // Every actor except the player is removed, so the next step treats the stage as cleared.
    for (int i = 1; i < canvas.actors.length; i++)
      canvas.actors[i].initialized = false;
    canvas.step();
    assertEquals(GameCanvas.MESSAGE, canvas.mode);
    // The message is drawn across the middle of the screen in the same colour as the title word.
    assertNotNull(GameFixture.extent(canvas.backBuffer, canvas.screenHeight / 2, 8, 9633792));
    // After 25 ticks the message gives way to the next stage's briefing.
    GameFixture.ticks(canvas, 25);
    assertEquals(GameCanvas.BRIEFING, canvas.mode);
    assertEquals(1, canvas.currentStage);

    GameFixture.press(canvas, GameCanvas.SOFT_LEFT);
    // Stage 1 is played as a Fighter, where stage 0 used an Enemy.
    assertTrue(canvas.player instanceof Fighter);
    for (int i = 1; i < canvas.actors.length; i++)
      canvas.actors[i].initialized = false;
    // 26 ticks: one for the step that sees the stage cleared, then the 25 of the message. Stage 1
    // is the last stage, so the game goes to the title.
    GameFixture.ticks(canvas, 26);
    assertEquals("the last stage leads to the title", GameCanvas.TITLE, canvas.mode);

    canvas = GameFixture.stage(0);
    // Spending 96 empties the player's full energy. Losing shows the message and then goes to the
    // title, not to a briefing.
    canvas.player.spendEnergy(96);
    for (int i = 0; i < 30 && canvas.mode == GameCanvas.STAGE; i++)
      canvas.step();
    assertEquals(GameCanvas.MESSAGE, canvas.mode);
    GameFixture.ticks(canvas, 25);
    assertEquals(GameCanvas.TITLE, canvas.mode);

    canvas = GameFixture.stage(0);
    // The right soft key leaves a running stage straight for the title.
    GameFixture.press(canvas, GameCanvas.SOFT_RIGHT);
    assertEquals(GameCanvas.TITLE, canvas.mode);
  }
}
