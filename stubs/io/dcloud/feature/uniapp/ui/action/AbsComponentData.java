package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the uni-app host's data of a component on a page (its type, attributes and style);
 * the plug-in reads none of it.
 */
public class AbsComponentData<T> {
}
