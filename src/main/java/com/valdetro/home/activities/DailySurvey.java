/*
 * Shows the server's daily questions as radio groups and posts the chosen answers. onCreate
 * applies the stored language to the resources before setContentView, then loads the questions.
 * For each question, addQuestion appends the views to DailySurveyQuestions and records the
 * question's id and its group in two parallel lists. SendDailySurvey walks those lists in the same
 * order to build the request body. On an ok reply it marks the survey as answered in the "Patient"
 * preferences and replaces itself with CountDownPage. The one progress dialog, pd, serves both
 * requests.
 */
package com.valdetro.home.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.global.Network.RetrofitClient;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Daily symptom survey. It loads the questions from the server, shows each with its answers, and
 * sends one answer per question. After a successful send the survey counts as answered and the
 * dashboard opens.
 */
public class DailySurvey extends AppCompatActivity {

    LinearLayout DailySurveyQuestions;
    TextView DailySurveyMessage;
    ProgressDialog pd;
    SharedP sharedP;
    /**
     * token is read once in onCreate; ok and message hold the fields of the most recent send
     * reply.
     */
    String token, ok, message;
    JSONObject json;
    // Index-aligned: the question id and the group holding its answers. Each answer button carries
    // its answer id as its tag.
    ArrayList<Integer> questionIds = new ArrayList<>();
    ArrayList<RadioGroup> answerGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView so that the layout and its
        // strings inflate in the stored language, "ar" or "en" as MainPage saves it.
        sharedP = new SharedP(getApplicationContext());
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_survey);
        getSupportActionBar().hide();

        DailySurveyQuestions = findViewById(R.id.DailySurveyQuestions);
        DailySurveyMessage = findViewById(R.id.DailySurveyMessage);
        token = sharedP.getToken();
        pd = new ProgressDialog(DailySurvey.this);
        getSurveyQuestions();
    }

    public void getSurveyQuestions() {
        // pd is not cancelable, so the screen stays blocked until the request ends; each callback
        // path dismisses it first.
        pd.setCancelable(false);
        pd.show();
        RetrofitClient.getInstance().getApi().getSurveyQuestions(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                // Any status other than 200 shows the generic error, and no questions are built.
                if (response.code() != 200) {
                    Log.w("Error: ", "Status not 200. " + response.code());
                    showMessage(getResources().getString(R.string.ErrorHasOccured));
                    return;
                }
                try {
                    // Expects {"data": {"questions": [...]}}. A parse error stops after the
                    // questions already added; only the stack trace is printed and no message is
                    // shown.
                    JSONArray questions = new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("questions");
                    for (int i = 0; i < questions.length(); i++) {
                        addQuestion(questions.getJSONObject(i));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                showMessage(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * Adds the question's text and one radio button per answer, in the stored language ("ar" picks
     * the Arabic texts, anything else the English ones).
     */
    public void addQuestion(JSONObject question) throws JSONException {
        // Picks matching keys from the same objects, e.g. question_ar and answer_ar, or
        // question_en and answer_en.
        String suffix = sharedP.getLanguage().equals("ar") ? "_ar" : "_en";
        TextView questionText = new TextView(this);
        questionText.setText(question.getString("question" + suffix));
        DailySurveyQuestions.addView(questionText);

        RadioGroup answers = new RadioGroup(this);
        JSONArray choices = question.getJSONArray("answers");
        for (int i = 0; i < choices.length(); i++) {
            RadioButton choice = new RadioButton(this);
            // RadioGroup tracks the checked button by view id, so each generated button needs its
            // own id for getCheckedRadioButtonId to work.
            choice.setId(View.generateViewId());
            // The answer id is stored as an Integer tag; SendDailySurvey casts it back.
            choice.setTag(choices.getJSONObject(i).getInt("id"));
            choice.setText(choices.getJSONObject(i).getString("answer" + suffix));
            answers.addView(choice);
        }
        DailySurveyQuestions.addView(answers);
        // Both lists are appended last and together, so a throw earlier in this method leaves them
        // index-aligned.
        questionIds.add(question.getInt("id"));
        answerGroups.add(answers);
    }

    /**
     * Every question needs an answer; otherwise the form error shows and nothing is sent. The
     * answers use the keys of the risk assessment's answers.
     */
    public void SendDailySurvey(View view) {
        DailySurveyMessage.setVisibility(View.GONE);
        JsonArray answers = new JsonArray();
        for (int i = 0; i < answerGroups.size(); i++) {
            // -1 means no button in the group is checked. The first unanswered question stops the
            // whole send, and nothing is posted.
            int checked = answerGroups.get(i).getCheckedRadioButtonId();
            if (checked == -1) {
                showMessage(getResources().getString(R.string.ErrorMessagePatintForm));
                return;
            }
            JsonArray answerValues = new JsonArray();
            // Finds the checked button inside its own group and takes its tag, the answer id.
            // answer_values is an array that holds this single id.
            answerValues.add((Integer) answerGroups.get(i).findViewById(checked).getTag());
            JsonObject answer = new JsonObject();
            answer.addProperty("question_id", questionIds.get(i));
            answer.addProperty("remark", "");
            answer.add("answer_values", answerValues);
            // remaining_days is the same SharedP value on every entry. remark is always sent
            // empty.
            answer.addProperty("remaining_days", sharedP.getReminingDays());
            answers.add(answer);
        }
        JsonObject survey = new JsonObject();
        // With no questions loaded, the loop adds nothing and an empty answers array is still
        // sent.
        survey.add("answers", answers);

        pd.setCancelable(false);
        pd.show();
        RetrofitClient.getInstance().getApi().sendDailySyrvey(survey, token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                if (response.code() != 200) {
                    Log.w("Error: ", "Status not 200. " + response.code());
                    showMessage(getResources().getString(R.string.ErrorHasOccured));
                    return;
                }
                try {
                    // ok is compared as text, and JSONObject.getString turns a boolean true into
                    // "true", so either JSON form matches below.
                    json = new JSONObject(response.body().string());
                    ok = json.getString("ok");
                    message = json.getString("message");
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(ok)) {
                    // The flag is stored in the "Patient" preferences file as the text "Yes";
                    // apply writes it asynchronously.
                    SharedPreferences.Editor editor = getSharedPreferences("Patient", MODE_PRIVATE).edit();
                    editor.putString("isSurveyAnswer", "Yes");
                    editor.apply();
                    startActivity(new Intent(getApplicationContext(), CountDownPage.class));
                    // finish removes the survey from the back stack, so going back from the
                    // dashboard does not return here.
                    finish();
                } else {
                    showMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                showMessage(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * Used by both requests and by the missing-answer check. A server message is shown exactly as
     * received.
     */
    public void showMessage(String text) {
        DailySurveyMessage.setVisibility(View.VISIBLE);
        DailySurveyMessage.setText(text);
    }
}
