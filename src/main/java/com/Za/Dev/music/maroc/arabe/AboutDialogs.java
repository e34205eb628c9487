package com.Za.Dev.music.maroc.arabe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

    static AlertDialog createAboutDialog(Context context)
    {
        // The title format takes the app name as its only argument.
        String title = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        // The same themed context inflates the view and builds the dialog, so both use the
        // AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersionView = (TextView)view.findViewById(R.id.app_version);
        // Html.fromHtml lets markup in the formatted string, such as bold tags, show as styling
        // instead of literal text.
        if(appVersionView != null)
            appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getVersionName(context)
            })));
        TextView developerView = (TextView)view.findViewById(R.id.app_developer);
        if(developerView != null)
        {
            // The developer name is passed already wrapped in bold tags, which Html.fromHtml turns
            // into bold text.
            String developedBy = context.getString(R.string.about_dialog_developed_by, new Object[] {
                "<b>Sample Studio</b>"
            });
            developerView.setText(Html.fromHtml(developedBy));
            developerView.setVisibility(View.VISIBLE); //es el nombre debesarrollador
        }
        TextView buildVersionView = (TextView)view.findViewById(R.id.build_version);
        if(buildVersionView != null)
        {
            // The build text is a fixed version string and a fixed build number joined with a
            // slash, passed as the format's only argument.
            String buildVersion = context.getString(R.string.about_dialog_build_version, new Object[] {
                (new StringBuilder()).append("4.5.1").append("/").append("329").toString()
            });
            buildVersionView.setText(buildVersion);
        }
        TextView copyrightView = (TextView)view.findViewById(R.id.copyright);
        if(copyrightView != null)
        {
            String copyright = context.getString(R.string.about_dialog_copyright, new Object[] {
                "2015"
            });
            copyrightView.setText(copyright);
        }
        // The separator is forced visible, while the branding views below are set to GONE, which
        // also frees their layout space.
        View separatorView = view.findViewById(R.id.about_separator);
        if(separatorView != null)
            separatorView.setVisibility(View.VISIBLE);
        View aboutAndromoView = view.findViewById(R.id.about_andromo);
        if(aboutAndromoView != null)
            aboutAndromoView.setVisibility(View.GONE);
        View andromoLogoView = view.findViewById(R.id.andromo_logo);
        if(andromoLogoView != null)
            andromoLogoView.setVisibility(View.GONE);
        View andromoBannerView = view.findViewById(R.id.andromo_banner);
        if(andromoBannerView != null)
            andromoBannerView.setVisibility(View.GONE);
        TextView customTextView = (TextView)view.findViewById(R.id.custom_text);
        if(customTextView != null)
            customTextView.setVisibility(View.GONE);
        Analytics.isEnabled();
        View analyticsNoticeView = view.findViewById(R.id.analytics_notice);
        if(analyticsNoticeView != null)
            analyticsNoticeView.setVisibility(View.GONE);
        // A null listener on the OK button means tapping it only dismisses the dialog.
        return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Reads versionName for this app's own package; if the package manager cannot find it, the
     * empty string is returned instead of an exception.
     */
    private static String getVersionName(Context context)
    {
        String versionName;
        versionName = "";
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            return versionName;
        }
        return versionName;
    }
}
