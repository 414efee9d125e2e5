/*
 * Holds a package-visible short level that each new instance starts at 1.
 */
package unnamed;

public final class LevelMarker
{
  short level;

  public LevelMarker(short slot)
  {
    this.level = 1;
  }
}
