/*
 * Holds player options as ints plus a language code. Only the auto-play mode has a setter, so
 * every other value stays at its field default for each instance.
 */
package com.dalronix.recipes.player;

public class PlayerSettings {

	private int autoPlayMode = 0;

	private int controlsMode = 1;

	private int captionMode = 0;

	private int loopMode = 0;

	private int qualityLevel = 0;

	private int pipMode = 1;

	private int subtitleMode = 1;

	private int layoutMode = 1;

	/**
	 * Defaults to "en", and nothing in this class changes it.
	 */
	private String language = "en";

	public int getLayoutMode() {
		return layoutMode;
	}

	public int getAutoPlayMode() {
		return autoPlayMode;
	}

	public void setAutoPlayMode(int autoPlayMode) {
		this.autoPlayMode = autoPlayMode;
	}

	public int getControlsMode() {
		return controlsMode;
	}

	public int getCaptionMode() {
		return captionMode;
	}

	public int getLoopMode() {
		return loopMode;
	}

	public int getQualityLevel() {
		return qualityLevel;
	}

	public int getPipMode() {
		return pipMode;
	}

	public String getLanguage() {
		return language;
	}

	public int getSubtitleMode() {
		return subtitleMode;
	}
}
