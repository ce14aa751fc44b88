/*
 * Shows a consent page built from an HTML asset full screen in a WebView and reports the user's
 * choice through a ResultReceiver. show packs a GdprArgs into the fragment arguments; onCreate
 * reads them and settles the language; onCreateView builds the layout, fills the template's
 * placeholders from the matching localization and loads it. The page signals consent by navigating
 * to an about:blank URL, which GdprWebViewClient inspects; back press, a load error or a missing
 * input decline instead. The dismissing flag lets only the first accept or decline send a result
 * and close the dialog.
 */
package app.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zbs.ramblecat.android.R;

import app.core.JsonUtils;
import app.core.MrgLog;
import app.gdpr.util.pair.Pair;
import app.gdpr.util.function.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

public class GdprDialog extends DialogFragment {

    /**
     * Asset path of the HTML template, read in onCreateView; null makes onCreate decline at once.
     */
    public String gdprFile;
    /**
     * Stays "en" unless onCreate finds the requested language among the available localizations.
     */
    public String language = "en";

    /**
     * Set by the first accept or decline; every later attempt sees it and does nothing, so the
     * receiver gets at most one result.
     */
    public boolean dismissing;
    public boolean advertisingAccepted;
    public boolean accepted;

    public ProgressBar progressBar;
    public WebView webView;

    public int backgroundColor;

    public ResultReceiver resultReceiver;

    /**
     * Latest value passed to setLoading; the delayed Runnable there rechecks it before revealing
     * the page.
     */
    public volatile boolean loading;

    /**
     * Shared by every instance; only the WebView uses it, to fill the whole frame.
     */
    public static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Packs args into the fragment's argument bundle and shows the dialog under the tag
     * "MRGSGDPR"; the language key is added only when set, and without it onCreate falls back to
     * "en".
     */
    public static void show(Activity activity, final GdprArgs args) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        GdprDialog gdprDialog = new GdprDialog();
        Bundle bundle = new Bundle();
        bundle.putString(GdprArgs.GDPR_FILE, args.gdprFile);
        if (args.language != null) {
            bundle.putString(GdprArgs.LANGUAGE, args.language);
        }
        bundle.putInt(GdprArgs.WEBVIEW_BACKGROUND, args.webViewBackground);
        bundle.putParcelable(GdprArgs.RESULT_RECEIVER, args.resultReceiver);
        gdprDialog.setArguments(bundle);
        gdprDialog.show(fragmentManager, "MRGSGDPR");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MrgLog.logDebug("MRGSGDPRDialog Activity onCreate");
        Bundle bundle = getArguments();
        gdprFile = bundle.getString(GdprArgs.GDPR_FILE);
        resultReceiver = bundle.getParcelable(GdprArgs.RESULT_RECEIVER);
        String lang = bundle.getString(GdprArgs.LANGUAGE);
        boolean found = false;
        // A requested language is kept only if some localization entry has that exact code; for
        // example "de" with entries "en" and "fr" leaves language as "en". The match here is
        // case-sensitive, unlike the lookup in onCreateView.
        if (!JsonUtils.isNullOrEmpty(lang)) {
            // Only accept a language for which a localization is available
            Activity activity = getActivity();
            ArrayList<String> languages = new ArrayList<>();
            Optional<MRGSList> languagesOptional = MRGSGDPRImpl.localizations(activity);
            if (languagesOptional.isLeft()) {
                Iterator<Object> iterator = languagesOptional.get().iterator();
                while (iterator.hasNext()) {
                    String code = (String) ((MRGSMap) iterator.next()).get("language", "");
                    if (!JsonUtils.isNullOrEmpty(code)) {
                        languages.add(code);
                    }
                }
            }
            found = languages.contains(lang);
        }
        if (found)
            language = lang;
        // Defaults to 0xFF000000, opaque black, when the argument is missing.
        backgroundColor = bundle.getInt(GdprArgs.WEBVIEW_BACKGROUND, 0xFF000000);
        dismissing = false;
        // Without a file there is nothing to load and without a receiver no result can be
        // delivered, so the dialog closes as declined.
        if (gdprFile == null || resultReceiver == null)
            dismissDeclined();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //ignore
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back button declines rather than just closing, so the receiver still gets
        // RESULT_CANCELED.
        return new Dialog(getActivity(), R.style.GDPRTheme) {
            @Override
            public void onBackPressed() {
                dismissDeclined();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        Context context = inflater.getContext();

        final FrameLayout mainLayout = new FrameLayout(context);
        mainLayout.setBackgroundColor(backgroundColor);

        // The focus listener reapplies the full-screen system UI flags; it is attached only from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            mainLayout.getViewTreeObserver().addOnWindowFocusChangeListener(
                    new WindowFocusListener(this));

        }

        // Display content in WebView
        webView = new WebView(mainLayout.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // GdprWebViewClient turns page navigations into results, and GdprChromeClient forwards
        // page console output to the log.
        webView.setWebViewClient(new GdprWebViewClient());
        webView.setWebChromeClient(new GdprChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A minimum font size of 1 lets the page's own small text sizes take effect.
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        webView.setLayoutParams(FULL_SCREEN_PARAMS);
        mainLayout.addView(webView);

        // Shows loading progress bar
        progressBar = new ProgressBar(mainLayout.getContext());
        FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParam.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParam);
        mainLayout.addView(progressBar);

        // Must follow the creation of both progressBar and webView, since setLoading changes the
        // visibility of each; the page stays hidden until onPageFinished.
        setLoading(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Optional<String> gdprTextOptional;
        try {
            // Any failure opening or reading the asset leaves the Optional empty, and the dialog
            // is then declined below.
            gdprTextOptional = Optional.ofNullable(JsonUtils.readStreamToString(getActivity().getAssets().open(gdprFile)));
        } catch (Exception e) {
            MrgLog.logErrorWithCause("Can not open gdpr file", e);
            gdprTextOptional = (Optional<String>) Optional.EMPTY;
        }
        if (gdprTextOptional.isLeft()) {
            // Find the localization matching the selected language
            Optional<MRGSList> languagesOptional = MRGSGDPRImpl.localizations(getActivity());
            Optional<MRGSMap> localizationOptional = (Optional<MRGSMap>) Optional.EMPTY;
            if (languagesOptional.isLeft()) {
                Iterator<Object> iterator = languagesOptional.get().iterator();
                while (iterator.hasNext()) {
                    MRGSMap map = (MRGSMap) iterator.next();
                    // Localization codes are compared ignoring case, and the first match wins.
                    if (((String) map.get("language", "")).equalsIgnoreCase(language)) {
                        localizationOptional = Optional.of(map);
                        break;
                    }
                }
            }
            String gdprText = gdprTextOptional.get();
            if (localizationOptional.isLeft()) {
                MRGSMap localization = localizationOptional.get();
                // Placeholders are replaced only when the template carries one of the two header
                // markers; otherwise every $...$ token stays as written. For example, a template
                // with $GDPR_HEADER$ and $GDPR_TEXT$ gets both swapped for the localization's
                // gdpr_header and gdpr_text values.
                if (gdprText.contains("$GDPR_HEADER$") || gdprText.contains("$GDPR_UPDATE_HEADER$")) {
                    for (Pair<String, String> placeholder : Arrays.asList(
                            new Pair<>("$GDPR_HEADER$", "gdpr_header"),
                            new Pair<>("$GDPR_UPDATE_HEADER$", "gdpr_update_header"),
                            new Pair<>("$GDPR_TEXT$", "gdpr_text"),
                            new Pair<>("$GDPR_UPDATE_TEXT$", "gdpr_update_text"),
                            new Pair<>("$GDPR_UPDATE_CHECK_BOX$", "gdpr_update_check_box"),
                            new Pair<>("$GDPR_ADVERTISING_TEXT$", "gdpr_advertising_text"),
                            new Pair<>("$GDPR_ADVERTISING_CHECK_BOX$", "gdpr_advertising_check_box"),
                            new Pair<>("$GDPR_SUBMIT_BUTTON$", "gdpr_submit_button"),
                            new Pair<>("$GDPR_CONTINUE_BUTTON$", "gdpr_continue_button"))) {
                        gdprText = gdprText.replace(placeholder.first,
                                (String) localization.get(placeholder.second));
                    }
                }
            }
            // With a null base URL the page loads as about:blank, the same scheme its result URLs
            // use.
            webView.loadDataWithBaseURL(null, gdprText,
                    "text/html", "utf-8", null);
        } else {
            dismissDeclined();
        }
        return mainLayout;
    }

    /**
     * The result code follows accepted, and the bundle always carries the advertising flag.
     * Without a resultReceiver nothing is sent.
     */
    public final void sendResult() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(GdprArgs.ADVERTISING_ACCEPT_RESULT, advertisingAccepted);
        if (resultReceiver != null) resultReceiver.send(accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, bundle);
    }

    public final void setLoading(boolean value) {
        loading = value;
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            // Revealing waits 50 ms and then checks loading again, so a setLoading(true) inside
            // that window keeps the page hidden; hiding takes effect at once.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        progressBar.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    public final void dismissDeclined() {
        if (!dismissing) {
            dismissing = true;
            // onCreate declines before the WebView exists.
            if (webView != null) webView.stopLoading();
            // A decline always reports RESULT_CANCELED with the advertising flag false.
            advertisingAccepted = false;
            accepted = false;
            sendResult();
            // dismissAllowingStateLoss lets the dismissal go through even after the host activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    public class GdprWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished load reveals the page after the 50 ms check in setLoading.
            setLoading(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            IOException error = new IOException(description + " (" + errorCode + ")");
            // Any load error closes the dialog as declined; the dismissal runs at once on the main
            // thread or is posted there from any other thread.
            if (!dismissing) {
                DismissRunnable dismissRunnable = new DismissRunnable(GdprDialog.this);
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper.getThread() == Thread.currentThread()) {
                    dismissRunnable.run();
                } else {
                    new Handler(mainLooper).post(dismissRunnable);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page reports its choice by loading an about:blank URL whose checkbox names
            // decide the result. For example "about:blank#checkboxAgree&checkboxContact" accepts
            // with advertising, while a URL without checkboxAgree changes nothing.
            if (url.startsWith("about:blank")) {
                boolean isAccepted = url.contains("checkboxAgree");
                boolean isAdvertisingAccepted = url.contains("checkboxContact");
                if (isAccepted) {
                    if (!dismissing) {
                        dismissing = true;
                        webView.stopLoading();
                        advertisingAccepted = isAdvertisingAccepted;
                        accepted = true;
                        sendResult();
                        dismissAllowingStateLoss();
                    }
                }
                // Returning false lets the WebView go on loading the about:blank URL itself.
                return false;
            } else {
                // Any other link opens in an outside app, and returning true keeps the WebView on
                // the consent page; with no app to handle it the error is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MrgLog.logErrorWithCause("No app opens " + url, e);
                }
                return true;
            }
        }
    }

    /**
     * Input for show, plus the Bundle keys shared by show, onCreate and sendResult so each side
     * reads what the other wrote.
     */
    public static class GdprArgs {

        public static final String GDPR_FILE = "GDPR_FILE";
        public static final String LANGUAGE = "LANGUAGE";
        public static final String ADVERTISING_ACCEPT_RESULT = "ADVERTISING_ACCEPT_RESULT";
        public static final String RESULT_RECEIVER = "GDPR_RESULT_RECEIVER";
        public static final String WEBVIEW_BACKGROUND = "WEBVIEW_BACKGROUND";

        public String gdprFile;
        public String language;
        public int webViewBackground;
        public ResultReceiver resultReceiver;

    }

    public class GdprChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            MrgLog.logDebug("MRGSGDPR Console " +
                    String.format("%s - %s", message.messageLevel(), message.message()));
            return super.onConsoleMessage(message);
        }

    }
}
