import javax.microedition.lcdui.Graphics;

public final class Fighter extends Entity {
    // One value for each of the 64 states
    short[] stateData = {
        228, 225, 225, 156, 156, 225, 225, 99, 99, 99, 1379, 177, 6872, 99, 1379, 99,
        99, 225, 225, 225, 225, 2529, 2529, 2424, 225, 225, 225, 216, 228, 198, 201,
        201, 30, 30, 201, 201, 75, 75, 75, 331, 57, 3659, 75, 331, 75, 75, 201, 201,
        201, 201, 3529, 3529, 3442, 201, 201, 201, 210, 198, 2529, 225, 216, 3529, 201, 210
    };
    int jumpCharge;
    boolean grabbed;
    byte grabType;
    byte grabSide;
    byte grabberIndex;

    public Fighter(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.level = this.canvas.level;
        this.titleScreen = this.canvas.titleScreen;
        // Random AI actions per state, -1 meaning no action
        this.actionTable = new byte[64][10];
        int row = 0;

        while (true) {
            if (row >= 64) {
                this.canvas.fighterSetup.setup(this, 1);
                return;
            }

            for (int column = 0; column < 10; ++column) {
                this.actionTable[row][column] = -1;
            }

            ++row;
        }
    }

    final void reset() {
        this.jumpCharge = 0;
        this.grabType = 0;
        this.grabSide = 0;
        this.grabberIndex = 0;
        this.grabbed = false;
    }

    // Turns the current command into a state change
    final void updateTransitions() {
        switch (super.state) {
            case 0:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 1);
                        break;
                    case 1:
                        this.queueState((byte) 57);
                        break;
                    case 2:
                        if (!this.tryPlace()) {
                            this.queueState((byte) 12);
                        }
                        break;
                    case 5:
                        this.queueState((byte) 17);
                        break;
                    case 6:
                        this.queueState((byte) 24);
                        break;
                    case 7:
                        this.queueState((byte) 42);
                        break;
                    case 8:
                        this.queueState((byte) 13);
                        break;
                    case 9:
                        this.queueState((byte) 15);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (super.command) {
                    case 0:
                        if (super.stateTicks < 3) {
                            this.queueState((byte) 2);
                        }
                        break;
                    case 1:
                        this.queueState((byte) 29);
                        break;
                    case 2:
                        this.queueState((byte) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (super.command) {
                    case 2:
                        this.queueState((byte) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 4);
                        break;
                    case 1:
                        this.queueState((byte) 32);
                        break;
                    case 3:
                        this.queueState((byte) 11);
                        break;
                    case 5:
                        this.queueState((byte) 23);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (super.command) {
                    case 1:
                        this.queueState((byte) 39);
                        break;
                    case 2:
                        this.queueState((byte) 7);
                        break;
                    case 3:
                        this.queueState((byte) 6);
                        break;
                    case 5:
                        this.queueState((byte) 51);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (super.command) {
                    case 1:
                        this.queueState((byte) 39);
                        break;
                    case 2:
                        this.queueState((byte) 8);
                        break;
                    case 3:
                        this.queueState((byte) 5);
                        break;
                    case 5:
                        this.queueState((byte) 51);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 10);
                        break;
                    case 1:
                        this.queueState((byte) 39);
                        break;
                    case 5:
                        this.queueState((byte) 21);
                        break;
                    case 9:
                        this.queueState((byte) 15);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (super.command) {
                    case 5:
                        this.queueState((byte) 21);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
            case 16:
            case 43:
            case 45:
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
                        this.queueState((byte) 28);
                        break;
                    case 1:
                        this.queueState((byte) 30);
                        break;
                    case 2:
                        if (!this.tryPlace()) {
                            this.queueState((byte) 41);
                        }
                        break;
                    case 5:
                        this.queueState((byte) 46);
                        break;
                    case 6:
                        this.queueState((byte) 53);
                        break;
                    case 7:
                        this.queueState((byte) 42);
                        break;
                    case 8:
                        this.queueState((byte) 13);
                        break;
                    case 9:
                        this.queueState((byte) 44);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 0);
                        break;
                    case 1:
                        if (super.stateTicks < 3) {
                            this.queueState((byte) 31);
                        }
                        break;
                    case 2:
                        this.queueState((byte) 39);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (super.command) {
                    case 2:
                        this.queueState((byte) 39);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 3);
                        break;
                    case 1:
                        this.queueState((byte) 33);
                        break;
                    case 3:
                        this.queueState((byte) 40);
                        break;
                    case 5:
                        this.queueState((byte) 52);
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 10);
                        break;
                    case 2:
                        this.queueState((byte) 36);
                        break;
                    case 3:
                        this.queueState((byte) 35);
                        break;
                    case 5:
                        this.queueState((byte) 22);
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 10);
                        break;
                    case 2:
                        this.queueState((byte) 37);
                        break;
                    case 3:
                        this.queueState((byte) 34);
                        break;
                    case 5:
                        this.queueState((byte) 22);
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                switch (super.command) {
                    case 0:
                        this.queueState((byte) 10);
                        break;
                    case 1:
                        this.queueState((byte) 39);
                        break;
                    case 5:
                        this.queueState((byte) 50);
                        break;
                    case 9:
                        this.queueState((byte) 44);
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (super.command) {
                    case 5:
                        this.queueState((byte) 50);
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
            switch (super.queuedState) {
                case 13:
                case 15:
                case 24:
                case 42:
                case 44:
                case 53:
                    super.queuedState = -1;
                    break;
                default:
                    break;
            }
        }
    }

    final void think() {
        if (!this.grabbed && super.state != 27 && super.state != 56) {
            if (super.aiTimer > 0) {
                --super.aiTimer;
            } else {
                super.aiTimer = (byte) Math.abs(super.random.nextInt() % 20);
                if (super.aiTimer < 5) {
                    super.aiTimer = 5;
                }

                super.actionHeld = false;
                byte roll = (byte) Math.abs(super.random.nextInt() % 10);
                byte action;
                if ((action = super.actionTable[super.state][roll]) != -1) {
                    this.queueState(action);
                    super.actionHeld = true;
                }
            }

            if (super.hasTarget) {
                if (super.targetKind == 0) {
                    if (super.evadeTimer <= 0) {
                        if (Math.abs(super.targetX - super.centerX) < 32) {
                            if (super.energy < super.evadeThreshold) {
                                super.evadeTimer = 10;
                                super.evadeThreshold -= super.evadeStep;
                            }

                            switch (super.state) {
                                case 0:
                                case 1:
                                case 29:
                                case 30:
                                    if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                        if (super.centerX < super.targetX) {
                                            this.queueState((byte) 17);
                                        } else {
                                            this.queueState((byte) 46);
                                        }

                                        super.chainTimer = 10;
                                    } else if (super.centerX < super.targetX) {
                                        if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                            this.queueState((byte) 9);
                                        } else {
                                            this.queueState((byte) 10);
                                        }
                                    } else if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                        this.queueState((byte) 38);
                                    } else {
                                        this.queueState((byte) 39);
                                    }
                                    break;
                                case 17:
                                case 18:
                                case 19:
                                case 46:
                                case 47:
                                case 48:
                                    if ((byte) Math.abs(super.random.nextInt() % 6) == 1) {
                                        super.chainTimer = 10;
                                    }
                                default:
                            }
                        } else {
                            byte roll;
                            switch (super.state) {
                                case 0:
                                case 1:
                                case 29:
                                case 30:
                                    if ((roll = (byte) Math.abs(super.random.nextInt() % 4)) == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueState((byte) 10);
                                        } else {
                                            this.queueState((byte) 39);
                                        }
                                    }
                                    break;
                                case 9:
                                case 10:
                                case 38:
                                case 39:
                                    if ((roll = (byte) Math.abs(super.random.nextInt() % 10)) == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueState((byte) 21);
                                        } else {
                                            this.queueState((byte) 50);
                                        }
                                    }
                                default:
                            }
                        }
                    } else if (super.evadeTimer > 0) {
                        --super.evadeTimer;
                        if (super.state == 0 || super.state == 25) {
                            if (super.level.tileAt(super.posX - 10, super.posY + super.frame.frameHeight - 2) == 0) {
                                this.queueState((byte) 10);
                            } else if (super.level.tileAt(super.posX - 10, super.posY + super.frame.frameHeight + 8) == 3) {
                                this.queueState((byte) 10);
                            } else {
                                this.queueState((byte) 39);
                            }
                        } else if (super.state == 29 || super.state == 54) {
                            if (super.level.tileAt(super.posX + super.frame.frameWidth + 10, super.posY + super.frame.frameHeight - 2) == 0) {
                                this.queueState((byte) 39);
                            } else if (super.level.tileAt(super.posX + super.frame.frameWidth + 10, super.posY + super.frame.frameHeight + 8) == 3) {
                                this.queueState((byte) 39);
                            } else {
                                this.queueState((byte) 10);
                            }
                        }
                    }
                } else if (super.targetKind == 2 || super.targetKind == 4) {
                    if (Math.abs(super.targetX - super.centerX) < 32) {
                        switch (super.state) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                byte roll = (byte) Math.abs(super.random.nextInt() % 10);
                                if (super.targetKind == 4) {
                                    if (roll == 1) {
                                        if (super.centerX < super.targetX) {
                                            this.queueState((byte) 17);
                                        } else {
                                            this.queueState((byte) 46);
                                        }
                                    } else if (roll < 5) {
                                        if (super.centerX < super.targetX) {
                                            if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                                this.queueState((byte) 1);
                                            } else {
                                                this.queueState((byte) 10);
                                            }
                                        } else if ((byte) Math.abs(super.random.nextInt() % 2) == 0) {
                                            this.queueState((byte) 30);
                                        } else {
                                            this.queueState((byte) 39);
                                        }
                                    }
                                } else if (super.centerX < super.targetX) {
                                    this.queueState((byte) 17);
                                } else {
                                    this.queueState((byte) 46);
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 46:
                            case 47:
                            case 48:
                                if ((byte) Math.abs(super.random.nextInt() % 5) == 1) {
                                    super.chainTimer = 10;
                                }
                        }
                    } else {
                        switch (super.state) {
                            case 0:
                            case 1:
                            case 29:
                            case 30:
                                Math.abs(super.random.nextInt() % 4);
                                int unused = 0;
                                if (super.centerX < super.targetX) {
                                    this.queueState((byte) 1);
                                } else {
                                    this.queueState((byte) 30);
                                }
                        }
                    }
                }
            }

        } else {
            if (Math.abs(super.random.nextInt() % 10) == 1) {
                super.actionHeld = false;
            } else {
                super.actionHeld = true;
            }

            if (super.stateTicks > 15) {
                if (Math.abs(super.random.nextInt() % 2) == 0) {
                    this.queueState((byte) 29);
                } else {
                    this.queueState((byte) 0);
                }
            }

        }
    }

    final void step() {
        if (super.energy == 0) {
            if (super.state != 26 && super.state != 55) {
                if (drawModes[this.mapState(super.state)] == 2) {
                    this.enterState((byte) 26);
                } else {
                    this.enterState((byte) 55);
                }
            }
        } else if (super.queuedState != -1) {
            this.enterState(super.queuedState);
        } else if (this.canvas.tick % 40 == 0 && !super.tagged) {
            this.takeDamage(1 + this.canvas.currentStage / 6);
        }

        super.stateTicks++;
        super.lineExtending = false;
        super.lineStriking = false;
        boolean advance = true;
        switch (super.state) {
            case 0:
            case 29:
                advance = super.stateTicks % 2 == 0;
                break;
            case 1:
                if (super.stateTicks > 2 && !super.actionHeld) {
                    this.queueState((byte) 0);
                }
                break;
            case 4:
                if (!super.actionHeld) {
                    this.queueState((byte) 3);
                }
                break;
            case 6:
                if (!super.actionHeld) {
                    this.queueState((byte) 5);
                }
                break;
            case 8:
                if (!super.actionHeld) {
                    this.queueState((byte) 7);
                }
                break;
            case 9:
            case 38:
                if (super.frameIndex < 5) {
                    super.posY -= 4 + (this.jumpCharge << 1);
                }
                break;
            case 10:
            case 39:
                super.jumpAngle += 15;
                if (super.state == 10) {
                    super.posX += 7;
                    if (super.jumpAngle >= 165) {
                        this.queueState((byte) 58);
                    }
                } else {
                    super.posX -= 7;
                    if (super.jumpAngle >= 165) {
                        this.queueState((byte) 61);
                    }
                }

                if (super.jumpAngle <= 90) {
                    super.posY -= Math.abs(super.titleScreen.groundState(super.jumpAngle) - super.titleScreen.groundState(super.jumpAngle - 15));
                } else {
                    super.posY += Math.abs(super.titleScreen.groundState(super.jumpAngle) - super.titleScreen.groundState(super.jumpAngle - 15));
                }
                break;
            case 11:
            case 40:
                super.posY += 15;
                break;
            case 12:
            case 41:
                if (!super.actionHeld) {
                    this.queueState(super.state == 12 ? (byte) 9 : (byte) 38);
                } else if (this.jumpCharge < 8) {
                    ++this.jumpCharge;
                }
                break;
            case 13:
                super.goalX += 25;
                super.goalY -= 25;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 14:
                super.posX += 15;
                super.posY -= 15;
                if (super.comboCounter != 0) {
                    ++super.comboCounter;
                }
                break;
            case 15:
            case 44:
                super.lineExtending = true;
                break;
            case 16:
            case 45:
                super.posY -= 10;
                if (super.comboCounter != 0) {
                    ++super.comboCounter;
                }
                break;
            case 17:
            case 46:
                advance = super.stateTicks % 2 == 0;
                break;
            case 21:
                super.posX += 20;
                super.posY += 20;
                break;
            case 22:
            case 23:
                if (super.frameIndex + 1 != super.frames[this.mapState(super.state)].length) {
                    super.posX += 5;
                    super.posY += 5;
                } else {
                    super.posX += 20;
                    super.posY += 20;
                    advance = false;
                }
                break;
            case 24:
                super.goalX += 35;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 25:
            case 54:
                advance = super.stateTicks % 2 == 0;
                super.posY += 10;
                break;
            case 26:
            case 55:
                if (super.level.tileAt(super.centerX, super.posY + super.frame.frameHeight + 5) != 0 || super.stateTicks % 2 != 0 || super.frameIndex + 1 == super.frames[this.mapState(super.state)].length) {
                    super.posY += 15;
                    advance = false;
                }

                if (super.stateTicks > 20) {
                    super.alive = false;
                }
                break;
            case 27:
                if (!this.canvas.actors[this.grabberIndex].holding) {
                    super.actionHeld = false;
                }

                if (!super.actionHeld) {
                    this.queueState((byte) 0);
                } else if (super.stateTicks % 4 == 0 && !super.tagged) {
                    this.inflictDamage(1);
                }

                advance = super.stateTicks % 2 == 0;
                break;
            case 30:
                if (super.stateTicks > 2 && !super.actionHeld && super.frameIndex != -1) {
                    this.queueState((byte) 29);
                }
                break;
            case 33:
                if (!super.actionHeld) {
                    this.queueState((byte) 32);
                }
                break;
            case 35:
                if (!super.actionHeld) {
                    this.queueState((byte) 34);
                }
                break;
            case 37:
                if (!super.actionHeld) {
                    this.queueState((byte) 36);
                }
                break;
            case 42:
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
                if (super.frameIndex + 1 != super.frames[this.mapState(super.state)].length) {
                    super.posX -= 5;
                    super.posY += 5;
                } else {
                    super.posX -= 20;
                    super.posY += 20;
                    advance = false;
                }
                break;
            case 53:
                super.goalX -= 35;
                super.lineExtending = true;
                super.lineStriking = true;
                break;
            case 56:
                if (!this.canvas.actors[this.grabberIndex].holding) {
                    super.actionHeld = false;
                }

                if (!super.actionHeld) {
                    this.queueState((byte) 29);
                } else if (super.stateTicks % 4 == 0 && !super.tagged) {
                    this.inflictDamage(1);
                }

                advance = super.stateTicks % 2 == 0;
                break;
            case 58:
                super.posX += 4;
                super.posY += 15;
                break;
            case 59:
                if (super.stateTicks > 16) {
                    this.queueState((byte) 0);
                } else {
                    super.posY += 15;
                }
                break;
            case 61:
                super.posX -= 4;
                super.posY += 15;
                break;
            case 62:
                if (super.stateTicks > 16) {
                    this.queueState((byte) 29);
                } else {
                    super.posY += 15;
                }
        }

        if (advance || super.frameIndex == -1) {
            this.nextFrame();
        }

    }

    private boolean tryPlace() {
        int side = 0;
        int probeX = 0;
        int probeY = 0;
        if (drawModes[this.mapState(super.state)] == 2) {
            probeX = super.posX + super.frame.frameWidth + 8;
            probeY = super.posY + (super.frame.frameHeight >> 1);
            side = 2;
        } else if (drawModes[this.mapState(super.state)] == 0) {
            probeX = super.posX - 8;
            probeY = super.posY + (super.frame.frameHeight >> 1);
            side = 0;
        }

        if (super.level.tileAt(probeX, probeY) == 0) {
            // Snap to the 16-pixel tile grid
            int tileX = probeX >> 4 << 4;
            int tileY = probeY >> 4 << 4;
            int next = -1;
            if (super.state == 0) {
                next = 7;
                super.nextX = tileX - super.frames[this.mapState((byte) 7)][0].frameWidth;
                super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 7)][0].frameHeight >> 1);
            } else if (super.state == 29) {
                next = 36;
                super.nextX = tileX + 16 - 1;
                super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 36)][0].frameHeight >> 1);
            }

            if (next != -1) {
                this.queueState((byte) next);
            }

            this.resolveCollision(side, tileX, tileY);
            return true;
        }

        return false;
    }

    // Walks the line from its current end toward its goal in 15-pixel steps
    final void moveTowardTarget() {
        int lineX = super.curX;
        int lineY = super.curY;
        int deltaX = super.goalX - super.curX;
        int deltaY = super.goalY - super.curY;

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

            if (super.level.tileAt(lineX, lineY) == 0) {
                this.onLineHit(deltaX, lineX >> 4 << 4, lineY >> 4 << 4);
                return;
            }

            this.onLineStep(deltaX, 0, 0);
        } while (lineX != super.goalX || lineY != super.goalY);

    }

    final boolean handleEdge(int direction, int tileX, int tileY) {
        int next = -1;
        switch (super.state) {
            case 0:
            case 1:
            case 2:
                if (direction == 3) {
                    next = 11;
                    super.nextX = tileX;
                }
                break;
            case 3:
            case 4:
                if (direction == 1) {
                    next = 36;
                    super.nextX = tileX - 1;
                    super.nextY = tileY - (super.frames[this.mapState((byte) 36)][0].frameHeight >> 1) + 8;
                }
                break;
            case 5:
            case 6:
                if (direction == 2) {
                    next = 3;
                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) 3)][0].frameWidth >> 1);
                    super.nextY = tileY - 1;
                }
                break;
            case 7:
            case 8:
                if (direction == 2) {
                    next = 0;
                    super.nextX = tileX;
                    super.nextY = tileY + 16 - super.frames[this.mapState((byte) 0)][0].frameHeight;
                }
                break;
            case 29:
            case 30:
            case 31:
                if (direction == 3) {
                    next = 40;
                    super.nextX = tileX + 16 - 1 - super.frames[this.mapState((byte) 40)][0].frameWidth;
                }
                break;
            case 32:
            case 33:
                if (direction == 1) {
                    next = 7;
                    super.nextX = tileX + 16 - super.frames[this.mapState((byte) 7)][0].frameWidth;
                    super.nextY = tileY - (super.frames[this.mapState((byte) 7)][0].frameHeight >> 1) + 8;
                }
                break;
            case 34:
            case 35:
                if (direction == 0) {
                    next = 32;
                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) 32)][0].frameWidth >> 1);
                    super.nextY = tileY - 1;
                }
                break;
            case 36:
            case 37:
                if (direction == 0) {
                    next = 29;
                    super.nextX = tileX + 15 - super.frames[this.mapState((byte) 29)][0].frameWidth;
                    super.nextY = tileY + 16 - super.frames[this.mapState((byte) 29)][0].frameHeight;
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueState((byte) next);
            return true;
        }

        return false;
    }

    final void handleCollision(int direction, int tileX, int tileY) {
        int unused = 0;
        int next = -1;
        switch (super.state) {
            case 4:
                if (direction == 2) {
                    next = 5;
                    super.nextX = tileX - super.frames[this.mapState((byte) 5)][0].frameWidth;
                    super.nextY = tileY + 1;
                }
                break;
            case 6:
                if (direction == 3) {
                    next = 0;
                    super.nextX = tileX + 16 - 1 - super.frames[this.mapState((byte) 0)][0].frameWidth;
                    super.nextY = tileY - super.frames[this.mapState((byte) 0)][0].frameHeight;
                }
                break;
            case 8:
                if (direction == 1) {
                    next = 32;
                    super.nextX = tileX + 16 - 1 - super.frames[this.mapState((byte) 32)][0].frameWidth;
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 9:
                if (direction == 3) {
                    next = 0;
                } else if (direction == 1) {
                    next = 3;
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 10:
                if (direction == 1) {
                    next = 3;
                    super.nextY = tileY + 16 - 1;
                } else if (direction == 3) {
                    next = 0;
                } else if (direction == 2) {
                    next = 7;
                    super.nextX = tileX - super.frames[this.mapState((byte) 7)][0].frameWidth;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 7)][0].frameHeight >> 1);
                }
                break;
            case 11:
                if (direction == 3) {
                    next = 0;
                }
                break;
            case 14:
                if (direction == 2) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 51;
                    } else {
                        next = 7;
                    }

                    super.nextX = tileX - super.frames[this.mapState((byte) next)][0].frameWidth;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) next)][0].frameHeight >> 1);
                } else if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 23;
                    } else {
                        next = 32;
                    }

                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) next)][0].frameWidth >> 1);
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 16:
                if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 23;
                    } else {
                        next = 3;
                    }

                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) next)][0].frameWidth >> 1);
                    super.nextY = tileY + 16 - 1;
                } else if (super.goalY > super.posY && direction == 0) {
                    next = 11;
                }
                break;
            case 21:
            case 22:
            case 23:
                if (direction == 2 || direction == 6) {
                    next = 11;
                } else if (direction == 3) {
                    next = 0;
                }
                break;
            case 33:
                if (direction == 0) {
                    next = 34;
                    super.nextX = tileX + 16 - 1;
                    super.nextY = tileY + 1;
                }
                break;
            case 35:
                if (direction == 3) {
                    next = 29;
                    super.nextX = tileX + 1;
                    super.nextY = tileY - super.frames[this.mapState((byte) 29)][0].frameHeight;
                }
                break;
            case 37:
                if (direction == 1) {
                    next = 3;
                    super.nextX = tileX + 1;
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 38:
                if (direction == 3) {
                    next = 29;
                } else if (direction == 1) {
                    next = 32;
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 39:
                if (direction == 1) {
                    next = 32;
                    super.nextY = tileY + 16 - 1;
                } else if (direction == 3) {
                    next = 29;
                } else if (direction == 0) {
                    next = 36;
                    super.nextX = tileX + 16 - 1;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 36)][0].frameHeight >> 1);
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

                    super.nextX = tileX + 16 - 1;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) next)][0].frameHeight >> 1);
                } else if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 52;
                    } else {
                        next = 3;
                    }

                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) next)][0].frameWidth >> 1);
                    super.nextY = tileY + 16 - 1;
                }
                break;
            case 45:
                if (direction == 1) {
                    if (super.comboCounter != 0 && super.comboCounter < 3) {
                        next = 52;
                    } else {
                        next = 32;
                    }

                    super.nextX = tileX + 8 - (super.frames[this.mapState((byte) next)][0].frameWidth >> 1);
                    super.nextY = tileY + 16 - 1;
                } else if (super.goalY > super.posY && direction == 2) {
                    next = 40;
                }
                break;
            case 50:
            case 51:
            case 52:
                if (direction == 0 || direction == 7) {
                    next = 40;
                } else if (direction == 3) {
                    next = 29;
                }
                break;
            case 58:
                if (direction == 3 || direction == 6) {
                    next = 0;
                } else if (direction == 2) {
                    next = 7;
                    super.nextX = tileX - super.frames[this.mapState((byte) 7)][0].frameWidth;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 7)][0].frameHeight >> 1);
                }
                break;
            case 61:
                if (direction == 3 || direction == 7) {
                    next = 29;
                } else if (direction == 0) {
                    next = 36;
                    super.nextX = tileX + 16 - 1;
                    super.nextY = tileY + 8 - (super.frames[this.mapState((byte) 36)][0].frameHeight >> 1);
                }
                break;
            default:
                break;
        }

        if (next != -1) {
            this.queueState((byte) next);
        }

        this.resolveCollision(direction, tileX, tileY);
    }

    // Ends a line action once the line has reached its full length
    private void onLineStep(int deltaX, int tileX, int tileY) {
        int next = -1;
        switch (super.state) {
            case 13:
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
            this.queueState((byte) next);
        }

    }

    private void onLineHit(int deltaX, int tileX, int tileY) {
        int next = -1;
        switch (super.state) {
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
            this.queueState((byte) next);
        }

        super.lineExtending = false;
        this.anchorGoal(deltaX, tileX, tileY);
    }

    private void anchorGoal(int deltaX, int tileX, int tileY) {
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

    final void startAction(byte action) {
        if (action != 15 && action != 44) {
            super.homeX = super.posX + super.frames[this.mapState(action)][0].anchor[0];
            super.homeY = super.posY + super.frames[this.mapState(action)][0].anchor[1];
            super.curX = super.homeX;
            super.curY = super.homeY;
            super.goalX = super.homeX;
            super.goalY = super.homeY;
        } else {
            super.homeX = super.posX + super.frames[this.mapState(action)][0].anchor[0];
            super.homeY = super.posY + super.frames[this.mapState(action)][0].anchor[1];
            super.curX = super.homeX;
            super.curY = super.homeY;
            super.goalX = super.homeX;
            super.goalY = super.homeY - 96;
        }

        super.lineActive = false;
    }

    // Maps alias states to the state whose frames they use
    final byte mapState(byte id) {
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

    final void advanceState() {
        byte next = super.state;
        switch (super.state) {
            case 1:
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
                super.frameIndex = 0;
                super.posX += super.frame.pivotX - super.frames[this.mapState((byte) 27)][super.frameIndex].pivotX;
                super.posY += super.frame.pivotY - super.frames[this.mapState((byte) 27)][super.frameIndex].pivotY;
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
                super.posX += super.frame.pivotX - super.frames[this.mapState((byte) 56)][super.frameIndex].pivotX;
                super.posY += super.frame.pivotY - super.frames[this.mapState((byte) 56)][super.frameIndex].pivotY;
                return;
            case 57:
                next = 29;
        }

        if (super.queuedState != -1) {
            this.enterState(super.queuedState);
        } else {
            this.setAnimation(next);
            this.applyState(next);
        }

    }

    final void enterState(byte next) {
        this.setAnimation(this.mapState(next));
        super.lineActive = false;
        switch (next) {
            case 1:
                super.posX += 10;
                break;
            case 9:
            case 10:
            case 38:
            case 39:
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

        this.applyState(next);
        super.comboCounter = 0;
        super.stateTicks = -1;
        if (super.stamina < 0) {
            super.stamina = 0;
        }

    }

    final void noticeTarget(int team, byte kind, int x, int y, byte width, byte height) {
        x += width >> 1;
        y += height >> 1;
        if (super.team == team && Math.abs(x - super.centerX) < 96 && Math.abs(y - super.centerY) < 80) {
            if (super.hasTarget) {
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

    final void setTarget(byte type, byte side, byte index) {
        this.grabbed = true;
        this.grabType = type;
        this.grabSide = side;
        this.grabberIndex = index;
        this.queueState((byte) -1);
    }

    final void draw() {
        switch (super.state) {
            case 12:
            case 41:
                this.canvas.drawImageDirect(super.posX, super.posY + super.frame.frameHeight + 2, this.jumpCharge);
                super.draw();
                break;
            case 13:
            case 15:
            case 24:
            case 42:
            case 44:
            case 53:
                this.canvas.drawRectOffset(super.homeX, super.homeY, super.goalX, super.goalY, 7747492);
                super.draw();
                break;
            case 14:
            case 16:
            case 43:
            case 45:
                this.canvas.drawRectOffset(super.posX + super.frame.anchor[0], super.posY + super.frame.anchor[1], super.goalX, super.goalY, 7747492);
                super.draw();
                break;
            case 25:
                super.draw();
                if (super.tagged) {
                    this.canvas.fillRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 0);
                    this.canvas.fillRectOffset(super.posX, super.posY - 10, super.energy / 5, 5, 16771113);
                    this.canvas.drawLineOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 16777215);
                }

                if (super.frameIndex == 0) {
                    this.canvas.drawImage2(this.canvas.attackEffectImage, super.posX - 7, super.posY - 15);
                }
                break;
            case 27:
            case 56:
                super.draw();
                this.canvas.fillRectOffset(super.posX, super.posY - 10, this.canvas.actors[this.grabberIndex].maxEnergy, 5, 0);
                this.canvas.fillRectOffset(super.posX, super.posY - 10, this.canvas.actors[this.grabberIndex].energy, 5, 16771113);
                this.canvas.drawLineOffset(super.posX, super.posY - 10, this.canvas.actors[this.grabberIndex].maxEnergy, 5, 16777215);
                break;
            case 54:
                super.draw();
                if (super.tagged) {
                    this.canvas.fillRectOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 0);
                    this.canvas.fillRectOffset(super.posX, super.posY - 10, super.energy / 5, 5, 16771113);
                    this.canvas.drawLineOffset(super.posX, super.posY - 10, super.maxEnergy / 5, 5, 16777215);
                }

                if (super.frameIndex == 0) {
                    this.canvas.drawImageWithMode(this.canvas.attackEffectImage, super.posX - 7, super.posY - 15, 2);
                }
                break;
            case 59:
            case 62:
                this.canvas.drawImage2(this.canvas.webImages[1], super.posX + (super.frame.pivotX - 10), super.posY + (super.frame.pivotY - 37));
                break;
            default:
                super.draw();
        }

        this.paintSprite();
    }

    final void drawHud(Graphics graphics) {
        int unusedA = 0;
        int unusedB = 0;
        BitmapFont.instance.drawText("HP", 43, 4, (byte) 0, 0);
        BitmapFont.instance.drawText("TP", 43, 12, (byte) 0, 0);
        graphics.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        int hpWidth = super.energy * 80 / 96;
        if (hpWidth > 80) {
            hpWidth = 80;
        } else if (hpWidth < 0) {
            hpWidth = 0;
        }

        graphics.setColor(4136282);
        graphics.fillRect(57, 5, 80, 5);
        graphics.setColor(10316236);
        graphics.fillRect(56, 4, hpWidth, 5);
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
