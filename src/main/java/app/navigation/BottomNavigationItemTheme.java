/*
 * Marker interface that declares no members beyond those inherited from j.
 */
package app.navigation;

import h3.j;

public interface BottomNavigationItemTheme extends j {
}
