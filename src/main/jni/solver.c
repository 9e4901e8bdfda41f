/*
 * The native half of Board: init loads the word list of a language from the app's assets, and
 * find lists every legal move for a rack on the current board, with its points.
 *
 * Words are kept as strings of letter numbers, 1 + the letter's index in Board.getLetters(), so
 * that each letter of any alphabet takes one byte; 0 ends a word and marks an empty cell.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LETTERS 64
#define MAX_WORD 15
#define RACK_SIZE 7
#define BINGO 50

static const char *const ALPHABET_EN = "abcdefghijklmnopqrstuvwxyz";
static const int VALUES_EN[] = { 1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10 };
static const char *const ALPHABET_PL = "aąbcćdeęfghijklłmnńoóprsśtuwyzźż";
static const int VALUES_PL[] = { 1, 5, 3, 2, 6, 2, 1, 5, 5, 3, 3, 1, 3, 2, 2, 3, 2, 1, 7, 1, 5, 2, 1, 1, 5, 2, 3, 1, 2, 1, 9, 5 };

// The letters of the board (Board.getLetters()), their values, and the number of the blank
static jchar letters[MAX_LETTERS];
static int letterCount;
static int values[MAX_LETTERS + 1];
static int blank;

static unsigned char *wordData;
static char **words;
static int wordCount;

// Decodes one UTF-8 character at *p and moves *p past it
static int nextChar(const unsigned char **p) {
	int c = *(*p)++;
	if (c >= 0xE0) {
		c = (c & 0x0F) << 12 | ((*p)[0] & 0x3F) << 6 | ((*p)[1] & 0x3F);
		*p += 2;
	} else if (c >= 0xC0) {
		c = (c & 0x1F) << 6 | (*(*p)++ & 0x3F);
	}
	return c;
}

static int letterNumber(int c) {
	for (int i = 0; i < letterCount; i++) {
		if (letters[i] == c) return i + 1;
	}
	return 0;
}

static int compareWords(const void *a, const void *b) {
	return strcmp(*(char *const *) a, *(char *const *) b);
}

static int isWord(const char *word) {
	return wordCount > 0 && bsearch(&word, words, wordCount, sizeof(char *), compareWords) != NULL;
}

static void report(JNIEnv *env, jobject progress, float fraction) {
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, progress), "progress", "(F)V");
	(*env)->CallVoidMethod(env, progress, method, fraction);
}

// Reads a whole asset through AssetManager.open, reporting the share read so far
static unsigned char *readAsset(JNIEnv *env, jobject assetMgr, const char *name, jobject progress, int *size) {
	jclass managerClass = (*env)->GetObjectClass(env, assetMgr);
	jmethodID open = (*env)->GetMethodID(env, managerClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
	jobject stream = (*env)->CallObjectMethod(env, assetMgr, open, (*env)->NewStringUTF(env, name));
	if ((*env)->ExceptionCheck(env)) return NULL;
	jclass streamClass = (*env)->GetObjectClass(env, stream);
	jmethodID available = (*env)->GetMethodID(env, streamClass, "available", "()I");
	jmethodID read = (*env)->GetMethodID(env, streamClass, "read", "([B)I");
	jmethodID close = (*env)->GetMethodID(env, streamClass, "close", "()V");
	int total = (*env)->CallIntMethod(env, stream, available);
	int capacity = total > 0 ? total + 1 : 4096;
	unsigned char *data = malloc(capacity);
	jbyteArray buffer = (*env)->NewByteArray(env, 4096);
	int n;
	*size = 0;
	while ((n = (*env)->CallIntMethod(env, stream, read, buffer)) > 0) {
		if (*size + n >= capacity) {
			capacity = 2 * (*size + n);
			data = realloc(data, capacity);
		}
		(*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *) data + *size);
		*size += n;
		if (total > 0) report(env, progress, *size < total ? (float) *size / total : 1);
	}
	(*env)->CallVoidMethod(env, stream, close);
	data[*size] = 0;
	return data;
}

JNIEXPORT void JNICALL Java_eu_zenvedor_scrabblecheat_Board_init(JNIEnv *env, jobject board, jobject assetMgr,
		jstring preferredLanguage, jobject progress) {
	const char *language = (*env)->GetStringUTFChars(env, preferredLanguage, NULL);
	int polish = strcmp(language, "pl") == 0;
	(*env)->ReleaseStringUTFChars(env, preferredLanguage, language);

	jmethodID getLetters = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, board), "getLetters", "()Ljava/lang/String;");
	jstring boardLetters = (*env)->CallObjectMethod(env, board, getLetters);
	letterCount = (*env)->GetStringLength(env, boardLetters);
	if (letterCount > MAX_LETTERS) letterCount = MAX_LETTERS;
	(*env)->GetStringRegion(env, boardLetters, 0, letterCount, letters);
	blank = letterNumber('?');

	// A letter's value is the one at its place in the language's alphabet; the blank's is 0
	const unsigned char *alphabet = (const unsigned char *) (polish ? ALPHABET_PL : ALPHABET_EN);
	const int *alphabetValues = polish ? VALUES_PL : VALUES_EN;
	memset(values, 0, sizeof(values));
	for (int i = 0; *alphabet; i++) {
		int number = letterNumber(nextChar(&alphabet));
		if (number) values[number] = alphabetValues[i];
	}

	free(words);
	free(wordData);
	words = NULL;
	wordCount = 0;
	int size;
	unsigned char *data = wordData = readAsset(env, assetMgr, polish ? "words_pl.txt" : "words_en.txt", progress, &size);
	if (data == NULL) return;

	// Each line becomes a word of letter numbers, written over the text it came from; a line with
	// a letter that is not on the board is left out
	int capacity = 1024;
	words = malloc(capacity * sizeof(char *));
	const unsigned char *p = data;
	while (*p) {
		char *word = (char *) p;
		int length = 0, valid = 1;
		while (*p && *p != '\n' && *p != '\r') {
			int number = letterNumber(nextChar(&p));
			if (number == 0 || number == blank || length == MAX_WORD) valid = 0;
			else word[length++] = (char) number;
		}
		while (*p == '\n' || *p == '\r') p++;
		word[length] = 0;
		if (valid && length >= 2) {
			if (wordCount == capacity) words = realloc(words, (capacity *= 2) * sizeof(char *));
			words[wordCount++] = word;
		}
	}
	qsort(words, wordCount, sizeof(char *), compareWords);
	report(env, progress, 1);
}

// The board as find sees it: letter numbers, premiums, and the move being tried
static int rows, cols;
static char cells[MAX_WORD * MAX_WORD * 4];
static int letterBonus[MAX_WORD * MAX_WORD * 4];
static int wordBonus[MAX_WORD * MAX_WORD * 4];

typedef struct {
	int row, col, horizontal, points;
	const char *word;
} Move;

static int rack[MAX_LETTERS + 1];

// The cells of the word being tried, whether each is a new tile, and whether a blank lays it
static int moveCell[MAX_WORD], newTile[MAX_WORD], byBlank[MAX_WORD], crossPoints[MAX_WORD];
static int moveLength, newCount, best;

static int at(int row, int col) {
	return row < 0 || col < 0 || row >= rows || col >= cols ? 0 : cells[row * cols + col];
}

// The letters of the run of board tiles through (row, col) across the direction of the move,
// with the letter at (row, col) given; its length is the return value
static int crossRun(int row, int col, int horizontal, char letter, char *run, int *start) {
	int dr = horizontal, dc = !horizontal;
	int r = row, c = col, length = 0;
	while (at(r - dr, c - dc)) r -= dr, c -= dc;
	*start = r * cols + c;
	for (; r == row && c == col ? 1 : at(r, c); r += dr, c += dc) {
		if (length == MAX_WORD) return 0;
		run[length++] = r == row && c == col ? letter : at(r, c);
	}
	run[length] = 0;
	return length;
}

// Scores the move with the tiles as assigned, keeping the best assignment of the blanks
static void score(const char *word) {
	int sum = 0, factor = 1, total = 0;
	for (int i = 0; i < moveLength; i++) {
		int value = byBlank[i] ? 0 : values[(int) word[i]];
		if (newTile[i]) {
			sum += value * letterBonus[moveCell[i]];
			factor *= wordBonus[moveCell[i]];
			if (crossPoints[i] >= 0) {
				total += (crossPoints[i] + value * letterBonus[moveCell[i]]) * wordBonus[moveCell[i]];
			}
		} else {
			sum += value;
		}
	}
	total += sum * factor + (newCount == RACK_SIZE ? BINGO : 0);
	if (total > best) best = total;
}

// Gives each new tile of the word a rack tile of its letter or a blank, trying both
static void assign(const char *word, int i) {
	if (i == moveLength) {
		score(word);
		return;
	}
	if (!newTile[i]) {
		assign(word, i + 1);
		return;
	}
	int letter = word[i];
	if (rack[letter] > 0) {
		rack[letter]--;
		byBlank[i] = 0;
		assign(word, i + 1);
		rack[letter]++;
	}
	if (blank && rack[blank] > 0) {
		rack[blank]--;
		byBlank[i] = 1;
		assign(word, i + 1);
		rack[blank]++;
	}
}

// The points of the word laid at (row, col) in the direction, or -1 when it is no legal move
static int tryMove(const char *word, int row, int col, int horizontal, int emptyBoard) {
	int dr = !horizontal, dc = horizontal;
	int length = (int) strlen(word);
	int endRow = row + dr * (length - 1), endCol = col + dc * (length - 1);
	if (endRow >= rows || endCol >= cols) return -1;
	// The word is the whole run: the cells just before and after it are empty
	if (at(row - dr, col - dc) || at(endRow + dr, endCol + dc)) return -1;
	int connected = 0, needed[MAX_LETTERS + 1] = { 0 }, missing = 0;
	newCount = 0;
	moveLength = length;
	for (int i = 0; i < length; i++) {
		int r = row + dr * i, c = col + dc * i;
		int letter = at(r, c);
		moveCell[i] = r * cols + c;
		newTile[i] = letter == 0;
		crossPoints[i] = -1;
		if (letter) {
			if (letter != word[i]) return -1;
			connected = 1;
			continue;
		}
		newCount++;
		if (++needed[(int) word[i]] > rack[(int) word[i]]) missing++;
		if (emptyBoard && r == rows / 2 && c == cols / 2) connected = 1;
	}
	if (newCount == 0) return -1;
	if (missing > (blank ? rack[blank] : 0)) return -1;
	// Each new tile's cross word, if it makes one, must be a word; its board letters are counted
	for (int i = 0; i < length; i++) {
		if (!newTile[i]) continue;
		char run[MAX_WORD + 1];
		int start;
		int r = row + dr * i, c = col + dc * i;
		int runLength = crossRun(r, c, horizontal, word[i], run, &start);
		if (runLength == 1) continue;
		// A lone new tile makes the same move in both directions: it is kept as the across one
		if (newCount == 1 && !horizontal) return -1;
		if (runLength == 0 || !isWord(run)) return -1;
		connected = 1;
		crossPoints[i] = 0;
		for (int j = 0; j < runLength; j++) {
			int cell = start + j * (horizontal ? cols : 1);
			if (cell != moveCell[i]) crossPoints[i] += values[(int) run[j]];
		}
	}
	if (!connected) return -1;
	best = -1;
	assign(word, 0);
	return best;
}

// Orders moves by points, highest first, then by word as String.compareTo does
static int compareMoves(const void *a, const void *b) {
	const Move *x = a, *y = b;
	if (x->points != y->points) return y->points - x->points;
	for (int i = 0; x->word[i] || y->word[i]; i++) {
		int cx = x->word[i] ? letters[x->word[i] - 1] : 0, cy = y->word[i] ? letters[y->word[i] - 1] : 0;
		if (cx != cy) return cx - cy;
	}
	if (x->row != y->row) return x->row - y->row;
	if (x->col != y->col) return x->col - y->col;
	return y->horizontal - x->horizontal;
}

JNIEXPORT jobjectArray JNICALL Java_eu_zenvedor_scrabblecheat_Board_find(JNIEnv *env, jobject board, jstring rackLetters,
		jobject progress) {
	jclass boardClass = (*env)->FindClass(env, "eu/zenvedor/scrabblecheat/Board");
	rows = (*env)->GetIntField(env, board, (*env)->GetFieldID(env, boardClass, "rows", "I"));
	cols = (*env)->GetIntField(env, board, (*env)->GetFieldID(env, boardClass, "cols", "I"));
	if (rows > 2 * MAX_WORD || cols > 2 * MAX_WORD) rows = cols = 0;
	jcharArray tileLetters = (*env)->GetObjectField(env, board, (*env)->GetFieldID(env, boardClass, "tileLetters", "[C"));
	jchar *boardLetters = (*env)->GetCharArrayElements(env, tileLetters, NULL);

	// The premium of a cell is told by the paint that Board gives it
	const char *const paintNames[] = { "red", "orange", "blue", "azure" };
	jobject paints[4];
	for (int i = 0; i < 4; i++) {
		paints[i] = (*env)->GetObjectField(env, board, (*env)->GetFieldID(env, boardClass, paintNames[i], "Landroid/graphics/Paint;"));
	}
	jmethodID getPaintForCell = (*env)->GetMethodID(env, boardClass, "getPaintForCell", "(II)Landroid/graphics/Paint;");
	int emptyBoard = 1;
	for (int r = 0; r < rows; r++) {
		for (int c = 0; c < cols; c++) {
			int cell = r * cols + c;
			cells[cell] = boardLetters[cell] ? (char) letterNumber(boardLetters[cell]) : 0;
			if (cells[cell]) emptyBoard = 0;
			jobject paint = (*env)->CallObjectMethod(env, board, getPaintForCell, r, c);
			letterBonus[cell] = (*env)->IsSameObject(env, paint, paints[2]) ? 3 : (*env)->IsSameObject(env, paint, paints[3]) ? 2 : 1;
			wordBonus[cell] = (*env)->IsSameObject(env, paint, paints[0]) ? 3 : (*env)->IsSameObject(env, paint, paints[1]) ? 2 : 1;
			(*env)->DeleteLocalRef(env, paint);
		}
	}
	(*env)->ReleaseCharArrayElements(env, tileLetters, boardLetters, JNI_ABORT);

	memset(rack, 0, sizeof(rack));
	int rackSize = (*env)->GetStringLength(env, rackLetters);
	const jchar *rackChars = (*env)->GetStringChars(env, rackLetters, NULL);
	for (int i = 0; i < rackSize; i++) rack[letterNumber(rackChars[i])]++;
	(*env)->ReleaseStringChars(env, rackLetters, rackChars);
	rack[0] = 0;

	int moveCount = 0, capacity = 64;
	Move *moves = malloc(capacity * sizeof(Move));
	for (int w = 0; w < wordCount; w++) {
		for (int horizontal = 0; horizontal < 2; horizontal++) {
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					int points = tryMove(words[w], r, c, horizontal, emptyBoard);
					if (points < 0) continue;
					if (moveCount == capacity) moves = realloc(moves, (capacity *= 2) * sizeof(Move));
					moves[moveCount++] = (Move) { r, c, horizontal, points, words[w] };
				}
			}
		}
		if (w % 64 == 0) report(env, progress, (float) w / wordCount);
	}
	qsort(moves, moveCount, sizeof(Move), compareMoves);

	jclass matchClass = (*env)->FindClass(env, "eu/zenvedor/scrabblecheat/Match");
	jmethodID constructor = (*env)->GetMethodID(env, matchClass, "<init>", "(IIZLjava/lang/String;I)V");
	jobjectArray result = (*env)->NewObjectArray(env, moveCount, matchClass, NULL);
	for (int i = 0; i < moveCount; i++) {
		jchar text[MAX_WORD];
		int length = 0;
		for (; moves[i].word[length]; length++) text[length] = letters[moves[i].word[length] - 1];
		jstring word = (*env)->NewString(env, text, length);
		jobject match = (*env)->NewObject(env, matchClass, constructor, moves[i].row, moves[i].col,
				(jboolean) moves[i].horizontal, word, moves[i].points);
		(*env)->SetObjectArrayElement(env, result, i, match);
		(*env)->DeleteLocalRef(env, match);
		(*env)->DeleteLocalRef(env, word);
	}
	free(moves);
	report(env, progress, 1);
	return result;
}
