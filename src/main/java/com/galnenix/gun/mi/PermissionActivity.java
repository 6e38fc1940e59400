/*
 * Gates app start on a consent screen: a stored flag in the "userAgreementResult" preferences
 * decides whether to show the clickable agreement text or go straight on. Agreeing initialises the
 * ad mediation SDK, tells the game-centre SDK the user agreed, saves the flag, and then asks for
 * storage and phone-state permissions if storage is not yet granted. Each path that continues
 * launches MyActivity and finishes this screen, either at once or from the permission callback,
 * while declining ends the process.
 */
package com.galnenix.gun.mi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class PermissionActivity extends Activity {
    /**
     * Request code shared by both permission requests; onRequestPermissionsResult matches it to
     * know the callback belongs to them.
     */
    private final int READ_PHONE_STATE_CODE = 1001;
    private String privacy_link = "https://app.example/flycutter/cn/PrivacyPolicy.html";
    private String user_link = "https://app.example/flycutter/cn/TermsofService.html";
    private String _companyName = "Example Co., Ltd.";
    private TextView textView = null;
    /**
     * Must contain both bracketed titles that SetAutoLink searches for, since their positions set
     * the clickable ranges.
     */
    private String agreementText =
            "您点击“同意”,表示您已阅读并同意《用户协议》及《隐私政策》。";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_layout);
        textView = findViewById(R.id.auto_link_privacy);
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAgreeClick();
            }
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnDisagreeClick();
            }
        });
        // Same file and key that OnAgreeClick writes; the false default means a first launch shows
        // the consent text.
        SharedPreferences userAgreementSp = getSharedPreferences("userAgreementResult",
                Context.MODE_PRIVATE);
        boolean result = userAgreementSp.getBoolean("userAgreementResult", false);
        if (result) {
            // A returning user never reaches OnAgreeClick, so the ad SDK is initialised here
            // instead.
            InitAdSdk();
            // Only storage is checked, so when it is already granted phone-state permission is not
            // requested even if it is missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,}, READ_PHONE_STATE_CODE);
            } else {
                startActivity(new Intent(this, MyActivity.class));
                finish();
            }
        } else {
            // The agree and disagree buttons were wired above; this only turns the two titles into
            // links.
            SetAutoLink();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whatever grantResults holds, so refusing the permissions still opens
        // MyActivity.
        if (requestCode == READ_PHONE_STATE_CODE) {
            startActivity(new Intent(this, MyActivity.class));
            finish();
        }
    }

    private void SetAutoLink() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(agreementText);
        // The span end adds 6, the length of the title with both brackets, so a start of n covers
        // n up to n+6.
        int url_link_user_start = agreementText.indexOf("《用户协议》");
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Uri uri = Uri.parse(user_link);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Calling super keeps the default link styling such as the underline,
                            // and only the colour is replaced.
                            super.updateDrawState(ds);
                            ds.setColor(Color.BLUE);
                        }
                    }
                , url_link_user_start, url_link_user_start + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Same offset rule as the user agreement link: 6 characters from the found start.
        int url_link_privacy_start = agreementText.indexOf("《隐私政策》");
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Uri uri = Uri.parse(privacy_link);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.BLUE);
                        }
                    }
                , url_link_privacy_start, url_link_privacy_start + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Hides the background that LinkMovementMethod would draw behind a tapped link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ssb);
        // Without this movement method the spans still show but taps never reach their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void OnAgreeClick() {
        // Runs on every agree tap, before the flag is saved, so the SDK is set up in this session
        // as well.
        InitAdSdk();
        MiCommplatform.getInstance().onUserAgreed(this);
        SharedPreferences userAgreementSp = getSharedPreferences("userAgreementResult",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userAgreementSp.edit();
        editor.putBoolean("userAgreementResult", true);
        // apply() writes in the background; the next onCreate reads the flag and skips the consent
        // text.
        editor.apply();
        // Same permission branch as onCreate, so both entry paths end the same way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,}, READ_PHONE_STATE_CODE);
        } else {
            startActivity(new Intent(this, MyActivity.class));
            finish();
        }
    }

    private void OnDisagreeClick() {
        // Kills the process without saving anything, so the flag stays false and the next launch
        // shows the consent text again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void InitAdSdk() {
        // Both listener callbacks are empty, so the flow continues the same whether initialisation
        // succeeds or fails.
        MiMoNewSdk.init(this, MyApplication.appid, this.getPackageName(), new MIMOAdSdkConfig.Builder().setDebug(true).setStaging(false).build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }
}
