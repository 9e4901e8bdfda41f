package eu.zenvedor.scrabblecheat;

import android.graphics.Paint;

import java.util.Locale;

/**
 * The standard 15x15 board. The premium squares of one quarter are listed here and mirrored
 * into the other three; the solver reads them through getPaintForCell.
 */
public class ScrabbleBoard extends Board {

	// T triple word, D double word, t triple letter, d double letter, '.' plain
	private static final String QUARTER[] = {
		"T..d...T",
		".D...t..",
		"..D...d.",
		"d..D...d",
		"....D...",
		".t...t..",
		"..d...d.",
		"T..d...D",
	};

	private final String letters;

	public ScrabbleBoard() {
		super(15, 15);
		// The blank '?' comes last, after the alphabet of the language
		letters = Locale.getDefault().getLanguage().equals("pl")
				? "aąbcćdeęfghijklłmnńoóprsśtuwyzźż?"
				: "abcdefghijklmnopqrstuvwxyz?";
	}

	private char premium(int row, int col) {
		// Folds each index onto the stored quarter by distance from the nearer edge, so it needs
		// 15 rows and columns for the 8 stored ones. On 15 rows, row 14 reads QUARTER[0] and row 7
		// reads QUARTER[7], the middle row.
		return QUARTER[Math.min(row, getRows() - 1 - row)].charAt(Math.min(col, getCols() - 1 - col));
	}

	@Override
	public String getLetters() {
		return letters;
	}

	@Override
	public Paint getPaintForCell(int row, int col) {
		// The same premium codes drive the colour here and the label below, so a new code needs a
		// case in both.
		switch (premium(row, col)) {
		case 'T': return red;
		case 'D': return orange;
		case 't': return blue;
		case 'd': return azure;
		default: return white;
		}
	}

	@Override
	public String getTextForCell(int row, int col) {
		switch (premium(row, col)) {
		case 'T': return "3W";
		case 'D': return "2W";
		case 't': return "3L";
		case 'd': return "2L";
		// A plain square carries no label.
		default: return null;
		}
	}
}
