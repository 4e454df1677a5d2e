/*
 * Holds the constants the theme code shares: the default launcher package and its bundled theme
 * package names, the intent actions used to find themes and to restart, and the preference file
 * and keys for the chosen theme. It also holds resource names and types read from theme packages,
 * fixed app components, and feature switches read through static getters. Each bundled theme name
 * is the default package name with a suffix appended, so each begins with THEME_PACKAAGE_NAME.
 */
package com.lge.simplehome.theme;

public class LGThemeConfig
{

    /**
     * Default theme: LGThemeChange lists it first and falls back to it when no theme is stored.
     */
    public static final String LGHome2_PACKAGE_NAME = "com.lge.launcher2";

    public static final String LGHome2_THEME_BIZ = LGHome2_PACKAGE_NAME + ".theme.biz";

    public static final String LGHome2_THEME_COZYWALL = LGHome2_PACKAGE_NAME + ".theme.cozywall";

    public static final String LGHome2_THEME_MARSHMALLOW = LGHome2_PACKAGE_NAME + ".theme.marshmallow";

    /**
     * searchThemePackage moves this theme to the head of the list, ahead of the default.
     */
    public static final String LGHome2_THEME_LTE = LGHome2_PACKAGE_NAME + ".theme.lte";
    
    public static final String LGHome2_THEME_ODYSSEY = LGHome2_PACKAGE_NAME + ".theme.odyssey";
    
    public static final String LGHome2_THEME_PLAYWORLD = LGHome2_PACKAGE_NAME + ".theme.playworld";

    public static final String LGHome2_THEME_SHINE = LGHome2_PACKAGE_NAME + ".theme.shine";
    public static final String LGHome2_THEME_THOR = LGHome2_PACKAGE_NAME + ".theme.thor";
    public static final String LGHome2_THEME_SPACE = LGHome2_PACKAGE_NAME + ".theme.space";
    
    /**
     * Prefix that LGThemeReceiver matches with startsWith, so any removed package whose name
     * begins with it is handled as a theme, bundled or not.
     */
    public static final String THEME_PACKAAGE_NAME = LGHome2_PACKAGE_NAME + ".theme";

    /**
     * searchThemePackage treats each package with an activity for this action as an installed
     * theme.
     */
    public static final String INTENT_ACTION = LGHome2_PACKAGE_NAME + ".THEME";

    /**
     * Action of the alarm broadcast that LGThemeChange sets before ending its process;
     * LGThemeReceiver cancels the matching alarm when the broadcast arrives.
     */
    public static final String RESTART_ACTION = LGHome2_PACKAGE_NAME + ".RESTART";

    /**
     * Preference file that holds the chosen theme's package name under
     * SHAREDPREF_CURRENT_THEME_KEY.
     */
    public static final String SHAREDPREF_NAME = "LGHome2_Theme";

    public static final String SHAREDPREF_CURRENT_THEME_KEY = "CurrentTheme";

    public static final String SHAREDPREF_CURRENT_THEME_TYPE_KEY = "CurrentThemeType";

    public static final String THEME_XMLFILE_NAME = "theme_resources";

    /**
     * These match Android's resource type names for drawable and XML resources.
     */
    public static final String THEME_RESOURCE_IMAGE_TYPE = "drawable";

    public static final String THEME_RESOURCE_XML_TYPE = "xml";

    public static final String CN_THEMEPREVIEW = "ThemePreview";

    public static final String CN_THEMEPREVIEWWORK = "ThemePreviewWork";

    public static final String CN_THEMEPREVIEWMENU = "ThemePreviewMenu";

    public static final String CN_WALLPAPER = "Wallpaper";

    public static final String CN_APPICON = "AppIcon";

    public static final String CN_APPICON_BG = "AppIconBG";

    public static final String CN_APPICON_FG = "AppIconFG";

    public static final String CN_LABEL = "Label";

    public static final String CN_ICONCHANGE_LIST_BG = "IconChangeListBG";

    public static final String CN_ICONCHANGE_LIST_PHOTO_BUTTON = "IconChangeListPhotoButton";

    public static final String CN_ICONCHANGE_LIST_PHOTO_BUTTON_BG = "IconChangeListPhotoButtonBG";

    public static final String CN_ICONCHANGE_SPINNER_BG = "IconChangeSpinnerBG";

    public static final String CN_ICONCHANGE_TITLE_BG = "IconChangeTitleBG";

    public static final String CN_ICONCHANGE_TITLE_COLOR = "IconChangeTitleColor";

    public static final String CN_ICONBADGE_RESOURCE = "IconResource";
    
    public static final String CN_MENU_BG = "MenuBG";
    
    public static final String CN_TOPMENU_TOPTITLE_COLOR = "MenuTitleColor";
    
    public static final String CN_TOPMENU_TITLE_COLOR = "MenuNoDownloadTextColor";
    
    public static final String CN_LAUNCHERMENU_TITLE_COLOR = "HotseatColor";
    
    public static final String CN_WORKSPACE_SHADE = "WorkspaceShade";
    
    public static final String CN_DOCKMENU_APP = "DockMenuAppIcon";
        
    public static final String CN_DOCKMENU_BG_NORMAL = "DockMenuBGNormal";

	public static final String CN_APP_NAME_COLOR = "WorkspaceAppColor";
	
	public static final String CN_TAB_UNSELECTED_COLOR = "EditTabUnselectColor";
	/**
	 * Several of these names differ from their values; for example, CN_TAB_SELECTED_COLOR holds
	 * EditAppColor, so search by value when tracing one.
	 */
	public static final String CN_TAB_SELECTED_COLOR = "EditAppColor";
	public static final String CN_TAB_NORMAL_COLOR = "TabSelectedColor";
	public static final String CN_WIDGET_SIZE_COLOR = "WidgetSizeColor";
	public static final String CN_WIDGET_CONTENTS_COLOR = "WidgetContentsColor";
	public static final String CN_WIDGET_CONTENTS_SIZE_COLOR = "WidgetContentsSizeColor";
	public static final String CN_EDITMODE_TAB = "EditModeTab";
	public static final String CN_EDITMODE_TAB_BG = "EditModeTabBG";
	public static final String CN_EDITMODE_DOWNLOAD_EMPTY = "EditModeDownloadEmpty";
	public static final String CN_EDITMODE_WALLPAPERS_LINE = "EditModeWallpapersLine";
	public static final String CN_EDITMODE_WIDGETS_LINE = "EditModeWidgetsLine";
	public static final String CN_PAGEMENU_DOWNLOAD_EMPTY = "PageMenuDownloadEmpty";
	public static final String CN_PAGEMENU_WIDGETS_LINE = "PageMenuWidgetsLine";
	public static final String CN_PAGEMENU_TAB_WIDGET_INDICATOR = "PageMenuTabWidgetIndicator";
	public static final String CN_PAGEMENU_TAB_UNSELECTED_HOLO = "PageMenuTabUnselectedHolo";
    public static final String CN_CARRiER_HOTSEAT_ICON = "CarrierHotseatIcon";
    public static final String CN_PAGEMENU_SELECTBAR_FLICKING = "PageMenuSelectBarFlicking";
    public static final String CN_PAGEMENU_SELECTBAR = "PageMenuSelectBar";
    public static final String CN_PAGEMENU_DONE_SELECTOR = "PageMenuDoneSelector";
    public static final String CN_PAGEMENU_EDIT_SELECTOR = "PageMenuEditSelector";
	
    public static final int DOCK_FIXED_ICON_APP = 1;

    public static final int DOCK_FIXED_ICON_HOME = 2;
	
    public static final String GalleryString = "GalleryPath";
    
    /**
     * Flattened component form: the package name, a slash, then the class name, which equals
     * CALENDAR_PACKAGE_NAME and CALENDAR_CLASS_NAME joined by a slash.
     */
    public static final String CALENDAR_COMPONENT_NAME = "com.android.calendar/com.android.calendar.AllInOneActivity";
	
    public static final String CALENDAR_ICON_FILE_NAME = "lg_launcher_ic_calendar";
	
    public static final String CALENDAR_PACKAGE_NAME = "com.android.calendar";
	
    public static final String CALENDAR_CLASS_NAME = "com.android.calendar.AllInOneActivity";
    
    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    
    public static final String GALLERY_CLASS_NAME = "com.android.gallery3d.app.Gallery";
    
    public static final String LG_SMARTWORLD_PACKAGE_NAME = "com.lg.apps.cubeapp";
    
    public static final String LG_SMARTWORLD_CLASS_NAME = "com.lgworld.mobile.phone.ux.LGWorldIntroActivity";
   

    /**
     * These are compile-time constants, so code that tests them is fixed at build time; the
     * getters below return the same values.
     */
    public static final boolean THEME_FEATURE_USE_DEFAULT_ICON = false;

	public static final boolean THEME_FEATURE_USE_AUTO_CONVERSION = false;

	/**
	 * Not final, but it is private and never assigned in this class, so it stays false and
	 * isFEATURE_USE_THEME_DOWNLOAD always returns false.
	 */
	private static boolean FEATURE_USE_THEME_DOWNLOAD = false;
	
	public static boolean isTHEME_FEATURE_USE_DEFAULT_ICON() {
		return THEME_FEATURE_USE_DEFAULT_ICON;
	}
	
	public static boolean isTHEME_FEATURE_USE_AUTO_CONVERSION() {
		return THEME_FEATURE_USE_AUTO_CONVERSION;
	}
	
	public static boolean isFEATURE_USE_THEME_DOWNLOAD() {
		return FEATURE_USE_THEME_DOWNLOAD;
	}   
}
