/*
 * Runs one enemy as a state machine over 66 numbered states (0 to 65), the current one held in
 * animation. Each frame, prepareFrame applies any pending nextAnimation, then moves the sprite for
 * its state and steps its frame. think and decideAction choose new states, from the scripted
 * actions table, from random rolls against a noticed target, or from the action code. Tile-contact
 * callbacks (canStep, resolveTile, tryClingToWall and the line callbacks) pick a landing state and
 * write lockX/lockY from 16-pixel tile coordinates. Many states have a partner 29 higher that
 * moves the other way on x (10 and 39, 14 and 43, 25 and 54), so most rules come in pairs.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Entity {

    /**
     * Stores the canvas and takes its level and trig objects, so the tileMap and trig calls below
     * depend on the canvas being set up first. It then builds the 66 by 10 action table and asks
     * the map loader to fill it for this enemy.
     */
    public Enemy(GameCanvas canvas) {
        this.renderer = canvas;
        this.tileMap = this.renderer.level;
        this.trig = this.renderer.trig;
        // no scripted actions by default
        this.actions = new byte[66][10];
        // Every cell starts at -1, the value think treats as "no transition", so any row or roll
        // the loader leaves unset does nothing. The 66 rows match states 0..65 and the 10 columns
        // match think's roll of 0..9.
        for (int row = 0; row < 66; ++row) {
            for (int column = 0; column < 10; ++column) {
                this.actions[row][column] = -1;
            }
        }

        // This must run after the -1 fill; if the order were reversed, the fill would wipe
        // whatever the loader wrote.
        this.renderer.mapLoader.loadActionTable(this, 0);
        // Arms the one-shot in decideAction that lets action 2 restart state 10 or 39 once.
        // changeAnimation re-arms it whenever the enemy leaves 10 or 39.
        this.pending = true;
    }

    /**
     * Maps the pair (current animation, action code) onto a requested next state through
     * queueAnimation, and leaves any state/action pair that is not listed alone. For example,
     * animation 0 with action 2 first tries tryClingToWall and asks for the jump state 9 only when
     * no wall tile is found. Once a state is picked, it cancels any pending line attack (12, 14,
     * 16, 25, 41, 43, 45, 54) while power is below 3, because changeAnimation charges 3 or 6 power
     * for those states.
     */
    final void decideAction() {
        switch (this.animation) {
            case 0:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 1);
                        break;
                    case 1:
                        this.queueAnimation((byte) 57);
                        break;
                    case 2:
                        // A wall beside the enemy takes priority over jumping: tryClingToWall
                        // returns true after it has queued state 7 and snapped, so 9 is requested
                        // only when the probe found no tile of value 0.
                        if (!this.tryClingToWall()) {
                            this.queueAnimation((byte) 9);
                        }
                        break;
                    case 5:
                        this.queueAnimation((byte) 18);
                        break;
                    case 6:
                        this.queueAnimation((byte) 25);
                        break;
                    case 7:
                        this.queueAnimation((byte) 43);
                        break;
                    case 8:
                        this.queueAnimation((byte) 14);
                        break;
                    case 9:
                        this.queueAnimation((byte) 16);
                }
                break;
            case 1:
                switch (this.action) {
                    case 0:
                        // frameTimer is reset to -1 by changeAnimation and incremented at the
                        // start of each prepareFrame, so a value below 3 allows this only during
                        // the first three frames of state 1.
                        if (this.frameTimer < 3) {
                            this.queueAnimation((byte) 2);
                        }
                        break;
                    case 1:
                        this.queueAnimation((byte) 29);
                        break;
                    case 2:
                        this.queueAnimation((byte) 10);
                }
                break;
            case 2:
                switch (this.action) {
                    case 2:
                        this.queueAnimation((byte) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 4);
                        break;
                    case 1:
                        this.queueAnimation((byte) 32);
                        break;
                    case 2:
                    case 4:
                    default:
                        break;
                    case 3:
                        this.queueAnimation((byte) 11);
                        break;
                    case 5:
                        this.queueAnimation((byte) 24);
                }
                break;
            default:
                break;
            case 5:
                switch (this.action) {
                    case 1:
                        this.queueAnimation((byte) 39);
                        break;
                    case 2:
                        this.queueAnimation((byte) 7);
                        break;
                    case 3:
                        this.queueAnimation((byte) 6);
                        break;
                    case 5:
                        this.queueAnimation((byte) 52);
                }
                break;
            case 7:
                switch (this.action) {
                    case 1:
                        this.queueAnimation((byte) 39);
                        break;
                    case 2:
                        this.queueAnimation((byte) 8);
                        break;
                    case 3:
                        this.queueAnimation((byte) 5);
                        break;
                    case 5:
                        this.queueAnimation((byte) 52);
                }
                break;
            case 9:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    case 2:
                        this.queueAnimation((byte) 58);
                        break;
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        this.queueAnimation((byte) 22);
                        break;
                    case 9:
                        this.queueAnimation((byte) 16);
                }
                break;
            case 10:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    case 2:
                        // One-shot: the first action 2 while in state 10 restarts 10 and clears
                        // pending, and later action 2 codes do nothing until changeAnimation moves
                        // to another state and sets pending again.
                        if (this.pending) {
                            this.queueAnimation((byte) 10);
                            this.pending = false;
                        }
                        break;
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        this.queueAnimation((byte) 22);
                }
                break;
            case 11:
            // States 11, 40, 59 and 63 all move down 15 each frame in prepareFrame, and here only
            // action 0 or 1 can interrupt them.
            case 40:
            case 59:
            case 63:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
            case 42:
                switch (this.action) {
                    case 0:
                        // In 13 and 42, angle climbs by 15 per frame until 270. A value above 180
                        // therefore lets actions 0 and 1 take effect only in the later part of
                        // that swing.
                        if (this.angle > 180) {
                            this.queueAnimation((byte) 12);
                        }
                        break;
                    case 1:
                        if (this.angle > 180) {
                            this.queueAnimation((byte) 41);
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        // 13 and 42 share this case, so the animation test chooses the side: 13
                        // goes to 22, which moves +20 in x, and 42 goes to 51, which moves -20.
                        if (this.animation == 13) {
                            this.queueAnimation((byte) 22);
                            break;
                        }

                        this.queueAnimation((byte) 51);
                }
                break;
            case 15:
            case 17:
            case 44:
            case 46:
                switch (this.action) {
                    case 5:
                        // Starts the hits counter. prepareFrame then adds one each frame while it
                        // is nonzero, so hits stays at 1 or 2 for only about two frames. That is
                        // the window in which resolveTile picks the alternate landing states 23,
                        // 24, 52 or 53.
                        ++this.hits;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
            case 20:
            case 47:
            case 48:
            case 49:
                switch (this.action) {
                    case 5:
                        // A nonzero holdTimer makes onAnimationEnd continue the 18-19-20-21 (or
                        // 47-48-49-50) chain instead of dropping back to 0 or 29.
                        this.holdTimer = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 28);
                        break;
                    case 1:
                        this.queueAnimation((byte) 30);
                        break;
                    case 2:
                        // Mirror of the state 0 case: a found wall queues 36 inside
                        // tryClingToWall, and otherwise the jump is 38 instead of 9.
                        if (!this.tryClingToWall()) {
                            this.queueAnimation((byte) 38);
                        }
                        break;
                    case 5:
                        this.queueAnimation((byte) 47);
                        break;
                    case 6:
                        this.queueAnimation((byte) 54);
                        break;
                    case 7:
                        this.queueAnimation((byte) 43);
                        break;
                    case 8:
                        this.queueAnimation((byte) 14);
                        break;
                    case 9:
                        this.queueAnimation((byte) 45);
                }
                break;
            case 30:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 0);
                        break;
                    case 1:
                        // Same first-three-frames window as state 1, for its mirrored partner 30.
                        if (this.frameTimer < 3) {
                            this.queueAnimation((byte) 31);
                        }
                        break;
                    case 2:
                        this.queueAnimation((byte) 39);
                }
                break;
            case 31:
                switch (this.action) {
                    case 2:
                        this.queueAnimation((byte) 39);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 3);
                        break;
                    case 1:
                        this.queueAnimation((byte) 33);
                        break;
                    case 3:
                        this.queueAnimation((byte) 40);
                        break;
                    case 5:
                        this.queueAnimation((byte) 53);
                }
                break;
            case 34:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 10);
                        break;
                    case 2:
                        this.queueAnimation((byte) 36);
                        break;
                    case 3:
                        this.queueAnimation((byte) 35);
                        break;
                    case 5:
                        this.queueAnimation((byte) 23);
                }
                break;
            case 36:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 10);
                        break;
                    case 2:
                        this.queueAnimation((byte) 37);
                        break;
                    case 3:
                        this.queueAnimation((byte) 34);
                        break;
                    case 5:
                        this.queueAnimation((byte) 23);
                }
                break;
            case 38:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    case 2:
                        this.queueAnimation((byte) 62);
                        break;
                    case 5:
                        this.queueAnimation((byte) 51);
                        break;
                    case 9:
                        this.queueAnimation((byte) 45);
                }
                break;
            case 39:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    case 2:
                        // One-shot restart of 39, armed by pending in the same way as the state 10
                        // case above.
                        if (this.pending) {
                            this.queueAnimation((byte) 39);
                            this.pending = false;
                        }
                        break;
                    case 5:
                        this.queueAnimation((byte) 51);
                }
                break;
            case 58:
            case 62:
                switch (this.action) {
                    case 0:
                        this.queueAnimation((byte) 12);
                        break;
                    case 1:
                        this.queueAnimation((byte) 41);
                        break;
                    case 5:
                        // 58 and 62 share this case; 58 is the right-hand side and leads to 22 or
                        // 16, while 62 leads to 51 or 45.
                        if (this.animation == 58) {
                            this.queueAnimation((byte) 22);
                            break;
                        }

                        this.queueAnimation((byte) 51);
                        break;
                    case 9:
                        if (this.animation == 58) {
                            this.queueAnimation((byte) 16);
                            break;
                        }

                        this.queueAnimation((byte) 45);
                }
                break;
        }

        // This check runs after every branch above, so it also removes a line attack that was
        // queued earlier by think. With power 2, a queued 12 becomes -1 and prepareFrame applies
        // nothing.
        if (this.power < 3) {
            switch (this.nextAnimation) {
                case 12:
                case 14:
                case 16:
                case 25:
                case 41:
                case 43:
                case 45:
                case 54:
                    this.nextAnimation = -1;
                default:
            }
        }
    }

    /**
     * Drives the enemy's own choices. A phase countdown spaces out scripted rolls, and when the
     * enemy has a target, targetKind 1 or 5 chooses between close-range and far-range random
     * reactions. acted records that this phase produced a deliberate move, which stops
     * prepareFrame from sending states such as 1, 4 or 30 back to idle.
     */
    final void think() {
        if (this.phase > 0) {
            --this.phase;
        } else {
            // Math.abs of nextInt() % 20 gives 0..19 and the clamp raises it to 5..19. For
            // example, a roll of 3 becomes 5, so scripted transitions are at least six calls
            // apart.
            this.phase = (byte) Math.abs(this.random.nextInt() % 20);
            if (this.phase < 5) {
                this.phase = 5;
            }

            this.acted = false;
            // pick a random scripted transition for the current state
            byte roll = (byte) Math.abs(this.random.nextInt() % 10);
            byte next;
            // roll is 0..9 and indexes the current state's row. A -1 cell means this roll does
            // nothing this phase, so the loaded table sets both which transitions exist and how
            // likely each one is.
            if ((next = this.actions[this.animation][roll]) != -1) {
                this.queueAnimation(next);
                this.acted = true;
            }
        }

        // Target reactions run every call, not only when the phase expires. They can therefore
        // overwrite the scripted choice made just above.
        if (this.hasTarget) {
            if (this.targetKind == 1) {
                // evadeTimer above 0 means an evasion is in progress, and the else branch below
                // spends it. New reactions are chosen only once it has run out.
                if (this.evadeTimer <= 0) {
                    if (Math.abs(this.targetX - this.centerX) < 32) {
                        // evadeFloor is an energy threshold that drops by evadeStep each time it
                        // triggers. Each new 10-frame evasion therefore needs energy to fall one
                        // more step below the last trigger point.
                        if (this.energy < this.evadeFloor) {
                            this.evadeTimer = 10;
                            this.evadeFloor -= this.evadeStep;
                        }

                        switch (this.animation) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                // Within 32 pixels, half the time the enemy picks 18 or 47 by
                                // which side the target is on (centerX below targetX uses the
                                // state under 29) and sets holdTimer so the chain continues.
                                // Otherwise it picks one of the two jump states for that side at
                                // random.
                                if ((byte) Math.abs(this.random.nextInt() % 2) == 0) {
                                    if (this.centerX < this.targetX) {
                                        this.queueAnimation((byte) 18);
                                    } else {
                                        this.queueAnimation((byte) 47);
                                    }

                                    this.holdTimer = 10;
                                } else if (this.centerX < this.targetX) {
                                    if ((byte) Math.abs(this.random.nextInt() % 2) == 0) {
                                        this.queueAnimation((byte) 9);
                                    } else {
                                        this.queueAnimation((byte) 10);
                                    }
                                } else if ((byte) Math.abs(this.random.nextInt() % 2) == 0) {
                                    this.queueAnimation((byte) 38);
                                } else {
                                    this.queueAnimation((byte) 39);
                                }
                                break;
                            case 18:
                            case 19:
                            case 20:
                            case 47:
                            case 48:
                            case 49:
                                // Already in a hold chain, a 1-in-6 roll refreshes holdTimer so
                                // the chain carries on to its next stage.
                                if ((byte) Math.abs(this.random.nextInt() % 6) == 1) {
                                    this.holdTimer = 10;
                                }
                        }
                    } else {
                        byte chance;
                        switch (this.animation) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                // Out of close range, rolls 0 and 1 (20%) jump toward the target
                                // with 10 or 39. Roll 5 (10%) starts the line attack 25 or 54 and
                                // sets acted so the idle fallbacks leave it alone.
                                if ((chance = (byte) Math.abs(this.random.nextInt() % 10)) < 2) {
                                    if (this.centerX < this.targetX) {
                                        this.queueAnimation((byte) 10);
                                    } else {
                                        this.queueAnimation((byte) 39);
                                    }
                                } else if (chance == 5) {
                                    if (this.centerX < this.targetX) {
                                        this.queueAnimation((byte) 25);
                                    } else {
                                        this.queueAnimation((byte) 54);
                                    }

                                    this.acted = true;
                                }
                            default:
                                break;
                            case 9:
                            case 10:
                            case 38:
                            case 39:
                                // From a jump state, roll 1 (10%) switches to 22 or 51 on the
                                // target's side.
                                if ((chance = (byte) Math.abs(this.random.nextInt() % 10)) == 1) {
                                    if (this.centerX < this.targetX) {
                                        this.queueAnimation((byte) 22);
                                    } else {
                                        this.queueAnimation((byte) 51);
                                    }
                                }
                        }
                    }
                } else if (this.evadeTimer > 0) {
                    // Each evading frame spends one tick. The tile probes below choose which way
                    // to jump away, based on what lies 10 pixels beyond the enemy's left or right
                    // edge.
                    --this.evadeTimer;
                    // Facing states 0 and 26 probe 10 pixels left of posX. A tile of value 0 at
                    // foot level (height - 2), or a tile of value 3 just below the feet (height +
                    // 8), makes the enemy jump right with 10; otherwise it jumps left with 39.
                    if (this.animation == 0 || this.animation == 26) {
                        if (this.tileMap.getTile(this.posX - 10, this.posY + this.currentFrame.height - 2) == 0) {
                            this.queueAnimation((byte) 10);
                        } else if (this.tileMap.getTile(this.posX - 10, this.posY + this.currentFrame.height + 8) == 3) {
                            this.queueAnimation((byte) 10);
                        } else {
                            this.queueAnimation((byte) 39);
                        }
                    } else if (this.animation == 29 || this.animation == 55) {
                        // Mirror for 29 and 55: the probe sits 10 pixels past the right edge (posX
                        // + width + 10), and the same two tile tests choose 39 instead of 10.
                        if (this.tileMap.getTile(this.posX + this.currentFrame.width + 10, this.posY + this.currentFrame.height - 2) == 0) {
                            this.queueAnimation((byte) 39);
                        } else if (this.tileMap.getTile(this.posX + this.currentFrame.width + 10, this.posY + this.currentFrame.height + 8) == 3) {
                            this.queueAnimation((byte) 39);
                        } else {
                            this.queueAnimation((byte) 10);
                        }
                    }
                }
            } else if (this.targetKind == 5) {
                // targetKind 5 has no evasion timer. Within 32 pixels, roll 1 of 10 picks the hold
                // chain 18 or 47. Rolls 0, 2, 3 and 4 (40%) then pick, with equal odds, the short
                // step 1 or 30 or the jump 10 or 39 toward the target.
                if (Math.abs(this.targetX - this.centerX) < 32) {
                    byte chance;
                    switch (this.animation) {
                        case 0:
                        case 1:
                        case 29:
                        case 30:
                            if ((chance = (byte) Math.abs(this.random.nextInt() % 10)) == 1) {
                                if (this.centerX < this.targetX) {
                                    this.queueAnimation((byte) 18);
                                } else {
                                    this.queueAnimation((byte) 47);
                                }
                            } else if (chance < 5) {
                                if (this.centerX < this.targetX) {
                                    if ((byte) Math.abs(this.random.nextInt() % 2) == 0) {
                                        this.queueAnimation((byte) 1);
                                    } else {
                                        this.queueAnimation((byte) 10);
                                    }
                                } else if ((byte) Math.abs(this.random.nextInt() % 2) == 0) {
                                    this.queueAnimation((byte) 30);
                                } else {
                                    this.queueAnimation((byte) 39);
                                }
                            }
                        default:
                            break;
                        case 18:
                        case 19:
                        case 20:
                        case 47:
                        case 48:
                        case 49:
                            // The refresh chance here is 1 in 5, higher than the 1 in 6 used for
                            // targetKind 1.
                            if ((byte) Math.abs(this.random.nextInt() % 5) == 1) {
                                this.holdTimer = 10;
                            }
                    }
                } else {
                    byte chance;
                    switch (this.animation) {
                        case 0:
                        case 1:
                        case 29:
                        case 30:
                            // Far away, roll 0 of 4 (25%) fires the line attack 25 or 54 and marks
                            // acted, and roll 1 (25%) takes the step 1 or 30 toward the target.
                            // Only the four idle states react.
                            if ((chance = (byte) Math.abs(this.random.nextInt() % 4)) == 0) {
                                if (this.centerX < this.targetX) {
                                    this.queueAnimation((byte) 25);
                                } else {
                                    this.queueAnimation((byte) 54);
                                }

                                this.acted = true;
                            } else if (chance == 1) {
                                if (this.centerX < this.targetX) {
                                    this.queueAnimation((byte) 1);
                                } else {
                                    this.queueAnimation((byte) 30);
                                }
                            }
                    }
                }
            }
        }

    }

    /**
     * Runs once per frame. It applies death or the queued state, resets the line flags, applies
     * each state's movement, then decides whether the frame index may advance this tick. Because
     * frameTimer is incremented here, every frameTimer threshold elsewhere counts calls to this
     * method since the last changeAnimation.
     */
    final void prepareFrame() {
        // At zero energy, the drawMode of the current (remapped) state picks death state 27 (mode
        // 2) or 56 (any other mode). The 27/56 test stops a restart every frame, and a queued
        // nextAnimation is ignored while energy is 0.
        if (this.energy == 0) {
            if (this.animation != 27 && this.animation != 56) {
                if (drawModes[this.remapAnimation(this.animation)] == 2) {
                    this.changeAnimation((byte) 27);
                } else {
                    this.changeAnimation((byte) 56);
                }
            }
        } else if (this.nextAnimation != -1) {
            this.changeAnimation(this.nextAnimation);
        }

        // changeAnimation left frameTimer at -1, so the first frame of a new state sees 0 here.
        ++this.frameTimer;
        this.lineExtending = false;
        this.lineStriking = false;
        boolean stepFrame = true;
        switch (this.animation) {
            case 0:
            case 29:
                // Idle states 0 and 29 advance their frame only on even ticks, which plays them at
                // half speed.
                stepFrame = this.frameTimer % 2 == 0;
                break;
            case 1:
                // State 1 returns to idle 0 after two ticks unless think marked this phase as
                // acted. The same acted test guards the other return-to-rest cases below.
                if (this.frameTimer > 2 && !this.acted) {
                    this.queueAnimation((byte) 0);
                }
                break;
            case 4:
                if (!this.acted) {
                    this.queueAnimation((byte) 3);
                }
                break;
            case 6:
                if (!this.acted) {
                    this.queueAnimation((byte) 5);
                }
                break;
            case 8:
                if (!this.acted) {
                    this.queueAnimation((byte) 7);
                }
                break;
            case 9:
            case 38:
            case 58:
            case 62:
                // Jump take-off rises 5 pixels per frame for frame indices 0 to 4 only.
                // onAnimationEnd later adds 15 back and hands over to a falling state.
                if (this.frameIndex < 5) {
                    this.posY -= 5;
                }
                break;
            case 10:
            case 39:
                // Jump arc: angle starts at 0 (set by changeAnimation) and rises 15 per frame,
                // with x moving by 7. At 165, which is after 11 frames, it requests the falling
                // state 59 or 63.
                this.angle += 15;
                if (this.animation == 10) {
                    this.posX += 7;
                    if (this.angle >= 165) {
                        this.queueAnimation((byte) 59);
                    }
                } else {
                    this.posX -= 7;
                    if (this.angle >= 165) {
                        this.queueAnimation((byte) 63);
                    }
                }

                // y moves by the absolute difference between successive trig.sin values. It rises
                // while angle is at most 90 and falls after that, so the path climbs and then
                // drops.
                if (this.angle <= 90) {
                    this.posY -= Math.abs(this.trig.sin(this.angle) - this.trig.sin(this.angle - 15));
                } else {
                    this.posY += Math.abs(this.trig.sin(this.angle) - this.trig.sin(this.angle - 15));
                }
                break;
            case 11:
            case 40:
                this.posY += 15;
                break;
            case 12:
            case 41:
                this.lineExtending = true;
                break;
            case 13:
            case 42:
                // stepFrame is tested before the increment, so the frame advances only when angle
                // is a multiple of 60. Over the climb to 270 the swing ends with 59 or 63, and y
                // follows cos differences: down until 180, then up.
                stepFrame = this.angle % 60 == 0;
                this.angle += 15;
                if (this.angle >= 270) {
                    if (this.animation == 13) {
                        this.queueAnimation((byte) 59);
                    } else {
                        this.queueAnimation((byte) 63);
                    }
                }

                if (this.angle <= 180) {
                    this.posY += Math.abs(this.trig.cos(this.angle) - this.trig.cos(this.angle - 15));
                } else {
                    this.posY -= Math.abs(this.trig.cos(this.angle) - this.trig.cos(this.angle - 15));
                }

                if (this.animation == 13) {
                    this.posX += 15;
                } else {
                    this.posX -= 15;
                }
                break;
            case 14:
                // Diagonal line attack: the goal point moves 25 right and 25 up each frame, and
                // lineStriking marks this as a hitting segment. onLineStep ends it once goalX
                // passes homeX + 128.
                this.goalX += 25;
                this.goalY -= 25;
                this.lineExtending = true;
                this.lineStriking = true;
                break;
            case 15:
                this.posX += 15;
                this.posY -= 15;
                // Once decideAction has started hits, it keeps counting each frame here, which
                // closes resolveTile's 1..2 window quickly.
                if (this.hits != 0) {
                    ++this.hits;
                }
                break;
            case 16:
            case 45:
                this.lineExtending = true;
                break;
            case 17:
            case 46:
                this.posY -= 10;
                if (this.hits != 0) {
                    ++this.hits;
                }
                break;
            case 18:
            case 47:
                stepFrame = this.frameTimer % 2 == 0;
                break;
            case 22:
                this.posX += 20;
                this.posY += 20;
                break;
            case 23:
            case 24:
                // Slides 5 by 5 while frames remain. On the last frame it moves 20 by 20 and stops
                // stepping, so the final frame is held until a tile contact ends the state.
                if (this.frameIndex + 1 != frames[this.remapAnimation(this.animation)].length) {
                    this.posX += 5;
                    this.posY += 5;
                } else {
                    this.posX += 20;
                    this.posY += 20;
                    stepFrame = false;
                }
                break;
            case 25:
                this.goalX += 35;
                this.lineExtending = true;
                this.lineStriking = true;
                break;
            case 26:
            case 55:
                stepFrame = this.frameTimer % 2 == 0;
                this.posY += 10;
                break;
            case 27:
            case 56:
                // The death frames step only while a tile of value 0 lies 5 pixels under the feet
                // at centerX, and only on even ticks, and only before the last frame. Otherwise
                // the body drops 15 per tick on a held frame.
                if (this.tileMap.getTile(this.centerX, this.posY + this.currentFrame.height + 5) == 0
                        && this.frameTimer % 2 == 0
                        && this.frameIndex + 1 != frames[this.remapAnimation(this.animation)].length) {
                    stepFrame = true;
                } else {
                    this.posY += 15;
                    stepFrame = false;
                }

                // After 20 ticks of dying, initialized is cleared whether or not the death frames
                // have finished.
                if (this.frameTimer > 20) {
                    this.initialized = false;
                }
                break;
            case 30:
                // frameIndex != -1 keeps state 30 from returning to 29 before its first frame has
                // been set.
                if (this.frameTimer > 2 && !this.acted && this.frameIndex != -1) {
                    this.queueAnimation((byte) 29);
                }
                break;
            case 33:
                if (!this.acted) {
                    this.queueAnimation((byte) 32);
                }
                break;
            case 35:
                if (!this.acted) {
                    this.queueAnimation((byte) 34);
                }
                break;
            case 37:
                if (!this.acted) {
                    this.queueAnimation((byte) 36);
                }
                break;
            case 43:
                this.goalX -= 25;
                this.goalY -= 25;
                this.lineExtending = true;
                this.lineStriking = true;
                break;
            case 44:
                this.posX -= 15;
                this.posY -= 15;
                if (this.hits != 0) {
                    ++this.hits;
                }
                break;
            case 51:
                this.posX -= 20;
                this.posY += 20;
                break;
            case 52:
            case 53:
                if (this.frameIndex + 1 != frames[this.remapAnimation(this.animation)].length) {
                    this.posX -= 5;
                    this.posY += 5;
                } else {
                    this.posX -= 20;
                    this.posY += 20;
                    stepFrame = false;
                }
                break;
            case 54:
                this.goalX -= 35;
                this.lineExtending = true;
                this.lineStriking = true;
                break;
            case 59:
                this.posX += 4;
                this.posY += 15;
                break;
            case 60:
                // States 60 and 64 hold their frame and return to 0 or 29 after 16 ticks.
                if (this.frameTimer > 16) {
                    this.queueAnimation((byte) 0);
                }

                stepFrame = false;
                break;
            case 61:
            case 65:
                if (this.frameTimer > 20) {
                    if (this.animation == 61) {
                        this.queueAnimation((byte) 0);
                    } else {
                        this.queueAnimation((byte) 29);
                    }
                }

                // 61 and 65 advance every other tick until their last frame and then hold it.
                // After 20 ticks they return to 0 or 29.
                if (this.frameTimer % 2 == 0 && this.frameIndex + 1 != frames[this.remapAnimation(this.animation)].length) {
                    break;
                }

                stepFrame = false;
                break;
            case 63:
                this.posX -= 4;
                this.posY += 15;
                break;
            case 64:
                if (this.frameTimer > 16) {
                    this.queueAnimation((byte) 29);
                }

                stepFrame = false;
        }

        // A frameIndex of -1 always advances, so a state whose switch case holds frames still gets
        // its first frame.
        if (stepFrame || this.frameIndex == -1) {
            this.advanceFrame();
        }

    }

    /**
     * Traces the attack line from (curX, curY) toward (goalX, goalY) in steps of up to 15 pixels
     * per axis. Each axis is clamped so it stops exactly on the goal, and the two axes finish
     * independently. For example, from (0, 0) to (40, -20) the samples are (15, -15), (30, -20)
     * and (40, -20). The first sample on a tile of value 0 goes to onLineHit and ends the walk;
     * every other sample reports to onLineStep.
     */
    final void moveTowardTarget() {
        int x = this.curX;
        int y = this.curY;
        int dx = this.goalX - this.curX;
        int dy = this.goalY - this.curY;

        // A do-while, so even when cur already equals goal, one sample is taken at the goal. With
        // dx of 0 the x step is +15, but the clamp pins x back to goalX at once.
        do {
            if (dx < 0) {
                x -= 15;
                if (x < this.goalX) {
                    x = this.goalX;
                }
            } else {
                x += 15;
                if (x > this.goalX) {
                    x = this.goalX;
                }
            }

            if (dy < 0) {
                y -= 15;
                if (y < this.goalY) {
                    y = this.goalY;
                }
            } else {
                y += 15;
                if (y > this.goalY) {
                    y = this.goalY;
                }
            }

            int checkX = x;
            int checkY = y;
            if (this.tileMap.getTile(checkX, checkY) == 0) {
                // snap the hit point to the 16-pixel tile grid
                int tileX = checkX >> 4 << 4;
                int tileY = checkY >> 4 << 4;
                this.onLineHit(dx, tileX, tileY);
                return;
            }

            // Steps pass dx but no tile coordinates, because onLineStep only compares the goal
            // against home.
            this.onLineStep(dx, 0, 0);
        } while (x != this.goalX || y != this.goalY);

    }

    /**
     * Looks for a wall 8 pixels beyond the frame's right edge (drawMode 2) or left edge (drawMode
     * 0), at half the frame's height. On a tile of value 0 it snaps to that tile and returns true;
     * if the state was 0 or 29, it also queues a wall-hold state.
     */
    private boolean tryClingToWall() {
        int side = 0;
        int probeX = 0;
        int probeY = 0;
        if (drawModes[this.remapAnimation(this.animation)] == 2) {
            probeX = this.posX + this.currentFrame.width + 8;
            probeY = this.posY + (this.currentFrame.height >> 1);
            side = 2;
        } else if (drawModes[this.remapAnimation(this.animation)] == 0) {
            probeX = this.posX - 8;
            probeY = this.posY + (this.currentFrame.height >> 1);
            side = 0;
        }

        if (this.tileMap.getTile(probeX, probeY) == 0) {
            int column = probeX >> 4;
            int row = probeY >> 4;
            int tileX = column << 4;
            int tileY = row << 4;
            int nextState = -1;
            if (this.animation == 0) {
                nextState = 7;
                // Places state 7's first frame so its right edge meets the tile's left edge and
                // its middle meets the tile's middle (tileY + 8). For a probe at x = 100, tileX =
                // 96, and a 12-wide frame gives lockX = 84.
                this.lockX = tileX - frames[this.remapAnimation((byte) 7)][0].width;
                this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 7)][0].height >> 1);
            } else if (this.animation == 29) {
                nextState = 36;
                // For 29 the wall is on the left, so lockX sits at the tile's last column (tileX +
                // 15) for state 36.
                this.lockX = tileX + 16 - 1;
                this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 36)][0].height >> 1);
            }

            if (nextState != -1) {
                this.queueAnimation((byte) nextState);
            }

            // Snapping happens whenever a wall is found, even from a state that queues nothing.
            this.snapToSide(side, tileX, tileY);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reacts to the tile on the given side by queuing a new state and writing lockX/lockY for it.
     * It returns true only when the current state and the side match one of the listed pairs, and
     * false leaves both the state and the locks unchanged. For example, states 0, 1 and 2 with
     * side 3 queue the falling state 11 with lockX = tileX.
     */
    final boolean canStep(int side, int tileX, int tileY) {
        int nextState = -1;
        switch (this.animation) {
            case 0:
            case 1:
            case 2:
                if (side == 3) {
                    nextState = 11;
                    this.lockX = tileX;
                }
                break;
            case 3:
            case 4:
                if (side == 1) {
                    nextState = 36;
                    this.lockX = tileX - 1;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 36)][0].height >> 1);
                }
                break;
            case 5:
            case 6:
                if (side == 2) {
                    nextState = 3;
                    // Centres state 3's first frame over the tile and puts it one pixel above it.
                    // With tileX = 64 and a 10-wide frame, lockX = 64 + 8 - 5 = 67.
                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) 3)][0].width >> 1);
                    this.lockY = tileY - 1;
                }
                break;
            case 7:
            case 8:
                if (side == 2) {
                    nextState = 0;
                    this.lockX = tileX;
                    this.lockY = tileY + 16 - frames[this.remapAnimation((byte) 0)][0].height;
                }
                break;
            case 29:
            case 30:
            case 31:
                if (side == 3) {
                    nextState = 40;
                    this.lockX = tileX + 16 - 1 - frames[this.remapAnimation((byte) 40)][0].width;
                }
                break;
            case 32:
            case 33:
                if (side == 1) {
                    nextState = 7;
                    this.lockX = tileX + 16 - frames[this.remapAnimation((byte) 7)][0].width;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 7)][0].height >> 1);
                }
                break;
            case 34:
            case 35:
                if (side == 0) {
                    nextState = 32;
                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) 32)][0].width >> 1);
                    this.lockY = tileY - 1;
                }
                break;
            case 36:
            case 37:
                if (side == 0) {
                    nextState = 29;
                    this.lockX = tileX + 16 - 1 - frames[this.remapAnimation((byte) 29)][0].width;
                    this.lockY = tileY + 16 - frames[this.remapAnimation((byte) 29)][0].height;
                }
        }

        // Only a queued state counts as handled. The caller gets false for every other state/side
        // pair.
        if (nextState != -1) {
            this.queueAnimation((byte) nextState);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves a tile contact for the current state. It picks the landing or wall state, sets
     * lockX/lockY from the tile and that state's first frame, and always finishes with snapToSide,
     * even when no new state was chosen.
     */
    final void resolveTile(int side, int tileX, int tileY) {
        int nextState = -1;
        switch (this.animation) {
            case 4:
                if (side == 2) {
                    nextState = 5;
                    this.lockX = tileX - frames[this.remapAnimation((byte) 5)][0].width;
                    this.lockY = tileY + 1;
                }
                break;
            case 6:
                if (side == 3) {
                    nextState = 0;
                    this.lockX = tileX + 16 - 1 - frames[this.remapAnimation((byte) 0)][0].width;
                    this.lockY = tileY - frames[this.remapAnimation((byte) 0)][0].height;
                }
                break;
            case 8:
                if (side == 1) {
                    nextState = 32;
                    this.lockX = tileX + 16 - 1 - frames[this.remapAnimation((byte) 32)][0].width;
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 9:
            case 58:
                if (side == 3) {
                    nextState = 0;
                } else if (side == 1) {
                    nextState = 3;
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 10:
                if (side == 1) {
                    nextState = 3;
                    this.lockY = tileY + 16 - 1;
                } else if (side == 3) {
                    nextState = 0;
                } else if (side == 2) {
                    nextState = 7;
                    this.lockX = tileX - frames[this.remapAnimation((byte) 7)][0].width;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 7)][0].height >> 1);
                } else if (side == 3) {
                    nextState = 0;
                }
                break;
            case 11:
                if (side == 3) {
                    nextState = 0;
                    // A fall that has lasted more than 17 frames costs energy of frameTimer / 7
                    // with integer division, unless hasPower is set. For example, 21 frames costs
                    // 3 and 17 frames costs nothing.
                    if (this.frameTimer > 17 && !this.hasPower) {
                        this.spendEnergy(this.frameTimer / 7);
                    }
                }
                break;
            case 12:
            case 13:
                if (side == 1) {
                    nextState = 3;
                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) 3)][0].width >> 1);
                    this.lockY = tileY + 15;
                } else if (side == 2) {
                    nextState = 7;
                    this.lockX = tileX - frames[this.remapAnimation((byte) 7)][0].width;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 7)][0].height >> 1);
                } else if (side == 3) {
                    nextState = 0;
                    this.lockY = tileY - frames[this.remapAnimation((byte) 0)][0].height;
                }
                break;
            case 15:
                if (side == 2) {
                    // hits of 1 or 2, the short window after decideAction starts the counter,
                    // picks alternate state 52 instead of the wall state 7. The lock arithmetic
                    // then uses the chosen state's first frame.
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 52;
                    } else {
                        nextState = 7;
                    }

                    this.lockX = tileX - frames[this.remapAnimation((byte) nextState)][0].width;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) nextState)][0].height >> 1);
                } else if (side == 1) {
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 24;
                    } else {
                        nextState = 32;
                    }

                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) nextState)][0].width >> 1);
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 17:
                if (side == 1) {
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 24;
                    } else {
                        nextState = 3;
                    }

                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) nextState)][0].width >> 1);
                    this.lockY = tileY + 16 - 1;
                } else if (this.goalY > this.posY && side == 0) {
                    nextState = 11;
                }
                break;
            case 22:
            case 23:
            case 24:
                // The slide states 22 to 24 fall with 11 on sides 2 or 6 and land as 0 on side 3.
                if (side == 2 || side == 6) {
                    nextState = 11;
                } else if (side == 3) {
                    nextState = 0;
                }
                break;
            case 33:
                if (side == 0) {
                    nextState = 34;
                    this.lockX = tileX + 16 - 1;
                    this.lockY = tileY + 1;
                }
                break;
            case 35:
                if (side == 3) {
                    nextState = 29;
                    this.lockX = tileX + 1;
                    this.lockY = tileY - frames[this.remapAnimation((byte) 29)][0].height;
                }
                break;
            case 37:
                if (side == 1) {
                    nextState = 3;
                    this.lockX = tileX + 1;
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 38:
            case 62:
                if (side == 3) {
                    nextState = 29;
                } else if (side == 1) {
                    nextState = 32;
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 39:
                if (side == 1) {
                    nextState = 32;
                    this.lockY = tileY + 16 - 1;
                } else if (side == 0) {
                    nextState = 36;
                    this.lockX = tileX + 16 - 1;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 36)][0].height >> 1);
                } else if (side == 3) {
                    nextState = 29;
                }
                break;
            case 40:
                if (side == 3) {
                    nextState = 29;
                    if (this.frameTimer > 17 && !this.hasPower) {
                        this.spendEnergy(this.frameTimer / 7);
                    }
                }
                break;
            case 41:
            case 42:
                if (side == 1) {
                    nextState = 32;
                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) 32)][0].width >> 1);
                    this.lockY = tileY + 15;
                } else if (side == 0) {
                    nextState = 36;
                    this.lockX = tileX + 16 - 1;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 36)][0].height >> 1);
                } else if (side == 3) {
                    nextState = 29;
                    this.lockY = tileY - frames[this.remapAnimation((byte) 29)][0].height;
                }
                break;
            case 44:
                if (side == 0) {
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 23;
                    } else {
                        nextState = 36;
                    }

                    this.lockX = tileX + 16 - 1;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) nextState)][0].height >> 1);
                } else if (side == 1) {
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 53;
                    } else {
                        nextState = 3;
                    }

                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) nextState)][0].width >> 1);
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 46:
                // Sides 1 and 4 land state 46 under the tile. Any other side changes state only
                // when it is side 2 with the goal below posY.
                if (side != 1 && side != 4) {
                    if (this.goalY > this.posY && side == 2) {
                        nextState = 40;
                    }
                } else {
                    if (this.hits != 0 && this.hits < 3) {
                        nextState = 53;
                    } else {
                        nextState = 32;
                    }

                    this.lockX = tileX + 8 - (frames[this.remapAnimation((byte) nextState)][0].width >> 1);
                    this.lockY = tileY + 16 - 1;
                }
                break;
            case 51:
            case 52:
            case 53:
                if (side == 0 || side == 7) {
                    nextState = 40;
                } else if (side == 3) {
                    nextState = 29;
                }
                break;
            case 59:
                if (side == 3 || side == 6) {
                    nextState = 0;
                    if (this.frameTimer > 17 && !this.hasPower) {
                        this.spendEnergy(this.frameTimer / 7);
                    }
                } else if (side == 2) {
                    nextState = 7;
                    this.lockX = tileX - frames[this.remapAnimation((byte) 7)][0].width;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 7)][0].height >> 1);
                }
                break;
            case 63:
                if (side == 3 || side == 7) {
                    nextState = 29;
                    if (this.frameTimer > 17 && !this.hasPower) {
                        this.spendEnergy(this.frameTimer / 7);
                    }
                } else if (side == 0) {
                    nextState = 36;
                    this.lockX = tileX + 16 - 1;
                    this.lockY = tileY + 8 - (frames[this.remapAnimation((byte) 36)][0].height >> 1);
                }
        }

        if (nextState != -1) {
            this.queueAnimation((byte) nextState);
        }

        // Snapping happens even when nextState stays -1, so every call to resolveTile moves the
        // enemy against the tile through snapToSide.
        this.snapToSide(side, tileX, tileY);
    }

    /**
     * Called for every clear sample of moveTowardTarget. It ends a line attack once its goal has
     * reached the range fixed by startAction: 128 sideways for 14 and 43, 80 for 25 and 54, and 96
     * upward for 16 and 45. For 25, goalX grows by 35 per frame, so goalX - homeX goes 35, 70,
     * 105, and the third frame queues 0.
     */
    private void onLineStep(int direction, int tileX, int tileY) {
        int nextState = -1;
        switch (this.animation) {
            case 12:
                if (this.nextAnimation == -1) {
                    nextState = 13;
                }

                // For 12 and 41, every clear step queues the follow-up swing (13 or 42) if nothing
                // else is queued, and records 90 as its starting angle. A later onLineHit in the
                // same walk overwrites that angle with 0.
                this.presetAngle = 90;
                break;
            case 14:
                if (this.goalX > this.homeX + 128) {
                    nextState = 0;
                }
                break;
            case 16:
                if (this.goalY <= this.homeY - 96) {
                    nextState = 11;
                }
                break;
            case 25:
                if (this.goalX >= this.homeX + 80) {
                    nextState = 0;
                }
                break;
            case 41:
                if (this.nextAnimation == -1) {
                    nextState = 42;
                }

                this.presetAngle = 90;
                break;
            case 43:
                if (this.goalX < this.homeX - 128) {
                    nextState = 29;
                }
                break;
            case 45:
                if (this.goalY <= this.homeY - 96) {
                    nextState = 40;
                }
                break;
            case 54:
                if (this.goalX <= this.homeX - 80) {
                    nextState = 29;
                }
        }

        if (nextState != -1) {
            this.queueAnimation((byte) nextState);
        }
    }

    /**
     * Called for the first tile of value 0 that the line reaches. It queues the follow-up state
     * (14 to 15, 16 to 17, 43 to 44, 45 to 46, 25 to 0, 54 to 29), stops the line growing, and
     * pins the goal to the hit tile.
     */
    private void onLineHit(int direction, int tileX, int tileY) {
        int nextState = -1;
        switch (this.animation) {
            case 12:
                if (this.nextAnimation == -1) {
                    nextState = 13;
                }

                // An angle of 0 tells changeAnimation to derive the swing's start from how far the
                // line reached sideways, instead of using a fixed value.
                this.presetAngle = 0;
                break;
            case 14:
                nextState = 15;
                break;
            case 16:
                nextState = 17;
                break;
            case 25:
                nextState = 0;
                break;
            case 41:
                if (this.nextAnimation == -1) {
                    nextState = 42;
                }

                this.presetAngle = 0;
                break;
            case 43:
                nextState = 44;
                break;
            case 45:
                nextState = 46;
                break;
            case 54:
                nextState = 29;
        }

        if (nextState != -1) {
            this.queueAnimation((byte) nextState);
        }

        // lineExtending is cleared here so the line stays at the hit point for the rest of the
        // frame instead of growing further.
        this.lineExtending = false;
        this.anchorGoal(direction, tileX, tileY);
    }

    /**
     * Moves the goal onto the hit tile. A leftward line (direction below 0) ends at the tile's
     * right edge, a rightward one at its left edge, and both at the tile's bottom. For example, a
     * tile at (32, 48) with negative direction gives goal (48, 64). A direction of 0 changes only
     * goalY.
     */
    private void anchorGoal(int direction, int tileX, int tileY) {
        if (direction < 0) {
            this.goalX = tileX + 16;
            this.goalY = tileY + 16;
        } else if (direction > 0) {
            this.goalX = tileX;
            this.goalY = tileY + 16;
        } else {
            this.goalY = tileY + 16;
        }

    }

    /**
     * Sets the attack geometry for a state. home is posX/posY plus the anchor of the state's first
     * frame, cur starts at home, and the goal depends on the state: for 12 and 41 it is 128 to the
     * right or left and 96 up, for 16 and 45 it is 96 straight up, and for all others it is home
     * itself. Those offsets match the limits that onLineStep checks.
     */
    final void startAction(byte state) {
        if (state != 12 && state != 41) {
            if (state != 16 && state != 45) {
                this.homeX = this.posX + frames[this.remapAnimation(state)][0].anchor[0];
                this.homeY = this.posY + frames[this.remapAnimation(state)][0].anchor[1];
                this.curX = this.homeX;
                this.curY = this.homeY;
                this.goalX = this.homeX;
                this.goalY = this.homeY;
            } else {
                this.homeX = this.posX + frames[this.remapAnimation(state)][0].anchor[0];
                this.homeY = this.posY + frames[this.remapAnimation(state)][0].anchor[1];
                this.curX = this.homeX;
                this.curY = this.homeY;
                this.goalX = this.homeX;
                this.goalY = this.homeY - 96;
            }
        } else {
            this.homeX = this.posX + frames[this.remapAnimation(state)][0].anchor[0];
            this.homeY = this.posY + frames[this.remapAnimation(state)][0].anchor[1];
            this.curX = this.homeX;
            this.curY = this.homeY;
            if (state == 12) {
                this.goalX = this.homeX + 128;
                this.goalY = this.homeY - 96;
            } else {
                this.goalX = this.homeX - 128;
                this.goalY = this.homeY - 96;
            }
        }

        this.lineActive = false;
    }

    /**
     * Lets states 58 to 65 reuse the frames and drawMode entries of another state (for example, 58
     * uses 9 and 63 uses 40). Any other state comes back unchanged, so every frames[] and
     * drawModes[] lookup goes through this method.
     */
    final byte remapAnimation(byte state) {
        switch (state) {
            case 58:
                state = 9;
                break;
            case 59:
                state = 11;
                break;
            case 60:
                state = 0;
                break;
            case 61:
                state = 27;
                break;
            case 62:
                state = 38;
                break;
            case 63:
                state = 40;
                break;
            case 64:
                state = 29;
                break;
            case 65:
                state = 56;
        }

        return state;
    }

    /**
     * Runs when a state's frames finish. It applies small position corrections and picks the
     * follow-up state, and by default it replays the current one. A queued nextAnimation overrides
     * that choice and goes through changeAnimation. Otherwise alignToFrame and setAnimation are
     * called directly, so frameTimer, hits and lineActive are not reset on that path.
     */
    final void onAnimationEnd() {
        byte next = this.animation;
        switch (this.animation) {
            case 1:
                this.posX += 10;
                break;
            case 2:
            case 26:
                next = 0;
                break;
            case 4:
                this.posX += 7;
                break;
            case 6:
            case 35:
                this.posY += 7;
                break;
            case 8:
            case 37:
                this.posY -= 7;
                break;
            case 9:
            case 58:
                // Take-off ends by giving back 15 of the height and moving to the falling state
                // 11; 38 and 62 do the same into 40.
                this.posY += 15;
                next = 11;
                break;
            case 18:
                // Each stage of the hold chain moves on only while holdTimer is nonzero. With a
                // holdTimer of 0, state 18 returns to 0, and the last stages drop to falling 11
                // instead.
                if (this.holdTimer != 0) {
                    next = 19;
                } else {
                    next = 0;
                }
                break;
            case 19:
                if (this.holdTimer != 0) {
                    next = 20;
                } else {
                    next = 0;
                }
                break;
            case 20:
                if (this.holdTimer != 0) {
                    next = 21;
                } else {
                    next = 11;
                }
                break;
            case 21:
                next = 11;
                break;
            case 28:
                next = 0;
                break;
            case 30:
                this.posX -= 10;
                break;
            case 31:
            case 55:
                next = 29;
                break;
            case 33:
                this.posX -= 7;
                break;
            case 38:
            case 62:
                this.posY += 15;
                next = 40;
                break;
            case 47:
                if (this.holdTimer != 0) {
                    next = 48;
                } else {
                    next = 29;
                }
                break;
            case 48:
                if (this.holdTimer != 0) {
                    next = 49;
                } else {
                    next = 29;
                }
                break;
            case 49:
                if (this.holdTimer != 0) {
                    next = 50;
                } else {
                    next = 40;
                }
                break;
            case 50:
                next = 40;
                break;
            case 57:
                next = 29;
        }

        if (this.nextAnimation != -1) {
            this.changeAnimation(this.nextAnimation);
        } else {
            this.alignToFrame(next);
            this.setAnimation(next);
        }

    }

    /**
     * Enters a state. It aligns to the first frame of the remapped state and charges power for
     * line attacks (3, or 6 for 25 and 54). It also sets the starting angle for jumps and swings,
     * re-arms pending when leaving 10 or 39, and resets hits and frameTimer. Unlike the plain path
     * in onAnimationEnd, lineActive is cleared and set again here.
     */
    final void changeAnimation(byte state) {
        this.alignToFrame(this.remapAnimation(state));
        this.lineActive = false;
        switch (state) {
            case 1:
                this.posX += 10;
                break;
            case 9:
            case 10:
            case 38:
            case 39:
                this.posY -= 5;
                this.angle = 0;
                break;
            case 12:
            case 14:
            case 16:
            case 41:
            case 43:
            case 45:
                this.lineActive = true;
                this.power -= 3;
                break;
            case 13:
            case 42:
                if (this.presetAngle == 0) {
                    // With presetAngle 0, the start angle is 90 plus 15 times (90 - |goalX -
                    // homeX|) / 15, using Java's truncating division. A reach of 45 gives 90 + 15
                    // * 3 = 135. A reach of 128 gives (90 - 128) / 15 = -2, so the angle is 60.
                    this.angle = 90 + 15 * ((90 - Math.abs(this.goalX - this.homeX)) / 15);
                } else {
                    this.angle = this.presetAngle;
                }
                break;
            case 25:
            case 54:
                this.lineActive = true;
                this.power -= 6;
                break;
            case 30:
                this.posX -= 10;
        }

        // Leaving 10 or 39 for any other state re-arms the one-shot restart that decideAction
        // guards with pending.
        if (this.animation == 10 && state != 10 || this.animation == 39 && state != 39) {
            this.pending = true;
        }

        this.setAnimation(state);
        this.hits = 0;
        // -1 makes the first prepareFrame of the new state see frameTimer 0.
        this.frameTimer = -1;
        // Leftover power below 3 is dropped, so power is either 0 or at least 3 here. For example,
        // power 7 entering 25 pays 6 and ends at 0, not 1.
        if (this.power < 3) {
            this.power = 0;
        }

    }

    /**
     * Records the centre of a noticed object as the target point. It becomes a target only when
     * teamId equals this enemy's team and the centre is within 96 pixels horizontally and 80
     * vertically of centerX/centerY. An existing kind 1 target is never replaced. targetX/targetY
     * are updated even when the notice is rejected, and a rejected notice never clears hasTarget.
     */
    final void noticeTarget(int teamId, byte kind, int x, int y, byte width, byte height) {
        this.targetX = x + (width >> 1);
        this.targetY = y + (height >> 1);
        if (this.team == teamId && Math.abs(this.targetX - this.centerX) < 96 && Math.abs(this.targetY - this.centerY) < 80) {
            if (this.hasTarget) {
                if (this.targetKind != 1) {
                    this.targetKind = kind;
                    this.hasTarget = true;
                }
            } else {
                this.targetKind = kind;
                this.hasTarget = true;
            }
        }

    }

    /**
     * Draws the attack line under each line state before the sprite. States that grow the line
     * draw it from home to goal, and 13, 17, 42 and 46 draw it from the current frame's anchor to
     * the goal. States 26 and 55 add an energy bar when hasPower is set, plus the effect image on
     * frame 0. drawOverlay runs after every case.
     */
    final void paintSprite() {
        switch (this.animation) {
            case 12:
            case 14:
            case 16:
            case 25:
            case 41:
            case 43:
            case 45:
            case 54:
                this.renderer.drawLineOffset(this.homeX, this.homeY, this.goalX, this.goalY, 16777215);
                super.paintSprite();
                break;
            case 13:
            case 17:
            case 42:
            case 46:
                this.renderer.drawLineOffset(this.posX + this.currentFrame.anchor[0], this.posY + this.currentFrame.anchor[1], this.goalX, this.goalY, 16777215);
                super.paintSprite();
                break;
            case 15:
            case 44:
                // The hit-travel states 15 and 44 hide the line once the anchor is within 10
                // pixels of goalX horizontally.
                if (Math.abs(this.goalX - (this.posX + this.currentFrame.anchor[0])) > 10) {
                    this.renderer.drawLineOffset(this.posX + this.currentFrame.anchor[0], this.posY + this.currentFrame.anchor[1], this.goalX, this.goalY, 16777215);
                }

                super.paintSprite();
                break;
            case 26:
                super.paintSprite();
                if (this.hasPower) {
                    // Bar widths are energy / 5 over maxEnergy / 5, drawn 10 pixels above posY.
                    // The background fill, the energy fill and the outline are drawn in that
                    // order, so the outline sits on top.
                    this.renderer.fillRectOffset(this.posX, this.posY - 10, this.maxEnergy / 5, 5, 0);
                    this.renderer.fillRectOffset(this.posX, this.posY - 10, this.energy / 5, 5, 16771113);
                    this.renderer.drawRectOffset(this.posX, this.posY - 10, this.maxEnergy / 5, 5, 16777215);
                }

                if (this.frameIndex == 0) {
                    this.renderer.drawImageOffset(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15);
                }
                break;
            case 55:
                super.paintSprite();
                if (this.hasPower) {
                    this.renderer.fillRectOffset(this.posX, this.posY - 10, this.maxEnergy / 5, 5, 0);
                    this.renderer.fillRectOffset(this.posX, this.posY - 10, this.energy / 5, 5, 16771113);
                    this.renderer.drawRectOffset(this.posX, this.posY - 10, this.maxEnergy / 5, 5, 16777215);
                }

                if (this.frameIndex == 0) {
                    this.renderer.drawImageWithMode(this.renderer.attackEffectImage, this.centerX - 7, this.centerY - 15, 2);
                }
                break;
            default:
                super.paintSprite();
        }

        this.drawOverlay();
    }

    /**
     * Draws the fixed HP and WP gauges at the top left of the screen, each 80 pixels at most. HP
     * is scaled so 96 energy fills the bar, and WP so 28 power fills it.
     */
    final void paintStatusBars(Graphics graphics) {
        int hpWidth = 0;
        int wpWidth = 0;
        BitmapFont.instance.drawText("HP", 43, 4, (byte) 0, 0);
        BitmapFont.instance.drawText("WP", 43, 12, (byte) 0, 0);
        // The labels are drawn through BitmapFont before this call. The bars below are then drawn
        // with the clip reset to the whole screen.
        graphics.setClip(0, 0, this.renderer.screenWidth, this.renderer.screenHeight);
        // For example, energy 48 gives 48 * 80 / 96 = 40 pixels. Values above 96 or below 0 are
        // clamped to 80 or 0.
        if ((hpWidth = this.energy * 80 / 96) > 80) {
            hpWidth = 80;
        } else if (hpWidth < 0) {
            hpWidth = 0;
        }

        // A full-width 80-pixel bar is filled one pixel right and down first, then the live bar is
        // drawn over it at (56, 4), so the offset strip shows behind the current value.
        graphics.setColor(10291213);
        graphics.fillRect(57, 5, 80, 5);
        graphics.setColor(16711680);
        graphics.fillRect(56, 4, hpWidth, 5);
        // For example, power 14 gives 14 * 80 / 28 = 40 pixels, with the same 0..80 clamp.
        if ((wpWidth = this.power * 80 / 28) > 80) {
            wpWidth = 80;
        } else if (wpWidth < 0) {
            wpWidth = 0;
        }

        graphics.setColor(0);
        graphics.fillRect(57, 13, 80, 5);
        graphics.setColor(10526880);
        graphics.fillRect(56, 12, wpWidth, 5);
    }

    // one entry per animation state
    short[] cornerTable = new short[]{
            228,
            225,
            225,
            156,
            156,
            225,
            225,
            99,
            99,
            99,
            1379,
            177,
            6872,
            6872,
            1379,
            1379,
            99,
            99,
            225,
            225,
            225,
            225,
            2529,
            2529,
            2424,
            225,
            225,
            216,
            228,
            198,
            201,
            201,
            30,
            30,
            201,
            201,
            75,
            75,
            75,
            331,
            57,
            3659,
            3659,
            331,
            331,
            75,
            75,
            201,
            201,
            201,
            201,
            3529,
            3529,
            3442,
            201,
            201,
            210,
            198,
            99,
            2529,
            216,
            216,
            75,
            3529,
            210,
            210
    };
    /**
     * true while the action-2 restart of state 10 or 39 is still available. It is cleared when
     * used and set again by changeAnimation on leaving those states.
     */
    boolean pending;
    /**
     * Action code that decideAction reads together with the current state. The cases handled there
     * use values 0 to 9.
     */
    byte action;
    /**
     * Set when think made a deliberate choice this phase, either a scripted transition or a line
     * attack. While set, prepareFrame does not send states 1, 4, 6, 8, 30, 33, 35 or 37 back to
     * their rest state.
     */
    boolean acted;
    /**
     * 0 means idle. decideAction starts it at 1, prepareFrame adds one per frame while nonzero,
     * and changeAnimation resets it. resolveTile treats 1 or 2 as the short window for alternate
     * landings.
     */
    byte hits;
    /**
     * Nonzero lets onAnimationEnd continue the 18 or 47 chains to their next stage. decideAction
     * and think set it to 10.
     */
    byte holdTimer;
    /**
     * Spent by changeAnimation (3 per line attack, 6 for 25 and 54) and zeroed when below 3.
     * decideAction refuses queued line attacks under 3, and the WP bar treats 28 as full.
     */
    int power;
    /**
     * Arc parameter stepped by 15 each frame: 0 to 165 for jumps 10 and 39, and from its derived
     * start up to 270 for swings 13 and 42.
     */
    int angle;
    /**
     * Start angle for the next swing, written by the line callbacks. 90 is used as it stands, and
     * 0 makes changeAnimation compute the start from the line's horizontal reach.
     */
    int presetAngle;
}
