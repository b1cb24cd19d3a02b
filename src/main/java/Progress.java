/**
 * What the stage loading places: the waves, the boss and the items still armed. limits[0] is the
 * lowest HP a checkpoint is kept at. The slot and time tables count what a retry finds already
 * spent; this game keeps none, so they are empty.
 */
public final class Progress {
	public static final int[] limits = {1};
	public static final boolean[] waveFlags = new boolean[3];
	public static final boolean[] bossFlags = new boolean[1];
	public static final boolean[] itemFlags = new boolean[2];
	public static final int[][] slotsA = new int[0][], slotsB = new int[0][], slotsC = new int[0][], slotsD = new int[0][];
	public static final int[] timesA = new int[0], timesB = new int[0];
	public static final boolean[] doneA = new boolean[0], doneB = new boolean[0];
	public static int countA, countB, countC, countD, countE, countF, counter;

	private Progress() {
	}

	/** Arms, or disarms, every wave, the boss and the items. */
	static void arm(boolean on) {
		for (int i = 0; i < waveFlags.length; i++) {
			waveFlags[i] = on;
		}
		bossFlags[0] = on;
		for (int i = 0; i < itemFlags.length; i++) {
			itemFlags[i] = on;
		}
	}
}
