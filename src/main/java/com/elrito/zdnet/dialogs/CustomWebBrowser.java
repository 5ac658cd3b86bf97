/*
 * Dialog fragment that shows a WebView for sharing an article to Twitter or LinkedIn. The caller
 * sets the article and one of the two flags before the dialog is created. onCreateView builds the
 * WebView, gives the dialog to a ClientWebBrowserDialog, and loads a share URL built from the
 * article. A WebChromeClient shows a spinner progress dialog while pages load and closes this
 * dialog when the page closes its window. onDestroyView detaches that client and dismisses the
 * progress dialog.
 */
package com.elrito.zdnet.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.utils.ClientWebBrowserDialog;
import com.elrito.zdnet.utils.ShareItem;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.ProgressDialog;

/**This class opens a dialog with a WebView inside the app itself loading a specified link. Currently used for sharing.*/
public class CustomWebBrowser extends DialogFragment
{
    /**
     * Both flags are unboxed in onCreateView, so each must be set before the view is created.
     */
    private Boolean isTwitter;
    private Boolean isLinkedin;
    /**
     * Article whose URL, title and description are encoded into the share link.
     */
    private ShareItem article;
    private WebView browser;
    private ProgressDialog progressDialog;

    public void setTwitter(Boolean status)
    {
        isTwitter = status;
    }

    public void setLinkedin(Boolean status)
    {
        isLinkedin = status;
    }

    public void setArticle(ShareItem article)
    {
        this.article = article;
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Removes the dialog's title bar so the WebView fills the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.browser_dialog, container, false);

        browser = (WebView) view.findViewById(R.id.dialogWebView);
        WebSettings webSettings = browser.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // The client gets this dialog so it can act on it during navigation. Its Twitter or
        // LinkedIn mode is set further down.
        ClientWebBrowserDialog client = new ClientWebBrowserDialog(getDialog());
        browser.setWebViewClient(client);
        browser.setBackgroundColor(Color.BLACK);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setVerticalScrollbarOverlay(false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Back closes it, so a page that stalls does not hold the screen.
        progressDialog.setCancelable(true);

        WebChromeClient wbc = new WebChromeClient()
        {

            @Override
            public void onCloseWindow(WebView window)
            {

                super.onCloseWindow(window);

                // When the page closes its own window, the whole dialog is dismissed.
                getDialog().dismiss();

            }

            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // This runs repeatedly during a load. Each time, show is called, the bar is reset
                // to 0 and then advanced by the current value, so a report of 40 leaves it at 40.
                progressDialog.show();
                progressDialog.setProgress(0);
                getActivity().setProgress(progress * 1000);
                progressDialog.incrementProgressBy(progress);

                // The progress dialog is dismissed when loading reaches 100, or with this dialog.
                if (progress == 100 && progressDialog.isShowing())
                    progressDialog.dismiss();
            }



        };

        browser.setWebChromeClient(wbc);

        if(isTwitter)
        {
            client.setTwitter(true);
            // Both the title and the URL are required; if either is missing, the dialog closes
            // without loading anything. The tweet text is fixed, and only the article URL is
            // encoded into it.
            if(article.getTitle() != null && article.getUrl() != null)
            {
                String url = "https://twitter.com/intent/tweet?title=" + "&text=@zdnet&url=" + Uri.encode(article.getUrl());
                browser.loadUrl(url);
            }
            else
            {
                getDialog().dismiss();
            }

        }

        if(isLinkedin)
        {
            client.setLinkedin(true);
            if(article.getTitle() != null && article.getUrl() != null)
            {
                // The URL, title and description are each passed through Uri.encode before being
                // joined into the LinkedIn query string.
                String url = ("http://www.linkedin.com/shareArticle?mini=true&url=" + Uri.encode(article.getUrl())+"&title="+Uri.encode(article.getTitle())+"&source=TechLibrary&summary="+Uri.encode(article.getDescription())).replace(" ", "%20");
                browser.loadUrl(url);
            }
            else
            {
                getDialog().dismiss();
            }

        }
        view.requestLayout();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // A load cut short by closing this dialog takes its progress dialog with it.
        browser.setWebChromeClient(null);
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
