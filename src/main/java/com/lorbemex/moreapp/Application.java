/*
 * Holds one promoted app, built from a server entry's pkg_name and featureurl. The graphic url can
 * be replaced after creation; the package cannot.
 */
package com.lorbemex.moreapp;

/**
 * An app the ad server promotes: its package and the url of its feature graphic.
 */
public class Application {

	private String pkgname;
	private String featuregraphicUrl;

	public Application(String pkgname, String featuregraphicUrl) {
		this.pkgname = pkgname;
		this.featuregraphicUrl = featuregraphicUrl;
	}

	public String getPkgname() {
		return pkgname;
	}

	public String getFeaturegraphicUrl() {
		return featuregraphicUrl;
	}

	public void setFeaturegraphicUrl(String featuregraphicUrl) {
		this.featuregraphicUrl = featuregraphicUrl;
	}
}
