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

    /**
     * Builds the About dialog. Each view lookup is null-checked, so a layout without that id is
     * skipped instead of throwing.
     */
    static AlertDialog createAboutDialog(Context context)
    {
        String s = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        // The views and the builder both use this wrapper, so the AboutDialog style applies to the
        // inflated content and to the dialog frame.
        ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(contextthemewrapper, R.layout.about_dialog, null);
        TextView textview3 = (TextView)view.findViewById(R.id.app_version);
        if(textview3 != null)
            textview3.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getVersionName(context)
            })));
        TextView textview2 = (TextView)view.findViewById(R.id.app_developer);
        if(textview2 != null)
        {
            String s1 = context.getString(R.string.about_dialog_developed_by, new Object[] {
                "<b>Sample Studio</b>"
            });
            // The name is inserted as bold markup, so this text also goes through Html.fromHtml
            // rather than setText alone.
            textview2.setText(Html.fromHtml(s1));
            textview2.setVisibility(View.VISIBLE); //es el nombre debesarrollador
        }
        TextView textview1 = (TextView)view.findViewById(R.id.build_version);
        if(textview1 != null)
        {
            String s2 = context.getString(R.string.about_dialog_build_version, new Object[] {
                (new StringBuilder()).append("4.5.1").append("/").append("329").toString()
            });
            textview1.setText(s2);
        }
        TextView textview = (TextView)view.findViewById(R.id.copyright);
        if(textview != null)
        {
            String s3 = context.getString(R.string.about_dialog_copyright, new Object[] {
                "2015"
            });
            textview.setText(s3);
        }
        View view1 = view.findViewById(R.id.about_separator);
        if(view1 != null)
            view1.setVisibility(View.VISIBLE);
        View view2 = view.findViewById(R.id.about_andromo);
        if(view2 != null)
            view2.setVisibility(View.GONE);
        View view3 = view.findViewById(R.id.andromo_logo);
        if(view3 != null)
            view3.setVisibility(View.GONE);
        View view4 = view.findViewById(R.id.andromo_banner);
        if(view4 != null)
            view4.setVisibility(View.GONE);
        TextView textview4 = (TextView)view.findViewById(R.id.custom_text);
        if(textview4 != null)
            textview4.setVisibility(View.GONE);
        Analytics.isEnabled();
        View view5 = view.findViewById(R.id.analytics_notice);
        if(view5 != null)
            view5.setVisibility(View.GONE);
        return (new AlertDialog.Builder(contextthemewrapper)).setTitle(s).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns the installed versionName for this package, or "" if the package lookup throws
     * NameNotFoundException.
     */
    private static String getVersionName(Context context)
    {
        String s;
        s = "";
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            return s;
        }
        return s;
    }
}
