/**
 * The stage being played: its length, the camera, and the six values the checkpoint keeps (the
 * stage, the camera, the waves met, bossMet 1 once the boss is met, the items taken, the kills).
 */
public final class StageData {
	public static final int LENGTH = 1000, BOSS_X = 920;
	private static StageData instance;
	public static int checkpointStage, checkpointCamera, wavesMet, bossMet, itemsTaken, kills;
	public static boolean playing, animating;
	public static int cameraX;

	private StageData() {
	}

	public static StageData getInstance() {
		if (instance == null) {
			instance = new StageData();
		}
		return instance;
	}

	/**
	 * Arms the stage's waves, boss and items and opens it with its dialog. The actors still
	 * standing stay, so a retry from the checkpoint goes on where the hero fell; a fall before it
	 * starts the stage afresh, as the retry loader does with the player's values.
	 */
	public final void enterStage(int stage) {
		boolean retry = checkpointStage == stage && Flags.hero.state == Actor.FALLEN && bossMet == 1;
		if (!retry) {
			checkpointStage = stage;
			checkpointCamera = wavesMet = bossMet = itemsTaken = kills = 0;
			GameData.score = 0;
			GameData.time = 0;
			GameData.charge = 0;
			GameData.chargeFull = false;
			Progress.arm(true);
		}
		GameData.hp = GameData.hpTrail = GameData.maxHp;
		GameData.mp = GameData.mpTrail = GameData.maxMp;
		GameData.isFlashing = false;
		cameraX = checkpointCamera;
		playing = true;
		Flags.overlayOn = !retry;
		if (!retry) {
			GameCanvas.getInstance().setPhase((byte) 1);
		}
	}

	/** The camera follows the hero; nearing the boss sets the checkpoint and starts its dialog. */
	static void follow(Actor hero) {
		cameraX = Math.max(cameraX, Math.min(LENGTH - GameConfig.screenWidth, hero.x - 100));
		checkpointCamera = cameraX;
		if (bossMet == 0 && hero.x > BOSS_X - 180) {
			bossMet = 1;
			GameCanvas gc = GameCanvas.getInstance();
			gc.save();
			Flags.overlayOn = true;
			gc.setPhase((byte) 1);
		}
	}

	/** True while an enemy stands within the view. */
	static boolean enemiesNear() {
		for (int i = 3; i < Flags.actors.length; i++) {
			Actor a = Flags.actors[i];
			if (a != null && a.active && a.kind != Actor.ITEM && a.x < cameraX + GameConfig.screenWidth + 40) {
				return true;
			}
		}
		return false;
	}
}
