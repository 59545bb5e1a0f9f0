import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CardSelectionTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    private static CursorRenderer c() {
        return Emulator.canvas;
    }

    private static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.key(key);
            Emulator.frames(1);
        }
    }

    /** Test-only: the paid count of item 6 back to nothing, as on a store that never paid it. */
    private static void unpayFullVersion() throws Exception {
        java.lang.reflect.Field f = GameSave.class.getDeclaredField("_bOptions");
        f.setAccessible(true);
        ((byte[]) f.get(null))[3 + 6] = 0;
    }

    /** Slot at level 1-3 with plants 0-2: pick, unpick and refill cards, locked slots, info page, warnings, activation prompt, start. */
    @Test
    public void cardsAreChosenIntoSlotsAndTheLevelStarts() throws Exception {
        Emulator.toMainMenu(false);
        GameSave.raiseLevel(6, 2);                  // Story Mode paid (test only)
        GameSave.setSlot(0);
        GameSave.setStarted(1);
        GameSave.setLevelReached(4);                 // 1-3
        GameSave.markFlag(0);
        GameSave.markFlag(1);
        GameSave.markFlag(2);
        press(Emulator.FIRE, 1);                    // Story Mode
        Emulator.until(15, 20);
        Emulator.frames(1);
        press(Emulator.FIRE, 2);                    // load slot 1
        Emulator.until(11, 20);
        Emulator.frames(1);
        press(Emulator.FIRE, 1);                    // level 1-3
        Emulator.until(12, 200);
        Emulator.frames(62);
        assertEquals(60, c().shakeX);
        assertEquals(3, c().pageNumber);
        assertEquals(0, Cursor.getRow());

        press(Emulator.FIRE, 1);                    // card 0 -> first slot
        press(Emulator.RIGHT, 2);
        press(Emulator.FIRE, 1);                    // card 2 -> second slot
        assertEquals(0, c().slotAssignments[0][0]);
        assertEquals(2, c().slotAssignments[0][1]);
        assertEquals(2, c().rowStates[0][2]);

        press(Emulator.DOWN, 4);                    // slot row, then the start button
        assertEquals(4, Cursor.getRow());
        press(Emulator.RIGHT, 3);
        assertEquals(5, Cursor.getCol());
        press(Emulator.FIRE, 1);                    // no sunflower: warning 204
        assertTrue(CursorRenderer.dialogOpen);
        assertEquals(204, CursorRenderer.dialogText);
        press(Emulator.RIGHT_SOFT, 1);              // cancel
        assertFalse(CursorRenderer.dialogOpen);
        assertEquals(60, c().shakeX);

        press(Emulator.LEFT, 1);                    // locked top slot: item 6 offer, back
        press(Emulator.FIRE, 1);
        assertEquals(14, Emulator.state());
        assertEquals(6, CursorRenderer.savedLevel);
        press(Emulator.RIGHT_SOFT, 1);
        assertEquals(12, Emulator.state());
        press(Emulator.DOWN, 1);                    // locked second row: item 2 offer, unpaid
        press(Emulator.FIRE, 1);
        assertEquals(14, Emulator.state());
        assertEquals(2, CursorRenderer.savedLevel);
        press(Emulator.FIRE, 1);
        for (int i = 0; i < 50 && c().purchaseFailed; i++) Emulator.frames(1);
        assertFalse(c().purchaseFailed);
        assertEquals(0, GameSave.getStat(2));
        press(Emulator.RIGHT_SOFT, 1);
        assertEquals(12, Emulator.state());
        assertEquals(4, c().rewardTable[1][4]);

        press(Emulator.UP, 1);
        press(Emulator.LEFT, 3);                    // slot (0,1) holding card 2: empty it
        press(Emulator.FIRE, 1);
        assertEquals(-1, c().slotAssignments[0][1]);
        assertEquals(1, c().rowStates[0][2]);
        press(Emulator.FIRE, 1);                    // the empty slot first, then a card for it
        assertEquals(2, c().livesLeft);
        assertEquals(0, Cursor.getRow());
        press(Emulator.DOWN, 4);                    // slot rows are shut while a card is sought
        assertEquals(3, Cursor.getRow());
        press(Emulator.UP, 3);
        press(Emulator.RIGHT, 1);
        press(Emulator.FIRE, 1);                    // sunflower into slot (0,1)
        assertEquals(1, c().slotAssignments[0][1]);
        assertEquals(4, Cursor.getRow());           // cursor on the next open slot
        assertEquals(2, Cursor.getCol());

        press(Emulator.UP, 4);                      // card 2: info dialog, details page, back
        press(Emulator.LEFT_SOFT, 1);
        assertTrue(CursorRenderer.dialogOpen);
        assertEquals(2, CursorRenderer.dialogCard);          // the dialog shows card 2
        press(Emulator.LEFT_SOFT, 1);
        Emulator.frames(1);
        assertEquals(13, Emulator.state());
        assertEquals(2, c().helpScroll);
        press(Emulator.RIGHT_SOFT, 1);
        assertEquals(12, Emulator.state());

        press(Emulator.DOWN, 4);
        press(Emulator.RIGHT, 3);
        press(Emulator.FIRE, 1);                    // a slot left empty: warning 203, OK
        assertEquals(203, CursorRenderer.dialogText);
        press(Emulator.LEFT_SOFT, 1);
        assertEquals(61, c().shakeX);               // activation prompt before level 4+

        unpayFullVersion();
        press(Emulator.FIRE, 1);                    // SMS fails: stays locked
        for (int i = 0; i < 50 && c().purchaseFailed; i++) Emulator.frames(1);
        Emulator.frames(2);
        assertEquals(61, c().shakeX);
        assertFalse(GameSave.isSecondFlagSet());
        assertEquals(3, c().rewardTable[0][3]);
        press(Emulator.RIGHT_SOFT, 1);
        assertEquals(60, c().shakeX);

        GameSave.raiseLevel(6, 2);                  // paid (test only): the prompt grants it
        press(Emulator.FIRE, 1);
        press(Emulator.LEFT_SOFT, 1);
        assertEquals(61, c().shakeX);
        press(Emulator.FIRE, 1);
        assertEquals(1, c().rewardTable[0][3]);     // slots 4 and 5 opened
        Emulator.until(3, 30);
        assertEquals(0, c().slotCard[0]);
        assertEquals(1, c().slotCard[1]);
    }
}
