/** Places the healing items, in slots 15 and up; taking one gives back a third of HP and MP. */
public final class Items {
	private Items() {
	}

	public static void dropItem(int item) {
		Flags.actors[15 + item].place(380 + item * 300, Actor.BOTTOM - 20, 1, 0, 0, 0);
	}

	static void pickUp(Actor item) {
		item.active = false;
		StageData.itemsTaken++;
		GameData.hp = Math.min(GameData.maxHp, GameData.hp + GameData.maxHp / 3);
		GameData.mp = Math.min(GameData.maxMp, GameData.mp + GameData.maxMp / 3);
	}
}
