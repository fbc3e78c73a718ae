// Stand-in for afinal (net.tsz.afinal): display options handed to the displayer; the app sets none.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
