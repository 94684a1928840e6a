/*
 * Plays one damage-effect animation at a fixed point, optionally after a countdown of update
 * calls. loadAnimation must run before update or draw, since both use the animation without a null
 * check. Once the animation reports finished, update and draw do nothing, and releaseAnimation
 * frees it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AttackEffect {
	private int effectId;
	private int x;
	private int y;
	private byte direction;
	private byte strength;
	private byte attacker;
	private boolean finished = false;
	private int delay = 0;
	private Animation animation;
	public static byte DEFAULT_DIRECTION = 0;
	public static byte DEFAULT_ATTACKER = 1;
	public static byte DEFAULT_STRENGTH = 0;
	public static byte DEFAULT_FLAG = 1;
	
	public AttackEffect(byte direction, byte attacker, byte strength, int x, int y) {
		this.direction = direction;
		this.attacker = attacker;
		this.strength = strength;
		this.x = x;
		this.y = y;
		
		if (this.direction > 3) {
			(new Exception("攻击特效，方向设置错误")).printStackTrace();
			return;
		}
		if (this.attacker > 1) {
			(new Exception("攻击特效，攻击者设置错误")).printStackTrace();
			return;
		}
		if (this.strength > 1) {
			(new Exception("攻击特效，攻击强度设置错误")).printStackTrace();
			return;
		}
		
		// Packs the three checked values into one animation index. Direction 2, attacker 1 and
		// strength 0 give 8 + 2 + 0 = 10, so valid inputs cover 0 to 15.
		this.effectId = (this.direction << 2) + (this.attacker << 1) + this.strength;
		this.finished = false;
	}
	
	public AttackEffect(byte attacker, int x, int y) {
		this.attacker = attacker;
		this.x = x;
		this.y = y;
		// Indices 16 and 17 lie just past the range the other constructor produces.
		this.effectId = (attacker == 0 ? 17 : 16);
		this.finished = false;
	}
	
	public AttackEffect() {
	}
	
	public final void setDelay(int delay) {
		this.delay = delay;
	}
	
	public final void loadAnimation() {
		if (this.animation != null) {
			this.animation.release();
			this.animation = null;
		}
		this.animation = new Animation("/dmg_effect");
	}
	
	public final void releaseAnimation() {
		if (this.animation != null) {
			this.animation.release();
			this.animation = null;
		}
	}
	
	public final boolean isFinished() {
		return this.finished;
	}
	
	public final void update() {
		// Each update call spends one delay tick, so a delay of 3 starts playback on the fourth
		// call.
		if (this.delay > 0) {
			this.delay--;
		} else {
			if (!this.finished) {
				this.animation.play(this.effectId, 1);
				if (this.animation.isFinished()) {
					this.finished = true;
				}
			}
		}
	}
	
	public final void draw(Graphics g) {
		if (!this.finished) {
			this.animation.draw(g, this.x, this.y);
		}
	}
}
