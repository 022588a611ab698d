/*
 * Runs the preview entry screen. On a first launch it plays a chained intro animation and lets the
 * user type a preview code or pick the fixed sample code; on later launches it reuses the saved
 * code and cached reply. A code goes to the bound service as request 1 through sendRequest, whose
 * messenger wraps MessageHandler, and messages with what 1 reach handleResponse, which passes
 * successful JSON to processResponse to store it, fill AppConfig and branch on status and error. A
 * stored reply leads, through the outro animations or onServiceConnected, to Picasso loading
 * splash images into SplashViews, whose background target hides the form and calls
 * scheduleNavigation; that method opens MainMenuTypeThree, at most once per activity. Shared state
 * lives in the package-named preferences file (saved code, cached reply, force-update message) and
 * in the static AppConfig.config.
 */
package ecommerce_270.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import ecommerce.plobalapps.shopify.loaders.ShopInfoLoader;

import ecommerce_270.android.app.MainMenuTypeThree;
import ecommerce_270.android.app.R;
import ecommerce_270.android.app.utils.AppDetails;

import io.reactivex.Observer;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.NetworkClient;

/**
 * Relies on the inherited members appHelper, networkHelper, toolbar, logEvent, showMessage and
 * sendToService, and overrides the onServiceConnected hook, which is where a cached preview app is
 * restored.
 */
public class PreviewActivity extends BaseActivity {

    private ImageView circleImage, homeImage, cloudOneImage, cloudTwoImage, cloudThreeImage, mobileImage;
    private TextView companyNameText, previewAppText, makeStoreText, goMobileText, greatNewsText, loadingText, emptyHdpiText,
            emptyText, emptyMobileText, emptyMobileImageText, emptyCircleText;
    private Button demoAppButton, submitButton;
    private LinearLayout bottomLayout, bodyLayout, subBottomLayout;
    private LinearLayout companyNameLayout, emptyLayout;
    private EditText codeEditText;
    private ScaleAnimation circleGrowAnimation, circleShrinkAnimation;
    private Animation bounceAnimation, shopifyFadeInAnimation, cloudOneLeftAnimation, cloudTwoRightAnimation,
            cloudThreeRightAnimation;
    private ScaleAnimation homeShrinkAnimation;
    /**
     * X position of homeImage, captured when its intro bounce ends; the three cloud drift
     * animations take their start and end offsets from it, so it must be set before they are
     * built.
     */
    private float homeX;
    private RelativeLayout previewBackground, reviewTopBackground;
    /**
     * Both preference handles open the same file named after the package, so writes through either
     * editor land in one store and clear() on one empties both.
     */
    private SharedPreferences previewPrefs, appPrefs;
    private SharedPreferences.Editor previewPrefsEditor, appPrefsEditor;
    private ImageView reviewMainImage;
    /**
     * Created once in onCreate; its two Picasso targets are handed to every splash and logo load
     * on this screen.
     */
    private SplashViews splashViews;
    /**
     * Push token, first read from appHelper and later possibly replaced from the background thread
     * in fetchGcmTokenAsync; registerIntercomUser forwards it only when non-empty.
     */
    private String gcmToken;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Wraps MessageHandler and travels with every request, so anything sent back through it is
     * handled on the main thread where the handler was created.
     */
    private Messenger messenger;
    private AppDetails appDetails;
    /**
     * Starts as "1" and is overwritten by theme_json.show_logo_on_splash; only the exact string
     * "1" makes the logo load and show.
     */
    private String showLogoOnSplash = "1";
    private String logoFlag = "1";
    private boolean autoLaunch = false;
    /**
     * Guards the body of scheduleNavigation so analytics, Intercom registration and navigation run
     * at most once, even when updateViews and message 24 both schedule it.
     */
    private boolean trialRequested = false;
    private Map<String, String> extraParams = new HashMap<String, String>();
    /**
     * Either the trimmed typed code or the fixed sample code; it reaches preferences only after a
     * 200/0 reply, and it is also put into the free-trial broadcast.
     */
    private String previewCode = "";
    /**
     * True when no code was saved at create time; then the intro plays and scheduleNavigation also
     * sends the first-launch analytics event.
     */
    private boolean firstLaunch = false;
    /**
     * Set from the demo button, or in onServiceConnected when the saved code equals the sample
     * code; while true, Intercom registration and the analytics event are skipped.
     */
    private boolean isSampleApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_main);
        // Views must be bound before any of the visibility changes or animations below touch them.
        bindViews();
        // Marks the global config as a preview build and records the code version, which
        // RegisterDeviceTask later sends as the Code-Version header.
        AppConfig.config.setCode_version(getResources().getString(
                R.string.code_version));
        AppConfig.config.setIs_preview_app(true);
        reviewMainImage = findViewById(R.id.review_main_imageView);
        progressBar = findViewById(R.id.progressBarReview);
        previewBackground = findViewById(R.id.preview_main_background);
        reviewTopBackground = findViewById(R.id.review_top_background);
        // Built here on the main thread so the Handler binds to the main looper and service
        // replies can touch views directly.
        messenger = new Messenger(new MessageHandler());
        appDetails = AppDetails.getInstance(this);
        ConfigLoader loader = new ConfigLoader(this, getResources().getString(
                R.string.app_id), getResources().getString(R.string.api_version));
        loader.execute();
        appPrefs = this.getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        appPrefsEditor = appPrefs.edit();
        previewPrefs = this.getSharedPreferences(this.getPackageName(),
                Context.MODE_PRIVATE);
        previewPrefsEditor = previewPrefs.edit();
        // With no saved preview code this is a first launch: the intro plays and the entry form
        // appears at its end. Otherwise only the top background shows, and onServiceConnected
        // later restores the cached app.
        if (previewPrefs != null) {
            if (TextUtils.isEmpty(previewPrefs.getString(
                    getString(R.string.preview_activity_preview_code), ""))) {
                firstLaunch = true;
                startIntroAnimations();
            } else {
                reviewTopBackground.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            }
        }
        // Reads any stored token first; checkPlayServices may then replace it, register it, or
        // start a background fetch.
        gcmToken = appHelper.getRegistrationId();
        checkPlayServices();
        splashViews = new SplashViews();
        // A force-update message saved by an earlier 426 reply brings this dialog back on every
        // launch, because only the 402 path's clear() removes it.
        if (!TextUtils.isEmpty(previewPrefs.getString(
                getString(R.string.preview_force_update), ""))) {
            showForceUpdateDialog(previewPrefs.getString(getString(R.string.preview_force_update), ""));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
    }

    /**
     * Builds a chain in which each animation's end listener starts the next: circle scale-up, a
     * 200 ms shrink to 90 % and a 200 ms grow back, the home icon bounce, then the clouds sliding
     * in while the company name, the preview text and finally the code field and buttons fade in.
     */
    private void startIntroAnimations() {
        String density = getDensityName();
        // On HDPI and XXHDPI the spacer text above the circle is removed; every other bucket shows
        // the spacer layout instead.
        if ((density.equalsIgnoreCase("HDPI")) || (density.equalsIgnoreCase("XXHDPI"))) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        circleImage.setVisibility(View.VISIBLE);
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_scale_up);
        circleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(circleShrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Scales to 0.9 about the view's centre; fillAfter holds that size until
        // circleGrowAnimation takes it back to 1.0, giving one 400 ms pulse.
        circleShrinkAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        circleShrinkAnimation.setDuration(200);
        circleShrinkAnimation.setFillAfter(true);
        circleShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(circleGrowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleGrowAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        circleGrowAnimation.setDuration(200);
        circleGrowAnimation.setFillAfter(true);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        shopifyFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        // A separate instance from shopifyFadeInAnimation, because each Animation carries its own
        // listener and the two fades must trigger different next steps.
        Animation previewTextFadeIn = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        cloudOneLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_one_left_in);
        cloudOneLeftAnimation.setDuration(300);
        cloudOneLeftAnimation.setFillAfter(true);
        circleGrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudTwoRightAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_two_right_in);
        cloudTwoRightAnimation.setDuration(300);
        cloudTwoRightAnimation.setFillAfter(true);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The home icon has settled here, so its x is read now and every cloud drift built
                // from this point on uses it.
                homeX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneLeftAnimation);
                companyNameText.setVisibility(View.VISIBLE);
                // The company name fade runs alongside the cloud chain; its end listener continues
                // with the preview text and then the form.
                companyNameText.startAnimation(shopifyFadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shopifyFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(previewTextFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation bottomFadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        Animation codeFadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        Animation buttonFadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        previewTextFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The form appears only at the very end of the intro, so the code cannot be
                // submitted before the animations finish.
                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.startAnimation(codeFadeIn);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.startAnimation(bottomFadeIn);
                demoAppButton.setVisibility(View.VISIBLE);
                demoAppButton.startAnimation(buttonFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudOneLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The one-shot entrance is replaced by an endless back-and-forth drift built from
                // homeX.
                cloudOneImage.startAnimation(createCloudLeftSlide());
                cloudTwoImage.startAnimation(cloudTwoRightAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudThreeRightAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_three_right_in);
        cloudThreeRightAnimation.setDuration(300);
        cloudThreeRightAnimation.setFillAfter(true);
        cloudTwoRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cloudTwoImage.startAnimation(createCloudRightSlide());
                cloudThreeImage.startAnimation(cloudThreeRightAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudThreeRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cloud three is revealed only as its entrance begins, after cloud two has
                // arrived.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cloudThreeImage.startAnimation(createCloudThirdSlide());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Started last so every field and listener above is assigned before the first end callback
        // fires; the scale-up listener reads circleShrinkAnimation, which is assigned further
        // down.
        circleImage.startAnimation(circleAnimation);
    }

    /**
     * Acts only when Play Services reports SUCCESS; any other result leaves gcmToken as read from
     * appHelper.
     */
    private void checkPlayServices() {
        int playServicesResponse = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(PreviewActivity.this);
        if (playServicesResponse == ConnectionResult.SUCCESS) {
            gcmToken = fetchGcmToken();
        }
    }

    /**
     * With a stored token it registers that token with the backend at once; otherwise it starts
     * fetchGcmTokenAsync and returns the empty value, because the new token arrives later on
     * another thread.
     */
    public String fetchGcmToken() {
        gcmToken = appHelper.getRegistrationId();
        if (TextUtils.isEmpty(gcmToken)) {
            fetchGcmTokenAsync();
        } else {
            new RegisterDeviceTask(gcmToken).execute(new String[0]);
        }
        return gcmToken;
    }

    /**
     * Drifts between homeX−50 and homeX−100 in x over 2 s, reversing forever; e.g. homeX 300 gives
     * 250 to 200.
     */
    private TranslateAnimation createCloudLeftSlide() {
        TranslateAnimation slide = new TranslateAnimation(homeX - 50, homeX - 100, 0, 0);
        slide.setDuration(2000);
        slide.setFillAfter(true);
        slide.setRepeatCount(Animation.INFINITE);
        slide.setRepeatMode(Animation.REVERSE);
        return slide;
    }

    private TranslateAnimation createCloudRightSlide() {
        // Negated offsets move cloud two on the opposite side: homeX 300 gives −230 to −200.
        TranslateAnimation slide = new TranslateAnimation(-(homeX - 70), -(homeX - 100), 0, 0);
        slide.setDuration(2000);
        slide.setFillAfter(true);
        slide.setRepeatCount(Animation.INFINITE);
        slide.setRepeatMode(Animation.REVERSE);
        return slide;
    }

    private TranslateAnimation createCloudThirdSlide() {
        // A 40 px swing around −homeX: homeX 300 gives −320 to −280.
        TranslateAnimation slide = new TranslateAnimation(-(homeX + 20), -(homeX - 20), 0, 0);
        slide.setDuration(2000);
        slide.setFillAfter(true);
        slide.setRepeatCount(Animation.INFINITE);
        slide.setRepeatMode(Animation.REVERSE);
        return slide;
    }

    /**
     * Halves the view on both axes with the pivot at mid-width and 110 % of its height, so it
     * shrinks toward a point just below its bottom edge; fillAfter keeps the half size afterwards.
     */
    public ScaleAnimation createShrinkAnimation(int duration) {
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.1f);
        shrinkAnimation.setDuration(duration);
        shrinkAnimation.setFillAfter(true);
        return shrinkAnimation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so Intercom can handle a pending push message each time the screen
        // returns.
        Intercom.client().handlePushMessage();
    }

    /**
     * Looks up every view, applies the per-density size and spacer tweaks, and installs the Done
     * action on the code field and the demo button's handler.
     */
    private void bindViews() {
        try {
            circleImage = findViewById(R.id.preview_activity_circle_iv);
            homeImage = findViewById(R.id.preview_activity_home_iv);
            cloudOneImage = findViewById(R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = findViewById(R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = findViewById(R.id.preview_activity_cloud_three_iv);
            mobileImage = findViewById(R.id.preview_activity_mobile_iv);
            companyNameText = findViewById(R.id.textview_companyname);
            previewAppText = findViewById(R.id.textview_previewapp);
            demoAppButton = findViewById(R.id.button_demoapp);
            makeStoreText = findViewById(R.id.textview_makestore);
            goMobileText = findViewById(R.id.textview_gomobile);
            greatNewsText = findViewById(R.id.textview_greatnews);
            loadingText = findViewById(R.id.textview_loading);
            emptyHdpiText = findViewById(R.id.textview_empty_hdpi);
            emptyText = findViewById(R.id.textview_empty);
            emptyMobileText = findViewById(R.id.textview_empty_mobile);
            emptyMobileImageText = findViewById(R.id.textview_empty_mobile_iv);
            submitButton = findViewById(R.id.review_main_button);
            codeEditText = findViewById(R.id.review_main_editText);
            bottomLayout = findViewById(R.id.bottom_linearlayout);
            subBottomLayout = findViewById(R.id.subbottom_linearlayout);
            companyNameLayout = findViewById(R.id.companyname_linearlayout);
            bodyLayout = findViewById(R.id.body_linearlayout);
            emptyLayout = findViewById(R.id.empty_linearlayout);
            emptyCircleText = findViewById(R.id.textview_empty_circle);
            String density = getDensityName();
            // Sizes are set in raw pixels and only for HDPI, e.g. the circle becomes 260×260 px;
            // densities outside the exact buckets show extra spacers instead.
            if (density.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;
                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (density.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }
            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done IME action submits; returning false for any other action
                    // leaves it to the system.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitCode();
                        handled = true;
                    }
                    return handled;
                }
            });
            demoAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fixed sample code rather than the field and flags it, so
                    // scheduleNavigation later skips Intercom registration and the first-launch
                    // event.
                    previewCode = "plobalsampleapp";
                    isSampleApp = true;
                    startSamplePreview(previewCode);
                }
            });
        } catch (Exception e) {
            ErrorReportTask ert = new ErrorReportTask(PreviewActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName());
        }
    }

    /**
     * Sends the same pair as submitCode for the given code: request 1 carrying the app details and
     * code, then request 41 through requestAppDetails. Offline, only a message is shown and
     * nothing is sent.
     */
    private void startSamplePreview(String code) {
        if (networkHelper.isConnected()) {
            logEvent("is_first_launch", "is_first_launch");
            // One dialog is created and reused; it cannot be cancelled by the user, so it stays up
            // until a reply path cancels or dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle b = new Bundle();
            b.putString("app_details", appDetails.getAppDetails().toString());
            b.putString("ID", code);
            sendRequest(1, b);
            requestAppDetails();
        } else {
            showMessage(getString(R.string.check_internet));
        }
    }

    /**
     * Outro after a stored reply: slides out the bottom layout, then the preview text, then the
     * company name, each started from the previous one's end, and the last end calls
     * slideInHomeIcon.
     */
    private void fadeOutBottomViews() {
        Animation bottomFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        Animation codeFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        Animation previewAppFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        Animation companyNameFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        bottomLayout.startAnimation(bottomFadeOut);
        bottomFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(previewAppFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        previewAppFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the text's space in the layout, so the views
                // around it keep their positions during the next moves.
                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(companyNameFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        companyNameFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyNameText.setVisibility(View.INVISIBLE);
                slideInHomeIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves the circle and home icon down by a density-specific pixel count; 100 ms later it
     * lowers the clouds and bounces the home icon, 100 ms after that bounce shows the mobile image
     * and shrinks the icon, and the shrink's end starts startLogoAnimations. MDPI and LDPI match
     * no branch, so nothing moves for them, but the chain still runs.
     */
    private void slideInHomeIcon() {
        Handler homeMoveHandler = new Handler();
        String density = getDensityName();
        if (density.equalsIgnoreCase("XHDPI")) {
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);
        } else if (density.equalsIgnoreCase("XXHDPI")) {
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        }
        // The runnable captures density, so the cloud offsets come from the same bucket as the
        // icon offsets above.
        homeMoveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (density.equalsIgnoreCase("XHDPI")) {
                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (density.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                } else if (density.equalsIgnoreCase("XXHDPI")) {
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                } else if (density.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }
                // bounceCircle is loaded but only bounceHome is started and listened to; the rest
                // of the outro hangs off bounceHome.
                Animation bounceHome = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_home);
                homeImage.startAnimation(bounceHome);
                Animation bounceCircle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_circle);
                bounceHome.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mobileImage.setVisibility(View.VISIBLE);
                                // Kept in the field so its listener can be attached after the
                                // start; the listener is set right after startAnimation on the
                                // main thread, before any end callback could run.
                                homeShrinkAnimation = createShrinkAnimation(200);
                                homeImage.startAnimation(homeShrinkAnimation);
                                homeShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        makeStoreText.setVisibility(View.VISIBLE);
                                        startLogoAnimations();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        }, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }, 100);
    }

    /**
     * Returns a bucket name only on an exact match with the five standard DPI constants; an
     * in-between value such as 420 dpi yields "Not perfect density", which bindViews and
     * slideInHomeIcon treat as its own case.
     */
    private String getDensityName() {
        String density = "Not perfect density";
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            density = "HDPI";
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            density = "MDPI";
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            density = "LDPI";
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            density = "XHDPI";
        } else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            density = "XXHDPI";
        }
        return density;
    }

    /**
     * Last stage of the outro: makeStoreText fades in, then greatNewsText fades while goMobileText
     * appears at once, then loadingText, and at the very end Picasso starts loading the splash
     * background and, when showLogoOnSplash is "1", the logo.
     */
    private void startLogoAnimations() {
        Animation makeStoreFadeIn = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        Animation loadingFadeIn = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        makeStoreText.startAnimation(makeStoreFadeIn);
        makeStoreFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(loadingFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation goMobileFadeIn = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        loadingFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(goMobileFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goMobileFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Loading into the background target leads to SplashViews.updateViews on success
                // or failure, which hides the form and schedules navigation.
                Picasso.with(PreviewActivity.this).load(AppConfig.config.getSplash_path())
                        .into(splashViews.backgroundTarget);
                if (showLogoOnSplash.equals("1")) {
                    Picasso.with(PreviewActivity.this).load(AppConfig.config.getLogo_path())
                            .into(splashViews.logoTarget);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.preview_main_color));
        }
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard first, then sends the trimmed code with the same request pair as
     * startSamplePreview when it is non-empty and the device is online; an empty or all-space
     * entry only shows a toast.
     */
    private void submitCode() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            // Held in the field for now; it is written to preferences only after a 200/0 reply in
            // processResponse.
            previewCode = codeEditText.getText().toString().trim();
            logEvent("is_first_launch", "is_first_launch");
            if (networkHelper.isConnected()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("Please wait...");
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle b = new Bundle();
                b.putString("app_details", appDetails.getAppDetails().toString());
                b.putString("ID", previewCode);
                sendRequest(1, b);
                requestAppDetails();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else {
            Toast.makeText(this, "Please Enter Code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends request 41 with the same app details and code as request 1; the connectivity check is
     * repeated here, so it is silently skipped when offline.
     */
    private void requestAppDetails() {
        if (networkHelper.isConnected()) {
            Bundle b = new Bundle();
            b.putString("app_details", appDetails.getAppDetails().toString());
            b.putString("ID", previewCode);
            sendRequest(41, b);
        }
    }

    @Override
    public void sendRequest(int request, Bundle b) {
        super.sendToService(request, b, messenger);
    }

    // Dispatches service replies by request code.
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        /**
         * what 1 goes to handleResponse, 24 schedules navigation, 60 opens the main menu and 42
         * reads a request status; any other value falls through to the default Handler.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleResponse(msg);
                    break;
                case 24:
                    onDelayedMessage(msg);
                    break;
                case 60:
                    openMainMenu(msg);
                    break;
                case 42:
                    checkRequestStatus(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Expects REQUEST_STATUS and RESPONSE in the bundle. On success the JSON goes to
     * processResponse and, if a reply is now cached, the outro starts; on failure RESPONSE is
     * still parsed so the free-trial case can be detected.
     */
    private void handleResponse(Message msg) {
        Bundle data = msg.getData();
        boolean requestStatus = data.getBoolean("REQUEST_STATUS");
        String response = data.getString("RESPONSE", "");
        if (requestStatus) {
            try {
                processResponse(response);
                // Checking the cache rather than the status means the outro starts only when a
                // 200/0 reply has been stored, either now or on an earlier run.
                if (!TextUtils.isEmpty(previewPrefs.getString(getResources().getString(R.string.review_client_details),""))) {
                    fadeOutBottomViews();
                }
            } catch (Exception exception) {
                ErrorReportTask ert = new ErrorReportTask(PreviewActivity.this,
                        exception, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), this.getClass()
                        .getSimpleName());
                ert.execute(new String[0]);
                showMessage(getString(R.string.unexpected_error));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        } else {
            try {
                JSONObject object = null;
                object = new JSONObject(response);
                int error = object.getInt("error");
                int status = object.getInt("status");
                // status 402 with error 1 empties the whole preferences file, marks the trial
                // expired and broadcasts the custom FreeTrial action with the server's message,
                // error_msg, an empty error_code and the code.
                if (status == 402
                        && error == 1) {
                    previewPrefsEditor.clear();
                    previewPrefsEditor.commit();
                    AppConfig.config.setIs_free_trial_expired(true);
                    String message = object.getString("message");
                    String errorMsg = object.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);
                } else if(TextUtils.isEmpty(previewPrefs.getString(getString(R.string.review_client_details),""))){
                    showMessage(getString(R.string.msg_app_not_found));
                }
            } catch (Exception e) {
                showMessage(getString(R.string.base_url_failure));
                ErrorReportTask ert = new ErrorReportTask(PreviewActivity.this,
                        e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), this.getClass()
                        .getSimpleName());
                ert.execute(new String[0]);
            }
            // The dialog is cancelled on every failure path, including a reply body that is not
            // valid JSON.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * The message's contents are ignored; its arrival alone triggers scheduleNavigation.
     */
    private void onDelayedMessage(Message msg) {
        scheduleNavigation();
    }

    /**
     * Parses a reply of the form {error, status, ...} after cancelling the dialog. 200/0 stores
     * and applies the app, 426/1 forces an update, 402/1 expires the trial, and anything else
     * shows error_msg. An empty body falls back to the cached reply; that recursion goes only one
     * level deep, since the cached text is non-empty.
     */
    private void processResponse(String response) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            JSONObject object = null;
            if (!TextUtils.isEmpty(response)) {
                object = new JSONObject(response);
                int error = object.getInt("error");
                int status = object.getInt("status");
                if (status == 200
                        && error == 0) {
                    AppConfig.config.setIs_free_trial_expired(false);
                    // The raw reply is cached under review_client_details and replayed later by
                    // onServiceConnected and by the empty-body fallback; commit() writes
                    // synchronously, so the code and reply are on disk before the steps below run.
                    previewPrefsEditor.putString(getString(R.string.review_client_details), response);
                    if(!TextUtils.isEmpty(previewCode)) {
                        previewPrefsEditor.putString(getString(R.string.preview_activity_preview_code), previewCode);
                    }
                    previewPrefsEditor.commit();
                    JSONObject appObj = object.getJSONObject("app");
                    sendRequest(42, new Bundle());
                    appHelper.loadAppConfig();
                    JSONObject tsonObj = appObj
                            .getJSONObject("theme_json");
                    // theme_json is required, because getJSONObject throws without it and control
                    // lands in the catch; show_logo_on_splash is optional and keeps its previous
                    // value when absent.
                    if (tsonObj.has("show_logo_on_splash")) {
                        showLogoOnSplash = tsonObj
                                .getString("show_logo_on_splash");
                    }
                    // When the personalizer is enabled but has no access token yet, request 59 is
                    // sent with type AUTHENTICATION.
                    if(AppConfig.PersonalizerConfig.enabled) {
                        if(TextUtils.isEmpty(AppConfig.PersonalizerConfig.accessToken)) {
                            Bundle b = new Bundle();
                            b.putString("TAG", "LIMESPOT");
                            b.putString(getString(R.string.type), "AUTHENTICATION");
                            sendRequest(59, b);
                        }
                    }
                    // dependency_json is optional, but when present it must hold an ecomm object
                    // with a platform string; that platform later decides whether
                    // scheduleNavigation sends the lead event.
                    if (appObj.has("dependency_json")) {
                        JSONObject ecommObj = appObj
                                .getJSONObject("dependency_json");
                        JSONObject ecommJson = ecommObj.getJSONObject("ecomm");
                        String platform = ecommJson.getString("platform");
                        AppConfig.config.setPlatform(platform);
                        appDetails.setEcommConfig(ecommJson);
                    }
                } else if (status == 426
                        && error == 1) {
                    // The message is saved so onCreate shows the same dialog again on every later
                    // launch.
                    if (!object.isNull("message")) {
                        String message = object.getString("message");
                        previewPrefsEditor.putString(getString(R.string.preview_force_update), message);
                        previewPrefsEditor.commit();
                        showForceUpdateDialog(message);
                    }
                } else if (status == 402
                        && error == 1) {
                    // clear() empties the whole package-named file, so the saved code and cached
                    // reply go too, and the next launch is treated as a first launch.
                    previewPrefsEditor.clear();
                    previewPrefsEditor.commit();
                    AppConfig.config.setIs_free_trial_expired(true);
                    String message = object.getString("message");
                    String errorMsg = object.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Replies with an unhandled status must still carry error_msg; without it
                    // getString throws and the catch shows the base URL failure instead.
                    showMessage(object.getString("error_msg"));
                }
            } else {
                String clientDetails = previewPrefs.getString(
                        getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(clientDetails)) {
                    processResponse(clientDetails);
                } else {
                    showMessage(getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            // Any parse error, including a missing required key, is reported and shown as a base
            // URL failure; the dialog was already cancelled at the top.
            showMessage(getString(R.string.base_url_failure));
            ErrorReportTask ert = new ErrorReportTask(PreviewActivity.this, e,
                    getResources().getString(R.string.app_id), getResources()
                    .getString(R.string.api_key), this.getClass().getSimpleName());
            ert.execute(new String[0]);
        }
    }

    /**
     * The dialog cannot be cancelled: Update opens this package's store page, falling back to the
     * web store URL when no market handler is installed, and Close finishes the activity.
     */
    private void showForceUpdateDialog(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.msg_update)).setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.msg_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Starts MainMenuTypeThree with the menu JSON of the configured start feature, then finishes
     * this screen so Back does not return to it.
     */
    private void openMainMenu(Message msg) {
        try {
            Intent intent = new Intent(PreviewActivity.this,
                    MainMenuTypeThree.class);
            intent.putExtra("feature_json",
                    appHelper.getMenuItemJson(AppConfig.config
                            .getStart_feature()));
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        } catch (Exception exception) {
        }
    }

    private void checkRequestStatus(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
        } catch (Exception e) {
            new ErrorReportTask(PreviewActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), this.getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Posts the push token to the backend's register-device endpoint off the main thread. It is
     * started with an empty String array, so the cast to String[] holds and the arguments carry
     * nothing that is used.
     */
    private class RegisterDeviceTask extends AsyncTask {

        private ResponseModel response;
        private String deviceToken = "";

        public RegisterDeviceTask(String deviceToken) {
            super();
            this.deviceToken = deviceToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... args) {
            return this.registerDevice((String[]) args);
        }

        @Override
        protected void onPostExecute(Object response) {
            this.onRegisterResult((ResponseModel) response);
        }

        protected ResponseModel registerDevice(String... strings) {
            try {
                // The base URL comes from a separate preferences file; when none is saved yet the
                // task sends nothing and returns null.
                SharedPreferences prefs = getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
                String baseUrl = prefs.getString("base_url", "");
                if (!TextUtils.isEmpty(baseUrl)) {
                    String url = baseUrl + "register-device";
                    ContentValues headers = new ContentValues();
                    headers.put("App-Id", appDetails.getAppId());
                    headers.put("Platform", "ANDROID");
                    headers.put("Code-Version", AppConfig.config.getCode_version());
                    headers.put("Api-Key", appDetails.getApiKey());
                    headers.put("Version-No", String.valueOf(15));
                    // Source gets the store value only when the installer package matches the
                    // configured store installer; an unknown installer (null) or any other one
                    // sends the testing value.
                    String installerPackageName = getApplicationContext().
                            getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
                    if (installerPackageName != null &&
                            installerPackageName.equals(getApplicationContext().getResources().
                                    getString(R.string.installed_from_google))) {
                        headers.put("Source",
                                getApplicationContext().getResources().getString(R.string.source_store));
                    } else {
                        headers.put("Source",
                                getApplicationContext().getResources().getString(R.string.source_testing));
                    }
                    // Form-encoded POST whose only body field is device_token.
                    response = NetworkClient.getInstance(PreviewActivity.this).
                            request(url, "application/x-www-form-urlencoded", "POST", "",
                                    "device_token=" + deviceToken, headers);
                    return response;
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Receives null when no base URL was saved or the request threw; only a non-null result is
         * inspected.
         */
        protected void onRegisterResult(ResponseModel result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    String responseMsg = result.getResponse();
                    if (!TextUtils.isEmpty(responseMsg)) {
                    }
                } catch (Exception e) {
                    new ErrorReportTask(PreviewActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), "").execute();
                }
            }
        }
    }

    // Restores a previously saved preview app once the service is bound.
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Acts only when a reply is cached. It replays that reply through processResponse to
        // rebuild AppConfig, starts the splash image loads, hides the entry form, shows the dialog
        // and re-sends request 1 with the saved code.
        if (!TextUtils.isEmpty(previewPrefs.getString(
                getString(R.string.review_client_details), ""))) {
            String clientDetails = previewPrefs.getString(
                    getString(R.string.review_client_details), "");
            // Replayed before the logo check below so that showLogoOnSplash already holds the
            // cached theme's value.
            processResponse(clientDetails);
            Picasso.with(PreviewActivity.this).load(AppConfig.config.getSplash_path())
                    .into(splashViews.backgroundTarget);
            if (showLogoOnSplash.equals("1")) {
                Picasso.with(PreviewActivity.this).load(AppConfig.config.getLogo_path())
                        .into(splashViews.logoTarget);
            }
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            reviewTopBackground.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            String code = previewPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(code)) {
                // A new activity starts with isSampleApp false, so a saved sample code has to set
                // the flag again here.
                if(code.equals("plobalsampleapp")) {
                    isSampleApp = true;
                }
                Bundle b = new Bundle();
                b.putString("app_details", appDetails.getAppDetails().toString());
                b.putString("ID", code);
                sendRequest(1, b);
            }
        }
    }

    /**
     * After 1200 ms it sends request 14. Then, only once per activity and only while the trial is
     * not expired, it sends platform analytics, registers Intercom for real preview codes and
     * opens the main menu. With a selected currency whose rate is 0, it first loads shop info and
     * sends request 60 whether that load succeeds or fails; message 60 then opens the menu.
     */
    private void scheduleNavigation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Sent on every call, including calls that the guard below skips.
                sendRequest(14, null);

                if (!trialRequested
                        && !AppConfig.config.is_free_trial_expired()) {
                    // Set before the work so that a later call is skipped, e.g. when both
                    // onServiceConnected and the outro start a splash load that ends in
                    // updateViews.
                    trialRequested = true;
                    try {
                        if (!TextUtils.isEmpty(AppConfig.config.getPlatform()) &&
                                AppConfig.config.getPlatform().equalsIgnoreCase("shopify")) {
                            appHelper.sendTrackedEvent(getString(R.string.platform_leads), getString(R.string.action_preview_click),
                                    "A+Shopify+" + AppConfig.config.getName() + "+" +
                                            AppConfig.config.getClient_id(),
                                    0L, "AppViewed-S");
                            // Intercom and the first-launch event apply only to a real preview
                            // code in a preview build, never to the sample app.
                            if (AppConfig.config.is_preview_app() && !isSampleApp) {
                                registerIntercomUser();
                                if (firstLaunch) {
                                    JSONObject properties = new JSONObject();
                                    String previewApp = getString(R.string.tag_analytics_preview_app);
                                    properties.put(getString(R.string.tag_analytics_feature_name), previewApp);
                                    properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                                    HashMap<String, Object> macroMap = new HashMap<>();
                                    macroMap.put(getString(R.string.tag_analytics_macro_platform),
                                            getString(R.string.tag_analytics_macro_value_platform));
                                    appHelper.sendGoogleAnalytics(macroMap, properties);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(PreviewActivity.this, e,
                                getResources()
                                        .getString(R.string.app_id), getResources().getString(
                                R.string.api_key), this.getClass()
                                .getSimpleName()).execute();
                    }
                    // True only for a non-null currency with a rate of exactly 0; with no selected
                    // currency the menu opens directly.
                    boolean isCurrencyEmpty = AppConfig.config.getSelectedCurrency() != null && AppConfig.config.getSelectedCurrency().getRate() == 0;
                    if (isCurrencyEmpty) {
                        // Shop info is loaded on the io scheduler and delivered on the main
                        // thread; only the arrival of a result or an error matters here, not the
                        // data itself.
                        new ShopInfoLoader(PreviewActivity.this).loadShopInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        Bundle data = (Bundle) o;
                                        handleResult(data);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        sendRequest(60, new Bundle());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    private void handleResult(Bundle data) {
                                        sendRequest(60, new Bundle());
                                    }

                                });
                    } else {
                        // Direct path: request 61, then the same launch-and-finish as
                        // openMainMenu.
                        sendRequest(61, null);
                        Intent intent = new Intent(PreviewActivity.this, MainMenuTypeThree.class);
                        intent.putExtra("feature_json",
                                appHelper.getMenuItemJson(AppConfig.config.getStart_feature()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
                        finish();
                    }
                }
            }
        }, 1200);

    }

    /**
     * Needs a client id. It registers with the Intercom user id and email when both exist,
     * otherwise with the client id alone, then shows the launcher and forwards the push token if
     * one is known.
     */
    private void registerIntercomUser() {
        try {
            if (!TextUtils.isEmpty(AppConfig.config.getClient_id())) {
                if (!TextUtils.isEmpty(AppConfig.config.getEmail())
                        && !TextUtils.isEmpty(AppConfig.config.getIntercom_user_id())) {
                    Intercom.client().registerIdentifiedUser(
                            Registration
                                    .create().withUserId(AppConfig.config.getIntercom_user_id())
                                    .withEmail(AppConfig.config.getEmail()));
                } else {
                    Intercom.client().registerIdentifiedUser(
                            Registration
                                    .create().withUserId(AppConfig.config.getClient_id()));
                }
                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
                if (!TextUtils.isEmpty(gcmToken)) {
                    IntercomPushClient intercomPushClient = new IntercomPushClient();
                    intercomPushClient.sendTokenToIntercom(getApplication(), gcmToken);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(PreviewActivity.this, e,
                    getResources().getString(R.string.app_id), getResources().getString(
                    R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * getToken does blocking network I/O, so it runs on a plain thread that also saves the token
     * through appHelper and starts registration; on an IOException gcmToken keeps its previous
     * value.
     */
    private void fetchGcmTokenAsync() {
        Thread gcmTokenThread = new Thread() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(PreviewActivity.this);
                    String senderId = getString(R.string.gcm_id);
                    gcmToken = instanceID.getToken(senderId,
                            "GCM", null);
                    appHelper.saveRegistrationId(gcmToken);
                    new RegisterDeviceTask(gcmToken).execute(new String[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        gcmTokenThread.start();
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task
     * and resumes where it left off.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    /**
     * Holds the two Picasso targets and the bitmaps they receive; Picasso keeps targets only
     * weakly, so keeping them as fields of this long-lived instance stops them being collected
     * mid-load.
     */
    private class SplashViews {

        private Bitmap backgroundBitmap = null;
        private Bitmap logoBitmap = null;
        private Target backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                backgroundBitmap = bitmap;
                updateViews();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed background still calls updateViews, so navigation goes ahead without
                // the splash image.
                updateViews();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        private Target logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The logo is also stored in AppConfig; when showLogoOnSplash is anything but "1",
                // the image view is hidden even though the bitmap is kept.
                logoBitmap = bitmap;
                if (logoBitmap != null) {
                    AppConfig.config.setLogoBitmap(logoBitmap);
                    if (showLogoOnSplash.equals("1")) {
                        reviewMainImage.setVisibility(View.VISIBLE);
                        reviewMainImage.setImageBitmap(logoBitmap);
                    } else {
                        reviewMainImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        /**
         * The one place where the splash background result turns into navigation: it hides every
         * entry view, shows the spinner, applies the background if one loaded, dismisses the
         * dialog and schedules navigation.
         */
        public void updateViews() {
            reviewTopBackground.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (backgroundBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
                reviewTopBackground.setBackground(drawable);
            }
            if(progressDialog != null) progressDialog.dismiss();
            scheduleNavigation();
        }
    }
}
