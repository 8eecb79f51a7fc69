package com.melnenex.newspapers.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.melnenex.newspapers.R;
import com.melnenex.newspapers.favourites.FavouritesDatabase;
import com.melnenex.newspapers.favourites.Favourite;
import com.melnenex.newspapers.utils.ToastHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

//Activity that contains a WebView
//Purpose: Load the user link on a WebView
public class WebPage extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String pageName;
    private String url;
    private String currentUrl;
    private String type;
    private ImageView noImageButton;
    private ImageView noImageAltButton;
    private int lastProgress;
    private int backCount = 0;
    private SharedPreferences prefs;
    private RelativeLayout menuLayout;
    private View closeOverlayFirst;
    private View closeOverlaySecond;
    private int menuOpen = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Getting preferences stored
        prefs = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);

        //Setting up Theme
        //Change Status Bar color accordingly
        if(prefs.getBoolean("light_mode",true)) {
            //DAY-NIGHT THEME
            if(prefs.getBoolean("automatic_dark_mode",true)) {
                Calendar c = Calendar.getInstance();
                // Calendar.HOUR runs 0 to 11 and AM_PM is AM before noon, so this branch covers
                // 12:00 PM to 11:59 PM.
                if (c.get(Calendar.AM_PM) != Calendar.AM) {
                    //EVENING
                    if(c.get(Calendar.HOUR) >= 9){
                        //time >= 9:00 PM
                        //shift to Night mode
                        prefs.edit().putBoolean("forced_mode",true).apply();
                        // The argument only tags the analytics event: 0 is the night theme chosen
                        // by the user, 1 is automatic evening, 2 is automatic early morning.
                        applyNightMode(1);
                    }else{
                        // forced_mode records whether the automatic schedule is currently forcing
                        // night mode, so it is written on every path through this block.
                        prefs.edit().putBoolean("forced_mode",false).apply();
                        applyDayMode();
                    }
                } else {
                    //MORNING
                    if(c.get(Calendar.HOUR) <= 4){
                        //time <= 4:00AM
                        //shift to Night mode
                        prefs.edit().putBoolean("forced_mode",true).apply();
                        applyNightMode(2);
                    }else {
                        prefs.edit().putBoolean("forced_mode",false).apply();
                        applyDayMode();
                    }
                }
            }else{
                //OFF
                prefs.edit().putBoolean("forced_mode",false).apply();
                applyDayMode();
            }
        }else{
            //NIGHT THEME
            applyNightMode(0);
        }

        // Every applyDayMode or applyNightMode call above uses setTheme, which must happen before
        // the layout is inflated here, or the views keep the previous theme.
        setContentView(R.layout.activity_web_page);

        //Getting Intent Extras
        Bundle extras =getIntent().getExtras();

        progressBar=findViewById(R.id.progress);
        int color = getResources().getColor(R.color.progress);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        webView=findViewById(R.id.webview);
        ImageView btAddFav=findViewById(R.id.btAddFavourite);
        ImageView btBigFont=findViewById(R.id.btFontLarge);
        ImageView btSmallFont=findViewById(R.id.btFontSmall);
        noImageButton=findViewById(R.id.btNoImage);
        noImageAltButton=findViewById(R.id.btNoImage1);
        ImageView btBack=findViewById(R.id.btBack);
        ImageView btDots=findViewById(R.id.btDots);
        ImageView btHome=findViewById(R.id.btHome);
        ImageView btRefresh=findViewById(R.id.btRefresh);
        menuLayout=findViewById(R.id.relativeMenu);
        TextView tvCopy=findViewById(R.id.tvCopy);
        TextView tvShare=findViewById(R.id.tvShare);
        TextView tvOpen=findViewById(R.id.tvOpen);
        closeOverlayFirst=findViewById(R.id.viewClose);
        closeOverlaySecond=findViewById(R.id.viewClose1);

        //Storing Intent Extras
        assert extras != null;
        // The extras "name", "url" and "type" must all be present. url is read with contains just
        // below and type with equals in the favourite handler, so a missing value throws.
        pageName=extras.getString("name");
        url=extras.getString("url");
        type=extras.getString("type");

        //Background views to close menu
        closeOverlayFirst.setOnClickListener(view -> {
            menuOpen=0;
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        });
        closeOverlaySecond.setOnClickListener(view -> {
            menuOpen=0;
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        });

        //Setting up the URL(protocol included if not included by default)
        if(!(url.contains("https")||url.contains("http"))) {
            url = "http://" + url;
        }
        // currentUrl follows the most recent link opened inside the page, or the page gone back
        // to. Refresh, images, copy, share and open in browser all use it. url keeps the first
        // address opened.
        currentUrl = url;

        //Check for first time on webpage
        prefs = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // The flag is cleared before the dialog is shown, so the offer appears once even if the
        // user answers no or leaves the page.
        boolean firstTime=prefs.getBoolean("first_time_web",true);
        if (firstTime){
            //Set first time
            prefs.edit().putBoolean("first_time_web",false).apply();

            //showing AlertDialog
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.view_showcase_header))
                    .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, which) -> {
                        //Clicked yes to use Tutorial
                        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                        Bundle params=new Bundle();
                        params.putString("INTRO","opted");
                        analytics.logEvent("WEB_PAGE",params);

                        //showing the tutorial sequence
                        ShowcaseConfig options = new ShowcaseConfig();
                        options.setDelay(200);

                        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(WebPage.this, "9876");
                        sequence.setConfig(options);

                        sequence.addSequenceItem(noImageButton,"Click this to load the Newspaper faster by disabling the images","NEXT");
                        sequence.addSequenceItem(btBigFont,"Click this to increase the text size by 10% everytime","NEXT");
                        sequence.addSequenceItem(btSmallFont,"Click this to decrease the text size by 10% everytime","NEXT");
                        sequence.addSequenceItem(btRefresh,"Click this to refresh the page", "GOT IT");
                        sequence.addSequenceItem(btAddFav,"Click this for adding the Newspaper to favourites", "NEXT");
                        sequence.addSequenceItem(btDots,"Click this to Copy the Link, Share or Open in Browser", "GOT IT");

                        //Displaying tap target sequence
                        sequence.start();

                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setCancelable(false)
                    .show();
        }

        //Setting up webView
        //Images are loaded by default, and stored as on for the toggle
        webView.getSettings().setLoadsImagesAutomatically(true);
        prefs.edit().putBoolean("images", true).apply();
        //Showing the images-enabled button
        noImageButton.setVisibility(View.VISIBLE);
        noImageAltButton.setVisibility(View.GONE);

        //Built-in zoom without on-screen zoom controls
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        //Enabling JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        //Scrollbars overlay the content
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //Setting up onClickListeners for View Components

        //Back Button
        btBack.setOnClickListener(view -> finish());

        //Enlarging Text Size
        btBigFont.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("FONT_SIZE","large");
            analytics.logEvent("WEB_PAGE",params);

            //Setting new text size
            int textSize = webView.getSettings().getTextZoom();
            // Each press adds 10 percentage points of the base size, not 10% of the current size.
            // Starting from 100 the sizes go 110, 120, 130. No upper limit is applied.
            textSize += 10;
            webView.getSettings().setTextZoom(textSize);

            //Showing a toast message about the text size
            prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
            // screen_size is stored as a long and compared against 4.0. If it was never stored,
            // the default of 0 selects the small-screen toast.
            long screenSize = prefs.getLong("screen_size",0);
            if(screenSize < 4.0){
                //Small screen size
                ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.font_size)+" "+Integer.toString(textSize)+"%.");
            }else {
                //Large screen size
                ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.font_size) + " " + Integer.toString(textSize) + "%.");
            }
        });

        //Shrinking Text Size
        btSmallFont.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("FONT_SIZE","small");
            analytics.logEvent("WEB_PAGE",params);

            //Setting new text size
            int textSize = webView.getSettings().getTextZoom();
            // Each press removes 10 points. Starting from 100 the sizes go 90, 80, 70. No lower
            // limit is applied.
            textSize -= 10;
            webView.getSettings().setTextZoom(textSize);

            //Showing a toast message about the text size
            prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
            long screenSize = prefs.getLong("screen_size",0);
            if(screenSize < 4.0){
                //Small screen size
                ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.font_size)+" "+Integer.toString(textSize)+"%.");
            }else {
                //Large screen size
                ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.font_size) + " " + Integer.toString(textSize) + "%.");
            }

        });

        //Enable/Disable images on page
        noImageButton.setOnClickListener(view -> {
            //Preference Manager for shared preferences
            SharedPreferences prefs = getSharedPreferences("sharedpref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The toggle flips the stored "images" preference rather than the WebView's current
            // setting. The button shown, the preference and the WebView setting are changed
            // together in each branch.
            boolean images = prefs.getBoolean("images", true);

            if (images) {
                //images currently enabled, disabling them
                editor.putBoolean("images", false);
                //Changing images on button
                noImageButton.setVisibility(View.GONE);
                noImageAltButton.setVisibility(View.VISIBLE);
                webView.getSettings().setLoadsImagesAutomatically(false);

                //Showing a toast message regarding images being disabled with regard to newspaper
                prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = prefs.getLong("screen_size",0);
                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.no_image));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.no_image));
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("LOAD_IMAGES","removed");
                analytics.logEvent("WEB_PAGE",params);
            } else {
                //images currently disabled, enabling them
                editor.putBoolean("images", true);
                //Changing images on button
                noImageButton.setVisibility(View.VISIBLE);
                noImageAltButton.setVisibility(View.GONE);
                webView.getSettings().setLoadsImagesAutomatically(true);

                //Showing a toast message regarding images being enabled with regard to newspaper
                prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = prefs.getLong("screen_size",0);
                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.image));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.image));
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("LOAD_IMAGES","added");
                analytics.logEvent("WEB_PAGE",params);
            }
            // apply writes asynchronously. The in-memory preference is already updated for the
            // next tap.
            editor.apply();
            //Refreshing Page completely
            webView.loadUrl(currentUrl);
        });

        //Enable/Disable images on page
        noImageAltButton.setOnClickListener(view -> {
            //Preference Manager for shared preferences
            SharedPreferences prefs = getSharedPreferences("sharedpref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            boolean images = prefs.getBoolean("images", true);

            if (images) {
                //images currently enabled, disabling them
                editor.putBoolean("images", false);
                //Changing images on button
                noImageButton.setVisibility(View.GONE);
                noImageAltButton.setVisibility(View.VISIBLE);
                webView.getSettings().setLoadsImagesAutomatically(false);

                //Showing a toast message regarding images being disabled with regard to newspaper
                prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = prefs.getLong("screen_size",0);
                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.no_image));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.no_image));
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("LOAD_IMAGES1","removed");
                analytics.logEvent("WEB_PAGE",params);
            } else {
                //images currently disabled, enabling them
                editor.putBoolean("images", true);
                //Changing images on button
                noImageButton.setVisibility(View.VISIBLE);
                noImageAltButton.setVisibility(View.GONE);
                webView.getSettings().setLoadsImagesAutomatically(true);

                //Showing a toast message regarding images being enabled with regard to newspaper
                prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = prefs.getLong("screen_size",0);
                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.image));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.image));
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("LOAD_IMAGES1","added");
                analytics.logEvent("WEB_PAGE",params);
            }
            editor.apply();
            //Refreshing Page completely
            webView.loadUrl(currentUrl);
        });

        //Add to favourites option
        btAddFav.setOnClickListener(view -> {
            // A type of "favourite" means the page was opened from the favourites list, so the
            // database is not touched. Any other type goes through addToFavourites.
            if(type.equals("favourite")){
                //already added
                prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = prefs.getLong("screen_size",0);
                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.already_fav));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.already_fav));
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("FAVOURITE","already:"+pageName);
                analytics.logEvent("WEB_PAGE",params);
            }else {
                // When addToFavourites returns false it has already shown the "already favourite"
                // toast, so no toast is shown here in that case.
                if (addToFavourites(WebPage.this,pageName,url,type)) {
                    //if successfully added

                    //Showing a toast message
                    prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
                    long screenSize = prefs.getLong("screen_size",0);
                    if(screenSize < 4.0){
                        //Small screen size
                        ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.add_fav));
                    }else {
                        //Large screen size
                        ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.add_fav));
                    }
                }

                //Log event into Firebase
                FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                Bundle params=new Bundle();
                params.putString("FAVOURITE","added:"+pageName);
                analytics.logEvent("WEB_PAGE",params);
            }
        });

        //Go to home option
        btHome.setOnClickListener(view -> {
            //Opening Main2Activity and closing this page
            Intent intent = new Intent(WebPage.this, Main2Activity.class);
            startActivity(intent);
            // finish removes this page from the back stack, so back from the home screen does not
            // return here.
            finish();
        });

        //Refreshing the WebPage
        btRefresh.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("REFRESH","opted");
            analytics.logEvent("WEB_PAGE",params);

            //Showing a toast
            prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
            long screenSize = prefs.getLong("screen_size",0);
            if(screenSize < 4.0){
                //Small screen size
                ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.refreshing));
            }else {
                //Large screen size
                ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.refreshing));
            }

            //Loading Current URL
            webView.loadUrl(currentUrl);
        });

        //Displaying the Menu
        btDots.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("MENU","opted");
            analytics.logEvent("WEB_PAGE",params);

            closeOverlayFirst.setVisibility(View.VISIBLE);
            closeOverlaySecond.setVisibility(View.VISIBLE);

            menuLayout.setVisibility(View.VISIBLE);
            // Starting at alpha 0 makes the menu fade in over 200 ms instead of appearing at once.
            menuLayout.setAlpha(0f);
            menuLayout.animate()
                    .setDuration(200)
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            menuLayout.setVisibility(View.VISIBLE);
                        }
                    });
            // menuOpen set to 1 makes the next back press close the menu instead of navigating the
            // page.
            menuOpen=1;
        });

        //Copying the link to clipboard
        tvCopy.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("COPY","opted");
            analytics.logEvent("WEB_PAGE",params);

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("newspaper", currentUrl);
            // getSystemService may return null, in which case the copy is skipped but the toast is
            // still shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            //Showing a toast
            prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
            long screenSize = prefs.getLong("screen_size",0);
            if(screenSize < 4.0){
                //Small screen size
                ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.link_copied));
            }else {
                //Large screen size
                ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.link_copied));
            }

            menuOpen=0;
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        });

        //Opening the link in browser
        tvOpen.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("OPEN_BROWSER","opted");
            analytics.logEvent("WEB_PAGE",params);

            // ACTION_VIEW hands currentUrl to whatever app on the device handles web links.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
            startActivity(intent);
            menuOpen=0;
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);

            //Showing a toast
            prefs=getSharedPreferences("sharedpref",MODE_PRIVATE);
            long screenSize = prefs.getLong("screen_size",0);
            if(screenSize < 4.0){
                //Small screen size
                ToastHelper.showTopToast(WebPage.this,getResources().getString(R.string.opening_browser));
            }else {
                //Large screen size
                ToastHelper.showLowerTopToast(WebPage.this, getResources().getString(R.string.opening_browser));
            }
        });

        //Sharing the link
        tvShare.setOnClickListener(view -> {
            //Log event into Firebase
            FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
            Bundle params=new Bundle();
            params.putString("SHARE","opted");
            analytics.logEvent("WEB_PAGE",params);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The shared text is share1, a space, the link, share2, a space, the app name and
            // share3, joined in that order.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share1)+" "+currentUrl+getResources().getString(R.string.share2)+" "+getResources().getString(R.string.app_name)+getResources().getString(R.string.share3));
            intent.setType("text/plain");
            startActivity(intent);
            menuOpen=0;
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        });

        //Getting actual Progress while loading in WebPage
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Each update animates the bar from the previous value to the new one over 100 ms.
                // lastProgress starts at 0 for the first page.
                ProgressAnimation animation = new ProgressAnimation(progressBar,lastProgress,newProgress);
                animation.setDuration(100);
                progressBar.startAnimation(animation);
                lastProgress = newProgress;
                // The bar is hidden only at exactly 100 and shown again as soon as a new load
                // reports less.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });

        //For different links within the page
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Comparison ignores case, so a link that differs from currentUrl only by letter
                // case is treated as the same page. It is left to the WebView and not counted.
                if(!currentUrl.equalsIgnoreCase(url)){
                        // backCount counts the links this client opened itself. onBackPressed uses
                        // it to decide between goBack and finish.
                        backCount++;
                        //Loading different link if its not same as the current URL
                        view.loadUrl(url);
                        currentUrl = url;

                    //Log event into Firebase
                    FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(WebPage.this);
                    Bundle params=new Bundle();
                    params.putString("LINKS","number:"+backCount);
                    analytics.logEvent("WEB_PAGE",params);

                    // Returning true tells the WebView the load has been handled, because loadUrl
                    // was already called above. Returning false here would start the same load
                    // twice.
                    return true;
                }

                // For the same address the WebView loads it itself and backCount is not changed.
                return false;
            }
        });

        //Initially loading the URL
        webView.loadUrl(url);

    }

    //On back pressed
    //If the menu is open - close it
    //Else if webView has history - load the back link from it
    //Else finish the activity
    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: close the menu first, then step back through followed
        // links, and only then leave the activity.
        if(menuOpen==1){
            //Setting menu not open
            menuOpen = 0;
            //Closing menu
            menuLayout.setVisibility(View.GONE);
            closeOverlayFirst.setVisibility(View.GONE);
            closeOverlaySecond.setVisibility(View.GONE);
        }else if(backCount<=0) { //webView has no back references
            finish();
        }else{
            // The decrement keeps backCount equal to the number of followed links still ahead of
            // the first page. The page gone back to becomes currentUrl.
            backCount--;
            WebBackForwardList history = webView.copyBackForwardList();
            if (history.getCurrentIndex() > 0)
                currentUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webView.goBack();
        }
    }

    //Adding the page to the Favourites Table
    //For context
    //For name of website - name that will be used everywhere in the app
    //For URL of website
    //For type of Website
    private static boolean addToFavourites(WebPage context, String name, String currentUrl, String type) {
        FavouritesDatabase db = new FavouritesDatabase(context);
        // The new entry's id is one above the highest stored id, so it stays free after a delete.
        int count = db.getCount();
        //If database is empty, simply adding to it
        if (count == 0) {
            //Adding into Favourites Table
            db.addFavourite(new Favourite(db.getHighestId() + 1, name, currentUrl,type));
            return true; //as successfully added
        }else {
            //Adding it unless it is already present
            if(db.addFavouriteIfAbsent(new Favourite(db.getHighestId() + 1, name, currentUrl,type))){
                //added successfully
                return true;
            }else{
                //already added
                context.prefs=context.getSharedPreferences("sharedpref",MODE_PRIVATE);
                long screenSize = context.prefs.getLong("screen_size",0);

                if(screenSize < 4.0){
                    //Small screen size
                    ToastHelper.showTopToast(context,context.getResources().getString(R.string.already_fav));
                }else {
                    //Large screen size
                    ToastHelper.showLowerTopToast(context, context.getResources().getString(R.string.already_fav));
                }
            }
        }
        // Reached only when the entry was already present.
        return false;
    }

    //Class for Progress Bar Animation
    final class ProgressAnimation extends Animation {
        private final ProgressBar progressBar;
        private final float from;
        private final float to;

        ProgressAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // Linear interpolation between the two progress values. For example, from 30 to 70 at
            // interpolatedTime 0.5 gives 30 + 40 × 0.5 = 50.
            float value = from + (to - from) * interpolatedTime;
            // Casting to int truncates, so the bar moves in whole steps.
            progressBar.setProgress((int) value);
        }

    }

    //Function to set the Theme to DayMode preset
    private void applyDayMode(){
        //Setting Primary Theme
        setTheme(R.style.AppTheme_NoActionBar);
        //Setting up status bar color
        Window window = getWindow();
        // The translucent status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
        // that setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white_light));

        //Log event into Firebase
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(this);
        Bundle params=new Bundle();
        params.putString("MODE","DAY_MODE");
        analytics.logEvent("WEB_PAGE",params);
    }

    //Function to set the Theme to NightMode preset
    //Either manual or automatic depends upon value
    private void applyNightMode(int value){
        //Setting Night Theme
        setTheme(R.style.AppThemeNight_NoActionBar);
        //Setting up status bar color
        Window window = getWindow();
        // Same window flags as day mode, needed for the status bar color below to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));

        //Log event into Firebase
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(this);
        Bundle params=new Bundle();
        // The value passed in is logged after "NIGHT_MODE:", so events read NIGHT_MODE:0,
        // NIGHT_MODE:1 or NIGHT_MODE:2.
        params.putString("MODE","NIGHT_MODE:"+value);
        analytics.logEvent("WEB_PAGE",params);
    }

}
