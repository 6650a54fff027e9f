package com.pribevan.mars.core.common;

/**
 * Base of CommonDefine.
 */
public class CommonDefineBase {
}
