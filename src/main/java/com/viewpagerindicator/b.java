/*
 * Declares no members of its own; an implementation only needs ViewPager's page-change listener
 * methods.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface b extends ViewPager.OnPageChangeListener {
}
