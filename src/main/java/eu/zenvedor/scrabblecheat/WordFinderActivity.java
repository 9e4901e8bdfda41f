/*
 * Screen whose creation only sets the word finder layout as its content view.
 */
package eu.zenvedor.scrabblecheat;

import android.app.Activity;
import android.os.Bundle;

public class WordFinderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_finder);
	}
}
