// Stand-in for Matisse (com.zhihu.android:matisse), which cannot be had here.
package com.zhihu.matisse.engine.impl;

/** The thumbnail loader a picker is given; the system picker draws its own thumbnails. */
public class GlideEngine {
}
