/*
 * Implements a tray that collects workspace shortcuts the user picks and shows a thumbnail for
 * each. When the tray closes, the shortcuts are either grouped into a new folder or put back where
 * they were. moveItemIntoAppBox takes a shortcut off its cell layout, or hides it inside its
 * folder. It records the shortcut's origin at the front of the static mItemList and adds a
 * thumbnail at the front of mAppboxList, so entry i and child i always describe the same item.
 * setAppBoxVisibility drives the lifecycle: showing empties the list and counter, and hiding
 * restores a single item or builds a folder from several. setWorkspace must run before any list
 * call because it looks up mAppboxList, and setLauncher must run before any thumbnail or
 * visibility call.
 */
package com.lge.simplehome.screencomponent;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.simplehome.CellLayout;
import com.lge.simplehome.FolderIcon;
import com.lge.simplehome.FolderInfo;
import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherModel;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;
import com.lge.simplehome.UserFolder;
import com.lge.simplehome.Workspace;
import com.lge.simplehome.effect.LGFastAnimation;
import com.lge.simplehome.effect.LGTransporter;
import com.lge.simplehome.textview.LGTextView;

import java.util.ArrayList;

public class LGAppbox extends LinearLayout implements LGTransporter.LGTransportTarget,
		LGTransporter.LGTransporterCallback, View.OnClickListener {

	public interface WorkspaceScroller {
		public boolean enableScrollMode();
		public void scrollLeft();
		public void scrollRight();
	}

	public enum POINT_ON_INDICATOR {
		OUT,
		LEFT,
		CENTER,
		RIGHT
	}
	/**
	 * Target alignments for movePosition; only ALIGN_RIGHT and ALIGN_CENTER compute a destination,
	 * and onTransportFinish treats every value except ALIGN_RIGHT as centred.
	 */
	public static final int ALIGN_RIGHT = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	/**
	 * Indices into mInAnim and mOutAnim; mRotation is only assigned at its declaration, so the
	 * portrait presets are the ones used.
	 */
	private static final int ROTATION_PORTRAIT = 0;
	private static final int ROTATION_LANDSCAPE = 1;

	/**
	 * Selected shortcuts, newest first; static, so every LGAppbox instance shares one list. Entry
	 * i matches thumbnail child i of mAppboxList, and cancelSelectedApp removes both at the same
	 * index. The list also serves as the lock in moveItemIntoAppBox and when hiding.
	 */
	static ArrayList<AppBoxList> mItemList = new ArrayList<AppBoxList>();

	private LinearLayout mAppboxList = null;
	private Workspace mWorkspace = null;
	private Launcher mLauncher = null;
	private LGTransporter mTransporter = null;

	private int mDirection = 0;
	/**
	 * Id given to the next thumbnail so a tap can be matched to its child; set back to 0 each time
	 * the box is shown.
	 */
	private int mAppId = -1;

	private int mRotation = ROTATION_PORTRAIT;

	// animation ids for LGFastAnimation, indexed by rotation
	private int[] mInAnim = new int[] { LGFastAnimation.PRESET_BOTTOM_IN, LGFastAnimation.PRESET_RIGHT_IN };
	private int[] mOutAnim = new int[] { LGFastAnimation.PRESET_BOTTOM_OUT, LGFastAnimation.PRESET_RIGHT_OUT };

	public LGAppbox(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setWorkspace(Workspace workspace) {
		mWorkspace = workspace;
		initView();
	}

	/**
	 * Needs the lg_appbox_list child to be inflated already, because every later list operation
	 * dereferences mAppboxList.
	 */
	private void initView() {
		mAppboxList = (LinearLayout) findViewById(R.id.lg_appbox_list);

	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * Inserts a padded thumbnail at position 0, mirroring the add(0, ...) on mItemList. Its click
	 * handler searches the children for the tapped view's id and cancels that index, so ids must
	 * stay unique while the box is open.
	 */
	public void addAppbox(Bitmap bm) {

		ImageView appboxImg = new ImageView(mLauncher);
		appboxImg.setId(mAppId);
		mAppId++;
		int offset = mLauncher.getResources().getDimensionPixelSize(R.dimen.foldericon_top_padding);
		appboxImg.setPadding(offset, offset, offset, offset);
		appboxImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {

				ImageView iv = (ImageView) clickedView;
				if (iv != null) {
					int mId = iv.getId();

					int size = mAppboxList.getChildCount();
					ImageView view = null;
					for (int i = 0; i < size; i++) {
						view = (ImageView) mAppboxList.getChildAt(i);
						int viewId = view.getId();
						if (viewId == mId) {
							cancelSelectedApp(i);
							break;
						}
					}
				}

			}
		});

		if (bm != null) {
			appboxImg.setImageBitmap(bm);
		}

		// Position 0 keeps the newest thumbnail first, in step with the newest entry of mItemList.
		mAppboxList.addView(appboxImg, 0);
	}

	public void removeAppbox() {
	}

	/**
	 * Drops every thumbnail without touching mItemList; callers clear the list themselves.
	 */
	public void resetAppbox() {
		mAppboxList.removeAllViewsInLayout();
	}

	public void setScreen(int screen) {

	}

	/**
	 * Reports CENTER for every point; the coordinates are not consulted.
	 */
	public POINT_ON_INDICATOR isAppbox(float x, float y) {

		return POINT_ON_INDICATOR.CENTER;
	}

	/**
	 * Computes a destination inside this view and animates mAppboxList there. Example: a view
	 * width of 480, a list width of 200 and a left margin of 10 give x = 480-10-200 = 270 for
	 * ALIGN_RIGHT, and 240-100 = 140 for ALIGN_CENTER. In both cases y keeps the current top, and
	 * any other direction leaves the destination at (0, 0).
	 */
	public void movePosition(int duration, int direction) {

		int[] mTo = new int[2];

		LayoutParams lp = (LayoutParams) mAppboxList.getLayoutParams();
		int margin = lp.leftMargin;

		mDirection = direction;
		switch (direction) {
			case ALIGN_RIGHT :
				mTo[0] = getRight() - getLeft() - margin - mAppboxList.getWidth();
				mTo[1] = mAppboxList.getTop();
				break;
			case ALIGN_CENTER :
				mTo[0] = (getRight() - getLeft()) / 2 - mAppboxList.getWidth() / 2;
				mTo[1] = mAppboxList.getTop();
				break;
		}
		// Raises this box above its siblings in the parent before the move starts.
		bringToFront();

		registTransport(duration, mAppboxList.getLeft(), mAppboxList.getTop(), mTo[0], mTo[1]);
	}

	/**
	 * Stops a running transport first, so two animations never lay out mAppboxList at once; the
	 * new one overshoots slightly, with tension 1.2, before settling.
	 */
	public void registTransport(int time, int fromX, int fromY, int toX, int toY) {
		if (mTransporter != null)
			mTransporter.stop();

		mTransporter = LGTransporter.createTransporter(mAppboxList, this, time, new OvershootInterpolator(1.2f), 0);
		mTransporter.addAction(fromX, fromY, toX, toY);

		mTransporter.startTransport();
	}

	public void stopTransport() {
	}

	@Override
	public void onTransportChange(View v, float curX, float curY, float oldX, float oldY) {
		// Places the list directly on each frame while keeping its current size.
		mAppboxList.layout((int) curX, (int) curY, (int) curX + mAppboxList.getWidth(), (int) curY
				+ mAppboxList.getHeight());
	}

	@Override
	public void onTransportFinish(View v) {

		// Once the move ends, gravity holds the list on the chosen side through later layout
		// passes.
		switch (mDirection) {
			case ALIGN_RIGHT :
				this.setGravity(Gravity.RIGHT);
				break;
			default :
				this.setGravity(Gravity.CENTER);
				break;
		}
	}

	@Override
	public void onTransportStart(View v) {

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// A shown box is raised above its siblings so it is drawn over the workspace.
		if (visibility == View.VISIBLE)
			bringToFront();

	}

	@Override
	public void requestLayout() {
		super.requestLayout();

		// The null check covers layout requests that arrive before initView has found the list.
		if (mAppboxList != null) {
			for (int i = 0; i < mAppboxList.getChildCount(); i++) {
				View view = mAppboxList.getChildAt(i);
				if (view != null) {
					view.requestLayout();
				}
			}
			mAppboxList.requestLayout();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * @param bShow
	 * @param bAnimate
	 */
	public void showAppBox(boolean bShow, boolean bAnimate) {
		// Starts the slide preset for the current rotation, then changes visibility. This form
		// passes no cancel flag, so hiding with several items builds a folder.
		if (bShow) {
			if (bAnimate) {
				LGFastAnimation.startAnimation(this, mInAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			setAppBoxVisibility(View.VISIBLE);
		} else {
			if (bAnimate) {
				LGFastAnimation.startAnimation(this, mOutAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			setAppBoxVisibility(View.GONE);
		}
	}

	/**
	 * @param bShow
	 * @param bAnimate
	 * @param bCancel
	 */
	public void showAppBox(boolean bShow, boolean bAnimate, boolean bCancel) {
		if (bShow) {
			if (bAnimate) {
				LGFastAnimation.startAnimation(this, mInAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			// bCancel reaches setAppBoxVisibility, where it stops a folder from being created.
			setAppBoxVisibility(View.VISIBLE, bCancel);
		} else {
			if (bAnimate) {
				LGFastAnimation.startAnimation(this, mOutAnim[mRotation], LGFastAnimation.DURATION_FAST);
			}
			setAppBoxVisibility(View.GONE, bCancel);
		}
	}

	public void toggleAppBoxVisibility() {
		// Inverts the current visibility; opening the box also shows the description dialog unless
		// the user opted out.
		boolean bShow = (getAppBoxVisibility() == View.VISIBLE) ? false : true;
		if (bShow) {
			createAppboxDescriptionDialog();
		}
		showAppBox(bShow, true);
	}

	/**
	 * @param bShow
	 *            : show / hide
	 */
	public void setAppBoxVisibility(boolean bShow) {
		showAppBox(bShow, true);
	}

	public int getAppBoxVisibility() {
		return getVisibility();
	}

	public void onBackKeyForAppBox() {
		// Hides with the cancel flag so no folder is made, then restores every item still
		// collected.
		showAppBox(false, true, true);
		cancelAppBox();
	}

	/**
	 * Returns the item at index to where it came from. A folder member is made visible again and
	 * its folder icon redrawn. A workspace item is re-added at its saved cell on its saved screen,
	 * and a null cell pair skips that re-add. Both entries at index are then removed and the
	 * counter text refreshed.
	 */
	private void cancelSelectedApp(int index) {
		LGTextView v = mItemList.get(index).getView();
		if ((v.getParent() != null) && (v.getParent().getParent() instanceof UserFolder)) {
			v.setVisibility(View.VISIBLE);
			UserFolder mfolder = (UserFolder) v.getParent().getParent();
			mfolder.mFolderIcon.invalidate();
		} else {
			int screen = mItemList.get(index).getCurrentScreen();
			int[] cellXY = mItemList.get(index).getXY();
			CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(screen);
			CellLayout.LayoutParams layoutparams = (CellLayout.LayoutParams) v.getLayoutParams();
			if (cellXY != null) {
				layoutparams.cellX = cellXY[0];
				layoutparams.cellY = cellXY[1];
				layoutparams.animationStartTime = 0;
				cellLayout.addView(v, layoutparams);
			}
		}
		mAppboxList.removeViewAt(index);
		mItemList.remove(index);

		//update number of apps 
		TextView tv = (TextView) mLauncher.findViewById(R.id.appbox_number);
		if (tv != null) {
			String size = Integer.toString(mItemList.size());
			tv.setText(size);
		}
	}

	public void cancelAppBox() {
		int size = mItemList.size();
		// Always cancels index 0, because each call shifts the remaining entries down; the count
		// is read once beforehand. Example: three items lead to three calls on index 0.
		for (int i = 0; i < size; i++) {
			cancelSelectedApp(0);
		}
	}

	/**
	 * @param mShow
	 *            : VISIBLE / GONE
	 */
	public void setAppBoxVisibility(int mShow) {
		setAppBoxVisibility(mShow, false);
	}

	/**
	 * @param mShow
	 * @param bCancel
	 */
	public void setAppBoxVisibility(int mShow, boolean bCancel) {
		setVisibility(mShow);
		// Showing starts a fresh session: edit mode turns on, the list, counter and thumbnails are
		// emptied, and ids restart at 0.
		if (mShow == View.VISIBLE) {
			mLauncher.showEasyHomeEditMode(true);
			mItemList.clear();
			mAppId = 0;

			TextView tv = (TextView) mLauncher.findViewById(R.id.appbox_number);
			if (tv != null) {
				tv.setText("0");
			}

			resetAppbox();

		} else {
			mLauncher.showEasyHomeEditMode(false);

			// put the selected apps in single tab screen as a folder
			synchronized (mItemList) {
				// A single item cannot form a folder, so it is put back instead.
				if (mItemList.size() == 1) {
					cancelAppBox();
				} else if (mItemList.size() > 0) {
					// no group is created when the user cancels the appbox
					if(!bCancel){
						CellLayout layout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentScreen());
						int[] vacant = new int[2];
						// findEmptySingleCell fills vacant with a free cell on the current screen;
						// without one, every item is restored and an out-of-space toast is shown.
						if (layout.findEmptySingleCell(vacant) == true) {
							FolderIcon mIcon = mLauncher.addFolder(mWorkspace.getCurrentScreen(), vacant[0],
									vacant[1]);
							for (int i = 0; i < mItemList.size(); i++) {
								LGTextView v = mItemList.get(i).getView();
								// An item taken from another folder is detached from it first; a
								// folder left with no children loses its icon and its database
								// record.
								if ((v.getParent() != null) && (v.getParent().getParent() instanceof UserFolder)) {
									UserFolder folder = (UserFolder) v.getParent().getParent();
									if (folder != null) {
										folder.removeView(v);
										if (folder.mContent.getChildCount() == 0) {
											CellLayout celllayout = (CellLayout) folder.mFolderIcon.getParent();
											celllayout.removeView(folder.mFolderIcon);
											FolderInfo iteminfo = folder.getInfo();
											if (iteminfo != null) {
												LauncherModel.deleteItemFromDatabase(mLauncher, iteminfo);
											}
										}
									}
								}

								// Only views tagged with ShortcutInfo are added to the new folder.
								if (v.getTag() instanceof ShortcutInfo) {
									final ShortcutInfo info = (ShortcutInfo) v.getTag();
									mIcon.addItem(info);
								}
							}
							refreshFolderIcons();
						} else {
							cancelAppBox();
							Toast.makeText(mLauncher, mLauncher.getString(R.string.out_of_space), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			}
		}
	}

	/**
	 * Has every folder icon on every screen run replaceFolderWithFinalItem, after folder
	 * membership changed during hiding.
	 */
	private void refreshFolderIcons() {
		final int screenNum = mWorkspace.getChildCount();
		for (int k = 0; k < screenNum; k++) {
			CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(k);
			final int size = cellLayout.getChildCount();
			for (int i = 0; i < size; i++) {
				final View view = cellLayout.getChildAt(i);
				if (view instanceof FolderIcon) {
					final UserFolder mfolder = ((FolderIcon) view).mFolder;
					mfolder.replaceFolderWithFinalItem();
				}
			}
		}

	}

	/**
	 * Origin of one selected shortcut: for a folder member, the screen is -1 and the cell pair is
	 * null; otherwise they hold the screen and cell the shortcut occupied.
	 */
	private class AppBoxList {
		LGTextView tv = null;
		int currentScreen = -1;
		int[] xy = new int[2];

		void setView(LGTextView v) {
			tv = v;
		}

		LGTextView getView() {
			return tv;
		}

		void setCurrentScreen(int screen) {
			currentScreen = screen;

		}

		int getCurrentScreen() {
			return currentScreen;
		}

		void setXY(int[] cellXY) {
			xy = cellXY;
		}

		int[] getXY() {
			return xy;
		}
	}

	/**
	 * Records the origin, then takes the item off screen: folder members are hidden in place, and
	 * workspace items are removed from the current screen's cell layout. v must be an LGTextView,
	 * since it is cast both for storage and for its bitmap.
	 */
	public void moveItemIntoAppBox(View v) {
		synchronized (mItemList) {
			//increase number of apps 
			TextView tv = (TextView) mLauncher.findViewById(R.id.appbox_number);
			if ((v.getParent() != null) && (v.getParent().getParent() instanceof UserFolder)) {
				v.setVisibility(View.GONE);
				AppBoxList preList = new AppBoxList();
				preList.setCurrentScreen(-1);
				preList.setView((LGTextView) v);
				preList.setXY(null);
				mItemList.add(0, preList);
			} else {
				// The origin is taken as the current screen, which is where the item's cellX and
				// cellY are read from.
				int screen = mWorkspace.getCurrentScreen();
				CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(screen);
				CellLayout.LayoutParams layoutparams = (CellLayout.LayoutParams) v.getLayoutParams();
				int[] cellXY = { layoutparams.cellX, layoutparams.cellY };

				AppBoxList preList = new AppBoxList();
				preList.setCurrentScreen(screen);
				preList.setView((LGTextView) v);
				preList.setXY(cellXY);
				mItemList.add(0, preList);
				cellLayout.removeView(v);
			}
			if (tv != null) {
				String size = Integer.toString(mItemList.size());
				tv.setText(size);
			}
			// Every item gets its thumbnail, an empty one without a bitmap, so entry i stays child i.
			Bitmap bm = ((LGTextView) v).getIconBitmap();
			addAppbox(bm);
		}
	}

	/**
	 * Shows an explanation dialog unless the don't-show-again preference is true. The checkbox
	 * commits its state to that preference on every change, so the choice holds however the dialog
	 * closes.
	 */
	private void createAppboxDescriptionDialog() {
		final SharedPreferences mPrefs = mLauncher.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE);
		final boolean isChecked = mPrefs.getBoolean(Launcher.strLAUNCHERSETTINGS_APPBOX_DONTSHOWAGAIN, false);
		if (!isChecked) {
			final Dialog dialog = new Dialog(mLauncher);
			View layout = View.inflate(mLauncher, R.layout.lg_appbox_description, null);
			CheckBox dontShowAgain = (CheckBox) layout.findViewById(R.id.appbox_checkbox);
			dontShowAgain.setChecked(isChecked);
			dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					final SharedPreferences mPrefs = mLauncher.getSharedPreferences(Launcher.strHOMESETTINGS, Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = mPrefs.edit();
					ed.putBoolean(Launcher.strLAUNCHERSETTINGS_APPBOX_DONTSHOWAGAIN, isChecked);
					ed.commit();
				}
			});

			// Dialog requires the window feature to be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Button okayBtn = (Button) layout.findViewById(R.id.appbox_description_ok_btn);
			okayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			dialog.show();

		}
	}

}
