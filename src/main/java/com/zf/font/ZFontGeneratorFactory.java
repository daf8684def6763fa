package com.zf.font;

/** Created and registered for native code by ZView. */
public class ZFontGeneratorFactory {
}
