/*
 * Drives a fresh WordFinderActivity in each test through the touch helpers of Screen, then checks
 * the board cells, the rack slots, the found moves in view.matches and any started intent. The
 * helpers turn slots and cells into strings with '.' for an empty place, so whole racks and laid
 * words compare as one value. The default locale is saved when each test instance is made and put
 * back after every test, because ScrabbleBoard picks its alphabet from it in its constructor and
 * the Polish test changes it.
 */
package eu.zenvedor.scrabblecheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** What the app does, each done by touches on the started WordFinderActivity. */
@RunWith(RobolectricTestRunner.class)
public class WordFinderActivityTest {
	/**
	 * Read before any test body runs, so it holds the locale from before a test changed it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// The default locale is shared by the whole JVM; without this the Polish alphabet would
		// carry into later tests.
		Locale.setDefault(locale);
	}

	private static String letter(WordFinderView.Tile tile) {
		// Empty slots and cells read as '.', so seven slots with a in slot 2 and m in slot 4 read
		// "..a.m..".
		return tile == null ? "." : "" + tile.getLetter();
	}

	private static String rack(Screen screen) {
		String letters = "";
		for (WordFinderView.Tile tile : screen.view.bin) letters += letter(tile);
		return letters;
	}

	private static String cells(Screen screen, Match move) {
		String letters = "";
		for (int i = 0; i < move.word.length(); i++) {
			// Steps the row for a vertical move and the column for a horizontal one: horizontal
			// "cat" at row 7, col 6 reads cells (7,6), (7,7) and (7,8).
			letters += letter(screen.view.board.getTile(move.row + (move.horizontal ? 0 : i), move.col + (move.horizontal ? i : 0)));
		}
		return letters;
	}

	/** The board's outline has come to the move's first cell. */
	private static void assertOutlines(Screen screen, Match move) {
		// The board has 15 square columns across the view's width and starts under the picker at
		// pickerHeight; the outline must be within one pixel of the move's first cell.
		float cell = screen.view.getWidth() / 15f;
		assertEquals(move.col * cell, screen.view.tipLeft, 1);
		assertEquals(screen.view.pickerHeight + move.row * cell, screen.view.tipTop, 1);
	}

	/** Presses the tip bar and slides up onto the play button (rise 190) or the web one (rise 360). */
	private static void slideUp(Screen screen, float rise) {
		// Presses the middle of the tip bar and drags straight up by rise pixels.
		screen.drag(screen.view.getWidth() / 2f, screen.tipY(), screen.view.getWidth() / 2f, screen.tipY() - rise);
	}

	@Test
	public void startShowsTheBoardAndLoadsTheDictionary() {
		Screen screen = new Screen();
		assertNull(screen.view.action);
		assertNull(screen.view.matches);
		// The centre cell is drawn as a double word square
		float cell = screen.view.getWidth() / 15f;
		// Cell 7 is the middle of 0..14, and the sample point is 2 pixels in from the cell's
		// top-left corner.
		assertEquals(0xFFFFDD77, screen.draw().getPixel((int) (7 * cell + 2), (int) (screen.view.pickerHeight + 7 * cell + 2)));
	}

	@Test
	public void aLetterDraggedFromThePickerFillsARackSlot() {
		Screen screen = new Screen();
		screen.rack('m', 4);
		screen.rack('a', 2);
		// A letter dropped on a taken slot leaves the slot as it was
		screen.rack('t', 2);
		assertEquals("..a.m..", rack(screen));
		// The best move is "am", so the t did not replace the a in slot 2.
		assertEquals("am", screen.view.matches[0].word);
	}

	@Test
	public void tilesAreLaidMovedAndDiscardedByHand() {
		Screen screen = new Screen();
		screen.rack('a', 0);
		screen.rack('?', 1);
		screen.drag(screen.slotX(0), screen.slotY(), screen.cellX(7), screen.cellY(7));
		assertEquals("a", letter(screen.view.board.getTile(7, 7)));
		// A tile dropped on a taken cell leaves the tile there
		screen.rack('b', 2);
		screen.drag(screen.slotX(2), screen.slotY(), screen.cellX(7), screen.cellY(7));
		assertEquals("a", letter(screen.view.board.getTile(7, 7)));
		// A board tile is pressed where it stands
		float offset = screen.view.verticalOffset;
		// cellY adds verticalOffset for a tile held under the finger, so subtracting it presses
		// the tile where it is drawn on the board.
		screen.drag(screen.cellX(7), screen.cellY(7) - offset, screen.cellX(9), screen.cellY(8));
		assertNull(screen.view.board.getTile(7, 7));
		assertEquals("a", letter(screen.view.board.getTile(8, 9)));
		screen.drag(screen.cellX(9), screen.cellY(8) - offset, screen.view.getWidth() / 2f, 50);
		assertNull(screen.view.board.getTile(8, 9));
		// After this drag the blank is neither on cell (3,3) nor back in its slot.
		screen.drag(screen.slotX(1), screen.slotY(), screen.cellX(3), screen.cellY(3));
		assertNull(screen.view.board.getTile(3, 3));
		assertEquals(".......", rack(screen));
		assertTrue(screen.view.heldTiles.isEmpty());
	}

	@Test
	public void eachChangeShowsTheMovesBestFirstAndOutlinesTheCurrentOne() {
		Screen screen = new Screen();
		screen.rack('c', 1);
		// A lone c gives no move, so the list is empty rather than null.
		assertEquals(0, screen.view.matches.length);
		screen.rack('a', 2);
		screen.rack('t', 3);
		Match[] moves = screen.view.matches;
		// "cat" through the centre scores 10, the same score SolverTest expects, and the last move
		// scores less.
		assertEquals(10, moves[0].points);
		assertTrue(moves[moves.length - 1].points < 10);
		assertOutlines(screen, moves[0]);
	}

	@Test
	public void aSidewaysDragInTheTipBarStepsToTheNextMove() {
		Screen screen = new Screen();
		screen.rack('c', 0);
		screen.rack('a', 1);
		screen.rack('t', 2);
		// A drag from right to left steps forward to move 1; the drag back from left to right
		// returns to move 0.
		screen.drag(screen.view.getWidth() * 0.6f, screen.tipY(), screen.view.getWidth() * 0.4f, screen.tipY());
		assertEquals(1, screen.view.matchIndex);
		assertOutlines(screen, screen.view.matches[1]);
		screen.drag(screen.view.getWidth() * 0.4f, screen.tipY(), screen.view.getWidth() * 0.6f, screen.tipY());
		assertEquals(0, screen.view.matchIndex);
	}

	@Test
	public void playingAMoveLaysItsWordFromTheRack() {
		Screen screen = new Screen();
		screen.rack('c', 0);
		screen.rack('?', 1);
		screen.rack('t', 2);
		screen.rack('s', 3);
		Match[] before = screen.view.matches;
		Match move = before[0];
		assertEquals("act", move.word);
		slideUp(screen, 190);
		// The blank stands in for the a
		assertEquals("act", cells(screen, move));
		// Only c, the blank and t are laid, so the s stays in slot 3.
		assertEquals("...s...", rack(screen));
		// Playing the move starts a new search, which gives a new array.
		assertNotSame(before, screen.view.matches);
		assertTrue(screen.view.matches.length > 0);
	}

	@Test
	public void theWebButtonLooksTheWordUp() {
		Screen screen = new Screen();
		screen.rack('a', 0);
		screen.rack('m', 1);
		slideUp(screen, 360);
		Intent intent = shadowOf(screen.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.collinsdictionary.com/dictionary/english/am", intent.getDataString());
	}

	@Test
	public void rotationKeepsTheBoardAndTheRack() {
		Screen screen = new Screen();
		screen.rack('a', 0);
		screen.rack('t', 6);
		screen.drag(screen.slotX(0), screen.slotY(), screen.cellX(7), screen.cellY(7));
		screen.rack('h', 3);
		Match best = screen.view.matches[0];
		// Recreating makes a new activity and view, so the view is looked up again and settle
		// waits for the restored search to end.
		screen.controller.recreate();
		screen.view = screen.controller.get().findViewById(R.id.word_finder);
		screen.settle();
		assertEquals("a", letter(screen.view.board.getTile(7, 7)));
		assertEquals("...h..t", rack(screen));
		assertEquals(best.toString(), screen.view.matches[0].toString());
		// A restored rack tile that is only tapped stays in its slot
		screen.tap(screen.slotX(3), screen.slotY());
		assertEquals("...h..t", rack(screen));
	}

	@Test
	public void aPolishLocaleUsesThePolishAlphabetWordsAndValues() {
		// Set before Screen is made, so the board's constructor picks the Polish letters.
		Locale.setDefault(new Locale("pl", "PL"));
		Screen screen = new Screen();
		assertEquals("aąbcćdeęfghijklłmnńoóprsśtuwyzźż?", screen.view.board.getLetters());
		screen.rack('ż', 0);
		screen.rack('a', 1);
		Match best = screen.view.matches[0];
		assertEquals("aż", best.word);
		assertEquals(12, best.points);
		slideUp(screen, 360);
		assertEquals("http://sjp.pl/aż", shadowOf(screen.controller.get()).getNextStartedActivity().getDataString());
	}
}
