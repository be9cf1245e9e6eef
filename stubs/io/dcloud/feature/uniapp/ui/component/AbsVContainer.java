/*
 * Stand-in for the uni-app runtime's container component (io.dcloud, not served by any registry):
 * the parent a component is created in; the plug-in only hands it on.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
