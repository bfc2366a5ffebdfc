/*
 * Activity contract carried by app switch requests, with one method:
 * resetMenuIndexAndKillYourself.
 */
package de.lorvenix.gba.component;

public interface GbaMainActivity {
  void resetMenuIndexAndKillYourself();
}
