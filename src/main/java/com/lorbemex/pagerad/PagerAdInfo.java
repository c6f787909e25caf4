/*
 * Keeps the graphic size and the app list as given; the list is stored, not copied, so getApps
 * returns the caller's own list.
 */
package com.lorbemex.pagerad;

import com.lorbemex.moreapp.Application;

import java.util.ArrayList;

/**
 * A pager ad as the server describes it: its graphic size and the apps it pages through.
 */
public class PagerAdInfo {

	private int width;
	private int height;
	private ArrayList<Application> apps;

	public PagerAdInfo(int width, int height, ArrayList<Application> apps) {
		this.width = width;
		this.height = height;
		this.apps = apps;
	}

	public ArrayList<Application> getApps() {
		return apps;
	}
}
