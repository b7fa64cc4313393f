/*
 * Base for question fragments, each returning its input through getAnswer.
 */
package app.example;

import android.app.Fragment;

public abstract class QuestionFragment extends Fragment {
	public abstract Question getAnswer();
}
