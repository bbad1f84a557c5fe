/*
 * Runs one contest evaluation as a series of multiple-choice questions, which may be timed, parsed
 * from an XML string passed in the launching Intent. onCreate parses the questions, and
 * nextQuestion picks one. checkQuestion then either shows it through updateQuestion or, when a
 * saved evaluation is resumed, scores an already answered question and skips ahead. Taps, the next
 * button and the timer's onFinish save the answer through DataComm, append one Boolean to score
 * and call toNextScreen. That call either returns the score array as the activity result or loads
 * the question at index score.size(), so the size of score is the shared progress counter.
 * Pressing back asks whether to give up.
 */
package com.belmelia.comunidade.activities.contest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.listeners.ICommFeedback;
import com.belmelia.comunidade.objects.Evaluation;
import com.belmelia.comunidade.objects.EvaluationQuestion;
import com.belmelia.comunidade.objects.Option;
import com.belmelia.comunidade.objects.Question;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.ImageUtils;
import com.belmelia.comunidade.utils.LoadingPanelUtil;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContestQuestionActivity extends Activity implements ICommFeedback, AdapterView.OnItemClickListener {

	/**
	 * Options bound to the list; replaced by the current question's own option list in
	 * updateQuestion.
	 */
	private List<Option> options;
	/**
	 * Set by a tap and reset to null by nextQuestion, so it stays null when time runs out with
	 * nothing chosen.
	 */
	private Option selectedOption;
	private Question currentQuestion;
	private Evaluation currentEvaluation;
	private EvaluationQuestion evaluationQuestion;
	private ServiceData father;
	/**
	 * One entry per question handled so far, true when answered correctly; its size is also the
	 * index of the next question to show.
	 */
	private List<Boolean> score;

	private myAdapter adapter;
	private ListView optionsListView;
	private CountDownTimer timer;
	/**
	 * Seconds elapsed on the current question; written only by the timer's onTick.
	 */
	private long timeSpentToAnswer = 0;
	/**
	 * Comes from the "saved" extra; together with isAllowContinue it lets checkQuestion skip
	 * questions answered in an earlier session.
	 */
	private boolean evaluationContinuation = false;
	/**
	 * Blocks further option taps once an answer is committed, until the advance path sets it back
	 * to false.
	 */
	private boolean questionAnswered = false;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			father = (ServiceData) extras.getSerializable("servicedata");
			currentEvaluation = (Evaluation) extras
					.getSerializable("currentEvaluation");
			evaluationContinuation = extras.getBoolean("saved", false);
		}

		// The layout must be inflated before resetScreen and updateQuestion look up views by id.
		setContentView(R.layout.activity_contest_question);
		Utils.setPageImages(this);
		// Parsing must happen before nextQuestion, which walks evaluationQuestion's questions and
		// appends to score.
		getEvaluationQuestionFromXml(extras.getString("xml", ""));
		resetScreen();
		// A positive id jumps to that question; any other value starts at index score.size(),
		// which is 0 here.
		nextQuestion(currentEvaluation.getNextEvaluationQuestionId());
	}


	/**
	 * Takes the first data element anywhere in the document and builds the question set from it;
	 * score starts empty here. On any exception the stack trace is printed and evaluationQuestion
	 * and score stay unset.
	 */
	private void getEvaluationQuestionFromXml(String xml) {
		try {
			Document doc = ProcessXml.getDocumentFromXmlString(xml);

			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile("//data");
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			Node node = nl.item(0);
			evaluationQuestion = new EvaluationQuestion(node);
			score = new ArrayList<Boolean>();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds an empty adapter so the list stays blank until updateQuestion installs the real
	 * options.
	 */
	private void resetScreen() {
		// Reset data
		options = new ArrayList<Option>();

		// Update listview adapter
		optionsListView = (ListView) findViewById(R.id.answersList);
		adapter = new myAdapter(this, options);
		optionsListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.setCurrentActivity(this);
	}


	/**
	 * With a positive id, scans the questions in order: every answered question before the match
	 * adds to score, and the match becomes current. Example: ids 5, 7 and 9, with 5 and 7
	 * answered, and nextQuestionId 9 give two score entries and question 9 as current. If no id
	 * matches, currentQuestion is left as it was. Otherwise the question is picked by index, so a
	 * score of size 2 selects the third question.
	 */
	private void nextQuestion(long nextQuestionId) {

		selectedOption = null;
		if (nextQuestionId>0) {
			for (Question q : evaluationQuestion.getQuestions()) {
				if (q.getId() == nextQuestionId) {
					currentQuestion = q;
					break;
				} else if (q.getIsAnswered()) {
					updateScore(q.getOptions());
				}
			}
		} else {
			int i = score.size();
			currentQuestion = evaluationQuestion.getQuestions().get(i);
		}
		checkQuestion();
	}

	/**
	 * Skipping only happens when the evaluation allows continuation and the activity was started
	 * from a saved state. A question is shown if it is unanswered or its first option's checked
	 * value is "NULL". Otherwise it is scored and skipped through toNextScreen, which can repeat
	 * through nextQuestion(-1) until an open question or the end is reached.
	 */
	private void checkQuestion() {

		if (currentEvaluation.isAllowContinue() && evaluationContinuation) {

			if (!currentQuestion.getIsAnswered() || currentQuestion.getOptions().get(0).getChecked().equals("NULL"))
				updateQuestion();
			else {
				updateScore(currentQuestion.getOptions());
				toNextScreen();
			}
		} else  
			updateQuestion();		
	}

	/**
	 * Finds the first option accepted as "S" and records whether the player checked it. At most
	 * one entry is added; none is added if no option has "S".
	 */
	private void updateScore(List<Option> options) {

		for (Option o : options)
			if ("S".equals(o.getAccepted())) {
				score.add("S".equals(o.getChecked()));
				break;
			}
	}

	/**
	 * Rebuilds the whole question screen: images, texts, colours, the list, the choice mode and
	 * the timer.
	 */
	private void updateQuestion() {

		// Update options
		options = currentQuestion.getOptions();

		// Update question image
		ImageView topImage = (ImageView) findViewById(R.id.questionImage);

		if (currentQuestion.getTopImage() != null) {
			currentQuestion.getTopImage().load(ImageUtils.getImageViewSetter(topImage));
			topImage.setVisibility(ImageView.VISIBLE);
		} else 
			topImage.setVisibility(ImageView.GONE);

		// Update bg image
		LinearLayout layout = (LinearLayout) findViewById(R.id.answers);

		if (currentQuestion.getBackgroundImage() != null) {
			currentQuestion.getBackgroundImage().load(
					ImageUtils.getViewGroupBackgroudSetter(layout));
		} else 
			layout.setBackground(null);

		// A non-empty label colour from the evaluation overrides the theme colours below;
		// Color.parseColor throws IllegalArgumentException on text it cannot parse.
		String labelColor = currentEvaluation.getLabelColor();
		// Update question text
		TextView question = (TextView) findViewById(R.id.txtQuestion);
		question.setText((currentQuestion != null) ? currentQuestion.getTitle() : "Erro no carregamento da questão");
		TextView description = (TextView) findViewById(R.id.txtDescricao);
		description.setText((currentQuestion != null) ? currentQuestion.getDescription() : "");

		if (labelColor != null && !labelColor.isEmpty()) {
			question.setTextColor(Color.parseColor(labelColor));
			description.setTextColor(Color.parseColor(labelColor));
		} else {
			ColorUtils.setTitleColor(question, father, "jogos");
			ColorUtils.setLabelColor(description, father, "jogos");
		}

		/* Update listview adapter */
		adapter = new myAdapter(this, options);
		optionsListView = (ListView) findViewById(R.id.answersList);
		optionsListView.setAdapter(adapter);
		optionsListView.setOnItemClickListener(this);

		// Habilitar a pré-seleção
		if (currentEvaluation.isPreSelection()) {
			optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			optionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}

		// Hide loading screen
		LoadingPanelUtil.hidePanel(this);

		// Display question
		View questionDiv = findViewById(R.id.question);
		if (questionDiv.getVisibility() != View.VISIBLE) {
			questionDiv.setVisibility(View.VISIBLE);
		}

		View separatorDiv = findViewById(R.id.separator);
		if (separatorDiv.getVisibility() != View.VISIBLE) {
			separatorDiv.setVisibility(View.VISIBLE);
		}

		// Tempo
		int timeLimit = currentQuestion.getTimeLimit();
		// A limit of zero or less means the question is untimed, and any timer left from the
		// previous question is cancelled.
		if (timeLimit > 0) {
			initTimer(timeLimit);
		} else {
			disableTimer();
		}
	}

	/**
	 * The third string is "N" for answers given in play and "S" for answers saved when the player
	 * gives up; the option id may be null when nothing was chosen, and the time is sent as a
	 * string of seconds.
	 */
	private void saveAnswer(String question, String option, String fim,
			long timespent) {
		DataComm.SaveAnswerEvaluationQuestionOption(this,
				PreferencesUtil.getCustomer(this), question, option, fim,
				String.valueOf(timespent));
	}

	/**
	 * In pre-selection mode a tap only marks a choice and shows the send button; nothing is saved
	 * or scored until that button is pressed. In the other mode the first tap commits at once: it
	 * stops the timer, colours the row, gives feedback and shows the next button, and later taps
	 * are ignored through questionAnswered.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (currentEvaluation.isPreSelection()) {
			if (!questionAnswered) {

				// Desmarcar todas as opções
				deselectOptions(parent, view);

				// Selecionar opção atual
				optionsListView.setSelection(position);
				selectedOption = (Option) parent.getItemAtPosition(position);

				// Preset color
				String backgroundColor = currentEvaluation.getEvaluationBlockColor();
				if (backgroundColor != null && !backgroundColor.isEmpty()) {
					view.setBackgroundColor(Color.parseColor(backgroundColor));
				}

				showNextButton(parent, view);
			}
		} else if (!questionAnswered) {
			questionAnswered = true;

			if (timer != null)
				timer.cancel();

			selectedOption = (Option) parent.getItemAtPosition(position);

			String backgroundColor = currentEvaluation.getSelectedOptionColor();
			if (backgroundColor != null && !backgroundColor.isEmpty()) {
				view.setBackgroundColor(Color.parseColor(backgroundColor));
			}

			selectOption(parent, view);

			showNextButton(parent, view);
		}
	}

	/**
	 * Clears the background of every row the list has attached; getChildAt returns null for
	 * positions that have no row, hence the check.
	 */
	private void deselectOptions(final AdapterView<?> parent, final View view) {

		for (int i=0; i<parent.getCount(); i++) {
			View v = ((ListView) view.getParent()).getChildAt(i);
			if (v != null) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Acts only with immediate feedback on. A correct pick is coloured with the evaluation's
	 * correct colour or the default green. A wrong pick gets the wrong colour or the default red,
	 * and every option accepted as "S" is then highlighted as correct too.
	 */
	private void selectOption(final AdapterView<?> parent, final View view) {

		// Feedback imediato
		if (currentEvaluation.isImmediateFeedback()) {
			if (selectedOption.getAccepted().equals("S")) {
				String color = currentEvaluation.getCorrectOptionColor();
				if (color != null && !color.isEmpty()) {
					((TextView) view.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor(color));
					Drawable coloredIndent = getColoredDrawable(Color.parseColor(color));
					((ImageView) view.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
				} else {
					((TextView) view.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor("#97c000"));
					Drawable coloredIndent = getColoredDrawable(Color.parseColor("#97c000"));
					((ImageView) view.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
				}
			} else {
				String wrongColor = currentEvaluation.getWrongOptionColor();
				if (wrongColor != null && !wrongColor.isEmpty()) {
					((TextView) view.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor(wrongColor));
					Drawable coloredIndent = getColoredDrawable(Color.parseColor(wrongColor));
					((ImageView) view.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
				} else {
					((TextView) view.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor("#c50505"));
					Drawable coloredIndent = getColoredDrawable(Color.parseColor("#c50505"));
					((ImageView) view.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
				}
				for (int i = 0; i < parent.getCount(); i++)
					if ((((Option) parent.getItemAtPosition(i))).getAccepted().equals("S")) {
						View v = ((ListView) view.getParent()).getChildAt(i);
						if (v != null) {
							String color = currentEvaluation.getCorrectOptionColor();
							if (color != null && !color.isEmpty()) {
								((TextView) v.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor(color));
								Drawable coloredIndent = getColoredDrawable(Color.parseColor(color));
								((ImageView) v.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
							} else {
								((TextView) v.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor("#97c000"));
								Drawable coloredIndent = getColoredDrawable(Color.parseColor("#97c000"));
								((ImageView) v.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
							}
						}
					}
			}
		}
	}

	/**
	 * The icon is ic_send in pre-selection mode and proximo_azul otherwise. checkAnswer must run
	 * before toNextScreen in each branch, because toNextScreen compares the size of score with the
	 * question count to decide whether the evaluation is over.
	 */
	private void showNextButton(final AdapterView<?> parent, final View view) {
		int nextButtonResourceId = R.drawable.proximo_azul;
		if (currentEvaluation.isPreSelection()) {
			nextButtonResourceId = R.drawable.ic_send;
		}

		final ImageView nextButton = (ImageView) findViewById(R.id.next_question_button);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setImageResource(nextButtonResourceId);
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deselectOptions(parent, view);

				if (currentEvaluation.isPreSelection()) {
					// Set before feedback is shown so that taps during the feedback phase cannot
					// change the committed choice.
					questionAnswered = true;
					saveAnswer(String.valueOf(currentQuestion.getId()),
							String.valueOf(selectedOption.getId()), "N", timeSpentToAnswer);

					checkAnswer();

					if (currentEvaluation.isImmediateFeedback()) {

						if (timer != null) {
							timer.cancel();
						}

						// Selecionar a resposta
						selectOption(parent, view);

						// Substituir o botão "Enviar"
						nextButton.setImageResource(R.drawable.proximo_azul);
						nextButton.setVisibility(View.VISIBLE);
						// With feedback on, the first press reveals the result and this second
						// listener does the advancing.
						nextButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								toNextScreen();
								// Reset after toNextScreen has loaded the next question, so the
								// new question accepts taps again.
								questionAnswered = false;
								nextButton.setVisibility(View.GONE);
							}
						});
					} else {
						// Pular para a próxima página (feedback desligado)
						toNextScreen();
						questionAnswered = false;
					}
				} else {
					saveAnswer(String.valueOf(currentQuestion.getId()), String.valueOf(selectedOption.getId()), "N", timeSpentToAnswer);

					checkAnswer();
					toNextScreen();
					questionAnswered = false;
				}

				// With feedback on, the button must stay visible for the second press.
				if (!currentEvaluation.isImmediateFeedback()) {
					nextButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Example: three questions and a score of [true, false, true] finish the evaluation. The
	 * Boolean list is copied into a boolean array, the locally stored evaluation is deleted by id,
	 * and RESULT_OK is returned with "score" and "finished". Any shorter score loads the next
	 * question by index instead.
	 */
	private void toNextScreen() {
		if (score.size() == evaluationQuestion.getQuestions().size()) {
			boolean[] selected = new boolean[score.size()];
			for (int i = 0; i < score.size(); i++)
				selected[i] = score.get(i);
			DBHelper.get().deleteEvaluation(evaluationQuestion.getEvaluationId());
			if (timer != null)
				timer.cancel();
			Intent i = new Intent();
			i.putExtra("score", selected);
			i.putExtra("finished", true);
			setResult(RESULT_OK, i);
			finish();
		} else {
			nextQuestion(-1);
		}
	}

	/**
	 * Always appends exactly one entry, and no selection counts as wrong.
	 */
	private void checkAnswer() {
		if (selectedOption != null)
			score.add(selectedOption.getAccepted().equals("S"));
		else
			score.add(false);
	}

	/**
	 * The countdown runs timeLimit plus 2 seconds and ticks every 100 ms. Example with timeLimit
	 * 30: the timer runs 32000 ms. At 31500 ms left the whole seconds are 31, which is more than
	 * 30, so 30 is shown and timeSpentToAnswer is -1. At 12400 ms left it shows 12 and records 18.
	 * The text turns red below 10 and goes back to black only when initTimer runs again.
	 */
	public void initTimer(final int timeLimit) {

		final TextView timerView = (TextView) findViewById(R.id.timer);
		timerView.setVisibility(View.VISIBLE);
		timerView.setTextColor(Color.BLACK);
		int timeLimitMsecs = (timeLimit + 2) * 1000;

		if (timer != null)
			timer.cancel();

		timer = new CountDownTimer(timeLimitMsecs, 100) {

			public void onTick(long millisUntilFinished) {
				int timer = (int) (millisUntilFinished / 1000);
				timeSpentToAnswer = timeLimit - timer;
				if (timer > timeLimit) {

					timerView.setText(String.valueOf(timeLimit));
				} else {
					timerView.setText(String.valueOf(timer));
				}

				if (timer < 10) {
					timerView.setTextColor(Color.RED);
				}
			}

			// A timeout always scores the question as wrong, even if a pre-selected option was
			// correct; that option is still saved if one was chosen.
			public void onFinish() {
				timerView.setText("0");
				// The send button of this question goes with it; the next question starts with none selected.
				findViewById(R.id.next_question_button).setVisibility(View.GONE);
				if (selectedOption != null)
					saveAnswer(String.valueOf(currentQuestion.getId()),
							String.valueOf(selectedOption.getId()), "N",
							timeSpentToAnswer);
				else
					saveAnswer(String.valueOf(currentQuestion.getId()), null,
							"N", timeSpentToAnswer);
				score.add(false);
				toNextScreen();
				// Runs after toNextScreen, so adapter and optionsListView hold whatever the
				// advance installed. Rows whose option has "S" get the correct colours, and every
				// attached row is made non-clickable.
				if (currentEvaluation.isImmediateFeedback()) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if ((adapter.getItem(i)).getAccepted().equals("S")) {
							View v = optionsListView.getChildAt(i);
							// Rows may not be laid out yet after the list was reset
							if (v != null) {
								String color = currentEvaluation.getCorrectOptionColor();
								if (color != null && !color.isEmpty()) {
									((TextView) v.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor(color));
									Drawable coloredIndent = getColoredDrawable(Color.parseColor(color));
									((ImageView) v.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
								} else {
									((TextView) v.findViewById(R.id.answerOptionText)).setTextColor(ColorUtils.getColor("#97c000"));
									Drawable coloredIndent = getColoredDrawable(Color.parseColor("#97c000"));
									((ImageView) v.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);
								}
							}
						}
						if (optionsListView != null && optionsListView.getChildAt(i) != null) {
							optionsListView.getChildAt(i).setClickable(false);
						}
					}
				}
			}
		};
		timer.start();
	}

	/**
	 * INVISIBLE keeps the timer's space in the layout, so the question layout does not shift
	 * between timed and untimed questions.
	 */
	private void disableTimer() {
		final TextView timerView = (TextView) findViewById(R.id.timer);
		timerView.setVisibility(View.INVISIBLE);
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onBackPressed() {
		// The negative button gives up through giveUp, and the positive one only closes the dialog
		// and keeps playing.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Tem a certeza que pretende desistir?");
		alert.setMessage("A pontuação no jogo actual será descartada.");
		alert.setNegativeButton("Desistir", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int value) {
				giveUp();
			}
		});
		alert.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * When continuation is allowed, only the current question is scored and saved with "S", so
	 * later questions stay open for a resumed session. Otherwise invalidateAnswers scores and
	 * saves every remaining question. The default back handling then finishes the activity without
	 * setting a result.
	 */
	private void giveUp() {
		if (timer != null)
			timer.cancel();
		if (currentEvaluation.isAllowContinue()) {
			checkAnswer();
			if (selectedOption != null)
				saveAnswer(String.valueOf(currentQuestion.getId()),
						String.valueOf(selectedOption.getId()), "S",
						timeSpentToAnswer);
			else
				saveAnswer(String.valueOf(currentQuestion.getId()), null, "S",
						timeSpentToAnswer);
		} else {
			invalidateAnswers();
		}
		super.onBackPressed();
	}

	private void invalidateAnswers() {
		// Each pass scores the question at index score.size() through checkAnswer, so score grows
		// by one per pass until it matches the question count. If it is already full on entry, get
		// throws, the catch swallows it and the loop ends. The selected option is kept only for the
		// question on screen; every other question is saved and scored with no option.
		do {
			try {
				int i = score.size();
				if (evaluationQuestion.getQuestions().get(i) != currentQuestion)
					selectedOption = null;
				currentQuestion = evaluationQuestion.getQuestions().get(i);
				checkAnswer();
				if (selectedOption != null)
					saveAnswer(String.valueOf(currentQuestion.getId()),
							String.valueOf(selectedOption.getId()), "S", 0);
				else
					saveAnswer(String.valueOf(currentQuestion.getId()), null,
							"S", 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (score.size() != evaluationQuestion.getQuestions().size());
	}

	/**
	 * Inflates a fresh row on every call without reusing convertView. Each row gets a minimum
	 * height so the options share the list height: a list 900 px high with 3 options and a 3 px
	 * divider gives rows of 297 px.
	 */
	private class myAdapter extends ArrayAdapter<Option> {

		private List<Option> items = null;
		private final Activity context;

		public myAdapter(Activity context, List<Option> items) {
			super(context, R.layout.contest_answer_option_item, items);
			this.context = context;
			setItems(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = context.getLayoutInflater().inflate(R.layout.contest_answer_option_item, parent, false);
			Option entry = items.get(position);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.answerOptionText);
			txtTitle.setText(entry.getTitle());

			ColorUtils.setLabelColor(txtTitle, father, "jogos");

			rowView.setMinimumHeight((parent.getHeight()/getCount()) - ((ListView) parent).getDividerHeight());

			// The indent icon is tinted with the theme label colour; selectOption and onFinish
			// later retint it for feedback.
			Drawable coloredIndent = getColoredDrawable(ColorUtils.getLabelColor(father, "jogos"));
			((ImageView) rowView.findViewById(R.id.indent_icon)).setImageDrawable(coloredIndent);

			return rowView;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		public List<Option> getItems() {
			return items;
		}

		public void setItems(List<Option> items) {
			this.items = items;
		}
	}

	/**
	 * Wrapping lets DrawableCompat apply the tint on every API level, and the drawable is loaded
	 * afresh from resources on each call.
	 */
	private Drawable getColoredDrawable(int color) {
		Drawable indent = getResources().getDrawable(R.drawable.indent);
		indent = DrawableCompat.wrap(indent);
		DrawableCompat.setTint(indent, color);
		return indent;
	}

	@Override
	public void CommCall(String cmd, boolean OK, Object result) {
		if (OK) {
			cmd.equals("saveanswerevaluationquestionoption");
		}
	}
}
