package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

/**
 * Stand-in for the uni-app host's container component, the parent of a component on a page; the
 * plug-in calls none of its members.
 */
public class AbsVContainer<T extends ViewGroup> {
}
