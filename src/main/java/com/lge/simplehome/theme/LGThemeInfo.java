/*
 * Loads one theme package's home-screen settings and turns them into drawables, colours and a
 * wallpaper. The constructor resolves the package's Resources. readThemeXML then walks its
 * theme_resources XML once and fills the string, colour and list fields, and the other methods
 * look those names up as drawables in the same package. Apps with a themed icon get it from a
 * lazily built cache keyed by component name. Apps without one get a composite of their own icon
 * and a background or foreground frame image, whose slot is assigned in rotation and remembered
 * per component. The calendar entry is replaced by a freshly made calendar icon whenever the
 * launcher can provide one, and onDestroy should come last because it nulls the lists the other
 * methods read.
 */
package com.lge.simplehome.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.lge.simplehome.FastBitmapDrawable;
import com.lge.simplehome.R;
import com.lge.simplehome.iconbadge.LGIconBadgeView;
import com.lge.simplehome.iconbadge.LGIconResource;
import com.lge.simplehome.textview.LGTextView;
import com.lge.simplehome.util.LGCalendarIcon;
import com.lge.simplehome.util.LGLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one theme package; until readThemeXML has run, the lookup methods can only
 * return their defaults (null names, -1 colours, empty lists).
 */
public class LGThemeInfo {
    public String mPackageName;
    public String mLabel;

    /* Lists read from the theme XML */
    public ArrayList<ShortcutIconInfo> mShortcutIconImageList;
    /**
     * Frame image names from AppIconBG and AppIconFG tags in XML order; the slot numbers stored in
     * the changed lists below index into these two lists.
     */
    public ArrayList<String> mShortcutIconBGImageList;
    public ArrayList<String> mShortcutIconFGImageList;
    /**
     * Slots already handed out, one entry per framed component; getShortcutBGIndex scans these so
     * a component gets the same frame on every later request.
     */
    public ArrayList<ChangedShortcutInfo> mChangedShortcutIconBGList;
    public ArrayList<ChangedShortcutInfo> mChangedShortcutIconFGList;

    public String mThemePreviewImage;
    public String mThemePreviewWorkImage;
    public String mThemePreviewMenuImage;
    public String mWallpaperImage;
    /**
     * -1 is both the default and the int value of opaque white (0xFFFFFFFF), so getColor cannot
     * tell an absent colour from a white one.
     */
    public int mWorkspaceAppColor = -1;
    public int mHotseatColor = -1;
    public int mTabNormalColor = -1;
    public int mTabSelectedColor = -1;
    public int mEditTabUnselectColor = -1;
    public int mWidgetSizeColor = -1;
    /**
     * Holds the MenuNoDownloadTextColor tag's colour, while the next field holds the
     * MenuTitleColor tag's.
     */
    public int mTopMenuTitleColor = -1;
    public int mTopMenuTopTitleColor = -1;
    public int mWidgetContentsColor = -1;
    public int mWidgetContentsSizeColor = -1;
    public int mIconChangeTitleColor = -1;
    /* context */
    private Context mContext = null;
    private PackageManager mPm = null;
    private ArrayList<LGIconResource> mIconResourceList;
    /**
     * Set once loadResourceDrawable has scaled every icon-resource drawable;
     * unLoadResourceDrawable clears it so the next load scales them again.
     */
    public boolean mIconResourceLoaded = false;
    /**
     * Guards loadIconCache so the theme's AppIcon drawables are resolved once; a cache that loaded
     * but stayed empty is not rebuilt until unLoadIconCache.
     */
    public boolean mShortcutIconCacheLoaded = false;
    /**
     * Component name to themed icon, filled by loadIconCache from mShortcutIconImageList; the map
     * stores the same ShortcutIconInfo objects as that list, so a change to an entry's mIcon shows
     * through both.
     */
    private HashMap<String, ShortcutIconInfo> mShortcutIconCache = new HashMap<String, ShortcutIconInfo>();
    /**
     * Composite frame icons keyed by component name, written by getShortcutIconBG and
     * changeShortcutIconBG when isCache is set (and, in getShortcutIconBG, only when isGallery is
     * not).
     */
    private HashMap<String, ShortcutIconInfo> mShortcutIconBGCache = new HashMap<String, ShortcutIconInfo>();
    /**
     * Count of frame slots handed out so far; taken modulo the list size it picks the next slot,
     * so with three BG images new components get slots 0, 1, 2, 0, 1 and so on.
     */
    public int mBGImageCount = 0;
    public int mFGImageCount = 0;
    public ApplicationInfo mAppInfo;
    /**
     * The theme package's own Resources; null when the package couldn't be resolved, in which case
     * the methods that check it return early.
     */
    public Resources mResources;

    /* Launcher's own resources */
    public Resources mLaucnherResources;

    public String mMenuBG;
    public String mDockMenuBGNormal;
    public String mDockMenuAppIcon;
    public String mEditModeTabBG;
    public String mEditModeTab;
    public String mEditModeWidgetsLine;
    public String mEditModeWallpapersLine;
    public String mEditModeDownloadEmpty;
    public String mWorkspaceShade;
    public String mPageMenuTabUnselectedHolo;
    public String mPageMenuDoneSelector;
    public String mPageMenuEditSelector;
    public String mPageMenuWidgetsLine;
    public String mPageMenuTabWidgetIndicator;
    public String mPageMenuSelectBar;
    public String mPageMenuSelectBarFlicking;
    public String mPageMenuDownloadEmpty;
    public String mPageMenuIndicatorBG;
    public String mIconChangeTitleBG;
    public String mIconChangeSpinnerBG;
    public String mIconChangeListBG;
    public String mIconChangeListPhotoButtonBG;
    public String mIconChangeListPhotoButton;
    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so each
     * lookup result is compared against this value.
     */
    final int INVALID_RESOURCE_ID = 0;
    public Drawable mCalendarIcon = null;
    /**
     * Position in mIconResourceList taken from the calendar IconResource's XML index, or -1 when
     * the theme has none; makeCalendarIcon writes the live calendar drawable into that position.
     */
    public int mCalendarIndex = -1;

    /* Background/foreground image index assigned to a component */
    class ChangedShortcutInfo {
        String mComponentName;
        /**
         * Slot number into mShortcutIconBGImageList or mShortcutIconFGImageList, depending on
         * which changed list holds this entry.
         */
        int mIndex;

        public ChangedShortcutInfo(String ComponentName, int index) {
            mComponentName = ComponentName;
            mIndex = index;
        }
    }

    /**
     * A themed icon entry: the component it applies to, the drawable name from the XML (null for
     * composed frame icons), and the resolved drawable once loaded.
     */
    class ShortcutIconInfo {
        String mShortcutName; // ComponentName
        String mShortcutImage;
        Drawable mIcon;

        public ShortcutIconInfo(String shortcutName, String shortcutImage) {
            mShortcutName = shortcutName;
            mShortcutImage = shortcutImage;
        }
    }

    /**
     * @param context
     * @param packageName theme package
     */
    public LGThemeInfo(Context context, String packageName) {
        // The context must be non-null, since it is dereferenced for the PackageManager before any
        // check.
        mContext = context;
        mPackageName = packageName;

        mShortcutIconImageList = new ArrayList<ShortcutIconInfo>();
        mShortcutIconBGImageList = new ArrayList<String>();
        mShortcutIconFGImageList = new ArrayList<String>();
        mChangedShortcutIconBGList = new ArrayList<ChangedShortcutInfo>();
        mChangedShortcutIconFGList = new ArrayList<ChangedShortcutInfo>();
        mIconResourceList = new ArrayList<LGIconResource>();
        mPm = mContext.getPackageManager();

        try {
            if (mPm != null) {
                // GET_UNINSTALLED_PACKAGES also finds a package uninstalled with its data kept; a
                // package that can't be found throws NameNotFoundException, caught below, leaving
                // mAppInfo, mResources and mLaucnherResources null.
                mAppInfo = mPm.getApplicationInfo(mPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                mResources = mPm.getResourcesForApplication(mAppInfo);

                mLaucnherResources = mContext.getResources();
            }
        } catch (Exception e) {
            // Failure is only logged, so callers learn of it through the null resource fields
            // rather than an exception.
            e.printStackTrace();
        }
    }

    /*
     * Theme Xml Parsing
     */
    public void readThemeXML() {
        // The early return also skips the label fallback and the calendar step at the end of the
        // method.
        if (mResources == null || mPackageName == null) {
            return;
        }
        int eventType = 0;
        String sTag = null;
        XmlResourceParser xmlParser = null;
        try {
            // The theme must ship res/xml/theme_resources.xml; without it nothing is parsed and
            // the method returns before the label fallback.
            int resource = mResources.getIdentifier("theme_resources", "xml", mPackageName );
            if( resource == INVALID_RESOURCE_ID ){
                return;
            }
            xmlParser = mResources.getXml(resource);
            if( xmlParser == null ){
                return;
            }
            eventType = xmlParser.getEventType();

            // Reserve the leading slots of the icon resource list
            LGIconResource ownIconSlot = new LGIconResource();
            // These empty entries occupy the leading positions before any IconResource is
            // inserted, so XML indices are counted with them in place.
            mIconResourceList.add(ownIconSlot);

            // The hard-coded package compared here gets one placeholder, any other package gets
            // two.
            if (mPackageName != null && !mPackageName.equals("com.lge.launcher2")) {
                LGIconResource framedIconSlot = new LGIconResource();
                mIconResourceList.add(framedIconSlot);
            }

            // Only START_TAG events are acted on; text, end tags and unrecognised tags fall
            // through to next(). Attributes are read by position, not by name, so each tag's value
            // must be its first attribute.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    sTag = xmlParser.getName();

                    if (sTag.equals("IconResource")) {
                        LGIconResource iconResource = new LGIconResource();
                        // Attribute 0 is the decimal slot index and attribute 1 the drawable name;
                        // a non-numeric index throws NumberFormatException, which ends parsing in
                        // the catch below with whatever was read so far kept.
                        int index = Integer.parseInt(xmlParser.getAttributeValue(0), 10);
                        iconResource.setIndex(index);
                        iconResource.setResourceName(xmlParser.getAttributeValue(1));
                        // add(index, …) inserts and shifts later entries rather than replacing:
                        // with two placeholders an index of 2 appends, while an index past the
                        // current size throws IndexOutOfBoundsException and stops parsing.
                        mIconResourceList.add(index, iconResource);
                        // The slot whose drawable name is the calendar icon is remembered so
                        // makeCalendarIcon can replace its image later.
                        if (xmlParser.getAttributeValue(1).equals("lg_launcher_ic_calendar")) {
                            mCalendarIndex = index;
                        }

                    } else if (sTag.equals("Label")) {
                        mLabel = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("ThemePreview")) {
                        mThemePreviewImage = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("ThemePreviewWork")) {
                        mThemePreviewWorkImage = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("ThemePreviewMenu")) {
                        mThemePreviewMenuImage = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("Wallpaper")) {
                        mWallpaperImage = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("WorkspaceAppColor")) {
                        // Colours are six hex digits with no prefix; toRGB describes what happens
                        // with other input.
                        mWorkspaceAppColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("HotseatColor")) {
                        mHotseatColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("TabSelectedColor")) {
                        mTabNormalColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("EditAppColor")) {
                        mTabSelectedColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("EditTabUnselectColor")) {
                        mEditTabUnselectColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("WidgetSizeColor")) {
                        mWidgetSizeColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("MenuNoDownloadTextColor")) {
                        mTopMenuTitleColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("MenuTitleColor")) {
                        mTopMenuTopTitleColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("WidgetContentsColor")) {
                        mWidgetContentsColor = toRGB(xmlParser.getAttributeValue(0));

                    } else if (sTag.equals("WidgetContentsSizeColor")) {
                        mWidgetContentsSizeColor = toRGB(xmlParser.getAttributeValue(0));

                    /*
                     * Menu BG
                     */
                    } else if (sTag.equals("MenuBG")) {
                        mMenuBG = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("DockMenuBGNormal")) {
                        mDockMenuBGNormal = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("DockMenuAppIcon")) {
                        mDockMenuAppIcon = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("EditModeTabBG")) {
                        mEditModeTabBG = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("EditModeTab")) {
                        mEditModeTab = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("EditModeWidgetsLine")) {
                        mEditModeWidgetsLine = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("EditModeWallpapersLine")) {
                        mEditModeWallpapersLine = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("EditModeDownloadEmpty")) {
                        mEditModeDownloadEmpty = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("WorkspaceShade")) {
                        mWorkspaceShade = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuTabUnselectedHolo")) {
                        mPageMenuTabUnselectedHolo = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuDoneSelector")) {
                        mPageMenuDoneSelector = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuEditSelector")) {
                        mPageMenuEditSelector = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuWidgetsLine")) {
                        mPageMenuWidgetsLine = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuTabWidgetIndicator")) {
                        mPageMenuTabWidgetIndicator = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuSelectBar")) {
                        mPageMenuSelectBar = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuSelectBarFlicking")) {
                        mPageMenuSelectBarFlicking = xmlParser.getAttributeValue(0);

                    } else if (sTag.equals("PageMenuDownloadEmpty")) {
                        mPageMenuDownloadEmpty = xmlParser.getAttributeValue(0);

                    /*
                     * Component name and its icon image
                     */
                    } else if (sTag.equals("AppIcon")) {
                        // Maps a component name (attribute 0) to a drawable name (attribute 1);
                        // the drawable itself is only resolved later, in loadIconCache.
                        ShortcutIconInfo shortcutInfo = new ShortcutIconInfo(xmlParser.getAttributeValue(0),
                                xmlParser.getAttributeValue(1));
                        mShortcutIconImageList.add(shortcutInfo);

                    } else if (sTag.equals("AppIconBG")) {
                        // Kept in XML order because recorded slot numbers index into these lists.
                        mShortcutIconBGImageList.add(xmlParser.getAttributeValue(0));
                    } else if (sTag.equals("AppIconFG")) {
                        mShortcutIconFGImageList.add(xmlParser.getAttributeValue(0));
                    } else if (sTag.equals("IconChangeTitleBG")) {
                        mIconChangeTitleBG = xmlParser.getAttributeValue(0);
                    } else if (sTag.equals("IconChangeSpinnerBG")) {
                        mIconChangeSpinnerBG = xmlParser.getAttributeValue(0);
                    } else if (sTag.equals("IconChangeListBG")) {
                        mIconChangeListBG = xmlParser.getAttributeValue(0);
                    } else if (sTag.equals("IconChangeListPhotoButtonBG")) {
                        mIconChangeListPhotoButtonBG = xmlParser.getAttributeValue(0);
                    } else if (sTag.equals("IconChangeListPhotoButton")) {
                        mIconChangeListPhotoButton = xmlParser.getAttributeValue(0);
                    } else if (sTag.equals("IconChangeTitleColor")) {
                        mIconChangeTitleColor = toRGB(xmlParser.getAttributeValue(0));
                    }
                }

                // Advancing to the next event is what moves the loop toward END_DOCUMENT.
                eventType = xmlParser.next();
            }

        } catch (Exception e) {
            // Any parse or lookup error stops the walk but keeps fields already set, and execution
            // continues to the label fallback and calendar step.
            LGLog.d("LGHome2","ReadXML exception = "+e.getMessage());
            e.printStackTrace();
        } finally {
            if (xmlParser != null) {
                // The parser is closed on every path out of the try, including an exception
                // part-way through.
                xmlParser.close();
            }
        }
        // A theme without a Label tag still gets a name: the hard-coded package uses a launcher
        // string, any other package the capitalised last segment of its name, so a.b.ocean becomes
        // Ocean.
        if (mPackageName != null && mLabel == null) {
            if (mPackageName.equals("com.lge.launcher2")) {
                mLabel = mContext.getString(R.string.sp_optimus_theme_title_NORMAL);
            } else {
                mLabel = getAppNameFromPackageName(mPackageName);
            }
        }
        // Reached after the parse loop even when it threw, so a calendar slot found above gets its
        // live icon at once.
        makeCalendarIcon();
    }

    // Last package segment with its first letter in upper case
    public String getAppNameFromPackageName(String packageName) {
        String appName = null;

        if (packageName != null) {
            // With no dot at all, appName stays null and null is returned. For com.sample.forest,
            // last is the final dot, title is forest and the result is Forest.
            int last = packageName.lastIndexOf(".");

            if (last >= 0) {
                String title = packageName.substring(last + 1);
                String upperTitle = title.toUpperCase();
                int totalLength = title.length();
                // The first character comes from the upper-cased copy and the rest from the
                // original, so only the first letter changes case.
                appName = upperTitle.substring(0, 1) + title.substring(1, totalLength);
            }
        }
        return appName;
    }

    /*
     * get resource name
     */
    public String getResourceName(String componentName) {
        String resourceName = null;

        // Keys are the same tag names readThemeXML recognises, so a drawable name is fetched by
        // tag; an unknown key and a tag the theme omitted both give null.
        if (componentName != null) {
            if (componentName.equals("ThemePreview")) {
                resourceName = mThemePreviewImage;
            } else if (componentName.equals("ThemePreviewWork")) {
                resourceName = mThemePreviewWorkImage;
            } else if (componentName.equals("ThemePreviewMenu")) {
                resourceName = mThemePreviewMenuImage;
            } else if (componentName.equals("Wallpaper")) {
                resourceName = mWallpaperImage;
            } else if (componentName.equals("MenuBG")) {
                resourceName = mMenuBG;
            } else if (componentName.equals("DockMenuBGNormal")) {
                resourceName = mDockMenuBGNormal;
            } else if (componentName.equals("DockMenuAppIcon")) {
                resourceName = mDockMenuAppIcon;
            } else if (componentName.equals("EditModeTabBG")) {
                resourceName = mEditModeTabBG;
            } else if (componentName.equals("EditModeTab")) {
                resourceName = mEditModeTab;
            } else if (componentName.equals("EditModeWidgetsLine")) {
                resourceName = mEditModeWidgetsLine;
            } else if (componentName.equals("EditModeWallpapersLine")) {
                resourceName = mEditModeWallpapersLine;
            } else if (componentName.equals("EditModeDownloadEmpty")) {
                resourceName = mEditModeDownloadEmpty;
            } else if (componentName.equals("WorkspaceShade")) {
                resourceName = mWorkspaceShade;
            } else if (componentName.equals("PageMenuTabUnselectedHolo")) {
                resourceName = mPageMenuTabUnselectedHolo;
            } else if (componentName.equals("PageMenuDoneSelector")) {
                resourceName = mPageMenuDoneSelector;
            } else if (componentName.equals("PageMenuEditSelector")) {
                resourceName = mPageMenuEditSelector;
            } else if (componentName.equals("PageMenuWidgetsLine")) {
                resourceName = mPageMenuWidgetsLine;
            } else if (componentName.equals("PageMenuTabWidgetIndicator")) {
                resourceName = mPageMenuTabWidgetIndicator;
            } else if (componentName.equals("PageMenuSelectBar")) {
                resourceName = mPageMenuSelectBar;
            } else if (componentName.equals("PageMenuSelectBarFlicking")) {
                resourceName = mPageMenuSelectBarFlicking;
            } else if (componentName.equals("PageMenuDownloadEmpty")) {
                resourceName = mPageMenuDownloadEmpty;
            } else if (componentName.equals("IconChangeTitleBG")) {
                resourceName = mIconChangeTitleBG;
            } else if (componentName.equals("IconChangeSpinnerBG")) {
                resourceName = mIconChangeSpinnerBG;
            } else if (componentName.equals("IconChangeListBG")) {
                resourceName = mIconChangeListBG;
            } else if (componentName.equals("IconChangeListPhotoButtonBG")) {
                resourceName = mIconChangeListPhotoButtonBG;
            } else if (componentName.equals("IconChangeListPhotoButton")) {
                resourceName = mIconChangeListPhotoButton;
            }
        }
        return resourceName;
    }

    /**
     * Colour lookup by theme XML tag name; a null or unknown name returns -1, the same value an
     * unset colour field holds.
     */
    public int getColor(String ColorName) {
        int color = -1;

        if (ColorName != null) {
            if (ColorName.equals("WorkspaceAppColor")) {
                color = mWorkspaceAppColor;
            } else if (ColorName.equals("HotseatColor")) {
                color = mHotseatColor;
            } else if (ColorName.equals("TabSelectedColor")) {
                color = mTabSelectedColor;
            } else if (ColorName.equals("EditAppColor")) {
                color = mTabSelectedColor;
            } else if (ColorName.equals("EditTabUnselectColor")) {
                color = mEditTabUnselectColor;
            } else if (ColorName.equals("WidgetSizeColor")) {
                color = mWidgetSizeColor;
            } else if (ColorName.equals("MenuNoDownloadTextColor")) {
                color = mTopMenuTitleColor;
            } else if (ColorName.equals("MenuTitleColor")) {
                color = mTopMenuTopTitleColor;
            } else if (ColorName.equals("WidgetContentsColor")) {
                color = mWidgetContentsColor;
            } else if (ColorName.equals("WidgetContentsSizeColor")) {
                color = mWidgetContentsSizeColor;
            } else if (ColorName.equals("IconChangeTitleColor")) {
                color = mIconChangeTitleColor;
            }
        }
        return color;
    }

    public ColorStateList getColorStateList(String ColorName) {
        if (ColorName != null && mResources == null) {
            return null;
        } else {
        }

        return null;
    }

    /**
     * Parses an RRGGBB hex string into an opaque colour: for 3366CC the pairs 33, 66 and CC give
     * 51, 102 and 204. Any other length yields Color.WHITE; a null string throws
     * NullPointerException and non-hex digits throw NumberFormatException, both left to the
     * caller.
     */
    public int toRGB(String textColor) {
        int rgb = Color.WHITE;

        if (textColor.length() != 6) {
            rgb = Color.WHITE;
        } else {
            String strR = textColor.substring(0, 2);
            String strG = textColor.substring(2, 4);
            String strB = textColor.substring(4, 6);

            // hex pairs to decimal components
            int valueR = Integer.parseInt(strR, 16);
            int valueG = Integer.parseInt(strG, 16);
            int valueB = Integer.parseInt(strB, 16);
            rgb = Color.rgb(valueR, valueG, valueB);
        }
        return rgb;
    }

    /**
     * Draws the theme's Wallpaper drawable into a bitmap and installs it through WallpaperManager;
     * with no resources or no Wallpaper tag nothing changes.
     */
    public void changeWallPaper() {
        if (mResources == null || mWallpaperImage == null) {
            return;
        }

        Drawable background = null;
        Bitmap bitmap = null;

        try {
            int resId = mResources.getIdentifier(mWallpaperImage, "drawable" , mPackageName);
            if( resId != INVALID_RESOURCE_ID )
                background = mResources.getDrawable(resId);

            if (background != null) {
                // The bitmap takes the drawable's minimum size, which for drawables with an
                // intrinsic size is that size; a size of 0 makes createBitmap throw, which is
                // caught and leaves bitmap null.
                bitmap = Bitmap.createBitmap(background.getMinimumWidth(), background.getMinimumHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                background.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
                background.draw(canvas);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A separate try keeps drawing failures and wallpaper failures apart; when drawing
            // failed, bitmap is null and the current wallpaper is left alone.
            WallpaperManager wpm = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
            if (bitmap != null) {
                wpm.setBitmap(bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap of exactly width by height, fractions cut off by the int cast, with
     * filtering on; aspect ratio is not kept, so 100x50 scaled to 80x80 is stretched vertically.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null)
            return null;

        float scaleX = width / bitmap.getWidth();
        float scaleY = height / bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postScale(scaleX, scaleY);
        Bitmap bmResult = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);

        return bmResult;
    }

    /**
     * Draws the drawable at its minimum size into a bitmap, resamples that to width by height and
     * wraps it in a FastBitmapDrawable; as a side effect the source's bounds are set to its
     * minimum size.
     */
    public Drawable scaleDrawable(Drawable source, float width, float height) {
        if (source == null || mContext == null)
            return null;

        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(source.getMinimumWidth(), source.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
        source.draw(canvas);

        float scaleX = width / bitmap.getWidth();
        float scaleY = height / bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postScale(scaleX, scaleY);
        Bitmap bmResult = null;
        bmResult = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        if (bmResult != null) {
            return new FastBitmapDrawable(bmResult);
        } else {
            return null;
        }
    }

    /**
     * Unlike getShortcutIcon, the cached drawable is returned at its own size, not scaled to a
     * launcher icon size, and the hard-coded package is not excluded.
     */
    public Drawable getThemeIcon(String componentName, Bitmap alphaImage, boolean isGallery) {
        if (componentName == null || mResources == null) {
            return null;
        }
        // The calendar is rebuilt on every request so each call gets a newly made calendar bitmap;
        // if none can be made, the normal themed lookup below is used.
        if (componentName.equals("com.android.calendar/com.android.calendar.AllInOneActivity")) {
            makeCalendarIcon();
            if (mCalendarIcon != null) {
                return mCalendarIcon;
            }
        }

        // Builds the cache on first use; once loaded, loadIconCache returns at once even if the
        // cache is still empty.
        if (mShortcutIconCache.size() == 0) {
            loadIconCache();
        }

        Drawable shortcutIcon = null;
        ShortcutIconInfo shortcutIconInfo = mShortcutIconCache.get(componentName);
        if (shortcutIconInfo != null) {
            shortcutIcon = shortcutIconInfo.mIcon;
        }
        return shortcutIcon;
    }

    /**
     * Returns the theme's icon for a component scaled to a launcher icon size, or null if the
     * theme has none; reSize picks app_icon_size over app_icon_small_size.
     */
    public Drawable getShortcutIcon(String componentName, Bitmap alphaImage, boolean reSize, boolean isGallery) {
        if (componentName == null || mResources == null || mPackageName == null || mShortcutIconCache == null
                || mLaucnherResources == null || (mPackageName != null && mPackageName.equals("com.lge.launcher2"))) {
            return null;
        }

        if (mShortcutIconCache.size() == 0) {
            loadIconCache();
        }
        ShortcutIconInfo shortcutIconInfo = mShortcutIconCache.get(componentName);

        // For the calendar, the live icon is written into the cached entry itself, so later cache
        // reads also see it; a theme with no AppIcon for the calendar gets no calendar icon here.
        if (componentName.equals("com.android.calendar/com.android.calendar.AllInOneActivity")) {
            makeCalendarIcon();
            if (mCalendarIcon != null && shortcutIconInfo != null) {
                shortcutIconInfo.mIcon = mCalendarIcon;
            }
        }
        if ((shortcutIconInfo == null) || (shortcutIconInfo.mIcon == null)) {
            return null;
        }
        float appSize;
        if (reSize) {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
        } else {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
        }
        // Scaling runs on every call and makes a new bitmap each time; the cached drawable keeps
        // its original size.
        Drawable scaledDrawable = scaleDrawable(shortcutIconInfo.mIcon, appSize, appSize);
        return scaledDrawable;
    }

    /**
     * Same lookup and scaling as getShortcutIcon, but the result is set as the TextView's top
     * compound drawable and true means that happened.
     */
    public boolean changeShortcutIcon(String componentName, Bitmap alphaImage, TextView textView, boolean reSize,
            boolean isGallery) {
        if (componentName == null || textView == null || mResources == null || mPackageName == null
                || mShortcutIconCache == null || mLaucnherResources == null
                || (mPackageName != null && mPackageName.equals("com.lge.launcher2"))) {
            return false;
        }

        if (mShortcutIconCache.size() == 0) {
            loadIconCache();
        }
        ShortcutIconInfo shortcutIconInfo = mShortcutIconCache.get(componentName);

        if (componentName.equals("com.android.calendar/com.android.calendar.AllInOneActivity")) {
            makeCalendarIcon();
            if (mCalendarIcon != null && shortcutIconInfo != null) {
                shortcutIconInfo.mIcon = mCalendarIcon;
            }
        }

        if ((shortcutIconInfo == null) || (shortcutIconInfo.mIcon == null)) {
            return false;
        }

        float appSize;
        if (reSize) {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
        } else {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
        }
        Drawable scaledDrawable = scaleDrawable(shortcutIconInfo.mIcon, appSize, appSize);
        // Placing the icon at the top with intrinsic bounds puts it above the label at the size it
        // was just scaled to.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, scaledDrawable, null, null);
        return true;
    }

    /**
     * Variant that also shrinks folder icons in landscape: there isFolder gives 0.75 of the chosen
     * dimension, so a 96 px dimension gives 72 px. A null configuration returns false without
     * touching the view.
     */
    public boolean changeShortcutIcon(String componentName, Bitmap alphaImage, TextView textView, boolean reSize,
            boolean isGallery, boolean isFolder) {
        if (componentName == null || textView == null || mResources == null || mPackageName == null
                || mShortcutIconCache == null || mLaucnherResources == null
                || (mPackageName != null && mPackageName.equals("com.lge.launcher2"))) {
            return false;
        }

        if (mShortcutIconCache.size() == 0) {
            loadIconCache();
        }
        ShortcutIconInfo shortcutIconInfo = mShortcutIconCache.get(componentName);

        if (componentName.equals("com.android.calendar/com.android.calendar.AllInOneActivity")) {
            makeCalendarIcon();
            if (mCalendarIcon != null && shortcutIconInfo != null) {
                shortcutIconInfo.mIcon = mCalendarIcon;
            }
        }

        if ((shortcutIconInfo == null) || (shortcutIconInfo.mIcon == null)) {
            return false;
        }
        float appSize;
        if (reSize) {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
        } else {
            appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
        }
        Drawable scaledDrawable = null;
        if (mLaucnherResources.getConfiguration() != null) {
            if (mLaucnherResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isFolder) {
                    float landScale = 0.75F;
                    scaledDrawable = scaleDrawable(shortcutIconInfo.mIcon, appSize * landScale, appSize * landScale);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, scaledDrawable, null, null);
                } else {
                    scaledDrawable = scaleDrawable(shortcutIconInfo.mIcon, appSize, appSize);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, scaledDrawable, null, null);
                }
            } else {
                scaledDrawable = scaleDrawable(shortcutIconInfo.mIcon, appSize, appSize);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, scaledDrawable, null, null);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Frames alphaImage for an app with no themed icon, using the component's background image or,
     * when none is available, its foreground image. Returns null when neither image exists or
     * alphaImage is null.
     */
    public Drawable getShortcutIconBG(String componentName, Bitmap alphaImage, boolean isGallery, boolean isCache) {
        if (componentName == null || alphaImage == null) {
            return null;
        }
        // isGallery bypasses the frame cache for both reading here and writing below.
        if (!isGallery) {
            if (isCache) {
                ShortcutIconInfo shortcutIconInfo = mShortcutIconBGCache.get(componentName);
                if ((shortcutIconInfo != null) && (shortcutIconInfo.mIcon != null)) {
                    return shortcutIconInfo.mIcon;
                }
            }
        }
        double scaleRate = 0.8;

        int index;
        Bitmap bgImage = null;
        Bitmap fgImage = null;

        Bitmap scaleImage = null;
        Bitmap canvasImage = null;
        Canvas canvas = null;
        BitmapDrawable drawable = null;
        // Both the background and foreground slots are resolved before anything is drawn, so a
        // component records an FG slot even when the BG result is returned and the FG image is
        // never drawn.
        if (mShortcutIconBGImageList != null && mShortcutIconBGImageList.size() != 0) {
            // -1 means no slot yet: the next slot in rotation is taken and recorded, but the
            // counter only advances when the image loaded, so after a missing drawable the next
            // new component tries the same slot.
            index = getShortcutBGIndex(componentName, "BG");
            if (index == -1) {
                int length = mShortcutIconBGImageList.size();
                int order = mBGImageCount % length;
                String bgImageName = mShortcutIconBGImageList.get(order);

                if (bgImageName != null) {
                    // Frame images must be bitmap drawables, since the result is cast to
                    // BitmapDrawable to reach its bitmap.
                    drawable = (BitmapDrawable)getDrawableByName(bgImageName);
                    if (drawable != null) {
                        bgImage = drawable.getBitmap();
                    }
                    if (bgImage != null) {
                        mChangedShortcutIconBGList.add(new ChangedShortcutInfo(componentName, order));
                        mBGImageCount++;
                    }
                }
            } else {
                // A recorded slot is reused so the component keeps the frame it was first given.
                String bgImageName = mShortcutIconBGImageList.get(index);

                if (bgImageName != null) {
                    drawable = (BitmapDrawable)getDrawableByName(bgImageName);
                    if (drawable != null) {
                        bgImage = drawable.getBitmap();
                    }
                }
            }
        }
        if (mShortcutIconFGImageList != null && mShortcutIconFGImageList.size() != 0) {
            index = getShortcutBGIndex(componentName, "FG");
            if (index == -1) {
                int length = mShortcutIconFGImageList.size();
                int order = mFGImageCount % length;
                String fgImageName = mShortcutIconFGImageList.get(order);

                if (fgImageName != null) {
                    drawable = (BitmapDrawable)getDrawableByName(fgImageName);
                    if (drawable != null) {
                        fgImage = drawable.getBitmap();
                    }
                    if (fgImage != null) {
                        mChangedShortcutIconFGList.add(new ChangedShortcutInfo(componentName, order));
                        mFGImageCount++;
                    }
                }
            } else {
                String fgImageName = mShortcutIconFGImageList.get(index);

                if (fgImageName != null) {
                    drawable = (BitmapDrawable)getDrawableByName(fgImageName);
                    if (drawable != null) {
                        fgImage = drawable.getBitmap();
                    }
                }
            }
        }

        // The canvas takes the frame's size and the icon is scaled to 80% of it and centred over
        // the frame, so a 100x100 frame gets an 80x80 icon at offset (10, 10).
        if (bgImage != null) {
            // icon drawn over the background image
            canvasImage = Bitmap.createBitmap(bgImage.getWidth(), bgImage.getHeight(), Bitmap.Config.ARGB_8888);
            scaleImage = Bitmap.createScaledBitmap(alphaImage, (int) (bgImage.getWidth() * scaleRate),
                    (int) (bgImage.getHeight() * scaleRate), true);
            if ((canvasImage != null) && (scaleImage != null)) {
                canvas = new Canvas(canvasImage);
                canvas.drawBitmap(bgImage, 0, 0, null);
                canvas.drawBitmap(scaleImage, (canvasImage.getWidth() - scaleImage.getWidth()) / 2,
                        (canvasImage.getHeight() - scaleImage.getHeight()) / 2, null);

                ShortcutIconInfo shortcutInfo = new ShortcutIconInfo(componentName, null);
                shortcutInfo.mIcon = new FastBitmapDrawable(canvasImage);
                if (!isGallery) {
                    if (isCache) {
                        mShortcutIconBGCache.put(componentName, shortcutInfo);
                    }
                }
                return shortcutInfo.mIcon;
            }
        }
        // Same size and centring as the background case, but the frame is drawn after the icon so
        // it covers it.
        if (fgImage != null) {
            // foreground image drawn over the icon
            canvasImage = Bitmap.createBitmap(fgImage.getWidth(), fgImage.getHeight(), Bitmap.Config.ARGB_8888);
            scaleImage = Bitmap.createScaledBitmap(alphaImage, (int) (fgImage.getWidth() * scaleRate),
                    (int) (fgImage.getHeight() * scaleRate), true);
            if ((canvasImage != null) && (scaleImage != null)) {
                canvas = new Canvas(canvasImage);
                canvas.drawBitmap(scaleImage, (canvasImage.getWidth() - scaleImage.getWidth()) / 2,
                        (canvasImage.getHeight() - scaleImage.getHeight()) / 2, null);
                canvas.drawBitmap(fgImage, 0, 0, null);

                ShortcutIconInfo shortcutInfo = new ShortcutIconInfo(componentName, null);
                shortcutInfo.mIcon = new FastBitmapDrawable(canvasImage);
                if (!isGallery) {
                    if (isCache) {
                        mShortcutIconBGCache.put(componentName, shortcutInfo);
                    }
                }
                return shortcutInfo.mIcon;
            }
        }
        return null;
    }

    /**
     * TextView form of getShortcutIconBG: reuses a cached composite if present, otherwise composes
     * one and caches it when isCache is set, then sets it above the label scaled to the launcher
     * size, or 0.75 of it for folders in landscape. Returns false when nothing could be composed.
     */
    public boolean changeShortcutIconBG(String componentName, Bitmap alphaImage, TextView textView, boolean reSize,
            boolean isCache, boolean isFolder) {
        boolean result = false;
        if (componentName == null || alphaImage == null || textView == null || mLaucnherResources == null) {
            return result;
        }

        ShortcutIconInfo shortcutInfo = null;
        Drawable tempDrawable = null;

        // This read ignores isCache, so a composite stored earlier by either method is reused.
        shortcutInfo = mShortcutIconBGCache.get(componentName);

        if ((shortcutInfo != null) && (shortcutInfo.mIcon != null)) { // cached icon
            float appSize;
            if (reSize) {
                appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
            } else {
                appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
            }

            if (mLaucnherResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && isFolder) {
                float landScale = 0.75F;
                tempDrawable = scaleDrawable(shortcutInfo.mIcon, appSize * landScale, appSize * landScale);
            } else {
                tempDrawable = scaleDrawable(shortcutInfo.mIcon, appSize, appSize);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, tempDrawable, null, null);
            return true;
        } else { // compose a new icon
            int index;
            Bitmap bgImage = null;
            Bitmap fgImage = null;

            double scaleRate = 0.8;

            Bitmap scaleImage = null;
            Bitmap canvasImage = null;
            Canvas canvas = null;

            BitmapDrawable drawable = null;
            // Slot choice matches getShortcutIconBG and shares its counters and changed lists, so
            // a component framed by either method keeps the same slot in both.
            if (mShortcutIconBGImageList != null && mShortcutIconBGImageList.size() != 0) {
                index = getShortcutBGIndex(componentName, "BG");
                if (index == -1) {
                    int length = mShortcutIconBGImageList.size();
                    int order = mBGImageCount % length;
                    String bgImageName = mShortcutIconBGImageList.get(order);

                    if (bgImageName != null) {
                        drawable = (BitmapDrawable)getDrawableByName(bgImageName);
                        if (drawable != null) {
                            bgImage = drawable.getBitmap();
                        }
                        if (bgImage != null) {
                            mChangedShortcutIconBGList.add(new ChangedShortcutInfo(componentName, order));
                            mBGImageCount++;
                        }
                    }
                } else {
                    String bgImageName = mShortcutIconBGImageList.get(index);

                    if (bgImageName != null) {
                        drawable = (BitmapDrawable)getDrawableByName(bgImageName);
                        if (drawable != null) {
                            bgImage = drawable.getBitmap();
                        }
                    }
                }
            }
            if (mShortcutIconFGImageList != null && mShortcutIconFGImageList.size() != 0) {
                index = getShortcutBGIndex(componentName, "FG");
                if (index == -1) {
                    int length = mShortcutIconFGImageList.size();
                    int order = mFGImageCount % length;
                    String fgImageName = mShortcutIconFGImageList.get(order);

                    if (fgImageName != null) {
                        drawable = (BitmapDrawable)getDrawableByName(fgImageName);
                        if (drawable != null) {
                            fgImage = drawable.getBitmap();
                        }
                        if (fgImage != null) {
                            mChangedShortcutIconFGList.add(new ChangedShortcutInfo(componentName, order));
                            mFGImageCount++;
                        }
                    }
                } else {
                    String fgImageName = mShortcutIconFGImageList.get(index);

                    if (fgImageName != null) {
                        drawable = (BitmapDrawable)getDrawableByName(fgImageName);
                        if (drawable != null) {
                            fgImage = drawable.getBitmap();
                        }
                    }
                }
            }

            if (bgImage != null) {
                canvasImage = Bitmap.createBitmap(bgImage.getWidth(), bgImage.getHeight(), Bitmap.Config.ARGB_8888);
                scaleImage = Bitmap.createScaledBitmap(alphaImage, (int) (bgImage.getWidth() * scaleRate),
                        (int) (bgImage.getHeight() * scaleRate), true);
                if ((canvasImage != null) && (scaleImage != null)) {
                    canvas = new Canvas(canvasImage);
                    canvas.drawBitmap(bgImage, 0, 0, null);
                    canvas.drawBitmap(scaleImage, (canvasImage.getWidth() - scaleImage.getWidth()) / 2,
                            (canvasImage.getHeight() - scaleImage.getHeight()) / 2, null);

                    ShortcutIconInfo shortcutIconInfo = new ShortcutIconInfo(componentName, null);
                    shortcutIconInfo.mIcon = new FastBitmapDrawable(canvasImage);
                    // With no gallery flag here, isCache alone decides storage; the full-size
                    // composite is cached and only the copy set on the view is scaled.
                    if (isCache) {
                        mShortcutIconBGCache.put(componentName, shortcutIconInfo);
                    }
                    float appSize;
                    if (reSize) {
                        appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
                    } else {
                        appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
                    }
                    Bitmap changedIcon = null;
                    if (mLaucnherResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && isFolder) {
                        float landScale = 0.75F;
                        // The fresh composite is scaled with scaleBitmap directly, while the
                        // cached path above goes through scaleDrawable; both give a bitmap of the
                        // chosen size.
                        changedIcon = scaleBitmap(canvasImage, appSize * landScale, appSize * landScale);
                    } else {
                        changedIcon = scaleBitmap(canvasImage, appSize, appSize);
                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(changedIcon), null,
                            null);
                    return true;
                }
            }
            if (fgImage != null) {
                canvasImage = Bitmap.createBitmap(fgImage.getWidth(), fgImage.getHeight(), Bitmap.Config.ARGB_8888);
                scaleImage = Bitmap.createScaledBitmap(alphaImage, (int) (fgImage.getWidth() * scaleRate),
                        (int) (fgImage.getHeight() * scaleRate), true);
                if ((canvasImage != null) && (scaleImage != null)) {
                    canvas = new Canvas(canvasImage);
                    canvas.drawBitmap(scaleImage, (canvasImage.getWidth() - scaleImage.getWidth()) / 2,
                            (canvasImage.getHeight() - scaleImage.getHeight()) / 2, null);
                    canvas.drawBitmap(fgImage, 0, 0, null);

                    ShortcutIconInfo shortcutIconInfo = new ShortcutIconInfo(componentName, null);
                    shortcutIconInfo.mIcon = new FastBitmapDrawable(canvasImage);
                    if (isCache) {
                        mShortcutIconBGCache.put(componentName, shortcutIconInfo);
                    }
                    float appSize;
                    if (reSize) {
                        appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
                    } else {
                        appSize = mLaucnherResources.getDimension(R.dimen.app_icon_small_size);
                    }
                    Bitmap changedIcon = null;
                    if (mLaucnherResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && isFolder) {
                        float landScale = 0.75F;
                        changedIcon = scaleBitmap(canvasImage, appSize * landScale, appSize * landScale);
                    } else {
                        changedIcon = scaleBitmap(canvasImage, appSize, appSize);

                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(changedIcon), null,
                            null);
                    return true;
                }
            }
        }
        return result;
    }

    /*
     * Icon from a gallery image: rounded corners plus drop shadow
     */
    public boolean changeShortcutFromGallery(String componentName, Bitmap bitmap, LGTextView textView) {
        boolean bResult = false;
        // Returns false unless the view has a badge view with an original drawable, since that
        // drawable's minimum size sets the target size.
        if (componentName != null && bitmap != null && textView != null) {
            LGIconBadgeView iconBadgeView = textView.getIconBadgeView();
            if (iconBadgeView != null) {
                Drawable originalDrawable = iconBadgeView.getOriginalDrawable();
                if (originalDrawable != null) {
                    // Fitting to the original icon's size means the result comes back to that same
                    // size: the corner step removes 8 px each way and the shadow step adds 8 px
                    // back.
                    Bitmap imageFit = Bitmap.createScaledBitmap(bitmap, originalDrawable.getMinimumWidth(),
                            originalDrawable.getMinimumHeight(), true);
                    Bitmap rectImage = getRoundedCornerBitmap(imageFit);
                    imageFit.recycle();

                    // getDropShadowBitmap recycles its input when it succeeds and hands it back
                    // when it fails.
                    Bitmap shadowImage = getDropShadowBitmap(rectImage);
                    if (shadowImage != rectImage)
                        rectImage.recycle();
                    // A null result is not expected, since the shadow step returns its input on
                    // failure.
                    if (shadowImage != null) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(shadowImage),
                                null, null);
                        bResult = true;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Bitmap form of changeShortcutFromGallery: the picture is fitted to baseBitmap's size, given
     * rounded corners and a shadow. Returns null when any argument is null; with a 72x72 base the
     * rounded image is 64x64 and the result 72x72 again.
     */
    public Bitmap getShortcutFromGallery(String componentName, Bitmap bitmap, Bitmap baseBitmap) {
        Bitmap shadowImage = null;
        if (componentName != null && bitmap != null && baseBitmap != null) {
            Bitmap imageFit = Bitmap.createScaledBitmap(bitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
            Bitmap rectImage = getRoundedCornerBitmap(imageFit);
            imageFit.recycle();

            shadowImage = getDropShadowBitmap(rectImage);
            if (shadowImage != rectImage)
                rectImage.recycle();
            if (shadowImage == null) {
                return null;
            }
        }
        return shadowImage;
    }

    /*
     * Rounded-corner copy, smaller by the room the shadow needs later
     */
    public Bitmap getRoundedCornerBitmap(Bitmap orginalBitmap) {
        // Both input dimensions must exceed 8 px, or the output width or height is zero or less
        // and createBitmap throws; the 8 matches shadowWidth in getDropShadowBitmap so the pair
        // keeps the input size.
        int loadShadowWidth = 8;
        Bitmap output = Bitmap.createBitmap(orginalBitmap.getWidth()-loadShadowWidth,
                orginalBitmap.getHeight()-loadShadowWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rectBitmap = new Rect(0, 0, orginalBitmap.getWidth(), orginalBitmap.getHeight());

        Rect rectBaseImage = new Rect(0, 0, output.getWidth(), output.getHeight());
        RectF rectF = new RectF(rectBaseImage);
        float roundPx = 6;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // The 6 px rounded rectangle is a mask only: SRC_IN below keeps the source pixels just
        // where this shape was painted, so the mask's colour never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The full input is drawn into the smaller output rectangle, so the picture is shrunk
        // rather than cropped.
        canvas.drawBitmap(orginalBitmap, rectBitmap, rectBaseImage, paint);

        return output;
    }

    /*
     * Adds a blurred drop shadow around the bitmap
     */
    public Bitmap getDropShadowBitmap(Bitmap srcbmp) {
        Bitmap newbmp = null;
        try {
            // The new bitmap is 8 px larger each way to leave room for the blur, and the image is
            // drawn offset by (2, 2).
            int shadowWidth = 8;
            int dx = 2;
            int dy = 2;

            newbmp = Bitmap.createBitmap(srcbmp.getWidth() + shadowWidth,
                    srcbmp.getHeight() + shadowWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newbmp);

            Paint shadowPaint = new Paint();
            int radius = 4;

            // A SOLID blur keeps the shape's interior opaque and blurs only outward by radius 4,
            // so extractAlpha returns a soft-edged alpha mask of the source.
            shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));

            Paint shadowColorPaint = new Paint();
            int alpha = 127;
            // Alpha 127 in the top byte with zero RGB gives black at about half opacity; when an
            // alpha-only bitmap is drawn, the paint's colour gives the shadow its colour.
            int dstColor = (alpha << 24);
            shadowColorPaint.setColor(dstColor);

            int[] offsetXY = new int[2];
            Bitmap alpha_bmp = srcbmp.extractAlpha(shadowPaint, offsetXY);

            Rect alpha_rect = new Rect(0, 0, alpha_bmp.getWidth() + radius - dx,
                    alpha_bmp.getHeight() + radius - dy);
            Rect canvas_rect = new Rect(0, 0, newbmp.getWidth() + radius - dx, newbmp.getHeight() + radius - dy);

            canvas.drawBitmap(alpha_bmp, alpha_rect, canvas_rect, shadowColorPaint);

            alpha_rect = new Rect(0, 0, srcbmp.getWidth(), srcbmp.getHeight());
            // For a w x h source this rectangle runs from (2, 2) to (w + 2, h + 2), exactly w x h,
            // so the image itself is placed without scaling.
            canvas_rect = new Rect(dx, dy, srcbmp.getWidth() + radius - dx, srcbmp.getHeight() + radius - dy);

            canvas.drawBitmap(srcbmp, alpha_rect, canvas_rect, null);
            alpha_bmp.recycle();
            // srcbmp is recycled only on success and must not be used after a successful return;
            // on failure it is returned as is.
            srcbmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return srcbmp;
        }catch(OutOfMemoryError oomError){
            oomError.printStackTrace();
            return srcbmp;
        }
        return newbmp;
    }

    /**
     * Linear search of the BG or FG changed list for the component's recorded slot, returning the
     * first match; gives -1 for a null name, an empty list, no match or an imageType other than BG
     * and FG.
     */
    public int getShortcutBGIndex(String ComponentName, String imageType) {
        int index = -1;
        if (ComponentName != null) {
            if ("BG".equals(imageType)) {
                if (mChangedShortcutIconBGList == null || mChangedShortcutIconBGList.size() == 0) {
                    return index;
                }
                int length = mChangedShortcutIconBGList.size();

                for (int i = 0; i < (length); i++) {
                    ChangedShortcutInfo changedShortcutInfo = mChangedShortcutIconBGList.get(i);
                    if (changedShortcutInfo != null && changedShortcutInfo.mComponentName != null) {
                        if (ComponentName.equals(changedShortcutInfo.mComponentName)) {
                            return changedShortcutInfo.mIndex;
                        }
                    }
                }
                return index;
            } else if ("FG".equals(imageType)) {
                if (mChangedShortcutIconFGList == null || mChangedShortcutIconFGList.size() == 0) {
                    return index;
                }
                int length = mChangedShortcutIconFGList.size();

                for (int i = 0; i < (length); i++) {
                    ChangedShortcutInfo changedShortcutInfo = mChangedShortcutIconFGList.get(i);
                    if (changedShortcutInfo != null && changedShortcutInfo.mComponentName != null) {
                        if (ComponentName.equals(changedShortcutInfo.mComponentName)) {
                            return changedShortcutInfo.mIndex;
                        }
                    }
                }
                return index;
            }
        }
        return index;
    }

    /**
     * Maps a theme XML tag name such as MenuBG through getResourceName to the drawable that tag
     * named; null when the tag was absent or no such drawable exists.
     */
    public Drawable getDrawable(String componentName) {
        Drawable drawable = null;
        if (componentName != null && mResources != null) {
            int drawableId = 0;
            try {
                if (componentName != null && mResources != null) {
                    String resourceName = getResourceName(componentName);

                    if (resourceName != null) {
                        drawableId = mResources.getIdentifier(resourceName, "drawable" , mPackageName);
                    }
                }
                if (drawableId != INVALID_RESOURCE_ID) {
                    drawable = mResources.getDrawable(drawableId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Takes the drawable resource name itself rather than a tag name; lookup failures are logged
     * and give null.
     */
    public Drawable getDrawableByName(String componentName) {
        Drawable drawable = null;
        if (componentName != null && mResources != null) {
            try {
                int drawableId = mResources.getIdentifier(componentName, "drawable", mPackageName);
                if (drawableId != INVALID_RESOURCE_ID) {
                    drawable = mResources.getDrawable(drawableId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Reads an image from the theme package's assets in a folder named after mLabel and draws it
     * at its minimum size; label Ocean and name bg.png give the path Ocean/bg.png.
     */
    public Bitmap getBitmapFromAssets(String componentName) {
        Bitmap bitmap = null;
        Drawable drawable = null;

        if (componentName != null && mResources != null) {
            String assetsPath = mLabel + "/" + componentName;

            AssetManager assetManager = mResources.getAssets();
            // try-with-resources closes the asset stream on every exit, including the null return
            // below and any exception.
            try (InputStream assetsStream = assetManager.open(assetsPath)) {
                TypedValue value = new TypedValue();

                drawable = Drawable.createFromResourceStream(mResources, value, assetsStream, null);
                if (drawable == null) {
                    return null;
                }
                bitmap = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to open, decode or draw gives null rather than a partly drawn
                // bitmap.
                bitmap = null;
            }

        }
        return bitmap;
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap at its minimum size; the source's bounds are
     * reset to that size, and a minimum size of 0 makes createBitmap throw.
     */
    public Bitmap changeDrawableToBitmap(Drawable source) {
        Bitmap bitmap = null;
        if (source == null) {
            return null;
        }

        bitmap = Bitmap.createBitmap(source.getMinimumWidth(), source.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
        source.draw(canvas);

        return bitmap;
    }

    /**
     * Loads the icon resources first, or only refreshes the calendar entry if already loaded, and
     * returns the list object itself, not a copy.
     */
    public ArrayList<LGIconResource> getIconResourceList() {
        loadResourceDrawable();
        return mIconResourceList;
    }

    /**
     * Resolves each AppIcon entry's drawable and indexes it by component name; entries with a null
     * name or image, or whose drawable doesn't exist, are left out. For a repeated component name
     * the later XML entry replaces the earlier in the map.
     */
    public void loadIconCache() {
        if (mShortcutIconCache == null || mShortcutIconCacheLoaded == true) {
            return;
        }
        mShortcutIconCache.clear();

        int length = mShortcutIconImageList.size();
        for (int i = 0; i < length; i++) {
            ShortcutIconInfo shortcutInfo = mShortcutIconImageList.get(i);
            if (shortcutInfo.mShortcutName != null && shortcutInfo.mShortcutImage != null) {
                try {
                    int drawableId = mResources.getIdentifier(shortcutInfo.mShortcutImage , "drawable", mPackageName);
                    if (drawableId != INVALID_RESOURCE_ID) {
                        shortcutInfo.mIcon = mResources.getDrawable(drawableId);

                        mShortcutIconCache.put(shortcutInfo.mShortcutName, shortcutInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set even when some entries failed, so those are not retried until unLoadIconCache.
        mShortcutIconCacheLoaded = true;
    }

    /**
     * Drops the icons and empties the map, so the next themed icon request runs loadIconCache
     * again.
     */
    public void unLoadIconCache() {
        if (mShortcutIconCacheLoaded == false) {
            return;
        }
        int length = mShortcutIconImageList.size();
        for (int i = 0; i < length; i++) {
            ShortcutIconInfo shortcutInfo = mShortcutIconImageList.get(i);
            // setCallback(null) detaches each drawable from whatever it was drawing for before it
            // is dropped; loadIconCache resolves fresh ones.
            if (shortcutInfo.mIcon != null) {
                shortcutInfo.mIcon.setCallback(null);
                shortcutInfo.mIcon = null;
            }
        }
        mShortcutIconCache.clear();
        mShortcutIconCacheLoaded = false;
    }

    /**
     * On the first call scales each named icon resource to app_icon_size and stores it in its
     * LGIconResource; later calls only rebuild the calendar icon. Entries whose getResourceName is
     * null are skipped.
     */
    public void loadResourceDrawable() {
        if (mIconResourceList == null || mResources == null || mContext == null || mLaucnherResources == null) {
            return;
        }

        if (mIconResourceLoaded == false) {
            float appSize = mLaucnherResources.getDimension(R.dimen.app_icon_size);
            int length = mIconResourceList.size();

            for (int i = 0; i < length; i++) {
                LGIconResource iconResource = mIconResourceList.get(i);
                if (iconResource != null) {
                    String resourceName = iconResource.getResourceName();
                    if (resourceName != null) {
                        try {
                            int drawableId = mResources.getIdentifier(resourceName, "drawable", mPackageName);
                            if (drawableId != INVALID_RESOURCE_ID) {
                                // Each drawable is scaled once here, so the list holds icons
                                // already at the launcher's full size.
                                Drawable resizeDrawable = scaleDrawable(mResources.getDrawable(drawableId), appSize,
                                        appSize);
                                iconResource.setImage(resizeDrawable);
                            }

                            // The calendar entry is overwritten with the live calendar drawable
                            // when one can be made; otherwise it keeps the scaled static drawable
                            // from the theme.
                            if (resourceName.equals("lg_launcher_ic_calendar")) {
                                makeCalendarIcon();
                                if (mCalendarIcon != null) {
                                    iconResource.setImage(mCalendarIcon);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Set after the loop regardless of per-entry failures, which are only logged.
            mIconResourceLoaded = true;
        } else {
            makeCalendarIcon();
        }
    }

    /**
     * Detaches each stored drawable but leaves it in the list, and clears the flag so the next
     * loadResourceDrawable reloads and scales them all.
     */
    public void unLoadResourceDrawable() {
        if (mIconResourceList == null || mIconResourceLoaded == false) {
            return;
        }

        int length = mIconResourceList.size();
        for (int i = 0; i < length; i++) {
            LGIconResource iconResource = mIconResourceList.get(i);
            if (iconResource != null) {
                Drawable drawable = iconResource.getImage();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
        mIconResourceLoaded = false;
    }

    /**
     * Drops the previous calendar drawable first, so when the launcher or its calendar helper is
     * unavailable mCalendarIcon ends up null.
     */
    public void makeCalendarIcon() {
        if (mCalendarIcon != null) {
            mCalendarIcon.setCallback(null);
            mCalendarIcon = null;
        }

        if (LGThemeChange.getLauncher() != null) {
            LGCalendarIcon lgCalendar = LGThemeChange.getLauncher().getLGCalendarIcon();
            if (lgCalendar != null) {
                Bitmap calendarBitmap = lgCalendar.makeCalendarBitmap(mPackageName);
                if (calendarBitmap != null) {
                    mCalendarIcon = new FastBitmapDrawable(calendarBitmap);
                    // When the theme declared a calendar slot, the same drawable goes into that
                    // mIconResourceList entry, so the list and getThemeIcon hand out one object;
                    // mCalendarIndex must be a valid list position, since get throws otherwise.
                    if (mCalendarIndex != -1 && mCalendarIcon != null && mIconResourceList != null) {
                        LGIconResource iconResource = mIconResourceList.get(mCalendarIndex);
                        iconResource.setImage(mCalendarIcon);
                        mIconResourceList.set(mCalendarIndex, iconResource);
                    }
                }
            }
        }
    }

    /**
     * Order matters: the two unload calls walk mShortcutIconImageList and mIconResourceList, so
     * they must run before those lists are nulled below.
     */
    public void onDestroy() {
        unLoadIconCache();
        unLoadResourceDrawable();
        if (mShortcutIconImageList != null) {
            mShortcutIconImageList.clear();
            mShortcutIconImageList = null;
        }

        if (mShortcutIconBGImageList != null) {
            mShortcutIconBGImageList.clear();
            mShortcutIconBGImageList = null;
        }

        if (mChangedShortcutIconBGList != null) {
            mChangedShortcutIconBGList.clear();
            mChangedShortcutIconBGList = null;
        }

        if (mChangedShortcutIconFGList != null) {
            mChangedShortcutIconFGList.clear();
            mChangedShortcutIconFGList = null;
        }

        if (mIconResourceList != null) {
            mIconResourceList.clear();
            mIconResourceList = null;
        }

        if (mShortcutIconBGCache != null) {
            mShortcutIconBGCache.clear();
            mShortcutIconBGCache = null;
        }

        if (mShortcutIconCache != null) {
            mShortcutIconCache.clear();
            mShortcutIconCache = null;
        }

        if (mCalendarIcon != null) {
            mCalendarIcon.setCallback(null);
            mCalendarIcon = null;
        }
        // Resetting the index means a later makeCalendarIcon won't look up a list slot.
        mCalendarIndex = -1;
    }

    /**
     * Same draw-and-resample steps as scaleDrawable, but the result is a BitmapDrawable built with
     * the context's Resources, so it takes that display's density.
     */
    public Drawable scaleBitmapDrawable(Drawable source, float width, float height) {
        if (source == null || mContext == null)
            return null;

        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(source.getMinimumWidth(), source.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, source.getMinimumWidth(), source.getMinimumHeight());
        source.draw(canvas);

        float scaleX = width / bitmap.getWidth();
        float scaleY = height / bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postScale(scaleX, scaleY);
        Bitmap bmResult = null;
        bmResult = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        if (bmResult != null) {
            return new BitmapDrawable(mContext.getResources(), bmResult);
        } else {
            return null;
        }
    }
}
