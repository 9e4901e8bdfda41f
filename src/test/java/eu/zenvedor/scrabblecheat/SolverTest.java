package eu.zenvedor.scrabblecheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the native find, on the board and dictionary of the started app. */
@RunWith(RobolectricTestRunner.class)
public class SolverTest {
	/**
	 * Each test starts its own app, so boards never carry tiles over from another test.
	 */
	private final WordFinderView view = new Screen().view;

	private void put(String word, int row, int col, boolean horizontal) {
		for (int i = 0; i < word.length(); i++) {
			int letterIndex = view.board.getLetters().indexOf(word.charAt(i));
			view.board.putTile(row + (horizontal ? 0 : i), col + (horizontal ? i : 0),
					view.new Tile(-1, 0, 0, letterIndex, view.defaultTileBackgroundPaint, view.tileTextPaint));
		}
	}

	private List<String> find(String rack) {
		List<String> moves = new ArrayList<>();
		// Progress reports are ignored. Moves are compared by their text so that List.contains
		// works.
		for (Match move : view.board.find(rack, progress -> { })) moves.add(move.toString());
		return moves;
	}

	private static String move(boolean horizontal, String word, int row, int col, int points) {
		return new Match(row, col, horizontal, word, points).toString();
	}

	@Test
	public void onAnEmptyBoardEveryMoveCoversTheCentreBestFirst() {
		Match[] moves = view.board.find("tac", progress -> { });
		assertTrue(moves.length > 0);
		for (int i = 0; i < moves.length; i++) {
			Match m = moves[i];
			int last = m.word.length() - 1;
			// Cell (7,7) is the centre, so a word starting at col c with last index L covers it
			// when c <= 7 <= c + L.
			assertTrue(m.toString(), m.horizontal ? m.row == 7 && m.col <= 7 && m.col + last >= 7
					: m.col == 7 && m.row <= 7 && m.row + last >= 7);
			if (i > 0) {
				Match before = moves[i - 1];
				// Higher points first, and equal points in word order.
				assertTrue(before.points > m.points || before.points == m.points && before.word.compareTo(m.word) <= 0);
			}
		}
		assertTrue(find("tac").contains(move(true, "cat", 7, 7, 10)));
		// An empty rack gives no moves.
		assertEquals(0, find("").size());
	}

	@Test
	public void movesGoThroughOrBesideBoardTilesAndMakeOnlyWords() {
		put("a", 7, 7, true);
		List<String> moves = find("ct");
		assertTrue(moves.contains(move(true, "cat", 7, 6, 5)));
		// "ct" is a word, but it is a move only beside the a, where the a makes "ca" or "at" with
		// it; each time one of its letters is on a double letter square
		moves.removeIf(move -> !move.contains("\"ct\""));
		assertEquals(List.of(move(true, "ct", 6, 7, 9), move(false, "ct", 6, 8, 9), move(false, "ct", 7, 6, 9),
				move(true, "ct", 8, 6, 9)), moves);

		put("cat", 7, 6, true);
		moves = find("ha");
		// h over a, a over t: "ha" across and the cross words "ha" and "at", the a on a double letter
		assertTrue(moves.contains(move(true, "ha", 6, 7, 14)));
		// h over c would make "hc"
		assertFalse(moves.toString().contains("Horizontal \"ha\" at row 6, col 6"));
	}

	@Test
	public void premiumsBlanksAndTheBonusCount() {
		// The blank scores nothing, so cat with a blank is worth 8, not the 10 it makes from tac.
		assertTrue(find("c?t").contains(move(true, "cat", 7, 7, 8)));
		// Double letter on the o, double word on the centre, and 50 for all seven tiles
		assertTrue(find("adorned").contains(move(true, "adorned", 7, 1, 70)));
		put("at", 0, 1, true);
		put("a", 0, 5, true);
		List<String> moves = find("ch");
		// The c lands on (0,0), a triple word square, and joins the board's "at".
		assertTrue(moves.contains(move(true, "cat", 0, 0, 15)));
		// The h lands on (1,5), a triple letter square, under the board's a.
		assertTrue(moves.contains(move(false, "ah", 0, 5, 13)));
	}
}
