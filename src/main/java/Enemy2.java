/*
 * Controls one enemy actor: think chooses animations by chasing or evading a noticed target and by
 * random picks from a per-animation action table, prepareFrame applies queued or death animations
 * and decides whether frames advance each tick, canStep and resolveTile react to tile codes, and
 * paintSprite adds energy bars and overlays. Variant codes 10 to 17 borrow frames from base codes
 * through remapAnimation.
 */
import javax.microedition.lcdui.Image;

public final class Enemy2 extends Actor {

	short[] cornerTable = new short[]{15076, 15073, 2529, 2529, 2520, 11974, 11977, 3529, 3529, 3538, 177, 2520, 2520, 2520, 57, 3538, 3538, 3538};
	byte targetIndex;
	byte phase2;

	/**
	 * loadActionTable writes through actions, which is the canvas's enemy2Actions array, so each
	 * construction refills the table that all instances share.
	 */
	public Enemy2(GameCanvas gameCanvas) {
		this.renderer = gameCanvas;
		this.tileMap = this.renderer.level;
		this.trig = this.renderer.trig;
		this.actions = this.renderer.enemy2Actions;
		this.renderer.mapLoader.loadActionTable(this, 3);
	}

	final void initialize(byte kind, Cel[][] cels, byte[] modes,
			Image[] images, Image[] overlays, byte teamId, int energy,
			byte initAction, int x, int y, byte anim,
			byte level, short[] cornerTable) {
		this.targetIndex = -1;
		this.phase2 = 0;
		super.initialize(kind, cels, modes, images, overlays, teamId, energy, initAction, x, y, anim, level, cornerTable);
		if (kind == 4) {
			this.direction = 1;
		} else {
			this.direction = 0;
		}

	}

	/**
	 * The target logic runs only after noticeTarget has set hasTarget; the phase countdown below
	 * runs either way.
	 */
	final void think() {
		int idx = 0;
		int r = 0;
		if (this.hasTarget) {
			// While evading, tile codes 10 px outside the left edge (animations 0/3) or right edge
			// (5/8) at foot level, and 8 px below foot level, choose between animations 1 and 6.
			if (this.evadeTimer > 0) {
				this.evadeTimer--;
				if (this.animation == 0 || this.animation == 3) {
					if (this.tileMap.getTile(this.posX - 10, this.posY + this.currentFrame.height - 2) == 0) {
						this.queueAnimation((byte) 1);
					} else if (this.tileMap.getTile(this.posX - 10, this.posY + this.currentFrame.height + 8) == 3) {
						this.queueAnimation((byte) 1);
					} else {
						this.queueAnimation((byte) 6);
					}
				} else if (this.animation == 5 || this.animation == 8) {
					if (this.tileMap.getTile(this.posX + this.currentFrame.width + 10, this.posY + this.currentFrame.height - 2) == 0) {
						this.queueAnimation((byte) 6);
					} else if (this.tileMap.getTile(this.posX + this.currentFrame.width + 10, this.posY + this.currentFrame.height + 8) == 3) {
						this.queueAnimation((byte) 6);
					} else {
						this.queueAnimation((byte) 1);
					}
				}
			} else if (this.energy < this.evadeFloor) {
				this.evadeFloor -= this.evadeStep;
				this.evadeTimer = 5;
			} else if (this.type != 4 && this.type != 5 && (Math.abs(this.targetX - this.centerX) >= 32 || Math.abs(this.targetY - this.centerY) >= 32)) {
				if ((idx = Math.abs(this.random.nextInt() % 5)) == 0) {
					if (this.centerX < this.targetX) {
						if (this.animation == 0 || this.animation == 5) {
							this.queueAnimation((byte) 1);
						}
					} else if (this.animation == 5 || this.animation == 0) {
						this.queueAnimation((byte) 6);
					}
				} else if (idx == 1) {
					if (this.centerX < this.targetX) {
						if (this.animation == 5 || this.animation == 6) {
							this.queueAnimation((byte) 0);
						}
					} else if (this.animation == 0 || this.animation == 1) {
						this.queueAnimation((byte) 5);
					}
				}
			} else if (this.animation == 0 || this.animation == 5 || this.animation == 1 || this.animation == 6) {
				// + binds tighter than >>, so the chance is ((currentStage + 1) >> 2) + 1 in 8:
				// stage 0 gives 1/8, stage 3 gives 2/8.
				if (Math.abs(this.random.nextInt() % 8) < (this.renderer.currentStage + 1 >> 2) + 1) {
					if (this.centerX < this.targetX) {
						this.queueAnimation((byte) 2);
					} else {
						this.queueAnimation((byte) 7);
					}
				} else if (this.centerX < this.targetX) {
					if (this.animation == 5 || this.animation == 6) {
						this.queueAnimation((byte) 0);
					}
				} else if (this.animation == 0 || this.animation == 1) {
					this.queueAnimation((byte) 5);
				}
			}
		}

		if (this.phase > 0) {
			this.phase--;
		} else {
			// The countdown restarts at 5 to 9, so a pick happens every 6 to 10 ticks, taking a
			// random column 0 to 9 of the current animation's row, where -1 means no change.
			this.phase = (byte) Math.abs(this.random.nextInt() % 10);
			if (this.phase < 5) {
				this.phase = 5;
			}

			r = (byte) Math.abs(this.random.nextInt() % 10);
			if ((idx = this.actions[this.animation][r]) != -1) {
				this.queueAnimation((byte) idx);
			}

		}
	}

	final void prepareFrame() {
		// Zero energy overrides any queued animation with death animation 4 or 9, chosen by the
		// draw mode of the current animation.
		if (this.energy == 0) {
			if (this.animation != 4 && this.animation != 9) {
				if (this.drawModes[this.remapAnimation(this.animation)] == 2) {
					this.changeAnimation((byte) 4);
				} else {
					this.changeAnimation((byte) 9);
				}
			}
		} else if (this.nextAnimation != -1) {
			this.changeAnimation(this.nextAnimation);
		}

		// changeAnimation left frameTimer at -1, so a new animation's first tick counts 0; render
		// false skips advanceFrame this tick.
		++this.frameTimer;
		boolean render = true;
		switch (this.animation) {
			case 0:
			case 5:
				render = this.frameTimer % 2 == 0;
				break;
			case 2:
			case 7:
				switch (this.type) {
					case 3:
						render = this.frameTimer % 2 == 0;
					default:
						break;
				}
				break;
			case 3:
			case 8:
				render = this.frameTimer % 2 == 0;
				break;
			case 4:
			case 9:
				// Once frameTimer passes 20 the dead actor is marked uninitialized.
				if (this.frameTimer < 20) {
					render = this.frameTimer % 2 == 0 && this.frameIndex + 1 < this.frames[this.remapAnimation(this.animation)].length;
				}

				if (this.frameTimer > 20) {
					this.initialized = false;
				}
				break;
			case 10:
			case 14:
				this.posY += 15;
				break;
			case 11:
			case 12:
				// No frames advance for these, and after 16 ticks animation 0 is queued.
				if (this.frameTimer > 16) {
					this.queueAnimation((byte) 0);
				}

				render = false;
				break;
			case 13:
			case 17:
				// 13 and 17 advance only on even ticks and stop short of the last frame, then
				// after 20 ticks return to 0 or 5.
				if (this.frameTimer > 20) {
					if (this.animation == 13) {
						this.queueAnimation((byte) 0);
					} else {
						this.queueAnimation((byte) 5);
					}
				}

				if (this.frameTimer % 2 != 0 || this.frameIndex + 1 >= this.frames[this.remapAnimation(this.animation)].length) {
					render = false;
				}
				break;
			case 15:
			case 16:
				if (this.frameTimer > 16) {
					this.queueAnimation((byte) 5);
				}

				render = false;
		}

		if (render || this.frameIndex == -1) {
			this.advanceFrame();
		}

	}

	/**
	 * Returns true only when it queued a turn (5 or 0) or a drop (10 or 14); a lockY change alone
	 * returns false. Tile 6 turns 0/1 but drops 5/6, and tile 7 does the reverse.
	 */
	final boolean canStep(int tileAbove, int x, int tileBelow) {
		byte newAnim = -1;
		switch (this.animation) {
			case 0:
			case 1:
				if (tileAbove == 3 || tileAbove == 6) {
					newAnim = 5;
					// x 160 and a 24 px first frame of animation 5 give lockX 134.
					this.lockX = x - this.frames[this.remapAnimation((byte) 5)][0].width - 2;
					this.posX = this.lockX;
				} else if (tileAbove == 7) {
					newAnim = 10;
				}
				break;
			case 4:
			case 9:
				if (tileAbove == 3) {
					this.lockY = this.posY + 10;
				}
				break;
			case 5:
			case 6:
				if (tileAbove == 3 || tileAbove == 7) {
					newAnim = 0;
					this.lockX = x + 16 + 2;
					this.posX = this.lockX;
				} else if (tileAbove == 6) {
					newAnim = 14;
				}
				break;
			case 10:
			case 14:
				if (this.posY > this.tileMap.floorY) {
					this.initialized = false;
				}
				break;
			case 11:
			case 15:
				if (tileAbove == 3) {
					this.lockY = this.posY + 10;
				}
				break;
		}

		if (newAnim != -1) {
			this.queueAnimation(newAnim);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * snapToSide runs whether or not a walk reversal or landing was queued; both reversals end any
	 * evade.
	 */
	final void resolveTile(int tileAbove, int x, int tileBelow) {
		byte newAnim = -1;
		switch (this.animation) {
			case 1:
				if (tileAbove == 2) {
					newAnim = 6;
					this.evadeTimer = 0;
				}
				break;
			case 6:
				if (tileAbove == 0) {
					newAnim = 1;
					this.evadeTimer = 0;
				}
				break;
			case 10:
				if (tileAbove == 3) {
					newAnim = 0;
				}
				break;
			case 14:
				if (tileAbove == 3) {
					newAnim = 5;
				}
		}

		if (newAnim != -1) {
			this.queueAnimation(newAnim);
		}

		this.snapToSide(tileAbove, x, tileBelow);
	}

	/**
	 * Variant codes share the frame set and draw mode of the base code they map to.
	 */
	final byte remapAnimation(byte animCode) {
		switch (animCode) {
			case 10:
			case 11:
			case 12:
				animCode = 0;
				break;
			case 13:
				animCode = 4;
				break;
			case 14:
			case 15:
			case 16:
				animCode = 5;
				break;
			case 17:
				animCode = 9;
		}

		return animCode;
	}

	final void changeAnimation(byte animCode) {
		this.alignToFrame(animCode);
		this.setAnimation(animCode);
		this.frameTimer = -1;
	}

	/**
	 * Walks 1 and 6 shift 5 px at each end even when an animation is queued; the fallback path
	 * skips changeAnimation, so frameTimer keeps counting.
	 */
	final void onAnimationEnd() {
		byte animCode = this.animation;
		switch (this.animation) {
			case 1:
				this.posX += 5;
				break;
			case 2:
			case 3:
				animCode = 0;
				break;
			case 6:
				this.posX -= 5;
				break;
			case 7:
			case 8:
				animCode = 5;
		}

		if (this.nextAnimation != -1) {
			this.changeAnimation(this.nextAnimation);
		} else {
			this.alignToFrame(animCode);
			this.setAnimation(animCode);
		}
	}

	/**
	 * Targets the box centre (x 100, width 20 gives 110) only within 64 px across and less than a
	 * frame height vertically, and only while tileMap.canStep returns false; hasTarget is only set
	 * here, never cleared.
	 */
	final void noticeTarget(int targetTeam, byte kind, int x, int y,
			byte width, byte height) {
		int attackerX = x + (width >> 1);
		int attackerY = y + (height >> 1);
		if (this.team == targetTeam && Math.abs(attackerX - this.centerX) < 64 && Math.abs(attackerY - this.centerY) < this.currentFrame.height && !this.tileMap.canStep(this.centerX, this.centerY, attackerX)) {
			this.hasTarget = true;
			this.targetKind = kind;
			this.targetX = attackerX;
			this.targetY = attackerY;
		}

	}

	final void paintSprite() {
		// Once stunTimer passes 3, the stunned actor is not drawn.
		if (this.stunned) {
			++this.stunTimer;
			if (this.stunTimer > 3) {
				return;
			}
		}

		switch (this.animation) {
			case 3:
				super.paintSprite();
				// maxEnergy 90 and energy 45 give a 30 px bar, 15 px filled, 10 px above the
				// sprite.
				this.renderer.fillRectOffset(this.posX, this.posY - 10, this.maxEnergy / 3, 5, 0);
				this.renderer.fillRectOffset(this.posX, this.posY - 10, this.energy / 3, 5, 16771113);
				this.renderer.drawRectOffset(this.posX, this.posY - 10, this.maxEnergy / 3, 5, 16777215);
				if (this.frameIndex == 0) {
					this.renderer.drawImageOffset(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15);
				}
				break;
			case 4:
			case 9:
				// Blinks after 5 ticks: drawn on two of every three.
				if (this.frameTimer < 5 || this.frameTimer % 3 < 2) {
					super.paintSprite();
				}
				break;
			case 8:
				super.paintSprite();
				this.renderer.fillRectOffset(this.posX, this.posY - 10, this.maxEnergy / 3, 5, 0);
				this.renderer.fillRectOffset(this.posX, this.posY - 10, this.energy / 3, 5, 16771113);
				this.renderer.drawRectOffset(this.posX, this.posY - 10, this.maxEnergy / 3, 5, 16777215);
				if (this.frameIndex == 0) {
					this.renderer.drawImageWithMode(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15, 2);
				}
				break;
			case 11:
			case 15:
				super.paintSprite();
				this.renderer.drawImageOffset(this.renderer.webImages[0], this.posX + (this.currentFrame.pivotX - 8), this.posY + (this.currentFrame.pivotY - 27));
				break;
			default:
				super.paintSprite();
		}

	}
}
