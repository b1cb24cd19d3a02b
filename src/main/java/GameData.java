import javax.microedition.lcdui.Graphics;

/**
 * The player's values: HP and MP with their draining trails, the charge, the experience that pays
 * for the shop, the six skill slots and the play values of the stage being played.
 */
public final class GameData {
	public static final String[] skillNames = {"烈火斩", "旋风斩", "雷霆击", "寒冰刃", "飞沙走石", "破天斩", "狂龙吼",
			"星陨落", "血魂杀", "无双乱舞"};
	public static int hp = 300, maxHp = 300, hpTrail = 300;
	public static int mp = 100, maxMp = 100, mpTrail = 100;
	public static final int hpCap = 2000, mpCap = 1000;
	public static int charge;
	public static final int maxCharge = 100;
	public static boolean chargeFull, isFlashing;
	// experience, spent in the shop
	public static long experience;
	// the skill equipped in each slot, -1 for none
	public static final byte[] skillSlots = {-1, -1, -1, -1, -1, -1};
	public static int equippedCount;
	// the experience won in this stage (the tally's score) and the updates played in it
	public static int score;
	public static long time;
	public static int result;
	// the skill whose name, power and cost drawSkillInfo shows, 10 for none
	private static byte shownSkill = 10;

	private GameData() {
	}

	public static long getExperience() {
		return experience;
	}

	public static void spendExperience(long amount) {
		experience -= amount;
	}

	public static long getPlayTime() {
		return time;
	}

	public static void storeResult(int stageScore) {
		result = stageScore;
	}

	/** Picks the skill that drawSkillInfo shows; 10 shows none. */
	public static void showSkill(byte skill) {
		shownSkill = skill;
	}

	/** Recounts the equipped slots. */
	public static void countEquipped() {
		equippedCount = 0;
		for (int i = 0; i < skillSlots.length; i++) {
			if (skillSlots[i] != -1) {
				equippedCount++;
			}
		}
	}

	/** Name, power and MP cost of the shown skill, at x near the top of the frame ending at y. */
	public static void drawSkillInfo(Graphics g, int x, int y, boolean bright) {
		if (shownSkill < 0 || shownSkill >= skillNames.length) {
			return;
		}
		int[] row = GameCanvas.skillTable[shownSkill];
		g.setColor(bright ? 0xFFFFFF : 0xFFF799);
		g.setFont(GameConfig.font);
		g.drawString(skillNames[shownSkill] + "  攻" + row[3] + "  耗" + row[4], x, y - 90, Graphics.TOP | Graphics.LEFT);
	}
}
