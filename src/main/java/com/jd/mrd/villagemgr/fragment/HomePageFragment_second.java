package com.jd.mrd.villagemgr.fragment;

/**
 * The home page under its other name: MainFragActivity shows it when VersionUtils.version is not 3.
 * It is the same screen as HomePageFragment.
 */
public class HomePageFragment_second extends HomePageFragment {
}
