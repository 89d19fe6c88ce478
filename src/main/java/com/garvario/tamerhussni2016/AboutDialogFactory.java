package com.garvario.tamerhussni2016;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the About dialog, filling or hiding each optional view only when the inflated layout
 * contains it.
 */
final class AboutDialogFactory
{
	static AlertDialog createAboutDialog(Context context)
	{
		String s = context.getString(R.string.about_dialog_title, new Object[] {
		    context.getString(R.string.app_name)
		});
		// Inflating through the themed wrapper applies the AboutDialog style to the content view
		// as well as to the dialog.
		ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View view = View.inflate(contextthemewrapper, R.layout.about_dialog, null);

		TextView textview = (TextView) view.findViewById(R.id.app_version);
		if (textview != null)
		{
			// The version string is passed through Html.fromHtml, so the format resource may carry
			// markup.
			textview.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
			                                   getVersionName(context)
			                               })));
		}

		TextView textview1 = (TextView) view.findViewById(R.id.app_developer);
		if (textview1 != null)
		{
			// The argument holds bold tags, which render only because the result goes through
			// Html.fromHtml.
			textview1.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
			                                    "<b>sampledev</b>"
			                                })));
			textview1.setVisibility(View.VISIBLE);
		}

		TextView textview2 = (TextView) view.findViewById(R.id.build_version);
		if (textview2 != null)
		{
			textview2.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
			                      "4.6.1/334"
			                  }));
		}

		TextView textview3 = (TextView) view.findViewById(R.id.copyright);
		if (textview3 != null)
		{
			textview3.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
			                      "2016"
			                  }));
		}

		View view1 = view.findViewById(R.id.about_separator);
		if (view1 != null)
		{
			view1.setVisibility(View.VISIBLE);
		}

		View view2 = view.findViewById(R.id.about_andromo);
		if (view2 != null)
		{
			view2.setVisibility(View.GONE);
		}

		View view3 = view.findViewById(R.id.andromo_logo);
		if (view3 != null)
		{
			view3.setVisibility(View.GONE);
		}

		View view4 = view.findViewById(R.id.andromo_banner);
		if (view4 != null)
		{
			view4.setVisibility(View.GONE);
		}

		TextView textview4 = (TextView) view.findViewById(R.id.custom_text);
		if (textview4 != null)
		{
			textview4.setVisibility(View.GONE);
		}

		// The return value is discarded; the analytics notice below is hidden either way.
		Analytics.isEnabled();
		View view5 = view.findViewById(R.id.analytics_notice);
		if (view5 != null)
		{
			view5.setVisibility(View.GONE);
		}

		// A null positive-button listener makes OK simply dismiss the dialog.
		return (new android.app.AlertDialog.Builder(contextthemewrapper)).setTitle(s).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
	}

	private static String getVersionName(Context context)
	{
		String s;
		try
		{
			// The flag 128 is PackageManager.GET_META_DATA.
			s = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
		{
			// An empty version name leaves the version line showing only its format text.
			s = "";
		}

		return s;
	}
}
