/*
 * Shows a full-screen icon picker over the launcher's DragLayer for one shortcut and reports the
 * choice to LGIconBadgeManager.onResult. The picker lists one theme's icons: updateView loads the
 * theme, addIcons puts the shortcut's own icons in slots 0 and 1, and a new adapter fills the
 * list. The user can pick an icon, press back (reported as index -1), or make a photo icon. The
 * photo path runs camera (request 12) then crop (13), or gallery with crop (11); each result reads
 * the PNG at mFile, whose path makeImageFile sets before any of these activities is started.
 * goBack always closes the dialog and removes the overlay before reporting, and onDestroy then
 * drops every reference.
 */
package com.lge.simplehome.iconbadge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.lge.simplehome.DragLayer;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherCB;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.feature.LGFeatureConfig;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.theme.LGThemeChange;
import com.lge.simplehome.theme.LGThemeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * While registered, the launcher sends back presses to onBackPressed. initIconView registers this
 * object and removeView unregisters it.
 */
public class LGIconViewAll implements LauncherCB {
    private LinearLayout mLGIconAllResource = null;
    private LGIconViewAdapter mLGIconViewAdapter = null;
    private LGIconView mLGIconView = null;
    private Launcher mLauncher;
    private DragLayer mDrag;
    private LGIconBadgeManager mLGIconBadgeManager = null;
    private LGThemeChange mLGThemeChange;
    private LGTextView mSelectedView;
    private ShortcutInfo mSelectedShortcutInfo;
    private LGThemeInfo mSelectedThemeInfo;
    private LGIconViewCustomMenu mThemeSelectionCustomMenu;
    private Button mThemeSelectionButton;
    private LGIconViewCustomMenu.DropDownMenu mThemeSelectionMenu;
    private LinearLayout mTitle_layout;
    private AlertDialog mPhotoSelectionDialog;
    private Button mCreatePhotoIconButton;
    private LinearLayout mCreatePhotoIconButtonBG;
    /**
     * Position highlighted by the adapter. updateView sets it to -1 (no highlight) when the
     * shortcut's icon comes from a different theme or from a photo.
     */
    private int mSelecedIndex;
    /**
     * mFilePath and mFile name the PNG target made by makeImageFile. The gallery intent, the crop
     * intent and the result readers all use the latest pair, so each new makeImageFile call
     * replaces the target for later results.
     */
    private String mFilePath;
    private File mFile;

    private ArrayList<LGThemeInfo> mInstalledThemeList = null;

    /**
     * True while a camera, gallery or crop activity started here is still waiting for its result.
     * Each request code's result handler clears it first.
     */
    public boolean mGalleryStarted = false;

    /**
     * The themed drawables are kept in fields so recycleDrawable can detach their callbacks later.
     */
    private Drawable mListBGDrawable;
    private Drawable mTitleBGDrawable;
    private Drawable mSpinnerBGDrawable;
    private Drawable mPhotoButtonDrawable;
    private Drawable mPhotoButtonBGDrawable;

    /**
     * The context must be the Launcher, otherwise the cast throws ClassCastException. The fields
     * are set before initIconView because it uses the launcher, the drag layer and both managers.
     */
    public LGIconViewAll(Context context, DragLayer dragLayer, LGTextView view, ShortcutInfo shortcutInfo) {
        mLauncher = (Launcher) context;
        mDrag = dragLayer;
        mSelectedView = view;
        mSelectedShortcutInfo = shortcutInfo;
        mLGThemeChange = LGThemeChange.getInstance(context);
        mLGIconBadgeManager = LGIconBadgeManager.getInstance(context);

        initIconView();
    }

    /**
     * Registers the back callback, inflates the overlay, wires listeners according to the feature
     * flags, fills the theme menu and attaches the overlay. The list stays empty until updateView
     * gives it an adapter.
     */
    public void initIconView() {
        mLauncher.addBackPressedCB(this);

        LayoutInflater inflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLGIconAllResource = (LinearLayout) inflater.inflate(R.layout.lg_icon_all_resource, null, false);
        mLGIconAllResource.setVisibility(View.VISIBLE);
        // Consume touches so they don't reach the views underneath.
        mLGIconAllResource.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTitle_layout = (LinearLayout) mLGIconAllResource.findViewById(R.id.title_layout);
        // With theme selection off, the title gets an empty click listener. This makes it
        // clickable, so taps on it are swallowed without doing anything.
        if (!LGFeatureConfig.isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE()) {
            mTitle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        mLGIconView = (LGIconView) mLGIconAllResource.findViewById(R.id.IconView);
        mLGIconView.setTextFilterEnabled(false);
        // The list position goes straight to goBack, which reads the same position from
        // mSelectedThemeInfo's icon list. This only lines up because updateView builds the adapter
        // from that same list.
        mLGIconView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goBack(position);
            }
        });

        mCreatePhotoIconButtonBG = (LinearLayout) mLGIconAllResource.findViewById(R.id.create_photo_icon_button_layout);
        mCreatePhotoIconButton = (Button) mLGIconAllResource.findViewById(R.id.create_photo_icon_button);
        // When the gallery feature is off, both the button and its background are hidden. The
        // click listener below is still attached but cannot be reached.
        if (!LGFeatureConfig.isFEATURE_USE_ICON_CHANGE_WITH_GALLERY()) {
            mCreatePhotoIconButton.setVisibility(View.GONE);
            mCreatePhotoIconButtonBG.setVisibility(View.GONE);
        }

        mCreatePhotoIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
            }
        });

        mThemeSelectionCustomMenu = new LGIconViewCustomMenu(mLauncher);
        mThemeSelectionButton = (Button) mLGIconAllResource.findViewById(R.id.theme_selection_button);

        if (LGFeatureConfig.isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE()) {
            mThemeSelectionMenu = mThemeSelectionCustomMenu.addDropDownMenu(mThemeSelectionButton);
            // The previous theme's icon cache and drawables are unloaded before switching, and
            // updateView loads the new ones, so only the theme being viewed keeps its resources
            // loaded.
            mThemeSelectionCustomMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean ret = false;

                    // The condensed title holds the theme package name.
                    if (mLGThemeChange != null && item.getTitleCondensed() != null) {
                        String selectedThemePackageName = item.getTitleCondensed().toString();
                        if (selectedThemePackageName != null) {
                            if (mSelectedThemeInfo != null) {
                                mSelectedThemeInfo.unLoadIconCache();
                                mSelectedThemeInfo.unLoadResourceDrawable();
                            }
                            mSelectedThemeInfo = mLGThemeChange.getThemeInfo(selectedThemePackageName);

                            updateView(mSelectedThemeInfo);
                            ret = true;
                        }
                    }
                    return ret;
                }
            });
        }

        // The button only acts as a spinner when both theme features are on. changeThemeView gives
        // it a themed background under the same condition.
        if (!(LGFeatureConfig.isFEATURE_USE_THEME() && LGFeatureConfig.isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE())) {
            mThemeSelectionButton.setClickable(false);
            mThemeSelectionButton.setBackgroundDrawable(null);
        }

        // mThemeSelectionMenu exists only when theme selection is on, so addItems is guarded by
        // the same flag that created it.
        mInstalledThemeList = mLGThemeChange.getInstalledThemeInfoList();
        if (LGFeatureConfig.isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE()) {
            mThemeSelectionMenu.addItems(mInstalledThemeList);
        }
        // The overlay is attached last, after every listener is in place.
        mDrag.addView(mLGIconAllResource);
    }

    /**
     * Offers two choices: item 0 starts the camera and any other item starts the gallery. The
     * dialog is kept in a field so closeDialog can dismiss it when goBack runs.
     */
    public void createDialog() {
        if (mLauncher != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher);
            builder.setTitle(R.string.sp_create_photo_icon_NORMAL);

            String[] items = new String[] {
                    mLauncher.getString(R.string.sp_take_photo_NORMAL),
                    mLauncher.getString(R.string.sp_shortcut_apps_button_NORMAL)
            };

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startCameraApp();
                    } else {
                        startGalleryApp();
                    }
                }
            });

            mPhotoSelectionDialog = builder.create();
            mPhotoSelectionDialog.show();
        }
    }

    public void closeDialog() {
        if (mPhotoSelectionDialog != null) {
            mPhotoSelectionDialog.dismiss();
            mPhotoSelectionDialog = null;
        }
    }

    /**
     * Does nothing unless every guard holds, including a current theme. The highlight comes from
     * the index the shortcut stored under the current theme's package, not the viewed one.
     * Example: with stored index 3 under the current theme, viewing that same theme highlights 3;
     * if the shortcut's icon was taken from another package, or is a gallery icon, the highlight
     * becomes -1. Each call builds a new adapter in place of the old one.
     */
    public void updateView(LGThemeInfo themeInfo) {
        if (themeInfo != null && mInstalledThemeList != null && mThemeSelectionCustomMenu != null
                && mSelectedShortcutInfo != null && mLGThemeChange != null
                && mLGThemeChange.getCurrentThemeInfo() != null) {

            themeInfo.loadIconCache();
            themeInfo.loadResourceDrawable();
            String currentThemePackageName = mLGThemeChange.getCurrentThemeInfo().mPackageName;
            mThemeSelectionCustomMenu.setLGThemeInfo(themeInfo);
            mSelectedThemeInfo = themeInfo;
            mSelecedIndex = mSelectedShortcutInfo.getLGIconIndex(currentThemePackageName);
            ArrayList<LGIconResource> iconArray = themeInfo.getIconResourceList();
            if (iconArray != null) {
                // The label set here is overwritten by changeThemeView when theme selection is
                // off.
                mThemeSelectionButton.setText(themeInfo.mLabel);
                changeThemeView(mSelectedThemeInfo);
                // addIcons changes iconArray in place before the adapter is built, so slots 0 and
                // 1 show icons made for this shortcut.
                addIcons(iconArray, themeInfo);
                String iconThemePackageName = mSelectedShortcutInfo.getLGIconSelectedPackage(currentThemePackageName);
                if (iconThemePackageName != null && !iconThemePackageName.equals(themeInfo.mPackageName)) {
                    mSelecedIndex = -1;
                }
                if (mSelectedShortcutInfo.getGalleryIconStatus()) {
                    mSelecedIndex = -1;
                }
                mLGIconViewAdapter = null;
                mLGIconViewAdapter = new LGIconViewAdapter(mLauncher, iconArray, mLGIconView, mSelecedIndex);
                mLGIconView.setAdapter(mLGIconViewAdapter);
                mLGIconView.setVisibility(View.VISIBLE);
                mLGIconView.invalidateViews();
                mLGIconAllResource.setVisibility(View.VISIBLE);
                mLGIconAllResource.invalidate();
            }
        }
    }

    /**
     * Slot 0 holds this shortcut's icon scaled to app_icon_size square. For the package
     * "com.lge.launcher2" this is its original drawable. For other themes it is the themed icon,
     * or the original when the theme has none, and slot 1 gets the theme's shortcut background.
     * The list must already hold at least one entry (two for other themes), or get throws
     * IndexOutOfBoundsException.
     */
    public void addIcons(ArrayList<LGIconResource> array, LGThemeInfo themeInfo) {
        if (array != null && themeInfo != null) {
            String selectedThemeName = themeInfo.mPackageName;
            if (selectedThemeName != null && mSelectedShortcutInfo != null) {
                float size = mLauncher.getResources().getDimension(R.dimen.app_icon_size);
                if (selectedThemeName.equals("com.lge.launcher2")) {

                    Drawable drawable = mSelectedView.getIconBadgeView().getOriginalDrawable();

                    LGIconResource iconRes0 = new LGIconResource();
                    Drawable scaleDrawable = themeInfo.scaleDrawable(drawable, size, size);
                    iconRes0.setIndex(0);
                    iconRes0.setImage(scaleDrawable);
                    // A null slot is filled by inserting, which shifts later entries up by one. A
                    // non-null slot is replaced.
                    if (array.get(0) == null) {
                        array.add(0, iconRes0);
                    } else {
                        array.set(0, iconRes0);
                    }
                } else {
                    LGTextView textView = mSelectedShortcutInfo.getLGTextView();
                    if (textView != null) {
                        LGIconBadgeView iconBadgeView = textView.getIconBadgeView();
                        if (iconBadgeView != null) {

                            Intent intent = mSelectedShortcutInfo.getIntent();
                            if (intent != null && intent.getComponent() != null) {

                                Drawable original = iconBadgeView.getOriginalDrawable();
                                // This temporary bitmap of the original icon is only the input for
                                // the theme lookups. It is recycled once slots 0 and 1 are built.
                                Bitmap tempBitmap = themeInfo.changeDrawableToBitmap(original);
                                Drawable iconDrawable = themeInfo.getThemeIcon(intent.getComponent().flattenToString(),
                                        tempBitmap, false);
                                Drawable bgDrawable = themeInfo.getShortcutIconBG(intent.getComponent()
                                        .flattenToString(), tempBitmap, false, false);

                                if (iconDrawable == null) {
                                    LGIconResource iconRes0 = new LGIconResource();
                                    Drawable scaleDrawable = themeInfo.scaleDrawable(original, size, size);
                                    iconRes0.setIndex(0);
                                    iconRes0.setImage(scaleDrawable);
                                    if (array.get(0) == null) {
                                        array.add(0, iconRes0);
                                    } else {
                                        array.set(0, iconRes0);
                                    }
                                } else {
                                    LGIconResource iconRes0 = new LGIconResource();
                                    Drawable scaleDrawable = themeInfo.scaleDrawable(iconDrawable, size, size);
                                    iconRes0.setIndex(0);
                                    iconRes0.setImage(scaleDrawable);
                                    if (array.get(0) == null) {
                                        array.add(0, iconRes0);
                                    } else {
                                        array.set(0, iconRes0);
                                    }
                                }
                                // Slot 1 is written whether or not the theme supplied an icon, so
                                // themed lists always offer the background as the second choice.
                                LGIconResource iconRes1 = new LGIconResource();
                                Drawable scaleDrawable = themeInfo.scaleDrawable(bgDrawable, size, size);
                                iconRes1.setIndex(1);
                                iconRes1.setImage(scaleDrawable);
                                if (array.get(1) == null) {
                                    array.add(1, iconRes1);
                                } else {
                                    array.set(1, iconRes1);
                                }
                                tempBitmap.recycle();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each themed drawable is applied only when the theme provides that key. A missing key keeps
     * the view's current background. The drawables are stored in fields for recycleDrawable.
     */
    public void changeThemeView(LGThemeInfo themeInfo) {
        if (themeInfo != null && mLGThemeChange != null) {

            if (mLGIconAllResource != null) {
                mListBGDrawable = themeInfo.getDrawable("IconChangeListBG");
                if (mListBGDrawable != null) {
                    mLGIconAllResource.setBackgroundDrawable(mListBGDrawable);
                }
            }

            if (mTitle_layout != null) {
                mTitleBGDrawable = themeInfo.getDrawable("IconChangeTitleBG");
                if (mTitleBGDrawable != null) {
                    mTitle_layout.setBackgroundDrawable(mTitleBGDrawable);
                }
            }

            if (mThemeSelectionButton != null) {
                if (LGFeatureConfig.isFEATURE_USE_THEME()
                        && LGFeatureConfig.isFEATURE_USE_THEME_SELECTION_ON_ICONBADGE()) {
                    mSpinnerBGDrawable = themeInfo.getDrawable("IconChangeSpinnerBG");
                    if (mSpinnerBGDrawable != null) {
                        mThemeSelectionButton.setBackgroundDrawable(mSpinnerBGDrawable);
                    }
                } else {
                    // Without theme selection, the button becomes a fixed "select icon" caption
                    // instead of a theme label.
                    mThemeSelectionButton.setText(R.string.sp_select_icon_NORMAL);
                }

                // Copies the current margins and sets the right margin to 10 pixels. Because the
                // value is assigned, not added, repeated calls do not grow it.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(mThemeSelectionButton.getLayoutParams());
                lp.rightMargin = 10;
                mThemeSelectionButton.setLayoutParams(new LinearLayout.LayoutParams(lp));
            }

            if (mCreatePhotoIconButton != null) {
                mPhotoButtonDrawable = themeInfo.getDrawable("IconChangeListPhotoButton");
                if (mPhotoButtonDrawable != null) {
                    mCreatePhotoIconButton.setBackgroundDrawable(mPhotoButtonDrawable);
                }
            }

            if (mCreatePhotoIconButtonBG != null) {
                mPhotoButtonBGDrawable = themeInfo.getDrawable("IconChangeListPhotoButtonBG");
                if (mPhotoButtonBGDrawable != null) {
                    mCreatePhotoIconButtonBG.setBackgroundDrawable(mPhotoButtonBGDrawable);
                }
            }
        }
    }

    /**
     * Detaches each stored drawable's callback so none keeps a reference to a view. Each field is
     * cleared afterwards.
     */
    public void recycleDrawable() {
        if (mLGIconAllResource != null) {
            Drawable ListBG = mLGIconAllResource.getBackground();
            ListBG.setCallback(null);
            mLGIconAllResource.setBackgroundDrawable(null);
        }

        if (mListBGDrawable != null) {
            mListBGDrawable.setCallback(null);
            mListBGDrawable = null;
        }

        if (mTitleBGDrawable != null) {
            mTitleBGDrawable.setCallback(null);
            mTitleBGDrawable = null;
        }

        if (mSpinnerBGDrawable != null) {
            mSpinnerBGDrawable.setCallback(null);
            mSpinnerBGDrawable = null;
        }

        if (mPhotoButtonDrawable != null) {
            mPhotoButtonDrawable.setCallback(null);
            mPhotoButtonDrawable = null;
        }

        if (mPhotoButtonBGDrawable != null) {
            mPhotoButtonBGDrawable.setCallback(null);
            mPhotoButtonBGDrawable = null;
        }
    }

    public LGIconView getIconView() {
        return mLGIconView;
    }

    /**
     * Detaches the overlay and unregisters the back callback. After this, mLGIconAllResource is
     * null, so the null-guarded work in recycleDrawable skips the root view.
     */
    public void removeView() {
        mDrag.removeView(mLGIconAllResource);
        mLGIconAllResource.setVisibility(View.GONE);

        mLGIconViewAdapter = null;
        mLGIconAllResource = null;
        mLauncher.removeBackPressedCB(this);

    }

    /**
     * Back is treated as "no choice": goBack(-1) reports a cancel, and returning true marks the
     * press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        goBack(-1);
        return true;
    }

    /**
     * The dialog and overlay are always removed first, whatever is reported after. A negative
     * index reports the viewed theme's package (or null) with no drawable. Otherwise the drawable
     * at that position is sent, and nothing is reported if the entry or its image is null.
     * Example: tapping position 0 while viewing a non-default theme sends the shortcut's themed
     * icon that addIcons placed there.
     */
    public void goBack(int index) {
        closeDialog();
        removeView();

        // A negative index means nothing was picked.
        if (index < 0) {
            if (mSelectedThemeInfo == null) {
                mLGIconBadgeManager.onResult(null, index, null);
            } else {
                mLGIconBadgeManager.onResult(mSelectedThemeInfo.mPackageName, index, null);
            }
        } else {
            if (mLGIconBadgeManager != null && mSelectedThemeInfo != null) {
                ArrayList<LGIconResource> iconResourceList = mSelectedThemeInfo.getIconResourceList();
                if (iconResourceList != null) {
                    LGIconResource res = iconResourceList.get(index);
                    if (res != null) {
                        Drawable icon = res.getImage();
                        if (icon != null) {
                            mLGIconBadgeManager.onResult(mSelectedThemeInfo.mPackageName, index, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a photo icon together with the shortcut's flattened component name. The failure
     * paths in onActivityResult call this with null, null, which still closes the picker and
     * reports it when the shortcut has a component.
     */
    public void goBack(Bitmap bitmap, String filePath) {
        closeDialog();
        removeView();

        if (mLGIconBadgeManager != null && mSelectedShortcutInfo != null) {

            Intent intent = mSelectedShortcutInfo.getIntent();
            if (intent != null && intent.getComponent() != null && intent.getComponent().flattenToString() != null) {
                mLGIconBadgeManager.onResult(bitmap, filePath, intent.getComponent().flattenToString());
            }
        }
    }

    /**
     * makeImageFile must succeed first so mFile points into an existing folder. The gallery is
     * asked to crop to a 1:1, 192 by 192 PNG written into mFile. It is started by explicit class
     * name; if the activity is missing, the exception is printed and mGalleryStarted stays false.
     */
    public void startGalleryApp() {
        if (mLauncher != null && mLGThemeChange != null) {

            try {
                if (makeImageFile()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, (Uri) null);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 192);
                    intent.putExtra("outputY", 192);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
                    intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
                    mLauncher.startActivityForResult(intent, 11); // 11 is the request
                                                                  // code for the gallery pick.
                    mGalleryStarted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startCameraApp() {
        if (mLauncher != null) {
            try {
                // Unlike the gallery path, no output file is passed to the camera. The photo comes
                // back as a URI, or as a small bitmap only, and is cropped into mFile under request
                // code 13.
                if (makeImageFile()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, (Uri) null);
                    mLauncher.startActivityForResult(intent, 12); // 12 is the request
                                                                  // code for camera action.
                    mGalleryStarted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the path <external storage>/LGHome/<current theme>/Icon_<elapsedRealtime>.png. For
     * example, theme "t" at 123456 ms since boot gives .../LGHome/t/Icon_123456.png. It returns
     * true only when the parent folder exists or was created. The file itself is written later by
     * the crop activity or by the camera branch.
     */
    public boolean makeImageFile() {
        boolean ret = false;
        if (mLGThemeChange != null) {
            long SystemTime = SystemClock.elapsedRealtime();
            String currentTheme = mLGThemeChange.getCurrentTheme();

            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFilePath += "/" + "LGHome" + "/" + currentTheme + "/Icon_" + SystemTime + ".png";
            mFile = new File(mFilePath);
            if (mFile.getParentFile() != null) {
                ret = mFile.getParentFile().exists() || mFile.getParentFile().mkdirs();
            }
        }
        return ret;
    }

    /**
     * Uses the same crop settings as the gallery request, reading from photoUri and writing to the
     * current mFile. makeImageFile must have run first.
     */
    public Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 192);
        intent.putExtra("outputY", 192);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        return intent;
    }

    /**
     * The launcher passed in replaces mLauncher before any use. Requests 11 and 13 read the
     * cropped PNG from mFile and report it. Request 12 sends the photo on to be cropped under 13.
     * A cancelled or empty result for any code reports nothing and leaves the picker open.
     */
    public void onActivityResult(final Launcher launcher, int requestCode, int resultCode, Intent intent) {
        mLauncher = launcher;

        if (requestCode == 11) { // result of the gallery pick and crop.
            mGalleryStarted = false;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bitmap bitmap = null;
                try {
                    if (mFile == null) {
                        // With no target file, this returns without reporting and without removing
                        // the overlay.
                        return;
                    }
                    bitmap = MediaStore.Images.Media.getBitmap(mLauncher.getContentResolver(), Uri.fromFile(mFile));

                    if (bitmap != null) {
                        goBack(bitmap, mFilePath);
                        // The bitmap is recycled as soon as goBack returns, so onResult has to
                        // finish with it, or copy it, before returning.
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    // A failed read is reported as a result without a bitmap, which closes the list.
                    if (bitmap == null) {
                        goBack(null, null);
                    }
                }
            }
        } else if (requestCode == 12) {
            // The captured photo is sent on to be cropped.
            mGalleryStarted = false;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri photoUri = intent.getData();
                try {
                    // Without a URI the camera's small "data" bitmap is written to mFile and
                    // cropped from there.
                    if (photoUri == null) {
                        FileOutputStream out = new FileOutputStream(mFile);
                        ((Bitmap) intent.getParcelableExtra("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        photoUri = Uri.fromFile(mFile);
                    }
                    // Asks the media scanner to index the photo. The one-element MIME array holds
                    // null, which lets the scanner infer the type from the file.
                    MediaScannerConnection.scanFile(mLauncher, new String[] {
                        photoUri.toString()
                    }, new String[1], null);
                    Intent intentResult = getCropImageIntent(photoUri);
                    mLauncher.startActivityForResult(intentResult, 13);
                    mGalleryStarted = true;
                } catch (Exception e) {
                    // Any failure here clears the flag and leaves the picker open with nothing
                    // reported.
                    mGalleryStarted = false;
                }
            }
        } else if (requestCode == 13) {
            mGalleryStarted = false;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bitmap bitmap = null;
                try {
                    if (mFile == null) {
                        return;
                    }
                    bitmap = MediaStore.Images.Media.getBitmap(mLauncher.getContentResolver(), Uri.fromFile(mFile));

                    if (bitmap != null) {
                        goBack(bitmap, mFilePath);
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    if (bitmap == null) {
                        goBack(null, null);
                    }
                }
            }

        }
    }

    /**
     * Releases the themed drawables, then drops every reference this object holds. Methods that
     * check their fields for null then do nothing.
     */
    public void onDestroy() {
        recycleDrawable();
        mLGIconAllResource = null;
        mLGIconViewAdapter = null;
        mLGIconView = null;
        mLauncher = null;
        mDrag = null;
        mLGThemeChange = null;
        mLGIconBadgeManager = null;
        mInstalledThemeList = null;
        mTitle_layout = null;
        mThemeSelectionButton = null;
        mThemeSelectionMenu = null;
        mThemeSelectionCustomMenu = null;
        mPhotoSelectionDialog = null;
        mCreatePhotoIconButton = null;
        mCreatePhotoIconButtonBG = null;
        mFilePath = null;
        mFile = null;
        mSelectedView = null;
        mSelectedShortcutInfo = null;
        mSelectedThemeInfo = null;
    }
}
