/*
 * Moves and draws one stage actor each frame. update sends the hero to key handling, an item to
 * the pickup check and an enemy or the boss to the chase. animate advances the frame counter,
 * counts down the attack cooldown and ends the hero's hurt flash. A hero strike scans Flags.actors
 * for enemies in reach, lowers their HP, feeds the charge and updates the HP bars; on a kill it
 * pays experience and, for the boss, opens the overlay. Enemy blows go through hurt. Positions are
 * world coordinates; draw subtracts StageData.cameraX.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One actor of the stage world, drawn as a plain filled shape: the hero, an enemy, the boss or an
 * item. x is the world position of its feet, y its depth on the ground band.
 */
public final class Actor {
	public static final byte HERO = 0, ENEMY = 1, BOSS = 2, ITEM = 3;
	// hero states: 0 stands, 16 walks in from the left edge, 1 has fallen
	public static final byte STAND = 0, FALLEN = 1, WALK_IN = 16;
	/**
	 * TOP and BOTTOM bound the hero's y; walk-in puts it at their midpoint, (170 + 290) >> 1 =
	 * 230.
	 */
	public static final int TOP = 170, BOTTOM = 290;
	public final byte kind;
	public boolean active;
	public int x, y, hp, maxHp, power, exp, avatar;
	public byte state;
	/**
	 * cooldown counts the frames until an enemy may strike again, and place sets it to 30 so a
	 * fresh enemy waits that long before its first blow; flashTimer counts the hero's hurt flash
	 * down.
	 */
	private int cooldown, frame, flashTimer;
	private boolean faceLeft;

	public Actor(byte kind) {
		this.kind = kind;
	}

	public final void place(int x, int y, int hp, int power, int exp, int avatar) {
		this.x = x;
		this.y = y;
		this.hp = maxHp = hp;
		this.power = power;
		this.exp = exp;
		this.avatar = avatar;
		state = STAND;
		cooldown = 30;
		active = true;
	}

	public final void setState(byte newState) {
		state = newState;
		// Only the hero is switched back on here; other kinds just take the new state.
		if (kind != HERO) {
			return;
		}
		active = true;
		if (newState == WALK_IN) {
			x = StageData.cameraX - 20;
			y = (TOP + BOTTOM) >> 1;
			faceLeft = false;
		}
	}

	public final void update() {
		if (kind == HERO) {
			updateHero();
		} else if (kind == ITEM) {
			Actor hero = Flags.hero;
			if (Math.abs(hero.x - x) < 16 && Math.abs(hero.y - y) < 16) {
				Items.pickUp(this);
			}
		} else {
			updateEnemy();
		}
	}

	public final void animate() {
		frame++;
		if (cooldown > 0) {
			cooldown--;
		}
		// The order of the tests means flashTimer is only decremented while positive, so the 20
		// set by hurt ends the flash on exactly the 20th animate call.
		if (kind == HERO && flashTimer > 0 && --flashTimer == 0) {
			GameData.isFlashing = false;
		}
	}

	private static boolean held(int a, int b) {
		return GameConfig.isKeyHeld(a) || GameConfig.isKeyHeld(b);
	}

	private static boolean pressed(int a, int b) {
		return GameConfig.isKeyPressed(a) || GameConfig.isKeyPressed(b);
	}

	/**
	 * Arrows or 2, 4, 6, 8 move; 5 or fire strikes; 7, 9, 1, 3, 0 and # cast the skills of slots 0
	 * to 5; * spends a full charge on everyone in view.
	 */
	private void updateHero() {
		if (state == FALLEN) {
			return;
		}
		if (state == WALK_IN) {
			x += 3;
			// The walk-in covers 80 pixels at 3 per frame, about 27 frames, then hands control to
			// the keys.
			if (x >= StageData.cameraX + 60) {
				setState(STAND);
			}
			return;
		}
		if (held(10, 4)) {
			x -= 3;
			faceLeft = true;
		} else if (held(12, 6)) {
			x += 3;
			faceLeft = false;
		}
		if (held(11, 2)) {
			y -= 2;
		} else if (held(13, 8)) {
			y += 2;
		}
		// The hero cannot step left of the view, and follow only moves cameraX forward, so the
		// view never scrolls back.
		x = Math.max(StageData.cameraX + 10, Math.min(StageData.LENGTH - 10, x));
		y = Math.max(TOP, Math.min(BOTTOM, y));
		StageData.follow(this);
		if (pressed(14, 5)) {
			// With maxHp 300, a plain strike deals 20 + 18 = 38 to an enemy up to 40 pixels ahead.
			strike(40, 20 + (GameData.maxHp >> 4), false);
		}
		// The index into castKeys is the skill slot: key 7 casts slot 0 and # (16) casts slot 5.
		int[] castKeys = {7, 9, 1, 3, 0, 16};
		for (int slot = 0; slot < castKeys.length; slot++) {
			if (GameConfig.isKeyPressed(castKeys[slot]) && GameData.skillSlots[slot] != -1) {
				// Column 3 of a skill row is its damage and column 4 its MP cost, as drawSkillInfo
				// also reads them.
				int[] skill = GameCanvas.skillTable[GameData.skillSlots[slot]];
				if (GameData.mp >= skill[4]) {
					GameData.mp -= skill[4];
					GameCanvas.startShake((byte) 0);
					strike(160, skill[3], true);
				}
			}
		}
		if (GameConfig.isKeyPressed(15) && GameData.chargeFull) {
			GameData.charge = 0;
			GameData.chargeFull = false;
			GameCanvas.startShake((byte) 0);
			strike(240, 500, true);
		}
	}

	/** Hits the enemies in reach: ahead of the hero only, unless around is set. */
	private void strike(int reach, int damage, boolean around) {
		GameCanvas gc = GameCanvas.getInstance();
		for (int i = 3; i < Flags.actors.length; i++) {
			Actor a = Flags.actors[i];
			if (a == null || !a.active || (a.kind != ENEMY && a.kind != BOSS)) {
				continue;
			}
			int dx = a.x - x;
			// A strike that is not all around needs the target within 20 pixels of the hero's
			// depth and on the side the hero faces.
			if (Math.abs(dx) > reach || (!around && (Math.abs(a.y - y) > 20 || (dx < 0) != faceLeft))) {
				continue;
			}
			int before = a.hp;
			a.hp = Math.max(0, a.hp - damage);
			GameCanvas.countHit();
			// Each hit adds 5 charge, capped at 100, so 20 hits fill it.
			GameData.charge = Math.min(GameData.maxCharge, GameData.charge + 5);
			GameData.chargeFull = GameData.charge >= GameData.maxCharge;
			if (a.kind == BOSS) {
				GameCanvas.showBossBar(a.hp, before, a.maxHp, a.avatar);
			} else {
				GameCanvas.showEnemyBar(a.hp, before, a.maxHp, a.avatar);
			}
			if (a.hp == 0) {
				a.active = false;
				GameData.experience += a.exp;
				GameData.score += a.exp;
				gc.blinkExperience();
				if (a.kind == BOSS) {
					Flags.overlayOn = true;
					gc.setPhase((byte) 2);
				} else if (!StageData.enemiesNear()) {
					gc.showGoArrow();
				}
			}
		}
	}

	/** An enemy's blow: the red flash, the shake, and the fall when HP runs out. */
	static void hurt(Actor hero, int damage) {
		// A walking-in or fallen hero takes no damage, and none lands again until the flash set
		// below has ended.
		if (hero.state != STAND || GameData.isFlashing) {
			return;
		}
		GameData.hp = Math.max(0, GameData.hp - damage);
		GameCanvas.startHurtFlash();
		GameCanvas.startShake((byte) 0);
		GameData.isFlashing = true;
		hero.flashTimer = 20;
		if (GameData.hp == 0) {
			hero.state = FALLEN;
			Flags.overlayOn = true;
			GameCanvas.getInstance().setPhase((byte) 3);
		}
	}

	/** Walks at the hero once it is near and strikes when in reach. */
	private void updateEnemy() {
		Actor hero = Flags.hero;
		int dx = hero.x - x;
		int dy = hero.y - y;
		if (hero.state == FALLEN || Math.abs(dx) > 200) {
			return;
		}
		faceLeft = dx < 0;
		// The boss reaches 40 pixels and moves 2 per frame; an ordinary enemy reaches 28 and moves
		// 1.
		int reach = kind == BOSS ? 40 : 28;
		int speed = kind == BOSS ? 2 : 1;
		if (Math.abs(dx) > reach) {
			x += dx > 0 ? speed : -speed;
		}
		if (Math.abs(dy) > 4) {
			y += dy > 0 ? 1 : -1;
		}
		if (Math.abs(dx) <= reach && Math.abs(dy) <= 16 && cooldown == 0) {
			cooldown = kind == BOSS ? 35 : 45;
			hurt(hero, power);
		}
	}

	public final void draw(Graphics g) {
		int sx = x - StageData.cameraX;
		switch (kind) {
			case HERO:
				// While flashing, the hero is drawn only on odd frames, so it blinks.
				if (GameData.isFlashing && (frame & 1) == 0) {
					return;
				}
				g.setColor(0x3060D0);
				if (state == FALLEN) {
					g.fillRect(sx - 20, y - 10, 40, 10);
				} else {
					g.fillRect(sx - 10, y - 40, 20, 40);
					g.setColor(0xE0E0E0);
					g.fillRect(faceLeft ? sx - 22 : sx + 10, y - 28, 12, 4);
				}
				break;
			case ENEMY:
				g.setColor(0xB03020);
				g.fillRect(sx - 10, y - 36, 20, 36);
				break;
			case BOSS:
				g.setColor(0x702090);
				g.fillRect(sx - 18, y - 56, 36, 56);
				break;
			case ITEM:
				g.setColor(0x30C040);
				g.fillRect(sx - 6, y - 12, 12, 12);
				break;
		}
	}
}
