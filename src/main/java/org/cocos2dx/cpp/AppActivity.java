/*
 * Runs the game as a Cocos2d-x activity and adds AdMob banner, interstitial and rewarded-video
 * ads, an EU consent step, an exit dialog and share helpers. onCreate works out whether the device
 * is a phone or a tablet, asks the consent library for the user's status, and builds the three ad
 * objects. The ads load only after a consent callback or the consent form moves m_personalized_ads
 * off -1; all three then load with or without the non-personalized flag. Static flags record load,
 * close and reward progress: the ad listeners write them and the static polling methods read them.
 * The static entry points reach instance code through _activity, so onCreate must run before any
 * of them.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.nend.NendAdapter;
import com.google.ads.mediation.nend.NendExtrasBundleBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import net.capsuleplus.Stop.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Ad state and dialogs are held in static fields so that static methods with no instance parameter
 * can reach them; instance-only members such as the banner are reached through _activity.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. The static methods that touch the activity use it with no null check, so
     * they work only after onCreate has run.
     */
    private static AppActivity _activity = null;
    private FirebaseAnalytics mAnalytics;

    //============================
    // 基本ﾊﾞﾅｰ
    private AdView admob_banner_header = null;
    /**
     * Set when a banner request goes out. loadInterstitial reads it and sends a banner request
     * first if none has been sent yet.
     */
    private boolean b_load_admob_banner_header = false;

    // GDPR 情報
    private int m_personalized_ads = -1;

    //============================
    // 基本ｲﾝﾀｰｽﾃｨｼｬﾙ広告
    private static InterstitialAd admob_interstitial = null;
    /**
     * Chosen in onCreate from the screen size. createBanner uses it to pick SMART_BANNER on
     * tablets and the fixed BANNER size on phones.
     */
    private static boolean is_tablet = false;
    /**
     * Rewarded video singleton. It is reached from static methods, and onPause, onResume and
     * onDestroy forward the lifecycle to it.
     */
    private static RewardedVideoAd admob_reward_video = null;

    // ムービーリワード
    protected static boolean b_close_moviereward = true;
    /**
     * Set only by the onRewarded callback and cleared by movieRewardDisplay, so true means the
     * most recent show earned its reward.
     */
    protected static boolean b_reward_moviereward = false;
    /**
     * True from the moment loadRewardVideo sends a request until the load succeeds or fails.
     * movieRewardLoad starts no new load while it is set.
     */
    protected static boolean b_loading_moviereward = false;
    /**
     * Set on a successful load and cleared as soon as movieRewardDisplay is called, whether or not
     * a video is then shown.
     */
    protected static boolean b_loaded_moviereward = false;
    /**
     * Set in onAdLoaded only when a load was in progress, and cleared by interstitialDisplay.
     * While it is true, loadInterstitial sends no new request.
     */
    protected static boolean b_loaded_interstitial = false;
    /**
     * Prevents loadInterstitial from sending a second request while one is in flight. Load success
     * and load failure both clear it.
     */
    protected static boolean b_loading_interstitial  = false;
    /**
     * interstitialDisplay clears it before showing. The close, leave-app and load callbacks set it
     * again, as does the not-loaded branch, so a caller can poll it until the ad is gone.
     */
    protected static boolean b_close_interstitial = false;

    //============================

    // ダイアログ
    private  static AlertDialog alertDialog_exit = null;

    //============================

    // ユーザーへの情報開示
    private static ConsentForm consentForm = null;

    // EU内のユーザーであるかの判定
    protected  static boolean m_ee_area = false;

    //============================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publish this instance first, because isNetworkConnect and loadRewardVideo go through
        // _activity and can run as soon as the consent callback fires.
        _activity = this;

        // Firebase用
        mAnalytics = FirebaseAnalytics.getInstance(this);

        // 共有で使うディレクトリの確保
        File shareDir = new File(getFilesDir(), "share");
        // Creates getFilesDir()/share on first launch. On later launches it already exists and is
        // left as is.
        if(!shareDir.exists()){
            shareDir.mkdirs();
        }

        // タブレットかスマホかの判定
        Context context = getApplicationContext();
        Resources r = context.getResources();
        Configuration c = r.getConfiguration();
        // Before API 13 smallestScreenWidthDp does not exist, so the coarse screenLayout size
        // class is used instead: small or normal counts as a phone, large or xlarge as a tablet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Log.i("SIZE", "Phone");
                is_tablet = false;
            } else
            {
                Log.i("SIZE", "Tablet");
                is_tablet = true;
            }
        }
        else {
            // From API 13 on, a smallest width of 600dp or more means tablet. For example, 360dp
            // gives false and 800dp gives true.
            if (c.smallestScreenWidthDp < 600) {
                Log.i("SIZE", "Phone");
                is_tablet = false;
            } else {
                Log.i("SIZE", "Tablet");
                is_tablet = true;
            }
        }

        //------------------------------------
        // GDPR対応
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The publisher id comes from a string resource. The consent API takes an array, which
        // here holds one entry.
        String[] publisherIds = {getResources().getString(R.string.admob_pub_id)};

        // This call is asynchronous. Ads load only from these callbacks or from the consent form,
        // because every load method does nothing while m_personalized_ads is still -1.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
                // For an EEA or unknown location, the stored status decides the outcome:
                // personalized (1), non-personalized (0), or show the form.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    m_ee_area = true;

                    //  EUの判定の時は個人情報の取り扱いを確認
                    switch (consentStatus) {
                        case PERSONALIZED:
                            // ユーザーが個別広告に同意しているので、個別広告リクエストを作成 (同意)
                            m_personalized_ads = 1;
                            loadBanner();
                            loadInterstitial();
                            loadRewardVideo();
                            break;
                        case NON_PERSONALIZED:
                            // ユーザーが非個別広告を選択しているので、非個別広告リクエストを作成 (非同意)
                            m_personalized_ads = 0;
                            loadBanner();
                            loadInterstitial();
                            loadRewardVideo();
                            break;
                        // The status is neither PERSONALIZED nor NON_PERSONALIZED. Build and load
                        // the form; its loaded callback shows it, and its close callback sets
                        // m_personalized_ads and loads the ads.
                        default:
                            // ユーザーから同意していることの確認が取れなかった場合はフォームを表示
                            consentForm = makeConsentForm(Cocos2dxActivity.getContext());
                            consentForm.load();
                            break;
                    }
                }
                else
                {
                    // EU以外の場合は同意したことにする
                    m_ee_area = false;
                    // Outside the EEA the user is treated as consenting, so requests go out
                    // without the non-personalized extras.
                    m_personalized_ads = 1;
                    loadBanner();
                    loadInterstitial();
                    loadRewardVideo();
                }
            }

            // On failure m_ee_area keeps whatever value it had before, and all three ads load as
            // personalized.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // ユーザー情報の更新に失敗した時は個別広告でリクエストを作成
                m_personalized_ads = 1;
                loadBanner();
                loadInterstitial();
                loadRewardVideo();
            }
        });

        //------------------------------------
        // Admob初期化
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // 基本バナー作成
        createBanner();

        // 基本インタースティシャル広告作成
        createInterstitial();

        // ムービーリワード作成
        createRewardVideo();

        //------------------------------------
        // アラート

        // ＜＜＜＜＜ 終了の確認用アラートダイアログを生成 ＞＞＞＞＞
        AlertDialog.Builder alertDialogBuilder=
                new AlertDialog.Builder(this);

        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle("終了の確認");
        // アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage("アプリを終了しますか？");
        // アラートダイアログの、肯定ボタンがクリックされた時に呼び出されるリスナーです
        alertDialogBuilder.setPositiveButton("はい",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish leads to onDestroy, which also ends the process.
                        finish();
                    }
                });
        // アラートダイアログの、否定ボタンがクリックされた時に呼び出されるリスナーです
        alertDialogBuilder.setNegativeButton("いいえ",
                new DialogInterface.OnClickListener() {
                    // No action is needed; pressing the button just dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // アラートダイアログのキャンセルが可能かどうかを設定します
        alertDialogBuilder.setCancelable(false);
        // Built once here and reused by exitAdDisplay. Because it is not cancelable, back or an
        // outside touch cannot dismiss it; only its two buttons close it.
        alertDialog_exit = alertDialogBuilder.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Only the banner and the rewarded video receive pause, resume and destroy here; the
        // interstitial gets no lifecycle calls.
        if (admob_banner_header != null) {
            admob_banner_header.pause();
        }
        if (admob_reward_video != null) {
            admob_reward_video.pause(this);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (admob_banner_header != null) {
            admob_banner_header.resume();
        }
        if (admob_reward_video != null) {
            admob_reward_video.resume(this);
        }
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        if (admob_banner_header != null) {
            admob_banner_header.destroy();
        }

        if (admob_reward_video != null) {
            admob_reward_video.destroy(this);
        }

        // super.onDestroy runs first and then the process is killed, so the static flags, the
        // dialog and the ad singletons never outlive this activity.
        super.onDestroy();

        // 終了処理
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates the banner once and adds it at the top centre, above the Cocos2d-x view, without
     * loading it. Loading waits for loadBanner after consent is known.
     */
    private void createBanner()
    {
        // 基本ﾊﾞﾅｰ
        if (admob_banner_header == null)
        {
            admob_banner_header = new AdView(this);
            admob_banner_header.setAdUnitId(getResources().getString(R.string.admob_banner_ad_unit_id));
            if (is_tablet) {
                admob_banner_header.setAdSize(AdSize.SMART_BANNER);
            } else {
                admob_banner_header.setAdSize(AdSize.BANNER);
            }
            FrameLayout.LayoutParams adParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            addContentView(admob_banner_header, adParams);
        }
    }

    /**
     * Sends a banner request only when consent is known (m_personalized_ads is 0 or 1), a network
     * is up, and the banner exists. For 0 the request carries the AdMob extras npa=1; for 1 a
     * plain request is used. The flag is set before loading, so loadInterstitial does not request
     * the banner again.
     */
    private void loadBanner() {
        // GDPR 同意不要 / 同意 以外はバナーを作成しない
        if (m_personalized_ads != -1) {
            if (isNetworkConnect() == true) {
                if (admob_banner_header != null) {
                    b_load_admob_banner_header = true;
                    // リクエストを作成
                    AdRequest adRequest = null;

                    // Because -1 is filtered out above, only 0 reaches this branch.
                    if( m_personalized_ads != 1 )
                    {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        Log.i("loadBanner", "npa");
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }

                    // Still null only in the personalized case, so a plain request is built.
                    if( adRequest == null )
                    {
                        adRequest = new AdRequest.Builder().build();
                    }

                    admob_banner_header.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Any non-zero value shows the banner; 0 sets it GONE so it takes no layout space. With no
     * consent yet or no network the call is ignored, and the banner keeps its current visibility.
     */
    private void SetVisibleBanner(int b_visible)
    {
        if ( m_personalized_ads != -1) {
            if (isNetworkConnect() == true) {
                if (admob_banner_header != null) {
                    if (b_visible != 0) {
                        admob_banner_header.setVisibility(View.VISIBLE);
                    } else {
                        admob_banner_header.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Creates the interstitial once and wires its listener to the static flags that the polling
     * methods read.
     */
    private void createInterstitial()
    {
        if (admob_interstitial == null)
        {
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad_unit_id));

            admob_interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded() { // インタースティシャルの広告ロードが完了した時に呼ばれるメソッド
                    // A load counts only if loadInterstitial started one. It then marks the ad
                    // both loaded and closed, so a poll right after loading sees it as loaded but
                    // not showing.
                    if (b_loading_interstitial) {
                        b_close_interstitial = true;
                        b_loaded_interstitial = true;
                        b_loading_interstitial = false;
                    }
                }

                @Override
                public void onAdClosed() { // ユーザーがインタースティシャル広告を閉じると呼ばれるメソッド
                    // Closing the ad and leaving the app both end the ad as far as the polling
                    // caller is concerned.
                    b_close_interstitial = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) { // インタースティシャルの広告ロードに失敗した時に呼ばれるメソッド
                    // Failure clears only the loading flag. b_loaded_interstitial stays false, so
                    // the next loadInterstitial call tries again.
                    b_loading_interstitial = false;
                }

                @Override
                public void onAdLeftApplication() {
                    b_close_interstitial = true;
                }
            });
        }
    }

    /**
     * First sends the banner request if none has gone out yet. It then sends at most one
     * interstitial request: none while a load is in flight, and none while a loaded ad has not yet
     * been displayed.
     */
    private void loadInterstitial() {
        if (! b_load_admob_banner_header) {
            loadBanner();
        }

        // GDPR 同意不要 / 同意 以外は広告を作成しない
        if (m_personalized_ads != -1) {
            if (isNetworkConnect() == true)
            {
                if( admob_interstitial != null )
                {
                    if( ! b_loading_interstitial )
                    {
                        if( ! b_loaded_interstitial )
                        {
                            b_loading_interstitial = true;
                            // Nend mediation extras asking for a video interstitial go into both
                            // request variants; the user id passed is a fixed string.
                            Bundle bundle = new NendExtrasBundleBuilder()
                                    .setUserId("userId")
                                    .setInterstitialType(NendAdapter.InterstitialType.TYPE_VIDEO)
                                    .build();

                            // リクエストを作成
                            AdRequest admob_request = null;

                            // In the non-personalized case the AdMob npa extras are added next to
                            // the Nend bundle.
                            if( m_personalized_ads != 1 )
                            {
                                Bundle extras = new Bundle();
                                extras.putString("npa", "1");
                                Log.i("loadInterstitial", "npa");
                                admob_request = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(NendAdapter.class, bundle)
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();
                            }

                            if (admob_request == null) {
                                admob_request = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(NendAdapter.class, bundle)
                                        .build();
                            }

                            admob_interstitial.loadAd(admob_request);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the rewarded-video singleton once and maps its callbacks onto the static movie-reward
     * flags. The callbacks that only log leave the flags unchanged.
     */
    private void createRewardVideo()
    {
        // 動画リワード
        if (admob_reward_video == null)
        {
            admob_reward_video = MobileAds.getRewardedVideoAdInstance(this);
            admob_reward_video.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem reward) {
                    Log.d("admob_reward_video", "onRewarded! currency: " + reward.getType() + "  amount: " +
                            reward.getAmount());
                    // This is the only place that sets the reward flag. Closing the video before
                    // this fires leaves the flag false.
                    b_reward_moviereward = true;
                    // Reward the user.
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.d("admob_reward_video", "onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d("admob_reward_video", "onRewardedVideoAdClosed");
                    // Lets a caller polling movieRewardIsClose see that the video is gone,
                    // rewarded or not.
                    b_close_moviereward = true;
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    b_loading_moviereward = false;
                    Log.d("admob_reward_video", "onRewardedVideoAdFailedToLoad");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    b_loading_moviereward = false;
                    b_loaded_moviereward = true;
                    Log.d("admob_reward_video", "onRewardedVideoAdLoaded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d("admob_reward_video", "onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.d("admob_reward_video", "onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d("admob_reward_video", "onRewardedVideoCompleted");
                }
            });
        }
    }

    /**
     * Uses the same consent, network and null checks as loadBanner. Unlike loadInterstitial it has
     * no in-flight guard of its own; movieRewardLoad checks that before calling it. The ad unit id
     * is passed with each load.
     */
    private void loadRewardVideo() {

        // GDPR 同意不要 / 同意 以外は広告を作成しない
        if ( m_personalized_ads != -1) {
            if (isNetworkConnect() == true) {
                if (admob_reward_video != null) {
                    // Set before the request; the load callback or the failure callback clears it.
                    b_loading_moviereward = true;

                    // リクエストを作成
                    AdRequest admob_request = null;

                    if( m_personalized_ads != 1 )
                    {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        Log.i("loadRewardVideo", "npa");
                        admob_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }

                    if( admob_request == null )
                    {
                        admob_request = new AdRequest.Builder().build();
                    }

                    admob_reward_video.loadAd(_activity.getResources().getString(R.string.admob_reward_video_ad_unit_id), admob_request);
                }
            }
        }
    }

    //ネットワーク接続確認
    private boolean isNetworkConnect() {
        // A network that is still connecting counts as connected. With no active network
        // getActiveNetworkInfo returns null, and the result is false.
        ConnectivityManager cm =
                (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // ネットワークに接続していればtrue
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Builds a form that offers both the personalized and the non-personalized option. The caller
     * must store the result in consentForm before calling load, because onConsentFormLoaded shows
     * the form through that field.
     */
    private ConsentForm makeConsentForm( Context ctx ) {
        URL privacyUrl = null;
        try {
            // The literal is a well-formed http URL. The catch is there only because the URL
            // constructor declares a checked exception.
            privacyUrl = new URL("http://studio.example/privacy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(ctx, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {

                        // フォームのロードに成功した時に呼ばれる
                        consentForm.show();

                    }

                    @Override
                    public void onConsentFormOpened() {
                        // フォームが表示された時に呼ばれる
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // フォームが閉じた時に呼ばれる
                        // フォームから取得したConsentStatusを使用してAdRequestを作成する
                        switch (consentStatus) {
                            // PERSONALIZED is the only choice that gives 1; NON_PERSONALIZED and
                            // UNKNOWN both give 0.
                            case PERSONALIZED:
                                // 個別広告に同意
                                m_personalized_ads = 1;
                                break;
                            case NON_PERSONALIZED:
                                // 非個別広告を選択
                                m_personalized_ads = 0;
                                break;
                            case UNKNOWN:
                                // 同意が確認できない場合は非個別広告でリクエストを作成する
                                m_personalized_ads = 0;
                                break;
                        }

                        // The loads run after the status is set, so they pass the -1 check.
                        // consentForm is then cleared, because a new form is built for every
                        // request.
                        loadBanner();
                        loadInterstitial();
                        loadRewardVideo();
                        consentForm = null;
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // フォームのロードに失敗した時に呼ばれる
                        m_personalized_ads = 0;
                        // If the form fails to load, requests fall back to non-personalized.
                        loadBanner();
                        loadInterstitial();
                        loadRewardVideo();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
    }

    /**
     * Starts the system viewer for the URL on the calling thread, without posting to the UI
     * thread. startActivity throws ActivityNotFoundException when no app handles the URI.
     */
    public static void openURL(String url) {
        _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Sends message as plain text through the app whose package id is in appId. The message is
     * appended to the URI encoded.
     */
    public static void lineDo(final String message) {
        // Posted to the UI thread because both startActivity and the fallback AlertDialog need it.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = "jp.naver.line.android";

                try {
                    // Serves only as an install check: a missing package throws
                    // NameNotFoundException. That exception, or any exception from startActivity,
                    // lands in the catch and shows the not-installed dialog.
                    _activity.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Uri.encode percent-encodes the message so it fits in the path; for example,
                    // "a b" becomes a%20b.
                    intent.setData(Uri.parse("line://msg/text/" + Uri.encode(message)));

                    _activity.startActivity(intent);
                } catch (Exception e) {
                    // LINEがインストールされていない場合
                    new AlertDialog.Builder(_activity)
                            .setTitle("LINEで送る")
                            .setMessage("LINEがインストールされていません。")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    /**
     * Shares a PNG through ACTION_SEND on the UI thread. The file is exposed through the app's
     * FileProvider, with authority packageName + ".fileprovider", and a read grant, so the
     * receiving app can open it without storage permission.
     */
    public static void lineDoImage(final String filepath)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/png");

                File sharedFile = new File(filepath);

                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths. That is only logged, and the intent continues
                    // without a stream.
                    Uri contentUri = FileProvider.getUriForFile(
                            _activity,
                            _activity.getPackageName() + ".fileprovider",
                            sharedFile
                    );
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e("Debug", e.getMessage());
                }

                String appId = "jp.naver.line.android";

                try {
                    // Same install check as lineDo. The intent names no target package, so the
                    // system resolves it among the apps that accept image/png.
                    _activity.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);

                    _activity.startActivity(intent);
                } catch (Exception e) {
                    // LINEがインストールされていない場合
                    new AlertDialog.Builder(_activity)
                            .setTitle("LINEで送る")
                            .setMessage("LINEがインストールされていません。")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    /**
     * Looks for a plain-text share activity whose class name contains "twitter" and sends the
     * message straight to the first match. With no match it falls back to an untargeted plain-text
     * share.
     */
    public static void tweet(final String message)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean b_tweet = false;
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("text/plain");
                tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
                String packageName = "twitter";
                PackageManager pm = _activity.getPackageManager();
                List<ResolveInfo> activityList = pm.queryIntentActivities(tweetIntent, 0);
                for (final ResolveInfo app : activityList) {
                    // The match is on the activity class name, not the package, and contains is
                    // case-sensitive.
                    if (app.activityInfo.name.contains(packageName)) {
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        tweetIntent.setComponent(name);
                        b_tweet = true;
                        // break stops at the first match; which one is first depends on the order
                        // queryIntentActivities returns.
                        _activity.startActivity(tweetIntent);
                        break;
                    }
                }

                if( ! b_tweet )
                {
                    // Twitterが見つからない場合は通常の共有
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");
                    _activity.startActivity(sendIntent);
                }
            }
        });
    }

    /**
     * Image variant. The intent is pinned to one package id and carries both the text and the PNG
     * stream, then is narrowed to an activity whose class name contains "twitter". If none
     * matches, it tries the pinned intent anyway; on ActivityNotFoundException it opens the web
     * tweet URL with the encoded text only, without the image.
     */
    public static void tweet(final String message, final String filepath)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.twitter.android");
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                File sharedFile = new File(filepath);

                try {
                    Uri contentUri = FileProvider.getUriForFile(
                            _activity,
                            _activity.getPackageName() + ".fileprovider",
                            sharedFile
                    );
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e("Debug", e.getMessage());
                }

                boolean b_tweet = false;
                String packageName = "twitter";
                PackageManager pm = _activity.getPackageManager();
                // setPackage has already been applied, so only activities from that package can
                // appear in this list.
                List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
                for (final ResolveInfo app : activityList) {
                    if (app.activityInfo.name.contains(packageName)) {
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        intent.setComponent(name);
                        b_tweet = true;
                        _activity.startActivity(intent);
                        break;
                    }
                }

                if( ! b_tweet )
                {
                    // Web版でツイート
                    try {
                        // If the pinned package is not installed, this throws
                        // ActivityNotFoundException, which is handled by the web fallback below.
                        _activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Uri.encode puts the message in the text query parameter; for example, "a
                        // b" becomes a%20b.
                        Intent twIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode(message)));
                        _activity.startActivity(twIntent);
                    }
                }
            }
        });
    }

    /**
     * This wrapper and those below post the instance call to the UI thread, where the ad views
     * must be touched.
     */
    private static void bannerLoad() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _activity.loadBanner();
            }
        });
    }

    /**
     * 0 hides the banner and any other value shows it; the same consent and network conditions as
     * SetVisibleBanner apply.
     */
    private static void bannerSetVisible(int b_visible) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _activity.SetVisibleBanner(b_visible);
            }
        });
    }

    private static void interstitialLoad() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _activity.loadInterstitial();
            }
        });
    }

    /**
     * Clears b_close_interstitial on the calling thread at once, so a poll right after this call
     * sees false until the ad closes or proves not to be loaded. Both branches clear
     * b_loaded_interstitial, which lets loadInterstitial request again.
     */
    private static void interstitialDisplay() {
        b_close_interstitial = false;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (admob_interstitial.isLoaded()) {
                    admob_interstitial.show();
                }
                else {
                    b_close_interstitial = true;
                }

                b_loaded_interstitial = false;
            }
        });
    }

    /**
     * Together these three getters support polling through one show cycle: wait for loaded, call
     * interstitialDisplay, then wait for close to turn true.
     */
    private static boolean interstitialIsLoading() {
        return b_loading_interstitial;
    }

    private static boolean interstitialIsLoaded() {
        return b_loaded_interstitial;
    }

    private static boolean interstitialIsClose() {
        return b_close_interstitial;
    }

    // ムービーリワード読み込み
    private static void movieRewardLoad() {

        // Requests a new video only when none is loaded and no request is in flight, so repeated
        // calls send at most one request.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!admob_reward_video.isLoaded() && !b_loading_moviereward) {
                    _activity.loadRewardVideo();
                }
            }
        });
    }

    // ビデオリワード表示
    private static void movieRewardDisplay()
    {
        // The flags are reset before the post, so a poll right after this call sees not closed,
        // not rewarded and not loaded. The UI-thread branch sets closed again if nothing can be
        // shown.
        b_close_moviereward = false;
        b_reward_moviereward = false;
        b_loaded_moviereward = false;

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (admob_reward_video != null) {
                    if (admob_reward_video.isLoaded()) {
                        admob_reward_video.show();
                    } else {
                        // No video is ready, so report closed at once and a caller waiting for
                        // close does not wait forever.
                        b_close_moviereward = true;
                    }
                }
                else
                {
                    b_close_moviereward = true;
                }
            }
        });
    }

    // リワード広告がロード中か
    private static boolean movieRewardIsLoading()
    {
        // Set by loadRewardVideo and cleared by the load-success and load-failure callbacks.
        return b_loading_moviereward;
    }

    // リワード広告がロード済みか
    private static boolean movieRewardIsLoaded()
    {
        return b_loaded_moviereward;
    }

    // リワード広告を閉じたか
    private static boolean movieRewardIsClose()
    {
        return b_close_moviereward;
    }

    // リワード広告で報酬を受け取ったか
    private static boolean movieRewardIsReward()
    {
        // True only if onRewarded has fired since the last movieRewardDisplay call.
        return b_reward_moviereward;
    }

    // UUID取得
    private static String funrevoUUID()
    {
        // Returns a new random version 4 UUID on each call; nothing is stored between calls.
        return UUID.randomUUID().toString();
    }

    // 終了ダイアログ
    private static void exitAdDisplay()
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check stops the shared dialog from being shown a second time when the
                // request repeats while it is open.
                if( ! alertDialog_exit.isShowing() ) {
                    alertDialog_exit.show();
                }
            }
        });
    }

    // ユーザーへの情報開示
    private static void showConsentForm()
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form is stored in the field before load, because the form's loaded callback
                // calls consentForm.show().
                consentForm = _activity.makeConsentForm(Cocos2dxActivity.getContext());
                consentForm.load();
            }
        });
    }

    // EU内の判定
    private static boolean gdprIsEEArea()
    {
        // False until a consent update reports an EEA or unknown location. If the update fails, it
        // keeps its last value.
        return m_ee_area;
    }
}
