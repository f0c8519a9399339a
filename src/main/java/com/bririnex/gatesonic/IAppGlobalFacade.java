/*
 * Declares the calls fragments make on the hosting activity: moving between NavigationItem screens
 * with an optional origin, arguments and force flag, reading or setting navigation state, and
 * showing or hiding a loading dialog.
 */
package com.bririnex.gatesonic;

import android.os.Bundle;

import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;

public interface IAppGlobalFacade {
	boolean isDebugMode();
	void navigateTo(NavigationItem aToItem);
	void navigateTo(NavigationItem aToItem, NavigationItem aFromItem);
	void navigateTo(NavigationItem aToItem, NavigationItem aFromItem, Bundle aBundle);
	void navigateTo(NavigationItem aToItem, NavigationItem aFromItem, boolean aForce);
	void navigateTo(NavigationItem aToItem, NavigationItem aFromItem,  Bundle aBundle, boolean aForce);
	NavigationItem getFromView();
	NavigationItem getAdjustNavItemFromMenu();
	void setAdjustNavItemFromMenu(NavigationItem aNavItem);
	NavigationItem getLastTabBarItemView (int aTabBarItem);
	void showLoadingPopup();
	void hideLoadingPopup();
}
