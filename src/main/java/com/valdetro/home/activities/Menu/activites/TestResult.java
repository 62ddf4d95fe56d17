/*
 * Shows the last saved test result, read through SharedP, as an icon, a headline, a message and an
 * optional date. The saved result type picks which strings and icon replace the layout defaults,
 * and the saved language picks which information page the link opens. initViews must run after
 * setContentView, since every later step writes to the views it looks up.
 */
package com.valdetro.home.activities.Menu.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valdetro.home.R;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.SharedP;

public class TestResult extends AppCompatActivity {
    ImageView TestResultImage;
    TextView TestResultText,TestResultTextMessage,TestResultTextLink,TestResultDate;
    Global global;
    SharedP sharedP;
    String TestResultURL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        getSupportActionBar().hide();
        global = new Global();
        initViews();
        sharedP = new SharedP(getApplicationContext());
        // The Arabic page is the default; only the language "en" switches to the English page.
        TestResultURL = global.TESTRESULTINFIRMATION_AR;
        if(sharedP.getLanguage().equals("en")){
            TestResultURL = global.TESTRESULTINFIRMATION_EN;
        }
        // An empty saved date leaves the date view at its layout text; otherwise the label and the
        // date are joined with one space.
        if (!sharedP.getTestResultDate().equals(""))TestResultDate.setText(getResources().getString(R.string.TestResultDate)+" "+sharedP.getTestResultDate());
        // Types 2, 3 and 4 mean negative, positive and rejected; any other value, such as 1, keeps
        // the layout's icon and texts. The checks are separate ifs, but a value can match at most
        // one.
        if (sharedP.getTestResultType() == 2){
            TestResultImage.setImageResource(R.drawable.ic_testresultyes);
            TestResultText.setText(getResources().getString(R.string.TestResultNagitive));
            TestResultText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorForm));
            TestResultTextMessage.setText(getResources().getString(R.string.TestResultNagitiveMessage));
            if (!sharedP.getTestResultDate().equals(""))TestResultDate.setText(getResources().getString(R.string.TestResultDate)+" "+sharedP.getTestResultDate());
        }
        if (sharedP.getTestResultType() == 3){
            TestResultImage.setImageResource(R.drawable.ic_testresultyes);
            TestResultText.setText(getResources().getString(R.string.TestResultPositive));
            TestResultText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorForm));
            TestResultTextMessage.setText(getResources().getString(R.string.TestResultPositiveMessage));
            if (!sharedP.getTestResultDate().equals(""))TestResultDate.setText(getResources().getString(R.string.TestResultDate)+" "+sharedP.getTestResultDate());
        }
        if (sharedP.getTestResultType() == 4){
            TestResultImage.setImageResource(R.drawable.ic_testresultyes);
            TestResultText.setText(getResources().getString(R.string.TestResultRejected));
            TestResultText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorForm));
            TestResultTextMessage.setText(getResources().getString(R.string.TestResultRejectedMessage));
            if (!sharedP.getTestResultDate().equals(""))TestResultDate.setText(getResources().getString(R.string.TestResultDate)+" "+sharedP.getTestResultDate());
        }

        TestResultTextLink.setMovementMethod(LinkMovementMethod.getInstance());
        TestResultTextLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the system for any app that can view the chosen URL; TestResultURL was
                // fixed in onCreate, so a language change takes effect only when the screen is
                // created again.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(TestResultURL));
                startActivity(intent);
            }
        });
    }

    /**
     * Stores the five views of the inflated layout in fields; the lookups return null if this runs
     * before setContentView.
     */
    public void initViews( ){
        TestResultImage = findViewById(R.id.TestResultImage);
        TestResultText = findViewById(R.id.TestResultText);
        TestResultTextMessage = findViewById(R.id.TestResultTextMessage);
        TestResultTextLink = findViewById(R.id.TestResultTextLink);
        TestResultDate = findViewById(R.id.TestResultDate);
    }
}
