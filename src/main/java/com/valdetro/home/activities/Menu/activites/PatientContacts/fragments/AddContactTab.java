/*
 * Collects a new patient contact from a form and opens AddContactConfirmation with the entered
 * values as intent extras. onViewCreated looks up the views and wires the listeners. Save runs
 * CheckFields, which validates the text fields and both radio groups, copies the values into
 * fields and then calls CallAddContact. The phone-picker button first makes sure READ_CONTACTS is
 * granted, then launches the system contact picker, and onActivityResult copies the chosen
 * contact's digits into the phone field. The date button opens a bounded DatePickerDialog whose
 * listener writes a year-month-day string onto the button text, which CheckFields later reads as
 * the contact date.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hbb20.CountryCodePicker;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.activites.PatientContacts.activity.AddContactConfirmation;
import com.valdetro.home.global.SharedP;

import java.util.Calendar;

/**
 * Runs inside a host activity that holds a ViewPager with id pager and that implements
 * OnFragmentInteractionListener, because onAttach throws for any other host.
 */
public class AddContactTab extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Callback the host activity implements; onButtonPressed forwards a Uri to it only while the
     * fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    private OnFragmentInteractionListener mListener;
    public AddContactTab() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument bundle, which onCreate reads back into mParam1 and
     * mParam2; arguments set this way are kept by the framework when it recreates the fragment.
     */
    public static AddContactTab newInstance(String param1, String param2) {
        AddContactTab fragment = new AddContactTab();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Button
    TextView AddContactText, AllContactsText;
    Button CancelAddContact, RelativePhoneNumberFieldButton;
    Button SaveAddContact, DateOfAddContactField;
    TextView ErrorMessage, ErrorMessageEledryOrChild;

    // RadioGroup
    RadioGroup DependsRadioGroup, RelativeRadioGroup;
    RadioButton FamilyRelativeRadio, FriendRelativeRadio, CollegeRelativeRadio, OtherRelativeRadio, NoDependsRadio, YesDependsRadio;
    RadioGroup isChildRadioGroup,isSpecialNeedsRadioGroup,isOldRadioGroup;
    /**
     * Relation code set by CheckRelativeRadioAnswer: 1 for FamilyRelativeRadio, 2 for
     * FriendRelativeRadio, 3 for CollegeRelativeRadio, 4 for OtherRelativeRadio, and 0 when none
     * is checked.
     */
    int RelativeRadioAnswer;
    /**
     * Set by CheckisDependsRadioAnswer to true for yes, false for no and null when neither is
     * checked; CheckFields treats null as a missing answer.
     */
    Boolean DependsRadioAnswer;

    int elseisChildRadioAnswer;
    int elseisSpecialNeedsRadioAnswer;
    int elseisOldRadioAnswer;
    int elseDependsRadioAnswer;
    Boolean isOldRadioAnswer;
    Boolean isChildRadioAnswer;
    Boolean isSpecialNeedsRadioAnswer ;

    // Edittext
    EditText FullNameField, RelativePhoneNumberField, ContactLocationField, ContactNotesField, OtherField;

    // String
    String ContactPhoneNumber,token;
    /**
     * Filled by CheckFields just before CallAddContact reads them, so they hold the values of the
     * last submission that passed every check.
     */
    String message,ok,CountryCodeContact,ContactFullName,ContactLocation,ContactDate,ContactNotes,ContactOther;


    // ViewPager
    ViewPager viewPager;
    SharedP sharedP;
    // Layout
    ConstraintLayout AddPatientContactConst;
    CountryCodePicker country_pickerContact;
    /**
     * Assigned in DateOfAddContactFieldListiner after the click listener is registered; the click
     * handler reads this field only when the button is pressed, so the dialog still receives the
     * listener.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The token is read once per fragment creation, before any view exists.
        sharedP=new SharedP(getContext());
        token=sharedP.getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_contact_tab,
                container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing once the fragment has left its activity.
        mListener = null;
    }
    //OnClick
    public void AllContacts(View view) {
        // Only hides the add-contact panel; no field values are reset.
        AddPatientContactConst.setVisibility(View.GONE);
    }
    /**
     * Shows the panel that AllContacts hides.
     */
    public void AddContact(View view) {
        AddPatientContactConst.setVisibility(View.VISIBLE);
    }
    // UI Event
    public void DateOfAddContactFieldListiner() {
        DateOfAddContactField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the picker opens 13 days back and allows dates up to today
                final Calendar c = Calendar.getInstance();
                // c now points 13 days back and serves both as the dialog's initial selection and,
                // further down, as the earliest date the picker allows.
                c.add(Calendar.DATE, -13);
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // date picker dialog
                DatePickerDialog MyDatePickerDialog = new DatePickerDialog(getContext(),
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth ,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                // The upper bound is the current moment, so no future day can be chosen.
                MyDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                MyDatePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                MyDatePickerDialog.show();
            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String dayString, monthString;
                // DatePicker months are zero-based, so 1 is added before padding; for example
                // month index 2 and day 5 become "-03-05" after the year.
                month = month + 1;
                dayString=String.valueOf(day);
                monthString=String.valueOf(month);
                if (day < 10) {
                    dayString = "0" + day;
                }
                if (month < 10) {
                    monthString = "0" + month;
                }
                String date =year +"-"
                        + monthString + "-"
                        + dayString ;
                // The chosen date is kept only as the button text; CheckFields reads it back from
                // there, so an untouched button supplies whatever text the layout gives it.
                DateOfAddContactField.setText(date);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view must be looked up here before DateOfAddContactFieldListiner and the radio
        // listener below run, since both use these fields.
        ErrorMessage=getView().findViewById(R.id.ErrorMessage);

        RelativeRadioGroup=getView().findViewById(R.id.RelativeRadioGroup);
        DependsRadioGroup=getView().findViewById(R.id.DependsRadioGroup);

        FamilyRelativeRadio=getView().findViewById(R.id.FamilyRelativeRadio);
        FriendRelativeRadio=getView().findViewById(R.id.FriendRelativeRadio);
        CollegeRelativeRadio=getView().findViewById(R.id.CollegeRelativeRadio);
        OtherRelativeRadio=getView().findViewById(R.id.OtherRelativeRadio);
        YesDependsRadio=getView().findViewById(R.id.YesDependsRadio);
        NoDependsRadio=getView().findViewById(R.id.NoDependsRadio);



        FullNameField=getView().findViewById(R.id.FullNameField);
        RelativePhoneNumberField=getView().findViewById(R.id.RelativePhoneNumberField);
        ContactLocationField=getView().findViewById(R.id.ContactLocationField);
        ContactNotesField=getView().findViewById(R.id.ContactNotesField);
        OtherField=getView().findViewById(R.id.OtherField);
        DateOfAddContactField=getView().findViewById(R.id.DateOfAddContactField);
        SaveAddContact = getView().findViewById(R.id.SaveAddContact);
        // Save and the phone-picker button share this fragment's onClick, which tells them apart
        // by view id.
        SaveAddContact.setOnClickListener(this);
        CancelAddContact=getView().findViewById(R.id.CancelAddContact);
        RelativePhoneNumberFieldButton=getView().findViewById(R.id.RelativePhoneNumberFieldButton);
        RelativePhoneNumberFieldButton.setOnClickListener(this);
        AddPatientContactConst=getView().findViewById(R.id.AddPatientContactConst);
        // UI Event
        DateOfAddContactFieldListiner();
        // The pager belongs to the host activity's layout, so it is found through getActivity()
        // rather than the fragment's own view.
        viewPager=getActivity().findViewById(R.id.pager);

        country_pickerContact=getView().findViewById(R.id.country_pickerContact);


        // OtherField is visible only while OtherRelativeRadio is checked; choosing any other
        // option hides it again.
        RelativeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.OtherRelativeRadio:
                        OtherField.setVisibility(View.VISIBLE);
                        break;
                    default:
                        OtherField.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Cancel discards the form by finishing the host activity and starting it again with the
        // same intent.
        CancelAddContact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
    }
    /**
     * Text made only of whitespace counts as empty because of the trim.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() > 0 ? false : true;
    }
    /**
     * Compares the raw button text with no trim, so text of only spaces is not treated as empty.
     */
    private boolean isEmpty(Button button) {
        return button.getText().toString().equals("") ? true : false;
    }
    //Radio
    public void CheckRelativeRadioAnswer(){
        // The first checked radio in the order family, friend, college, other decides the code;
        // with none checked the code is 0.
        if(FamilyRelativeRadio.isChecked()==true){
            RelativeRadioAnswer= 1;
        }else if(FriendRelativeRadio.isChecked()==true){
            RelativeRadioAnswer= 2;
        }else if(CollegeRelativeRadio.isChecked()==true){
            RelativeRadioAnswer= 3;
        }else if(OtherRelativeRadio.isChecked()==true){
            RelativeRadioAnswer= 4;
        }else{
            RelativeRadioAnswer= 0;
        }

    }
    public void CheckisDependsRadioAnswer(){
        if(NoDependsRadio.isChecked()==true){
            DependsRadioAnswer= false;
        }else if(YesDependsRadio.isChecked()==true){
            DependsRadioAnswer= true;
        }else{
            DependsRadioAnswer= null;
        }

    }
    //On Click
    @Override
    public void onClick(View v) {
        // Ids with no case here, such as the cancel button that has its own listener, do nothing.
        switch (v.getId()) {
            case R.id.SaveAddContact:
                CheckFields();
                break;
            case R.id.RelativePhoneNumberFieldButton:
                getPermissionToReadUserContacts();
                break;
        }
    }
    /**
     * Checks run in order: name and phone must be non-blank, then both radio answers are computed,
     * choosing other requires text in OtherField, and finally both radio groups need an answer.
     * Each failure only shows ErrorMessage; only a full pass copies the fields and calls
     * CallAddContact.
     */
    public void CheckFields(){
        if(isEmpty(FullNameField)||isEmpty(RelativePhoneNumberField)){
            ErrorMessage.setVisibility(View.VISIBLE);

        } else{
            CheckRelativeRadioAnswer();
            CheckisDependsRadioAnswer();
            if(RelativeRadioAnswer==4&&isEmpty(OtherField)){
                ErrorMessage.setVisibility(View.VISIBLE);
            }else {
                System.out.println("elseisSpecialNeedsRadioAnswer: "+elseisSpecialNeedsRadioAnswer);
                if(RelativeRadioAnswer==0||DependsRadioAnswer==null){
                    ErrorMessage.setVisibility(View.VISIBLE);
                }else {
                    CountryCodeContact= country_pickerContact.getSelectedCountryCode();
                    ContactFullName=FullNameField.getText().toString();
                    ContactLocation=ContactLocationField.getText().toString();
                    // The picker's country code gets a leading plus sign and the typed number is
                    // appended unchanged, e.g. code 44 and field text 12345 give "+4412345".
                    ContactPhoneNumber="+"+CountryCodeContact+RelativePhoneNumberField.getText().toString();
                    ContactNotes=ContactNotesField.getText().toString();
                    ContactDate=DateOfAddContactField.getText().toString();
                    ContactOther=OtherField.getText().toString();
                    CallAddContact();
                }
            }
        }
    }

    // Opens the confirmation screen with the entered contact
    public void CallAddContact(){
        // Hides any error left over from an earlier failed attempt before leaving the screen.
        ErrorMessage.setVisibility(View.GONE);
        System.out.println("RelativeRadioAnswer: "+RelativeRadioAnswer);
        System.out.println("DependsRadioAnswer: "+DependsRadioAnswer);

        System.out.println("ContactFullName: "+ContactFullName);
        System.out.println("ContactLocation: "+ContactLocation);
        System.out.println("ContactNotes: "+ContactDate);
        System.out.println("ContactPhoneNumber: "+ContactPhoneNumber);
        System.out.println("ContactNotes: "+ContactNotes);
        // The confirmation activity must read these keys with matching types: patient_relation_id
        // as an int, is_supported as a Boolean and the rest as Strings.
        Intent intent=new Intent(getContext(), AddContactConfirmation.class);
        intent.putExtra("name",ContactFullName);
        intent.putExtra("patient_relation_id",RelativeRadioAnswer);
        intent.putExtra("patient_relation_other",ContactOther);
        intent.putExtra("is_supported",DependsRadioAnswer);
        intent.putExtra("mobile_number",ContactPhoneNumber);
        intent.putExtra("contact_date",ContactDate);
        intent.putExtra("contact_place",ContactLocation);
        intent.putExtra("remarks",ContactNotes);
        startActivity(intent);
    }

    // get Contact
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    /**
     * One request code serves both the permission request and the contact-pick activity, so
     * onRequestPermissionsResult and onActivityResult each test for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned Uri identifies the single contact chosen in the picker, and the
                // query reads that contact's row.
                Uri contactData = data.getData();
                Cursor cursor =  getActivity().getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    String contact_id = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID ));
                    String name = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
                    Log.e("Names", name);

                    // HAS_PHONE_NUMBER is read as a string and parsed; a contact without a number
                    // leaves the phone field as it was.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER )));
                    if (hasPhoneNumber > 0) {
                        // Phone rows are selected by CONTACT_ID equal to the chosen contact's _ID.
                        Cursor phoneCursor = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact_id, null, null);
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.e("Number", phoneNumber);

                            // Keeps digits only, e.g. "(012) 345-67" becomes "01234567", because
                            // CheckFields adds the country code with its own plus sign.
                            phoneNumber = phoneNumber.replaceAll("[^0-9]","");
                            // Each number overwrites the previous one, so the last row wins.
                            RelativePhoneNumberField.setText(phoneNumber);

                        }
                        phoneCursor.close();
                    }
                }

                cursor.close();
            }
        }
    }
    /**
     * When permission is missing the picker is not opened here; it opens from
     * onRequestPermissionsResult once the user grants access.
     */
    public void getPermissionToReadUserContacts() {
        // Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS);

            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            System.out.println("GRANTED");
            // Permission already held, so the contact picker opens directly with the shared
            // request code.
            startActivityForResult(new Intent(
                    Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), READ_CONTACTS_PERMISSIONS_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Make sure it's our original READ_CONTACTS request
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Only one permission was requested, so exactly one grant result is expected.
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startActivityForResult(new Intent(
                        Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), READ_CONTACTS_PERMISSIONS_REQUEST);
                Toast.makeText(getContext(), "Read Contacts permission granted",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Read Contacts permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request codes other than this fragment's own go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
