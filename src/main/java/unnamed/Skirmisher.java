/*
 * Enemy whose update() branches on mode for scripted walks and attacks and, in mode 0, on state
 * for animation-driven behaviour, with its own odds and animation numbers. setState stores the
 * state and switches animation only when it differs, but never calls updateSprite, so update()
 * refreshes the sprite itself. Walking steps through the inherited direction field and checks each
 * axis with the arena's canMonster methods. Idle state 0 rolls a new direction and state each time
 * its cooldown runs out.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Skirmisher extends Actor implements Enemy {
	/**
	 * Both start at 20, so idle rolls on its 21st tick and then on every 21st idle tick after each
	 * reset.
	 */
	private int cooldownReset = 20;
	private int cooldown = 20;
	private StageScreen arena;
	public Skirmisher(String resourceId, Image image, StageScreen arena) {
		super(resourceId, image);
		this.arena = arena;
	}
	private void resetCooldown()
	{
		cooldown = cooldownReset;
	}

	/**
	 * States without a case keep the running animation. States 1, 22 and 28 share walk animation
	 * 1, and 21 and 30 share animation 7, so moving between them keeps that animation running.
	 */
	public final void setState(byte newState) {
		state = newState;
		switch(newState)
		{
		case 0:
			if(getAnimation()!=0)
			{
				setAnimation((byte) 0);
				return;
			}
			break;
		case 1:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
				return;
			}
			break;
		case 2:
			if(getAnimation()!=2)
			{
				setAnimation((byte) 2);
				resetCooldown();
				return;
			}
			break;
		case 3:
			if(getAnimation()!=3)
			{
				setAnimation((byte) 3);
				return;
			}
			break;
		case 4:
			if(getAnimation()!=4)
			{
				setAnimation((byte) 4);
				return;
			}
			break;
		case 5:
			if(getAnimation()!=5)
			{
				setAnimation((byte) 5);
				return;
			}
			break;
		case 6:
			if(getAnimation()!=6)
			{
				setAnimation((byte) 6);
				return;
			}
			break;
		case 13:
			if(getAnimation()!=10)
			{
				setAnimation((byte) 10);
				return;
			}
			break;
		case 14:
			if(getAnimation()!=11)
			{
				setAnimation((byte) 11);
				return;
			}
			break;
		case 15:
			if(getAnimation()!=12)
			{
				setAnimation((byte) 12);
				return;
			}
			break;
		case 16:
			if(getAnimation()!=13)
			{
				setAnimation((byte) 13);
				return;
			}
			break;
		case 21:
			if(getAnimation()!=7)
			{
				setAnimation((byte) 7);
				return;
			}
			break;
		case 22:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
				return;
			}
			break;
		case 23:
			if(getAnimation()!=8)
			{
				setAnimation((byte) 8);
			}
			break;
		case 28:
			if(getAnimation()!=1)
			{
				setAnimation((byte) 1);
				return;
			}
			break;
		case 30:
			if(getAnimation()!=7)
			{
				setAnimation((byte) 7);
				return;
			}
			break;
		case 34:
			if(getAnimation()!=9)
			{
				setAnimation((byte) 9);
				return;
			}
			break;
		}
		
	}
	public final void update() 
	{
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
					if(!facingRight)
						direction = Math.abs(this.arena.random.nextInt())%5;
					else
						direction = Math.abs(this.arena.random.nextInt())%5 + 3;
					numb = Math.abs(arena.random.nextInt()%100);
					// Roll 0 to 99: under 10 attacks (10%), 10 to 39 idles (30%), 40 to 79 walks
					// (40%), and the rest enter state 22 (20%); e.g. 55 gives a walk.
					setState((numb < 10) ? (byte) 2 : (numb < 40) ? (byte) 0 : (numb < 80) ? (byte) 1 : (byte) 22);
				}
				updateSprite();
				nextFrame();
				break;
			case 1:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 0);
				else
				{
					// 0 to 2 go left (down, up, level), 3 goes up, 4 goes down, and 5 to 7 go
					// right (up, level, down); each axis is checked separately.
					switch(direction)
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
			// There is no break while health is above zero, so the hit falls through to state 16
			// and back to idle; otherwise it plays out into dying state 4.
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
			// Dying stops on its last frame and raises finished.
			case 4:
				if(getFrame()==(getFrameCount()-1))
				{
					finished=true;
				}
				else
					nextFrame();
				updateSprite();
				break;
			// Knockdown chain: 13, 14 and 15, then 16 and idle, or dying state 4 when health is
			// gone.
			case 5:
			case 6:
				if(getFrame()==(getFrameCount()-1))
					setState((byte) 13);
				else
					nextFrame();
				updateSprite();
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
				nextFrame();
				updateSprite();
				break;
			case 23:
				updateSprite();
				nextFrame();
				break;
			// Holds walk animation 1 without advancing frames or moving.
			case 28:
				if(getAnimation()!=1)
				{
					setAnimation((byte) 1);
				}
				updateSprite();
				break;
			case 30:
				nextFrame();
				break;
			// Only animation 9 ends this state on its last frame; if another animation is showing,
			// frames just advance.
			case 34:
				if(getAnimation()==9)
				{
					if(getFrame()==(getFrameCount()-1))
						setState((byte) 0);
					else
						nextFrame();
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
		// The first tick only switches to animation 1; after that each axis moves one unit toward
		// the target per tick without canMonster checks, and arrival returns to idle.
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
		// Enters state 23 on the first tick, then plays animation 8 and returns to idle on its
		// last frame.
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
		// Forces idle, waits for the last idle frame, then walks to the target in mode 1.
		case 4:
			if(state!=0)
			{
				setState((byte) 0);
				return;
			}
			if(getFrame()==(getFrameCount()-1))
				mode = 1;
			nextFrame();
			break;
		}
	}
	/**
	 * Returns 2 for 40% of rolls, 0 for 50% and 1 for the last 10%.
	 */
	public final byte pickIdleState()
	{
		int numb = Math.abs(arena.random.nextInt()%100);
		if(numb < 40)
		{
			return 2;
		}
		if(numb < 90)
		{
			return 0;
		}
		return 1;
	}
	/**
	 * The same roll serves when StageScreen asks for an attack-side pick.
	 */
	public final byte pickAttackState()
	{
		return pickIdleState();
	}
	/**
	 * attackChance counts the winning rolls out of chanceRange, e.g. 30 out of 100 gives 30%.
	 */
	public final boolean canAttack() {
		if(Math.abs(arena.random.nextInt())%chanceRange < attackChance)
			return true;
		return false;
	}
	public final boolean canEvade() {
		return true;
	}
}
