/*
 * Subclasses TeemaFragment only to set the inherited level field to 3 when constructed.
 */
package com.zalnotix.xiangzhuapp.fragment;

/**
 * Team list for level 3: TeemaFragment with another level.
 */
public class TeemcFragment extends TeemaFragment {

	public TeemcFragment() {
		level = 3;
	}
}
