/*
 * Declares a media view type that adds nothing to its standard base.
 */
package com.norbera.common.Defines;

public class DefinesPaperView extends DefinesStandardMediaView {
}
