package eu.zenvedor.scrabblecheat;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.Log;

import eu.zenvedor.scrabblecheat.WordFinderView.Tile;

import java.util.Locale;

public abstract class Board {

	static {
		// The library is loaded once, when the class is initialised, so the native init and find
		// methods can be bound before any board calls them.
		Log.d("Board", Locale.getDefault().getLanguage());
		System.loadLibrary("solver");
	}
	
	// Letter of each cell, row by row; '\0' marks an empty cell
	private final char tileLetters[];
	private final int rows;
	private final int cols;
	private final Tile tiles[][];
	
	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}
	
	/**
	 * @param row row index
	 * @param col column index
	 * @return {@link Tile} object at the position (row, col) 
	 */
	public Tile getTile(int row, int col) {
		return tiles[row][col];
	}
	
	/**
	 * Put tile at the given position
	 * @param row row index
	 * @param col column index
	 * @param tile the {@link Tile} object or null if cell should be left empty
	 */
	public void putTile(int row, int col, Tile tile) {
		tiles[row][col] = tile;
		// Row-major index, for example row 2, col 3 on a 15-column board gives 2*15+3 = 33.
		int index = row * getCols() + col;
		// Clearing a cell with null also resets its letter to '\0', keeping the letter array in
		// step with the tile grid.
		tileLetters[index] = tile == null ? '\0' : tile.getLetter();
	}
	

	public abstract String getLetters();
	
	public abstract Paint getPaintForCell(int row, int col);
	public abstract String getTextForCell(int row, int col);
	protected final Paint red, orange, white, blue, azure; 

	protected Board(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		// Every entry starts as null, so every cell starts empty.
		this.tiles = new Tile[rows][cols];
		this.tileLetters = new char[rows * cols];
		white = new Paint(); white.setColor(0xFFffffff);
		red = new Paint(); red.setColor(0xFFffaaaa);
		orange = new Paint(); orange.setColor(0xFFffdd77);
		blue = new Paint(); blue.setColor(0xFFaaaaff);
		azure = new Paint(); azure.setColor(0xFF77ddff);
	}
	/**
	 * Must run before find, since find relies on what init sets up natively.
	 */
	public native void init(AssetManager assetMgr, String preferredLanguage, ProgressCallback progress);
	public native Match[] find(String letters, ProgressCallback progress);
}
