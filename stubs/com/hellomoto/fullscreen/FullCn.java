package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the handset maker's full-screen canvas, which no registry serves:
 * a plain MIDP canvas in full-screen mode that hands each pressed key to KEYPRESSED.
 */
public abstract class FullCn extends Canvas
{
  protected FullCn()
  {
    setFullScreenMode(true);
  }

  protected void keyPressed(int keyCode)
  {
    KEYPRESSED(keyCode);
  }

  public abstract void KEYPRESSED(int keyCode);
}
