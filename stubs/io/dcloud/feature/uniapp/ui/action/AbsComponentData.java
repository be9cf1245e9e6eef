/*
 * Stand-in for the uni-app runtime's component data (io.dcloud, not served by any registry): the
 * attributes a page gives a component; the plug-in only hands it on.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
