/*
 * Runs a login screen that checks the email and password fields, sends them to the server in a
 * background POST and stores the returned token and role data before opening the main screen. The
 * click and keyboard "done" handlers call attemptLogin, which validates the fields, switches the
 * form to a progress spinner and starts a UserLoginTask. The task builds a URL with device
 * details, blocks on a Volley future and parses the reply into a LoginResult. The UI thread then
 * either opens MainActivity or shows an error on the password field. A slide show of text and
 * Lottie animations rotates below the form through a main-thread Handler.
 */
package com.fenvetor.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.SlideItem;
import com.syvivia.common.model.TypeWriterTextView;
import com.syvivia.common.utility.GlobalValues;
import com.syvivia.common.utility.LibraryUtils;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.fenvetor.app.help.HelpLoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Non-null only while a login request is in flight. attemptLogin returns early while it is
     * set, and both onPostExecute and onCancelled reset it, so only one request runs at a time.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private ImageView btn_help_login;
    /**
     * Bound to the main looper so that slide rotations posted from animation callbacks run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index into slides of the slide now shown. RotationTask advances it and wraps it to zero.
     */
    private int currentSlide = 0;



    private List<SlideItem> slides;

    private TypeWriterTextView typeWriter;
    private LottieAnimationView lottie;



    /**
     * The only email check applied. It rejects any value that contains a space, so "a b@x" fails
     * and "ab@x" passes.
     */
    private boolean HasNoSpaceCharacter(String Value){
        return !Value.contains(" ") ;
    }

    //region | ShowMessage Toast |
    private void MakeSuccessToast(String title,String txt) {

        // Inflates the custom success layout, fills in the title and body text, and shows it as a
        // short toast centred vertically.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_success, findViewById(R.id.custom_toast_layout_id));

        TextView txtActionSuccessTitle = view.findViewById(R.id.txt_action_success_title);
        TextView txtActionSuccessContent = view.findViewById(R.id.txt_action_success_content);
        txtActionSuccessTitle.setText(title);

        txtActionSuccessContent.setText(txt);


        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Shows the fixed warning layout as a long, vertically centred toast with no text filled in
     * from code.
     */
    private void MakeWarningToast() {

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_warning, findViewById(R.id.custom_toast_layout_id));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
    //endregion

    private void SuccessForm(String entry){
        // Hides the spinner, shows a success toast with the server's greeting, then starts
        // MainActivity and finishes this activity, so Back does not return to the login form.
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(View.GONE);
        mProgressView.animate().setDuration(mShortAnimTime).alpha(0f).setListener(new AnimatorListenerAdapter() {




            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(View.GONE);
            }
        });

        MakeSuccessToast(getResources().getString(R.string.action_success_userLoggedIn), entry);

        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * The password is checked before the email, and each failure overwrites focusView. When both
     * fields fail, focus therefore lands on the email field, the upper one. An empty email with
     * password "x" sets only the email error and does not start a task.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        //check password field errors
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        //check email field errors
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!HasNoSpaceCharacter(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);
        }
    }

    // Helpers
    private boolean isValidEmail(String email) {
        return true;
    }

    private boolean isPasswordValid(String password) {

        return !password.isEmpty();
    }

    // Escapes a query value so that special characters keep the URL intact
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }



    /**
     * Public wrappers that let the inner task and the listeners reach the private UI steps of the
     * activity.
     */
    public void triggerAttemptLogin() {
        attemptLogin();
    }

    public void triggerSuccessForm(String entry) {
        SuccessForm(entry);
    }

    public void hideProgress() {
        showProgress(false);
    }

    /**
     * Must run before any new attempt can start, because attemptLogin ignores calls while
     * mAuthTask is set.
     */
    public void clearAuthTask(){
        mAuthTask = null;
    }

    /**
     * Fades the form and help button out while the spinner fades in, or the reverse when show is
     * false. Visibility is set both before the animation and again when it ends, so the final
     * state holds even if an animation is cut short.
     */
    private void showProgress(final boolean show) {
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        btn_help_login.setVisibility(show ?View.GONE:View.VISIBLE);
        mLoginFormView.animate().setDuration(mShortAnimTime).alpha(
                show ? 0.0f: 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                btn_help_login.setVisibility(show ?View.GONE:View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(mShortAnimTime).alpha(
                show ? 1.0f : 0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

            }
        });

    }

    /**
     * Assigned by the UserLoginTask constructor from the shared queue singleton before
     * doInBackground adds requests to it.
     */
    RequestQueue requestQueue;

    /**
     * Inner (non-static) task, so it can reach the activity's views and context. doInBackground
     * runs off the UI thread, and onPostExecute and onCancelled run on it.
     */
    @SuppressLint("StaticFieldLeak")
    public class UserLoginTask extends AsyncTask<Void, Void, LoginResult> {

        public final String email;
        public final String password;

        public UserLoginTask(String email, String password) {
            this.email = email;
            this.password = password;
            // Fetches the shared queue here on the UI thread, before doInBackground needs it.
            requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());
        }

        /**
         * Adds "&name=value" with the value URL-encoded. A null value leaves the URL unchanged, so
         * a missing GCM token adds no parameter. For example, base "...?Email=a" with Device "x"
         * gives "...?Email=a&Device=x".
         */
        public static String appendParam(String baseUrl, String name, String nullableValue) {
            if (nullableValue == null)
                return baseUrl;
            return baseUrl + "&" + name + "=" + encodeQueryValue(nullableValue);
        }

        /**
         * The server answers either with a bare integer status code or with JSON holding
         * "TakeToken" and "roles". The status stays 0, meaning failure, for an empty reply, an
         * HTML page or JSON that cannot be parsed.
         */
        public final LoginResult parseLoginResponse(String response) {
            int Status = 0;
            String Message = null;

            if (response == null || response == "" || response.startsWith("<!DOCTYPE")) {
                return new LoginResult(Status, Message);
            }

            try {
                // A numeric reply such as "-1" or "-2" becomes the status directly. Any other
                // reply stays 0 and falls through to the JSON branch.
                Status = Integer.parseInt(response);
            } catch (Exception ignored) {
            }

            if (Status == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("TakeToken") != null) {
                        PrefManager prefManager = new PrefManager(getBaseContext());
                        // The token value is split on "_": the part before it is saved as the
                        // token and the part after it as the person id. For example, "abc_42"
                        // stores "abc" and "42".
                        String[] tmpArr = String.valueOf(jsonObject.getString("TakeToken")).split("_");
                        prefManager.setToken(tmpArr[0]);
                        prefManager.setPersonId(tmpArr[1]);

                        if (jsonObject.get("roles") != null) {
                            String roles = jsonObject.getString("roles");
                            prefManager.setRoleValues(roles);
                            // The full roles JSON is stored as is. Only the first array entry
                            // supplies the role type, role value and education year that are saved
                            // separately.
                            JSONArray jsonArray = new JSONArray(roles);
                            if (jsonArray.length() > 0) {
                                JSONObject rowArray = jsonArray.getJSONObject(0);
                                prefManager.setRoleType(rowArray.getString("key"));
                                prefManager.setRoleValue(rowArray.getString("value"));
                                prefManager.setEducationYear(rowArray.getString("EducationYearId"));
                                // The greeting shown in the success toast is the first role's
                                // "value" followed by fixed welcome text.
                                Message = rowArray.getString("value") + " به نمونه خوش آمدید";
                                Status = 1;
                            } else {
                                // A token with an empty roles array still counts as success, but
                                // Message stays null.
                                Status = 1;
                            }
                        } else {
                            Status = 1;
                        }
                    } else {
                        Status = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Status = 0;
                }
            }

            return new LoginResult(Status, Message);
        }

        /**
         * Result codes: 1 means success, -999 means connection or timeout failure with a fixed
         * message, and 0, -1 and -2 come from the server reply. Blocking here is acceptable
         * because this runs off the UI thread.
         */
        @Override
        public final LoginResult doInBackground(Void... params) {
            LoginResult loginResult = new LoginResult(0, null);
            String response = "";

            // Only the email and device details go in the query string. The password is sent as a
            // form field through getParams.
            String method = "MobileVersion/Account/TakeTokenWithRoletypes";
            // The password goes in the POST body, not in the URL.
            String url = PrefManager.GetDefaultHostUrl() + method + "?Email=" + encodeQueryValue(email)
                    +"&withAllEducationYearId=true";

            // Sent to the server as gcmTokenId; it is skipped by appendParam when null.
            String gcmTokenId = new PrefManager(getApplicationContext()).GetGcmToken();

            try {
                url = appendParam(url, "gcmTokenId", gcmTokenId);
                url = appendParam(url, "OSversion", System.getProperty("os.version"));
                url = appendParam(url, "Device", android.os.Build.DEVICE);
                url = appendParam(url, "BRAND", android.os.Build.BRAND);
                url = appendParam(url, "MANUFACTURER", android.os.Build.MANUFACTURER);
                // Sends the screen density and pixel size next to the OS version and the device,
                // brand and manufacturer names. A failure here only prints a trace and keeps
                // whatever URL was built so far.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                String density = String.valueOf(displayMetrics.density);
                String densityDpi = String.valueOf(displayMetrics.densityDpi);

                String scaledDensity = String.valueOf(displayMetrics.scaledDensity);
                String widthPixels = String.valueOf(displayMetrics.widthPixels);
                String heightPixels = String.valueOf(displayMetrics.heightPixels);
                url = appendParam(url, "Density", density);
                url = appendParam(url, "DensityDpi", densityDpi);
                url = appendParam(url, "ScaledDensity", scaledDensity);
                url = appendParam(url, "WidthPixels", widthPixels);
                url = appendParam(url, "HeightPixels", heightPixels);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The future acts as both the success and the error listener, so future.get() either
            // returns the body or throws ExecutionException.
            RequestFuture<String> future = RequestFuture.newFuture();
            Request<String> request = new StringRequest(Request.Method.POST, url, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    return Collections.singletonMap("Password", password);
                }
            };
            // A 15-second timeout, one retry and a backoff multiplier of 1.0, so the retry also
            // waits 15 seconds. A dead server therefore holds the spinner for about 30 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            requestQueue.add(request);

            try {
                // Blocks until Volley completes the request. The retry policy bounds the wait,
                // since get() itself has no timeout.
                response = future.get();

                loginResult = parseLoginResponse(response);

                String gcmToken = new PrefManager(getApplicationContext()).GetGcmToken();


                // The token-registered flag in PrefManager is set only when login succeeded and a
                // non-empty GCM token exists, so the token was sent with this request.
                if (loginResult.Status == 1 && gcmToken != null && !TextUtils.isEmpty(gcmToken)) {
                    new PrefManager(getApplicationContext()).SetApnTokenRegistred(true);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // Interruption, a network error and a failure while parsing or saving all map to
                // the same -999 result with a fixed connection-error message.
                loginResult = new LoginResult(-999, "خطا در اتصال به سرور نمونه");
            } catch (ExecutionException e) {
                e.printStackTrace();
                loginResult = new LoginResult(-999, "خطا در اتصال به سرور نمونه");
            } catch (Exception e) {
                e.printStackTrace();
                loginResult = new LoginResult(-999, "خطا در اتصال به سرور نمونه");
            }
            return loginResult;
        }

        @Override
        public final void onPostExecute(final LoginResult loginResult) {


            // Cleared first, so the user can retry straight away after any failure path below.
            clearAuthTask();

            // Success leaves the spinner to SuccessForm. Every other status restores the form and
            // puts its message on the password field. Statuses 0, -1 and any unlisted code all
            // show the incorrect-credentials text.
            if (loginResult.Status == 1) {
                triggerSuccessForm(loginResult.Message);
            } else {
                hideProgress();
                if (loginResult.Status == -999) {


                    mPasswordView.setError(loginResult.Message);


                } else if (loginResult.Status == -1) {
                    mPasswordView.setError(getString(R.string.error_incorrect_userAndPassword));


                } else if (loginResult.Status == -2) {
                    mPasswordView.setError(getString(R.string.error_incorrect_user_blocked));

                } else {
                    mPasswordView.setError(getString(R.string.error_incorrect_userAndPassword));

                }
                mPasswordView.requestFocus();
            }
        }


        /**
         * Runs instead of onPostExecute if the task is cancelled. It resets the guard and restores
         * the form so that another attempt is possible.
         */
        @Override
        public final void onCancelled() {

            clearAuthTask();
            hideProgress();
        }
    }

    public void btn_helplogin_onclick(View v){
        startActivity(new Intent(this,HelpLoginActivity.class));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // Forces right-to-left layout when the decor view would otherwise be left-to-right.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        GlobalValues.AccessMenu_Check = false;

        //region |SET VALUES |
        setContentView(R.layout.activity_login);
        TextView tv = findViewById(R.id.VersionNumberInfo);
        String versionInfo = LibraryUtils.appVersion(getApplicationContext());
        // Shows the app version, with fixed prefix text, from LibraryUtils.appVersion.
        tv.setText( " نسخه "  +  versionInfo);
        // Set up the login form.
        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key on a hardware keyboard, so both it and the
                // soft-keyboard Done action submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    triggerAttemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.btnLogin);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerAttemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        btn_help_login =findViewById(R.id.btn_help_login);
        mProgressView = findViewById(R.id.login_progress);

        //endregion

        slides = Arrays.asList(
                new SlideItem(R.string.slide_1_title, R.string.slide_1_desc,R.raw.nabu),
                new SlideItem(R.string.slide_2_title, R.string.slide_2_desc,R.raw.onlinepayment),
                new SlideItem(R.string.slide_3_title, R.string.slide_3_desc,R.raw.scorelist),
                new SlideItem(R.string.slide_4_title, R.string.slide_4_desc,R.raw.calendardate),
                new SlideItem(R.string.slide_5_title, R.string.slide_5_desc,R.raw.chatting)
        );

        typeWriter = findViewById(R.id.typeWriterText);
        lottie     = findViewById(R.id.lottieView);

        // Starts the slide rotation with slide 0. Later slides follow from the typewriter end
        // callback through RotationTask.
        showSlide(this,currentSlide);

    }

    /**
     * Types out the title and description of the slide joined by a newline, and loads that slide's
     * Lottie file. Only slide 0 plays its animation once; the others loop.
     */
    private void showSlide(Context context,int index) {
        SlideItem item = slides.get(index);

        // Combine title and description
        String fullText = context.getString(item.titleRes) + "\n" + context.getString(item.descRes);

        // Clear and animate text
        typeWriter.setText("");
        typeWriter.animateText(fullText, new TypeWriterTextView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {

                // The next slide is scheduled 7 seconds after typing ends, not after the Lottie
                // animation ends, so the display time does not depend on animation length.
                handler.postDelayed(new RotationTask(this,context),7000);
            }
        });

        // Set and play Lottie animation
        if (lottie != null) {
            lottie.setAnimation(item.lottieRes);
            lottie.loop(index != 0); // Loop after first slide
            lottie.playAnimation();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.defaultconfig_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.menu_defaultSetting) {
            // The default-settings menu item opens DefaultSettingActivity. Any other item goes to
            // the superclass.
            Intent defaultSettingActivityIntent = new Intent(getApplicationContext(), DefaultSettingActivity.class);
            startActivity(defaultSettingActivityIntent);
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the next slide, after the last one the first again.
     */
    public class RotationTask implements Runnable {
        public final TypeWriterTextView.OnAnimationEndListener listener;
        public final Context context;

        public RotationTask(TypeWriterTextView.OnAnimationEndListener listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void run() {
            // Stops the rotation once the activity is finishing, so no further slides are shown or
            // scheduled.
            if (isFinishing())
                return;
            // Wraps around: with five slides, index 4 advances to (4 + 1) % 5 = 0.
            currentSlide = (currentSlide + 1) % slides.size();
            showSlide(context, currentSlide);
        }
    }

    /**
     * Holds the status code (1 for success, 0, -1 and -2 from the server, -999 for connection
     * failure) and an optional message, passed from the background thread to onPostExecute.
     */
    public static class LoginResult
    {

        public LoginResult(Integer Status, String Message) {
            this.Status = Status;
            this.Message = Message;
        }

        public Integer Status;
        public String Message;
    }
}
