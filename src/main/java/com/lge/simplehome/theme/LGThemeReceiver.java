/*
 * Handles two broadcasts. For the restart alarm, it cancels the pending alarm. For the full
 * removal of a theme package, it switches back to the default theme when the removed package is
 * the current one.
 */
package com.lge.simplehome.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lge.simplehome.R;

public class LGThemeReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(LGThemeConfig.RESTART_ACTION)) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Rebuilt from the received intent with the same action and request code 0, so it
			// matches the alarm LGThemeChange set and cancel removes it.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(pi);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
        		&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
        	// For package broadcasts, the scheme-specific part of the data URI is the package
        	// name. Updates, which set EXTRA_REPLACING, are skipped by the check above.
        	if (intent.getData().getSchemeSpecificPart().startsWith(LGThemeConfig.THEME_PACKAAGE_NAME)) {
        		LGThemeChange lgThemeChange = LGThemeChange.getInstance(context);
        		String currentPackageName = lgThemeChange.getCurrentTheme();
        		final String removedPackageName = intent.getData().getSchemeSpecificPart();
        		if (removedPackageName.equals(currentPackageName)) {
        			Toast.makeText(context, context.getString(R.string.sp_home_theme_deleted_NORMAL),
        						Toast.LENGTH_LONG).show();
        			// Loads the default theme into the list first. Without it, changeTheme finds
        			// no entry, and its thread neither changes the wallpaper nor restarts.
        			lgThemeChange.readThemeInfo(LGThemeConfig.LGHome2_PACKAGE_NAME);
        			lgThemeChange.changeTheme(LGThemeConfig.LGHome2_PACKAGE_NAME);
        		}
        	}
        }
	}

}
