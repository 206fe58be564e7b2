/*
 * Builds a settings screen that turns push notifications on or off, shows and copies the current
 * Firebase token, shows the app version and opens a web page. On creation it hides the activity's
 * menu and search header items, shows a back item, and sets the switch from shared preferences.
 * back() reverses the header change and removes the fragment. Toggling the switch stores the
 * "push" flag and "tokenPush" token in preferences, sends them to the registration server on a
 * background AsyncTask, and shows or hides the token views; setStatusPush reads those same keys on
 * the next opening.
 */
package com.brivenor.enjoysnmoritz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FragmentSettings extends Fragment {

    LinearLayout lHeaderBack,lHeaderMenu,lHeaderSearch;
    ImageView imgBrivenor;
    TextView tvUrl,tvTk,tvToken,tvNrVersion;
    Switch swPush;

    private static final String PROPERTY_ENABLE = "enable";
    public static final String PREFS_NAME = "Enjoysnmoritz";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_SENDER_ID = "idApp";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout root gets no layout params from the
        // container.
        final ViewGroup settingsView = (ViewGroup) inflater.inflate(
                R.layout.settings, null);

        // The header items live in the activity's layout rather than in this fragment's view, so
        // they are looked up from the window's root view.
        View rootView = getActivity().getWindow().getDecorView().getRootView();
        lHeaderBack=rootView.findViewById(R.id.lHeaderBack);
        lHeaderMenu=rootView.findViewById(R.id.lHeaderMenu);
        lHeaderSearch=rootView.findViewById(R.id.lHeaderSearch);

        imgBrivenor=settingsView.findViewById(R.id.imgBrivenor);
        tvUrl=settingsView.findViewById(R.id.tvUrl);
        tvTk=settingsView.findViewById(R.id.tvTk);
        tvToken=settingsView.findViewById(R.id.tvToken);
        tvNrVersion=settingsView.findViewById(R.id.tvNrVersion);
        tvUrl=settingsView.findViewById(R.id.tvUrl);
        swPush=settingsView.findViewById(R.id.swPush);



        lHeaderMenu.setVisibility(View.GONE);
        lHeaderSearch.setVisibility(View.GONE);

        lHeaderBack.setVisibility(View.VISIBLE);

        lHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //controllo se iscritto alle notifiche push BRIVENOR
        setStatusPush();

        imgBrivenor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                startActivity(browser);
            }
        });

        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                startActivity(browser);
            }
        });

        //prendo la versione della app
        String versionName = null;
        String versionCode = null;
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package; if the lookup fails, pInfo stays null and the
            // version text keeps whatever the layout gives it.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null){

             versionName = pInfo.versionName;
             // For example, versionName "1.2" with versionCode 5 displays "Version:1.2(5)";
             // String.valueOf on an int never yields null, so only versionName can block the text.
             versionCode = String.valueOf(pInfo.versionCode);

            if(versionName != null && versionCode != null){
                tvNrVersion.setText("Version:" + versionName + "(" + versionCode + ")");
            }
        }

        // Registered after setStatusPush has already set the switch, so restoring the saved state
        // does not fire this listener and sends no request.
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                // If Firebase has not issued a token yet this is null, and string concatenation
                // then puts the word "null" into the request parameters.
                String tk=FirebaseInstanceId.getInstance().getToken();


                // Both branches store the current token, so "tokenPush" holds the latest token
                // even when push is off.
                if(isChecked){
                    Log.d("Push","Attivi");
                    pref.putBoolean("push", true);
                    pref.putString("tokenPush", tk);

                    //Registro Push
                    pushBrivenorRegistration(true,tk);
                    showToken(tk);

                }else{
                    Log.d("Push","Disattivati");
                    pref.putBoolean("push", false);
                    pref.putString("tokenPush", tk);

                    //Registro Push
                    pushBrivenorRegistration(false,tk);
                    hideToken();
                }
                // pushBrivenorRegistration has already written "push" through its own editor; this
                // commit writes the same value again together with the token, synchronously on the
                // UI thread.
                pref.commit();
            }
        });

        // Copies whatever the token view currently shows, labelled "token", to the system
        // clipboard.
        tvToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("token",tvToken.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity().getApplicationContext(),"Token copied to the clipboard", Toast.LENGTH_LONG).show();
            }
        });
        return settingsView;

    }

    /**
     * Undoes the header changes made in onCreateView, then removes this fragment; when the
     * fragment is not attached the manager is null and only the header changes.
     */
    private void back()
    {
        FragmentManager fragmentManager = getFragmentManager();
        lHeaderBack.setVisibility(View.GONE);
        lHeaderMenu.setVisibility(View.VISIBLE);
        lHeaderSearch.setVisibility(View.VISIBLE);
        if(fragmentManager!=null)
        {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }

    }

    private void hideToken(){
        tvTk.setVisibility(View.GONE);
        tvToken.setVisibility(View.GONE);
    }

    private void showToken(String tk){
        tvTk.setVisibility(View.VISIBLE);
        tvToken.setText(tk);
        tvToken.setVisibility(View.VISIBLE);
    }

    /**
     * Values are joined into the query as they are; for push true and token "abc" the string is
     * "enable=true&registration_id=abc&idApp=YOUR_SENDER_ID".
     */
    private void pushBrivenorRegistration(boolean push,String tk){

        String parameters = "enable=" + push + "&registration_id=" + tk + "&idApp=" + Global.idApp;
        // The request runs in the background and its result is not awaited, so the preference
        // update below happens before the server answers.
        new AsyncRegIdInsert().execute(parameters);

        //aggiorno preferenze
        SharedPreferences.Editor pref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        pref.putBoolean("push", push);
        pref.apply();
        pref.commit();
    }

    /**
     Invia al server push la registrazione (o la disattivazione) del token
     e registra nel log la risposta.
     */
    private class AsyncRegIdInsert extends AsyncTask<String, Integer, String> {

        /**
         * Sends the parameters in the URL query of a POST that writes no body, then reads the
         * whole response only to log it.
         */
        @Override
        protected String doInBackground(String... pars) {

            String parameters = pars[0];
            HttpURLConnection connection = null;

            try {
                //creo url statico
                URL url = new URL(Global.urlRegistrationPush+"?"+parameters);
                Log.d("URL REGISTRATION",Global.urlRegistrationPush+"?"+parameters);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                // Only the connect phase is limited to 20 seconds.
                connection.setConnectTimeout(20000);
                connection.setDoOutput(true);

                // Get Response
                int responseCode = connection.getResponseCode();
                System.out.println("POST Response Code :: " + responseCode);

                // For an error status getInputStream throws an IOException, which lands in the
                // catch below, so error responses are never logged as a body.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                Log.d("RESPONSE",response.toString());
                in.close();

               } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return "";
        }
    }

    /**
     * Restores the switch and token views from preferences; when the flag is set but no token was
     * saved, the token view shows an empty string.
     */
    private void setStatusPush(){
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean stp=pref.getBoolean("push",false);
        if(stp){
            String tk=pref.getString("tokenPush", "");

            tvTk.setVisibility(View.VISIBLE);
            tvToken.setVisibility(View.VISIBLE);
            tvToken.setText(tk);
            swPush.setChecked(true);
        }else{
            tvTk.setVisibility(View.GONE);
            tvToken.setVisibility(View.GONE);
            swPush.setChecked(false);

        }
    }

}
