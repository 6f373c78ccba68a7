/*
 * Melee enemy run as a two-level state machine, one update() per tick: mode selects scripted walks
 * to targetX/targetY and attack sequences, and in mode 0 the state drives animation and movement.
 * setState stores the state, calls setAnimation only when the mapped animation differs from the
 * current one, and always ends with updateSprite. Idle state 0 counts down a cooldown, then rolls
 * a facing and next state from arena.random. Attack states 23, 24 and 33 aim at arena.hero through
 * chooseDirection when they start.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Brawler extends Actor implements Enemy {
	private int facing = 20;
	/**
	 * The first idle roll comes on the 21st tick, once cooldown's starting 20 has counted down;
	 * after a reset to 5, a roll comes every 6th idle tick.
	 */
	private int cooldownReset = 5;
	private int cooldown = 20;
	private StageScreen arena;
	public Brawler(String resourceId, Image image, StageScreen arena) {
		super(resourceId, image);
		this.arena = arena;
	}
	private void resetCooldown()
	{
		cooldown = cooldownReset;
	}

	public final void setState(byte newState) {
		state = newState;
		switch(newState)
		{
		case 0:
			if(getAnimation()!=0)
			{
				setAnimation((byte) 0);
			}
			break;
		case 1:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
			}
			break;
		case 2:
			if(getAnimation()!=2)
			{
				setAnimation((byte) 2);
				resetCooldown();
			}
			break;
		case 3:
			if(getAnimation()!=3)
			{
				setAnimation((byte) 3);
			}
			break;
		case 4:
			if(getAnimation()!=4)
			{
				setAnimation((byte) 4);
			}
			break;
		case 5:
			if(getAnimation()!=5)
			{
				setAnimation((byte) 5);
			}
			break;
		case 6:
			if(getAnimation()!=6)
			{
				setAnimation((byte) 6);
			}
			break;
		case 13:
			if(getAnimation()!=11)
			{
				setAnimation((byte) 11);
			}
			break;
		case 14:
			if(getAnimation()!=12)
			{
				setAnimation((byte) 12);
			}
			break;
		case 15:
			if(getAnimation()!=13)
			{
				setAnimation((byte) 13);
			}
			break;
		case 21:
			if(getAnimation()!=7)
			{
				setAnimation((byte) 7);
			}
			break;
		case 22:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
			}
			break;
		case 23:
			if(getAnimation()!=8)
			{
				chooseDirection();
				setAnimation((byte) 8);
				resetCooldown();
			}
			break;
		case 24:
			if(getAnimation()!=9)
			{
				chooseDirection();
				setAnimation((byte) 9);
				resetCooldown();
			}
			break;
		case 30:
			if(getAnimation()!=7)
			{
				setAnimation((byte) 7);
			}
			break;
		case 33:
			if(getAnimation()!=10)
			{
				chooseDirection();
				setAnimation((byte) 10);
				resetCooldown();
			}
			break;
		}
		updateSprite();
	}
	public final void update() {
		switch(mode)
		{
		case 0:
			switch(state)
			{
			case 0:
				int numb;
				boolean tickIt = false;
				if(cooldown == 0)
				{
					resetCooldown();
					tickIt = true;
				}
				else
					cooldown--;

				if(tickIt)
				{
					// Not facing right rolls facing 0 to 4, facing right rolls 3 to 7, so a roll
					// never moves the bot horizontally against the side it faces.
					if(!facingRight)
						facing = Math.abs(this.arena.random.nextInt())%5;
					else
						facing = Math.abs(this.arena.random.nextInt())%5 + 3;
					// Roll 0 to 99: under 45 stays idle (45%), 45 to 69 walks (25%), 70 to 79
					// attacks in place (10%), and the rest lunge in state 33 (20%); e.g. 73 gives
					// state 2.
					numb = Math.abs(arena.random.nextInt()%100);
					setState((numb < 45) ? (byte) 0 : (numb < 70) ? (byte) 1 : (numb < 80) ? (byte) 2 : (byte) 33);
				}
				updateSprite();
				nextFrame();
				break;
			case 1:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 0);
				else
				{
					stepDirection();
					nextFrame();
				}
				updateSprite();
				break;
			case 2:
				if(getFrame() == (getFrameCount()-1))
				{
					resetCooldown();
					setState((byte) 0);
				}
				else if(getFrame() < (getFrameCount()-1))
					nextFrame();
				updateSprite();
				break;
			// With health above zero there is no break, so a hit falls through to state 16 and
			// returns to idle after one play; at zero or below it plays out into dying state 4.
			case 3:
				if(health<=0)
				{
					if(getFrame()==(getFrameCount()-1))
						setState((byte) 4);
					else
						nextFrame();
					break;
				}
			case 16:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 0);
				else
					nextFrame();
				updateSprite();
				break;
			case 4:
				if(getFrame()==(getFrameCount()-1))
				{
					finished=true;
				}
				else
					nextFrame();
				break;
			// Knockdown runs 5 or 6, then 13, 14 and 15, ending in 16 and idle, or in dying state
			// 4 if health is gone.
			case 5:
			case 6:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 13);
				else
					nextFrame();
				break;
			case 13:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 14);
				else
					nextFrame();
				updateSprite();
				break;
			case 14:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 15);
				else
					nextFrame();
				updateSprite();
				break;
			case 15:
				if(health<=0)
				{
					if(getFrame()==(getFrameCount()-1))
						setState((byte) 4);
					else
						nextFrame();
					break;
				}
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 16);
				else
					nextFrame();
				updateSprite();
				break;
			case 21:
				// hold until the timer runs out, then recover
				if(holdTimer>0)
					holdTimer--;
				else
				{
					setState((byte) 30);
					mode = 0;
					readiness = 0;
					holdTimer = holdDuration;
				}
				updateSprite();
				break;
			case 22:
				updateSprite();
				nextFrame();
				break;
			case 30:
				nextFrame();
				break;
			case 33:
				if(getFrame()==(getFrameCount()-1))
				{
					resetCooldown();
					setState((byte) 0);
				}
				else if(getFrame()<(getFrameCount()-1))
				{
					nextFrame();
					// The lunge only moves while getFrameTick() is above 2.
					if(getFrameTick()>2)
						stepDirection();
				}
				updateSprite();
				break;
			case 35:
				if(getFrame()==(getFrameCount()-1))
				{
					resetCooldown();
					setState((byte) 0);
				}
				else
					nextFrame();
				updateSprite();
				break;
			default:
				nextFrame();
				break;
			}
			updateSprite();
			return;
		// The first tick only switches to animation 1; after that x and y each move one unit
		// toward the target per tick without the canMonster checks, so going from (0,0) to (3,1)
		// passes through (1,1) and (2,1).
		case 1:
			// walk one step towards the target position
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
			}
			else
			{
				if(x<targetX)
					x++;
				else if(x>targetX)
					x--;
				if(y<targetY)
					y++;
				else if(y>targetY)
					y--;
				if(x == targetX && y == targetY)
				{
					mode = 0;
					setState((byte) 0);
				}
				nextFrame();
			}
			updateSprite();
			return;
		case 2:
			if(state==23)
			{
				nextFrame();
				if(getFrame()==(getFrameCount()-1))
				{
					mode = 0;
					setState((byte) 0);
				}
			}
			else
				setState((byte) 23);
			return;
		// Works like mode 1, but advances the frame before moving and hands over to mode 2's
		// attack on arrival.
		case 3:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
				return;
			}
			nextFrame();
			if(x<targetX)
				x++;
			else if(x>targetX)
				x--;
			if(y<targetY)
				y++;
			else if(y>targetY)
				y--;
			if(x == targetX && y == targetY)
				mode = 2;
			return;
		// Forces idle, waits for the idle animation's last frame, then walks to the target in mode
		// 1.
		case 4:
			if(state!=0)
			{
				setState((byte) 0);
				return;
			}
			if(getFrame()==(getFrameCount()-1))
				mode = 1;
			nextFrame();
			return;
		case 5:
			return;
		case 6:
			if(state!=0)
			{
				setState((byte) 0);
				return;
			}
			if(getFrame()==(getFrameCount()-1))
				mode = 1;
			nextFrame();
			return;
		case 7:
			if(state!=24)
			{
				setState((byte) 24);
				return;
			}
			nextFrame();
			break;
		}
	}
	/**
	 * If the hero has a smaller x, facing is 0, 1 or 2 for hero below, above or level; if the hero
	 * has a larger or equal x, it is 7, 5 or 6. E.g. a hero to the left with smaller y gives 1,
	 * left and up.
	 */
	private void chooseDirection() {
		if(x>arena.hero.x)
		{
			if(y>arena.hero.y)
			{
				facing = 1;
			}
			else if(y<arena.hero.y)
			{
				facing = 0;
			}
			else
			{
				facing = 2;
			}
		}
		else if(x<arena.hero.x)
		{
			if(y>arena.hero.y)
			{
				facing = 5;
			}
			else if(y<arena.hero.y)
			{
				facing = 7;
			}
			else
			{
				facing = 6;
			}
		}
		else
		{
			if(y>arena.hero.y)
			{
				facing = 5;
			}
			else if(y<arena.hero.y)
			{
				facing = 7;
			}
			else
			{
				facing = 6;
			}
		}
	}
	/**
	 * Axes are checked separately, so a diagonal blocked on one axis still slides along the other.
	 */
	private void stepDirection() {
		switch(facing)
		{
		case 0:
			if(arena.canMonsterLeft(this))
				moveCol(-1);
			if(arena.canMonsterDown(this))
				moveRow(1);
			break;
		case 1:
			if(arena.canMonsterLeft(this))
				moveCol(-1);
			if(arena.canMonsterUp(this))
				moveRow(-1);
			break;
		case 2:
			if(arena.canMonsterLeft(this))
				moveCol(-1);
			break;
		case 3:
			if(arena.canMonsterUp(this))
				moveRow(-1);
			break;
		case 4:
			if(arena.canMonsterDown(this))
				moveRow(1);
			break;
		case 5:
			if(arena.canMonsterRight(this))
				moveCol(1);
			if(arena.canMonsterUp(this))
				moveRow(-1);
			break;
		case 6:
			if(arena.canMonsterRight(this))
				moveCol(1);
			break;
		case 7:
			if(arena.canMonsterRight(this))
				moveCol(1);
			if(arena.canMonsterDown(this))
				moveRow(1);
			break;
		}
	}
	public final byte pickIdleState()
	{
		int numb = Math.abs(arena.random.nextInt()%100);
		if(numb < 45)
		{
			return 0;
		}
		if(numb < 70)
		{
			return 1;
		}
		return 2;
	}
	/**
	 * The same roll serves when StageScreen asks for an attack-side pick.
	 */
	public final byte pickAttackState()
	{
		return pickIdleState();
	}
	/**
	 * Only a positive attackChance allows attacks; the odds are then 10 out of chanceRange, e.g. a
	 * chanceRange of 40 gives 25%.
	 */
	public final boolean canAttack() {
		if(attackChance > 0)
			if(Math.abs(arena.random.nextInt())%chanceRange < 10)
				return true;
		return false;
	}
}
