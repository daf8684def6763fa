package com.zf.utils;

/** The name some callers give DebugLog. */
public class Logger extends DebugLog {
}
