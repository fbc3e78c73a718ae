// Stand-in for xUtils 2 (com.lidroid.xutils): display options handed to the load callbacks; the app sets none.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
