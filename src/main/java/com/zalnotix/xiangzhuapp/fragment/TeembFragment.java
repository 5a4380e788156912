/*
 * Subclasses TeemaFragment only to set the inherited level field to 2 when constructed.
 */
package com.zalnotix.xiangzhuapp.fragment;

/**
 * Team list for level 2: TeemaFragment with another level.
 */
public class TeembFragment extends TeemaFragment {

	public TeembFragment() {
		level = 2;
	}
}
