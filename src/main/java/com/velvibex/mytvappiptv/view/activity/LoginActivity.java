/*
 * Builds its form in code as a vertical LinearLayout holding, in this order, the server field, the
 * user name field, the password field and the button. The tests reach the fields by those child
 * positions. A click checks the three values, writes them to loginPrefs with commit, starts
 * ImportStreamsActivity and finishes this screen.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvibex.mytvappiptv.R;
import com.velvibex.mytvappiptv.miscelleneious.common.Utils;

/**
 * Stores the server, user name and password in loginPrefs, then starts the first import of
 * channels and VOD.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llLogin;
    private EditText etServerUrl;
    private EditText etUsername;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llLogin = new LinearLayout(this);
        llLogin.setOrientation(LinearLayout.VERTICAL);
        etServerUrl = addField(R.string.server_url);
        etUsername = addField(R.string.username);
        etPassword = addField(R.string.password);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button btLogin = new Button(this);
        btLogin.setText(R.string.login);
        btLogin.setOnClickListener(this);
        llLogin.addView(btLogin);
        setContentView(llLogin);
    }

    /**
     * Appends to llLogin, so it must run after llLogin is created, and the order of the calls
     * fixes the order of the children.
     */
    private EditText addField(int hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        llLogin.addView(editText);
        return editText;
    }

    @Override
    public void onClick(View view) {
        String serverUrl = etServerUrl.getText().toString().trim();
        String userName = etUsername.getText().toString().trim();
        // The password is not trimmed, so its spaces are kept, while the server and user name lose
        // surrounding spaces. A field that is empty after this is refused with a toast, and
        // nothing is stored.
        String userPassword = etPassword.getText().toString();
        if (serverUrl.isEmpty() || userName.isEmpty() || userPassword.isEmpty()) {
            Utils.showToast(this, getResources().getString(R.string.fill_all_fields));
            return;
        }
        getSharedPreferences("loginPrefs", MODE_PRIVATE).edit().putString("serverUrl", serverUrl)
                .putString("username", userName).putString("password", userPassword).commit();
        startActivity(new Intent(this, ImportStreamsActivity.class));
        finish();
    }
}
