/** Places a wave of enemies: three of them, stronger in the later stages. */
public final class Spawner {
	private Spawner() {
	}

	public static void spawnWave(int wave) {
		int stage = StageData.checkpointStage;
		for (int i = 0; i < 3; i++) {
			Actor enemy = Flags.actors[3 + wave * 3 + i];
			enemy.place(300 + wave * 220 + i * 40, Actor.TOP + 20 + i * 40, 100 + 50 * stage, 8 + 4 * stage, 100 + 50 * stage, 6 + i);
		}
		StageData.wavesMet = wave + 1;
	}
}
