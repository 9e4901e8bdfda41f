/*
 * A custom Android view for a word-game helper: the user draws letters from a strip at the top,
 * drags tiles between a square board and a seven-slot rack at the bottom, and browses suggested
 * words in a bar between them. Each tile drop calls getTips, which passes a background search to
 * schedule. Only one task runs at a time, and a single waiting slot holds the newest request,
 * which actionFinished starts when the running task ends. onDraw and the Tile and Floater helpers
 * animate by moving each value a fixed fraction toward its target per frame and calling invalidate
 * until it is close. Board and rack letters are saved and restored as char arrays.
 */
package eu.zenvedor.scrabblecheat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stacks four bands from the top: the letter picker, a square board as wide as the view, the tip
 * bar and the rack, each bar BIN_HEIGHT dp tall. onDraw recomputes the band edges every frame, and
 * touch handling reads them, so touches before the first draw see zero-valued edges.
 */
public class WordFinderView extends View {

    /**
     * Holds placed tiles, the alphabet string that letterIndex values point into, cell paints and
     * labels, and the dictionary used by find.
     */
    final Board board = new ScrabbleBoard();
    private int rows;
    private int cols;
    /**
     * Held tiles target the point this far above the finger, 72 dp, so the finger does not cover
     * the tile; the crosshair lines in onDraw mark the same offset point.
     */
    float verticalOffset;
    private float boardTop;
    private float boardBottom;
    private float density;
    private float barHeight;
    private float cellSize;
    private int width;
    private int height;
    private float boardHeight;
    private float binHeight;
    private float tipHeight;
    private float tipBarBottom;
    /**
     * Bar height in dp; each use multiplies it by density, so 48 dp becomes 144 px at density 3.
     */
    final float BIN_HEIGHT = 48f;
    float pickerHeight;
    private float pickerBottom;
    final Paint emptyStrokePaint = new Paint();
    final Paint emptyBackground = new Paint();
    final Paint binBackgroundPaint = new Paint();
    final Paint emptyBinBackgroundPaint = new Paint();
    final Paint defaultTileBackgroundPaint = new Paint();
    final Paint tileTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pickerBackgroundPaint = new Paint();
    final Paint pickerTextPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint tinyPickerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint boardTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint boardTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pointerPaint = new Paint();
    Drawable trash;
    /**
     * Current, eased bounds and opacity of the frame around the selected suggestion on the board;
     * drawTip moves them toward targets each frame.
     */
    float tipAlpha = 0;
    float tipLeft = 0;
    float tipRight = 0;
    float tipBottom = 0;
    float tipTop = 0;
    Typeface font;
    /**
     * 0 means no button under the tip pointer, 1 the play button, 2 the web button; a change plays
     * the tick sound.
     */
    int buttonHovered = 0;

    /**
     * Radius and vertical centre of the two round buttons. A radius of -10 keeps a button hidden,
     * because drawTip draws it only when the radius is above zero.
     */
    Floater playRadius = new Floater(-10, 0.2f);
    Floater playPosition = new Floater(-100, 0.3f);
    Floater webRadius = new Floater(-10, 0.1f);
    Floater webPosition = new Floater(-100, 0.2f);

    Drawable webDrawable;
    Drawable playDrawable;
    /**
     * At most two sounds play at once; the remaining fields hold the ids returned by load, which
     * play takes.
     */
    final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

    private int remove;
    /**
     * Rack slots; null is an empty slot, and a filled slot's tile has binIndex equal to its
     * position.
     */
    Tile[] bin = new Tile[7];

    private int[] board_put;
    private int[] board_move;
    private int[] bin_put;
    private int[] bin_move;
    private int tick;
    private int[] search;

    /**
     * Tiles being dragged, keyed by pointer id, so each finger can carry one tile at the same
     * time.
     */
    HashMap<Integer, Tile> heldTiles = new HashMap<Integer, Tile>();

    /**
     * Eases between 0 and 1: at 1 the picker letters fade out and the discard icon fades in,
     * showing that a tile released there is removed.
     */
    private float pickerTrash = 0;

    /**
     * The running background task and at most one waiting task; see schedule and actionFinished.
     */
    NamedAsyncTask<Object, Float, Object> action;
    NamedAsyncTask<Object, Float, Object> nextAction;

    /**
     * Finger currently browsing the picker, or null; only one such finger is tracked.
     */
    Integer pickerPointerId;
    float pickerPointerX;
    float pickerPointerY;

    /**
     * Finger currently scrolling the tip bar or aiming at a button, or null.
     */
    Integer tipPointerId;
    float tipPointerX;
    float tipPointerY;

    public WordFinderView(Context context) {
        super(context);
        init();
    }

    public WordFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WordFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key so that onRestoreInstanceState can hand
        // it back unchanged.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());

        // One char per cell in row-major order; cells without a tile keep the default char 0,
        // which restore reads as empty.
        char[] boardArray = new char[board.getRows() * board.getCols()];
        for(int i = 0; i < board.getRows(); i++) {
            for(int j = 0; j < board.getCols(); j++) {
                int idx = i * board.getCols() + j;
                Tile tile = board.getTile(i, j);
                if(tile != null) {
                    boardArray[idx] = tile.getLetter();
                }
            }
        }
        bundle.putCharArray("board", boardArray);

        // Rack slots are saved by position, with 0 for an empty slot, so each tile comes back in
        // the same slot.
        char[] binArray = new char[bin.length];
        for(int i = 0; i < bin.length; i++) {
            if(bin[i] != null) {
                binArray[i] = bin[i].getLetter();
            }
        }
        bundle.putCharArray("bin", binArray);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle written by onSaveInstanceState and a board with the same column
        // count, since the flat index is decoded with getCols.
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("super"));

        char[] boardArray = bundle.getCharArray("board");
        // Decodes the row-major index: with 15 columns, index 37 gives row 37 / 15 = 2 and column
        // 37 % 15 = 7.
        for(int idx = 0; idx < boardArray.length; idx++) {
            int i = idx / board.getCols();
            int j = idx % board.getCols();
            char letter = boardArray[idx];
            if(letter > 0) {
                // Row and column are set on the tile as well as in the board, because finish and
                // draw read the tile's own fields.
                Tile tile = makeTileForLetter(letter);
                tile.row = i;
                tile.col = j;
                board.putTile(i, j, tile);
            }
        }

        char[] binArray = bundle.getCharArray("bin");
        for(int i = 0; i < bin.length; i++) {
            if(binArray[i] != 0) {
                bin[i] = makeTileForLetter(binArray[i]);
                bin[i].binIndex = i;
            }
        }

        // Rebuilds the suggestions for the restored rack; the search is queued if the dictionary
        // is still loading.
        getTips();
        invalidate();
    }

    /**
     * Finds the letter's position in the board alphabet by linear search; letterIndex stays -1 if
     * the letter is not found.
     */
    private Tile makeTileForLetter(char letter) {
        String letters = board.getLetters();
        int letterIndex = -1;
        for(int i = 0; i < letters.length(); i++) {
            if(letter == letters.charAt(i)) {
                letterIndex = i;
                break;
            }
        }
        // touchId -1 marks the tile as not held. Its draw position starts at (0, -1.5 tile sizes),
        // so restored tiles slide in from the top-left corner.
        return new Tile(-1, 0, 0, letterIndex,
                defaultTileBackgroundPaint, tileTextPaint);
    }

    private void init() {
        Context context = getContext();

        // Sound ids are loaded once. Each array is a pool of variants from which playback picks
        // one at random.
        remove = soundPool.load(context, R.raw.remove, 1);
        tick = soundPool.load(context, R.raw.tick, 1);

        board_put = new int[]{
            soundPool.load(context, R.raw.board_put_1, 1),
            soundPool.load(context, R.raw.board_put_2, 1),
            soundPool.load(context, R.raw.board_put_3, 1),
            soundPool.load(context, R.raw.board_put_4, 1),
            soundPool.load(context, R.raw.board_put_5, 1),
            soundPool.load(context, R.raw.board_put_6, 1),
            soundPool.load(context, R.raw.board_put_7, 1),
            soundPool.load(context, R.raw.board_put_8, 1),
        };

        board_move = new int[]{
            soundPool.load(context, R.raw.board_move_01, 1),
            soundPool.load(context, R.raw.board_move_02, 1),
            soundPool.load(context, R.raw.board_move_03, 1),
            soundPool.load(context, R.raw.board_move_04, 1),
            soundPool.load(context, R.raw.board_move_05, 1),
            soundPool.load(context, R.raw.board_move_06, 1),
            soundPool.load(context, R.raw.board_move_07, 1),
            soundPool.load(context, R.raw.board_move_08, 1),
            soundPool.load(context, R.raw.board_move_09, 1),
            soundPool.load(context, R.raw.board_move_10, 1),
            soundPool.load(context, R.raw.board_move_11, 1),
            soundPool.load(context, R.raw.board_move_12, 1),
        };

        bin_put = new int[]{
            soundPool.load(context, R.raw.bin_put_1, 1),
            soundPool.load(context, R.raw.bin_put_2, 1),
            soundPool.load(context, R.raw.bin_put_3, 1),
            soundPool.load(context, R.raw.bin_put_4, 1),
            soundPool.load(context, R.raw.bin_put_5, 1),
            soundPool.load(context, R.raw.bin_put_6, 1),
        };

        bin_move = new int[]{
            soundPool.load(context, R.raw.bin_move_1, 1),
            soundPool.load(context, R.raw.bin_move_2, 1),
            soundPool.load(context, R.raw.bin_move_3, 1),
            soundPool.load(context, R.raw.bin_move_4, 1),
            soundPool.load(context, R.raw.bin_move_5, 1),
        };

        search = new int[]{
                soundPool.load(context, R.raw.search_1, 1),
                soundPool.load(context, R.raw.search_2, 1),
                soundPool.load(context, R.raw.search_3, 1),
        };

        webDrawable = getResources().getDrawable(R.drawable.ic_action_web_site);
        playDrawable = getResources().getDrawable(R.drawable.ic_action_play);

        // The dictionary load is the first task scheduled, so any search asked for while it runs
        // waits in nextAction.
        schedule(  // initial action is loading dictionary
            new NamedAsyncTask<Object, Float, Object>(getContext().getString(R.string.loading_dictionary_message)) {
                @Override
                protected Object doInBackground(Object[] objects) {
                    board.init(getContext().getAssets(), Locale.getDefault().getLanguage(), new ProgressCallback() {
                        @Override
                        public void progress(float progress) {
                            publishProgress(progress);
                        }
                    });
                    return null;
                };
                // Progress runs from 0 to 1 and drives the width of the filled part of the tip bar
                // in drawTip.
                protected void onProgressUpdate (Float... values) {
                    progress = values[0];
                    invalidate();
                }
                // Starts the waiting task, if any, after this one ends.
                protected void onPostExecute(Object result) {
                    actionFinished();
                    invalidate();
                };
            }
        );

        // A View subclass skips onDraw by default when it has no background; this turns drawing
        // on.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        verticalOffset = BIN_HEIGHT * density * 1.5f;
        // The condensed font is shared by the picker, tile and board label paints.
        font = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        trash = getResources().getDrawable(R.drawable.ic_action_discard);
        // 22 dp letters, which is 66 px at density 3; the tiny paint uses half of it for point
        // counts.
        float letterSize = 22f * density;

        emptyBackground.setColor(0xFFEEEEEE);
        defaultTileBackgroundPaint.setColor(0xFFFFEEAA);

        tileTextPaint.setTextAlign(Paint.Align.CENTER);
        tileTextPaint.setTextSize(letterSize);
        tileTextPaint.setTypeface(font);

        pickerBackgroundPaint.setColor(0xFF70C470);
        binBackgroundPaint.setColor(0xFF70C470);
        emptyBinBackgroundPaint.setColor(0xFF9BCC9B);
        playPaint.setColor(0xFFEEEEEE);
        webPaint.setColor(0xFFEEEEEE);

        pickerTextPaint.setColor(0xFF000000);
        pickerTextPaint.setTextAlign(Paint.Align.CENTER);
        pickerTextPaint.setTextSize(letterSize);
        pickerTextPaint.setTypeface(font);

        tinyPickerTextPaint.setColor(0xFF000000);
        tinyPickerTextPaint.setTextAlign(Paint.Align.LEFT);
        tinyPickerTextPaint.setTextSize(letterSize / 2);
        tinyPickerTextPaint.setTypeface(font);

        boardTipPaint.setStrokeWidth(2f * density);
        boardTipPaint.setStyle(Paint.Style.STROKE);
        boardTipPaint.setColor(0xFF2A2AFF);

        boardTextPaint.setTextAlign(Paint.Align.CENTER);
        boardTextPaint.setColor(0xFFFFFFFF);
        boardTextPaint.setTypeface(font);
        boardTextPaint.getFontMetrics();

        pointerPaint.setStrokeWidth(1f * density);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(0xFFFF0000);
    }

    float progress;

    @Override
    protected void onDraw(Canvas canvas) {

        // Layout is derived from the current size on every frame, so it follows size changes
        // without a separate measure pass.
        rows = board.getRows();
        cols = board.getCols();
        height = getHeight();
        width = getWidth();

        barHeight = BIN_HEIGHT * density;
        boardHeight = width;
        tipHeight = barHeight;
        binHeight = barHeight;

        // Cells are square and fill the width: 1080 px over 15 columns gives 72 px cells.
        cellSize = 1.0f * width / cols;

        tipBarBottom = height - binHeight;
        boardBottom = tipBarBottom - tipHeight;
        // With a 1080 x 1920 view at density 3, each bar is 144 px, boardTop and pickerBottom are
        // 1920 - 144 - 144 - 1080 = 552, boardBottom is 1632 and tipBarBottom is 1776.
        pickerBottom = boardTop = height - binHeight - tipHeight - boardHeight;
        float paddingSize = 16f * density;

        boardTextPaint.setTextSize(cellSize * 0.5f);

        pickerHeight = height - boardHeight - tipHeight - binHeight;

        // The board cells, their labels and the empty rack slots are drawn once into a cached
        // bitmap, which is rebuilt only when the width changes.
        if(background == null || background.getWidth() != getWidth()) {
            background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(background);
            for (int i = 0; i < rows; i++) {
                float t = getRowY(i) - cellSize / 2;
                float b = getRowY(i) + cellSize / 2;
                for (int j = 0; j < cols; j++) {
                    float l = getColX(j) - cellSize / 2;
                    float r = getColX(j) + cellSize / 2;
                    Paint paint = board.getPaintForCell(i, j);
                    backgroundCanvas.drawRect(l, t, r, b, paint);
                    String text = board.getTextForCell(i, j);
                    if(text != null) {
                        Paint.FontMetrics m = boardTextPaint.getFontMetrics();
                        // Ascent is negative, so subtracting ascent plus descent from the top and
                        // bottom sum and halving places the glyphs' vertical centre on the cell
                        // centre.
                        backgroundCanvas.drawText(text, (l + r) / 2, (t + b - m.ascent - m.descent) / 2, boardTextPaint);
                    }
                }
            }

            float t = height - BIN_HEIGHT * density;
            float b = height;
            backgroundCanvas.drawRect(0, t, width, b, binBackgroundPaint);

            for (int j = 0; j < bin.length; j++) {
                // Each rack slot is a 48 dp square centred in one seventh of the width: at 1080
                // px, slot 3 is centred at 3.5 * 1080 / 7 = 540.
                float l = width * (j + 0.5f) / bin.length - 24f * density;
                float r = width * (j + 0.5f) / bin.length + 24f * density;
                backgroundCanvas.drawRect(l, t, r, b, emptyBinBackgroundPaint);
            }
        }

        canvas.drawBitmap(background, 0, 0, null);

        // Tiles
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                Tile tile = board.getTile(i, j);
                if (tile != null) {
                    tile.draw(canvas);
                }
            }
        }

        float size = BIN_HEIGHT * density;
        float trashTarget;

        // The discard hint shows only while tiles are held and no finger is browsing the picker.
        if (pickerPointerId == null) {
            trashTarget = heldTiles.isEmpty() ? 0 : 1;
        } else {
            trashTarget = 0;
        }

        // Moves a tenth of the remaining distance per frame: from 0 toward 1 it reads 0.1, 0.19,
        // 0.271 and so on.
        pickerTrash += (trashTarget - pickerTrash) * 0.1f;

        pickerTextPaint.setAlpha((int) ((1 - pickerTrash) * 255));
        trash.setAlpha((int)(pickerTrash * 255));

        if(Math.abs(1f - pickerTrash / trashTarget) > 0.001) {
            invalidate();
        }

        canvas.drawRect(0, 0, width, pickerHeight, pickerBackgroundPaint);

        if(pickerPointerId != null) {
            // A tile-coloured square rides one to two bar heights above the picker's bottom edge
            // under the browsing finger.
            canvas.drawRect(pickerPointerX - size/2, pickerHeight - 2*size, pickerPointerX + size/2, pickerHeight - size, defaultTileBackgroundPaint);
        }

        String letters = board.getLetters().toUpperCase();

        float totalWidth = pickerTextPaint.measureText(letters);
        // Spreads the leftover width evenly over the letters: with a 1080 px view, 48 px padding,
        // 26 letters and 700 px of text, each letter gets (1080 - 48 - 700) / 26 ≈ 12.8 px extra.
        float kerning = (width - paddingSize - totalWidth) / letters.length();
        // The width and offset arrays hold 100 entries, so the alphabet must not be longer than
        // that.
        pickerTextPaint.getTextWidths(letters, 0, letters.length(), pickerTextWidths);
        for (int i = 0; i < letters.length(); i++) {
            pickerTextWidths[i] +=kerning;
        }

        int dw = trash.getIntrinsicWidth() / 2;
        int dh = trash.getIntrinsicHeight() / 2;
        trash.setBounds(width / 2 - dw, (int)(pickerHeight / 2 - dh), width / 2 + dw, (int)(pickerHeight / 2 + dh));
        trash.draw(canvas);

        // Ascent is negative, so subtracting half of it moves the baseline down and roughly
        // centres the letters on the line one half bar above the picker's bottom edge.
        float y = pickerTextPaint.getFontMetrics().ascent;
        float x = paddingSize / 2;
        int localPickerLetterIndex = -1;
        float maxHeight = 1;
        for (int i = 0; i < letters.length(); i++) {
            float margin = 0;

            // The letter whose column contains the finger rises by one bar height. A finger left
            // of the first column selects the first letter, and one right of the last column's
            // start selects the last letter.
            if (pickerPointerId != null) {
                if (i == 0 && pickerPointerX <= pickerTextWidths[i] + x) {
                    margin = size;
                } else if (i + 1 == letters.length() && pickerPointerX > x) {
                    margin = size;
                } else if (pickerPointerX > x && pickerPointerX <= pickerTextWidths[i] + x) {
                    margin = size;
                } else {
                    margin = 0;
                }
            }

            // Offsets ease toward their margins, and the letter with the largest offset above 1 px
            // becomes the selected letter, or none if no offset exceeds 1.
            pickerTextOffsets[i] += (margin - pickerTextOffsets[i]) * 0.3f;
            if (pickerTextOffsets[i] > maxHeight) {
                maxHeight = pickerTextOffsets[i];
                localPickerLetterIndex = i;
            }
            if (Math.abs(pickerTextOffsets[i] - margin) > 0.5f) {
                postInvalidate();
            }
            // Advancing half a width before and after drawing centres each letter in its widened
            // column.
            x += pickerTextWidths[i] / 2;
            canvas.drawText(letters, i, i + 1, x, pickerHeight - size / 2 - y / 2 - pickerTextOffsets[i], pickerTextPaint);
            x += pickerTextWidths[i] / 2;
        }

        // movePickerPointer reads this value, so the letter a tile gets is the one chosen in the
        // most recent frame.
        pickerLetterIndex = localPickerLetterIndex;
        drawTip(canvas);

        for (int i = 0; i < bin.length; i++) {
            if (bin[i] != null) {
                bin[i].draw(canvas);
            }
        }

        // Held tiles are drawn last so they sit above board and rack tiles, with red lines
        // crossing at the offset point the tile aims for.
        for (Tile t : heldTiles.values()) {
            canvas.drawLine(0, t.touchY - verticalOffset, width, t.touchY - verticalOffset, pointerPaint);
            canvas.drawLine(t.touchX, 0, t.touchX, height, pointerPaint);
            t.draw(canvas);
        }
    }


    /**
     * Only the vertical band is checked; x is not used.
     */
    private boolean isOverBoard(float x, float y) {
        return y > boardTop && y < boardBottom;
    }

    /**
     * Truncates toward zero: x = 150 with 72 px cells gives column 2.
     */
    private int getBoardCol(float x) {
        return (int) (x / cellSize);
    }

    private float getColX(int col) {
        return (col + 0.5f) * cellSize;
    }

    /**
     * Row 0 starts at boardTop: y = 700 with boardTop 552 and 72 px cells gives (148 / 72) = row
     * 2.
     */
    private int getBoardRow(float y) {
        return (int) ((y - boardTop)/ cellSize);
    }

    private float getRowY(int row) {
        return boardTop + (row + 0.5f) * cellSize;
    }

    Bitmap background;
    private int pickerLetterIndex;

    private float getTipHeight() {
        return BIN_HEIGHT * density;
    }

    /**
     * Suggestions from the last search, or null before any search has finished; matchIndex is the
     * centred one and matchOffset its horizontal drag offset in pixels.
     */
    Match[] matches = null;
    int matchIndex = 0;
    float matchOffset = 0;
    /**
     * Draws the tip bar in one of four states (a task running, an empty rack or no result yet, no
     * moves, a list of suggestions), eases the board frame and places the two round buttons.
     */
    private void drawTip(Canvas canvas) {
        float width = getWidth();
        float top = getHeight() - binHeight - getTipHeight();
        float bottom = getHeight() - binHeight;

        float baseline = pickerTextPaint.getFontMetrics().ascent;
        float tBaseline = tinyPickerTextPaint.getFontMetrics().ascent;
        float tipTargetAlpha;
        float tipTargetBottom;
        float tipTargetTop;
        float tipTargetLeft;
        float tipTargetRight;

        // While a task runs, the bar doubles as a progress bar with the task name on top; the
        // board frame and buttons are sent to hidden targets.
        if(action != null) {
            canvas.drawRect(0, top, width * progress, bottom, binBackgroundPaint);
            canvas.drawRect(width * progress, top, width, bottom, emptyBinBackgroundPaint);
            canvas.drawText(action.getName(), width / 2, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
            tipTargetAlpha = 0;
            tipTargetBottom = getHeight();
            tipTargetTop = 0;
            tipTargetLeft = 0;
            tipTargetRight = getWidth();
            playPosition.move(boardBottom);
            playRadius.move(-10);
            webPosition.move(boardBottom);
            webRadius.move(-10);
        } else {
            canvas.drawRect(0, top, width, bottom, binBackgroundPaint);
            boolean empty = true;
            for (int i = 0; i < bin.length; i++) {
                if (bin[i] != null) {
                    empty = false;
                }
            }
            // Before the first search result, or with an empty rack, the bar shows a prompt
            // instead of suggestions.
            if (matches == null || empty) {
                canvas.drawText(getContext().getString(R.string.draw_letters_message), width / 2, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
                tipTargetAlpha = 0;
                tipTargetBottom = getHeight();
                tipTargetTop = 0;
                tipTargetLeft = 0;
                tipTargetRight = getWidth();
                playPosition.move(boardBottom);
                playRadius.move(-10);
                webPosition.move(boardBottom);
                webRadius.move(-10);
            } else if (matches.length == 0) {
                canvas.drawText(getContext().getString(R.string.no_moves_message), width / 2, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
                tipTargetAlpha = 0;
                tipTargetBottom = getHeight();
                tipTargetTop = 0;
                tipTargetLeft = 0;
                tipTargetRight = getWidth();
                playPosition.move(boardBottom);
                playRadius.move(-10);
                webPosition.move(boardBottom);
                webRadius.move(-10);
            } else {
                // The centred word is drawn at the bar's middle plus the drag offset; l and r
                // start one 16 dp gap outside its edges and bound the neighbours.
                Match m = matches[matchIndex];
                float sumWidth = width / 2;
                float centralWidth = pickerTextPaint.measureText(m.word);
                sumWidth -= centralWidth / 2;
                sumWidth += matchOffset - 16 * density;
                float l = sumWidth;
                sumWidth += 16 * density;
                sumWidth += centralWidth;
                sumWidth += 16 * density;
                float r = sumWidth;
                canvas.drawText(m.word, width / 2 + matchOffset, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
                // The point count is drawn in the small font at the word's right edge, shifted by
                // the small font's ascent.
                canvas.drawText("" + m.points, width / 2 + matchOffset + centralWidth / 2, (top + bottom) / 2 - baseline / 2 - tBaseline, tinyPickerTextPaint);
                // Earlier words are laid out leftward, each ending at l with its points there,
                // until l passes the left edge.
                for(int i = matchIndex - 1; i >= 0 && l > 0; i--) {
                    float lw = pickerTextPaint.measureText(matches[i].word);
                    canvas.drawText(matches[i].word, l - lw / 2, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
                    canvas.drawText("" + matches[i].points, l, (top + bottom) / 2 - baseline / 2 - tBaseline, tinyPickerTextPaint );
                    l -= lw;
                    l -= 16 * density;
                }
                // Later words are laid out rightward from r, each with its points at its right
                // edge, until r passes the right edge.
                for(int i = matchIndex + 1; i < matches.length && r < width; i++) {
                    float rw = pickerTextPaint.measureText(matches[i].word);
                    canvas.drawText(matches[i].word, rw / 2 + r, (top + bottom) / 2 - baseline / 2, pickerTextPaint);
                    canvas.drawText("" + matches[i].points, r + rw, (top + bottom) / 2 - baseline / 2 - tBaseline, tinyPickerTextPaint);
                    r += rw;
                    r += 16 * density;
                }

                // With no finger on the bar the offset decays by a fifth per frame toward 0,
                // recentring the current word, and the buttons sink below sight.
                if (tipPointerId == null) {
                    float previous = matchOffset;
                    matchOffset *= 0.8f;
                    float current = matchOffset;
                    if(Math.abs(previous - current) > 0.1f) {
                        invalidate();
                    }
                    playPosition.move(boardBottom);
                    playRadius.move(-10);
                    webPosition.move(boardBottom);
                    webRadius.move(-10);
                } else {
                    // With a finger on the bar the play button rises 50 dp above the board's
                    // bottom and the web button 135 dp; a button grows from 35 dp to 50 dp while
                    // the finger is within its current radius.
                    playPosition.move(boardBottom - density * 50f);
                    int hovered = 0;
                    if (Math.hypot(tipPointerX - width / 2, tipPointerY - playPosition.value) < playRadius.value) {
                        playRadius.move(50f * density);
                        hovered = 1;
                    } else {
                        playRadius.move(35 * density);
                    }

                    webPosition.move(boardBottom - density * 135f);
                    if (Math.hypot(tipPointerX - width / 2, tipPointerY - webPosition.value) < webRadius.value) {
                        webRadius.move(50f * density);
                        hovered = 2;
                    } else {
                        webRadius.move(35 * density);
                    }
                    // The tick plays only when the hovered button changes, not on each frame.
                    if(hovered != buttonHovered) {
                        buttonHovered = hovered;
                        soundPool.play(tick, .2f, .2f, 1, 0, 1f);
                    }
                }

                // Dragging past half the current word plus one gap steps to the neighbour. The
                // offset is shifted by half the old word, the gap and half the new word, so the
                // text does not jump.
                if(matchOffset < -centralWidth / 2 - density * 16 &&
                        matchIndex < matches.length - 1) {
                    matchIndex++;
                    // With a 100 px current word, a 48 px gap and an 80 px next word, an offset of
                    // -110 passes -98, so the index advances and the offset becomes -110 + 98 + 40
                    // = 28.
                    matchOffset += centralWidth / 2 + density * 16;
                    matchOffset += pickerTextPaint.measureText(matches[matchIndex].word) / 2;
                } else if(matchOffset > centralWidth / 2 + density * 16 &&
                        matchIndex > 0) {
                    matchIndex--;
                    matchOffset -= centralWidth / 2 + density * 16;
                    matchOffset -= pickerTextPaint.measureText(matches[matchIndex].word) / 2;
                }


                // The frame spans the cells the suggestion covers: a horizontal three-letter word
                // at row 7, column 3 runs from the left of column 3 to the right of column 5
                // across row 7.
                tipTargetAlpha = 1;
                tipTargetBottom = getRowY(m.row + (m.horizontal ? 0 : m.word.length() - 1)) + cellSize / 2;
                tipTargetTop = getRowY(m.row) - cellSize / 2;
                tipTargetLeft = getColX(m.col) - cellSize / 2;
                tipTargetRight = getColX(m.col + (m.horizontal ? m.word.length() - 1 : 0)) + cellSize / 2;
            }
        }

        // The frame's opacity and four edges all move 30% of the way to their targets each frame,
        // and drawing repeats until each is within 0.01.
        float tipAlphaSpeed = 0.3f;
        tipAlpha += (tipTargetAlpha - tipAlpha) * tipAlphaSpeed;
        tipLeft += (tipTargetLeft - tipLeft) * tipAlphaSpeed;
        tipRight += (tipTargetRight - tipRight) * tipAlphaSpeed;
        tipTop += (tipTargetTop - tipTop) * tipAlphaSpeed;
        tipBottom += (tipTargetBottom - tipBottom) * tipAlphaSpeed;

        if(Math.abs(tipAlpha - tipTargetAlpha) > 0.01){
            invalidate();
        }
        if(Math.abs(tipLeft - tipTargetLeft) > 0.01){
            invalidate();
        }
        if(Math.abs(tipRight - tipTargetRight) > 0.01){
            invalidate();
        }
        if(Math.abs(tipTop - tipTargetTop) > 0.01){
            invalidate();
        }
        if(Math.abs(tipBottom - tipTargetBottom) > 0.01){
            invalidate();
        }

        boardTipPaint.setAlpha((int) (tipAlpha * 255));
        canvas.drawRect(tipLeft, tipTop, tipRight, tipBottom, boardTipPaint);

        // The icon scales with the circle up to its natural size: a radius of 17.5 dp gives scale
        // 0.5, while 35 dp and above give 1.
        if(playRadius.value > 0) {
            float cx = width / 2;
            float w = playDrawable.getIntrinsicWidth() / 2;
            float h = playDrawable.getIntrinsicHeight() / 2;
            float cy = playPosition.value;
            float scale = Math.min(1, playRadius.value / 35 / density);
            canvas.drawCircle(cx, cy, playRadius.value, playPaint);
            playDrawable.setBounds((int)(cx - w * scale), (int)(cy - h * scale), (int)(cx + w * scale), (int)(cy + h * scale));
            playDrawable.draw(canvas);
        }

        if(webRadius.value > 0) {
            float cx = width / 2;
            float w = webDrawable.getIntrinsicWidth() / 2;
            float h = webDrawable.getIntrinsicHeight() / 2;
            float cy = webPosition.value;
            float scale = Math.min(1, webRadius.value / 35 / density);
            canvas.drawCircle(width / 2, webPosition.value, webRadius.value, webPaint);
            webDrawable.setBounds((int)(cx - w * scale), (int)(cy - h * scale), (int)(cx + w * scale), (int)(cy + h * scale));
            webDrawable.draw(canvas);
        }
    }

    /**
     * Per-letter column widths and lift offsets for the picker, indexed like the alphabet string.
     */
    private final float[] pickerTextWidths = new float[100];
    private final float[] pickerTextOffsets = new float[100];

    /**
     * Horizontal finger movement drags the suggestion list directly; drawTip then steps matchIndex
     * when the offset passes a word boundary.
     */
    void moveTipPointer(float x, float y) {
        matchOffset += x - tipPointerX;
        tipPointerX = x;
        tipPointerY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Each new finger is assigned to a role by the band it lands in: picker, board, tip bar or
        // rack.
        switch (motionEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            int index = motionEvent.getActionIndex();
            int pointerId = motionEvent.getPointerId(index);
            float x = motionEvent.getX(index);
            float y = motionEvent.getY(index);

            // A second finger in the picker is ignored while one is already browsing, but the
            // touch is still claimed.
            if(y < pickerHeight) {
                if(pickerPointerId == null) {
                    soundPool.play(search[(int) Math.floor(Math.random() * search.length)], 1f, 1f, 1, 0, 1f);
                    pickerPointerId = pointerId;
                    pickerPointerX = x;
                    pickerPointerY = y;
                    movePickerPointer(x, y);
                    postInvalidate();
                }
                return true;
            } else if (y < boardBottom) {
                int row = getBoardRow(y);
                int col = getBoardCol(x);
                Tile t = board.getTile(row, col);
                if(t != null) {
                    board.putTile(row, col, null);
                    t.touchId = pointerId;
                    t.touchX = x;
                    t.touchY = y;
                    heldTiles.put(pointerId, t);
                    postInvalidate();
                    return true;
                }
            } else if (y < tipBarBottom) {
                tipPointerId = pointerId;
                tipPointerX = x;
                tipPointerY = y;
                return true;
            } else {
                // The rack slot comes from the x position: x = 500 on a 1080 px view gives floor(7
                // * 500 / 1080) = 3.
                int binIndex = (int) Math.floor(bin.length * x / getWidth());
                if(bin[binIndex] != null) {
                    Tile t = bin[binIndex];
                    bin[binIndex] = null;
                    t.touchId = pointerId;
                    t.touchX = x;
                    t.touchY = y;
                    heldTiles.put(pointerId, t);
                    postInvalidate();
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            int upIndex = motionEvent.getActionIndex();
            int upPointerId = motionEvent.getPointerId(upIndex);
            float upX = motionEvent.getX(upIndex);
            float upY = motionEvent.getY(upIndex);

            // pickerPointerId is an Integer, so == compares int values, since upPointerId is an int.
            if(pickerPointerId != null && pickerPointerId == upPointerId) {
                releasePickerPointer(upX, upY);
            } else if(heldTiles.containsKey(upPointerId)) {
                // finish removes the tile from heldTiles and settles it where its last drawn frame
                // aimed.
                heldTiles.get(upPointerId).finish();
            } else if(tipPointerId != null && tipPointerId == upPointerId) {
                buttonHovered = 0;
                // Release decides the action: if the finger is inside the play button the
                // suggestion is placed, and if it is inside the web button a dictionary page for
                // the word is opened.
                if(matches != null && matchIndex < matches.length) {
                    String word = matches[matchIndex].word;
                    if (Math.hypot(tipPointerX - width / 2, tipPointerY - playPosition.value) < playRadius.value) {
                        int row = matches[matchIndex].row;
                        int col = matches[matchIndex].col;
                        // Walks the word's cells from its start; cells that already hold a tile
                        // are skipped so the word uses the board's existing letters there.
                        for(int w = 0; w < word.length(); w++) {
                            if(board.getTile(row, col) == null) {
                                char letter = word.charAt(w);
                                boolean foundLetter = false;
                                int foundBlankIndex = -1;
                                for(int k = 0; k < bin.length; k++) {
                                    if(bin[k] != null) {
                                        // A blank ('?') is remembered rather than used, so a tile
                                        // with the exact letter is preferred; if several blanks
                                        // exist, the last one seen before a match is remembered.
                                        if(bin[k].getLetter() == '?') {
                                            foundBlankIndex = k;
                                        } else if (bin[k].getLetter() == letter) {
                                            bin[k].binIndex = -1;
                                            bin[k].row = row;
                                            bin[k].col = col;
                                            board.putTile(row, col, bin[k]);
                                            bin[k] = null;
                                            foundLetter = true;
                                            break;
                                        }
                                    }
                                }
                                // Without an exact letter the blank fills the cell, and its
                                // letterIndex is switched to the needed letter, so getLetter
                                // reports that letter from then on.
                                if(!foundLetter && foundBlankIndex >= 0) {
                                    bin[foundBlankIndex].binIndex = -1;
                                    bin[foundBlankIndex].row = row;
                                    bin[foundBlankIndex].col = col;
                                    bin[foundBlankIndex].letterIndex = board.getLetters().indexOf(letter);
                                    board.putTile(row, col, bin[foundBlankIndex]);
                                    bin[foundBlankIndex] = null;
                                }
                            }
                            if(matches[matchIndex].horizontal) {
                                col += 1;
                            } else {
                                row += 1;
                            }
                        }
                        // The rack has changed, so suggestions are searched again.
                        getTips();
                    }
                    // The dictionary site is chosen by the device language, with the word appended
                    // to the address.
                    if (Math.hypot(tipPointerX - width / 2, tipPointerY - webPosition.value) < webRadius.value) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if(Locale.getDefault().getLanguage().equals("pl")) {
                            intent.setData(Uri.parse("http://sjp.pl/" + word));
                        } else {
                            intent.setData(Uri.parse("http://www.collinsdictionary.com/dictionary/english/" + word));
                        }
                        getContext().startActivity(intent);
                    }
                }
                tipPointerId = null;
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            int count = motionEvent.getPointerCount();
            // A move event carries every active pointer, so each one is routed to its own role.
            for(int moveIndex = 0; moveIndex < count; moveIndex++) {
                int movePointerId = motionEvent.getPointerId(moveIndex);
                float moveX = motionEvent.getX(moveIndex);
                float moveY = motionEvent.getY(moveIndex);
                if(pickerPointerId != null && pickerPointerId == movePointerId) {
                    movePickerPointer(moveX, moveY);
                } else if(heldTiles.containsKey(movePointerId)) {
                    heldTiles.get(movePointerId).moveTo(moveX, moveY);
                } else if(tipPointerId != null && tipPointerId == movePointerId) {
                    moveTipPointer(moveX, moveY);
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture drops each held tile at its target and lets go of the picker
            // and the tip bar without playing.
            for(Tile t : heldTiles.values().toArray(new Tile[0])) {
                t.finish();
            }
            pickerPointerId = null;
            tipPointerId = null;
            buttonHovered = 0;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Lifting the finger inside the picker releases it without making a tile.
     */
    private void releasePickerPointer(float x, float y) {
        pickerPointerId = null;
        invalidate();
    }

    private void movePickerPointer(float x, float y) {
        pickerPointerX = x;
        pickerPointerY = y;
        // Dragging below the picker turns the browsing finger into a held tile with the selected
        // letter under the same pointer id, so later moves for that id go to the tile; with no
        // letter selected, the finger is simply released.
        if(pickerPointerY > pickerBottom) {
            if(pickerLetterIndex >= 0) {
                heldTiles.put(pickerPointerId, new Tile(pickerPointerId, pickerPointerX, pickerPointerY, pickerLetterIndex, defaultTileBackgroundPaint, tileTextPaint));
            }
            pickerPointerId = null;
        }
        invalidate();
    }

    /**
     * Collects the rack letters in slot order, blanks included, and queues a background search for
     * them.
     */
    private void getTips() {
        String availableLetters = "";
        for(int i = 0; i < bin.length; i++) {
            if(bin[i] != null) {
                availableLetters = availableLetters + bin[i].getLetter();
            }
        }
        final String finalAvailableLetters = availableLetters;
        // The task name, shown in the tip bar while it runs, includes the letters being checked.
        schedule(new NamedAsyncTask<Object, Float, Object>(getContext().getString(R.string.checking_letters_message) + " \"" + availableLetters +"\"") {
            @Override
            protected Object doInBackground(Object... objects) {
                return board.find(finalAvailableLetters, new ProgressCallback() {
                    @Override
                    public void progress(float progress) {
                        publishProgress(progress);
                    }
                });
            };
            protected void onProgressUpdate (Float... values) {
                progress = values[0];
                invalidate();
            }
            protected void onPostExecute(Object result) {
                // A new result resets the list to its first suggestion with no drag offset.
                matches = (Match[]) result;
                matchOffset = 0;
                matchIndex = 0;
                actionFinished();
                invalidate();
            };
        });
    }

    /**
     * If a task is running the new one waits; a later call replaces a waiting task, so after three
     * drops during a search only the last of the three follow-up searches runs.
     */
    private void schedule(NamedAsyncTask<Object, Float, Object> task) {
        if(action == null) {
            action = task;
            action.execute();
        } else {
            nextAction = task;
        }
    }

    /**
     * Called from a task's onPostExecute on the UI thread; it promotes the waiting task, or leaves
     * action null so that the next schedule call starts at once.
     */
    void actionFinished() {
        action = nextAction;
        nextAction = null;
        if(action != null) {
            action.execute();
        }
    }

    /**
     * A letter tile that is held, on the board or in the rack. Its position is one of three kinds:
     * row and col set, binIndex set, or neither while floating.
     */
    public class Tile {
        /**
         * Starts at the rack size; draw eases it to the cell size on the board.
         */
        private float size = BIN_HEIGHT * density;
        private final Paint backgroundPaint;
        private int row = -1;
        private int col = -1;
        private int binIndex = -1;
        float touchX;
        float touchY;
        private float drawX;
        private float drawY;
        private int touchId;
        private int letterIndex;
        private final Paint textPaint;
        private float rotation = 0;

        public Tile(int touchId, float touchX, float touchY, int letterIndex, Paint backgroundPaint, Paint textPaint) {
            this.touchId = touchId;
            this.touchX = touchX;
            this.touchY = touchY;
            this.drawX = touchX;
            // Starts drawn at the offset point above the finger, matching verticalOffset.
            this.drawY = touchY - size * 1.5f;
            this.letterIndex = letterIndex;
            // Paints are copied so each tile's text size and shadow can change without touching
            // the shared paints.
            this.backgroundPaint = new Paint(backgroundPaint);
            this.backgroundPaint.setShadowLayer(density * 10, 10, 10, 0xFF000000);
            this.textPaint = new Paint(textPaint);
        }

        public void moveTo(float x, float y) {
            touchX = x;
            touchY = y;
            postInvalidate();
        }

        /**
         * Settles a released tile using the target set by its last draw. A blank on a board cell
         * is not placed there; since binIndex is -1 over the board, it is discarded with the
         * remove sound.
         */
        public void finish() {
            heldTiles.remove(touchId);
            touchId = -1;
            if (col != -1 && row != -1 && getLetter() != '?') {
                board.putTile(row, col, this);
            } else if (binIndex != -1) {
                bin[binIndex] = this;
            } else {
                soundPool.play(remove, .5f, .5f, 1, 0, 1.0f);
            }
            // Each release runs a new search, since the rack or board may have changed.
            getTips();
            postInvalidate();
        }

        /**
         * One shared instance per tile so removeCallbacks can cancel a pending play.
         */
        Runnable moveSound = new Runnable() {
            @Override
            public void run() {
                soundPool.play(board_move[(int) Math.floor(Math.random() * board_move.length)], 0.4f, 0.4f, 1, 0, 1f);
            }
        };

        public void draw(Canvas canvas) {
            String letters = board.getLetters().toUpperCase();
            Paint.FontMetrics m = textPaint.getFontMetrics();
            float textHeight = m.ascent + m.descent;
            float targetDrawX ;
            float targetDrawY ;
            float targetSize;
            float targetRotation;

            // While held, the tile's target slot is chosen here from its offset position. The
            // drawing pass therefore also decides where finish() will drop it. A cell or slot
            // that another tile holds is no target, so the tile floats there.
            if (touchId >= 0) {
                // The target is a cell only if the offset point is over the board and that cell is
                // empty.
                if (isOverBoard(touchX, touchY - verticalOffset) && board.getTile(getBoardRow(touchY - verticalOffset), getBoardCol(touchX)) == null) {
                    int newCol = getBoardCol(touchX);
                    int newRow = getBoardRow(touchY - verticalOffset);
                    // Entering the board from outside plays a put sound at once. Moves between
                    // cells cancel the pending move sound and post a new one 100 ms later, so a
                    // quick sweep across cells plays once.
                    if(newCol != col || newRow != row) {
                        if (col == -1) {
                            soundPool.play(board_put[(int) Math.floor(Math.random() * board_put.length)], 0.4f, 0.4f, 1, 0, 1f);
                        } else {
                            removeCallbacks(moveSound);
                            postDelayed(moveSound, 100);
                        }
                    }
                    col = newCol;
                    row = newRow;
                    binIndex = -1;
                    targetDrawX = getColX(col);
                    targetDrawY = getRowY(row);
                    targetSize = cellSize;
                    targetRotation = 0;
                } else {
                    // Below the board, an empty rack slot under the finger becomes the target,
                    // with a put sound on entry and a move sound between slots.
                    if (touchY - verticalOffset > boardBottom && bin[(int) Math.floor(bin.length * touchX / getWidth())] == null) {
                        int newBinIndex = (int) Math.floor(bin.length * touchX / getWidth());
                        if(binIndex != newBinIndex) {
                            if(binIndex == -1) {
                                soundPool.play(bin_put[(int) Math.floor(Math.random() * bin_put.length)], 0.2f, 0.2f, 1, 0, 1f);
                            } else {
                                soundPool.play(bin_move[(int) Math.floor(Math.random() * bin_move.length)], 0.2f, 0.2f, 1, 0, 1f);
                            }
                        }
                        binIndex = newBinIndex;
                        col = -1;
                        row = -1;
                        targetDrawX = (binIndex + 0.5f) * getWidth() / bin.length;
                        targetDrawY = getHeight() - 24f * density;
                        targetSize = BIN_HEIGHT * density;
                        targetRotation = 0;
                    } else {
                        // Anywhere else the tile floats at the offset point; near the top of the
                        // picker it tilts 45 degrees.
                        col = -1;
                        row = -1;
                        binIndex = -1;
                        targetDrawX = touchX;
                        targetDrawY = touchY - verticalOffset;
                        targetSize = BIN_HEIGHT * density;
                        if(touchY - verticalOffset < BIN_HEIGHT * density * 2) {
                            targetRotation = 45;
                        } else {
                            targetRotation = 0;
                        }
                    }
                }
            } else {
                // A tile not held eases back to its cell, its slot or where it was last drawn.
                if (col != -1 && row != -1) {
                    targetDrawX = getColX(col);
                    targetDrawY = getRowY(row);
                    targetSize = cellSize;
                    targetRotation = 0;
                } else if (binIndex != -1) {
                    targetDrawX = (binIndex + 0.5f) * getWidth() / bin.length;
                    targetDrawY = getHeight() - 24f * density;
                    targetSize = BIN_HEIGHT * density;
                    targetRotation = 0;
                } else {
                    targetDrawX = drawX;
                    targetDrawY = drawY;
                    targetSize = BIN_HEIGHT * density;
                    targetRotation = 0;
                }
            }
            // Position and rotation ease faster than size, so a tile lands before it finishes
            // resizing.
            drawX += (targetDrawX - drawX) * 0.3f;
            drawY += (targetDrawY - drawY) * 0.3f;
            size += (targetSize - size) * 0.1f;
            rotation += (targetRotation - rotation) * 0.2f;
            textPaint.setTextSize(size * 0.7f);
            if(Math.abs(drawX - targetDrawX) > 0.5f) postInvalidate();
            if(Math.abs(drawY - targetDrawY) > 0.5f) postInvalidate();
            if(Math.abs(size - targetSize) > 0.5f) postInvalidate();
            if(Math.abs(rotation - targetRotation) > 0.5f) postInvalidate();
            canvas.save();
            canvas.translate(drawX, drawY);
            canvas.rotate(rotation);
            canvas.drawRect(-size/2, -size/2, size/2, size/2, backgroundPaint);
            // The letter is taken from the upper-cased alphabet at letterIndex and drawn centred
            // in the rotated square.
            canvas.drawText(letters, letterIndex, letterIndex + 1, 0, -textHeight / 2, textPaint);
            canvas.restore();
        }

        // Returns the letter of this tile
        public char getLetter() {
            // For a blank played through the play button this is the substituted letter, because
            // letterIndex was changed.
            return board.getLetters().charAt(letterIndex);
        }
    }

    /**
     * A value that eases toward a target by a fixed fraction per call; the owner calls move once
     * per frame.
     */
    class Floater {
        float value;
        float speed;

        public Floater(float value, float speed) {
            this.value = value;
            this.speed = speed;
        }

        /**
         * With speed 0.2, from -10 toward 100 the value goes to 12, then 29.6, and so on; redraws
         * are asked for until it is within 0.1% of the target.
         */
        public float move(float target) {
            value += (target - value) * speed;
            if(Math.abs(1f - value / target) > 0.001) {
                invalidate();
            }
            return value;
        }
    }
}
