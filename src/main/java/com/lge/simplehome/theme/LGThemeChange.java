/*
 * Keeps one shared theme manager that finds installed launcher theme packages, lets the user pick
 * one from a list dialog, stores the pick in shared preferences and applies it by changing the
 * wallpaper and restarting the process. searchThemePackage rebuilds mInstalledThemeInfoList.
 * readThemeInfo both looks entries up in that list and adds new ones to it, so the list also
 * caches LGThemeInfo objects. The dialog, onResult and the package-removal receiver all end in
 * changeTheme, which must find the chosen package in the list before its worker thread starts.
 * unLoadThemeData empties the list after each pick or cancel, so it must be refilled before the
 * next lookup.
 */
package com.lge.simplehome.theme;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;

import com.lge.simplehome.Launcher;
import com.lge.simplehome.R;

import java.util.ArrayList;
import java.util.List;

public class LGThemeChange
{
	/**
	 * Context from the getInstance call that created the instance; onDestroy sets it to null,
	 * after which restartLGHome2 does nothing.
	 */
	private Context mContext;
	/**
	 * Cache of theme entries searched by package name. searchThemePackage replaces it,
	 * unLoadThemeData clears it, and onDestroy sets it to null, after which readThemeInfo returns
	 * null.
	 */
	private ArrayList<LGThemeInfo> mInstalledThemeInfoList;
	private LGThemeInfo mCurrentThemeInfo;
	/**
	 * Cached package name of the chosen theme; null means the preferences have not been read yet
	 * or hold no choice.
	 */
	private String mCurrentThemeName = null;
	private final PackageManager mPm;
	protected static LGThemeChange mInstance = null;
	/**
	 * Static, so a launcher set through any instance stays readable through getLauncher even after
	 * onDestroy resets mInstance.
	 */
	private static Launcher mLauncher;
    public AlertDialog mThemeSelectDialog;
    ProgressDialog mProgressDialog;
    
    /**
     * mContext must be set first, because getCurrentTheme reads the preferences through it to
     * choose the package the current theme entry is built for.
     */
    private LGThemeChange(Context context)
    {
    	mContext = context;
    	mCurrentThemeInfo = new LGThemeInfo(mContext, getCurrentTheme());
		mInstalledThemeInfoList = new ArrayList<LGThemeInfo>();
		mPm = mContext.getPackageManager();
		
		setCurrentThemeInfo();
    }

	/**
	 * Synchronized so two racing first calls create only one instance. The context of the creating
	 * call is kept, and later contexts are ignored until onDestroy clears mInstance.
	 */
	public static synchronized LGThemeChange getInstance(Context context)
	{
	    if (mInstance == null)
	    {
	        mInstance = new LGThemeChange(context);
	    }
	    
	    return mInstance;
	}
	
	public void setLauncher(Launcher launcher)
	{
		mLauncher = launcher;
	}
	
	public static Launcher getLauncher() {
		return mLauncher;
	}
	
	public void setCurrentThemeInfo()
	{
		mCurrentThemeInfo.readThemeXML();
	}
	
	public LGThemeInfo getCurrentThemeInfo()
	{
		return mCurrentThemeInfo;
	}
	
    /**
     * Returns null only when no package manager was obtained. The default package comes first,
     * followed by each package that has an activity for INTENT_ACTION, except that the LTE theme
     * is inserted at position 0, ahead of the default. Entries already cached are reused, so the
     * same objects survive a rescan.
     */
    public ArrayList<LGThemeInfo> searchThemePackage() {
        if (mPm != null) {
			ArrayList<LGThemeInfo> installedThemeInfoList = new ArrayList<LGThemeInfo>();
			LGThemeInfo themeInfo;

			// Read LGHome2 theme info
			themeInfo = readThemeInfo(LGThemeConfig.LGHome2_PACKAGE_NAME);

			if (themeInfo != null) {
				installedThemeInfoList.add(themeInfo);
			}

            Intent lgThemePickIntent = new Intent(LGThemeConfig.INTENT_ACTION);
            List<ResolveInfo> activityList = mPm.queryIntentActivities(lgThemePickIntent, 0);

            int size = activityList.size();
            for (int i = 0; i < size; i++)
            {
                ResolveInfo resolveInfo = activityList.get(i);
                themeInfo = readThemeInfo(resolveInfo.activityInfo.packageName);
                
                if (themeInfo != null) 
                {
                    if (themeInfo.mPackageName.equals(LGThemeConfig.LGHome2_THEME_LTE)) {
                    	installedThemeInfoList.add(0, themeInfo);
                    } else {
                    	installedThemeInfoList.add(themeInfo);
                    }
                }
            }
            // The lookups above appended new entries to the old list; that list is replaced here
            // by the freshly ordered one.
            mInstalledThemeInfoList = installedThemeInfoList;
            return mInstalledThemeInfoList;
        }
        return null;
    }
    
    public LGThemeInfo readThemeInfo(String packageName) 
    {
    	LGThemeInfo themeInfo, newThemeInfo;
        int size;
    	// A cache hit is returned as is. A miss builds a new entry, and only an entry whose
    	// mAppInfo is set is read and cached; otherwise the method returns null.
    	if (packageName == null || mInstalledThemeInfoList == null) {
			return null;
		}
		size = mInstalledThemeInfoList.size();
		for (int i = 0; i < size; i++) {
			themeInfo = mInstalledThemeInfoList.get(i);
			if (themeInfo.mPackageName.equals(packageName)) {
				return themeInfo;
			}
		}
 
		newThemeInfo = new LGThemeInfo(mContext, packageName);
		if (newThemeInfo.mAppInfo != null) {
			newThemeInfo.readThemeXML();
        	mInstalledThemeInfoList.add(newThemeInfo);
        } else {
        	newThemeInfo = null;
        }
		return newThemeInfo;
    }
    
	public ArrayList<LGThemeInfo> getInstalledThemeInfoList() {
		return mInstalledThemeInfoList;
	}

	/**
	 * Lookup only: unlike readThemeInfo it never adds an entry, so it returns null for any package
	 * not loaded by an earlier scan or read.
	 */
	public LGThemeInfo getThemeInfo(String packageName) {
		LGThemeInfo themeInfo;
		int size;
		if (packageName != null) {
			size = mInstalledThemeInfoList.size();
			for (int i = 0; i < size; i++) {
				themeInfo = mInstalledThemeInfoList.get(i);
				if (themeInfo.mPackageName.equals(packageName)) {
					return themeInfo;
				}
			}
		}
		return null;
	}

    /**
     * getThemeInfo matches on equal package names, so a non-null result always passes the second
     * check; the theme changes only when the name is in the current list.
     */
    public void onResult(String selectThemeName) {
    	LGThemeInfo themeInfo;
    	if(selectThemeName != null) {
    		themeInfo = getThemeInfo(selectThemeName);
			if(themeInfo != null && themeInfo.mPackageName.equals(selectThemeName))
				changeTheme(selectThemeName);
    	}
    }

    public void changeTheme(String packageName) {
    	if(packageName != null) {
    		// The choice is stored and its entry looked up before the thread starts, because the
    		// theme dialog empties the list right after a pick.
    		setCurrentTheme(packageName);
    		String currentPackageName = getCurrentTheme();
    		final LGThemeInfo newThemeInfo  = getThemeInfo(currentPackageName);
    		Thread thread = new Thread(new Runnable() {
    			public void run() {
    				if (newThemeInfo != null) {
						// The wallpaper is changed before the restart, because restartLGHome2 ends
						// the process.
						newThemeInfo.changeWallPaper();
						restartLGHome2();
    				}
    			}
    		});
    		thread.start();
    	}
    }
    
	public void setCurrentTheme(String packageName) {
		SharedPreferences pref = mContext.getSharedPreferences(LGThemeConfig.SHAREDPREF_NAME,Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(LGThemeConfig.SHAREDPREF_CURRENT_THEME_KEY, packageName);
		// apply exists only after Froyo; on Froyo and earlier the blocking commit is used. Either
		// way the name is cached in mCurrentThemeName below.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			editor.apply();
		} else {
			editor.commit();
		}
		
		mCurrentThemeName = packageName;
	}
	
	/**
	 * Preferences are read only while the cache is null. When nothing is stored, the default
	 * package name is returned but the cache stays null, so the next call reads the preferences
	 * again.
	 */
	public String getCurrentTheme() {
		
    	if (mCurrentThemeName == null) {
    		SharedPreferences pref = mContext.getSharedPreferences(LGThemeConfig.SHAREDPREF_NAME, Context.MODE_WORLD_READABLE);
    		mCurrentThemeName = pref.getString(LGThemeConfig.SHAREDPREF_CURRENT_THEME_KEY,null);
    	}
    	
    	if(mCurrentThemeName == null) {
			return LGThemeConfig.LGHome2_PACKAGE_NAME;
		}
    	
    	return mCurrentThemeName;
    }

    /**
     * Sets a wakeup alarm for RESTART_ACTION one second ahead, for example at 51000 ms when
     * elapsedRealtime is 50000. It then ends the process with status 2; the system holds the
     * alarm, so it fires after the exit.
     */
    private void restartLGHome2() {
		if (mContext != null) {
			AlarmManager am;
			PendingIntent pendingIntent;
			Intent pintent = new Intent();
			pintent.setAction(LGThemeConfig.RESTART_ACTION);
			pendingIntent = PendingIntent.getBroadcast(mContext, 0, pintent, 0);
			long firstTime = SystemClock.elapsedRealtime()+1000;
			am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
			System.exit(2);
		}
	}
    
    public void updateCalendarIcon()
    {
    	// Rescans first so that every installed theme, including ones not yet cached, gets its
    	// calendar icon rebuilt.
    	searchThemePackage();
		
		LGThemeInfo themeInfo;
        int size = mInstalledThemeInfoList.size();
       
        for (int i = 0; i < size; i++)
        {
        	themeInfo = mInstalledThemeInfoList.get(i);
        	themeInfo.makeCalendarIcon();
        }
    }
    
	// User theme setting
    private void selectThemeApp(int index)
    {
    	LGThemeInfo themeInfo;

    	if(mInstalledThemeInfoList != null) 
    	{
    		// index is a dialog position. It matches this list because the dialog items are built
    		// from the same list in the same order.
    		themeInfo = mInstalledThemeInfoList.get(index);
    		if(themeInfo != null)
    		{
    			changeTheme(themeInfo.mPackageName);
    			// The progress dialog stays up until the worker thread started by changeTheme ends
    			// the process.
    			mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.sp_LGHome_LOADING_NORMAL), true);
    		}
    	}
    }
    
    /**
     * Item i shows the label of list entry i, which selectThemeApp relies on. The dialog is shown
     * here and kept in mThemeSelectDialog; the return value is always null.
     */
    public Dialog createThemeDialog() {
    	int idx;
    	searchThemePackage();
		int numOfTheme = mInstalledThemeInfoList.size();
    	
    	final CharSequence[] items = new CharSequence[numOfTheme];

        for(idx = 0;idx < numOfTheme;idx++) {
        	items[idx] = mInstalledThemeInfoList.get(idx).mLabel;
        }   
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.sp_option_theme_NORMAL));
        builder.setIcon(null);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            	closeDialog();
            }
        });
        
        
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	selectThemeApp(item);
            	// Runs after selectThemeApp, so the list is still full when the picked index is
            	// read.
            	unLoadThemeData();
            }
        });
        
		mThemeSelectDialog = builder.create();
		mThemeSelectDialog.show();

		return null;
    }

    
    public void closeDialog() {
    	// The null check makes a second call do nothing; entries are released before the dialog is
    	// dismissed.
    	if(mThemeSelectDialog != null){
    		unLoadThemeData();
    		mThemeSelectDialog.dismiss();
    		mThemeSelectDialog = null;
    	}
    }
    
    public void unLoadThemeData() 
    {
    	// Calls onDestroy on each non-null entry, then empties the list but leaves it non-null, so
    	// readThemeInfo can refill it.
    	if(mInstalledThemeInfoList != null)	{
	    	LGThemeInfo lgThemeInfo;
	    	int size = mInstalledThemeInfoList.size();

	        for(int i=0; i<size; i++)
	        {
	        	lgThemeInfo = mInstalledThemeInfoList.get(i);
	        	if(lgThemeInfo != null)
	        	{
	        		lgThemeInfo.onDestroy();
	        	}
	        }
	        
	        mInstalledThemeInfoList.clear();
    	}
    }
    
    /**
     * Once mInstance is cleared, the next getInstance builds a fresh instance; this one keeps a
     * null list and context.
     */
    public void onDestroy() 
    {
    	unLoadThemeData();
    	
        mContext = null;
        mInstance = null;
        mCurrentThemeName = null;
        mThemeSelectDialog = null;
        
        if(mInstalledThemeInfoList != null)
        {
        	mInstalledThemeInfoList.clear();
        	mInstalledThemeInfoList = null;
        }
    }
    
}
