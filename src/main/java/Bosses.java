/** Places the stage's boss at the end of the stage, in slot 14. */
public final class Bosses {
	private Bosses() {
	}

	public static void spawnBoss(int boss) {
		int stage = StageData.checkpointStage;
		Flags.actors[14 + boss].place(StageData.BOSS_X, (Actor.TOP + Actor.BOTTOM) >> 1, 2000 + 1500 * stage, 20 + 8 * stage, 1000 + 500 * stage, stage);
	}
}
