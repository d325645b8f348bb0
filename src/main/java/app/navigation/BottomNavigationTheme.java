package app.navigation;

import h3.i_2;

/**
 * Declares no members; every method comes from i_2.
 */
public interface BottomNavigationTheme extends i_2 {
}
