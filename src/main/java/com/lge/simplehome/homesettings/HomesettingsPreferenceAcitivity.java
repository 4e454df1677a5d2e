/*
 * Runs the home-settings preference screen: it forwards checkbox changes to the launcher and lets
 * the user choose which apps to hide. onCreate registers this activity with the shared
 * HomesettingsPreferenceManager and calls init, which gets the Launcher, pushes each checkbox's
 * saved state by slot index and attaches click listeners. onPreferenceClick reuses that
 * key-to-index mapping and opens the two dialogs. The hide-apps dialog fills the static appList,
 * which the adapter and both listeners share. Its positive button saves the checked entries as a
 * semicolon-separated string.
 */
package com.lge.simplehome.homesettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.simplehome.Launcher;
import com.lge.simplehome.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HomesettingsPreferenceAcitivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {

    private HomesettingsPreferenceManager mHomesettingsPreferenceManager;
    private HideAppsAdapter hideAppsAdapter;
    /**
     * Static and rebuilt each time the hide-apps dialog opens. The adapter, the row-tap listener
     * and the positive button all index into this same list, so its order must stay fixed while
     * the dialog is up.
     */
    static ArrayList<InstalledAppList> appList = null;

    Launcher mLauncher = null;
    /**
     * Filled from the model's hidden-items map. Keys are "package/class" strings, and a key that
     * is present (value true) marks an app as hidden.
     */
    HashMap<String, Boolean> mHiddenItems;
    /**
     * Loaded in init and used by the adapter and the row-tap listener. If init returns early
     * because the launcher is null, both stay null.
     */
    Drawable mCheckDrawableOff = null;
    Drawable mCheckDrawableOn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.homesettings_preference_activity);

        // Read from a static field of the manager. When it is null, init does nothing and no
        // preference gets a click listener.
        mHomesettingsPreferenceManager = HomesettingsPreferenceManager.sHomesettingsPreferenceManager;
        if (mHomesettingsPreferenceManager != null) {
            mHomesettingsPreferenceManager.setHomesettingsPreferenceAcitivity(this);
        }

        init();
    }

    public void init() {
        if (mHomesettingsPreferenceManager != null) {
            mLauncher = mHomesettingsPreferenceManager.getLauncher();
            // Without a launcher there is nothing to push states to, so the screen still shows but
            // no listeners are attached.
            if (mLauncher == null) {
                return;
            }
            mCheckDrawableOff = getResources().getDrawable(R.drawable.btn_check_off_holo_light_theme);
            mCheckDrawableOn = getResources().getDrawable(R.drawable.btn_check_on_holo_light_theme);

            // Screen Settings
            /*
             * Display label background
             */
            CheckBoxPreference mDisplayLabelBg = (CheckBoxPreference) findPreference(Launcher.strHOMESETTINGS_DISPLAY_LABEL_BG);
            if (mDisplayLabelBg != null) {
                mDisplayLabelBg.setOnPreferenceClickListener(this);
                // Pushes the checkbox's stored value to the launcher at start, so launcher state
                // matches the screen before any tap. The integer is a slot index, and
                // onPreferenceClick must use the same index for the same key.
                mLauncher.setHomeSettingsStates(0,
                        mDisplayLabelBg.isChecked());
            }

            /*
             * Scroll wallpaper
             */
            CheckBoxPreference mScrollWallpaper = (CheckBoxPreference) findPreference(Launcher.strHOMESETTINGS_SCROLL_WALLPAPER);
            if (mScrollWallpaper != null) {
                mScrollWallpaper.setOnPreferenceClickListener(this);
                mLauncher.setHomeSettingsStates(
                        1, mScrollWallpaper.isChecked());
            }

            /*
             * Auto hide indicator
             */
            CheckBoxPreference mAutoHideIndicator = (CheckBoxPreference) findPreference(Launcher.strHOMESETTINGS_AUTOHIDE_INDICATOR);
            if (mAutoHideIndicator != null) {
                mAutoHideIndicator.setOnPreferenceClickListener(this);
                mLauncher.setHomeSettingsStates(2,
                        mAutoHideIndicator.isChecked());
            }

            // App settings
            /*
             * Hide applications */
            Preference mHideApps = findPreference(Launcher.strHOMESETTINGS_HIDE_APPLICATIONS);
            if (mHideApps != null) {
                mHideApps.setOnPreferenceClickListener(this);
            }

            // Extras
            /*
             * Kill SimpleHome
             */
            Preference mKillSimpleHome = findPreference(Launcher.strHOMESETTINGS_KILL_SIMPLEHOME);
            if (mKillSimpleHome != null) {
                mKillSimpleHome.setOnPreferenceClickListener(this);
            }

            /*
             * Show thumbnails
             */
            CheckBoxPreference mShowThumbnails = (CheckBoxPreference) findPreference(Launcher.strHOMESETTINGS_SHOW_THUMBNAILS);
            if (mShowThumbnails != null) {
                mShowThumbnails.setOnPreferenceClickListener(this);
                mLauncher.setHomeSettingsStates(4,
                        mShowThumbnails.isChecked());
            }

            /*
             * Scroll workspace circularly
             */
            CheckBoxPreference mScrollCircularly = (CheckBoxPreference) findPreference(Launcher.strHOMESETTINGS_SCROLL_CIRCULARLY);
            if (mScrollCircularly != null) {
                mScrollCircularly.setOnPreferenceClickListener(this);
                mLauncher.setHomeSettingsStates(6,
                        mScrollCircularly.isChecked());
            }

            // The version entry is found by a literal key rather than a Launcher constant. Its
            // summary becomes this package's versionName; if the lookup fails or hits a null, the
            // summary stays as the layout set it.
            Preference version = findPreference("homesetting_activity_id");
            if (version != null) {
                try {
                    version.setSummary(getPackageManager().getPackageInfo(
                            getApplicationInfo().packageName, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                } catch (NullPointerException e) {
                }
            }

            Preference mHomeInfo = findPreference(Launcher.strHOMESETTINGS_HOME_INFORMATION);
            if (mHomeInfo != null) {
                mHomeInfo.setOnPreferenceClickListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (mHomesettingsPreferenceManager != null) {
            mLauncher = mHomesettingsPreferenceManager.getLauncher();
        }

        // By the time this listener runs, the framework has already toggled a CheckBoxPreference,
        // so isChecked returns the new value. Each key maps to the same slot index used in init
        // (0, 1, 2, 4, 6), so keep both places in step when adding a setting.
        if (preference.getKey().equals(Launcher.strHOMESETTINGS_DISPLAY_LABEL_BG)) {
            if (mLauncher != null) {
                mLauncher.setHomeSettingsStates(0,
                        ((CheckBoxPreference) preference).isChecked());
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_SCROLL_WALLPAPER)) {
            if (mLauncher != null) {
                mLauncher.setHomeSettingsStates(1,
                        ((CheckBoxPreference) preference).isChecked());
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_AUTOHIDE_INDICATOR)) {
            if (mLauncher != null) {
                mLauncher.setHomeSettingsStates(2,
                        ((CheckBoxPreference) preference).isChecked());
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_HIDE_APPLICATIONS)) {
            if (mLauncher != null) {
                createHideAppsIconDialog();
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_SHOW_THUMBNAILS)) {
            if (mLauncher != null) {
                mLauncher.setHomeSettingsStates(4,
                        ((CheckBoxPreference) preference).isChecked());
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_HOME_INFORMATION)) {
            if (mLauncher != null) {
                createHomeUpdateInfoDialog();
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_SCROLL_CIRCULARLY)) {
            if (mLauncher != null) {
                mLauncher.setHomeSettingsStates(6,
                        ((CheckBoxPreference) preference).isChecked());
            }
        } else if (preference.getKey().equals(Launcher.strHOMESETTINGS_KILL_SIMPLEHOME)) {
            if (mLauncher != null) {
                // Sends slot 7 with a fixed false, since this entry is a plain Preference with no
                // checkbox state.
                mLauncher.setHomeSettingsStates(7, false);
            }
        }

        // Returning false leaves the click unconsumed, so the framework goes on with its default
        // handling of the preference.
        return false;
    }

    private void createHomeUpdateInfoDialog() {
        // A bare Dialog with no title bar. requestWindowFeature must be called before
        // setContentView, which is why that order is kept below.
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.homesettings_update_information, null);
        TextView content = (TextView) view.findViewById(R.id.update_info_content);
        content.setText(getString(R.string.sp_update_info_description_NORMAL));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Button okayBtn = (Button) view.findViewById(R.id.update_info_ok_btn);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Asks the launcher's package manager for every activity that answers ACTION_MAIN with
     * CATEGORY_LAUNCHER, which are the entries an app list shows. Returns null when no launcher is
     * set.
     */
    public List<ResolveInfo> getAllAppsListForHide() {
        List<ResolveInfo> apps = null;

        if (mLauncher != null) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final PackageManager packageManager = mLauncher.getPackageManager();

            apps = packageManager.queryIntentActivities(mainIntent, 0);
        }

        return apps;
    }

    /**
     * Builds and shows the hide-apps dialog directly through the builder. Each early return
     * (missing launcher, model, app query or hidden-items map) leaves nothing on screen.
     */
    public Dialog createHideAppsIconDialog() {
        List<ResolveInfo> apps = null;

        if (mLauncher == null) {
            return null;
        }

        if (mLauncher.getLauncherModel() == null) {
            return null;
        }

        apps = getAllAppsListForHide();
        if (apps == null) {
            return null;
        }

        appList = new ArrayList<InstalledAppList>();
        // The model's map is cleared and then refilled from the stored string, so the dialog
        // starts from the saved preference rather than whatever the map held before.
        mHiddenItems = mLauncher.getLauncherModel().getHiddenItems();
        if (mHiddenItems == null) {
            return null;
        }
        mHiddenItems.clear();

        String appsList[] = null;

        SharedPreferences mPrefs = mLauncher.getSharedPreferences(Launcher.strHOMESETTINGS,
                Context.MODE_PRIVATE);
        if (mPrefs != null) {

            // The stored value is a run of "package/class" entries, each followed by ";".
            // String.split drops trailing empty strings, so "p/p.A;q/q.B;" yields exactly two
            // keys.
            appsList = mPrefs
                    .getString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS, "")
                    .split(";");
        }

        if (appsList == null) {
            return null;
        }

        for (int idx = 0; idx < appsList.length; idx++) {
            mHiddenItems.put(appsList[idx], true);
        }

        appList.clear();

        // One entry per launchable activity. An entry starts checked when its "package/class" key
        // is in the hidden map; for example, "q/q.B" is checked if the stored string held
        // "q/q.B;".
        for (int idx = 0; idx < apps.size(); idx++) {
            InstalledAppList data = new InstalledAppList(apps.get(idx).icon, apps.get(idx)
                    .loadLabel(mLauncher.getPackageManager()).toString(),
                    apps.get(idx).activityInfo.packageName, apps.get(idx).activityInfo.name, false);
            data.mChecked = (mHiddenItems.get(data.componentName) != null);
            appList.add(data);
        }

        // Collator.getInstance uses the default locale, so labels are ordered by that locale's
        // rules rather than by raw character codes.
        Collections.sort(appList, new Comparator<InstalledAppList>() {
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(InstalledAppList object1, InstalledAppList object2) {
                return collator.compare(object1.item, object2.item);
            }
        });

        // The adapter wraps the same appList object, so a change to an entry's mChecked appears
        // the next time its row is bound.
        hideAppsAdapter = new HideAppsAdapter(this,
                R.layout.homesettings_hide_apps_checkbox_list, appList);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.sp_home_settings_hide_apps_NORMAL));
        builder.setIcon(null);
        // A checked position of -1 preselects no row; the check images drawn by the adapter carry
        // the state instead.
        builder.setSingleChoiceItems(hideAppsAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLauncher == null) {
                            return;
                        }

                        if (mLauncher.getLauncherModel() == null) {
                            return;
                        }

                        // The clicked adapter position is also the appList index, because the
                        // adapter wraps appList.
                        appList.get(which).mChecked = !appList.get(which).mChecked; // toggle
                        LayoutInflater li = (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        View v = li.inflate(R.layout.homesettings_hide_apps_checkbox_list, null);
                        ImageView mCheckImg = (ImageView) v
                                .findViewById(R.id.checkbox_list_checkbox);
                        TextView mLabel = (TextView) v.findViewById(R.id.checkbox_list_label);

                        if (mCheckImg != null) {
                            if (appList.get(which).mChecked)
                                mCheckImg.setImageDrawable(mCheckDrawableOn);
                            else
                                mCheckImg.setImageDrawable(mCheckDrawableOff);

                            if (!appList.get(which).mChecked) {
                                mLabel.setText("sample_user");
                                mLabel.invalidate();
                                mCheckImg.invalidate();
                            } else {
                                mLabel.invalidate();
                                mCheckImg.invalidate();
                            }

                            // The hidden map changes on every tap, while the stored preference is
                            // written only when the positive button is pressed.
                            if (appList.get(which).mChecked == false) {
                                if (mHiddenItems.get(appList.get(which).componentName) != null) {
                                    mHiddenItems.remove(appList.get(which).componentName);
                                }
                            } else {
                                mHiddenItems.put(appList.get(which).componentName, true);
                            }

                            // getChildCount counts only the rows currently laid out in the list
                            // view, not every entry of appList.
                            int num = ((AlertDialog) dialog).getListView().getChildCount();
                            for (int idx = 0; idx < num; idx++) {
                                View view = ((AlertDialog) dialog).getListView().getChildAt(idx);
                                view.invalidate();
                            }
                            // The shown rows are bound anew from appList, so the tapped row's
                            // check image follows the toggle.
                            hideAppsAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Saves from appList, not from the map. Walking the list in label order, each checked
        // entry adds its key plus ";", so two checked apps "p/p.A" and "q/q.B" give
        // "p/p.A;q/q.B;".
        builder.setPositiveButton(getString(R.string.rename_action),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLauncher == null) {
                            return;
                        }

                        if (mLauncher.getLauncherModel() == null) {
                            return;
                        }

                        String strAppList = new String();
                        String componentName = new String();

                        for (int idx = 0; idx < appList.size(); idx++) {
                            if (appList.get(idx).mChecked == true) {
                                componentName = appList.get(idx).componentName;
                                strAppList += componentName + ";";
                            }
                        }

                        if (mLauncher != null) {
                            SharedPreferences mPrefs = mLauncher.getSharedPreferences(
                                    Launcher.strHOMESETTINGS,
                                    Context.MODE_PRIVATE);
                            if (mPrefs != null) {
                                SharedPreferences.Editor ed = mPrefs.edit();
                                ed.putString(Launcher.strLAUNCHERSETTINGS_HIDE_APPLICATIONS,
                                        strAppList);
                                // commit writes synchronously, so the new list is stored before
                                // refreshAllAppsLoaded and setLoadOnResume run.
                                ed.commit();
                            }

                            mLauncher.getLauncherModel().refreshAllAppsLoaded();
                            mLauncher.setLoadOnResume();
                        }
                    }
                }).show();

        return null;
    }

    /**
     * Keeps its own reference to the list passed in, which is the static appList, and binds each
     * row from it by position.
     */
    private class HideAppsAdapter extends ArrayAdapter<InstalledAppList> {

        private ArrayList<InstalledAppList> items;

        public HideAppsAdapter(Context context, int textViewResourceId,
                ArrayList<InstalledAppList> _items) {
            super(context, textViewResourceId, _items);
            items = _items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list view offers one and inflates the row layout
            // only otherwise.
            View v = convertView;
            if (v == null) {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.homesettings_hide_apps_checkbox_list, null);
            }

            InstalledAppList data = items.get(position);
            if (data != null) {
                ImageView mIcon = (ImageView) v.findViewById(R.id.checkbox_list_icon);
                TextView mLabel = (TextView) v.findViewById(R.id.checkbox_list_label);
                ImageView mCheckImg = (ImageView) v.findViewById(R.id.checkbox_list_checkbox);

                if (mIcon != null && mLabel != null && mCheckImg != null) {
                    Drawable d = null;

                    try {
                        // The icon is loaded from the activity's component on each bind, not from
                        // the stored resource id. If the package is missing, the exception is
                        // logged and setImageDrawable is skipped.
                        d = mLauncher.getPackageManager().getActivityIcon(data.cn);
                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }
                    if (d != null) {
                        mIcon.setImageDrawable(d);
                    }

                    mLabel.setText(data.item);

                    // The check image follows mChecked, so a row tap that flips mChecked shows up
                    // once notifyDataSetChanged rebinds the row.
                    if (data.mChecked == true) {
                        mCheckImg.setImageDrawable(mCheckDrawableOn);
                    } else {
                        mCheckImg.setImageDrawable(mCheckDrawableOff);
                    }
                }
            }

            return v;
        }
    }

    /**
     * One row of the hide-apps list. componentName is the "package/class" string used as the
     * hidden-map key and in the stored preference, and cn holds the same pair as a ComponentName
     * for icon lookup.
     */
    class InstalledAppList {
        String componentName;
        String item;
        int mIcon;
        boolean mChecked;
        ComponentName cn;

        public InstalledAppList(String label, String packageName, String className) {
            item = label;
            // This "/" separator must match the format of the stored hidden-apps string, or apps
            // hidden earlier will not be found and shown as checked.
            componentName = packageName + "/" + className;
            cn = new ComponentName(packageName, className);
        }

        // Custom list item with icon and checkbox
        public InstalledAppList(int icon, String label, String packageName, String className,
                boolean bChecked) {
            mIcon = icon;
            item = label;
            componentName = packageName + "/" + className;
            cn = new ComponentName(packageName, className);
            mChecked = bChecked;
        }
    }
}
