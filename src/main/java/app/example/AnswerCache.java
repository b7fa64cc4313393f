/*
 * Keeps one shared, mutable list of Question objects, creating the holder on the first getInstance
 * call.
 */
package app.example;

import java.util.ArrayList;
import java.util.List;

public final class AnswerCache {
	private static AnswerCache instance = null;
	public List<Question> answers = new ArrayList<Question>();
	protected AnswerCache() {}

	public static AnswerCache getInstance() {
		if (instance == null) instance = new AnswerCache();
		return instance;
	}
}
