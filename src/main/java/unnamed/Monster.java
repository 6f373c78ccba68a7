/*
 * A monster enemy built on Actor whose update() first branches on mode and then, in mode 0, on
 * state. In mode 0 the idle state counts down a cooldown, then picks a random move direction and
 * next state. The other states play their animation and hand back to idle or on along a chain, and
 * state 31 fires the shot held in sprite. Modes 1 and 3 walk one step per axis per update toward
 * targetX and targetY, and modes 2 and 4 play out an animation before the next mode. Randomness
 * and move checks come from the StageScreen in world.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Monster extends Actor implements Enemy {
    /**
     * Direction chosen at the last cooldown pick. The start value 20 matches no move case, so
     * state 1 does not move until the first pick.
     */
    private int moveMode = 20;
    private int baseCooldown = 5;
    /**
     * Counts down in idle state 0. From 20, the first pick comes on the 21st idle update.
     */
    private int cooldown = 20;
    private StageScreen world;

    public Monster(String assetName, Image image, StageScreen world) {
        // world is dereferenced here for its default shot image, so it must not be null.
        this(assetName, image, world, world.shotImage2);
    }

    /** Kinds that fight as this one does, with their shot drawn from another image. */
    Monster(String assetName, Image image, StageScreen world, Image shot) {
        super(assetName, image);
        this.world = world;
        // sprite holds the monster's shot, which state 31 launches. The sheet is fixed, and only
        // the image varies between kinds.
        sprite = new SlideItem("/eh2.sprite", shot);
    }

    private void resetCooldown() {
        // With baseCooldown 5 this is 25, so after a reset the idle state counts down 25 times and
        // picks again on the 26th update.
        cooldown = baseCooldown + 20;
    }

    public final void setState(byte newState) {
        // state is stored even for codes with no case below, and those codes keep the current
        // animation.
        this.state = newState;

        // States 0 to 6 use the animation of the same number, and 13 to 16 use 9 to 12. States 21
        // and 30 share 7, 22 and 28 share 1, 23 uses 8 and 31 uses 13. setAnimation is called only
        // when the index differs.
        switch (newState) {
        case 0:
            if (getAnimation() != 0) {
                setAnimation((byte) 0);
            }
            break;
        case 1:
            if (getAnimation() != 1) {
                setAnimation((byte) 1);
            }
            break;
        case 2:
            if (getAnimation() != 2) {
                setAnimation((byte) 2);
                // The cooldown resets only when animation 2 is newly set, not when state 2 is
                // entered while animation 2 already shows.
                resetCooldown();
            }
            break;
        case 3:
            if (getAnimation() != 3) {
                setAnimation((byte) 3);
            }
            break;
        case 4:
            if (getAnimation() != 4) {
                setAnimation((byte) 4);
            }
            break;
        case 5:
            if (getAnimation() != 5) {
                setAnimation((byte) 5);
            }
            break;
        case 6:
            if (getAnimation() != 6) {
                setAnimation((byte) 6);
            }
            break;
        case 13:
            if (getAnimation() != 9) {
                setAnimation((byte) 9);
            }
            break;
        case 14:
            if (getAnimation() != 10) {
                setAnimation((byte) 10);
            }
            break;
        case 15:
            if (getAnimation() != 11) {
                setAnimation((byte) 11);
            }
            break;
        case 16:
            if (getAnimation() != 12) {
                setAnimation((byte) 12);
            }
            break;
        case 21:
            if (getAnimation() != 7) {
                setAnimation((byte) 7);
            }
            break;
        case 22:
            if (getAnimation() != 1) {
                setAnimation((byte) 1);
            }
            break;
        case 23:
            if (getAnimation() != 8) {
                setAnimation((byte) 8);
            }
            break;
        case 28:
            if (getAnimation() != 1) {
                setAnimation((byte) 1);
            }
            break;
        case 30:
            if (getAnimation() != 7) {
                setAnimation((byte) 7);
            }
            break;
        case 31:
            if (getAnimation() != 13) {
                setAnimation((byte) 13);
            }
            break;
        }
    }

    public final void update() {
        boolean timerReady = false;

        switch (mode) {
        case 0:
            switch (state) {
            case 0:
                if (cooldown == 0) {
                    resetCooldown();
                    timerReady = true;
                } else {
                    cooldown--;
                }

                // when the cooldown runs out, pick a new move direction and a random next state
                if (timerReady) {
                    // Left-facing monsters pick a move mode from 0 to 4, which includes the leftward
                    // moves. Right-facing ones pick from 3 to 7, which covers up, down and the
                    // rightward moves.
                    if (!facingRight) {
                        moveMode = Math.abs(world.random.nextInt()) % 5;
                    } else {
                        moveMode = (Math.abs(world.random.nextInt()) % 5) + 3;
                    }

                    // prob lies from 0 to 99. Values 0 to 9 stay idle, 10 to 29 walk in state 1,
                    // 30 to 39 go to state 2, and 40 to 49 fire in state 31. Values 50 to 84 go to
                    // state 28 and 85 to 99 to state 22. Example: prob 42 gives state 31.
                    int prob = Math.abs(world.random.nextInt() % 100);
                    if (prob < 10) {
                        setState((byte) 0);
                    } else if (prob < 30) {
                        setState((byte) 1);
                    } else if (prob < 40) {
                        setState((byte) 2);
                    } else if (prob < 50) {
                        setState((byte) 31);
                    } else if (prob < 85) {
                        setState((byte) 28);
                    } else {
                        setState((byte) 22);
                    }
                }
                updateSprite();
                nextFrame();
                break;
            case 22:
                updateSprite();
                nextFrame();
                // falls through: state 22 advances twice per update
            case 28:
                // Neither 22 nor 28 changes state in this method; both keep looping their frames.
                updateSprite();
                nextFrame();
                break;
            case 1:
                // On the last frame the walk ends without a step. Otherwise each axis moves only
                // when world allows it, and a blocked axis does not stop the other.
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 0);
                } else {
                    // Cases 0, 1, 5 and 7 move on both axes, 2 and 6 only across columns, and 3
                    // and 4 only across rows. Any other value, such as the start value 20, moves
                    // nothing, though frames still advance.
                    switch (moveMode) {
                    case 0: {
                        if (world.canMonsterLeft(this)) {
                            moveCol(-1);
                        }
                        if (world.canMonsterDown(this)) {
                            moveRow(1);
                        }
                        break;
                    }
                    case 1: {
                        if (world.canMonsterLeft(this)) {
                            moveCol(-1);
                        }
                        if (world.canMonsterUp(this)) {
                            moveRow(-1);
                        }
                        break;
                    }
                    case 2: {
                        if (world.canMonsterLeft(this)) {
                            moveCol(-1);
                        }
                        break;
                    }
                    case 3: {
                        if (world.canMonsterUp(this)) {
                            moveRow(-1);
                        }
                        break;
                    }
                    case 4: {
                        if (world.canMonsterDown(this)) {
                            moveRow(1);
                        }
                        break;
                    }
                    case 5: {
                        if (world.canMonsterRight(this)) {
                            moveCol(1);
                        }
                        if (world.canMonsterUp(this)) {
                            moveRow(-1);
                        }
                        break;
                    }
                    case 6: {
                        if (world.canMonsterRight(this)) {
                            moveCol(1);
                        }
                        break;
                    }
                    case 7: {
                        if (world.canMonsterRight(this)) {
                            moveCol(1);
                        }
                        if (world.canMonsterDown(this)) {
                            moveRow(1);
                        }
                        break;
                    }
                    }
                    nextFrame();
                }
                updateSprite();
                break;
            case 2:
                if (getFrame() == getFrameCount() - 1) {
                    // Resetting here as well puts the next idle pick a full 26 updates away.
                    resetCooldown();
                    setState((byte) 0);
                } else if (getFrame() < getFrameCount() - 1) {
                    nextFrame();
                }
                updateSprite();
                break;
            case 3:
                // Once health is used up, state 3 plays its animation to the end and then goes
                // to state 4. State 4 sets finished when its own animation ends.
                if (health <= 0) {
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte) 4);
                    } else {
                        nextFrame();
                    }
                    break;
                }
                // falls through: while health remains, behave like state 16
            case 16:
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 0);
                } else {
                    nextFrame();
                }
                updateSprite();
                break;
            case 4:
                if (getFrame() == getFrameCount() - 1) {
                    // finished is set on each update that sees the last frame, and the frame stays
                    // there.
                    finished = true;
                } else {
                    nextFrame();
                }
                break;
            // States 5 and 6 start a chain that moves through 13, 14 and 15. From 15 it goes to
            // state 4 when health is used up, or through state 16 back to idle otherwise.
            case 5:
            case 6:
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 13);
                } else {
                    nextFrame();
                }
                break;
            case 13:
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 14);
                } else {
                    nextFrame();
                }
                updateSprite();
                break;
            case 14:
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 15);
                } else {
                    nextFrame();
                }
                updateSprite();
                break;
            case 15:
                if (health <= 0) {
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte) 4);
                    } else {
                        nextFrame();
                    }
                } else {
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte) 16);
                    } else {
                        nextFrame();
                    }
                    updateSprite();
                }
                break;
            case 30:
                // State 30 only advances frames; nothing in this method moves it on.
                nextFrame();
                break;
            case 21:
                // After holdTimer counts down to zero, the monster moves to state 30, resets
                // mode and readiness, and reloads holdTimer for the next use.
                if (holdTimer > 0) {
                    holdTimer--;
                } else {
                    setState((byte) 30);
                    mode = 0;
                    readiness = 0;
                    holdTimer = holdDuration;
                }
                updateSprite();
                break;
            case 31:
                if (getFrame() == getFrameCount() - 1) {
                    if (sprite != null) {
                        sprite.setAnimation((byte) 0);
                        // At the end of state 31 a shot that is not already flying starts from the
                        // monster's cell, facing the monster's way, before the monster returns to
                        // idle.
                        if (!sprite.isAwake()) {
                            sprite.moveTo(x, y);
                            sprite.facingRight = facingRight;
                            sprite.setAwake(true);
                        }
                    }
                    setState((byte) 0);
                } else {
                    nextFrame();
                }
                updateSprite();
                break;
            default:
                // Any other state, such as 23, just advances its animation.
                nextFrame();
                break;
            }

            updateSprite();
            break;
        case 1:
            // If another animation is showing, the first update in mode 1 only switches to
            // animation 1, and steps start on the next update.
            if (getAnimation() != 1) {
                setAnimation((byte) 1);
            } else {
                // Each axis moves by 1 toward its target per update, with no world checks.
                // Example: from x 10 to targetX 12, with y already there, two steps arrive and
                // return to mode 0 and idle.
                if (x < targetX) {
                    this.x++;
                } else if (this.x > targetX) {
                    this.x--;
                }

                if (y < targetY) {
                    y++;
                } else if (y > targetY) {
                    y--;
                }

                if (this.x == targetX && y == targetY) {
                    mode = 0;
                    setState((byte) 0);
                }

                nextFrame();
            }
            updateSprite();
            break;
        case 2:
            // Mode 2 first forces idle state 0, which uses up one update. It then plays the
            // animation to its last frame and returns to mode 0.
            if (state != 0) {
                setState((byte) 0);
                break;
            }

            nextFrame();

            if (getFrame() == getFrameCount() - 1) {
                mode = 0;
                setState((byte) 0);
            }
            break;
        case 3:
            // Unlike mode 1, mode 3 advances the frame before stepping. On arrival it hands over
            // to mode 2 instead of idling, so the walk is followed by one full animation.
            if (getAnimation() != 1) {
                setAnimation((byte) 1);
                break;
            }

            nextFrame();

            if (x < targetX) {
                this.x++;
            } else if (this.x > targetX) {
                this.x--;
            }

            if (y < targetY) {
                y++;
            } else if (y > targetY) {
                y--;
            }

            if (this.x == targetX && y == targetY) {
                mode = 2;
            }
            break;
        case 4:
            // Mode 4 forces idle, then waits for the last frame before switching to mode 1.
            // nextFrame still runs on that same update.
            if (state != 0) {
                setState((byte) 0);
                break;
            }

            if (getFrame() == getFrameCount() - 1) {
                mode = 1;
            }

            nextFrame();
            break;
        }

        updateSprite();
    }

    public final byte pickIdleState() {
        // prob from 0 to 9 gives 0, 10 to 19 gives 1, 20 to 69 gives 2, and 70 to 99 gives 31.
        // Example: prob 65 gives 2 here but 31 from pickAttackState().
        int prob = Math.abs(world.random.nextInt() % 100);
        if (prob < 10) {
            return 0;
        } else if (prob < 20) {
            return 1;
        } else if (prob < 70) {
            return 2;
        } else {
            return 31;
        }
    }

    public final byte pickAttackState() {
        // prob from 0 to 9 gives 0, 10 to 19 gives 1, 20 to 29 gives 2, and 30 to 99 gives 31.
        int prob = Math.abs(world.random.nextInt() % 100);
        if (prob < 10) {
            return 0;
        } else if (prob < 20) {
            return 1;
        } else if (prob < 30) {
            return 2;
        } else {
            return 31;
        }
    }

    public final boolean canAttack() {
        // Only the sign of attackChance matters here. Any positive value enables the roll, and
        // zero or less never attacks.
        if (attackChance > 0) {
            // The hit chance is 10 in chanceRange. chanceRange must be positive, or the modulo
            // throws. A value of 10 or less makes every check succeed.
            int prob = Math.abs(world.random.nextInt()) % chanceRange;
            return prob < 10;
        } else {
            return false;
        }
    }
}
