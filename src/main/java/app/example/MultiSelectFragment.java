/*
 * Shows one survey question with a checkbox per answer and reports the ids of the checked answers.
 * newInstance puts the question in the arguments, and onCreateView reads it and makes a fresh
 * answer. onViewCreated then adds the boxes, and getAnswer needs those boxes, so it must come
 * after.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;
import java.util.List;

public final class MultiSelectFragment extends QuestionFragment {
	/**
	 * Argument key for the question. It is public static and not final, so assigning it changes
	 * the key for all instances.
	 */
	public static String questionKey = "multi_question_key";

	private Question answer;
	private LinearLayout checkboxLayout;
	private ViewGroup container;
	SurveyQuestion question;

	/**
	 * The question goes into the arguments, so each instance keeps its own, also when recreated;
	 * onCreateView reads it from there.
	 */
	public static MultiSelectFragment newInstance(SurveyQuestion q) {
		MultiSelectFragment questionFragment = new MultiSelectFragment();
		Bundle args = new Bundle();
		args.putSerializable(questionKey, q);
		questionFragment.setArguments(args);
		return questionFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.question = (SurveyQuestion) getArguments().getSerializable(questionKey);
		this.answer = new Question(question.questionId, question.type);
		this.container = container;
		return inflater.inflate(R.layout.ot_multiselect_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
		TextView questionTextView = (TextView) view.findViewById(R.id.multiselect_question_txt);
		questionTextView.setText(question.questionText);

		Context context = getActivity();
		LayoutInflater vi;
		vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 5 dp converted to pixels, used as the top margin of each box.
		int px = DisplayUtils.dipToPixels(getActivity(), 5f);

		for (int i = 0; i < question.answers.size(); i++) {
			// container only supplies the layout params; the box is added to checkboxLayout below.
			CheckBox cb = (CheckBox) vi.inflate(R.layout.ot_checkbox, container, false);
			cb.setText(question.answers.get(i).answerText);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, px, 0, 0);
			cb.setLayoutParams(params);

			checkboxLayout.addView(cb);
		}
	}

	@Override
	public Question getAnswer() {
		List<String> selectedItems = new ArrayList<String>();
		// Child index i maps to question.answers index i, which holds as long as checkboxLayout
		// contains only these boxes in answer order. For example, checking boxes 0 and 2 yields
		// the ids of those two answers.
		for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(i);

			if (checkBox.isChecked()) {
				selectedItems.add(question.answers.get(i).answerId);
			}
		}
		// Replaced on each call, so boxes that were unchecked since an earlier call drop out of
		// the result.
		answer.options = selectedItems;
		// Set to true when at least one box is checked. With none checked, answered keeps its
		// previous value.
		if (selectedItems.size() > 0) answer.answered = true;
		return answer;
	}
}
