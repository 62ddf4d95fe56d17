/*
 * Fetches the patient's contacts from a web API using the stored token and shows them in a
 * ListView, or shows an empty-state panel when the list is empty. onCreate reads the token,
 * onViewCreated finds the views and starts getAllPatientContacts, and the asynchronous callback
 * parses the JSON reply, turns each relation id into a label in the app's language and passes
 * parallel name and label lists to MyAdapter. A button on the empty-state panel moves the host
 * activity's ViewPager to its first page.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valdetro.home.R;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads the patient's contacts from the API when the fragment's view is created and lists each
 * name with its relation label.
 */
public class ListContactsTab extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Host activities implement this; onAttach throws a RuntimeException for any that do not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
    /**
     * The two strings go into the argument bundle and are read back in onCreate.
     */
    public static ListContactsTab newInstance(String param1, String param2) {
        ListContactsTab fragment = new ListContactsTab();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Components
    Button GoToAddContact ;
    ListView PatientContactsListView;
    ConstraintLayout NoContactListConst;

    // String
    String ok, message,token;
    JSONObject json;
    ArrayList<HashMap<String, String>> ContactsList;
    SimpleAdapter adapter;
    //Arraylist
    ArrayList<String> Names = new ArrayList<>();
    /**
     * Filled in step with Names, one entry per contact, so index i in both lists refers to the
     * same contact.
     */
    ArrayList<String> Relatives = new ArrayList<>();
    //vp
    ViewPager viewPager;
    SharedP sharedP;
    //img
    ImageView NoContactListIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        sharedP=new SharedP(getContext());
        // Read once at creation and sent with the request started from onViewCreated.
        token=sharedP.getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_contacts_tab,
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
        // Cleared so onButtonPressed does nothing after the fragment detaches.
        mListener = null;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PatientContactsListView=getView().findViewById(R.id.PatientContactsList);
        ContactsList= new ArrayList<HashMap<String, String>>();
        viewPager=getActivity().findViewById(R.id.pager);
        NoContactListConst= getView().findViewById(R.id.NoContactListConst);
        GoToAddContact=getView().findViewById(R.id.GoToAddContact);
        NoContactListIcon= getView().findViewById(R.id.NoContactListIcon);
        GoToAddContact.setOnClickListener(new View.OnClickListener(){
            // switch to the add-contact page
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        // Only the "en" language swaps in the English empty-state image; every other language
        // keeps the image set in the layout.
        if(sharedP.getLanguage().equals("en")){
            NoContactListIcon.setImageResource(R.drawable.nocontactlisticonen);
        }
        // The request starts once the views its callback writes to are set.
        getAllPatientContacts();
    }
    /**
     * Builds a Retrofit client with a Gson converter on each call and queues the request; the body
     * is taken as a raw ResponseBody and parsed with org.json instead of through Gson.
     */
    public void getAllPatientContacts(){
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.contacts-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api =retrofit.create(Api.class);
        Call<ResponseBody> call =api.getPatientContacts(token);
        call.enqueue(new Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status other than 200 is only logged, leaving the screen as laid out.
                if(response.code()== 200) {
                    try {
                        // string() reads the whole body; a read or parse error is printed and
                        // leaves json and ok holding their earlier values, which are null before
                        // the first success.
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // ok is compared as text, so only the exact string "true" counts as success.
                    if ("true".equals(ok)) {

                        // Hidden first, then set again from the array length on the next
                        // statement.
                        NoContactListConst.setVisibility(View.GONE);
                        try{
                            // An empty list keeps the no-contacts panel.
                            NoContactListConst.setVisibility(json.getJSONObject("data").getJSONArray("patient_contacts").length() > 0 ? View.GONE : View.VISIBLE);
                            // getJSONArray throws when "data" or "patient_contacts" is missing or
                            // is not an array. The catch below logs that and leaves the list
                            // as it was.
                            if (!json.getJSONObject("data").getJSONArray("patient_contacts").equals(null)) {
                                System.out.println("json.getJSONObject(\"data\").getJSONArray(\"patient_contacts\")"+json.getJSONObject("data").getJSONArray("patient_contacts"));

                                // The array is looked up again from json on every pass, and its
                                // length is re-read on each check of the loop condition.
                                for (int i = 0; i < json.getJSONObject("data").getJSONArray("patient_contacts").length(); i++) {

                                    JSONObject c = json.getJSONObject("data").getJSONArray("patient_contacts").getJSONObject(i);
                                    String name=c.optString("name");
                                    // The id is read as a string so the switches match "1" to "4";
                                    // any other value leaves the label empty.
                                    String RelativeID =c.optString("patient_relation_id");
                                    String Relative="";
                                    if(sharedP.getLanguage().equals("en")){
                                        switch(RelativeID) {
                                            case "1":
                                                Relative="Family";
                                                break;
                                            case "2":
                                                Relative="Friend";
                                                break;
                                            case "3":
                                                Relative="Colleague";
                                                break;
                                            case "4":
                                                // Code 4 shows the free text stored as
                                                // patient_relation_other instead of a fixed label.
                                                Relative=c.optString("patient_relation_other");
                                                break;
                                        }
                                    }else{
                                        // Any language other than "en" gets the Arabic labels.
                                        switch(RelativeID) {
                                            case "1":
                                                Relative="أسرة";
                                                break;
                                            case "2":
                                                Relative="صديق";
                                                break;
                                            case "3":
                                                Relative="زميل عمل";
                                                break;
                                            case "4":
                                                Relative=c.optString("patient_relation_other");
                                                break;
                                        }
                                    }

                                    Names.add(name);
                                    Relatives.add(Relative);
                                }
                                System.out.println("Names: "+Names);
                                System.out.println("Relatives: "+Relatives);
                                // A new adapter is set after each successful response, built from
                                // the two parallel lists.
                                PatientContactsListView.setAdapter(new MyAdapter(getContext(), Names,Relatives));

                            }
                        }
                        catch(Exception e){
                            Log.e("can not list contacts", "response 33: "+e);
                        }
                    }else{
                        Log.e("ok is false", "response 33: "+ok);
                    }
                } else {
                    Log.e("can not get response", "response 33: "+"");
                }
            }

            // Network failures are only logged, and the screen keeps its layout state.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: "+t.getMessage());

            }
        });
    }



}
