package de.norlerix.livewallpaper.daisyflowers.full;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
