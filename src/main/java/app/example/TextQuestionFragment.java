/*
 * Shows one survey question with a single edit field, set to numeric or text input from the
 * arguments. getAnswer hides the soft keyboard, trims the field and stores the result in
 * answer.text. It must run after onViewCreated, which looks up the field.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

public final class TextQuestionFragment extends QuestionFragment {
	public static String questionKey = "input_question_key";
	public static String numericKey = "input_numeric_key";

	private Question answer;
	private EditText answerEdit;
	SurveyQuestion question;

	/**
	 * The question and the numeric flag go into the arguments, so each instance keeps its own,
	 * also when recreated.
	 */
	public static TextQuestionFragment newInstance(SurveyQuestion q, boolean numeric) {
		TextQuestionFragment questionFragment = new TextQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable(questionKey, q);
		args.putBoolean(numericKey, numeric);
		questionFragment.setArguments(args);
		return questionFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.question = (SurveyQuestion) getArguments().getSerializable(questionKey);
		// A fresh answer is made for each created view, so an answered flag from an earlier view
		// is not carried over.
		this.answer = new Question(question.questionId, question.type);
		return inflater.inflate(R.layout.ot_input_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// A missing flag reads as false, which gives text input.
		boolean numeric = args.getBoolean(numericKey);

		TextView questionTextView = (TextView) view.findViewById(R.id.input_question_txt);
		this.answerEdit = (EditText) view.findViewById(R.id.input_answer_edit);

		if (numeric) {
			// The plain number class, without sign or decimal flags, so the keyboard offers
			// digits.
			answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		questionTextView.setText(question.questionText);
	}

	@Override
	public Question getAnswer() {
		// The keyboard is closed through the focused view's window token. With nothing focused
		// there is no token to use, so this step is skipped.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		String answerText = answerEdit.getText().toString().trim();
		// Set on every call, so clearing the field replaces an earlier text with an empty string.
		answer.text = answerText;
		// Whitespace-only input is empty after trim. answered is only ever raised here, never
		// lowered.
		if (!answerText.isEmpty()) answer.answered = true;
		return answer;
	}
}
