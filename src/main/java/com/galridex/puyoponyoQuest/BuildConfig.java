package com.galridex.puyoponyoQuest;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
