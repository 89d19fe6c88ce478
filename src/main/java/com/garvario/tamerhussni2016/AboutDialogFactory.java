package com.garvario.tamerhussni2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
	static AlertDialog createAboutDialog(Context context)
	{
		String title = context.getString(R.string.about_dialog_title, new Object[] {
		    context.getString(R.string.app_name)
		});
		// The same themed wrapper is used to inflate the layout and to build the dialog, so the
		// content and the dialog frame both pick up the AboutDialog style.
		ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View view = View.inflate(contextthemewrapper, R.layout.about_dialog, null);

		// Each view is looked up and null-checked, so a layout without one of these ids is skipped
		// rather than crashing.
		TextView appVersion = (TextView) view.findViewById(R.id.app_version);
		if (appVersion != null)
		{
			// Html.fromHtml is used so any markup in the string resource renders; if the package
			// lookup fails, the version argument is an empty string.
			appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
			                                   getVersionName(context)
			                               })));
		}

		TextView appDeveloper = (TextView) view.findViewById(R.id.app_developer);
		if (appDeveloper != null)
		{
			// The bold tags in the argument only take effect because the formatted text goes
			// through Html.fromHtml.
			appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
			                                    "<b>sampledev</b>"
			                                })));
			appDeveloper.setVisibility(View.VISIBLE);
		}

		TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
		if (buildVersion != null)
		{
			// Plain setText is used here, so markup in this string would show as literal text.
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
			                      "4.6.1/334"
			                  }));
		}

		TextView copyright = (TextView) view.findViewById(R.id.copyright);
		if (copyright != null)
		{
			copyright.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
			                      "2016"
			                  }));
		}

		View separator = view.findViewById(R.id.about_separator);
		if (separator != null)
		{
			separator.setVisibility(View.VISIBLE);
		}

		// The branding, logo and banner views are set to GONE so they take no space in the layout.
		View aboutAndromo = view.findViewById(R.id.about_andromo);
		if (aboutAndromo != null)
		{
			aboutAndromo.setVisibility(View.GONE);
		}

		View andromoLogo = view.findViewById(R.id.andromo_logo);
		if (andromoLogo != null)
		{
			andromoLogo.setVisibility(View.GONE);
		}

		View andromoBanner = view.findViewById(R.id.andromo_banner);
		if (andromoBanner != null)
		{
			andromoBanner.setVisibility(View.GONE);
		}

		TextView customText = (TextView) view.findViewById(R.id.custom_text);
		if (customText != null)
		{
			customText.setVisibility(View.GONE);
		}

		Analytics.isEnabled();
		// The analytics notice is hidden whatever isEnabled returns, because its result is not
		// used.
		View analyticsNotice = view.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null)
		{
			analyticsNotice.setVisibility(View.GONE);
		}

		// The OK button has a null listener, so pressing it only dismisses the dialog.
		return (new android.app.AlertDialog.Builder(contextthemewrapper)).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
	}

	/**
	 * Returns the versionName of the running package, or "" when NameNotFoundException is thrown.
	 */
	private static String getVersionName(Context context)
	{
		String s;
		try
		{
			s = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
		{
			s = "";
		}

		return s;
	}
}
