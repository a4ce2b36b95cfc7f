/*
 * Runs one actor through 64 numbered states: think picks commands from a random action table or
 * from the noticed target's position, updateTransitions and other handlers turn them into queued
 * states, and prepareFrame applies the queued state, moves the actor for its current state, then
 * advances the frame. Tile contacts reported to canStep, resolveTile and tryClingToWall choose the
 * next state and set lockX/lockY so its first frame lines up with the tile. Line states extend a
 * line from a home point toward a goal, which moveTowardTarget walks and onLineStep/onLineHit end.
 * Queued states sit in nextAnimation until changeAnimation or onAnimationEnd applies them;
 * changeAnimation also charges stamina and resets frameTimer and comboCounter.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Per-state behaviour lives in switches on the inherited animation value; the shown code treats 58
 * to 63 as aliases that borrow another state's frames.
 */
public final class Fighter extends Entity {
    // One value for each of the 64 states
    short[] cornerTable = {
        228, 225, 225, 156, 156, 225, 225, 99, 99, 99, 1379, 177, 6872, 99, 1379, 99,
        99, 225, 225, 225, 225, 2529, 2529, 2424, 225, 225, 225, 216, 228, 198, 201,
        201, 30, 30, 201, 201, 75, 75, 75, 331, 57, 3659, 75, 331, 75, 75, 201, 201,
        201, 201, 3529, 3529, 3442, 201, 201, 201, 210, 198, 2529, 225, 216, 3529, 201, 210
    };
    /**
     * Charge built in states 12 and 41, one per tick while the action is held, capped at 8; each
     * tick of the first five frames of 9 or 38 raises the actor by 4 + 2 * jumpCharge pixels, so a
     * full charge gives 20 pixels a tick.
     */
    int jumpCharge;
    /**
     * While true, think takes its held branch, and line states 24 and 53 are not ended by reaching
     * their length or hitting a tile; entering any line state clears it.
     */
    boolean grabbed;
    /**
     * Set by grab and cleared by reset.
     */
    byte grabType;
    byte grabSide;
    /**
     * Index into renderer.actors of the grabbed actor; states 27 and 56 read its stunned flag and
     * draw its energy bar from it.
     */
    byte grabbedIndex;

    /**
     * Shares the canvas's level and trig objects, so tile lookups and sine values come from the
     * same instances the canvas uses.
     */
    public Fighter(GameCanvas gameCanvas) {
        this.renderer = gameCanvas;
        this.tileMap = this.renderer.level;
        this.trig = this.renderer.trig;
        // Random AI actions per state, -1 meaning no action
        this.actions = new byte[64][10];
        // Every row is filled with -1 before the loader runs, so any slot the loader leaves alone
        // reads as no action in think.
        int row = 0;

        while (true) {
            // The loader is called only after all 64 rows are filled, then the constructor returns
            // from inside the loop.
            if (row >= 64) {
                this.renderer.mapLoader.loadActionTable(this, 1);
                return;
            }

            for (int column = 0; column < 10; ++column) {
                this.actions[row][column] = -1;
            }

            ++row;
        }
    }

    /**
     * Clears only the fields Fighter adds; inherited position, energy and state are left to the
     * base class.
     */
    final void reset() {
        this.jumpCharge = 0;
        this.grabType = 0;
        this.grabSide = 0;
        this.grabbedIndex = 0;
        this.grabbed = false;
    }

    // Turns the current command into a state change
    final void updateTransitions() {
        // Only the states listed react; in any other state the command is ignored. For example,
        // state 0 with command 2 first tries to cling to a wall and queues 12 only if no wall is
        // beside the actor.
        switch (super.animation) {
            case 0:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 1);
                        break;
                    case 1:
                        this.queueAnimation((byte) 57);
                        break;
                    case 2:
                        // tryClingToWall queues its own state when it finds a wall and returns
                        // true, which stops the fallback 12 being queued on top of it.
                        if (!this.tryClingToWall()) {
                            this.queueAnimation((byte) 12);
                        }
                        break;
                    case 5:
                        this.queueAnimation((byte) 17);
                        break;
                    case 6:
                        this.queueAnimation((byte) 24);
                        break;
                    case 7:
                        this.queueAnimation((byte) 42);
                        break;
                    case 8:
                        this.queueAnimation((byte) 13);
                        break;
                    case 9:
                        this.queueAnimation((byte) 15);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (super.command) {
                    case 0:
                        // frameTimer is -1 right after a state change and prepareFrame raises it
                        // each tick, so a repeat command only moves 1 to 2 within the first three
                        // ticks of state 1 (frameTimer 0, 1 or 2).
                        if (super.frameTimer < 3) {
                            this.queueAnimation((byte) 2);
                        }
                        break;
                    case 1:
                        this.queueAnimation((byte) 29);
                        break;
                    case 2:
                        this.queueAnimation((byte) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (super.command) {
                    case 2:
                        this.queueAnimation((byte) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 4);
                        break;
                    case 1:
                        this.queueAnimation((byte) 32);
                        break;
                    case 3:
                        this.queueAnimation((byte) 11);
                        break;
                    case 5:
                        this.queueAnimation((byte) 23);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (super.command) {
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
                        this.queueAnimation((byte) 51);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (super.command) {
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
                        this.queueAnimation((byte) 51);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 10);
                        break;
                    case 1:
                        this.queueAnimation((byte) 39);
                        break;
                    case 5:
                        this.queueAnimation((byte) 21);
                        break;
                    case 9:
                        this.queueAnimation((byte) 15);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (super.command) {
                    case 5:
                        this.queueAnimation((byte) 21);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
            case 16:
            case 43:
            case 45:
                // A press during 14, 16, 43 or 45 starts comboCounter; prepareFrame adds one each
                // tick once it is nonzero, and resolveTile picks the combo landing only while the
                // count is 1 or 2, so the press must come just before the wall is reached.
                switch (super.command) {
                    case 5:
                        ++super.comboCounter;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
            case 18:
            case 19:
            case 46:
            case 47:
            case 48:
                // Setting chainTimer lets onAnimationEnd continue into the next state of the chain
                // instead of returning to 0, 29, 11 or 40.
                switch (super.command) {
                    case 5:
                        super.chainTimer = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 28);
                        break;
                    case 1:
                        this.queueAnimation((byte) 30);
                        break;
                    case 2:
                        if (!this.tryClingToWall()) {
                            this.queueAnimation((byte) 41);
                        }
                        break;
                    case 5:
                        this.queueAnimation((byte) 46);
                        break;
                    case 6:
                        this.queueAnimation((byte) 53);
                        break;
                    case 7:
                        this.queueAnimation((byte) 42);
                        break;
                    case 8:
                        this.queueAnimation((byte) 13);
                        break;
                    case 9:
                        this.queueAnimation((byte) 44);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 0);
                        break;
                    case 1:
                        // As in state 1, the repeat into 31 only counts during the first three
                        // ticks after entering 30.
                        if (super.frameTimer < 3) {
                            this.queueAnimation((byte) 31);
                        }
                        break;
                    case 2:
                        this.queueAnimation((byte) 39);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (super.command) {
                    case 2:
                        this.queueAnimation((byte) 39);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (super.command) {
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
                        this.queueAnimation((byte) 52);
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (super.command) {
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
                        this.queueAnimation((byte) 22);
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (super.command) {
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
                        this.queueAnimation((byte) 22);
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                switch (super.command) {
                    case 0:
                        this.queueAnimation((byte) 10);
                        break;
                    case 1:
                        this.queueAnimation((byte) 39);
                        break;
                    case 5:
                        this.queueAnimation((byte) 50);
                        break;
                    case 9:
                        this.queueAnimation((byte) 44);
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (super.command) {
                    case 5:
                        this.queueAnimation((byte) 50);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Line actions need at least 3 stamina
        if (super.stamina < 3) {
            // The six states dropped here are exactly the ones changeAnimation charges 3 stamina
            // for; with stamina 2 the queued request is cleared and the current state carries on.
            switch (super.nextAnimation) {
                case 13:
                case 15:
                case 24:
                case 42:
                case 44:
                case 53:
                    super.nextAnimation = -1;
                    break;
                default:
                    break;
            }
        }
    }

    final void think() {
        // Random action picking runs only when not grabbed and not in 27 or 56; otherwise the held
        // branch below only decides whether to keep holding.
        if (!this.grabbed && super.animation != 27 && super.animation != 56) {
            // phase counts down ticks between random picks, so a new action is rolled once every 5
            // to 20 ticks.
            if (super.phase > 0) {
                --super.phase;
            } else {
                // Math.abs of nextInt() % 20 gives 0 to 19; values below 5 are raised to 5, so the
                // wait is 5 to 19 ticks.
                super.phase = (byte) Math.abs(super.random.nextInt() % 20);
                if (super.phase < 5) {
                    super.phase = 5;
                }

                // actionHeld is cleared on every roll and set again only when the table gives an
                // action, which is what lets prepareFrame let go of held states such as 1, 4 and
                // 12.
                super.actionHeld = false;
                // The roll picks one of the ten columns of the current state's row; a -1 there
                // means nothing is queued this time.
                byte roll = (byte) Math.abs(super.random.nextInt() % 10);
                byte action;
                if ((action = super.actions[super.animation][roll]) != -1) {
                    this.queueAnimation(action);
                    super.actionHeld = true;
                }
            }

            // hasTarget and the target fields are filled by noticeTarget; targetKind 0 drives
            // evasion, kinds 2 and 4 drive approach.
            if (super.hasTarget) {
                if (super.targetKind == 0) {
                    // A new evade reaction starts only when no evade countdown is running and the
                    // target is within 32 pixels horizontally.
                    if (super.evadeTimer <= 0) {
                        if (Math.abs(super.targetX - super.centerX) < 32) {
                            // Each time energy is below evadeFloor a 10-tick evade starts and the
                            // floor drops by evadeStep, so later evades need lower energy; with
                            // floor 60, step 20 and energy 50 the floor becomes 40.
                            if (super.energy < super.evadeFloor) {
                                super.evadeTimer = 10;
                                super.evadeFloor -= super.evadeStep;
                            }

                            switch (super.animation) {
                                case 0:
                                case 1:
                                case 29:
                                case 30:
                                    // On a coin flip the actor starts the chain state facing the
                                    // target's side (17 when the target has a larger x, 46
                                    // otherwise) with chainTimer set; on the other flip it jumps,
                                    // choosing 9 or 10 on that side and 38 or 39 on the other.
                                    if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                        if (super.centerX < super.targetX) {
                                            this.queueAnimation((byte) 17);
                                        } else {
                                            this.queueAnimation((byte) 46);
                                        }

                                        super.chainTimer = 10;
                                    } else if (super.centerX < super.targetX) {
                                        if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                            this.queueAnimation((byte) 9);
                                        } else {
                                            this.queueAnimation((byte) 10);
                                        }
                                    } else if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                        this.queueAnimation((byte) 38);
                                    } else {
                                        this.queueAnimation((byte) 39);
                                    }
                                    break;
                                case 17:
                                case 18:
                                case 19:
                                case 46:
                                case 47:
                                case 48:
                                    // Already in a chain state, a one-in-six roll renews
                                    // chainTimer; the fall through to default does nothing more.
                                    if ((byte) Math.abs(super.random.nextInt() % 6) == 1) {
                                        super.chainTimer = 10;
                                    }
                                default:
                            }
                        } else {
                            byte roll;
                            switch (super.animation) {
                                case 0:
                                case 1:
                                case 29:
                                case 30:
                                    // Farther than 32 pixels, a ground state moves toward the
                                    // target on one roll in four: 10 when the target has a larger
                                    // x, 39 otherwise.
                                    if ((roll = (byte) Math.abs(super.random.nextInt() % 4)) == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueAnimation((byte) 10);
                                        } else {
                                            this.queueAnimation((byte) 39);
                                        }
                                    }
                                    break;
                                case 9:
                                case 10:
                                case 38:
                                case 39:
                                    // In the jump states, one roll in ten queues 21 or 50
                                    // depending on the target's side.
                                    if ((roll = (byte) Math.abs(super.random.nextInt() % 10)) == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueAnimation((byte) 21);
                                        } else {
                                            this.queueAnimation((byte) 50);
                                        }
                                    }
                                default:
                            }
                        }
                    } else if (super.evadeTimer > 0) {
                        --super.evadeTimer;
                        if (super.animation == 0 || super.animation == 25) {
                            // Probes 10 pixels left of posX, first 2 pixels above the frame's
                            // bottom and then 8 below it; with posX 100, posY 50 and height 24 the
                            // probes are (90, 72) and (90, 82). Tile 0 at the first or tile 3 at
                            // the second queues 10, otherwise 39.
                            if (super.tileMap.getTile(super.posX - 10, super.posY + super.currentFrame.height - 2) == 0) {
                                this.queueAnimation((byte) 10);
                            } else if (super.tileMap.getTile(super.posX - 10, super.posY + super.currentFrame.height + 8) == 3) {
                                this.queueAnimation((byte) 10);
                            } else {
                                this.queueAnimation((byte) 39);
                            }
                        } else if (super.animation == 29 || super.animation == 54) {
                            // Mirror of the probe above, taken 10 pixels past the frame's right
                            // edge, choosing 39 on a match and 10 otherwise.
                            if (super.tileMap.getTile(super.posX + super.currentFrame.width + 10, super.posY + super.currentFrame.height - 2) == 0) {
                                this.queueAnimation((byte) 39);
                            } else if (super.tileMap.getTile(super.posX + super.currentFrame.width + 10, super.posY + super.currentFrame.height + 8) == 3) {
                                this.queueAnimation((byte) 39);
                            } else {
                                this.queueAnimation((byte) 10);
                            }
                        }
                    }
                } else if (super.targetKind == 2 || super.targetKind == 4) {
                    if (Math.abs(super.targetX - super.centerX) < 32) {
                        switch (super.animation) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                // For kind 4, roll 1 queues the chain state toward the target,
                                // rolls 2 to 4 queue a step or jump toward it, and rolls 0 and 5
                                // to 9 do nothing; kind 2 queues the chain state without a roll.
                                byte roll = (byte) Math.abs(super.random.nextInt() % 10);
                                if (super.targetKind == 4) {
                                    if (roll == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueAnimation((byte) 17);
                                        } else {
                                            this.queueAnimation((byte) 46);
                                        }
                                    } else if (roll < 5) {
                                        if (super.centerX < super.targetX) {
                                            if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                                this.queueAnimation((byte) 1);
                                            } else {
                                                this.queueAnimation((byte) 10);
                                            }
                                        } else if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                            this.queueAnimation((byte) 30);
                                        } else {
                                            this.queueAnimation((byte) 39);
                                        }
                                    }
                                } else if (super.centerX < super.targetX) {
                                    this.queueAnimation((byte) 17);
                                } else {
                                    this.queueAnimation((byte) 46);
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 46:
                            case 47:
                            case 48:
                                // In a chain state a one-in-five roll renews chainTimer.
                                if ((byte) Math.abs(super.random.nextInt() % 5) == 1) {
                                    super.chainTimer = 10;
                                }
                        }
                    } else {
                        switch (super.animation) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                Math.abs(super.random.nextInt() % 4);
                                // Outside 32 pixels, ground states queue 1 when the target has a
                                // larger x and 30 otherwise.
                                if (super.centerX < super.targetX) {
                                    this.queueAnimation((byte) 1);
                                } else {
                                    this.queueAnimation((byte) 30);
                                }
                        }
                    }
                }
            }

        } else {
            // In the held branch the hold is let go on one roll in ten; prepareFrame for 27 and 56
            // then queues the return to 0 or 29.
            if (Math.abs(super.random.nextInt() % 10) == 1) {
                super.actionHeld = false;
            } else {
                super.actionHeld = true;
            }

            // After 16 ticks in the current state a random ground state 29 or 0 is queued.
            if (super.frameTimer > 15) {
                if (Math.abs(super.random.nextInt() % 2) == 0) {
                    this.queueAnimation((byte) 29);
                } else {
                    this.queueAnimation((byte) 0);
                }
            }

        }
    }

    final void prepareFrame() {
        // Zero energy overrides any queued state: the actor enters 26 when the current state's
        // draw mode is 2 and 55 otherwise, and it does not re-enter once already in one of them.
        if (super.energy == 0) {
            if (super.animation != 26 && super.animation != 55) {
                if (drawModes[this.remapAnimation(super.animation)] == 2) {
                    this.changeAnimation((byte) 26);
                } else {
                    this.changeAnimation((byte) 55);
                }
            }
        } else if (super.nextAnimation != -1) {
            this.changeAnimation(super.nextAnimation);
        } else if (this.renderer.tick % 40 == 0 && !super.hasPower) {
            // Without hasPower, every 40th renderer tick costs 1 + currentStage / 6 energy in
            // integer math: stage 5 costs 1, stage 12 costs 3.
            this.spendEnergy(1 + this.renderer.currentStage / 6);
        }

        // After changeAnimation sets frameTimer to -1, the first tick here sees 0; the line flags
        // are cleared each tick and only line states set them back.
        super.frameTimer++;
        super.lineExtending = false;
        super.lineStriking = false;
        // advance controls whether advanceFrame runs this tick; the states below that set it to
        // frameTimer % 2 == 0 play at half rate.
        boolean advance = true;
        switch (super.animation) {
            case 0:
            case 29:
                advance = super.frameTimer % 2 == 0;
                break;
            case 1:
                // State 1 is kept while the action is held; once released after tick 2 it returns
                // to 0. States 4, 6, 8, 33, 35 and 37 fall back to their pair the same way, but
                // without the tick wait.
                if (super.frameTimer > 2 && !super.actionHeld) {
                    this.queueAnimation((byte) 0);
                }
                break;
            case 4:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 3);
                }
                break;
            case 6:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 5);
                }
                break;
            case 8:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 7);
                }
                break;
            case 9:
            case 38:
                if (super.frameIndex < 5) {
                    // Only the first five frames lift the actor; with jumpCharge 3 that is 10
                    // pixels per tick.
                    super.posY -= 4 + (this.jumpCharge << 1);
                }
                break;
            case 10:
            case 39:
                // changeAnimation sets jumpAngle to 0, so this arc gains 15 degrees and 7 pixels
                // sideways per tick; on the eleventh tick the angle reaches 165 and the landing
                // state 58 or 61 is queued, after 77 pixels of sideways travel.
                super.jumpAngle += 15;
                if (super.animation == 10) {
                    super.posX += 7;
                    if (super.jumpAngle >= 165) {
                        this.queueAnimation((byte) 58);
                    }
                } else {
                    super.posX -= 7;
                    if (super.jumpAngle >= 165) {
                        this.queueAnimation((byte) 61);
                    }
                }

                // Vertical motion is the change in trig.sin between this angle and the previous
                // one, so the actor rises for ticks one to six (up to 90 degrees) and falls for
                // ticks seven to eleven.
                if (super.jumpAngle <= 90) {
                    super.posY -= Math.abs(super.trig.sin(super.jumpAngle) - super.trig.sin(super.jumpAngle - 15));
                } else {
                    super.posY += Math.abs(super.trig.sin(super.jumpAngle) - super.trig.sin(super.jumpAngle - 15));
                }
                break;
            case 11:
            case 40:
                // Falling states drop 15 pixels a tick until resolveTile sees a contact and
                // switches them to a ground state.
                super.posY += 15;
                break;
            case 12:
            case 41:
                // Releasing the action launches jump 9 or 38 with whatever charge has built up;
                // holding keeps adding charge up to 8.
                if (!super.actionHeld) {
                    this.queueAnimation(super.animation == 12 ? (byte) 9 : (byte) 38);
                } else if (this.jumpCharge < 8) {
                    ++this.jumpCharge;
                }
                break;
            case 13:
                // Each tick pushes the goal 25 pixels right and 25 up; onLineStep ends this state
                // once goalX passes homeX + 128, which takes six ticks (150).
                super.goalX += 25;
                super.goalY -= 25;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 14:
                // After a line hit the actor is pulled 15 pixels right and up per tick toward the
                // anchored goal; a started comboCounter keeps counting here.
                super.posX += 15;
                super.posY -= 15;
                if (super.comboCounter != 0) {
                    ++super.comboCounter;
                }
                break;
            case 15:
            case 44:
                // No goal motion here: startAction already placed the goal 96 pixels above home,
                // so only the extending flag is raised.
                super.lineExtending = true;
                break;
            case 16:
            case 45:
                // The pulled states for 15 and 44 lift the actor 10 pixels a tick.
                super.posY -= 10;
                if (super.comboCounter != 0) {
                    ++super.comboCounter;
                }
                break;
            case 17:
            case 46:
                advance = super.frameTimer % 2 == 0;
                break;
            case 21:
                super.posX += 20;
                super.posY += 20;
                break;
            case 22:
            case 23:
                // Before the last frame the actor slides 5 pixels right and down per tick; on the
                // last frame it moves 20 a tick and stays on that frame until a contact changes
                // the state.
                if (super.frameIndex + 1 != super.frames[this.remapAnimation(super.animation)].length) {
                    super.posX += 5;
                    super.posY += 5;
                } else {
                    super.posX += 20;
                    super.posY += 20;
                    advance = false;
                }
                break;
            case 24:
                // The goal moves 35 pixels a tick with no vertical change; onLineStep ends the
                // state at homeX + 80 unless grabbed, which takes three ticks (105).
                super.goalX += 35;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 25:
            case 54:
                // Plays at half rate while dropping 10 pixels a tick.
                advance = super.frameTimer % 2 == 0;
                super.posY += 10;
                break;
            case 26:
            case 55:
                // The frame holds and the actor drops 15 pixels whenever the tile 5 pixels under
                // its feet is nonzero, the tick is odd, or the last frame is showing; the frame
                // only advances on even ticks over a 0 tile before the end.
                if (super.tileMap.getTile(super.centerX, super.posY + super.currentFrame.height + 5) != 0 || super.frameTimer % 2 != 0 || super.frameIndex + 1 == super.frames[this.remapAnimation(super.animation)].length) {
                    super.posY += 15;
                    advance = false;
                }

                // After 21 ticks in this state initialized is cleared.
                if (super.frameTimer > 20) {
                    super.initialized = false;
                }
                break;
            case 27:
                // Once the actor at grabbedIndex is no longer stunned the hold is dropped, which
                // queues 0 on the same tick.
                if (!this.renderer.actors[this.grabbedIndex].stunned) {
                    super.actionHeld = false;
                }

                if (!super.actionHeld) {
                    this.queueAnimation((byte) 0);
                } else if (super.frameTimer % 4 == 0 && !super.hasPower) {
                    this.gainEnergy(1);
                }

                advance = super.frameTimer % 2 == 0;
                break;
            case 30:
                // Like state 1, but a frameIndex of -1 also keeps state 30 from falling back to
                // 29.
                if (super.frameTimer > 2 && !super.actionHeld && super.frameIndex != -1) {
                    this.queueAnimation((byte) 29);
                }
                break;
            case 33:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 32);
                }
                break;
            case 35:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 34);
                }
                break;
            case 37:
                if (!super.actionHeld) {
                    this.queueAnimation((byte) 36);
                }
                break;
            case 42:
                // Mirror of state 13: the goal moves 25 left and 25 up a tick, ending past homeX -
                // 128.
                super.goalX -= 25;
                super.goalY -= 25;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 43:
                super.posX -= 15;
                super.posY -= 15;
                if (super.comboCounter != 0) {
                    ++super.comboCounter;
                }
                break;
            case 50:
                super.posX -= 20;
                super.posY += 20;
                break;
            case 51:
            case 52:
                if (super.frameIndex + 1 != super.frames[this.remapAnimation(super.animation)].length) {
                    super.posX -= 5;
                    super.posY += 5;
                } else {
                    super.posX -= 20;
                    super.posY += 20;
                    advance = false;
                }
                break;
            case 53:
                // Mirror of state 24, ending at homeX - 80 unless grabbed.
                super.goalX -= 35;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 56:
                // Mirror of state 27, returning to 29 when the hold ends.
                if (!this.renderer.actors[this.grabbedIndex].stunned) {
                    super.actionHeld = false;
                }

                if (!super.actionHeld) {
                    this.queueAnimation((byte) 29);
                } else if (super.frameTimer % 4 == 0 && !super.hasPower) {
                    this.gainEnergy(1);
                }

                advance = super.frameTimer % 2 == 0;
                break;
            case 58:
                // Landing drift after the arc: 4 pixels sideways and 15 down per tick until a
                // contact.
                super.posX += 4;
                super.posY += 15;
                break;
            case 59:
                // After 16 ticks the actor returns to 0 (or 29 for state 62); before that it drops
                // 15 pixels a tick.
                if (super.frameTimer > 16) {
                    this.queueAnimation((byte) 0);
                } else {
                    super.posY += 15;
                }
                break;
            case 61:
                super.posX -= 4;
                super.posY += 15;
                break;
            case 62:
                if (super.frameTimer > 16) {
                    this.queueAnimation((byte) 29);
                } else {
                    super.posY += 15;
                }
        }

        // A frameIndex of -1 is advanced whatever the advance flag says.
        if (advance || super.frameIndex == -1) {
            this.advanceFrame();
        }

    }

    private boolean tryClingToWall() {
        int side = 0;
        int probeX = 0;
        int probeY = 0;
        // The probe point sits 8 pixels past the side the current frame is drawn facing, at half
        // the frame's height; draw mode 2 probes past the right edge and reports side 2, draw mode
        // 0 probes left of posX and reports side 0.
        if (drawModes[this.remapAnimation(super.animation)] == 2) {
            probeX = super.posX + super.currentFrame.width + 8;
            probeY = super.posY + (super.currentFrame.height >> 1);
            side = 2;
        } else if (drawModes[this.remapAnimation(super.animation)] == 0) {
            probeX = super.posX - 8;
            probeY = super.posY + (super.currentFrame.height >> 1);
            side = 0;
        }

        // A tile of 0 at the probe counts as a wall here, as it does for line hits. The grid snap
        // clears the low four bits, so a probe at x 133 gives tileX 128.
        if (super.tileMap.getTile(probeX, probeY) == 0) {
            // Snap to the 16-pixel tile grid
            int tileX = probeX >> 4 << 4;
            int tileY = probeY >> 4 << 4;
            int next = -1;
            if (super.animation == 0) {
                next = 7;
                // From 0 the actor enters 7 with its first frame's right edge against the tile's
                // left edge and centred on the tile's middle row (tileY + 8); with tileX 128 and a
                // 20-pixel-wide frame, lockX is 108.
                super.lockX = tileX - super.frames[this.remapAnimation((byte) 7)][0].width;
                super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 7)][0].height >> 1);
            } else if (super.animation == 29) {
                next = 36;
                // From 29 the actor enters 36 with lockX on the tile's last pixel column.
                super.lockX = tileX + 16 - 1;
                super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 36)][0].height >> 1);
            }

            if (next != -1) {
                this.queueAnimation((byte) next);
            }

            // Other states still snap and return true, so the caller skips its fallback state even
            // though no new state is queued.
            this.snapToSide(side, tileX, tileY);
            return true;
        }

        return false;
    }

    // Walks the line from its current end toward its goal in 15-pixel steps
    final void moveTowardTarget() {
        // The line is walked from curX/curY in local copies; the signs of deltaX and deltaY taken
        // before the loop fix the walking direction for every step.
        int lineX = super.curX;
        int lineY = super.curY;
        int deltaX = super.goalX - super.curX;
        int deltaY = super.goalY - super.curY;

        // Each step moves both axes 15 pixels and clamps at the goal. From (100, 200) toward (150,
        // 175) the steps are (115, 185), (130, 175), (145, 175), (150, 175). A zero delta takes
        // the positive branch and clamps straight back to the goal value. The body runs at least
        // once, so a goal equal to the start is still tested.
        do {
            if (deltaX < 0) {
                lineX -= 15;
                if (lineX < super.goalX) {
                    lineX = super.goalX;
                }
            } else {
                lineX += 15;
                if (lineX > super.goalX) {
                    lineX = super.goalX;
                }
            }

            if (deltaY < 0) {
                lineY -= 15;
                if (lineY < super.goalY) {
                    lineY = super.goalY;
                }
            } else {
                lineY += 15;
                if (lineY > super.goalY) {
                    lineY = super.goalY;
                }
            }

            // The first 0 tile on the path stops the walk, hands the grid-snapped tile corner to
            // onLineHit and skips the remaining steps.
            if (super.tileMap.getTile(lineX, lineY) == 0) {
                this.onLineHit(deltaX, lineX >> 4 << 4, lineY >> 4 << 4);
                return;
            }

            // Each clear step lets onLineStep end the action once the line has reached its full
            // length.
            this.onLineStep(deltaX, 0, 0);
        } while (lineX != super.goalX || lineY != super.goalY);

    }

    /**
     * Returns true and queues a state only when the current state reacts to this direction value;
     * each listed state pair reacts to exactly one direction.
     */
    final boolean canStep(int direction, int tileX, int tileY) {
        int next = -1;
        switch (super.animation) {
            case 0:
            case 1:
            case 2:
                // From a ground state, direction 3 queues falling state 11 with lockX pinned to
                // the tile's x.
                if (direction == 3) {
                    next = 11;
                    super.lockX = tileX;
                }
                break;
            case 3:
            case 4:
                // From 3 or 4, direction 1 queues 36 one pixel left of the tile with its first
                // frame centred on the tile's middle row.
                if (direction == 1) {
                    next = 36;
                    super.lockX = tileX - 1;
                    super.lockY = tileY - (super.frames[this.remapAnimation((byte) 36)][0].height >> 1) + 8;
                }
                break;
            case 5:
            case 6:
                if (direction == 2) {
                    next = 3;
                    // From 5 or 6, direction 2 queues 3 with its first frame centred on the tile's
                    // column (tileX + 8) and one pixel above it.
                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) 3)][0].width >> 1);
                    super.lockY = tileY - 1;
                }
                break;
            case 7:
            case 8:
                if (direction == 2) {
                    next = 0;
                    super.lockX = tileX;
                    super.lockY = tileY + 16 - super.frames[this.remapAnimation((byte) 0)][0].height;
                }
                break;
            case 29:
            case 30:
            case 31:
                if (direction == 3) {
                    next = 40;
                    // lockX = tileX + 15 - width puts the falling frame's right edge on the tile's
                    // last pixel column.
                    super.lockX = tileX + 16 - 1 - super.frames[this.remapAnimation((byte) 40)][0].width;
                }
                break;
            case 32:
            case 33:
                if (direction == 1) {
                    next = 7;
                    super.lockX = tileX + 16 - super.frames[this.remapAnimation((byte) 7)][0].width;
                    super.lockY = tileY - (super.frames[this.remapAnimation((byte) 7)][0].height >> 1) + 8;
                }
                break;
            case 34:
            case 35:
                if (direction == 0) {
                    next = 32;
                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) 32)][0].width >> 1);
                    super.lockY = tileY - 1;
                }
                break;
            case 36:
            case 37:
                if (direction == 0) {
                    next = 29;
                    super.lockX = tileX + 15 - super.frames[this.remapAnimation((byte) 29)][0].width;
                    super.lockY = tileY + 16 - super.frames[this.remapAnimation((byte) 29)][0].height;
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueAnimation((byte) next);
            return true;
        }

        return false;
    }

    /**
     * Unlike canStep, snapToSide is called for every contact, whether or not a new state is
     * queued.
     */
    final void resolveTile(int direction, int tileX, int tileY) {
        int next = -1;
        switch (super.animation) {
            case 4:
                if (direction == 2) {
                    next = 5;
                    super.lockX = tileX - super.frames[this.remapAnimation((byte) 5)][0].width;
                    super.lockY = tileY + 1;
                }
                break;
            case 6:
                if (direction == 3) {
                    next = 0;
                    super.lockX = tileX + 16 - 1 - super.frames[this.remapAnimation((byte) 0)][0].width;
                    super.lockY = tileY - super.frames[this.remapAnimation((byte) 0)][0].height;
                }
                break;
            case 8:
                if (direction == 1) {
                    next = 32;
                    super.lockX = tileX + 16 - 1 - super.frames[this.remapAnimation((byte) 32)][0].width;
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 9:
                // Jump 9 lands into 0 for direction 3 and into 3 for direction 1, with lockY on
                // the tile's bottom pixel row (tileY + 15).
                if (direction == 3) {
                    next = 0;
                } else if (direction == 1) {
                    next = 3;
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 10:
                if (direction == 1) {
                    next = 3;
                    super.lockY = tileY + 16 - 1;
                } else if (direction == 3) {
                    next = 0;
                } else if (direction == 2) {
                    next = 7;
                    super.lockX = tileX - super.frames[this.remapAnimation((byte) 7)][0].width;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 7)][0].height >> 1);
                }
                break;
            case 11:
                if (direction == 3) {
                    next = 0;
                }
                break;
            case 14:
                if (direction == 2) {
                    // A combo counted 1 or 2 picks combo state 51 instead of 7 (and 23 instead of
                    // 32 below); the lock uses the chosen state's first frame, so both fit the
                    // same wall.
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 51;
                    } else {
                        next = 7;
                    }

                    super.lockX = tileX - super.frames[this.remapAnimation((byte) next)][0].width;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) next)][0].height >> 1);
                } else if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 23;
                    } else {
                        next = 32;
                    }

                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) next)][0].width >> 1);
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 16:
                if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 23;
                    } else {
                        next = 3;
                    }

                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) next)][0].width >> 1);
                    super.lockY = tileY + 16 - 1;
                } else if (super.goalY > super.posY && direction == 0) {
                    next = 11;
                }
                break;
            case 21:
            case 22:
            case 23:
                // Slide states 21 to 23 fall into 11 on direction 2 or 6 and land into 0 on
                // direction 3.
                if (direction == 2 || direction == 6) {
                    next = 11;
                } else if (direction == 3) {
                    next = 0;
                }
                break;
            case 33:
                if (direction == 0) {
                    next = 34;
                    super.lockX = tileX + 16 - 1;
                    super.lockY = tileY + 1;
                }
                break;
            case 35:
                if (direction == 3) {
                    next = 29;
                    super.lockX = tileX + 1;
                    super.lockY = tileY - super.frames[this.remapAnimation((byte) 29)][0].height;
                }
                break;
            case 37:
                if (direction == 1) {
                    next = 3;
                    super.lockX = tileX + 1;
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 38:
                if (direction == 3) {
                    next = 29;
                } else if (direction == 1) {
                    next = 32;
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 39:
                if (direction == 1) {
                    next = 32;
                    super.lockY = tileY + 16 - 1;
                } else if (direction == 3) {
                    next = 29;
                } else if (direction == 0) {
                    next = 36;
                    super.lockX = tileX + 16 - 1;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 36)][0].height >> 1);
                }
                break;
            case 40:
                if (direction == 3) {
                    next = 29;
                }
                break;
            case 43:
                if (direction == 0) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 22;
                    } else {
                        next = 36;
                    }

                    super.lockX = tileX + 16 - 1;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) next)][0].height >> 1);
                } else if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 52;
                    } else {
                        next = 3;
                    }

                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) next)][0].width >> 1);
                    super.lockY = tileY + 16 - 1;
                }
                break;
            case 45:
                if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 52;
                    } else {
                        next = 32;
                    }

                    super.lockX = tileX + 8 - (super.frames[this.remapAnimation((byte) next)][0].width >> 1);
                    super.lockY = tileY + 16 - 1;
                } else if (super.goalY > super.posY && direction == 2) {
                    next = 40;
                }
                break;
            case 50:
            case 51:
            case 52:
                // Mirror of the slide rule above: direction 0 or 7 falls into 40, direction 3
                // lands into 29.
                if (direction == 0 || direction == 7) {
                    next = 40;
                } else if (direction == 3) {
                    next = 29;
                }
                break;
            case 58:
                // After the arc, state 58 lands into 0 on direction 3 or 6 and clings as 7 on
                // direction 2, placed exactly as tryClingToWall places it.
                if (direction == 3 || direction == 6) {
                    next = 0;
                } else if (direction == 2) {
                    next = 7;
                    super.lockX = tileX - super.frames[this.remapAnimation((byte) 7)][0].width;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 7)][0].height >> 1);
                }
                break;
            case 61:
                if (direction == 3 || direction == 7) {
                    next = 29;
                } else if (direction == 0) {
                    next = 36;
                    super.lockX = tileX + 16 - 1;
                    super.lockY = tileY + 8 - (super.frames[this.remapAnimation((byte) 36)][0].height >> 1);
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueAnimation((byte) next);
        }

        this.snapToSide(direction, tileX, tileY);
    }

    // Ends a line action once the line has reached its full length
    private void onLineStep(int deltaX, int tileX, int tileY) {
        int next = -1;
        switch (super.animation) {
            case 13:
                // Thresholds are measured from the home point startAction set: 128 pixels across
                // for 13 and 42, 96 up for 15 and 44, 80 across for 24 and 53, the last two only
                // when not grabbed.
                if (super.goalX > super.homeX + 128) {
                    next = 0;
                }
                break;
            case 15:
                if (super.goalY <= super.homeY - 96) {
                    next = 11;
                }
                break;
            case 24:
                if (!this.grabbed && super.goalX >= super.homeX + 80) {
                    next = 0;
                }
                break;
            case 42:
                if (super.goalX < super.homeX - 128) {
                    next = 29;
                }
                break;
            case 44:
                if (super.goalY <= super.homeY - 96) {
                    next = 40;
                }
                break;
            case 53:
                if (!this.grabbed && super.goalX <= super.homeX - 80) {
                    next = 29;
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueAnimation((byte) next);
        }

    }

    private void onLineHit(int deltaX, int tileX, int tileY) {
        int next = -1;
        // A hit turns each reaching line state into its pulled state (13 to 14, 15 to 16, 42 to
        // 43, 44 to 45); 24 and 53 instead return to the ground state unless grabbed.
        switch (super.animation) {
            case 13:
                next = 14;
                break;
            case 15:
                next = 16;
                break;
            case 24:
                if (!this.grabbed) {
                    next = 0;
                }
                break;
            case 42:
                next = 43;
                break;
            case 44:
                next = 45;
                break;
            case 53:
                if (!this.grabbed) {
                    next = 29;
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueAnimation((byte) next);
        }

        // The line stops extending and its goal is pinned to the hit tile, which the pulled states
        // then move the actor toward.
        super.lineExtending = false;
        this.anchorGoal(deltaX, tileX, tileY);
    }

    private void anchorGoal(int deltaX, int tileX, int tileY) {
        // Walking left pins the goal to the tile's bottom-right corner, walking right to its
        // bottom-left corner; with no horizontal motion only goalY moves. Tile (64, 32) walked
        // leftward gives goal (80, 48).
        if (deltaX < 0) {
            super.goalX = tileX + 16;
            super.goalY = tileY + 16;
        } else if (deltaX > 0) {
            super.goalX = tileX;
            super.goalY = tileY + 16;
        } else {
            super.goalY = tileY + 16;
        }

    }

    /**
     * Home, current end and goal all start at the action's first-frame anchor relative to
     * posX/posY; for 15 and 44 the goal starts 96 pixels above home, which is the height
     * onLineStep checks for those states.
     */
    final void startAction(byte action) {
        if (action != 15 && action != 44) {
            super.homeX = super.posX + super.frames[this.remapAnimation(action)][0].anchor[0];
            super.homeY = super.posY + super.frames[this.remapAnimation(action)][0].anchor[1];
            super.curX = super.homeX;
            super.curY = super.homeY;
            super.goalX = super.homeX;
            super.goalY = super.homeY;
        } else {
            super.homeX = super.posX + super.frames[this.remapAnimation(action)][0].anchor[0];
            super.homeY = super.posY + super.frames[this.remapAnimation(action)][0].anchor[1];
            super.curX = super.homeX;
            super.curY = super.homeY;
            super.goalX = super.homeX;
            super.goalY = super.homeY - 96;
        }

        super.lineActive = false;
    }

    // Maps alias states to the state whose frames they use
    final byte remapAnimation(byte id) {
        // With this mapping, frames[remapAnimation(58)] reads state 11's frames, so alias states
        // need no frame data of their own.
        switch (id) {
            case 58:
                id = 11;
                break;
            case 59:
                id = 0;
                break;
            case 60:
                id = 26;
                break;
            case 61:
                id = 40;
                break;
            case 62:
                id = 29;
                break;
            case 63:
                id = 55;
        }

        return id;
    }

    final void onAnimationEnd() {
        // By default next is the state itself, so states not listed loop when their frames end.
        byte next = super.animation;
        switch (super.animation) {
            case 1:
                // These end-of-cycle nudges move the actor by the same amount the matching entry
                // step in changeAnimation did, such as 10 pixels for state 1 and 7 for the crawl
                // states.
                super.posX += 10;
                break;
            case 2:
            case 25:
                next = 0;
                break;
            case 4:
                super.posX += 7;
                break;
            case 6:
            case 35:
                super.posY += 7;
                break;
            case 8:
            case 37:
                super.posY -= 7;
                break;
            case 9:
                super.posY += 15;
                next = 11;
                break;
            case 17:
                // The chain goes 17, 18, 19, 20 while chainTimer is nonzero; running out sends 17
                // and 18 back to 0 and 19 into falling state 11. States 46 to 49 mirror this with
                // 29 and 40.
                if (super.chainTimer != 0) {
                    next = 18;
                } else {
                    next = 0;
                }
                break;
            case 18:
                if (super.chainTimer != 0) {
                    next = 19;
                } else {
                    next = 0;
                }
                break;
            case 19:
                if (super.chainTimer != 0) {
                    next = 20;
                } else {
                    next = 11;
                }
                break;
            case 20:
                next = 11;
                break;
            case 27:
                // The hold loops on frame 0 and posX/posY shift by the pivot difference between
                // the finished frame and frame 0, so the pivot stays put; with pivotX 12 now and 8
                // on frame 0, posX grows by 4. The early return leaves any queued state for
                // prepareFrame.
                super.frameIndex = 0;
                super.posX += super.currentFrame.pivotX - super.frames[this.remapAnimation((byte) 27)][super.frameIndex].pivotX;
                super.posY += super.currentFrame.pivotY - super.frames[this.remapAnimation((byte) 27)][super.frameIndex].pivotY;
                return;
            case 28:
                next = 0;
                break;
            case 30:
                super.posX -= 10;
                break;
            case 31:
            case 54:
                next = 29;
                break;
            case 33:
                super.posX -= 7;
                break;
            case 38:
                super.posY += 15;
                next = 40;
                break;
            case 46:
                if (super.chainTimer != 0) {
                    next = 47;
                } else {
                    next = 29;
                }
                break;
            case 47:
                if (super.chainTimer != 0) {
                    next = 48;
                } else {
                    next = 29;
                }
                break;
            case 48:
                if (super.chainTimer != 0) {
                    next = 49;
                } else {
                    next = 40;
                }
                break;
            case 49:
                next = 40;
                break;
            case 56:
                super.frameIndex = 0;
                super.posX += super.currentFrame.pivotX - super.frames[this.remapAnimation((byte) 56)][super.frameIndex].pivotX;
                super.posY += super.currentFrame.pivotY - super.frames[this.remapAnimation((byte) 56)][super.frameIndex].pivotY;
                return;
            case 57:
                next = 29;
        }

        // A queued state wins over the default next and goes through changeAnimation, with its
        // entry effects and resets.
        if (super.nextAnimation != -1) {
            this.changeAnimation(super.nextAnimation);
        } else {
            this.alignToFrame(next);
            this.setAnimation(next);
        }

    }

    final void changeAnimation(byte next) {
        // alignToFrame receives the remapped state so aliases line up with the frames they borrow;
        // lineActive is cleared for every state and set again only by line states.
        this.alignToFrame(this.remapAnimation(next));
        super.lineActive = false;
        switch (next) {
            case 1:
                super.posX += 10;
                break;
            case 9:
            case 10:
            case 38:
            case 39:
                // Every jump starts 5 pixels higher with jumpAngle at 0, which the arc in
                // prepareFrame depends on.
                super.posY -= 5;
                super.jumpAngle = 0;
                break;
            case 12:
            case 41:
                this.jumpCharge = 0;
                break;
            case 13:
            case 15:
            case 42:
            case 44:
                // Line states cost 3 stamina on entry and release any grab.
                super.stamina -= 3;
                super.lineActive = true;
                this.grabbed = false;
                break;
            case 24:
            case 53:
                super.stamina -= 3;
                super.lineActive = true;
                this.grabbed = false;
                break;
            case 30:
                super.posX -= 10;
                break;
            default:
                break;
        }

        this.setAnimation(next);
        // comboCounter is reset on every change, so a combo only counts within the pulled state it
        // began in; frameTimer at -1 makes the first prepareFrame tick read 0.
        super.comboCounter = 0;
        super.frameTimer = -1;
        // The charge can go below zero when a line state is entered with less than 3 stamina; the
        // clamp floors it, so stamina 2 becomes 0.
        if (super.stamina < 0) {
            super.stamina = 0;
        }

    }

    final void noticeTarget(int team, byte kind, int x, int y, byte width, byte height) {
        // The candidate's top-left corner is turned into its centre before any distance check.
        x += width >> 1;
        y += height >> 1;
        // Only candidates whose team value matches this actor's and whose centre is within 96
        // pixels across and 80 pixels down or up are considered. From centre (100, 100), a 16 by
        // 16 box at (140, 120) has centre (148, 128) and passes.
        if (super.team == team && Math.abs(x - super.centerX) < 96 && Math.abs(y - super.centerY) < 80) {
            if (super.hasTarget) {
                // An existing target is replaced only when the new one is closer on both axes and
                // the current kind is not 0, so a kind 0 target is kept once noticed.
                if (Math.abs(x - super.centerX) < Math.abs(super.targetX - super.centerX) && Math.abs(y - super.centerY) < Math.abs(super.targetY - super.centerY) && super.targetKind != 0) {
                    super.targetKind = kind;
                    super.hasTarget = true;
                    super.targetX = x;
                    super.targetY = y;
                }
            } else {
                super.targetKind = kind;
                super.hasTarget = true;
                super.targetX = x;
                super.targetY = y;
            }
        }

    }

    final void grab(byte type, byte side, byte index) {
        this.grabbed = true;
        this.grabType = type;
        this.grabSide = side;
        this.grabbedIndex = index;
        // Queues -1, the value prepareFrame and onAnimationEnd read as no pending state.
        this.queueAnimation((byte) -1);
    }

    final void paintSprite() {
        switch (super.animation) {
            case 12:
            case 41:
                // The charge gauge sits 2 pixels below the frame's bottom edge.
                this.renderer.drawChargeGauge(super.posX, super.posY + super.currentFrame.height + 2, this.jumpCharge);
                super.paintSprite();
                break;
            case 13:
            case 15:
            case 24:
            case 42:
            case 44:
            case 53:
                // While reaching, the line is drawn from the fixed home point to the moving goal.
                this.renderer.drawLineOffset(super.homeX, super.homeY, super.goalX, super.goalY, 7747492);
                super.paintSprite();
                break;
            case 14:
            case 16:
            case 43:
            case 45:
                // Once pulled, the line starts at the actor's current anchor, so it shortens as
                // the actor moves toward the goal.
                this.renderer.drawLineOffset(super.posX + super.currentFrame.anchor[0], super.posY + super.currentFrame.anchor[1], super.goalX, super.goalY, 7747492);
                super.paintSprite();
                break;
            case 25:
                super.paintSprite();
                if (super.hasPower) {
                    // With hasPower the bar is one pixel per 5 energy: a maxEnergy of 100 gives a
                    // 20-pixel frame, filled to energy / 5.
                    this.renderer.fillRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 0);
                    this.renderer.fillRectOffset(super.posX, super.posY - 10, super.energy / 5, 5, 16771113);
                    this.renderer.drawRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 16777215);
                }

                // The effect image is drawn only on the first frame, 7 pixels left of and 15
                // pixels above posX/posY; state 54 draws it with mode 2.
                if (super.frameIndex == 0) {
                    this.renderer.drawImageOffset(this.renderer.attackEffectImage, super.posX - 7, super.posY - 15);
                }
                break;
            case 27:
            case 56:
                super.paintSprite();
                // The grabbed actor's bar uses one pixel per energy point, without the divide by 5
                // used for this actor's own bar.
                this.renderer.fillRectOffset(super.posX, super.posY - 10, this.renderer.actors[this.grabbedIndex].maxEnergy, 5, 0);
                this.renderer.fillRectOffset(super.posX, super.posY - 10, this.renderer.actors[this.grabbedIndex].energy, 5, 16771113);
                this.renderer.drawRectOffset(super.posX, super.posY - 10, this.renderer.actors[this.grabbedIndex].maxEnergy, 5, 16777215);
                break;
            case 54:
                super.paintSprite();
                if (super.hasPower) {
                    this.renderer.fillRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 0);
                    this.renderer.fillRectOffset(super.posX, super.posY - 10, super.energy / 5, 5, 16771113);
                    this.renderer.drawRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 16777215);
                }

                if (super.frameIndex == 0) {
                    this.renderer.drawImageWithMode(this.renderer.attackEffectImage, super.posX - 7, super.posY - 15, 2);
                }
                break;
            case 59:
            case 62:
                // These states draw only webImages[1], offset from the frame's pivot, and skip the
                // base sprite.
                this.renderer.drawImageOffset(this.renderer.webImages[1], super.posX + (super.currentFrame.pivotX - 10), super.posY + (super.currentFrame.pivotY - 37));
                break;
            default:
                super.paintSprite();
        }

        // The overlay is drawn after every state's sprite.
        this.drawOverlay();
    }

    final void drawHud(Graphics graphics) {
        BitmapFont.instance.drawText("HP", 43, 4, (byte) 0, 0);
        BitmapFont.instance.drawText("TP", 43, 12, (byte) 0, 0);
        // Resetting the clip to the whole screen keeps the bar fills from being cut by a clip left
        // by earlier drawing.
        graphics.setClip(0, 0, this.renderer.screenWidth, this.renderer.screenHeight);
        // HP is scaled so 96 energy fills the 80-pixel bar: 48 energy gives 40 pixels, and 120
        // would give 100, clamped to 80.
        int hpWidth = super.energy * 80 / 96;
        if (hpWidth > 80) {
            hpWidth = 80;
        } else if (hpWidth < 0) {
            hpWidth = 0;
        }

        graphics.setColor(4136282);
        // The bar's background is drawn one pixel right of and below the fill.
        graphics.fillRect(57, 5, 80, 5);
        graphics.setColor(10316236);
        graphics.fillRect(56, 4, hpWidth, 5);
        // TP is scaled so 28 stamina fills the bar: 14 stamina gives 40 pixels.
        int tpWidth = super.stamina * 80 / 28;
        if (tpWidth > 80) {
            tpWidth = 80;
        } else if (tpWidth < 0) {
            tpWidth = 0;
        }

        graphics.setColor(0);
        graphics.fillRect(57, 13, 80, 5);
        graphics.setColor(10526880);
        graphics.fillRect(56, 12, tpWidth, 5);
    }
}
