/**
 * Sets up the stage world: create and prepare make the actor slots and the hero once, when the
 * game loads; init arms nothing yet; reset clears the world when play leaves a stage.
 */
public final class Formulas {
	public static Formulas formulaSet;

	private Formulas() {
	}

	public static Formulas create() {
		return new Formulas();
	}

	public final void prepare() {
		Flags.actors = new Actor[17];
		Flags.hero = new Actor(Actor.HERO);
		for (int i = 3; i < Flags.actors.length; i++) {
			Flags.actors[i] = new Actor(i < 14 ? Actor.ENEMY : i == 14 ? Actor.BOSS : Actor.ITEM);
		}
	}

	public static void init() {
		reset();
	}

	/** Takes every actor off the stage and disarms the waves, boss and items. */
	public static void reset() {
		for (int i = 0; i < Flags.actors.length; i++) {
			if (Flags.actors[i] != null) {
				Flags.actors[i].active = false;
			}
		}
		Progress.arm(false);
		StageData.checkpointStage = -1;
		StageData.playing = false;
	}
}
