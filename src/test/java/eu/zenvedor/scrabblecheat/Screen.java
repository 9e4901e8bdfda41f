package eu.zenvedor.scrabblecheat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: starts the app as Android does and works its screen as a finger would, drawing the
 * view between events as the device does.
 */
class Screen {
	final ActivityController<WordFinderActivity> controller;
	WordFinderView view;

	Screen() {
		controller = Robolectric.buildActivity(WordFinderActivity.class).setup();
		view = controller.get().findViewById(R.id.word_finder);
		settle();
	}

	/** Runs the main looper until the background task has ended, drawing the view as it goes. */
	void settle() {
		// A deadline, so a task that never ends fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		do {
			// Runs what has been posted to the main thread, including the end of the background
			// task that clears view.action.
			shadowOf(Looper.getMainLooper()).idle();
			draw();
			if (System.currentTimeMillis() > end) throw new AssertionError("task did not end");
		} while (view.action != null);
		// Further frames after the task has ended, so whatever the view advances on each draw,
		// such as the outline moving to a move's first cell, can reach its end.
		for (int i = 0; i < 60; i++) draw();
	}

	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Presses at the first point, moves to the second in steps and releases there. */
	void drag(float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			// The tenth step lands exactly on the second point, where the release happens.
			touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		// Frames while the finger still holds, before it lets go.
		for (int i = 0; i < 30; i++) draw();
		touch(down, MotionEvent.ACTION_UP, x1, y1);
		settle();
	}

	void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		touch(down, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	private void touch(long down, int action, float x, float y) {
		// Every event of one gesture shares the down time, so the view reads them as a single
		// touch.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		draw();
	}

	/** Where a finger holding a tile drops it on the cell. */
	float cellX(int col) {
		// Cells are square at view width over columns. On a 1080 px view with 15 columns, col 7 is
		// at 7.5 * 72 = 540.
		return (col + 0.5f) * view.getWidth() / view.board.getCols();
	}

	float cellY(int row) {
		// Reuses cellX for the row because cells are square. It adds the offset at which a held
		// tile is drawn from the finger.
		return view.pickerHeight + cellX(row) + view.verticalOffset;
	}

	float slotX(int slot) {
		return (slot + 0.5f) * view.getWidth() / view.bin.length;
	}

	float slotY() {
		// 10 px above the bottom edge, inside the rack.
		return view.getHeight() - 10;
	}

	float tipY() {
		// BIN_HEIGHT is in dp, so density turns it into pixels. 1.5 times it up from the bottom is
		// the tip bar, above the rack.
		return view.getHeight() - view.BIN_HEIGHT * view.getResources().getDisplayMetrics().density * 1.5f;
	}

	/** Takes a letter from the picker, as the view lays the picker out, into a rack slot. */
	void rack(char letter, int slot) {
		String letters = view.board.getLetters().toUpperCase();
		float[] widths = new float[letters.length()];
		view.pickerTextPaint.getTextWidths(letters, widths);
		float padding = 16 * view.getResources().getDisplayMetrics().density;
		// Copies the picker layout: the width left after padding and text is shared evenly among
		// the letters.
		float kerning = (view.getWidth() - padding - view.pickerTextPaint.measureText(letters)) / letters.length();
		float x = padding / 2;
		// The letter must be in getLetters; otherwise index is -1 and widths[index] throws.
		int index = view.board.getLetters().indexOf(letter);
		for (int i = 0; i < index; i++) x += widths[i] + kerning;
		// Aims at the middle of the letter together with its share of the gap, 10 px above the
		// picker's lower edge.
		drag(x + (widths[index] + kerning) / 2, view.pickerHeight - 10, slotX(slot), slotY());
	}

	File screenshot(String name) throws Exception {
		File file = new File("target", name).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
