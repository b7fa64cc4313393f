/*
 * Shows one survey question as a radio group with one button per answer and preselects the first
 * button. onCreateView reads the question from the arguments, and onViewCreated builds the
 * buttons. getAnswer works only after the view exists and stores the checked answer's id in
 * answer.text.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

public final class SwitchFragment extends QuestionFragment {
	/**
	 * Argument key under which newInstance stores the question.
	 */
	public static String questionKey = "switch_question_key";

	private Question answer;
	private ViewGroup container;
	SurveyQuestion question;
	private RadioGroup radioGroup;

	/**
	 * The question goes into the arguments, so each instance keeps its own, also when recreated.
	 */
	public static SwitchFragment newInstance(SurveyQuestion q) {
		SwitchFragment f = new SwitchFragment();
		Bundle args = new Bundle();
		args.putSerializable(questionKey, q);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.question = (SurveyQuestion) getArguments().getSerializable(questionKey);
		// A new answer object is made for each created view, so a recreated view starts from
		// scratch.
		this.answer = new Question(question.questionId, question.type);
		this.container = container;
		return inflater.inflate(R.layout.ot_switch_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView questionTextView = (TextView) view.findViewById(R.id.switch_question_txt);
		questionTextView.setText(question.questionText);

		int px = DisplayUtils.dipToPixels(getActivity(), 5f);
		this.radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

		Context context = getActivity();
		LayoutInflater vi;
		vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < question.answers.size(); i++) {
			// The container supplies layout params without the button being attached to it; the
			// button is added to the radio group below.
			RadioButton rb = (RadioButton) vi.inflate(R.layout.ot_radio_button, container, false);
			rb.setText(question.answers.get(i).answerText);

			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, px, 0, 0);
			rb.setLayoutParams(params);

			radioGroup.addView(rb);
		}

		// Preselecting the first button means a question with options always yields an id.
		if (question.answers.size() > 0) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
			rb.setChecked(true);
		}
	}

	@Override
	public Question getAnswer() {
		// Button index i matches question.answers index i because the buttons were added in that
		// order. If no button is checked, answer.text keeps its earlier value.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);

			if (rb.isChecked()) {
				answer.text = question.answers.get(i).answerId;
			}
		}
		// Always marked answered, even when the question has no options.
		answer.answered = true;
		return answer;
	}
}
