/*
 * Shows the promotions screen without an action bar, choosing the English partners image when the
 * saved language is English.
 */
package com.valdetro.home.activities.Menu.activites;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

public class Promotions extends AppCompatActivity {
    ImageView PromotionPartnersImage;
    SharedP sharedP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        getSupportActionBar().hide();
        sharedP = new SharedP(getApplicationContext());
        PromotionPartnersImage = findViewById(R.id.PromotionPartnersImage);
        // Only an exact "en" swaps the image; every other language keeps the image the layout
        // declares.
        if(sharedP.getLanguage().equals("en")){
            PromotionPartnersImage.setImageResource(R.drawable.promotionpartnersen);
        }
    }
}
