/*
 * Holds one scored word placement (start cell, direction, word and points), ordered by points and
 * then by word.
 */
package eu.zenvedor.scrabblecheat;

public class Match implements Comparable<Match> {
	final int row;
	final int col;
	final boolean horizontal;
	final String word;
	final int points;
	public Match(int row, int col, boolean horizontal, String word, int points) {
		super();
		this.row = row;
		this.col = col;
		this.horizontal = horizontal;
		this.word = word;
		this.points = points;
	}
	@Override
	public int compareTo(Match another) {
		// Fewer points sort first, e.g. 10 against 12 gives -2; equal points with the same word
		// give 0 whatever the cell or direction.
		return points == another.points ? (word.equals(another.word) ? 0 : word.compareTo(another.word)) : points - another.points;
	}
	@Override
	public String toString() {
		return (horizontal ? "Horizontal" : "Vertical") + " \"" + word + "\" at row " + row + ", col " + col + " for " + points + " points";
	}
}
