import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void eachShopItemIsBoughtBySmsAndNothingChangesUnpaid() throws Exception {
        Emulator.toMainMenu(true);
        GameSave.raiseLevel(6, 2);                    // Story Mode paid earlier
        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);                  // load the empty first slot: intro
        Emulator.until(3, 400);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);                  // two intro lines
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.RIGHT_SOFT);            // pause menu
        assertEquals(5, Emulator.state());
        Emulator.frames(1);
        for (int i = 0; i < 3; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);                  // "shop"
        assertEquals(17, Emulator.state());
        Emulator.frames(1);

        for (int item = 0; item < 6; item++) {
            assertEquals(item, Menu.getCursor());
            Emulator.key(Emulator.FIRE);              // item page
            Emulator.key(Emulator.FIRE);              // buy: the real GameMenu, whose SMS fails
            Emulator.settle();
            assertEquals("paid " + item, 0, GameSave.getLevel(item));
            assertEquals("owned " + item, 0, GameSave.getStat(item));
            assertFalse("live " + item, live(item));
            Emulator.key(Emulator.FIRE);              // buy again, and test code pays
            Emulator.settle();
            Emulator.pay();
            assertEquals("paid " + item, 1, GameSave.getLevel(item));
            assertEquals("owned " + item, 1, GameSave.getStat(item));
            assertTrue("live " + item, live(item));
            Emulator.key(Emulator.RIGHT_SOFT);        // close the page
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.RIGHT_SOFT);            // leave: saveItems
        assertEquals(5, Emulator.state());
        byte[] options = GameUtil.readRecord("options", 1, 107);
        byte[] slots = GameUtil.readRecord("game", 1, 204);
        for (int item = 0; item < 6; item++) {
            assertEquals(1, options[3 + item]);
            assertEquals(1, slots[59 + item]);
        }
    }

    /** What each item changes in play: 0 double damage, 1 all plants, 2 all slots, 3 no recharge, 4 endless sun, 5 mushrooms by day. */
    private static boolean live(int item) {
        switch (item) {
            case 0: return CursorRenderer.keySoft1;
            case 1: return GameSave.getFlag(19) == 1;
            case 2: return GameSave.getStat(2) == 1;
            case 3: return CursorRenderer.keyDown;
            case 4: return CursorRenderer.keyUp;
            default: return CursorRenderer.keyFire;
        }
    }
}
