package com.pribevan.mars.core.view;

/**
 * Base type of a board drawn on a SurfaceViewBase.
 */
public abstract class DrawingBordBase
{
}
